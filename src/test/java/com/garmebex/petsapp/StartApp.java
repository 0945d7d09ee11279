/*
 * Runs the app's start as a user meets it, from SplashActivity through the welcome screen to the
 * home screen, against the local ApiServer, and saves that screen as target/home.png. Each
 * activity is built from the intent the previous one started.
 */
package com.garmebex.petsapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start (mvn test -Dtest=StartApp): the api.php stand-in and the app under
 * Robolectric from SplashActivity, through the welcome screen to the home screen, which it leaves
 * as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        welcome.findViewById(R.id.btn_start).performClick();
        GenralActivity main = Robolectric.buildActivity(GenralActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        rows(main, 4);
        // After the rows arrive, fifty rounds of sleeping and idling give background work and
        // posted tasks about a second to finish before drawing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View decor = main.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own size; the NATIVE graphics mode makes
        // this draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory.
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
