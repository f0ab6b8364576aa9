package com.prirorel.android.swapfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part of a start under Robolectric: launches Base as the launcher does, calls the
 * renderer's surface callbacks and draws its frames, and hands it the user's actions. The tests
 * start the game through it too. Run alone it plays standard input, one action a line:
 * "x y" a tap, "back" the back key, "lock" / "unlock" the screen-off and unlock broadcasts,
 * "pause" / "resume" the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    /** Enough frames for a swap (10), a clear (11) and a score pop-up (20) to finish. */
    static final int FRAMES = 45;

    static ActivityController<? extends Activity> controller;

    @SuppressWarnings("unchecked")
    static Base launch() throws Exception {
        // The device "plays" any asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        Base base = (Base) controller.get();
        BaseGl gl = base.gameScreen.baseGl;
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, base.width, base.height);
        frames(base, 1);
        return base;
    }

    static void frames(Base base, int count) {
        for (int i = 0; i < count; i++) base.gameScreen.baseGl.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
    }

    static void tap(Base base, float x, float y) {
        long now = SystemClock.uptimeMillis();
        base.gameScreen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        base.gameScreen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        frames(base, FRAMES);
    }

    static void back(Base base) {
        base.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        base.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(base, FRAMES);
    }

    static void broadcast(Base base, String action) {
        base.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        frames(base, FRAMES);
    }

    /** Reads a field that its class keeps from other classes (PieceManager's numbers). */
    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void put(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static void call(Object target, String name) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(target);
    }

    @Test
    public void play() throws Exception {
        Base base = launch();
        int logged = log(0);
        String shown = show(base, "");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !base.isFinishing() && (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "back": back(base); break;
                case "lock": broadcast(base, Intent.ACTION_SCREEN_OFF); break;
                case "unlock": broadcast(base, Intent.ACTION_USER_PRESENT); break;
                case "pause": controller.pause(); break;
                case "resume": controller.resume(); frames(base, FRAMES); break;
                case "": continue;
                default: tap(base, Float.parseFloat(words[0]), Float.parseFloat(words[1]));
            }
            System.out.println("> " + line);
            logged = log(logged);
            for (Intent opened; (opened = shadowOf(base).getNextStartedActivity()) != null; ) {
                System.out.println("opened " + opened.getData());
            }
            shown = show(base, shown);
        }
        if (base.isFinishing()) System.out.println("the activity finished");
    }

    /** Prints the app's own log lines from the given one on. */
    private static int log(int from) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("com");
        for (ShadowLog.LogItem item : logs.subList(from, logs.size())) System.out.println("log: " + item.msg);
        return logs.size();
    }

    /** Prints the screen now shown when it has changed. */
    private static String show(Base base, String shown) throws Exception {
        BaseGl gl = base.gameScreen.baseGl;
        String now = gl.screen.getClass().getSimpleName();
        if (gl.screen instanceof StartScreen) {
            StartScreen start = (StartScreen) gl.screen;
            now += start.instructions ? ": instructions page " + (start.page + 1)
                    : start.ad ? ": more games" : ": " + new String[]{"main menu", "difficulty", "new or continue"}[start.set];
        } else {
            Object numbers = get(((GameScreen) gl.screen).pieceManager, "numbers");
            now += ": level " + get(numbers, "level") + ", " + get(numbers, "points") + " points to clear";
        }
        if (!now.equals(shown)) System.out.println("screen: " + now);
        return now;
    }
}
