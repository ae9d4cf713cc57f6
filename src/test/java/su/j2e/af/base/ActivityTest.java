package su.j2e.af.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import su.j2e.af.base.event.BackEvent;
import su.j2e.af.function.Consumer;
import su.j2e.af.system.intent.IntentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import su.j2e.afcommon.IntEventConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    @After
    public void clearOnCreate() {
        TestActivity.onCreate = null;
    }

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

    @Test
    public void configurationChangeSendsCode100WithTheNewConfiguration() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        final List<Object> got = new ArrayList<>();
        activity.activityEventSrc().add(new IntEventConsumer() {
            @Override
            public void accept(int event, Object... extData) {
                got.add(event);
                got.add(extData[0]);
            }
        });
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        activity.onConfigurationChanged(config);
        assertEquals(Arrays.<Object>asList(100, config), got);
    }

    @Test
    public void everyIntentResultListenerGetsTheActivityResult() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        final List<Object> first = new ArrayList<>();
        final List<Object> second = new ArrayList<>();
        activity.addIntentResultListener(new IntentHelper.IntentResultListener() {
            @Override
            public void onIntentResult(int requestCode, int resultCode, Intent intent) {
                first.addAll(Arrays.asList(requestCode, resultCode, intent));
            }
        });
        activity.addIntentResultListener(new IntentHelper.IntentResultListener() {
            @Override
            public void onIntentResult(int requestCode, int resultCode, Intent intent) {
                second.addAll(Arrays.asList(requestCode, resultCode, intent));
            }
        });
        Intent data = new Intent("result");
        activity.onActivityResult(7, TestActivity.RESULT_OK, data);
        assertEquals(Arrays.<Object>asList(7, TestActivity.RESULT_OK, data), first);
        assertEquals(first, second);
    }

    @Test
    public void backKeyAsksConsumersInOrderUntilOneTakesIt() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        final List<String> asked = new ArrayList<>();
        final boolean[] firstTakes = {true};
        activity.backEventSrc().add(new BackEvent.Consumer() {
            @Override
            public boolean onBackPressed() {
                asked.add("first");
                return firstTakes[0];
            }
        });
        activity.backEventSrc().add(new BackEvent.Consumer() {
            @Override
            public boolean onBackPressed() {
                asked.add("second");
                return false;
            }
        });
        pressBack(activity);
        assertEquals(Arrays.asList("first"), asked);
        assertFalse(activity.isFinishing());

        firstTakes[0] = false;
        pressBack(activity);
        assertEquals(Arrays.asList("first", "first", "second"), asked);
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(TestActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void statableSavesAndRestoresWithTheActivity() {
        final List<String> restored = new ArrayList<>();
        TestActivity.onCreate = new Consumer<TestActivity>() {
            @Override
            public void accept(TestActivity activity) {
                activity.add(new Statable() {
                    @Override
                    public void saveState(Bundle bundle) {
                        bundle.putString("value", "kept");
                    }

                    @Override
                    public void restoreState(Bundle bundle) {
                        restored.add(bundle.getString("value"));
                    }
                });
            }
        };
        Robolectric.buildActivity(TestActivity.class).setup().recreate();
        assertEquals(Arrays.asList("kept"), restored);
    }

    @Test
    public void utilitiesAnswerForTheActivity() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        assertSame(activity.findViewById(android.R.id.content), activity.getRoot());
        assertFalse(activity.isSmallScreen());
        assertFalse(activity.isMultiWindow());
        assertFalse(activity.isChangingConfig());

        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "a").commitNow();
        activity.removeAllFragments();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("a"));

        activity.restart();
        assertTrue(activity.isFinishing());
        assertSame(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }
}
