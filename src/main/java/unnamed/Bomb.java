/*
 * Models a bomb on the level grid that can slide a few cells and then blows up in a plus shape.
 * The constructors store a delay that onSpawn() hands to setDelay(); when the creature dies,
 * onDeath() calls explode(), which applies damageCell() to the centre and along four arms of up to
 * range cells. damageCell() decides per cell whether the arm continues; a plain blast scores
 * cleared cells and broken tiles, damages objects and sets off other bombs on the cell, while
 * other kinds only stamp their kind onto empty cells. explode() then turns the per-blast static
 * counters in GameData into achievement flags that Achievements reads.
 */
package unnamed;

public class Bomb extends Creature {
    /**
     * 0 is a plain blast; any other value makes damageCell() stamp that value as the cell type
     * instead of damaging, kinds 3 and 6 also skip cell scoring, and only kinds 0 to 3 play a
     * sound.
     */
    byte kind;
    /**
     * Passed to setDelay() by onSpawn().
     */
    int delayTicks;
    /**
     * When true, arms run past blocking cells and breakable tiles are left intact.
     */
    boolean passThrough;
    /**
     * Cells reached along each arm; the kind constructor fixes it at 2.
     */
    int range;
    /**
     * Remaining slide steps, set to 5 by turnTo() and counted down by chooseDirection().
     */
    int slideSteps;
    int slideDir = -1;
    /**
     * Receives onEvent when the bomb explodes; when null, the blast may hurt units.
     */
    Creature owner;
    /**
     * Stored times 1000, so a damage of 20 becomes 20000; the kind constructor leaves it at 0.
     */
    int damage;
    /**
     * Makes explode() run once even when chained blasts or several triggers reach the bomb.
     */
    boolean finished = false;

    public Bomb(Game level, int x, int y, byte kind, int delay, Creature owner) {
        super(level, 10000, -1, x, y, -1, Game.bombAnims[kind].copy(), true);
        this.kind = kind;
        this.delayTicks = delay;
        this.range = 2;
        this.owner = owner;
    }

    /**
     * Plain damage bomb whose first super argument depends on the current Game.bombLevel; kind
     * stays 0.
     */
    public Bomb(Game level, int x, int y, int damage, int delay, int range, Creature owner) {
        super(level, Game.bombLifetimes[Game.bombLevel], -1, x, y, -1, Game.bombAnims[0].copy(), true);
        this.damage = damage * 1000;
        this.delayTicks = delay;
        this.range = range;
        this.owner = owner;
    }

    /**
     * Same as the previous constructor, with an animation chosen by animIndex.
     */
    public Bomb(Game level, int x, int y, int damage, int delay, int range, Creature owner, int animIndex) {
        super(level, Game.bombLifetimes[Game.bombLevel], -1, x, y, -1, Game.bombAnims[animIndex].copy(), true);
        this.damage = damage * 1000;
        this.delayTicks = delay;
        this.range = range;
        this.owner = owner;
    }

    /**
     * Applies the blast to one cell and returns true when the arm may continue past it; explode()
     * stops an arm at the first false unless passThrough is set.
     */
    private boolean damageCell(int cellX, int cellY) {
        // Scores an empty cell once: setting its timer to -1 keeps it out of this test afterwards.
        if (kind != 3 && kind != 6 && level.getTile(cellX, cellY) == 0 && level.getCellTimer(cellX, cellY) < 1000
            && !level.lockedCells[cellX][cellY] && level.getCellTimer(cellX, cellY) != -1) {
            level.score += Game.cellScore;
            GameData.current.incrementDestroyed();
            level.setCellTimer(cellX, cellY, (short) -1);
        }
        if (level.getCell(cellX, cellY) == 5) {
            level.setCellType(cellX, cellY, (byte) 0);
        }
        // Non-plain kinds only mark empty cells with their kind and continue; any tile ends the
        // arm.
        if (kind != 0) {
            if (level.getTile(cellX, cellY) == 0) {
                level.setCellType(cellX, cellY, kind);
                return true;
            }
            return false;
        }
        // Plain blast: break a breakable tile, then hit what stands on the cell.
        boolean detonated = false;
        boolean spawned = false;
        int cells = level.getTile(cellX, cellY);
        if (Game.isBreakable(cells) && !passThrough) {
            detonated = true;
            // Tiles 1024 to 1027 spawn an ownerless chained bomb of damage 20 and range 2, updated
            // with the specialTileValues entry for that tile, and end the arm.
            if (cells >= 1024 && cells <= 1027) {
                spawned = true;
                GameData.current.specialTileHit = true;
                Bomb b = new Bomb(level, cellX, cellY, 20, 500, 2, null);
                level.addObject(1, b);
                b.setDelay(500);
                b.update(Game.specialTileValues[cells - 1024]);
                level.score += Game.specialTileScore;
                GameData.current.incrementDestroyed();
            } else {
                level.score += Game.tileScore;
                GameData.current.incrementDestroyed();
            }
            level.setTile(cellX, cellY, 0);
            GameData.blastHit = true;
        }
        // Read again because a broken tile is now 0.
        cells = level.getTile(cellX, cellY);
        // Tile type 6 lets the blast through; the length check covers tile values beyond
        // tileTypes.
        boolean keepGoing = Game.tileTypes.length > cells && Game.tileTypes[cells] == 6;
        // A broken tile now reads 0, so the objects on its cell are still hit before the arm stops
        // further down.
        if ((cells != 0 && !keepGoing) || spawned) {
            detonated = true;
        } else {
            // Hit damageable objects on the cell and set off other bombs there.
            for (int i = 0; i < level.cellObjects[cellX][cellY].length; ++i) {
                // Objects without hasTimer are skipped, and the owner is spared unless it is the
                // player.
                if (level.cellObjects[cellX][cellY][i] != null && level.cellObjects[cellX][cellY][i].hasTimer
                    && (level.cellObjects[cellX][cellY][i] != owner || level.cellObjects[cellX][cellY][i] == level.player)) {
                    if (level.cellObjects[cellX][cellY][i] == level.player) {
                        if (!level.player.invincible) {
                            level.cellObjects[cellX][cellY][i].takeDamage(damage);
                            // Damage from the player's own bomb to the player is added to shots.
                            if (owner == level.player) {
                                GameData.current.shots += damage;
                            }
                        }
                    } else {
                        int preHP = level.cellObjects[cellX][cellY][i].health;
                        if (level.cellObjects[cellX][cellY][i] instanceof Unit) {
                            if (owner != level.player && owner != null) {
                                // only the player's or an ownerless bomb hurts these
                            } else {
                                GameData.blastHit = true;
                                level.cellObjects[cellX][cellY][i].takeDamage(damage);
                                GameData.blastHit = true;
                                // A kill counts only when this hit takes health from above 0 to 0
                                // or below.
                                if (level.cellObjects[cellX][cellY][i].health <= 0 && preHP > 0) {
                                    GameData.blastKills++;
                                    int tt = level.getCell(cellX, cellY);
                                    if (tt == 4 || tt == 5) GameData.blastTrapKills++;
                                }
                            }
                        } else {
                            level.cellObjects[cellX][cellY][i].takeDamage(damage);
                            GameData.blastHit = true;
                        }
                    }
                }
                // Chains into other bombs on the cell; their finished flag ends any recursion
                // between bombs.
                if (level.cellObjects[cellX][cellY][i] != null && level.cellObjects[cellX][cellY][i] instanceof Bomb
                    && level.cellObjects[cellX][cellY][i] != this) {
                    ((Bomb) level.cellObjects[cellX][cellY][i]).explode();
                }
            }
            GameObject b = new GameObject(cellX << 10, (cellY + 1) << 10, -2, Game.explosionAnim.copy(), true);
            level.addObject(1, b);
            if (detonated) return false;
        }
        // Works out to !detonated: true only when no tile blocked the cell and none was broken on
        // it.
        return detonated && spawned ? false : detonated ? false : true;
    }

    public void explode() {
        if (!finished) {
            if (owner != null) owner.onEvent(this);
            markDead();
            finished = true;
            // Per-blast statics are cleared here and read once the arms finish; a bomb chained
            // from damageCell() clears them as well when it explodes.
            GameData.blastKills = 0;
            GameData.blastTrapKills = 0;
            GameData.blastHit = false;
            GameData.current.bombsExploded++;
            GameData.current.levelBombs++;

            // Centre first, then right, left, down and up, each bounded by the grid and by range.
            damageCell(tileX, tileY);
            for (int i = tileX + 1; i < level.columns() && i <= tileX + range; ++i) {
                if (!damageCell(i, tileY) && !passThrough) break;
            }
            for (int i = tileX - 1; i >= 0 && i >= tileX - range; --i) {
                if (!damageCell(i, tileY) && !passThrough) break;
            }
            for (int i = tileY + 1; i < level.rows() && i <= tileY + range; ++i) {
                if (!damageCell(tileX, i) && !passThrough) break;
            }
            for (int i = tileY - 1; i >= 0 && i >= tileY - range; --i) {
                if (!damageCell(tileX, i) && !passThrough) break;
            }

            // Flags that Achievements.checkCounters() and checkWealth() turn into achievements 22,
            // 23 and 24.
            if (GameData.blastKills >= 4) GameData.current.fourKillBlast = true;
            if (GameData.blastKills >= 7) GameData.current.sevenKillBlast = true;
            if (GameData.blastTrapKills >= 2) GameData.current.trapKillBlast = true;
            if (GameData.blastKills > 0 && level.tracksEvents) {
                GameData.current.recordEvent(level.clock, GameData.blastKills);
            }
            // Feeds missedBlasts, which unlocks achievement 86 at 300.
            if (!GameData.blastHit) GameData.current.missedBlasts++;

            // Vibration and sound happen only when the bomb's tile lies inside the view; vibration
            // needs passThrough or a range above 3.
            if (tileX >= level.viewX && tileX < level.viewX + level.viewWidth
                && tileY >= level.viewY && tileY < level.viewY + level.viewHeight) {
                if (passThrough || range > 3) {
                    if (MenuScreen.vibraSupported) {
                        Main.vibrate(MenuScreen.vibraDuration);
                    }
                }
                switch (kind) {
                    case 0: Main.playNextExplosion(); break;
                    case 1: Main.playSound(7, false); break;
                    case 2: Main.playSound(6, false); break;
                    case 3: Main.playSound(5, false); break;
                }
            }
        }
    }

    @Override
    public void update(int delta) {
        // When a move that was running ends while on the level, the bomb is put back into the grid
        // that moveTo() removed it from.
        boolean preMoving = moveDuration != 0;
        super.update(delta);
        if (preMoving && moveDuration == 0 && onLevel) {
            level.placeCreature(tileX, tileY, this);
        }
        // On each update that starts without a move, a player's bomb plays sound 38 if the
        // player's linked bomb is still live, else 37, through the throttled call.
        if (!preMoving && owner == level.player) {
            if (level.player.linkedBomb != null && !level.player.linkedBomb.finished) {
                Main.playSoundThrottled(38, false);
            } else {
                Main.playSoundThrottled(37, false);
            }
        }
    }

    @Override
    public void moveTo(int targetX, int targetY, int duration) {
        // Leaves the grid for the length of a move; update() places it again when the move ends.
        if (onLevel) level.removeCreature(this);
        super.moveTo(targetX, targetY, duration);
    }

    @Override
    public boolean canEnter(int col, int row) {
        // Blocked outside the grid, by any object on the cell, or by a non-empty tile whose type
        // isn't 6 or has no entry in tileTypes.
        return !(col < 0 || row < 0 || col >= level.columns() || row >= level.rows() || level.hasObject(col, row, -1)
            || (level.getTile(col, row) != 0 && (level.getTile(col, row) >= Game.tileTypes.length
                || Game.tileTypes[level.getTile(col, row)] != 6)));
    }

    @Override
    public void onSpawn() {
        setDelay(delayTicks);
    }

    @Override
    public void onDeath() {
        // Any death sets off the blast; finished keeps explode() from running twice even though it
        // calls markDead() itself.
        super.onDeath();
        explode();
    }

    @Override
    public int chooseDirection() {
        // Slides for as long as slideSteps lasts; if it hits something with role 2 it explodes, and if
        // blocked with nothing of role 1 on its cell it explodes too.
        if (slideSteps > 0) {
            --slideSteps;
            // Keeps sliding while the next cell is free; a role 2 object overlapping it on the
            // current cell sets off the blast, yet the slide direction is still returned.
            if (canEnter(stepX(tileX, tileY, slideDir), stepY(tileX, tileY, slideDir))) {
                for (int i = 0; i < level.cellObjects[tileX][tileY].length; ++i) {
                    if (level.cellObjects[tileX][tileY][i] != null && level.cellObjects[tileX][tileY][i].role == 2
                        && overlaps(level.cellObjects[tileX][tileY][i])) {
                        explode();
                    }
                }
                return slideDir;
            }
            // slideSteps has already dropped by one here, and a role 1 object on the cell keeps a
            // blocked bomb from exploding.
            boolean anchored = false;
            for (int i = 0; i < level.cellObjects[tileX][tileY].length; ++i) {
                if (level.cellObjects[tileX][tileY][i] != null && level.cellObjects[tileX][tileY][i].role == 1) {
                    anchored = true;
                }
            }
            if (!anchored) explode();
        }
        // -1 asks for no move.
        return -1;
    }

    public void turnTo(int dir) {
        // A slide in progress can't be redirected; a new one lasts 5 steps.
        if (slideSteps == 0) {
            slideDir = dir;
            slideSteps = 5;
        }
    }
}
