/*
 * Draws one file or folder as a square grid cell and turns touches into clicks, long clicks and
 * pressed feedback. loadFile binds a file and the shared selection list. Folders show a large
 * folder icon and an item count. Other files show their extension and, for image or video types, a
 * thumbnail loaded through the thumbnail helper. The selection list is held by reference and read
 * again on each touch, so changes made by the listener appear without rebinding. loadFile must run
 * before the first touch, because onTouch reads that list.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.helpers.KFThumbnailHelper;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFFileUtils;
import fr.telvovio.keyboardfile.utils.KFUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class KFFileGridView extends LinearLayout implements View.OnTouchListener {

    private final Context context;

    private KFFile file;
    private ArrayList<KFFile> selectedFiles;

    private ImageView fileGridDirectoryIconImageView;
    private ImageView fileGridThumbnailImageView;
    private View fileGridThumbnailGradientView, fileGridSelectionView;
    private TextView fileGridIconTextView, fileGridNameTextView, fileGridInfosTextView;
    private RelativeLayout fileGridSelectionCheckLayout;

    /**
     * Holds the item-count text for the cell at position 0. It is reused while this view keeps the
     * same file object, and an empty string means it has not been computed yet.
     */
    private String nbFilesFirstPosition = "";

    private OnFileGridViewListener onFileGridViewListener;
    public void setOnFileGridViewListener(OnFileGridViewListener listener) { onFileGridViewListener = listener; }
    public interface OnFileGridViewListener {
        void clickedFile(KFFileGridView view, KFFile file);
        void longClickedFile(KFFileGridView view, KFFile file);
    }

    public KFFileGridView(Context newContext, AttributeSet attrs) {
        super(newContext, attrs);
        context  = newContext;
        construct();
    }

    public KFFileGridView (Context newContext) {
        super(newContext);
        context  = newContext;
        construct();
    }

    private void construct() {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_file_grid, this, true);
        fileGridDirectoryIconImageView = view.findViewById(R.id.fileGridDirectoryIconImageView);
        fileGridThumbnailImageView = view.findViewById(R.id.fileGridThumbnailImageView);
        fileGridThumbnailGradientView = view.findViewById(R.id.fileGridThumbnailGradientView);
        fileGridIconTextView = view.findViewById(R.id.fileGridIconTextView);
        fileGridNameTextView = view.findViewById(R.id.fileGridNameTextView);
        fileGridInfosTextView = view.findViewById(R.id.fileGridInfosTextView);
        fileGridSelectionView = view.findViewById(R.id.fileGridSelectionView);
        fileGridSelectionCheckLayout = view.findViewById(R.id.fileGridSelectionCheckLayout);

        setOnClickListener(v -> {
            // A view bound to null ignores taps.
            if (file == null) { return; }
            if (onFileGridViewListener != null) {
                onFileGridViewListener.clickedFile(this, file);
            }
        });
        setOnLongClickListener(v -> {
            // Returns true even when no file is bound, so the long press is consumed.
            if (file == null) { return true; }
            if (onFileGridViewListener != null) {
                onFileGridViewListener.longClickedFile(this, file);
            }
            return true;
        });
        setOnTouchListener(this);
    }

    public void loadFile(final KFFile file, final ArrayList<KFFile> selectedFiles, int position) {
        // The first cell's count is kept only while this view shows the same item.
        if (this.file != file) nbFilesFirstPosition = "";
        this.file = file;
        this.selectedFiles = selectedFiles;
        // Binding null records the empty binding and leaves the previous visuals on screen.
        if (file == null) { return; }

        updateTheme();
        if (file.isFolder()) {
            fileGridDirectoryIconImageView.setVisibility(View.VISIBLE);
            fileGridThumbnailImageView.setVisibility(View.GONE);
            fileGridThumbnailGradientView.setVisibility(View.GONE);
            fileGridIconTextView.setVisibility(View.GONE);

            if (KFUtils.isDarkTheme(context)) {
                fileGridNameTextView.setTextColor(Color.WHITE);
                fileGridInfosTextView.setTextColor(KFUtils.getColor(context, R.color.blue_light));
            } else {
                fileGridNameTextView.setTextColor(KFUtils.getColor(context, R.color.gray_dark));
                fileGridInfosTextView.setTextColor(KFUtils.getColor(context, R.color.blue_dark));
            }
            // Item counts are filled in only for default storage. For other storage types the
            // infos text is not set here.
            if (file.getStorageType() == KFUtils.StorageType.StorageTypeDefault) {
                // Only position 0 reuses its cached count. For example, rebinding the same folder
                // at position 0 skips a second count, while any other position counts again on
                // every bind.
                if (position == 0) {
                    if (nbFilesFirstPosition.length() == 0) {
                        nbFilesFirstPosition = KFFileUtils.getNbFilesString(context, file);
                    }
                    fileGridInfosTextView.setText(nbFilesFirstPosition);
                } else {
                    fileGridInfosTextView.setText(KFFileUtils.getNbFilesString(context, file));
                }
            }
        } else {
            fileGridDirectoryIconImageView.setVisibility(View.GONE);
            fileGridThumbnailImageView.setVisibility(View.GONE);
            // Clearing the tag first stops a reused cell from carrying the previous file. The tag
            // is set again below only when a thumbnail may load.
            fileGridThumbnailImageView.setTag(null);
            fileGridThumbnailGradientView.setVisibility(View.GONE);
            fileGridIconTextView.setVisibility(View.VISIBLE);

            // Adds a leading dot to the extension: "photo.JPG" shows ".JPG", and a name with no
            // extension shows just ".".
            String icon = ".";
            icon += FilenameUtils.getExtension(file.getName());
            fileGridIconTextView.setText(icon);
            // Hidden files (names starting with a dot) and entries with no backing java file get
            // no thumbnail.
            if (!file.getName().startsWith(".") && (file.getFile() != null)) {
                fileGridThumbnailImageView.setTag(file.getFile());
                // Lower-casing lets upper-case extensions match in the MIME lookup: "JPG" becomes
                // "jpg", which maps to an image type.
                String extension = FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(extension);
                if ((type != null) && type.startsWith("video")) {
                    KFThumbnailHelper.getInstance(context).loadVideoThumbnail(file.getFile(), fileGridThumbnailImageView, fileGridThumbnailGradientView, false);
                } else if ((type != null) && type.startsWith("image")) {
                    KFThumbnailHelper.getInstance(context).loadImageThumbnail(context, file.getFile(), fileGridThumbnailImageView, fileGridThumbnailGradientView, false);
                }
            }
            // File text stays white in both themes, while folder text follows the theme.
            fileGridNameTextView.setTextColor(Color.WHITE);
            fileGridInfosTextView.setTextColor(Color.WHITE);
            fileGridInfosTextView.setText(KFFileUtils.getFileLastModifiedDateString(file));
        }
        // Each bind resets the pressed overlay. The check mark shows only when the selection list
        // contains this file.
        fileGridSelectionView.setVisibility(View.GONE);
        if (selectedFiles.contains(file)) {
            fileGridSelectionCheckLayout.setVisibility(View.VISIBLE);
        } else {
            fileGridSelectionCheckLayout.setVisibility(View.GONE);
        }
        fileGridSelectionCheckLayout.setTag(file);
        fileGridNameTextView.setText(file.getName());
    }

    private void updateTheme() {
        if (KFUtils.isDarkTheme(context)) {
            fileGridDirectoryIconImageView.setImageResource(R.drawable.folder_large_dark);
        } else {
            fileGridDirectoryIconImageView.setImageResource(R.drawable.folder_large);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes every cell as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press, a drag or an already-selected file shows the pressed overlay and hides the
        // check mark. Returning false below lets the normal click and long-click handling still
        // run.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE) || (selectedFiles.contains(file))) {
            fileGridSelectionView.setVisibility(View.VISIBLE);
            fileGridSelectionCheckLayout.setVisibility(View.GONE);
        } else {
            //Delay check mark show/hide just a bit
            Handler handler = new Handler(Looper.getMainLooper());
            // After 20 ms on the main thread, this hides the overlay and sets the check mark from
            // the selection list as it stands then. Any selection change made in the meantime is
            // therefore shown.
            handler.postDelayed(() -> {
                fileGridSelectionView.setVisibility(View.GONE);
                fileGridSelectionCheckLayout.setVisibility(selectedFiles.contains(file) ? View.VISIBLE : View.GONE);
            }, 20);
        }
        return false;
    }
}
