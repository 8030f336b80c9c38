/*
 * Fetches the next page of a NewsFragment's videos on a worker thread, adds each fetched item to
 * its adapter, then posts message 0 so the handler redraws the list.
 */
package com.calvevo.etcast.fragment;

import com.calvevo.etcast.model.SubChannelInfo;

final class AppendItemsRunnable implements Runnable {

    private final NewsFragment fragment;

    AppendItemsRunnable(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.fetchVideoList();
            if (fragment.fetchedItems != null) {
            	for (SubChannelInfo item : fragment.fetchedItems) {
            		fragment.adapter.addItem(item);
            	}
			}
            fragment.handler.obtainMessage(0).sendToTarget();
        } catch (Exception e) {
            // Also posted on failure, so the pull-up refresh indicator still stops.
            fragment.handler.obtainMessage(0).sendToTarget();
            e.printStackTrace();
        }
    }
}
