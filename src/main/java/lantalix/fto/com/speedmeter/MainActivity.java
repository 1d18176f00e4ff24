/*
 * Runs the speedometer screen: GPS fixes reach a nested location listener, which converts each
 * speed into the chosen unit, updates position, speed, trip distance and min, max and mean
 * readouts, turns the gauge needle and beeps when speed leaves a set band. The orientation sensor
 * drives a strip of three compass headings. Unit, gauge mode and keep-screen-on sit in a shared
 * preferences file that the options screen writes and onResume rereads. Alarm bounds are typed on
 * an on-screen keypad whose buttons call onClickNum, onClickDel and onClickSet, with
 * isHighValueActive choosing which bound they edit.
 */
package lantalix.fto.com.speedmeter;

import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    private LocationManager locationManager;
    private LocationListener locationListener;

    private TextView latitude;
    private TextView longitude;
    private TextView altitude;
    private TextView digitalSpeed;
    private TextView distance;
    private TextView minValue;
    private TextView midValue;
    private TextView maxValue;
    private TextView maxAlarm, minAlarm;
    private TextView systemMeasurement;

    private ImageView needle;
    private ImageView gage;
    private Button carBtn;
    private Button refreshBtn;
    private Button alarmBtn;
    private Button exitBtn;
    private Button settingBtn;
    private TextView degree;
    private TextView beforeDegree;
    private TextView afterDegree;
    private Sensor sensor;
    private SensorManager sensorManager;

    private Converter converter;
    /**
     * Trip distance in metres, built from raw m/s speeds whatever the display unit, and zeroed by
     * the refresh button.
     */
    private float distanceValue;
    /**
     * min starts above any three-digit reading and max at zero, so the first fix replaces both;
     * the refresh button restores these same starting values.
     */
    private float min = 999;
    private float max = 0;
    /**
     * ave is the running mean of converted speeds, and loop counts the fixes it covers.
     */
    private float ave = 0;
    private float angle;
    private int loop;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private LinearLayout keyboard;
    /**
     * Chooses which bound the keypad edits: false for minAlarm, true for maxAlarm.
     */
    private boolean isHighValueActive;
    private boolean isAlarmActive;
    /**
     * Limits compared against the converted speed; 0 and 999 are the values that stand for no
     * lower and no upper limit.
     */
    private int minAlarmValue;
    private int maxAlarmValue = 999;

    private MediaPlayer sound;
    /**
     * Earliest time in ms at which the alarm may sound again, which limits the beep to once per
     * second.
     */
    private long futureTime;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences(Constants.PREFNAME, MODE_PRIVATE);
        editor = prefs.edit();

        fullScreen();

        converter = new Converter();

        sound = MediaPlayer.create(this, R.raw.bib);
        // Starting one second ahead keeps the alarm silent during the first second after creation.
        futureTime = System.currentTimeMillis() + 1000;

        // 必要な変数の初期化

        needle = findViewById(R.id.needle);
        gage = findViewById(R.id.gage);
        exitBtn = findViewById(R.id.exit_btn);
        settingBtn = findViewById(R.id.setting_btn);
        carBtn = findViewById(R.id.car_btn);
        refreshBtn = findViewById(R.id.bike_btn);
        alarmBtn = findViewById(R.id.alarm_btn);

        altitude = findViewById(R.id.altitude);
        longitude = findViewById(R.id.longitude);
        latitude = findViewById(R.id.latitude);
        digitalSpeed = findViewById(R.id.digital_speed);
        systemMeasurement = findViewById(R.id.system_measurement);

        distance = findViewById(R.id.distance);
        minValue = findViewById(R.id.min_value);
        midValue = findViewById(R.id.mid_value);
        maxValue = findViewById(R.id.max_value);

        minAlarm = findViewById(R.id.min_alarm);
        maxAlarm = findViewById(R.id.max_alarm);

        degree = findViewById(R.id.degree);
        beforeDegree = findViewById(R.id.before_degree);
        afterDegree = findViewById(R.id.after_degree);

        keyboard = findViewById(R.id.keyboard);

        // Google AdMob
        setDrivingMode();
        // Called with 0 only to set the unit label and distance background; the returned speed is
        // ignored.
        getSpeedInSystem(0);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // 方位センサー
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // TYPE_ORIENTATION gives the azimuth in degrees in values[0]; onResume registers this
        // sensor, so it must be fetched here first.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // 更新ボタン
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the trip statistics, and loop restarting at 0 makes the next mean equal
                // that fix's speed. The listener's last-fix time is kept, so the next fix still
                // adds distance for the interval since the previous one.
                distanceValue = 0;
                min = 999;
                max = 0;
                ave = 0;
                loop = 0;
            }
        });

        // BIKE,CAR, BIKEボタン
        carBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cycles drive_mode through 0 to 4 and back, with 1 when nothing is stored; for
                // example 4 becomes 5, which wraps to 0.
                int num = prefs.getInt("drive_mode", 1);

                if (++num > 4) {
                    num = 0;
                }

                editor.putInt("drive_mode", num);
                editor.apply();

                setDrivingMode();
            }
        });

        // 設定ボタン
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), OptionActivity.class));
            }
        });

        // 終了ボタン
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fragmentManager = getFragmentManager();
                ExitDialog dialog = new ExitDialog();
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                dialog.show(fragmentManager, "Exitdialo");
            }
        });

        // アラームボタン
        alarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                keyboard.setVisibility(View.GONE);

                if (!isAlarmActive) {

                    // Arming needs at least one bound typed in; a bound still showing "SEt" keeps
                    // its no-limit value.
                    if (!minAlarm.getText().toString().equals("SEt") || !maxAlarm.getText().toString().equals("SEt")) {
                        isAlarmActive = true;
                        alarmBtn.setBackground(getResources().getDrawable(R.drawable.alarm_active));

                        if (!minAlarm.getText().toString().equals("SEt"))
                            minAlarmValue = Integer.parseInt(minAlarm.getText().toString());
                        if (!maxAlarm.getText().toString().equals("SEt"))
                            maxAlarmValue = Integer.parseInt(maxAlarm.getText().toString());
                    }

                } else {
                    // 値の初期化
                    isAlarmActive = false;
                    // Disarming puts both bounds back to their placeholders and no-limit values,
                    // so the next arm needs them typed again.
                    minAlarm.setText("SEt");
                    maxAlarm.setText("SEt");
                    minAlarmValue = 0;
                    maxAlarmValue = 999;
                    alarmBtn.setBackground(getResources().getDrawable(R.drawable.alarm));
                }
                minAlarm.setVisibility(View.VISIBLE);
                maxAlarm.setVisibility(View.VISIBLE);
            }
        });

        // 最小値
        minAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isHighValueActive = false;
                keyboard.setVisibility(View.VISIBLE);
            }
        });

        // 最大値
        maxAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isHighValueActive = true;
                keyboard.setVisibility(View.VISIBLE);
            }
        });

        // GPSの取得
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationListener = new myLocationListener();
        // If either location permission is missing, all three are requested under code 10 and
        // updates start in onRequestPermissionsResult. Otherwise GPS updates start at once, at
        // most every 1000 ms, with no minimum distance.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET}, 10);
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Only the first result, fine location, is checked before the same GPS updates
                // start.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 許可後にGPSの取得を開始
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
                }
                break;
        }
    }

    public void onSensorChanged(SensorEvent event) {

        // Buckets the azimuth into tens: 123.4 gives 12, which is shown as 120°, with 110° before
        // it and 130° after it.
        int degree_set = (int) (event.values[0] / 10);

        degree.setText(degree_set * 10 + "°");
        afterDegree.setText((degree_set * 10 + 10) + "°");

        // Bucket 35 covers 350 to 359 degrees, so the next mark wraps to 0°.
        if ((degree_set) == 35) {
            afterDegree.setText("0°");
        }
        beforeDegree.setText((degree_set * 10 - 10) + "°");

        // Bucket 0 wraps the previous mark to 350°.
        if (degree_set == 0) {
            beforeDegree.setText("350°");
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void needleAnimation(float value) {

        // Each mode sets how many speed units one 30° step of the gauge covers: 1, 5, 10, 20 or
        // 40, and 20 for any other stored mode. For example, in mode 1 a speed of 25 gives 25 / 5
        // * 30 = 150°.
        switch (prefs.getInt("drive_mode", 1)) {
            case 0:
                angle = (value / 1) * 30;
                break;
            case 1:
                angle = (value / 5) * 30;
                break;
            case 2:
                angle = (value / 10) * 30;
                break;
            case 3:
                angle = (value / 20) * 30;
                break;
            case 4:
                angle = (value / 40) * 30;
                break;
            default:
                angle = (value / 20) * 30;
                break;
        }

        // Caps the needle at 240°, which is eight steps, such as a speed of 40 in mode 1.
        if (angle > 240) {
            angle = 240;
        }

        // 針のアニメーション
        needle.setRotation(angle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fullscreen, mode and unit are reapplied on each resume, so changes made on the options
        // screen show on return.
        fullScreen();
        setDrivingMode();
        getSpeedInSystem(0);

        // Registered here and unregistered in onPause, so compass updates run only while this
        // screen is resumed.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);

        // The keep-screen-on flag is added while the setting is on and cleared while it is off.
        if (prefs.getBoolean("KEEP_SCREEN_ON", false)) {
            keepScreenOn();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();

        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops GPS updates and frees the player at teardown; sound must not be used after this.
        locationManager.removeUpdates(locationListener);
        sound.release();
    }

    /**
     * Converts m/s to the chosen unit and updates the unit label and distance background. An
     * unknown FRAME value returns m/s unchanged and leaves the labels as they were. The default
     * is kilometer, here and on the options screen.
     */
    public float getSpeedInSystem(float value) {

        // onLocationChanged uses both the returned speed and the label text set here, and it picks
        // the distance unit from that label.
        switch (prefs.getString(Constants.FRAME, Constants.KILOMETER)) {
            case Constants.METER:
                value = converter.toSI(value);
                systemMeasurement.setText("M/S");
                distance.setBackground(getResources().getDrawable(R.drawable.digit));
                break;
            case Constants.MILE:
                value = converter.toMile(value);
                systemMeasurement.setText("MPH");
                distance.setBackground(getResources().getDrawable(R.drawable.digit_mile));
                break;
            case Constants.KILOMETER:
                value = converter.toKilometer(value);
                systemMeasurement.setText("km/h");
                distance.setBackground(getResources().getDrawable(R.drawable.digit));
                break;
        }
        return value;
    }

    private class myLocationListener implements LocationListener {

        /**
         * Wall-clock time of the previous fix in ms; 0 means no fix yet, so the first fix adds no
         * distance.
         */
        private long time = 0;

        @Override
        public void onLocationChanged(Location location) {
            // Counting before averaging keeps loop at least 1 for the division in the mean.
            loop++;
            float speed = getSpeedInSystem(location.getSpeed());

            // Adds the metres covered since the last fix at the current raw speed: 2000 ms at 5
            // m/s adds 2000 * 5 / 1000 = 10 m.
            if (time != 0)
                distanceValue = distanceValue + ((System.currentTimeMillis() - time) * location.getSpeed() / 1000);

            // The label just set by getSpeedInSystem picks the unit. Metres become miles at 0.6213
            // per km, while both M/S and km/h show kilometres, each to two decimals.
            if (systemMeasurement.getText().toString().equals("MPH")) {
                distance.setText(String.format("%.2f", distanceValue * 0.6213 / 1000));
            } else {
                distance.setText(String.format("%.2f", (distanceValue / 1000)));
            }

            // Stamped after the distance step, so the next fix measures its interval from this
            // one.
            time = System.currentTimeMillis();

            latitude.setText(location.getLatitude() + "");
            longitude.setText(location.getLongitude() + "");
            altitude.setText(location.getAltitude() + "");
            // The speed is truncated to an int and padded to width 3.
            digitalSpeed.setText(String.format("%3d", (int) speed));

            // 最小値
            if (speed < min) {
                // min and max compare the converted speed but show it truncated to three padded
                // digits; 7.8 shows as 007.
                min = speed;
                minValue.setText(String.format("%03d", (int) min));
            }

            // 最大値
            if (speed > max) {
                max = speed;
                maxValue.setText(String.format("%03d", (int) max));
            }

            // 平均値
            ave = ave + (speed - ave) / loop;
            // ave, updated just above, is an incremental mean: speeds 10 then 20 give 10, then 10
            // + (20 - 10) / 2 = 15.
            midValue.setText(String.format("%03d", ((int) ave)));

            // 針のアニメーション
            needleAnimation(speed);

            // アラームの実行
            if (isAlarmActive && System.currentTimeMillis() >= futureTime) {
                // Beeps when the converted speed leaves the band from minAlarmValue to
                // maxAlarmValue, then moves futureTime one second ahead. While speed stays inside
                // the band futureTime is not moved, so a later breach beeps at once.
                if (speed < minAlarmValue || speed > maxAlarmValue) {
                    sound.start();
                    futureTime = System.currentTimeMillis() + 1000;
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    private void setDrivingMode() {

        // Uses the same mode numbers as needleAnimation and swaps the gauge face and the mode
        // button image; a mode outside 0 to 4 leaves both unchanged.
        switch (prefs.getInt("drive_mode", 1)) {
            case 0:
                // Hike

                gage.setImageDrawable(getResources().getDrawable(R.drawable.gage_hike));
                carBtn.setBackground(getResources().getDrawable(R.drawable.hike));
                break;

            case 1:
                // Bike

                gage.setImageDrawable(getResources().getDrawable(R.drawable.gage_bike));
                carBtn.setBackground(getResources().getDrawable(R.drawable.bike));
                break;

            case 2:
                // Motorcycle

                gage.setImageDrawable(getResources().getDrawable(R.drawable.gage_motorcycle));
                carBtn.setBackground(getResources().getDrawable(R.drawable.motorcycle));
                break;

            case 3:
                // Car

                gage.setImageDrawable(getResources().getDrawable(R.drawable.gage_car));
                carBtn.setBackground(getResources().getDrawable(R.drawable.car));
                break;

            case 4:
                // Car 2

                gage.setImageDrawable(getResources().getDrawable(R.drawable.gage_car_2));
                carBtn.setBackground(getResources().getDrawable(R.drawable.car_2));
                break;
        }
    }


    private void fullScreen() {
        View decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars, and a swipe shows them only
        // briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void onClickNum(View v) {

        // The tapped view must be a Button whose text is one digit, since that text is appended
        // and parsed.
        Button b = (Button) v;

        if (!isHighValueActive) {

            if (minAlarm.getText().toString().equals("SEt"))
                minAlarm.setText("");

            // Appends the digit and repads: "012" plus 3 gives 0123, parsed as 123 and shown as
            // "123"; "123" plus 4 gives 1234, which is over 999 and leaves the text as it was.
            String s = minAlarm.getText() + b.getText().toString();
            int number = Integer.parseInt(s);

            if (number <= 999) {
                minAlarm.setText(String.format("%03d", number));
            }
        } else {

            if (maxAlarm.getText().toString().equals("SEt"))
                maxAlarm.setText("");

            String s = maxAlarm.getText() + b.getText().toString();
            int number = Integer.parseInt(s);

            if (number <= 999) {
                maxAlarm.setText(String.format("%03d", number));
            }
        }
    }

    /**
     * "000" turns a bound back into "SEt" and drops its limit. While the alarm is armed, edits to
     * a set bound apply at once; otherwise they are read when the alarm button arms it.
     */
    public void onClickSet(View v) {

        keyboard.setVisibility(View.GONE);

        if (minAlarm.getText().toString().equals("000")) {
            minAlarm.setText("SEt");
            minAlarmValue = 0;
        } else if (isAlarmActive && !minAlarm.getText().toString().equals("SEt"))
            minAlarmValue = Integer.parseInt(minAlarm.getText().toString());

        if (maxAlarm.getText().toString().equals("000")) {
            maxAlarm.setText("SEt");
            maxAlarmValue = 999;
        } else if (isAlarmActive && !maxAlarm.getText().toString().equals("SEt"))
            maxAlarmValue = Integer.parseInt(maxAlarm.getText().toString());

        minAlarm.setVisibility(View.VISIBLE);
        maxAlarm.setVisibility(View.VISIBLE);
    }

    public void onClickDel(View v) {

        if (!isHighValueActive) {
            // Removes the last digit and repads: "123" becomes "12", shown as "012"; a bound still
            // showing the placeholder is left alone.
            if (!minAlarm.getText().toString().equals("SEt")) {

                String s = minAlarm.getText().toString();
                StringBuilder sb = new StringBuilder(s);

                sb.deleteCharAt(s.length() - 1);
                int i = Integer.parseInt(sb.toString());

                if (i <= 999) {
                    minAlarm.setText(String.format("%03d", i));
                }
            }
        } else {
            if (!maxAlarm.getText().toString().equals("SEt")) {
                String s = maxAlarm.getText().toString();
                StringBuilder sb = new StringBuilder(s);

                sb.deleteCharAt(s.length() - 1);
                int i = Integer.parseInt(sb.toString());

                if (i <= 999) {
                    maxAlarm.setText(String.format("%03d", i));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing the activity.
        showExitDialog();
    }

    public void showExitDialog() {

        // Shows the same dialog under the same tag as the exit button's handler.
        FragmentManager fragmentManager = getFragmentManager();
        ExitDialog dialog = new ExitDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.show(fragmentManager, "Exitdialo");
    }
}
