package com.garmebex.petsapp;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmebex.petsapp.helpers.AppSharedPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the api.php stand-in, started once on a loopback port (before the app reads
 * Constants.BASE_URL) and back at its seed data for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static ApiServer api;

    @Before
    public void startServer() throws Exception {
        if (api == null) {
            api = new ApiServer(0);
            System.setProperty("petsapp.base_url", api.url());
        }
        api.reset();
        api.setOnline(true);
        api.setFailing(false);
    }

    static GenralActivity main() {
        return Robolectric.buildActivity(GenralActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, as replies come in. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static Object shown(GenralActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    static Object pick(GenralActivity main, int id) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        return shown(main);
    }

    /** The view of the shown fragment. */
    static View page(GenralActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_frame).getView();
    }

    /** The category spinner of the shown form, once the server's count of entries are in it. */
    static Spinner categories(GenralActivity main, final int count) throws Exception {
        final Spinner cats = (Spinner) main.findViewById(R.id.catselect);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cats.getAdapter() != null && cats.getAdapter().getCount() == count;
            }
        });
        return cats;
    }

    /** The shown list's rows, once count of them are there. */
    static RecyclerView rows(final GenralActivity main, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.card_recycler_view);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (RecyclerView) main.findViewById(R.id.card_recycler_view);
    }

    /** Row i of the list, scrolled into view. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Whether a view on the screen shows this text (a message, a snackbar). */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }

    static void waitForText(final GenralActivity main, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(main.getWindow().getDecorView(), text);
            }
        });
    }

    static View header(GenralActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Posts a listing of seed user 1, without photos or the fields named in left, straight to the stand-in. */
    static void postListing(String title, int category, String... left) throws IOException {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String[][] fields = {{"user_id", "1"}, {"password", "sam-pass"}, {"title", title}, {"desc", "Healthy"},
                {"location", "Park"}, {"phone", "0555000111"}, {"category", "" + category}, {"city", "3"},
                {"currency", "1"}, {"purpose", "1"}, {"price", "10"}};
        for (String[] field : fields) {
            if (!Arrays.asList(left).contains(field[0]))
                form.addFormDataPart(field[0], field[1]);
        }
        new OkHttpClient().newCall(new Request.Builder().url(api.url() + "api.php").post(form.build()).build()).execute().close();
    }

    /** A seed user, logged in as the log-in form leaves them. */
    static void logIn(int uid, String email, String password) {
        AppSharedPreference pref = new AppSharedPreference(RuntimeEnvironment.getApplication());
        pref.SetUserlogged(true);
        pref.SetUserid(uid);
        pref.SetUseruname(email);
        pref.SetUserpass(password);
    }
}
