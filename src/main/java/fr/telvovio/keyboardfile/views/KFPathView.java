/*
 * Path bar inflated from view_path whose single text view shows the text given to setTitle.
 * updateTheme gives it a black background in dark theme and a white one otherwise. The theme is
 * applied once during construction and again on each later updateTheme call.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFPathView extends LinearLayout {

    private final Context context;

    private TextView      pathTextView;

    public KFPathView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        construct();
    }

    public KFPathView(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    private void construct() {
        // Initialisation
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View           view           = layoutInflater.inflate(R.layout.view_path, this, true);

        pathTextView = view.findViewById(R.id.pathTextView);

        updateTheme();
    }

    public void setTitle(String title) {
        pathTextView.setText(title);
    }

    /**
     * Only the background changes; the text color stays as the layout sets it.
     */
    public void updateTheme() {
        if (KFUtils.isDarkTheme(context)) {
            pathTextView.setBackgroundColor(Color.BLACK);
        } else {
            pathTextView.setBackgroundColor(Color.WHITE);
        }
    }
}
