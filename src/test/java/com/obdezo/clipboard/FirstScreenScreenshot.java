package com.obdezo.clipboard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test of the normal run (its name matches no surefire pattern): `mvn -Pscreenshot test` starts the app
 * from its launcher activity with the real App, draws the first screen with Robolectric's native graphics and
 * writes it as a PNG (-Dscreenshot=FILE, default target/screenshots/first-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstScreenScreenshot {
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void savesTheFirstScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A few clips saved the way the app saves a copied text, so the list has something to show.
        String[] clips = {
                "Meeting moved to Thursday 10:30, room 4B",
                "https://example.org/docs/getting-started",
                "Shopping: milk, eggs, bread, coffee beans",
                "The quick brown fox jumps over the lazy dog.\nSecond line of a longer note.",
        };
        for (String clip : clips) {
            MainActivity.saveTextClipToDatabase(app, clip, -1, null);
            MainActivityTest.settle();
            Thread.sleep(5); // distinct save times keep the newest-first order
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        MainActivityTest.settle();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot", "target/screenshots/first-screen.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("First screen of " + launcher.getSimpleName() + " saved to " + out);
    }
}
