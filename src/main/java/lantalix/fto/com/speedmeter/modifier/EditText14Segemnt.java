/*
 * Editable text field whose text is drawn in the digit.ttf asset font; all three constructors set
 * it right after the matching super constructor.
 */
package lantalix.fto.com.speedmeter.modifier;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class EditText14Segemnt extends AppCompatEditText {

    public EditText14Segemnt(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }

    public EditText14Segemnt(Context context, AttributeSet attrs) {
        // Layout inflation calls the two-argument form, so fields declared in XML get the font
        // here after their attributes are applied.
        super(context, attrs);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }

    public EditText14Segemnt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "digit.ttf");
        setTypeface(font);
    }
}
