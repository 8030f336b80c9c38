/*
 * An EditText that shows a clear icon in its right compound drawable slot while it has focus and
 * holds text, and empties the text when that icon is tapped. The constructor registers the view as
 * its own focus and text-change listener, and those callbacks toggle the icon; onTouchEvent acts
 * only while the icon is showing.
 */
package com.calvevo.etcast.contacts_sort;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calvevo.etcast.R;

/**
 * 带有删除按钮的EditText
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable clearIcon;

    public ClearEditText(Context context) {

        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {

        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Uses the right drawable from XML if one was set, otherwise a bundled icon. Bounds must
        // be set because setCompoundDrawables draws with the drawable's existing bounds.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Default hidden clear small icon
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Clear the text when the clear icon is tapped
        if (getCompoundDrawables()[2] != null) {

            // The hit area is the horizontal band from the icon's left edge to the start of the
            // right padding, with no check on y. For example, width 400, padding 10 and icon width
            // 40 accept x strictly between 350 and 390.
            boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())
                    && (event.getX() < ((getWidth() - getPaddingRight())));

            if (event.getAction() == MotionEvent.ACTION_UP && touchable) {
                this.setText("");
            }
        }
        // The event still reaches EditText after a clear, so cursor placement and focus handling
        // continue as usual.
        return super.onTouchEvent(event);
    }

    /**
     * set clear small icon is visible
     *
     * @param visible
     */
    private void setClearIconVisible(boolean visible) {

        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {

        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
