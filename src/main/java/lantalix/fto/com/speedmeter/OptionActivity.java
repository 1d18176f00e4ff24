/*
 * Options screen that writes the display unit and the keep-screen-on switch into the shared
 * preferences file as soon as either changes, so MainActivity's onResume picks them up on return.
 * Each unit radio button carries its stored value as a view tag, and on open the stored value
 * chooses which button is checked. Two buttons open web pages through ACTION_VIEW and close the
 * screen. The save button only closes it, since nothing is left to write by then.
 */
package lantalix.fto.com.speedmeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

public class OptionActivity extends AppCompatActivity {

    private static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=Example+Apps";
    private static final String RATE_APP_URL = "https://play.google.com/store/apps/details?id=lantalix.fto.com.speedmeter";

    private RadioButton meterOption;
    private RadioButton kilometerOption;
    private RadioButton mileOption;
    private RadioButton checkedOption;
    private RadioGroup radioGroup;
    private Switch keepScreenOn;
    private Button save;
    private Button findMoreApp;
    private Button givingRate;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        radioGroup = findViewById(R.id.radioGroup);
        save = findViewById(R.id.save);
        givingRate = findViewById(R.id.rate);
        findMoreApp = findViewById(R.id.find_more_apps);
        keepScreenOn = findViewById(R.id.keep_screen_on);

        fullScreen();

        prefs = getSharedPreferences(Constants.PREFNAME, MODE_PRIVATE);
        editor = prefs.edit();

        // Registered before the initial check below, so that check is written too. Each button's
        // tag must match METER, KILOMETER or MILE for MainActivity's unit switch to find it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                checkedOption = findViewById(checkedId);
                editor.putString(Constants.FRAME, checkedOption.getTag().toString());
                editor.apply();
            }
        });

        meterOption = findViewById(R.id.meter);
        kilometerOption = findViewById(R.id.kilometer);
        mileOption = findViewById(R.id.mile);

        // With no stored unit this checks kilometer, MainActivity's own default, and through the
        // listener above saves it.
        switch (prefs.getString(Constants.FRAME, Constants.KILOMETER)) {
            case Constants.METER:
                meterOption.setChecked(true);
                break;

            case Constants.KILOMETER:
                kilometerOption.setChecked(true);
                break;

            case Constants.MILE:
                mileOption.setChecked(true);
                break;

            // An unknown stored unit checks meter, and the listener then writes meter in its
            // place.
            default:
                meterOption.setChecked(true);
                break;
        }

        // Set before its listener is attached, so restoring the stored state writes nothing.
        keepScreenOn.setChecked(prefs.getBoolean("KEEP_SCREEN_ON", false));

        keepScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // MainActivity reads this key in onResume to add or clear the keep-screen-on
                // window flag.
                editor.putBoolean("KEEP_SCREEN_ON", isChecked);
                editor.apply();
            }
        });

        findMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the page to whatever handles ACTION_VIEW, then finishes this screen.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(MORE_APPS_URL))
                );

                finish();
            }
        });

        givingRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens this app's details page the same way, then finishes this screen.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(RATE_APP_URL)));

                finish();

            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every option is already saved when it changes, so saving here only closes the
                // screen.
                finish();
            }
        });
    }

    /**
     * Uses the same immersive flags as the main screen, applied once in onCreate.
     */
    private void fullScreen() {
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
