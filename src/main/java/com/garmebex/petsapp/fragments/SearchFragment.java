/*
 * Search form with a free-text query, a city spinner and a category spinner, which opens
 * ItemsListFragment with the choices as string arguments. Cities come from string resources behind
 * an "all cities" entry with id 500. Categories are fetched from the server using the stored
 * credentials and get an "all categories" entry with id 8000 in front. The catid and cityid fields
 * start at those ids and are updated by the spinner listeners before SubmitSearch reads them. The
 * category call is kept in a field so onPause and onDestroy can cancel it and onResume can start
 * it again.
 */
package com.garmebex.petsapp.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmebex.petsapp.GenralActivity;
import com.garmebex.petsapp.R;
import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.models.CatData;
import com.garmebex.petsapp.models.CityData;
import com.garmebex.petsapp.models.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.BASE_URL;
import static com.garmebex.petsapp.models.Constants.CATS_TYPE;
import static com.garmebex.petsapp.models.Constants.DATA_OPRTATION;
import static com.garmebex.petsapp.models.Constants.SC_TYPE;
import static com.garmebex.petsapp.models.Constants.SUCCESS;

public class SearchFragment extends Fragment implements View.OnClickListener {
    private AppSharedPreference apppref;
    private EditText et_searchq;
    private AppCompatButton btn_search;
    private TextView tv_login;
    private Spinner cityselect, catselect;
    /**
     * The defaults match the ids of the "all" entries, so searching without touching either
     * spinner targets category 8000 and city 500.
     */
    private Integer catid = 8000, cityid = 500;
    /**
     * Holds the most recent category request so the lifecycle callbacks below can cancel it.
     */
    private Call<ServerResponse> response;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isExecuted is true once loadcats has enqueued the call, so only a call that has been
        // started is cancelled.
        if (response != null && response.isExecuted()) {
            response.cancel();
            if (response.isCanceled())
                Log.d("Retrofit", "was excuted and canceld");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause also hits a call that already delivered; onResume therefore checks
        // whether the spinner got its adapter before reloading.
        if (response != null && response.isExecuted()) {
            response.cancel();
            if (response.isCanceled())
                Log.d("Retrofit", "was excuted and canceld");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cancels the category request; one cancelled before it filled the spinner runs again.
        if (response != null && response.isCanceled() && catselect.getAdapter() == null)
            loadcats();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((GenralActivity) getActivity()).disableCollapse();
        ((GenralActivity) getActivity()).Uncheckmenuitem();
        ((GenralActivity) getActivity()).CheckMenuitem(R.id.search);
        ((GenralActivity) getActivity()).disableFabadd();
        ((GenralActivity) getActivity()).enableFabhome();
        // Removes the "search" back-stack entry added by SubmitSearch, together with any entries
        // above it, when such an entry exists.
        getFragmentManager().popBackStack("search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        getActivity().setTitle(getString(R.string.search));
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        apppref = new AppSharedPreference(getActivity().getApplicationContext());
        btn_search = (AppCompatButton) view.findViewById(R.id.btn_search);
        et_searchq = (EditText) view.findViewById(R.id.et_searchq);
        // The Done key only hides the keyboard and does not submit; returning false for other
        // actions leaves them to default handling.
        et_searchq.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    GenralActivity.hideKeyboard(getActivity());
                    handled = true;
                }
                return handled;
            }
        });
        cityselect = (Spinner) view.findViewById(R.id.cityselect);
        catselect = (Spinner) view.findViewById(R.id.catselect);
        // Cities load synchronously, while loadcats only enqueues a request, so the category
        // spinner stays empty until the reply arrives.
        loadcities();
        loadcats();
        btn_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                String searchq;
                searchq = et_searchq.getText().toString();
                GenralActivity.hideKeyboard(getActivity());
                // Only the query is required; catid and cityid always hold a value because of
                // their defaults.
                if (!searchq.isEmpty()) {
                    SubmitSearch(searchq, catid, cityid);
                } else {
                    Snackbar.make(getView(), getString(R.string.fieldsempty), Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * All values are passed as strings; e.g. query "dog" with no spinner change gives type
     * "search", searchq "dog", cid "8000" and cityid "500".
     */
    private void SubmitSearch(String searchq, Integer category, Integer city) {
        Bundle bundle = new Bundle();
        Fragment search = new ItemsListFragment();
        bundle.putString("type", "search");
        bundle.putString("searchq", searchq);
        bundle.putString("cid", String.valueOf(category));
        bundle.putString("cityid", String.valueOf(city));
        search.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_frame, search);
        // Named "search" so back returns to this form, and so onCreateView can pop the entry by
        // that name.
        ft.addToBackStack("search");
        ft.commit();
    }

    private void loadcities() {
        ArrayList<CityData> cityList = new ArrayList<>();
        String name = getString(R.string.allcities);
        // The "all cities" entry sits at position 0, so its id 500 matches the cityid default.
        cityList.add(new CityData(500, name));
        String cityname;
        String resourceString;
        // Same resource loop as on the register screen: ids 2 to 27, making 27 entries in all with
        // the "all" entry.
        for (int n = 2; n < 28; n++) {
            cityname = String.format(Locale.ENGLISH, "city_%d", n);
            resourceString = GenralActivity.getResourceString(cityname, getActivity());
            cityList.add(new CityData(n, resourceString));
        }
        ArrayAdapter<CityData> adapter =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityList);
        cityselect.setAdapter(adapter);

        cityselect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CityData city = (CityData) parent.getSelectedItem();
                cityid = city.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void loadcats() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        UserData user = new UserData();
        // The stored user id, username, password and language go with the request in place of a
        // separate session token.
        user.setUId(apppref.GetUserid());
        user.setUserName(apppref.GetUseruname());
        user.setPassword(apppref.GetUserpass());
        user.setLangcode(apppref.GetLang());
        ServerRequest request = new ServerRequest();
        request.setOperation(DATA_OPRTATION);
        request.setParent(CATS_TYPE);
        request.setSubType(SC_TYPE);
        request.setUser(user);
        // Assigned before enqueue so onPause or onDestroy can cancel this exact call.
        response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> res) {
                ServerResponse resp = res.body();
                try {
                    // A null body throws here and is swallowed by the catch, as is any non-success
                    // result, leaving the category spinner without an adapter.
                    if (resp.getResult().equals(SUCCESS)) {
                        ArrayList<CatData> catList = new ArrayList<>();
                        // The returned array is copied into a new list and never reassigned, so
                        // the null check below always passes.
                        ArrayList<CatData> data = new ArrayList<>(Arrays.asList(resp.getCats()));
                        // The "all categories" entry goes first, so position 0 has id 8000,
                        // matching the catid default.
                        catList.add(new CatData(8000, getString(R.string.allcats)));
                        if (data != null) {
                            for (int i = 0; i < data.size(); i++) {
                                // Each returned category is rebuilt from just its id and name.
                                catList.add(new CatData(data.get(i).getId(), data.get(i).getName()));
                            }
                        }
                        ArrayAdapter<CatData> adapter =
                                new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, catList);
                        catselect.setAdapter(adapter);
                        catselect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                CatData cat = (CatData) parent.getSelectedItem();
                                catid = cat.getId();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Failure is only logged; the spinner stays without an adapter and catid keeps its
                // 8000 default.
                Log.d("iTechnology", "failed");
            }
        });
    }
}
