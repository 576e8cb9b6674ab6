/*
 * Uses its Builder's settings to launch the camera app, which writes a photo into a file under the
 * app's external pictures folder, then post-processes that file in place. takePicture must run
 * first, because it picks the file that getCameraBitmapPath later reads. That method decodes the
 * photo downsampled, turns it by its EXIF orientation when asked, scales it to the requested
 * height and writes it back over the same file.
 */
package com.evroro.pgapp.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A photo from the phone's camera app: the app writes it to a file of the app's pictures folder,
 * and the result comes back to the fragment under the builder's request code.
 */
public class Camera {
    private final Builder builder;
    private final Fragment fragment;
    /**
     * Set by takePicture; until then it is null and getCameraBitmapPath returns null.
     */
    private File file;

    private Camera(Builder builder, Fragment fragment) {
        this.builder = builder;
        this.fragment = fragment;
    }

    public void takePicture() {
        // The builder's directory sits under the app-specific pictures folder; mkdirs' result is
        // ignored, so an existing folder is fine.
        File folder = new File(fragment.requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), builder.directory);
        folder.mkdirs();
        // The same name and format are used on every call, so a new photo from this builder
        // overwrites the previous one.
        file = new File(folder, builder.name + "." + builder.format);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match the FileProvider declared for the app, or getUriForFile throws
        // before the camera starts.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.requireContext(), "com.evroro.pgapp.fileprovider", file));
        fragment.startActivityForResult(intent, builder.requestCode);
    }

    /**
     * The photo taken, scaled to the builder's height (turned upright first if asked) and saved
     * over the camera's file; null when there is no photo.
     */
    public String getCameraBitmapPath() {
        if (file == null) {
            return null;
        }
        // Decoded no larger than the height asked for needs
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // A 4000x3000 photo with height 600 gives 3000 / 600 = 5. The decoder rounds down to the
        // power of two, 4, which yields a 1000x750 bitmap.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / builder.height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        try {
            int degrees = builder.resetOrientation ? getRotation() : 0;
            // The scale comes from the side that ends up vertical. A 1000x750 bitmap turned 90
            // degrees with height 600 uses 1000, giving 0.6 and a 450x600 result.
            float scale = (float) builder.height / (degrees % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            matrix.postScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A format of png, in any case, writes PNG; anything else writes JPEG at quality
                // 100, replacing the camera's original bytes.
                scaled.compress(builder.format.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; flipped, transposed and missing values count
     * as 0.
     */
    private int getRotation() throws IOException {
        switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Every field stays 0, false or null until set. The height is used as a divisor, so it must be
     * set above 0.
     */
    public static class Builder {
        private boolean resetOrientation;
        private int requestCode;
        private String directory;
        private int height;
        private String name;
        private String format;

        public Builder resetToCorrectOrientation(boolean reset) {
            this.resetOrientation = reset;
            return this;
        }

        public Builder setTakePhotoRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder setImageHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setImageFormat(String format) {
            this.format = format;
            return this;
        }

        /**
         * The Camera keeps this Builder by reference, so setters called after build still change
         * its behaviour.
         */
        public Camera build(Fragment fragment) {
            return new Camera(this, fragment);
        }
    }
}
