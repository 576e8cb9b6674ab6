/*
 * Toggles an EditText between hidden and visible password input when a touch ends over its end
 * compound drawable, then puts the cursor back at the end of the text.
 */
package com.evroro.pgapp.interfaces;

import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Shows or hides the password when the field's end drawable (the eye) is tapped.
 */
public class OnTouchPasswordListener implements View.OnTouchListener {
    private final EditText editText;

    public OnTouchPasswordListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable eye = editText.getCompoundDrawables()[2];
        // A field without an end drawable, any action other than the lift, or a touch left of the
        // drawable's area returns false, so normal editing and cursor placement still work.
        if (eye == null || event.getAction() != MotionEvent.ACTION_UP
                || event.getX() < editText.getWidth() - editText.getPaddingRight() - eye.getIntrinsicWidth()) {
            return false;
        }
        boolean hidden = (editText.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | (hidden ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Changing the input type can move the cursor, so it is set after the last character
        // again.
        editText.setSelection(editText.getText().length());
        return true;
    }
}
