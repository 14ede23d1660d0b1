// Stand-in for com.deep.videotrimmer.utils.FileUtils (video trimmer library): the app's folders and a Uri's file path.
package com.deep.videotrimmer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static File getAppMainDirectory(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoToMp3");
        dir.mkdirs();
        return dir;
    }

    public static File getAppAudioDirectory(Context context) {
        File dir = new File(getAppMainDirectory(context), "Audio");
        dir.mkdirs();
        return dir;
    }

    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception ignored) {
        }
        return null;
    }
}
