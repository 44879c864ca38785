/*
 * Shows one cloud entry as a row with a rounded, white-backed image, a title, optional top and
 * bottom separators, and either an add or a delete button. Construction inflates the layout,
 * applies any XML attributes and wires three click targets. The content area and the add button
 * both report selected to the registered listener, and the delete button reports delete. Callers
 * choose which button shows by calling showAdd or showDelete, and each of these keeps one of the
 * two buttons visible.
 */
package fr.telvovio.keyboardfile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.customs.KFCustomImageButton;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFCloudItemView extends LinearLayout {

    private final Context context;
    /**
     * Filled only by the XML constructor. With the one-argument constructor it stays null, so
     * construct skips attribute handling. Once read, it is recycled in construct.
     */
    private TypedArray typedArray;

    private View cloudItemTopSeparatorView;
    private ImageView cloudImageView;
    private TextView cloudTitleTextView;
    private KFCustomImageButton cloudAddButton, cloudDeleteButton;
    private View cloudItemBottomSeparatorView;

    private OnCloudItemViewListener onCloudItemViewListener;
    public void setOnCloudItemViewListener(OnCloudItemViewListener listener) { onCloudItemViewListener = listener; }
    public interface OnCloudItemViewListener {
        void selected(KFCloudItemView view);
        void delete(KFCloudItemView view);
    }

    public KFCloudItemView(Context newContext, AttributeSet attrs) {
        super(newContext, attrs);
        context  = newContext;
        // Must be obtained before construct runs, because construct reads the array and then
        // recycles it.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFCloudItemView);
        construct();
    }

    public KFCloudItemView(Context newContext) {
        super(newContext);
        context  = newContext;
        construct();
    }

    private void construct() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_cloud_item, this, true);
        cloudItemTopSeparatorView = view.findViewById(R.id.cloudItemTopSeparatorView);
        LinearLayout cloudItemContentLayout = view.findViewById(R.id.cloudItemContentLayout);
        cloudImageView = view.findViewById(R.id.cloudImageView);
        cloudTitleTextView = view.findViewById(R.id.cloudTitleTextView);
        cloudAddButton = view.findViewById(R.id.cloudAddButton);
        cloudDeleteButton = view.findViewById(R.id.cloudDeleteButton);
        cloudItemBottomSeparatorView = view.findViewById(R.id.cloudItemBottomSeparatorView);

        // Separators default to hidden when their attribute is absent.
        if (typedArray != null) {
            setTopSeparatorVisibility(typedArray.getBoolean(R.styleable.KFCloudItemView_kfTopSeparator, false) ? View.VISIBLE : View.GONE);
            setBottomSeparatorVisibility(typedArray.getBoolean(R.styleable.KFCloudItemView_kfBottomSeparator, false) ? View.VISIBLE : View.GONE);
            // A missing kfImage yields a null drawable, which setImage ignores, so the layout's
            // own image stays.
            setImage(typedArray.getDrawable(R.styleable.KFCloudItemView_kfImage));
            setTitle(typedArray.getString(R.styleable.KFCloudItemView_kfTitle));
            // Recycling hands the array back to the framework, so it must not be read after this
            // line.
            typedArray.recycle();
        }
        cloudItemContentLayout.setOnClickListener(v -> contentAction());
        cloudAddButton.setOnClickListener(v -> addAction());
        cloudDeleteButton.setOnClickListener(v -> deleteAction());

        // Gives the image a white background with rounded corners: 4 dp is converted to pixels for
        // the screen density.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(KFUtils.getValueFromDP(context, 4));
        cloudImageView.setBackground(gradientDrawable);
    }

    public void setTopSeparatorVisibility(int mode) {
        cloudItemTopSeparatorView.setVisibility(mode);
    }

    public void setBottomSeparatorVisibility(int mode) {
        cloudItemBottomSeparatorView.setVisibility(mode);
    }

    public void setImage(Drawable drawable) {
        // Null leaves the current image as it is rather than clearing it.
        if (drawable != null) {
            cloudImageView.setImageDrawable(drawable);
        }
    }

    public void setTitle(String title) {
        cloudTitleTextView.setText(title);
    }

    /**
     * Add and delete exclude each other. Each method hides the other button with GONE, so the
     * hidden button takes no space.
     */
    public void showAdd() {
        cloudAddButton.setVisibility(VISIBLE);
        cloudDeleteButton.setVisibility(GONE);
    }

    public void showDelete() {
        cloudAddButton.setVisibility(GONE);
        cloudDeleteButton.setVisibility(VISIBLE);
    }

    /**
     * When no listener is registered, the tap is dropped silently.
     */
    public void contentAction() {
        if (onCloudItemViewListener != null) {
            onCloudItemViewListener.selected(this);
        }
    }

    /**
     * Sends selected, the same callback as a content tap, so the listener receives the same call
     * for both.
     */
    public void addAction() {
        if (onCloudItemViewListener != null) {
            onCloudItemViewListener.selected(this);
        }
    }

    public void deleteAction() {
        if (onCloudItemViewListener != null) {
            onCloudItemViewListener.delete(this);
        }
    }
}
