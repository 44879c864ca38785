/*
 * A button that drops to half opacity while it is disabled, or while a finger is down or moving on
 * it, and returns to full opacity otherwise. Both constructors go through construct, which makes
 * the button its own touch listener. onTouch returns false, so the normal press and click handling
 * still runs after the alpha change.
 */
package fr.telvovio.keyboardfile.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class KFCustomButton extends AppCompatButton implements View.OnTouchListener {

    /* --- Constructors --- */
    public KFCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.construct();
    }

    public KFCustomButton(Context context) {
        super(context);
        this.construct();
    }

    /*
        -- Construct --
    */
    private void construct() {
        this.setOnTouchListener(this);
    }

    /*
        -- setEnabled --
    */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Android calls touch listeners only for enabled views, so onTouch does not undo the 0.5
        // alpha set here while the button is disabled.
        if (enabled) {
            this.setAlpha(1.0f);
        } else {
            this.setAlpha(0.5f);
        }
    }

    /*
        -- onTouch --
    */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN and ACTION_MOVE dim the button. Any other action, such as up or cancel,
        // restores full opacity.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            v.setAlpha(0.5f);
        } else {
            v.setAlpha(1.0f);
        }

        // Returning false leaves the event unconsumed, so click listeners still fire.
        return false;
    }

}
