import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the level files into assets/: the campaign levels l0.bom .. l79.bom (world * 20 + stage)
 * and the survival maps sk0.bom .. sk3.bom, in the format unnamed.Game reads (header lines, then
 * "map" and one character per cell). The same seed gives the same files. A campaign board clears for a fifth
 * over its level's target (GameData.levelTargets), counted with the tile and mark scores of unnamed.Game.
 * Run from the repository root: java tools/GenerateLevels.java
 */
public class GenerateLevels {
	/** Level kind of each stage of a world: 0 kill all, 1 artefacts, 2 runner, 3 wall, 4 exit, 5 waves, 6 cash. */
	static final int[] MODES = { 0, 0, 0, 1, 0, 4, 6, 2, 0, 5, 3, 1, 0, 4, 2, 5, 6, 3, 0, 0 };
	/**
	 * With odd sizes, the border and the even-even inner walls leave floor on every odd row and
	 * column.
	 */
	static final int W = 13, H = 11;
	static int tileScore, specialTileScore, cellScore;
	static int[] targets;

	public static void main(String[] args) throws IOException {
		String game = new String(Files.readAllBytes(Paths.get("src/main/java/unnamed/Game.java")), StandardCharsets.UTF_8);
		// Each value is the first regex match in the source text; a missing one stops the tool
		// with IllegalStateException. Paths are relative, so it must run from the repository root.
		tileScore = Integer.parseInt(find(game, "tileScore = (\\d+)"));
		specialTileScore = Integer.parseInt(find(game, "specialTileScore = (\\d+)"));
		cellScore = Integer.parseInt(find(game, "cellScore = (\\d+)"));
		String data = new String(Files.readAllBytes(Paths.get("src/main/java/unnamed/GameData.java")), StandardCharsets.UTF_8);
		// Levels read targets up to index 79, so levelTargets needs at least 80 entries.
		String[] costs = find(data, "levelTargets = \\{([^}]*)\\}").trim().split("\\s*,\\s*");
		targets = new int[costs.length];
		for (int i = 0; i < costs.length; i++) {
			targets[i] = Integer.parseInt(costs[i]);
		}
		Path dir = Paths.get("assets");
		for (int world = 0; world < 4; world++) {
			for (int stage = 0; stage < 20; stage++) {
				write(dir.resolve("l" + (world * 20 + stage) + ".bom"), campaign(world, stage));
			}
			write(dir.resolve("sk" + world + ".bom"), survival(world));
		}
	}

	static String find(String source, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(source);
		if (!m.find()) {
			throw new IllegalStateException("not found: " + pattern);
		}
		return m.group(1);
	}

	/** Marks floor cells, then makes breakables barrels, until the cleared board scores need. */
	static void fill(char[][] map, Random random, int need) {
		int best = 0;
		List<int[]> cells = new ArrayList<>();
		for (int y = 0; y < map.length; y++) {
			for (int x = 0; x < map[y].length; x++) {
				// Every breakable counts tileScore before anything is changed.
				best += map[y][x] == 'x' ? tileScore : 0;
				// Skips cells with x + y <= 3, the ones next to the player's start at (1, 1).
				if (x + y > 3) {
					cells.add(new int[] {x, y});
				}
			}
		}
		Collections.shuffle(cells, random);
		// Floor cells are marked first, each adding cellScore. Then breakables become barrels,
		// each adding specialTileScore - tileScore. Changes stop once need is reached.
		for (char from : new char[] {'.', 'x'}) {
			for (int[] c : cells) {
				if (best < need && map[c[1]][c[0]] == from) {
					map[c[1]][c[0]] = from == '.' ? '+' : 'o';
					best += from == '.' ? cellScore : specialTileScore - tileScore;
				}
			}
		}
		if (best < need) {
			throw new IllegalStateException("a board scores " + best + " of " + need);
		}
	}

	static void write(Path file, String text) throws IOException {
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Walls round the board and on every even cell inside, the player in the top left corner. */
	static char[][] board(int w, int h, Random random, int breakables) {
		char[][] map = new char[h][w];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				boolean wall = x == 0 || y == 0 || x == w - 1 || y == h - 1 || x % 2 == 0 && y % 2 == 0;
				// Each inner non-wall cell away from the start is a breakable with a chance of
				// `breakables` percent.
				map[y][x] = wall ? '#' : x + y > 3 && random.nextInt(100) < breakables ? 'x' : '.';
			}
		}
		map[1][1] = 'P';
		return map;
	}

	/** Puts c on a random floor cell at least 5 steps from the player. */
	static void place(char[][] map, Random random, char c) {
		while (true) {
			int x = 1 + random.nextInt(map[0].length - 2), y = 1 + random.nextInt(map.length - 2);
			// x + y > 6 means more than 4 steps from (1, 1). The loop never ends if no such floor
			// cell is left.
			if (map[y][x] == '.' && x + y > 6) {
				map[y][x] = c;
				return;
			}
		}
	}

	static String campaign(int world, int stage) {
		// One seed per level number, so every run writes the same board.
		Random random = new Random(world * 20 + stage);
		int mode = MODES[stage];
		StringBuilder head = new StringBuilder("mode " + mode + "\n");
		// Runner levels get 20 percent breakables; the others get 30 + stage percent, from 30 to
		// 49.
		char[][] map = board(W, H, random, mode == 2 ? 20 : 30 + stage);
		char tier = (char) ('0' + world), weak = (char) ('a' + world);
		int enemies = 2 + stage / 5 + world;
		if (world == 0 && stage == 0) {
			// the first level teaches with tips, against two weak enemies
			head.append("tip 0 500\ntip 1 8000\n");
			enemies = 0;
			place(map, random, weak);
			place(map, random, weak);
		}
		if (mode == 1) {
			for (int i = 0; i <= stage % 3; i++) {
				place(map, random, 'A');
			}
		} else if (mode == 2) {
			// the runner goes along the bottom row and up the right column to the goal
			for (int x = 1; x < W - 1; x++) {
				map[H - 2][x] = '.';
				// For x from 1 to 9 this clears columns 1 and W - 2 from row 1 to 9; x = 10 and 11
				// only clear row 1 again.
				map[x < H - 1 ? x : 1][W - 2] = '.';
				map[x < H - 1 ? x : 1][1] = '.';
			}
			map[1][1] = 'P';
			map[H - 2][1] = 'R';
			map[1][W - 2] = 'G';
			enemies = 1 + world;
		} else if (mode == 3 || mode == 4) {
			map[H - 2][W - 2] = 'E';
			// Both neighbours of the exit are cleared, so it can be reached.
			map[H - 3][W - 2] = map[H - 2][W - 3] = '.';
			if (mode == 3) {
				head.append("wall " + (60 - world * 5) + "\n");
			}
		} else if (mode == 5) {
			map[H / 2][W / 2 - 1] = 'F';
			// World 2 gives "waves 4/2 5/2 6/3"; the last figure is capped at 3.
			head.append("waves " + (2 + world) + "/" + world + " " + (3 + world) + "/" + world + " " + (4 + world) + "/" + Math.min(3, world + 1) + "\n");
			enemies = 0;
		} else if (mode == 6) {
			head.append("time " + (150 - world * 10) + "\n");
			for (int i = 0; i < 6; i++) {
				place(map, random, i % 2 == 0 ? '$' : 'c');
			}
			place(map, random, '?');
			place(map, random, '?');
		}
		if (stage == 19 || world == 3 && stage == 18) {
			place(map, random, 'B');
			// Boss levels replace any earlier enemy count with 2.
			enemies = 2;
		}
		for (int i = 0; i < enemies; i++) {
			// Every third enemy is the weak kind.
			place(map, random, i % 3 == 2 ? weak : tier);
		}
		if (stage % 4 == 1) {
			place(map, random, 'f');
		}
		// Runs last, so nothing placed above is overwritten; fill only changes '.' and 'x'. A
		// target of 1000 needs 1200.
		fill(map, random, targets[world * 20 + stage] * 6 / 5);
		return head + text(map);
	}

	/** Endless waves on an open board; each wave after the listed ones is harder. */
	static String survival(int world) {
		Random random = new Random(100 + world);
		// Survival boards are 15 wide, two more than the campaign boards.
		char[][] map = board(W + 2, H, random, 20);
		return "mode 7\nwaves 2/" + world + " 3/" + world + " 4/" + Math.min(3, world + 1) + "\n" + text(map);
	}

	static String text(char[][] map) {
		StringBuilder out = new StringBuilder("map\n");
		for (char[] row : map) {
			out.append(row).append('\n');
		}
		return out.toString();
	}
}
