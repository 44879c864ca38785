/*
 * A text button with centered, non-capitalized 16 sp text and a flat GradientDrawable background
 * colored for the current theme, with optional 4 dp rounded corners. The XML attributes are read
 * once in construct, before updateTheme applies the colors. updateTheme is public, so callers can
 * reapply the colors after the theme changes.
 */
package fr.telvovio.keyboardfile.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFCustomTextButton extends KFCustomButton {

    /**
     * Only the attribute constructor sets this. With the code-only constructor it stays null, so
     * the defaults apply: rounded corners and no forced light theme.
     */
    private TypedArray typedArray;
    private final Context context;
    private boolean cornerBackground = true;
    private boolean forceWhiteTheme = false;

    /* --- Constructor --- */
    public KFCustomTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFCustomTextButton);
        this.construct();
    }

    public KFCustomTextButton(Context context) {
        super(context);

        this.context = context;
        this.construct();
    }

    /*
        -- Construct --
    */
    private void construct() {

        if (this.typedArray != null) {
            cornerBackground = this.typedArray.getBoolean(R.styleable.KFCustomTextButton_kfCornerBackground, true);
            forceWhiteTheme  = this.typedArray.getBoolean(R.styleable.KFCustomTextButton_kfForceWhiteTheme, false);
            // The array is recycled right after reading and must not be read again. The field
            // still points to it afterwards.
            this.typedArray.recycle();
        }

        this.updateTheme();

        this.setGravity(Gravity.CENTER);
        this.setAllCaps(false);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /*
        -- updateTheme --
    */
    public void updateTheme() {
        // forceWhiteTheme sends every call to the light branch, even under a dark theme.
        if (KFUtils.isDarkTheme(this.context) && !forceWhiteTheme) {

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(KFUtils.getColor(context, R.color.gray_dark));

            // Skipped when kfCornerBackground is false, which leaves square corners.
            if (cornerBackground) gradientDrawable.setCornerRadius(KFUtils.getValueFromDP(this.context, 4));

            this.setBackgroundDrawable(gradientDrawable);
            this.setTextColor(Color.WHITE);
        }

        else {

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(KFUtils.getColor(this.context, R.color.button_background));

            if (cornerBackground) gradientDrawable.setCornerRadius(KFUtils.getValueFromDP(this.context, 4));

            this.setBackgroundDrawable(gradientDrawable);
            this.setTextColor(KFUtils.getColor(this.context, R.color.gray_dark));
        }
    }

}
