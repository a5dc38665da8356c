package com.jalrorel.sdk.android;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the game's online score server, which cannot be reached here. It runs in this process and talks to
 * no network: it keeps each player's best score per board, with the time it was sent, while the program runs, ranks
 * the players from them (overall, over the last week and the last day), and keeps the awards each player has synced.
 */
final class ScoreServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Board name to a Vector of entries { player, Integer score, Long time }. */
    private static final Hashtable boards = new Hashtable();
    /** Player name to the awards the player has unlocked. */
    private static final Hashtable awards = new Hashtable();

    private ScoreServer() {
    }

    /** Keeps the score when it beats the player's best on that board. */
    static synchronized void submit(String board, String player, int score) {
        Object[] entry = find(board, player);
        if (entry == null) {
            entries(board).addElement(new Object[] { player, Integer.valueOf(score), Long.valueOf(System.currentTimeMillis()) });
        } else if (score > ((Integer) entry[1]).intValue()) {
            entry[1] = Integer.valueOf(score);
            entry[2] = Long.valueOf(System.currentTimeMillis());
        }
    }

    /** The player's best score on the board, -1 when none was sent. */
    static synchronized int best(String board, String player) {
        Object[] entry = find(board, player);
        return entry == null ? -1 : ((Integer) entry[1]).intValue();
    }

    /** The best score at 0, then the player's rank overall, over the last week and the last day; 0 where unranked. */
    static synchronized int[] ranks(String board, String player) {
        Object[] entry = find(board, player);
        if (entry == null) {
            return new int[4];
        }
        long now = System.currentTimeMillis();
        return new int[] { ((Integer) entry[1]).intValue(), rank(board, entry, 0), rank(board, entry, now - 7 * DAY),
                rank(board, entry, now - DAY) };
    }

    /**
     * Rows { rank, name, score, mark } of the board, best first: count rows from rank first + 1 and, for the player,
     * around rows on each side of the player's own row, which is marked "*".
     */
    static synchronized String[][] table(String board, int first, int count, int around, String player) {
        Vector sorted = new Vector();
        Vector entries = entries(board);
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            int at = 0;
            while (at < sorted.size() && ((Integer) ((Object[]) sorted.elementAt(at))[1]).intValue() >= ((Integer) entry[1]).intValue()) {
                at++;
            }
            sorted.insertElementAt(entry, at);
        }
        int self = -1;
        for (int i = 0; player != null && i < sorted.size(); i++) {
            if (player.equals(((Object[]) sorted.elementAt(i))[0])) {
                self = i;
            }
        }
        Vector rows = new Vector();
        for (int i = 0; i < sorted.size(); i++) {
            if ((i >= first && i < first + count) || (self >= 0 && Math.abs(i - self) <= around)) {
                Object[] entry = (Object[]) sorted.elementAt(i);
                rows.addElement(new String[] { String.valueOf(i + 1), (String) entry[0], String.valueOf(entry[1]), i == self ? "*" : "" });
            }
        }
        String[][] result = new String[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    /** Joins the player's awards with those the server holds for the player: afterwards both hold all of them. */
    static synchronized boolean[] syncAwards(String player, boolean[] unlocked) {
        boolean[] held = (boolean[]) awards.get(player);
        boolean[] joined = new boolean[Math.max(unlocked.length, held == null ? 0 : held.length)];
        for (int i = 0; i < joined.length; i++) {
            joined[i] = (i < unlocked.length && unlocked[i]) || (held != null && i < held.length && held[i]);
        }
        awards.put(player, joined.clone());
        return joined;
    }

    private static Vector entries(String board) {
        Vector entries = (Vector) boards.get(board);
        if (entries == null) {
            entries = new Vector();
            boards.put(board, entries);
        }
        return entries;
    }

    private static Object[] find(String board, String player) {
        Vector entries = entries(board);
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            if (entry[0].equals(player)) {
                return entry;
            }
        }
        return null;
    }

    /** 1 + the players of the board with a better score sent since that time; 0 when the player's own is older. */
    private static int rank(String board, Object[] own, long since) {
        if (((Long) own[2]).longValue() < since) {
            return 0;
        }
        int rank = 1;
        Vector entries = entries(board);
        for (int i = 0; i < entries.size(); i++) {
            Object[] entry = (Object[]) entries.elementAt(i);
            if (((Long) entry[2]).longValue() >= since && ((Integer) entry[1]).intValue() > ((Integer) own[1]).intValue()) {
                rank++;
            }
        }
        return rank;
    }
}
