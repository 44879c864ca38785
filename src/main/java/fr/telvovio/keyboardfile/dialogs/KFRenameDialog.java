/*
 * A dialog for renaming one file or folder. It can show an error message, pre-fills the field with
 * placeholder or the current name, and preselects the part to edit. Every text change sets whether
 * Rename is enabled. The Done/Enter key and the Rename button both call rename, which reports the
 * file and the new text, hides the keyboard, and then the dialog dismisses itself. Cancel hides
 * the keyboard and dismisses without notifying the listener.
 */
package fr.telvovio.keyboardfile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.customs.KFCustomImageButton;
import fr.telvovio.keyboardfile.customs.KFCustomTextButton;
import fr.telvovio.keyboardfile.models.KFFile;
import fr.telvovio.keyboardfile.utils.KFUtils;

import org.apache.commons.io.FilenameUtils;

public class KFRenameDialog extends Dialog {

    private final Context context;
    private final KFFile file;
    /**
     * A null or empty placeholder falls back to the file's current name.
     */
    private final String placeholder;
    /**
     * Shown above the field. A null value shows nothing.
     */
    private final String errorMessage;
    private final TextView renameMessageTextView;
    private final EditText renameNameEditText;
    private final KFCustomTextButton renameRenameButton;
    private OnRenameDialogListener onRenameDialogListener;

    /*
        -- OnRenameDialogListener --
    */
    public interface OnRenameDialogListener {
        public void clickedRename(KFRenameDialog dialog, KFFile file, String name);
    }

    /*
        -- setOnRenameDialogListener --
    */
    public void setOnRenameDialogListener(OnRenameDialogListener onRenameDialogListener) {
        this.onRenameDialogListener = onRenameDialogListener;
    }

    /* --- Constructor --- */
    public KFRenameDialog(Context context, KFFile file, String placeholder, String errorMessage) {
        super(context);
        this.setContentView(R.layout.dialog_rename);
        this.context = context;
        this.file = file;
        this.placeholder = placeholder;
        this.errorMessage = errorMessage;

        /**
         * Message
         */
        this.renameMessageTextView = findViewById(R.id.renameMessageTextView);
        
        /**
         * Nom
         */
        this.renameNameEditText = findViewById(R.id.renameNameEditText);
        // Unlike in the add-folder dialog, this watcher is attached before reloadDatas sets the
        // text, so that setText fires it and sets Rename's first enabled state.
        this.renameNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                renameRenameButton.setEnabled(renameNameEditText.getText().toString().length() > 0);
            }
        });
        this.renameNameEditText.setOnEditorActionListener((view, actionId, event) -> {

            // Submits on the Done action or on a hardware Enter key, only while Rename is enabled.
            // The ACTION_DOWN check keeps the matching key-up from submitting a second time.
            if (KFRenameDialog.this.renameRenameButton.isEnabled() && (actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN))) {
                rename();
                dismiss();
                return true;
            }

            return false;
        });

        KFCustomImageButton renameNameDeleteImageButton = findViewById(R.id.renameNameDeleteImageButton);
        // Clearing the field fires the watcher, which disables Rename.
        renameNameDeleteImageButton.setOnClickListener(view -> renameNameEditText.setText(""));

        /**
         * Annuler
         */
        KFCustomTextButton renameCancelButton = findViewById(R.id.renameCancelButton);
        // Cancel only hides the keyboard and closes. The listener gets no callback.
        renameCancelButton.setOnClickListener(view -> {
            KFUtils.hideKeyboard(KFRenameDialog.this.context, renameNameEditText);
            dismiss();
        });

        /**
         * Rename
         */
        this.renameRenameButton = findViewById(R.id.renameRenameButton);
        this.renameRenameButton.setOnClickListener(view -> {
            rename();
            dismiss();
        });

        // This must run after renameRenameButton is assigned, because the setText inside it fires
        // the watcher, which uses that button.
        this.reloadDatas();
    }

    /*
        -- reloadDatas --
    */
    private void reloadDatas() {
        this.renameMessageTextView.setText(this.errorMessage == null ? "" : this.errorMessage);
        this.renameNameEditText.setText(this.placeholder != null && this.placeholder.length() > 0 ? this.placeholder : this.file.getName());
        if (this.file.isFolder()) {
            // A folder name is fully selected, dots included.
            this.renameNameEditText.setSelection(0, this.renameNameEditText.getText().length());
        } else {
            // Select the name without its extension (and its dot), if there is one
            int extensionLength = FilenameUtils.getExtension(this.file.getName()).length();
            // For "report.pdf" the extension "pdf" has length 3, so the end is 10 - 4 = 6 and
            // "report" is selected. With no extension the whole text is selected.
            int selectionEnd = this.renameNameEditText.getText().length() - (extensionLength > 0 ? extensionLength + 1 : 0);
            // The extension comes from the file's name, but the length comes from the field text,
            // which can be a shorter placeholder. Math.max keeps the end at 0 or more; for
            // example, "a" against "x.jpeg" gives 1 - 5 = -4, so the end becomes 0.
            this.renameNameEditText.setSelection(0, Math.max(selectionEnd, 0));
        }
    }

    /*
        -- rename --
    */
    private void rename() {
        // The listener gets the untrimmed text, even when it equals the current name. Dismissing
        // is left to the caller.
        if (onRenameDialogListener != null) onRenameDialogListener.clickedRename(KFRenameDialog.this, this.file, this.renameNameEditText.getText().toString());
        KFUtils.hideKeyboard(KFRenameDialog.this.context, this.renameNameEditText);
    }

}
