/*
 * Checks that ThreadObjectStateService keeps one value per thread. The value is made by its
 * supplier on the first getOrCreate, replaced by save and removed by clear.
 */
package kd.bos.dataentity.limiter;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import static org.junit.Assert.*;

public class ThreadObjectStateServiceTest {

    @Test
    public void keepsOneStatePerThread() throws InterruptedException {
        AtomicInteger created = new AtomicInteger();
        ThreadObjectStateService<StringBuilder> service =
                new ThreadObjectStateService<>(() -> new StringBuilder("state" + created.incrementAndGet()));
        assertNull(service.get());
        StringBuilder state = service.getOrCreate();
        assertSame(state, service.getOrCreate());
        // The counter shows the supplier ran once across two getOrCreate calls.
        assertEquals(1, created.get());

        AtomicReference<Object> seenElsewhere = new AtomicReference<>("unset");
        // The join makes the other thread's read visible here; that thread sees null because only
        // this thread created a value.
        Thread other = new Thread(() -> seenElsewhere.set(service.get()));
        other.start();
        other.join();
        assertNull(seenElsewhere.get());

        StringBuilder saved = new StringBuilder("saved");
        service.save(saved);
        assertSame(saved, service.get());
        service.clear();
        assertNull(service.get());
    }
}
