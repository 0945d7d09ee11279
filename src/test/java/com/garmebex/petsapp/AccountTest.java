/*
 * Runs the real screens under Robolectric against the test server in api, using the helpers of
 * AppTest. Server replies arrive on Retrofit callbacks, so the tests poll with waitFor and
 * waitForText rather than asserting straight after a click, and they read back what the server
 * stored through api.token(id). Dialog buttons are pressed through the latest AlertDialog shown.
 */
package com.garmebex.petsapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.garmebex.petsapp.fragments.HomeFragment;
import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.garmebex.petsapp.helpers.CustomFirebaseInstanceIDService;
import com.garmebex.petsapp.helpers.Online;
import com.garmebex.petsapp.helpers.UtilitesHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline start, register, log in and out, the push token and the helpers that callers use.
 */
public class AccountTest extends AppTest {

    private static void type(GenralActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Polls until a log-in or registration has stored the user in the preferences.
     */
    private static void waitForUser(final AppSharedPreference pref) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pref.IsUserlogged();
            }
        });
    }

    /**
     * Clicks a button of the newest dialog, then runs the main looper's queue so the click's work
     * is done before the next assertion.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineStartAsksUntilTheNetworkIsBackOrQuits() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the splash screen shows the connection dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.connectioncheckmsg), shadowOf(dialog).getMessage().toString());
        // Retrying while still offline must show a new dialog, not reuse the old one, and must
        // start nothing.
        press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry != dialog && retry.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the retry goes on to the welcome screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity quit = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The negative button quits: the splash finishes without starting another screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(quit.isFinishing());
        assertNull(shadowOf(quit).getNextStartedActivity());
    }

    @Test
    public void registerLogsInAndSendsTheToken() throws Exception {
        GenralActivity main = main();
        rows(main, 4);
        pick(main, R.id.login);
        main.findViewById(R.id.tv_register).performClick();
        shown(main);
        // An empty form is refused with the fieldsempty snackbar before anything is sent.
        main.findViewById(R.id.btn_register).performClick();
        waitForText(main, main.getString(R.string.fieldsempty));
        type(main, R.id.et_name, "Nour");
        type(main, R.id.et_phone, "0555000333");
        // This e-mail already belongs to an account on the test server, so the server's message is
        // expected.
        type(main, R.id.et_email, "sam@pets.example");
        type(main, R.id.et_password, "nour-pass");
        main.findViewById(R.id.btn_register).performClick();
        waitForText(main, "This e-mail is already registered");
        type(main, R.id.et_email, "nour@pets.example");
        main.findViewById(R.id.btn_register).performClick();
        final AppSharedPreference pref = new AppSharedPreference(main);
        waitForUser(pref);
        // The new account gets id 3, the header shows its name, and the screen ends on
        // HomeFragment.
        assertEquals(3, pref.GetUserid());
        assertEquals("0555000333", pref.GetUserPhone());
        assertEquals("Nour", text(header(main), R.id.tv_name));
        assertTrue(shown(main) instanceof HomeFragment);
        // No token was saved, so SendTokenToServ falls back to the instance id token; the server
        // must hold it for user 3, and the preferences must keep it as the old token.
        final String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return token.equals(api.token(3)) && token.equals(pref.GetOldToken());
            }
        });
    }

    @Test
    public void logInWithSavedTokenThenLogOut() throws Exception {
        // Running the instance id service with the refresh intent saves the current token into the
        // preferences first.
        Robolectric.buildService(CustomFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        final AppSharedPreference pref = new AppSharedPreference(RuntimeEnvironment.getApplication());
        final String token = pref.GetToken();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        GenralActivity main = main();
        rows(main, 4);
        pick(main, R.id.login);
        type(main, R.id.et_email, "lina@pets.example");
        type(main, R.id.et_password, "sam-pass");
        // A wrong password goes first, to get the server's message, and then the right one.
        main.findViewById(R.id.btn_login).performClick();
        waitForText(main, "Wrong e-mail or password");
        type(main, R.id.et_password, "lina-pass");
        main.findViewById(R.id.btn_login).performClick();
        waitForUser(pref);
        assertEquals(2, pref.GetUserid());
        assertEquals("lina@pets.example", text(header(main), R.id.tv_email));
        // The log-in sends the saved token for user 2.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return token.equals(api.token(2));
            }
        });
        Menu drawer = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.logout).isVisible());
        // Logging out clears the saved user, password included, and switches the header and drawer
        // items back to a guest.
        pick(main, R.id.logout);
        assertFalse(pref.IsUserlogged());
        assertNull(pref.GetUserpass());
        assertEquals(main.getString(R.string.guest), text(header(main), R.id.tv_name));
        assertTrue(drawer.findItem(R.id.login).isVisible());
        assertFalse(drawer.findItem(R.id.logout).isVisible());
    }

    @Test
    public void helpers() throws Exception {
        URI server = new URI(api.url());
        assertTrue(Online.hostAvailable(server.getHost(), server.getPort()));
        // Port 0 asks for any free port, and closing the socket at once leaves a port that nothing
        // listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertFalse(Online.hostAvailable(server.getHost(), closed.getLocalPort()));
        UtilitesHelper utilites = new UtilitesHelper(RuntimeEnvironment.getApplication());
        assertEquals("http://pets.example/a", utilites.ensure_has_protocol("pets.example/a"));
        assertEquals("http://pets.example/a", utilites.ensure_has_protocol("http://pets.example/a"));
        assertEquals("http://pets.example/a", utilites.get_url("pets.example/a").toString());
        assertEquals("https://pets.example/a", utilites.get_url("https://pets.example/a").toString());
    }
}
