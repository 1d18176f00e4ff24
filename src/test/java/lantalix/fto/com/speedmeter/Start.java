/*
 * Holds playBeep, which both test classes call before building any activity. The launch run finds
 * its activity through the manifest instead of naming one, and print walks the shown view tree
 * depth first in child order.
 */
package lantalix.fto.com.speedmeter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start, not a test (surefire's default names leave it out): under Robolectric, which
 * stands in for the device, it does a launcher's part. It starts the manifest's MAIN/LAUNCHER
 * activity to resumed and visible, then prints which activity started and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        playBeep(app);

        // Resolved from the manifest's launcher entry; asSubclass throws ClassCastException if the
        // class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        System.out.println("Started " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
    }

    /** The device's part: media info for the alarm's beep, which Robolectric does not read. */
    static void playBeep(Application app) {
        // Keyed by the android.resource URI of R.raw.bib, so the media info applies to that raw
        // resource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.bib), new ShadowMediaPlayer.MediaInfo());
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            // Printed with its resource entry name; an id with no resource entry would make
            // getResourceEntryName throw.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
