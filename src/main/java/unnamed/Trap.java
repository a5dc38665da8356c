package unnamed;

/**
 * A trap left on a cell: each enemy that steps on it is held for PORTAL_DELAY and takes damage,
 * until the trap has caught its number of enemies. Its owner does not set it off.
 */
public class Trap extends Creature {
	int damage;
	int uses;
	Creature owner;
	private Creature caught;

	public Trap(Game level, int col, int row, int damage, SpriteNode sprite, int uses, Creature owner) {
		super(level, 1000, -1, col, row, 4, sprite, false);
		// Damage is stored in thousandths, like health, so a damage of 5 becomes 5000.
		this.damage = damage * 1000;
		this.uses = uses;
		this.owner = owner;
	}

	@Override
	public void update(int delta) {
		super.update(delta);
		Creature[] slots = level.cellObjects[tileX][tileY];
		for (int i = 0; i < slots.length && uses > 0; i++) {
			Creature victim = slots[i];
			// the last enemy caught is let go
			if (victim != null && victim != owner && victim != caught && victim.role == 2 && victim.tileX == tileX && victim.tileY == tileY) {
				// Remembering the victim keeps it from being hit on every update while it stays on
				// the trap.
				caught = victim;
				victim.freezeUntil = world.clock + Game.PORTAL_DELAY;
				victim.takeDamage(damage);
				Main.playSound(13, false);
				if (--uses == 0) {
					markDead();
				}
			}
		}
	}
}
