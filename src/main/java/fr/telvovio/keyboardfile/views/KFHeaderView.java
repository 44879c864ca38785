/*
 * A header bar with a title and an optional separator. Callers choose a light or dark look with
 * loadWhiteTheme or loadBlackTheme and can toggle a bold title and the separator. Nothing is
 * themed at construction, so the inflated layout's colors stay until a theme method is called.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFHeaderView extends LinearLayout {

    private final Context context;

    private LinearLayout headerLayout;
    private TextView headerTitleTextView;

    private View headerSeparatorView;

    // Contructors
    public KFHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        construct();
    }

    public KFHeaderView(Context context) {
        super(context);
        this.context = context;
        construct();
    }

    private void construct() {
        // Init the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_header_default, this, true);

        headerLayout = view.findViewById(R.id.headerLayout);
        headerTitleTextView = view.findViewById(R.id.headerTitleTextView);

        headerSeparatorView = view.findViewById(R.id.headerSeparatorView);
    }

    public void setTitle(String title) {
        headerTitleTextView.setText(title);
    }

    /**
     * Sets a gray_lighter background and a gray_dark title. loadBlackTheme swaps these for a
     * gray_dark background and white text. Neither method touches the separator.
     */
    public void loadWhiteTheme() {
        headerLayout.setBackgroundColor(KFUtils.getColor(context, R.color.gray_lighter));
        headerTitleTextView.setTextColor(KFUtils.getColor(context, R.color.gray_dark));
    }

    public void loadBlackTheme() {
        headerLayout.setBackgroundColor(KFUtils.getColor(context, R.color.gray_dark));
        headerTitleTextView.setTextColor(Color.WHITE);
    }

    public void setTitleBold(boolean bold) {
        // Bold uses Typeface.DEFAULT_BOLD and otherwise DEFAULT, so either way it replaces any
        // typeface set in the layout.
        headerTitleTextView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public void showSeparator(boolean visible) {
        // Hiding uses GONE, so the separator also gives up its space.
        headerSeparatorView.setVisibility(visible ? VISIBLE : GONE);
    }

}
