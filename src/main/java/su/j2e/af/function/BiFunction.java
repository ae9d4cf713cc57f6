package su.j2e.af.function;

/**
 * Takes two inputs and returns one result, as Stream.reduce uses it.
 */
public interface BiFunction<T, U, R> {
    R apply(T t, U u);
}
