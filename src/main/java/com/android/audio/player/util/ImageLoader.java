/*
 * decode turns a cover string into a bitmap, and the load methods either show that bitmap or fall
 * back to a placeholder drawable. Strings starting with content: or file: are opened through the
 * ContentResolver, and any other string is taken as a filesystem path. Decoding runs on the
 * calling thread, and every failure becomes a null bitmap instead of an exception. loadBlurImage
 * blurs whatever it shows, including the placeholder.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.android.audio.player.ResourceIds;

import java.io.InputStream;

/**
 * Puts a cover (a file path or a content uri) into an ImageView, or the placeholder when the cover
 * is missing or unreadable.
 */
public class ImageLoader {

    public static void load(Context context, ImageView view, String cover) {
        loadImage(context, view, cover, ResourceIds.DrawableIds.home_ic5_music);
    }

    public static void loadImage(Context context, ImageView view, String cover, int placeholder) {
        Bitmap bitmap = decode(context, cover);
        if (bitmap == null) {
            view.setImageResource(placeholder);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    public static void loadBlurImage(Context context, ImageView view, String cover, int placeholder) {
        Bitmap bitmap = decode(context, cover);
        if (bitmap == null) {
            // The placeholder is decoded as a bitmap so it can be blurred too; if that also gives
            // null, the view keeps its current image.
            bitmap = BitmapFactory.decodeResource(context.getResources(), placeholder);
        }
        if (bitmap != null) {
            view.setImageBitmap(blur(bitmap));
        }
    }

    /** The cover as a bitmap, or null when there is none or it can't be read. */
    public static Bitmap decode(Context context, String cover) {
        if (cover == null || cover.length() == 0) {
            return null;
        }
        try {
            if (cover.startsWith("content:") || cover.startsWith("file:")) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(cover));
                try {
                    // decodeStream gives null for data that isn't an image, and the stream is
                    // closed whether decoding succeeds or throws.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
            // decodeFile gives null for a missing or unreadable file instead of throwing.
            return BitmapFactory.decodeFile(cover);
        } catch (Exception e) {
            return null;
        }
    }

    /** Blurs by shrinking to an eighth and scaling back up with filtering. */
    public static Bitmap blur(Bitmap bitmap) {
        // For example, 1000 by 600 shrinks to 125 by 75 and is scaled back to 1000 by 600;
        // Math.max keeps an image under 8 pixels wide from scaling to 0, which createScaledBitmap
        // rejects.
        int width = Math.max(1, bitmap.getWidth() / 8);
        int height = Math.max(1, bitmap.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
