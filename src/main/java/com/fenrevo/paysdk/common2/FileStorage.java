/*
 * Reads, writes and deletes small text files in the SDK's storage location, which depends on the
 * Android version. On Android 10 and later, files live in the app-specific external files
 * directory. Below that, they live under a hcplaygame folder on shared external storage, and on
 * Android 6 to 9 only when WRITE_EXTERNAL_STORAGE is granted; otherwise reads return null and
 * writes return false. readFile and writeFile pass useMD5 false to the helpers, so their files are
 * plain text. The checksum code runs only when readFromExternalStorage is called directly with
 * true.
 */
package com.fenrevo.paysdk.common2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fenrevo.paysdk.common2.DeviceIdentity.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileStorage {

    private static Map<String, String> fileIndex = new HashMap<String, String>();

    /**
     * Returns null for a missing directory or file, a read error or a denied permission; an
     * existing empty file yields "". On Android 10 and later, oldStorage is ignored because the
     * app directory has no legacy subfolder.
     */
    public static String readFile(Context context, String fileName, boolean oldStorage, boolean encodeMD5){
        String content = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            content = readFromAppDir(context, fileName, oldStorage, false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    content = readFromExternalStorage(context, fileName, oldStorage, false);
                } else {
                    content = null;
                }
            } else {
                content = readFromExternalStorage(context, fileName, oldStorage, false);
            }
        }
        return content;
    }

    /**
     * Returns true only when the bytes were written and the stream closed without an IOException.
     */
    public static boolean writeFile(Context context, String fileName, String content, boolean oldStorage, boolean encodeMD5){
        boolean written = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            written = writeToAppDir(context, fileName, content, oldStorage, false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    written = writeToExternalStorage(context, fileName, content, oldStorage, false);
                } else {
                    written = false;
                }
            } else {
                written = writeToExternalStorage(context, fileName, content, oldStorage, false);
            }
        }
        return written;
    }

    private static String readFromAppDir(Context context, String fileName, boolean oldFolder, boolean useMD5) {
        String content = "";
        try {
            String path =  context.getExternalFilesDir(null).getPath();
            File dir = new File(path);
            if (!dir.exists())
                return null;
            File file = new File(dir, fileName);
            if (!file.exists())
                return null;
            FileInputStream istream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = istream.read(buffer)) != -1)
            {
                // Chunks are appended in read order. Because content starts as "", an existing
                // empty file returns "".
                content = content + new String(buffer, 0, length);
            }
            istream.close();
            if(useMD5){
                // Undoes the write-side encoding. The text is reversed back, then characters at
                // even positions 0, 2, …, 62 form the 32-character MD5 and all other characters
                // form the source.
                StringBuffer code = new StringBuffer(content).reverse();
                content = code.toString();
                StringBuffer source = new StringBuffer("");//源串
                StringBuffer storedMd5 = new StringBuffer("");//md5

                int md5Length = 0;

                for (int i = 0; i < content.length(); i ++){
                    if (md5Length < 32 && i % 2 == 0){
                        md5Length++;
                        storedMd5.append(content.charAt(i));
                    } else {
                        source.append(content.charAt(i));
                    }
                }
                String sourceMd5 = Md5Util.md5Hex(source.toString().getBytes());
                // A checksum mismatch returns null rather than the raw text.
                if(storedMd5.toString().equals(sourceMd5)){
                    content = source.toString();
                } else {
                    content = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return content;
    }

    /**
     * Same as readFromAppDir but rooted at getExternalRootPath. Being public, it is the one entry
     * that can be asked to verify the checksum.
     */
    public static String readFromExternalStorage(Context context, String fileName, boolean oldFolder, boolean useMD5) {
        String content = "";
        try {
            String rootPath = getExternalRootPath(context, oldFolder);
            File dir = new File(rootPath);
            if (!dir.exists())
                return null;
            File file = new File(dir, fileName);
            if (!file.exists())
                return null;
            FileInputStream istream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = istream.read(buffer)) != -1)
            {
                content = content + new String(buffer, 0, length);
            }
            istream.close();
            if(useMD5){
                StringBuffer code = new StringBuffer(content).reverse();
                content = code.toString();
                StringBuffer source = new StringBuffer("");//源串
                StringBuffer storedMd5 = new StringBuffer("");//md5

                int md5Length = 0;

                for (int i = 0; i < content.length(); i ++){
                    if (md5Length < 32 && i % 2 == 0){
                        md5Length++;
                        storedMd5.append(content.charAt(i));
                    } else {
                        source.append(content.charAt(i));
                    }
                }
                String sourceMd5 = Md5Util.md5Hex(source.toString().getBytes());
                if(storedMd5.toString().equals(sourceMd5)){
                    content = source.toString();
                } else {
                    content = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return content;
    }

    /**
     * Builds "<external storage root>/hcplaygame" for the legacy folder, or a per-package
     * subfolder otherwise. For example, package com.example.game gives
     * "<root>/hcplaygame/com_example_game".
     */
    private static String getExternalRootPath(Context context, boolean oldFolder) {
        StringBuffer pathBuffer = new StringBuffer();
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        pathBuffer.append(externalPath);
        pathBuffer.append("/");
        String folderName = getFolderName(context, oldFolder);

        pathBuffer.append(folderName);

        return pathBuffer.toString();
    }

    /**
     * Uses the same location rules as readFile and writeFile but skips the permission check. A
     * missing file is ignored, and the result of delete is discarded.
     */
    static void deleteFile(Context context, String fileName, boolean oldFolder) {
        String rootPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            rootPath = context.getExternalFilesDir(null).getPath();
        } else {
            rootPath = getExternalRootPath(context, oldFolder);
        }
        File file = new File(rootPath, fileName);
        if (!file.exists()){
            return;
        } else {
            file.delete();
        }
    }

    /**
     * A mkdirs failure is only logged; createNewFile then fails with an IOException, and false is
     * returned. An existing file is truncated and overwritten, not appended to.
     */
    private static boolean writeToExternalStorage(Context context, String fileName, String strToWrite, boolean oldFolder, boolean useMD5) {
        boolean written = false;
        try{
            String rootPath = getExternalRootPath(context, oldFolder);
            File dir = new File(rootPath);
            if(!dir.exists()){
                if(!dir.mkdirs()){
                    Log.e("ALERT", "could not create the directories");
                }
            }
            File file = new File(dir, fileName);
            if(!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(file);
            if (useMD5){ //useMD5 为true时混入MD5校验码并反转
                String md5 = Md5Util.md5Hex(strToWrite.getBytes());

                StringBuffer sb = new StringBuffer(strToWrite);
                for (int i = 0; i < 32; i++){
                    // Inserting MD5 character i at index 2i interleaves it before source character
                    // i, so the text begins m0 s0 m1 s1 … . The whole string is then reversed
                    // before it is written.
                    sb.insert(i+i,md5.charAt(i));
                }
                String encode = sb.reverse().toString();

                fOut.write(encode.getBytes());
            } else {
                fOut.write(strToWrite.getBytes());
            }
            fOut.close();
            written = true;
        } catch ( IOException e ) {
            e.printStackTrace();
            written = false;
        }
        return written;
    }

    /**
     * Same as writeToExternalStorage but targets the app-specific external files directory, which
     * needs no storage permission.
     */
    private static boolean writeToAppDir(Context context, String fileName, String strToWrite, boolean oldFolder, boolean useMD5) {
        boolean written = false;
        try{
            String path = context.getExternalFilesDir(null).getPath();
            File dir = new File(path);
            if(!dir.exists()){
                if(!dir.mkdirs()){
                    Log.e("ALERT", "could not create the directories");
                }
            }
            File file = new File(dir, fileName);
            if(!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(file);
            if (useMD5){ //useMD5 为true时混入MD5校验码并反转
                String md5 = Md5Util.md5Hex(strToWrite.getBytes());

                StringBuffer sb = new StringBuffer(strToWrite);
                for (int i = 0; i < 32; i++){
                    sb.insert(i+i,md5.charAt(i));
                }
                String encode = sb.reverse().toString();

                fOut.write(encode.getBytes());
            } else {
                fOut.write(strToWrite.getBytes());
            }
            fOut.close();
            written = true;
        } catch ( IOException e ) {
            e.printStackTrace();
            written = false;
        }
        return written;
    }

    /**
     * true selects the folder shared across packages; false selects a subfolder named after the
     * package with dots replaced by underscores.
     */
    private static String getFolderName(Context context, boolean oldFolder) {
        if (oldFolder)
            return "hcplaygame";
        else {
            return "hcplaygame/" + context.getPackageName().replace(".", "_");
        }
    }
}
