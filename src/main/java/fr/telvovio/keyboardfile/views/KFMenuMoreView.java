/*
 * Builds a two-panel "more" menu from the view_menu_more layout and turns item clicks and a few
 * key presses into calls on one OnMenuMoreViewListener. loadFolder shows the folder panel and
 * loadFile shows the file panel with the file's name and modified date. Each of those stores its
 * argument, and later actions pass that stored value to the listener. updateDisplay chooses which
 * item of the grid/list pair and of the write-access pair is visible. Every action does nothing
 * while no listener is set, and folder or file actions also do nothing while that item is null.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFFileUtils;
import fr.telvovio.keyboardfile.utils.KFUtils;

import java.util.ArrayList;

public class KFMenuMoreView extends LinearLayout {

    /**
     * Set before construct() runs, which needs it for inflating; later used for preference reads
     * and the storage write check.
     */
    private final Context                            context;

    /**
     * Last value passed to loadFolder, null included; read by the add-folder and select actions.
     */
    private KFFile                                   folder;
    private KFFile                                   file;
    /**
     * Only overwritten by a non-null path given to updateDisplay, so it keeps the last known path;
     * it stays null until one is given.
     */
    private String                                   externalStoragePath;

    /**
     * Holds the folder items; loadFolder shows it and loadFile hides it, always the opposite of
     * menuFileLayout.
     */
    private ScrollView                               menuFolderScrollView;

    /**
     * Kept as fields, unlike most items, because updateDisplay shows one item of each pair and
     * hides the other.
     */
    private KFMenuItemView                           menuFolderGridViewMenuItem, menuFolderListViewMenuItem;
    private KFMenuItemView                           menuFolderEnableWriteAccessMenuItem, menuFolderDisableWriteAccessMenuItem;

    private LinearLayout                             menuFileLayout;
    private TextView                                 menuFileHeaderTitleTextView, menuFileHeaderDateTextView;

    private OnMenuMoreViewListener                   onMenuMoreViewListener;

    /**
     * Each callback receives this view first, so one listener can serve several menus;
     * clickedSettings serves the settings items of both panels.
     */
    public interface OnMenuMoreViewListener {
        void clickedSettings(KFMenuMoreView menuMoreView);

        void clickedAddFolder(KFMenuMoreView menuMoreView, KFFile directory);

        void clickedGridView(KFMenuMoreView menuMoreView);

        void clickedListView(KFMenuMoreView menuMoreView);

        void clickedSort(KFMenuMoreView menuMoreView);

        void clickedSelect(KFMenuMoreView menuMoreView, KFFile directory);

        void clickedEnableWriteAccess(KFMenuMoreView menuMoreView, String path);

        void clickedDisableWriteAccess(KFMenuMoreView menuMoreView);

        void clickedCopy(KFMenuMoreView menuMoreView, KFFile file);

        void clickedMove(KFMenuMoreView menuMoreView, KFFile file);

        void clickedShare(KFMenuMoreView menuMoreView, KFFile file);

        void clickedProperties(KFMenuMoreView menuMoreView, KFFile file);

        void clickedRename(KFMenuMoreView menuMoreView, KFFile file);

        void clickedSelectMore(KFMenuMoreView menuMoreView, KFFile file);

        void clickedDelete(KFMenuMoreView menuMoreView, ArrayList<KFFile> files);
    }

    public String getExternalStoragePath() {
        return externalStoragePath;
    }

    public void setOnMenuMoreViewListener(OnMenuMoreViewListener onMenuMoreViewListener) {
        this.onMenuMoreViewListener = onMenuMoreViewListener;
    }

    public KFMenuMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        construct();
    }

    public KFMenuMoreView(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    /**
     * Inflates the layout into this view, looks up each item and wires its click to the matching
     * action method. Items that only need a click handler stay local; those whose visibility or
     * text changes later are kept in fields.
     */
    private void construct() {
        // Variables declaration
        KFMenuItemView menuFolderSettingsMenuItem, menuFolderAddFolderMenuItem, menuFolderSelectMenuItem;
        KFMenuItemView menuSortMenuItem;

        KFMenuItemView menuFileSettingsMenuItem, menuFileCopyMenuItem, menuFileMoveMenuItem, menuFileShareMenuItem,
                       menuFilePropertiesMenuItem;
        KFMenuItemView menuFileRenameMenuItem, menuFileSelectMoreMenuItem, menuFileDeleteMenuItem;

        // Initialisation
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true this LinearLayout becomes the parent, so the returned view is
        // this view itself and the lookups search its new children.
        View view = layoutInflater.inflate(R.layout.view_menu_more, this, true);

        menuFolderScrollView = view.findViewById(R.id.menuFolderScrollView);

        menuFolderSettingsMenuItem = view.findViewById(R.id.menuFolderSettingsMenuItem);

        menuFolderAddFolderMenuItem = view.findViewById(R.id.menuFolderAddFolderMenuItem);

        menuFolderGridViewMenuItem = view.findViewById(R.id.menuFolderGridViewMenuItem);
        menuFolderListViewMenuItem = view.findViewById(R.id.menuFolderListViewMenuItem);

        menuSortMenuItem = view.findViewById(R.id.menuSortMenuItem);

        menuFolderEnableWriteAccessMenuItem = view.findViewById(R.id.menuFolderEnableWriteAccessMenuItem);
        menuFolderDisableWriteAccessMenuItem = view.findViewById(R.id.menuFolderDisableWriteAccessMenuItem);

        menuFileLayout = view.findViewById(R.id.menuFileLayout);

        menuFileHeaderTitleTextView = view.findViewById(R.id.menuFileHeaderTitleTextView);
        menuFileHeaderDateTextView = view.findViewById(R.id.menuFileHeaderDateTextView);

        menuFolderSelectMenuItem = view.findViewById(R.id.menuFolderSelectMenuItem);

        menuFileSettingsMenuItem = view.findViewById(R.id.menuFileSettingsMenuItem);
        menuFileCopyMenuItem = view.findViewById(R.id.menuFileCopyMenuItem);
        menuFileMoveMenuItem = view.findViewById(R.id.menuFileMoveMenuItem);
        menuFileShareMenuItem = view.findViewById(R.id.menuFileShareMenuItem);
        menuFilePropertiesMenuItem = view.findViewById(R.id.menuFilePropertiesMenuItem);

        menuFileRenameMenuItem = view.findViewById(R.id.menuFileRenameMenuItem);
        menuFileSelectMoreMenuItem = view.findViewById(R.id.menuFileSelectMoreMenuItem);
        menuFileDeleteMenuItem = view.findViewById(R.id.menuFileDeleteMenuItem);

        // Listeners
        menuFolderSettingsMenuItem.setOnClickListener(v -> folderSettingsAction());

        menuFolderAddFolderMenuItem.setOnClickListener(v -> addFolderAction());

        menuFolderGridViewMenuItem.setOnClickListener(v -> gridAction());
        menuFolderListViewMenuItem.setOnClickListener(v -> listAction());

        menuSortMenuItem.setOnClickListener(v -> sortAction());

        menuFolderEnableWriteAccessMenuItem.setOnClickListener(v -> enableWriteAccessAction());
        menuFolderDisableWriteAccessMenuItem.setOnClickListener(v -> disableWriteAccessAction());

        menuFolderSelectMenuItem.setOnClickListener(v -> selectAction());

        menuFileSettingsMenuItem.setOnClickListener(v -> fileSettingsAction());

        menuFileMoveMenuItem.setOnClickListener(v -> moveAction());
        menuFileCopyMenuItem.setOnClickListener(v -> copyAction());

        menuFileShareMenuItem.setOnClickListener(v -> shareAction());
        menuFilePropertiesMenuItem.setOnClickListener(v -> propertiesAction());

        menuFileRenameMenuItem.setOnClickListener(v -> renameAction());
        menuFileSelectMoreMenuItem.setOnClickListener(v -> moreAction());
        menuFileDeleteMenuItem.setOnClickListener(v -> deleteAction());
    }

    public void keyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_I:
                    propertiesAction();
                    break;

                case KeyEvent.KEYCODE_L:
                    // Flips the stored flag: if it was false, gridView becomes true, true is saved
                    // and gridAction runs; if it was true, false is saved and listAction runs. The
                    // preference is written before the listener is told.
                    boolean gridView = !KFUtils.getSharedPreferenceBooleanValue(context, KFUtils.KEY_GRID_VIEW);

                    KFUtils.setSharedPreferenceValue(context, KFUtils.KEY_GRID_VIEW, gridView);

                    if (gridView) {
                        gridAction();
                    } else {
                        listAction();
                    }
                    break;

                case KeyEvent.KEYCODE_X:
                    moveAction();
                    break;

                case KeyEvent.KEYCODE_C:
                    copyAction();
                    break;

                case KeyEvent.KEYCODE_DEL:
                    deleteAction();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Records the folder and switches to the folder panel. A null folder is still stored, which
     * disables add-folder and select, but the panels stay as they were.
     */
    public void loadFolder(KFFile folder) {
        this.folder = folder;

        if (folder == null) {
            return;
        }

        menuFolderScrollView.setVisibility(View.VISIBLE);
        menuFileLayout.setVisibility(View.GONE);
    }

    /**
     * Records the file and switches to the file panel with its header filled in. A null file is
     * still stored, which disables the file actions, but the panels and header stay as they were.
     */
    public void loadFile(KFFile file) {
        this.file = file;

        if (file == null) {
            return;
        }

        menuFolderScrollView.setVisibility(View.GONE);
        menuFileLayout.setVisibility(View.VISIBLE);

        menuFileHeaderTitleTextView.setText(file.getName());
        menuFileHeaderDateTextView.setText(KFFileUtils.getFileLastModifiedSimpleDateString(file));
    }

    /**
     * Offers the mode not in use: with the grid preference on, only the list item shows, and with
     * it off, only the grid item shows. The write-access pair can appear only when showOpenSAF is
     * true.
     */
    public void updateDisplay(boolean showOpenSAF, String externalStoragePath) {
        if (KFUtils.getSharedPreferenceBooleanValue(context, KFUtils.KEY_GRID_VIEW)) {
            menuFolderGridViewMenuItem.setVisibility(View.GONE);
            menuFolderListViewMenuItem.setVisibility(View.VISIBLE);
        } else {
            menuFolderGridViewMenuItem.setVisibility(View.VISIBLE);
            menuFolderListViewMenuItem.setVisibility(View.GONE);
        }

        if (showOpenSAF) {
            // A null argument keeps the cached path, which lets the one-argument overload refresh
            // without losing it.
            if (externalStoragePath != null) {
                this.externalStoragePath = externalStoragePath;
            }

            // A cached path that passes the write check shows only the disable item. No path, or a
            // failed check, shows only the enable item.
            if ((this.externalStoragePath != null) && KFFileUtils.checkSDCardWriteAccess(context, this.externalStoragePath, false)) {
                menuFolderEnableWriteAccessMenuItem.setVisibility(View.GONE);
                menuFolderDisableWriteAccessMenuItem.setVisibility(View.VISIBLE);
            } else {
                menuFolderEnableWriteAccessMenuItem.setVisibility(View.VISIBLE);
                menuFolderDisableWriteAccessMenuItem.setVisibility(View.GONE);
            }
        } else {
            menuFolderEnableWriteAccessMenuItem.setVisibility(View.GONE);
            menuFolderDisableWriteAccessMenuItem.setVisibility(View.GONE);
        }
    }

    public void updateDisplay(boolean showOpenSAF) {
        updateDisplay(showOpenSAF, null);
    }

    public void folderSettingsAction() {
        if (onMenuMoreViewListener != null) {
            onMenuMoreViewListener.clickedSettings(this);
        }
    }

    /**
     * Needs a loaded folder; before loadFolder, or after loadFolder(null), the click is dropped.
     */
    public void addFolderAction() {
        if ((folder != null) && (onMenuMoreViewListener != null)) {
            onMenuMoreViewListener.clickedAddFolder(this, folder);
        }
    }

    public void gridAction() {
        if (onMenuMoreViewListener != null) {
            onMenuMoreViewListener.clickedGridView(this);
        }
    }

    public void listAction() {
        if (onMenuMoreViewListener != null) {
            onMenuMoreViewListener.clickedListView(this);
        }
    }

    public void sortAction() {
        if (onMenuMoreViewListener != null) {
            onMenuMoreViewListener.clickedSort(this);
        }
    }

    /**
     * The path is not checked, so the listener gets null if updateDisplay never received one.
     */
    public void enableWriteAccessAction() {
        if (onMenuMoreViewListener != null) {
            onMenuMoreViewListener.clickedEnableWriteAccess(this, externalStoragePath);
        }
    }

    public void disableWriteAccessAction() {
        if (onMenuMoreViewListener != null) {
            onMenuMoreViewListener.clickedDisableWriteAccess(this);
        }
    }

    public void selectAction() {
        if ((folder != null) && (onMenuMoreViewListener != null)) {
            onMenuMoreViewListener.clickedSelect(this, folder);
        }
    }

    public void fileSettingsAction() {
        if (onMenuMoreViewListener != null) {
            onMenuMoreViewListener.clickedSettings(this);
        }
    }

    public void moveAction() {
        if ((file != null) && (onMenuMoreViewListener != null)) {
            onMenuMoreViewListener.clickedMove(this, file);
        }
    }

    public void copyAction() {
        if ((file != null) && (onMenuMoreViewListener != null)) {
            onMenuMoreViewListener.clickedCopy(this, file);
        }
    }

    public void shareAction() {
        if ((file != null) && (onMenuMoreViewListener != null)) {
            onMenuMoreViewListener.clickedShare(this, file);
        }
    }

    public void propertiesAction() {
        if ((file != null) && (onMenuMoreViewListener != null)) {
            onMenuMoreViewListener.clickedProperties(this, file);
        }
    }

    public void renameAction() {
        if ((file != null) && (onMenuMoreViewListener != null)) {
            onMenuMoreViewListener.clickedRename(this, file);
        }
    }

    public void moreAction() {
        if ((file != null) && (onMenuMoreViewListener != null)) {
            onMenuMoreViewListener.clickedSelectMore(this, file);
        }
    }

    /**
     * Wraps the current file alone in a fresh list to fit the list-taking callback; with no file
     * or no listener, nothing is built.
     */
    public void deleteAction() {
        if ((file != null) && (onMenuMoreViewListener != null)) {
            ArrayList<KFFile> files = new ArrayList<>();

            files.add(file);

            onMenuMoreViewListener.clickedDelete(this, files);
        }
    }
}
