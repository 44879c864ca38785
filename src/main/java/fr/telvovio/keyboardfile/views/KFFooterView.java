/*
 * The main footer bar: a menu button, a back button, grid and list toggles and a more button, each
 * forwarding its tap to OnFooterViewListener without arguments. reloadDatas reapplies theme colors
 * and icons and shows only the toggle for the mode that is not active, read from the grid-view
 * preference. showBack swaps the menu button for the back layout. construct calls reloadDatas
 * once, so a later change of theme or mode shows only after another reloadDatas call.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.customs.KFCustomImageButton;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFFooterView extends LinearLayout {

    public interface OnFooterViewListener {
        void clickedMenu();
        void clickedBack();
        void clickedGrid();
        void clickedList();
        void clickedMore();
    }

    private final Context context;

    /**
     * The bar's background, colored by updateTheme.
     */
    private View footerBackgroundView;

    private KFCustomImageButton footerMenuImageButton;
    /**
     * Holds the back button. showBack toggles this container's visibility, while the click
     * listener sits on the button inside it.
     */
    private RelativeLayout footerBackLayout;
    private KFCustomImageButton footerBackImageButton;
    private KFFooterButtonView footerGridButton;
    private KFFooterButtonView footerListButton;
    private KFCustomImageButton footerMoreImageButton;

    // Listener
    private OnFooterViewListener onFooterViewListener;

    // Listeners
    public void setOnFooterViewListener(OnFooterViewListener onFooterViewListener) {
        this.onFooterViewListener = onFooterViewListener;
    }

    // Contructors
    public KFFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        construct();
    }

    public KFFooterView(Context context) {
        super(context);
        this.context = context;
        construct();
    }

    private void construct() {
        // Init the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_footer, this, true);

        footerBackgroundView = view.findViewById(R.id.footerBackgroundView);

        footerMenuImageButton = view.findViewById(R.id.footerMenuImageButton);

        footerBackLayout = view.findViewById(R.id.footerBackLayout);
        footerBackImageButton = view.findViewById(R.id.footerBackImageButton);

        footerGridButton = view.findViewById(R.id.footerGridButton);
        footerListButton = view.findViewById(R.id.footerListButton);

        footerMoreImageButton = view.findViewById(R.id.footerMoreImageButton);

        footerMenuImageButton.setOnClickListener(v -> menuAction());
        footerBackImageButton.setOnClickListener(v -> backAction());
        footerGridButton.setOnClickListener(v -> gridAction());
        footerListButton.setOnClickListener(v -> listAction());
        footerMoreImageButton.setOnClickListener(v -> moreAction());

        // Applies theme and mode once at construction. Preferences are not observed afterwards, so
        // the host must call reloadDatas after changing them.
        reloadDatas();
    }

    public void reloadDatas() {
        updateTheme();

        // Check list or grid mode
        if(KFUtils.getSharedPreferenceBooleanValue(context, KFUtils.KEY_GRID_VIEW)) {
            footerGridButton.setVisibility(GONE);
            footerListButton.setVisibility(VISIBLE);
        } else {
            footerGridButton.setVisibility(VISIBLE);
            footerListButton.setVisibility(GONE);
        }
    }

    /**
     * Dark theme uses a gray_dark background with white titles and the white back, menu and more
     * icons. Light theme uses gray_lighter with gray_dark titles. Only appearance changes here,
     * never which toggle is visible, so the two methods can run in either order.
     */
    public void updateTheme() {
        if(KFUtils.isDarkTheme(context)) {
            footerBackgroundView.setBackgroundColor(KFUtils.getColor(context, R.color.gray_dark));

            footerBackImageButton.setImageResource(R.drawable.back_white);

            footerGridButton.setIcon(ContextCompat.getDrawable(context, R.drawable.grid));
            footerGridButton.setTitleColor(Color.WHITE);
            footerListButton.setIcon(ContextCompat.getDrawable(context, R.drawable.list));
            footerListButton.setTitleColor(Color.WHITE);

            footerMenuImageButton.setImageResource(R.drawable.menu_white);
            footerMoreImageButton.setImageResource(R.drawable.more_white);
        } else {
            footerBackgroundView.setBackgroundColor(KFUtils.getColor(context, R.color.gray_lighter));

            footerBackImageButton.setImageResource(R.drawable.back);

            footerGridButton.setIcon(ContextCompat.getDrawable(context, R.drawable.grid_dark));
            footerGridButton.setTitleColor(KFUtils.getColor(context, R.color.gray_dark));
            footerListButton.setIcon(ContextCompat.getDrawable(context, R.drawable.list_dark));
            footerListButton.setTitleColor(KFUtils.getColor(context, R.color.gray_dark));

            footerMenuImageButton.setImageResource(R.drawable.menu);
            footerMoreImageButton.setImageResource(R.drawable.more);
        }
    }

    /**
     * true hides the menu button and shows the back layout; false does the reverse. After any call
     * exactly one of the two is visible.
     */
    public void showBack(boolean visible) {
        footerMenuImageButton.setVisibility(visible ? GONE : VISIBLE);
        footerBackLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Each action method drops the tap when no listener is registered. They are public, so code
     * can call them directly.
     */
    public void menuAction() {
        if(onFooterViewListener != null) onFooterViewListener.clickedMenu();
    }

    public void backAction() {
        if(onFooterViewListener != null) onFooterViewListener.clickedBack();
    }

    public void gridAction() {
        if(onFooterViewListener != null) onFooterViewListener.clickedGrid();
    }

    public void listAction() {
        if(onFooterViewListener != null) onFooterViewListener.clickedList();
    }

    public void moreAction() {
        if(onFooterViewListener != null) onFooterViewListener.clickedMore();
    }

}
