package com.jalrorel.sdk.android;

/**
 * A profile's scores by board ("campaign", "survival").
 */
public interface ScoreProvider {
    /**
     * In ScoredSlot a board with no score gives 0, not an error.
     */
    int getScore(String board);
}
