/*
 * Shows one visit's customer details, its check-in time and today's sales amount, and starts the
 * order, stock count and checkout steps. The binding made in onCreateView fills the view fields
 * and is released in onDestroyView, and the fields must be bound before any of them is touched.
 * The check-in time comes from the local database at once, while the amount arrives from the API
 * later. Checkout posts a CO tracking row and, on success, clears the stored visit and returns to
 * the sales list.
 */
package com.evroro.pgapp.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.evroro.pgapp.GlobaDataHolder;
import com.evroro.pgapp.MainActivity;
import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.R;
import com.evroro.pgapp.SettingsMy;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.JsonRequest;
import com.evroro.pgapp.database.Database;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.SaveData;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.utils.MsgUtils;
import com.evroro.pgapp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import butterknife.Unbinder;

/**
 * The visit's steps, bound by StepsFragment_ViewBinding: its customer, check-in time and order
 * amount; create order, count stock and checkout. The other steps' screens are not in this app,
 * so their views are hidden.
 */
public class StepsFragment extends Fragment {
    /**
     * Filled by the binding object created in onCreateView, so they are null before that call.
     */
    View vPOSM, vCountStock, vNewCust, vCreateOrder, vProduct, vTraining, vReport, vSampling, vExGift, vRateVisit;
    Button btnCheckOut;
    TextView tvCustCode, tvTimeCheckin, tvCustName, tvCodeName, tvAmount, tvShift, tvAddress;
    /**
     * Held so onDestroyView can release the bindings made on this view.
     */
    private Unbinder unbinder;
    private Customer customer;
    private User user;

    public static StepsFragment newInstance(Customer customer) {
        StepsFragment fragment = new StepsFragment();
        Bundle args = new Bundle();
        args.putSerializable("customer", customer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read from the arguments on each view creation, before the other steps use it.
        customer = (Customer) requireArguments().getSerializable("customer");
        View rootView = inflater.inflate(R.layout.fragment_steps, container, false);
        // Binding must come before the loop and the text fields below, which would otherwise still
        // be null.
        unbinder = new StepsFragment_ViewBinding(this, rootView);
        user = SettingsMy.getActiveUser(getActivity());
        ((MainActivity) getActivity()).txtTitle.setText("Các bước viếng thăm");
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.GONE);
        // Only these eight step views are hidden; count stock and create order stay visible.
        for (View view : new View[]{vPOSM, vNewCust, vProduct, vTraining, vReport, vSampling, vExGift, vRateVisit}) {
            view.setVisibility(View.GONE);
        }
        tvCustCode.setText(customer.getCode());
        tvCustName.setText(customer.getCustName());
        tvCodeName.setText(customer.getCode() + " - " + customer.getCustName());
        tvAddress.setText(customer.getAddress());
        tvShift.setText(customer.getShiftCode());
        // The check-in time is read at once on the calling thread; an empty string means no
        // check-in is stored for today.
        tvTimeCheckin.setText(getTimeCheckIn());
        getAmount();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here releases the view fields while the fragment itself may live on.
        unbinder.unbind();
    }

    /**
     * Today's check-in at this customer, as kept on the phone.
     */
    private String getTimeCheckIn() {
        SQLiteDatabase database = Database.initDatabase(getActivity(), "dmsapollo.db");
        // Type "CI" selects check-ins, and the latest SessionTime at or after the current-day
        // value is taken.
        try (Cursor cursor = database.rawQuery("SELECT MAX(SessionTime) FROM LocationTracking WHERE CustCode = ? AND UserCode = ? AND Type = ? AND SessionTime >= ?",
                new String[]{customer.getCode(), user.getUserCode(), "CI", Utils.getCurrentDay()})) {
            // MAX over no rows still returns one row holding NULL, so the isNull check is what
            // turns "no check-in" into "".
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            database.close();
        }
    }

    /**
     * The amount of the orders confirmed today at this customer, as the API sums them.
     */
    private void getAmount() {
        String url = String.format(EndPoints.GET_CUSTOMER_SALE_INFO, user.getUserCode(), customer.getCode(), Utils.getCurrentDay(), customer.getShiftCode());
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, response -> {
            // The answer can arrive after the view is destroyed; the null check skips the update
            // once the field has been unbound.
            if (tvAmount != null) {
                // optDouble gives NaN when Amount is missing.
                tvAmount.setText(Utils.formatCurrency2(response.optJSONObject("results").optDouble("Amount")));
            }
        }, error -> MsgUtils.logAndShowErrorMessage(getActivity(), error), getFragmentManager(), user.getAccessToken());
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * Starts the QR scan in its true mode with an empty product list, unlike the order screen,
     * which passes its own list.
     */
    void onSelectCountStock() {
        ((MainActivity) getActivity()).onQrCodeSelected(true, new ArrayList<>());
    }

    /**
     * Hands the customer on so the order screen can build its own arguments.
     */
    void onSelectCreateOrder() {
        ((MainActivity) getActivity()).onCreateOrderSelected(customer);
    }

    // The hidden steps: their screens are not in this app.
    void onSelectPOSM() {
    }

    void onSelectNewCust() {
    }

    void onSelectProduct() {
    }

    void onSelectTraining() {
    }

    void onSelectReport() {
    }

    void onSelectSampling() {
    }

    void onSelectExchangeGift() {
    }

    void onSelectRateVisit() {
    }

    /**
     * Posts the checkout (CO) as the check-in screen does; then the visit is over and the sales
     * list shows.
     */
    void onCheckOut() {
        JSONObject param = new JSONObject();
        try {
            JSONObject row = new JSONObject();
            row.put("CpnyCode", customer.getCpnyCode());
            row.put("SalesmanCode", user.getUserCode());
            row.put("CustomerCode", customer.getCode());
            // VisitDate and CheckTime both take Utils.getDay() at the moment the row is built.
            row.put("VisitDate", Utils.getDay());
            row.put("Type", "CO");
            row.put("CheckTime", Utils.getDay());
            // The battery level is sent as a string.
            row.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
            row.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            // The location comes from the static fields of GlobaDataHolder as they stand at this
            // moment.
            row.put("Lat", GlobaDataHolder.lat);
            row.put("Lng", GlobaDataHolder.lng);
            row.put("Accuracy", GlobaDataHolder.accuracy);
            row.put("Note", "");
            row.put("ShiftCode", customer.getShiftCode());
            param.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
            param.put("UserCode", user.getUserCode());
            // The single row is wrapped in an array under lstPLTracking.
            param.put("lstPLTracking", new JSONArray().put(row));
        } catch (JSONException e) {
            // Shows a toast of type 2 with no message text, and nothing is sent.
            MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
            return;
        }
        JsonRequest request = new JsonRequest(Request.Method.POST, EndPoints.INSERT_TABLE_LOCATION_TRACKING, param, response -> {
            // Only a Success value of "false", in any letter case, counts as refused. A missing
            // Success gives "" and is taken as success.
            if (response.optString("Success").equalsIgnoreCase("false")) {
                MsgUtils.showToast(getActivity(), 1, response.optString("MessageCode"), MsgUtils.ToastLength.LONG);
            } else {
                // A blank SaveData drops the visit's session number and order code before the
                // sales list opens.
                SettingsMy.setSaveData(new SaveData());
                ((MainActivity) getActivity()).onSaleSelected();
            }
        }, error -> MsgUtils.logAndShowErrorMessage(getActivity(), error), getFragmentManager(), user.getAccessToken());
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "product_requests");
    }
}
