/*
 * Checks the first launch and a later launch: WelcomeActivity's start button leads to MainActivity
 * with four tabs and four pager pages, and a second start of WelcomeActivity finishes at once.
 */
package com.privevan.morningkisses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privevan.morningkisses.activitys.MainActivity;
import com.privevan.morningkisses.activitys.WelcomeActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsTheIntroThenMainWithItsTabs() {
        Activity welcome = start(WelcomeActivity.class, null);
        welcome.findViewById(R.id.bt_start).performClick();
        Activity main = next(welcome);
        assertTrue(main instanceof MainActivity);
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("MorningKisses", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        // Later launches go straight on to MainActivity.
        Activity again = start(WelcomeActivity.class, null);
        // The first launch must still be remembered at this point; isFinishing shows that
        // WelcomeActivity handed off without showing the intro.
        assertTrue(again.isFinishing());
    }
}
