/*
 * Refills the queue's cache. If a refresh is already running, it only sets the paused flag, and
 * the running refresh then fills once more and clears the flag.
 */
package com.tapdaq.sdk;

/**
 * Internal helper
 */
class ReloadRunnable implements Runnable {

    final AdQueue loader;

    ReloadRunnable(AdQueue loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.isRefreshing) {
            loader.isPaused = true;
        } else {
            loader.isRefreshing = true;
            loader.fillCache();

            // if paused
            if (loader.isPaused) {
                loader.fillCache();
                loader.isPaused = false;
            }

            loader.isRefreshing = false;
        }
    }
}
