/*
 * Stand-in for the image cropper library's screen (not served): crops the centre square of the
 * picked image, scales it to the requested size, writes it as a JPEG file in the cache and returns
 * the file's path as a Uri. A square smaller than the minimum, or an image that can't be read, is
 * an error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    static final String SOURCE = "CROP_IMAGE_SOURCE";
    static final String SIZE = "CROP_IMAGE_SIZE";
    static final String MIN_SIZE = "CROP_IMAGE_MIN_SIZE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            Uri cropped = crop((Uri) getIntent().getParcelableExtra(SOURCE),
                    getIntent().getIntExtra(SIZE, 0), getIntent().getIntExtra(MIN_SIZE, 0));
            result.putExtra(CropImage.RESULT, new CropImage.ActivityResult(cropped));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            result.putExtra(CropImage.RESULT, new CropImage.ActivityResult(null));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source, int size, int minSize) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) throw new IOException("Not an image: " + source);
        int side = Math.min(image.getWidth(), image.getHeight());
        if (side < minSize) throw new IOException("Image smaller than " + minSize + " pixels");
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        if (size > 0) square = Bitmap.createScaledBitmap(square, size, size, true);
        File file = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.parse(file.getAbsolutePath());
    }
}
