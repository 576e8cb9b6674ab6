package com.evroro.pgapp.ux.dialog;

import androidx.fragment.app.DialogFragment;

import com.evroro.pgapp.entities.Consumer;
import com.evroro.pgapp.entities.GiftPromoTracking;

public class DialogResentCode extends DialogFragment {
    public interface OnCodeChecked {
        void onChecked(String resentCode, GiftPromoTracking giftTracking);
    }

    public static DialogResentCode newInstance(Consumer consumer, String orderCode, OnCodeChecked listener) {
        return new DialogResentCode();
    }
}
