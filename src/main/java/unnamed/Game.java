package unnamed;

import java.io.IOException;
import java.util.Vector;

import com.jalrorel.sdk.android.AbstractGraphics;
import com.jalrorel.sdk.android.Account;
import com.jalrorel.sdk.android.Assets;
import com.jalrorel.sdk.android.Image;

/**
 * The running level: the board (tiles, cell effects, floor marks, items and flags), the objects
 * registered in each cell, the player and the enemies placed from the level file, the goal of the
 * level and what ends it. Layer 0 holds ground objects, layer 1 the actors, bombs and blasts,
 * layer 2 the effects drawn over them. The level clock, clock, counts ms since the level started.
 *
 * A level file is plain text: header lines "key values" (mode, time, waves, collect, wall, tip),
 * then "map" and one line per board row, one character per cell (see load).
 */
public class Game extends Screen {
	/** The running level; each new level sets it. */
	static Game current;

	// Layout metrics for the HUD and panels; ScreenSetup sets them per screen tier, larger screens
	// keep these values.
	static int hudHeight = 31, hudPadding = 21, rowHeight = 43, mainWidth = 196, mainCenterX = 216, mainRight = 196;
	static int sideWidth = 243, panelHeight = 150, boardWidth = 576, borderSize = 16, buttonWidth = 111, buttonPadding = 16;
	static int iconSize = 33, iconGap = 76, boardPixelWidth = 364, boardPixelHeight = 315, cellPad = 57, linePad = 15;
	static int labelWidth = 172, labelHeight = 43, topOffset = 248, shiftY, maxItems = 8, rowsVisible = 4, columnsVisible = 3, gridGap = 4;

	// Times in ms: frozen in a pit or a web, trapped by a bonus, a bomb's fuse, the time a mystery
	// box adds, and how long painted cells last.
	static final int PIT_DELAY = 3000, PORTAL_DELAY = 2000;
	static int freezeTime = 3000, bombFuse = 2500, tickLength = 10000;
	static final int EFFECT_TIME = 10000, WAVE_PAUSE = 2000, BANNER_TIME = 3000;
	// Damage per second in thousandths of a health point on acid and napalm cells; speed kept on
	// slow cells, in percent.
	static final int SLOW_COST = 10000, STICKY_COST = 20000, SLOW_PERCENT = 50;
	/** Milliseconds per tile, indexed by the speed levels below. */
	static int[] speeds = { 600, 400, 300, 250 };
	static int slowSpeed = 0, normalSpeed = 1, speedFast = 2, speedShielded = 3;
	/** Milliseconds per tile of a sliding bomb, by bombLevel. */
	static int[] bombLifetimes = { 150 };
	/**
	 * Index into bombLifetimes, which has one entry, so only 0 is valid.
	 */
	static int bombLevel;
	/** Milliseconds per tile of a fly swarm, by world. */
	static int[] swarmTileTimes = { 900, 800, 700, 600 };
	/** Score of a floor mark, a breakable tile and a barrel that a blast clears: a cleared board reaches the level's target. */
	static int cellScore = 50, tileScore = 100, specialTileScore = 300;
	/** Head start, in ms of animation, of the blast set off by special tiles 1024..1027. */
	static int[] specialTileValues = { 0, 100, 200, 300 };
	/** Kind of each tile id: 0 floor, 1 wall, 2 breakable, 6 low (blasts and bombs pass it). */
	static int[] tileTypes = { 0, 1, 2, 6 };
	/** Level number (world * 20 + stage) from which each weapon and perk is sold and found. */
	static int[] weaponUnlockLevels = { 0, 2, 6, 10, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40 };
	static int[] perkUnlockLevels = { 0, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31 };
	/** Item ids on the board that give each weapon and each perk. */
	static int[] weaponItems = { 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73 };
	static int[] perkItems = { 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56 };
	/** Index in tileImages of the tile that fills what the moving wall has passed, by world. */
	static int[] themeTileIds = { 4, 12, 20, 28 };

	static SpriteNode[] bombAnims;
	static SpriteNode explosionAnim, blastSprite, hudIcon, trapSprite, baseImage;
	static FrameGrid deathFrames, hurtSprites, rayFrames;
	static FrameGrid[] deathGrids;
	/** Artefact sprites by world and artefact (item id - 1000). */
	static SpriteNode[][] artefactSprites;
	/** Screen spots of the tutorial pointer: the player, and the weapon panel. */
	static int hintX, hintY, panelX, panelY;

	private int columnCount, rowCount;
	int[][] tiles;
	private byte[][] cells;
	private int[][] cellEnds;
	private short[][] marks;
	private byte[][] flags;
	private short[][] items;
	int[][] itemCounts;
	boolean[][] lockedCells;
	Creature[][][] cellObjects;
	// search buffers shared by the enemies' path finding
	boolean[][] dangerZone;
	short[][] pathCosts;
	byte[][] pathDirs;
	LongHeap pathQueue;

	BomberPlayer player;
	Creature focusCreature;
	int baitX, baitY, goalX, goalY;
	int score, money, coins;
	/** Perks used in this level. */
	int spellCount;
	int enemyCount, bossCount, threatLevel;
	boolean massKill, slowMode, tracksEvents;
	/** True for a campaign level: the player's death fails it; in survival it ends the run. */
	boolean failOnDeath;
	/** Level kind, the index of its hint text: 0 kill all, 1 artefacts, 2 runner, 3 wall, 4 exit, 5 waves, 6 cash, 7 survival. */
	int mode;
	/**
	 * Starts at -WAVE_PAUSE so the first wave can spawn at clock 0.
	 */
	int waveIndex, waveStartTime = -WAVE_PAUSE;
	/** Enemy count and tier of each wave. */
	int[][] waves;
	private int wavesSpawned;
	int dialogState = -1;
	boolean dialogSkippable;
	private String dialogText;
	int enemiesFrozenUntil;
	int viewX, viewY, viewWidth, viewHeight;
	private int viewPixelX, viewPixelY;
	int offsetX, offsetY;
	/** 0 normal; 3 and 4 while a guided bomb or a nuke waits for its target cell. */
	int inputMode;
	int touchKey, lastTouchTime = -1000, lastRewardTime = -10000;
	private int aimX, aimY;
	int worldIndex, stageIndex, levelIndex;
	int exitIndex = -1, exitX, exitY;
	/** The level's own weapon (15) and perk (24) stock. */
	int[] resourceCounts, perkCounts;
	int collected, collectTarget;
	/** Time left in ms, or -1 when the level has no time limit. */
	int timeLeft = -1;
	int themeIndex;
	Image[] tileImages;
	/** Time the moving wall takes to cross the board, in ms. */
	int scrollTime;
	private boolean ended;
	private int[][] tips = new int[0][];
	private int tipIndex;

	/** A campaign level, from the file "/l<world*20+stage>.bom". */
	public Game(int stage, int world) {
		this(world, stage, "/l" + (world * 20 + stage) + ".bom", true);
	}

	/** A survival run of the world GameData.current.world, from the given file. */
	public Game(String file) {
		this(GameData.current.world, 0, "/" + file, false);
	}

	private Game(int world, int stage, String file, boolean campaign) {
		super(3);
		// Set first: objects built during load, such as Fountain, read Game.current.
		current = this;
		GameData.current.resetSession();
		worldIndex = themeIndex = world;
		stageIndex = stage;
		// Campaign levels take slots 0..79; survival uses 80 + world, past the 80 campaign slots.
		levelIndex = campaign ? world * 20 + stage : 80 + world;
		failOnDeath = tracksEvents = campaign;
		offsetY = hudHeight;
		// Clones, so spending during the level leaves the saved stock alone until completeLevel
		// stores these arrays.
		resourceCounts = (int[]) GameData.current.weaponStock.clone();
		perkCounts = (int[]) GameData.current.perkStock.clone();
		// Statics left by the previous level are cleared before units of this one are made.
		Unit.followTarget = null;
		Unit.activePathBudget = 0;
		// The map must contain 'P': updateView below and load itself use player.
		load(file);
		loadSprites();
		dialogState = 2;
		dialogSkippable = true;
		dialogText = Texts.get(Texts.hintKeys[mode]);
		updateView();
	}

	/** Builds the shared sprites of every level; Main.run calls it once, after the sprite sizes are read. */
	static void init() {
		hudIcon = SpriteNode.getCached(4);
		deathFrames = new FrameGrid(SpriteNode.getCached(16), 4, 1);
		hurtSprites = new FrameGrid(SpriteNode.getCached(17), 6, 1);
		rayFrames = new FrameGrid(SpriteNode.getCached(18), 3, 1);
		trapSprite = SpriteNode.getCached(19);
		bombAnims = new SpriteNode[7];
		for (int k = 0; k < bombAnims.length; k++) {
			bombAnims[k] = SpriteNode.createFrames(new FrameGrid(SpriteNode.getCached(20 + k), 2, 1), new int[] { 0, 1 }, 500);
		}
		explosionAnim = SpriteNode.createFrames(new FrameGrid(SpriteNode.getCached(27), 4, 1), new int[] { 0, 1, 2, 3 }, 400);
		blastSprite = SpriteNode.createFrames(new FrameGrid(SpriteNode.getCached(28), 4, 1), new int[] { 0, 1, 2, 3 }, 400);
		baseImage = SpriteNode.getCached(29);
		deathGrids = new FrameGrid[26];
		for (int k = 0; k < deathGrids.length; k++) {
			deathGrids[k] = new FrameGrid(SpriteNode.getCached(150 + k), 5, 1);
		}
		artefactSprites = new SpriteNode[4][10];
		for (int w = 0; w < 4; w++) {
			for (int k = 0; k < 10; k++) {
				artefactSprites[w][k] = SpriteNode.getCached(400 + w * 10 + k);
			}
		}
	}

	/** Drops what the level holds on to once it is left for the menu. */
	static void releaseResources() {
		Unit.followTarget = null;
		if (current != null) {
			current.tileImages = null;
			// enemies stop searching once the buffers are gone
			current.pathQueue = null;
		}
	}

	/** Sprite of an item id: artefacts from artefactSprites, the others from the sprite cache. */
	static SpriteNode itemSprite(int id) {
		return id >= 1000 ? artefactSprites[current.worldIndex][id - 1000] : SpriteNode.getCached(220 + id % 100);
	}

	/**
	 * Map characters: '#' wall, 'x' breakable, '~' water, 'o' explosive barrel, 'P' the player,
	 * '0'..'3' an enemy of that tier and 'a'..'d' its weak variant, 'B' the world's boss, 'R' the
	 * runner and 'G' its goal, 'E' the exit, 'A' an artefact, '$' and 'c' cash, '?' a mystery box,
	 * 'F' the fountain, 'f' a fly swarm, 'p' a pit, 'm' mud, '+' a floor mark; others are floor.
	 */
	private void load(String file) {
		String text;
		try {
			text = new String(Assets.readBytes(file), "UTF-8");
		} catch (IOException e) {
			throw new IllegalArgumentException("no level " + file);
		}
		// Accepts both \n and \r\n line ends.
		String[] lines = text.split("\r?\n");
		Vector rows = new Vector();
		Vector tipList = new Vector();
		int[][] waveList = new int[2][0];
		int wallTime = 0;
		collectTarget = -1;
		boolean inMap = false;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			// After "map", every non-empty line is a board row, including lines that look like
			// header keys.
			if (inMap) {
				if (line.length() > 0) {
					rows.addElement(line);
				}
				continue;
			}
			// Unknown keys and blank lines match nothing and are skipped.
			String[] words = line.split(" +");
			if (words[0].equals("map")) {
				inMap = true;
			} else if (words[0].equals("mode")) {
				mode = Integer.parseInt(words[1]);
			} else if (words[0].equals("time")) {
				// time and wall are given in seconds and stored in ms.
				timeLeft = Integer.parseInt(words[1]) * 1000;
			} else if (words[0].equals("collect")) {
				collectTarget = Integer.parseInt(words[1]);
			} else if (words[0].equals("wall")) {
				wallTime = Integer.parseInt(words[1]) * 1000;
			} else if (words[0].equals("tip")) {
				tipList.addElement(new int[] { Integer.parseInt(words[1]), Integer.parseInt(words[2]) });
			} else if (words[0].equals("waves")) {
				// each wave is "count/tier"
				waveList = new int[2][words.length - 1];
				for (int w = 1; w < words.length; w++) {
					String[] wave = words[w].split("/");
					// "waves 3/0 5/1" gives counts {3, 5} and tiers {0, 1}.
					waveList[0][w - 1] = Integer.parseInt(wave[0]);
					waveList[1][w - 1] = Integer.parseInt(wave[1]);
				}
			}
		}
		waves = waveList;
		tips = new int[tipList.size()][];
		tipList.copyInto(tips);
		rowCount = rows.size();
		// Width comes from the first row; a map with no rows throws here.
		columnCount = ((String) rows.elementAt(0)).length();
		tiles = new int[columnCount][rowCount];
		cells = new byte[columnCount][rowCount];
		cellEnds = new int[columnCount][rowCount];
		marks = new short[columnCount][rowCount];
		flags = new byte[columnCount][rowCount];
		items = new short[columnCount][rowCount];
		itemCounts = new int[columnCount][rowCount];
		lockedCells = new boolean[columnCount][rowCount];
		// Four slots per cell to start; placeCreature grows a full cell.
		cellObjects = new Creature[columnCount][rowCount][4];
		dangerZone = new boolean[columnCount][rowCount];
		pathCosts = new short[columnCount][rowCount];
		pathDirs = new byte[columnCount][rowCount];
		pathQueue = new LongHeap(columnCount * rowCount * 4);
		Vector actors = new Vector();
		int artefacts = 0;
		int runnerX = -1, runnerY = -1;
		goalX = goalY = -1;
		for (int r = 0; r < rowCount; r++) {
			String row = (String) rows.elementAt(r);
			for (int c = 0; c < columnCount; c++) {
				// Rows shorter than the first are padded with wall; characters past its width are
				// ignored.
				char ch = c < row.length() ? row.charAt(c) : '#';
				marks[c][r] = -1;
				items[c][r] = -1;
				itemCounts[c][r] = 1;
				switch (ch) {
				case '#': tiles[c][r] = 1; break;
				case 'x': tiles[c][r] = 2; break;
				case '~': tiles[c][r] = 3; break;
				// Barrels get ids 1024..1027 by position: c 5, r 2 gives 1027.
				case 'o': tiles[c][r] = 1024 + (c + r) % 4; break;
				case 'p': cells[c][r] = 5; break;
				case 'm': flags[c][r] = 1; break;
				case '+': marks[c][r] = 0; break;
				case '$': items[c][r] = 16; break;
				case 'c': items[c][r] = 100; break;
				// Artefacts are numbered in reading order from 1000; artefactSprites holds 10 per
				// world.
				case 'A': items[c][r] = (short) (1000 + artefacts++); break;
				case 'E':
					// Only one exit is kept: a later 'E' replaces the coordinates of an earlier
					// one, as with 'G', 'R' and 'P'.
					exitIndex = 0;
					exitX = c;
					exitY = r;
					lockedCells[c][r] = true;
					break;
				case 'G':
					goalX = c;
					goalY = r;
					break;
				case 'R':
					runnerX = c;
					runnerY = r;
					break;
				case 'P':
					player = new BomberPlayer(this, c, r);
					focusCreature = player;
					lockedCells[c][r] = true;
					break;
				case '.':
				case ' ':
					break;
				default:
					// Actors are placed after the whole map is read, so they see every tile and
					// the player.
					actors.addElement(new int[] { ch, c, r });
				}
			}
		}
		// The player is the first object added to layer 1.
		addObject(1, player);
		for (int i = 0; i < actors.size(); i++) {
			int[] a = (int[]) actors.elementAt(i);
			placeActor((char) a[0], a[1], a[2]);
		}
		if (runnerX >= 0) {
			// the runner heads for the goal cell; killing it wins, its arrival loses
			Unit runner = new Unit(this, new int[] { 13, 22, 23, 24 }[worldIndex], runnerX, runnerY, 40, 0, slowSpeed, 0, 0, 0, false, 30, 100, false);
			runner.waypoints = new int[][] { { goalX }, { goalY } };
			Unit.followTarget = runner;
			addObject(1, runner);
		}
		// A "collect" line overrides this; without it, mode 1 needs every artefact on the map.
		if (collectTarget < 0) {
			collectTarget = mode == 1 ? artefacts : 0;
		}
		if (wallTime > 0) {
			scrollTime = wallTime;
			addObject(0, new MovingWall(0));
		}
		// When the selected weapon has no stock, this settles on the lowest index that has some.
		for (int w = 0; w < resourceCounts.length; w++) {
			if (resourceCounts[player.weaponIndex] == 0 && resourceCounts[w] > 0) {
				player.weaponIndex = w;
			}
		}
	}

	private void placeActor(char ch, int c, int r) {
		// Characters matched nowhere are ignored.
		if (ch >= '0' && ch <= '3') {
			addObject(1, Unit.create(ch - '0', c, r, false));
		} else if (ch >= 'a' && ch <= 'd') {
			addObject(1, Unit.create(ch - 'a', c, r, true));
		} else if (ch == 'B') {
			addObject(1, new Unit(this, new int[] { 2, 5, 8, 11 }[worldIndex], c, r, 150, 30, slowSpeed, 1, 4, 2, false, 100, 6, false));
		} else if (ch == '?') {
			addObject(1, new MysteryBox(c, r, 37, 50));
		} else if (ch == 'F') {
			addObject(1, new Fountain(c, r, 0));
		} else if (ch == 'f') {
			addObject(2, new ParticleEffect(this, c, r, 1));
		}
	}

	/** Marks every sprite the level draws and loads the marked images. */
	private void loadSprites() {
		int[] fixed = { 3, 4, 5, 15, 16, 17, 18, 19, 27, 28, 29, 30, 77, 78, 80, 105, 106, 132, 133, 134, 135 };
		for (int i = 0; i < fixed.length; i++) {
			SpriteNode.ensureLoaded(SpriteNode.getCached(fixed[i]));
		}
		for (int k = 0; k < 7; k++) {
			SpriteNode.ensureLoaded(SpriteNode.getCached(20 + k));
		}
		for (int k = 0; k < 26; k++) {
			SpriteNode.ensureLoaded(SpriteNode.getCached(150 + k));
			// Without unitTypes only the death sprites are marked.
			if (Unit.unitTypes != null) {
				SpriteNode.ensureLoaded(Unit.unitTypes[k].node);
			}
		}
		for (int k = 0; k < 8; k++) {
			SpriteNode.ensureLoaded(SpriteNode.getCached(180 + themeIndex * 8 + k));
		}
		for (int k = 0; k < 80; k++) {
			SpriteNode.ensureLoaded(SpriteNode.getCached(220 + k));
		}
		for (int k = 0; k < 10; k++) {
			SpriteNode.ensureLoaded(artefactSprites[themeIndex][k]);
		}
		SpriteNode.loadPendingResources(true);
		// Room for 4 themes of 8 tiles; only this theme's slots are filled, and drawTile falls
		// back to flat colours for empty ones.
		tileImages = new Image[32];
		for (int k = 0; k < 8; k++) {
			tileImages[themeIndex * 8 + k] = SpriteNode.getCached(180 + themeIndex * 8 + k).image;
		}
	}

	public int columns() {
		return columnCount;
	}

	public int rows() {
		return rowCount;
	}

	private boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < columnCount && y < rowCount;
	}

	/** Tile id of a cell: 0 floor; outside the board counts as wall. */
	public int getTile(int x, int y) {
		// Outside the board counts as wall, so blasts and searches stop at the edge.
		return inside(x, y) ? tiles[x][y] : 1;
	}

	public void setTile(int x, int y, int tile) {
		// No bounds check: callers must pass a cell inside the board.
		tiles[x][y] = tile;
	}

	/** Cell effect: 1 acid, 2 napalm, 3 oil, 4 web, 5 pit, 6 slow, 7 where the player died. */
	public int getCell(int x, int y) {
		return inside(x, y) ? cells[x][y] : 0;
	}

	/** Sets a cell effect; paint, webs and slow cells wear off after EFFECT_TIME. */
	public void setCellType(int x, int y, byte effect) {
		if (inside(x, y)) {
			cells[x][y] = effect;
			// Pits, death marks and clearing never expire; other effects end at clock +
			// EFFECT_TIME, and 0 means no end.
			cellEnds[x][y] = effect == 5 || effect == 7 || effect == 0 ? 0 : clock + EFFECT_TIME;
		}
	}

	/** Floor mark of a cell, -1 when there is none. */
	public int getCellTimer(int x, int y) {
		return inside(x, y) ? marks[x][y] : -1;
	}

	public void setCellTimer(int x, int y, short mark) {
		marks[x][y] = mark;
	}

	public int getFlags(int x, int y) {
		return inside(x, y) ? flags[x][y] : 0;
	}

	/** Item id lying on a cell, -1 when there is none. */
	public int getItem(int x, int y) {
		return inside(x, y) ? items[x][y] : -1;
	}

	public void setItem(int x, int y, short item) {
		items[x][y] = item;
		itemCounts[x][y] = 1;
	}

	public static boolean isBreakable(int tile) {
		// && binds before ||; ids past tileTypes are not breakable unless they are barrels.
		return tile >= 1024 && tile <= 1027 || tile < tileTypes.length && tileTypes[tile] == 2;
	}

	/** A solid tile: neither floor, breakable nor low. */
	public static boolean isTrapTile(int tile) {
		// Ids past tileTypes count as solid.
		return tile != 0 && !isBreakable(tile) && (tile >= tileTypes.length || tileTypes[tile] != 6);
	}

	public static boolean isSlowFlag(int cellFlags) {
		return (cellFlags & 1) != 0;
	}

	/** True when an object of this role (-1 a bomb, 1 the player, 2 an enemy) is in the cell. */
	public boolean hasObject(int x, int y, int role) {
		if (inside(x, y)) {
			Creature[] slots = cellObjects[x][y];
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] != null && slots[i].role == role) {
					return true;
				}
			}
		}
		return false;
	}

	/** Registers a creature in a cell; a moving creature stands in its cell and the next one. */
	public void placeCreature(int x, int y, Creature creature) {
		if (!inside(x, y)) {
			return;
		}
		Creature[] slots = cellObjects[x][y];
		int free = -1;
		for (int i = 0; i < slots.length; i++) {
			// A creature already in the cell is not added twice.
			if (slots[i] == creature) {
				return;
			}
			if (slots[i] == null && free < 0) {
				free = i;
			}
		}
		if (free < 0) {
			// A full cell doubles, 4 slots to 8, and the new creature takes the first added slot.
			free = slots.length;
			Creature[] grown = new Creature[slots.length * 2];
			System.arraycopy(slots, 0, grown, 0, slots.length);
			cellObjects[x][y] = slots = grown;
		}
		slots[free] = creature;
	}

	/** Removes a creature from every cell it is registered in: its own and the ones around it. */
	public void removeCreature(Creature creature) {
		// Only the 3x3 cells around the current tile are cleared, so a creature must be removed
		// before its tile changes.
		for (int x = creature.tileX - 1; x <= creature.tileX + 1; x++) {
			for (int y = creature.tileY - 1; y <= creature.tileY + 1; y++) {
				if (inside(x, y)) {
					Creature[] slots = cellObjects[x][y];
					for (int i = 0; i < slots.length; i++) {
						if (slots[i] == creature) {
							slots[i] = null;
						}
					}
				}
			}
		}
	}

	/** Marks the cells that a live bomb's blast will reach. */
	public void updateDangerZone() {
		for (int x = 0; x < columnCount; x++) {
			for (int y = 0; y < rowCount; y++) {
				dangerZone[x][y] = false;
			}
		}
		for (GameObject o = nodes[1].next; o != nodes[1]; o = o.next) {
			if (o instanceof Bomb && !((Bomb) o).finished) {
				Bomb bomb = (Bomb) o;
				dangerZone[bomb.tileX][bomb.tileY] = true;
				for (int dir = 0; dir < 4; dir++) {
					int x = bomb.tileX, y = bomb.tileY;
					for (int step = 0; step < bomb.range; step++) {
						// The next x is computed before y is reassigned, so stepY still sees the
						// old x.
						int nx = Creature.stepX(x, y, dir);
						y = Creature.stepY(x, y, dir);
						x = nx;
						int tile = getTile(x, y);
						// The blocking cell is not marked; low tiles, and any tile for a
						// passThrough bomb, let the blast go on.
						if (!inside(x, y) || tile != 0 && !bomb.passThrough && (tile >= tileTypes.length || tileTypes[tile] != 6)) {
							break;
						}
						dangerZone[x][y] = true;
					}
				}
			}
		}
	}

	public int sum(int[] values) {
		int total = 0;
		for (int i = 0; i < values.length; i++) {
			total += values[i];
		}
		return total;
	}

	/** Adds to the score and floats the value up from (x, y), in units. */
	public void addScore(int x, int y, int value) {
		score += value;
		// Only positive values get "+"; negatives keep their own sign and 0 shows "0".
		popup(x, y, (value > 0 ? "+" : "") + value);
	}

	public void addPerk(int x, int y, int type, int count) {
		perkCounts[type] += count;
		GameData.current.addPerksGained(type, count);
		popup(x, y, "+" + count);
	}

	public void addWeapon(int x, int y, int type, int count) {
		resourceCounts[type] += count;
		GameData.current.weaponsGained[type] += count;
		popup(x, y, "+" + count);
	}

	private void popup(int x, int y, String text) {
		// Without a font no label appears, but the score, perk or weapon has already been added.
		if (Main.smallFont != null) {
			GameObject label = new GameObject(x, y, 7, new SpriteNode(text, Main.smallFont));
			label.velY = -1024;
			addObject(2, label);
			label.setDelay(800);
		}
	}

	/** Puts an item of the given id on the cell at (x, y), in units. */
	public void spawnAt(int x, int y, int kind) {
		// Units are 1024 per cell; y - 1 puts a point on a lower edge in the cell above: y 2048
		// gives row 1.
		int c = x >> 10, r = (y - 1) >> 10;
		// Only a floor cell takes the item; anything else drops it.
		if (inside(c, r) && tiles[c][r] == 0) {
			setItem(c, r, (short) kind);
		}
	}

	public void closeDialog() {
		dialogState = -1;
		dialogText = null;
	}

	public void reachExit() {
		completeLevel();
	}

	public void onAllCollected() {
		completeLevel();
	}

	/**
	 * The goal is met: a campaign level pays a tenth of its score, keeps the stock left, records
	 * its score and opens the next level, then shows the campaign results; survival shows its own.
	 */
	public void completeLevel() {
		// Guards against a second end, for example the exit reached and all items collected in one
		// update.
		if (ended) {
			return;
		}
		ended = true;
		Main.stopSounds();
		Main.playSound(30, false);
		if (failOnDeath) {
			// A tenth of the score becomes coins: a score of 4530 adds 453.
			coins += score / 10;
			GameData data = GameData.current;
			data.money = money + coins;
			// The level's own arrays become the saved stock, not copies.
			data.weaponStock = resourceCounts;
			data.perkStock = perkCounts;
			// Each level keeps its best score; totalScore is the sum over all levels.
			data.levelStars[levelIndex] = Math.max(data.levelStars[levelIndex], score);
			int before = data.totalScore;
			data.totalScore = sum(data.levelStars);
			// a better total is shown on the score screen after the results, and offered to the online score server
			data.scorePending = data.totalScore > before;
			MenuScreen.scoresPending = data.scorePending && Account.isOnlineEnabled();
			// the newest level opens the next one; after the last, maxWorld 4 marks the game finished
			if (worldIndex == data.maxWorld && stageIndex == data.maxLevel) {
				// Level 19 opens world 1 level 0; finishing level 79 sets maxWorld 4, maxLevel 0.
				data.maxLevel = (levelIndex + 1) % 20;
				data.maxWorld = (levelIndex + 1) / 20;
			}
			// Runs before save, so the totals it changes are written in the same save.
			Achievements.checkAll();
			data.save();
		} else {
			// Survival stores no money, stock or level score here.
			Achievements.checkLevels();
		}
		MenuScreen.levelResults(!failOnDeath).show();
	}

	/** Time is up: a campaign level is failed, a survival run ends. */
	private void timeUp() {
		// Called once: update returns early as soon as ended is set.
		ended = true;
		Main.stopSounds();
		if (failOnDeath) {
			Main.playSound(31, false);
			MenuScreen.failScreen().show();
		} else {
			Main.playSound(30, false);
			Achievements.checkLevels();
			MenuScreen.levelResults(true).show();
		}
	}

	@Override
	public void onStart() {
		Main.playSound(threatLevel >= 5 ? 45 : mode == 3 ? 44 : 40 + worldIndex, true);
	}

	@Override
	public void update(int delta) {
		super.update(delta);
		// After the end only super.update runs; effects, waves, tips and the timer stop.
		if (ended) {
			return;
		}
		for (int x = 0; x < columnCount; x++) {
			for (int y = 0; y < rowCount; y++) {
				// Effects whose end time has passed go back to plain floor.
				if (cellEnds[x][y] != 0 && cellEnds[x][y] <= clock) {
					cells[x][y] = 0;
					cellEnds[x][y] = 0;
				}
			}
		}
		// Compares the level clock, so any open dialog closes once the level is 3 s old.
		if (dialogState != -1 && clock >= BANNER_TIME) {
			closeDialog();
		}
		// A wave spawns only when wavesSpawned has caught up with waveIndex and WAVE_PAUSE has
		// passed since waveStartTime.
		if ((mode == 5 || mode == 7) && wavesSpawned == waveIndex && waveIndex < waves[0].length && clock - waveStartTime >= WAVE_PAUSE) {
			spawnWave();
		}
		updateView();
		if (tipIndex < tips.length && clock >= tips[tipIndex][1]) {
			showTip(tips[tipIndex++][0]);
		}
		// -1 means no limit, and 0 is not reached twice because timeUp ends the level.
		if (timeLeft > 0) {
			timeLeft = Math.max(0, timeLeft - delta);
			if (timeLeft == 0) {
				timeUp();
			}
		}
	}

	/** Brings in the enemies of wave waveIndex; survival adds a harder wave after its last one. */
	private void spawnWave() {
		int count = waves[0][waveIndex], tier = waves[1][waveIndex];
		if (mode == 7 && waveIndex == waves[0].length - 1) {
			int[][] longer = new int[2][waveIndex + 2];
			for (int i = 0; i < 2; i++) {
				System.arraycopy(waves[i], 0, longer[i], 0, waveIndex + 1);
			}
			longer[0][waveIndex + 1] = count + 1;
			// Each added wave has one more enemy, and the tier rises on every other one, up to 3.
			// Last wave 5/2 at index 3 adds 6/2; the next adds 7/3.
			longer[1][waveIndex + 1] = Math.min(3, tier + (waveIndex + 1) % 2);
			waves = longer;
		}
		for (int i = 0; i < count; i++) {
			// randomFreeCell may find no cell, and then the wave is smaller.
			int[] cell = Unit.randomFreeCell(player.tileX, player.tileY, Math.max(columnCount, rowCount), true);
			if (cell != null) {
				// Odd-numbered enemies are the weak variant.
				addObject(1, Unit.create(tier, cell[0], cell[1], i % 2 == 1));
			}
		}
		wavesSpawned = waveIndex + 1;
	}

	/** Shows tutorial text "tt<step>" over the level, with the pointer on the parts it tells of. */
	private void showTip(int step) {
		int ts = unitSize, slot = hudHeight * 2;
		hintX = offsetX - viewPixelX + toPixels(player.posX) + ts / 2;
		hintY = offsetY - viewPixelY + toPixels(player.posY) - ts / 2;
		panelX = screenWidth - slot / 2;
		panelY = screenHeight - slot;
		MenuScreen.hintX1 = panelX;
		MenuScreen.hintY1 = panelY;
		MenuScreen.hintX2 = slot / 2;
		MenuScreen.hintY2 = screenHeight - slot;
		MenuScreen.hintX3 = screenWidth / 2;
		MenuScreen.hintY3 = hudHeight;
		MenuScreen.hintX4 = screenWidth / 4;
		MenuScreen.hintY4 = hudHeight;
		MenuScreen.hintX5 = hudHeight * 2;
		MenuScreen.hintY5 = hudHeight;
		MenuScreen.hintX6 = screenWidth * 3 / 4;
		MenuScreen.hintY6 = hudHeight;
		MenuScreen.hintX7 = screenWidth - hudHeight / 2;
		MenuScreen.hintY7 = hudHeight;
		GameData.current.tutorialStep = step;
		MenuScreen.createMessage(this, Texts.get("tt" + step), 132).show();
	}

	/** Keeps the player in the middle of the view, or the board centred when it is smaller. */
	private void updateView() {
		int ts = unitSize, w = screenWidth - offsetX, h = screenHeight - offsetY;
		int boardW = columnCount * ts, boardH = rowCount * ts;
		int cx = toPixels(player.posX) + ts / 2, cy = toPixels(player.posY) - ts / 2;
		// A board narrower than the view gives a negative offset that centres it: board 300, view
		// 400 gives -50.
		viewPixelX = boardW <= w ? (boardW - w) / 2 : Math.max(0, Math.min(boardW - w, cx - w / 2));
		viewPixelY = boardH <= h ? (boardH - h) / 2 : Math.max(0, Math.min(boardH - h, cy - h / 2));
		// Clamped at 0 so a centred board still draws from cell 0.
		viewX = Math.max(0, viewPixelX / ts);
		viewY = Math.max(0, viewPixelY / ts);
		// Rounded up to include partly visible cells: ts 40, viewPixelX 50, w 400 gives (50 + 400
		// + 39) / 40 = 12, minus viewX 1, so 11.
		viewWidth = Math.min(columnCount, (viewPixelX + w + ts - 1) / ts) - viewX;
		viewHeight = Math.min(rowCount, (viewPixelY + h + ts - 1) / ts) - viewY;
	}

	@Override
	public void drawVisible(AbstractGraphics g) {
		int ts = unitSize;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int tx = offsetX - viewPixelX, ty = offsetY - viewPixelY;
		// The board is drawn in board pixels; the shift is undone before the HUD.
		g.translate(tx, ty);
		for (int x = viewX; x < viewX + viewWidth; x++) {
			for (int y = viewY; y < viewY + viewHeight; y++) {
				drawCell(g, x, y, x * ts, y * ts);
			}
		}
		super.drawVisible(g);
		player.drawRoundStart(g);
		if (inputMode != 0) {
			SpriteNode.getCached(30).render(g, aimX * ts + ts / 2, aimY * ts + ts / 2, 3);
		}
		g.translate(-tx, -ty);
		drawHud(g);
	}

	private void drawCell(AbstractGraphics g, int x, int y, int px, int py) {
		int ts = unitSize, tile = tiles[x][y];
		drawTile(g, 0, px, py);
		if (tile != 0) {
			// Barrels 1024..1027 all draw as tile 5.
			drawTile(g, tile >= 1024 ? 5 : tile, px, py);
		} else if (exitIndex >= 0 && x == exitX && y == exitY) {
			drawTile(g, 6, px, py);
		}
		if (cells[x][y] != 0) {
			// acid, napalm, oil, web, pit, slow, death
			g.setColor(new int[] { 0, 0x40C040, 0xE06020, 0x303030, 0xC0C0C0, 0x100800, 0x6080A0, 0x800000 }[cells[x][y]]);
			g.fillRect(px + ts / 6, py + ts / 6, ts * 2 / 3, ts * 2 / 3);
		}
		if (marks[x][y] >= 0) {
			drawTile(g, 7, px, py);
		}
		// Items on a non-floor tile are not drawn.
		if (items[x][y] >= 0 && tile == 0) {
			itemSprite(items[x][y]).render(g, px + ts / 2, py + ts / 2, 3);
		}
	}

	/** Tile k of the theme: 0 floor, 1 wall, 2 breakable, 3 water, 4 fill, 5 barrel, 6 exit, 7 mark. */
	private void drawTile(AbstractGraphics g, int k, int px, int py) {
		Image image = tileImages == null ? null : tileImages[themeIndex * 8 + k];
		if (image != null) {
			g.drawImage(image, px, py, 20);
		} else {
			g.setColor(new int[] { 0x506040, 0x707070, 0xA07040, 0x3050C0, 0xC03000, 0xC02020, 0xF0F0F0, 0xF0E000 }[k]);
			g.fillRect(px, py, unitSize, unitSize);
		}
	}

	/** Top bar: pause, artefacts, score, time, health, shop; bottom: the perks held at left, the weapon at right. */
	private void drawHud(AbstractGraphics g) {
		int slot = hudHeight * 2;
		g.setColor(0x202020);
		g.fillRect(0, 0, screenWidth, hudHeight);
		hudIcon.render(g, 0, 0, 20);
		SpriteNode counter = SpriteNode.getCached(3);
		counter.render(g, hudIcon.getWidth() + 5, 0, 20);
		SpriteNode.getCached(5).render(g, screenWidth, 0, 24);
		g.setColor(0xC00000);
		// Health below 0 draws an empty bar; maxHealth must not be 0. With screenWidth 480 the
		// full bar is 80 px, and half health gives 40.
		g.fillRect(screenWidth / 4, hudHeight / 3, (screenWidth / 6) * Math.max(0, player.health) / player.maxHealth, hudHeight / 3);
		TextFont font = Main.smallFont;
		if (font != null) {
			int time = timeLeft >= 0 ? timeLeft : clock;
			// Seconds are padded to two digits: 65000 ms shows "1:05".
			String seconds = "" + time % 60000 / 1000;
			font.drawString(g, collected + "/" + collectTarget, hudIcon.getWidth() + 5 + counter.getWidth(), 0, 20);
			font.drawString(g, "" + score, screenWidth / 2, 0, 17);
			font.drawString(g, time / 60000 + (seconds.length() < 2 ? ":0" : ":") + seconds, screenWidth * 3 / 4, 0, 17);
			if (dialogText != null) {
				font.drawString(g, dialogText, screenWidth / 2, screenHeight / 2, 17);
			}
		}
		// weaponItems has 14 entries, so weapon index 14 shows the icon of 13.
		itemSprite(weaponItems[Math.min(player.weaponIndex, weaponItems.length - 1)]).render(g, screenWidth - slot / 2, screenHeight - slot / 2, 3);
		if (font != null) {
			font.drawString(g, "" + resourceCounts[player.weaponIndex], screenWidth, screenHeight, 40);
		}
		int w = perkWidth();
		for (int i = 0, type = 0; type < perkCounts.length; type++) {
			if (perkCounts[type] > 0 && type != 21) {
				// perkItems has 17 icons, so types 17..23 reuse them: type 18 shows perkItems[1].
				itemSprite(perkItems[type % perkItems.length]).render(g, i++ * w + w / 2, screenHeight - slot / 2, 3);
			}
		}
	}

	/** How many perk kinds the HUD shows: every kind held but the stored life. */
	private int perkKinds() {
		int kinds = 0;
		for (int type = 0; type < perkCounts.length; type++) {
			if (perkCounts[type] > 0 && type != 21) {
				kinds++;
			}
		}
		return kinds;
	}

	/** Width of a perk's place in the HUD's bottom row, narrower when more kinds than fit left of the weapon. */
	private int perkWidth() {
		// With hudHeight 31 the slot is 62 px; on a 480 px screen 5 kinds get 62 each, and 10
		// kinds get 41.
		return Math.min(hudHeight * 2, (screenWidth - hudHeight * 2) / Math.max(1, perkKinds()));
	}

	/** Key presses: Back and the soft keys pause, '#' changes weapon, '*' uses a perk, '0' opens the shop. */
	@Override
	public void onKey(int keyCode) {
		int action = GameCanvasLoop.mapKeyCode(keyCode);
		if (keyCode == 1048560 || action == 15 || action == 16) {
			MenuScreen.pauseMenu().show();
		} else if (inputMode != 0) {
			if (action == 2 || action == 7) {
				aimY = Math.max(0, aimY - 1);
			} else if (action == 4 || action == 13) {
				aimY = Math.min(rowCount - 1, aimY + 1);
			} else if (action == 1 || action == 9) {
				aimX = Math.max(0, aimX - 1);
			} else if (action == 3 || action == 11) {
				aimX = Math.min(columnCount - 1, aimX + 1);
			} else if (action == 19 || action == 10) {
				fireAt(aimX, aimY);
			}
		} else if (action == 17) {
			nextWeapon();
		} else if (action == 18) {
			// The first held perk in index order is used, never perk 21.
			for (int type = 0; type < perkCounts.length; type++) {
				if (perkCounts[type] > 0 && type != 21) {
					usePerk(type);
					break;
				}
			}
		} else if (action == 5) {
			openShop();
		}
	}

	/** Taps: the HUD buttons, a target cell while aiming, else a step towards the tap (a bomb on the player). */
	@Override
	public void onPointer(int x, int y) {
		int slot = hudHeight * 2, w = perkWidth();
		// Checks run in order: pause at top left, shop at top right, weapon at bottom right, then
		// the perk row. The perk row never reaches the weapon slot.
		if (y < hudHeight && x < hudHeight * 2) {
			MenuScreen.pauseMenu().show();
		} else if (y < hudHeight && x >= screenWidth - hudHeight * 2) {
			openShop();
		} else if (y >= screenHeight - slot && x >= screenWidth - slot) {
			nextWeapon();
		} else if (y >= screenHeight - slot && x < w * perkKinds()) {
			for (int i = 0, type = 0; type < perkCounts.length; type++) {
				// i counts shown perks as drawHud does, so the tapped slot maps to the drawn icon.
				if (perkCounts[type] > 0 && type != 21 && i++ == x / w) {
					usePerk(type);
					break;
				}
			}
		} else if (inputMode != 0) {
			// Converts the tap to a board cell; fireAt rejects cells outside the board.
			fireAt((x - offsetX + viewPixelX) / unitSize, (y - offsetY + viewPixelY) / unitSize);
		} else {
			onPointerDragged(x, y);
		}
	}

	/** Drags steer the player like taps. */
	@Override
	public void onPointerDragged(int x, int y) {
		if (inputMode != 0 || y < hudHeight) {
			return;
		}
		int ts = unitSize;
		// Measured from the same cell centre updateView uses: posX plus half a tile, posY minus
		// half a tile.
		int dx = x - offsetX + viewPixelX - toPixels(player.posX) - ts / 2;
		int dy = y - offsetY + viewPixelY - toPixels(player.posY) + ts / 2;
		// Within half a tile of the player counts as '5', the bomb.
		if (Math.abs(dx) < ts / 2 && Math.abs(dy) < ts / 2) {
			touchKey = '5';
		} else if (Math.abs(dx) > Math.abs(dy)) {
			touchKey = dx > 0 ? '6' : '4';
		} else {
			touchKey = dy > 0 ? '8' : '2';
		}
		lastTouchTime = clock;
		// Any drag closes a skippable dialog.
		if (dialogState != -1 && dialogSkippable) {
			closeDialog();
		}
	}

	private void openShop() {
		Main.playSound(24, false);
		MenuScreen.shop(79, 0, true).show();
	}

	private void nextWeapon() {
		int w = player.weaponIndex;
		// Always steps at least once; with no other stock it comes back to the start. Counts {0,
		// 3, 0} at index 1 go 2, 0, then stop at 1.
		do {
			w = (w + 1) % resourceCounts.length;
		} while (resourceCounts[w] == 0 && w != player.weaponIndex);
		player.weaponIndex = w;
		Main.playSound(26, false);
	}

	/** Drops the guided bomb (small blast) or the nuke (large, through walls) on a cell. */
	private void fireAt(int x, int y) {
		int weapon = player.weaponIndex;
		// Aiming ends even when the shot is refused for an outside cell or no stock.
		inputMode = 0;
		if (inside(x, y) && resourceCounts[weapon] > 0) {
			Bomb bomb = weapon == 11 ? new Bomb(this, x, y, 50, 300, 2, player, 5) : new Bomb(this, x, y, 100, 300, 5, player, 5);
			// Only weapon 12 passes through walls; weapon 11 makes the small blast.
			bomb.passThrough = weapon == 12;
			addObject(1, bomb);
			resourceCounts[weapon]--;
			MenuScreen.trackBonusUse("weapon", true, weapon);
			GameData.current.recordWeaponUse(weapon);
			player.selectNextWeapon();
			Main.playSound(0, false);
		}
	}

	/**
	 * Uses one perk, by its index in the shop: 0 Aid (half the health back), 1 Aid+ (all of it), 2 Shield and 3
	 * Shield+ (the damage buffer filled, twice as deep for the +), 4 Bumper (bombs are pushed), 5 Kamikaze and 6
	 * Kamikaze+ (an ally that blows up on the enemies, twice as hard for the +), 7 protection field, 8 Skates (fast),
	 * 9 Skates+ and 17 VIPSpeed (the fastest pace), 10 and 11 two and three bombs at once, 12 a trap and 13 a web on
	 * the player's cell, 14 unlimited plain bombs, 15 walking through walls, 16 teleport, 18 VIPTouch (touching
	 * hurts the enemies), 19 VIPFreeze, 20 VIPSlow (the enemies at a sixth of their pace), 22 VIPPack (one of each
	 * of the perks 0..16), 23 VIPGod (no damage). Perk 21, the stored life, works by itself when the player dies.
	 */
	void usePerk(int type) {
		// A dead player cannot use perks, and 21 is never used by hand.
		if (perkCounts[type] <= 0 || type == 21 || player.health <= 0) {
			return;
		}
		// Spent before its effect, so a kamikaze or teleport that finds no free cell still costs
		// the perk.
		perkCounts[type]--;
		spellCount++;
		MenuScreen.trackBonusUse("perk", false, type);
		GameData.current.recordPerkUse(type);
		int now = clock;
		switch (type) {
		case 0:
		case 1:
			// Aid adds half of maxHealth, capped: health 70 of 100 becomes 100.
			player.health = type == 1 ? player.maxHealth : Math.min(player.maxHealth, player.health + player.maxHealth / 2);
			Main.playSound(8, false);
			break;
		case 2:
		case 3:
			// Type 2 gives 100000 and type 3 gives 200000.
			player.extraLife = (type - 1) * 100000;
			Main.playSound(9, false);
			break;
		case 4:
			player.canRemoteTrigger = true;
			player.lastAimTime = now + 30000;
			break;
		case 5:
		case 6: {
			int[] cell = Unit.randomFreeCell(player.tileX, player.tileY, 1, false);
			if (cell != null) {
				SpriteNode[] s = Unit.unitAnimations[14];
				// Type 5 gives 50 and type 6 gives 100.
				addObject(1, new Unit(this, cell[0], cell[1], 0, (type - 4) * 50, s[0], s[1], s[2], s[3], s[4]));
			}
			Main.playSound(12, false);
			break;
		}
		case 7:
			player.makeInvulnerable(10000);
			player.setProtectedUntil(now + 10000);
			Main.playSound(11, false);
			break;
		case 8:
		case 9:
		case 17:
			player.canKick = true;
			// Max keeps a faster pace already held; 9 and 17 both give speedShielded.
			player.skateSpeed = Math.max(player.skateSpeed, type == 8 ? speedFast : speedShielded);
			break;
		case 10:
		case 11:
			// Type 10 allows 2 bombs and 11 allows 3; an existing higher limit is kept.
			player.maxActiveBombs = Math.max(player.maxActiveBombs, type - 8);
			break;
		case 12:
			addObject(1, new Trap(this, player.tileX, player.tileY, 40, trapSprite, 3, player));
			break;
		case 13:
			setCellType(player.tileX, player.tileY, (byte) 4);
			break;
		case 14:
			player.infiniteBombs = true;
			break;
		case 15:
			player.canCrossWalls = true;
			player.knockbackEnd = now + 10000;
			Main.playSound(15, false);
			break;
		case 16: {
			int[] cell = Unit.randomFreeCell(player.tileX, player.tileY, Math.max(columnCount, rowCount), true);
			if (cell != null) {
				// Removed before the tile changes, since removeCreature only scans around the
				// current tile.
				removeCreature(player);
				player.tileX = cell[0];
				player.tileY = cell[1];
				player.direction = -1;
				player.moveProgress = 0;
				player.updatePosition();
				placeCreature(cell[0], cell[1], player);
			}
			Main.playSound(16, false);
			break;
		}
		case 18:
			player.hasPowerBoost = true;
			break;
		case 19:
			enemiesFrozenUntil = now + 10000;
			Main.playSound(17, false);
			break;
		case 20:
			slowMode = true;
			break;
		case 22:
			// One of each perk 0..16, shown above the player.
			for (int k = 0; k < perkItems.length; k++) {
				addPerk(player.posX, player.posY - player.getHeight(), k, 1);
			}
			break;
		default:
			// Reached only by type 23 among valid types, since 21 returns above.
			player.invincible = true;
		}
	}
}
