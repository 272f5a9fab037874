/*
 * Runs the Start test through JUnit from a plain main method, so the app comes up under
 * Robolectric with the base class's stub server and bound AudioService. Start waits until the main
 * screen shows the stub album's name and lets pending work settle. It then prints the visible
 * texts and draws the decor view into a PNG.
 */
package com.solmetec.apps.qqxbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stub API server, launches MainActivity under
 * Robolectric (the host), lets it load, prints the texts the main screen shows and writes the
 * screenshot target/main-screen.png.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 on success and 1 on any failure, after each failure's trace has been
        // printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes drawing produce real pixels. The qualifiers fix the screen at 360
     * by 640 dp at xhdpi, which is 720 by 1280 pixels.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Start extends AppTestBase {
        @Test
        public void start() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View screen = activity.getWindow().getDecorView();
            waitFor(() -> texts(screen).contains("隋唐演义"));
            // The real-time sleep gives background loads time to finish. The waitFor that follows
            // idles the main looper once so their results get delivered.
            Thread.sleep(1000);
            waitFor(() -> true);
            System.out.println("Main screen shows:");
            System.out.println(String.join(" | ", texts(screen)));
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, because FileOutputStream does not create
            // directories.
            try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        }
    }
}
