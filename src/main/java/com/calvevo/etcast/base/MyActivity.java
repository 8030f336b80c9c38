/*
 * ShareActivity subclass that asks for garbage collection on destroy, passes key events straight
 * through, and clears a busy flag whenever its Handler receives any message.
 */
package com.calvevo.etcast.base;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.calvevo.etcast.activity.ShareActivity;

public class MyActivity extends ShareActivity{

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            event.getKeyCode();
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean busy = false;
    /**
     * Created with the no-argument Handler, so it runs on the looper of the thread that builds the
     * activity. Every message, whatever its what value, clears busy.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            busy = false;
        }
    };

}
