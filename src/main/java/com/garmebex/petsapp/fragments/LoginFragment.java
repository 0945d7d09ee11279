/*
 * Handles the log-in form: both fields must be filled, and then one LOGIN_OPERATION request
 * carries the email, password and saved language. A SUCCESS reply is copied into
 * AppSharedPreference, and GenralActivity is told to go home, refresh the drawer header and send
 * the push token; other replies and failures end in a snackbar. The register link switches the
 * form for RegisterFragment.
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmebex.petsapp.GenralActivity;
import com.garmebex.petsapp.R;
import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.models.UserData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.*;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private AppCompatButton btn_login;
    private TextView tv_register;
    private EditText et_email, et_password;
    private AppSharedPreference apppref;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((GenralActivity) getActivity()).Uncheckmenuitem();
        ((GenralActivity) getActivity()).CheckMenuitem(R.id.login);
        ((GenralActivity) getActivity()).disableFabadd();
        ((GenralActivity) getActivity()).disableFabhome();
        ((GenralActivity) getActivity()).disableCollapse();
        // The chrome toggles above give a plain screen with the log-in item checked and no
        // floating buttons.
        getActivity().setTitle(getString(R.string.login));
        ((GenralActivity) getActivity()).getSupportActionBar().show();
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        apppref = new AppSharedPreference(getActivity().getApplicationContext());
        // Turned off here; GenralActivity.onBackPressed calls GoHome(true) while CanGoBack is
        // false, so Back from this form rebuilds the home screen.
        apppref.setCanBack(false);
        btn_login = (AppCompatButton) view.findViewById(R.id.btn_login);
        tv_register = (TextView) view.findViewById(R.id.tv_register);
        et_email = (EditText) view.findViewById(R.id.et_email);
        et_password = (EditText) view.findViewById(R.id.et_password);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                String email = et_email.getText().toString();
                String password = et_password.getText().toString();
                // Hidden in both branches, before any snackbar appears.
                GenralActivity.hideKeyboard(getActivity());
                // isEmpty checks length only, so a field holding only spaces counts as filled.
                if (!email.isEmpty() && !password.isEmpty()) {
                    // Shown only when a request goes out; each callback hides it again.
                    progress.setVisibility(View.VISIBLE);
                    loginProcess(email, password);
                } else {
                    Snackbar.make(getView(), getString(R.string.fieldsempty), Snackbar.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_register:
                goToRegister();
                break;
        }
    }

    private void loginProcess(String email, String password) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        UserData user = new UserData();
        user.setEmail(email);
        user.setPassword(password);
        user.setLangcode(apppref.GetLang());
        ServerRequest request = new ServerRequest();
        request.setOperation(LOGIN_OPERATION);
        request.setUser(user);
        requestInterface.operation(request).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> res) {
                progress.setVisibility(View.GONE);
                ServerResponse resp = res.body();
                // body() is null when the HTTP status is not a success, and result is then null
                // too.
                String result = resp != null ? resp.getResult() : null;
                // The catch swallows any exception, for example from Snackbar.make when the
                // fragment has left the screen and getView() returns null.
                try {
                    if (SUCCESS.equals(result)) {
                        // The user is saved before the activity calls below because UpdateHeader
                        // and SendTokenToServ read it from the preferences; GoHome(false) runs
                        // first and pops back to the existing root.
                        apppref.SetUserlogged(true);
                        apppref.SetUserid(resp.getUser().getUId());
                        apppref.SetUsername(resp.getUser().getName());
                        apppref.SetUseremail(resp.getUser().getEmail());
                        apppref.SetUseruname(resp.getUser().getUsername());
                        apppref.SetUserpass(resp.getUser().getPassword());
                        apppref.SetUserphone(resp.getUser().getPhone());
                        apppref.SetUserpic(resp.getUser().getProfileimg());
                        apppref.SetAuthMethod(LOGIN_FORM);
                        ((GenralActivity) getActivity()).GoHome(false);
                        ((GenralActivity) getActivity()).UpdateHeader();
                        ((GenralActivity) getActivity()).SendTokenToServ();
                    } else if (result != null) {
                        // A reply whose result is not SUCCESS shows the server's own message, such
                        // as the tests' "Wrong e-mail or password".
                        Snackbar.make(getView(), resp.getMessage(), Snackbar.LENGTH_LONG).show();
                    } else {
                        // A reply with no body at all is handled as a connection failure, with the
                        // same snackbar.
                        onFailure(call, null);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // The same catch covers a failure that arrives after the fragment's view is gone.
                try {
                    progress.setVisibility(View.GONE);
                    Snackbar.make(getView(), getString(R.string.connectioncheck), Snackbar.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        });
    }

    private void goToRegister() {
        Fragment register = new RegisterFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Replaced without addToBackStack, so the switch adds no back-stack entry of its own.
        ft.replace(R.id.fragment_frame, register);
        ft.commit();
    }
}
