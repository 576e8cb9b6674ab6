/*
 * Lists the scanned lots held in the shared GlobaDataHolder list, leaving out those already
 * flagged deleted, and lets each lot be deleted. The adapter works on a filtered copy. A delete
 * both flags the lot in the shared list and removes it from the copy, so other screens that read
 * the shared list see the flag. The empty view shows when no lot is left.
 */
package com.evroro.pgapp.ux.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evroro.pgapp.GlobaDataHolder;
import com.evroro.pgapp.MainActivity;
import com.evroro.pgapp.R;
import com.evroro.pgapp.entities.StockProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned products: the lots of GlobaDataHolder not deleted. Delete marks a lot deleted;
 * back returns to the scan, which counts the lots again.
 */
public class ProductScanFragment extends Fragment {
    public static ProductScanFragment newInstance() {
        return new ProductScanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_scan, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.txtTitle.setVisibility(View.VISIBLE);
        activity.txtTitle.setText("Sản phẩm đã quét");
        activity.icon_home.setVisibility(View.GONE);
        activity.viewInfo.setVisibility(View.GONE);
        activity.navigationBack.setVisibility(View.VISIBLE);
        activity.layout_back.setOnClickListener(view -> activity.onBackPressed());

        // A new list is built so that removing items through the adapter does not shrink the
        // shared list.
        List<StockProduct.Lot> lots = new ArrayList<>();
        for (StockProduct.Lot lot : GlobaDataHolder.getGlobaDataHolder().getProductLotList()) {
            if (!lot.getIsDelete()) {
                lots.add(lot);
            }
        }

        ListView listProduct = rootView.findViewById(R.id.list_product_scan);
        // The empty text also appears after the last remaining lot is deleted, since remove
        // notifies the list.
        listProduct.setEmptyView(rootView.findViewById(R.id.txt_empty));
        listProduct.setAdapter(new ArrayAdapter<StockProduct.Lot>(activity, R.layout.item_product_scan, lots) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Recycled row views are reused, and the listener is set again on each bind so it
                // always refers to the lot at this position.
                View view = convertView != null ? convertView : inflater.inflate(R.layout.item_product_scan, parent, false);
                StockProduct.Lot lot = getItem(position);
                ((TextView) view.findViewById(R.id.tv_product)).setText(lot.getProductCode() + " - " + lot.getProductName()
                        + "\n" + lot.getQrCode() + "   " + lot.getQty() + " " + lot.getUnit());
                view.findViewById(R.id.btn_delete).setOnClickListener(v -> {
                    // The flag is set on the shared lot object before removal, so the deletion
                    // lasts after this screen closes.
                    lot.setIsDelete(true);
                    remove(lot);
                });
                return view;
            }
        });
        return rootView;
    }
}
