/*
 * Draws one file or folder as a list row with an icon or thumbnail, a name, a date, and a size or
 * item count, and maps touches to clicks, long clicks and highlight colours. loadFile binds the
 * file and the shared selection list, applies theme colours, fills the row, and then paints the
 * background blue when the file is selected. onTouch repaints the same background while the row is
 * pressed and restores it from the selection list shortly after release, so the two methods must
 * use the same colours. loadFile must be called before any touch, because onTouch reads the
 * selection list.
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
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.helpers.KFThumbnailHelper;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFFileUtils;
import fr.telvovio.keyboardfile.utils.KFUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class KFFileView extends LinearLayout implements View.OnTouchListener {

    private final Context context;

    private KFFile file;
    private ArrayList<KFFile> selectedFiles;

    private LinearLayout fileLayout;
    private ImageView fileSelectionCheckImageView, fileDirectoryIconImageView, fileThumbnailImageView;
    private TextView fileIconTextView, fileNameTextView, fileDateTextView, fileInfosTextView;

    private OnFileViewListener onFileViewListener;
    public void setOnFileViewListener(OnFileViewListener listener) { onFileViewListener = listener; }
    public interface OnFileViewListener {
        void clickedFile(KFFileView view, KFFile file);
        void longClickedFile(KFFileView view, KFFile file);
    }

    public KFFileView(Context newContext, AttributeSet attrs) {
        super(newContext, attrs);
        context = newContext;
        construct();
    }

    public KFFileView(Context newContext) {
        super(newContext);
        context = newContext;
        construct();
    }

    private void construct() {
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_file, this, true);
        fileLayout = view.findViewById(R.id.fileLayout);
        fileSelectionCheckImageView = view.findViewById(R.id.fileSelectionCheckImageView);
        fileDirectoryIconImageView = view.findViewById(R.id.fileDirectoryIconImageView);
        fileThumbnailImageView = view.findViewById(R.id.fileThumbnailImageView);
        fileIconTextView = view.findViewById(R.id.fileIconTextView);
        fileNameTextView = view.findViewById(R.id.fileNameTextView);
        fileDateTextView = view.findViewById(R.id.fileDateTextView);
        fileInfosTextView = view.findViewById(R.id.fileInfosTextView);

        setOnClickListener(v -> {
            if (file == null) { return; }
            if (onFileViewListener != null) {
                onFileViewListener.clickedFile(this, file);
            }
        });
        setOnLongClickListener(v -> {
            // Returns true so the long press is consumed, even when no file is bound.
            if (file == null) { return true; }
            if (onFileViewListener != null) {
                onFileViewListener.longClickedFile(this, file);
            }
            return true;
        });
        setOnTouchListener(this);
    }

    public void loadFile(final KFFile file, final ArrayList<KFFile> selectedFiles) {
        this.file = file;
        this.selectedFiles = selectedFiles;
        // A null file only records the binding, and the row keeps whatever it last showed.
        if (file == null) { return; }

        // Theme colours are applied first, and the selection block at the end then overrides the
        // row background.
        updateTheme();
        if (file.isFolder()) {
            fileDirectoryIconImageView.setVisibility(VISIBLE);
            fileThumbnailImageView.setVisibility(GONE);
            fileIconTextView.setVisibility(GONE);
            // Folders hide the date and put the item count in the infos field instead of a size.
            fileDateTextView.setVisibility(GONE);
            fileInfosTextView.setText(KFFileUtils.getNbFilesString(context, file));
        } else {
            fileDirectoryIconImageView.setVisibility(GONE);
            fileThumbnailImageView.setVisibility(GONE);
            // Clearing the tag stops a reused row from keeping a previous file's tag. It is set
            // again only when a thumbnail load is attempted.
            fileThumbnailImageView.setTag(null);
            fileIconTextView.setVisibility(VISIBLE);
            // Unlike the grid cell, the row shows the extension without a leading dot:
            // "report.PDF" shows "PDF".
            fileIconTextView.setText(FilenameUtils.getExtension(file.getName()));
            // A thumbnail needs a name without a leading dot, default storage and a backing java
            // file. Other entries keep the extension text.
            if (!file.getName().startsWith(".") && file.getStorageType() == KFUtils.StorageType.StorageTypeDefault && file.getFile() != null) {
                fileThumbnailImageView.setTag(file.getFile());
                String extension = FilenameUtils.getExtension(file.getName()).toLowerCase(Locale.ROOT);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(extension);
                if (type != null && type.startsWith("video")) {
                    // The row has no gradient view, so null is passed where the grid passes its
                    // gradient.
                    KFThumbnailHelper.getInstance(context).loadVideoThumbnail(file.getFile(), fileThumbnailImageView, null, false);
                } else if (type != null && type.startsWith("image")) {
                    KFThumbnailHelper.getInstance(context).loadImageThumbnail(context, file.getFile(), fileThumbnailImageView, null, false);
                }
            }
            fileDateTextView.setVisibility(VISIBLE);
            fileDateTextView.setText(KFFileUtils.getFileLastModifiedDateString(file));
            fileInfosTextView.setText(KFFileUtils.getFileSizeString(context, file));
        }
        fileNameTextView.setText(file.getName());

        // Selected rows show the check mark and a blue background: dark blue in the dark theme and
        // light blue otherwise.
        if (selectedFiles.contains(file)) {
            fileSelectionCheckImageView.setVisibility(View.VISIBLE);
            fileLayout.setBackgroundColor(KFUtils.getColor(context, KFUtils.isDarkTheme(context) ? R.color.blue_dark : R.color.blue_light));
        } else {
            fileSelectionCheckImageView.setVisibility(View.GONE);
            fileLayout.setBackgroundColor(KFUtils.isDarkTheme(context) ? Color.BLACK : Color.WHITE);
        }
    }

    private void updateTheme() {
        if (KFUtils.isDarkTheme(context)) {
            fileLayout.setBackgroundColor(Color.BLACK);
            fileDirectoryIconImageView.setImageResource(R.drawable.folder_dark);
            fileNameTextView.setTextColor(Color.WHITE);
            fileDateTextView.setTextColor(KFUtils.getColor(context, R.color.gray_light));
            fileInfosTextView.setTextColor(KFUtils.getColor(context, R.color.gray_light));
        } else {
            fileLayout.setBackgroundColor(Color.WHITE);
            fileDirectoryIconImageView.setImageResource(R.drawable.folder);
            fileNameTextView.setTextColor(KFUtils.getColor(context, R.color.gray_dark));
            fileDateTextView.setTextColor(KFUtils.getColor(context, R.color.gray));
            fileInfosTextView.setTextColor(KFUtils.getColor(context, R.color.gray));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press, a drag or a selected file keeps the highlight colour. Returning false below
        // lets the click listeners still fire.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE) || (selectedFiles.contains(file))) {
            fileLayout.setBackgroundColor(KFUtils.getColor(context, KFUtils.isDarkTheme(context) ? R.color.blue_dark : R.color.blue_light));
        } else {
            //Delay color show/hide just a bit
            Handler handler = new Handler(Looper.getMainLooper());
            // The delayed repaint reads the selection list when it runs, so any selection change
            // made in the meantime decides the final colour.
            handler.postDelayed(() -> {
                if (KFUtils.isDarkTheme(context)) {
                    fileLayout.setBackgroundColor(selectedFiles.contains(file) ? KFUtils.getColor(context, R.color.blue_dark) : Color.BLACK);
                } else {
                    fileLayout.setBackgroundColor(selectedFiles.contains(file) ? KFUtils.getColor(context, R.color.blue_light) : Color.WHITE);
                }
            }, 20);
        }
        return false;
    }
}
