/*
 * Handles a call's photo files in the EXCETEKCALL folder on external storage. picture checks the
 * camera and storage permissions and asks for any that are missing. getImageThumbnail and
 * UpLoadPhotoToServer both find the file by name through GetFile. The upload streams the file's
 * raw bytes in one POST to the upload address, with the URL-encoded name in the query. TakeVideo
 * uploads videos the same way.
 */
package com.example.apologize.excetekcall.Base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos of a call: permissions, thumbnails and the upload of a file in the app's folder.
 */
public class TakePhoto {
    /**
     * The request code the activity's permission callback sees for this request.
     */
    public static final int REQUEST_PERMISSION = 44;

    //相機與儲存權限,未取得時要求
    public static boolean picture(Activity activity) {
        // Below API 23 these permissions come with installation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        List<String> missing = new ArrayList<String>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) return true;
        // Only the missing permissions are requested; false tells the caller to wait for the
        // permission callback before it takes a picture.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSION);
        return false;
    }

    static File GetFile(String fileName) {
        // The folder sits directly under the external storage root; this method does not create
        // it.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EXCETEKCALL/" + fileName);
    }

    //縮圖
    public static Bitmap getImageThumbnail(String fileName, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(GetFile(fileName).getAbsolutePath());
        // Scales and centre-crops the picture to exactly width by height; OPTIONS_RECYCLE_INPUT
        // recycles the full-size decoded bitmap afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    //上傳檔案,伺服器存檔成功時為true
    public static boolean UpLoadPhotoToServer(String fileName) {
        File file = GetFile(fileName);
        try {
            // URLEncoder uses form encoding, so "a b.jpg" is sent as name=a+b.jpg.
            HttpURLConnection conn = (HttpURLConnection) new URL(Common.UpLoad_Path + URLEncoder.encode(fileName, "UTF-8")).openConnection();
            conn.setConnectTimeout(10000);
            // Reading may take a minute, longer than DBSearch allows, because the server stores
            // the whole file before it answers.
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The Content-Length is the file's size, so the body streams without being buffered in
            // memory; if the file is missing, the FileInputStream below throws and the method
            // returns false.
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // Only HTTP 200 counts as stored, and the server's reply body is not read.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
