/*
 * Renders a toggle row from the standard switch layout: an optional picto, a spacer, a title and a
 * checkbox. Tapping the row calls switchAction(), which inverts the checkbox. That change goes
 * through switchCheckedChangedAction() to OnSwitchViewListener first, and
 * OnClickSwitchViewListener is told afterwards. OnSwitchViewListener hears every state change,
 * including those made by setChecked(), while OnClickSwitchViewListener hears only row taps.
 * construct() looks up the children, wires both listeners, applies and recycles any XML
 * attributes, and then gives the picto its background.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import fr.telvovio.keyboardfile.R;
import fr.telvovio.keyboardfile.utils.KFUtils;

public class KFSwitchView extends LinearLayout {
    private final Context context;
    private TypedArray typedArray;
    private ImageView switchPictoImageView;
    private Space switchSpace;
    private TextView switchTitleTextView;
    private CheckBox switchCheckBox;

    public KFSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // The attributes are the picto, whether the space is shown, and the title. The code-only
        // constructor reads none of them.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.KFSwitchView);

        construct();
    }

    public KFSwitchView(Context context) {
        super(context);

        this.context = context;

        construct();
    }

    private void construct() {
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_switch, this, true);

        LinearLayout switchLayout = layout.findViewById(R.id.switchLayout);
        switchPictoImageView = layout.findViewById(R.id.switchPictoImageView);
        switchSpace = layout.findViewById(R.id.switchSpace);
        switchTitleTextView = layout.findViewById(R.id.switchTitleTextView);
        switchCheckBox = layout.findViewById(R.id.switchCheckBox);

        switchLayout.setOnClickListener(v -> switchAction());
        // The listener runs only when the state actually changes. Calling setChecked with the
        // value already shown reports nothing.
        switchCheckBox.setOnCheckedChangeListener((compoundButton, b) -> switchCheckedChangedAction());

        if(typedArray != null) {
            setImage(typedArray.getDrawable(R.styleable.KFSwitchView_kfPicto));
            // An absent kfShowSpace falls back to true, so the spacer shows unless the XML sets it
            // to false.
            showSpace(typedArray.getBoolean(R.styleable.KFSwitchView_kfShowSpace, true));
            setText(typedArray.getString(R.styleable.KFSwitchView_kfTitle));
            typedArray.recycle();
        }

        GradientDrawable shapePictoImageView = new GradientDrawable();
        shapePictoImageView.setColor(Color.WHITE);
        // The corner radius comes from KFUtils.getValueFromDP(context, 4), and the fill is plain
        // white under the picto image.
        shapePictoImageView.setCornerRadius(KFUtils.getValueFromDP(context, 4));
        switchPictoImageView.setBackground(shapePictoImageView);
    }

    //Image methods

    public void setImage(Drawable drawable) {
        // Passing null leaves the picto exactly as the layout set it. Only a real drawable forces
        // it visible.
        if(drawable != null) {
            switchPictoImageView.setVisibility(VISIBLE);
            switchPictoImageView.setImageDrawable(drawable);
        }
    }

    //Space methods

    public void showSpace(boolean flag) {
        switchSpace.setVisibility(flag ? VISIBLE : GONE);
    }

    //Text methods

    public void setText(String text) {
        switchTitleTextView.setText(text);
    }

    //Checked methods

    public boolean isChecked() {
        return switchCheckBox.isChecked();
    }

    public void setChecked(boolean checked) {
        switchCheckBox.setChecked(checked);
    }

    //Action methods

    public void switchAction() {
        // The flip triggers the checkbox listener at once, so observers see checkedChanged before
        // clickedSwitch. A checked box tapped through the row becomes false, reports
        // checkedChanged(this, false), then clickedSwitch(this).
        switchCheckBox.setChecked(!switchCheckBox.isChecked());

        if(onClickSwitchViewListener != null)
            onClickSwitchViewListener.clickedSwitch(this);
    }

    public void switchCheckedChangedAction() {
        if(onSwitchViewListener != null)
            onSwitchViewListener.checkedChanged(this, switchCheckBox.isChecked());
    }

    //Interface methods

    private OnSwitchViewListener onSwitchViewListener;

    /**
     * isChecked is the checkbox state after the change has taken effect.
     */
    public interface OnSwitchViewListener {
        void checkedChanged(KFSwitchView switchView, boolean isChecked);
    }

    /**
     * Stores a single listener. Each call overwrites the previous one, and null silences change
     * reports.
     */
    public void setOnSwitchViewListener(OnSwitchViewListener onSwitchViewListener) {
        this.onSwitchViewListener = onSwitchViewListener;
    }

    private OnClickSwitchViewListener onClickSwitchViewListener;

    public interface OnClickSwitchViewListener {
        void clickedSwitch(KFSwitchView switchView);
    }

    public void setOnClickSwitchViewListener(OnClickSwitchViewListener onClickSwitchViewListener) {
        this.onClickSwitchViewListener = onClickSwitchViewListener;
    }
}
