package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /** A game as the start-up makes it: it keeps a score in the activity's bundle. */
    public static class SavingGame extends Effect {
        int score = 0;

        @Override
        public void saveState(DataWriter out) throws IOException {
            out.writeInt(score);
        }

        @Override
        public void loadState(DataReader in) throws IOException {
            score = in.readInt();
        }
    }

    /**
     * Past the protected start-up: the host's activity and AppCtrl, the game class and the laid-out loader as onCreate
     * would have left them, then the start-up thread's work (run on this thread).
     */
    private static AppCtrl behindTheStart(byte[] savedState) {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AppCtrl control = new AppCtrl(activity);
        // Sets what onCreate would have left, so run() goes straight to the start-up thread's
        // work.
        Globals.ready = true;
        Globals.appClass = SavingGame.class;
        // Null starts a new game. Bytes from a saved bundle are handed to the game's loadState.
        Globals.cachedBytes = savedState;
        Globals.primaryLoader = new LoaderView(activity);
        // Gives the loader a 480x320 size, as a laid-out view would have.
        Globals.primaryLoader.layout(0, 0, 480, 320);
        control.run();
        return control;
    }

    /** What an earlier test of this sandbox left, the game's class above all, is gone before and after each test. */
    @Before
    @After
    public void reset() {
        Globals.ready = false;
        Globals.appClass = null;
        Globals.contextHolder = null;
    }

    @Test
    public void startStopsAtTheProtectedStartUp() {
        Application app = Robolectric.buildActivity(Application.class).create().get();
        // the start-up descriptor cannot be found: the program shows its (blank) error and ends the activity
        assertTrue(app.isFinishing());
        assertNull(AppCtrl.context);
        assertNull(Globals.appClass);
        assertNull(Globals.primaryLoader);
        assertEquals(1, ShadowToast.shownToastCount());
        // The error message shown has an empty text.
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseAndResumeReachTheStatusListeners() throws Exception {
        AppCtrl control = behindTheStart(null);
        final StringBuilder calls = new StringBuilder();
        Startable listener = new Startable() {
            @Override
            public void start() {
                calls.append("start ");
            }

            @Override
            public void stop() {
                calls.append("stop ");
            }
        };
        AppCtrl.addApplicationStatusListener(listener);
        control.onPause();
        assertTrue(AppCtrl.bStatePause);
        control.onResume();
        assertFalse(AppCtrl.bStatePause);
        AppCtrl.removeApplicationStatusListener(listener);
        control.onPause();
        // Pause reaches the listener as stop and resume as start. After removal, the last pause
        // reaches nothing.
        assertEquals("stop start ", calls.toString());
        // the start-up thread that onResume began ends before the next test
        Field started = AppCtrl.class.getDeclaredField("thread");
        started.setAccessible(true);
        ((Thread) started.get(null)).join(10000L);
    }

    @Test
    public void theGameStateComesBackThroughTheBundle() {
        AppCtrl control = behindTheStart(null);
        ((SavingGame) Globals.contextHolder).score = 4711;
        Bundle bundle = new Bundle();
        control.onSaveInstanceState(bundle);
        // The game's state goes into the bundle as a single entry.
        assertEquals(1, bundle.size());

        // a new activity keeps the bundle's bytes and the start-up thread hands them to the new game
        behindTheStart(bundle.getByteArray(bundle.keySet().iterator().next()));
        assertEquals(4711, ((SavingGame) Globals.contextHolder).score);
    }

    /**
     * loadStream is private. It takes the stream, the suffix, the first and last keys, the UTF
     * flag and two flags passed here as false.
     */
    private static void load(byte[] records, boolean utf, String suffix, String first, String last) throws Exception {
        Method loadStream = LocalizedStrings.class.getDeclaredMethod("loadStream", DataInputStream.class,
                String.class, String.class, String.class, boolean.class, boolean.class);
        loadStream.setAccessible(true);
        LocalizedStrings.clear();
        LocalizedStrings.setUseUtf(utf);
        loadStream.invoke(null, new DataInputStream(new ByteArrayInputStream(records)), suffix, first, last, false, false);
    }

    @Test
    public void textLinesKeepTheLanguageFromTheFirstToTheLastKey() throws Exception {
        // "skip" comes before the first key and "after_en" after the last. "PNAME_de" has another
        // suffix. None of them is kept, and the kept keys lose "_en".
        load("skip: 0\nPNAME_en: Bomber\nPNAME_de: Bomber DE\nnocolon\nAPILEVEL_en: 2\nGAME_ID_en: 7\nafter_en: 9\n"
                .getBytes("UTF-8"), false, "_en", "PNAME", "GAME_ID");
        assertEquals("Bomber", LocalizedStrings.getString("PNAME"));
        assertEquals(2, LocalizedStrings.getInt("APILEVEL", -1));
        assertEquals("7", LocalizedStrings.getString("GAME_ID"));
        assertNull(LocalizedStrings.getString("skip"));
        assertNull(LocalizedStrings.getString("PNAME_de"));
        assertNull(LocalizedStrings.getString("after"));
    }

    @Test
    public void utfRecordsAreReadToTheEndWithoutSuffix() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("lang_list: en,de");
        out.writeUTF("title: Bomber: the game");
        out.writeUTF("PREMIUM: true");
        // With no suffix and no bounds, every record is read and its key kept as written.
        load(bytes.toByteArray(), true, null, null, null);
        assertEquals("en,de", LocalizedStrings.getString("lang_list"));
        // Only the first colon splits, so the value keeps its own colon.
        assertEquals("Bomber: the game", LocalizedStrings.getString("title"));
        assertTrue(LocalizedStrings.getBoolean("PREMIUM", false));
    }
}
