/*
 * Loads the active user's customers for the current day from the API into a simple list, and
 * starts a visit at the tapped customer. onCreateView sets the shared toolbar and the user line,
 * then getCustomers fills the list asynchronously. Until the answer arrives, or if it holds no
 * customers, the empty view shows. startVisit replaces the stored SaveData with a fresh one for
 * that customer before the activity opens the next screen.
 */
package com.evroro.pgapp.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.SaveData;
import com.evroro.pgapp.entities.User;
import com.evroro.pgapp.utils.MsgUtils;
import com.evroro.pgapp.utils.Utils;

import java.util.Arrays;
import java.util.Date;

/**
 * The sales list: today's customers of the salesman's route. Picking one starts its visit.
 */
public class SalesFragment extends Fragment {
    /**
     * Set in onCreateView before getCustomers and startVisit use it.
     */
    private User user;

    public static SalesFragment newInstance() {
        return new SalesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sales, container, false);
        MainActivity activity = (MainActivity) getActivity();
        user = SettingsMy.getActiveUser(activity);
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.txtTitle.setVisibility(View.VISIBLE);
        activity.txtTitle.setText("Danh sách khách hàng");
        activity.icon_home.setVisibility(View.VISIBLE);
        activity.navigationBack.setVisibility(View.GONE);
        activity.viewInfo.setVisibility(View.VISIBLE);
        ((TextView) activity.viewInfo).setText(user.getUserCode() + " - " + user.getName() + "   " + Utils.getCurrentDay());

        ListView listCustomer = rootView.findViewById(R.id.list_customer);
        listCustomer.setEmptyView(rootView.findViewById(R.id.txt_empty));
        // The item is a Customer, because the adapter is built over the Customer array.
        listCustomer.setOnItemClickListener((parent, view, position, id) ->
                startVisit((Customer) parent.getItemAtPosition(position)));
        getCustomers(listCustomer);
        return rootView;
    }

    private void getCustomers(ListView listCustomer) {
        // The last slot of the endpoint's format is filled with an empty string.
        String url = String.format(EndPoints.GET_TABLE_CUSTOMER, user.getUserCode(), Utils.getCurrentDay(), "");
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, response -> {
            Customer[] customers = GsonRequest.GSON.fromJson(response.optJSONArray("results").toString(), Customer[].class);
            // simple_list_item_1 shows each Customer through its toString.
            listCustomer.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Arrays.asList(customers)));
        }, error -> MsgUtils.logAndShowErrorMessage(getActivity(), error), getFragmentManager(), user.getAccessToken());
        request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
        request.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
    }

    /**
     * The visit is kept in SaveData under a new session number, then its check-in opens.
     */
    private void startVisit(Customer customer) {
        // A new SaveData is started, so any order code or other value from an earlier visit is
        // dropped.
        SaveData saveData = new SaveData();
        saveData.setCuscode(customer.getCode());
        saveData.setName(customer.getCustName());
        saveData.setCpnyCode(customer.getCpnyCode());
        saveData.setCustClassCode(customer.getCustClassCode());
        // The session number is the user code, the customer code and the current date string,
        // joined by underscores. OrderFragment copies it into each order header.
        saveData.setSessionNbr(user.getUserCode() + "_" + customer.getCode() + "_" + Utils.convertDateString(new Date()));
        SettingsMy.setSaveData(saveData);
        ((MainActivity) getActivity()).onImageShopSelected(customer);
    }
}
