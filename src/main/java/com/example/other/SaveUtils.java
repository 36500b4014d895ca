package com.example.other;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveUtils {

    private static final String TAG = "SaveUtils";

    /**
     * Saves bmp as a JPEG named by the current time (yyyyMMddHHmmss) into the system album's
     * Pictures folder. From API 29 the MediaStore row is inserted first and written through the
     * ContentResolver; below it the file is written first and its path inserted. Returns false for
     * a null bitmap or a failed save, and removes a half-made row or file.
     */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bmp) {
        if (context == null || bmp == null) {
            return false;
        }

        boolean isSuccess = false;
        ContentResolver resolver = context.getContentResolver();
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri uri = null;
        File destFile = null;
        OutputStream os = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    os = resolver.openOutputStream(uri);
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (dir.exists() || dir.mkdirs()) {
                    destFile = new File(dir, fileName);
                    values.put(MediaStore.Images.Media.DATA, destFile.getAbsolutePath());
                    os = new FileOutputStream(destFile);
                }
            }

            if (os != null) {
                isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();
                os = null;
            }

            // Below Q the written file is registered afterwards.
            if (isSuccess && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                isSuccess = uri != null;
            }
            Log.i(TAG, "saveBitmapToAlbum: " + uri + " " + isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!isSuccess) {
            try {
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
                if (destFile != null && destFile.exists()) {
                    destFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
}
