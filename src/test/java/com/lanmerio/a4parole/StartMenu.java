/*
 * Builds Menu, walks its view tree depth-first from the content view and prints each label, then
 * draws the decor view into a bitmap and writes it out as a PNG. Native graphics mode is needed so
 * that drawing produces real pixels.
 */
package com.lanmerio.a4parole;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): opens the launcher screen, prints what it shows and saves target/menu.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMenu {

    private static void print(View view) {
        if (view instanceof TextView) {
            // TextViews print their text and other views print their content description in
            // brackets; views with neither print nothing, but their children are still visited.
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        System.out.println("4 Parole, Menu shows:");
        print(menu.findViewById(android.R.id.content));
        View decor = menu.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The output directory has to exist already, or opening the stream throws; PNG is
        // lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/menu.png");
    }
}
