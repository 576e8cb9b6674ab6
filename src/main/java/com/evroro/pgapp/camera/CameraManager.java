package com.evroro.pgapp.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Holds the one back camera used by the QR scanner (the old android.hardware.Camera API).
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;

    private Camera camera;

    private int previewWidth;

    private int previewHeight;

    private Handler previewHandler;

    private int previewMessage;

    /**
     * Hands one frame (NV21 bytes, width in arg1, height in arg2) to the handler that asked for it.
     */
    private final Camera.PreviewCallback previewCallback = (data, cam) -> {
        if (previewHandler != null) {
            previewHandler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
            previewHandler = null;
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the back camera on the surface and starts the preview. IOException means no camera.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("No back camera");
        }
        camera.setPreviewDisplay(holder);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = pickPreviewSize(parameters.getSupportedPreviewSizes());
        previewWidth = size.width;
        previewHeight = size.height;
        parameters.setPreviewSize(previewWidth, previewHeight);
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        camera.startPreview();
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewHandler = null;
    }

    /**
     * Torch on or off; a camera without that flash mode, or no open camera, is left as it is.
     */
    public void setFlashLight(boolean open) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * The next preview frame goes to handler as message what.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void stopPreview() {
        previewHandler = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * The supported size whose pixel count is nearest to the screen's.
     */
    private Camera.Size pickPreviewSize(List<Camera.Size> sizes) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screen = metrics.widthPixels * metrics.heightPixels;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width * size.height - screen) < Math.abs(best.width * best.height - screen)) {
                best = size;
            }
        }
        return best;
    }
}
