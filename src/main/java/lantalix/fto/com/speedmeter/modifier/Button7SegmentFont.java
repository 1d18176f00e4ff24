/*
 * Button that draws its label in the 7segment.ttf asset font; each of the three view constructors
 * runs the matching super constructor and then swaps in that typeface.
 */
package lantalix.fto.com.speedmeter.modifier;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class Button7SegmentFont extends AppCompatButton {

    public Button7SegmentFont(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "7segment.ttf");
        setTypeface(font);
    }

    public Button7SegmentFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting the typeface after super means it wins over any font the layout attributes
        // applied, and a missing asset makes createFromAsset throw.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "7segment.ttf");
        setTypeface(font);
    }

    public Button7SegmentFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "7segment.ttf");
        setTypeface(font);
    }
}
