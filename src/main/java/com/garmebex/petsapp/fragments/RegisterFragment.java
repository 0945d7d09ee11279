/*
 * Registration screen. It hides the activity's bar and floating buttons, fills a city spinner from
 * string resources, and on the register tap checks that all four fields are non-empty before
 * sending a register request through Retrofit. That request carries the spinner's selected city id
 * and the stored language code. On success the server's copy of the user is saved in
 * AppSharedPreference and the hosting GenralActivity is asked to go home, refresh its header and
 * send its token. Other results show a snackbar. The cityid field is written by the spinner
 * listener and read when the request is built.
 */
package com.garmebex.petsapp.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmebex.petsapp.GenralActivity;
import com.garmebex.petsapp.R;
import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.models.CityData;
import com.garmebex.petsapp.models.UserData;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.BASE_URL;
import static com.garmebex.petsapp.models.Constants.LOGIN_FORM;
import static com.garmebex.petsapp.models.Constants.PENDING;
import static com.garmebex.petsapp.models.Constants.REGISTER_OPERATION;
import static com.garmebex.petsapp.models.Constants.SUCCESS;

/**
 * Also serves as click listener for both the register button and the login link, dispatching on
 * the clicked view's id.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    private AppCompatButton btn_register;
    private TextView tv_login;
    private EditText et_name, et_phone, et_email, et_password;
    private Spinner cityselect;
    private AppSharedPreference apppref;
    /**
     * Null until the spinner's selection listener first runs; registerProcess sends whatever value
     * it holds at that moment.
     */
    private Integer cityid;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((GenralActivity) getActivity()).getSupportActionBar().hide();
        ((GenralActivity) getActivity()).disableFabadd();
        ((GenralActivity) getActivity()).disableFabhome();
        ((GenralActivity) getActivity()).disableCollapse();
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The preference helper is built from the application context, not the activity.
        apppref = new AppSharedPreference(getActivity().getApplicationContext());
        btn_register = (AppCompatButton) view.findViewById(R.id.btn_register);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_password = (EditText) view.findViewById(R.id.et_password);
        cityselect = (Spinner) view.findViewById(R.id.cityselect);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        // The spinner is filled synchronously from resources, so it already has items before any
        // click can arrive.
        loadcities();
        btn_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                String name, phone, email, password;
                name = et_name.getText().toString();
                phone = et_phone.getText().toString();
                email = et_email.getText().toString();
                password = et_password.getText().toString();
                // The keyboard is hidden on every register tap, whether or not the fields pass the
                // check.
                GenralActivity.hideKeyboard(getActivity());
                // Only empty strings are rejected, so a field holding just spaces passes; e.g. a
                // name of " " still reaches registerProcess.
                if (!name.isEmpty() && !phone.isEmpty() && !email.isEmpty() && !password.isEmpty()) {
                    // The progress bar shown here is hidden again in onResponse, or in onFailure
                    // for network errors and missing results.
                    progress.setVisibility(View.VISIBLE);
                    registerProcess(name, phone, email, password);
                } else {
                    Snackbar.make(getView(), getString(R.string.fieldsempty), Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_login:
                goToLogin();
                break;
        }
    }

    private void loadcities() {
        ArrayList<CityData> cityList = new ArrayList<>();
        String cityname;
        String resourceString;
        // n runs from 2 to 27 inclusive, giving 26 cities whose id equals n; e.g. the first entry
        // reads resource "city_2" with id 2.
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
                // The selected item is read back from the adapter, so cityid always equals the id
                // of the CityData at the chosen row.
                CityData city = (CityData) parent.getSelectedItem();
                cityid = city.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void registerProcess(String name, String phone, String email, String password) {
        try {
            // A new Retrofit instance is built per attempt; the Gson converter turns the
            // ServerRequest into the JSON body and the reply into a ServerResponse.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RequestInterface requestInterface = retrofit.create(RequestInterface.class);
            UserData user = new UserData();
            user.setName(name);
            user.setPhone(phone);
            user.setEmail(email);
            // cityid is passed through as an Integer and may still be null here.
            user.setCity(cityid);
            user.setLangcode(apppref.GetLang());
            user.setPassword(password);
            ServerRequest request = new ServerRequest();
            request.setOperation(REGISTER_OPERATION);
            request.setUser(user);

            // enqueue runs the call off the main thread; Retrofit on Android delivers onResponse
            // and onFailure back on the main thread.
            Call<ServerResponse> response = requestInterface.operation(request);
            response.enqueue(new Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, Response<ServerResponse> res) {
                    // Hiding the progress bar first means every branch below leaves it hidden.
                    progress.setVisibility(View.GONE);
                    ServerResponse resp = res.body();
                    // body() is null for non-2xx responses, so such replies end up in the else
                    // branch and show the connection message.
                    String result = resp != null ? resp.getResult() : null;
                    try {
                        if (result != null) {

                            if (resp.getResult().equals(SUCCESS)) {
                                Snackbar.make(getView(), getString(R.string.registersuccess), Snackbar.LENGTH_LONG).show();
                                // The stored profile comes from the server's returned user, not
                                // from the values typed in the form.
                                apppref.SetUserlogged(true);
                                apppref.SetUserid(resp.getUser().getUId());
                                apppref.SetUsername(resp.getUser().getName());
                                apppref.SetUseremail(resp.getUser().getEmail());
                                apppref.SetUseruname(resp.getUser().getUsername());
                                apppref.SetUserpass(resp.getUser().getPassword());
                                apppref.SetUserphone(resp.getUser().getPhone());
                                apppref.SetUserpic(resp.getUser().getProfileimg());
                                // LOGIN_FORM records that this session was created through the
                                // form rather than another sign-in method.
                                apppref.SetAuthMethod(LOGIN_FORM);
                                ((GenralActivity) getActivity()).GoHome(false);
                                ((GenralActivity) getActivity()).UpdateHeader();
                                ((GenralActivity) getActivity()).SendTokenToServ();
                            } else if (resp.getResult().equals(PENDING)) {
                                Snackbar.make(getView(), getString(R.string.registerpending), Snackbar.LENGTH_LONG).show();
                            } else {
                                // Any result other than SUCCESS or PENDING shows the server's own
                                // message text.
                                Snackbar.make(getView(), resp.getMessage(), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            // A missing result reuses the failure handler with a null throwable,
                            // so the user sees the same connection message.
                            onFailure(call, null);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    try {
                        progress.setVisibility(View.GONE);
                        Snackbar.make(getView(), getString(R.string.connectioncheck), Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    private void goToLogin() {
        Fragment login = new LoginFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The transaction is not added to the back stack, so pressing back from the login screen
        // does not return here.
        ft.replace(R.id.fragment_frame, login);
        ft.commit();
    }
}
