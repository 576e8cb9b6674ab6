/*
 * Drives the order screens under Robolectric: each test checks in, opens a new order, finds a
 * consumer by phone, types quantities and scans codes, then moves on to the confirm screen. The
 * helpers share the activity and the global lot list, and they must be called in the screens'
 * order: scan needs the entry screen, and enterLeadOrder ends on Order1. Results are read back
 * from the views, the posted JSON, alert dialogs and row counts in the local upload tables. A
 * confirmed or discarded order leaves those tables empty.
 */
package com.evroro.pgapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.JsonRequest;
import com.evroro.pgapp.database.Database;
import com.evroro.pgapp.ux.dialog.DialogResentCode;
import com.evroro.pgapp.ux.fragment.Order1Fragment;
import com.evroro.pgapp.ux.fragment.OrderFragment;
import com.evroro.pgapp.ux.fragment.QrCodeFragment;
import com.evroro.pgapp.ux.fragment.StepsFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.IntStream;

/**
 * Order entry, order confirm with promotion code, choose gift.
 */
public class OrderTest extends AppTest {

    /**
     * Clearing the name first lets the wait tell the new lookup's answer apart from the previous
     * consumer's text; any non-empty answer ends the wait, whether the consumer was found or not.
     */
    private void findConsumer(String phone) {
        TextView name = activity.findViewById(R.id.tv_consumer);
        name.setText("");
        ((EditText) activity.findViewById(R.id.edt_phone)).setText(phone);
        click(activity.findViewById(R.id.btn_find));
        waitFor("the consumer", () -> name.length() > 0);
    }

    /**
     * Sets the box and unit fields of the product row at the given index; an empty string leaves
     * that field blank, as the lead's order does for the second row's boxes.
     */
    private void quantity(int row, String boxes, String units) {
        LinearLayout products = activity.findViewById(R.id.list_product);
        ((EditText) products.getChildAt(row).findViewById(R.id.edt_box)).setText(boxes);
        ((EditText) products.getChildAt(row).findViewById(R.id.edt_unit)).setText(units);
    }

    /**
     * Scans the codes on the QR screen (the decoder's results), then goes back with its check.
     */
    private void scan(String... codes) {
        // The QR screen replaces the entry screen, so the lot list below is read from the global
        // holder, which outlives both screens.
        click(activity.findViewById(R.id.btn_scan));
        QrCodeFragment qr = (QrCodeFragment) shown(activity);
        List<?> lots = GlobaDataHolder.getGlobaDataHolder().getProductLotList();
        for (String code : codes) {
            // The wait below watches the lot list grow, so every code passed in must yield a new
            // lot or the wait runs out.
            int before = lots.size();
            qr.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE));
            waitFor("the lot " + code, () -> lots.size() > before);
        }
        click(activity.findViewById(R.id.im_back));
    }

    /**
     * The lead's order: 1 box + 2 units of P001 (8 units), 3 units of P002, a code and a box of 3
     * scanned; next opens Order1.
     */
    private Order1Fragment enterLeadOrder() {
        // The lead's phone; the first test checks the saved phone_last against it.
        findConsumer("0912345678");
        assertEquals("Lê Văn Cường", ((TextView) activity.findViewById(R.id.tv_consumer)).getText().toString());
        // 1 box plus 2 units counting as 8 units means a box of P001 holds 6 units.
        quantity(0, "1", "2");
        quantity(1, "", "3");
        scan("QR-P001-0001", "BOX-P002-01");
        // Leaving the scanner must have returned to the entry screen before next is pressed.
        assertTrue(shown(activity) instanceof OrderFragment);
        click(activity.findViewById(R.id.btn_next));
        return (Order1Fragment) shown(activity);
    }

    private String query(String sql) {
        // Opens the app's local database file on each call and closes it after one scalar read, so
        // the helper can run between UI steps without holding a connection open.
        SQLiteDatabase database = Database.initDatabase(activity, "dmsapollo.db");
        // stringForQuery returns the first column of the first row; for COUNT(*) that is the row
        // count as text.
        String value = DatabaseUtils.stringForQuery(database, sql, null);
        database.close();
        return value;
    }

    private long rows(String table) {
        return Long.parseLong(query("SELECT COUNT(*) FROM " + table));
    }

    private static AlertDialog dialog(String message) {
        // Polls until the latest alert dialog carries exactly this message; String.valueOf keeps a
        // dialog without a message from throwing.
        waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Stores an order in the replacement as another phone would have sent it.
     */
    private void storeOrder(String json) throws JSONException {
        // A one-element array lets the response lambda set a flag the wait can read, because a
        // captured local must be effectively final.
        boolean[] done = {false};
        // Posts through the app's own request queue, with the active user's token, to the endpoint
        // the confirm also posts to; only the success listener sets the flag.
        MyApplication.getInstance().addToRequestQueue(new JsonRequest(Request.Method.POST, EndPoints.API_POST_ALL_ORDER,
                new JSONObject(json), response -> done[0] = true, null, null, SettingsMy.getActiveUser(activity).getAccessToken()), "test");
        waitFor("the stored order", () -> done[0]);
    }

    @Test
    public void orderEntryWritesTheLocalOrderAndOpensItsConfirm() throws Exception {
        // Check-in at index 0, then a new order from the steps.
        checkIn(0);
        newOrder();
        // An unknown phone puts the not-found text in the consumer field, and that text is also
        // what ends findConsumer's wait.
        findConsumer("0999999999");
        assertEquals("Không tìm thấy khách hàng", ((TextView) activity.findViewById(R.id.tv_consumer)).getText().toString());
        Order1Fragment order1 = enterLeadOrder();
        assertEquals("0912345678", SettingsMy.getDataSave("phone_last"));
        // Reaching Order1 writes one local order whose code starts with PG01_, and remembers the
        // phone.
        assertTrue(SettingsMy.getSaveData().getOrderCode().startsWith("PG01_"));
        assertEquals(1, rows("PDA_Upload_Order"));
        // 8 units × 250,000 + 3 units × 8,000
        assertEquals(2, order1.rcvProduct.getAdapter().getItemCount());
        assertEquals("2,024,000 đ", order1.tvTotal.getText().toString());
        assertEquals("Lê Văn Cường", order1.tvName.getText().toString());

        // Back discards the local order; the entry keeps what was typed.
        click(activity.layout_back);
        // Both the order table and its detail table must be empty; summing them lets one assert
        // cover both.
        assertEquals(0, rows("PDA_Upload_Order") + rows("PDA_Upload_OrderDetail"));
        assertTrue(shown(activity) instanceof OrderFragment);
        assertEquals("2", ((EditText) ((LinearLayout) activity.findViewById(R.id.list_product)).getChildAt(0).findViewById(R.id.edt_unit)).getText().toString());
    }

    @Test
    public void orderWithGiftAndPromotionCodeIsConfirmed() throws Exception {
        checkIn(0);
        newOrder();
        Order1Fragment order1 = enterLeadOrder();

        // Gifts: the order has 8 × 10 + 3 × 1 = 83 points.
        click(order1.btnGift);
        assertEquals("Lê Văn Cường - Điểm: 83.0", ((TextView) activity.findViewById(R.id.tv_point)).getText().toString());
        LinearLayout gifts = activity.findViewById(R.id.list_gift);
        waitFor("the gifts", () -> gifts.getChildCount() == 2);
        ((EditText) gifts.getChildAt(0).findViewById(R.id.edt_unit)).setText("2");
        ((EditText) gifts.getChildAt(1).findViewById(R.id.edt_unit)).setText("1");
        click(activity.findViewById(R.id.btn_save));
        click(dialog("Quà tặng cần 90.0 điểm, đơn hàng chỉ có 83.0 điểm").getButton(AlertDialog.BUTTON_POSITIVE));
        ((EditText) gifts.getChildAt(0).findViewById(R.id.edt_unit)).setText("1");
        click(activity.findViewById(R.id.btn_save));
        assertEquals(order1, shown(activity));
        assertEquals(View.VISIBLE, order1.viewGift.getVisibility());
        assertEquals(2, order1.rcvGift.getAdapter().getItemCount());
        // Both gift rows are also kept in the global holder's gift list.
        assertEquals(2, GlobaDataHolder.getGlobaDataHolder().getProductGiftList().size());

        // Promotion code: a wrong one is said, a valid one adds its line.
        click(order1.btnCheckPromotion);
        // The code dialog is a fragment tagged WarnDialog, so its view is reached through the
        // fragment manager.
        waitFor("the code dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("WarnDialog") instanceof DialogResentCode);
        View codeDialog = activity.getSupportFragmentManager().findFragmentByTag("WarnDialog").getView();
        EditText code = codeDialog.findViewById(R.id.edt_code);
        code.setText("WRONG");
        click(codeDialog.findViewById(R.id.btn_check));
        // A wrong code is reported as an error on the field itself, not in a dialog.
        waitFor("the wrong code", () -> code.getError() != null);
        assertEquals("Mã khuyến mãi không đúng", code.getError().toString());
        code.setText("ABC123");
        click(codeDialog.findViewById(R.id.btn_check));
        waitFor("the promotion line", () -> order1.viewPromotion.getVisibility() == View.VISIBLE);
        assertEquals(1, order1.rcvPromotion.getAdapter().getItemCount());

        // Captured before confirm and read again after the second order, where a size of 1 shows
        // the refused order was never posted.
        List<JSONObject> posted = posted(EndPoints.API_POST_ALL_ORDER);
        click(order1.btnConfirm);
        AlertDialog success = dialog("Đặt hàng thành công");
        // The first post holds the whole upload: details, header, gifts, QR codes and purchase.
        JSONObject order = posted.get(0);
        assertEquals(2, order.getJSONArray("ListOrderDetail").length());
        // Qty of the first detail is the 8 units of P001, with the box already turned into units.
        assertEquals(8, order.getJSONArray("ListOrderDetail").getJSONObject(0).getInt("Qty"));
        assertEquals("ACC-2", order.getJSONArray("ListOrder").getJSONObject(0).getString("ConsumerCode"));
        assertEquals("G001", order.getJSONArray("ListOrderGift").getJSONObject(0).getString("LineRef"));
        assertEquals(4, order.getJSONArray("ListQRCode").length());
        // The lead was converted before the order; its purchase carries the promotion.
        JSONObject purchase = order.getJSONArray("ListPurchase").getJSONObject(0);
        assertEquals("ACC-2", purchase.getString("Customer_Name__c"));
        assertEquals("ABC123", purchase.getString("Promotion_Code__c"));
        assertEquals("Khuyến mãi sữa bột", purchase.getString("Campaign_Name__c"));
        // The purchase amount equals the Order1 total of 2,024,000.
        assertEquals(2024000, purchase.getDouble("Amount__c"), 0);
        assertEquals(0, rows("PDA_Upload_Order") + rows("PDA_Upload_OrderDetail"));
        click(success.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shown(activity) instanceof StepsFragment);

        // A second order: the phone is now an account's; more QR codes than units are refused.
        newOrder();
        // The same phone now resolves to the account ACC-2, read back from the local order below.
        findConsumer("0912345678");
        quantity(0, "", "1");
        // One unit of P001 but two of its codes; the mismatch is raised only on confirm.
        scan("QR-P001-0001", "QR-P001-0002");
        click(activity.findViewById(R.id.btn_next));
        assertEquals("ACC-2", query("SELECT ConsumerCode FROM PDA_Upload_Order"));
        click(((Order1Fragment) shown(activity)).btnConfirm);
        click(dialog("Số lượng mã QR & số lượng sản phẩm không chính xác, vui lòng kiểm tra lại sản phẩm sau:\r\nP001")
                .getButton(AlertDialog.BUTTON_POSITIVE));
        // The mismatch discards the local order and returns to the entry screen, with no progress
        // left spinning and nothing posted.
        assertEquals(0, rows("PDA_Upload_Order") + rows("PDA_Upload_OrderDetail"));
        assertTrue(shown(activity) instanceof OrderFragment);
        assertFalse(spinning());
        assertEquals(1, posted.size());
    }

    /**
     * The screens are made anew by the host on the way (a rotation, say) and keep their visit.
     */
    @Test
    public void refusedOrderStaysUnlessItExists() throws Exception {
        checkIn(0);
        newOrder();
        // After a recreate right behind newOrder, the entry must rebuild its product rows before
        // quantities can be typed.
        recreate();
        LinearLayout products = activity.findViewById(R.id.list_product);
        waitFor("the products", () -> products.getChildCount() > 0);
        // Another phone's order already holds QR-P001-0001, so this order's upload is refused
        // below even though the local scan accepted the code.
        storeOrder("{OrderCode: 'OTHER-1', ListOrderDetail: [{}], ListQRCode: [{QrCode: 'QR-P001-0001'}]}");
        findConsumer("0901234567");
        quantity(0, "", "1");
        scan("QR-P001-0001");
        click(activity.findViewById(R.id.btn_next));
        // Recreated while on Order1, the screen must still show this order's phone.
        recreate();
        Order1Fragment order1 = (Order1Fragment) shown(activity);
        assertEquals("0901234567", order1.tvPhone.getText().toString());

        // A phone clock on another day: its warning, then confirm can be tapped again.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks the first whole-hour offset from UTC−12 to UTC+14 whose current date differs
            // from the default zone's date; the two ends are 26 hours apart, so their dates always
            // differ, at least one offset qualifies and get() cannot throw.
            TimeZone.setDefault(TimeZone.getTimeZone(IntStream.rangeClosed(-12, 14).mapToObj(ZoneOffset::ofHours)
                    .filter(offset -> !LocalDate.now(offset).equals(LocalDate.now())).findFirst().get()));
            click(order1.btnConfirm);
            // The clock warning is shown in place of the upload, and no progress stays on.
            dialog(activity.getString(R.string.CheckTimeAuto));
            assertFalse(spinning());
        } finally {
            // Restored in finally, so a failing assert cannot leave the shifted zone to later
            // tests.
            TimeZone.setDefault(zone);
        }

        // Refused: the local order stays for another try.
        click(order1.btnConfirm);
        click(dialog("Mã QR đã được sử dụng").getButton(AlertDialog.BUTTON_POSITIVE));
        // A refusal keeps the single local order and stays on Order1, so confirm can be tried
        // again.
        assertEquals(1, rows("PDA_Upload_Order"));
        assertEquals(order1, shown(activity));

        // Already stored (returnObj -5): done all the same.
        storeOrder("{OrderCode: '" + SettingsMy.getSaveData().getOrderCode() + "', ListOrderDetail: [{}]}");
        // With this order's own code stored first, the retry is answered as already existing; that
        // dialog comes first, then the success dialog once the local rows are gone.
        click(order1.btnConfirm);
        click(dialog("Đơn hàng đã tồn tại").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, rows("PDA_Upload_Order"));
        click(dialog("Đặt hàng thành công").getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shown(activity) instanceof StepsFragment);
    }
}
