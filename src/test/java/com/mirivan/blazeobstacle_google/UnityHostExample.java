/*
 * Runs PermissionPlugin and VastVideoPurger inside one Robolectric activity. It reuses the static
 * helpers of PermissionPluginTest and VastVideoPurgerTest to answer requests, click dialogs, fill
 * the cache and read the log. Nothing is asserted; the printed lines are the result.
 */
package com.mirivan.blazeobstacle_google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.peltabex.android.logger.PeltabexLogger;
import com.peltabex.android.marketing.internal.vast.VastVideoPurger;
import com.peltabex.android.marketing.internal.vast.VastVideoPurgerTest;
import com.priberix.permissionhelper.PermissionPlugin;
import com.priberix.permissionhelper.PermissionPluginTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import rx.schedulers.Schedulers;

/**
 * The example: does Unity's part for the permission plug-in and the SDK's part for the VAST
 * purger under Robolectric, and prints what comes back. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before PermissionPlugin.start so anything reading UnityPlayer.currentActivity gets
        // this activity.
        UnityPlayer.currentActivity = activity;

        PermissionPlugin.start("Main");
        // The permission isn't granted beforehand, so start leaves a pending request. answer must
        // come next, because it takes the next activity started for result.
        PermissionPluginTest.answer(activity, PackageManager.PERMISSION_GRANTED);
        PermissionPlugin.instance.showAlert("Save", "Save your progress?", "Yes", "No");
        // PermissionPluginTest expects the negative button to read "Cancel" whatever label is
        // passed, so this prints "-> Cancel" and Unity gets "ChewyPlugins PopUpFinished no".
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        PermissionPlugin.instance.showAlert("Saved", "Your progress is saved.", "OK", null);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        PermissionPlugin.instance.WarningPopUpSettings();
        // Holds the intent only after WarningPopUpSettings has started it. It is expected to be
        // the app-details settings action with "package:" plus the package name.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        System.out.println("Settings intent: " + settings.getAction() + " " + settings.getDataString());
        PermissionPlugin.instance.WarningPopUpClose();
        for (String message : PermissionPluginTest.unity()) {
            System.out.println("Unity received: " + message);
        }

        File cache = VastVideoPurgerTest.fillCache(activity);
        // Schedulers.immediate() runs the purge on this thread, so every log line is there when
        // read below.
        new VastVideoPurger(activity.getApplicationContext(), new PeltabexLogger(), Schedulers.immediate()).purge();
        for (String line : VastVideoPurgerTest.logged()) {
            System.out.println("VastVideoPurger: " + line);
        }
        // File.list gives no set order. The test expects new.mp4 and old_dir, since old_dir still
        // holds a file.
        System.out.println("Files that stay: " + Arrays.toString(cache.list()));
    }

    private static void press(AlertDialog dialog, int which) {
        System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                + " -> " + dialog.getButton(which).getText());
        PermissionPluginTest.click(dialog, which);
    }
}
