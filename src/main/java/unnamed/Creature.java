/*
 * Moves a creature over the level grid one tile at a time: tileX/tileY are its cell, direction is
 * the step under way, and moveProgress is how far along that step it is. Each update scales
 * stepRate by the cells and flags underfoot and advances moveProgress. On each whole tile the
 * creature steps, reacts to the new cell and asks chooseDirection what to do next. updatePosition
 * converts tile and progress into posX/posY.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

public class Creature extends GameObject {
	/**
	 * Direction codes as stepX/stepY apply them: 0 up, 1 right, 2 down, 3 left, -1 stopped.
	 */
	int direction;
	int tileX, tileY;
	protected boolean onLevel;
	int health;
	int speedLevel;
	/**
	 * Progress toward the next tile, in 4096ths of a tile.
	 */
	int moveProgress;
	/**
	 * Progress gained per second, 4096000 / speed, so speed is milliseconds per tile: speed 500
	 * gives 8192, which is two tiles a second.
	 */
	int stepRate;
	boolean canCrossWalls;
	Game level;
	boolean invulnerable;
	boolean hasTimer;
	int maxHealth;
	int freezeUntil;
	int lastStep = -1;
	/**
	 * Indexed by direction + 1: 0 idle, 1 up, 2 right, 3 down, 4 left.
	 */
	SpriteNode[] pathSprites = new SpriteNode[5];
	private boolean frozen = false;
	static SpriteNode[] frames = { SpriteNode.getCached(106), SpriteNode.getCached(105) };

	/**
	 * The first three arguments after level are speed, start direction and cell; speed must be
	 * nonzero, because setStepRate divides by it.
	 */
	public Creature(Game level, int speed, int startDir, int cellX, int cellY, int kind, SpriteNode sprLeft, SpriteNode sprUp, SpriteNode sprRight, SpriteNode sprDown, SpriteNode sprIdle, boolean onGrid) {
		super(0, 0, kind, sprIdle.copy());
		this.level = level;
		this.setStepRate(speed);
		this.direction = startDir;
		this.tileX = cellX;
		this.tileY = cellY;
		this.onLevel = onGrid;
		this.pathSprites[4] = sprLeft.copy();
		this.pathSprites[1] = sprUp.copy();
		this.pathSprites[2] = sprRight.copy();
		this.pathSprites[3] = sprDown.copy();
		this.pathSprites[0] = sprIdle.copy();
		this.updatePosition();
		if (onGrid) {
			level.placeCreature(cellX, cellY, this);
		}
	}

	public Creature(Game level, int speed, int startDir, int cellX, int cellY, int kind, SpriteNode sprAll, boolean onGrid) {
		super(0, 0, kind, sprAll.copy());
		this.level = level;
		this.stepRate = 4096000 / speed;
		this.direction = startDir;
		this.tileX = cellX;
		this.tileY = cellY;
		this.onLevel = onGrid;
		// All five slots share one copy, so turning never changes the sprite.
		this.pathSprites[3] = this.pathSprites[1] = this.pathSprites[0] = this.pathSprites[2] = this.pathSprites[4] = sprAll.copy();
		this.updatePosition();
		if (onGrid) {
			level.placeCreature(cellX, cellY, this);
		}
	}

	/**
	 * 3 goes left; 0, 2 and -1 keep x; any other value goes right; y is unused.
	 */
	public static int stepX(int x, int y, int dir) {
		if (dir == 0 || dir == 2 || dir == -1) {
			// no horizontal change
		} else if (dir == 3) {
			x--;
		} else {
			x++;
		}
		return x;
	}

	/**
	 * 0 goes up; 1, 3 and -1 keep y; any other value goes down; x is unused.
	 */
	public static int stepY(int x, int y, int dir) {
		if (dir == 3 || dir == 1 || dir == -1) {
			// no vertical change
		} else if (dir == 0) {
			y--;
		} else {
			y++;
		}
		return y;
	}

	/**
	 * Starts a step only if dir is not -1 and canEnter allows the target cell; the creature is
	 * then placed on the level at the target and lastStep is recorded. Otherwise the creature
	 * stops and shows its idle pose.
	 */
	private void turnTo(int dir) {
		if (dir != -1 && this.canEnter(stepX(this.tileX, this.tileY, dir), stepY(this.tileX, this.tileY, dir))) {
			this.direction = dir;
			if (this.onLevel) {
				this.level.placeCreature(stepX(this.tileX, this.tileY, this.direction), stepY(this.tileX, this.tileY, this.direction), this);
			}
			this.setRenderer(this.pathSprites[this.direction + 1]);
		} else {
			this.direction = -1;
		}
		if (this.direction != -1) {
			this.setRenderer(this.pathSprites[this.direction + 1]);
			this.lastStep = this.direction;
		} else {
			this.updateDisplayFrame();
		}
	}

	/**
	 * A creature given health by initHealth does nothing once dead. Before freezeUntil it only
	 * marks itself frozen, so the next free update plays sound 14.
	 */
	@Override
	public void update(int delta) {
		super.update(delta);
		if (this.hasTimer && this.health <= 0) {
			return;
		}
		if (this.world.clock >= this.freezeUntil) {
			int driverFreeze;
			if (this.frozen) {
				this.frozen = false;
				Main.playSound(14, false);
			}
			if (this.direction == -1) {
				driverFreeze = this.chooseDirection();
				if (driverFreeze != -1) {
					this.turnTo(driverFreeze);
					// A fresh step starts at the cell edge.
					this.moveProgress = 0;
				}
			}
			// Cells 1 and 2, under the creature or ahead of it, cost health per second, with 2
			// winning when both apply. Damage is cost * delta / 1000, so a cost of 3000 over a 20
			// ms frame takes 60, which is 0.06 of an initHealth point.
			driverFreeze = 0;
			if (this.level.getCell(this.tileX, this.tileY) == 1 || this.level.getCell(stepX(this.tileX, this.tileY, this.direction), stepY(this.tileX, this.tileY, this.direction)) == 1) {
				driverFreeze = Game.SLOW_COST;
			}
			if (this.level.getCell(this.tileX, this.tileY) == 2 || this.level.getCell(stepX(this.tileX, this.tileY, this.direction), stepY(this.tileX, this.tileY, this.direction)) == 2) {
				driverFreeze = Game.STICKY_COST;
			}
			if (driverFreeze > 0) {
				if (this instanceof Unit) {
					this.takeDamage(driverFreeze * delta / 1000);
				} else if (this instanceof BomberPlayer && !((BomberPlayer) this).invincible) {
					this.takeDamage(driverFreeze * delta / 1000);
				}
			}
			// Modifiers multiply: if SLOW_PERCENT were 50, stepRate 8192 on cell 6 would become
			// 4096, and a slow flag would then cut it to 2730. Units of unitKind 0 skip both.
			int rate = this.stepRate;
			if (this.role == 2 && this.level.slowMode) {
				rate /= 6;
			}
			if (this.level.getCell(this.tileX, this.tileY) == 6 || this.level.getCell(stepX(this.tileX, this.tileY, this.direction), stepY(this.tileX, this.tileY, this.direction)) == 6) {
				if (!(this instanceof Unit) || ((Unit) this).unitKind != 0) {
					rate = Game.SLOW_PERCENT * rate / 100;
				}
			}
			if (Game.isSlowFlag(this.level.getFlags(this.tileX, this.tileY)) || Game.isSlowFlag(this.level.getFlags(stepX(this.tileX, this.tileY, this.direction), stepY(this.tileX, this.tileY, this.direction)))) {
				if (this.level.focusCreature == this) {
					GameData.current.gameLost = true;
				}
				if (!(this instanceof Unit) || ((Unit) this).unitKind != 0) {
					rate = rate * 2 / 3;
				}
			}
			if (this.direction != -1) {
				// every 4096 units of progress move the creature one tile further
				this.moveProgress += rate * delta / 1000;
				// A long frame can cross several tiles; the creature leaves its old cell on the
				// level before its tile changes and is placed again afterwards.
				while (this.moveProgress > 4096) {
					this.moveProgress -= 4096;
					if (this.onLevel) {
						this.level.removeCreature(this);
					}
					this.tileX = stepX(this.tileX, this.tileY, this.direction);
					this.tileY = stepY(this.tileX, this.tileY, this.direction);
					if (this.onLevel) {
						this.level.placeCreature(this.tileX, this.tileY, this);
					}
					// Cell 4 (except for Units of unitKind 0) and cell 5 stop the creature until
					// PORTAL_DELAY or PIT_DELAY has passed and show the first child of its idle
					// sprite, so that sprite must have children.
					if (this.level.getCell(this.tileX, this.tileY) == 4 && (!(this instanceof Unit) || ((Unit) this).unitKind != 0)) {
						this.freezeUntil = this.world.clock + Game.PORTAL_DELAY;
						this.turnTo(-1);
						SpriteNode spriteShadow = this.pathSprites[1 + this.direction];
						SpriteNode[] arrSpr = new SpriteNode[] { spriteShadow.children[0] };
						this.setRenderer(SpriteNode.createArray(arrSpr, spriteShadow.getBaseY()));
						Main.playSound(13, false);
						return;
					}
					if (this.level.getCell(this.tileX, this.tileY) == 5) {
						this.freezeUntil = this.world.clock + Game.PIT_DELAY;
						this.turnTo(-1);
						SpriteNode spriteShadow = this.pathSprites[1 + this.direction];
						SpriteNode[] arrSpr = new SpriteNode[] { spriteShadow.children[0] };
						this.setRenderer(SpriteNode.createArray(arrSpr, spriteShadow.getBaseY()));
						Main.playSound(13, false);
						return;
					}
					// On cell 3 the creature keeps going straight while the next cell allows it,
					// carrying leftover progress on.
					if (this.level.getCell(this.tileX, this.tileY) == 3 && this.canEnter(stepX(this.tileX, this.tileY, this.direction), stepY(this.tileX, this.tileY, this.direction))) {
						this.turnTo(this.direction);
						continue;
					}
					// chooseDirection returns -1 here, so without an override the creature stops
					// at each tile.
					this.turnTo(this.chooseDirection());
				}
				this.updatePosition();
				return;
			}
		} else {
			// Unit picks a new facing every 500 ms of game time while frozen; the division
			// detects crossing a 500 ms boundary within this frame.
			if (this instanceof Unit && this.world.clock / 500 != (this.world.clock - delta) / 500) {
				this.lastStep = this.chooseDirection();
				this.updateDisplayFrame();
			}
			this.frozen = true;
		}
	}

	/**
	 * Draws a frames sprite before the creature's own renderer, and only while moveDuration is 0.
	 * When the row below the current or next cell holds a tile or an item, the sprite is clipped
	 * to the creature's row, or to both rows during a vertical step, from posX rightward. The clip
	 * is restored before super.draw.
	 */
	@Override
	public void draw(AbstractGraphics graphics) {
		SpriteNode renderSprite = frames[0];
		if (this.renderer.getType() == 1) {
			renderSprite = frames[this.renderer.getFrameIndex() % frames.length];
		}
		GameCanvasLoop.saveClip(graphics);
		if (this.tileY + 1 < this.level.rows() && (this.level.getTile(this.tileX, this.tileY + 1) != 0 || this.level.getTile(stepX(this.tileX, this.tileY, this.direction), stepY(this.tileX, this.tileY, this.direction) + 1) != 0 || this.level.getItem(this.tileX, this.tileY + 1) != -1 || this.level.getItem(stepX(this.tileX, this.tileY, this.direction), stepY(this.tileX, this.tileY, this.direction) + 1) != -1)) {
			if (stepY(this.tileX, this.tileY, this.direction) != this.tileY) {
				graphics.clipRect(Screen.toPixels(this.posX), Math.min(this.tileY, stepY(this.tileX, this.tileY, this.direction)) * Screen.unitSize, this.level.columns() * Screen.unitSize, Screen.unitSize * 2);
			} else {
				graphics.clipRect(Screen.toPixels(this.posX), this.tileY * Screen.unitSize, this.level.columns() * Screen.unitSize, Screen.unitSize);
			}
		}
		if (this.moveDuration == 0) {
			renderSprite.render(graphics, Screen.toPixels(this.posX + this.getWidth() / 2), Screen.toPixels(this.posY), 3);
		}
		GameCanvasLoop.restoreClip(graphics);
		super.draw(graphics);
	}

	/**
	 * Draws L-shaped corner marks on a square of half-width sizeX, centred half a tile right of
	 * posX and half a tile above posY. Each arm is (sizeX >> 1) + sizeY long, so sizeX 10 and
	 * sizeY 2 give 7.
	 */
	void drawCornerFrame(AbstractGraphics graphics, int sizeX, int sizeY, int color) {
		int lb = Screen.toPixels(this.posX) + (Screen.unitSize >> 1) - sizeX, rb = Screen.toPixels(this.posX) + (Screen.unitSize >> 1) + sizeX, tb = Screen.toPixels(this.posY) - (Screen.unitSize >> 1) - sizeX, bb = Screen.toPixels(this.posY) - (Screen.unitSize >> 1) + sizeX, s = (sizeX >> 1) + sizeY;
		graphics.setColor(color);
		graphics.drawLine(lb, tb, lb + s, tb);
		graphics.drawLine(lb, tb, lb, tb + s);
		graphics.drawLine(rb - s, tb, rb, tb);
		graphics.drawLine(rb, tb, rb, tb + s);
		graphics.drawLine(lb, bb, lb + s, bb);
		graphics.drawLine(lb, bb - s, lb, bb);
		graphics.drawLine(rb - s, bb, rb, bb);
		graphics.drawLine(rb, bb - s, rb, bb);
	}

	public void onEvent(Bomb ev) {
	}

	/**
	 * posY is the bottom edge and posY - height the top; strict comparisons mean boxes that only
	 * touch do not overlap.
	 */
	public boolean overlaps(Creature other) {
		return this.posX + this.getWidth() > other.posX && other.posX + other.getWidth() > this.posX && this.posY - this.getHeight() < other.posY && other.posY - other.getHeight() < this.posY;
	}

	/**
	 * markDead runs on every hit that leaves health at or below zero; a negative dmg raises health
	 * with no cap.
	 */
	public void takeDamage(int dmg) {
		this.health -= dmg;
		if (this.health <= 0) {
			this.markDead();
		}
	}

	/**
	 * Off-grid cells and cells where hasObject(..., -1) holds are closed. Tile 0 is open to all;
	 * other tiles are open only to wall-crossers, and only if their tileTypes entry exists and is
	 * not 6.
	 */
	public boolean canEnter(int gridX, int gridY) {
		if (gridX < 0 || gridY < 0 || gridX >= this.level.columns() || gridY >= this.level.rows()) {
			return false;
		}
		if (this.level.hasObject(gridX, gridY, -1)) {
			return false;
		}
		int cellKind = this.level.getTile(gridX, gridY);
		return cellKind == 0 || (this.canCrossWalls && cellKind < Game.tileTypes.length && Game.tileTypes[cellKind] != 6);
	}

	@Override
	public void onDeath() {
		if (this.onLevel) {
			this.level.removeCreature(this);
		}
	}

	public int chooseDirection() {
		return -1;
	}

	public void setStepRate(int speed) {
		this.stepRate = 4096000 / speed;
	}

	public void setSpeedLevel(int lvl) {
		this.speedLevel = lvl;
		this.setStepRate(Game.speeds[lvl]);
	}

	/**
	 * Health is kept in thousandths: hp 5 gives 5000.
	 */
	public void initHealth(int hp) {
		this.health = this.maxHealth = hp * 1000;
		this.hasTimer = true;
	}

	/**
	 * Only while stopped: shows the first child of lastStep's sprite, or of the idle slot's sprite
	 * when lastStep is -1, or the sprite itself if it has no children.
	 */
	protected void updateDisplayFrame() {
		if (this.direction == -1) {
			if (this.pathSprites[Math.max(this.lastStep, -1) + 1].children != null) {
				this.renderer = this.pathSprites[Math.max(this.lastStep, -1) + 1].children[0];
			} else {
				this.renderer = this.pathSprites[Math.max(this.lastStep, -1) + 1];
			}
		}
	}

	/**
	 * Uses 1024 units per tile, with posY on the cell's bottom edge less one: tile (3, 2) heading
	 * right with moveProgress 2048 gives posX 3584 and posY 3071.
	 */
	public void updatePosition() {
		int stepDx = stepX(this.tileX, this.tileY, this.direction) - this.tileX;
		int stepDy = stepY(this.tileX, this.tileY, this.direction) - this.tileY;
		int baseX = this.tileX << 10;
		int baseY = 1 + this.tileY << 10;
		this.posX = baseX + stepDx * 1024 * this.moveProgress / 4096;
		this.posY = baseY - 1 + stepDy * 1024 * this.moveProgress / 4096;
	}
}
