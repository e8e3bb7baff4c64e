/*
 * Dialog button listener that ignores which dialog or button fired and calls WarningPopUpClose on
 * its runnable's plugin, which reports "no" to the game.
 */
package com.priberix.permissionhelper;

import android.content.DialogInterface;

class PermissionDeniedClickListener1 implements DialogInterface.OnClickListener {
    final PermissionDeniedRunnable runnable;

    PermissionDeniedClickListener1(PermissionDeniedRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(DialogInterface dialog, int id) {
        runnable.plugin.WarningPopUpClose();
    }
};
