/*
 * Lists the gifts of the customer's program and takes a unit count for each, then checks the
 * points against the order's before saving. onCreateView reads customer, consumer and points from
 * the arguments, sets the host's title and back button, and requests the gift list. Each gift
 * becomes one row of listGift, in the array's order. save reads the rows back by index and builds
 * lines for non-zero counts. When the points suffice, it stores them for the current order,
 * mirrors them into the global gift list and goes back.
 */
package com.evroro.pgapp.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.evroro.pgapp.entities.Consumer;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.ProductGift;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.interfaces.PopupInterface;
import com.evroro.pgapp.utils.MsgUtils;
import com.evroro.pgapp.ux.dialog.WarnDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts of the customer's program, each with a quantity; the points they take stay within
 * the order's. Save keeps them as the order's gift rows (isPromotion 'T') and goes back.
 */
public class ChooseGiftFragment extends Fragment {
    private Customer customer;
    private Consumer consumer;
    private float point;
    /**
     * Empty until the response arrives, so a save before then stores an empty list.
     */
    private JSONArray gifts = new JSONArray();
    /**
     * Row i always matches gifts[i]; save depends on that index match.
     */
    private LinearLayout listGift;

    public static ChooseGiftFragment newInstance(Customer customer, Consumer consumer, float point) {
        ChooseGiftFragment fragment = new ChooseGiftFragment();
        Bundle args = new Bundle();
        args.putSerializable("customer", customer);
        args.putSerializable("consumer", consumer);
        args.putFloat("point", point);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        customer = (Customer) requireArguments().getSerializable("customer");
        consumer = (Consumer) requireArguments().getSerializable("consumer");
        point = requireArguments().getFloat("point");
        View rootView = inflater.inflate(R.layout.fragment_choose_gift, container, false);
        // The host must be MainActivity, whose title and back layout this screen takes over.
        MainActivity activity = (MainActivity) getActivity();
        activity.txtTitle.setText("Chọn quà tặng");
        activity.layout_back.setOnClickListener(v -> activity.onBackPressed());
        ((TextView) rootView.findViewById(R.id.tv_point)).setText(consumer.getCustName() + " - Điểm: " + point);
        listGift = rootView.findViewById(R.id.list_gift);
        rootView.findViewById(R.id.btn_save).setOnClickListener(v -> save());

        User user = SettingsMy.getActiveUser(activity);
        // The endpoint is filled with user code, customer code and program code, in that order.
        String url = String.format(EndPoints.GET_LIST_PRODUCT_GIFT, user.getUserCode(), customer.getCode(), customer.getProgramCode());
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, response -> {
            gifts = response.optJSONArray("results");
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.optJSONObject(i);
                View row = inflater.inflate(R.layout.item_product_qty, listGift, false);
                ((TextView) row.findViewById(R.id.tv_name)).setText(gift.optString("ProductName") + " (" + gift.optDouble("Point") + " điểm)");
                // Gift quantities use only the unit field, so the box field is hidden.
                row.findViewById(R.id.edt_box).setVisibility(View.GONE);
                ((EditText) row.findViewById(R.id.edt_unit)).setHint("Số lượng");
                listGift.addView(row);
            }
        }, error -> MsgUtils.logAndShowErrorMessage(getActivity(), error), getFragmentManager(), user.getAccessToken());
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
        return rootView;
    }

    private void save() {
        List<ProductGift> chosen = new ArrayList<>();
        float used = 0;
        for (int i = 0; i < gifts.length(); i++) {
            // Reads the count typed in row i; rows with 0 are skipped and give no line.
            int qty = OrderFragment.number(listGift.getChildAt(i), R.id.edt_unit);
            if (qty == 0) {
                continue;
            }
            JSONObject gift = gifts.optJSONObject(i);
            ProductGift productGift = new ProductGift();
            productGift.setLineRef(gift.optString("Code"));
            productGift.setProductCode(gift.optString("ProductCode"));
            productGift.setProductName(gift.optString("ProductName"));
            productGift.setQty(qty);
            productGift.setUnit(gift.optString("Unit"));
            // The points per unit are kept in the promotion field and used for the total below.
            productGift.setPromotion((float) gift.optDouble("Point"));
            productGift.setSiteCode(gift.optString("SF_ID"));
            productGift.setType(customer.getProgramCode());
            // Two gifts at 150 points and one at 300 use 2 * 150 + 1 * 300 = 600 points.
            used += qty * productGift.getPromotion();
            chosen.add(productGift);
        }
        // Equal use passes; only more than the order's points blocks. The warning's callbacks do
        // nothing, so the user stays here to change the counts.
        if (used > point) {
            WarnDialog.newInstance("Thông báo", "Quà tặng cần " + used + " điểm, đơn hàng chỉ có " + point + " điểm", new PopupInterface() {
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
            return;
        }
        // Stores the chosen lines under flag T for the order code kept in the saved session data.
        SettingsMy.saveOrderGifts(getActivity(), SettingsMy.getSaveData().getOrderCode(), "T", chosen);
        // The global list is cleared and refilled rather than replaced, so anything holding that
        // list object sees the new gifts.
        GlobaDataHolder.getGlobaDataHolder().getProductGiftList().clear();
        GlobaDataHolder.getGlobaDataHolder().getProductGiftList().addAll(chosen);
        // Goes back only after the points check passed and the gifts are stored.
        getActivity().onBackPressed();
    }
}
