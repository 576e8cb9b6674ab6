package com.evroro.pgapp.ux.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A QR code typed by hand; OK passes the text to the listener.
 */
public class AddQRCodeDialog extends DialogFragment {
    public interface OnCodeEntered {
        void onCodeEntered(String code);
    }

    private OnCodeEntered listener;

    /**
     * The flag is not used: nothing tells what it stands for.
     */
    public static AddQRCodeDialog newInstance(boolean flag, OnCodeEntered listener) {
        AddQRCodeDialog dialog = new AddQRCodeDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText editCode = new EditText(getActivity());
        editCode.setSingleLine();
        editCode.setHint("Mã QR");
        return new AlertDialog.Builder(getActivity())
                .setTitle("Nhập mã QR")
                .setView(editCode)
                .setPositiveButton("Đồng ý", (dialog, which) -> listener.onCodeEntered(editCode.getText().toString()))
                .create();
    }
}
