/*
 * Saves, finds and encodes the check-in photos in PGApp under the shared Pictures folder.
 * createDirectoryAndSaveFile writes a JPEG, stamps the GPS position into its EXIF and asks the
 * media scanner to index it. Only after indexing can getListUriFromFile and getUriFromFile find it
 * by display name. convertImageToBase64 turns a bitmap into JPEG bytes as Base64 text.
 */
package com.evroro.pgapp.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The check-in photos, kept in the phone's shared Pictures folder, where the media store finds
 * them.
 */
public class ImageUtils {
    private ImageUtils() {
    }

    public static Uri getUriFromFile(String fileName, Context context) {
        List<Uri> uris = getListUriFromFile(fileName, context);
        // Returns the first match, or null when the media store has no entry yet; scanFile works
        // asynchronously, so this can happen just after saving.
        return uris.isEmpty() ? null : uris.get(0);
    }

    /**
     * The media store's entries for the photo of that name.
     */
    public static List<Uri> getListUriFromFile(String fileName, Context context) {
        List<Uri> uris = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{fileName}, null)) {
            // A null cursor gives an empty list, and photos sharing the display name give several
            // URIs.
            while (cursor != null && cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
        return uris;
    }

    public static String getFolderImages() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PGApp").getPath();
    }

    public static String convertImageToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Base64.DEFAULT breaks the output into lines of 76 characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Saves the photo as folder/fileName with the position in its EXIF, and has the media store
     * take it in.
     */
    public static void createDirectoryAndSaveFile(Context context, Bitmap bitmap, String fileName, String folder, double lat, double lng) throws IOException {
        // The folder is a path string; an existing file of the same name is overwritten.
        new File(folder).mkdirs();
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // EXIF is added only after the JPEG stream is closed, because ExifInterface reopens and
        // rewrites the finished file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(lat));
        // The sign only picks the reference letter; toRational always receives the magnitude.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(lng));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lng < 0 ? "W" : "E");
        exif.saveAttributes();
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /**
     * Degrees as EXIF writes them: "d/1,m/1,s/1000".
     */
    private static String toRational(double degrees) {
        double value = Math.abs(degrees);
        int d = (int) value;
        // For 10.7625: d = 10, 0.7625 * 60 = 45.75 gives m = 45, and 0.75 * 60000 = 45000, so the
        // result is "10/1,45/1,45000/1000".
        int m = (int) ((value - d) * 60);
        return d + "/1," + m + "/1," + Math.round(((value - d) * 60 - m) * 60000) + "/1000";
    }
}
