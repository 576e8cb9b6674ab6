package com.evroro.pgapp.ux.dialog;

import androidx.fragment.app.DialogFragment;

import com.evroro.pgapp.entities.Image;
import com.evroro.pgapp.interfaces.ImageInterface;

public class FullImageDialog extends DialogFragment {
    public static FullImageDialog newInstance(Image image, ImageInterface imageInterface) {
        return new FullImageDialog();
    }
}
