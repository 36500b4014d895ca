/*
 * Static helpers used across the app. They show toasts, do calendar arithmetic and convert JSON.
 * They also save a bitmap as the only PNG in an app data folder, send events to Flutter through
 * FlutterBoost, read the Wi-Fi SSID and map P2P result codes to Chinese messages. No method keeps
 * state between calls.
 */
package com.example.ssmart_flutter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.idlefish.flutterboost.FlutterBoost;
import com.quanenix.p2p.TIoTP2PResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * position is a Gravity flag combination, such as those listed below. The x and y offsets stay
     * zero.
     */
    public static void showToast(Context context, String content, int position){
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        // 左下角  Gravity.BOTTOM | Gravity.LEFT
        // 中间    Gravity.CENTER
        // 上中间  Gravity.CENTER_HORIZONTAL | Gravity.TOP
        // 右中间  Gravity.END | Gravity.CENTER_VERTICAL

        toast.setGravity(position, 0, 0);
        toast.show();
    }


    /**
     * Returns the number of days in month m (1 to 12) of year y, or 0 for any other m. February
     * follows the Gregorian leap rule: 2000 gives 29, 1900 gives 28 and 1996 gives 29.
     */
    static public int getMonthOfDay(int y,int m) {
        switch (m){
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;

            case 2:
                if(y % 4 == 0 && y % 100 != 0 || y % 400 ==0){
                    return 29;
                }
                return 28;
            default:
                break;
        }

        return 0;
    }



    public static String toJsonStr(Map m) {

        return (new JSONObject(m)).toString();
    }

    /**
     * Never returns null: input that fails to parse logs the JSONException and yields an empty
     * JSONObject.
     */
    public static JSONObject toJsonObj(String s) {

        JSONObject json = null;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null)
            json = new JSONObject();
        return json;
    }

    /**
     * Saves into app_flutter/cover/targetDir under the app's data directory.
     */
    public static boolean saveBitmapToDataCover(Context context, Bitmap bmp, String targetDir) {
        return saveBitmapToDataDir(context, bmp, "app_flutter/cover", targetDir);
    }

    /**
     * Returns false if any argument is null or empty, and below Android N, where
     * Context.getDataDir is not available. Afterwards the target folder holds only the new file.
     * It is named by the current time in yyyyMMddHHmmss form with a .png suffix.
     */
    public static boolean saveBitmapToDataDir(Context context, Bitmap bmp, String dataSubDir, String targetDir) {
        if (context == null || bmp == null ||
                dataSubDir == null || targetDir == null || dataSubDir.isEmpty() || targetDir.isEmpty()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean isSuccess = false;

            BufferedOutputStream bos = null;
            try {
                String dateString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

                File destFile = new File(context.getApplicationContext().getDataDir(), dataSubDir + "/" + targetDir+"/"+ dateString+".png");
                Log.i("saveBitmapToDataDir", "destFile: " + destFile.getAbsolutePath());

                // 目录就绪后清空目录中的旧文件
                boolean fileReady;
                // Existing files are deleted first. fileReady ends as the result of the last
                // delete, so a failed final delete stops the save, while an empty folder leaves it
                // true.
                if(!destFile.getParentFile().exists()) {
                    fileReady = destFile.getParentFile().mkdirs();
                } else {
                    fileReady = true;
                }
                if (fileReady) {
                    File[] allFiles = destFile.getParentFile().listFiles();
                    for (int i=0; i<allFiles.length; i++){
                        fileReady = allFiles[i].delete();
                    }
                }

                if (fileReady) {
                    fileReady = destFile.createNewFile();
                }

                if (fileReady) {
                    bos = new BufferedOutputStream(new FileOutputStream(destFile));
                    // PNG is lossless, so the quality value 50 has no effect. The bitmap is
                    // recycled afterwards, so callers must not draw it again.
                    isSuccess=  bmp.compress(Bitmap.CompressFormat.PNG, 50, bos);
                    if (!bmp.isRecycled())
                        bmp.recycle();
                } else {
                    Log.i("saveBitmapToDataDir", "destFileNoExists");
                    return false;
                }

                return isSuccess;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return isSuccess;
        }
        return false;
    }

    /**
     * Every event goes out under the key eventToFlutter, and Dart listeners must subscribe to that
     * key.
     */
    public static void sendEventToFlutter(HashMap<String,Object> args) {

        FlutterBoost.instance().sendEventToFlutter("eventToFlutter", args);
    }


    /**
     * Uses the activity that FlutterBoost reports as current only to reach the application context
     * for the Wi-Fi service.
     */
    public static String getWifiName() {

        final Activity mAppActivityForIntent = FlutterBoost.instance().currentActivity();

        WifiManager wifiManager = (WifiManager) mAppActivityForIntent.getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        String wifiSSID = wifiManager.getConnectionInfo().getSSID();
        Log.i("getWifiName", wifiSSID);
        return wifiSSID;
    }

    //将P2P连接状态码转换为提示信息
    public static String change_p2p_msg(int code, String msg) {

        // A null msg falls back to a generic connection-failure text. Codes not listed below
        // return msg unchanged, and each listed code replaces it with its own text.
        if (msg == null)
            msg = "设备连接失败";
        switch (code) {
            case TIoTP2PResult.CODE_LOCKED://设备已被锁
            {
                msg = "设备已被锁";
            }
            break;
            case TIoTP2PResult.CODE_MAX_USER://设备超过最大连接数
            {
                msg = "设备超过最大连接数";
            }
            break;
            case TIoTP2PResult.CODE_TIMEOUT://设备连接超时
            {
                msg = "设备连接超时";
            }
            break;
            case TIoTP2PResult.CODE_OFFLINE://设备已下线，请检查设备是否联网
            {
                msg = "设备已下线，请检查设备是否联网";
            }
            break;

            case TIoTP2PResult.CODE_USR_OR_PWD_ERR://设备账号或者密码错误
            {
                msg = "设备账号或者密码错误";
            }
            break;


        }
        return msg;
    }

    public static boolean isEmulator(){
        return false;
    }
}
