/*
 * Serves as the single frame for every screen: fragments swap inside it while it owns the chrome
 * they switch on and off, from the drawer and collapsing backdrop to the floating buttons and an
 * interstitial ad. Screens are pushed through open(), one back-stack entry each, and GoHome pops
 * them all. The login state in AppSharedPreference decides the drawer header, whether log-in or
 * log-out is offered, and whether a user-only screen or the log-in form opens. After a log-in,
 * LoginFragment calls GoHome, UpdateHeader and SendTokenToServ in that order.
 */
package com.garmebex.petsapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garmebex.petsapp.api.RequestInterface;
import com.garmebex.petsapp.api.ServerRequest;
import com.garmebex.petsapp.api.ServerResponse;
import com.garmebex.petsapp.fragments.AddNewFragment;
import com.garmebex.petsapp.fragments.HomeFragment;
import com.garmebex.petsapp.fragments.ItemsListFragment;
import com.garmebex.petsapp.fragments.LoginFragment;
import com.garmebex.petsapp.fragments.SearchFragment;
import com.garmebex.petsapp.fragments.SubcatFragment;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.models.TokenObject;
import com.garmebex.petsapp.models.UserData;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.garmebex.petsapp.models.Constants.*;

/**
 * The main screen: toolbar, drawer, the collapsing backdrop of a listing's page, the shared
 * loading overlay and the floating buttons. Fragments are shown in R.id.fragment_frame, with
 * HomeFragment at the root of the back stack.
 */
public class GenralActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Shared settings store, read for the login state, the saved user, the language, both push
     * tokens and the back flag that onBackPressed checks.
     */
    private AppSharedPreference apppref;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView backdrop;
    private View pager;
    private FloatingActionButton fabphone;
    private FloatingActionMenu fabmenu;
    private View fabadd, fabhome;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genral);
        // Created before anything else, since the language check below and UpdateHeader read from
        // it.
        apppref = new AppSharedPreference(this);
        // AddNewFragment posts the language as a part, and a null part throws.
        if (apppref.GetLang() == null)
            apppref.SetLang(DEF_LANG);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set before the toggle, so that HomeFragment's same call keeps the drawer icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        backdrop = (ImageView) findViewById(R.id.backdrop);
        pager = findViewById(R.id.pager_container);
        fabphone = (FloatingActionButton) findViewById(R.id.fab_phone);
        fabmenu = (FloatingActionMenu) findViewById(R.id.fabmenu);
        fabadd = findViewById(R.id.fab_add);
        fabhome = findViewById(R.id.fab_home);
        fabadd.setOnClickListener(this);
        fabhome.setOnClickListener(this);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        UpdateHeader();
        // On a re-creation the FragmentManager restores the fragments and back stack itself, so a
        // new HomeFragment is added only on a fresh start. It is committed without addToBackStack,
        // which makes it the root that GoHome's full pop leaves in place.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.fragment_frame, new HomeFragment()).commit();
    }

    public CollapsingToolbarLayout getCollapsingToolbar() {
        return collapsingToolbar;
    }

    /**
     * Clears the check on every drawer item, either for a screen with no drawer entry or as the
     * step before CheckMenuitem marks the one that has one, as LoginFragment does.
     */
    public void Uncheckmenuitem() {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setChecked(false);
    }

    public void CheckMenuitem(int id) {
        // The id must be an item of the drawer menu: findItem returns null otherwise, and
        // setChecked then throws.
        navigationView.getMenu().findItem(id).setChecked(true);
    }

    /**
     * The listing page: the backdrop expanded under its title, and the phone button.
     */
    public void enableCollapse() {
        collapsingToolbar.setTitleEnabled(true);
        // Expanded with animation, unlike disableCollapse, which snaps shut; the visibility of the
        // backdrop and album is not touched here, so whatever the caller last set stays.
        appBarLayout.setExpanded(true, true);
        fabphone.show(true);
    }

    /**
     * A plain toolbar: the backdrop, album, phone button and its menu hidden.
     */
    public void disableCollapse() {
        collapsingToolbar.setTitleEnabled(false);
        appBarLayout.setExpanded(false, false);
        backdrop.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        fabphone.hide(false);
        // The menu is closed before it is hidden, so it does not come back expanded the next time
        // it is shown.
        fabmenu.close(false);
        fabmenu.hideMenu(false);
    }

    public void enableFabhome() {
        fabhome.setVisibility(View.VISIBLE);
    }

    public void disableFabhome() {
        fabhome.setVisibility(View.GONE);
    }

    public void enableFabadd() {
        fabadd.setVisibility(View.VISIBLE);
    }

    public void disableFabadd() {
        fabadd.setVisibility(View.GONE);
    }

    public void showInterstitial() {
        // Does nothing when the ad requested in onCreate has not loaded yet.
        if (mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    /**
     * Forgets the user, then shows the home screen as a guest sees it.
     */
    public void Logout() {
        // Cleared first, because UpdateHeader reads the login state and GoHome(true) builds a new
        // HomeFragment that then sees a guest.
        apppref.clearUserPref();
        UpdateHeader();
        GoHome(true);
    }

    /**
     * Back to the home screen at the root, with the back stack emptied. With reload, a new
     * HomeFragment takes the root's place; otherwise the root comes back as it was.
     */
    public void GoHome(boolean reload) {
        FragmentManager fm = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, down to the HomeFragment
        // added without one in onCreate. The pop is queued and the replace below is queued after
        // it, so the replace runs on the emptied stack.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (reload)
            fm.beginTransaction().replace(R.id.fragment_frame, new HomeFragment()).commit();
    }

    public void UpdateHeader() {
        View header = navigationView.getHeaderView(0);
        TextView tv_name = (TextView) header.findViewById(R.id.tv_name);
        TextView tv_email = (TextView) header.findViewById(R.id.tv_email);
        ImageView imv_user = (ImageView) header.findViewById(R.id.imv_user);
        boolean logged = apppref.IsUserlogged();
        // Logged in: saved name, email and picture. Guest: the guest string, an empty email and
        // the progress_animation drawable, which also shows for a user with no saved picture;
        // ic_error shows when Picasso fails.
        tv_name.setText(logged ? apppref.GetUsername() : getString(R.string.guest));
        tv_email.setText(logged ? apppref.GetUseremail() : "");
        if (logged && apppref.GetUserpic() != null)
            Picasso.with(this).load(apppref.GetUserpic()).error(R.drawable.ic_error).into(imv_user);
        else
            imv_user.setImageResource(R.drawable.progress_animation);
        // Exactly one of log-in and log-out is visible, chosen by the login state.
        navigationView.getMenu().findItem(R.id.login).setVisible(!logged);
        navigationView.getMenu().findItem(R.id.logout).setVisible(logged);
    }

    /**
     * Sends the saved push token, or the current one when none was saved, with the user. On
     * success the sent token is kept as the old one.
     */
    public void SendTokenToServ() {
        // A token saved earlier takes priority; otherwise the instance id service is asked for its
        // current one.
        final String token = apppref.GetToken() != null ? apppref.GetToken() : FirebaseInstanceId.getInstance().getToken();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        UserData user = new UserData();
        // The server gets the stored id, username, password and language, not the email.
        user.setUId(apppref.GetUserid());
        user.setUserName(apppref.GetUseruname());
        user.setPassword(apppref.GetUserpass());
        user.setLangcode(apppref.GetLang());
        ServerRequest request = new ServerRequest();
        request.setOperation(FCM_OPERATION);
        request.setUser(user);
        // The pair is the token being sent and the last one the server accepted, as saved by an
        // earlier success.
        request.setToken(new TokenObject(token, apppref.GetOldToken()));
        requestInterface.operation(request).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // body() is null for a reply without a success HTTP status, and that case falls
                // through like any non-SUCCESS result.
                ServerResponse resp = response.body();
                if (resp != null && SUCCESS.equals(resp.getResult()))
                    apppref.saveOldToken(token);
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The string resource of that name, e.g. "city_7".
     */
    public static String getResourceString(String name, Context context) {
        // getIdentifier returns 0 for a name with no string resource, and getString(0) then throws
        // Resources.NotFoundException, so the name must exist.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // getCurrentFocus is null when no view has focus, and then there is no keyboard window to
        // close.
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void open(Fragment fragment) {
        // Every pushed screen uses the same entry name, and each entry is undone by one Back
        // press.
        getFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment)
                .addToBackStack("navigation").commit();
    }

    /**
     * A list of the user's own: without a logged-in user, the log-in form instead.
     */
    private void openUserList(String type) {
        // A guest is sent to the log-in form instead; the requested list is not kept, and a
        // successful log-in ends at the home screen.
        if (!apppref.IsUserlogged()) {
            open(new LoginFragment());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        Fragment fragment = new ItemsListFragment();
        fragment.setArguments(bundle);
        open(fragment);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
                // The drawer's home keeps the existing root as it was, while the home button in
                // onClick builds a new one.
                GoHome(false);
                break;
            case R.id.search:
                open(new SearchFragment());
                break;
            case R.id.cats:
                open(new SubcatFragment());
                break;
            case R.id.fav:
                openUserList("favorite");
                break;
            case R.id.profile:
                openUserList("myitems");
                break;
            case R.id.login:
                open(new LoginFragment());
                break;
            case R.id.logout:
                Logout();
                break;
        }
        // The drawer closes after any item, even an id not matched above; returning true shows the
        // item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_add:
                open(apppref.IsUserlogged() ? new AddNewFragment() : new LoginFragment());
                break;
            case R.id.fab_home:
                GoHome(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer is closed first; then, with the back flag off
        // (LoginFragment sets it so), the home screen is rebuilt; otherwise one entry is popped,
        // and only at the root does the default Back finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else if (!apppref.CanGoBack())
            GoHome(true);
        else if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }
}
