/*
 * initPermission stores the callback and asks for every missing permission. The host activity must
 * forward onRequestPermissionsResult, and also onResume for the trip to the settings page. The
 * callback is cleared just before success() runs, so it fires at most once per initPermission and
 * later results or resumes are ignored. sInSettings records that the settings page was opened, so
 * the next onResume asks again.
 */
package shell.support;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the game needs (the phone state); success() comes once all are granted.
 * A refusal shows why they are needed, with a button to ask again (or, when Android asks no more,
 * to open the app's settings, asked again in onResume) and one to leave the game.
 */
public class PermissionsManager {
    /**
     * Only results carrying this code are handled.
     */
    private static final int REQUEST_CODE = 1001;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private static PermissionCallBack sCallBack;
    /**
     * True from opening the settings page until the next onResume.
     */
    private static boolean sInSettings;

    public interface PermissionCallBack {
        void success();
    }

    public static void initPermission(Activity activity, PermissionCallBack callBack) {
        sCallBack = callBack;
        request(activity);
    }

    public static void onResume(Context context) {
        if (sInSettings && sCallBack != null) {
            // Cleared before asking, so another resume while the prompt is up doesn't request
            // again.
            sInSettings = false;
            request((Activity) context);
        }
    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || sCallBack == null) {
            return;
        }
        // Grant state is read fresh from the system instead of from grantResults.
        List<String> missing = missing(activity);
        if (missing.isEmpty()) {
            granted();
            return;
        }
        // If any missing permission may still show a rationale, the dialog offers to ask again; if
        // none may, as after "don't ask again", it points to the settings page. E.g. after one
        // plain refusal of the phone-state permission canAsk is true.
        boolean canAsk = false;
        for (String permission : missing) {
            canAsk |= activity.shouldShowRequestPermissionRationale(permission);
        }
        final boolean askAgain = canAsk;
        new AlertDialog.Builder(activity)
                .setMessage(AppUtil.getTextString(askAgain ? "permission_init_message_1" : "permission_init_message_2"))
                .setCancelable(false)
                .setPositiveButton(AppUtil.getTextString(askAgain ? "permission_message_request" : "permission_message_setting"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (askAgain) {
                                    request(activity);
                                } else {
                                    // Set before leaving so that onResume, on return, runs request
                                    // again.
                                    sInSettings = true;
                                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", activity.getPackageName(), null)));
                                }
                            }
                        })
                .setNegativeButton(AppUtil.getTextString("permission_message_exit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    private static void request(Activity activity) {
        List<String> missing = missing(activity);
        // With nothing missing, success() runs at once without a system prompt, e.g. on a later
        // launch after the grant.
        if (missing.isEmpty()) {
            granted();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    private static List<String> missing(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static void granted() {
        // Cleared before the call, so a success() that calls initPermission again installs a new
        // callback that is not wiped afterwards.
        PermissionCallBack callBack = sCallBack;
        sCallBack = null;
        callBack.success();
    }
}
