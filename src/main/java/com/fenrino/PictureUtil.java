/*
 * Image helpers: getSmallBitmap scales a file down and re-encodes it under a size limit,
 * addTimeWaterMark draws a date on a mutable copy, bitmapToBase64 turns a bitmap into unwrapped
 * JPEG Base64, and savePictureToFilePath writes such Base64 back to a uniquely named file.
 */
package com.fenrino;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class PictureUtil {

    // The picture at path, scaled down to fit width x height, then compressed as JPEG, at a lower
    // quality each time, until it takes at most maxSize kilobytes.
    public static Bitmap getSmallBitmap(String path, int width, int height, int quality, float maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is an integer taken from the smaller ratio, and is at least 1: an
        // 800x600 file into 400x400 gives min(2, 1) = 1, so it decodes at full size and the exact
        // fit is left to the scaling below.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // The scale makes both sides fit and keeps the aspect ratio: 800x600 into 400x400 gives
        // min(0.5, 0.667) = 0.5, so 400x300; a picture already within bounds is never enlarged.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by ten each pass and stops at 10 or below even if still over maxSize
        // kilobytes, so the loop always ends.
        while (out.size() > maxSize * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] jpeg = out.toByteArray();
        // The result is decoded from the JPEG bytes, so it carries the compression loss.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    // The time stamp is drawn in the bottom left corner: the current time, or the given one.
    public static Bitmap addTimeWaterMark(Bitmap bitmap, String timestamp, boolean isCurrentTime) {
        String text = isCurrentTime ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) : timestamp;
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text height is a twentieth of the width, and at least 12: 400 pixels wide gives 20.
        paint.setTextSize(Math.max(12, marked.getWidth() / 20f));
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // The baseline sits half the text size in from the left and up from the bottom edge.
        new Canvas(marked).drawText(text, paint.getTextSize() / 2, marked.getHeight() - paint.getTextSize() / 2, paint);
        return marked;
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // Saves the picture as a new .jpg under external storage; null where it can't be written.
    public static String savePictureToFilePath(String base64) {
        File file = new File(Environment.getExternalStorageDirectory(), "IMG_" + UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
