/*
 * Binds ProductGift rows into the item_line layout and reuses OrderRecycleviewAdapter's
 * ViewHolder. Each row shows the gift's product name and its quantity.
 */
package com.evroro.pgapp.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.pgapp.R;
import com.evroro.pgapp.entities.ProductGift;

import java.util.List;

/**
 * The order's gift or promotion rows: name and quantity.
 */
public class GiftRecycleviewAdapter extends RecyclerView.Adapter<OrderRecycleviewAdapter.ViewHolder> {
    private final Context context;
    private final List<ProductGift> list;

    public GiftRecycleviewAdapter(Context context, List<ProductGift> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public OrderRecycleviewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sharing item_line and its holder with the order list keeps both lists alike, and a
        // change to that layout affects both.
        return new OrderRecycleviewAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderRecycleviewAdapter.ViewHolder holder, int position) {
        ProductGift item = list.get(position);
        holder.tvName.setText(item.getProductName());
        // A quantity of 3 shows as x3.
        holder.tvQty.setText("x" + item.getQty());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
