/*
 * Forwards process lifecycle events to ApplicationLifeCycle: start maps to onMoveToForeground and
 * stop maps to onMoveToBackground. Any other event is ignored.
 */
package com.wl.usrapp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ApplicationLifeCycle_LifecycleAdapter implements GeneratedAdapter {

  final ApplicationLifeCycle lifeCycle;

  ApplicationLifeCycle_LifecycleAdapter(ApplicationLifeCycle lifeCycle) {
    this.lifeCycle = lifeCycle;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean skipApi, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // When skipApi is true, no method is called for this event.
    if (skipApi) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With a logger present, approveCall decides whether the method runs, which keeps it from
      // being called twice for one event; without a logger, it always runs.
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        lifeCycle.onMoveToForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
        lifeCycle.onMoveToBackground();
      }
      return;
    }
  }

}
