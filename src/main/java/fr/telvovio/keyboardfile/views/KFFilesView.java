/*
 * Shows a folder's entries either as a list or as a grid, chosen by a shared-preference flag, and
 * reports taps back through OnFilesViewListener. Both adapters are built over the same files and
 * selectedFiles instances, so loadFiles refills files in place and notifyDataSetChanged refreshes
 * both views together. A long click adds the entry to the selection before asking the listener for
 * options. invertSelection and deselectFiles change that same selection list. Sorting in loadFiles
 * reads the sort-type and folders-first preferences again on every comparison.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.adapters.KFFileAdapter;
import fr.telvovio.keyboardfile.adapters.KFFileGridAdapter;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

public class KFFilesView extends LinearLayout {

    /**
     * A tap on a folder goes to selectedFolder and a tap on any other entry goes to selectedFile.
     * A long click goes to showFileOptions only after the entry has been added to the selection.
     */
    public interface OnFilesViewListener {
        void selectedFile(KFFilesView view, KFFile file);
        void selectedFolder(KFFilesView view, KFFile file);
        void showFileOptions(KFFilesView view, KFFile file);
    }

    private final Context context;
    /**
     * Handed to both adapters at construction. loadFiles clears and refills this same instance and
     * never assigns a new list.
     */
    private final ArrayList<KFFile> files = new ArrayList<>();
    /**
     * Also handed to both adapters. longClickedFile checks contains before adding and
     * invertSelection toggles, so neither path adds a file that is already present.
     */
    private final ArrayList<KFFile> selectedFiles = new ArrayList<>();

    private KFFileAdapter filesAdapter;
    private KFFileGridAdapter filesGridAdapter;

    private ListView filesListView;
    private GridView filesGridView;
    private TextView filesNoFilesTextView;

    // Listener
    private OnFilesViewListener onFilesViewListener;

    // Getters
    public ArrayList<KFFile> getSelectedFiles() {
        // Returns the internal list itself, not a copy. A caller that changes it must call
        // notifyDataSetChanged to refresh the list and the grid.
        return selectedFiles;
    }

    // Listeners
    public void setOnFilesViewListener(OnFilesViewListener onFilesViewListener) {
        this.onFilesViewListener = onFilesViewListener;
    }

    // Contructors
    public KFFilesView(Context context) {
        super(context);
        this.context = context;
        construct();
    }

    public KFFilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        construct();
    }

    /**
     * Inflates view_files into this layout and applies the theme. It then builds one click
     * listener and gives it to both adapters, so list and grid report clicks the same way.
     */
    private void construct() {
        // Init the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_files, this, true);

        filesListView = view.findViewById(R.id.filesListView);
        filesGridView = view.findViewById(R.id.filesGridView);
        filesNoFilesTextView = view.findViewById(R.id.filesNoFilesTextView);

        // Runs before the adapters are assigned. The notifyDataSetChanged at the end of
        // updateTheme does nothing here only because that method null-checks both adapters.
        updateTheme();

        // Listener shared by both adapters
        KFFileAdapter.OnFileAdapterListener fileAdapterListener = new KFFileAdapter.OnFileAdapterListener() {
            @Override
            public void clickedFile(KFFile file) {
                // A click is dropped when no listener is registered. isFolder decides which of the
                // two callbacks receives it.
                if(onFilesViewListener != null) {
                    if(file.isFolder()) {
                        onFilesViewListener.selectedFolder(KFFilesView.this, file);
                    } else {
                        onFilesViewListener.selectedFile(KFFilesView.this, file);
                    }
                }
            }

            @Override
            public void longClickedFile(KFFile file) {
                // A long click only ever adds to the selection, so repeated long clicks on the
                // same file leave a single entry. Removal happens only through invertSelection or
                // deselectFiles.
                if(!selectedFiles.contains(file)) selectedFiles.add(file);
                notifyDataSetChanged();
                if(onFilesViewListener != null) onFilesViewListener.showFileOptions(KFFilesView.this, file);
            }
        };

        // Init the listview
        filesAdapter = new KFFileAdapter(context, files, selectedFiles);
        filesAdapter.setOnFileAdapterListener(fileAdapterListener);
        filesListView.setAdapter(filesAdapter);

        // Init the gridview
        filesGridAdapter = new KFFileGridAdapter(context, files, selectedFiles);
        filesGridAdapter.setOnFileAdapterListener(fileAdapterListener);
        filesGridView.setAdapter(filesGridAdapter);
    }

    /**
     * Picks black or white backgrounds for the list, the grid and the empty-state text from
     * KFUtils.isDarkTheme, then refreshes both adapters.
     */
    public void updateTheme() {
        if(KFUtils.isDarkTheme(context)) {
            filesListView.setBackgroundColor(Color.BLACK);
            filesListView.setDivider(ContextCompat.getDrawable(context, R.drawable.divider_dark));
            // setDividerHeight takes pixels, so the dark branch uses exactly 1 pixel. The light
            // branch passes whatever getValueFromDP returns for 1.
            filesListView.setDividerHeight(1);

            filesGridView.setBackgroundColor(Color.BLACK);

            filesNoFilesTextView.setBackgroundColor(Color.BLACK);
            filesNoFilesTextView.setTextColor(Color.WHITE);

        } else {
            filesListView.setBackgroundColor(Color.WHITE);
            filesListView.setDivider(ContextCompat.getDrawable(context, R.drawable.divider));
            filesListView.setDividerHeight(KFUtils.getValueFromDP(context, 1));

            filesGridView.setBackgroundColor(Color.WHITE);

            filesNoFilesTextView.setBackgroundColor(Color.WHITE);
            filesNoFilesTextView.setTextColor(KFUtils.getColor(context, R.color.gray_dark));
        }
        notifyDataSetChanged();
    }

    /**
     * Acts only in grid mode: 4 columns in landscape and 3 in portrait. Any other orientation
     * value, and list mode, leave the column count unchanged.
     */
    public void configurationChanged(int orientation) {
        if(KFUtils.getSharedPreferenceBooleanValue(context, KFUtils.KEY_GRID_VIEW)) {
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                filesGridView.setNumColumns(4);
            } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                filesGridView.setNumColumns(3);
            }
        }
    }

    /**
     * Reads the sort type on every call. Name and extension orders compare lower-cased strings,
     * date and size use Long.compare, and the descending variants swap the operands. An unknown
     * type falls back to name ascending. FilenameUtils.getExtension gives "" when there is no dot,
     * so by type ascending "README" sorts before "a.txt". For "Notes.TXT" against "a.txt" both
     * extensions are "txt", the result is 0, and Collections.sort, being stable, keeps their input
     * order.
     */
    private int getFileCompare(KFFile file1, KFFile file2) {
        int sortType = KFUtils.getSortType(context);

        if(sortType == KFUtils.SortByNameAsc) { // By name ASC
            return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
        } else if(sortType == KFUtils.SortByNameDesc) { // By name DESC
            return file2.getName().toLowerCase().compareTo(file1.getName().toLowerCase());
        } else if(sortType == KFUtils.SortByDateAsc) { // By modification date ASC
            return Long.compare(file1.getLastModified(), file2.getLastModified());
        } else if(sortType == KFUtils.SortByDateDesc) { // By modification date DESC
            return Long.compare(file2.getLastModified(), file1.getLastModified());
        } else if(sortType == KFUtils.SortByTypeAsc) { // By extension ASC
            return FilenameUtils.getExtension(file1.getName().toLowerCase()).compareTo(FilenameUtils.getExtension(file2.getName().toLowerCase()));
        } else if(sortType == KFUtils.SortByTypeDesc) { // By extension DESC
            return FilenameUtils.getExtension(file2.getName().toLowerCase()).compareTo(FilenameUtils.getExtension(file1.getName().toLowerCase()));
        } else if(sortType == KFUtils.SortBySizeAsc) { // By size ASC
            return Long.compare(file1.getSize(), file2.getSize());
        } else if(sortType == KFUtils.SortBySizeDesc) { // By size DESC
            return Long.compare(file2.getSize(), file1.getSize());
        } else {
            return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
        }
    }

    // Load files
    public void loadFiles(ArrayList<KFFile> newFiles) {

        // Old entries are cleared first, so a null or empty newFiles leaves the view empty.
        files.clear();

        // Sorts the caller's own list in place before copying it in, so the caller sees its list
        // reordered. With folders first, a folder/file pair is settled by type alone: folder "z"
        // comes before file "a.txt" even when sorting by name ascending. Two folders or two files
        // fall through to getFileCompare.
        if(newFiles != null && newFiles.size() > 0) {
            // Sort files
            Collections.sort(newFiles, (file1, file2) -> {
                // Check if show folders first
                if(KFUtils.mustShowFoldersFirst(context)) {
                    // Check if items are folders
                    if(file1.isFolder() && !file2.isFolder()) {
                        return -1;
                    } else if(!file1.isFolder() && file2.isFolder()) {
                        return 1;
                    } else {
                        return getFileCompare(file1, file2);
                    }
                } else {
                    return getFileCompare(file1, file2);
                }
            });

            // Add the new files
            files.addAll(newFiles);
        }

        notifyDataSetChanged();

        // Show the list or the grid
        if(KFUtils.getSharedPreferenceBooleanValue(context, KFUtils.KEY_GRID_VIEW)) {
            filesListView.setVisibility(GONE);
            filesGridView.setVisibility(VISIBLE);
            // The column count is set again on each load from the current orientation, because
            // configurationChanged does nothing in list mode.
            configurationChanged(getResources().getConfiguration().orientation);
        } else {
            filesListView.setVisibility(VISIBLE);
            filesGridView.setVisibility(GONE);
        }

        // Checked after the copy, so the empty-state text shows in both list and grid mode
        // whenever newFiles was null or empty.
        filesNoFilesTextView.setVisibility((files.size() > 0) ? GONE : VISIBLE);
    }

    // Refresh
    public void notifyDataSetChanged() {
        // The null checks let updateTheme call this during construct, before either adapter
        // exists.
        if(filesAdapter != null) filesAdapter.notifyDataSetChanged();
        if(filesGridAdapter != null) filesGridAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles membership, so calling it twice with the same file restores the earlier selection.
     */
    public void invertSelection(KFFile file) {
        if(selectedFiles.contains(file)) {
            selectedFiles.remove(file);
        } else {
            selectedFiles.add(file);
        }
        notifyDataSetChanged();
    }

    public void deselectFiles() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    /**
     * Forwards the same flag to both adapters so the list and the grid handle long clicks alike.
     * Call it only after construction, since construct is what sets the adapters.
     */
    public void allowLongClick(boolean allow) {
        filesAdapter.setLongClickAllow(allow);
        filesGridAdapter.setLongClickAllow(allow);
    }

}
