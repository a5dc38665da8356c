package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * The SDK's static utility: resources ("/x" names the asset x), records, the hidden-string codec, text helpers,
 * the SDK overlay hooks and a few device services.
 * The hidden strings are not encoded in this build: decode, decrypt, encode and encrypt pass their bytes through.
 */
public final class Assets {
    /** The hidden key under which the locale table is kept. */
    static String localeKey = new String(new byte[0]);

    private static Context appContext = null;
    private static final Random random = new Random();

    private Assets() {
    }

    /** Binds to the application once the loader is up, so that resources and records outlive the activity. */
    static void init() {
        // Without an activity, the earlier application context stays.
        if (AppCtrl.context != null) {
            appContext = AppCtrl.context.getApplicationContext();
        }
    }

    /** Seeds the random numbers with the seed kept in the state record. */
    static void prepare() {
        // The same seed gives the same sequence of random numbers.
        random.setSeed(AppCache.seedCounter.get());
    }

    static Context getContext() {
        // The activity is preferred; the application context serves once the activity is gone.
        return AppCtrl.context != null ? AppCtrl.context : appContext;
    }

    // ---- hidden strings (pass-through) ----

    public static String decode(byte[] data, boolean text) {
        // Null gives null. UTF-8 both ways, so decode(encode(s)) gives s back.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] decode(String data, boolean text) {
        return encode(data, text);
    }

    public static DataInputStream decodeStream(byte[] data, boolean text) {
        // Null data gives an empty stream, never null.
        return new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    public static byte[] encode(String text, boolean hidden) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] decrypt(String data, int key, boolean hidden) {
        return encode(data, hidden);
    }

    public static String encrypt(byte[] data, int key) {
        return decode(data, false);
    }

    // ---- resources ----

    private static String assetName(String name) {
        // A missing prefix counts as empty.
        String prefix = Globals.assetPrefix != null ? Globals.assetPrefix : "";
        // A leading "/" is dropped; for example, "/x" with prefix "p/" gives "p/x".
        return prefix + (name.startsWith("/") ? name.substring(1) : name);
    }

    /** Opens a packaged resource; null when it is missing. */
    public static InputStream openStream(String name) {
        Context ctx = getContext();
        if (name == null || ctx == null) {
            return null;
        }
        try {
            return ctx.getAssets().open(assetName(name));
        } catch (IOException ex) {
            // A missing asset or any read error gives null, not an exception.
            return null;
        }
    }

    /** The name of a packaged resource when it exists, else null. */
    public static String findResource(String name) {
        InputStream is = openStream(name);
        if (is == null) {
            return null;
        }
        // Opened only to test that it exists, then closed at once.
        closeReader(is);
        return name;
    }

    public static byte[] readBytes(String name) throws IOException {
        InputStream is = openStream(name);
        if (is == null) {
            throw new IOException("no resource " + name);
        }
        try {
            return readAll(is);
        } finally {
            closeReader(is);
        }
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A property of the application, as a MIDlet's getAppProperty: the version, the name or a manifest meta-data. */
    public static String getAppProperty(String key) {
        Context ctx = getContext();
        if (ctx == null || key == null) {
            return null;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            // The version comes from the package info, the name from the label, and any other key
            // from the meta-data.
            if ("MIDlet-Version".equals(key)) {
                return pm.getPackageInfo(ctx.getPackageName(), 0).versionName;
            }
            ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if ("MIDlet-Name".equals(key)) {
                return String.valueOf(info.loadLabel(pm));
            }
            Bundle meta = info.metaData;
            // Meta-data of any type comes back as text; for example, the integer 5 gives "5".
            return meta != null && meta.get(key) != null ? String.valueOf(meta.get(key)) : null;
        } catch (Exception ex) {
            // A missing package or any other failure gives null.
            return null;
        }
    }

    // ---- records (kept in a PersistentStore of the same name, record 1) ----

    /** Reads the record of that name; throws when there is none. */
    public static DataReader openReader(String name) throws IOException {
        PersistentStore store = PersistentStore.open(name, false);
        try {
            // Only record 1 is read. The store is closed even when getRecord throws.
            return new DataReader(new ByteArrayInputStream(store.getRecord(1)));
        } finally {
            store.close();
        }
    }

    public static void writeRecord(String name, byte[] data) throws IOException {
        PersistentStore store = PersistentStore.open(name, true);
        try {
            // An empty store gets the record added; otherwise record 1 is overwritten.
            if (store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } finally {
            store.close();
        }
    }

    public static void closeReader(InputStream is) {
        try {
            // Failures while closing are swallowed.
            if (is != null) {
                is.close();
            }
        } catch (IOException ex) {
        }
    }

    public static void closeWriter(OutputStream os) {
        try {
            if (os != null) {
                // Flushed before closing, so buffered bytes reach the stream.
                os.flush();
                os.close();
            }
        } catch (IOException ex) {
        }
    }

    // ---- text and numbers ----

    public static int parseInt(String value, int def) {
        try {
            // Surrounding spaces are allowed. Null or a non-number gives def; for example, " 12 "
            // gives 12 and "1.5" gives def.
            return Integer.parseInt(value.trim());
        } catch (Exception ex) {
            return def;
        }
    }

    public static String[] split(String text, char separator) {
        return split(text, String.valueOf(separator));
    }

    /** Splits at each separator, keeping empty parts; null gives no parts. */
    public static String[] split(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        Vector parts = new Vector();
        int from = 0;
        // An empty separator gives one part, the whole text. Empty parts are kept; for example,
        // "a||b" split at "|" gives "a", "", "b".
        for (int at; separator.length() > 0 && (at = text.indexOf(separator, from)) >= 0; from = at + separator.length()) {
            parts.addElement(text.substring(from, at));
        }
        parts.addElement(text.substring(from));
        return toStringArray(parts);
    }

    /** Replaces every occurrence of what; an empty what leaves the text as it is. */
    public static String replace(String text, String what, String with) {
        if (text == null || what == null || what.length() == 0) {
            return text;
        }
        // A null with removes every occurrence.
        return text.replace(what, with == null ? "" : with);
    }

    public static String[] toStringArray(Vector values) {
        String[] array = new String[values.size()];
        values.copyInto(array);
        return array;
    }

    /** The separator of the fields of a product record in the text table. */
    public static String getSeparator() {
        return "|";
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isLowerLetter(char c) {
        return c >= 'a' && c <= 'z';
    }

    public static boolean isUpperLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    public static int combine(int high, int low) {
        // For example, (2, 5) gives 67. Large values wrap around on overflow.
        return high * 31 + low;
    }

    /** A random number from lo to hi, both included. */
    public static int random(int lo, int hi) {
        synchronized (random) {
            // hi must be at least lo, or nextInt throws IllegalArgumentException. For example, (1,
            // 6) gives 1 to 6.
            return lo + random.nextInt(hi - lo + 1);
        }
    }

    public static String getSystemLanguage() {
        // The language code of the default locale, such as "en".
        return Locale.getDefault().getLanguage();
    }

    /** The start-up flags read from the start-up settings. */
    static String getFlags() {
        // Missing flags count as empty.
        return ImageFormats.configValue != null ? ImageFormats.configValue : "";
    }

    static Message[] getDefaultMessages() {
        return new Message[0];
    }

    // ---- threads and memory ----

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    public static void collectGarbage() {
        System.gc();
    }

    // ---- the SDK overlay, drawn and fed by the application handler ----

    static void paint(AbstractGraphics g) {
        if (AppCache.listener != null) {
            AppCache.listener.paint(g);
        }
    }

    /** A key event (0 press, 1 release) for the SDK; true when it takes it. */
    static boolean handleKey(int type, int keyCode) {
        return AppCache.listener != null && AppCache.listener.handleKey(type, keyCode);
    }

    /** A pointer event at x, y for the SDK; true when it takes it. */
    static boolean handlePointer(int type, int x, int y) {
        return AppCache.listener != null && AppCache.listener.handlePointer(type, x, y);
    }

    /** True while an SDK dialog holds the screen, so that the game skips its frame. */
    static boolean tick() {
        return AppCache.listener != null && AppCache.listener.isBusy();
    }

    /** True while an SDK screen is shown instead of the game. */
    static boolean isRunning() {
        return AppCache.listener != null && AppCache.listener.isReady();
    }

    public static void setBusy(boolean busy) {
        if (AppCache.listener != null) {
            AppCache.listener.setOverlay(busy);
        }
    }

    // ---- messages, dialogs and device services ----

    /** Logs an error and shows it to the user; a fatal one stays longer on screen. */
    public static void showError(final String message, final boolean fatal) {
        Log.e("Assets", "" + message);
        final Context ctx = getContext();
        // The message is always logged; the toast appears only while an activity exists.
        if (AppCtrl.context != null) {
            AppCtrl.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown on the UI thread, which Toast needs.
                    Toast.makeText(ctx, message, fatal ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Asks a yes/no question and waits for the answer; call it off the UI thread. */
    public static boolean confirm(final String title, final String message, final String yes, final String no) {
        if (AppCtrl.context == null) {
            // Without an activity the answer is no, and nothing is asked.
            return false;
        }
        // One confirm at a time: a second caller waits here until the first has its answer.
        synchronized (Globals.class) {
            Globals.dialogConfirmed = false;
            Globals.dialogOpen = true;
            // The dialog is built on the UI thread while this thread polls below. Called on the UI
            // thread, it would wait for a dialog that can never show.
            AppCtrl.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogClickListener listener = new DialogClickListener();
                    new AlertDialog.Builder(AppCtrl.context).setTitle(title).setMessage(message)
                            .setPositiveButton(yes, listener).setNegativeButton(no, listener)
                            .setOnKeyListener(listener).setCancelable(false).show();
                }
            });
            while (Globals.dialogOpen) {
                // Polls every 50 ms until the dialog's listener clears dialogOpen.
                sleep(50L);
            }
            return Globals.dialogConfirmed;
        }
    }

    /** Sends a text message; true when it went out. */
    public static boolean send(String number, String text) {
        try {
            SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
            // True means the message was handed to SmsManager, not that it was delivered.
            return true;
        } catch (Exception ex) {
            // Any failure gives false, a missing permission or a bad number included.
            return false;
        }
    }

    /** An HTTP request: a GET, or a POST of body with that content type; the answer's body. */
    public static byte[] fetch(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Without a body the request is a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                // Content-Type is set only when it is given and not empty.
                if (contentType != null && contentType.length() > 0) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.close();
            }
            // HttpURLConnection throws IOException here for error statuses.
            InputStream is = connection.getInputStream();
            try {
                return readAll(is);
            } finally {
                closeReader(is);
            }
        } finally {
            // Disconnected even when the request or the read fails.
            connection.disconnect();
        }
    }
}
