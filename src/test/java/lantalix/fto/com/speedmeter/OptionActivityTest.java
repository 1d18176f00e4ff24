/*
 * Robolectric tests of the options screen, always reached the way a user reaches it: the
 * speedometer is set up first, its settings button is tapped, and the started intent builds
 * OptionActivity. openOptions pauses the speedometer, and each test resumes it after acting, so a
 * changed unit or screen flag shows only if MainActivity reads the shared preferences again on
 * resume. prefs is the same file both activities use, so tests also read saved values from it
 * directly.
 */
package lantalix.fto.com.speedmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Constants.PREFNAME, Context.MODE_PRIVATE);
    /**
     * Paused by openOptions and resumed by each test; a test that opens the options again must
     * resume it first, as the loops do.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void startSpeedometer() {
        // Readies the beep's media before the speedometer is built.
        Start.playBeep(app);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the options screen from the speedometer's settings button. */
    private OptionActivity openOptions() {
        main.get().findViewById(R.id.setting_btn).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        // Built with the started intent, so it runs as if launched by the settings button.
        return Robolectric.buildActivity(OptionActivity.class, intent).setup().get();
    }

    private String unitShown() {
        return ((TextView) main.get().findViewById(R.id.system_measurement)).getText().toString();
    }

    @Test
    public void radioButtonsShowAndSaveTheUnit() {
        prefs.edit().putString(Constants.FRAME, Constants.MILE).commit();
        OptionActivity options = openOptions();
        assertTrue(((RadioButton) options.findViewById(R.id.mile)).isChecked());

        // Clicking a radio button saves the unit at once, without pressing save.
        options.findViewById(R.id.meter).performClick();
        main.resume();

        assertEquals(Constants.METER, prefs.getString(Constants.FRAME, null));
        assertEquals("M/S", unitShown());
    }

    @Test
    public void newInstallKeepsKilometerThroughTheOptionsScreen() {
        // With nothing stored, kilometer is checked, and saving keeps it.
        OptionActivity options = openOptions();
        assertTrue(((RadioButton) options.findViewById(R.id.kilometer)).isChecked());

        options.findViewById(R.id.save).performClick();
        main.resume();

        assertEquals(Constants.KILOMETER, prefs.getString(Constants.FRAME, null));
        assertEquals("km/h", unitShown());
    }

    @Test
    public void keepScreenOnFollowsTheSwitchBothWays() {
        // Runs on, then off: the first pass starts from a new install with the switch off, and the
        // second starts from the on state the first pass saved.
        for (boolean on : new boolean[]{true, false}) {
            OptionActivity options = openOptions();
            Switch keepScreenOn = options.findViewById(R.id.keep_screen_on);
            assertEquals(!on, keepScreenOn.isChecked());

            keepScreenOn.performClick();
            options.findViewById(R.id.save).performClick();
            main.resume();

            // The default of !on makes a missing key fail the check.
            assertEquals(on, prefs.getBoolean("KEEP_SCREEN_ON", !on));
            int flags = main.get().getWindow().getAttributes().flags;
            assertEquals(on, (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        }
    }

    @Test
    public void moreAppsAndRateOpenStorePagesAndClose() {
        for (int button : new int[]{R.id.find_more_apps, R.id.rate}) {
            OptionActivity options = openOptions();

            options.findViewById(button).performClick();

            Intent store = shadowOf(options).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // Both buttons open Play Store web pages and close the options screen.
            assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/"));
            assertTrue(options.isFinishing());
            // Resumed, so that the next pass can pause it again in openOptions.
            main.resume();
        }
    }

    @Test
    public void saveClosesTheScreen() {
        OptionActivity options = openOptions();
        assertFalse(options.isFinishing());

        options.findViewById(R.id.save).performClick();

        assertTrue(options.isFinishing());
    }

    private static String font(View view) {
        // Compares fonts by the asset name Robolectric records for the typeface.
        return shadowOf(((TextView) view).getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void fontWidgetsDrawWithTheirAssets() {
        MainActivity speedometer = main.get();
        OptionActivity options = openOptions();
        ViewGroup firstKeys = (ViewGroup) ((ViewGroup) speedometer.findViewById(R.id.keyboard)).getChildAt(0);

        assertEquals("digit.ttf", font(speedometer.findViewById(R.id.digital_speed)));
        assertEquals("digit.ttf", font(speedometer.findViewById(R.id.min_alarm)));
        assertEquals("digit.ttf", font(speedometer.findViewById(R.id.car_btn)));
        // The keypad's first key uses the 7segment font, unlike the other widgets.
        assertEquals("7segment.ttf", font(firstKeys.getChildAt(0)));
        assertEquals("digit.ttf", font(options.findViewById(R.id.meter)));
        assertEquals("digit.ttf", font(options.findViewById(R.id.keep_screen_on)));
    }
}
