/*
 * Title-and-value row inflated from view_property_item, with optional separators above and below.
 * When built from XML, the separators, title and value come from styled attributes read in
 * construct; the public setters let code change them later. updateTheme colors the background,
 * both separators and both texts for dark or light theme, and runs once at construction.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFPropertyItemView extends LinearLayout {

    private final Context context;
    /**
     * Set only by the XML constructor; construct reads and recycles it, after which it must not be
     * used.
     */
    private TypedArray    typedArray;

    private LinearLayout  propertyLayout;
    private View          propertyTopSeparatorView;
    private TextView      propertyTitleTextView;
    private TextView      propertyValueTextView;
    private View          propertyBottomSeparatorView;

    public KFPropertyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFPropertyItemView);

        construct();
    }

    /**
     * No attributes are read here, so the separators keep the layout's own visibility and the
     * title and value start as the layout sets them.
     */
    public KFPropertyItemView(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    private void construct() {
        // Initialisation
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_property_item, this, true);

        propertyLayout = view.findViewById(R.id.propertyLayout);
        propertyTopSeparatorView = view.findViewById(R.id.propertyTopSeparatorView);
        propertyTitleTextView = view.findViewById(R.id.propertyTitleTextView);
        propertyValueTextView = view.findViewById(R.id.propertyValueTextView);
        propertyBottomSeparatorView = view.findViewById(R.id.propertyBottomSeparatorView);

        // Get a typedArray of layout_xml
        if (typedArray != null) {
            // A missing attribute counts as false, so that separator is GONE.
            setTopSeparatorVisibility(typedArray.getBoolean(R.styleable.KFPropertyItemView_kfTopSeparator, false) ? View.VISIBLE : View.GONE);
            setBottomSeparatorVisibility(typedArray.getBoolean(R.styleable.KFPropertyItemView_kfBottomSeparator, false) ? View.VISIBLE : View.GONE);

            setTitle(typedArray.getString(R.styleable.KFPropertyItemView_kfTitle));
            // A missing kfValue yields null, which leaves the value text empty.
            setValue(typedArray.getString(R.styleable.KFPropertyItemView_kfValue));
            // Recycled only after all four attributes have been read.
            typedArray.recycle();
        }

        // Init layout
        updateTheme();
    }

    /**
     * Dark theme gives a black row, separator-colored lines, a gray title and a white value. Light
     * theme gives a white row, gray_lighter lines, a gray_light title and a gray_dark value.
     */
    public void updateTheme() {
        if (KFUtils.isDarkTheme(context)) {
            propertyLayout.setBackgroundColor(Color.BLACK);
            propertyTopSeparatorView.setBackgroundColor(KFUtils.getColor(context, R.color.separator));
            propertyBottomSeparatorView.setBackgroundColor(KFUtils.getColor(context, R.color.separator));
            propertyTitleTextView.setTextColor(KFUtils.getColor(context, R.color.gray));
            propertyValueTextView.setTextColor(Color.WHITE);
        } else {
            propertyLayout.setBackgroundColor(Color.WHITE);
            propertyTopSeparatorView.setBackgroundColor(KFUtils.getColor(context, R.color.gray_lighter));
            propertyBottomSeparatorView.setBackgroundColor(KFUtils.getColor(context, R.color.gray_lighter));
            propertyTitleTextView.setTextColor(KFUtils.getColor(context, R.color.gray_light));
            propertyValueTextView.setTextColor(KFUtils.getColor(context, R.color.gray_dark));
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; GONE also removes the space the
     * separator takes.
     */
    public void setTopSeparatorVisibility(int visibility) {
        propertyTopSeparatorView.setVisibility(visibility);
    }

    public void setBottomSeparatorVisibility(int visibility) {
        propertyBottomSeparatorView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        propertyTitleTextView.setText(title);
    }

    public void setValue(String value) {
        propertyValueTextView.setText(value);
    }
}
