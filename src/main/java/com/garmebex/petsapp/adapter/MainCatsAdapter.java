/*
 * Shows a searchable list of categories and opens a SubcatFragment for the one tapped. cats keeps
 * the full list given at construction, and mFilteredList holds the rows shown. The Filter always
 * searches cats and replaces only mFilteredList, so binds, counts and taps follow the filtered
 * view. A tap passes the name and id, read from the row's text views, as "cname" and "cid" and
 * swaps the fragment into fragment_frame with a back-stack entry.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmebex.petsapp.R;
import com.garmebex.petsapp.fragments.SubcatFragment;
import com.garmebex.petsapp.models.CatData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainCatsAdapter extends RecyclerView.Adapter<MainCatsAdapter.ViewHolder> implements Filterable {
    private ArrayList<CatData> cats;
    /**
     * Positions in onBindViewHolder and getItemCount index this list, not cats.
     */
    private ArrayList<CatData> mFilteredList;
    private Activity context;

    public MainCatsAdapter(Activity context, ArrayList<CatData> Cats) {
        this.context = context;
        this.cats = Cats;
        // Both fields start as the same list object, so before any filtering every category shows.
        this.mFilteredList = Cats;
    }

    @Override
    public MainCatsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_row_cats, viewGroup, false);

        MainCatsAdapter.ViewHolder viewHolder = new MainCatsAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Every row requests its image at 150x150 center-cropped, with a spinner while loading and
        // ic_error on failure.
        Picasso.with(context)
                .load(mFilteredList.get(i).getImg())
                .error(R.drawable.ic_error)
                .placeholder(R.drawable.progress_animation)
                .resize(150, 150)
                .centerCrop().
                into(viewHolder.view_img);

        viewHolder.view_name.setText(mFilteredList.get(i).getName());

        // The id is kept as text so onClick can pass it on as the "cid" string.
        viewHolder.view_id.setText(Integer.toString(mFilteredList.get(i).getId()));

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView view_name, view_id;
        private ImageView view_img;

        public ViewHolder(View view) {
            super(view);
            view_img = (ImageView) view.findViewById(R.id.tv_img);
            view_name = (TextView) view.findViewById(R.id.tv_title);
            view_id = (TextView) view.findViewById(R.id.view_id);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            Bundle bundle = new Bundle();
            bundle.putString("cname", view_name.getText().toString());
            bundle.putString("cid", view_id.getText().toString());

            Fragment fragment = new SubcatFragment();
            fragment.setArguments(bundle);

            FragmentTransaction ft = context.getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_frame, fragment);
            ft.addToBackStack("navigation");
            ft.commit();
        }
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on a background thread, so the rows shown change only in publishResults.
                ArrayList<CatData> shownList;

                // An empty query returns the full list object itself, which restores every row.
                if (charString.isEmpty()) {

                    shownList = cats;
                } else {

                    ArrayList<CatData> filteredList = new ArrayList<>();

                    // Matching is a case-insensitive substring test in the default locale. The
                    // query "Cat" matches "Wildcats" because both sides become "cat". Matches keep
                    // their original order.
                    for (CatData Cdata : cats) {

                        //filter by category name chars in cats list
                        if (Cdata.getName().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(Cdata);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread. The cast holds because performFiltering always puts an
                // ArrayList<CatData> in values.
                mFilteredList = (ArrayList<CatData>) filterResults.values;
                // A full refresh, since the filtered rows share no stable positions with the
                // previous ones.
                notifyDataSetChanged();
            }
        };
    }

}
