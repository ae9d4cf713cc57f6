/*
 * Checks that BaseVoidSource runs each added Runnable once on acceptAll, even one added twice, and
 * that a removed Runnable does not run and is no longer contained.
 */
package su.j2e.af.function;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BaseVoidSourceTest {

    @Test
    public void acceptAllRunsEachAddedRunnableOnce() {
        List<String> ran = new ArrayList<>();
        Runnable twice = () -> ran.add("twice");
        Runnable removed = () -> ran.add("removed");
        BaseVoidSource source = new BaseVoidSource();
        source.add(twice);
        // The same Runnable is added twice but must run only once.
        source.add(twice);
        source.add(removed);
        source.remove(removed);
        assertTrue(source.contains(twice));
        assertFalse(source.contains(removed));
        source.acceptAll();
        // Only one entry: the duplicate ran once and the removed Runnable not at all.
        assertEquals(Arrays.asList("twice"), ran);
    }
}
