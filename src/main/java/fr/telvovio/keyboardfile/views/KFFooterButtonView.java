/*
 * A compound button that inflates an icon and a title. When built from a layout it reads the icon,
 * title and title color from XML attributes, and it dims itself when disabled. Its setters change
 * those parts after construction, as KFFooterView does when it applies a theme.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.utils.KFUtils;

/**
 * Icon and title button. Its XML attributes are the icon, the title and the title color.
 */
public class KFFooterButtonView extends LinearLayout {

    /**
     * Set only by the AttributeSet constructor and recycled once construct has read it. Nothing
     * reads it afterwards.
     */
    private TypedArray typedArray;

    private final Context context;

    private TextView footerButtonTitleTextView;
    private ImageView footerButtonIconImageView;

    public KFFooterButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFFooterButtonView);
        construct();
    }

    public KFFooterButtonView(Context context) {
        super(context);
        this.context = context;
        construct();
    }

    private void construct() {
        // Init the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_footer_button, this, true);

        footerButtonIconImageView = view.findViewById(R.id.footerButtonIconImageView);
        footerButtonTitleTextView = view.findViewById(R.id.footerButtonTitleTextView);

        // Only the AttributeSet constructor sets typedArray, so a view built in code starts
        // without icon or title.
        if(typedArray != null) {
            setIcon(typedArray.getDrawable(R.styleable.KFFooterButtonView_kfIcon));
            setTitle(typedArray.getString(R.styleable.KFFooterButtonView_kfTitle));
            // Without a kfTitleColor attribute the title uses gray_dark.
            setTitleColor(typedArray.getColor(R.styleable.KFFooterButtonView_kfTitleColor, KFUtils.getColor(context, R.color.gray_dark)));
            // Returns the styled attributes to the system, so the array must not be read after
            // this call.
            typedArray.recycle();
        }
    }

    public void setIcon(Drawable drawable) {
        // A null drawable leaves the current icon in place rather than clearing it. A missing
        // kfIcon therefore keeps whatever icon the layout defines.
        if(drawable != null) footerButtonIconImageView.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        footerButtonTitleTextView.setText(title);
    }

    public void setTitleColor(int color) {
        footerButtonTitleTextView.setTextColor(color);
    }

    /**
     * Besides the framework enabled state, shows disabled as half opacity and enabled as full
     * opacity. The alpha applies to the whole button, icon and title together.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.5f);
        }
    }

}
