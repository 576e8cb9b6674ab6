/*
 * Shows the pending order held in the local SQLite tables for one consumer and, on confirm, posts
 * it to the server in one request together with its gifts, purchase records and QR lots. The
 * screen is filled from three reads of PDA_Upload_OrderDetail for the current orderCode, split by
 * the isPromotion flag: 'F' rows are products, 'T' rows are gifts, and 'P' rows are promotion
 * lines read after a promotion code is accepted. Confirming runs a chain of requests, each started
 * from the previous one's success callback: work-hour check, last-order-date lookup, lead
 * conversion when needed, not-synced product lookup, gift tracking, and then the bulk order post.
 * The flagTapConfirm field blocks a second run while the chain is in flight; the error callbacks
 * of every step except lead conversion set it back to true, and so does any answer to the final
 * post. A successful post or a tap on back deletes every row of both local order tables.
 */
package com.evroro.pgapp.ux.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evroro.pgapp.GlobaDataHolder;
import com.evroro.pgapp.GlobaDataHolder1;
import com.evroro.pgapp.MainActivity;
import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.R;
import com.evroro.pgapp.SettingsMy;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.JsonRequest;
import com.evroro.pgapp.api.JsonRequest1;
import com.evroro.pgapp.database.Database;
import com.evroro.pgapp.entities.CartItemDetail;
import com.evroro.pgapp.entities.Consumer;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.GiftPromoTracking;
import com.evroro.pgapp.entities.ProductGift;
import com.evroro.pgapp.entities.SaveData;
import com.evroro.pgapp.entities.StockProduct;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.interfaces.OnSingleClickListener;
import com.evroro.pgapp.interfaces.PopupInterface;
import com.evroro.pgapp.utils.MsgUtils;
import com.evroro.pgapp.utils.Utils;
import com.evroro.pgapp.ux.adapter.GiftRecycleviewAdapter;
import com.evroro.pgapp.ux.adapter.OrderRecycleviewAdapter;
import com.evroro.pgapp.ux.dialog.DialogResentCode;
import com.evroro.pgapp.ux.dialog.WarnDialog;
import com.android.volley.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be built through newInstance, because onCreate reads customer, consumer and giftInfo
 * back from the arguments Bundle without a null check. It also expects MainActivity as its host,
 * since onCreateView, onBtnChooseGiftClick and pushToStep cast getActivity() to that class.
 */
public class Order1Fragment extends Fragment {
    @BindView(R.id.rcv_product)
    public RecyclerView rcvProduct;

    @BindView(R.id.rcv_gift)
    public RecyclerView rcvGift;

    /**
     * The promotion list gets an adapter only in the DialogResentCode callback of
     * CheckActivePromotion, and only when 'P' rows are found for the order.
     */
    @BindView(R.id.rcv_promotion)
    public RecyclerView rcvPromotion;

    @BindView(R.id.tv_name)
    public TextView tvName;
    @BindView(R.id.tv_phone)
    public TextView tvPhone;
    @BindView(R.id.tv_province)
    public TextView tvProvince;
    @BindView(R.id.tv_total)
    public TextView tvTotal;

    /**
     * initView makes this button visible every time; the gift panel below starts hidden and is
     * shown only when gift rows exist.
     */
    @BindView(R.id.btn_gift)
    public Button btnGift;
    @BindView(R.id.btn_confirm)
    public Button btnConfirm;

    @BindView(R.id.btn_checkPromotion)
    public Button btnCheckPromotion;

    /**
     * Holds the gift list; initView sets it to GONE and shows it again only when the 'T' query
     * returns at least one row.
     */
    @BindView(R.id.view_gift)
    public View viewGift;

    /**
     * Shown only after an accepted promotion code produces 'P' rows in the local order detail
     * table.
     */
    @BindView(R.id.view_promotion)
    public View viewPromotion;

    /**
     * Adapter for the product list, built in setData over lstProduct.
     */
    private OrderRecycleviewAdapter adapter;
    /**
     * Shared by the gift list and the promotion list: after a promotion is accepted, this field
     * points to the promotion adapter rather than the gift adapter.
     */
    private GiftRecycleviewAdapter adapterGift;
    /**
     * Created once in onCreate. checkWorkHour, sendGiftInfo and CheckActivePromotion show it, and
     * the callback that ends each step cancels it.
     */
    private ProgressDialog progressDialog;

    /**
     * The active user from SettingsMy. Every request takes its access token from here, and its
     * codes, name and type go into the request bodies.
     */
    private User user;
    /**
     * Source of orderCode, which initView reads from it.
     */
    private SaveData saveData;
    /**
     * The shop side of the order: its code and Sf_ID identify the store in the purchase record and
     * in the log entries.
     */
    private Customer customer;
    /**
     * The buyer. postConvertLead can replace its code with the returned AccountId and set its type
     * to "acc", and every step after that sends the new code.
     */
    private Consumer consumer;
    /**
     * Key of the draft order in the local tables and in the server body. It is set in initView, so
     * no local query may run before that.
     */
    private String orderCode;
    /**
     * Re-entry guard for the confirm chain. onBtnConfirmClick clears it, and only the callbacks
     * that end the chain set it back to true.
     */
    private boolean flagTapConfirm = true;

    private double lat = 0, lng = 0, accuracy = 0;
    /**
     * Gift tracking info passed in by the caller; it may be null. Null skips the tracking post in
     * sendGiftInfo, and a non-null value is the fallback promotion code in CreateListPurchase.
     */
    GiftPromoTracking giftInfo;

    /**
     * The three inputs go into the arguments Bundle, so a fragment recreated by the framework
     * keeps them.
     */
    public static Order1Fragment newInstance(Customer customer, Consumer consumer, GiftPromoTracking giftInfo) {
        Order1Fragment fragment = new Order1Fragment();
        Bundle args = new Bundle();
        args.putSerializable("customer", customer);
        args.putSerializable("consumer", consumer);
        args.putSerializable("giftInfo", giftInfo);
        fragment.setArguments(args);
        // onCreate sets these fields again from the arguments; that Bundle copy is what survives
        // when the framework recreates the fragment.
        fragment.customer = customer;
        fragment.consumer = consumer;
        fragment.giftInfo = giftInfo;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reading from the arguments restores the three objects after recreation, when the fields
        // assigned in newInstance no longer exist.
        customer = (Customer) getArguments().getSerializable("customer");
        consumer = (Consumer) getArguments().getSerializable("consumer");
        giftInfo = (GiftPromoTracking) getArguments().getSerializable("giftInfo");
        // May be null. checkWorkHour and sendGiftInfo send their requests only when it is
        // non-null; the other request methods dereference it directly.
        user = SettingsMy.getActiveUser(getContext());
        saveData = SettingsMy.getSaveData();
        // The same dialog instance is reused across the whole confirm chain and by the promotion
        // check.
        progressDialog = Utils.generateProgressDialog(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host's title bar, bottom bar and back control are changed below, and back is rebound
        // so that leaving this screen discards the draft.
        View rootView = inflater.inflate(R.layout.fragment_order1, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Đặt Hàng");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Deletes every row of both local order tables, not only this order's rows, before
                // the activity handles back.
                deleteTableOrder();
                getActivity().onBackPressed();
            }
        });

        // Must run before setData: it binds the views and sets orderCode, which the product query
        // in setData embeds.
        initView(rootView);
        setData(consumer);

        return rootView;
    }

    /**
     * Fills the consumer header, loads the product lines into lstProduct and shows their total.
     * With a null consumer it returns at once and lstProduct stays null.
     */
    private void setData(Consumer consumer) {
        if (consumer == null)
            return;
        tvName.setText(consumer.getCustName());
        // A province stored as the literal text "null", in any letter case, is shown as empty.
        tvProvince.setText(consumer.getProvince().equalsIgnoreCase("null") ? "" : consumer.getProvince());
        tvPhone.setText(consumer.getPhone());

        // Only rows flagged 'F' are product lines. orderCode is written straight into the SQL
        // text, and rows sharing a Code are collapsed by getOrderDetailLocal.
        lstProduct = getOrderDetailLocal("SELECT * FROM PDA_Upload_OrderDetail WHERE OrderCode ='" + orderCode + "' AND isPromotion = 'F'");
        adapter = new OrderRecycleviewAdapter(getActivity(), lstProduct);
        rcvProduct.setAdapter(adapter);
        // For example, two lines with Total 50000 and 25000 give 75000, which
        // Utils.formatCurrency2 formats for display.
        tvTotal.setText(Utils.formatCurrency2(total()));
    }

    /**
     * Opens a fresh handle on dmsapollo.db, maps each cursor row to a CartItemDetail, and closes
     * the handle in finally. On any exception it shows the message as a toast and returns the rows
     * mapped so far, so the caller always gets a list and never null.
     */
    private List<CartItemDetail> getOrderDetailLocal(String strQuery) {
        SQLiteDatabase database = Database.initDatabase(getActivity(), "dmsapollo.db");
        List<CartItemDetail> lstProduct = new ArrayList<>();
        try {
            // Runs the read inside a non-exclusive transaction, which is committed only when the
            // loop finishes without throwing.
            database.beginTransactionNonExclusive();
            Cursor mCursor = database.rawQuery(strQuery, null);
            // Walks the cursor by absolute position from 0 to getCount()-1 instead of calling
            // moveToNext.
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToPosition(i);

                CartItemDetail orderDetail = new CartItemDetail();
                orderDetail.setCpnyCode(mCursor.getString(mCursor.getColumnIndexOrThrow("CpnyCode")));
                orderDetail.setOrderCode(mCursor.getString(mCursor.getColumnIndexOrThrow("OrderCode")));
                orderDetail.setCode(mCursor.getString(mCursor.getColumnIndexOrThrow("Code")));
                orderDetail.setSf_ID(mCursor.getString(mCursor.getColumnIndexOrThrow("SF_ID")));
                orderDetail.setProductCode(mCursor.getString(mCursor.getColumnIndexOrThrow("ProductCode")));
                orderDetail.setProductType(mCursor.getString(mCursor.getColumnIndexOrThrow("ProductType")));
                orderDetail.setName(mCursor.getString(mCursor.getColumnIndexOrThrow("ProductName")));
                orderDetail.setParentProductCode(mCursor.getString(mCursor.getColumnIndexOrThrow("ParentProductCode")));
                // Qty, QtyCS and QtyEA stay strings here. onBtnChooseGiftClick and checkQtyQRCode
                // parse them later, so they must hold numeric text.
                orderDetail.setQty(mCursor.getString(mCursor.getColumnIndexOrThrow("Qty")));
                orderDetail.setQtyBox(mCursor.getString(mCursor.getColumnIndexOrThrow("QtyCS")));
                orderDetail.setQtyOdd(mCursor.getString(mCursor.getColumnIndexOrThrow("QtyEA")));
                orderDetail.setUnit(mCursor.getString(mCursor.getColumnIndexOrThrow("Unit")));
                orderDetail.setUnitRate(mCursor.getString(mCursor.getColumnIndexOrThrow("UnitRate")));
                orderDetail.setUnitMuldiv(mCursor.getString(mCursor.getColumnIndexOrThrow("UnitMullDiv")));
                orderDetail.setPrice(mCursor.getString(mCursor.getColumnIndexOrThrow("Price")));
                orderDetail.setPriceManual(mCursor.getString(mCursor.getColumnIndexOrThrow("PriceManual")));
                orderDetail.setPriceVAT(mCursor.getString(mCursor.getColumnIndexOrThrow("PriceManual")));
                orderDetail.setTxbAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow("TxbAmt")));
                orderDetail.setTaxAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow("TaxAmt")));
                orderDetail.setOrigAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow("OrigAmt")));
                orderDetail.setAmount(mCursor.getDouble(mCursor.getColumnIndexOrThrow("Amount")));
                orderDetail.setFreeItem(mCursor.getString(mCursor.getColumnIndexOrThrow("FreeItem")));
                orderDetail.setTaxID(mCursor.getString(mCursor.getColumnIndexOrThrow("TaxID")));
                orderDetail.setSiteCode(mCursor.getString(mCursor.getColumnIndexOrThrow("SiteCode")));
                orderDetail.setWhseLoc(mCursor.getString(mCursor.getColumnIndexOrThrow("WhseLoc")));
                orderDetail.setNote(mCursor.getString(mCursor.getColumnIndexOrThrow("Note")));
                orderDetail.setGroupDiscPercent(mCursor.getString(mCursor.getColumnIndexOrThrow("GroupDiscPercent")));
                orderDetail.setDocDiscPercent(mCursor.getString(mCursor.getColumnIndexOrThrow("DocDiscPercent")));
                orderDetail.setGroupDiscManual(mCursor.getString(mCursor.getColumnIndexOrThrow("GroupDiscManual")));
                orderDetail.setGroupDisc(mCursor.getString(mCursor.getColumnIndexOrThrow("GroupDisc")));
                orderDetail.setDocDisc(mCursor.getString(mCursor.getColumnIndexOrThrow("DocDisc")));
                orderDetail.setDocDiscSeqID(mCursor.getString(mCursor.getColumnIndexOrThrow("DocDiscSeq")));
                orderDetail.setGroupDiscSeq(mCursor.getString(mCursor.getColumnIndexOrThrow("GroupDiscSeq")));
                orderDetail.setDocDiscID(mCursor.getString(mCursor.getColumnIndexOrThrow("DocDiscID")));
                orderDetail.setGroupDiscID(mCursor.getString(mCursor.getColumnIndexOrThrow("GroupDiscID")));

                orderDetail.setLineDiscPercentManual(mCursor.getString(mCursor.getColumnIndexOrThrow("LineDiscPercentManual")));
                orderDetail.setLineDiscManual(mCursor.getString(mCursor.getColumnIndexOrThrow("LineDiscManual")));
                orderDetail.setLineDiscPercent(mCursor.getString(mCursor.getColumnIndexOrThrow("LineDiscPercent")));
                orderDetail.setLineDisc(mCursor.getString(mCursor.getColumnIndexOrThrow("LineDisc")));
                orderDetail.setDiscSeq(mCursor.getString(mCursor.getColumnIndexOrThrow("DiscSeq")));
                orderDetail.setDiscID(mCursor.getString(mCursor.getColumnIndexOrThrow("DiscID")));
                orderDetail.setBottleCode(mCursor.getString(mCursor.getColumnIndexOrThrow("BottleCode")));
                orderDetail.setPalletCode(mCursor.getString(mCursor.getColumnIndexOrThrow("PalletCode")));
                orderDetail.setStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("Status")));
                orderDetail.setIsPromotion(mCursor.getString(mCursor.getColumnIndexOrThrow("isPromotion")));
                orderDetail.setTotal(mCursor.getDouble(mCursor.getColumnIndexOrThrow("Total")));

                // Drops any row whose Code equals, ignoring case, the Code of a row already kept,
                // so the first occurrence wins. For example, rows with Codes "A1", "a1" and "B2"
                // keep only "A1" and "B2".
                boolean duplicate = false;

                for (int j = 0; j < lstProduct.size(); j++) {
                    if (orderDetail.getCode().equalsIgnoreCase(lstProduct.get(j).getCode())) {
                        duplicate = true;
                        break;
                    }
                }

                if (!duplicate)
                    lstProduct.add(orderDetail);
            }
            // Reached only when every row mapped cleanly; without this call, endTransaction in
            // finally rolls the transaction back.
            database.setTransactionSuccessful();
            mCursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // The finally block always ends the transaction and closes the handle, so every call
            // opens and closes its own database connection.
            database.endTransaction();
            database.close();
        }
        return lstProduct;
    }

    /**
     * Reads either gift rows ('T') or promotion rows ('P') into ProductGift, reusing detail
     * columns with other meanings: Code becomes LineRef, PriceManual becomes the point value,
     * SF_ID becomes the site code, and ParentProductCode becomes the type. Unlike
     * getOrderDetailLocal it keeps duplicates. On error it toasts and returns the rows read so
     * far.
     */
    private List<ProductGift> getOrderGiftLocal(String strQuery) {
        SQLiteDatabase database = Database.initDatabase(getActivity(), "dmsapollo.db");
        List<ProductGift> lstProduct = new ArrayList<>();
        try {
            database.beginTransactionNonExclusive();
            Cursor mCursor = database.rawQuery(strQuery, null);
            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToPosition(i);

                ProductGift productGift = new ProductGift();
                productGift.setOrderCode(mCursor.getString(mCursor.getColumnIndexOrThrow("OrderCode")));
                productGift.setLineRef(mCursor.getString(mCursor.getColumnIndexOrThrow("Code")));
                productGift.setProductCode(mCursor.getString(mCursor.getColumnIndexOrThrow("ProductCode")));
                productGift.setProductType(mCursor.getString(mCursor.getColumnIndexOrThrow("ProductType")));
                productGift.setProductName(mCursor.getString(mCursor.getColumnIndexOrThrow("ProductName")));
                // Qty is read as an int here, while the product reader keeps it as a string.
                productGift.setQty(mCursor.getInt(mCursor.getColumnIndexOrThrow("Qty")));
                productGift.setUnit(mCursor.getString(mCursor.getColumnIndexOrThrow("Unit")));
                // PriceManual is the per-unit point value of a gift row, and CreateListGift
                // multiplies it by Qty.
                productGift.setPromotion(mCursor.getFloat(mCursor.getColumnIndexOrThrow("PriceManual")));
                productGift.setSiteCode(mCursor.getString(mCursor.getColumnIndexOrThrow("SF_ID")));
                productGift.setType(mCursor.getString(mCursor.getColumnIndexOrThrow("ParentProductCode")));

                lstProduct.add(productGift);
            }
            database.setTransactionSuccessful();
            mCursor.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
            database.close();
        }
        return lstProduct;
    }

    /**
     * Filled by setData and read by total, onBtnChooseGiftClick, CheckActivePromotion and the
     * purchase builders. GetListProductNotSync flags its items in place with setMatch.
     */
    List<CartItemDetail> lstProduct;
    /**
     * Gift rows loaded once in initView. CreateListGift sends each of them as a ListOrderGift
     * entry.
     */
    List<ProductGift> lstProductGift;
    /**
     * Starts empty, so the order header and CreateListPurchase work when no promotion was applied.
     * The DialogResentCode callback replaces it with the 'P' rows.
     */
    List<ProductGift> lstProductPromotion = new ArrayList<>();

    /**
     * Sums the Total column of every product line; an empty list gives 0.
     */
    private double total() {
        double totalCost = 0;
        for (CartItemDetail model : lstProduct) {
            totalCost += model.getTotal();
        }
        return totalCost;
    }

    /**
     * Binds the views, configures the three lists, reads orderCode, tidies the consumer name and
     * loads the gift rows. Any exception is shown as a toast and logged through
     * SettingsMy.insertLog with the customer code and the consumer phone.
     */
    private void initView(View view) {
        try {
            ButterKnife.bind(this, view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // With auto-measure on and nested scrolling off, each list takes the height of all its
            // rows instead of scrolling on its own.
            linearLayoutManager.setAutoMeasureEnabled(true);
            rcvProduct.setLayoutManager(linearLayoutManager);
            rcvProduct.setItemAnimator(new DefaultItemAnimator());
            // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own
            // size.
            rcvProduct.setHasFixedSize(true);
            rcvProduct.setNestedScrollingEnabled(false);

            LinearLayoutManager linearLayoutManagerGift = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            linearLayoutManagerGift.setAutoMeasureEnabled(true);
            rcvGift.setLayoutManager(linearLayoutManagerGift);
            rcvGift.setItemAnimator(new DefaultItemAnimator());
            rcvGift.setHasFixedSize(true);
            rcvGift.setNestedScrollingEnabled(false);

            LinearLayoutManager linearLayoutManagerPromotion = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            linearLayoutManagerGift.setAutoMeasureEnabled(true);
            rcvPromotion.setLayoutManager(linearLayoutManagerPromotion);
            rcvPromotion.setItemAnimator(new DefaultItemAnimator());
            rcvPromotion.setHasFixedSize(true);
            rcvPromotion.setNestedScrollingEnabled(false);

            // Every later local query and the server body use this value, so it has to be set
            // before the gift query below and before setData.
            orderCode = saveData.getOrderCode();

            // Strips every '%' from the consumer name and trims what is left. For example, "%ABC
            // %" first becomes "ABC " and then "ABC".
            if (consumer.getCustName().contains("%"))
                consumer.setCustName(consumer.getCustName().replace("%", "").trim());

            // The gift panel stays hidden unless the query below finds rows.
            btnGift.setVisibility(View.VISIBLE);
            viewGift.setVisibility(View.GONE);

            // Rows flagged 'T' in the detail table are the gifts already chosen for this order.
            lstProductGift = getOrderGiftLocal("SELECT * FROM PDA_Upload_OrderDetail WHERE OrderCode ='" + orderCode + "' AND isPromotion = 'T'");
            if (!lstProductGift.isEmpty()) {
                viewGift.setVisibility(View.VISIBLE);
                adapterGift = new GiftRecycleviewAdapter(getActivity(), lstProductGift);
                rcvGift.setAdapter(adapterGift);
            }
        } catch (Exception e) {
            MsgUtils.showToast(getActivity(), 1, e.getMessage(), MsgUtils.ToastLength.LONG);
            // The log entry records the customer code, this method's tag, the exception text, the
            // current time and the consumer phone.
            SettingsMy.insertLog(getContext(), customer.getCode(), "Order1_initView", e.toString(), Utils.getCurrentTime(), consumer.getPhone());
        }
    }

    /**
     * setHasOptionsMenu(true) in onCreate is what causes this call. The host menu must contain all
     * six ids, because each findItem result is used without a null check.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);

        menu.findItem(R.id.action_synced).setVisible(false);
    }

    /**
     * Computes the order's point total and passes it to MainActivity.onChooseGiftSelected. Each
     * line adds (QtyBox × UnitRate + QtyOdd) × GroupDisc. For example, 2 boxes at UnitRate 12 plus
     * 3 odd units is 27 units, and at GroupDisc 0.5 that adds 13.5 points.
     */
    @OnClick(R.id.btn_gift)
    void onBtnChooseGiftClick() {
        float point = 0;
        for (CartItemDetail model : lstProduct) {
            // Every one of these strings must parse as a float. A NumberFormatException is not
            // caught here and propagates out of the click handler.
            float qtyTotal = Float
                    .parseFloat(model.getQtyBox()) * Float.parseFloat(model.getUnitRate()) + Float.parseFloat(model.getQtyOdd());
            // GroupDisc is used as the point value of one unit.
            point += qtyTotal * Float.parseFloat(model.getGroupDisc());
        }

        ((MainActivity) getActivity()).onChooseGiftSelected(customer, consumer, point);
    }

    /**
     * The first tap clears the flag and starts the chain with checkWorkHour. Later taps do nothing
     * until a callback sets the flag back to true.
     */
    @OnClick(R.id.btn_confirm)
    void onBtnConfirmClick() {
        if (flagTapConfirm) {
            flagTapConfirm = false;
            checkWorkHour();
        }
    }

    /**
     * Can run at any time, independently of the confirm chain and of flagTapConfirm.
     */
    @OnClick(R.id.btn_checkPromotion)
    void onBtnCheckPromotion() {
        CheckActivePromotion();
    }

    /**
     * Clears both local order tables in one transaction. The null where clauses delete every row,
     * whatever its order code.
     */
    private void deleteTableOrder() {
        SQLiteDatabase database = Database.initDatabase(getActivity(), "dmsapollo.db");
        database.beginTransactionNonExclusive();

        database.delete("PDA_Upload_Order", null, null);
        database.delete("PDA_Upload_OrderDetail", null, null);

        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();
    }

    /**
     * Second step of the confirm chain. It looks up the consumer's last order date and turns it
     * into a label: "" when the server sends "null", "Less than 6 months" when fewer than 6 months
     * have passed, and "Over 6 months" otherwise. The label then goes to postConvertLead for
     * non-"acc" consumers or to GetListProductNotSync for "acc" ones, and that call is made once
     * for each record returned.
     */
    public void checkCreateDate() {
        String requestUrl = String.format(EndPoints.GET_LAST_ORDER_DATE_SF, consumer.getCode());

        final JsonRequest1 jsonReq = new JsonRequest1(Request.Method.GET, requestUrl, null
                , response -> {
            try {
                // optString gives "" when "records" is missing, and parsing that makes the
                // JSONArray constructor throw. The catch below then ends the chain.
                JSONArray records = new JSONArray(response.optString("records"));
                // When the array is empty, no further step starts from here.
                if (records.length() > 0) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject jsonObject = records.getJSONObject(i);
                        try {
                            String date = "";
                            if (!jsonObject.getString("expr0").equalsIgnoreCase("null")) {
                                // The timestamp text must match yyyy-MM-dd'T'HH:mm:ss, or the
                                // parse throws ParseException, which is handled below.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                Date dt = formatter.parse(jsonObject.getString("expr0"));

                                // dt.toString() produces Date's default text form, and that form
                                // is what Utils.getMonthsBetweenDate receives. A gap of exactly 6
                                // months is not less than 6, so it gets "Over 6 months".
                                if (Utils.getMonthsBetweenDate(dt.toString(), Utils.getDayToString()) < 6) {
                                    date = "Less than 6 months";
                                } else {
                                    date = "Over 6 months";
                                }
                            }

                            // Any type other than "acc", compared ignoring case, goes through lead
                            // conversion first. On success, postConvertLead switches the consumer
                            // to "acc" and continues with GetListProductNotSync.
                            if (!consumer.getType().equalsIgnoreCase("acc")) {
                                postConvertLead(date);
                            } else {
                                //get list sản phẩm không sync của customer
                                GetListProductNotSync(date);
                            }

                        } catch (ParseException e) {
                            // A timestamp that cannot be parsed cancels the dialog and skips the
                            // next step for this record.
                            progressDialog.cancel();
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            // A failed lookup ends the chain and re-arms confirm so the user can try again.
            progressDialog.cancel();
            flagTapConfirm = true;
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }, getFragmentManager(), user.getAccessToken());
        // Caching is turned off so that each confirm reads the current state from the server.
        // Every request in this class uses the same retry policy and no-cache setting.
        jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonReq.setShouldCache(false);
        // The tag groups this request with others of the same tag in the shared Volley queue.
        MyApplication.getInstance().addToRequestQueue(jsonReq, "main_activity_requests");
    }

    /**
     * Third step. It fetches the product codes the server reports as not synced for this user and
     * customer, and flags each matching product line with setMatch(true), comparing codes ignoring
     * case. It then calls sendGiftInfo whether or not any codes came back. For example, codes
     * ["P1"] against lines P1 and P2 flag only P1.
     */
    public void GetListProductNotSync(String date) {
        String requestUrl = String.format(EndPoints.GET_PRODUCTS_NOT_SYNC_SF, user.getUserCode(), customer.getCode());
        final JsonRequest jsonReq = new JsonRequest(Request.Method.GET, requestUrl, null
                , response -> {
            try {
                // This endpoint returns its list under "results", while checkCreateDate reads
                // "records".
                JSONArray records = new JSONArray(response.optString("results"));
                List<String> lstCodeProductNotSync = new ArrayList<>();
                if (records.length() > 0) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject jsonObject = records.getJSONObject(i);
                        lstCodeProductNotSync.add(jsonObject.getString("ProductCode"));
                    }

                    // Flagged lines are later left out of the purchase Amount__c and sent with
                    // IsSync "T" in the purchase detail.
                    for (CartItemDetail model : lstProduct) {
                        for (String code : lstCodeProductNotSync) {
                            if (code.equalsIgnoreCase(model.getProductCode())) {
                                model.setMatch(true);
                                break;
                            }
                        }
                    }

                    // The date label from checkCreateDate is passed on unchanged until
                    // CreateListPurchase uses it.
                    sendGiftInfo(date);
                } else {
                    sendGiftInfo(date);
                }
            } catch (JSONException e) {
                progressDialog.cancel();
                e.printStackTrace();
            }
        }, error -> {
            progressDialog.cancel();
            flagTapConfirm = true;
            MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
        }, getFragmentManager(), user.getAccessToken());
        jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, "main_activity_requests");
    }

    /**
     * Fourth step. It shows the progress dialog, then goes straight to InsertAllToPGMS when there
     * is no gift tracking. Otherwise it posts the tracking record with status "C" and continues
     * only when the server's Success is not "false". When user is null it sends nothing.
     */
    public void sendGiftInfo(String date) {
        if (progressDialog != null)
            progressDialog.show();

        // Without giftInfo the dialog shown above stays up until the bulk post answers.
        if (giftInfo == null) {
            InsertAllToPGMS(date);
            return;
        }
        if (user != null) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
                jsonBody.put("UserCode", user.getUserCode());
                jsonBody.put("SessionNbr", giftInfo.getSessionNbr());
                jsonBody.put("Status", "C");
                jsonBody.put("Descr", giftInfo.getGiftCode());
                // Noted combines the user code and the user name, joined by an underscore.
                jsonBody.put("Noted", user.getUserCode() + "_" + user.getName());
                jsonBody.put("CustCode", customer.getCode());
                jsonBody.put("ProductCode", giftInfo.getProductCode());
                jsonBody.put("ShiftCode", customer.getShiftCode());
            } catch (JSONException e) {
                MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
                return;
            }
            String requestUrl = EndPoints.INSERT_TABLE_TRACKING_ADD_PROMOTION;
            final JsonRequest jsonReq = new JsonRequest(Request.Method.POST, requestUrl, jsonBody, response -> {
                // In this path the dialog is dismissed before InsertAllToPGMS runs, so the bulk
                // post proceeds without it on screen.
                if (progressDialog != null)
                    progressDialog.cancel();
                try {
                    String responseSuccess = response.getString("Success");
                    // Any Success value except "false", compared ignoring case, counts as
                    // accepted. A missing Success key throws JSONException, which is printed, and
                    // the chain stops.
                    if (!responseSuccess.equalsIgnoreCase("false")) {
                        InsertAllToPGMS(date);
                    } else {
                        flagTapConfirm = true;
                        // A refused tracking post re-arms confirm and shows the server's
                        // MessageCode as a toast.
                        MsgUtils.showToast(getActivity(), 1, response.getString("MessageCode"), MsgUtils.ToastLength.LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                if (progressDialog != null)
                    progressDialog.cancel();
                flagTapConfirm = true;
                MsgUtils.logAndShowErrorMessage(getActivity(), error);
            }, getFragmentManager(), user.getAccessToken());
            jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            jsonReq.setShouldCache(false);
            MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
        }
    }

    /**
     * Final step. It builds six JSON arrays from local tables, in-memory lists and the global lot
     * list, and checks the QR lot quantities against the purchase lines. On a mismatch it stops
     * with a warning whose OK discards the draft and goes back. Otherwise it posts everything in
     * one body to API_POST_ALL_ORDER.
     */
    private void InsertAllToPGMS(String date) {
        // The order header comes from PDA_Upload_Order through a SettingsMy helper, which also
        // receives the promotion rows and the consumer code. After a lead conversion, that code is
        // the AccountId.
        JSONArray jsonArrayOrder = SettingsMy.getOrderJSONObjectLocal(getContext(), "SELECT * FROM PDA_Upload_Order WHERE Code = '" + orderCode + "'",
                lstProductPromotion, consumer.getCode());

        JSONArray jsonArrayOrderDetail = SettingsMy.getOrderDetailJSONObjectLocal(getContext(), "SELECT * FROM PDA_Upload_OrderDetail WHERE isPromotion = 'F' AND OrderCode = '" + orderCode + "'");

        // Each builder returns null after a JSONException. Putting a null value into an org.json
        // object leaves that key out of the body.
        JSONArray jsonArrayGift = CreateListGift();

        JSONArray jsonArrayPurchase = CreateListPurchase(date);

        // The purchase detail array is also the input to checkQtyQRCode, so both see the same line
        // quantities.
        JSONArray jsonArrayPurchaseDetail = CreateListPurchaseDetail();

        JSONArray jsonArrayQrCode = CreateListQRCode();


        String strCheckMatchQty = "";
        try {
            // checkQtyQRCode returns "" when the lots fit, or the first product code whose lots
            // exceed its quantity. That code is placed after a fixed message prefix.
            strCheckMatchQty = checkQtyQRCode(jsonArrayPurchaseDetail);
            if (!strCheckMatchQty.isEmpty())
                strCheckMatchQty = "Số lượng mã QR & số lượng sản phẩm không chính xác, vui lòng kiểm tra lại sản phẩm sau:\r\n" + strCheckMatchQty;
        } catch (JSONException e) {
            // A malformed detail object makes the JSON error message itself the warning text,
            // which also aborts the post.
            strCheckMatchQty = e.getMessage();
        }

        // Any non-empty text stops the post. The dialog's OK then deletes both order tables and
        // goes back, so the draft is lost.
        if (!strCheckMatchQty.isEmpty()) {
            progressDialog.cancel();
            WarnDialog.newInstance("Thông báo", strCheckMatchQty, new PopupInterface() {
                @Override
                public void yesOption() {
                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {
                }

                @Override
                public void warnDialog() {
                    deleteTableOrder();
                    getActivity().onBackPressed();
                }
            }).show(getFragmentManager(), "WarnDialog");
            return;
        }


        // CpnyCode and UserCode come from the active user, CustCode from the shop customer, and
        // OrderCode keys the whole batch on the server.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
            jsonBody.put("UserCode", user.getUserCode());
            jsonBody.put("CpnyCode", user.getCpnyCode());
            jsonBody.put("CustCode", customer.getCode());
            jsonBody.put("OrderCode", orderCode);
            jsonBody.put("ListOrder", jsonArrayOrder);
            jsonBody.put("ListOrderDetail", jsonArrayOrderDetail);
            jsonBody.put("ListOrderGift", jsonArrayGift);
            jsonBody.put("ListPurchase", jsonArrayPurchase);
            jsonBody.put("ListPurchaseDetail", jsonArrayPurchaseDetail);
            jsonBody.put("ListQRCode", jsonArrayQrCode);
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        String requestUrl = EndPoints.API_POST_ALL_ORDER;
        final JsonRequest jsonReq = new JsonRequest(Request.Method.POST, requestUrl, jsonBody,
                response -> {
                    progressDialog.cancel();
                    // The confirm button is re-armed, so that a refused order can be confirmed again.
                    flagTapConfirm = true;

                    try {
                        // returnObj is read before Success. A response without it throws, and
                        // neither branch below runs.
                        String result = response.getString("returnObj");
                        String success = response.getString("Success");
                        // On a refusal the server's MessageCode is shown. Only when returnObj is
                        // "-5" does OK discard the local order and continue to the success dialog;
                        // any other refusal keeps the local tables, so confirm can be retried.
                        if (success.equalsIgnoreCase("false")) {

                            WarnDialog.newInstance("Thông báo", response.getString("MessageCode"), new PopupInterface() {
                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {
                                }

                                @Override
                                public void warnDialog() {
                                    if (result.equalsIgnoreCase("-5")) {
                                        deleteTableOrder();
                                        pushToStep();
                                    }
                                }
                            }).show(getFragmentManager(), "WarnDialog");
                        } else {
                            // An accepted order deletes the local draft before the success dialog
                            // appears.
                            deleteTableOrder();
                            pushToStep();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            progressDialog.cancel();
            MsgUtils.logAndShowErrorMessage(getActivity(), error);
            flagTapConfirm = true;
        }, getFragmentManager(), user.getAccessToken());
        jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
    }

    /**
     * Builds one entry per gift row, with TotalPoint = Qty × point value. For example, Qty 3 at
     * 20.0 points gives 60.0. Every entry carries the customer's ProgramCode, and with no gift
     * rows the result is an empty array.
     */
    private JSONArray CreateListGift() {
        try {
            JSONArray jsonArrayGift = new JSONArray();
            for (int i = 0; i < lstProductGift.size(); i++) {
                ProductGift productGiftBody = lstProductGift.get(i);
                JSONObject jsonGiftBody = new JSONObject();
                jsonGiftBody.put("LineRef", productGiftBody.getLineRef());
                jsonGiftBody.put("GiftCode", productGiftBody.getProductCode());
                jsonGiftBody.put("GiftPoint", productGiftBody.getPromotion());
                jsonGiftBody.put("Qty", productGiftBody.getQty());
                jsonGiftBody.put("TotalPoint", productGiftBody.getQty() * productGiftBody.getPromotion());
                jsonGiftBody.put("ProgramCode", customer.getProgramCode());
                jsonGiftBody.put("SiteCode", productGiftBody.getSiteCode());

                jsonArrayGift.put(jsonGiftBody);
            }

            return jsonArrayGift;
        } catch (JSONException ex) {
            MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
            return null;
        }
    }


    /**
     * Builds a one-element array holding the purchase header. Its amount is the sum of OrigAmt
     * over the lines not flagged by GetListProductNotSync. For example, unflagged lines of 100000
     * and 50000 plus one flagged line give 150000. IsSync is "T" only when that sum is 0.
     */
    private JSONArray CreateListPurchase(String date) {
        double amt = 0;
        for (CartItemDetail model : lstProduct) {
            if (!model.isMatch())
                amt += model.getOrigAmt();
        }

        // The street text is village and street joined by " - ". For example, village "V1" and
        // street "S2" give "V1 - S2", an empty village gives "S2", and an empty street gives "V1 -
        // ".
        String address = consumer.getVillage().isEmpty() ? "" : consumer.getVillage() + " - ";
        address = address + (consumer.getStreet().isEmpty() ? "" : consumer.getStreet());
        String billingAddress = consumer.getBillingAddress();

        String promotionCode = "";
        String campaignName = "";
        // The first promotion row sets the promotion code and campaign name. Without promotion
        // rows, the gift code from giftInfo is used with an empty campaign name, and with neither
        // both stay "".
        if (lstProductPromotion != null && lstProductPromotion.size() != 0) {
            promotionCode = lstProductPromotion.get(0).getProductCode();
            campaignName = lstProductPromotion.get(0).getProductName();
        } else if (giftInfo != null) {
            promotionCode = giftInfo.getGiftCode();
            campaignName = "";
        }

        try {
            JSONArray jsonArrayGift = new JSONArray();
            JSONObject jsonGiftBody = new JSONObject();

            jsonGiftBody.put("Name", orderCode);
            jsonGiftBody.put("Phone", consumer.getPhone());
            jsonGiftBody.put("Ecom_ID__c", orderCode);
            jsonGiftBody.put("Customer_Name__c", consumer.getCode());
            jsonGiftBody.put("Offline_Shop__c", customer.getSf_ID());
            jsonGiftBody.put("Delivery_Date__c", Utils.getCurrentDay());
            jsonGiftBody.put("Close_Date__c", Utils.getCurrentDay());
            // The purchase-date label is sent only for "acc" consumers. A successful lead
            // conversion has already set the type to "acc", so converted leads send it too.
            if (consumer.getType().equalsIgnoreCase("acc"))
                jsonGiftBody.put("Type_of_purchase_date__c", date);
            jsonGiftBody.put("Promotion_Code__c", promotionCode);
            jsonGiftBody.put("Campaign_Name__c", campaignName);
            // Amount__c and Total_Price__c both carry the same unflagged sum.
            jsonGiftBody.put("Amount__c", amt);
            jsonGiftBody.put("Total_Price__c", amt);
            jsonGiftBody.put("CurrencyIsoCode", "VND");
            jsonGiftBody.put("Status__c", "Đã hoàn thành");

            jsonGiftBody.put("Billing_Address__c", billingAddress);
            jsonGiftBody.put("Billing_Country__c", "VN");
            jsonGiftBody.put("Billing_Province__c", consumer.getProvinceSFID());
            jsonGiftBody.put("Billing_District__c", "");
            jsonGiftBody.put("Billing_Ward__c", consumer.getDistrictSFID());
            jsonGiftBody.put("Billing_Street__c", address);

            jsonGiftBody.put("Shipping_Address__c", billingAddress);
            jsonGiftBody.put("Shipping_Country__c", "VN");
            jsonGiftBody.put("Shipping_Province__c", consumer.getProvinceSFID());
            jsonGiftBody.put("Shipping_District__c", "");
            jsonGiftBody.put("Shipping_Ward__c", consumer.getDistrictSFID());
            jsonGiftBody.put("Shipping_Street__c", address);

            jsonGiftBody.put("Store_ID__c", customer.getCode());
            jsonGiftBody.put("Store_Name__c", customer.getCustName());
            jsonGiftBody.put("ShiftCode", customer.getShiftCode());
            jsonGiftBody.put("Employee_Id__c", user.getUserCode());
            jsonGiftBody.put("Employee_Name__c", user.getName());
            // A missing city code is sent as "" rather than omitted.
            jsonGiftBody.put("Employee_Province__c", user.getCityCode() == null ? "" : user.getCityCode());
            jsonGiftBody.put("Employee_Type__c", user.getType_account());
            jsonGiftBody.put("Working_Type__c", user.getUserType());
            // An order whose lines are all flagged, or whose unflagged lines total 0, is marked as
            // already synced.
            jsonGiftBody.put("IsSync", amt == 0 ? "T" : "F");

            jsonArrayGift.put(jsonGiftBody);

            return jsonArrayGift;
        } catch (JSONException ex) {
            MsgUtils.showToast(getActivity(), 2, ex.getMessage(), MsgUtils.ToastLength.SHORT);
            return null;
        }
    }

    /**
     * Builds one purchase detail entry per product line, numbering referenceId from 1 in list
     * order. For example, orderCode "OC" with two lines gives "OC_1" and "OC_2". Each entry's
     * IsSync follows that line's match flag.
     */
    private JSONArray CreateListPurchaseDetail() {
        try {
            JSONArray jsonArrayGift = new JSONArray();

            int i = 1;
            for (CartItemDetail model : lstProduct) {
                JSONObject jsonGiftBody = new JSONObject();

                jsonGiftBody.put("Purchase__c", "");
                jsonGiftBody.put("Date__c", Utils.getCurrentDay());
                jsonGiftBody.put("CurrencyIsoCode", "VND");
                jsonGiftBody.put("OrderCode", orderCode);
                jsonGiftBody.put("ProductCode", model.getProductCode());
                jsonGiftBody.put("Product__c", model.getSf_ID());
                jsonGiftBody.put("Sales_Price__c", model.getPriceVAT());
                // Quantity__c keeps the Qty string. checkQtyQRCode later parses it with
                // Integer.parseInt, so it must be whole-number text.
                jsonGiftBody.put("Quantity__c", model.getQty());
                jsonGiftBody.put("Subtotal__c", model.getAmount());       //Thành tiền
                jsonGiftBody.put("Total_Price__c", model.getAmount());
                jsonGiftBody.put("type", "Purchase_Detail__c");
                jsonGiftBody.put("referenceId", orderCode + "_" + i);
                jsonGiftBody.put("IsSync", model.isMatch() ? "T" : "F");

                jsonArrayGift.put(jsonGiftBody);
                i++;
            }

            return jsonArrayGift;
        } catch (JSONException ex) {
            MsgUtils.showToast(getActivity(), 2, ex.getMessage(), MsgUtils.ToastLength.SHORT);
            return null;
        }
    }

    /**
     * Turns the global lot list into QR rows in three shapes. A lot without children gives one row
     * with its code in QrCode and SBPS "0". A lot marked only-box, or one with a single child and
     * Qty above 1, gives one row with its code in CS_QRCode, an empty QrCode and SBPS "1". Any
     * other lot gives one row per child, each with Qty "1".
     */
    private JSONArray CreateListQRCode() {
        try {
            JSONArray jsonArrayGift = new JSONArray();

            // The lot list lives in the GlobaDataHolder singleton, not in this fragment.
            // pushToStep clears it after a successful order.
            for (StockProduct.Lot lotBody : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
                if (lotBody.getLstChild().length() == 0) {
                    JSONObject jsonGiftBody = new JSONObject();

                    jsonGiftBody.put("CpnyCode", user.getCpnyCode());
                    jsonGiftBody.put("OrderCode", orderCode);
                    jsonGiftBody.put("QrCode", lotBody.getQrCode());
                    jsonGiftBody.put("ProductCode", lotBody.getProductCode());
                    jsonGiftBody.put("Qty", lotBody.getQty());
                    jsonGiftBody.put("CS_QRCode", "");
                    jsonGiftBody.put("ChannelCode", lotBody.getChannelCode());
                    jsonGiftBody.put("ProductDate", lotBody.getProductDate());
                    jsonGiftBody.put("ExpiryDate", lotBody.getExpireDate());
                    jsonGiftBody.put("ShopCode", lotBody.getShopCode());
                    jsonGiftBody.put("ShopName", lotBody.getShopName());
                    jsonGiftBody.put("SupplierCode", lotBody.getSupplierCode());
                    jsonGiftBody.put("SupplierName", lotBody.getSupplierName());
                    jsonGiftBody.put("SBPS", "0");

                    jsonArrayGift.put(jsonGiftBody);
                } else {
                    // For example, a lot with one child and Qty "6" is sent as one box row with
                    // Qty "6", while a lot with one child and Qty "1" falls through to a single
                    // child row. Qty must be integer text here; a NumberFormatException is not
                    // caught by the JSONException handler.
                    if (lotBody.getOnlyQRBox() || (lotBody.getLstChild().length() == 1 && Integer.parseInt(lotBody.getQty()) > 1)) {
                        JSONObject jsonGiftBody = new JSONObject();
                        jsonGiftBody.put("CpnyCode", user.getCpnyCode());
                        jsonGiftBody.put("OrderCode", orderCode);
                        jsonGiftBody.put("QrCode", "");
                        jsonGiftBody.put("ProductCode", lotBody.getProductCode());
                        jsonGiftBody.put("Qty", lotBody.getQty());
                        jsonGiftBody.put("CS_QRCode", lotBody.getQrCode());
                        jsonGiftBody.put("ChannelCode", lotBody.getChannelCode());
                        jsonGiftBody.put("ProductDate", lotBody.getProductDate());
                        jsonGiftBody.put("ExpiryDate", lotBody.getExpireDate());
                        jsonGiftBody.put("ShopCode", lotBody.getShopCode());
                        jsonGiftBody.put("ShopName", lotBody.getShopName());
                        jsonGiftBody.put("SupplierCode", lotBody.getSupplierCode());
                        jsonGiftBody.put("SupplierName", lotBody.getSupplierName());
                        jsonGiftBody.put("SBPS", "1");

                        jsonArrayGift.put(jsonGiftBody);
                    } else {
                        // Each child row takes its own QrCode, ProductDate and ExpireDate from the
                        // child object, and the parent's code goes in CS_QRCode.
                        for (int i = 0; i < lotBody.getLstChild().length(); i++) {
                            JSONObject jsonGiftBody = new JSONObject();
                            JSONObject jsonProductLotBody = lotBody.getLstChild().getJSONObject(i);

                            jsonGiftBody.put("CpnyCode", user.getCpnyCode());
                            jsonGiftBody.put("OrderCode", orderCode);
                            jsonGiftBody.put("QrCode", jsonProductLotBody.getString("QrCode"));
                            jsonGiftBody.put("ProductCode", lotBody.getProductCode());
                            jsonGiftBody.put("Qty", "1");
                            jsonGiftBody.put("CS_QRCode", lotBody.getQrCode());
                            jsonGiftBody.put("ChannelCode", lotBody.getChannelCode());
                            jsonGiftBody.put("ProductDate", jsonProductLotBody.getString("ProductDate"));
                            jsonGiftBody.put("ExpiryDate", jsonProductLotBody.getString("ExpireDate"));
                            jsonGiftBody.put("ShopCode", lotBody.getShopCode());
                            jsonGiftBody.put("ShopName", lotBody.getShopName());
                            jsonGiftBody.put("SupplierCode", lotBody.getSupplierCode());
                            jsonGiftBody.put("SupplierName", lotBody.getSupplierName());
                            jsonGiftBody.put("SBPS", "0");

                            jsonArrayGift.put(jsonGiftBody);
                        }
                    }
                }
            }
            return jsonArrayGift;
        } catch (JSONException ex) {
            MsgUtils.showToast(getActivity(), 2, ex.getMessage(), MsgUtils.ToastLength.SHORT);
            return null;
        }
    }

    /**
     * For each purchase line, collects the lots with the same product code, compared ignoring
     * case. It returns that product code when there are more lots than the line quantity, or when
     * the lot quantities add up to more than it, counting a lot Qty of 0 as 1. An empty lot list
     * skips the check and returns "".
     */
    private String checkQtyQRCode(JSONArray jsonArrayPurchaseDetail) throws JSONException {
        List<StockProduct.Lot> lstProductLot = GlobaDataHolder.getGlobaDataHolder().getProductLotList();
        if (lstProductLot.isEmpty())
            return "";

        for (int i = 0; i < jsonArrayPurchaseDetail.length(); i++) {
            JSONObject jsonPurchaseDetail = jsonArrayPurchaseDetail.getJSONObject(i);

            List<StockProduct.Lot> lstProductLotType = new ArrayList<>();
            for (int j = 0; j < lstProductLot.size(); j++) {
                StockProduct.Lot lot = lstProductLot.get(j);
                if (lot.getProductCode().equalsIgnoreCase(jsonPurchaseDetail.getString("ProductCode"))) {
                    lstProductLotType.add(lot);
                }
            }

            // With Quantity__c "2" and three matching lots, the line fails here before the sum is
            // computed.
            if (Integer.parseInt(jsonPurchaseDetail.getString("Quantity__c")) < lstProductLotType.size()) {
                return jsonPurchaseDetail.getString("ProductCode");
            }

            int sum = 0;
            for (StockProduct.Lot lot : lstProductLotType) {
                // For example, lots with Qty "2", "0" and "4" add up to 2 + 1 + 4 = 7. Against
                // Quantity__c "5" that exceeds the line, and the product code is returned.
                sum += Integer.parseInt(lot.getQty()) == 0 ? 1 : Integer.parseInt(lot.getQty());
            }

            // Only a surplus is reported; a line with fewer lot units than its quantity, or with
            // no lots at all, passes.
            if (sum > Integer.parseInt(jsonPurchaseDetail.getString("Quantity__c")))
                return jsonPurchaseDetail.getString("ProductCode");
        }

        return "";
    }

    /**
     * Converts a lead consumer before the order is sent. A non-empty ContactId in the answer
     * replaces the consumer's code with the returned AccountId, sets its type to "acc" and
     * continues to GetListProductNotSync. A missing ContactId shows the server's Message, and a
     * request error shows its message; both log the request and response, and both dialogs' OK
     * discards the draft and goes back.
     */
    public void postConvertLead(String date) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("LeadId", consumer.getCode());
        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        String requestUrl = EndPoints.POST_CONVERT_LEAD_SF;
        final JsonRequest1 jsonReq = new JsonRequest1(Request.Method.POST, requestUrl, jsonBody,
                response -> {

                    try {
                        // A response without ContactId throws JSONException. The catch below only
                        // cancels the dialog.
                        String contactId = response.getString("ContactId");
                        if (!TextUtils.isEmpty(contactId)) {
                            // The consumer object itself is changed, so every later step sends the
                            // AccountId as the consumer code.
                            consumer.setCode(response.getString("AccountId"));
                            consumer.setType("acc");
                            GetListProductNotSync(date);
                        } else {
                            progressDialog.cancel();
                            WarnDialog.newInstance("Thông báo", response.getString("Message"), new PopupInterface() {
                                @Override
                                public void yesOption() {
                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void successDialog() {
                                }

                                @Override
                                public void warnDialog() {
                                    deleteTableOrder();
                                    getActivity().onBackPressed();
                                }
                            }).show(getFragmentManager(), "WarnDialog");

                            // The log text pairs the request body with the full response so the
                            // refusal can be traced.
                            SettingsMy.postLog(user, getActivity(), customer, "Request:" + jsonBody.toString() + "\r\nResponse:" + response.toString(),
                                    "postConvertLead", requestUrl);
                        }

                    } catch (JSONException e) {
                        progressDialog.cancel();
                        e.printStackTrace();
                    }
                }, error -> {
            progressDialog.cancel();
            WarnDialog.newInstance("Thông báo", error.getMessage(), new PopupInterface() {
                @Override
                public void yesOption() {
                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {
                }

                @Override
                public void warnDialog() {
                    deleteTableOrder();
                    getActivity().onBackPressed();
                }
            }).show(getFragmentManager(), "WarnDialog");

            JSONObject jsonObject = new JSONObject();
            try {
                // The Volley error object is wrapped under "Error" so the log text has the same
                // Request/Response shape as the refusal case.
                jsonObject.put("Error", error);
            } catch (JSONException e) {

            }

            SettingsMy.postLog(user, getActivity(), customer, "Request:" + jsonBody.toString() + "\r\nResponse:" + jsonObject.toString(),
                    "postConvertLead", requestUrl);

        }, getFragmentManager(), user.getAccessToken());
        jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
    }

    /**
     * Sends every product line's group, code, name and quantity to the promotion check. A non-zero
     * ErrorCode shows the server's Msg. ErrorCode 0 opens DialogResentCode, and after it calls
     * back the 'P' rows are read again and shown. Those rows drive Promotion_Code__c and the order
     * header's promotion input.
     */
    public void CheckActivePromotion() {
        progressDialog.show();

        JSONObject jsonBody = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (CartItemDetail model : lstProduct) {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("ProductGroup", model.getParentProductCode());
                jsonItem.put("ProductCode", model.getProductCode());
                jsonItem.put("ProductName", model.getName());
                jsonItem.put("Qty", model.getQty());
                jsonArray.put(jsonItem);
            }
            jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
            jsonBody.put("UserCode", user.getUserCode());
            jsonBody.put("ListInfo", jsonArray);

        } catch (JSONException e) {
            MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
            return;
        }

        String requestUrl = EndPoints.API_CHECK_ACTIVE_PROMOTION;
        final JsonRequest1 jsonReq = new JsonRequest1(Request.Method.POST, requestUrl, jsonBody,
                response -> {
                    progressDialog.cancel();
                    try {
                        JSONObject jsonObj = response.getJSONObject("results");
                        if (jsonObj != null) {
                            // Only an ErrorCode of 0 opens the code dialog; any other value just
                            // shows the message.
                            if (jsonObj.getInt("ErrorCode") != 0) {
                                WarnDialog.newInstance("Thông báo", jsonObj.getString("Msg"), new PopupInterface() {
                                    @Override
                                    public void yesOption() {
                                    }

                                    @Override
                                    public void noOption() {
                                    }

                                    @Override
                                    public void successDialog() {
                                    }

                                    @Override
                                    public void warnDialog() {
                                    }
                                }).show(getFragmentManager(), "WarnDialog");
                            } else {
                                DialogResentCode.newInstance(consumer, orderCode, (resentCode, giftTracking) -> {
                                    // Reads the promotion rows for this orderCode flagged 'P'.
                                    // When none are found, the panel, the adapters and the button
                                    // label stay as they were.
                                    lstProductPromotion = getOrderGiftLocal("SELECT * FROM PDA_Upload_OrderDetail WHERE OrderCode ='" + orderCode + "' AND isPromotion = 'P'");
                                    if (!lstProductPromotion.isEmpty()) {
                                        viewPromotion.setVisibility(View.VISIBLE);
                                        adapterGift = new GiftRecycleviewAdapter(getActivity(), lstProductPromotion);
                                        rcvPromotion.setAdapter(adapterGift);
                                        // Relabels the button once a promotion is shown; pressing
                                        // it again runs the whole check and dialog once more.
                                        btnCheckPromotion.setText("Đổi mã khuyến mãi");
                                    }
                                }).show(getFragmentManager(), "WarnDialog");
                            }
                        }
                    } catch (JSONException e) {
                        progressDialog.cancel();
                        e.printStackTrace();
                    }
                }, error -> {
            // Request errors only show the message; nothing local is changed.
            progressDialog.cancel();
            WarnDialog.newInstance("Thông báo", error.getMessage(), new PopupInterface() {
                @Override
                public void yesOption() {
                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {
                }

                @Override
                public void warnDialog() {
                }
            }).show(getFragmentManager(), "WarnDialog");
        }, getFragmentManager(), user.getAccessToken());
        jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        jsonReq.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
    }

    /**
     * Shows the success dialog. Its OK clears the saved last phone, the global gift list, the
     * GlobaDataHolder1 collection and the global lot list, then asks MainActivity to open its next
     * screen for the customer. Without clearing the lot list, the next order would send and check
     * these lots again.
     */
    public void pushToStep() {
        final WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Đặt hàng thành công", new PopupInterface() {
            @Override
            public void yesOption() {
            }

            @Override
            public void noOption() {

            }

            @Override
            public void successDialog() {
            }

            @Override
            public void warnDialog() {
                SettingsMy.setDataSave("phone_last", "");
                GlobaDataHolder.getGlobaDataHolder().getProductGiftList().clear();
                GlobaDataHolder1.getGlobaDataHolder().getA().clear();
                GlobaDataHolder.getGlobaDataHolder().getProductLotList().clear();
                ((MainActivity) getActivity()).on8StepsSelected(customer);
            }
        });
        // Showing a dialog can throw IllegalStateException when the fragment's state is already
        // saved, for example when the answer arrives while the app is in the background. The catch
        // turns that into a toast.
        try {
            dialog.show(getFragmentManager(), "WarnDialog");
        } catch (Exception e) {
            MsgUtils.showToast(getActivity(), 1, e.getMessage(), MsgUtils.ToastLength.LONG);
        }
    }

    /**
     * First step of the confirm chain. It asks the server whether the current hour and day fall
     * inside a work session. A result of 0 shows a session-ended message, -2 reports a wrong
     * system time setting and offers the date settings screen, and any other value continues to
     * checkCreateDate with the progress dialog still shown.
     */
    public void checkWorkHour() {
        progressDialog.show();
        if (user != null) {
            String requestUrl = String.format(EndPoints.CHECK_WORK_HOUR, Utils.getCurrentHour(), Utils.getCurrentDay());
            final JsonRequest jsonReq = new JsonRequest(Request.Method.GET, requestUrl, null,
                    response -> {
                        // Starts at 0, so a response without an integer "results" is treated as an
                        // ended session.
                        int result = 0;
                        try {
                            result = response.getInt("results");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 0) {
                            progressDialog.cancel();
                            flagTapConfirm = true;
                            final WarnDialog dialog = WarnDialog.newInstance("Thông báo", "Hết phiên làm việc", new PopupInterface() {
                                @Override
                                public void yesOption() {
                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void successDialog() {
                                }

                                @Override
                                public void warnDialog() {
                                }
                            });
                            dialog.show(getFragmentManager(), "WarnDialog");
                        } else {
                            if (result == -2) {
                                progressDialog.cancel();
                                flagTapConfirm = true;
                                final WarnDialog dialog = WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                                    @Override
                                    public void yesOption() {
                                    }

                                    @Override
                                    public void noOption() {

                                    }

                                    @Override
                                    public void successDialog() {
                                    }

                                    @Override
                                    public void warnDialog() {
                                        // Opens the system date and time settings so the user can
                                        // fix the clock before confirming again.
                                        startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
                                    }
                                });
                                dialog.show(getFragmentManager(), "WarnDialog");
                            } else {
                                checkCreateDate();
                            }
                        }
                    }, error -> {
                // A failed check shows no message; it only hides the dialog and re-arms confirm.
                progressDialog.cancel();
                flagTapConfirm = true;
            }, getFragmentManager(), user.getAccessToken());
            jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
            jsonReq.setShouldCache(false);
            MyApplication.getInstance().addToRequestQueue(jsonReq, "main_activity_requests");
        }
    }
}
