/*
 * A box creature with one health point. When it dies, it adds one tick length to the level's
 * remaining time, then spawns spawnKind or places a trap, depending on a randomInt(100) roll
 * against spawnChance.
 */
package unnamed;

public class MysteryBox extends Creature {

    int spawnKind;
    int spawnChance;

    public MysteryBox(int col, int row, int spawnKind, int spawnChance) {
        super(Game.current, 100, -1, col, row, 10, Game.itemSprite(37), true);
        this.spawnKind = spawnKind;
        this.spawnChance = spawnChance;
        this.hasTimer = true;
        this.health = 1;
    }

    @Override
    public void onDeath() {
        super.onDeath();
        level.timeLeft += Game.tickLength;
        int roll = GameCanvasLoop.randomInt(100);
        // E.g. with spawnChance 30, a roll of 29 spawns and a roll of 30 places a trap.
        if (roll < spawnChance) {
            level.spawnAt(posX, posY, spawnKind);
        } else {
            level.addObject(1, new Trap(level, this.tileX, this.tileY, 40, Game.trapSprite, 3, null));
        }
    }
}
