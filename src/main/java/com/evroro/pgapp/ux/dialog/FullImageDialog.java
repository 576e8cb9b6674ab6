/*
 * Shows one stored photo, decoded from the PGApp pictures folder, in an AlertDialog built around a
 * plain ImageView. Both buttons pass the same Image to the given interface and close the dialog.
 */
package com.evroro.pgapp.ux.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evroro.pgapp.entities.Image;
import com.evroro.pgapp.interfaces.ImageInterface;
import com.evroro.pgapp.utils.ImageUtils;

/**
 * A photo in full; "Chụp lại" selects it (the caller retakes it), "Xóa" deletes it.
 */
public class FullImageDialog extends DialogFragment {
    private Image image;
    private ImageInterface imageInterface;

    public static FullImageDialog newInstance(Image image, ImageInterface imageInterface) {
        FullImageDialog dialog = new FullImageDialog();
        dialog.image = image;
        dialog.imageInterface = imageInterface;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        // Keeps the photo's aspect ratio when the view is sized to fit the dialog.
        imageView.setAdjustViewBounds(true);
        // Decodes the whole file at full size; a missing file gives null and an empty view.
        imageView.setImageBitmap(BitmapFactory.decodeFile(ImageUtils.getFolderImages() + "/" + image.getImageName()));
        return new AlertDialog.Builder(getActivity())
                .setView(imageView)
                .setPositiveButton("Chụp lại", (dialog, which) -> imageInterface.onImageSelected(image))
                .setNegativeButton("Xóa", (dialog, which) -> imageInterface.onImageDelete(image))
                .create();
    }
}
