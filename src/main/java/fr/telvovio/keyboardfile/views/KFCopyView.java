/*
 * Shows a bar while files sit in the shared clipboard helper: a count title, a clear button, and a
 * paste button whose label becomes move for a move operation. Construction inflates the layout,
 * wires both buttons to the listener and applies the theme. Nothing here watches the clipboard, so
 * updateDisplay must be called again whenever its contents or type change. updateTheme recolours
 * the bar and passes the call on to both buttons, so they follow the same light or dark theme.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.customs.KFCustomTextButton;
import fr.telvovio.keyboardfile.helpers.KFClipboardHelper;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFCopyView extends LinearLayout {

    private final Context context;

    private TextView copyTitleTextView;
    private KFCustomTextButton copyClearButton, copyPasteButton;

    private OnCopyViewListener onCopyViewListener;
    public void setOnCopyViewListener(OnCopyViewListener listener) { onCopyViewListener = listener; }
    public interface OnCopyViewListener {
        void clickedClear(KFCopyView view);
        void clickedPaste(KFCopyView view);
    }

    public KFCopyView(Context newContext, AttributeSet attrs) {
        super(newContext, attrs);
        context  = newContext;
        construct();
    }

    public KFCopyView(Context newContext) {
        super(newContext);
        context  = newContext;
        construct();
    }

    private void construct() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_copy, this, true);
        copyTitleTextView = view.findViewById(R.id.copyTitleTextView);
        copyClearButton = view.findViewById(R.id.copyClearButton);
        copyPasteButton = view.findViewById(R.id.copyPasteButton);

        copyClearButton.setOnClickListener(v -> clearAction());
        copyPasteButton.setOnClickListener(v -> pasteAction());

        updateTheme();
    }

    public void updateTheme() {
        if (KFUtils.isDarkTheme(context)) {
            setBackgroundColor(Color.BLACK);
            copyTitleTextView.setTextColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.WHITE);
            copyTitleTextView.setTextColor(KFUtils.getColor(context, R.color.gray_dark));
        }
        copyClearButton.updateTheme();
        copyPasteButton.updateTheme();
    }

    public void updateDisplay() {
        // Joins the count, the item word and the selected word with spaces. For example, 3 files
        // give "3 " + the items string + " " + the selected string. Both 0 and 1 take the singular
        // item string, because only sizes above 1 choose items.
        String text = String.valueOf(KFClipboardHelper.sharedInstance().getFiles().size());
        text += " ";
        text += context.getString((KFClipboardHelper.sharedInstance().getFiles().size() > 1) ? R.string.items : R.string.item);
        text += " ";
        text += context.getString(R.string.selected);
        copyTitleTextView.setText(text);

        // Any type other than move labels the button paste.
        if(KFClipboardHelper.sharedInstance().getType() == KFClipboardHelper.KFClipboardType.KFClipboardTypeMove) {
            copyPasteButton.setText(context.getString(R.string.move));
        } else {
            copyPasteButton.setText(context.getString(R.string.paste));
        }
    }

    /**
     * Both actions only pass the tap to the listener, which does the clearing or pasting.
     */
    public void clearAction() {
        if (onCopyViewListener != null) {
            onCopyViewListener.clickedClear(this);
        }
    }

    public void pasteAction() {
        if (onCopyViewListener != null) {
            onCopyViewListener.clickedPaste(this);
        }
    }
}
