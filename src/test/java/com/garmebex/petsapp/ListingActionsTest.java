/*
 * Opens listing pages from the home screen and checks the actions on them against the local
 * ApiServer. open taps a home row and waits for text only the loaded page shows, so the view it
 * returns already holds the listing. Favourites are stored through the server, checked with
 * api.isFavourite, and read back both when the page is opened again and from the favourites list.
 * Phone actions are checked through the intents they start and the clipboard, and sharing through
 * the intent held by the support library's chooser model.
 */
package com.garmebex.petsapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A listing page's favourite (with the favourites list), phone and share.
 */
public class ListingActionsTest extends AppTest {

    /** Opens home row i's listing page, once it shows text. */
    private static View open(GenralActivity main, int i, String text) throws Exception {
        row(rows(main, 4), i).performClick();
        waitForText(main, text);
        return page(main);
    }

    @Test
    public void favouriteIsStoredShownAgainAndListed() throws Exception {
        // The favourite button's label and toast change at once on the tap, while the server's
        // record for user 1 and listing 2 arrives later, so it is polled.
        logIn(1, "sam@pets.example", "sam-pass");
        GenralActivity main = main();
        final Button fav = (Button) open(main, 2, "Added by Lina").findViewById(R.id.btn_fav);
        assertEquals(main.getString(R.string.addfavbtn), fav.getText().toString());
        fav.performClick();
        assertEquals(main.getString(R.string.rmvfavbtn), fav.getText().toString());
        assertEquals(main.getString(R.string.addedfav), ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return api.isFavourite(1, 2);
            }
        });
        // Going back and reopening the same listing must show the remove label again, taken from
        // the stored favourite.
        main.onBackPressed();
        final Button again = (Button) open(main, 2, "Added by Lina").findViewById(R.id.btn_fav);
        assertEquals(main.getString(R.string.rmvfavbtn), again.getText().toString());
        // The favourites list then holds just this listing, and unfavouriting from its page
        // reverts both the label and the server record.
        pick(main, R.id.fav);
        row(rows(main, 1), 0).performClick();
        waitForText(main, "Added by Lina");
        Button third = (Button) page(main).findViewById(R.id.btn_fav);
        third.performClick();
        assertEquals(main.getString(R.string.addfavbtn), third.getText().toString());
        assertEquals(main.getString(R.string.removedfav), ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !api.isFavourite(1, 2);
            }
        });
    }

    @Test
    public void phoneIsAskedThenCalledTextedOrCopied() throws Exception {
        final GenralActivity main = main();
        open(main, 3, "Added by Sam");
        final FloatingActionButton call = (FloatingActionButton) main.findViewById(R.id.fab_call);
        // The number is fetched on the tap; its arrival shows as the call button's label, with the
        // menu left open.
        main.findViewById(R.id.fab_phone).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Call 0555000111".equals(call.getLabelText());
            }
        });
        assertTrue(((FloatingActionMenu) main.findViewById(R.id.fabmenu)).isOpened());
        // Calling opens the dialer with the number rather than placing a call, texting opens a
        // view intent carrying the number as the address extra, and copying puts it on the
        // clipboard with a toast.
        call.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0555000111", dial.getDataString());
        main.findViewById(R.id.fab_sms).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("0555000111", sms.getStringExtra("address"));
        main.findViewById(R.id.fab_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0555000111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.phone_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCarriesTitleAndLink() throws Exception {
        GenralActivity main = main();
        open(main, 3, "Added by Sam");
        MenuItem share = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share);
        assertTrue(share.isVisible());
        // ShareActionProvider keeps the intent in the support library's chooser model.
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getDeclaredMethod("get", Context.class, String.class);
        // The chooser model and its get and getIntent methods are not public, so reflection opens
        // them; get is static, hence the null receiver, and finds the model by context and the
        // default history file name the share provider uses.
        get.setAccessible(true);
        Object model = get.invoke(null, main, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent intent = (Intent) getIntent.invoke(model);
        // The shared intent carries the listing title as subject and the listing's web link as
        // text.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("Golden retriever puppy", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.marketplace.example/ar/item/1", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
