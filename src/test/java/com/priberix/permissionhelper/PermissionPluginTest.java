/*
 * Checks PermissionPlugin's storage-permission flow and its dialogs against a Robolectric
 * activity. Unity's side is read from the lines UnityPlayer.UnitySendMessage logs under "Unity".
 * Each test starts the plug-in, plays the system's part with answer and the user's with click,
 * then compares the messages sent to Unity. answer, click and unity are public static so
 * UnityHostExample can drive the same steps.
 */
package com.priberix.permissionhelper;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a new activity, so no pending request or started intent carries over.
        UnityPlayer.currentActivity = activity;
    }

    /** What UnityPlayer.UnitySendMessage received, in order. */
    public static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Answers the system permission request as the system would; returns its request code. */
    public static int answer(Activity activity, int grantResult) {
        // This is null when nothing was started for result, so call it only after the plug-in has
        // issued a request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grantResult});
        // Delivers the result to the activity as the answer to that intent. It reports only
        // READ_EXTERNAL_STORAGE with the given grant code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        return request.requestCode;
    }

    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // performClick posts the dialog's click handling to the main looper. Idling runs it, so
        // Unity's message is logged before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startGranted() {
        // Granted before start, so start answers Unity at once instead of requesting.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        PermissionPlugin.start("Main");
    }

    private static String last() {
        List<String> messages = unity();
        // Throws on an empty list, so call it only after a step that sends Unity a message.
        return messages.get(messages.size() - 1);
    }

    @Test
    public void startWhenAlreadyGrantedSaysYes() {
        startGranted();
        assertEquals(List.of("Main FileWritePermissionReturn yes"), unity());
    }

    @Test
    public void startRequestAnsweredGrantedSaysYes() {
        PermissionPlugin.start("Main");
        // The plug-in is expected to use request code 12, which answer returns.
        assertEquals(12, answer(activity, PackageManager.PERMISSION_GRANTED));
        assertEquals(List.of("Main FileWritePermissionReturn yes"), unity());
    }

    @Test
    public void startRequestAnsweredDeniedSaysNo() {
        PermissionPlugin.start("Main");
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("Main FileWritePermissionReturn no"), unity());
    }

    @Test
    public void rationaleShowsExplainerWhoseOkRequests() {
        // Makes a rationale due, so start shows the explainer instead of requesting and tells
        // Unity nothing yet.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        PermissionPlugin.start("Main");
        AlertDialog explainer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This application needs storage access in order to function properly",
                shadowOf(explainer).getMessage().toString());
        assertEquals(List.of(), unity());

        click(explainer, AlertDialog.BUTTON_POSITIVE);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // Denied while a rationale is still due: the explainer comes back, and Unity waits for its request.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(again).getTitle().toString());
        assertEquals(List.of(), unity());
        click(again, AlertDialog.BUTTON_POSITIVE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("Main FileWritePermissionReturn yes"), unity());
    }

    @Test
    public void showAlertReportsOkAndCancelToChewyPlugins() {
        startGranted();

        PermissionPlugin.instance.showAlert("Title", "Message", "Yes", null);
        AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
        // A null cancel text leaves the negative button hidden.
        assertEquals(View.GONE, single.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(single, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ChewyPlugins PopUpFinished yes", last());

        PermissionPlugin.instance.showAlert("Title", "Message", "Yes", "No");
        AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
        // The "No" label is shown as "Cancel"; only the reply "no" reflects which button was
        // pressed.
        assertEquals("Cancel", two.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(two, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("ChewyPlugins PopUpFinished no", last());
    }

    @Test
    public void warningPopUpSettingsOpensAppDetailsAndSaysNo() {
        startGranted();
        PermissionPlugin.instance.WarningPopUpSettings();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" plus the package name, which points the settings screen at
        // this app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals("Main FileWritePermissionReturn no", last());
    }

    @Test
    public void warningPopUpCloseSaysNo() {
        startGranted();
        PermissionPlugin.instance.WarningPopUpClose();
        assertEquals("Main FileWritePermissionReturn no", last());
    }
}
