package com.evroro.pgapp.ux.dialog;

import androidx.fragment.app.DialogFragment;

public class AddQRCodeDialog extends DialogFragment {
    public interface OnCodeEntered {
        void onCodeEntered(String code);
    }

    public static AddQRCodeDialog newInstance(boolean flag, OnCodeEntered listener) {
        return new AddQRCodeDialog();
    }
}
