/*
 * A non-cancelable progress dialog that starts copying or moving every clipboard entry into
 * destinationFolder as soon as it is constructed. Move versus copy comes from the clipboard type,
 * the source storage from the clipboard, and the target storage from the constructor.
 * CopyFilesTask handles each entry in doInBackground and publishes progress before each one, so
 * updateDisplay shows "Copying n/total" and the entry name. After the loop it notifies the
 * listener, dismisses, and shows a toast if any entry failed.
 */
package fr.telvovio.keyboardfile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.helpers.KFClipboardHelper;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFAsyncTask;
import fr.telvovio.keyboardfile.utils.KFFileUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class KFCopyDialog extends Dialog {

    private final Context context;
    private final TextView copyTitleTextView;
    private final TextView copyMessageTextView;
    private final KFFile destinationFolder;
    private final boolean move;
    private final KFClipboardHelper.KFClipboardStorageType toStorageType;
    /**
     * Delay before the completion step. The task resets it to 0 when it starts, so completion is
     * posted to run on the main looper without waiting.
     */
    private long copyAsyncDelayInMillis = 0;
    private OnCopyDialogListener onCopyDialogListener;

    /*
        -- OnCopyDialogListener --
    */
    public interface OnCopyDialogListener {
        public void complete(KFCopyDialog dialog);
    }

    /*
        -- setOnCopyDialogListener --
    */
    public void setOnCopyDialogListener(OnCopyDialogListener onCopyDialogListener) {
        this.onCopyDialogListener = onCopyDialogListener;
    }

    /*
        -- CopyFilesTask --
    */
    private class CopyFilesTask extends KFAsyncTask {

        private KFFile currentFileOrDirectory;
        /**
         * Sticky: a single failed entry shows the error toast even when the others succeed.
         */
        private boolean error = false;
        /**
         * 1-based position of the entry being handled. It is published before it is incremented,
         * so the first update reads 1. After the last entry it is one past the size.
         */
        private int count = 1;

        @Override
        protected Void doInBackground(Void... voids) {

            copyAsyncDelayInMillis = 0;

            for (KFFile fileOrDirectory : KFClipboardHelper.sharedInstance().getFiles()) {

                this.currentFileOrDirectory = fileOrDirectory;
                // Publishing before the transfer labels the dialog with the entry currently in
                // progress, not the one just finished.
                this.publishProgress();

                /**
                 * Device > ?
                 */
                if (KFClipboardHelper.sharedInstance().getFromStorageType()== KFClipboardHelper.KFClipboardStorageType.KFClipboardStorageTypeDevice) {

                    /**
                     * Device > Device
                     */
                    if (toStorageType == KFClipboardHelper.KFClipboardStorageType.KFClipboardStorageTypeDevice) {

                        // Device to device: copyFile receives the move flag, so it handles both
                        // the copy and the source removal.
                        if (!KFFileUtils.copyFile(fileOrDirectory.getFile(), destinationFolder.getFile(), move)) error = true;                    }

                    /**
                     * Device > ExternalStorage
                     */
                    else if (toStorageType == KFClipboardHelper.KFClipboardStorageType.KFClipboardStorageTypeExternalStorage) {
                        // A source storage type that matches none of these branches leaves the
                        // entry untouched, with no error flagged, and count still advances.
                        boolean operationOK = KFFileUtils.copyFileToExternalStorage(context, fileOrDirectory.getFile(), destinationFolder.getFile());
                        // When moving, the source is deleted only if the copy succeeded.
                        // deleteQuietly reports no failure, so a failed delete does not set error.
                        if (operationOK && move) FileUtils.deleteQuietly(fileOrDirectory.getFile());
                        if (!operationOK) error = true;
                    }
                }

                /**
                 * ExternalStorage
                 */
                else if (KFClipboardHelper.sharedInstance().getFromStorageType() == KFClipboardHelper.KFClipboardStorageType.KFClipboardStorageTypeExternalStorage) {

                    /**
                     * ExternalStorage > Device
                     */
                    if (toStorageType == KFClipboardHelper.KFClipboardStorageType.KFClipboardStorageTypeDevice) {

                        // Always copies with move false, because an external-storage source is
                        // removed separately below through deleteExternalStorageFiles.
                        boolean operationOK = KFFileUtils.copyFile(fileOrDirectory.getFile(), destinationFolder.getFile(), false);
                        if (!operationOK) error = true;
                        if (operationOK && move) {
                            ArrayList<File> files = new ArrayList<>();
                            files.add(fileOrDirectory.getFile());
                            // The deletion takes the parent folder and a one-item list holding the
                            // source.
                            KFFileUtils.deleteExternalStorageFiles(context, fileOrDirectory.getFile().getParentFile(), files);
                        }
                    }

                    /**
                     * ExternalStorage > ExternalStorage
                     */
                    else if (toStorageType == KFClipboardHelper.KFClipboardStorageType.KFClipboardStorageTypeExternalStorage) {
                        // External to external: copy first, then delete the source through its
                        // parent folder only when moving and the copy succeeded.
                        boolean operationOK = KFFileUtils.copyFileToExternalStorage(context, fileOrDirectory.getFile(), destinationFolder.getFile());
                        if (!operationOK) error = true;
                        if (operationOK && move) {
                            ArrayList<File> files = new ArrayList<>();
                            files.add(fileOrDirectory.getFile());
                            KFFileUtils.deleteExternalStorageFiles(context, fileOrDirectory.getFile().getParentFile(), files);
                        }
                    }
                }

                count += 1;
            }
            return super.doInBackground(voids);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            updateDisplay(this.currentFileOrDirectory, this.count);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            final Handler handler = new Handler(Looper.getMainLooper());
            // The listener is called before the dismiss. The toast uses the application context so
            // it still shows after the dialog is gone.
            handler.postDelayed(() -> {

                if (onCopyDialogListener != null) onCopyDialogListener.complete(KFCopyDialog.this);
                KFCopyDialog.this.dismiss();

                if (this.error) {
                    String text = KFCopyDialog.this.context.getString(move ? R.string.error_moving : R.string.error_copying);
                    Toast.makeText(KFCopyDialog.this.context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                }

            }, copyAsyncDelayInMillis);
        }
    }

    /*
        -- updateDisplay --
    */
    private void updateDisplay(KFFile fileOrDirectory, int count) {
        String title = this.context.getString(this.move ? R.string.moving : R.string.copying);
        title += " ";
        // This clamps count to the list size. With 3 entries, count ends at 4 after the loop, and
        // an update that reads it then still shows 3/3.
        if (count <= KFClipboardHelper.sharedInstance().getFiles().size()) title += String.valueOf(count);
        else title += String.valueOf(KFClipboardHelper.sharedInstance().getFiles().size());
        title += "/";
        title += String.valueOf(KFClipboardHelper.sharedInstance().getFiles().size());

        this.copyTitleTextView.setText(title);
        this.copyMessageTextView.setText(fileOrDirectory.getName());
    }

    /* --- Constructor --- */
    public KFCopyDialog(Context context, KFFile destinationFolder, KFClipboardHelper.KFClipboardStorageType toStorageType) {
        super(context);
        this.setContentView(R.layout.dialog_copy);
        this.context = context;
        this.destinationFolder = destinationFolder;
        this.move = KFClipboardHelper.sharedInstance().getType() == KFClipboardHelper.KFClipboardType.KFClipboardTypeMove;
        this.toStorageType = toStorageType;
        this.setCancelable(false);
        
        /**
         * Titre, message
         */
        this.copyTitleTextView = findViewById(R.id.copyTitleTextView);
        this.copyMessageTextView = findViewById(R.id.copyMessageTextView);

        // The work starts here in the constructor, not when the caller shows the dialog.
        CopyFilesTask copyFilesTask = new CopyFilesTask();
        copyFilesTask.startTask();
    }

}
