package com.evroro.pgapp.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evroro.pgapp.camera.CameraManager;
import com.evroro.pgapp.ux.fragment.QrCodeFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Runs on the main looper: asks the camera for frames, which a decode thread reads with ZXing,
 * and hands each decoded result to the fragment.
 */
public class CaptureActivityHandler extends Handler {

    private static final int MSG_DECODE = 0;

    private final QrCodeFragment fragment;

    private final HandlerThread decodeThread;

    private final Handler decodeHandler;

    private final QRCodeReader reader = new QRCodeReader();

    public CaptureActivityHandler(QrCodeFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == QrCodeFragment.MSG_DECODE_SUCCEED) {
            fragment.handleDecode((Result) message.obj);
        } else if (message.what == QrCodeFragment.MSG_DECODE_FAIL) {
            restartPreviewAndDecode();
        }
    }

    public void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
    }

    /**
     * Stops frame requests, ends the decode thread and drops results not yet handled.
     */
    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(QrCodeFragment.MSG_DECODE_SUCCEED);
        removeMessages(QrCodeFragment.MSG_DECODE_FAIL);
    }

    /**
     * Decode thread: message.obj is the NV21 frame, arg1 and arg2 its width and height.
     */
    private boolean decode(Message message) {
        int width = message.arg1;
        int height = message.arg2;
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj, width, height, 0, 0, width, height, false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            reader.reset();
        }

        Handler handler = fragment.getCaptureActivityHandler();
        if (handler != null) {
            int what = result != null ? QrCodeFragment.MSG_DECODE_SUCCEED : QrCodeFragment.MSG_DECODE_FAIL;
            handler.obtainMessage(what, result).sendToTarget();
        }
        return true;
    }
}
