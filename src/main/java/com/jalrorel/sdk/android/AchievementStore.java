package com.jalrorel.sdk.android;

/**
 * The achievements a profile has unlocked.
 */
public interface AchievementStore {
    /**
     * Account answers false for any index outside its array.
     */
    boolean isAchievementUnlocked(int index);
}
