/*
 * Checks and requests a fixed set of four runtime permissions and handles their result.
 * checkSelfPermission reports whether all are granted. requestMultiPermissions splits the missing
 * permissions by whether the system advises showing a rationale: it requests those without one
 * directly, and only when none of those remain does it show a dialog before requesting the rest.
 * When the result for CODE_MULTI_PERMISSION contains any denial, a non-cancelable dialog sends the
 * user to the app's settings page and sets needRestartApp, which MainActivityPublic reads in
 * onStart to restart the process.
 */
package com.dorvatia.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.dalderex.xlslm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /**
     * Called with CODE_MULTI_PERMISSION only when every permission in the result was granted.
     */
    interface PermissionGrant {
         void onPermissionGranted(int requestCode);
    }

    /**
     * Set only after the user taps OK on the settings dialog; neither this class nor
     * MainActivityPublic resets it.
     */
    public static boolean needRestartApp = false;
    public static final int CODE_MULTI_PERMISSION = 100;
    /**
     * The array order is the order in which permissions are checked, logged and requested.
     */
    private static final String[] requestPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS};

    /**
     * Returns false at the first permission not granted.
     */
    public static boolean checkSelfPermission(Activity activity) {
        // 判断所有的权限是否已经授予
        for (int i = 0; i < requestPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, requestPermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "checkSelfPermission:" + requestPermissions[i]);
                return false;
            }
        }
        return true;
    }

    /**
     * 请求尚未授予的权限
     */
    public static void requestMultiPermissions(final Activity activity) {
        // Two passes over the same array. Either result is null when a permission check throws,
        // and then nothing is requested.
        List<String> permissionsList = getNoGrantedPermission(activity, false);
        final List<String> shouldRationalePermissionsList =
                getNoGrantedPermission(activity, true);
        if (permissionsList == null || shouldRationalePermissionsList == null)
            return;
        Log.w(TAG, "requestMultiPermissions permissionsList:"
                + permissionsList.size() + ",shouldRationalePermissionsList:"
                + shouldRationalePermissionsList.size());
        // Permissions without a rationale are requested first. The rationale dialog appears only
        // when every missing permission has a rationale.
        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(activity,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    CODE_MULTI_PERMISSION);
            Log.w(TAG, "showMessageOKCancel requestPermissions");
        } else if (shouldRationalePermissionsList.size() > 0) {
            showMessageOKCancel(activity, activity.getString(R.string.need_permission),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    shouldRationalePermissionsList
                                            .toArray(new String[shouldRationalePermissionsList
                                                    .size()]), CODE_MULTI_PERMISSION);
                            Log.w(TAG, "showMessageOKCancel requestPermissions");
                        }
                    });

        }
    }

    private static void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        Log.w(TAG, "showMessageOKCancel" + message);
        // Not cancelable and with only an OK button, so the dialog stays until the user taps OK
        // and the listener runs.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("OK", okListener).setCancelable(false).create().show();
    }

    /**
     * Results with any code other than CODE_MULTI_PERMISSION are ignored, as are calls with a null
     * activity.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        Log.w(TAG, "requestPermissionsResult requestCode:" + requestCode);
        switch (requestCode) {
            case CODE_MULTI_PERMISSION: {
                requestMultiResult(activity, permissions, grantResults, grant);
                break;
            }
            default:
                break;
        }
    }

    private static void requestMultiResult(Activity activity, String[] permissions,
                                           int[] grantResults, PermissionGrant grant) {
        if (activity == null) {
            return;
        }
        Log.w(TAG, "onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<String, Integer>();
        ArrayList<String> notGranted = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // Pairs permissions[i] with grantResults[i], so grantResults must be at least as long
            // as permissions.
            Log.w(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
            }
        }
        // An empty result array (an interrupted request) grants nothing.
        if (notGranted.size() == 0 && grantResults.length > 0) {
            Toast.makeText(activity, "all permission success" + notGranted, Toast.LENGTH_SHORT).show();
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            // Any single denial leads to the settings dialog instead of the grant callback.
            openSettingActivity(activity, activity.getString(R.string.need_permission));
        }
    }

    /**
     * 打开设置页面
     */
    private static void openSettingActivity(final Activity activity, String message) {
        showMessageOKCancel(activity, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Log.w(TAG, "getPackageName(): " + activity.getPackageName());
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        // Set only when OK is tapped, after the settings page has been started.
                        needRestartApp = true;
                    }
                });
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private static ArrayList<String> getNoGrantedPermission(Activity activity,
                                                            boolean isRationale) {
        // Example: with READ_PHONE_STATE denied and a rationale advised, and GET_ACCOUNTS never
        // asked (no rationale), isRationale false returns [GET_ACCOUNTS] and isRationale true
        // returns [READ_PHONE_STATE]. Granted permissions appear in neither list.
        ArrayList<String> permissions = new ArrayList<>();
        for (int i = 0; i < requestPermissions.length; i++) {
            String permission = requestPermissions[i];
            int state;
            try {
                state = ActivityCompat.checkSelfPermission(activity, permission);
            } catch (RuntimeException e) {
                Toast.makeText(activity, "please open those permission", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "RuntimeException:" + e.getMessage());
                // A null return tells requestMultiPermissions to skip both requests; the toast is
                // the only sign shown to the user.
                return null;
            }

            if (state != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + permission);
                // isRationale 为 true 时收集需要解释的权限，否则收集其余未授予的权限
                boolean shouldRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                if (shouldRationale) {
                    Log.w(TAG, "shouldShowRequestPermissionRationale if");
                    if (isRationale)
                        permissions.add(permission);
                } else {
                    if (!isRationale)
                        permissions.add(permission);
                    Log.w(TAG, "shouldShowRequestPermissionRationale else");
                }
            }
        }
        return permissions;
    }
}
