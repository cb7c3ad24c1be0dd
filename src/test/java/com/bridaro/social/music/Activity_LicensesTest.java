/*
 * Follows the path from the home screen's drawer through Player settings to Licenses. It checks
 * that a licence row sends a view intent for its page. It also checks that back first hides the
 * app's own terms and only then returns to settings.
 */
package com.bridaro.social.music;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Activity_LicensesTest {

    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /** Home screen, library drawer, Player settings, Licenses: a row opens its licence page in the browser. */
    @Test
    public void licenceRowOpensItsPageInTheBrowser() throws Exception {
        Android_Host host = App_Fixture.registeredUser(music.getRoot());
        host.launch();
        App_Fixture.drawer(host, "Player settings", null).findViewById(R.id.settingsLicenses).performClick();
        Activity_Licenses licenses = (Activity_Licenses) host.run();

        // The first child of the license4 row holds the library's name.
        assertEquals("Glide", ((TextView) ((ViewGroup) licenses.findViewById(R.id.license4)).getChildAt(0)).getText().toString());
        licenses.findViewById(R.id.license4).performClick();
        host.run();
        // host.external collects the intents the app sends outside itself, so the last one is the
        // page just opened.
        Intent page = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://github.com/bumptech/glide", page.getDataString());

        // the app's own terms show over the list; back hides them first, then closes the screen
        licenses.findViewById(R.id.license0).performClick();
        assertEquals(View.VISIBLE, licenses.findViewById(R.id.termsOfUse).getVisibility());
        licenses.onBackPressed();
        assertEquals(View.GONE, licenses.findViewById(R.id.termsOfUse).getVisibility());
        licenses.onBackPressed();
        assertEquals(Activity_Settings.class, host.run().getClass());
    }
}
