/*
 * Sends an int code to each Consumer<Integer> it holds, visiting them in the order the inherited
 * Stream keeps.
 */
package su.j2e.af.function;

public class BaseIntSource extends Stream<Consumer<Integer>> implements IntSource {

    public void acceptAll(final int code) {
        foreach(new Consumer<Consumer<Integer>>() {
            @Override
            public void accept(Consumer<Integer> consumer) {
                // The int is boxed to an Integer for each consumer.
                consumer.accept(code);
            }
        });
    }
}
