/*
 * Behaves like the first listener: any click goes through the held runnable to its plugin's
 * WarningPopUpClose, which sends "no" to the game object.
 */
package com.priberix.permissionhelper;

import android.content.DialogInterface;

class PermissionDeniedClickListener2 implements DialogInterface.OnClickListener {
    final PermissionDeniedRunnable runnable;

    PermissionDeniedClickListener2(PermissionDeniedRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(DialogInterface dialog, int id) {
        runnable.plugin.WarningPopUpClose();
    }
};
