package unnamed;

/**
 * The fountain of a waves level ('F'): enemies that touch it wear its health down, and when it
 * runs dry a campaign level is lost, and a survival run ends with its results.
 */
public class Fountain extends Creature {
    public static int startHealth;
    
    static {
        // Read at construction, so a change affects only fountains made afterwards.
        Fountain.startHealth = 5000;
    }
    
    public Fountain(final int x, final int y, final int type) {
        // Frames 0,1,2,3,2,1 play back and forth over 1000 ms.
        super(Game.current, Fountain.startHealth, -1, x, y, 9, SpriteNode.createFrames(new FrameGrid(Game.baseImage, 4, 1), new int[] { 0, 1, 2, 3, 2, 1 }, 1000), false);
        this.initHealth(Fountain.startHealth);
    }
    
    @Override
    public void update(final int elapsed) {
        super.update(elapsed);
        int damaged = 0;
        // Only creatures in this object's own grid cell are checked.
        for (int i = 0; i < level.cellObjects[tileX][tileY].length; i++) {
            final Creature creature = level.cellObjects[tileX][tileY][i];
            // Role 2 is an enemy, so the player and bombs in the cell never hurt the fountain.
            if (creature != null && creature.role == 2 && this.overlaps(creature)) {
                // Damage grows with the other creature's damage and the elapsed
                // milliseconds.
                this.takeDamage(((Unit)creature).damage * elapsed * 10 / 1700);
                damaged = 1;
            }
        }
        if (damaged != 0) {
            // Played once per update, however many enemies touched.
            Main.playSoundThrottled(32, false);
        }
    }
    
    @Override
    public void onDeath() {
        super.onDeath();
        // failOnDeath is true only for campaign levels.
        if (level.failOnDeath) {
            MenuScreen.failScreen().show();
            Main.stopSounds();
            Main.playSound(31, false);
            MenuScreen.track("222 \u041f\u0440\u043e\u0438\u0433\u0440\u044b\u0448, \u0441\u043c\u0435\u0440\u0442\u044c \u043d\u0430 \u0443\u0440\u043e\u0432\u043d\u0435",
                    "/level" + MenuScreen.levelId() + "_end/death");
        }
        else {
            MenuScreen.levelResults(true).show();
            Main.stopSounds();
            Main.playSound(30, false);
        }
    }
}
