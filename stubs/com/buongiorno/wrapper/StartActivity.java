// Replacement for an outside library's wrapper: starts the intent from the activity.
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Intent;

public class StartActivity {
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
