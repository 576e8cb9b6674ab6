/*
 * Shows each Image of the list as a bitmap read from the PGApp pictures folder, with its session
 * time. Taps on the picture and on the delete label go to the ImageInterface given at
 * construction. The list is kept by reference, so it is the caller's list that is shown.
 */
package com.evroro.pgapp.ux.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.pgapp.R;
import com.evroro.pgapp.entities.Image;
import com.evroro.pgapp.interfaces.ImageInterface;
import com.evroro.pgapp.utils.ImageUtils;

import java.util.List;

/**
 * The photos with their time. Tapping a photo selects it and its cross deletes it; without an
 * ImageInterface the list only shows them.
 */
public class ImageRecycleviewAdapter extends RecyclerView.Adapter<ImageRecycleviewAdapter.ViewHolder> {
    private final Context context;
    private final List<Image> list;
    private final ImageInterface imageInterface;

    public ImageRecycleviewAdapter(Context context, List<Image> list, ImageInterface imageInterface) {
        this.context = context;
        this.list = list;
        this.imageInterface = imageInterface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Image image = list.get(position);
        // Decodes the full file at each bind on the main thread; a missing file decodes to null
        // and leaves the view empty.
        holder.imgImage.setImageBitmap(BitmapFactory.decodeFile(ImageUtils.getFolderImages() + "/" + image.getImageName()));
        holder.txtTime.setText(image.getSessionTime());
        // Visibility is set on every bind because holders are recycled between rows.
        holder.txtDelete.setVisibility(imageInterface == null ? View.GONE : View.VISIBLE);
        // The interface is final, so either every row gets listeners or none does, and a recycled
        // holder never keeps a stale null/non-null mix.
        if (imageInterface != null) {
            // Each lambda captures the Image bound to this row at bind time.
            holder.imgImage.setOnClickListener(v -> imageInterface.onImageSelected(image));
            holder.txtDelete.setOnClickListener(v -> imageInterface.onImageDelete(image));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgImage;
        final TextView txtDelete, txtTime;

        ViewHolder(View view) {
            super(view);
            imgImage = view.findViewById(R.id.img_image);
            txtDelete = view.findViewById(R.id.txt_delete);
            txtTime = view.findViewById(R.id.txt_time);
        }
    }
}
