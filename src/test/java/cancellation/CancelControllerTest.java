/*
 * Checks that CancelController fires its listener exactly once however often cancel is called, and
 * that a listener registered after cancellation runs immediately.
 */
package cancellation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CancelControllerTest {

    @Test
    public void listenerIsCalledOnceAndAtOnceWhenSetAfterCancel() {
        AtomicInteger calls = new AtomicInteger();
        CancelController controller = new CancelController();
        controller.setOnCancelListener(calls::incrementAndGet);
        controller.cancel();
        // The second cancel must not call the listener again.
        controller.cancel();
        assertTrue(controller.isCancelled());
        assertEquals(1, calls.get());

        AtomicInteger late = new AtomicInteger();
        controller.setOnCancelListener(late::incrementAndGet);
        assertEquals(1, late.get());
    }
}
