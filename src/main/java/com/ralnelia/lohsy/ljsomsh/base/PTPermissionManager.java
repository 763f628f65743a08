/*
 * Requests runtime permissions for an Activity and splits the denied ones into two groups: those
 * for which the system asks for a rationale, and the rest. requestMultiplyPermissions runs
 * collectPermissions twice over the same array. It requests the plain denials directly or, only
 * when there are none, shows an OK/Cancel dialog before requesting the rationale group. Results
 * arrive through the Activity's standard permission-result callback under the given requestCode.
 */
package com.ralnelia.lohsy.ljsomsh.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.ralnelia.lohsy.ljsomsh.PTConstants;

import java.util.ArrayList;

public class PTPermissionManager implements PTConstants {
    public void requestMultiplyPermissions(final String[] perms, final Activity activity, final int requestCode) {
        final ArrayList<String> needConfirmPermissions = collectPermissions(activity, perms, true);
        final ArrayList<String> otherPermissions = collectPermissions(activity, perms, false);

        // Null means a permission check threw, so the whole request is dropped without prompting.
        if (needConfirmPermissions == null || otherPermissions == null) return;

        // When both groups are non-empty, only the plain group is requested in this call. If every
        // permission is already granted, both lists are empty and nothing happens.
        if (otherPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, otherPermissions.toArray(new String[otherPermissions.size()]), requestCode);
        } else if (needConfirmPermissions.size() > 0) {
            // Cancel has no listener, so dismissing the dialog requests nothing.
            showConfirmDialog(activity, "should open those permission", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, needConfirmPermissions.toArray(new String[needConfirmPermissions.size()]), requestCode);
                }
            });
        }
    }

    private static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener onConfirmClickListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", onConfirmClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    // Collects denied permissions: those needing a rationale when needConfirm is true, the others otherwise.
    private ArrayList<String> collectPermissions(Activity activity, String[] perms, boolean needConfirm) {
        final ArrayList<String> needPermissions = new ArrayList<>();
        int flag = PackageManager.PERMISSION_GRANTED;

        // Granted permissions go into neither call's list, and each denied one goes into exactly
        // one, chosen by its rationale flag. Example: with perms {A,B}, A denied with a rationale
        // and B granted, needConfirm=true gives [A] and false gives [].
        for (int i = 0; i < perms.length; i ++) {
            final String perm = perms[i];
            try {
                flag = ActivityCompat.checkSelfPermission(activity, perm);
            } catch (RuntimeException e) {
                // One failing check aborts the whole scan rather than skipping that entry.
                return null;
            }

            if (flag != PackageManager.PERMISSION_GRANTED) {
                boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);

                if (shouldShowRequestPermission) {
                    if (needConfirm) {
                        needPermissions.add(perm);
                    }
                } else {
                    if (!needConfirm) {
                        needPermissions.add(perm);
                    }
                }
            }
        }

        return needPermissions;
    }
}
