package com.garmebex.petsapp.helpers;

import android.content.Context;
import android.util.Log;

import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.models.MiscData;
import com.garmebex.petsapp.models.UserData;

import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.*;

public class UtilitesHelper {
    private AppSharedPreference apppref;
    private boolean done = false;
    private Context context;

    public UtilitesHelper(Context context) {
        this.context = context;
        apppref = new AppSharedPreference(context);
    }

    /**
     * The request goes through Retrofit's enqueue, so this method returns the current value of
     * done without waiting for the server. The callback later sets done to true only when the body
     * is present and its result equals SUCCESS; a null body or a failure leaves it unchanged.
     */
    public boolean saveAction(Integer itemid, String type) {
        Retrofit retrofit =
                new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        // Credentials and language come from the user and session preference files, so with nobody
        // signed in the id is 0 and the strings are null.
        UserData user = new UserData();
        MiscData misc = new MiscData();
        user.setUId(apppref.GetUserid());
        user.setUserName(apppref.GetUseruname());
        user.setPassword(apppref.GetUserpass());
        user.setLangcode(apppref.GetLang());
        misc.setItemid(itemid);
        misc.setType(type);
        ServerRequest request = new ServerRequest();
        request.setOperation(DATA_OPRTATION);
        request.setParent(ACTIONSET);
        request.setUser(user);
        request.setMisc(misc);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp != null && SUCCESS.equals(resp.getResult())) {
                    done = true;
                }

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Log.d(TAG, "failed");
            }
        });
        return done;
    }

    public String ensure_has_protocol(String a_url) {

        if (!a_url.startsWith("http://") && !a_url.startsWith("https://")) {
            return "http://" + a_url;
        }

        return a_url;
    }

    public URL get_url(String a_url) throws java.net.MalformedURLException {

        URL l_url;

        try {
            l_url = new URL(a_url);
        } catch (MalformedURLException urlException) {
            l_url = new URL("http://" + a_url);
        }

        return l_url;
    }
}
