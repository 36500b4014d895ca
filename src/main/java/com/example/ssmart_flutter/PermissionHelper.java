package com.example.ssmart_flutter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * Asks for the permissions of a request code and tells the listener once every request asked so
 * far is settled, granted or not. 104: microphone; 102: saving to the album (nothing to ask from
 * API 29, where MediaStore inserts need no permission).
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";

    public static final int REQUEST_CODE_AUDIO = 104;
    public static final int REQUEST_CODE_ALBUM = 102;

    private Activity mActivity;
    private OnApplyPermissionListener mListener;
    private final ArrayList<Integer> mPending = new ArrayList<>();

    public PermissionHelper(Activity activity, OnApplyPermissionListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Null for a request code this helper does not own.
     */
    private String[] permissionsOf(int requestCode) {
        if (requestCode == REQUEST_CODE_AUDIO) {
            return new String[]{Manifest.permission.RECORD_AUDIO};
        }
        if (requestCode == REQUEST_CODE_ALBUM) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
            return new String[0];
        }
        return null;
    }

    /**
     * Requests the permissions not yet granted; when none is missing the request is settled at
     * once.
     */
    public void applyPermissions(int requestCode) {
        String[] permissions = permissionsOf(requestCode);
        if (permissions == null) {
            return;
        }

        ArrayList<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        Log.i(TAG, "applyPermissions " + requestCode + " missing: " + missing);

        if (missing.isEmpty()) {
            settled(requestCode);
        } else {
            mPending.add(requestCode);
            mActivity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsOf(requestCode) == null) {
            return;
        }
        settled(requestCode);
    }

    /**
     * Back from a page opened for one of this helper's codes (e.g. the system settings); other
     * codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (permissionsOf(requestCode) == null) {
            return;
        }
        settled(requestCode);
    }

    /**
     * The listener hears only when no other request is still waiting for the user.
     */
    private void settled(int requestCode) {
        mPending.remove(Integer.valueOf(requestCode));
        if (mPending.isEmpty() && mListener != null) {
            mListener.onAfterApplyAllPermission(requestCode);
        }
    }

    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission(int requestCode);
    }
}
