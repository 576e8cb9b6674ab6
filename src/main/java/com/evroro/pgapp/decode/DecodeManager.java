/*
 * Builds and shows the QR scanner's two alert dialogs. One has a plain button that only dismisses
 * it. The other calls back through OnRefreshCameraListener when its button is pressed.
 */
package com.evroro.pgapp.decode;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The QR scanner's dialogs.
 */
public class DecodeManager {

    /**
     * Called from the retry button's click, on the UI thread, after the dialog has dismissed
     * itself.
     */
    public interface OnRefreshCameraListener {
        void refresh();
    }

    /**
     * The button has a null listener, so pressing it only closes the dialog and starts no retry.
     */
    public void showPermissionDeniedDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Thông báo")
                .setMessage("Ứng dụng chưa được cấp quyền sử dụng camera, vui lòng cấp quyền trong phần cài đặt")
                .setPositiveButton("Đồng ý", null)
                .show();
    }

    /**
     * Its only button restarts the scan, so it cannot be dismissed otherwise.
     */
    public void showCouldNotReadQrCodeFromScanner(Context context, OnRefreshCameraListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("Thông báo")
                .setMessage("Không đọc được mã QR Code, vui lòng thử lại")
                .setCancelable(false)
                .setPositiveButton("Quét lại", (dialog, which) -> listener.refresh())
                .show();
    }
}
