/*
 * Keeps one process-wide flag that is true after the app starts and false after it stops, readable
 * by any code without an instance.
 */
package com.wl.usrapp;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Follows whether the app is in the foreground; the process lifecycle reaches it through
 * ApplicationLifeCycle_LifecycleAdapter.
 */
public class ApplicationLifeCycle implements LifecycleObserver {

    /**
     * Static so every caller sees the same value; it stays false until the first ON_START arrives.
     */
    private static boolean inForeground;

    public static boolean isInForeground() {
        return inForeground;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        inForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        inForeground = false;
    }
}
