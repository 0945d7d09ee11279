/*
 * Checks the start flow and the main screen's navigation by fragment type, title and back stack,
 * mostly without waiting for server replies. next reads the class of the activity another activity
 * last started. Logging in is simulated by setting the logged-in flag in AppSharedPreference,
 * which changes what the favourites and profile drawer items and the add button open.
 */
package com.garmebex.petsapp;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.garmebex.petsapp.fragments.AddNewFragment;
import com.garmebex.petsapp.fragments.HomeFragment;
import com.garmebex.petsapp.fragments.ItemsListFragment;
import com.garmebex.petsapp.fragments.LoginFragment;
import com.garmebex.petsapp.fragments.RegisterFragment;
import com.garmebex.petsapp.fragments.SearchFragment;
import com.garmebex.petsapp.fragments.SubcatFragment;
import com.garmebex.petsapp.helpers.AppSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start online, the welcome screen and the main screen's navigation.
 */
public class StartTest extends AppTest {

    /**
     * Throws if the activity started nothing, since getNextStartedActivity then returns null.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void splashOpensWelcomeOnFirstLaunchThenMainScreen() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), next(first));
        assertTrue(first.isFinishing());
        // The second splash goes straight to the main screen because the first launch was
        // recorded.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(GenralActivity.class.getName(), next(later));
    }

    @Test
    public void welcomeGoesOnToMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_start).performClick();
        assertEquals(GenralActivity.class.getName(), next(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        GenralActivity main = main();
        assertTrue(shown(main) instanceof HomeFragment);
        assertTrue(pick(main, R.id.search) instanceof SearchFragment);
        assertTrue(pick(main, R.id.cats) instanceof SubcatFragment);
        assertTrue(pick(main, R.id.login) instanceof LoginFragment);
        // Favourites and my listings need a user.
        assertTrue(pick(main, R.id.fav) instanceof LoginFragment);
        assertTrue(pick(main, R.id.home) instanceof HomeFragment);
        new AppSharedPreference(main).SetUserlogged(true);
        // With the flag set, favourites and profile open item lists with their own titles, and
        // back from profile returns the very same favourites fragment instance.
        ItemsListFragment fav = (ItemsListFragment) pick(main, R.id.fav);
        assertEquals(main.getString(R.string.favorite), main.getTitle());
        assertTrue(pick(main, R.id.profile) instanceof ItemsListFragment);
        assertEquals(main.getString(R.string.mylocations), main.getTitle());
        main.onBackPressed();
        assertTrue(shown(main) == fav);
    }

    @Test
    public void backFromAddFormReturnsHome() {
        GenralActivity main = main();
        main.findViewById(R.id.fab_add).performClick();
        assertTrue(shown(main) instanceof LoginFragment);
        new AppSharedPreference(main).SetUserlogged(true);
        main.findViewById(R.id.fab_add).performClick();
        assertTrue(shown(main) instanceof AddNewFragment);
        // Back from the add form returns home with nothing left on the back stack.
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());
    }

    /**
     * The log-in and register forms link to each other; back from register returns home with a
     * single view in the fragment frame, and the action bar stays shown.
     */
    @Test
    public void backFromRegisterFormReachedFromLogInGoesHome() {
        GenralActivity main = main();
        pick(main, R.id.login);
        page(main).findViewById(R.id.tv_register).performClick();
        assertTrue(shown(main) instanceof RegisterFragment);
        page(main).findViewById(R.id.tv_login).performClick();
        assertTrue(shown(main) instanceof LoginFragment);
        assertTrue(main.getSupportActionBar().isShowing());
        page(main).findViewById(R.id.tv_register).performClick();
        shown(main);
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment_frame)).getChildCount());
        assertTrue(main.getSupportActionBar().isShowing());
    }
}
