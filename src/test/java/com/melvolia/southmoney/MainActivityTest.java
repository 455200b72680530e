/*
 * Checks that MainActivity's bottom tabs switch the fragments in main_container: the app opens on
 * news, and each tab tapped shows its own fragment while every other fragment in that container is
 * hidden.
 */
package com.melvolia.southmoney;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.melvolia.southmoney.activity.MainActivity;
import com.melvolia.southmoney.fragment.MeFragment;
import com.melvolia.southmoney.fragment.NewsFragment;
import com.melvolia.southmoney.fragment.SouthMoneyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        // Servers are started first so fragments that send requests on creation have something to
        // answer them.
        Servers.start();
    }

    @Test
    public void startsOnNewsAndEachTabShowsItsFragment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShown(activity, NewsFragment.class);

        ((RadioButton) activity.findViewById(R.id.main_tab_square)).performClick();
        // The looper is idled so the tab's fragment transaction has run before visibility is
        // checked.
        ShadowLooper.idleMainLooper();
        assertShown(activity, SouthMoneyFragment.class);

        ((RadioButton) activity.findViewById(R.id.main_tab_me)).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(activity, MeFragment.class);

        ((RadioButton) activity.findViewById(R.id.main_tab_news)).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(activity, NewsFragment.class);
    }

    /** The tab's fragment is shown and every other tab's fragment in the container is hidden. */
    private static void assertShown(MainActivity activity, Class<?> type) {
        boolean found = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Skips null entries and fragments held in other containers.
            if (fragment == null || fragment.getId() != R.id.main_container) continue;
            if (type.isInstance(fragment)) {
                found = true;
                assertTrue(fragment.isVisible());
            } else {
                assertFalse(fragment.isVisible());
            }
        }
        // The tab's fragment must exist, not merely have all the others hidden.
        assertTrue(found);
    }
}
