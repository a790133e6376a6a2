/*
 * Static helpers that the game calls for platform features. They exit or restart the app, open a
 * URL, schedule or cancel local notifications through Cocos2dxAlarmManager, report Lua errors to
 * Crashlytics, copy text to the clipboard, and save a share image to external storage. Most
 * methods read the activity stored by init, so init must run before them.
 */
package org.cocos2dx.lua.base;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teco.kp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSdk
{
    public static native void onBackKeyboard();
    /**
     * Set by init. Every method that dereferences it throws NullPointerException if it is called
     * before init.
     */
    private static AppActivity pActivity = null;

    /**
     * Evaluated once at class load as the external storage root plus icf/sharepic/ with a trailing
     * separator. Every share image uses the same name inside it, so each save replaces the
     * previous one.
     */
    private static String sharePicPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator
            +"icf"+File.separator+"sharepic"+File.separator;
    private static String sharePicName = "we7_share_pic.jpg";
    /**
     * Requested at runtime by saveSharePic when write access is not yet granted.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static void init(AppActivity activity)
    {
        pActivity = activity;
    }
    /**
     * Returns a fixed channel string whatever store the app was installed from.
     */
    public static String getChannel()
    {
        // 当前启动渠道
        return "googleplay";
    }

    // 退出
    public final static void exitApplication()
    {
        pActivity.finish();
        // Ends the process right away after finish() instead of leaving it alive in the
        // background.
        System.exit(0);
    }
    // 重启
    public final static void restartApplication()
    {
        // 退出
        pActivity.finish();
        // 重新启动
        Intent intent = pActivity.getPackageManager().getLaunchIntentForPackage(
                pActivity.getPackageName());
        // The launch intent is the one the home launcher uses; CLEAR_TOP removes any activities
        // above the launcher activity if it is still on the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pActivity.startActivity(intent);
        // startActivity has already handed the launch to the system, so the current process can be
        // killed. The app then comes back in a fresh process with new native and Lua state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 跳转网页
    public final static void jumpWeb(final String url)
    {
        // The activity is started from the UI thread whatever thread calls this. A malformed URL
        // or a missing app for ACTION_VIEW is only logged.
        pActivity.runOnUiThread(new Runnable(){
            public void run() {
                try
                {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    pActivity.startActivity(intent);
                }
                catch(Exception e)
                {
                    Log.d("BLDS","go["+url+"]error");
                }
            }
        });

    }
    // 添加通知
    public final static void addNoticfy(int id, String className, String title, String ticker, String content, int timeOffset, int repeatTime , String channelID ,String channelName)
    {
        // The arguments are packed into JSON because alarmNotify takes one JSON string. timeOffset
        // and repeatTime are seconds, which alarmNotify multiplies by 1000. A JSONException only
        // prints a trace, and nothing is scheduled.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("id", id);
            jObj.put("className", className);
            jObj.put("title", title);
            jObj.put("ticker", ticker);
            jObj.put("content", content);
            jObj.put("timeOffset", timeOffset);
            jObj.put("repeatTime", repeatTime);
            jObj.put("channelID", channelID);
            jObj.put("channelName", channelName);

            Cocos2dxAlarmManager.alarmNotify(pActivity,jObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //取消通知
    public final static void cancelNotify(int id, boolean repeat) {
        // Removes both a notification already shown with this id and any pending alarm scheduled
        // under it.
        Cocos2dxAlarmManager.cancelNotify(pActivity, id);
    }
    //上传lua加载错误信息
    public final static void uploadLuaError(String errormsg)
    {
        // Recorded as a non-fatal exception, so the Lua message reaches Crashlytics without
        // crashing the app.
        FirebaseCrashlytics.getInstance().recordException(new LuaException(errormsg));
    }

    /**
     * True only when external storage is mounted with read/write access.
     */
    private static boolean isSDcardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns null only when external storage is not mounted. Write errors are printed and the
     * File is returned anyway.
     */
    private static File saveSharePic(Context context,Bitmap bitmap){
        int permission = 0;
        try {
            // A context that is not an Activity throws ClassCastException here. It is caught
            // below, so no permission request is made.
            permission = ContextCompat.checkSelfPermission((Activity) context,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so this method continues writing without waiting
                // for the user's answer.
                ActivityCompat.requestPermissions((Activity)context, PERMISSIONS_STORAGE,
                        1);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        if (isSDcardExist()) {
            File pathFile = new File(sharePicPath);
            if (!pathFile.exists()) {
                boolean ok = pathFile.mkdirs();
                Log.d("LD","file.mkdirs():"+ok);
            }
            File file = new File(sharePicPath, sharePicName);
            if(file.exists()){
                // The old file is deleted so the new image fully replaces it.
                file.delete();
            }

            try {
                FileOutputStream out = new FileOutputStream(file);
                // A null bitmap, for example one that failed to decode in getPicFile, falls back
                // to the bundled downloader_btn drawable.
                if(bitmap==null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.downloader_btn);
                // PNG is lossless, so Android ignores the quality value 90.
                bitmap.compress(
                        Bitmap.CompressFormat.PNG, 90, out);
                {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return file;
        }else
        {
            return null;
        }
    }
    /**
     * Decodes the image at file_path and saves it as the share picture. A missing file raises
     * FileNotFoundException, an IOException, so the method returns null. The stream is closed in
     * finally on every path.
     */
    private static File getPicFile(Context context,String file_path)
    {
        File file = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file_path);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Keeps the native pixel size. RGB_565 uses 2 bytes per pixel, so a 1080×1920 image
            // takes 1080×1920×2 = 4,147,200 bytes instead of 8,294,400 in ARGB_8888.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            options.inDither = true;
            Bitmap image = BitmapFactory.decodeStream(fin,null,options);
            file = saveSharePic(context,image);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
    public final static void copyText(final String text) {
        // The clipboard is written on the UI thread whatever thread calls copyText.
        pActivity.runOnUiThread(new Runnable(){
            public void run() {
                ClipboardManager clipboardManager=(ClipboardManager) pActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(text);
            }});

    }
}
