/*
 * Radio button whose label is drawn in the digit.ttf asset font, which each of its three
 * constructors sets once the matching super constructor has run.
 */
package lantalix.fto.com.speedmeter.modifier;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class RadioButtonFont extends AppCompatRadioButton {

    public RadioButtonFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createFromAsset throws a RuntimeException when the asset cannot be found, so this view
        // cannot be built without digit.ttf in assets.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }

    public RadioButtonFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }

    public RadioButtonFont(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }
}
