/*
 * Builds each page as a new ImageView that Picasso fills and that is added to the container. That
 * view is also the key object returned, so isViewFromObject compares identity and destroyItem
 * removes the same view.
 */
package com.garmebex.petsapp.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmebex.petsapp.R;
import com.garmebex.petsapp.models.Images;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page for each album picture of a listing.
 */
public class ImagesPagerAdapter extends PagerAdapter {
    private ArrayList<Images> images;
    private Activity context;

    public ImagesPagerAdapter(Activity context, ArrayList<Images> images) {
        this.context = context;
        // The list is kept by reference and getCount reads its size on each call, so a caller that
        // changes it must call notifyDataSetChanged.
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context)
                .load(images.get(position).getImg())
                .error(R.drawable.ic_error)
                .placeholder(R.drawable.progress_animation)
                .into(page);
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
