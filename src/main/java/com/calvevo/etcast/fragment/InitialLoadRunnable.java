package com.calvevo.etcast.fragment;

final class InitialLoadRunnable implements Runnable {

    private final NewsFragment fragment;

    InitialLoadRunnable(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.items = fragment.fetchVideoList();
        } catch (Exception e) {
        	// Only a failed load posts message 0; a successful one waits for setUserVisibleHint.
        	fragment.handler.obtainMessage(0).sendToTarget();
            e.printStackTrace();
        }
    }
}
