/*
 * A non-cancelable progress dialog for deletions. The caller drives it through updateDisplay,
 * which shows "Deleting count/total" and the current file name.
 */
package fr.telvovio.keyboardfile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.models.KFFile;

public class KFDeletingDialog extends Dialog {

    private final Context context;
    private final TextView deletingTitleTextView;
    private final TextView deletingMessageTextView;
    
    /* --- Constructor --- */
    public KFDeletingDialog(Context context) {
        super(context);
        this.setContentView(R.layout.dialog_deleting);
        this.context = context;
        this.setCancelable(false);
        
        /**
         * Titre, message
         */
        this.deletingTitleTextView = findViewById(R.id.deletingTitleTextView);
        this.deletingMessageTextView = findViewById(R.id.deletingMessageTextView);
    }

    /*
        -- updateDisplay --
    */
    public void updateDisplay(KFFile file, int total, int count) {
        // count and total are shown exactly as given, with no clamping. Passing 2 and 5 shows the
        // deleting text followed by " 2/5".
        String title = this.context.getString(R.string.deleting);
        title += " ";
        title += String.valueOf(count);
        title += "/";
        title += String.valueOf(total);

        this.deletingTitleTextView.setText(title);
        this.deletingMessageTextView.setText(file.getName());
    }
}
