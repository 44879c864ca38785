/*
 * Builds the storage menu from the view_menu layout: a fixed device item plus a media card item
 * created in code. reloadDatas rebuilds the media card part from the external storage directories.
 * It runs once during construction, and each later call replaces what the previous one built.
 * Clicks go to an optional OnMenuViewListener that is read at click time, so it may be set after
 * construction.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.utils.KFFileUtils;

import java.io.File;
import java.util.ArrayList;

public class KFMenuView extends LinearLayout {

    private final Context           context;

    private LinearLayout            menuContentLayout;

    private OnMenuViewListener      onMenuViewListener;

    public interface OnMenuViewListener {
        void clickedDevice(KFMenuView menuView);

        /**
         * path is the directory string stored as the clicked item's tag.
         */
        void clickedMediaCard(KFMenuView menuView, String path);
    }

    public void setOnMenuViewListener(OnMenuViewListener onMenuViewListener) {
        this.onMenuViewListener = onMenuViewListener;
    }

    public KFMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        construct();
    }

    public KFMenuView(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    private void construct() {
        // Variables declaration
        KFMenuItemView menuDeviceMenuItem;

        // Initialisation
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_menu, this, true);

        menuDeviceMenuItem = view.findViewById(R.id.menuDeviceMenuItem);

        menuContentLayout = view.findViewById(R.id.menuContentLayout);

        // Listeners
        menuDeviceMenuItem.setOnClickListener(v -> deviceAction());

        // Runs after the lookups because it fills menuContentLayout.
        reloadDatas();
    }

    /**
     * Clears the container first, so repeated calls leave at most one media card item instead of
     * stacking new ones.
     */
    public void reloadDatas() {
        menuContentLayout.removeAllViews();

        // SD card section
        ArrayList<String> externalStorageDirectories = KFFileUtils.getExternalStorageDirectories(context);

        // With no directories the container stays empty and only the device item remains.
        if (externalStorageDirectories.size() > 0) {
            // Variable declaration
            OnClickListener onClick;
            String          externalStorageDirectory;
            KFMenuItemView  menuMediaCardMenuItem;

            // Initialisation
            onClick = v -> {
                // Variable declaration
                String path;

                if (v.getTag() instanceof String) {
                    // Initialisation
                    path = (String) v.getTag();

                    if (onMenuViewListener != null) {
                        onMenuViewListener.clickedMediaCard(KFMenuView.this, path);
                    }
                }
            };

            // Only the first directory gets an item; any others are not shown.
            externalStorageDirectory = externalStorageDirectories.get(0);

            // Create the media card menu item
            menuMediaCardMenuItem = new KFMenuItemView(context);

            menuMediaCardMenuItem.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            menuMediaCardMenuItem.setTag(externalStorageDirectory);
            menuMediaCardMenuItem.setTopSeparatorVisibility(View.GONE);
            menuMediaCardMenuItem.setBottomSeparatorVisibility(View.VISIBLE);
            menuMediaCardMenuItem.setImage(ContextCompat.getDrawable(context, R.drawable.mediacard));
            // Label is the media card string, a dash and the last path segment; for /storage/card
            // it ends with " - card".
            menuMediaCardMenuItem.setText(context.getString(R.string.media_card) + " - " + new File(externalStorageDirectory).getName());
            menuMediaCardMenuItem.setOnClickListener(onClick);

            menuContentLayout.addView(menuMediaCardMenuItem);
        }
    }

    public void deviceAction() {
        if (onMenuViewListener != null) {
            onMenuViewListener.clickedDevice(this);
        }
    }
}
