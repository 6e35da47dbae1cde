/*
 * Extends EditText with three behaviours: a release over a compound drawable goes to a
 * DrawableClickListener instead of the field, setItems turns the field into a tap-to-choose list
 * whose choice becomes the text, and getCreditCardNumber strips separators from the typed card
 * number.
 */
package com.welrenex.molpaysdk.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

/**
 * The SDK's text field. It reports taps on its left or right drawable, can be a picker (setItems:
 * a tap offers the items and the chosen one becomes the text), and gives a card number without its
 * spaces or dashes.
 */
public class CustomEditText extends EditText {

    public interface DrawableClickListener {
        enum DrawablePosition {
            LEFT, RIGHT
        }

        void onClick(DrawablePosition target);
    }

    /**
     * Null until setDrawableClickListener is called; while it is null, every touch goes straight
     * to EditText.
     */
    private DrawableClickListener drawableClickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable left = getCompoundDrawables()[0];
            Drawable right = getCompoundDrawables()[2];
            // Right is tested before left, so where the two zones overlap the right drawable wins.
            // Its zone is the drawable's width inside the right padding: width 400, padding 16 and
            // a 48-pixel drawable give x >= 336. Returning true consumes the release, so EditText
            // does not also handle it.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                drawableClickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                return true;
            }
            if (left != null && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                drawableClickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setItems(final List<Item> items) {
        // Without focus the field shows no keyboard, and the first tap reaches the click listener.
        setFocusable(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels are rebuilt from the captured list on each tap, so later changes to that
                // list show up. An empty list opens a dialog with no rows.
                final CharSequence[] texts = new CharSequence[items.size()];
                for (int i = 0; i < texts.length; i++) {
                    texts[i] = items.get(i).toString();
                }
                new AlertDialog.Builder(getContext()).setItems(texts, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setText(texts[which]);
                    }
                }).show();
            }
        });
    }

    public String getCreditCardNumber() {
        // Drops only whitespace and hyphens: "4111 1111-1111 1111" becomes "4111111111111111", and
        // any other characters stay.
        return getText().toString().replaceAll("[\\s-]", "");
    }
}
