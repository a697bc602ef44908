package com.meldara.record.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Picture helpers: a file as Base64 for the upload bodies, a drawable as a bitmap.
 */
public class BitmapUtil {

    /**
     * The file's bytes as plain Base64 (no line breaks, no data-URI prefix: the callers add it);
     * null when there is no file or it cannot be read.
     */
    public static String fileToBase64(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Draws a drawable resource (a vector one too) into a bitmap of its intrinsic size.
     */
    public static Bitmap decodeBitmapFromResource(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
