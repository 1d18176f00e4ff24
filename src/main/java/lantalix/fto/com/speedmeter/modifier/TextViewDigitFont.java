/*
 * Text view drawn in the digit.ttf asset font, loaded and set by each of the three constructors
 * after the matching super constructor; drawing itself is left to the parent.
 */
package lantalix.fto.com.speedmeter.modifier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewDigitFont extends AppCompatTextView {

    public TextViewDigitFont(Context context) {
        super(context);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(face);
    }

    public TextViewDigitFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(face);
    }

    public TextViewDigitFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is only forwarded to super, and the typeface set afterwards replaces whatever
        // font that style declared.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(face);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
