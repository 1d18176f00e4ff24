/*
 * Platform Switch, not an AppCompat widget like the other views here, whose text is drawn in the
 * digit.ttf asset font set by each constructor after the matching super call.
 */
package lantalix.fto.com.speedmeter.modifier;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchFont extends Switch {

    public SwitchFont(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }

    public SwitchFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the label gets this font; Switch keeps a separate typeface for thumb text, set
        // through setSwitchTypeface, which is left untouched here.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }

    public SwitchFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }
}
