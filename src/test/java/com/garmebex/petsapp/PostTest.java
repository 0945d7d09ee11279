/*
 * Posts a new listing with one photo through the add form, then checks it on the home screen, on
 * its page and as the file the ApiServer serves. Photos are written to the shared Pictures
 * directory first, and pickPhoto runs the image selector as its own Robolectric activity and hands
 * its result back to the main screen. Spinners are set by position with choose, and the looper is
 * idled before the final submit so the selections have taken effect. The closing assertion
 * compares the served image with the exact bytes written, so the upload must keep the photo
 * unchanged.
 */
package com.garmebex.petsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garmebex.petsapp.helpers.AppSharedPreference;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import apiserver.ApiServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posting a listing with photos.
 */
public class PostTest extends AppTest {

    /** Taps the add-photos image, checks the first file that the selector lists, and returns. */
    private static void pickPhoto(GenralActivity main, int listed) {
        main.findViewById(R.id.imv_images_add).performClick();
        // The tap starts the selector for a result, and that request's intent builds the selector
        // so it receives the same extras.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ImagesSelectorActivity picker = Robolectric.buildActivity(ImagesSelectorActivity.class, request.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // In the selector's layout root, child 1 is the file list and child 0 the control tapped
        // to finish.
        ListView list = (ListView) root.getChildAt(1);
        assertEquals(listed, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        root.getChildAt(0).performClick();
        // The selector's result code and intent are delivered to the main screen as the answer to
        // its request.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Idling lets the form show the returned thumbnail.
        shown(main);
    }

    private static void choose(GenralActivity main, int id, int position) {
        ((Spinner) main.findViewById(id)).setSelection(position);
    }

    @Test
    public void postedListingIsOnTheHomeScreenWithItsPhoto() throws Exception {
        logIn(1, "sam@pets.example", "sam-pass");
        // The form fills its phone field from this stored value.
        new AppSharedPreference(RuntimeEnvironment.getApplication()).SetUserphone("0555000111");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A fixed seed yields the same 120000 bytes on every run; tiny.jpg, ten bytes, is written
        // beside it, yet the selector lists only one file.
        byte[] photo = new byte[120000];
        new Random(7).nextBytes(photo);
        Files.write(new File(pictures, "pet.jpg").toPath(), photo);
        Files.write(new File(pictures, "tiny.jpg").toPath(), new byte[10]);

        GenralActivity main = main();
        rows(main, 4);
        main.findViewById(R.id.fab_add).performClick();
        shown(main);
        categories(main, 6);
        assertEquals("0555000111", ((EditText) main.findViewById(R.id.et_phone)).getText().toString());

        pickPhoto(main, 1);
        RecyclerView thumbs = (RecyclerView) main.findViewById(R.id.card_recycler_view);
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        assertEquals(1, thumbs.getAdapter().getItemCount());
        // Clearing hides the thumbnails and brings back the add-photo image; the second pick then
        // gives the one photo that is posted.
        main.findViewById(R.id.btn_clr_img).performClick();
        assertEquals(View.GONE, thumbs.getVisibility());
        assertEquals(0, thumbs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imv_images_add).getVisibility());
        pickPhoto(main, 1);

        // Submitting with the text fields empty gets the required-fields message.
        main.findViewById(R.id.btn_add).performClick();
        waitForText(main, main.getString(R.string.req_fields));
        ((EditText) main.findViewById(R.id.et_title)).setText("Husky puppy");
        ((EditText) main.findViewById(R.id.et_desc)).setText("Blue eyes");
        ((EditText) main.findViewById(R.id.et_location)).setText("Park");
        ((EditText) main.findViewById(R.id.et_price)).setText("75");
        // These positions map to the names asserted below: category 1 to Adult dogs, purpose 1 to
        // For adoption, city 3 to City 5 and currency 1 to EUR.
        choose(main, R.id.catselect, 1);
        choose(main, R.id.purpselect, 1);
        choose(main, R.id.cityselect, 3);
        choose(main, R.id.curnselect, 1);
        shown(main);
        main.findViewById(R.id.btn_add).performClick();

        // Home now has five rows with the new listing first.
        View first = row(rows(main, 5), 0);
        assertEquals("Husky puppy", text(first, R.id.tv_title));
        assertEquals("City 5 - Park", text(first, R.id.tv_location));
        assertEquals("75 EUR", text(first, R.id.tv_price));
        first.performClick();
        waitForText(main, "Blue eyes");
        View page = page(main);
        assertEquals("Adult dogs", text(page, R.id.tv_cat));
        assertEquals("For adoption", text(page, R.id.tv_purp));
        try (InputStream served = new URL(api.url() + "img/5_1_pet.jpg").openStream()) {
            assertArrayEquals(photo, ApiServer.readAll(served));
        }
    }
}
