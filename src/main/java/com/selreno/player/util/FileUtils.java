package com.selreno.player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The banner image that LauncherActivity keeps on disk. It is saved under BANNER_PATH with the last
 * segment of its url as the name, so a url is downloaded only once.
 */
public class FileUtils {
    private static final String BANNER_PATH = Constant.BASE_PATH + "/banner/";

    private static File getImageFile(String url) {
        return new File(BANNER_PATH, url.substring(url.lastIndexOf('/') + 1));
    }

    public static boolean isHasImage() {
        File[] files = new File(BANNER_PATH).listFiles();
        return files != null && files.length > 0;
    }

    public static boolean isExistedImage(String url) {
        return getImageFile(url).exists();
    }

    /**
     * Returns the body of the answer, or null when the answer is not 200.
     */
    public static InputStream getImageStream(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return conn.getInputStream();
        }
        return null;
    }

    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toByteArray();
    }

    /**
     * Writes the bitmap for this url and stores "url" and "path" in the "banner" preferences, which
     * the next start reads.
     */
    public static void saveImage(Context context, String url, Bitmap bitmap) throws IOException {
        File file = getImageFile(url);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SharedPreferences.Editor editor = context.getSharedPreferences("banner", Context.MODE_PRIVATE).edit();
        editor.putString("url", url);
        editor.putString("path", file.getPath());
        editor.apply();
    }
}
