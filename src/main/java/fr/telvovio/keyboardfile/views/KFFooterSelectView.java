/*
 * A selection-mode footer with cancel, move, copy and delete buttons, each forwarding its click to
 * OnFooterSelectViewListener. updateDisplay enables move, copy and delete only while the given
 * selection is non-empty, and it never changes the cancel button. The action methods are public,
 * so code can fire the same callbacks without a tap.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.models.KFFile;

import java.util.ArrayList;

public class KFFooterSelectView extends LinearLayout {

    /**
     * Each callback receives the footer that fired it.
     */
    public interface OnFooterSelectViewListener {
        void clickedCancel(KFFooterSelectView view);
        void clickedMove(KFFooterSelectView view);
        void clickedCopy(KFFooterSelectView view);
        void clickedDelete(KFFooterSelectView view);
    }

    private final Context context;

    private KFFooterButtonView footerSelectCopyButton;
    private KFFooterButtonView footerSelectMoveButton;
    private KFFooterButtonView footerSelectDeleteButton;

    // Listener
    private OnFooterSelectViewListener onFooterSelectViewListener;

    // Listeners
    public void setOnFooterSelectViewListener(OnFooterSelectViewListener onFooterSelectViewListener) {
        this.onFooterSelectViewListener = onFooterSelectViewListener;
    }

    // Contructors
    public KFFooterSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        construct();
    }

    public KFFooterSelectView(Context context) {
        super(context);
        this.context = context;
        construct();
    }

    private void construct() {
        // Init the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_footer_select, this, true);

        // Kept as a local because no method changes this button after its click is wired.
        KFFooterButtonView footerSelectCancelButton = view.findViewById(R.id.footerSelectCancelButton);

        footerSelectMoveButton = view.findViewById(R.id.footerSelectMoveButton);
        footerSelectCopyButton = view.findViewById(R.id.footerSelectCopyButton);
        footerSelectDeleteButton = view.findViewById(R.id.footerSelectDeleteButton);

        // Clicks go through the public action methods, which drop the event when no listener is
        // set.
        footerSelectCancelButton.setOnClickListener(v -> cancelAction());
        footerSelectMoveButton.setOnClickListener(v -> moveAction());
        footerSelectCopyButton.setOnClickListener(v -> copyAction());
        footerSelectDeleteButton.setOnClickListener(v -> deleteAction());
    }

    /**
     * A null or empty list disables the three file actions, and KFFooterButtonView.setEnabled also
     * dims them to half opacity. One or more selected files enables all three at once; no action
     * has a rule of its own.
     */
    public void updateDisplay(ArrayList<KFFile> selectedFiles) {
        if(selectedFiles != null && selectedFiles.size() > 0) {
            footerSelectMoveButton.setEnabled(true);
            footerSelectCopyButton.setEnabled(true);
            footerSelectDeleteButton.setEnabled(true);
        } else {
            footerSelectMoveButton.setEnabled(false);
            footerSelectCopyButton.setEnabled(false);
            footerSelectDeleteButton.setEnabled(false);
        }
    }

    /**
     * Only notifies the listener; clearing any selection is left to the listener.
     */
    public void cancelAction() {
        if(onFooterSelectViewListener != null) onFooterSelectViewListener.clickedCancel(this);
    }

    public void moveAction() {
        if(onFooterSelectViewListener != null) onFooterSelectViewListener.clickedMove(this);
    }

    public void copyAction() {
        if(onFooterSelectViewListener != null) onFooterSelectViewListener.clickedCopy(this);
    }

    public void deleteAction() {
        if(onFooterSelectViewListener != null) onFooterSelectViewListener.clickedDelete(this);
    }

}
