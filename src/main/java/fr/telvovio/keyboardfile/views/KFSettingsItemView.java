/*
 * Shows a settings row made of an icon and a title, and dims the whole row while it is pressed.
 * Both constructors store the context and call construct(). That method inflates the layout into
 * this view and looks up the two children before applying any XML attributes, because the icon and
 * title setters write straight into those children. The row listens to its own touches but never
 * consumes them, so click handling set by a caller still runs.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;

public class KFSettingsItemView extends LinearLayout implements View.OnTouchListener {
    private final Context context;
    /**
     * Set only by the XML constructor, before construct() runs. construct() applies it once and
     * then recycles it.
     */
    private TypedArray typedArray;
    private ImageView settingsItemIconImageView;
    private TextView settingsItemTitleTextView;

    public KFSettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Only the XML constructor reads attributes: the icon and the title.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFSettingsItemView);

        construct();
    }

    public KFSettingsItemView(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    private void construct() {
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_settings_item, this, true);

        settingsItemIconImageView = layout.findViewById(R.id.settingsItemIconImageView);
        settingsItemTitleTextView = layout.findViewById(R.id.settingsItemTitleTextView);

        if(typedArray != null) {
            // getString returns null when the XML omits kfTitle, and TextView shows null as empty
            // text, so the layout's title is cleared.
            setImage(typedArray.getDrawable(R.styleable.KFSettingsItemView_kfIcon));
            setText(typedArray.getString(R.styleable.KFSettingsItemView_kfTitle));
            typedArray.recycle();
        }

        // A later setOnTouchListener call from outside would replace this listener and stop the
        // dimming.
        setOnTouchListener(this);
    }

    //Image methods

    public void setImage(Drawable drawable) {
        if(drawable != null)
            settingsItemIconImageView.setImageDrawable(drawable);
    }

    //Text methods

    public void setText(String text) {
        settingsItemTitleTextView.setText(text);
    }

    //Action methods

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A press or a move drops alpha to 0.5. Every other action restores it to 1.0.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE)
            view.setAlpha(0.5f);
        else
            view.setAlpha(1.0f);

        // Returning false leaves the event to the view's normal touch handling, so its clicks
        // still fire after the alpha change.
        return false;
    }
}
