/*
 * Holds one player profile: saved progress (stars, scores, stock, money, lifetime counters),
 * per-session counters and flags, and static price and level tables. writeData and readData define
 * the save format and must handle the same fields in the same order; reads after totalScore sit in
 * a try so a shorter save stops early. onActivate stores the profile in the static current, which
 * the static bonus helpers and onPurchaseResult use in place of this. resetDefaults restores a new
 * profile's saved values; resetSession clears per-session state. Purchase and credit callbacks add
 * gains to this profile, MenuScreen.money and the running Game together.
 */
package unnamed;

import com.jalrorel.sdk.android.Account;
import com.jalrorel.sdk.android.DataReader;
import com.jalrorel.sdk.android.DataWriter;
import com.jalrorel.sdk.android.LocalizedStrings;

import java.io.IOException;
import java.util.Vector;

/**
 * Overrides the Account hooks for saving, loading, purchases and credits; the data they touch is
 * split between instance fields and the static fields below.
 */
public class GameData extends Account {

    /* ------------------------------------------------------------------ */
    /*  Static state and tables                                           */
    /* ------------------------------------------------------------------ */

    public static boolean refreshSurvival = false;

    /**
     * Set only by onActivate. The static helpers and onPurchaseResult dereference it without a
     * null check, so a profile must be activated before they run.
     */
    public static GameData current = null;
    static boolean cheats = false;

    /**
     * Fourteen entries, parallel by index with weaponPrices, so valid indexes here are 0..13 while
     * weaponStock has 15 slots.
     */
    static final int[] weaponPackSizes = {
        20, 10, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    static final int[] weaponPrices = {
        0, 240, 165, 195, 60, 75, 90, 40, 100, 90, 90, 110, 125, 100
    };

    /**
     * Seventeen entries, parallel by index with perkPrices; perkStock and perkUses have 24 slots,
     * so indexes 17..23 have no entry here.
     */
    static final int[] perkPackSizes = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    static final int[] perkPrices = {
        65, 115, 75, 140, 85, 70, 80, 150, 25, 40, 35, 65, 30, 30, 450, 150, 180
    };

    /**
     * Eighty entries, the same count as levelStars, levelScores and the other per-level arrays,
     * which are indexed as world * 20 + level.
     */
    static final int[] levelTargets = {
        1600, 1800, 2100, 2000, 2800, 2250, 2550, 4500, 2600, 2900, 2700,
        2500, 3800, 2060, 2500, 2900, 2900, 3300, 3000, 3500, 2600, 3400,
        2800, 2600, 3200, 3300, 2300, 2600, 3500, 2700, 2300, 2900, 3000,
        2900, 2700, 2750, 4500, 3000, 2200, 3600, 4100, 2350, 3300, 2900,
        2300, 3600, 3800, 3800, 3000, 2900, 3100, 2850, 3600, 2200, 3200,
        3300, 2900, 3500, 2700, 2700, 4000, 3550, 2100, 3900, 2000, 3500,
        4300, 3500, 2800, 3000, 2000, 2100, 2750, 3400, 3200, 3000, 3600,
        3200, 2200, 2400
    };

    static final int[] upgradeBonuses = {
        0, 40, 30, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    static final int[] rewardLevels = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /* ------------------------------------------------------------------ */
    /*  Static runtime state                                              */
    /* ------------------------------------------------------------------ */

    static Vector recentEvents = new Vector();

    static int blastKills = 0;
    static int blastTrapKills = 0;
    static boolean blastHit = false;

    /* ------------------------------------------------------------------ */
    /*  Instance fields                                                   */
    /* ------------------------------------------------------------------ */

    int coordX;
    int coordY;
    /**
     * The field initializers here match the values resetDefaults sets, except weaponStock[0],
     * which the constructor raises to 100.
     */
    int timeLimit = 100000;
    int lives = 0;
    /**
     * Saved per-level arrays of 80 slots: four worlds of 20 levels each.
     */
    int[] levelStars = new int[80];
    int[] levelScores = new int[80];
    int[] weaponStock = {50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Twenty-four slots, read back with a fixed count of 24 in readData.
     */
    int[] perkStock = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int retries = 0;
    int deaths = 0;
    int bestTime = 0;
    int maxLevel = 0;
    int maxWorld = 0;
    int totalScore = 0;
    int pendingBonus = 0;
    /**
     * New profiles start with 1500 campaign money and 500 survival money; resetDefaults restores
     * both.
     */
    int money = 1500;
    int survivalMoney = 500;
    int streak = 0;
    int[] levelFlags = {0, 0, 0, 0};
    /**
     * Per-session counters, sized 15 for weapons and 24 for perks, zeroed by resetSession and
     * never saved.
     */
    int[] weaponUses = new int[15];
    int[] perkUses = new int[24];
    int[] weaponsGained = new int[15];
    int[] perksGained = new int[24];
    int attempts = 0;
    int hits = 0;
    int misses = 0;
    int objectsDestroyed = 0;
    boolean rewardPending = false;
    /**
     * Both start true in each session; recordWeaponUse clears noWeaponUsed for any type and
     * noOtherWeaponUsed for any type but 7.
     */
    boolean noOtherWeaponUsed = true;
    boolean noWeaponUsed = true;
    int chainCount = 0;
    int chainMax = 0;
    boolean skipped = false;
    int lastChoice = -1;
    boolean towerPlaced = false;
    boolean towerSold = false;
    boolean waveDone = false;
    boolean bossDefeated = false;
    boolean lifeLost = false;
    boolean hasShield = false;
    boolean hasSpeed = false;
    boolean hasRange = false;
    boolean hasFreeze = false;
    boolean hasDouble = false;
    boolean hasRepair = false;
    boolean hasSlow = false;
    boolean gameStarted = false;
    boolean paused = false;
    boolean muted = false;
    boolean showHelp = false;
    boolean fastForward = false;
    boolean autoBuild = false;
    boolean towerSelected = false;
    boolean upgradeOpen = false;
    boolean spellReady = false;
    boolean bossWave = false;
    boolean waveActive = false;
    boolean gameWon = false;
    boolean gameLost = false;
    boolean dialogOpen = false;
    boolean touchHeld = false;
    boolean soundOn = false;
    boolean vibrateOn = false;
    boolean tutorialDone = false;
    boolean rewardClaimed = false;
    boolean settingsOpen = false;
    boolean scoreSaved = false;
    boolean levelUnlocked = false;
    boolean hintShown = false;
    boolean cheatUsed = false;
    boolean pausedByUser = false;
    boolean adShown = false;
    boolean networkBusy = false;
    boolean loadingDone = false;
    boolean exitRequested = false;
    boolean buyOpen = false;
    boolean sellOpen = false;
    boolean rankUp = false;
    boolean newRecord = false;
    boolean musicPlaying = false;
    boolean alertShown = false;
    boolean infoShown = false;
    boolean menuOpen = false;
    boolean pageDirty = false;
    boolean inputLocked = false;
    boolean inGame = false;
    boolean fullscreen = false;
    boolean pointerDown = false;
    boolean gotBonus = false;
    boolean inTutorial = false;
    boolean hadDeath = false;
    boolean wasPaused = false;
    /**
     * Saved lifetime counts; unlike weaponUses and perkUses they survive resetSession and are
     * replaced wholesale by readData.
     */
    int[] totalWeaponUses = new int[15];
    int[] totalPerkUses = new int[24];
    int totalKills = 0;
    int totalDeaths = 0;
    int totalCoins = 0;
    int totalDestroyed = 0;
    int totalWaves = 0;
    int damageDealt = 0;
    int totalSpells = 0;
    int[] bestLevelTimes = new int[80];
    /**
     * Rolling list of the last 30 level times, oldest first; recentCount says how many slots
     * (0..30) hold real times.
     */
    int[] recentTimes = new int[30];
    int recentCount = 0;
    boolean[] seenFlags = new boolean[80];
    int missedBlasts = 0;
    int bombsExploded = 0;
    int sessionLosses = 0;
    int shots = 0;
    int hitsCount = 0;
    int missesCount = 0;
    int lastVersion = 0;
    boolean musicOn = false;
    int[] achievementFlags = new int[80];
    boolean fourKillBlast = false;
    boolean sevenKillBlast = false;
    boolean trapKillBlast = false;
    /**
     * Once true, recordEvent does nothing; resetSession resets it from whether achievement 25 is
     * already unlocked.
     */
    boolean timeTrialDone = false;
    /** The world (0..3; 4 is the ending) and the level (0..19) played or picked in the menus. */
    int world = 0;
    int level = 0;
    /** Shop cells unlocked with money: one bit per cell of the weapon, perk and extra tabs. */
    int weaponUnlocks = 0;
    int perkUnlocks = 0;
    int extraUnlocks = 0;
    /** The most money spent in one shop visit (awards 91 and 92). */
    int maxSpent = 0;
    /** Campaign starts per level; a level at -1 is not counted. */
    int[] playCounts = new int[80];
    /**
     * Per-visit and per-level state that is neither saved nor touched by resetDefaults.
     */
    boolean shopUsed = false;
    int lastScore = 0;
    int lastCash = 0;
    /** Set by the level when the reached rank is to be shown after the results. */
    boolean scorePending = false;
    /** The step of the tutorial under way, -1 when none. */
    int tutorialStep = -1;
    int recentUnlocks = 0;
    int levelBombs = 0;
    boolean wasHit = false;
    boolean pickedWeaponBonus = false;
    boolean specialTileHit = false;

    /* ------------------------------------------------------------------ */
    /*  Constructor                                                       */
    /* ------------------------------------------------------------------ */

    public GameData() {
        // This overrides the field initializers. A new object starts with weaponStock[0] at
        // 100, not the 50 in the field declaration.
        resetDefaults();
    }

    /**
     * Grants a start bonus keyed on the highest world reached: world 1 adds 50 of resource 1 and
     * 500 money; world 2 adds 50 of resource 1, 25 of resource 2 and 1000 money; world 3 adds 50
     * each of resources 1 and 2 and 1000 money; any other value grants nothing. Resources go to
     * the game, money to the current profile.
     */
    static void applyDifficultyBonus(Game game) {
        switch (current.maxWorld) {
            case 1:
                game.resourceCounts[1] += 50;
                current.money += 500;
                break;
            case 2:
                game.resourceCounts[1] += 50;
                game.resourceCounts[2] += 25;
                current.money += 1000;
                break;
            case 3:
                game.resourceCounts[2] += 50;
                game.resourceCounts[1] += 50;
                current.money += 1000;
                break;
            default:
                break;
        }
    }

    /**
     * Adds five to slot 1 in both the game's resources and the profile's weaponStock.
     */
    static void applyMinorBonus(Game game) {
        game.resourceCounts[1] += 5;
        current.weaponStock[1] += 5;
    }

    /**
     * The write order is the save format: readData reads the same fields in the same order, and
     * any field added here must be appended there at the same place.
     */
    @Override
    protected void writeData(DataWriter writer) throws IOException {
        writer.writeInt(this.maxLevel);

        int i;
        writer.writeInt(this.maxWorld);
        // Stock, stars and scores are written one int per element with no count, so the reader
        // must know their lengths.
        for (i = 0; i < this.weaponStock.length; i++) {
            writer.writeInt(this.weaponStock[i]);
        }

        for (i = 0; i < this.perkStock.length; i++) {
            writer.writeInt(this.perkStock[i]);
        }

        writer.writeInt(this.money);
        writer.writeInt(this.timeLimit);
        writer.writeInt(this.lives);

        for (i = 0; i < this.levelStars.length; i++) {
            writer.writeInt(this.levelStars[i]);
        }

        for (i = 0; i < this.levelScores.length; i++) {
            writer.writeInt(this.levelScores[i]);
        }

        writer.writeInt(this.totalScore);

        // The later arrays go through writeIntArray, matched by readIntArray on load.
        writer.writeIntArray(this.totalWeaponUses);
        writer.writeIntArray(this.totalPerkUses);
        writer.writeInt(this.totalKills);
        writer.writeInt(this.totalDeaths);
        writer.writeInt(this.totalCoins);
        writer.writeInt(this.totalDestroyed);
        writer.writeInt(this.totalWaves);
        writer.writeInt(this.damageDealt);
        writer.writeInt(this.totalSpells);
        writer.writeIntArray(this.bestLevelTimes);
        writer.writeIntArray(this.recentTimes);
        writer.writeInt(this.recentCount);
        writer.writeInt(this.missedBlasts);
        writer.writeInt(this.bombsExploded);
        writer.writeInt(this.sessionLosses);
        writer.writeInt(this.shots);
        writer.writeInt(this.hitsCount);
        writer.writeInt(this.missesCount);
        writer.writeInt(this.survivalMoney);
        writer.writeIntArray(this.levelFlags);

        writer.writeBooleanArray(this.seenFlags);
        writer.writeInt(this.retries);
        writer.writeInt(this.deaths);
        writer.writeInt(this.bestTime);
        // vibraOn is static, so the vibration setting is saved inside whichever profile is
        // written.
        writer.writeBoolean(SoundManager.vibraOn);
        writer.writeInt(this.lastVersion);
        writer.writeBoolean(this.musicOn);
        writer.writeIntArray(this.achievementFlags);
        writer.writeInt(this.weaponUnlocks);
        writer.writeInt(this.perkUnlocks);
        writer.writeInt(this.extraUnlocks);
        writer.writeInt(this.maxSpent);
        writer.writeIntArray(this.playCounts);
    }

    @Override
    protected void readData(DataReader reader, int version) throws IOException {
        // The first block must be complete in any save; nothing guards it, so a failure here
        // propagates to the caller.
        this.maxLevel = reader.readInt();
        this.maxWorld = reader.readInt();
        // The counts 15 and 24 are fixed here, while the writer loops to each array's length. The
        // two sides only agree while weaponStock has 15 slots and perkStock has 24.
        for (int i = 0; i < 15; i++) {
            this.weaponStock[i] = reader.readInt();
        }

        for (int i = 0; i < 24; i++) {
            this.perkStock[i] = reader.readInt();
        }

        this.money = reader.readInt();
        this.timeLimit = reader.readInt();
        this.lives = reader.readInt();
        // levelStars and levelScores are read to the lengths of the arrays already in the object,
        // 80 each.
        for (int i = 0; i < this.levelStars.length; i++) {
            this.levelStars[i] = reader.readInt();
        }

        for (int i = 0; i < this.levelScores.length; i++) {
            this.levelScores[i] = reader.readInt();
        }

        this.totalScore = reader.readInt();
        // fields below may be absent in older saves
        try {
            // readIntArray supplies the array object, so these arrays take whatever length the
            // reader returns.
            this.totalWeaponUses = reader.readIntArray();
            this.totalPerkUses = reader.readIntArray();
            this.totalKills = reader.readInt();
            this.totalDeaths = reader.readInt();
            this.totalCoins = reader.readInt();
            this.totalDestroyed = reader.readInt();
            this.totalWaves = reader.readInt();
            this.damageDealt = reader.readInt();
            this.totalSpells = reader.readInt();
            this.bestLevelTimes = reader.readIntArray();
            this.recentTimes = reader.readIntArray();
            this.recentCount = reader.readInt();
            this.missedBlasts = reader.readInt();
            this.bombsExploded = reader.readInt();
            this.sessionLosses = reader.readInt();
            this.shots = reader.readInt();
            this.hitsCount = reader.readInt();
            this.missesCount = reader.readInt();
            this.survivalMoney = reader.readInt();
            this.levelFlags = reader.readIntArray();
            this.seenFlags = reader.readBooleanArray();
            this.retries = reader.readInt();
            this.deaths = reader.readInt();
            this.bestTime = reader.readInt();
            // Loading a profile overwrites the static vibration setting shared by the whole
            // program.
            SoundManager.vibraOn = reader.readBoolean();
            this.lastVersion = reader.readInt();
            this.musicOn = reader.readBoolean();
            this.achievementFlags = reader.readIntArray();
            this.weaponUnlocks = reader.readInt();
            this.perkUnlocks = reader.readInt();
            this.extraUnlocks = reader.readInt();
            this.maxSpent = reader.readInt();
            this.playCounts = reader.readIntArray();
        } catch (Exception e) {
            // Reading stops at the first failing field: the fields read before it hold saved
            // values, and the rest keep what they held before the call.
            e.printStackTrace();
        }
    }

    @Override
    protected void copyData(Account account) {
    }

    @Override
    protected void showLink(String title, String message, String source, String message2, String itemType) {
        // Forwards all five arguments unchanged to the menu screen.
        MenuScreen.showLink(title, message, source, message2, itemType);
    }

    // Unlocks achievement 25 once the values recorded within the last 10 seconds add up to 20.
    public void recordEvent(int time, int value) {
        if (!timeTrialDone) {
            int[] event = new int[2];
            event[0] = time;
            event[1] = value;
            // Events are held in the static recentEvents, shared by every profile, and are pruned
            // only when a new event arrives.
            recentEvents.addElement(event);

            int count = recentEvents.size();
            int total = 0;

            // Events more than 10000 older than the new time are removed while the rest are
            // summed; i and count step back after a removal so the element moved into slot i is
            // still checked. Example: values 5, 8 and 9 at times 0, 4000 and 12000 drop the first
            // and total 17; a further 3 at 13000 keeps the others and reaches 20.
            for (int i = 0; i < count; i++) {
                int[] entry = (int[]) recentEvents.elementAt(i);
                if (time - entry[0] > 10000) {
                    recentEvents.removeElementAt(i);
                    i--;
                    count--;
                } else {
                    total += entry[1];
                }
            }

            if (total >= 20) {
                Achievements.unlock(25);
                // Latching the flag makes later calls do nothing until resetSession resets it.
                timeTrialDone = true;
            }
        }
    }

    /**
     * type indexes the 15-slot weaponsGained; a value outside 0..14 throws.
     */
    public void addWeaponsGained(int type, int count) {
        this.weaponsGained[type] += count;
    }

    @Override
    protected void onPurchaseResult(int rewardId, int state, int extra) {
        // Only state 0 grants anything; each reward id maps to a gold amount, a weapon slot
        // (cardIndex) or a perk slot (specialCard), where -1 means none.
        if (state == 0) {
            Screen screen = GameCanvasLoop.getCurrentScreen();
            int goldAmount;
            int cardIndex;
            int specialCard;

            switch (rewardId) {
                case 0:
                    goldAmount = 1000;
                    cardIndex = -1;
                    specialCard = -1;
                    break;
                case 1:
                    goldAmount = 5000;
                    cardIndex = -1;
                    specialCard = -1;
                    break;
                case 2:
                    goldAmount = 25000;
                    cardIndex = -1;
                    specialCard = -1;
                    break;
                case 3:
                    // Id 3 grants one unit of weapon slot 14; ids 4 to 10 grant one unit of perk
                    // slots 17 to 23 in turn.
                    cardIndex = 14;
                    goldAmount = 0;
                    specialCard = -1;
                    break;
                case 4:
                    specialCard = 17;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                case 5:
                    specialCard = 18;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                case 6:
                    specialCard = 19;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                case 7:
                    specialCard = 20;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                case 8:
                    specialCard = 21;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                case 9:
                    specialCard = 22;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                case 10:
                    specialCard = 23;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                case 11:
                    // Id 11 unlocks survival mode, saves the settings and sets refreshSurvival for
                    // code that watches it.
                    MenuScreen.survivalUnlocked = true;
                    Main.saveSettings();
                    refreshSurvival = true;
                    specialCard = -1;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                // This branch clears the ad state and persists it through Main.saveSettings.
                // onClosed runs only if hasAdMob was set before it is cleared.
                case 12: {
                    BannerHooks.onResume();
                    MenuScreen.adActive = false;
                    MenuScreen.adsRemoved = true;
                    if (Main.hasAdMob) {
                        BannerHooks.onClosed();
                    }

                    Main.hasAdMob = false;
                    specialCard = -1;
                    goldAmount = 0;
                    cardIndex = -1;
                    Main.saveSettings();
                    break;
                }
                default:
                    specialCard = -1;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
            }

            // The gold amount is added in three places, the menu total, the running game and the
            // profile, so all three stay in step.
            MenuScreen.money += goldAmount;
            if (screen instanceof MenuScreen) {
                MenuScreen menuScreen = (MenuScreen) screen;
                if (menuScreen.screenId != 48 && menuScreen.screenId != 49 && menuScreen.screenId != 37) {
                    if (menuScreen.parent == Game.current) {
                        Game game = Game.current;
                    }
                }
            }

            // Errors while crediting the running game are swallowed so that the profile update
            // below still happens.
            if (Game.current != null) {
                try {
                    Game.current.coins += goldAmount;
                    if (specialCard != -1) {
                        Game.current.perkCounts[specialCard]++;
                    }

                    if (cardIndex != -1) {
                        Game.current.resourceCounts[cardIndex]++;
                    }
                } catch (Exception ignored) {
                }
            }

            // Credits the static current profile rather than this object.
            current.money += goldAmount;
            if (specialCard != -1) {
                current.perkStock[specialCard]++;
            }

            if (cardIndex != -1) {
                current.weaponStock[cardIndex]++;
            }
        }
    }

    @Override
    protected boolean canPurchase(int rewardId) {
        // Every reward id is accepted.
        return true;
    }

    /**
     * type indexes the 24-slot perksGained; a value outside 0..23 throws.
     */
    public void addPerksGained(int type, int count) {
        this.perksGained[type] += count;
    }

    @Override
    protected void onCredit(int amount, int bonusType, int duration) {
        // Only bonus type 4 credits anything; the amount goes to this profile, the menu total and
        // the running game's coins, and other types are ignored.
        if (bonusType == 4) {
            this.money += amount;
            MenuScreen.money += amount;
            if (Game.current != null) {
                try {
                    Game.current.coins += amount;
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Keeps the best time per level and a rolling list of recent times.
    public void recordLevelTime(int world, int level, int time) {
        // Flat index into the 80-slot arrays with 20 levels per world, so world may be 0..3. For
        // example, world 2, level 5 gives index 45.
        int index = world * 20 + level;
        // A stored value of 0 or less means no time yet; without storing the first time here, the
        // minimum below would keep the 0.
        if (bestLevelTimes[index] <= 0) {
            bestLevelTimes[index] = time;
        }

        bestLevelTimes[index] = Math.min(time, bestLevelTimes[index]);
        // Once all 30 slots are filled, each new time shifts entries 1..29 down one slot and is
        // written to slot 29. recentCount then stays at 30.
        if (this.recentCount == 30) {
            for (int i = 0; i < 29; i++) {
                this.recentTimes[i] = this.recentTimes[i + 1];
            }

            this.recentTimes[29] = time;
        } else {
            this.recentTimes[this.recentCount] = time;
            this.recentCount++;
        }
    }

    /**
     * Sums the last count entries of recentTimes and divides the total by 60000, not by count,
     * with integer division. Example: count 3 over 20000, 25000 and 35000 gives 80000 / 60000 = 1.
     * Returns -1 when fewer than count times are recorded; a count of 0 returns 0.
     */
    public int getAverageTime(int count) {
        int average;
        int total = 0;
        if (count <= this.recentCount) {
            for (int i = this.recentCount - count; i < this.recentCount; i++) {
                total += this.recentTimes[i];
            }

            average = total / 60000;
        } else {
            average = -1;
        }

        return average;
    }

    /**
     * weaponUses counts per session and is cleared by resetSession. totalWeaponUses is the persisted
     * lifetime count and is written to the save.
     */
    public void recordWeaponUse(int type) {
        // type must be 0..14 for weaponUses; totalWeaponUses takes its length from the last load.
        this.weaponUses[type]++;
        this.totalWeaponUses[type]++;
        // Type 7 does not clear noOtherWeaponUsed, but any type clears noWeaponUsed.
        if (type != 7) {
            this.noOtherWeaponUsed = false;
        }

        this.noWeaponUsed = false;
    }

    /**
     * perkUses counts per session and totalPerkUses is persisted. type must be 0..23.
     */
    public void recordPerkUse(int type) {
        // totalPerkUses takes its length from the last load, so after a short read an index can
        // overflow one array and not the other.
        this.perkUses[type]++;
        this.totalPerkUses[type]++;
    }

    @Override
    protected void onActivate() {
        // Makes this profile the one the static helpers and purchase callback update.
        current = this;
    }

    /**
     * Restores every saved field to a new profile's value with freshly built arrays, so code that
     * holds the old arrays no longer sees the profile's values. Per-session fields are left for
     * resetSession.
     */
    public void resetDefaults() {
        this.timeLimit = 100000;
        this.lives = 0;
        this.levelStars = new int[80];
        this.levelScores = new int[80];
        this.weaponStock = new int[]{100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.perkStock = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.retries = 0;
        this.deaths = 0;
        this.bestTime = 0;
        this.maxLevel = 0;
        this.maxWorld = 0;
        this.totalScore = 0;
        this.money = 1500;
        this.survivalMoney = 500;
        this.levelFlags = new int[]{0, 0, 0, 0};
        this.totalWeaponUses = new int[15];
        this.totalPerkUses = new int[24];
        this.totalKills = 0;
        this.totalDeaths = 0;
        this.totalCoins = 0;
        this.totalDestroyed = 0;
        this.totalWaves = 0;
        this.damageDealt = 0;
        this.totalSpells = 0;
        this.bestLevelTimes = new int[80];
        this.recentTimes = new int[30];
        this.recentCount = 0;
        this.seenFlags = new boolean[80];
        this.missedBlasts = 0;
        this.bombsExploded = 0;
        this.sessionLosses = 0;
        this.shots = 0;
        this.hitsCount = 0;
        this.missesCount = 0;
        this.lastVersion = 0;
        this.musicOn = false;
        this.achievementFlags = new int[80];
        this.weaponUnlocks = 0;
        this.perkUnlocks = 0;
        this.extraUnlocks = 0;
        this.maxSpent = 0;
        this.playCounts = new int[80];
    }

    /**
     * Clears per-session counters and flags before a session; saved progress and lifetime totals
     * are left alone.
     */
    public void resetSession() {
        int index;
        // The fixed bounds 15 and 24 match the per-session arrays, which readData never replaces.
        for (index = 0; index < 15; index++) {
            this.weaponUses[index] = 0;
            this.weaponsGained[index] = 0;
        }

        for (index = 0; index < 24; index++) {
            this.perkUses[index] = 0;
            this.perksGained[index] = 0;
        }

        this.attempts = 0;
        this.hits = 0;
        this.misses = 0;
        this.objectsDestroyed = 0;
        this.rewardPending = false;
        this.noOtherWeaponUsed = true;
        this.noWeaponUsed = true;
        fourKillBlast = false;
        sevenKillBlast = false;
        trapKillBlast = false;
        this.chainCount = 0;
        this.chainMax = 0;
        this.skipped = false;
        this.lastChoice = -1;
        this.towerPlaced = false;
        this.towerSold = false;
        this.waveDone = false;
        this.bossDefeated = false;
        this.lifeLost = false;
        this.hasShield = false;
        this.hasSpeed = false;
        this.hasRange = false;
        this.hasFreeze = false;
        this.hasDouble = false;
        this.hasRepair = false;
        this.hasSlow = false;
        this.gameStarted = false;
        this.paused = false;
        this.muted = false;
        this.showHelp = false;
        this.fastForward = false;
        this.autoBuild = false;
        this.towerSelected = false;
        this.upgradeOpen = false;
        this.spellReady = false;
        this.bossWave = false;
        this.waveActive = false;
        this.gameWon = false;
        this.gameLost = false;
        this.dialogOpen = false;
        this.touchHeld = false;
        this.soundOn = false;
        this.vibrateOn = false;
        this.tutorialDone = false;
        this.rewardClaimed = false;
        this.settingsOpen = false;
        this.scoreSaved = false;
        this.levelUnlocked = false;
        this.hintShown = false;
        this.cheatUsed = false;
        this.pausedByUser = false;
        this.adShown = false;
        this.networkBusy = false;
        this.loadingDone = false;
        this.exitRequested = false;
        this.buyOpen = false;
        this.sellOpen = false;
        this.rankUp = false;
        this.newRecord = false;
        this.musicPlaying = false;
        this.alertShown = false;
        this.infoShown = false;
        this.menuOpen = false;
        this.pageDirty = false;
        this.inputLocked = false;
        this.inGame = false;
        // Recomputed from the achievement state, so recordEvent stays off in later sessions once
        // achievement 25 is unlocked.
        timeTrialDone = Achievements.isUnlocked(25);
        // Events from the last session must not count toward the new one's total.
        recentEvents.removeAllElements();
        this.recentUnlocks = 0;
        this.levelBombs = 0;
        this.wasHit = false;
        this.pickedWeaponBonus = false;
        this.specialTileHit = false;
    }

    /**
     * Empties the rolling list of recent times; bestLevelTimes and the rest of the save are
     * untouched.
     */
    public void clearRecentTimes() {
        for (int i = 0; i < 30; i++) {
            this.recentTimes[i] = 0;
            this.recentCount = 0;
        }
    }

    /**
     * These per-session counters are zeroed by resetSession and are not written to the save.
     */
    public void incrementAttempts() {
        this.attempts++;
    }

    public void incrementHits() {
        this.hits++;
    }

    public void incrementMisses() {
        this.misses++;
    }

    public void incrementDestroyed() {
        this.objectsDestroyed++;
    }

    /** The campaign board is the profile's total score, so the local table ranks profiles by it. */
    @Override
    public int getScore(String board) {
        // Any other board name falls through to the Account implementation.
        return "campaign".equals(board) ? totalScore : super.getScore(board);
    }

    /** The address of social network 1 or 2 from the settings (SOCIAL1_URL, SOCIAL2_URL), null when none is set. */
    String socialUrl(int network) {
        return LocalizedStrings.getString("SOCIAL" + network + "_URL");
    }

    /**
     * Like socialUrl, each of these returns the LocalizedStrings value for one fixed key.
     */
    String forumUrl() {
        return LocalizedStrings.getString("FORUM_URL");
    }

    String moreGamesUrl() {
        return LocalizedStrings.getString("MOREGAMES_URL");
    }

    String supportUrl() {
        return LocalizedStrings.getString("SUPPORT_URL");
    }
}
