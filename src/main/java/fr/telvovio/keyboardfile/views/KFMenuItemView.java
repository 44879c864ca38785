/*
 * A menu row made of an icon, a label, a shortcut text and top and bottom separators. When
 * inflated from a layout it fills these from XML attributes, and its setters change each part
 * afterwards. The shown code adds no click handling of its own.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;

public class KFMenuItemView extends LinearLayout {

    /**
     * Set only by the AttributeSet constructor and recycled in construct. It stays null for views
     * built in code.
     */
    private TypedArray typedArray;

    private final Context context;

    private View menuItemTopSeparatorView;

    private ImageView menuItemIconImageView;
    private TextView menuItemTextView;
    private TextView menuItemShortcutTextView;

    private View menuItemBottomSeparatorView;

    // Contructors
    public KFMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFMenuItemView);
        construct();
    }

    public KFMenuItemView(Context context) {
        super(context);
        this.context = context;
        construct();
    }

    private void construct() {
        // Init the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_menu_item, this, true);

        menuItemTopSeparatorView = view.findViewById(R.id.menuItemTopSeparatorView);

        menuItemIconImageView = view.findViewById(R.id.menuItemIconImageView);
        menuItemTextView = view.findViewById(R.id.menuItemTextView);
        menuItemShortcutTextView = view.findViewById(R.id.menuItemShortcutTextView);

        menuItemBottomSeparatorView = view.findViewById(R.id.menuItemBottomSeparatorView);

        // Only the AttributeSet constructor sets typedArray. Separators stay hidden when their
        // attribute is absent.
        if(typedArray != null) {
            setTopSeparatorVisibility(typedArray.getBoolean(R.styleable.KFMenuItemView_kfTopSeparator, false) ? VISIBLE : GONE);
            setBottomSeparatorVisibility(typedArray.getBoolean(R.styleable.KFMenuItemView_kfBottomSeparator, false) ? VISIBLE : GONE);
            // A missing kfImage gives null, which setImage ignores, so the layout's icon stays.
            setImage(typedArray.getDrawable(R.styleable.KFMenuItemView_kfImage));
            // A missing kfText or kfShortcut gives null, which TextView.setText shows as empty
            // text.
            setText(typedArray.getString(R.styleable.KFMenuItemView_kfText));
            setShortcut(typedArray.getString(R.styleable.KFMenuItemView_kfShortcut));
            // Recycled once every attribute has been read; the array must not be used afterwards.
            typedArray.recycle();
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE. The attribute read at
     * construction only chooses between VISIBLE and GONE.
     */
    public void setTopSeparatorVisibility(int visibility) {
        menuItemTopSeparatorView.setVisibility(visibility);
    }

    public void setBottomSeparatorVisibility(int visibility) {
        menuItemBottomSeparatorView.setVisibility(visibility);
    }

    public void setImage(Drawable drawable) {
        if(drawable != null) menuItemIconImageView.setImageDrawable(drawable);
    }

    public void setText(String text) {
        menuItemTextView.setText(text);
    }

    public void setShortcut(String shortcut) {
        menuItemShortcutTextView.setText(shortcut);
    }

}
