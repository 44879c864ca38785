/*
 * Title bar inflated from view_navigation_bar, whose title comes from the kfTitle XML attribute or
 * from setTitle. The XML constructor reads the styled attributes into typedArray before construct
 * runs; construct applies them, recycles them, then applies the theme. Colors are set only when
 * updateTheme runs, so a theme change shows only after it is called again.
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

public class KFNavigationBarView extends LinearLayout {

    private final Context context;
    /**
     * Set only by the XML constructor and read once in construct, where it is recycled; it must
     * not be read afterwards.
     */
    private TypedArray    typedArray;

    private LinearLayout  navigationBarBackgroundLayout;
    private TextView      navigationBarTitleTextView;

    public KFNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFNavigationBarView);

        construct();
    }

    /**
     * Leaves typedArray null, so construct skips the attribute step and the title stays as the
     * layout defines it.
     */
    public KFNavigationBarView(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    private void construct() {
        // Initialisation
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_navigation_bar, this, true);

        navigationBarBackgroundLayout = view.findViewById(R.id.navigationBarBackgroundLayout);
        navigationBarTitleTextView = view.findViewById(R.id.navigationBarTitleTextView);

        // Get a typedArray of layout_xml
        if (typedArray != null) {
            // The title is null when the attribute is absent, and it is then empty.
            setTitle(typedArray.getString(R.styleable.KFNavigationBarView_kfTitle));
            // Recycling hands the array back to the system, so it comes right after its last read.
            typedArray.recycle();
        }

        // Init layout
        updateTheme();
    }

    /**
     * Dark theme gives a gray_dark bar with a white title; light theme gives a gray_lighter bar
     * with a gray_dark title.
     */
    public void updateTheme() {
        if (KFUtils.isDarkTheme(context)) {
            navigationBarBackgroundLayout.setBackgroundColor(KFUtils.getColor(context, R.color.gray_dark));
            navigationBarTitleTextView.setTextColor(Color.WHITE);
        } else {
            navigationBarBackgroundLayout.setBackgroundColor(KFUtils.getColor(context, R.color.gray_lighter));
            navigationBarTitleTextView.setTextColor(KFUtils.getColor(context, R.color.gray_dark));
        }
    }
    public void setTitle(String title) {
        navigationBarTitleTextView.setText(title);
    }
}
