/*
 * Robolectric test that starts MainActivity and clicks each button in turn, reading the Intent
 * each click starts. For the simulation buttons it also checks the "simType" extra. It then builds
 * About from the captured Intent and checks that its text is shown and names the version.
 */
package com.syvabex.apapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void buttonsStartTheirScreens() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);

        // checkedPerformClick fails when the view is not shown or not enabled, so a hidden or
        // disabled button fails the test instead of being clicked silently.
        shadowOf((View) launcher.findViewById(R.id.singleButton)).checkedPerformClick();
        // getNextStartedActivity takes the oldest unread started Intent, so each check reads the
        // Intent from the click just before it.
        Intent single = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Simulation.class.getName(), single.getComponent().getClassName());
        assertEquals("single", single.getStringExtra("simType"));

        shadowOf((View) launcher.findViewById(R.id.continuousButton)).checkedPerformClick();
        Intent continuous = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Simulation.class.getName(), continuous.getComponent().getClassName());
        assertEquals("continuous", continuous.getStringExtra("simType"));

        shadowOf((View) launcher.findViewById(R.id.aboutButton)).checkedPerformClick();
        Intent about = shadowOf(launcher).getNextStartedActivity();
        assertEquals(About.class.getName(), about.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(About.class, about).setup().get().findViewById(android.R.id.content);
        // Depends on the About layout's nesting: the text must be the first child of the first
        // child under android.R.id.content. Reordering that layout breaks these casts.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().contains("Version 1.2"));
    }
}
