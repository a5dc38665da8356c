package unnamed;

import com.jalrorel.sdk.android.ag;
import com.jalrorel.sdk.android.mb;
import com.jalrorel.sdk.android.ng;

import java.io.IOException;
import java.util.Vector;

public class GameData extends ng {

    /* ------------------------------------------------------------------ */
    /*  Static state and tables                                           */
    /* ------------------------------------------------------------------ */

    public static boolean finished = false;

    public static GameData instance = null;
    static boolean initialized = false;

    static final int[] levelCosts = {
        20, 10, 5, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    static final int[] buildTimes = {
        0, 240, 165, 195, 60, 75, 90, 40, 100, 90, 90, 110, 125, 100
    };

    static final int[] levelMultipliers = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    static final int[] unitPrices = {
        65, 115, 75, 140, 85, 70, 80, 150, 25, 40, 35, 65, 30, 30, 450, 150, 180
    };

    static final int[] towerCosts = {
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

    static int eventCount = 0;
    static int eventTotal = 0;
    static boolean eventsReady = false;

    /* ------------------------------------------------------------------ */
    /*  Instance fields                                                   */
    /* ------------------------------------------------------------------ */

    int coordX;
    int coordY;
    int timeLimit = 100000;
    int lives = 0;
    int[] levelStars = new int[80];
    int[] levelScores = new int[80];
    int[] unlockedUpgrades = {50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] towerCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int retries = 0;
    int deaths = 0;
    int bestTime = 0;
    int worldIndex = 0;
    int difficulty = 0;
    int score = 0;
    int pendingBonus = 0;
    int gold = 1500;
    int maxGold = 500;
    int streak = 0;
    int[] levelFlags = {0, 0, 0, 0};
    int[] unitUses = new int[15];
    int[] enemyHits = new int[24];
    int[] towerTotals = new int[15];
    int[] unitTotals = new int[24];
    int attempts = 0;
    int hits = 0;
    int misses = 0;
    int deathCount = 0;
    boolean rewardPending = false;
    boolean noUnitUse = true;
    boolean noGlobalUse = true;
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
    int[] unitKills = new int[15];
    int[] enemyKills = new int[24];
    int totalKills = 0;
    int totalDeaths = 0;
    int totalCoins = 0;
    int totalTowers = 0;
    int totalWaves = 0;
    int totalUpgrades = 0;
    int totalSpells = 0;
    int[] highScores = new int[80];
    int[] recentTimes = new int[30];
    int recentCount = 0;
    boolean[] seenFlags = new boolean[80];
    int sessionsPlayed = 0;
    int sessionWins = 0;
    int sessionLosses = 0;
    int shots = 0;
    int hitsCount = 0;
    int missesCount = 0;
    int lastVersion = 0;
    boolean musicOn = false;
    int[] achievementFlags = new int[80];
    boolean wavesSkipped = false;
    boolean pauseLocked = false;
    boolean bonusCoins = false;
    boolean timeTrialDone = false;

    /* ------------------------------------------------------------------ */
    /*  Constructor                                                       */
    /* ------------------------------------------------------------------ */

    public GameData() {
        // This overrides the field initializers. A new object starts with unlockedUpgrades[0] at
        // 100, not the 50 in the field declaration.
        resetDefaults();
    }

    /**
     * Reads and changes the static instance, which p() must have set. Difficulties 1 to 3 add
     * resources and gold; any other value adds nothing.
     */
    static void applyDifficultyBonus(Game game) {
        switch (instance.difficulty) {
            case 1:
                game.resourceCounts[1] += 50;
                instance.gold += 500;
                break;
            case 2:
                game.resourceCounts[1] += 50;
                game.resourceCounts[2] += 25;
                instance.gold += 1000;
                break;
            case 3:
                game.resourceCounts[2] += 50;
                game.resourceCounts[1] += 50;
                instance.gold += 1000;
                break;
            default:
                break;
        }
    }

    /**
     * Both the running game's slot 1 and the saved upgrade slot 1 get +5, so the two stay in step.
     */
    static void applyMinorBonus(Game game) {
        game.resourceCounts[1] += 5;
        instance.unlockedUpgrades[1] += 5;
    }

    @Override
    protected void a(ag writer) throws IOException {
        writer.writeInt(this.worldIndex);

        int i;
        writer.writeInt(this.difficulty);
        for (i = 0; i < this.unlockedUpgrades.length; i++) {
            writer.writeInt(this.unlockedUpgrades[i]);
        }

        for (i = 0; i < this.towerCounts.length; i++) {
            writer.writeInt(this.towerCounts[i]);
        }

        writer.writeInt(this.gold);
        writer.writeInt(this.timeLimit);
        writer.writeInt(this.lives);

        for (i = 0; i < this.levelStars.length; i++) {
            writer.writeInt(this.levelStars[i]);
        }

        for (i = 0; i < this.levelScores.length; i++) {
            writer.writeInt(this.levelScores[i]);
        }

        writer.writeInt(this.score);

        writer.a(this.unitKills);
        writer.a(this.enemyKills);
        writer.writeInt(this.totalKills);
        writer.writeInt(this.totalDeaths);
        writer.writeInt(this.totalCoins);
        writer.writeInt(this.totalTowers);
        writer.writeInt(this.totalWaves);
        writer.writeInt(this.totalUpgrades);
        writer.writeInt(this.totalSpells);
        writer.a(this.highScores);
        writer.a(this.recentTimes);
        writer.writeInt(this.recentCount);
        writer.writeInt(this.sessionsPlayed);
        writer.writeInt(this.sessionWins);
        writer.writeInt(this.sessionLosses);
        writer.writeInt(this.shots);
        writer.writeInt(this.hitsCount);
        writer.writeInt(this.missesCount);
        writer.writeInt(this.maxGold);
        writer.a(this.levelFlags);

        writer.a(this.seenFlags);
        writer.writeInt(this.retries);
        writer.writeInt(this.deaths);
        writer.writeInt(this.bestTime);
        // This writes the shared SoundManager flag, not a field of this object. Loading sets that
        // static flag back.
        writer.writeBoolean(SoundManager.enabled);
        writer.writeInt(this.lastVersion);
        writer.writeBoolean(this.musicOn);
        writer.a(this.achievementFlags);
    }

    @Override
    protected void a(mb reader, int version) throws IOException {
        this.worldIndex = reader.readInt();
        this.difficulty = reader.readInt();
        // The counts 15 and 24 are fixed here, while the writer loops to each array's length. The
        // two sides only agree while unlockedUpgrades has 15 slots and towerCounts has 24.
        for (int i = 0; i < 15; i++) {
            this.unlockedUpgrades[i] = reader.readInt();
        }

        for (int i = 0; i < 24; i++) {
            this.towerCounts[i] = reader.readInt();
        }

        this.gold = reader.readInt();
        this.timeLimit = reader.readInt();
        this.lives = reader.readInt();
        for (int i = 0; i < this.levelStars.length; i++) {
            this.levelStars[i] = reader.readInt();
        }

        for (int i = 0; i < this.levelScores.length; i++) {
            this.levelScores[i] = reader.readInt();
        }

        this.score = reader.readInt();
        // fields below may be absent in older saves
        try {
            this.unitKills = reader.d();
            this.enemyKills = reader.d();
            this.totalKills = reader.readInt();
            this.totalDeaths = reader.readInt();
            this.totalCoins = reader.readInt();
            this.totalTowers = reader.readInt();
            this.totalWaves = reader.readInt();
            this.totalUpgrades = reader.readInt();
            this.totalSpells = reader.readInt();
            this.highScores = reader.d();
            this.recentTimes = reader.d();
            this.recentCount = reader.readInt();
            this.sessionsPlayed = reader.readInt();
            this.sessionWins = reader.readInt();
            this.sessionLosses = reader.readInt();
            this.shots = reader.readInt();
            this.hitsCount = reader.readInt();
            this.missesCount = reader.readInt();
            this.maxGold = reader.readInt();
            this.levelFlags = reader.d();
            // seenFlags is read with c(), matching the boolean-array write; the int arrays use
            // d().
            this.seenFlags = reader.c();
            this.retries = reader.readInt();
            this.deaths = reader.readInt();
            this.bestTime = reader.readInt();
            SoundManager.enabled = reader.readBoolean();
            this.lastVersion = reader.readInt();
            this.musicOn = reader.readBoolean();
            this.achievementFlags = reader.d();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void a(ng account) {
    }

    @Override
    protected void a(String title, String message, String source, String message2, String itemType) {
        MenuScreen.showLinkDialog(title, message, source, message2, itemType);
    }

    // Unlocks achievement 25 once the values recorded within the last 10 seconds add up to 20.
    public void recordEvent(int time, int value) {
        if (!timeTrialDone) {
            int[] event = new int[2];
            event[0] = time;
            event[1] = value;
            recentEvents.addElement(event);

            int count = recentEvents.size();
            int total = 0;

            for (int i = 0; i < count; i++) {
                int[] entry = (int[]) recentEvents.elementAt(i);
                // Removing at i shifts later entries down one slot. The i-- and count--
                // adjustments make sure the entry that moves into slot i is still examined.
                if (time - entry[0] > 10000) {
                    recentEvents.removeElementAt(i);
                    i--;
                    count--;
                } else {
                    total += entry[1];
                }
            }

            // Once this fires, timeTrialDone blocks further recording until resetSession reloads
            // it from the achievement state.
            if (total >= 20) {
                Achievements.unlock(25);
                timeTrialDone = true;
            }
        }
    }

    /**
     * type indexes the 15-slot towerTotals; a value outside 0..14 throws.
     */
    public void addTowerCount(int type, int count) {
        this.towerTotals[type] += count;
    }

    @Override
    protected void c(int rewardId, int state, int extra) {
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
                    // This branch grants no gold or card. It sets the unlock flag and saves the
                    // settings at once.
                    MenuScreen.unlockAll = true;
                    Main.saveSettings();
                    finished = true;
                    specialCard = -1;
                    goldAmount = 0;
                    cardIndex = -1;
                    break;
                // This branch clears the ad state and persists it through Main.saveSettings.
                // onInit runs only if hasAdMob was set before it is cleared.
                case 12: {
                    EmptyHooks.onResume();
                    MenuScreen.adShown = false;
                    MenuScreen.exitRequested = true;
                    if (Main.hasAdMob) {
                        EmptyHooks.onInit();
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

            // The gold is added to several independent totals: the menu money, a running game's
            // bonusGold, and this save's gold.
            MenuScreen.money += goldAmount;
            if (screen instanceof MenuScreen) {
                MenuScreen menuScreen = (MenuScreen) screen;
                // Screens 48, 49 and 37 get the campaign bonus and the card counters. Other menu
                // screens get nothing here.
                if (menuScreen.screenId != 48 && menuScreen.screenId != 49 && menuScreen.screenId != 37) {
                    if (menuScreen.parentScreen == Game.instance) {
                        Game game = Game.instance;
                    }
                } else {
                    if (MenuScreen.isCampaign) {
                        Game.instance.bonusGold += goldAmount;
                    }

                    if (specialCard != -1) {
                        MenuScreen.survivalCounts[specialCard]++;
                    }

                    if (cardIndex != -1) {
                        MenuScreen.waveCounts[cardIndex]++;
                    }
                }
            }

            if (Game.instance != null) {
                // Any exception while updating the running game is ignored, so the save-data
                // updates below still happen.
                try {
                    Game.instance.bonusGold += goldAmount;
                    if (specialCard != -1) {
                        Game.instance.enemyCounts[specialCard]++;
                    }

                    if (cardIndex != -1) {
                        Game.instance.resourceCounts[cardIndex]++;
                    }
                } catch (Exception ignored) {
                }
            }

            // This uses the static instance rather than this, so p() must already have run.
            instance.gold += goldAmount;
            if (specialCard != -1) {
                instance.towerCounts[specialCard]++;
            }

            if (cardIndex != -1) {
                instance.unlockedUpgrades[cardIndex]++;
            }
        }
    }

    @Override
    protected boolean c(int rewardId) {
        return true;
    }

    /**
     * type indexes the 24-slot unitTotals; a value outside 0..23 throws.
     */
    public void addUnitCount(int type, int count) {
        this.unitTotals[type] += count;
    }

    @Override
    protected void d(int amount, int bonusType, int duration) {
        if (bonusType == 4) {
            this.gold += amount;
            MenuScreen.money += amount;
            if (Game.instance != null) {
                try {
                    Game.instance.bonusGold += amount;
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Keeps the best time per level and a rolling list of recent times.
    public void recordLevelTime(int tower, int level, int time) {
        // Flat index into the 80-slot arrays with 20 levels per tower, so tower may be 0..3. For
        // example, tower 2, level 5 gives index 45.
        int index = tower * 20 + level;
        // A slot of 0 or less counts as empty, so the first time is stored directly. The min below
        // only lowers it after that.
        if (highScores[index] <= 0) {
            highScores[index] = time;
        }

        highScores[index] = Math.min(time, highScores[index]);
        // Once recentCount reaches 29, each new time shifts entries 1..29 down one slot and is
        // written to slot 29. recentCount then stays at 29.
        if (this.recentCount == 29) {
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
     * Sums the newest count entries and divides the total by 60000, not by count. For example,
     * entries totalling 180000 give 3. The method returns -1 when fewer than count times are
     * recorded.
     */
    public int getAverageTime(int count) {
        int average;
        int total = 0;
        if (count <= this.recentCount) {
            for (int i = this.recentCount - count; i < this.recentCount; i++) {
                total += this.recentTimes[i];
            }

            // Integer division truncates, so totals under 60000 give 0.
            average = total / 60000;
        } else {
            average = -1;
        }

        return average;
    }

    /**
     * unitUses counts per session and is cleared by resetSession. unitKills is the persisted
     * lifetime count and is written to the save.
     */
    public void recordUnitUse(int type) {
        this.unitUses[type]++;
        this.unitKills[type]++;
        // Type 7 does not clear noUnitUse, but any type clears noGlobalUse.
        if (type != 7) {
            this.noUnitUse = false;
        }

        this.noGlobalUse = false;
    }

    /**
     * enemyHits counts per session and enemyKills is persisted. type must be 0..23.
     */
    public void recordEnemyKill(int type) {
        this.enemyHits[type]++;
        this.enemyKills[type]++;
    }

    @Override
    protected void p() {
        instance = this;
    }

    /**
     * Restores only the persisted fields. Per-session counters and flags are handled by
     * resetSession.
     */
    public void resetDefaults() {
        this.timeLimit = 100000;
        this.lives = 0;
        this.levelStars = new int[80];
        this.levelScores = new int[80];
        this.unlockedUpgrades = new int[]{100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.towerCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.retries = 0;
        this.deaths = 0;
        this.bestTime = 0;
        this.worldIndex = 0;
        this.difficulty = 0;
        this.score = 0;
        this.gold = 1500;
        this.maxGold = 500;
        this.levelFlags = new int[]{0, 0, 0, 0};
        this.unitKills = new int[15];
        this.enemyKills = new int[24];
        this.totalKills = 0;
        this.totalDeaths = 0;
        this.totalCoins = 0;
        this.totalTowers = 0;
        this.totalWaves = 0;
        this.totalUpgrades = 0;
        this.totalSpells = 0;
        this.highScores = new int[80];
        this.recentTimes = new int[30];
        this.recentCount = 0;
        this.seenFlags = new boolean[80];
        this.sessionsPlayed = 0;
        this.sessionWins = 0;
        this.sessionLosses = 0;
        this.shots = 0;
        this.hitsCount = 0;
        this.missesCount = 0;
        this.lastVersion = 0;
        this.musicOn = false;
        this.achievementFlags = new int[80];
    }

    /**
     * Clears per-session counters and flags only. Persisted totals, gold and the records are not
     * touched.
     */
    public void resetSession() {
        int index;
        for (index = 0; index < 15; index++) {
            this.unitUses[index] = 0;
            this.towerTotals[index] = 0;
        }

        for (index = 0; index < 24; index++) {
            this.enemyHits[index] = 0;
            this.unitTotals[index] = 0;
        }

        this.attempts = 0;
        this.hits = 0;
        this.misses = 0;
        this.deathCount = 0;
        this.rewardPending = false;
        this.noUnitUse = true;
        this.noGlobalUse = true;
        wavesSkipped = false;
        pauseLocked = false;
        bonusCoins = false;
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
        // timeTrialDone is reloaded from the achievement, so recordEvent stays inert after
        // achievement 25 has been unlocked.
        timeTrialDone = Achievements.isUnlocked(25);
        recentEvents.removeAllElements();
    }

    /**
     * Resets both the recent-time list and its count, so getAverageTime returns -1 until new times
     * are recorded.
     */
    public void clearRecentTimes() {
        for (int i = 0; i < 30; i++) {
            this.recentTimes[i] = 0;
            this.recentCount = 0;
        }
    }

    public void incrementAttempts() {
        this.attempts++;
    }

    public void incrementHits() {
        this.hits++;
    }

    public void incrementMisses() {
        this.misses++;
    }

    public void incrementDeaths() {
        this.deathCount++;
    }
}
