/*
 * Logs a storage permission denial and sends "no" to FileWritePermissionReturn on the plugin's
 * target object; the two dialog listener classes hold one to reach its plugin.
 */
package com.priberix.permissionhelper;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

class PermissionDeniedRunnable implements Runnable {
    final PermissionPlugin plugin;

    PermissionDeniedRunnable(PermissionPlugin plugin) {
        this.plugin = plugin;
    }

    public void run()
    {
        Log.i("CSP", "Storage Permission was denied after dialog  box");

        UnityPlayer.UnitySendMessage(plugin.main_MessageTarget, "FileWritePermissionReturn", "no");
    }
};
