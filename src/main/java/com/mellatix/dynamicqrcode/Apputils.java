package com.mellatix.dynamicqrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image encoding and the upload progress dialog shared by the screens.
 */
public class Apputils {

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Re-encodes the image as a JPEG of at most 120 KB.
     */
    public static byte[] compressImage120KB(byte[] imageBytes) {
        return compressToKB(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length), 120);
    }

    /**
     * Writes the bitmap as a JPEG of at most kb KB under the cache dir and returns the file.
     */
    public static File resizeBitmapToTargetSize(Context context, Bitmap bitmap, int kb) throws IOException {
        return writeToCache(context, compressToKB(bitmap, kb));
    }

    public static File bitmapToFile(Context context, Bitmap bitmap) throws IOException {
        return writeToCache(context, bitmapToByteArray(bitmap));
    }

    public static Dialog showDialogProgressBarNew(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Lowers the JPEG quality, and once that is spent the image's size, until the bytes fit.
     */
    private static byte[] compressToKB(Bitmap bitmap, int kb) {
        int quality = 100;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= kb * 1024) {
                return out.toByteArray();
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * 3 / 4), Math.max(1, bitmap.getHeight() * 3 / 4), true);
            }
        }
    }

    private static File writeToCache(Context context, byte[] jpeg) throws IOException {
        File file = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return file;
    }
}
