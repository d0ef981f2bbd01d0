/*
 * Checks the app's launch wiring: the application object is SFApplication, the package's launch
 * intent targets LoadingActivity, and the splash built from that intent shows its image.
 */
package sources.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sources.main.activity.LoadingActivity;
import sources.main.global.SFApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheSplash() {
        // Robolectric instantiates the application class the app declares, so this confirms
        // SFApplication is the one declared.
        assertTrue(RuntimeEnvironment.getApplication() instanceof SFApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("sources.main");
        assertNotNull(launch);
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        ImageView image = splash.findViewById(R.id.iv_splash);
        // isShown holds only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(image.isShown());
    }
}
