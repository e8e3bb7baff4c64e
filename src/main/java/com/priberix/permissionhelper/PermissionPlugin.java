/*
 * Headless fragment that asks for runtime read access to external storage for a Unity game and
 * reports the outcome as "yes" or "no" to FileWritePermissionReturn on a named game object. start
 * creates the static instance, attaches it to the Unity activity and runs the check. A denial that
 * still allows a rationale shows an explanation dialog whose OK button requests again, so request
 * and result handler loop until the user grants or blocks further prompts. A separate alert API
 * shows generic dialogs and reports the pressed button to PopUpFinished on another object.
 */
package com.priberix.permissionhelper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.buongiorno.wrapper.StartActivity;
import com.unity3d.player.UnityPlayer;

public class PermissionPlugin extends Fragment {

    /**
     * Set by start and replaced on each call; AlertPopUpClose reaches its alert target through it.
     */
    public static PermissionPlugin instance;

    /**
     * Matched in onRequestPermissionsResult to recognise this request; results with any other code
     * go to the superclass.
     */
    private static final int READ_STORAGE_REQUEST_CODE = 12;

    private int checkRationaleFailCount = 0;

    public static final String TAG = "PermissionPlugin";

    /**
     * Receiver of every FileWritePermissionReturn message; only start sets it, so the other entry
     * points rely on start having run.
     */
    String main_MessageTarget;
    /**
     * Separate receiver for the PopUpFinished results of showAlert dialogs.
     */
    String alertWindowTarget = "ChewyPlugins";

    public static void start(String gameObjectName) {
        instance = new PermissionPlugin();

        instance.main_MessageTarget = gameObjectName;

        // commit only schedules the add; executePendingTransactions attaches the fragment now,
        // because requestPermissions and shouldShowRequestPermissionRationale in the check below
        // act on an attached fragment.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, TAG).commit();
        UnityPlayer.currentActivity.getFragmentManager().executePendingTransactions();
        Log.i("CSP", "starting the Permission Plugin frag");

        instance.CheckFileIOPermission();
    }

    /**
     * Sends "yes" at once if the permission is already held, or below Android 6.0 where storage
     * access is granted at install. Otherwise it shows an explanation or requests directly, and
     * the answer arrives later in onRequestPermissionsResult.
     */
    public void CheckFileIOPermission(){
        Log.i("CSP", "checking the Permissions");

        checkRationaleFailCount = 0;
        // Check to see if we already have the permission before requesting the popup
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                Log.i("CSP", "Storage Permission was already granted");

                UnityPlayer.UnitySendMessage(main_MessageTarget, "FileWritePermissionReturn", "yes");
            } else if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                // True after an earlier plain denial; false on the first ask and after the user
                // chose not to be asked again, where the request below returns a denial without a
                // prompt.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Log.i("CSP", "Storage Permission was not granted yet, but we need to explain before opening pop up");

                    // Show an explanation to the user instead
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity, R.style.MyAlertDialogStyle);
                            builder.setMessage("This application needs storage access in order to function properly")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // The dialog is not cancelable, so this OK button is the
                                        // only way out and always leads to CloseExplainPopUp,
                                        // which issues the actual request.
                                        public void onClick(DialogInterface dialog, int id) {
                                            CloseExplainPopUp();
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    });
                }else{
                    checkRationaleFailCount++;
                    Log.i("CSP", "Storage Permission was not granted yet, and we didnt need to show explainer first time so open the pop up");

                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST_CODE);
                }
            }
        }
        else {
            UnityPlayer.UnitySendMessage(main_MessageTarget, "FileWritePermissionReturn", "yes");
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case READ_STORAGE_REQUEST_CODE: {
                // An empty result array, which the platform delivers for an interrupted request,
                // matches neither branch and sends nothing to Unity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("CSP", "Storage Permission was granted after dialog  box");

                    UnityPlayer.UnitySendMessage(main_MessageTarget, "FileWritePermissionReturn", "yes");
                }
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // True means the user denied but can still be asked, so the explanation is
                        // shown and its OK re-requests; false means prompts are blocked, so "no"
                        // is final.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Log.i("CSP", "Storage Permission was not granted yet after initial popup, but we need to explain before opening pop up");

                            // Show an explanation to the user instead
                            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity, R.style.MyAlertDialogStyle);
                                    builder.setMessage("This application needs storage access in order to function properly")
                                            .setTitle("Permission Required")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    CloseExplainPopUp();
                                                }
                                            });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            });
                        }else{
                            checkRationaleFailCount++;

                            UnityPlayer.UnitySendMessage(main_MessageTarget, "FileWritePermissionReturn", "no");
                        }
                    }else {
                        Log.i("CSP", "Storage Permission was denied after dialog  box");

                        UnityPlayer.UnitySendMessage(main_MessageTarget, "FileWritePermissionReturn", "no");
                    }
                }
            break;
            }
            default: {
                Log.i("CSP", "Request code didnt match the read storage code");
                // Requests with other codes are left to the default Fragment handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Re-issues the request, with the answer returning through onRequestPermissionsResult; below
     * Android 6.0 it does nothing and sends no message.
     */
    public void CloseExplainPopUp(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Opens this app's system details screen so the user can grant the permission by hand, started
     * in a new task and kept out of history and recents.
     */
    public void WarningPopUpSettings(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent i = new Intent();
            i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            StartActivity.startActivity(UnityPlayer.currentActivity, i);

            // Sends "no" as soon as the settings screen is started, not after the user returns, so
            // the game must check again to see a change.
            UnityPlayer.UnitySendMessage(main_MessageTarget, "FileWritePermissionReturn", "no");
        }
    }

    /**
     * Sends "no" in every case; the dialog listener classes route their button clicks here.
     */
    public void WarningPopUpClose(){
        Log.i("CSP", "Storage Permission was denied after dialog  box");

        UnityPlayer.UnitySendMessage(main_MessageTarget, "FileWritePermissionReturn", "no");
    }


    /**
     * Runs on the UI thread with the caller's title and message, but the button labels stay "OK"
     * and "Cancel". A null or empty noButton gives a single OK button reporting "yes"; otherwise a
     * Cancel button reporting "no" is added.
     */
    public void showAlert(final String titleStr, final String messageStr, final String yesButton, final String noButton)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run()
            {
                if(noButton == null || noButton.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity, R.style.MyAlertDialogStyle);
                    builder.setMessage(messageStr)
                            .setTitle(titleStr)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    AlertPopUpClose(true);
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity, R.style.MyAlertDialogStyle);
                    builder.setMessage(messageStr)
                            .setTitle(titleStr)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    AlertPopUpClose(true);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    AlertPopUpClose(false);
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Reads its target through the static instance, so start must have run first; the result
     * reaches PopUpFinished as "yes" or "no".
     */
    public void AlertPopUpClose(boolean bAccept)
    {
        Log.i("CSP", "Alert dialog completed");

        String accepted = bAccept ? "yes" : "no";
        UnityPlayer.UnitySendMessage(instance.alertWindowTarget, "PopUpFinished", accepted);
    }
}
