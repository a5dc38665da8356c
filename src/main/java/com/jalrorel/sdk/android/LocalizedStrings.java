/*
 * Keeps a process-wide table of localized text and config values, filled from a built-in encoded
 * payload and from asset files. Each record holds a key and a value separated by a colon, and the
 * value begins two characters after the colon. loadLocale must run first: it loads the payload, an
 * optional bundle file and the overrides, then applyConfig copies settings into AppCache and
 * builds the language table. setLanguage then reloads payload entries for the chosen language plus
 * an optional per-language file, and notifies AppCache. Loaders lock the table, and since
 * Hashtable methods lock the same object, getters wait while a load runs.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as a Container for String objects that get localized and
 * as permanent single access point to them.
 */
public class LocalizedStrings {
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static final String EMPTY_STRING = new String(EMPTY_BYTES);

    final static String key0 = EMPTY_STRING + "0";
    final static String key1 = EMPTY_STRING + "1";
    public final static String key2 = EMPTY_STRING + "2";
    public final static String key3 = EMPTY_STRING + "3";
    public final static String key4 = EMPTY_STRING + "4";
    public final static String key5 = EMPTY_STRING + "5";
    public final static String key6 = EMPTY_STRING + "6";
    public final static String key7 = EMPTY_STRING + "7";
    public final static String key8 = EMPTY_STRING + "8";
    public final static String key1Alt = EMPTY_STRING + "1";
    public static final String key10 = EMPTY_STRING + "10";
    public static final String key11 = EMPTY_STRING + "11";
    public static final String key12 = EMPTY_STRING + "12";
    public static final String key13 = EMPTY_STRING + "13";
    final static String key14 = EMPTY_STRING + "14";
    public static final String key15 = EMPTY_STRING + "15";
    public static final String key16 = EMPTY_STRING + "16";
    public static final String key17 = EMPTY_STRING + "17";
    final static String key18 = EMPTY_STRING + "18";
    public static final String key19 = EMPTY_STRING + "19";
    public static final String key20 = EMPTY_STRING + "20";
    final static String key21 = EMPTY_STRING + "21";
    final static String key22 = EMPTY_STRING + "22";
    final static String key23 = EMPTY_STRING + "23";
    final static String key24 = EMPTY_STRING + "24";
    final static String key25 = EMPTY_STRING + "25";
    final static String key26 = EMPTY_STRING + "26";
    final static String key27 = EMPTY_STRING + "27";
    public static final String key28 = EMPTY_STRING + "28";
    public static final String key29 = EMPTY_STRING + "29";
    public final static String key30 = EMPTY_STRING + "30";
    public static final String key31 = EMPTY_STRING + "31";
    public static final String key32 = EMPTY_STRING + "32";
    public static final String key33 = EMPTY_STRING + "33";
    public static final String key34 = EMPTY_STRING + "34";
    public final static String key35 = EMPTY_STRING + "35";
    public static final String key36 = EMPTY_STRING + "36";
    final static String key37 = EMPTY_STRING + "37";
    final static String key38 = EMPTY_STRING + "38";
    public static final String key39 = EMPTY_STRING + "39";
    final static String key40 = EMPTY_STRING + "40";
    public static final String key41 = EMPTY_STRING + "41";
    final static String key42 = EMPTY_STRING + "42";
    final static String key43 = EMPTY_STRING + "43";
    final static String key44 = EMPTY_STRING + "44";
    public static final String key45 = EMPTY_STRING + "45";
    public static final String errorTitle = EMPTY_STRING + "46";
    public static final String okLabel = EMPTY_STRING + "47";
    public static final String purchaseErrorText = EMPTY_STRING + "48";
    public static final String amStoreName = EMPTY_STRING + "49";
    public static final String amazonStoreName = EMPTY_STRING + "50";
    public static final String plasmaStoreName = EMPTY_STRING + "51";
    public static final String sponsorPayStoreName = EMPTY_STRING + "52";

    private static byte[] payload = new byte[0];

    private final static Hashtable table = new Hashtable();

    /**
     * Values in load order from the last loadStream call that asked for the sequence and whose
     * read loop finished; clear resets it to null.
     */
    private static String[] loadedValues = null;
    /**
     * 0 - language codes
     * 1 - language names
     * 2 - df_usage flags
     */
    private final static String[][] languageTable = new String[3][];

    /**
     * Index into the rows of languageTable. applyConfig may set it from the system language,
     * readState restores it, and setLanguage sets it after a load.
     */
    private static int langIndex = 0;

    private static String pathPrefix = null;

    /**
     * Decides how setLanguage builds the per-language file name; see the load step there.
     */
    private static boolean suffixMode = false;

    /**
     * When true, loadStream reads readUTF records; when false, it reads plain lines.
     */
    private static boolean useUtf = true;

    /**
     * 0 means getStringWithNewlines returns values unchanged.
     */
    private static char lineSeparatorChar = 0;

    /**
     * set once a language has been loaded
     */
    private static boolean loaded = false;
    /**
     * text data keynames
     */
    private static String[] keyNames = null;

    /**
     * loadLocale replaces each element in place with a twice-decoded copy, and getCpArray tries to
     * read the field as a Message array.
     */
    static Object cachedObjects = new byte[][]{};

    private LocalizedStrings() {
    }

    public final static Object getObject(final Object key) {
        return table.get(key);
    }

    public final static String getString(final String key) {
        return (String) table.get(key);
    }

    public static int getInt(final String key, final int def) {
        final String value = LocalizedStrings.getString(key);

        return Assets.parseInt(value, def);
    }

    /**
     * Only "1" and "true" read as true, so a present value such as "yes" or "TRUE" gives false;
     * def is used only when the key is absent.
     */
    public static boolean getBoolean(final String key, final boolean def) {
        boolean result = def;
        final String value = LocalizedStrings.getString(key);
        if (value != null) {
            result = "1".equals(value) || "true".equals(value);
        }
        return result;
    }

    final static String getStringWithNewlines(final String key) {
        final String val = LocalizedStrings.getString(key);
        // Every occurrence of the configured separator character becomes a newline; a null value
        // or an unset separator returns the value as it is.
        return lineSeparatorChar != 0 && val != null ? val.replace(lineSeparatorChar, '\n') : val;
    }

    public final static String getStringOrDefault(final String key, final String def) {
        final String val = LocalizedStrings.getString(key);
        return val != null ? val : def;
    }

    public final static Hashtable getTable() {
        return table;
    }

    public final static void setLanguage(int langIdx) {
        synchronized (table) {
            final boolean wasLoaded = loaded;

            // -1 means reload the current index, for example one restored by readState.
            langIdx = langIdx == -1 ? langIndex : langIdx;

            // languageTable must already be filled by loadLocale through applyConfig.
            if (langIdx < 0 || langIdx >= languageTable[0].length) {
                throw new IllegalArgumentException("wrong ind " + langIdx);
            }

            // Nothing is reloaded when the requested language is already loaded.
            if (loaded && langIdx == langIndex) {
                return;
            }

            // With one language, the suffix is null and every payload entry is accepted. With
            // several, only keys ending in "_" plus the code are kept, with the suffix stripped,
            // so with code "de", "title_de" is stored as "title".
            final String langSuffix = !isMultiLanguage() ? null :
                    "_" + languageTable[0][langIdx];

            // Entries are stored from the first line whose key equals the given first key onward,
            // and reading runs to the end of the stream because no last key is given.
            loadStream(Assets.decodeStream(payload, true), langSuffix, LocalizedStrings.EMPTY_STRING, null, true, false);

            // AppCache's listener receives the view size only on the first load.
            if (!loaded) {
                AppCache.listener.setSize(AppCache.viewWidth, AppCache.viewHeight);
            }

            loaded = true;

            langIndex = langIdx;

            AppCache.onLanguageChanged();

            if (LocalizedStrings.isMultiLanguage()) {
                AppCache.setLanguagePath(new String(AppCache.localePrefix) +
                        languageTable[0][langIdx]);
            }

            // The active account reloads its texts only after the first load.
            if (!wasLoaded) {
                final Account profile = SlotManager.getActive();
                if (profile != null) {
                    profile.reloadTexts();
                }
            }

            // The per-language file adds or replaces payload entries. With prefix "lang/" and code
            // "de", suffix mode loads "lang/de" unfiltered. Otherwise it loads "lang/" itself and,
            // when several languages exist, keeps only keys ending in "_de".
            try {
                if (pathPrefix != null) {
                    loadFileInternal(pathPrefix + (
                            suffixMode ? languageTable[0][langIdx] : ""),
                            LocalizedStrings.isMultiLanguage() && !suffixMode ? "_" + languageTable[0][langIdx] : null,
                            null,
                            null, false, getBoolean("lib.loc_index", false));
                }
            } finally {
                // The text cache is flushed even when loadFileInternal throws for a missing file,
                // so cached text does not outlive the table change.
                TextCache.flush();
            }
        }
    }

    final static void writeState(final DataWriter os) throws IOException {
        os.writeInt(langIndex);
    }

    final static void readState(final DataReader is) throws IOException {
        langIndex = is.readInt();
        // Only indexes at or past the end of the list reset to 0; negative values are kept as
        // read.
        if (langIndex >= languageTable[0].length) {
            langIndex = 0;
        }
    }

    private final static void loadStream(final DataInputStream is,
            final String suffix, final String firstKey, final String lastKey, final boolean decodeText, final boolean saveLoadSequence) {
        synchronized (table) {
            Vector collector = null;
            try {
                if (saveLoadSequence) {
                    collector = new Vector();
                }

                final DataReader dr = new DataReader(is);

                boolean firstKeyPresent = firstKey != null;

                // The loop ends at the end of the stream: in UTF mode readUTF throws EOFException,
                // caught below, and in line mode readLine returns null, which breaks out.
                for (;;) {
                    final String str = useUtf ? dr.readUTF() : dr.readLine();
                    if (useUtf || str != null) {
                        // parse string
                        final String url3 = decodeText ? Assets.decode(Assets.decrypt(str, AppCache.textCipher.getKey(), false), false) : str;

                        // forget empty or corrupted line
                        final int delim = url3.indexOf(':');
                        // A line with no colon is skipped before the last-key check, so it can
                        // never end the load.
                        if (delim == -1) {
                            continue;
                        }
                        String key = url3.substring(0, delim);
                        // "name: Bob" gives key "name" and value "Bob", while "name:" gives an
                        // empty value because Math.min clamps the start to the length.
                        final String value = url3.substring(Math.min(delim + 2, url3.length()), url3.length());
                        String keyWithoutSuffix = key;

                        boolean changeTable = false;
                        boolean accept = true;
                        // A key without the suffix is not stored, but it is still compared,
                        // unstripped, with the first and last keys.
                        if (suffix != null) {
                            if (keyWithoutSuffix.endsWith(suffix)) {
                                key = keyWithoutSuffix.substring(0, keyWithoutSuffix.length() - suffix.length());
                            } else {
                                accept = false;
                            }
                        }

                        // if we meet first occurence of first key then start to remember table
                        if (firstKeyPresent && firstKey != null && firstKey.equals(key)) {
                            firstKeyPresent = false;
                        }

                        if (!firstKeyPresent && accept) {
                            changeTable = true;
                        }

                        if (changeTable) {

                            // set string to hashtable
                            table.put(key, value);

                            if (saveLoadSequence) {
                                collector.addElement(value);
                            }
                        }

                        // The last key is checked after storing, so its own entry is kept when
                        // accepted, and then reading stops.
                        if (lastKey != null && lastKey.equals(key)) {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // the value sequence is kept only when reading ended without an exception
                if (saveLoadSequence) {
                    loadedValues = Assets.toStringArray(collector);
                }
            } catch (EOFException ex) {
            } catch (Exception ex) {
            }
        }
    }

    public final static void put(final Object key, final Object what) {
        table.put(key, what);
    }

    public final static void putString(final String key, final String value) {
        table.put(key, value);
    }

    /**
     * Reads the file as plain records, with no decoding and no saved value sequence.
     */
    public final static void loadFile(String filename, final String suffix,
            final String firstKey, final String lastKey) {
        loadFileInternal(filename, suffix, firstKey, lastKey, false, false);
    }

    private static void loadFileInternal(String filename, final String suffix,
            final String firstKey, final String lastKey, final boolean decodeText, final boolean saveLoadSequence) {
        final InputStream is = Assets.openStream(filename);
        if (is != null) {
            loadStream(new DataInputStream(is), suffix, firstKey, lastKey, decodeText, saveLoadSequence);
            // The stream is closed after loadStream returns; read errors were already swallowed
            // inside it.
            Assets.closeReader(is);
        } else {
            // A missing asset throws with the file name, unlike read errors, which are ignored.
            throw new RuntimeException("no file " + filename);
        }
    }

    public static final void setUseUtf(final boolean utf) {
        useUtf = utf;
    }

    final static void loadLocale(String prefix, final boolean suffixBased) {
        synchronized (table) {
            pathPrefix = prefix;
            LocalizedStrings.suffixMode = suffixBased;

            // This first payload pass stores entries without suffix filtering from the first line,
            // up to and including the line whose key equals the given last key.
            loadStream(Assets.decodeStream(payload, true),
                    null, null, LocalizedStrings.EMPTY_STRING, true, false);

            // load used bundle from table
            final String bundleFile = getString("lib.props_f");
            if (bundleFile != null) {
                // Bundle entries replace payload entries with the same key, and the bundle is read
                // without decoding.
                loadFile(bundleFile, null, null, LocalizedStrings.EMPTY_STRING);
            }

            // The overrides load after the bundle, so they replace both payload and bundle values.
            loadOverrides(new String(new byte[]{}));

            // init text engine
            AppCache.textEngine.setWidth(getInt(new String(new byte[]{}),
                    AppCache.screenWidth) / 3);

            // Each element is replaced in place by its form after two decode passes.
            for (int i = 0, j = ((byte[][]) cachedObjects).length; i < j; i++) {
                ((byte[][]) cachedObjects)[i] = Assets.decode(Assets.decode(((byte[][]) cachedObjects)[i], false), true);
            }

            // applyConfig runs last, so it sees the payload, bundle and override values together.
            applyConfig();
        }
    }

    /**
     * Returns a copy, so callers cannot change the table's rows.
     */
    public final static String[] getLanguageCodes() {
        final String[] codes = new String[languageTable[0].length];
        System.arraycopy(languageTable[0], 0, codes, 0, codes.length);

        return codes;
    }

    public final static String[] getLanguageNames() {
        final String[] names = new String[languageTable[1].length];
        System.arraycopy(languageTable[1], 0, names, 0, names.length);

        return names;
    }

    public final static int getLanguageIndex() {
        return langIndex;
    }

    /**
     * True only when more than one language code is listed; false before applyConfig has filled
     * the table.
     */
    public final static boolean isMultiLanguage() {
        return languageTable[0] != null && languageTable[0].length > 1;
    }

    /**
     * The loaded flag and language index are left as they are.
     */
    public static final void clear() {
        table.clear();
        loadedValues = null;
    }

    final static boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads alternating UTF key and value strings until readUTF throws at the end of the data;
     * pairs read before that are stored. A missing resource or any other failure is ignored.
     */
    private final static void loadOverrides(final String fn) {
        try {
            final String overridename = Assets.findResource(fn);
            if (overridename != null) {
                final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Assets.readBytes(overridename)));
                try {
                    while (true) {
                        final String key = dis.readUTF();
                        final String value = dis.readUTF();
                        LocalizedStrings.putString(key, value);
                    }
                } catch (Exception e) {
                }

                Assets.closeReader(dis);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts from the default messages and uses cachedObjects only if the cast succeeds; for an
     * array of byte arrays the cast fails, and the defaults are returned.
     */
    final static Message[] getCpArray() {
        Message[] localobjs = Assets.getDefaultMessages();

        try {
            localobjs = (Message[]) cachedObjects;
        } catch (Throwable t) {
        }

        return localobjs;
    }

    /** The results of the start-up checks. */
    final static IntValue[] getValues() {
        return Statistics.getInstance().getValues();
    }

    final static String[] getKeyNames() {
        // Built once from Checksum.getKeys using the platform default charset; later calls return
        // the same array.
        if (keyNames == null) {
            // get keys
            final byte[][] keyNamesBytes = Checksum.getKeys();
            keyNames = new String[keyNamesBytes.length];
            for (int i = 0; i < keyNames.length; i++) {
                keyNames[i] = new String(keyNamesBytes[i]);
            }
        }

        return keyNames;
    }

    private final static void applyConfig() {
        AppCache.appName = getString("PNAME");
        AppCache.majorVersion = getInt("GAME_ID", 0);
        AppCache.minorVersion = getInt("PORT_ID", 0);
        AppCache.patchVersion = getInt("PROD_ID", 0);
        AppCache.buildNumber = getInt("PROV_ID", 0);
        AppCache.buildTag = getString("LANG_ID");
        // Trial mode is on only when the value parses to a number above 0.
        AppCache.trialMode = getInt("Sms_Java", 0) > 0;
        AppCache.debugEnabled = getBoolean("", false);
        AppCache.configText = getStringOrDefault("", AppCache.configText);
        AppCache.configExtra = getStringOrDefault("", AppCache.configExtra);

        final String lineSep = getString("");
        // Only the first character of the separator value is used.
        if (lineSep != null && lineSep.length() > 0) {
            lineSeparatorChar = lineSep.charAt(0);
        }

        try {
            Long.parseLong(LocalizedStrings.getString(Assets.decode(new byte[]{}, true)));
        } catch (Exception e) {
        }

        final String list = LocalizedStrings.getString("lang_list");
        // The three rows come from comma-separated lists whose positions line up, so "en,de" with
        // "English,Deutsch" gives index 1 for "de" and "Deutsch".
        if (list != null) {
            languageTable[0] = Assets.split(list, ',');
            languageTable[1] = Assets.split(getString("lang_names"), ',');
            languageTable[2] = Assets.split(getString("df_usage"), ',');
        } else {
            // read language settings
            languageTable[1] = new String[]{AppCache.buildTag != null ? AppCache.buildTag : LocalizedStrings.EMPTY_STRING};
            languageTable[0] = languageTable[1];
            languageTable[2] = new String[]{getBoolean("", false) ? "1" : "0"};
        }

        // The system language is matched against the codes ignoring case; the first match sets
        // langIndex, otherwise the index keeps its value.
        if (isMultiLanguage()) {
            final String lang = Assets.getSystemLanguage();
            if (lang != null) {
                for (int i = 0, j = languageTable[0].length; i < j; ++i) {
                    if (languageTable[0][i].equalsIgnoreCase(lang)) {
                        langIndex = i;
                        break;
                    }
                }
            }
        }
    }
}
