/*
 * Image helpers. One reads a file into base64 text; the other loads a URL into a view through
 * Picasso, with the nopicture image as placeholder and on error.
 */
package br.com.beltebex.project.Utils;

import android.content.Context;
import android.util.Base64;
import android.widget.ImageView;

import br.com.beltebex.project.R;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * The image file as base64 text, or null when it can't be read.
     */
    public static String ConvertBitmapTo64(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the file in 8 KB chunks until read returns -1. A 20000-byte file takes three
            // reads: 8192, 8192 and 3616 bytes.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            // NO_WRAP keeps the text on one line, with no line breaks inserted.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // A missing or unreadable file gives null, so callers must check for it.
            return null;
        }
    }

    public static void LoadImageByUrl(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url)
                .placeholder(R.drawable.nopicture)
                .error(R.drawable.nopicture)
                .into(imageView);
    }
}
