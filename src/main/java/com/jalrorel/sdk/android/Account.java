package com.jalrorel.sdk.android;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A player profile in a slot of SlotManager: its id and name, its scores and unlocked achievements, and the game's
 * own data, saved together in the record of the slot. The game extends it, writes and reads its data in the hooks
 * and hears there of purchases and awards. Scores and awards go to the online score server (in this build its
 * stand-in ScoreServer, in stubs/); the synchronisation of whole profiles with an online account is not in this build.
 */
public abstract class Account extends ScoredSlot implements AchievementStore, PurchaseStarter {
    /** Held by the online synchronisation of a profile. */
    static final Object syncLock = new Object();
    /** The synchronisation state of a profile whose online copy could not be used. */
    static final int errorState = 2;
    /**
     * Written first in every record and handed to readData as its version, so that readData can
     * tell an older layout apart once this number is raised.
     */
    private static final int DATA_VERSION = 1;

    /**
     * Until init or load gives a slot, getId is -1 and getName is empty.
     */
    private String[] slot = { "-1", "" };
    private boolean loaded = false;
    private boolean[] achievements = new boolean[0];
    private final Object lock = new Object();
    private Object data = null;
    private int syncState = 0;
    private String syncMessage = null;
    private Object syncRequest = null;
    /** False when the data changed since the last synchronisation. */
    boolean upToDate = true;

    // ---- the hooks of the game ----

    /** Writes the game's data of the profile. */
    protected abstract void writeData(DataWriter out) throws IOException;

    /** Reads what writeData wrote; version is the profile record's version. */
    protected abstract void readData(DataReader in, int version) throws IOException;

    /** The data of another profile was copied into this one. */
    protected void copyData(Account source) {
    }

    /** The SDK asks the game to offer a link: a page, or a text message to send. */
    protected void showLink(String title, String text, String smsNumber, String smsText, String url) {
    }

    /** A purchase ended: state 0 delivered, 3 failed; detail is the store's error code, -1 on success. */
    protected void onPurchaseResult(int product, int state, int detail) {
    }

    /** Whether the game lets the product be bought now. */
    protected boolean canPurchase(int product) {
        return true;
    }

    /** A credit of money or another bonus in place of a product (an offer wall's reward). */
    protected void onCredit(int amount, int type, int detail) {
    }

    /** The profile became the active one. */
    protected void onActivate() {
    }

    /** The texts were loaded in a new language. */
    public void reloadTexts() {
    }

    // ---- the slot ----

    public int getId() {
        // An id that is not a number reads as -1.
        return Assets.parseInt(slot[0], -1);
    }

    public String getName() {
        return slot[1];
    }

    private String getRecordName() {
        // The record is named by the id alone, so two profiles with the same id share one record.
        return SlotManager.getStorePath() + slot[0];
    }

    /** Makes a new profile in the slot { id, name }. */
    final void init(String[] slot) {
        this.slot = slot;
        loaded = true;
    }

    /** Reads the profile of the slot { id, name }; false when it has no record or the record is broken. */
    final boolean load(String[] slot) {
        this.slot = slot;
        // The reads must follow the order save writes in: version, scores, achievements, then the
        // game's data.
        try {
            DataReader in = Assets.openReader(getRecordName());
            try {
                int version = in.readInt();
                readScores(in);
                achievements = in.readBooleanArray();
                readData(in, version);
            } finally {
                Assets.closeReader(in);
            }
            loaded = true;
        } catch (Exception ex) {
            // Any failure, a missing record or one cut short, leaves the profile unloaded. Fields
            // read before the failure keep their new values.
            loaded = false;
        }
        return loaded;
    }

    public final void save() {
        // An unloaded profile is never written, so a failed load cannot overwrite its record with
        // empty data.
        if (!loaded) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataWriter out = new DataWriter(bytes);
            out.writeInt(DATA_VERSION);
            writeScores(out);
            out.writeBooleanArray(achievements);
            writeData(out);
            // Closed before the bytes are taken, so that everything buffered in the writer is in
            // them.
            Assets.closeWriter(out);
            Assets.writeRecord(getRecordName(), bytes.toByteArray());
        } catch (IOException ex) {
            // A failed write is only logged; the caller of save is never told.
            ex.printStackTrace();
        }
    }

    final void activate() {
        onActivate();
    }

    final void unload() {
        loaded = false;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    final void deleteData() {
        // Only the record goes; the loaded flag and the fields stay as they are.
        PersistentStore.delete(getRecordName());
    }

    final void dispose() {
        loaded = false;
        // The game's data is dropped here; the record on storage is kept.
        data = null;
    }

    /** Frees a profile that was read only for a comparison or a copy. */
    final void release() {
        dispose();
    }

    // ---- achievements and purchases ----

    @Override
    public boolean isAchievementUnlocked(int index) {
        // Any index outside the array, negative ones too, reads as locked.
        return index >= 0 && index < achievements.length && achievements[index];
    }

    public void markAchievement(int index) {
        // The array grows to index + 1 and the new places are locked. For example, length 3 and
        // index 5 give length 6, with 3 and 4 false. Nothing is saved here.
        if (index >= achievements.length) {
            boolean[] grown = new boolean[index + 1];
            System.arraycopy(achievements, 0, grown, 0, achievements.length);
            achievements = grown;
        }
        achievements[index] = true;
        upToDate = false;
    }

    @Override
    public boolean startPurchase(int product) {
        // The game's canPurchase is asked first; when it refuses, Loader2 is never called.
        return canPurchase(product) && Loader2.startPurchase(product, this);
    }

    @Override
    public void copyFrom(ScoredSlot source) {
        super.copyFrom(source);
        // The source must be an Account, or the cast throws ClassCastException.
        Account account = (Account) source;
        // Cloned so that the two profiles never share one array of awards.
        achievements = (boolean[]) account.achievements.clone();
        copyData(account);
    }

    // ---- the online score server ----

    public static boolean isOnlineEnabled() {
        return true;
    }

    /** 1: the profile is signed in to the score server, which takes every profile under its name. */
    public static int getOnlineState() {
        return 1;
    }

    /** Sends the best score of the board to the score server as well. */
    @Override
    public void submitScore(String board, int score) {
        super.submitScore(board, score);
        // The local best is kept even offline. The server gets the score the profile holds after
        // that, not always the one given.
        if (PlatformServices.isOnline()) {
            ScoreServer.submit(board, getName(), getScore(board));
        }
    }

    /** Whether the score server holds the profile's score of the board. */
    public boolean scoresSubmitted(String board) {
        // A higher score on the server also counts as submitted.
        return ScoreServer.best(board, getName()) >= getScore(board);
    }

    /** Sends the board's score if the server has not got it; the best score sent at 0, then the ranks overall, this
     * week and today; 0 where unranked. */
    public int[] scoreRanks(String board) throws SdkException {
        checkOnline();
        // The score is sent every time before the ranks are asked for, so the ranks include it.
        ScoreServer.submit(board, getName(), getScore(board));
        return ScoreServer.ranks(board, getName());
    }

    /** Rows { rank, name, score, "*" on the profile's own } from rank first + 1, and around the profile's own row. */
    public String[][] loadScores(String board, int first, int count, int around, int self) throws SdkException {
        checkOnline();
        // When self is 0, no name is passed and no row is marked as the profile's own.
        return ScoreServer.table(board, first, count, around, self != 0 ? getName() : null);
    }

    /** The profile and the score server exchange the awards each has: afterwards both hold all of them. */
    public void syncAchievements() throws SdkException {
        checkOnline();
        // The merged array from the server replaces the local one and is saved at once.
        achievements = ScoreServer.syncAwards(getName(), achievements);
        save();
    }

    /** The score server's community page (the setting COMMUNITY_URL). */
    public void openCommunity() throws SdkException {
        checkOnline();
        PlatformServices.openUrl(LocalizedStrings.getString("COMMUNITY_URL"));
    }

    /** The score server's page of the board (the setting SCORES_URL), with the rows that loadScores would give. */
    public String scoresUrl(String board, int first, int count, int around, int self) {
        String page = LocalizedStrings.getString("SCORES_URL");
        // A missing setting gives null. The name goes through Uri.encode, so spaces or "&" in it
        // keep the query intact.
        return page == null ? null : page + "?board=" + board + "&first=" + first + "&count=" + count + "&around=" + around
                + (self != 0 ? "&player=" + Uri.encode(getName()) : "");
    }

    private static void checkOnline() throws SdkException {
        if (!PlatformServices.isOnline()) {
            // Every online call below fails with this exception when the device is offline.
            throw new SdkException("no network");
        }
    }

    static boolean isOnlineBlocked() {
        return true;
    }

    static boolean isSignedIn() {
        return false;
    }

    static int getSyncMode() {
        return 0;
    }

    static boolean isBusy() {
        return false;
    }

    /** Online work that the profile still has to finish. */
    final boolean needsResume() {
        return false;
    }

    final void resume() {
    }

    final Object getPendingTask() {
        return null;
    }

    final Object getLock() {
        return lock;
    }

    final Object getData() {
        return data;
    }

    final void setData(Object data) {
        this.data = data;
    }

    /** The synchronisation ended in that state, with a message for the player. */
    final void setState(int state, String message, boolean shown) {
        // The last state and message stay until the next call or markSynced.
        syncState = state;
        syncMessage = message;
    }

    /** The request of a synchronisation under way; none without the online service. */
    final Object getSyncRequest() {
        return syncRequest;
    }

    /** The profile now holds the online copy. */
    final void markSynced() {
        // Clears any error state as well as the changed flag.
        syncState = 0;
        upToDate = true;
    }

    /** The profile holds data that the online copy has not got yet. */
    final void markChanged() {
        upToDate = false;
    }

    /** The profile's data changed from outside: the game takes it up again when it is the active one. */
    final void notifyChanged() {
        // Only the active profile's game is told, through onActivate.
        if (SlotManager.getActive() == this) {
            onActivate();
        }
    }
}
