/*
 * Button that draws its label in the digit.ttf asset font, which each of its three constructors
 * sets right after the matching super constructor.
 */
package lantalix.fto.com.speedmeter.modifier;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonDigitalFont extends AppCompatButton {

    public ButtonDigitalFont(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }

    public ButtonDigitalFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance asks createFromAsset for its typeface; this class keeps no Typeface of its
        // own to share between instances.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }

    public ButtonDigitalFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }
}
