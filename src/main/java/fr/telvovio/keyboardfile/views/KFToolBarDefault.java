/*
 * Provides a top bar with a back button and a separator line, whose only action is forwarding back
 * taps to one registered listener. construct() inflates the layout into this view, finds the three
 * children and routes the button's click into backAction(). No theme is applied during
 * construction, so the layout's own colours stay until the caller picks loadWhiteTheme() or
 * loadBlackTheme().
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.customs.KFCustomImageButton;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFToolBarDefault extends LinearLayout {
    private final Context context;
    private LinearLayout toolbarLayout;
    private KFCustomImageButton toolbarBackImageButton;
    private View toolbarSeparatorView;

    public KFToolBarDefault(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        construct();
    }

    public KFToolBarDefault(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    private void construct() {
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_toolbar_default, this, true);

        toolbarLayout = layout.findViewById(R.id.toolbarLayout);
        toolbarBackImageButton = layout.findViewById(R.id.toolbarBackImageButton);
        toolbarSeparatorView = layout.findViewById(R.id.toolbarSeparatorView);

        toolbarBackImageButton.setOnClickListener(v -> backAction());
    }

    //Load methods

    public void loadWhiteTheme() {
        // The light theme uses a light gray bar, the dark back arrow and a blue separator.
        // loadBlackTheme sets the same three views, so calling either one fully replaces the
        // effect of the other.
        toolbarLayout.setBackgroundColor(KFUtils.getColor(context, R.color.gray_lighter));
        toolbarBackImageButton.setImageResource(R.drawable.previous_dark);
        toolbarSeparatorView.setBackgroundColor(KFUtils.getColor(context, R.color.blue));
    }

    public void loadBlackTheme() {
        // Dark counterpart: a dark gray bar, the plain back arrow and a gray separator.
        toolbarLayout.setBackgroundColor(KFUtils.getColor(context, R.color.gray_dark));
        toolbarBackImageButton.setImageResource(R.drawable.previous);
        toolbarSeparatorView.setBackgroundColor(KFUtils.getColor(context, R.color.gray));
    }

    //Action methods

    public void backAction() {
        // Without a listener, a back tap does nothing here. This view does not navigate or close
        // anything itself.
        if(onToolBarDefaultListener != null)
            onToolBarDefaultListener.clickedBack(this);
    }

    //Interface methods

    private OnToolBarDefaultListener onToolBarDefaultListener;

    public interface OnToolBarDefaultListener {
        void clickedBack(KFToolBarDefault toolBar);
    }

    public void setOnToolBarDefaultListener(OnToolBarDefaultListener onToolBarDefaultListener) {
        this.onToolBarDefaultListener = onToolBarDefaultListener;
    }
}
