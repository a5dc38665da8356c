/*
 * Tracks which of 101 achievements are earned and draws them as a horizontally scrolling grid with
 * an arrow at each side. layout() must run before draw() and update(), because it computes the
 * icon spacing, first column position and scroll bound that both read. draw() and the tap branch
 * of update() walk the same geometry, so a change to one must be mirrored in the other. The check
 * methods read totals from GameData.current and the current Game and compare them with fixed
 * thresholds. They then call unlock(), which records the achievement through GameData and sets its
 * flag in unlocked so the grid highlights it and layout() scrolls to it.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;
import com.jalrorel.sdk.android.LocalizedStrings;

public class Achievements {

    /**
     * Screen metrics set from outside; layout() uses screenWidth to centre the arrows vertically
     * and screenHeight as the horizontal extent of the grid and the right arrow position.
     */
    public static int headerHeight;
    public static int footerHeight;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Incremented by unlock() for each achievement earned through it.
     */
    static int newCount = 0;
    /**
     * Set by unlock() for each newly earned achievement, indexed 0 to 100; unlike isUnlocked(),
     * which asks GameData, draw() uses these for the extra highlight and layout() scrolls to the
     * first one.
     */
    static boolean[] unlocked = new boolean[101];
    /**
     * Index of the highlighted icon, changed by layout() and by a tap in update().
     */
    static int selectedIndex = 0;
    /**
     * Horizontal shift of the grid in pixels: 0 shows the first column and -maxScroll the last,
     * and update() lets it overshoot either bound briefly before easing back.
     */
    static int scrollOffset = 0;
    /**
     * Number of icon columns that fit across between the two arrows.
     */
    static int visibleRows = 6;
    /**
     * Icons stacked in each column; draw(), update() and the search loop in layout() write 3
     * directly, so these must change together.
     */
    static int columnCount = 3;
    /**
     * Horizontal gap between icon columns, as computed in layout().
     */
    private static int rowGap;
    /**
     * Vertical gap between the icons of one column.
     */
    private static int columnGap;
    private static int iconWidth;
    private static int iconHeight;
    private static int firstX;
    /**
     * x of the right edge of the last fully visible column.
     */
    private static int rightLimit;
    /**
     * Largest allowed leftward shift in pixels.
     */
    private static int maxScroll;
    private static int leftMargin;
    private static int titleY;

    /**
     * Reads the screen fields and the MenuScreen content area, so it must run after those are set
     * and before draw() or update().
     */
    static void layout() {
        // The width of sprite 12, the left arrow that draw() places at x 0, reserves a margin on
        // each side.
        leftMargin = Sprites.width(12, 0);
        int localSpriteHeight = Sprites.height(12, 0);
        // Vertical position that centres the arrow sprite within screenWidth, below the header.
        titleY = headerHeight + (screenWidth >> 1) - (localSpriteHeight >> 1);
        iconWidth = Sprites.width(7168, 0);
        iconHeight = Sprites.height(7168, 0);
        // Spreads visibleRows columns with equal gaps between the two margins: screenHeight 480,
        // leftMargin 20 and iconWidth 60 give (480 - 40 - 360) / 7 = 11.
        rowGap = (screenHeight - (leftMargin << 1) - iconWidth * visibleRows) / (visibleRows +1);
        // Same split vertically for the columnCount icons of a column, with a gap above, between
        // and below them.
        columnGap = (MenuScreen.contentHeight - iconHeight * columnCount) / (columnCount + 1);
        firstX = MenuScreen.contentX + rowGap + leftMargin;
        // With the figures above, firstX + 6 * 71 - 11 is the right edge of the sixth column.
        rightLimit = firstX + (visibleRows * (rowGap + iconWidth)) - rowGap;
        // Counts the columns past the visible ones: 101 / 3 = 33 full columns, minus 6 is 27, and
        // the partial last column makes 28; at a pitch of 71 that gives a maxScroll of 1988.
        maxScroll = 101 / columnCount - visibleRows;
        if (101 % columnCount != 0) {
            ++maxScroll;
        }
        maxScroll *= rowGap + iconWidth;
        int nextUnlockedX = 0;

        // Scroll to the column of the first achievement flagged in unlocked.
        for(int i = 0; i < 101; ++i) {
            if (i != 0 && i % 3 == 0) {
                nextUnlockedX += iconWidth + rowGap;
            }

            if (unlocked[i]) {
                scrollOffset = -nextUnlockedX;
                selectedIndex = i;
                // Clamped so the final columns still fill the view.
                if (scrollOffset < -maxScroll) {
                    scrollOffset = -maxScroll;
                }
                break;
            }
        }

    }

    /**
     * Walks the icons in index order, down a column of three and then one pitch right, starting at
     * firstX shifted by scrollOffset.
     */
    static void draw(AbstractGraphics g) {
        int xPos = firstX + scrollOffset;
        int yPos = MenuScreen.contentY + columnGap;
        int column = 0;

        for(int idx = 0; idx < 101; ++idx) {
            // Icons wholly off the left edge aren't drawn, but the position still advances past
            // them.
            if (xPos + iconWidth >= 0) {
                int spriteId;
                int frameIdx;
                // Earned icons use frame idx of sprite 7168; all others share frame 0 of sprite
                // 7169.
                if (isUnlocked(idx)) {
                    spriteId = 7168;
                    frameIdx = idx;
                } else {
                    spriteId = 7169;
                    frameIdx = 0;
                }

                // Icons that reach past the visible band are pushed further out by twice their
                // overhang, so they slide away faster than the grid: an icon 10 pixels left of
                // firstX is drawn 30 pixels left of it. The right-side test runs second and wins
                // if both apply.
                int arrowOffsetX = 0;
                if (xPos < firstX) {
                    arrowOffsetX = xPos - firstX << 1;
                }

                if (xPos + iconWidth > rightLimit) {
                    arrowOffsetX = xPos + iconWidth - rightLimit << 1;
                }

                // Highlight sprites are drawn before the icon, so the icon sits on top of them.
                if (unlocked[idx]) {
                    Sprites.draw(g, xPos + arrowOffsetX, yPos, 10240, 0);
                }

                if (selectedIndex == idx) {
                    Sprites.draw(g, xPos + arrowOffsetX, yPos, 10241, 0);
                }

                Sprites.draw(g, xPos + arrowOffsetX, yPos, spriteId, frameIdx);
            }

            ++column;
            yPos += columnGap + iconHeight;
            // After every third icon, return to the top and step one column right; drawing stops
            // once a column would start at or past screenHeight.
            if (column == 3) {
                yPos = MenuScreen.contentY + columnGap;
                xPos += iconWidth + rowGap;
                if (xPos >= screenHeight) {
                    break;
                }
                column = 0;
            }
        }

        // Left arrow whenever the grid is shifted, right arrow against the right edge while
        // columns remain beyond the view.
        if (scrollOffset < 0) {
            Sprites.draw(g, 0, titleY, 12, 0);
        }

        if (scrollOffset > -maxScroll) {
            Sprites.draw(g, screenHeight - leftMargin, titleY, 9, 0);
        }

    }

    /**
     * Asks the stored GameData record, not the unlocked flags.
     */
    static boolean isUnlocked(int achievementIdx) {
        return GameData.current.isAchievementUnlocked(achievementIdx);
    }

    /**
     * Handles one frame of input in priority order (drag, easing back from overshoot, inertia, tap
     * selection, then snapping to a column), and each call runs exactly one branch.
     */
    static void update() {
        int xPos = 0;
        if (Main.touch.isFlicking()) {
            // Drags by the touch movement since the previous sample.
            scrollOffset += Main.touch.smoothX - Main.touch.lastX;
        } else if (scrollOffset > 0) {
            // Eases back by a quarter of the overshoot per frame, at least 1 pixel so it always
            // ends: 10 becomes 8, 3 becomes 2. The velocity is cleared so inertia doesn't push
            // against the easing.
            xPos = scrollOffset / 4;
            if (xPos == 0) {
                xPos = 1;
            }

            scrollOffset -= xPos;
            Main.touch.velX = 0;
        } else if (scrollOffset < -maxScroll) {
            // Same easing past the far bound: with maxScroll 1988 and scrollOffset -2000, the
            // excess of -12 gives a step of 3, to -1997.
            xPos = Math.abs((scrollOffset + maxScroll) / 4);
            if (xPos == 0) {
                xPos = 1;
            }

            scrollOffset += xPos;
            Main.touch.velX = 0;
        } else if (Main.touch.velX != 0) {
            // Coasts by the remaining touch velocity; this branch itself leaves velX unchanged.
            scrollOffset -= Main.touch.velX;
        } else if (Main.touch.isTapped()) {
            // Mirrors draw(): yPos holds each column's x and columnCounter each icon's y, with the
            // same overhang push, so taps match where icons appear; the first icon whose
            // rectangle, edges included, contains the touch becomes selected.
            xPos = firstX;
            int yPos = xPos + scrollOffset;
            int columnCounter = MenuScreen.contentY + columnGap;
            int col = 0;

            for(int idx = 0; idx < 101; ++idx) {
                if (yPos + iconWidth >= 0) {
                    int arrowOffsetX = 0;
                    if (yPos < firstX) {
                        arrowOffsetX = yPos - firstX << 1;
                    }

                    if (yPos + iconWidth > rightLimit) {
                        arrowOffsetX = yPos + iconWidth - rightLimit << 1;
                    }

                    if (Main.touch.smoothX >= yPos + arrowOffsetX && Main.touch.smoothX <= yPos + arrowOffsetX + iconWidth && Main.touch.smoothY >= columnCounter && Main.touch.smoothY <= columnCounter + iconHeight) {
                        selectedIndex = idx;
                        break;
                    }
                }

                ++col;
                columnCounter += columnGap + iconHeight;
                if (col == 3) {
                    columnCounter = MenuScreen.contentY + columnGap;
                    yPos += iconWidth + rowGap;
                    if (yPos >= screenHeight) {
                        break;
                    }

                    col = 0;
                }
            }
        } else {
            // Snap to the nearest column.
            xPos = Math.abs(scrollOffset) % (iconWidth + rowGap);
            // With a pitch of 71 and scrollOffset -100, the remainder 29 is under half, so the
            // grid moves 29 / 8 = 3 toward the previous column boundary, to -97; at -130 the
            // remainder 59 is past half, so it moves -(12 / 8) = -1 toward the next one. Steps of
            // at least 1 keep it moving until the remainder is 0.
            if (xPos != 0) {
                if (xPos > (iconWidth + rowGap) / 2) {
                    xPos = -((iconWidth + rowGap - xPos) / 8);
                    if (xPos == 0) {
                        xPos = -1;
                    }
                } else {
                    xPos /= 8;
                    if (xPos == 0) {
                        xPos = 1;
                    }
                }

                scrollOffset += xPos;
            }
        }

    }

    /**
     * Does nothing when GameData already reports the achievement, so each check method can call it
     * on every run; index must lie in 0 to 100 or the unlocked array throws.
     */
    static void unlock(int index) {
        if (!isUnlocked(index)) {
            // recentUnlocks feeds achievement 99 in checkAll().
            GameData.current.recentUnlocks++;
            Main.playSoundThrottled(33, false);
            GameData.current.markAchievement(index);
            ++newCount;
            unlocked[index] = true;
            // Reports the event with the localized title and a one-based path, so index 0 is
            // reported as 1.
            MenuScreen.track("\u041f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 \u043d\u0430\u0433\u0440\u0430\u0434\u0443 "
                    + LocalizedStrings.getString("siAch" + index), "/achievements_got/" + (index + 1));
        }

    }

    /**
     * Looks the title up through Texts with the same siAch key that unlock() passes to
     * LocalizedStrings.
     */
    static String getTitle(int index) {
        return Texts.get("siAch" + index);
    }

    /**
     * Turns the blast flags that Bomb.explode() sets into achievements 22 and 23, then sums two
     * per-level arrays over 80 levels. The thresholds rise, so a total past the highest one
     * unlocks all three of its group in one call.
     */
    static void checkCounters() {
        GameData player = GameData.current;
        if (player.fourKillBlast) {
            unlock(22);
        }

        if (player.sevenKillBlast) {
            unlock(23);
        }

        int totalStars = 0;

        int i = 0;
        while (i < 80) {
            totalStars += player.levelStars[i];
            ++i;
        }

        if (totalStars >= 150000) {
            unlock(28);
        }

        if (totalStars >= 200000) {
            unlock(29);
        }

        if (totalStars >= 250000) {
            unlock(30);
        }

        int totalScore = 0;
        i = 0;

        while (i < 80) {
            totalScore += player.levelScores[i];
            ++i;
        }

        if (totalScore >= 2000) {
            unlock(31);
        }

        if (totalScore >= 8000) {
            unlock(32);
        }

        if (totalScore >= 16000) {
            unlock(33);
        }

    }

    /**
     * Compares lifetime counters in GameData with fixed thresholds; some achievements use a sum,
     * such as perk slots 0 and 1 for 44 or weapon slots 4 to 6 for 51.
     */
    static void checkWealth() {
        GameData player = GameData.current;
        if (player.trapKillBlast) {
            unlock(24);
        }

        if (player.damageDealt >= 20000000) {
            unlock(34);
        }

        if (player.damageDealt >= 50000000) {
            unlock(35);
        }

        if (player.damageDealt >= 100000000) {
            unlock(36);
        }

        int[] totalWeaponUses = player.totalWeaponUses;
        int[] totalPerkUses = player.totalPerkUses;
        if (totalPerkUses[0] + totalPerkUses[1] >= 100) {
            unlock(44);
        }

        if (totalWeaponUses[0] >= 1000) {
            unlock(45);
        }

        if (totalWeaponUses[1] >= 1000) {
            unlock(46);
        }

        if (totalWeaponUses[2] >= 500) {
            unlock(47);
        }

        if (totalWeaponUses[3] >= 500) {
            unlock(48);
        }

        if (totalWeaponUses[7] >= 10) {
            unlock(49);
        }

        if (totalWeaponUses[11] >= 10) {
            unlock(50);
        }

        if (totalWeaponUses[4] + totalWeaponUses[5] + totalWeaponUses[6] >= 500) {
            unlock(51);
        }

        if (totalWeaponUses[8] >= 100) {
            unlock(52);
        }

        if (totalWeaponUses[9] >= 100) {
            unlock(53);
        }

        if (totalWeaponUses[14] >= 500) {
            unlock(54);
        }

        if (totalWeaponUses[12] >= 10) {
            unlock(55);
        }

        if (totalWeaponUses[13] >= 100) {
            unlock(56);
        }

        if (totalPerkUses[8] + totalPerkUses[9] >= 10) {
            unlock(57);
        }

        if (totalPerkUses[12] >= 10) {
            unlock(58);
        }

        if (totalPerkUses[13] >= 10) {
            unlock(59);
        }

        if (totalPerkUses[15] >= 10) {
            unlock(60);
        }

        if (totalPerkUses[16] >= 10) {
            unlock(61);
        }

        if (totalPerkUses[2] + totalPerkUses[3] >= 150) {
            unlock(62);
        }

        if (totalPerkUses[4] >= 10) {
            unlock(63);
        }

        if (totalPerkUses[6] + totalPerkUses[5] >= 10) {
            unlock(64);
        }

        if (totalPerkUses[7] >= 10) {
            unlock(65);
        }

        if (player.bombsExploded >= 3000) {
            unlock(89);
        }

        if (player.bombsExploded >= 5000) {
            unlock(90);
        }

        if (player.hitsCount >= 9999000) {
            unlock(96);
        }

        // shots also grows by the damage that the player's own bombs deal to the player in
        // Bomb.damageCell().
        if (player.shots >= 999000) {
            unlock(95);
        }

        if (player.missesCount >= 97) {
            unlock(97);
        }

    }

    /**
     * Runs checkWealth() first, then adds the current misses and attempts into lastVersion and
     * checks that sum along with the current Game's spell count, score and coins. Calling it twice
     * without those counters changing adds them twice.
     */
    static void checkLevels() {
        GameData player = GameData.current;
        Achievements.checkWealth();
        player.lastVersion += player.misses + player.attempts;
        int totalEvents = player.lastVersion;
        if (1000 <= totalEvents) {
            unlock(73);
        }

        if (2500 <= totalEvents) {
            unlock(74);
        }

        if (5000 <= totalEvents) {
            unlock(75);
        }

        if (10 <= Game.current.spellCount) {
            unlock(76);
        }

        if (20 <= Game.current.spellCount) {
            unlock(77);
        }

        if (30 <= Game.current.spellCount) {
            unlock(78);
        }

        if (5000 <= Game.current.score) {
            unlock(79);
        }

        if (10000 <= Game.current.score) {
            unlock(80);
        }

        if (15000 <= Game.current.score) {
            unlock(81);
        }

        if (1000 <= Game.current.coins) {
            unlock(82);
        }

        if (5000 <= Game.current.coins) {
            unlock(83);
        }

        if (10000 <= Game.current.coins) {
            unlock(84);
        }

    }

    /**
     * Records the level time, then, only at level positions of 4 and above (worldIndex * 20 +
     * stageIndex, so world 0 stage 4 or any stage of a later world), runs the other checks and
     * adds the per-level counters into lifetime totals. As in checkLevels(), each call adds them
     * again.
     */
    static void checkAll() {
        GameData player = GameData.current;
        player.recordLevelTime(Game.current.worldIndex, Game.current.stageIndex, Game.current.clock);
        if (Game.current.worldIndex * 20 + Game.current.stageIndex >= 4) {
            Achievements.checkCounters();
            Achievements.checkWealth();
            if (player.maxWorld >= 4) {
                unlock(4);
            }

            player.totalKills += player.attempts;
            if (100 <= player.totalKills) {
                unlock(17);
            }

            if (500 <= player.totalKills) {
                unlock(18);
            }

            player.totalDeaths += player.misses;
            if (100 <= player.totalDeaths) {
                unlock(19);
            }

            if (200 <= player.totalDeaths) {
                unlock(20);
            }

            player.totalCoins += player.hits;
            if (4 <= player.totalCoins) {
                unlock(21);
            }

            player.totalDestroyed += player.objectsDestroyed;
            if (5000 <= player.totalDestroyed) {
                unlock(27);
            }

            if (player.noOtherWeaponUsed && !player.noWeaponUsed) {
                unlock(10);
            }

            if (3500 <= Game.current.score) {
                unlock(37);
            }

            if (4500 <= Game.current.score) {
                unlock(38);
            }

            if (350 <= Game.current.coins) {
                unlock(39);
            }

            if (1500 <= Game.current.coins) {
                unlock(40);
            }

            if (player.totalSpells >= 10) {
                unlock(66);
            }

            if (player.totalSpells >= 20) {
                unlock(67);
            }

            if (player.totalSpells >= 30) {
                unlock(68);
            }

            // A result of -1 never unlocks.
            int averageTime = player.getAverageTime(5);
            if (averageTime != -1 && averageTime <= 8) {
                unlock(69);
            }

            averageTime = player.getAverageTime(10);
            if (averageTime != -1 && averageTime <= 18) {
                unlock(70);
            }

            averageTime = player.getAverageTime(15);
            if (averageTime != -1 && averageTime <= 38) {
                unlock(71);
            }

            if (player.maxWorld >= 4) {
                // Each best time is divided by 60000 before summing, so the remainder is dropped
                // per level: two levels of 90000 give 1 + 1 = 2, not 3.
                int totalPlaytime = 0;

                for(int levelIdx = 0; levelIdx < 80; ++levelIdx) {
                    totalPlaytime += player.bestLevelTimes[levelIdx] / 60000;
                }

                if (totalPlaytime <= 260) {
                    unlock(72);
                }
            }

            if (player.noWeaponUsed) {
                unlock(85);
            }

            if (player.missedBlasts >= 300) {
                unlock(86);
            }

            // Counts weapon kinds with at least one use among the first 15 slots.
            int weaponKindsUsed = 0;

            int idx;
            for(idx = 0; idx < 15; ++idx) {
                if (player.weaponUses[idx] > 0) {
                    ++weaponKindsUsed;
                }
            }

            if (weaponKindsUsed >= 12) {
                unlock(87);
            }

            if (player.levelBombs >= 100) {
                unlock(88);
            }

            if (player.recentUnlocks >= 3) {
                unlock(99);
            }

            int seenEntities = 0;

            int count;
            for(count = 0; count < player.seenFlags.length; ++count) {
                if (player.seenFlags[count]) {
                    ++seenEntities;
                }
            }

            if (seenEntities >= 35) {
                unlock(41);
            }

            if (seenEntities >= 60) {
                unlock(42);
            }

            if (seenEntities >= 80) {
                unlock(43);
            }

            // The count is exactly 100 when indices 0 to 99 are all earned and 100 is not, or when
            // 100 is earned and one other is missing, where unlock() does nothing. Running last
            // lets it count unlocks made earlier in this call.
            count = 0;

            for(idx = 0; idx < 101; ++idx) {
                if (isUnlocked(idx)) {
                    ++count;
                }
            }

            if (count == 100) {
                unlock(100);
            }

        }
    }
}
