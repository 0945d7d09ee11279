/*
 * Feeds a RecyclerView with ItemData rows and opens an item's detail screen when its row is
 * tapped. Each bind fills id, title, location, price, time, featured badge and image from the item
 * at that position. City and currency labels come from string resources whose names are built from
 * numbers and resolved through GenralActivity.getResourceString. A tap reads the id and title back
 * from the row's own text views and places an ItemviewFragment into fragment_frame with a
 * back-stack entry. The type string given at construction chooses the row layout for every row.
 */
package com.garmebex.petsapp.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmebex.petsapp.GenralActivity;
import com.garmebex.petsapp.R;
import com.garmebex.petsapp.fragments.ItemviewFragment;
import com.garmebex.petsapp.models.ItemData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds item rows. The context must be a GenralActivity whose layout holds R.id.fragment_frame,
 * because clicks replace that frame.
 */
public class ItemsListAdapter extends RecyclerView.Adapter<ItemsListAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so counts and binds follow whatever it holds when
     * they run.
     */
    private ArrayList<ItemData> items;
    private Activity context;
    private String type;

    public ItemsListAdapter(Activity context, ArrayList<ItemData> Items, String type) {
        this.context = context;
        this.items = Items;
        this.type = type;

    }

    @Override
    public ItemsListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only the exact value "latestitems" picks card_row_home. Any other value, including null,
        // gets card_row, since equals is called on the literal.
        View view = null;
        if ("latestitems".equals(type))
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_row_home, viewGroup, false);
        else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_row, viewGroup, false);
        }

        ItemsListAdapter.ViewHolder viewHolder = new ItemsListAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemsListAdapter.ViewHolder viewHolder, int i) {
        // The id is stored as text because onClick later reads it back from this view rather than
        // from the list.
        viewHolder.tv_id.setText(Integer.toString(items.get(i).getId()));
        viewHolder.tv_title.setText(items.get(i).getTitle());

        // Location shows only when loc is non-null and cityid is non-zero. For example, cityid 7
        // with loc "Downtown" looks up resource city_7 and shows "<that name> - Downtown".
        // Locale.ENGLISH keeps the digits ASCII so the resource name matches. Otherwise the field
        // is blanked so a recycled row drops old text.
        if ((items.get(i).getLoc() != null) && (items.get(i).getCityid() != 0)) {
            //set city name
            String city = String.format(Locale.ENGLISH, "city_%d", items.get(i).getCityid());
            String cityname = GenralActivity.getResourceString(city, this.context);
            viewHolder.tv_location.setText(cityname + " - " + items.get(i).getLoc());

        } else {
            viewHolder.tv_location.setText("");
        }
        // Same rule for price. A non-null price "50" with currency 2 shows "50 " followed by the
        // string resource currency_2; anything else blanks the field.
        if ((items.get(i).getPrice() != null) && (items.get(i).getCurrency() != 0)) {
            //set currency name
            String currency = String.format(Locale.ENGLISH, "currency_%d", items.get(i).getCurrency());
            String currencyname = GenralActivity.getResourceString(currency, this.context);
            viewHolder.tv_price.setText(items.get(i).getPrice() + " " + currencyname);
        } else {
            viewHolder.tv_price.setText("");
        }

        // GONE rather than blank text collapses the time view when an item has no time.
        if (items.get(i).getTime() != null) {
            viewHolder.tv_time.setText(items.get(i).getTime());
            viewHolder.tv_time.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_time.setVisibility(View.GONE);
        }
        // Any non-zero featured value shows the badge; a reused row hides it otherwise.
        if (items.get(i).getFeatured() != 0) {
            viewHolder.tv_featured.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_featured.setVisibility(View.GONE);
        }

        // A null image URL clears the picture. Otherwise the image is scaled to 150x150 and
        // center-cropped, with a spinner while loading and ic_error on failure.
        if (items.get(i).getImg() != null) {
            Picasso.with(context)
                    .load(items.get(i).getImg())
                    .error(R.drawable.ic_error)
                    .placeholder(R.drawable.progress_animation)
                    .resize(150, 150)
                    .centerCrop().
                    into(viewHolder.tv_img);
        } else {
            // Cancelling first stops an earlier load aimed at this recycled view from landing
            // after the image is cleared.
            Picasso.with(context).cancelRequest(viewHolder.tv_img);
            viewHolder.tv_img.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Inner, not static, so onClick can reach the adapter's activity for its FragmentManager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_id, tv_title, tv_time, tv_location, tv_price, tv_featured;
        private ImageView tv_img;

        public ViewHolder(View view) {
            super(view);
            tv_id = (TextView) view.findViewById(R.id.tv_id);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_featured = (TextView) view.findViewById(R.id.tv_featured);
            tv_img = (ImageView) view.findViewById(R.id.tv_img);
            // The whole row is the click target, not one child view.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //open single item view
            Bundle bundle = new Bundle();
            // Argument values come from what the row currently displays, so they match the last
            // onBindViewHolder call for this holder.
            bundle.putString("itemtitle", tv_title.getText().toString());
            bundle.putString("itemid", tv_id.getText().toString());

            Fragment fragment = new ItemviewFragment();

            fragment.setArguments(bundle);

            // Uses the framework FragmentManager, so ItemviewFragment must be an
            // android.app.Fragment. The "navigation" back-stack entry lets back return to this
            // list.
            FragmentTransaction ft = context.getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_frame, fragment);
            ft.addToBackStack("navigation");
            // commit schedules the swap rather than running it at once.
            ft.commit();
        }
    }

}
