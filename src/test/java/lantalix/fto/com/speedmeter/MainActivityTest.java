/*
 * Robolectric tests of the speedometer screen. Each test builds MainActivity through start and
 * then works it only from outside: taps on views, keypad keys found by their label, GPS fixes sent
 * straight to the listeners the app registered, orientation events and back-key events. Before
 * each fix, fix idles the main looper by the given time, so that clock-based values such as
 * distance and the beep's one-second limit see that time pass. Results are read back from shown
 * texts, drawable resource ids, needle rotation, saved preferences, shadow location and sensor
 * state, and started intents. setUpDevice runs before start, because it readies the beep's media
 * and the orientation sensor.
 */
package lantalix.fto.com.speedmeter;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * There is one application per test, and preferences written to it before start are what the
     * activity finds when it is created.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * controller and activity are set only by start, so every test calls start before any helper
     * that reads activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUpDevice() {
        // Registers media info for the beep, so that the activity's MediaPlayer can load it.
        Start.playBeep(app);
        // Gives the device an orientation sensor, which the compass test looks up and drives.
        shadowOf(app.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    private void start(boolean granted) {
        // Granting before setup means the permission is already held during creation; with false,
        // the permission is left as the test set it.
        if (granted) {
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        }
        // setup runs create, start and resume and makes the activity visible, so the listeners
        // registered on resume are in place.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the keypad key that shows the given text. */
    private void key(String text) {
        ArrayList<View> found = new ArrayList<>();
        // The search covers only the keypad, because matching is a case-insensitive contains-match
        // and the bound displays showing SEt would also match Set; the first match is tapped.
        activity.findViewById(R.id.keyboard).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static int resId(Drawable drawable) {
        // Drawables are compared by the resource id they were loaded from, which Robolectric's
        // shadow records.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** A GPS fix at this speed in m/s, after the given time, to the listeners the app registered. */
    private void fix(long afterMillis, float speed) {
        // Idling advances the looper's clock and runs anything due, so the time between fixes is
        // afterMillis; 0 sends the fix at the same moment as the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5);
        location.setLongitude(139.25);
        location.setAltitude(40);
        location.setSpeed(speed);
        // Every registered GPS listener gets the same fix; if none is registered, nothing is
        // delivered.
        for (LocationListener listener : shadowOf(app.getSystemService(LocationManager.class))
                .getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
            listener.onLocationChanged(location);
        }
    }

    @Test
    public void startShowsStoredModeAndUnitFullScreenAndAsksForLocation() {
        // drive_mode 3 selects the car face and icon, matching the faces and icons tables of the
        // drive-mode test.
        app.getSharedPreferences(Constants.PREFNAME, Context.MODE_PRIVATE).edit()
                .putInt("drive_mode", 3).putString(Constants.FRAME, Constants.MILE).commit();
        // Started without permission, the app must ask for it and must not start GPS.
        start(false);

        assertEquals(R.drawable.gage_car, resId(((ImageView) activity.findViewById(R.id.gage)).getDrawable()));
        assertEquals(R.drawable.car, resId(activity.findViewById(R.id.car_btn).getBackground()));
        assertEquals("MPH", shown(R.id.system_measurement));
        assertEquals("Ad", shown(R.id.adView));
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 10 is the request code the activity uses, and permissionAnswerStartsGpsOnlyWhenGranted
        // answers with the same code.
        assertEquals(10, asked.requestCode);
        assertEquals(ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertTrue(shadowOf(app.getSystemService(LocationManager.class))
                .getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void startWithPermissionRequestsGpsEverySecondUntilDestroyed() {
        start(true);
        LocationManager locationManager = app.getSystemService(LocationManager.class);

        List<LocationRequest> requests = shadowOf(locationManager)
                .getLocationRequests(LocationManager.GPS_PROVIDER);
        assertEquals(1, requests.size());
        // Updates come every 1000 ms with no minimum distance, so a fix arrives even when the
        // device is not moving.
        assertEquals(1000, requests.get(0).getIntervalMillis());
        assertEquals(0f, requests.get(0).getMinUpdateDistanceMeters(), 0f);

        // Destroying must unregister the listener, so that no fix reaches a finished activity.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void permissionAnswerStartsGpsOnlyWhenGranted() {
        // Coarse location alone does not do for GPS, so fine location is still asked for.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        start(false);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        LocationManager locationManager = app.getSystemService(LocationManager.class);

        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // The grant is recorded on the app first, so the granted answer matches the real
        // permission state.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void fixesShowLiveReadings() {
        start(true);

        // Distance adds the current speed times the time since the previous fix. The first fix has
        // no previous one; the second adds 10 m/s × 2 s = 20 m = 0.02 km.
        fix(1000, 20);
        fix(2000, 10);

        // 10 m/s × 3.6 = 36 km/h, padded to three characters.
        assertEquals(" 36", shown(R.id.digital_speed));
        assertEquals("35.5", shown(R.id.latitude));
        assertEquals("139.25", shown(R.id.longitude));
        assertEquals("40.0", shown(R.id.altitude));
        assertEquals("0.02", shown(R.id.distance));
        // The fixes are 72 and 36 km/h, so min is 36, max is 72 and mid is their average, 54, each
        // shown as three digits.
        assertEquals("036", shown(R.id.min_value));
        assertEquals("054", shown(R.id.mid_value));
        assertEquals("072", shown(R.id.max_value));
        // Drive mode 1 is the default, with 30° per 5 km/h, so 36 km/h turns the needle 36 / 5 ×
        // 30 = 216°.
        assertEquals(216f, activity.findViewById(R.id.needle).getRotation(), 0.01f);
    }

    @Test
    public void resetStartsDistanceMinMaxAndAverageAgain() {
        start(true);
        fix(1000, 10);
        fix(2000, 20);

        // Tapping bike_btn resets the readings, but the next fix still measures time from the fix
        // before the reset: 15 m/s × 2 s = 30 m, and min, mid and max hold only 54 km/h.
        tap(R.id.bike_btn);
        fix(2000, 15);

        assertEquals("0.03", shown(R.id.distance));
        assertEquals("054", shown(R.id.min_value));
        assertEquals("054", shown(R.id.mid_value));
        assertEquals("054", shown(R.id.max_value));
    }

    @Test
    public void driveModeButtonCyclesFacesIconsAndScales() {
        start(true);
        int[] faces = {R.drawable.gage_hike, R.drawable.gage_bike, R.drawable.gage_motorcycle,
                R.drawable.gage_car, R.drawable.gage_car_2};
        int[] icons = {R.drawable.hike, R.drawable.bike, R.drawable.motorcycle, R.drawable.car,
                R.drawable.car_2};
        // 1 m/s is 3.6 km/h: 30° per 1, 5, 10, 20 and 40 km/h.
        float[] angles = {108f, 21.6f, 10.8f, 5.4f, 2.7f};

        // Starting from mode 1, each tap steps to the next mode and 4 wraps to 0, so five taps
        // visit every mode and end where they began.
        for (int mode : new int[]{2, 3, 4, 0, 1}) {
            tap(R.id.car_btn);
            // A 1 m/s fix after each tap shows the new scale; for example, mode 3 gives 3.6 / 20 ×
            // 30 = 5.4°.
            fix(1000, 1);

            assertEquals(mode, app.getSharedPreferences(Constants.PREFNAME, Context.MODE_PRIVATE)
                    .getInt("drive_mode", -1));
            assertEquals(faces[mode], resId(((ImageView) activity.findViewById(R.id.gage)).getDrawable()));
            assertEquals(icons[mode], resId(activity.findViewById(R.id.car_btn).getBackground()));
            assertEquals(angles[mode], activity.findViewById(R.id.needle).getRotation(), 0.01f);
        }
    }

    @Test
    public void needleStopsAtFullScale() {
        start(true);

        // 100 m/s is 360 km/h, which would be 2160° on the default scale, but the needle is held
        // at the 240° stop.
        fix(1000, 100);

        assertEquals(240f, activity.findViewById(R.id.needle).getRotation(), 0f);
    }

    @Test
    public void compassShowsHeadingWithNeighboursWhileResumed() {
        start(true);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The heading is rounded down to tens, and the neighbours are 10° either side, wrapping at
        // 360. So 127.4 shows 120 between 110 and 130, 355 shows 350 between 340 and 0, and 3
        // shows 0 between 350 and 10.
        float[][] headings = {{127.4f}, {355f}, {3f}};
        String[][] shown = {{"110°", "120°", "130°"}, {"340°", "350°", "0°"}, {"350°", "0°", "10°"}};

        // The listener is registered while the activity is resumed and removed on pause, which is
        // checked below.
        assertTrue(shadowOf(sensorManager).hasListener(activity, orientation));
        for (int i = 0; i < headings.length; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(orientation, headings[i]).build());

            assertEquals(shown[i][0], shown(R.id.before_degree));
            assertEquals(shown[i][1], shown(R.id.degree));
            assertEquals(shown[i][2], shown(R.id.after_degree));
        }

        controller.pause();
        assertFalse(shadowOf(sensorManager).hasListener(activity));
    }

    @Test
    public void armedAlarmBeepsOutsideBoundsAtMostOnceASecond() {
        start(true);
        // Reads the activity's private sound field, so that playback can be checked directly.
        MediaPlayer beep = ReflectionHelpers.getField(activity, "sound");
        View keyboard = activity.findViewById(R.id.keyboard);

        // Each bound is typed on the keypad and applied with Set: min 20 and max 50, in km/h by
        // default.
        tap(R.id.min_alarm);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        key("2");
        key("0");
        key("Set");
        tap(R.id.max_alarm);
        key("5");
        key("0");
        key("Set");
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals("020", shown(R.id.min_alarm));
        assertEquals("050", shown(R.id.max_alarm));
        tap(R.id.alarm_btn);
        assertEquals(R.drawable.alarm_active, resId(activity.findViewById(R.id.alarm_btn).getBackground()));

        // 36 km/h is inside 20 to 50, so there is no beep; the next fix, at the same moment, is
        // 7.2 km/h, below 20, and beeps.
        fix(1000, 10);
        assertFalse(beep.isPlaying());
        fix(0, 2);
        assertTrue(beep.isPlaying());
        beep.pause();
        // 72 km/h is over 50, but it comes only 500 ms after the last beep, so the alarm stays
        // silent until the next fix, a full second after that beep.
        fix(500, 20);
        assertFalse(beep.isPlaying());
        fix(500, 20);
        assertTrue(beep.isPlaying());
        beep.pause();

        // While armed, a changed bound applies as soon as it is set.
        tap(R.id.max_alarm);
        // Del shifts the digits right, so 050 becomes 005; max is now 5, and 36 km/h beeps.
        key("Del");
        key("Set");
        fix(1000, 10);
        assertTrue(beep.isPlaying());
        beep.pause();

        // Zeros unset a bound at once, and setting the other bound leaves it unset.
        tap(R.id.max_alarm);
        // 005 becomes 000, which shows SEt and removes the max bound.
        key("Del");
        key("Set");
        assertEquals("SEt", shown(R.id.max_alarm));
        fix(1000, 10);
        assertFalse(beep.isPlaying());
        tap(R.id.min_alarm);
        // Set with no digit typed keeps min at 20 while max stays unset, and 3.6 km/h is below 20,
        // so it beeps.
        key("Set");
        fix(1000, 1);
        assertTrue(beep.isPlaying());
        beep.pause();

        // Disarming clears both bounds as well as stopping the alarm.
        tap(R.id.alarm_btn);
        assertEquals("SEt", shown(R.id.min_alarm));
        assertEquals("SEt", shown(R.id.max_alarm));
        assertEquals(R.drawable.alarm, resId(activity.findViewById(R.id.alarm_btn).getBackground()));
        fix(1000, 1);
        assertFalse(beep.isPlaying());
    }

    @Test
    public void keypadKeepsBoundsToThreeDigitsAndUnsetBoundsDoNotArm() {
        start(true);
        tap(R.id.min_alarm);

        key("Del");
        assertEquals("SEt", shown(R.id.min_alarm));
        // A fourth digit is ignored once three have been entered.
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            key(digit);
        }
        assertEquals("123", shown(R.id.min_alarm));
        // Del drops the last digit and pads with a zero on the left.
        key("Del");
        assertEquals("012", shown(R.id.min_alarm));
        key("Del");
        key("Del");
        // Setting all zeros unsets the bound, and with both bounds unset the alarm button does not
        // arm.
        key("Set");
        assertEquals("SEt", shown(R.id.min_alarm));

        tap(R.id.alarm_btn);
        assertEquals(R.drawable.alarm, resId(activity.findViewById(R.id.alarm_btn).getBackground()));
    }

    @Test
    public void unitsConvertSpeedLabelAndDistance() {
        start(true);
        String[] units = {Constants.METER, Constants.KILOMETER, Constants.MILE};
        // For each unit, 10 m/s shows as 10 M/S, 36 km/h or 22 MPH (36 / 1.609 = 22.4), and 1 km
        // of distance shows as 1.00 in both metric units and 0.62 in miles.
        String[][] shown = {{" 10", "M/S", "1.00"}, {" 36", "km/h", "1.00"}, {" 22", "MPH", "0.62"}};
        int[] backgrounds = {R.drawable.digit, R.drawable.digit, R.drawable.digit_mile};

        for (int i = 0; i < units.length; i++) {
            app.getSharedPreferences(Constants.PREFNAME, Context.MODE_PRIVATE).edit()
                    .putString(Constants.FRAME, units[i]).commit();
            // The unit is read again on resume, so the stored unit takes effect without rebuilding
            // the activity.
            controller.pause().resume();
            // One fix before the reset gives the next fix a previous time, so the full 100 s
            // counts.
            fix(1000, 10);
            tap(R.id.bike_btn);
            // 10 m/s for 100 s: 1 km.
            fix(100000, 10);

            assertEquals(shown[i][0], shown(R.id.digital_speed));
            assertEquals(shown[i][1], shown(R.id.system_measurement));
            assertEquals(shown[i][2], shown(R.id.distance));
            // Only miles use the digit_mile background.
            assertEquals(backgrounds[i], resId(activity.findViewById(R.id.distance).getBackground()));
        }
    }

    /** Shows the exit dialog from the exit button or, if none, the back key. */
    private ExitDialog exitDialog(boolean button) {
        if (button) {
            tap(R.id.exit_btn);
        } else {
            // Both down and up are sent, as a real key press delivers them.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // The dialog is added through a fragment transaction that runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by the tag the activity shows it with; if no dialog was shown this gives null,
        // and the caller fails.
        return (ExitDialog) activity.getFragmentManager().findFragmentByTag("Exitdialo");
    }

    @Test
    public void exitButtonAndBackKeyShowTheExitDialog() {
        start(true);

        ExitDialog fromButton = exitDialog(true);
        assertTrue(fromButton.getDialog().isShowing());
        fromButton.dismiss();
        // Idling completes the dismissal before the back key opens a new dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(exitDialog(false).getDialog().isShowing());
        // The back key opens the dialog instead of leaving the activity.
        assertFalse(activity.isFinishing());
    }

    /** Turns the app's System.exit into an exception, so that the test run goes on. */
    @DoNotInstrument
    private static class NoExit extends SecurityManager {
        /**
         * Allowing every other permission lets this manager be installed, and removed again in
         * finally.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Thrown from System.exit, so the process keeps running and the exit status is carried
            // in the message.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void exitClosesDialogFinishesAndEndsTheProcess() {
        start(true);
        ExitDialog dialog = exitDialog(true);
        System.setSecurityManager(new NoExit());
        try {
            // The exception ends the click handler at the exit call, so the finish and the
            // dismissal checked below must have been issued before it.
            dialog.getDialog().findViewById(R.id.exit_dialog_button).performClick();
            fail("the process did not end");
        } catch (SecurityException ended) {
            assertEquals("exit 0", ended.getMessage());
        } finally {
            // Removed in finally, so later tests run without this manager.
            System.setSecurityManager(null);
        }
        // Runs the queued dismissal, so that isAdded reflects it.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void fiveStarOpensStorePageAndClosesDialog() {
        start(true);
        ExitDialog dialog = exitDialog(false);

        dialog.getDialog().findViewById(R.id.five_star_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is chosen by the id query parameter, which must be the app's package
        // name.
        assertEquals("lantalix.fto.com.speedmeter", store.getData().getQueryParameter("id"));
        assertFalse(dialog.isAdded());
    }
}
