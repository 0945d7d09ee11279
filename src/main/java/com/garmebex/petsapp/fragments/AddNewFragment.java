/*
 * Screen for posting a new listing. It loads categories from the server into one spinner, fills
 * the city, currency and purpose spinners locally, lets the user pick up to five images, and sends
 * everything as one multipart upload. onViewCreated wires the views and listeners, then
 * prepareselect and loadcats fill the spinners; the selection listeners keep the chosen ids in
 * fields that PostItem later reads. The loading overlay, logo, progress bar, message and
 * reload/home buttons belong to the host activity, so loadcats restyles them and onDestroy
 * restores their look. The picked image paths in mResults are shared by the picker intent, the
 * grid adapter and the upload.
 */
package com.garmebex.petsapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garmebex.petsapp.GenralActivity;
import com.garmebex.petsapp.R;
import com.garmebex.petsapp.adapter.UploadedImagesAdapter;
import com.garmebex.petsapp.api.FileApi;
import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.Respond;
import com.garmebex.petsapp.api.RetroClient;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.models.CatData;
import com.garmebex.petsapp.models.CityData;
import com.garmebex.petsapp.models.CurrencyData;
import com.garmebex.petsapp.models.PurposeData;
import com.garmebex.petsapp.models.UserData;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.BASE_URL;
import static com.garmebex.petsapp.models.Constants.CATS_TYPE;
import static com.garmebex.petsapp.models.Constants.DATA_OPRTATION;
import static com.garmebex.petsapp.models.Constants.LOGOUT;
import static com.garmebex.petsapp.models.Constants.SC_TYPE;
import static com.garmebex.petsapp.models.Constants.SUCCESS;

/**
 * Handles clicks on its own buttons and on the activity's reload and home buttons through one
 * onClick switch on the view id.
 */
public class AddNewFragment extends Fragment implements  View.OnClickListener {
    /**
     * Request code for the image picker; onActivityResult reacts only to results that carry it.
     */
    private static final int REQUEST_CODE = 732;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three permissions are requested together, but verifyStoragePermissions checks only write
     * access before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The pending category call, kept here so onDestroy can cancel it if the screen closes before
     * the reply arrives.
     */
    private Call<ServerResponse> response;
    private UploadedImagesAdapter adapter;
    /**
     * Absolute paths of the picked images. The picker's returned list replaces it on each
     * successful pick, and PostItem reads it when uploading.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    private LinearLayout loading_overlay;
    private RecyclerView recyclerView;
    private AppCompatButton btn_home,btn_reload,btnPick,btnClrImgs,btn_add;
    private ProgressBar progress;
    private ImageView imv_sel,imv_logo;
    private TextView load_msg;
    private AppSharedPreference apppref;
    private EditText et_title,et_desc,et_location,et_phone,et_price;
    private Spinner purpselect,cityselect,catselect,curnselect;
    /**
     * Ids of the current spinner choices, written by the selection listeners and read by PostItem.
     */
    private Integer currency,cityid,purpose,catid;
    /**
     * Cancels the category request if it was enqueued, then undoes the styling loadcats put on the
     * activity's shared overlay. The background goes transparent, the message returns to the
     * primary color, the logo and home button are hidden, and the reload button goes back to
     * accent text on primary, so later screens find the default look.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Enqueued calls report isExecuted as true, so an in-flight request is cancelled here; a
        // cancelled call reaches onFailure, whose view updates are wrapped in try.
        if (response != null && response.isExecuted())
            response.cancel();
        loading_overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        load_msg.setTextColor(getResources().getColor(R.color.colorPrimary));
        imv_logo.setVisibility(View.GONE);
        btn_home.setVisibility(View.GONE);
        btn_reload.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        btn_reload.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Puts the host activity into this screen's mode before inflating: the action bar and
     * collapsing toolbar are hidden, the drawer is locked shut, the home button is on, and the add
     * button and collapsing are off. The casts require the host to be a GenralActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((GenralActivity)getActivity()).getSupportActionBar().hide();
        ((GenralActivity)getActivity()).getCollapsingToolbar().setVisibility(View.GONE);
        DrawerLayout drawer = (DrawerLayout)  getActivity().findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ((GenralActivity)getActivity()).enableFabhome();
        ((GenralActivity)getActivity()).disableFabadd();
        ((GenralActivity)getActivity()).disableCollapse();
        View view = inflater.inflate(R.layout.fragment_add_new, container, false);
        return view;
    }

    /**
     * Binds the views and listeners and fills the spinners. The local spinners are filled at once,
     * while the category spinner waits for the network reply started by loadcats.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preferences supply the user id, credentials and language for both server requests,
        // plus the stored phone number.
        apppref = new AppSharedPreference(getActivity().getApplicationContext());
        apppref.setCanBack(false);
        btnPick = (AppCompatButton) view.findViewById(R.id.btn_sel_img);
        btnClrImgs = (AppCompatButton) view.findViewById(R.id.btn_clr_img);
        btn_add = (AppCompatButton) view.findViewById(R.id.btn_add);
        recyclerView = (RecyclerView) view.findViewById(R.id.card_recycler_view);
        // These views are looked up on the activity rather than on this fragment's view, because
        // the overlay and its buttons live in the activity layout.
        loading_overlay = (LinearLayout)getActivity().findViewById(R.id.loading_overlay);
        imv_logo = (ImageView)getActivity().findViewById(R.id.imv_logo);
        progress = (ProgressBar)getActivity().findViewById(R.id.progBar);
        load_msg = (TextView)getActivity().findViewById(R.id.load_msg);
        imv_sel = (ImageView)view.findViewById(R.id.imv_images_add);
        et_title = (EditText)view.findViewById(R.id.et_title);
        et_desc = (EditText)view.findViewById(R.id.et_desc);
        et_location = (EditText)view.findViewById(R.id.et_location);
        et_phone = (EditText)view.findViewById(R.id.et_phone);
        et_price = (EditText)view.findViewById(R.id.et_price);
        btn_reload = (AppCompatButton)getActivity().findViewById(R.id.btn_reload);
        btn_home = (AppCompatButton)getActivity().findViewById(R.id.btn_home);
        btn_reload.setOnClickListener(this);
        btn_home.setOnClickListener(this);
        // Prefills the phone number from the stored profile; the user can still edit it.
        if (apppref.GetUserPhone() != null)
            et_phone.setText(apppref.GetUserPhone());
        imv_sel.setOnClickListener(this);
        btnPick.setOnClickListener(this);
        btnClrImgs.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        cityselect = (Spinner)view.findViewById(R.id.cityselect);
        catselect = (Spinner)view.findViewById(R.id.catselect);
        purpselect = (Spinner)view.findViewById(R.id.purpselect);
        curnselect = (Spinner)view.findViewById(R.id.curnselect);
        prepareselect();
        loadcats();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries the category load after a failure; loadcats hides this button again while it
            // loads.
            case R.id.btn_reload:
                loadcats();
                break;
            case R.id.btn_home:
                ((GenralActivity)getActivity()).GoHome(true);
                break;
            // mResults is the same list the adapter shows, so clearing it and notifying empties
            // the grid. The clear button is made visible only in onActivityResult, after an
            // adapter exists. The placeholder image then becomes the pick target again.
            case R.id.btn_clr_img:
                if (mResults.size() > 0) mResults.clear();
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
                imv_sel.setVisibility(View.VISIBLE);
                btnPick.setVisibility(View.GONE);
                btnClrImgs.setVisibility(View.GONE);
                break;
            case R.id.imv_images_add:
            case R.id.btn_sel_img:
                // The permission request is asynchronous, and the picker starts right after it
                // whatever the user answers.
                verifyStoragePermissions(getActivity());
                Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                // Picker settings: at most five images, the minimum-size setting 100000, a camera
                // entry, and the current paths preselected, so reopening the picker edits the
                // existing choice.
                intent.putExtra("selector_max_image_number", 5);
                intent.putExtra("selector_min_image_size", 100000);
                intent.putExtra("selector_show_camera", true);
                intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.btn_add:
                String title = et_title.getText().toString();
                String desc = et_desc.getText().toString();
                String location = et_location.getText().toString();
                String phone = et_phone.getText().toString();
                GenralActivity.hideKeyboard(getActivity());
                // Only these four fields are required. The price is read straight from its field
                // in PostItem and may be empty.
                if (!title.isEmpty() && !desc.isEmpty() && !location.isEmpty() && !phone.isEmpty())
                    PostItem(title,desc,location,phone);
                else
                    Snackbar.make(getView(),getString(R.string.req_fields),Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Builds one multipart request and sends it through the FileApi upload call: each text value
     * becomes a form part, and each picked image becomes a file part under images[]. Credentials
     * and language come from the stored preferences, and the ids come from the spinner fields. A
     * progress dialog that cannot be cancelled blocks the screen until one of the callbacks
     * dismisses it.
     */
    private void PostItem(String title,String desc,String location,String phone){
        try {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            FileApi service = RetroClient.getApiService();
            Map<String, RequestBody> map = new HashMap<>();
            MultipartBody.Part body = null;
            map.put("item_post", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(2007)));
            map.put("user_id", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(apppref.GetUserid())));
            map.put("username", RequestBody.create(MediaType.parse("multipart/form-data"), apppref.GetUseruname()));
            map.put("password", RequestBody.create(MediaType.parse("multipart/form-data"), apppref.GetUserpass()));
            map.put("langcode", RequestBody.create(MediaType.parse("multipart/form-data"), apppref.GetLang()));
            map.put("city", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(cityid)));
            map.put("category", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(catid)));
            map.put("currency", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(currency)));
            map.put("price", RequestBody.create(MediaType.parse("multipart/form-data"), et_price.getText().toString()));
            map.put("purpose", RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(purpose)));
            map.put("title", RequestBody.create(MediaType.parse("multipart/form-data"), title));
            map.put("desc", RequestBody.create(MediaType.parse("multipart/form-data"), desc));
            map.put("location", RequestBody.create(MediaType.parse("multipart/form-data"), location));
            map.put("phone", RequestBody.create(MediaType.parse("multipart/form-data"), phone));
            // Each path becomes a file body that OkHttp reads when the request is written. With an
            // empty list, only the text parts are sent.
            if (mResults != null) {
                int i =0;
                for (String picturePath :mResults){
                    ++i;
                    // The key is built from the file name alone, so /sdcard/DCIM/a.jpg yields
                    // name="images[]"; filename="a.jpg". Two picked files with the same name
                    // produce the same key, and only the later one stays in the HashMap.
                    File file = new File(picturePath);
                    RequestBody fb = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // the part name carries the filename so each image is sent as a file upload
                    map.put("images[]\"; filename=\"" + file.getName(), fb);
                }
            }
            // Retrofit runs the upload off the main thread and delivers the callbacks back on it,
            // so they can touch views.
            Call<Respond> resultCall = service.uploadImage(map, body);
            resultCall.enqueue(new Callback<Respond>() {
                @Override
                public void onResponse(Call<Respond> call, Response<Respond> response) {
                    // Exceptions here are swallowed, for example when the fragment has been
                    // detached and getActivity or getView returns null.
                    try {
                        progressDialog.dismiss();
                        // Any HTTP success sends the user home, whether or not the body flags an
                        // error. Only a non-2xx status keeps them on the form with their input
                        // intact.
                        if (response.isSuccessful()){
                            if (response.body().getError())
                                Toast.makeText(getActivity(),getString(R.string.info_submited_error), Toast.LENGTH_LONG).show();
                            else {
                                Snackbar.make(getView(), getString(R.string.info_submited_success), Snackbar.LENGTH_LONG).show();
                            }
                            ((GenralActivity)getActivity()).GoHome(true);
                        }
                        else
                            Toast.makeText(getActivity(),R.string.connectioncheck,Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) { }
                }
                @Override
                public void onFailure(Call<Respond> call, Throwable t) {
                    // The dialog is dismissed outside the try, so it closes even if showing the
                    // toast throws.
                    progressDialog.dismiss();
                    try {
                        Toast.makeText(getActivity(),R.string.connectioncheck,Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) { }
                }
            });
        }catch (Exception ignored){}
    }

    /**
     * On a successful pick, replaces mResults with the returned paths and builds a new adapter and
     * a three-column grid around that list. It then swaps the placeholder for the grid and shows
     * the pick and clear buttons. A cancelled pick leaves the current selection untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mResults = data.getStringArrayListExtra("selector_results");
            assert mResults != null;
            adapter = new UploadedImagesAdapter(getActivity().getApplicationContext(), mResults);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            imv_sel.setVisibility(View.GONE);
            btnPick.setVisibility(View.VISIBLE);
            btnClrImgs.setVisibility(View.VISIBLE);
        }
        // Every result is passed to super, including ones this fragment handles.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Checks only write access, and when it is missing requests all three permissions at once. It
     * returns immediately, without waiting for the user's answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }
    }
    /**
     * Fills the city, currency and purpose spinners from string resources looked up by generated
     * names, with each item keeping its numeric id. Each listener copies the chosen id into its
     * field for PostItem.
     */
    private void prepareselect(){
        ArrayList<CityData> cityList = new ArrayList<>();
        ArrayList<CurrencyData> currencylist = new ArrayList<>();
        ArrayList<PurposeData> purposelist = new ArrayList<>();
        // Cities use ids 2 through 27 (26 entries), from resources city_2 to city_27. The id sent
        // is i itself, not the list position, so position 0 maps to id 2.
        for (int i=2;i<28;i++){
            // Locale.ENGLISH keeps the digits in the resource names ASCII whatever the device
            // locale.
            String cityname = String.format(Locale.ENGLISH,"city_%d",i);
            cityList.add(new CityData(i,GenralActivity.getResourceString(cityname,getActivity())));
        }
        ArrayAdapter<CityData> cityadapter = new ArrayAdapter<CityData>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityList);
        cityselect.setAdapter(cityadapter);
        cityselect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CityData city = (CityData) parent.getSelectedItem();
                cityid = city.getId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Two currencies with ids 1 and 2, from currency_1 and currency_2.
        for (int i=1;i<3;i++){
            String currencyname = String.format(Locale.ENGLISH,"currency_%d",i);
            currencylist.add(new CurrencyData(i,GenralActivity.getResourceString(currencyname,getActivity())));
        }
        ArrayAdapter<CurrencyData> curnadapter = new ArrayAdapter<CurrencyData>(getActivity(), android.R.layout.simple_spinner_dropdown_item, currencylist);
        curnselect.setAdapter(curnadapter);
        curnselect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CurrencyData curn = (CurrencyData) parent.getSelectedItem();
                currency = curn.getId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Three purposes with ids 1 to 3, from purpose_1 to purpose_3.
        for (int i=1;i<4;i++){
            String purposename = String.format(Locale.ENGLISH,"purpose_%d",i);
            purposelist.add(new PurposeData(i,GenralActivity.getResourceString(purposename,getActivity())));
        }
        ArrayAdapter<PurposeData> purpapter = new ArrayAdapter<PurposeData>(getActivity(), android.R.layout.simple_spinner_dropdown_item, purposelist);
        purpselect.setAdapter(purpapter);
        purpselect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PurposeData purp = (PurposeData) parent.getSelectedItem();
                purpose = purp.getId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Shows the activity's full loading overlay, then asks the server for the category list with
     * the stored user's credentials and fills the category spinner from the reply. SUCCESS hides
     * the overlay and enables the home button, and LOGOUT hands over to the activity's Logout. Any
     * other result shows the server's message with only a home button. A missing body or result,
     * or a network failure, shows the internet-check message with reload and home.
     */
    private void loadcats(){
        // The styling is wrapped in try, so a failure while restyling the activity views skips the
        // rest of the styling but still sends the request.
        try {
            ((GenralActivity) getActivity()).disableFabhome();
            loading_overlay.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            load_msg.setTextColor(getResources().getColor(R.color.white));
            imv_logo.setVisibility(View.VISIBLE);
            btn_reload.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            btn_reload.setTextColor(getResources().getColor(R.color.colorPrimary));
            loading_overlay.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            load_msg.setText(getString(R.string.loading));
            btn_reload.setVisibility(View.GONE);
            btn_home.setVisibility(View.GONE);
        }
        catch (Exception ignored){}
        // A new Retrofit instance with Gson conversion is built on every load, including reloads.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        UserData user = new UserData();
        user.setUId(apppref.GetUserid());
        user.setUserName(apppref.GetUseruname());
        user.setPassword(apppref.GetUserpass());
        user.setLangcode(apppref.GetLang());
        ServerRequest request = new ServerRequest();
        request.setOperation(DATA_OPRTATION);
        request.setParent(CATS_TYPE);
        request.setSubType(SC_TYPE);
        request.setUser(user);
        // Stored in the field so onDestroy can cancel it; a reload replaces it with the new call.
        response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, retrofit2.Response<ServerResponse> response) {
                // The body is null when the HTTP status is an error, so the result is read only if
                // a body exists.
                ServerResponse resp = response.body();
                String result = resp != null ? resp.getResult() : null;
                try {
                    // A reply without a result (an error status leaves no body) is shown as a
                    // failure, with reload and home.
                    if (result != null) {
                        if (resp.getResult().equals(SUCCESS)) {
                            ((GenralActivity) getActivity()).enableFabhome();
                            loading_overlay.setVisibility(View.GONE);
                            ArrayList<CatData> catList = new ArrayList<>();
                            // Each entry is copied into a new CatData that keeps only its id and
                            // name, in the order the server sent them.
                            ArrayList<CatData> data = new ArrayList<>(Arrays.asList(resp.getCats()));
                            if (data != null) {
                                for (int i = 0; i < data.size(); i++)
                                    catList.add(new CatData(data.get(i).getId(), data.get(i).getName()));
                            }
                            ArrayAdapter<CatData> adapter = new ArrayAdapter<CatData>(getActivity(), android.R.layout.simple_spinner_dropdown_item, catList);
                            catselect.setAdapter(adapter);
                            // Like the local spinners, this listener stores the chosen category id
                            // in catid for PostItem.
                            catselect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    CatData cat = (CatData) parent.getSelectedItem();
                                    catid = cat.getId();
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {}
                            });
                        } else {
                            if (resp.getResult().equals(LOGOUT))
                                ((GenralActivity) getActivity()).Logout();
                            else {
                                // The reload button stays hidden here, so after a server-side
                                // error only going home is offered.
                                btn_home.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                load_msg.setText(resp.getMessage());
                            }
                        }
                    } else
                        onFailure(call, null);
                }
                catch (Exception ignored){}
            }
            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                try {
                    progress.setVisibility(View.GONE);
                    load_msg.setText(getString(R.string.internetcheck));
                    btn_reload.setVisibility(View.VISIBLE);
                    btn_home.setVisibility(View.VISIBLE);
                }
                catch (Exception ignored){}
            }
        });
    }

}
