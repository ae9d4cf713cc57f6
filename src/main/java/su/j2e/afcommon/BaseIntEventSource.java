package su.j2e.afcommon;

import java.util.ArrayList;
import java.util.List;

public class BaseIntEventSource implements IntEventSource {

    private final List<IntEventConsumer> mConsumers = new ArrayList<>();

    /**
     * Hands the event code and its data to every consumer, in the order they were added.
     */
    public void acceptAll(int event, Object... extData) {
        for (IntEventConsumer consumer : mConsumers) {
            consumer.accept(event, extData);
        }
    }

    @Override
    public boolean add(IntEventConsumer item) {
        return mConsumers.add(item);
    }

    @Override
    public boolean remove(IntEventConsumer item) {
        return mConsumers.remove(item);
    }

    @Override
    public boolean contains(IntEventConsumer item) {
        return mConsumers.contains(item);
    }
}
