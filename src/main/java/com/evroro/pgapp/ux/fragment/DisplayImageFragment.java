/*
 * Shows, in a three-column grid, the photos stored in the local database for this customer, the
 * active user, the customer's company and the current day. The photos are read once, when the view
 * is built. newInstance packs the customer and a mode string into the arguments, and onCreateView
 * reads them back before getImages runs the query. The next button appears only in the "next" mode
 * and hands the customer to the activity's step screen.
 */
package com.evroro.pgapp.ux.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.pgapp.MainActivity;
import com.evroro.pgapp.R;
import com.evroro.pgapp.SettingsMy;
import com.evroro.pgapp.api.EndPoints;
import com.evroro.pgapp.database.Database;
import com.evroro.pgapp.entities.Customer;
import com.evroro.pgapp.entities.Image;
import com.evroro.pgapp.utils.Utils;
import com.evroro.pgapp.ux.adapter.ImageRecycleviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of today's visit kept on the phone (OutletPicsTracking); "next" goes on to the
 * visit's steps.
 */
public class DisplayImageFragment extends Fragment {
    private Customer customer;
    private String next;

    public static DisplayImageFragment newInstance(Customer customer, String next) {
        DisplayImageFragment fragment = new DisplayImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("customer", customer);
        args.putString("next", next);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreate, so getImages, called a few lines below,
        // already sees the customer.
        customer = (Customer) requireArguments().getSerializable("customer");
        next = requireArguments().getString("next");
        View rootView = inflater.inflate(R.layout.fragment_display_image, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.txtTitle.setText("Hình ảnh viếng thăm");
        activity.navigationBack.setVisibility(View.GONE);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycleview_image);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(new ImageRecycleviewAdapter(activity, getImages(), null));
        Button btnNext = rootView.findViewById(R.id.btn_next);
        // Any other value of next, null included, hides the button; calling equals on the literal
        // needs no null check.
        btnNext.setVisibility("next".equals(next) ? View.VISIBLE : View.GONE);
        btnNext.setOnClickListener(view -> activity.on8StepsSelected(customer));
        return rootView;
    }

    private List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        // The order matters: the four values fill the query's four placeholders in this order.
        String[] args = {customer.getCode(), SettingsMy.getActiveUser(getActivity()).getUserCode(), customer.getCpnyCode(), Utils.getCurrentDay()};
        SQLiteDatabase database = Database.initDatabase(getActivity(), "dmsapollo.db");
        // The format puts "?" into the query's slots so the values go in as bound arguments. The
        // cursor closes at the end of the try, before the finally block closes the database.
        try (Cursor cursor = database.rawQuery(String.format(EndPoints.GET_IMAGE_NOT_ID, "?", "?", "?", "?"), args)) {
            while (cursor.moveToNext()) {
                // Each row becomes an Image built from columns 1, 0 and 2 in that order, with the
                // other fields fixed. No rows gives an empty list and an empty grid.
                images.add(new Image(cursor.getString(1), "", cursor.getString(0), "", cursor.getString(2), "true", ""));
            }
        } finally {
            database.close();
        }
        return images;
    }
}
