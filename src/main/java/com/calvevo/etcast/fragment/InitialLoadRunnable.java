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
            // An adapter built over the old list while the load ran is dropped, so message 0 builds
            // one over the loaded items: now if the page is shown, else when setUserVisibleHint
            // shows it.
            fragment.adapter = null;
            if (fragment.getUserVisibleHint()) {
                fragment.handler.obtainMessage(0).sendToTarget();
            }
        } catch (Exception e) {
        	fragment.handler.obtainMessage(0).sendToTarget();
            e.printStackTrace();
        }
    }
}
