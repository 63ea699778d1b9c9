package com.example.luckocr;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Finds the newest screenshot in the media store: an image whose folder or file name says screenshot.
 */
public class ScreenshotFetcher {

    /**
     * Returns the file path of the newest screenshot added within the last {@code seconds} seconds, or
     * null when there is none.
     */
    public static String fetchLatestScreenshot(Context context, int seconds) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String selection = "(" + MediaStore.Images.Media.RELATIVE_PATH + " LIKE ? OR "
                + MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?) AND "
                + MediaStore.Images.Media.DATE_ADDED + " >= ?";
        long since = System.currentTimeMillis() / 1000 - seconds;
        String[] args = {"%screenshot%", "%screenshot%", String.valueOf(since)};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
