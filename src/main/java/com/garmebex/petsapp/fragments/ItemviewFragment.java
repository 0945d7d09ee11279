/*
 * Shows one listing's details inside the host GenralActivity. On every resume, Getdata builds a
 * ServerRequest from the stored credentials and the item id and enqueues it through Retrofit. Its
 * callback fills the text fields, the toolbar image, the album pager with its dot indicators, the
 * share intent and the favourite button. On failure it turns the activity's loading overlay into
 * an error screen with reload and home buttons. The phone number is fetched only when the phone
 * fab is tapped (getItemPhone), which then opens a fab menu for dial, SMS and copy. Many of the
 * views belong to the activity's layout, so onPause and onDestroy reset them, detach the pager,
 * cancel the call held in response and stop the interstitial runnable.
 */
package com.garmebex.petsapp.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.ShareActionProvider;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garmebex.petsapp.GenralActivity;
import com.garmebex.petsapp.R;
import com.garmebex.petsapp.adapter.ImagesPagerAdapter;
import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.helpers.UtilitesHelper;
import com.garmebex.petsapp.models.Images;
import com.garmebex.petsapp.models.ItemData;
import com.garmebex.petsapp.models.MiscData;
import com.garmebex.petsapp.models.UserData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import klogi.com.RtlViewPager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.ACTIONGET;
import static com.garmebex.petsapp.models.Constants.BASE_URL;
import static com.garmebex.petsapp.models.Constants.DATA_OPRTATION;
import static com.garmebex.petsapp.models.Constants.ITEMS_S_TYPE;
import static com.garmebex.petsapp.models.Constants.ITEMS_TYPE;
import static com.garmebex.petsapp.models.Constants.LOGOUT;
import static com.garmebex.petsapp.models.Constants.SUCCESS;

public class ItemviewFragment extends Fragment implements View.OnClickListener {

    private TextView tv_desc;
    private TextView tv_cat;
    private TextView tv_time;
    private TextView tv_price;
    private TextView tv_location;
    private TextView tv_purp;
    private TextView tv_add_by;
    private TextView tv_more_u;
    private TextView tv_views;
    private TextView tv_itemtitle;
    private AppCompatButton btn_reload;
    private AppCompatButton btn_home;
    private Button btn_fav;
    private LinearLayout loading_overlay;
    private FloatingActionButton fabcall;
    private FloatingActionButton fabsms;
    private FloatingActionButton fabcopy;
    private FloatingActionButton fabphhead;
    private FloatingActionMenu fabmenu;
    private ImageView imv_logo;
    private TextView load_msg;
    private ProgressBar progress;
    /**
     * Holds the most recently enqueued call, either the item load or the phone fetch, so that
     * onPause and onDestroy can cancel it; each new request overwrites it.
     */
    private Call<ServerResponse> response;
    private AppSharedPreference apppref;
    private UtilitesHelper utilites;
    private String itemtitle;
    /**
     * Parsed from the "itemid" argument string in onCreateView; stays 0 if the argument is absent,
     * and Getdata then requests item 0.
     */
    private int itemid;
    /**
     * Set from the loaded item only when the server sends a nonzero user id.
     */
    private int userid = 0;
    private ItemData iteminfo;
    /**
     * 0 means the item is not a favourite; any other value means it is. Set from the server on
     * each load and flipped locally when the button is tapped.
     */
    private int favstate;
    /**
     * Null until a phone request succeeds; the call, SMS and copy fabs all read it.
     */
    private String itemphone;
    /**
     * Progress maximum applied to the phone fab; the fab is only ever put in indeterminate mode
     * here.
     */
    private int mMaxProgress = 100;
    private ImageView collapseimg;
    private ViewPager mViewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots = null;
    private ImagesPagerAdapter PagerAdapter;
    /**
     * Album images backing the pager adapter; created in onActivityCreated and cleared and
     * refilled by each successful load.
     */
    private ArrayList<Images> data;
    private ViewPager.OnPageChangeListener PagerOnChange;
    /**
     * Once true, this fragment instance never asks the activity for another interstitial, even
     * though the runnable keeps rescheduling itself.
     */
    private boolean adshown = false;
    /**
     * Created when the fragment object is constructed and used to post the interstitial runnable
     * with a delay.
     */
    private Handler handler = new Handler();
    private ShareActionProvider mShareActionProvider;
    private MenuItem shareItem;
    private AdView mAdView;

    @Override
    public void onDestroy() {
        // The overlay, logo, reload and home buttons, pager and dots live in the activity's layout
        // and outlive this fragment, so their loading-screen styling from Getdata is undone here.
        super.onDestroy();
        ((GenralActivity) getActivity()).disableCollapse();
        loading_overlay.setBackgroundColor(getResources().getColor((android.R.color.transparent)));
        load_msg.setTextColor(getResources().getColor(R.color.colorPrimary));
        imv_logo.setVisibility(View.GONE);
        btn_home.setVisibility(View.GONE);
        btn_reload.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        btn_reload.setTextColor(getResources().getColor(R.color.colorAccent));
        dotsLayout.removeAllViews();
        mViewPager.removeAllViews();
        mViewPager.removeOnPageChangeListener(PagerOnChange);
        mViewPager.setAdapter(null);
        PagerAdapter = null;
        // A call counts as executed once it has been enqueued, so only a request that was actually
        // started is cancelled.
        if (response != null && response.isExecuted()) {
            response.cancel();
        }
        // Removes any pending run of the interstitial runnable so it cannot fire after the
        // fragment is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onPause() {
        // Performs the same reset as onDestroy. Because onResume calls Getdata again, the adapter,
        // pager listener and dots are rebuilt on every return to the screen.
        super.onPause();
        ((GenralActivity) getActivity()).disableCollapse();
        loading_overlay.setBackgroundColor(getResources().getColor((android.R.color.transparent)));
        load_msg.setTextColor(getResources().getColor(R.color.colorPrimary));
        imv_logo.setVisibility(View.GONE);
        btn_home.setVisibility(View.GONE);
        btn_reload.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        btn_reload.setTextColor(getResources().getColor(R.color.colorAccent));
        dotsLayout.removeAllViews();
        mViewPager.removeAllViews();
        mViewPager.removeOnPageChangeListener(PagerOnChange);
        mViewPager.setAdapter(null);
        PagerAdapter = null;
        if (response != null && response.isExecuted()) {
            response.cancel();
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the item each time the fragment becomes visible, using the id read from the
        // arguments.
        Getdata(itemid);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu, and the share item
        // would never exist.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments arrive as strings; Integer.valueOf throws NumberFormatException if "itemid" is
        // not numeric.
        View view = inflater.inflate(R.layout.fragment_itemiew, container, false);
        Bundle data = getArguments();
        if (data != null) {
            if (data.getString("itemtitle") != null)
                itemtitle = getArguments().getString("itemtitle");
            if (data.getString("itemid") != null)
                itemid = Integer.valueOf(getArguments().getString("itemid"));

        }
        // Requests a banner ad for the fragment's own ad view with a default request.
        mAdView = (AdView) view.findViewById(R.id.adViewinsideitem);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // initViews must run here, because onActivityCreated, which runs next, registers listeners
        // on the fabmenu found by it.
        initViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share, menu);

        // The share item stays hidden until a loaded item has a URL; the provider is kept so that
        // the Getdata callback can attach the intent later.
        shareItem = menu.findItem(R.id.action_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        shareItem.setVisible(false);

    }

    /**
     * Builds a plain-text ACTION_SEND intent. The subject is the item title, and the text is the
     * site address, a language prefix and the item's URL path. The prefix defaults to "ar/" when
     * no language is stored, so a stored "en" yields "en/" followed by the path. With no item
     * loaded, the intent carries no extras.
     */
    private Intent getShareIntent() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        if (iteminfo != null) {
            String langurl = "ar/";
            if (apppref.GetLang() != null) {
                langurl = apppref.GetLang() + "/";
            }
            if (iteminfo.getTitle() != null) {
                share.putExtra(Intent.EXTRA_SUBJECT, iteminfo.getTitle());
            }
            if (iteminfo.getUrl() != null) {
                share.putExtra(Intent.EXTRA_TEXT, "https://www.marketplace.example/" + langurl + iteminfo.getUrl());
            }
        }
        return share;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((GenralActivity) getActivity()).disableFabadd();
        ((GenralActivity) getActivity()).getCollapsingToolbar().setTitle(itemtitle);
        // Created here, before onResume triggers the first load, because the load callback clears
        // and refills this list.
        data = new ArrayList<>();

        // Redraws the dot indicators whenever a new album page is selected. The listener is added
        // in the load callback only when an album exists, and removed in onPause and onDestroy.
        PagerOnChange = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };


        // When the menu closes, it is hidden and the single phone fab returns. The next tap
        // therefore goes through getItemPhone again and refetches the number.
        fabmenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (!opened) {

                    fabmenu.hideMenu(true);
                    fabphhead.show(true);
                    fabmenu.close(true);
                }

            }
        });
        // Tapping the menu while it is open closes it, which also triggers the toggle listener
        // above.
        fabmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fabmenu.isOpened()) {
                    fabmenu.close(true);
                }
            }
        });


    }

    /**
     * Looks up views and wires click handlers. Most lookups go through the activity, not the
     * fragment view v, so they reach shared widgets such as the overlay, the fabs and the pager.
     * Only the detail text fields and the favourite button come from this fragment's layout.
     */
    private void initViews(View v) {
        apppref = new AppSharedPreference(getActivity().getApplicationContext());
        utilites = new UtilitesHelper(getActivity().getApplicationContext());
        collapseimg = (ImageView) getActivity().findViewById(R.id.backdrop);
        // Hidden until a loaded item supplies an image.
        collapseimg.setVisibility(View.GONE);
        mViewPager = (RtlViewPager) getActivity().findViewById(R.id.pager_container);
        // Hidden until a loaded item has an album.
        mViewPager.setVisibility(View.GONE);
        dotsLayout = (LinearLayout) getActivity().findViewById(R.id.layoutDotspager);
        imv_logo = (ImageView) getActivity().findViewById(R.id.imv_logo);
        apppref = new AppSharedPreference(getActivity().getApplicationContext());
        loading_overlay = (LinearLayout) getActivity().findViewById(R.id.loading_overlay);
        fabmenu = (FloatingActionMenu) getActivity().findViewById(R.id.fabmenu);
        progress = (ProgressBar) getActivity().findViewById(R.id.progBar);
        load_msg = (TextView) getActivity().findViewById(R.id.load_msg);
        tv_desc = (TextView) v.findViewById(R.id.tv_desc);
        tv_itemtitle = (TextView) v.findViewById(R.id.tv_title);
        tv_cat = (TextView) v.findViewById(R.id.tv_cat);
        tv_time = (TextView) v.findViewById(R.id.tv_time);
        tv_price = (TextView) v.findViewById(R.id.tv_price);
        tv_location = (TextView) v.findViewById(R.id.tv_location);
        tv_purp = (TextView) v.findViewById(R.id.tv_purp);
        tv_add_by = (TextView) v.findViewById(R.id.tv_add_by);
        tv_more_u = (TextView) v.findViewById(R.id.tv_more_u);
        tv_views = (TextView) v.findViewById(R.id.tv_views);
        btn_reload = (AppCompatButton) getActivity().findViewById(R.id.btn_reload);
        btn_home = (AppCompatButton) getActivity().findViewById(R.id.btn_home);
        btn_fav = (Button) v.findViewById(R.id.btn_fav);
        fabcall = (FloatingActionButton) getActivity().findViewById(R.id.fab_call);
        fabsms = (FloatingActionButton) getActivity().findViewById(R.id.fab_sms);
        fabcopy = (FloatingActionButton) getActivity().findViewById(R.id.fab_copy);
        fabphhead = (FloatingActionButton) getActivity().findViewById(R.id.fab_phone);

        // Each fab gets its own listener instance; the listener tells the buttons apart by
        // comparing the clicked view with these fields.
        fabphhead.setOnClickListener(onButtonClick());
        fabcall.setOnClickListener(onButtonClick());
        fabsms.setOnClickListener(onButtonClick());
        fabcopy.setOnClickListener(onButtonClick());
        fabphhead.setMax(mMaxProgress);

        // The fragment's own onClick handles reload, home, favourite and the "more by this user"
        // link.
        btn_reload.setOnClickListener(this);
        btn_home.setOnClickListener(this);
        btn_fav.setOnClickListener(this);
        tv_more_u.setOnClickListener(this);

    }


    /**
     * Calls showInterstal and then reposts itself every 5000 ms until removeCallbacks stops it.
     * After the first run only the reposting has any effect, because adshown is already true.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showInterstal();
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Asks the host activity for an interstitial at most once per fragment instance.
     */
    private void showInterstal() {
        if (!adshown) {
            adshown = true;
            ((GenralActivity) getActivity()).showInterstitial();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload: {

                // Retries the same item id after a failed load.
                Getdata(itemid);

                break;
            }
            case R.id.btn_home: {
                ((GenralActivity) getActivity()).GoHome(true);
                break;
            }
            // Records the "fav" action through UtilitesHelper, then flips the label and favstate
            // at once without waiting for a server reply. A nonzero state becomes 0, and 0 becomes
            // 1.
            case R.id.btn_fav: {
                /**
                 * save sync action
                 * */

                utilites.saveAction(itemid, "fav");

                if (favstate == 0) {
                    btn_fav.setText(R.string.rmvfavbtn);
                    favstate = 1;
                    Toast.makeText(getActivity(), getString(R.string.addedfav), Toast.LENGTH_SHORT).show();
                } else {
                    btn_fav.setText(R.string.addfavbtn);
                    favstate = 0;
                    Toast.makeText(getActivity(), getString(R.string.removedfav), Toast.LENGTH_SHORT).show();
                }

                break;
            }
            // Opens the list of this user's items, passing the user name, the user id as a string
            // and the type "useritems". The transaction is added to the back stack, so Back
            // returns to this listing.
            case R.id.tv_more_u: {
                Bundle data = new Bundle();
                data.putString("cname", iteminfo.getUsername());
                data.putString("userid", Integer.toString(iteminfo.getUserid()));
                data.putString("type", "useritems");

                Fragment frag = new ItemsListFragment();
                frag.setArguments(data);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_frame, frag);
                ft.addToBackStack("navigation");
                ft.commit();
                break;
            }
            default: {

                break;
            }
        }
    }


    /**
     * Devices below Honeycomb only have the text-only android.text ClipboardManager. Newer ones
     * get a ClipData labelled "Copied Text". Both paths end with a confirmation toast.
     */
    private void setClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }

        Toast.makeText(getActivity(), getString(R.string.phone_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns a new listener on each call, and the listener dispatches on view identity.
     * ACTION_DIAL only opens the dialer with the number filled in. The SMS intent uses the MMS-SMS
     * type with an "address" extra. Call, SMS and copy all use itemphone, so they are meant to be
     * reached only through the menu opened after a successful phone fetch.
     */
    private View.OnClickListener onButtonClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == fabphhead) {
                    getItemPhone();
                } else if (v == fabcall) {
                    Uri call = Uri.parse("tel:" + itemphone);
                    Intent surf = new Intent(Intent.ACTION_DIAL, call);
                    startActivity(surf);
                } else if (v == fabsms) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setType("vnd.android-dir/mms-sms");
                    i.putExtra("address", itemphone);
                    startActivity(i);
                } else if (v == fabcopy) {
                    setClipboard(getActivity(), itemphone);
                }
            }
        };
    }

    /**
     * Puts the phone fab into indeterminate progress, then requests the number with misc type
     * "phone" under the ACTIONGET parent, using the stored credentials and language.
     */
    private void getItemPhone() {
        try {
            fabphhead.setShowProgressBackground(true);
            fabphhead.setIndeterminate(true);
        } catch (Exception e1) {

        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        UserData user = new UserData();
        MiscData misc = new MiscData();
        user.setUId(apppref.GetUserid());
        user.setUserName(apppref.GetUseruname());
        user.setPassword(apppref.GetUserpass());
        user.setLangcode(apppref.GetLang());

        misc.setItemid(itemid);
        misc.setType("phone");
        ServerRequest request = new ServerRequest();
        request.setOperation(DATA_OPRTATION);
        request.setParent(ACTIONGET);
        request.setUser(user);
        request.setMisc(misc);

        // Kept in the field so a pause or destroy can cancel it; this replaces the reference to
        // any earlier item load.
        response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {


            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                try {
                    // A null body makes this line throw, and the catch below routes that to
                    // onFailure. On SUCCESS the number is stored and set into the call label, and
                    // the phone fab is swapped for the opened menu. LOGOUT hands control to the
                    // activity, and any other result shows the server's message.
                    if (resp.getResult().equals(SUCCESS)) {
                        fabphhead.hideProgress();
                        itemphone = resp.getItemInfo().getPhone();
                        String phonelabel = String.format(getString(R.string.call_action), itemphone);
                        fabcall.setLabelText(phonelabel);
                        fabphhead.hide(true);
                        fabmenu.showMenu(true);
                        fabmenu.open(true);

                    } else if (resp.getResult().equals(LOGOUT)) {

                        ((GenralActivity) getActivity()).Logout();

                    } else {
                        fabphhead.hideProgress();
                        Toast.makeText(getActivity(), resp.getMessage(), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                try {
                    // Stops the fab progress and shows the connectivity message. Exceptions, for
                    // example from getString once the fragment is detached, are swallowed.
                    fabphhead.hideProgress();
                    Toast.makeText(getActivity(), getString(R.string.internetcheck), Toast.LENGTH_SHORT).show();

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Rebuilds all indicators on each call: the array is sized to the adapter's page count and old
     * dots are removed. Every dot is drawn white, then the one at pos turns the primary colour.
     * With 3 images and pos 1 there are three dots, and the middle one is highlighted.
     */
    private void addBottomDots(int pos) {
        dots = new TextView[PagerAdapter.getCount()];
        dotsLayout.removeAllViews();

        for (int i = 0; i < PagerAdapter.getCount(); i++) {
            dots[i] = new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.white));
            dotsLayout.addView(dots[i]);
        }

        // With zero pages no dot exists, so indexing dots[pos] would go out of range; the
        // highlight is skipped.
        if (PagerAdapter.getCount() > 0) {
            dots[pos].setTextColor(getResources().getColor(R.color.colorPrimary));
        }

    }

    /**
     * First switches the shared overlay into its full loading style: primary background, logo,
     * white text and spinner, with reload and home hidden. This is the inverse of the reset in
     * onPause. Then it requests the item under the ITEMS_TYPE parent and ITEMS_S_TYPE subtype,
     * sending the stored city as well as the credentials.
     */
    private void Getdata(Integer itemid) {
        try {
            loading_overlay.setBackgroundColor(getResources().getColor((R.color.colorPrimary)));
            load_msg.setTextColor(getResources().getColor(R.color.white));
            imv_logo.setVisibility(View.VISIBLE);
            btn_reload.setBackgroundColor(getResources().getColor((R.color.colorAccent)));
            btn_reload.setTextColor(getResources().getColor(R.color.colorPrimary));
            loading_overlay.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            load_msg.setText(getString(R.string.loading));
            btn_reload.setVisibility(View.GONE);
            btn_home.setVisibility(View.GONE);
        } catch (Exception e) {
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        UserData user = new UserData();
        MiscData misc = new MiscData();
        user.setUId(apppref.GetUserid());
        user.setUserName(apppref.GetUseruname());
        user.setPassword(apppref.GetUserpass());
        user.setLangcode(apppref.GetLang());
        user.setCity(apppref.GetCity());
        misc.setItemid(itemid);
        ServerRequest request = new ServerRequest();
        request.setOperation(DATA_OPRTATION);
        request.setParent(ITEMS_TYPE);
        request.setSubType(ITEMS_S_TYPE);
        request.setUser(user);
        request.setMisc(misc);
        response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {


            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // A missing body or result is sent to onFailure with a null throwable, so it shows
                // the reload screen.
                String result = resp != null ? resp.getResult() : null;
                try {
                    if (result != null) {
                        // The overlay is hidden as soon as any result arrives; on LOGOUT it stays
                        // hidden while the activity logs out.
                        loading_overlay.setVisibility(View.GONE);
                        if (resp.getResult().equals(SUCCESS)) {
                            ((GenralActivity) getActivity()).enableCollapse();
                            ((GenralActivity) getActivity()).enableFabhome();

                            iteminfo = resp.getItemInfo();
                            /**
                             * Pick an ad to show
                             */

                            if (!adshown) {
                                // Only the first successful load schedules the interstitial, one
                                // second later; after that adshown blocks it.
                                handler.postDelayed(runnable, 1000);
                            }
                            if (iteminfo.getTitle() != null) {
                                ((GenralActivity) getActivity()).getCollapsingToolbar().setTitle(iteminfo.getTitle());
                                itemtitle = iteminfo.getTitle();
                                tv_itemtitle.setText(itemtitle);
                            }
                            tv_views.setText(Integer.toString(iteminfo.getViews()));
                            if (iteminfo.getImg() != null) {
                                // Loads the cover image into the activity's toolbar backdrop,
                                // cropped to fit, with an error drawable if loading fails.
                                Picasso.with(getActivity()).load(iteminfo.getImg()).fit().centerCrop().error(R.drawable.ic_error).into(collapseimg);
                                collapseimg.setVisibility(View.VISIBLE);
                            }
                            if (iteminfo.getUrl() != null) {
                                // The options menu may not exist yet when the reply arrives. In
                                // that case the provider is null and the share item stays hidden.
                                if (mShareActionProvider != null) {
                                    shareItem.setVisible(true);
                                    mShareActionProvider.setShareIntent(getShareIntent());
                                } else {
                                    Log.d("Share prov", "Share action provider is null");
                                }


                            }
                            if (iteminfo.getDesc() != null) {
                                tv_desc.setText(iteminfo.getDesc());
                            }
                            if (iteminfo.getCat() != null) {
                                tv_cat.setText(iteminfo.getCat());
                            }
                            if (iteminfo.getTime() != null) {
                                tv_time.setText(iteminfo.getTime());
                            }

                            if (iteminfo.getUserid() != 0) {
                                userid = iteminfo.getUserid();
                            }
                            if (iteminfo.getUsername() != null) {
                                tv_add_by.setText(String.format(getString(R.string.addedbylabel), iteminfo.getUsername()));
                            }
                            /**
                             * purpose
                             * */
                            if (iteminfo.getPurpose() != 0) {
                                // Builds a resource name from the purpose number, for example 2
                                // gives "purpose_2", and looks up its text through GenralActivity.
                                // Locale.ENGLISH keeps the digits ASCII whatever the device
                                // locale.
                                String purpname = String.format(Locale.ENGLISH, "purpose_%d", iteminfo.getPurpose());
                                String purpose = GenralActivity.getResourceString(purpname, getActivity());
                                tv_purp.setText(purpose);

                            }
                            /**
                             * price
                             */
                            if (iteminfo.getCurrency() != 0 && iteminfo.getPrice() != null) {
                                // Both a nonzero currency and a price are required. For example,
                                // price "150" with currency 3 shows "150 " followed by the text of
                                // "currency_3".
                                String curname = String.format(Locale.ENGLISH, "currency_%d", iteminfo.getCurrency());
                                String currency = GenralActivity.getResourceString(curname, getActivity());
                                tv_price.setText(iteminfo.getPrice() + " " + currency);
                            }
                            /**
                             * location
                             */

                            if (iteminfo.getCityid() != 0 && iteminfo.getLoc() != null) {
                                // Combines the city name looked up from "city_" plus its id with
                                // the free-text location, separated by " - ".
                                String cityname = String.format(Locale.ENGLISH, "city_%d", iteminfo.getCityid());
                                String city = GenralActivity.getResourceString(cityname, getActivity());
                                tv_location.setText(city + " - " + iteminfo.getLoc());

                            }
                            // The list is cleared before refilling so that repeated loads do not
                            // duplicate images. A new adapter is made each time, and the dots
                            // start on page 0.
                            if (iteminfo.haveAlbum() != 0) {
                                data.clear();
                                data.addAll(Arrays.asList(iteminfo.getAlbumImage()));

                                PagerAdapter = new ImagesPagerAdapter(getActivity(), data);
                                mViewPager.setAdapter(PagerAdapter);
                                mViewPager.addOnPageChangeListener(PagerOnChange);
                                addBottomDots(0);
                                mViewPager.setVisibility(View.VISIBLE);
                            }
                            // The server's value replaces any local toggling done before this
                            // reload.
                            favstate = iteminfo.getFav();
                            if (favstate == 0) {
                                btn_fav.setText(R.string.addfavbtn);
                            } else {
                                btn_fav.setText(R.string.rmvfavbtn);
                            }

                        } else if (resp.getResult().equals(LOGOUT)) {

                            ((GenralActivity) getActivity()).Logout();

                        } else {
                            // A non-success result other than LOGOUT keeps the overlay with the
                            // server's message and offers only the home button, not reload.
                            loading_overlay.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                            load_msg.setText(resp.getMessage());
                            btn_home.setVisibility(View.VISIBLE);

                        }
                    } else {
                        // Any exception thrown while filling views is caught below and ignored,
                        // leaving the screen as far as it got.
                        onFailure(call, null);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                try {
                    // Shows the connectivity message with both the reload and home buttons. The
                    // try guards against exceptions, for example from getString when the fragment
                    // is no longer attached.
                    loading_overlay.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    load_msg.setText(getString(R.string.internetcheck));
                    btn_reload.setVisibility(View.VISIBLE);
                    btn_home.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });
    }


}
