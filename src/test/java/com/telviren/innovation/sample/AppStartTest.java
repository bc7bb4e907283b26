package com.telviren.innovation.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Started as its host starts it, with no session saved, the app shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withoutSessionTheLoginScreenShows() {
        // AppHost.start launches the app as its host does. With no saved session, the first screen
        // must be the login activity, checked by class name.
        Activity shown = AppHost.start();
        assertEquals("com.telviren.innovation.sample.activity.LoginActivity", shown.getClass().getName());
        assertTrue(shown.findViewById(R.id.btnLogin).isShown());
        assertTrue(shown.findViewById(R.id.edtEmail).isShown());
    }
}
