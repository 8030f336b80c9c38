package com.calvevo.etcast.fragment;

import com.calvevo.etcast.model.SubChannelInfo;

import java.util.ArrayList;

/**
 * Replaces items with the result of a fresh fetch and posts message 0 to rebuild the list.
 */
final class RefreshItemsRunnable implements Runnable {

    private final NewsFragment fragment;

    RefreshItemsRunnable(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.items = fragment.fetchVideoList();
            fragment.handler.obtainMessage(0).sendToTarget();
        } catch (Exception e) {
            // A failed fetch shows an empty list, as a failed initial load does, and ends the refresh.
            fragment.items = new ArrayList<SubChannelInfo>();
            fragment.handler.obtainMessage(0).sendToTarget();
            e.printStackTrace();
        }
    }
}
