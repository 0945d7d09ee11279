/*
 * Lists categories in a RecyclerView: with no arguments the top-level categories, otherwise the
 * sub-categories of the "cid" argument, titled with "cname". loadcat shows the activity's loading
 * overlay and sends a data request carrying the stored user fields, stored city and the category
 * id. Success installs a fresh adapter, a non-success result shows the server message, and
 * failures show a retry button that calls loadcat again. The toolbar search view filters whichever
 * adapter is current through its Filterable interface. The pending call is cancelled only in
 * onDestroy.
 */
package com.garmebex.petsapp.fragments;

import android.app.Fragment;
import android.app.SearchManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garmebex.petsapp.GenralActivity;
import com.garmebex.petsapp.R;
import com.garmebex.petsapp.adapter.MainCatsAdapter;
import com.garmebex.petsapp.adapter.SubCatsAdapter;
import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.models.CatData;
import com.garmebex.petsapp.models.MiscData;
import com.garmebex.petsapp.models.UserData;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.BASE_URL;
import static com.garmebex.petsapp.models.Constants.CATS_TYPE;
import static com.garmebex.petsapp.models.Constants.DATA_OPRTATION;
import static com.garmebex.petsapp.models.Constants.MC_TYPE;
import static com.garmebex.petsapp.models.Constants.SC_TYPE;
import static com.garmebex.petsapp.models.Constants.SUCCESS;

public class SubcatFragment extends Fragment implements View.OnClickListener {

    private AppSharedPreference apppref;
    private RecyclerView recyclerView;
    // Without arguments the main categories (MainCatsAdapter), else the sub-categories of cid.
    private Filterable adapter;
    private ArrayList<CatData> data;
    private LinearLayout loading_overlay;
    private TextView load_msg;
    private AppCompatButton btn_reload;
    private ProgressBar progress;
    private AdView mAdView;
    private Call<ServerResponse> response;
    /**
     * 8000 is used when no "cid" argument is given.
     */
    private int catid;
    private String catname;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only destroy cancels the call; pause leaves it running so the list can still fill in
        // while the fragment is paused.
        if (response != null && response.isExecuted()) {
            response.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //don't do anything when paused
    }

    @Override
    public void onResume() {
        super.onResume();
        //don't do anything when resumed
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu below is called and the search action is added.
        setHasOptionsMenu(true);
        ((GenralActivity) getActivity()).Uncheckmenuitem();
        ((GenralActivity) getActivity()).disableFabadd();
        ((GenralActivity) getActivity()).disableFabhome();
        ((GenralActivity) getActivity()).disableCollapse();
        Bundle bundle = getArguments();
        catname = getString(R.string.categories);
        catid = 8000;
        // A null bundle marks the top-level list: it checks the cats menu item here, and the same
        // null test later picks MC_TYPE and MainCatsAdapter.
        if (bundle != null) {
            if (bundle.getString("cname") != null)
                catname = bundle.getString("cname");
            if (bundle.getString("cid") != null)
                catid = Integer.valueOf(bundle.getString("cid"));
        } else {
            ((GenralActivity) getActivity()).CheckMenuitem(R.id.cats);
        }
        View view = inflater.inflate(R.layout.fragment_cats, container, false);
        getActivity().setTitle(catname);
        mAdView = (AdView) view.findViewById(R.id.adViewcats);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A new ad request is made each time the view is created.
        mAdView.loadAd(adRequest);
        initViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        try {
            // Any exception while wiring the search view is printed, and the menu keeps its
            // inflated search item.
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(getActivity().SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // adapter is null until the first successful response, so queries typed before
                    // the list loads are ignored.
                    if (adapter != null)
                        adapter.getFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering runs on every text change, not just on submit.
                    if (adapter != null)
                        adapter.getFilter().filter(newText);
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initViews(View view) {
        apppref = new AppSharedPreference(getActivity().getApplicationContext());
        // The overlay, progress bar, message and reload button are looked up in the activity's
        // layout, not this fragment's view.
        loading_overlay = (LinearLayout) getActivity().findViewById(R.id.loading_overlay);
        progress = (ProgressBar) getActivity().findViewById(R.id.progBar);
        load_msg = (TextView) getActivity().findViewById(R.id.load_msg);
        btn_reload = (AppCompatButton) getActivity().findViewById(R.id.btn_reload);
        btn_reload.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.card_recycler_view);
        // Tells the RecyclerView that adapter content changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        loadcat(catid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                loadcat(catid);
                break;
        }
    }

    private void loadcat(Integer cat) {
        try {
            // Exceptions here are swallowed so the request is still sent.
            loading_overlay.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            load_msg.setText(getString(R.string.loading));
            // The reload button stays hidden while loading and is shown again only in onFailure.
            btn_reload.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        UserData user = new UserData();
        MiscData msc = new MiscData();
        user.setUId(apppref.GetUserid());
        user.setUserName(apppref.GetUseruname());
        user.setPassword(apppref.GetUserpass());
        user.setLangcode(apppref.GetLang());
        user.setCity(apppref.GetCity());
        // The category id goes in the MiscData part; for the top-level list this is the 8000
        // default unless "cid" was given.
        msc.setCatid(cat);
        ServerRequest request = new ServerRequest();
        request.setOperation(DATA_OPRTATION);
        request.setParent(CATS_TYPE);
        request.setSubType(getArguments() == null ? MC_TYPE : SC_TYPE);
        request.setUser(user);
        request.setMisc(msc);
        // Each call to loadcat overwrites this field, so onDestroy cancels only the latest
        // request.
        response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> res) {
                ServerResponse resp = res.body();
                try {
                    if (resp.getResult().equals(SUCCESS)) {
                        loading_overlay.setVisibility(View.GONE);
                        data = new ArrayList<>(Arrays.asList(resp.getCats()));
                        // Each success builds a new adapter, replacing the previous list; the
                        // search filter then acts on this new one.
                        adapter = getArguments() == null ? new MainCatsAdapter(getActivity(), data) : new SubCatsAdapter(getActivity(), data);
                        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
                    } else {
                        loading_overlay.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        // The reload button is not shown on this path, so this message offers no
                        // retry.
                        load_msg.setText(resp.getMessage());
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, including a null body, is treated
                    // like a network failure.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                try {
                    progress.setVisibility(View.GONE);
                    // The overlay stays visible here, showing the message and the reload button
                    // that calls loadcat again.
                    load_msg.setText(getString(R.string.internetcheck));
                    btn_reload.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
    }
}
