/*
 * Tests the QR scan screen as the steps' count stock and the order entry open it. Codes arrive
 * either as camera preview frames decoded by the scanner or as text typed into the add-code
 * dialog, and each is looked up before a lot is added to the global lot list. The helpers read
 * that shared list and the scan screen's views, so countStock, or a check-in followed by a new
 * order, must run first to put the screen on display. Warnings appear as alert dialogs; enter
 * returns their text after closing them.
 */
package com.evroro.pgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evroro.pgapp.camera.CameraManager;
import com.evroro.pgapp.entities.StockProduct;
import com.evroro.pgapp.ux.fragment.OrderFragment;
import com.evroro.pgapp.ux.fragment.ProductScanFragment;
import com.evroro.pgapp.ux.fragment.QrCodeFragment;
import com.evroro.pgapp.ux.fragment.StepsFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The QR scan (camera frames and typed codes looked up with CheckQRCode) and the scanned
 * products, opened as the steps' count stock and the order entry open them.
 */
public class QrScanTest extends AppTest {

    @Test
    public void countStockDecodesACameraFrameAndClosesOnBack() throws Exception {
        countStock();
        SurfaceView surface = activity.findViewById(R.id.qr_code_preview_view);
        // Robolectric does not create the surface by itself; calling each holder callback makes
        // the screen start the camera, whose Camera object is then read from the manager's private
        // field.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");

        // A frame without a code is read in vain and the next one is asked for.
        feed(camera, null);
        // A non-null preview handler means the scanner asked for another frame after failing to
        // read the blank one.
        waitFor("the next frame request", () -> ReflectionHelpers.getField(CameraManager.get(), "previewHandler") != null);
        // Only the URL's code parameter becomes the lot's code.
        feed(camera, "https://qr.example/?code=QR-P001-0001");
        waitFor("the frame's lot", () -> lots().size() == 1);
        assertEquals("QR-P001-0001", lots().get(0).getQrCode());
        assertEquals("Số lượng đã quét: 1", text(R.id.tv_qty_product));
        assertEquals("Sữa bột Alpha 400g", text(R.id.tv_name));

        Camera.Parameters parameters = camera.getParameters();
        // Supported flash modes are set on the shadow parameters so the flash toggle has torch and
        // off to switch between.
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        camera.setParameters(parameters);
        click(activity.findViewById(R.id.qr_code_iv_flash_light));
        assertEquals("torch", camera.getParameters().getFlashMode());
        click(activity.findViewById(R.id.qr_code_iv_flash_light));
        assertEquals("off", camera.getParameters().getFlashMode());

        click(activity.findViewById(R.id.im_back));
        assertTrue(shown(activity) instanceof StepsFragment);
    }

    @Test
    public void typedCodesAreLookedUpOnceEach() throws Exception {
        countStock();
        // null means the lot was taken without any warning.
        assertNull(enter("QR-P001-0002"));
        // The typed text ends at its first '='.
        assertNull(enter("QR-P002-0001=1"));
        assertEquals(Arrays.asList("QR-P001-0002", "QR-P002-0001"), codes());
        assertEquals("Số lượng đã quét: 2", text(R.id.tv_qty_product));

        // The same code in lower case is refused as already scanned, so the match ignores case.
        assertEquals("Mã QR Code đã được quét, vui lòng thử lại mã khác", enter("qr-p001-0002"));
        assertEquals("Mã QR không tồn tại", enter("QR-P009-0001"));
        // Neither refused code added a lot.
        assertEquals(2, lots().size());
    }

    @Test
    public void aBoxIsRefusedWhenOneOfItsProductsWasScanned() throws Exception {
        countStock();
        // Scanning a single product of box P002 first makes the whole box refused, and the warning
        // names that product's code.
        assertNull(enter("QR-P002-0101"));
        assertEquals("Mã QR Code đã được quét, vui lòng thử lại mã khác (QR-P002-0101)", enter("BOX-P002-01"));

        // A box with no scanned products is taken as one lot with its quantity and children; one
        // of its children is then refused as already scanned.
        assertNull(enter("BOX-P003-01"));
        StockProduct.Lot box = lots().get(1);
        assertEquals("BOX-P003-01", box.getQrCode());
        assertEquals("2", box.getQty());
        assertEquals(2, box.getLstChild().length());
        assertEquals("Mã QR Code đã được quét, vui lòng thử lại mã khác (QR-P003-0102)", enter("QR-P003-0102"));
        assertEquals(Arrays.asList("QR-P002-0101", "BOX-P003-01"), codes());
    }

    @Test
    public void backNeedsEveryLotInTheOrdersProducts() throws Exception {
        // Check-in at index 2, the visit to KH003, then the order entry's scan.
        checkIn(2);
        newOrder();
        click(activity.findViewById(R.id.btn_scan));
        assertNull(enter("QR-P001-0001"));
        // KH003 sells P001 and P002 only
        assertNull(enter("QR-P003-0101"));
        // Made anew by the host (a rotation, say), the screen keeps the order's products.
        recreate();
        // Back checks each lot's product against the order's products; the P003 lot fails, and the
        // warning keeps the scanner open.
        click(activity.findViewById(R.id.im_back));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sản phẩm không tồn tại trên hệ thống PGMS", shadowOf(warning).getMessage().toString());
        click(warning.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shown(activity) instanceof QrCodeFragment);

        // Once that lot is marked deleted it no longer fails the check, so back reaches the entry
        // screen.
        lots().get(1).setIsDelete(true);
        click(activity.findViewById(R.id.im_back));
        assertTrue(shown(activity) instanceof OrderFragment);
    }

    @Test
    public void scannedProductsDeleteALotThatAScanRestores() throws Exception {
        countStock();
        assertNull(enter("QR-P001-0001"));
        assertNull(enter("BOX-P002-01"));

        click(activity.findViewById(R.id.view_product_scan));
        assertTrue(shown(activity) instanceof ProductScanFragment);
        ListView list = activity.findViewById(R.id.list_product_scan);
        assertEquals(2, list.getAdapter().getCount());
        // populateItems makes the ListView build its rows so their views can be read.
        shadowOf(list).populateItems();
        assertEquals("P002 - Sữa nước Beta 180ml\nBOX-P002-01   3 Hộp",
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_product)).getText().toString());
        // Delete marks the lot as deleted without removing it from the global list, and the shown
        // list drops it.
        click(list.getChildAt(0).findViewById(R.id.btn_delete));
        assertTrue(lots().get(0).getIsDelete());
        assertEquals(1, list.getAdapter().getCount());

        click(activity.findViewById(R.id.layout_back));
        assertTrue(shown(activity) instanceof QrCodeFragment);
        // The count of 1 leaves the deleted lot out.
        assertEquals("Số lượng đã quét: 1", text(R.id.tv_qty_product));

        // Scanned again, the deleted lot comes back instead of a new one.
        StockProduct.Lot deleted = lots().get(0);
        assertNull(enter("QR-P001-0001"));
        assertEquals(2, lots().size());
        // Reusing the same object keeps the list at two lots.
        assertSame(deleted, lots().get(0));
        assertFalse(deleted.getIsDelete());
        assertEquals("Số lượng đã quét: 2", text(R.id.tv_qty_product));

        // The scan's view was made twice; once left, no inactivity timer of it leaves the next screen.
        click(activity.findViewById(R.id.im_back));
        // Six minutes of idle time run every delayed task still queued; afterwards the activity
        // must still show the steps and not be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertTrue(shown(activity) instanceof StepsFragment);
        assertFalse(activity.isFinishing());
    }

    /**
     * A check-in, then the steps' count stock.
     */
    private void countStock() throws Exception {
        checkIn(0);
        click(activity.findViewById(R.id.view_count_stock));
        assertTrue(shown(activity) instanceof QrCodeFragment);
    }

    private static List<StockProduct.Lot> lots() {
        return GlobaDataHolder.getGlobaDataHolder().getProductLotList();
    }

    private static List<String> codes() {
        // Codes of every lot in list order, deleted lots included.
        List<String> codes = new ArrayList<>();
        for (StockProduct.Lot lot : lots()) {
            codes.add(lot.getQrCode());
        }
        return codes;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Types the code in the scan's dialog and waits for the lookup; returns the warning shown
     * (closed by its button), or null when the lot was taken.
     */
    private String enter(String code) {
        // The add-code button opens an input dialog whose view is the EditText.
        click(activity.findViewById(R.id.btn_AddQRCode));
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(code);
        click(input.getButton(AlertDialog.BUTTON_POSITIVE));
        // The lookup has ended once no progress dialog is the latest showing dialog.
        waitFor("the lookup", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // If the input dialog or the finished progress dialog is still the latest, no warning
        // appeared, so the lot was taken.
        if (dialog == input || dialog instanceof ProgressDialog) {
            return null;
        }
        String message = shadowOf(dialog).getMessage().toString();
        // The warning is closed so the next call starts with no dialog left open.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return message;
    }

    /**
     * A camera preview frame (NV21) showing the text as a QR code on white, or white alone.
     */
    private static void feed(Camera camera, String text) throws Exception {
        // The frame size follows the camera's current preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code's square is three quarters of the shorter side; for a 640×480 preview it is 360
        // pixels, placed at left 140 and top 60.
        int width = size.width, height = size.height, side = Math.min(width, height) * 3 / 4;
        // NV21 holds width×height luma bytes followed by half as many interleaved chroma bytes;
        // 128 is neutral chroma, and luma 255 is white.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - side) / 2, top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Each dark module sets its luma to 0, black on the white background.
                    if (matrix.get(x, y)) {
                        frame[(top + y) * width + left + x] = 0;
                    }
                }
            }
        }
        // The frame is delivered to the preview callback the scanner registered.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
