package com.jalrorel.sdk.android;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The scores of a profile slot: the best score per board.
 */
public abstract class ScoredSlot implements ScoreProvider {
    /** Held while slots are compared or copied, and while scores change. */
    static final Object lock = new Object();
    static final Object updateLock = new Object();

    /**
     * Board name to its best score as Integer; every access holds this table's monitor.
     */
    private final Hashtable scores = new Hashtable();

    @Override
    public int getScore(String board) {
        synchronized (scores) {
            Integer score = (Integer) scores.get(board);
            // A board never scored reads as 0.
            return score != null ? score.intValue() : 0;
        }
    }

    /** Keeps the score when it beats the best one of that board. */
    public void submitScore(String board, int score) {
        synchronized (scores) {
            // Only a strictly higher score replaces; so 0 or below is never stored for a new
            // board. Re-entering getScore under the same monitor is allowed.
            if (score > getScore(board)) {
                scores.put(board, Integer.valueOf(score));
            }
        }
    }

    /**
     * Replaces rather than merges: boards only this slot had are lost.
     */
    public void copyFrom(ScoredSlot other) {
        synchronized (scores) {
            scores.clear();
            scores.putAll(other.scores);
        }
    }

    final void writeScores(DataWriter out) throws IOException {
        synchronized (scores) {
            // Layout: the count, then each board name and its score, in table order; readScores
            // reads the same layout.
            out.writeInt(scores.size());
            for (Enumeration e = scores.keys(); e.hasMoreElements(); ) {
                String board = (String) e.nextElement();
                out.writeString(board);
                out.writeInt(((Integer) scores.get(board)).intValue());
            }
        }
    }

    final void readScores(DataReader in) throws IOException {
        synchronized (scores) {
            // Cleared first, so the read set replaces the old one; a count of 0 or less leaves it
            // empty.
            scores.clear();
            for (int n = in.readInt(); n > 0; n--) {
                String board = in.readString();
                scores.put(board, Integer.valueOf(in.readInt()));
            }
        }
    }
}
