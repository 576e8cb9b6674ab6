/*
 * Lets the user find a consumer by phone, type box and unit quantities against the customer's
 * product list, and save the order locally. onCreateView builds the view once and keeps it.
 * getProducts fills the products list and one input row per product in the same order, and next
 * reads the rows back by index against that list. findConsumer sets the consumer field that next
 * requires. The scan button hands the same products list to the activity, and a saved order moves
 * on through the activity with its code stored in SaveData.
 */
package com.evroro.pgapp.ux.fragment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.evroro.pgapp.MainActivity;
import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.R;
import com.evroro.pgapp.SettingsMy;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.GsonRequest;
import com.evroro.pgapp.api.JsonRequest;
import com.evroro.pgapp.database.Database;
import com.evroro.pgapp.entities.Consumer;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.Product;
import com.evroro.pgapp.entities.SaveData;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.utils.MsgUtils;
import com.evroro.pgapp.utils.Utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Order entry: the consumer found by phone, the customer's products with quantities in boxes and
 * units, their QR codes scanned; next writes the local order and opens its confirm.
 */
public class OrderFragment extends Fragment {
    private Customer customer;
    private User user;
    private Consumer consumer;
    /**
     * Row i of listProduct belongs to products.get(i), and next depends on this match, so rows and
     * products must be added together and never reordered.
     */
    private final List<Product> products = new ArrayList<>();
    // Kept while the screen is on the back stack, so the quantities typed stay after the scan.
    private View rootView;
    private TextView tvConsumer;
    private LinearLayout listProduct;

    public static OrderFragment newInstance(Customer customer) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putSerializable("customer", customer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar setup runs on every call, including when the kept view is returned, since
        // other screens change the activity's shared toolbar.
        customer = (Customer) requireArguments().getSerializable("customer");
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.txtTitle.setVisibility(View.VISIBLE);
        activity.txtTitle.setText("Tạo đơn hàng");
        activity.navigationBack.setVisibility(View.VISIBLE);
        activity.layout_back.setOnClickListener(v -> activity.onBackPressed());
        // Returning the kept view skips a second getProducts, which would append the products
        // again and add duplicate rows.
        if (rootView != null) {
            return rootView;
        }
        user = SettingsMy.getActiveUser(activity);
        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        EditText edtPhone = rootView.findViewById(R.id.edt_phone);
        // The phone of the last saved order is filled in; next stores it only after a successful
        // save.
        edtPhone.setText(SettingsMy.getDataSave("phone_last"));
        tvConsumer = rootView.findViewById(R.id.tv_consumer);
        listProduct = rootView.findViewById(R.id.list_product);
        rootView.findViewById(R.id.btn_find).setOnClickListener(v ->
                findConsumer(EndPoints.GET_ACCOUNT_SF, "acc", edtPhone.getText().toString().trim()));
        rootView.findViewById(R.id.btn_scan).setOnClickListener(v -> activity.onQrCodeSelected(false, products));
        rootView.findViewById(R.id.btn_next).setOnClickListener(v -> next(edtPhone.getText().toString().trim()));
        getProducts(inflater);
        return rootView;
    }

    /**
     * The phone's account ("acc"), else its lead.
     */
    private void findConsumer(String url, String type, String phone) {
        // The phone is URL-encoded before it goes into the endpoint's format string.
        JsonRequest request = new JsonRequest(Request.Method.GET, String.format(url, Uri.encode(phone)), null, response -> {
            JSONArray records = response.optJSONArray("records");
            // Only the first record is used when several match.
            if (records != null && records.length() > 0) {
                consumer = new Consumer(records.optJSONObject(0), type);
                tvConsumer.setText(consumer.getCustName());
            } else if (type.equals("acc")) {
                findConsumer(EndPoints.GET_LEAD_SF, "lead", phone);
            } else {
                // Clearing the consumer makes next refuse to save until a new search succeeds.
                consumer = null;
                tvConsumer.setText("Không tìm thấy khách hàng");
            }
        }, error -> MsgUtils.logAndShowErrorMessage(getActivity(), error), getFragmentManager(), user.getAccessToken());
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    private void getProducts(LayoutInflater inflater) {
        // The empty string fills one slot of the endpoint's format; the others are the user,
        // customer, company, customer type, day and shift.
        String url = String.format(EndPoints.GET_PRODUCT_ORDER, user.getUserCode(), customer.getCode(), customer.getCpnyCode(),
                customer.getType(), Utils.getCurrentDay(), "", customer.getShiftCode());
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, response -> {
            // Products are appended, not replaced; this is safe because the view, and so this
            // call, happens once.
            products.addAll(Arrays.asList(GsonRequest.GSON.fromJson(response.optJSONArray("results").toString(), Product[].class)));
            for (Product product : products) {
                View row = inflater.inflate(R.layout.item_product_qty, listProduct, false);
                ((TextView) row.findViewById(R.id.tv_name)).setText(product.getProductName() + "\n"
                        + Utils.formatCurrency2(product.getPrice()) + " / " + product.getUnit());
                listProduct.addView(row);
            }
        }, error -> MsgUtils.logAndShowErrorMessage(getActivity(), error), getFragmentManager(), user.getAccessToken());
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Reads an integer from the EditText with the given id inside a row. An empty field counts as
     * 0, and text that is not an integer makes parseInt throw NumberFormatException.
     */
    static int number(View row, int id) {
        String text = ((EditText) row.findViewById(id)).getText().toString();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * Writes the order's header and its lines (isPromotion 'F') under a new order code kept in
     * SaveData. A line's quantity is in units (boxes × unit rate + units), its amount quantity ×
     * price, and GroupDisc holds the product's points per unit.
     */
    private void next(String phone) {
        if (consumer == null) {
            MsgUtils.showToast(getActivity(), 1, "Vui lòng tìm khách hàng", MsgUtils.ToastLength.SHORT);
            return;
        }
        SaveData saveData = SettingsMy.getSaveData();
        // The code is the user code, an underscore and the current date as Utils.convertDateString
        // formats it.
        String orderCode = user.getUserCode() + "_" + Utils.convertDateString(new Date());
        double amount = 0;
        int lines = 0;
        SQLiteDatabase database = Database.initDatabase(getActivity(), "dmsapollo.db");
        // All inserts share one transaction, so lines without a header, or a header without lines,
        // are never committed.
        database.beginTransactionNonExclusive();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            int boxes = number(listProduct.getChildAt(i), R.id.edt_box);
            int units = number(listProduct.getChildAt(i), R.id.edt_unit);
            // Example: 2 boxes at a unit rate of 12 plus 3 units gives 27 units; at a price of
            // 10,000 the line amount is 270,000.
            int qty = boxes * product.getUnitRate() + units;
            // Rows left at zero are skipped, so they add no line and do not count toward lines.
            if (qty == 0) {
                continue;
            }
            double lineAmount = qty * product.getPrice();
            amount += lineAmount;
            lines++;
            ContentValues values = new ContentValues();
            values.put("OrderCode", orderCode);
            values.put("isPromotion", "F");
            values.put("Code", product.getCode());
            values.put("CpnyCode", user.getCpnyCode());
            values.put("SF_ID", product.getSfId());
            values.put("ProductCode", product.getCode());
            values.put("ProductType", product.getProductType());
            values.put("ProductName", product.getProductName());
            values.put("ParentProductCode", product.getParentProductCode());
            values.put("Unit", product.getUnit());
            values.put("Qty", qty);
            values.put("QtyCS", boxes);
            values.put("QtyEA", units);
            values.put("UnitRate", product.getUnitRate());
            values.put("GroupDisc", product.getPoint());
            values.put("Price", product.getPrice());
            values.put("PriceManual", product.getPrice());
            values.put("TxbAmt", lineAmount);
            // Tax is fixed at 0, so the five amount columns all carry the same line amount.
            values.put("TaxAmt", 0);
            values.put("OrigAmt", lineAmount);
            values.put("Amount", lineAmount);
            values.put("Total", lineAmount);
            database.insert("PDA_Upload_OrderDetail", null, values);
        }
        // The header is written, and the transaction marked successful, only when at least one
        // line was written.
        if (lines > 0) {
            ContentValues values = new ContentValues();
            values.put("Code", orderCode);
            values.put("CpnyCode", user.getCpnyCode());
            values.put("UserCode", user.getUserCode());
            values.put("CustCode", customer.getCode());
            values.put("ConsumerCode", consumer.getCode());
            values.put("Phone", consumer.getPhone());
            values.put("OrderDate", Utils.getDay());
            values.put("ShiftCode", customer.getShiftCode());
            values.put("SessionNbr", saveData.getSessionNbr());
            values.put("Status", "N");
            values.put("Amount", amount);
            database.insert("PDA_Upload_Order", null, values);
            database.setTransactionSuccessful();
        }
        // With no lines, endTransaction ends without the success mark, and nothing was inserted
        // anyway.
        database.endTransaction();
        database.close();
        // The empty-order message comes after the database is closed, so the connection is
        // released on this path too.
        if (lines == 0) {
            MsgUtils.showToast(getActivity(), 1, "Vui lòng nhập số lượng sản phẩm", MsgUtils.ToastLength.SHORT);
            return;
        }
        // The order code is stored only after a successful save, so later screens can find this
        // order's rows.
        saveData.setOrderCode(orderCode);
        SettingsMy.setSaveData(saveData);
        SettingsMy.setDataSave("phone_last", phone);
        ((MainActivity) getActivity()).onOrder1Selected(customer, consumer, null);
    }
}
