/*
 * Checks a promotion code typed into dialog_resent_code with the server. The check button sends a
 * GET carrying the code and the consumer's phone, authorized by the active user's token. On
 * success the answer is saved as a single ProductGift for orderCode, the listener gets a tracking
 * record for the current session, and the dialog closes. Request failures show as a long toast
 * through MsgUtils.
 */
package com.evroro.pgapp.ux.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.evroro.pgapp.MyApplication;
import com.evroro.pgapp.R;
import com.evroro.pgapp.SettingsMy;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.api.JsonRequest1;
import com.evroro.pgapp.entities.Consumer;
import com.evroro.pgapp.entities.GiftPromoTracking;
import com.evroro.pgapp.entities.ProductGift;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.utils.MsgUtils;

import org.json.JSONObject;

import java.util.Collections;

/**
 * A promotion code typed for the consumer's phone, checked with the server. A valid code becomes
 * the order's promotion row (isPromotion 'P': ProductCode the code, ProductName the campaign) and
 * is handed to the listener; a wrong one is said under the input.
 */
public class DialogResentCode extends DialogFragment {
    public interface OnCodeChecked {
        void onChecked(String resentCode, GiftPromoTracking giftTracking);
    }

    /**
     * Plain fields set only through newInstance; they are not kept in fragment arguments.
     */
    private Consumer consumer;
    private String orderCode;
    private OnCodeChecked listener;

    public static DialogResentCode newInstance(Consumer consumer, String orderCode, OnCodeChecked listener) {
        DialogResentCode dialog = new DialogResentCode();
        dialog.consumer = consumer;
        dialog.orderCode = orderCode;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resent_code, container, false);
        EditText edtCode = view.findViewById(R.id.edt_code);
        // The code is trimmed before the request, and the same trimmed text is later passed to the
        // listener.
        view.findViewById(R.id.btn_check).setOnClickListener(v -> checkCode(edtCode, edtCode.getText().toString().trim()));
        return view;
    }

    private void checkCode(EditText edtCode, String code) {
        User user = SettingsMy.getActiveUser(getActivity());
        // Both values are URL-encoded before filling the endpoint template; for example, a + in
        // the phone becomes %2B.
        String url = String.format(EndPoints.GET_CUSTOMER_GIFT_CODE, Uri.encode(code), Uri.encode(consumer.getPhone()));
        JsonRequest1 request = new JsonRequest1(Request.Method.GET, url, null, response -> {
            JSONObject results = response.optJSONObject("results");
            JSONObject data = results.optJSONObject("Data");
            // A missing ErrorCode reads as 0, so success means Data is present and the code is
            // zero.
            if (data == null || results.optInt("ErrorCode") != 0) {
                edtCode.setError(results.optString("Msg"));
                return;
            }
            ProductGift line = new ProductGift();
            line.setLineRef(data.optString("ProductCode"));
            line.setProductCode(data.optString("PromotionCode"));
            line.setProductName(data.optString("CampaignName"));
            line.setQty(data.optInt("Qty"));
            line.setSiteCode(data.optString("SF_ID"));
            // The one-element list is stored under flag P before the listener runs, so the
            // listener can rely on it being saved.
            SettingsMy.saveOrderGifts(getActivity(), orderCode, "P", Collections.singletonList(line));
            // Links the current session number with the promotion code and the product code from
            // the answer.
            listener.onChecked(code, new GiftPromoTracking(SettingsMy.getSaveData().getSessionNbr(), line.getProductCode(), line.getLineRef()));
            dismiss();
        }, error -> MsgUtils.logAndShowErrorMessage(getActivity(), error), getFragmentManager(), user.getAccessToken());
        // Uses the shared retry policy and no cache, so every check reaches the server; the tag
        // groups it in the queue.
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "product_requests");
    }
}
