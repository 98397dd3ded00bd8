// Stand-in for the mediapicker library: the Builder opens ImageActivity, which returns one picked image path.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;

/**
 * build() starts ImageActivity for result with IMAGE_PICKER_REQUEST_CODE. On RESULT_OK the
 * result Intent holds, under EXTRA_IMAGE_PATH, an ArrayList of local file paths (one path here).
 * The mode, compression, directory, scale, multiple-images and debugging options are accepted
 * but not applied: the stand-in always picks one image through the system picker and returns
 * it unchanged.
 */
public class ImagePicker {

    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    public enum Mode {
        CAMERA_AND_GALLERY
    }

    public enum ComperesLevel {
        SOFT
    }

    public enum Directory {
        DEFAULT
    }

    public static class Builder {

        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel compressLevel) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder scale(int minWidth, int minHeight) {
            return this;
        }

        public Builder allowMultipleImages(boolean allowMultiple) {
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            return this;
        }

        public void build() {
            activity.startActivityForResult(new Intent(activity, ImageActivity.class), IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
