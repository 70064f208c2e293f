package com.lanmerio.a4parole;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static String text(Menu menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsStarsAndLevelFromPrefs() {
        Menu fresh = Robolectric.buildActivity(Menu.class).setup().get();
        assertEquals("30", text(fresh, R.id.stars));
        assertEquals("Liv: 1", text(fresh, R.id.actualLevel));

        RuntimeEnvironment.getApplication().getSharedPreferences("4parole", Context.MODE_PRIVATE)
                .edit().putInt("stars", 12).putInt("level", 6).commit();
        Menu saved = Robolectric.buildActivity(Menu.class).setup().get();
        assertEquals("12", text(saved, R.id.stars));
        assertEquals("Liv: 7", text(saved, R.id.actualLevel));
    }
}
