package com.calvevo.etcast.fragment;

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
            e.printStackTrace();
        }
    }
}
