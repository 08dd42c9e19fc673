/*
 * Tracks a one-way cancellation and hands it to a listener and an optional platform
 * CancellationSignal. cancel() sets the state under the object's lock but runs the callbacks
 * outside it, and it marks that period with cancelling. setOnCancelListener waits for that period
 * to end, and it calls a listener set after cancellation right away.
 */
package cancellation;

import android.os.Build;
import android.os.CancellationSignal;

public final class CancelController {

    public interface OnCancelListener {
        void onCancel();
    }

    private boolean cancelled;
    private boolean cancelling;
    private OnCancelListener listener;
    private Object cancellationSignal;

    /**
     * The caller must hold this object's monitor, as wait() requires. Interrupts are swallowed,
     * and the loop keeps waiting until cancelling clears.
     */
    private void waitForCancelComplete() {
        while (cancelling) {
            try {
                wait();
            } catch (InterruptedException e) { }
        }
    }

    public void cancel() {
        OnCancelListener listenerToNotify = null;
        Object cancellationSignalToNotify;
        synchronized (this) {
            // Only the first call notifies; later calls return at once without waiting for it.
            if (cancelled) {
                return;
            }
            cancelled = true;
            cancelling = true;
            listenerToNotify = listener;
            cancellationSignalToNotify = cancellationSignal;
        }
        try {
            if (listenerToNotify != null) {
                listenerToNotify.onCancel();
            }
            if (cancellationSignalToNotify != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((CancellationSignal) cancellationSignalToNotify).cancel();
            }
        } finally {
            // Runs even if a callback throws, so threads blocked in setOnCancelListener are always
            // released.
            synchronized (this) {
                cancelling = false;
                notifyAll();
            }
        }
    }

    public boolean isCancelled() {
        synchronized (this) {
            return cancelled;
        }
    }

    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            waitForCancelComplete();
            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!cancelled || listener == null) {
                return;
            }
        }
        listener.onCancel();
    }

}
