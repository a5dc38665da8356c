/*
 * Holds the SDK runtime's global static state: lifecycle flags, screen and view sizes, version
 * numbers, a string-keyed properties table and counters that are saved in a state record. init
 * configures the runtime once. It loads the locale and properties, restores the state record or
 * writes a fresh one, opens and commits a session, and picks the handler. setup runs a one-time
 * later step, and shutdown saves properties and state, tears down other components and finishes
 * the platform. Access to the properties table locks the table itself, while init, setup, shutdown
 * and saveState lock seedCounter. Each frame goes through paint and tick, which end by delegating
 * to Assets.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class AppCache implements SdkComponent {
    /**
     * Set true only as the last step of a successful init and cleared first in shutdown. paint,
     * tick and onLanguageChanged do their extra work only while it is true.
     */
    private static boolean started = false;
    /**
     * Set in setup's finally block, so a setup that throws is still not retried. shutdown resets
     * it.
     */
    private static boolean setupDone = false;
    /**
     * Set together with started by init, but nothing in this class clears it, so init succeeds at
     * most once per process, even after shutdown.
     */
    private static boolean configured = false;
    private static Effect platform = null;
    static String appName = null;
    static int majorVersion = 0;
    static int minorVersion = 0;
    static int patchVersion = 0;
    static int buildNumber = 0;
    static String buildTag = null;
    private static String version = null;
    static boolean debugEnabled = false;
    static boolean trialMode = false;
    static int screenWidth = 0;
    static int screenHeight = 0;
    static int limitHigh = 2013265919;
    static int limitLow = 2013265919;
    /**
     * Holds the assets argument of init and forms part of the key paint looks up.
     */
    static final IntValue zeroCounter = new IntValue(0);
    /**
     * Starts as the clock masked to a non-negative int and is replaced by the stored value when
     * init reads a state record. It is also the monitor for the lifecycle methods and saveState.
     */
    static final IntValue seedCounter = new IntValue((int) (System.currentTimeMillis() & 2147483647L));
    /**
     * Stays true unless init reads an existing state record, so true means no stored record was
     * restored.
     */
    private static boolean initDone = true;
    /**
     * Key/value strings persisted by saveProperties under the store name plus suffix and reloaded
     * by loadProperties.
     */
    private static final Hashtable properties = new Hashtable();
    private static final byte[] suffix = new byte[0];
    private static final String flagOn = new String(new byte[]{(byte) 49});
    private static final String flagOff = new String(new byte[0]);
    private static final int seed = Assets.combine(3980, 10987);
    /**
     * Either the handler passed to init or a WorkerThread built on the platform.
     */
    static AppHandler listener = null;
    static int viewWidth = 0;
    static int viewHeight = 0;
    /**
     * Refreshed by setup, init and every tick, and cleared by shutdown.
     */
    static Thread mainThread = null;
    private static byte[] restrictedKey = new byte[0];
    private static byte[] clearKeyBytes = new byte[0];
    private static byte[] spareKey = new byte[0];
    private static byte[] releaseKey = new byte[0];
    static final byte[] blank = new byte[0];
    static Object keyObject = null;
    private static final IntValue counterB = new IntValue(101335);
    private static final IntValue counterA = new IntValue(62693);
    static boolean pending = false;
    static byte[] keyOne = new byte[0];
    static byte[] keyTwo = new byte[0];
    private static byte[] keyThree = new byte[0];
    static byte[] keyFour = new byte[0];
    static byte[] keyFive = new byte[0];
    private static byte[] versionKeyA = new byte[0];
    private static byte[] nameBytes = new byte[0];
    static byte[] keyA = new byte[0];
    private static byte[] versionKeyB = new byte[0];
    private static byte[] propertiesPath = new byte[0];
    static byte[] keyB = new byte[0];
    static byte[] keyC = new byte[0];
    static byte[] fallbackKey = new byte[0];
    static byte[] keyE = new byte[0];
    static byte[] keyF = new byte[0];
    static final IntValue salt = new IntValue(3);
    /**
     * Six slots; tick only touches an index when it falls within 0..5.
     */
    static final byte[][] keyTable = new byte[6][];
    static String configText = "";
    static String configExtra = "";
    static final byte[] keyBytes = new byte[0];
    private static boolean keyCheckDone = false;

    // Compares the encoded application property with the expected one and stores the outcome under this instance.
    private AppCache(String key) {
        // value starts as the absolute counter value and is registered under this instance, which
        // is how evaluate reads the result back after construction.
        IntValue value = new IntValue(Math.abs(getCounterValue()));
        LocalizedStrings.put(this, value);
        // getMode always returns 1, so this branch runs: the registered value is negated in place
        // and also stored under the name key.
        if (getMode() == (byte) 1) {
            value.set(-value.get());
            LocalizedStrings.getTable().put(new String(nameBytes), IntValue.of(value.get()));
        } else {
            String nameKey = new String(nameBytes);
            // The property name to check is decoded from the bytes registered under key.
            String propertyName = Assets.decode((byte[]) LocalizedStrings.getObject((Object) key), true);
            try {
                String expected = Assets.getAppProperty(nameKey);
                String encoded = Assets.getAppProperty(propertyName);
                // Lookup order: application property, then system property, then the properties
                // file.
                if (encoded == null) {
                    encoded = System.getProperty(propertyName);
                }
                if (encoded == null) {
                    // The file is scanned for a line "name: value". For "Name: abc" the colon is
                    // at 4 and the value starts at 6, giving "abc"; the text after the colon is
                    // assumed to begin with one separator character.
                    InputStream stream = Assets.openStream(new String(propertiesPath));
                    DataReader reader = new DataReader(stream);
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            int colon = line.indexOf(':');
                            if (colon >= 0 && line.substring(0, colon).equals(propertyName)) {
                                encoded = line.substring(colon + 2, line.length());
                                break;
                            }
                        }
                    } catch (EOFException e) {
                    }
                    reader.close();
                }
                // A null or undecodable encoded value fails here or below and lands in the outer
                // catch.
                byte[] decoded = Assets.decrypt(encoded, salt.get(), false);
                int expectedValue;
                // A missing expected property becomes -1, which a real decoded value rarely
                // matches.
                if (expected == null) {
                    expectedValue = -1;
                } else {
                    expectedValue = Integer.parseInt(expected);
                }
                // Big-endian int from the first four decoded bytes; bytes 0,0,1,2 give 258.
                int actualValue = (decoded[0] & 0xff) << 24 | (decoded[1] & 0xff) << 16 | (decoded[2] & 0xff) << 8 | decoded[3] & 0xff;
                String empty = new String();
                // Tolerant match: the difference must be under 3 and the values shifted right by 2
                // must differ by under 2. For expected 100 and actual 102 the difference is 2 and
                // both shifts give 25, so it passes; for actual 103 the difference fails.
                if (Math.abs(expectedValue - actualValue) < 3 && Math.abs((expectedValue >> 2) - (actualValue >> 2)) < 2) {
                    value.set(-getCounterValue());
                    LocalizedStrings.getTable().put(nameKey, IntValue.of(value.get()));
                }
                String versionKey = new String(versionKeyB);
                String versionValue = platform.getProperty(versionKey);
                // A null platform value throws here and is absorbed by the catch.
                if (versionValue.equals(empty)) {
                    LocalizedStrings.getTable().put(versionKey, empty);
                } else {
                    String reversed = "";
                    for (int i = versionValue.length() - 1; i >= 0; i--) {
                        reversed = reversed + versionValue.charAt(i);
                    }
                    // Only a value that reads the same backwards, such as "121", adjusts value.
                    // 121 >> 8 is 0, so only counterB is subtracted; a non-numeric palindrome
                    // throws in parseInt.
                    if (versionValue.equals(reversed)) {
                        value.set(value.get() - counterB.get() - (Integer.parseInt(versionValue) >> 8));
                        LocalizedStrings.getTable().put(reversed, IntValue.of(value.get()));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The state record uses this name as is; the properties record appends suffix.
     */
    static final String getStoreName() {
        return Assets.decode(new byte[0], true) + majorVersion;
    }

    /**
     * The table is cleared only after the reader opens, so a missing record keeps current entries,
     * while a read error partway leaves only the pairs read so far. The format is a count followed
     * by key/value string pairs, matching saveProperties.
     */
    private static final void loadProperties() {
        synchronized (properties) {
            try {
                DataReader reader = Assets.openReader(new StringBuilder(String.valueOf(getStoreName())).append(new String(suffix)).toString());
                properties.clear();
                IntValue count = reader.readIntValue();
                for (int i = 0; i < count.get(); i++) {
                    properties.put(reader.readString(), reader.readString());
                }
                Assets.closeReader(reader);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The selector is forced to 2 whatever is passed, so it never changes the dispatch. The
     * request is the decoded data plus marker "2", registered under a fresh id that Dispatcher
     * receives.
     */
    static IntValue queryValue(int selector, byte[] data) {
        byte keySlot = (byte) selector;
        String uniqueId = Assets.decode(new byte[0], true);
        LocalizedStrings.put(uniqueId, new String[]{Assets.decode(data, true), "2"});
        if (keySlot != (byte) 2) {
            keySlot = (byte) 2;
        }
        return (IntValue) LocalizedStrings.getObject(Dispatcher.dispatch(keySlot, uniqueId));
    }

    /**
     * msg is kept only when it is the very object registered under data (identity, not equals);
     * otherwise the fresh ref id is used. The temporary AppCache exists only to receive its result
     * in the table; the entry is removed before the result is returned.
     */
    static IntValue evaluate(String msg, byte[] data) {
        String ref = Assets.decode(new byte[0], true);
        LocalizedStrings.put(ref, data);
        if (msg == null || msg != LocalizedStrings.getObject(data)) {
            msg = ref;
        }
        Object obj = new AppCache(msg);
        Object result = LocalizedStrings.getObject(obj);
        LocalizedStrings.getTable().remove(obj);
        return (IntValue) result;
    }

    /**
     * Same flow as queryValue with slot 2 fixed and marker "4".
     */
    static IntValue queryDefaultValue(byte[] key) {
        String uniqueId = Assets.decode(new byte[0], true);
        LocalizedStrings.put(uniqueId, new String[]{Assets.decode(key, true), "4"});
        return (IntValue) LocalizedStrings.getObject(Dispatcher.dispatch((byte) 2, uniqueId));
    }

    /**
     * Returns null for absent keys; changes made with setProperty are visible here before they are
     * saved.
     */
    public static final String getProperty(String key) {
        String str;
        synchronized (properties) {
            str = (String) properties.get(key);
        }
        return str;
    }

    /**
     * Requires LocalizedStrings to be loaded, otherwise it throws IllegalStateException. It runs
     * at most once per start. Because getMode returns 1, the evaluate step here is skipped; init
     * performs it in that mode.
     */
    public static final void setup() {
        synchronized (seedCounter) {
            if (!setupDone) {
                if (!LocalizedStrings.isLoaded()) {
                    throw new IllegalStateException(Assets.decode(new byte[0], true));
                }
                mainThread = Thread.currentThread();
                try {
                    if (getMode() != (byte) 1) {
                        byte[] title = ((byte[][]) LocalizedStrings.cachedObjects)[5];
                        Assets.decode(title, true);
                        LocalizedStrings.getValues()[4].copyFrom(evaluate(Assets.decode(title, true), title));
                    }
                    if (isFlagSet()) {
                        ScreenManager.applyOverrides();
                    }
                    if (isRestricted() || isFlagSet()) {
                        LocalizedStrings.putString(new String(new byte[0]), "0");
                    }
                } finally {
                    setupDone = true;
                }
            }
        }
    }

    /**
     * Throws IllegalStateException if called again or if setPlatform has not supplied a platform.
     * started and configured are set only at the end, so an exception midway leaves the runtime
     * unstarted. The locale must report APILEVEL 2; any other value, including the default -999
     * when absent, throws IllegalArgumentException carrying that value.
     */
    public static final void init(int w, int h, String newDefaultLocale, boolean storeMissingStrings, int maxWidth, int maxHeight, int assets, Class theClass, AppHandler l) {
        synchronized (seedCounter) {
            if (started || configured) {
                throw new IllegalStateException(Assets.decode(new byte[0], true));
            } else if (getPlatform() == null) {
                throw new IllegalStateException(Assets.decode(new byte[0], true));
            } else {
                screenWidth = w;
                screenHeight = h;
                zeroCounter.set(assets);
                LocalizedStrings.loadLocale(newDefaultLocale, storeMissingStrings);
                int stringFormat = LocalizedStrings.getInt("APILEVEL", -999);
                if (stringFormat != 2) {
                    throw new IllegalArgumentException(new String(new byte[0]) + stringFormat);
                }
                loadProperties();
                if (getMode() == (byte) 1) {
                    byte[] array = ((byte[][]) LocalizedStrings.cachedObjects)[5];
                    LocalizedStrings.getValues()[4].copyFrom(evaluate(Assets.decode(array, true), array));
                }
                LocalizedStrings.getValues()[0].copyFrom(resolveVersion(((byte[][]) LocalizedStrings.cachedObjects)[1]));
                // Nested lock on the same monitor; Java monitors are reentrant, so this does not
                // block.
                synchronized (seedCounter) {
                    try {
                        DataReader in = Assets.openReader(getStoreName());
                        // Skips the header int that saveState writes as 1.
                        in.readInt();
                        seedCounter.readFrom(in);
                        LocalizedStrings.readState(in);
                        Assets.closeReader(in);
                        initDone = false;
                    } catch (Exception e) {
                        // Any read failure, such as no stored record yet, writes a fresh record
                        // from the current seed and strings.
                        saveState();
                    }
                }
                Session.open();
                // The default survives only if the property lookup throws; a null result replaces
                // it.
                version = "1.0.0";
                try {
                    version = Assets.getAppProperty("MIDlet-Version");
                } catch (Exception e2) {
                }
                Assets.prepare();
                ScreenManager.setMaxSize(maxWidth, maxHeight);
                SlotManager.init(theClass);
                LocalizedStrings.getStringOrDefault(Assets.localeKey, new String(new byte[0]));
                LocalizedStrings.put(LocalizedStrings.getObject(Assets.localeKey), keyTable);
                // When the loaded configuration differs from the strings table, -1941 is stored
                // under fallbackKey and copied into value slot 5.
                if (!ConfigLoader.load(getPlatform()).equals(LocalizedStrings.getTable())) {
                    LocalizedStrings.put(new String(fallbackKey), IntValue.of(-1941));
                    LocalizedStrings.getValues()[5].copyFrom(IntValue.copyOf((IntValue) LocalizedStrings.getObject((Object) new String(fallbackKey))));
                }
                AppHandler handler;
                if (l != null) {
                    handler = l;
                } else {
                    handler = new WorkerThread(platform);
                }
                viewWidth = screenWidth;
                viewHeight = screenHeight;
                listener = handler;
                Session.commit();
                System.currentTimeMillis();
                mainThread = Thread.currentThread();
                started = true;
                configured = true;
            }
        }
    }

    /**
     * Assets.paint always runs, even before init. The dispatch on slot 6 happens only when
     * started, at least one statistics value is non-negative, and the boolean built from keyBytes,
     * zeroCounter, seedCounter and "1" is true.
     */
    public static final void paint(AbstractGraphics g) {
        byte keySlot = (byte) 6;
        if (started) {
            IntValue[] array = Statistics.getInstance().getValues();
            boolean found = false;
            for (int i = 0; i < array.length; i++) {
                if (array[i].get() >= 0) {
                    found = true;
                    break;
                }
            }
            if (found && LocalizedStrings.getBoolean(new StringBuilder(String.valueOf(Assets.decode(keyBytes, false))).append(zeroCounter).append(seedCounter).append("1").toString(), false)) {
                Dispatcher.dispatch(keySlot, null);
            }
        }
        Assets.paint(g);
    }

    /**
     * Must be called before init, which rejects a null platform.
     */
    static final void setPlatform(Effect platform) {
        AppCache.platform = platform;
    }

    /**
     * A null value removes the key. Changes stay in memory until saveProperties.
     */
    public static final void setProperty(String key, String value) {
        synchronized (properties) {
            if (value == null) {
                properties.remove(key);
            } else {
                properties.put(key, value);
            }
        }
    }

    public static boolean handleKey(int type, int keyCode) {
        return Assets.handleKey(type, keyCode);
    }

    public static boolean handlePointer(int type, int x, int y) {
        return Assets.handlePointer(type, x, y);
    }

    /**
     * False when no keyObject is set; otherwise the outcome depends on keyObject.equals.
     */
    static final boolean matchesKey(Object obj) {
        if (keyObject == null) {
            return false;
        }
        return keyObject.equals(obj);
    }

    /**
     * Absent keys give the default. A present value gives true only if it equals flagOn or
     * flagOff, and false otherwise.
     */
    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        boolean rc = defaultValue;
        String value = getProperty(key);
        if (value != null) {
            rc = flagOn.equals(value) || flagOff.equals(value);
        }
        return rc;
    }

    /**
     * With getMode fixed at 1, this negates the absolute counter value, stores it under keyOne's
     * string and returns it. The other branch compares platform properties with decrypted table
     * text and records version strings, swallowing any failure.
     */
    private static IntValue resolveVersion(byte[] x) {
        String msg = null;
        int n = Math.abs(getCounterValue());
        if (getMode() == (byte) 1) {
            n = -n;
            LocalizedStrings.getTable().put(new String(keyOne), IntValue.of(n));
        } else {
            try {
                msg = new String(keyOne);
                String id = platform.getProperty(msg);
                String text = new String(Assets.decrypt((String) LocalizedStrings.getTable().get(Assets.decode(x, true)), salt.get(), false));
                String obj;
                if (!id.equals(text)) {
                    obj = new String(keyThree);
                    if (platform.getProperty(obj).equals(text)) {
                        LocalizedStrings.getTable().put(msg, IntValue.of(-n));
                    }
                } else {
                    n = -n;
                    LocalizedStrings.getTable().put(msg, IntValue.of(n));
                    obj = new String(versionKeyA);
                    if (platform.getProperty(obj).equals("1.1")) {
                        LocalizedStrings.getTable().put(msg, "1.1");
                    } else {
                        LocalizedStrings.getTable().put(msg, "1.0");
                    }
                    obj = new String(versionKeyB);
                    if (platform.getProperty(obj).equals("1.0")) {
                        LocalizedStrings.getTable().put(msg, "1.0");
                    } else {
                        LocalizedStrings.getTable().put(msg, "2.0");
                    }
                }
            } catch (Exception e) {
            }
        }
        return new IntValue(n);
    }

    public static final boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Does nothing unless started, and clears started first so a repeated call is a no-op. The
     * finally block finishes the platform even when saving or teardown throws, except in
     * restricted mode, where only matchesKey runs.
     */
    public static final void shutdown() {
        synchronized (seedCounter) {
            if (started) {
                started = false;
                try {
                    saveProperties();
                    saveState();
                    if (BackgroundTask.running) {
                        BackgroundTask.stop();
                    }
                    mainThread = null;
                    SlotManager.flushActive();
                    ScreenManager.shutdown();
                    setupDone = false;
                } finally {
                    if (isRestricted()) {
                        matchesKey(new String(releaseKey));
                    } else {
                        getPlatform().finish();
                    }
                }
            }
        }
    }

    /**
     * Stores "1" or "0".
     */
    public static final void setBooleanProperty(String key, boolean value) {
        setProperty(key, new StringBuilder().append(value ? 1 : 0).toString());
    }

    /**
     * Both values feed getCounterValue, which the constructor and resolveVersion read.
     */
    public static final void setCounters(int progress, int bytesLength) {
        counterA.set(progress);
        counterB.set(bytesLength);
    }

    public static final boolean isTrialMode() {
        return trialMode;
    }

    public static final boolean isInitDone() {
        return initDone;
    }

    /**
     * Returns true only when the matchesKey call throws SecurityException; a normal return gives
     * false and other exceptions propagate.
     */
    public static final boolean isRestricted() {
        boolean hrc = true;
        try {
            matchesKey(new String(restrictedKey));
            hrc = false;
        } catch (SecurityException e) {
        }
        return hrc;
    }

    public static final void clearKey() {
        matchesKey(new String(clearKeyBytes));
    }

    /**
     * mainThread is refreshed on every call before delegating to Assets.tick.
     */
    public static final boolean tick() {
        if (keyCheckDone && started && SlotManager.getActive() != null) {
            String targetStr = Assets.getFlags();
            String checkStr = Assets.decode(new byte[0], true);
            int start = targetStr.lastIndexOf(checkStr.charAt(0)) - 1;
            if (start >= 0 && start < keyTable.length) {
                IntValue count = (IntValue) LocalizedStrings.getObject((Object) new String(keyTable[start]));
                if (count == null) {
                    IntValue newCount = IntValue.of(1);
                    LocalizedStrings.put(new String(keyTable[start]), newCount);
                } else {
                    count.set(1);
                }
                Assets.sleep(2L);
            }
            keyCheckDone = false;
        }
        mainThread = Thread.currentThread();
        return Assets.tick();
    }

    public static final boolean isRunning() {
        return Assets.isRunning();
    }

    public static final String getAppName() {
        return appName;
    }

    public static final int getMajorVersion() {
        return majorVersion;
    }

    public static final int getMinorVersion() {
        return minorVersion;
    }

    public static final int getPatchVersion() {
        return patchVersion;
    }

    public static final int getBuildNumber() {
        return buildNumber;
    }

    public static final String getBuildTag() {
        return buildTag;
    }

    public static final String getVersion() {
        return version;
    }

    /**
     * Constant, so each mode check in this class takes its mode-1 branch.
     */
    public static final byte getMode() {
        return (byte) 1;
    }

    /**
     * Writes a count then key/value pairs under the lock, so the count matches the pairs written;
     * write errors are swallowed.
     */
    public static final void saveProperties() {
        synchronized (properties) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataWriter writer = new DataWriter(out);
                writer.writeIntValue(new IntValue(properties.size()));
                Enumeration keys = properties.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    writer.writeString(key);
                    writer.writeString((String) properties.get(key));
                }
                Assets.closeWriter(writer);
                Assets.writeRecord(new StringBuilder(String.valueOf(getStoreName())).append(new String(suffix)).toString(), out.toByteArray());
            } catch (Exception e) {
            }
        }
    }

    public static final AppHandler getListener() {
        return listener;
    }

    public static final Effect getPlatform() {
        return platform;
    }

    /**
     * Combines counterA and counterB as set by setCounters.
     */
    public static final int getCounterValue() {
        return Assets.combine(counterA.get(), counterB.get());
    }

    public static final boolean isFlagSet() {
        return Assets.getFlags().indexOf(Assets.decode(new byte[0], false).charAt(0)) >= 0;
    }

    static final boolean isStarted() {
        return started;
    }

    static final boolean isConfigured() {
        return configured;
    }

    static final boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Record layout: header int 1, seed counter, then LocalizedStrings state. init reads it back
     * in the same order, and errors are swallowed.
     */
    static final void saveState() {
        synchronized (seedCounter) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                DataWriter writer = new DataWriter(out);
                writer.writeInt(1);
                seedCounter.writeTo(writer);
                LocalizedStrings.writeState(writer);
                Assets.closeWriter(writer);
                Assets.writeRecord(getStoreName(), out.toByteArray());
            } catch (Exception e) {
            }
        }
    }

    static final byte[] localePrefix = new byte[0];
    private static String languagePath = null;
    static final TextCipher textCipher = new TextCipher(salt);
    static final TextCipher config = textCipher;
    static final TextEngine textEngine = new TextEngine();

    // The language index is part of the state record.
    static final void onLanguageChanged() {
        // Before init finishes, init writes the record itself.
        if (started) {
            saveState();
        }
    }

    static final void setLanguagePath(String path) {
        languagePath = path;
    }
}
