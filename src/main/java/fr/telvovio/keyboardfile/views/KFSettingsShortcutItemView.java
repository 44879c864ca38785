/*
 * Displays a settings row with a title beside a value, both read from XML attributes or set later
 * through setTitle and setValue. Both constructors funnel into construct(). It inflates the layout
 * into this view and finds the two text views before any attribute is applied.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;

public class KFSettingsShortcutItemView extends LinearLayout {
    private final Context context;
    private TypedArray typedArray;
    private TextView shortcutItemTitleTextView;
    private TextView shortcutItemValueTextView;

    public KFSettingsShortcutItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Reads the title and the value. The code-only constructor skips this and
        // leaves typedArray null, so both texts stay as the layout sets them.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFSettingsShortcutItemView);

        construct();
    }

    public KFSettingsShortcutItemView(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    /**
     * The lookups must come before the attribute block, because setTitle and setValue dereference
     * the found text views.
     */
    private void construct() {
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_settings_shortcut_item, this, true);

        shortcutItemTitleTextView = layout.findViewById(R.id.shortcutItemTitleTextView);
        shortcutItemValueTextView = layout.findViewById(R.id.shortcutItemValueTextView);

        if(typedArray != null) {
            // If the XML omits an attribute, getString returns null and TextView shows it as empty
            // text. That text is cleared instead of being kept from the layout.
            setTitle(typedArray.getString(R.styleable.KFSettingsShortcutItemView_kfTitle));
            setValue(typedArray.getString(R.styleable.KFSettingsShortcutItemView_kfValue));
            typedArray.recycle();
        }
    }

    //Title methods

    public void setTitle(String title) {
        shortcutItemTitleTextView.setText(title);
    }

    //Value methods

    public void setValue(String value) {
        shortcutItemValueTextView.setText(value);
    }
}
