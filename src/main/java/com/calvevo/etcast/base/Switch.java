/*
 * Image toggle switch. Each finger lift flips the checked state, swaps in the on or off drawable
 * for the app language, and then tells the listener. Drawing is left to ImageView, so the image
 * alone shows the state.
 */
package com.calvevo.etcast.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calvevo.etcast.EtcastApplication;
import com.calvevo.etcast.R;

public class Switch extends ImageView {
    /**
     * Receives the new state after the image has already been swapped.
     */
    public static interface SwitchListener {
        public void onStateChanged(boolean checked);
    }

    private boolean checked;
    private SwitchListener listener;

    private String liveText;
    private String tapedText;
    private Paint paint;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        liveText = context.getResources().getString(R.string.Live);
        tapedText = context.getResources().getString(R.string.Taped);
        // Shows the off image from construction, without notifying any listener.
        setChecked(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(12f);
        paint.setColor(android.graphics.Color.WHITE);
    }

    public final void setListener(SwitchListener l) {
        listener = l;
    }

    public final void setChecked(boolean c) {
        checked = c;
        if (checked) {
            // Only the value "cn" selects the plain drawables. Any other language gets the _en
            // versions.
            if (EtcastApplication.getLanguage().equals("cn")) {
                setImageResource(R.drawable.switch_on);
            } else {
                setImageResource(R.drawable.switch_on_en);
            }

        } else {
            if (EtcastApplication.getLanguage().equals("cn")) {
                setImageResource(R.drawable.switch_off);
            } else {
                setImageResource(R.drawable.switch_off_en);
            }

        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            // Only ACTION_UP toggles. Returning true for every action claims the down event, so
            // the matching up event is delivered here.
            setChecked(!checked);
            if (listener != null)
                listener.onStateChanged(checked);
            break;
        }
        return true;
    }
}
