/*
 * Finds the app's launcher activity through the package manager, as a device launcher would,
 * starts it under Robolectric and prints the text its first screen shows.
 */
package com.norvitra.quix;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: launches the manifest's launcher activity as a device would and prints its first screen. */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest needs a launcher entry, or there is nothing to start.
        assertNotNull("no launcher activity in the manifest", launch);
        // The launch intent's component names the class, and asSubclass fails at once if that
        // class is not an Activity.
        Class<? extends Activity> c = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, launch).setup().get();
        // Posted work runs before the screen is read.
        idle();
        System.out.println("Started " + c.getSimpleName() + ", its screen shows: " + screen(a));
    }
}
