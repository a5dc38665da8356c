/*
 * Drives enemy and scripted units on a tile grid. Each call to chooseDirection picks the next step
 * by following waypoints, chasing the player or a bait, planting bombs, fleeing danger cells or
 * wandering along walls. The three grid searches, findPath, pathToTarget and bfsFirstStep, share
 * the level's pathCosts, pathDirs and pathQueue and reset them when they start, so a result must
 * be read back before another search runs. Damage, death and update handle scoring, kill streaks,
 * stats, achievements, the boss mass kill and wave or level completion. initTypes must run before
 * the sprite-based constructor, which indexes unitAnimations by kind.
 */
package unnamed;

import java.util.Vector;
import com.jalrorel.sdk.android.AbstractGraphics;

public class Unit extends Creature {
	int unitKind;
	int damage;
	int aggression;
	/**
	 * Chebyshev radius around the unit's tile that findPath may search; a target farther than this
	 * is rejected at once.
	 */
	int pathRange;
	/**
	 * Bomb reach passed to each Bomb; above zero it also enables planting and lets findPath cross
	 * breakable tiles.
	 */
	int specialRange;
	boolean clearsTile;
	int scoreValue;
	/**
	 * For hero-type units, the tile where the top pathStack step was last taken; a change of tile
	 * pops that step.
	 */
	int lastCol;
	/**
	 * Anchor tile for the sightRange tether in canEnter and isInRange; it starts at the spawn tile
	 * and follows followTarget when followLeader is set.
	 */
	int targetCol;
	int lastRow;
	int targetRow;
	boolean enraged;
	/**
	 * Count of enraged units holding the search budget, shared by all units; enraged searches are
	 * refused while it is at least 1.
	 */
	static int activePathBudget;
	boolean chasing;
	/**
	 * Kills by units other than role 3 that come within 500 ms of the previous kill extend
	 * hitStreak.
	 */
	static int lastHitTick;
	static int hitStreak;
	static int nextHitTick = -536870912;
	/**
	 * Set when the unit is outside sightRange of its target, lifting the canEnter tether and
	 * letting pathToTarget pass same-role cells; cleared once back in range.
	 */
	boolean canPassDoors;
	boolean followLeader;
	/**
	 * Start of the current 5000 ms off-screen kill window; bonusTotal grows by 20 for each
	 * off-screen kill inside it.
	 */
	static int lastBonusTick;
	static int bonusTotal;
	static FrameGrid[] unitTypes;
	static SpriteNode[][] unitAnimations;
	/**
	 * Spawn tile of the most recently built hero-type unit, shared by all units and checked for
	 * achievement 13.
	 */
	private static int homeCol = 0;
	private static int homeRow = 0;
	/**
	 * Row 0 holds the x and row 1 the y of each waypoint that a hero-type unit walks in order.
	 */
	int[][] waypoints;
	int pathIndex;
	/**
	 * Shared leader whose tile becomes the target of every followLeader unit on that unit's next
	 * chooseDirection.
	 */
	static Creature followTarget;
	int sightRange;
	/**
	 * Steps from findPath with the next step last, so it is read and popped from the end.
	 */
	Vector pathStack;
	/**
	 * True while findPath runs, and after a successful search until the next non-hero
	 * chooseDirection; while true, canEnter drops the sightRange tether.
	 */
	boolean searching;
	boolean budgetHeld;
	Bomb plantedBomb;
	private int lastAlertTick;

	// search nodes pack x, y, cost and step count into one long
	private final static long packNode(short px, short py, int cost, int ttl) {
		// Example: packNode(3, 5, 2, 1) gives 3 | 5<<16 | 2<<32 | 1<<48, and each unpack helper
		// reads its own field back.
		return (long)px | ((long)py<<16) | ((long)cost<<32) | ((long)ttl<<48);
	}

	private final static short unpackX(long node) {
		return (short)(node&0xFFFF);
	}

	private final static short unpackY(long node) {
		return (short)((node>>16)&0xFFFF);
	}

	private final static int unpackCost(long node) {
		return (int)((node>>32)&0xFFFF);
	}

	private final static int unpackSteps(long node) {
		return (int)(node>>48);
	}

	{
		// Default for the sprite-list constructor; the other constructor overwrites it.
		sightRange = 100;
	}
	{
		// Starts 2000 ms in the past, so at clock 0 the difference is exactly 2000, not below it,
		// and the unit does not count as recently alerted.
		lastAlertTick = -2000;
	}

	private final boolean recentlyAlerted() {
		// True for 2000 ms after chooseDirection found the unit on a danger cell; in that window
		// planting and chasing are skipped, and the unit flees while it is still in danger.
		return world.clock - lastAlertTick < 2000;
	}

	/**
	 * Returns the first direction from the unit's tile toward (odx, ody), or -1. When pathTo is
	 * not null, it appends the direction of each step from the target back to the start, so the
	 * first step ends up last. Entering a cell costs 1 and a breakable tile 30.
	 */
	private int findPath(int odx, int ody, Vector pathTo) {
		searching = true;
		// Example: from (2,2) to (5,4) the distance is max(3, 2) = 3, so a pathRange of 2 rejects
		// this target.
		if (Math.max(Math.abs(odx - tileX), Math.abs(ody - tileY)) > pathRange) {
			searching = false;
			return -1;
		}
		// Only one enraged unit may hold the search budget. On failure the budget is released at
		// the end of this method. On success it stays held until this unit's next chooseDirection,
		// or its death, releases it.
		if (enraged && activePathBudget >= 1) {
			searching = false;
			return -1;
		}

		if (enraged) { // only one enraged unit searches at a time
			budgetHeld = true;
			activePathBudget++;
		}

		boolean[][] danger = level.dangerZone;

		short[][] costs = level.pathCosts;

		// Short.MAX_VALUE marks a cell as unvisited; the reset is needed because other units and
		// the other searches reuse these arrays.
		for (int ssxx=0; ssxx<costs.length; ssxx++) {
			for (int ssyy=0; ssyy<costs[ssxx].length; ssyy++) {
				costs[ssxx][ssyy] = Short.MAX_VALUE;
			}
		}

		byte[][] dirs = level.pathDirs;
		for (int a=0; a<dirs.length; a++) {
			for (int b=0; b<dirs[a].length; b++) {
				dirs[a][b] = -1;
			}
		}
		LongHeap queue = level.pathQueue;
		// Setting size to 0 discards nodes left over from an earlier search.
		queue.size = 0;
		queue.push(packNode((short)tileX, (short)tileY, 0, 0));
		costs[tileX][tileY] = 0;

		while (queue.size>0) {
			long currentNode = queue.pop();
			short qi = unpackX(currentNode);
			short qj = unpackY(currentNode);
			int score = unpackCost(currentNode);
			int steps = unpackSteps(currentNode);
			for (byte q=0; q<4; q++) {
				int addX = stepX(qi, qj, q);
				int addY = stepY(qi, qj, q);
				// The target is tested before bounds and passability, so a target cell that
				// canEnter would refuse, such as one the player stands on, still ends the search.
				if (addX == odx && addY == ody) {
					// found: walk back to the start, collecting the steps
					dirs[addX][addY] = q;
					int lastMove = -1;
					while (addX != tileX || addY != tileY) {
						// The walk-back relies on (d + 2) % 4 being the opposite of d, so stepping
						// that way moves from a cell back to the cell it was reached from.
						lastMove = (dirs[addX][addY] + 2) % 4;
						if (pathTo != null) pathTo.addElement(new Integer(dirs[addX][addY]));
						int saveAdd = stepX(addX, addY, lastMove);
						addY = stepY(addX, addY, lastMove);
						addX = saveAdd;
					}
					// lastMove holds the reverse of the first step, so turning it again gives the
					// direction to leave the start tile; on the target tile itself there is none.
					lastMove = lastMove == -1 ? -1 : (lastMove+2) % 4;
					return lastMove;
				}
				// When the start tile is in danger, only safe cells are expanded; from a safe
				// start, danger cells are allowed too.
				if (Math.max(Math.abs(addX - tileX), Math.abs(addY - tileY)) <= pathRange && addX >= 0 && addY >= 0 && addX < level.columns() && addY < level.rows()
						&& costs[addX][addY] == Short.MAX_VALUE && (!danger[addX][addY] || !danger[tileX][tileY])) {
					// A cell holding a same-role object counts as open only while chasing or for
					// hero-type units, and a node whose step count is past sightRange expands no
					// further.
					if ((canEnter(addX, addY) || level.hasObject(addX, addY, role) && (chasing || isHeroType())) && !(steps > sightRange)) {

						queue.push(packNode((short)addX, (short)addY, score + 1, steps + 1));
						dirs[addX][addY] = q;
						costs[addX][addY] = (short)(score + 1);
					}
					else if (Game.isBreakable(level.getTile(addX, addY)) && specialRange > 0) {
						// Only units with bomb reach cross breakable tiles; chooseDirection plants
						// a bomb when the first step lands on one.
						queue.push(packNode((short)addX, (short)addY, score + 30, steps + 1));
						dirs[addX][addY] = q;
						costs[addX][addY] = (short)(score + 30);
					}
				}
			}
		}
		// Only failure clears searching here; a successful search returns earlier and leaves it
		// true.
		searching = false;
		if (enraged && budgetHeld) {
			budgetHeld = false;
			activePathBudget--;
		}
		return -1;
	}

	/**
	 * The animation slots come from unitAnimations[kind], so initTypes must have run and kind must
	 * be below its 26 entries.
	 */
	public Unit(Game game, int kind, int col, int row, int hp, int damage, int speed, int aggression, int pathRange, int specialRange, boolean clearsTile, int scoreValue, int sightRange, boolean followLeader)
	{
		super(game, Game.speeds[speed], -1, col, row,2, unitAnimations[kind][0], unitAnimations[kind][1], unitAnimations[kind][2], unitAnimations[kind][3], unitAnimations[kind][4], true);

		unitKind = kind;
		this.initHealth(hp);
		// Kept in thousandths, as health is, so the damage per second of contact can be scaled by
		// the frame's milliseconds.
		this.damage = damage*1000;
		this.aggression = aggression;
		this.pathRange = pathRange;
		this.specialRange = specialRange;
		speedLevel = speed;
		this.clearsTile = clearsTile;
		this.scoreValue = scoreValue;
		this.sightRange = sightRange;
		lastCol = col;
		targetCol = col;
		lastRow = row;
		targetRow = row;
		// Hero-type units also record the shared home tile used for achievement 13 when they die.
		if (isHeroType()) {
			homeCol = col;
			homeRow = row;
		}
		// No unit built by create reaches 50, since create passes only 20 or 5.
		if (scoreValue >= 50) {
			enraged = true;
			game.threatLevel = 5;
		}
		this.followLeader = followLeader;
		game.enemyCount++;
	}

	/**
	 * Returns a random cell within radius of (col, row), clipped to the grid, whose tile is 0 and
	 * which holds no object of role -1 or 2, or null if there is none. With keepAway the cell must
	 * also be more than 2 Manhattan steps from the player.
	 */
	public static int[] randomFreeCell(int col, int row, int radius, boolean keepAway) {
		Game game = Game.current;
		int minX = Math.max(0, col - radius);
		int minY = Math.max(0, row - radius);
		int maxX = Math.min(game.columns(), col + radius + 1);
		int maxY = Math.min(game.rows(), row + radius + 1);
		// Counting first proves a free cell exists, so the rejection loop below can end. Example:
		// (0,0) with radius 2 clips to x and y from 0 to 2, nine candidates.
		int free = 0;
		for (int x = minX; x < maxX; x++) {
			for (int y = minY; y < maxY; y++) {
				if (game.getTile(x, y) == 0 && !game.hasObject(x, y, -1) && !game.hasObject(x, y, 2)
						&& (!keepAway || Math.abs(x - game.player.tileX) + Math.abs(y - game.player.tileY) > 2)) {
					free++;
				}
			}
		}
		if (free == 0) {
			return null;
		}
		int x;
		int y;
		boolean ok;
		do {
			x = Math.abs(GameCanvasLoop.random.nextInt()) % (maxX - minX) + minX;
			y = Math.abs(GameCanvasLoop.random.nextInt()) % (maxY - minY) + minY;
			ok = true;
			if (Math.abs(x - game.player.tileX) + Math.abs(y - game.player.tileY) <= 2 && keepAway) {
				ok = false;
			}
			if (game.getTile(x, y) != 0 || game.hasObject(x, y, -1) || game.hasObject(x, y, 2)) {
				ok = false;
			}
		} while (!ok);
		return new int[] { x, y };
	}

	/**
	 * a picks the tier (0, 1, 2 or anything else) and b and c give the tile. Without the boss flag
	 * a unit scores 20 and has bomb reach 1 or 2; with it a unit scores 5 and has no bomb reach.
	 * None of these kinds pass isBoss.
	 */
	public static Unit create(int a, int b, int c, boolean boss) {
		switch (a) {
		case 0: return (!boss ? new Unit(Game.current, 10, b, c, 20, 10, Game.slowSpeed, 0, 0, 1, false, 20, 5, true) : new Unit(Game.current, 9, b, c, 10, 10, Game.slowSpeed, 0, 0, 0, false, 5, 5, true));
		case 1: return (!boss ? new Unit(Game.current, 7, b, c, 30, 20, Game.slowSpeed, 1, 0, 1, false, 20, 5, true) : new Unit(Game.current, 6, b, c, 20, 20, Game.slowSpeed, 0, 1, 0, false, 5, 5, true));
		case 2: return (!boss ? new Unit(Game.current, 1, b, c, 30, 30, Game.normalSpeed, 1, 1, 1, false, 20, 5, true) : new Unit(Game.current, 0, b, c, 20, 20, Game.normalSpeed,  1, 2, 0, false, 5, 5, true));
		default: return (!boss ? new Unit(Game.current, 4, b, c, 30, 40, Game.normalSpeed, 1, 3, 2, false, 20, 5, true) : new Unit(Game.current, 3, b, c, 30, 30, Game.normalSpeed,  1, 2, 0, false, 5, 5, true));
		}
	}

	/**
	 * Touch layouts index frames up to 8 and use z = 3, others up to 5 with z = 2, consistent with
	 * 3 by 3 and 3 by 2 grids.
	 */
	static void initTypes() {
		int z = 2;
		if (Main.isTouchScreen) z = 3;
		unitTypes = new FrameGrid[] {
		new FrameGrid(SpriteNode.getCached(96), 3, z),
		new FrameGrid(SpriteNode.getCached(94), 3, z),
		new FrameGrid(SpriteNode.getCached(98), 3, z),
		new FrameGrid(SpriteNode.getCached(33), 3, z),
		new FrameGrid(SpriteNode.getCached(31), 3, z),
		new FrameGrid(SpriteNode.getCached(35), 3, z),
		new FrameGrid(SpriteNode.getCached(8), 3, z),
		new FrameGrid(SpriteNode.getCached(10), 3, z),
		new FrameGrid(SpriteNode.getCached(12), 3, z),
		new FrameGrid(SpriteNode.getCached(52), 3, z),
		new FrameGrid(SpriteNode.getCached(54), 3, z),
		new FrameGrid(SpriteNode.getCached(56), 3, z),
		new FrameGrid(SpriteNode.getCached(144), 3, z),
		new FrameGrid(SpriteNode.getCached(142), 3, z),
		new FrameGrid(SpriteNode.getCached(53), 3, z),
		new FrameGrid(SpriteNode.getCached(55), 3, z),
		new FrameGrid(SpriteNode.getCached(9), 3, z),
		new FrameGrid(SpriteNode.getCached(11), 3, z),
		new FrameGrid(SpriteNode.getCached(95), 3, z),
		new FrameGrid(SpriteNode.getCached(97), 3, z),
		new FrameGrid(SpriteNode.getCached(32), 3, z),
		new FrameGrid(SpriteNode.getCached(34), 3, z),
		new FrameGrid(SpriteNode.getCached(139), 3, z),
		new FrameGrid(SpriteNode.getCached(138), 3, z),
		new FrameGrid(SpriteNode.getCached(140), 3, z),
		new FrameGrid(SpriteNode.getCached(143), 3, z)
		};
		// Five slots per kind: slot 0 mirrors slot 2's frames, and slot 4 holds a single still
		// frame.
		unitAnimations = new SpriteNode[unitTypes.length][5];
		for (int i=0; i<unitAnimations.length; i++) {
			if (Main.isTouchScreen) {
				unitAnimations[i][0] = SpriteNode.createFrames(unitTypes[i], new int[] { 6, 7, 8 }, 300);
				unitAnimations[i][0].setMirrored(true);
				unitAnimations[i][1] = SpriteNode.createFrames(unitTypes[i], new int[] { 3, 4, 5 }, 300);
				unitAnimations[i][2] = SpriteNode.createFrames(unitTypes[i], new int[] { 6, 7, 8 }, 300);
				unitAnimations[i][3] = SpriteNode.createFrames(unitTypes[i], new int[] { 0, 1, 2 }, 300);
				unitAnimations[i][4] = SpriteNode.createFrames(unitTypes[i], new int[] { 0 }, 300);
			}
			else {
				unitAnimations[i][0] = SpriteNode.createFrames(unitTypes[i], new int[] { 4, 5 }, 300);
				unitAnimations[i][0].setMirrored(true);
				unitAnimations[i][1] = SpriteNode.createFrames(unitTypes[i], new int[] { 2, 3 }, 300);
				unitAnimations[i][2] = SpriteNode.createFrames(unitTypes[i], new int[] { 4, 5 }, 300);
				unitAnimations[i][3] = SpriteNode.createFrames(unitTypes[i], new int[] { 0, 1 }, 300);
				unitAnimations[i][4] = SpriteNode.createFrames(unitTypes[i], new int[] { 0 }, 300);
			}
		}
	}

	/**
	 * Builds a unit from sprites the caller gives, with fixed health 50 and normal speed. It sets
	 * no kind, ranges or target and does not touch enemyCount, so sightRange stays 100.
	 */
	public Unit(Game game, int col, int row, int variant, int damage, SpriteNode left, SpriteNode up, SpriteNode right, SpriteNode down, SpriteNode idle) {
		super(game, Game.speeds[Game.normalSpeed], -1, col, row,3, idle, false);
		pathSprites[3] = down;
		pathSprites[4] = left;
		pathSprites[2] = right;
		pathSprites[0] = idle;
		pathSprites[1] = up;
		this.initHealth(50);
		this.damage = damage*1000;
		speedLevel = Game.normalSpeed;
		onLevel = true;
	}

	/**
	 * Used by the wander loop to steer around danger cells.
	 */
	public boolean isBlockedCell(int px, int py) {
		return level.dangerZone[px][py];
	}

	public boolean isHeroType() {
		// Hero-type kinds follow waypoints in chooseDirection, and reaching the goal tile shows
		// the fail screen in update.
		return unitKind == 13 || unitKind == 22 || unitKind == 23 || unitKind == 24;
	}

	@Override
	public void onSpawn() {
		super.onSpawn();
		// Bosses are counted here and uncounted in onDeath, where the last one to go triggers the
		// mass kill.
		if (isBoss()) {
			level.bossCount++;
		}
	}

	@Override
	public boolean canEnter(int px, int py) {
		// On top of the base rule, a unit never enters a cell holding an object of its own role,
		// and it stays within sightRange Manhattan steps of its target unless searching or
		// canPassDoors is set.
		return super.canEnter(px, py) && !level.hasObject(px, py, role) && (searching || Math.abs(px - targetCol) + Math.abs(py - targetRow) <= sightRange || canPassDoors);
	}

	@Override
	public void takeDamage(int amount) {
		// An already dead unit ignores further hits, so death handling and stats run once.
		if (health <= 0) {
			return;
		}
		// Only the part of a hit that health can absorb is counted: a hit of 30 against 20 health
		// adds 20.
		GameData.current.damageDealt += health>amount ? amount : health;
		super.takeDamage(amount);
		if (health<=0) {
			// a dead unit searches no more, so the budget that its last search held is released
			if (enraged && budgetHeld) {
				budgetHeld = false;
				activePathBudget--;
			}
			// Mass kills by the last boss skip streaks, bonuses and score.
			if (!level.massKill) {
				if (role != 3) {
					// Example: kills at 0 and 400 ms make hitStreak 2 and set nextHitTick to 400;
					// a kill at 1200 ms starts again at 1.
					if (world.clock - lastHitTick < 500) {
						hitStreak++;
						if (hitStreak == 2) {
							nextHitTick = world.clock;
						}
					} else {
						hitStreak = 1;
					}
					lastHitTick = world.clock;
					// The 5000 ms window counts from its first kill: off-screen kills at 0, 3000
					// and 6000 ms make bonusTotal 20, 40 and then 20 again.
					if (tileX < level.viewX || tileX >= level.viewX + level.viewWidth || tileY < level.viewY || tileY >= level.viewY + level.viewHeight) {
						if (world.clock - lastBonusTick <= 5000) {
							bonusTotal += 20;
						} else {
							bonusTotal = 20;
							lastBonusTick = world.clock;
						}
					}
				}
				if (scoreValue > 0) {
					level.addScore(posX, posY, scoreValue);
				}
			}
			// Each death increments exactly one counter: misses for hero types, hits for units
			// with bomb reach, attempts for all others.
			if (isHeroType()) {
				GameData.current.incrementMisses();
				if (Math.abs(tileX - homeCol) + Math.abs(tileY - homeRow) <= 2) {
					Achievements.unlock(13);
				}
				if (Math.abs(tileX - Game.current.goalX) + Math.abs(tileY - Game.current.goalY) <= 1) {
					Achievements.unlock(15);
				}
			} else if (specialRange > 0) {
				GameData.current.incrementHits();
			} else {
				GameData.current.incrementAttempts();
			}
			Main.playSound(24, false);
			// The corpse plays the death frames in reverse over 800 ms.
			GameObject corpse = new GameObject(posX, posY, 7, SpriteNode.createFrames(Game.deathGrids[unitKind], new int[] { 4, 3, 2, 1, 0 }, 800));
			level.addObject(1, corpse);
			corpse.setDelay(750);
		} else Main.playSoundThrottled(22, false);
	}
	
	@Override
	public int chooseDirection() {
		int myDir = -1;
		if (followTarget!=null && followLeader) {
			targetCol = followTarget.tileX;
			targetRow = followTarget.tileY;
		}
		if (isHeroType()) {
			// On reaching a waypoint other than the last, move to the next one and drop the stale
			// path so a new one is searched.
			if (pathIndex < waypoints[0].length - 1 && tileX == waypoints[0][pathIndex] && tileY == waypoints[1][pathIndex]) {
				pathIndex++;
				pathStack = null;
			}
			// Maximum ranges keep findPath from rejecting any waypoint for distance or step count.
			pathRange = Integer.MAX_VALUE;
			sightRange = Integer.MAX_VALUE;
			if (pathStack == null) {
				pathStack = new Vector();
				findPath(waypoints[0][pathIndex], waypoints[1][pathIndex], pathStack);
				// The last element is the first step from the current tile.
				myDir = ((Integer)pathStack.elementAt(pathStack.size() - 1)).intValue();
				lastCol = tileX;
				lastRow = tileY;
			} else {
				if (pathStack.size() > 0) {
					// A change of tile since the last check means that step was taken, so it is
					// popped before the next one is read.
					if (lastCol != tileX || lastRow != tileY) {
						pathStack.removeElementAt(pathStack.size() - 1);
						lastCol = tileX;
						lastRow = tileY;
					}
					if (pathStack.size() > 0) {
						myDir = ((Integer)pathStack.elementAt(pathStack.size() - 1)).intValue();
					}
				}
			}
		} else {
			int path = -1;
			// Back within sightRange of the target, the tether applies again.
			if (isInRange(tileX, tileY))
				canPassDoors = false;
			if (searching)
				searching = false;
			if (enraged && budgetHeld) {
				budgetHeld = false;
				activePathBudget--;
			}
			// Standing in danger refreshes the danger map and starts the 2000 ms alert window.
			if (level.dangerZone[tileX][tileY] && aggression>0) {
				level.updateDangerZone();
				lastAlertTick = world.clock;
			}
			if (specialRange > 0 && (plantedBomb == null || plantedBomb.finished)
					&& freezeUntil <= world.clock && !level.dangerZone[tileX][tileY] && !recentlyAlerted()) {
				boolean canPlant = false;
				// The four scans look up to min(specialRange, 2) cells along each axis and stop at
				// the first non-empty tile. A role-1 object within reach triggers planting.
				int ilX = tileX + 1;
				while (ilX < level.columns() && ilX <= tileX + specialRange
						&& ilX <= tileX + 2 && level.getTile(ilX, tileY) == 0) {
					if (level.hasObject(ilX, tileY, 1)) {
						canPlant = true;
					}
					ilX++;
				}
				ilX = tileX - 1;
				while (ilX >= 0 && ilX >= tileX - specialRange
						&& ilX >= tileX - 2 && level.getTile(ilX, tileY) == 0) {
					if (level.hasObject(ilX, tileY, 1)) {
						canPlant = true;
					}
					ilX--;
				}
				ilX = tileY + 1;
				while (ilX < level.rows() && ilX <= tileY + specialRange
						&& ilX <= tileY + 2 && level.getTile(tileX, ilX) == 0) {
					if (level.hasObject(tileX, ilX, 1)) {
						canPlant = true;
					}
					ilX++;
				}
				ilX = tileY - 1;
				while (ilX >= 0 && ilX >= tileY - specialRange
						&& ilX >= tileY - 2 && level.getTile(tileX, ilX) == 0) {
					if (level.hasObject(tileX, ilX, 1)) {
						canPlant = true;
					}
					ilX--;
				}
				if (canPlant) {
					// The bomb goes on the unit's own tile, and while it is unfinished plantedBomb
					// blocks another one.
					plantedBomb = new Bomb(level, tileX, tileY, 50, Game.bombFuse, specialRange, this, 6);
					level.addObject(1, plantedBomb);
				}
			}
			if (pathRange > 0 && aggression > 0 && !recentlyAlerted()) {
				level.updateDangerZone();
				// Flee first if the refreshed danger map covers this tile.
				if (level.dangerZone[tileX][tileY]) {
					return bfsFirstStep();
				}
				// In this class pathStack is assigned only for hero types, so here no steps are
				// collected.
				path = findPath(level.player.tileX, level.player.tileY, pathStack);
				// With no path to the player and the unit away from its target, the tether is
				// lifted and the unit heads back toward the target.
				if (path==-1 && !isInRange(tileX,tileY)) {
					canPassDoors = true;
					return pathToTarget();
				}
				// A first step onto a tile other than 0, such as a breakable tile that findPath
				// crossed at cost 30, plants a bomb on the spot, and the unit then flees the
				// blast.
				if (level.getTile(stepX(tileX, tileY, path), stepY(tileX, tileY, path)) != 0 &&
						specialRange > 0 && (plantedBomb == null || plantedBomb.finished)) {
					plantedBomb = new Bomb(level, tileX, tileY, 50, Game.bombFuse, specialRange, this, 6);
					level.addObject(1, plantedBomb);
					level.updateDangerZone();
					return bfsFirstStep();
				}
				if (path != -1) {
					return path;
				}
			}
			// Non-aggressive units chase the bait while chasing is set and the player otherwise,
			// and they flee danger only while their own bomb is live.
			if (pathRange > 0 && aggression == 0 && !recentlyAlerted()) {
				if (plantedBomb != null && !plantedBomb.finished) {
					level.updateDangerZone();
					if (level.dangerZone[tileX][tileY]) {
						return bfsFirstStep();
					}
				}
				path = findPath(chasing?level.baitX:level.player.tileX, chasing?level.baitY:level.player.tileY, pathStack);
				// While chasing, a first step the unit cannot enter cancels the path.
				if (chasing && !canEnter(stepX(tileX, tileY, path), 
						stepY(tileX, tileY, path))) {
					path = -1;
				}
				if (path == -1 && !isInRange(tileX, tileY)) {
					canPassDoors = true;
					return pathToTarget();
				}
				if (level.getTile(stepX(tileX, tileY, path), stepY(tileX, tileY, path)) != 0
						&& specialRange > 0 && (plantedBomb == null || plantedBomb.finished)) {
					plantedBomb = new Bomb(level, tileX, tileY,
							50,
							Game.bombFuse, specialRange, this, 6);
					level.addObject(1, plantedBomb);
					level.updateDangerZone();
					return bfsFirstStep();
				}
				if (path != -1) {
					return path;
				}
			}
			// Units with aggression but no pathRange flee here only from their own live bomb.
			if (pathRange == 0 && aggression > 0 && plantedBomb != null && !plantedBomb.finished) {
				level.updateDangerZone();
				if (level.dangerZone[tileX][tileY]) {
					return bfsFirstStep();
				}
			}

			if (recentlyAlerted() && level.dangerZone[tileX][tileY]) {
				return bfsFirstStep();
			}

			if (!isInRange(tileX, tileY)) {
				canPassDoors = true;
				path = pathToTarget();
				if (path != -1) {
					return path;
				}
			}

			// Wall-following wander: starting from the current direction, or 2 if there is none,
			// the unit prefers to turn to (sB + 1) % 4 and otherwise rotates by 3 until a
			// direction can be entered. Example: heading 0 with 1 blocked tries 0, 3, 2 and then
			// 1.
			int sB = direction;
			if (sB == -1) {
				sB = 2;
			}
			int r = 0;
			if (canEnter(stepX(tileX, tileY, (sB + 1) % 4),
					stepY(tileX, tileY, (sB + 1) % 4))) {
				sB++;
				sB %= 4;
			}
			while (!canEnter(stepX(tileX, tileY, sB), stepY(tileX, tileY, sB)) && r < 4) {
				sB += 3;
				sB %= 4;
				r++;
			}
			if (r < 4) {
				// Aggressive units also avoid danger cells, with a chance of aggression in 4 at
				// each check, or always when they have bomb reach and already stand in danger.
				if (aggression> 0) {
					int il = 0;
					level.updateDangerZone();
					while ((!canEnter(stepX(tileX, tileY, sB),
							stepY(tileX, tileY, sB)) || 
							(isBlockedCell(stepX(tileX, tileY, sB),
							stepY(tileX, tileY, sB)) && 
							(Math.abs(GameCanvasLoop.random.nextInt()) % 4 < aggression ||
							aggression>0 && specialRange>0 && level.dangerZone[tileX][tileY])))
							&& il < 4) {
						sB += 3;
						sB %= 4;
						il++;
					}
					// Four rotations by 3 bring sB back to its start, so units without bomb reach
					// keep that direction, while bombers stay put.
					if (il == 4 && specialRange > 0) {
						sB = -1;
					}
				}
				myDir = sB;
			}
		}
		return myDir;
	}

	/**
	 * Searches at cost 1 per step toward the target, skipping cells with role -1 objects and
	 * passing same-role cells while canPassDoors is set. Returns the first step toward the target,
	 * or else toward the reachable cell nearest to it by Manhattan distance, or -1 when no cell is
	 * nearer than the start.
	 */
	private int pathToTarget() {
		LongHeap queue;
		short[][] costs;
		byte[][] dirs;

		costs = level.pathCosts;
		for (int ssxx = 0; ssxx < costs.length; ssxx++) {
			for (int ssyy = 0; ssyy < costs[ssxx].length; ssyy++) {
				costs[ssxx][ssyy] = Short.MAX_VALUE;
			}
		}
		dirs = level.pathDirs;
		for (int a = 0; a < dirs.length; a++) {
			for (int b = 0; b < dirs[a].length; b++) {
				dirs[a][b] = -1;
			}
		}
		queue = level.pathQueue;
		queue.size = 0;
		queue.push(packNode((short) tileX, (short) tileY, 0, 0));
		costs[tileX][tileY] = 0;
		int score = 0;
		// closest reachable cell to the target so far
		int pbi = tileX;
		int pbj = tileY;
		int pbs = Math.abs(tileX - targetCol) + Math.abs(tileY - targetRow);
		while (queue.size > 0) {

			long currentNode = queue.pop();
			short qi = unpackX(currentNode);
			short qj = unpackY(currentNode);
			int pscore = unpackCost(currentNode);
			score = pscore + 1;
			for (byte q = 0; q < 4; ++q) {
				int addX = stepX(qi, qj, q);
				int addY = stepY(qi, qj, q);
				if (addX >= 0 && addY >= 0 && addX < level.columns() && addY < level.rows()
						&&  costs[addX][addY] == Short.MAX_VALUE && !level.hasObject(addX, addY, -1)) {
					if ( 
						canEnter(addX, addY) 
						|| (canPassDoors && level.hasObject(addX, addY, role))
						) {
						queue.push(packNode((short)addX, (short)addY, score, 0));
						dirs[addX][addY] = q;
						costs[addX][addY] = (short) score;
						int ps = Math.abs(addX - targetCol) + Math.abs(addY - targetRow);
						// Only a strictly nearer cell replaces the best one, so among equally near
						// cells the first one reached is kept.
						if (ps < pbs) {
							pbs = ps;
							pbi = addX;
							pbj = addY;
						}

						// Unlike in findPath, the target ends the search only after it has passed
						// the entry test.
						if (addX == targetCol && addY == targetRow) {
							int lastDir = -1;

							while (addX != this.tileX || addY != this.tileY) {
								lastDir = (dirs[addX][addY] + 2)
										% 4;
								int saveAdd = stepX(addX, addY, lastDir);
								addY = stepY(addX, addY, lastDir);
								addX = saveAdd;
							}
							lastDir = (lastDir + 2) % 4;
							return lastDir;
						}
					}
				}

			}
		}

		// Walk back from the nearest cell; if that cell is the start, lastDir stays -1 and -1 is
		// returned.
		int lastDir = -1;
		while (true) {
			if (pbi == this.tileX && pbj == this.tileY) {
				lastDir = lastDir == -1 ? -1 : (lastDir + 2) % 4;
				return lastDir;
			}
			if (-1 == dirs[pbi][pbj])
				return -1;
			lastDir = (dirs[pbi][pbj] + 2) % 4;
			int saveAdd = stepX(pbi, pbj, lastDir);
			pbj = stepY(pbi, pbj, lastDir);
			pbi = saveAdd;
		}
	}

	/**
	 * Fleeing search: expands only enterable danger cells outward from the unit and returns the
	 * first step toward the first enterable safe cell it meets, or -1 when the reachable danger
	 * area has no safe exit. It does not test the start tile's own safety, so callers use it while
	 * the unit stands in danger.
	 */
	private int bfsFirstStep() {
		short[][] costs;
		byte[][] dirs;
		LongHeap queue;

		costs = level.pathCosts;
		for (int ssxx = 0; ssxx < costs.length; ssxx++) {
			for (int ssyy = 0; ssyy < costs[ssxx].length; ssyy++) {
				costs[ssxx][ssyy] = Short.MAX_VALUE;
			}
		}
		dirs = level.pathDirs;
		for (int a=0; a<dirs.length; a++) {
			for (int b=0; b<dirs[a].length; b++) {
				dirs[a][b] = -1;
			}
		}
		boolean[][] danger = level.dangerZone;
		queue = level.pathQueue;
		queue.size = 0;
		queue.push(packNode((short)tileX, (short)tileY, 0, 0));
		costs[tileX][tileY] = 0;
		int score;
		while (queue.size > 0) {
			long currentNode = queue.pop();
			short qi = unpackX(currentNode);
			short qj = unpackY(currentNode);
			score = unpackCost(currentNode);
			int steps = unpackSteps(currentNode);
			score++;
			for (byte q=0; q<4; ++q) {
				int addX = stepX(qi, qj, q);
				int addY = stepY(qi, qj, q);
				if (addX>=0 && addY>=0 && addX<level.columns() && addY<level.rows() && costs[addX][addY]== Short.MAX_VALUE && !level.hasObject(addX, addY, -1)) {
					if (canEnter(addX, addY)) {
						// the first safe cell ends the search
						if (!danger[addX][addY]) {
							dirs[addX][addY] = q;
							int lastDir = -1;
							while (addX!=tileX || addY!=tileY) {
								lastDir = (dirs[addX][addY]+2) % 4;
								int saveAdd = stepX(addX, addY, lastDir);
								addY = stepY(addX, addY, lastDir);
								addX = saveAdd;
							}
							lastDir =(lastDir+2) % 4;
							return lastDir;
						}
						else {
							queue.push(packNode((short)addX, (short)addY, score, steps + 1));
							dirs[addX][addY] = q;
							costs[addX][addY] = (short) score;
						}
					}
				}
			}
		}
		return -1;
	}

	@Override
	public void onDeath() {
		super.onDeath();
		
		// Only role-2 objects count toward enemyCount, which is also what the win check below
		// uses.
		if (role==2) level.enemyCount--;
		if (isBoss()) {
			level.bossCount--;
			if (level.bossCount == 0) {
				// the last boss takes all remaining enemies with it
				level.massKill = true;
				GameObject o = level.nodes[1].next;
				while (o!= level.nodes[1]) {
					// Every role-2 object in layer 1 is assumed to be a Unit, since the cast
					// depends on it.
					if (o.role==2) {
						((Unit)o).takeDamage(10000000);
					}
					o = o.next;
				}
				level.massKill = false;
			}
		}
		// In mode 2, the death of a hero-type unit completes the level.
		if (isHeroType() && level.mode==2) {
			level.completeLevel();
		}
		// Example: in mode 5 with three waves, the wave advances at indexes 0 and 1, and clearing
		// index 2 completes the level. Mode 7 never completes here and stops advancing when the
		// index equals the wave count.
		if (level.enemyCount==0 && level.mode!=1) {
			if (level.mode==5 && level.waveIndex!=level.waves[0].length-1 || level.mode==7) {
				if ((level.mode==5||level.mode==7)&&level.waveIndex<level.waves[0].length){
					level.waveIndex++;
					level.waveStartTime = world.clock;
				}
			} else {
				level.completeLevel();
			}
		}
	}

	/**
	 * Example: a target at (5,5) with sightRange 5 accepts (8,7), at distance 3 + 2 = 5, but not
	 * (8,8).
	 */
	public boolean isInRange(int px, int py) {
		return Math.abs(px - targetCol) + Math.abs(py - targetRow) <= sightRange;
	}

	private boolean isBoss() {
		return unitKind == 2 || unitKind == 5 || 
				unitKind == 8 || unitKind == 11 ||
				unitKind == 12;
	}

	@Override
	public void update(int clockDiff) {
		int j;
		int count = 0;
		// Nothing updates without a living player, before the search buffers exist, or while a
		// dialog is open.
		if (level == null || level.player == null || level.player.health <= 0) {
			return;
		}
		if (level.pathQueue==null) {
			return;
		}
		if (level.dialogState!=-1) {
			return;
		}
		// Role-2 units skip the base update while enemiesFrozenUntil is still ahead; the checks
		// below still run.
		if (!(role==2 && level.enemiesFrozenUntil > world.clock)) {
			super.update(clockDiff);
		}
		if (isHeroType() && tileX == level.goalX && tileY == level.goalY) {
			MenuScreen.failScreen().show();
			Main.stopSounds();
			Main.playSound(31, false);
			MenuScreen.track("000 Проигрыш, смерть на уровне", (new StringBuilder("/level")).append(MenuScreen.levelId()).append("_end/death").toString());
		} else {
			// A role-3 unit that touches a role-2 unit, in its own cell or the next one in its
			// direction, deals its damage to every role-2 unit in those cells and then
			// removes itself.
			if (role == 3 && (level.hasObject(tileX, tileY, 2) || 
					level.hasObject(stepX(tileX, tileY, direction), stepY(tileX, tileY, direction), 
							2))) {
				GameObject stunNode = new GameObject(posX, posY, -2, Game.blastSprite.copy(), true);
				level.addObject(1, stunNode);
				
				for (j = 0; j < level.cellObjects[tileX][tileY].length; j++) {
					if (level.cellObjects[tileX][tileY][j] != null && level.cellObjects[tileX][tileY][j].role==2) {
						level.cellObjects[tileX][tileY][j].takeDamage(damage);
					}
				}
				if (direction != -1) {
					
					int eqx = stepX(tileX, tileY, direction), eqy = stepY(tileX, tileY, direction);
					for (; count < level.cellObjects[eqx][eqy].length; count++) {
						if (level.cellObjects[eqx][eqy][count] != null && level.cellObjects[eqx][eqy][count].role == 2) {
							level.cellObjects[eqx][eqy][count].takeDamage(damage);
						}
					}
				}
				markDead();
			}
			// units that clear tiles remove the mark they stand on
			if (!(level.getCellTimer(tileX, tileY)==-1) && clearsTile) {
				level.setCellTimer(tileX, tileY, (short) -1);
			}
		}
	}

	@Override
	public void draw(AbstractGraphics gfx) {
		int phase;
		// The offset shrinks from halfWidth toward 0 over each 750 ms: with halfWidth 120, phase
		// 375 gives |750 - 375| * 120 / 750 = 60. Frame c gets offset + c and colors[6 - c], and
		// the larger screens draw all 7 frames.
		if (isHeroType() && level.mode == 7) {
			phase = (int) (System.currentTimeMillis() % 750);
			int halfWidth = level.screenWidth>>1;
			int offset = Math.abs(750-(phase%750))*halfWidth/750;
			int[] colors = new int[] { 0xFF2000, 0xEF2500, 0xDF3000, 0xCF3500, 0xBF4000, 0xAF4500, 0x9F5000 };
			int loopRuns = 3;
			if (Main.is800Screen || Main.is1024Screen || Main.is1280Screen) loopRuns = 7;
			for (int c=0; c<loopRuns; c++) drawCornerFrame(gfx, offset+c, c, colors[6-c]);
		}

		super.draw(gfx);

		// health bar above the unit
		int actualX = Screen.toPixels(posX);
		int actualY = Screen.toPixels(posY - getHeight()) - 4;
		int barWidth = Screen.toPixels(getWidth());

		gfx.setColor(0);
		gfx.fillRect(actualX, actualY, barWidth, 4);
		gfx.setColor(0xFF0000);
		// The red inner width scales with health: a 32 px bar at half health fills (32 - 2) / 2 =
		// 15 px.
		gfx.fillRect(actualX + 1, actualY + 1, (barWidth - 2) * health / maxHealth, 2);
	}
}
