/*
 * Drives GenralActivity under Robolectric against the local ApiServer's seed data and checks what
 * the browsing screens show. Each test builds the main screen with main(), then waits for the
 * server's replies through rows, waitForText or waitFor, so assertions only run after the looper
 * has delivered the data. A server failure is switched on just before the tap whose call should
 * fail, and reloadAfterError switches it off again before tapping reload. Listings added with
 * postListing appear ahead of the seed listings, so the row counts below are the seed counts plus
 * the posts.
 */
package com.garmebex.petsapp;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garmebex.petsapp.helpers.AppSharedPreference;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Browsing through the api.php stand-in: home, a listing's page, categories, lists and
 * search.
 */
public class BrowseTest extends AppTest {

    /**
     * The search field is the action view of the toolbar's search menu item, so it is reached
     * through the menu rather than by a view id.
     */
    private static SearchView searchBox(GenralActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Home lists the four seed listings plus the one posted here, newest first, so the post is row
     * 0 and the seed shepherd listing sits at row 1, unfeatured, while row 4 carries the featured
     * badge.
     */
    @Test
    public void homeShowsTheLatestListings() throws Exception {
        postListing("Rescue cat", 21, "price", "city");
        GenralActivity main = main();
        RecyclerView list = rows(main, 5);
        View shepherd = row(list, 1);
        assertEquals("Shepherd dog", text(shepherd, R.id.tv_title));
        assertEquals("City 7 - North farm", text(shepherd, R.id.tv_location));
        assertEquals("200 USD", text(shepherd, R.id.tv_price));
        assertEquals("2026-12-04 16:45", text(shepherd, R.id.tv_time));
        assertEquals(View.GONE, shepherd.findViewById(R.id.tv_featured).getVisibility());
        View featured = row(list, 4);
        assertEquals(View.VISIBLE, featured.findViewById(R.id.tv_featured).getVisibility());
        // The featured row's view, reused for the newest listing, which has no price, city or photo.
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.getChildViewHolder(featured), 0);
        // Binding position 0 into a holder that last showed the featured row checks that the
        // adapter resets title, price, location, badge and image rather than leaving the old row's
        // values in place.
        assertEquals("Rescue cat", text(featured, R.id.tv_title));
        assertEquals("", text(featured, R.id.tv_price));
        assertEquals("", text(featured, R.id.tv_location));
        assertEquals(View.GONE, featured.findViewById(R.id.tv_featured).getVisibility());
        assertNull(((ImageView) featured.findViewById(R.id.tv_img)).getDrawable());
    }

    /**
     * With the server offline the first load fails and the connection message shows with its
     * reload button; once online again, the reload alone must fetch the four rows and hide the
     * loading overlay.
     */
    @Test
    public void failedCallShowsMessageAndReload() throws Exception {
        api.setOnline(false);
        GenralActivity main = main();
        waitForText(main, main.getString(R.string.internetcheck));
        View reload = main.findViewById(R.id.btn_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        api.setOnline(true);
        reload.performClick();
        rows(main, 4);
        assertEquals(View.GONE, main.findViewById(R.id.loading_overlay).getVisibility());
    }

    /** Waits for the failure message with its reload button, then reloads from a working server. */
    private static void reloadAfterError(GenralActivity main) throws Exception {
        waitForText(main, main.getString(R.string.internetcheck));
        View reload = main.findViewById(R.id.btn_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // Failing is switched off before the tap so the reload's call, unlike the one that just
        // failed, gets a normal reply.
        api.setFailing(false);
        reload.performClick();
    }

    /**
     * Walks home, a listing page, the category list, a subcategory's listings and the add form,
     * making the server fail just before the tap that loads each one and checking that its reload
     * brings the data in.
     */
    @Test
    public void serverErrorShowsMessageAndReloadOnEachScreen() throws Exception {
        // A logged-in user is needed for the add-form step; without one the add button opens the
        // log-in screen instead.
        logIn(1, "sam@pets.example", "sam-pass");
        api.setFailing(true);
        GenralActivity main = main();
        reloadAfterError(main);
        RecyclerView home = rows(main, 4);
        api.setFailing(true);
        row(home, 3).performClick();
        reloadAfterError(main);
        waitForText(main, "Ten weeks old, vaccinated.");
        api.setFailing(true);
        pick(main, R.id.cats);
        reloadAfterError(main);
        row(rows(main, 3), 0).performClick();
        // The subcategories load while the server works; failing is set only for the chosen
        // subcategory's listings.
        RecyclerView subs = rows(main, 2);
        api.setFailing(true);
        row(subs, 0).performClick();
        reloadAfterError(main);
        assertEquals("Golden retriever puppy", text(row(rows(main, 1), 0), R.id.tv_title));
        // Home is reopened and its four rows awaited before failing is set, so only the add form's
        // category load fails.
        pick(main, R.id.home);
        rows(main, 4);
        api.setFailing(true);
        main.findViewById(R.id.fab_add).performClick();
        reloadAfterError(main);
        // The add form's category spinner holds six entries once its reload succeeds.
        categories(main, 6);
    }

    @Test
    public void logoutReplyLogsTheUserOut() throws Exception {
        // The stored password differs from the seed user's, and on the server's reply at start the
        // app clears the logged-in flag; the drawer header then shows the guest name.
        logIn(1, "sam@pets.example", "changed-elsewhere");
        final GenralActivity main = main();
        final AppSharedPreference pref = new AppSharedPreference(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !pref.IsUserlogged();
            }
        });
        rows(main, 4);
        assertEquals(main.getString(R.string.guest), text(header(main), R.id.tv_name));
    }

    /**
     * Home row 3 is the seed puppy listing, and its page is ready once the description shows; the
     * album pager and the dots row both hold one entry per photo, two here.
     */
    @Test
    public void listingPageShowsTheListing() throws Exception {
        GenralActivity main = main();
        row(rows(main, 4), 3).performClick();
        waitForText(main, "Ten weeks old, vaccinated.");
        View page = page(main);
        assertEquals("Golden retriever puppy", text(page, R.id.tv_title));
        assertEquals("Puppies", text(page, R.id.tv_cat));
        assertEquals("2026-12-01 09:30", text(page, R.id.tv_time));
        assertEquals("13", text(page, R.id.tv_views));
        assertEquals("Added by Sam", text(page, R.id.tv_add_by));
        assertEquals("For sale", text(page, R.id.tv_purp));
        assertEquals("300 USD", text(page, R.id.tv_price));
        assertEquals("City 2 - Old town", text(page, R.id.tv_location));
        assertEquals("Golden retriever puppy", main.getCollapsingToolbar().getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.backdrop).getVisibility());
        ViewPager album = (ViewPager) main.findViewById(R.id.pager_container);
        assertEquals(View.VISIBLE, album.getVisibility());
        assertEquals(2, album.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.layoutDotspager)).getChildCount());
    }

    /**
     * Row 2's listing belongs to a second seed user; the more-from-user link lists that user's two
     * listings in this order and puts the user's name in the title.
     */
    @Test
    public void moreFromTheSameUser() throws Exception {
        GenralActivity main = main();
        row(rows(main, 4), 2).performClick();
        waitForText(main, "Added by Lina");
        page(main).findViewById(R.id.tv_more_u).performClick();
        RecyclerView list = rows(main, 2);
        assertEquals("Shepherd dog", text(row(list, 0), R.id.tv_title));
        assertEquals("Grey kitten", text(row(list, 1), R.id.tv_title));
        assertEquals("Lina", main.getTitle());
    }

    /**
     * Three categories, of which the first has two subcategories and the first of those one
     * listing.
     */
    @Test
    public void categoriesThenSubCategoriesThenTheirListings() throws Exception {
        GenralActivity main = main();
        rows(main, 4);
        pick(main, R.id.cats);
        RecyclerView cats = rows(main, 3);
        assertEquals("Dogs", text(row(cats, 0), R.id.tv_title));
        // Passing false only changes the query text, so the list filters as typed; upper-case IRD
        // matching Birds shows the filter ignores case, and clearing the query brings all three
        // back.
        searchBox(main).setQuery("IRD", false);
        assertEquals("Birds", text(row(rows(main, 1), 0), R.id.tv_title));
        searchBox(main).setQuery("", false);
        row(rows(main, 3), 0).performClick();
        RecyclerView subs = rows(main, 2);
        assertEquals("Dogs", main.getTitle());
        assertEquals("Puppies", text(row(subs, 0), R.id.tv_title));
        row(subs, 0).performClick();
        assertEquals("Golden retriever puppy", text(row(rows(main, 1), 0), R.id.tv_title));
        assertEquals("Puppies", main.getTitle());
    }

    /**
     * Twelve posts push the listings past one page, so home and the subcategory list each show ten
     * rows at first.
     */
    @Test
    public void listLoadsPagesOnScrollAndSearchesInside() throws Exception {
        for (int i = 1; i <= 12; i++)
            postListing("Kitten " + i, 21);
        GenralActivity main = main();
        rows(main, 10);
        pick(main, R.id.cats);
        row(rows(main, 3), 1).performClick();
        row(rows(main, 2), 0).performClick();
        // The subcategory reached here holds the twelve posts and the seed grey kitten, newest
        // first.
        RecyclerView list = rows(main, 10);
        assertEquals("Kitten 12", text(row(list, 0), R.id.tv_title));
        // Bringing the tenth, last loaded row into view loads the next page, taking the list to
        // thirteen rows with the seed kitten last.
        row(list, 9);
        assertEquals("Grey kitten", text(row(rows(main, 13), 12), R.id.tv_title));
        // Submitting the search must leave only its single match, even though the scroll below
        // happens before the reply arrives.
        searchBox(main).setQuery("grey", true);
        // Scrolling back while the search is on its way.
        list.scrollBy(0, -3000);
        assertEquals("Grey kitten", text(row(rows(main, 1), 0), R.id.tv_title));
    }

    @Test
    public void searchScreenFindsByTextCityAndCategory() throws Exception {
        GenralActivity main = main();
        rows(main, 4);
        pick(main, R.id.search);
        // The search form's category spinner holds seven entries, one more than the add form's
        // six.
        Spinner cats = categories(main, 7);
        main.findViewById(R.id.btn_search).performClick();
        // A search with every field empty only shows the fields-empty message.
        waitForText(main, main.getString(R.string.fieldsempty));
        assertEquals("Adult dogs", cats.getAdapter().getItem(2).toString());
        // Category 2, city position 6 and the text dog together narrow the seed listings to the
        // shepherd listing, and the results screen takes the search title.
        cats.setSelection(2);
        ((Spinner) main.findViewById(R.id.cityselect)).setSelection(6);
        ((EditText) main.findViewById(R.id.et_searchq)).setText("dog");
        main.findViewById(R.id.btn_search).performClick();
        assertEquals("Shepherd dog", text(row(rows(main, 1), 0), R.id.tv_title));
        assertEquals(main.getString(R.string.search_for), main.getTitle());
    }

    @Test
    public void myListings() throws Exception {
        // User 1 owns two seed listings, and the profile screen lists them in this order.
        logIn(1, "sam@pets.example", "sam-pass");
        GenralActivity main = main();
        rows(main, 4);
        pick(main, R.id.profile);
        RecyclerView mine = rows(main, 2);
        assertEquals("Talking parrot", text(row(mine, 0), R.id.tv_title));
        assertEquals("Golden retriever puppy", text(row(mine, 1), R.id.tv_title));
    }
}
