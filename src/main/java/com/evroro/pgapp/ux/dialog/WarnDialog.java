/*
 * Builds an AlertDialog from the title and message passed to newInstance, with one positive button
 * wired to the given PopupInterface.
 */
package com.evroro.pgapp.ux.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evroro.pgapp.interfaces.PopupInterface;

/**
 * A message with one button; the button closes it and calls PopupInterface.warnDialog().
 */
public class WarnDialog extends DialogFragment {
    /**
     * Plain fields set only through newInstance, not fragment arguments.
     */
    private String title;
    private String message;
    private PopupInterface popupInterface;

    public static WarnDialog newInstance(String title, String message, PopupInterface popupInterface) {
        WarnDialog dialog = new WarnDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.popupInterface = popupInterface;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only warnDialog() is called here; the other three callbacks of the interface are not
        // used by this dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Đồng ý", (dialog, which) -> popupInterface.warnDialog())
                .create();
    }
}
