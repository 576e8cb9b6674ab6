package com.evroro.pgapp.ux.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.pgapp.entities.Image;

import java.util.List;

public class ImageRecycleviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ImageRecycleviewAdapter(Context context, List<Image> list, com.evroro.pgapp.interfaces.ImageInterface imageInterface) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
