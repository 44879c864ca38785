/*
 * A confirmation dialog for deleting a list of files, with a message built from how many items
 * there are and whether they are files or folders. Delete hands the same list to the listener and
 * then dismisses. Cancel only dismisses. The dialog deletes nothing itself.
 */
package fr.telvovio.keyboardfile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.customs.KFCustomTextButton;
import fr.telvovio.keyboardfile.models.KFFile;

import java.util.ArrayList;

public class KFDeleteDialog extends Dialog {

    /**
     * The caller's list is kept as given and passed back unchanged in clickedDelete.
     */
    private final ArrayList<KFFile> files;
    private final TextView deleteMessageTextView;
    private OnDeleteDialogListener onDeleteDialogListener;

    /*
        -- OnDeleteDialogListener --
    */
    public interface OnDeleteDialogListener {
        public void clickedDelete(KFDeleteDialog dialog, ArrayList<KFFile> files);
    }

    /*
        -- setOnDeleteDialogListener --
    */
    public void setOnDeleteDialogListener(OnDeleteDialogListener onDeleteDialogListener) {
        this.onDeleteDialogListener = onDeleteDialogListener;
    }

    /* --- Constructor --- */
    public KFDeleteDialog(Context context, ArrayList<KFFile> files) {
        super(context);
        this.setContentView(R.layout.dialog_delete);
        this.files = files;
        
        /**
         * Message
         */
        this.deleteMessageTextView = findViewById(R.id.deleteMessageTextView);
        
        /**
         * Annuler
         */
        KFCustomTextButton deleteCancelButton = findViewById(R.id.deleteCancelButton);
        deleteCancelButton.setOnClickListener(view -> KFDeleteDialog.this.dismiss());
        
        /**
         * Supprimer
         */
        KFCustomTextButton deleteDeleteButton = findViewById(R.id.deleteDeleteButton);
        deleteDeleteButton.setOnClickListener(view -> {
            // The listener runs before the dismiss. Without a listener, Delete just closes the
            // dialog.
            if (onDeleteDialogListener != null) onDeleteDialogListener.clickedDelete(KFDeleteDialog.this, KFDeleteDialog.this.files);
            KFDeleteDialog.this.dismiss();
        });

        this.reloadDatas();
    }

    /*
        -- reloadDatas --
    */
    private void reloadDatas() {
        // The default label, which also covers an empty list.
        String label = this.getContext().getString(R.string.delete_selected_file);
        if (this.files.size() == 1 && this.files.get(0).isFolder()) {
            label = this.getContext().getString(R.string.delete_selected_folder);
        }
        else if (this.files.size() == 1) {
            label = this.getContext().getString(R.string.delete_selected_file);
        }
        else if (this.files.size() > 1) {
            // Both flags start true, and each item clears the flag for the other kind. With 2
            // folders and 1 file both end false.
            boolean containsOnlyFolders = true;
            boolean containsOnlyFiles = true;

            for (KFFile file : this.files) {
                if (file.isFolder()) containsOnlyFiles = false;
                else containsOnlyFolders = false;
            }

            // With 2 folders and 1 file this gives the delete text, " 3 ", and then the mixed
            // files/folders text.
            label = this.getContext().getString(R.string.delete);
            label += " ";
            label += String.valueOf(this.files.size());
            label += " ";

            if (containsOnlyFolders) label += this.getContext().getString(R.string.selected_folders);
            else if (containsOnlyFiles) label += this.getContext().getString(R.string.selected_files);
            else label += this.getContext().getString(R.string.selected_files_folders);
        }

        this.deleteMessageTextView.setText(label);
    }

}
