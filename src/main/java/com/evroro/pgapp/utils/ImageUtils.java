package com.evroro.pgapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;

public class ImageUtils {
    public static Uri getUriFromFile(String fileName, Context context) {
        return null;
    }

    public static Collection<? extends Uri> getListUriFromFile(String fileName, Context context) {
        return new ArrayList<>();
    }

    public static String getFolderImages() {
        return "";
    }

    public static String convertImageToBase64(Bitmap bitmap) {
        return "";
    }

    public static void createDirectoryAndSaveFile(Context context, Bitmap bitmap, String fileName, String folder, double lat, double lng) {
    }
}
