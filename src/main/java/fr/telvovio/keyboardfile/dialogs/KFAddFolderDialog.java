/*
 * A dialog that asks for a new folder name. The field is pre-filled with name, and a message is
 * shown when exist is given. Every text change sets whether Add is enabled. The Done/Enter key and
 * the Add button both go through addFolder, which reports the name and hides the keyboard, and
 * then the dialog dismisses itself. Cancel hides the keyboard, reports clickedCancel and
 * dismisses. The listener is set after construction; without one, both actions only close the
 * dialog.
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
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFAddFolderDialog extends Dialog {

    private final Context context;
    private final EditText addFolderTitleEditText;
    private final KFCustomTextButton addFolderAddButton;
    /**
     * Optional. When null, Add and Cancel only hide the keyboard and dismiss.
     */
    private OnAddFolderDialogListener onAddFolderDialogListener;

    /*
        -- OnAddFolderDialogListener --
    */
    public interface OnAddFolderDialogListener {
        public void clickedCancel(KFAddFolderDialog dialog);
        public void clickedAdd(KFAddFolderDialog dialog, String name);
    }

    /*
        -- setOnAddFolderDialogListener --
    */
    public void setOnAddFolderDialogListener(OnAddFolderDialogListener onAddFolderDialogListener) {
        this.onAddFolderDialogListener = onAddFolderDialogListener;
    }

    /* --- Constructor --- */
    public KFAddFolderDialog(Context context, String name, String exist) {
        super(context);
        this.context = context;
        this.setContentView(R.layout.dialog_add_folder);

        /**
         * Message
         */
        TextView addFolderMessageTextView = findViewById(R.id.addFolderMessageTextView);
        // With a null exist the message stays empty. With exist "Photos" it reads "Photos "
        // followed by the localized already-exists text.
        String text = "";
        if (exist != null) {
            text += exist;
            text += " ";
            text += context.getString(R.string.already_exists_try_again);
        }
        addFolderMessageTextView.setText(text);

        /**
         * Titre
         */
        this.addFolderTitleEditText = findViewById(R.id.addFolderTitleEditText);
        this.addFolderTitleEditText.setText(name);
        // Puts the caret after the pre-filled name.
        this.addFolderTitleEditText.setSelection(this.addFolderTitleEditText.getText().length());
        // The watcher is attached after the initial setText, so the pre-filled name does not fire
        // it. Add's first enabled state comes from the layout.
        this.addFolderTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Add is enabled for any non-empty text, including spaces only. addFolderAddButton
                // is assigned further down, but this callback only runs after the constructor has
                // finished.
                addFolderAddButton.setEnabled(addFolderTitleEditText.getText().toString().length() > 0);
            }
        });
        this.addFolderTitleEditText.setOnEditorActionListener((view, actionId, event) -> {

            // Submits on the Done action or on a hardware Enter key, only while Add is enabled.
            // The ACTION_DOWN check keeps the matching key-up from submitting a second time.
            if (KFAddFolderDialog.this.addFolderAddButton.isEnabled() && (actionId == EditorInfo.IME_ACTION_DONE || (actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN))) {
                addFolder();
                dismiss();
                return true;
            }

            return false;
        });

        KFCustomImageButton addFolderDeleteImageButton = findViewById(R.id.addFolderDeleteImageButton);
        // Clearing the field fires the watcher, which disables Add.
        addFolderDeleteImageButton.setOnClickListener(view -> addFolderTitleEditText.setText(""));

        /**
         * Annuler
         */
        KFCustomTextButton addFolderCancelButton = findViewById(R.id.addFolderCancelButton);
        addFolderCancelButton.setOnClickListener(view -> {
            KFUtils.hideKeyboard(KFAddFolderDialog.this.context, addFolderTitleEditText);
            if (onAddFolderDialogListener != null) {
                onAddFolderDialogListener.clickedCancel(KFAddFolderDialog.this);
            }
            dismiss();
        });

        /**
         * Add
         */
        this.addFolderAddButton = findViewById(R.id.addFolderAddButton);
        // There is no name check here, because the button can only be clicked while the watcher
        // keeps it enabled.
        this.addFolderAddButton.setOnClickListener(view -> {
            addFolder();
            dismiss();
        });
    }

    /*
        -- addFolder --
    */
    private void addFolder() {
        if (onAddFolderDialogListener != null) {
            // The listener gets the raw, untrimmed text before the keyboard is hidden. Dismissing
            // is left to the caller.
            onAddFolderDialogListener.clickedAdd(KFAddFolderDialog.this, addFolderTitleEditText.getText().toString());
        }
        KFUtils.hideKeyboard(KFAddFolderDialog.this.context, addFolderTitleEditText);
    }

}
