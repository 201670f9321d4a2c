/*
 * The search box: an EditText with a clear icon at its right end. A tap on the icon empties the
 * text and tells the SearchClearListener.
 */
package com.ralrorel.peotry.customerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

public class SearchEditText extends AppCompatEditText {
    private SearchClearListener mClearListener;

    public interface SearchClearListener {
        void onClear();
    }

    public SearchEditText(Context context) {
        super(context);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Uses the right compound drawable from the layout as the clear icon, or the platform's clear
     * icon when the layout sets none.
     */
    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[2] == null) {
            Drawable clear = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
            clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
            setCompoundDrawables(drawables[0], drawables[1], clear, drawables[3]);
        }
    }

    public void setClearListener(SearchClearListener mClearListener) {
        this.mClearListener = mClearListener;
    }

    /**
     * A touch that ends on the clear icon, between its left edge and the right padding, clears
     * the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && clear != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()
                && event.getX() <= getWidth() - getPaddingRight()) {
            setText("");
            if (mClearListener != null) {
                mClearListener.onClear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
