/*
 * Keeps a set of Runnable consumers and runs each one on acceptAll; add, remove and contains pass
 * straight to that set.
 */
package su.j2e.af.function;

import java.util.Collection;
import java.util.HashSet;

public class BaseVoidSource implements VoidSource {

    /**
     * A HashSet, so adding the same Runnable twice keeps one copy, add returns false, and run
     * order is unspecified.
     */
    private final Collection<Runnable> mConsumers = new HashSet<>();

    public void acceptAll() {
        for (Runnable r : mConsumers) {
            r.run();
        }
    }

    @Override
    public boolean add(Runnable item) {
        return mConsumers.add(item);
    }

    @Override
    public boolean remove(Runnable item) {
        return mConsumers.remove(item);
    }

    @Override
    public boolean contains(Runnable item) {
        return mConsumers.contains(item);
    }
}
