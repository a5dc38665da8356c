package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The SDK's own screens, run by the WorkerThread that AppCache.init makes when the game hands no handler. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormScreensTest {
    private WorkerThread handler;
    private Display display;
    private ItemList home;
    private final List<Object> results = new ArrayList<>();
    /**
     * Results are added under the list's lock, and waitForResult polls under it, since the
     * callback may run off the test thread.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(Object result) {
            synchronized (results) {
                results.add(result);
            }
        }
    };

    @Before
    public void setUp() {
        new AppCtrl(Robolectric.buildActivity(Activity.class).setup().get());
        Effect game = new Effect();
        handler = new WorkerThread(game);
        display = Display.getInstance(game);
        home = new ItemList("Home");
        display.setChannel(home);
        // Channel changes are awaited by polling, so every test starts with Home current.
        waitFor(() -> display.getChannel() == home);
    }

    @Test
    public void sessionShowsItsItemsAndCommandsAndCancelGivesNull() {
        TextFieldSpec name = field("Name", null);
        // Preset text is shown in the field's edit box.
        name.text = "Bob";
        handler.startSession(new NamedValue("Sign in"), new NamedValue("Who are you?"), new TextFieldSpec[] { name },
                new CommandSpec("OK", null, null, null), new CommandSpec("Back", null, null, null), callback);
        ItemList form = (ItemList) waitForScreen(ItemList.class);
        assertTrue(form.getView().isAttachedToWindow());
        List<String> texts = texts(form.getView());
        for (String s : new String[] { "Sign in", "Who are you?", "Name", "Bob", "OK", "Back" }) {
            assertTrue(s + " in " + texts, texts.contains(s));
        }
        assertEquals(1, views(form.getView(), EditText.class).size());

        press(form, "Back");
        // Back ends the session with a null result and returns to Home.
        assertNull(waitForResult());
        waitFor(() -> display.getChannel() == home);
    }

    @Test
    public void textFieldsRefuseWhatTheirValidatorsRefuseWithItsMessage() {
        // The messages are set so that each validator's refusal can be recognised.
        LocalizedStrings.putString(LocalizedStrings.key32, "needs an @");
        LocalizedStrings.putString(LocalizedStrings.key35, "no dot at the ends");
        // Here FieldValidator 2 refuses a value without @, and 3 refuses a dot at either end. The
        // true lets an empty value pass, as the last two checks show.
        TextFieldSpec mail = field("E-mail", new FieldValidator(2, true));
        TextFieldSpec login = field("Login", new FieldValidator(3, true));
        TextFieldSpec[] fields = { mail, login };
        handler.startSession(null, null, fields, new CommandSpec("OK", null, null, null), null, callback);
        ItemList form = (ItemList) waitForScreen(ItemList.class);
        List<EditText> edits = views(form.getView(), EditText.class);
        edits.get(0).setText("bob.example.org");
        edits.get(1).setText(".bob");

        press(form, "OK");
        // Both fields are invalid here, and the message shown is the first field's.
        assertErrorShown(form, "needs an @");
        edits.get(0).setText("bob@example.org");
        press(form, "OK");
        assertErrorShown(form, "no dot at the ends");

        edits.get(1).setText("bob.b");
        press(form, "OK");
        // The result is the fields array itself, with each text taken from its edit box.
        assertSame(fields, waitForResult());
        assertEquals("bob@example.org", mail.text);
        assertEquals("bob.b", login.text);
        // an empty value passes only where the field allows it
        assertNull(new FieldValidator(3, true).validate(""));
        assertNotNull(new FieldValidator(3, false).validate(""));
    }

    @Test
    public void choiceDeliversTheSelectionOnOk() {
        CommandSpec[] colours = { new CommandSpec("Red", null, null, null), new CommandSpec("Green", null, null, null),
                new CommandSpec("Blue", null, null, null) };
        handler.startChoice(null, null, colours, true, new CommandSpec("OK", null, null, null), null, callback);
        ItemList list = (ItemList) waitForScreen(ItemList.class);
        // Buttons are found in layout order, so index 2 is "Blue" and the single choice yields 2.
        views(list.getView(), CompoundButton.class).get(2).performClick();
        press(list, "OK");
        assertEquals(2, waitForResult());
        waitFor(() -> display.getChannel() == home);

        // a multiple choice gives the flags
        handler.startChoice(null, null, colours, false, new CommandSpec("OK", null, null, null), null, callback);
        ItemList multi = (ItemList) waitForScreen(ItemList.class);
        List<CompoundButton> boxes = views(multi.getView(), CompoundButton.class);
        boxes.get(0).performClick();
        boxes.get(2).performClick();
        press(multi, "OK");
        assertArrayEquals(new boolean[] { true, false, true }, (boolean[]) waitForResult());
    }

    @Test
    public void aTaskEndingUnderALaterOneLetsThatOneGoBackFirst() {
        CommandSpec[] colours = { new CommandSpec("Red", null, null, null), new CommandSpec("Green", null, null, null) };
        Refreshable outer = handler.startChoice(null, null, colours, true, new CommandSpec("OK", null, null, null), null,
                callback);
        AbstractChannel choice = waitForScreen(ItemList.class);
        handler.startSession(null, null, new TextFieldSpec[] { field("Name", null) }, null,
                new CommandSpec("Back", null, null, null), callback);
        // Both screens are ItemLists, so the wait is for one that is not the choice.
        waitFor(() -> display.getChannel() != choice && display.getChannel() instanceof ItemList);
        ContainerBase session = (ContainerBase) display.getChannel();
        // Refreshing the outer handle ends the choice with null while the session stays on screen;
        // Home returns only after the session's Back.
        outer.refresh();
        assertNull(waitForResult());
        press(session, "Back");
        assertNull(waitForResult());
        waitFor(() -> display.getChannel() == home);
    }

    @Test
    public void alertWithoutCommandsGoesBackThroughItsDefaultCommand() {
        // With no commands the alert gets one default button, which goes back to the previous
        // screen.
        Alert alert = new Alert("Saved", "Your game is saved.", null, null);
        display.setChannel(alert);
        waitFor(() -> display.getChannel() == alert);
        assertTrue(texts(alert.getView()).contains("Your game is saved."));

        List<android.widget.Button> buttons = views(alert.getView(), android.widget.Button.class);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        waitFor(() -> display.getChannel() == home);
    }

    @Test
    public void busySpinnerIsPaintedUntilItsTaskEnds() {
        Image screen = Image.createImage(200, 200);
        AbstractGraphics g = screen.getGraphics();
        // The spinner is laid out for a 200 by 200 screen.
        handler.setSize(200, 200);
        Refreshable idle = handler.startIdle(null, callback);
        assertTrue(whitePixels(screen, g) > 0);

        idle.refresh();
        // The result is there straight after refresh, with no waiting.
        assertEquals(1, results.size());
        assertEquals(0, whitePixels(screen, g));
    }

    /**
     * Clears the screen to black, paints the worker's overlay, and counts the pixels whose RGB is
     * white, whatever their alpha.
     */
    private int whitePixels(Image screen, AbstractGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 200, 200);
        handler.paint(g);
        int[] rgb = new int[200 * 200];
        screen.getRGB(rgb, 0, 200, 0, 0, 200, 200);
        int n = 0;
        for (int c : rgb) {
            n += (c & 0xffffff) == 0xffffff ? 1 : 0;
        }
        return n;
    }

    private static TextFieldSpec field(String label, Validator validator) {
        TextFieldSpec spec = new TextFieldSpec();
        spec.label = label;
        spec.maxSize = 40;
        spec.validator = validator;
        return spec;
    }

    /**
     * A refusal shows an alert and delivers no result; dismissing it goes back to the same form.
     */
    private void assertErrorShown(ContainerBase form, String message) {
        Alert error = (Alert) waitForScreen(Alert.class);
        String shown = String.join(" ", texts(error.getView()));
        assertTrue(shown, shown.contains(message));
        assertTrue(results.isEmpty());
        views(error.getView(), android.widget.Button.class).get(0).performClick();
        waitFor(() -> display.getChannel() == form);
    }

    /**
     * Presses the first button with this label and fails when none has it.
     */
    private static void press(ContainerBase screen, String label) {
        for (android.widget.Button b : views(screen.getView(), android.widget.Button.class)) {
            if (label.equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private AbstractChannel waitForScreen(Class<?> type) {
        waitFor(() -> type.isInstance(display.getChannel()));
        return display.getChannel();
    }

    private Object waitForResult() {
        waitFor(() -> {
            synchronized (results) {
                return !results.isEmpty();
            }
        });
        return results.remove(0);
    }

    /**
     * Polls for up to 10 s, running the main looper and sleeping 10 ms each round. An exception
     * from the condition becomes an AssertionError. The last idle runs work posted when the
     * condition came true.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Buttons and edit boxes are TextViews too, so their labels and contents are included.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView t : views(root, TextView.class)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first with the root first, so indices follow layout order.
     */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return found;
    }
}
