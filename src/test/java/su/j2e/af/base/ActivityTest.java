package su.j2e.af.base;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.afcommon.IntEventConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    @Test
    public void lifecycleCodesReachActivityEventConsumers() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class);
        final List<Integer> codes = new ArrayList<>();
        final List<Object> data = new ArrayList<>();
        controller.get().activityEventSrc().add(new IntEventConsumer() {
            @Override
            public void accept(int event, Object... extData) {
                codes.add(event);
                data.add(extData.length > 0 ? extData[0] : "none");
            }
        });
        Bundle saved = new Bundle();
        controller.create(saved).start().postCreate(saved).resume();
        assertEquals(Arrays.asList(0, 1, 101, 2), codes);
        assertSame(saved, data.get(0));
        assertSame(controller.get(), controller.get().activityEventSrc().activity());

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList(0, 1, 101, 2, 3, 4, 5), codes);
    }
}
