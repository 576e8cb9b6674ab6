/*
 * Binds CartItemDetail lines into item_line rows showing the product name. The second text holds
 * the quantity followed by the line total in đồng. Its ViewHolder is also used by
 * GiftRecycleviewAdapter.
 */
package com.evroro.pgapp.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.pgapp.R;
import com.evroro.pgapp.entities.CartItemDetail;
import com.evroro.pgapp.utils.Utils;

import java.util.List;

/**
 * The order's lines: product, quantity in units and line total.
 */
public class OrderRecycleviewAdapter extends RecyclerView.Adapter<OrderRecycleviewAdapter.ViewHolder> {
    private final Context context;
    private final List<CartItemDetail> list;

    public OrderRecycleviewAdapter(Context context, List<CartItemDetail> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_line, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CartItemDetail item = list.get(position);
        holder.tvName.setText(item.getName());
        // A quantity of 12 and a total of 150000 show as "12 - 150,000 đ".
        holder.tvQty.setText(item.getQty() + " - " + Utils.formatCurrency2(item.getTotal()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Package-private so the gift adapter in the same package can create and bind it; both ids
     * must exist in item_line.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvQty;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvQty = view.findViewById(R.id.tv_qty);
        }
    }
}
