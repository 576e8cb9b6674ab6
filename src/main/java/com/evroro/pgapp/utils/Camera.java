package com.evroro.pgapp.utils;

import androidx.fragment.app.Fragment;

public class Camera {
    public String getCameraBitmapPath() {
        return null;
    }

    public void takePicture() {
    }

    public static class Builder {
        public Builder resetToCorrectOrientation(boolean reset) {
            return this;
        }

        public Builder setTakePhotoRequestCode(int requestCode) {
            return this;
        }

        public Builder setDirectory(String directory) {
            return this;
        }

        public Builder setImageHeight(int height) {
            return this;
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setImageFormat(String format) {
            return this;
        }

        public Camera build(Fragment fragment) {
            return new Camera();
        }
    }
}
