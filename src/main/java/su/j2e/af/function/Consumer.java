package su.j2e.af.function;

/**
 * Takes one value and returns nothing; the callback type for the sources.
 */
public interface Consumer<T> {
    void accept(T t);
}
