/*
 * An ArrayList-backed Container whose items a callback can visit one by one or fold into a single
 * value.
 */
package su.j2e.af.function;

import java.util.ArrayList;
import java.util.List;

import su.j2e.afcommon.Container;

/**
 * Keeps its items in the order they were added; foreach and reduce visit them in that order.
 */
public class Stream<T> implements Container<T> {

    private final List<T> mItems = new ArrayList<>();

    /**
     * Same as new Stream<>(), with the type argument inferred from the target.
     */
    public static <T> Stream<T> create() {
        return new Stream<>();
    }

    @Override
    public boolean add(T item) {
        // Duplicates are kept, so an item added twice is visited twice.
        return mItems.add(item);
    }

    @Override
    public boolean remove(T item) {
        // List.remove(Object) drops only the first equal item and returns false when none matches.
        return mItems.remove(item);
    }

    @Override
    public boolean contains(T item) {
        return mItems.contains(item);
    }

    public void foreach(Consumer<T> consumer) {
        // Adding or removing items from inside the consumer during this loop makes the ArrayList
        // iterator throw ConcurrentModificationException.
        for (T item : mItems) {
            consumer.accept(item);
        }
    }

    public <R> R reduce(BiFunction<T, R, R> function, R initial) {
        R result = initial;
        for (T item : mItems) {
            // The item comes first and the running result second: summing the lengths of "ab" and
            // "c" from 0 gives 2, then 3.
            result = function.apply(item, result);
        }
        return result;
    }
}
