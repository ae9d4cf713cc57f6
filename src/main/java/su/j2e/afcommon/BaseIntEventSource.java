package su.j2e.afcommon;

import su.j2e.af.function.Consumer;
import su.j2e.af.function.Stream;

public class BaseIntEventSource extends Stream<IntEventConsumer> implements IntEventSource {

    /**
     * Hands the event code and its data to every consumer, in the order they were added.
     */
    public void acceptAll(final int event, final Object... extData) {
        foreach(new Consumer<IntEventConsumer>() {
            @Override
            public void accept(IntEventConsumer consumer) {
                // Every consumer gets the same extData array, so changes made by one are seen by
                // later ones.
                consumer.accept(event, extData);
            }
        });
    }
}
