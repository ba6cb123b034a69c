/*
 * Stand-in for the image cropper library (not served): the builder the app calls, which starts
 * CropImageActivity, and the reading of its result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String RESULT = "CROP_IMAGE_RESULT";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : (ActivityResult) data.getSerializableExtra(RESULT);
    }

    public static class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.putExtra(CropImageActivity.SOURCE, uri);
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            intent.putExtra(CropImageActivity.SIZE, Math.min(width, height));
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            intent.putExtra(CropImageActivity.MIN_SIZE, Math.max(width, height));
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult implements java.io.Serializable {
        private final String uri;

        ActivityResult(Uri uri) {
            this.uri = uri == null ? null : uri.toString();
        }

        public Uri getUri() {
            return uri == null ? null : Uri.parse(uri);
        }
    }
}
