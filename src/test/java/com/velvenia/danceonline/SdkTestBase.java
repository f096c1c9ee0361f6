/*
 * Prepares each test with a freshly started SDK server, the application, and static SDK flags
 * reset so that one test's state does not reach the next. Subclasses use launch() to open the main
 * activity and next() to follow each started activity. They use click() and type() to act as the
 * user, and waitFor() to let the main looper and background work make progress. The game's
 * messages and other output are read back from the Robolectric log.
 */
package com.velvenia.danceonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.utils.NoMultiClick;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import sdkservice.SdkServer;

/** Starts the server stand-in and MainActivity as the game does, and plays the user. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    /**
     * Set by launch(); main is the activity from the most recent launch.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        // These static flags outlive a test within the same process, so each test starts with auto
        // login on and no goods received.
        Constant.AutoLogin = true;
        Constant.isGetGoods = false;
        WDQCPlatform.getInstance().setVisitorAccount("novisitor");
        // the clock starts again with each test; the last click of the test before is gone
        ReflectionHelpers.setStaticField(NoMultiClick.class, "lastClick", Long.MIN_VALUE / 2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears what setup started, so next() sees only starts caused by the test's own calls.
        shadowOf(app).clearNextStartedActivities();
        return main = controller.get();
    }

    /** Builds the activity that was started last, checking its class. */
    protected <T extends Activity> T next(Class<T> type) {
        // Takes the oldest start not yet taken. A null intent when none is queued fails at
        // getComponent(), and a start of another class fails the assert.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started intent so that its extras reach the activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls for up to 10000 ms. Each round advances the main looper 50 ms, which runs its posted
     * and delayed tasks, then sleeps 10 ms of real time so that background threads can answer.
     */
    protected void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks as a person does, a moment after the last click. */
    protected void click(Activity activity, int id) {
        // Advancing the looper a second first lets the NoMultiClick guard, which remembers the
        // last click, accept this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** What the game received through UnityPlayer.UnitySendMessage. */
    protected static List<String> gameMessages() {
        // Each message the game is sent appears as a log entry under the UnityPlayer tag, in the
        // order it was logged.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static String lastGameMessage() {
        List<String> messages = gameMessages();
        // Returns an empty string when nothing was sent, so a startsWith check fails instead of
        // throwing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    /**
     * True when any entry under the tag contains the text. An empty text matches every entry, so
     * it only checks that the tag logged something.
     */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
