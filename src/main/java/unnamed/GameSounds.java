/*
 * Holds a table of sound resource paths, groups of indices into that table, and an array of
 * next-play timestamps sized from the same table. Every id in the other arrays is a position in
 * soundFiles, so inserting or reordering entries shifts what each stored id refers to.
 */
package unnamed;

public interface GameSounds {

	/**
	 * Entries are resource paths without a file extension. All but the last sit under /sounds/,
	 * and an index into this array is the id used by musicSounds and explosionSounds.
	 */
	public static final String[] soundFiles = { "/sounds/Putting a bomb", "/sounds/Simple explosion", "/sounds/Simple explosion1", "/sounds/Simple explosion2", "/sounds/Simple explosion3", "/sounds/Explosion of oil bomb", "/sounds/Explosion of napalm bomb", "/sounds/Explosion of acid bomb", "/sounds/Filling life bar", "/sounds/Filling shield bar", "/sounds/Bomb shooting with bumper", "/sounds/Activating protection field", "/sounds/Activating kamikaze", "/sounds/Getting trapped (hero or foe)", "/sounds/Getting out of a trap", "/sounds/Getting into_out of a wall", "/sounds/Teleportation", "/sounds/Activating freeze bonus", "/sounds/Activating total annihilation bonus", "/sounds/Picking up a bonus", "/sounds/Death", "/sounds/Receiving damage", "/sounds/Damage on a foe", "/sounds/Open_close inventory", "/sounds/Enter_exit shop", "/sounds/Alert when timer is running out", "/sounds/Select a bomb_perk from a panel", "/sounds/Switch tabs in the shop", "/sounds/Bomb_perk select in the shop", "/sounds/Purchase", "/sounds/Level complete", "/sounds/Level failed", "/sounds/Damage on fountain (zombie)", "/sounds/Achievement gained", "/sounds/Tap button in menu", "/sounds/Obtaining a part of Antlanti machine", "/sounds/Picking up an artefact", "/sounds/fuse", "/sounds/beep", "/sounds/menu", "/sounds/KillAll_1", "/sounds/KillAll_2", "/sounds/KillAll_3", "/sounds/KillAll_4", "/sounds/Wall", "/sounds/Boss", "/sounds/Shop", "/sound/none" };

	/**
	 * These ids are indices into soundFiles.
	 */
	public static final int[] musicSounds = { 39, 40, 41, 42, 43, 44, 45, 46 };

	/**
	 * Indices of the four simple explosion entries in soundFiles.
	 */
	public static final int[] explosionSounds = { 1, 2, 3, 4 };

	/**
	 * One timestamp per sound path, so this array always matches soundFiles in length.
	 */
	public static long[] nextPlayTimes = new long[soundFiles.length];

}
