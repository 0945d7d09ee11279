/*
 * Shows each picked picture from its local file path as a small square thumbnail, one row per
 * path, in list order.
 */
package com.garmebex.petsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmebex.petsapp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of the picture files picked for a new listing.
 */
public class UploadedImagesAdapter extends RecyclerView.Adapter<UploadedImagesAdapter.ViewHolder> {
    private ArrayList<String> paths;
    private Context context;

    public UploadedImagesAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        // Kept by reference, so the rows follow the caller's list, and the caller must notify the
        // adapter after adding a path.
        this.paths = paths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_row_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Picasso.with(context)
                .load(new File(paths.get(i)))
                .error(R.drawable.ic_error)
                .placeholder(R.drawable.progress_animation)
                .resize(150, 150)
                .centerCrop()
                .into(viewHolder.imv_image);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imv_image;

        public ViewHolder(View view) {
            super(view);
            imv_image = (ImageView) view.findViewById(R.id.imv_image);
        }
    }
}
