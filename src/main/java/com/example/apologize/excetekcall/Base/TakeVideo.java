package com.example.apologize.excetekcall.Base;

/**
 * Videos of a call: uploaded like photos.
 */
public class TakeVideo {

    //上傳影片
    public static boolean UpLoadVideoToServer(String fileName) {
        return TakePhoto.UpLoadPhotoToServer(fileName);
    }
}
