/*
 * Runs the app once against the stub servers. It starts them before MainActivity is built, waits
 * for the news list to fill, lets animations settle, prints each visible non-empty text depth
 * first, then draws the window into a PNG.
 */
package com.melvolia.southmoney;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolia.southmoney.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: starts the stand-in servers, starts MainActivity in Robolectric,
 * prints the texts its screen shows and writes target/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Servers.start();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View root = activity.getWindow().getDecorView();
        Servers.until(new Servers.Condition() {
            @Override
            public boolean holds() {
                ListView list = (ListView) root.findViewById(R.id.lv_news_list);
                // This waits for at least two rows. If that never happens within the bound of
                // Servers.until, the test goes on and prints and draws whatever is shown.
                return list != null && list.getCount() > 1;
            }
        });
        // Lets the list's swing-in animation finish before the window is drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        print(root);
        // The bitmap is sized from the laid-out decor view, and a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ is relative to the working directory and must already exist, or FileOutputStream
        // throws.
        FileOutputStream out = new FileOutputStream("target/main-activity.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Window drawn to target/main-activity.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree, so texts inside it are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
