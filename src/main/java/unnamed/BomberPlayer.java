/*
 * Runs the player creature on a tile grid. Each update turns the mapped key, or a touch key from
 * the last 500 ms, into pendingDir, and chooseDirection hands that value to the Creature movement
 * code. The same update places bombs, collects the item in the current cell, takes contact damage
 * from role-2 units in the current and next cell, and triggers the exit. placeBomb builds a Bomb
 * chosen by weaponIndex, counts it in activeBombs (onEvent takes it off again), spends one of
 * level.resourceCounts and then calls selectNextWeapon. takeDamage drains extraLife before health,
 * and the draw methods time hurt frames, the wall silhouette and the shield overlay against
 * world.clock.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

public class BomberPlayer extends Creature {
  
  /**
   * Three-cell grid drawn around the player while invulnerable: cell 0 goes below for lastStep 0,
   * cell 1 above for lastStep 1 or 3, and cell 2 over the middle in every other case.
   */
  static FrameGrid hudSprites;
  /**
   * Absolute world.clock window set by makeInvulnerable; update only compares invulnEnd with the
   * clock.
   */
  int invulnStart;
  int invulnEnd;
  /**
   * While true, takeDamage returns at once and contact damage is not applied; update clears it
   * before the 3000 ms tile kill so that kill always lands.
   */
  boolean invincible = false;
  /**
   * Index into level.resourceCounts; values 11 and 12 switch level.inputMode instead of placing a
   * bomb.
   */
  int weaponIndex;
  /**
   * Direction asked for this frame, or -1 for none: 0 is drawn at the top, 1 at the right, 2 at
   * the bottom and 3 at the left, so (d + 2) % 4 is the opposite direction.
   */
  int pendingDir;
  /**
   * Last direction that was not -1, used to turn a bomb that was just placed.
   */
  int lastDir;
  static FrameGrid playerFrames;
  /**
   * Left and right use the same frames; only leftSprites is mirrored.
   */
  static SpriteNode leftSprites;
  static SpriteNode upSprites;
  static SpriteNode rightSprites;
  static SpriteNode downSprites;
  static SpriteNode idleSprites;
  /**
   * Bomb from weapons 4 to 6, whose fuse of 1073741823 means it waits for detachLinkedBomb to set
   * it off.
   */
  Bomb linkedBomb;
  /**
   * While set, each overlapping enemy takes 10 damage per millisecond of frame time.
   */
  boolean hasPowerBoost;
  /**
   * While set, update takes the speed from skateSpeed and ignores burnEnd.
   */
  boolean canKick;
  /** The speed level that the skates give. */
  int skateSpeed;
  /**
   * Keeps weapon 0 in stock: placeBomb adds one before its usual decrement, and selectNextWeapon
   * stops at index 0.
   */
  boolean infiniteBombs;
  /**
   * Lets new bombs and bombs in the next cell be turned; update clears it once lastAimTime is in
   * the past.
   */
  boolean canRemoteTrigger;
  int lastAimTime;
  /**
   * Milliseconds spent on a non-zero tile without wall crossing; it resets as soon as the player
   * leaves such a tile.
   */
  int stillTime;
  int lastSurpriseTime;
  /**
   * drawPlayer shows the hurt frames for 250 ms after this time.
   */
  int lastHitTime;
  int activeBombs;
  int maxActiveBombs;
  int frameTick;
  /**
   * When this time passes, update clears canCrossWalls.
   */
  int knockbackEnd;
  /**
   * takeDamage ignores hits while the clock is before this time, and drawPlayer shows the hurt
   * frames while the clock is more than 700 ms before it.
   */
  int lastBonusTime;
  /**
   * Until this time, and unless canKick is set, the speed drops to Game.slowSpeed.
   */
  int burnEnd;
  int protectedSince;
  int protectedUntil;
  /**
   * Damage pool that is used up before health; the constructor fills it with 100000.
   */
  int extraLife;
  int unusedTimer;
  
  static {
    // Touch screens use a 3x3 grid with three frames per walk direction; other screens use a 3x2
    // grid with two.
    hudSprites = new FrameGrid(SpriteNode.getCached(80), 3, 1);
    
    if (!Main.isTouchScreen) {
      playerFrames = new FrameGrid(SpriteNode.getCached(15), 3, 2);
      leftSprites = SpriteNode.createFrames(playerFrames, new int[] {4, 5}, 250);
      upSprites = SpriteNode.createFrames(playerFrames, new int[] {2, 3}, 250);
      rightSprites = SpriteNode.createFrames(playerFrames, new int[] {4, 5}, 250);
      downSprites = SpriteNode.createFrames(playerFrames, new int[] {0, 1}, 250);
      idleSprites = SpriteNode.createFrames(playerFrames, new int[] {0}, 250);
      leftSprites.setMirrored(true);
    } else {
      playerFrames = new FrameGrid(SpriteNode.getCached(15), 3, 3);
      leftSprites = SpriteNode.createFrames(playerFrames, new int[] {6, 7, 8}, 250);
      upSprites = SpriteNode.createFrames(playerFrames, new int[] {3, 4, 5}, 250);
      rightSprites = SpriteNode.createFrames(playerFrames, new int[] {6, 7, 8}, 250);
      downSprites = SpriteNode.createFrames(playerFrames, new int[] {0, 1, 2}, 250);
      idleSprites = SpriteNode.createFrames(playerFrames, new int[] {0}, 250);
      leftSprites.setMirrored(true);
    }
  }
  
  /**
   * Time fields start far in the past so that no hurt, burn or bonus window is active at clock 0.
   */
  public BomberPlayer(Game game, int col, int row) {
    super(game, Game.speeds[Game.normalSpeed], -1, col, row, 1, leftSprites, upSprites, rightSprites, downSprites, idleSprites, true);
    this.lastSurpriseTime = -10000;
    this.lastHitTime = -10000;
    this.maxActiveBombs = 1;
    this.lastBonusTime = -1;
    this.burnEnd = -1000000;
    this.initHealth(100);
    this.extraLife = 100000;
    this.setSpeedLevel(Game.normalSpeed);
  }
  
  private void drawPlayer(AbstractGraphics graphics) {
    // shortly after a hit the blinking hurt frames are drawn instead of the normal sprite
    if (this.world.clock - this.lastHitTime > 250 && this.world.clock >= this.lastBonusTime - 700 || this.health <= 0) {
      // Checks the player's own tile and the tile ahead in the current direction; a non-zero value
      // counts as wall.
      boolean onWall = this.level.getTile(this.tileX, this.tileY) != 0;
      boolean aheadWall = this.level.getTile(this.stepX(this.tileX, this.tileY, this.direction), this.stepY(this.tileX, this.tileY, this.direction)) != 0;
      SpriteNode sprite;
      if (this.canCrossWalls && (onWall || aheadWall)) {
        // A type 1 renderer holds an animation, so its current frame gives the cell that the
        // silhouette copies from the sheet.
        if (this.renderer.getType() == 1) {
          sprite = this.renderer.getCurrentFrame();
        } else {
          sprite = this.renderer;
        }
        
        SpriteNode.drawSilhouette(graphics, sprite.frames.node.image, sprite.frames.cells[sprite.getPosX()][0], sprite.frames.cells[sprite.getPosX()][1], sprite.frames.cells[sprite.getPosX()][2], sprite.frames.cells[sprite.getPosX()][3], Screen.toPixels(this.posX), Screen.toPixels(this.posY - this.getHeight()), 8421504);
        // The sound plays only when exactly one of the two tiles is a wall, that is, while the
        // player is crossing a wall edge.
        if (onWall && !aheadWall || !onWall && aheadWall) {
          Main.playSound(15, false);
        }
      } else {
        super.draw(graphics);
      }
    } else {
      // Directions 1 and 3 share base frame 4; direction 3 gets the mirror flag in the drawCell
      // call.
      byte frameBase;
      if (this.direction == 1) {
        frameBase = 4;
      } else if (this.direction == 0) {
        frameBase = 2;
      } else if (this.direction == 3) {
        frameBase = 4;
      } else {
        frameBase = 0;
      }
      
      // The hurt frame toggles every 125 ms: clock / 125 % 2 alternates 0 and 1 added to the
      // direction's base frame.
      Game.hurtSprites.drawCell(graphics, Screen.toPixels(this.posX), Screen.toPixels(this.posY - this.getHeight()), frameBase + this.world.clock / 125 % 2, 20, this.direction == 3);
    }
    
    // An arrow for pendingDir is drawn on that side of the sprite.
    if (this.pendingDir == 1) {
      SpriteNode.getCached(134).render(graphics, Screen.toPixels(this.posX + this.getWidth()), Screen.toPixels(this.posY - this.getHeight() / 2), 6);
    }
    
    if (this.pendingDir == 0) {
      SpriteNode.getCached(135).render(graphics, Screen.toPixels(this.posX + this.getWidth() / 2), Screen.toPixels(this.posY - this.getHeight()), 33);
    }
    
    if (this.pendingDir == 3) {
      SpriteNode.getCached(133).render(graphics, Screen.toPixels(this.posX), Screen.toPixels(this.posY - this.getHeight() / 2), 10);
    }
    
    if (this.pendingDir == 2) {
      SpriteNode.getCached(132).render(graphics, Screen.toPixels(this.posX + this.getWidth() / 2), Screen.toPixels(this.posY), 17);
    }
    
  }
  
  @Override
  public void update(int delta) {
    // A dead player only runs the base update, so the death move and animation play out.
    if (this.health <= 0) {
      super.update(delta);
    } else {
      // Taken before super.update so a step that ends during this frame can be detected and the
      // player registered in its new cell.
      boolean wasMoving = this.moveDuration != 0;
      super.update(delta);
      if (this.level.getTile(this.tileX, this.tileY) != 0 && !this.canCrossWalls) {
        this.stillTime += delta;
        // For example, 3000 ms on a solid tile without wall crossing, on level index 4 or higher,
        // kills the player with 9999999 damage.
        if (this.stillTime > 3000 && this.level.levelIndex >= 4) {
          this.invincible = false;
          this.takeDamage(9999999);
          Achievements.unlock(94);
        }
      } else {
        this.stillTime = 0;
      }
      
      if (this.health > 0) {
        if (wasMoving && this.moveDuration == 0) {
          this.level.placeCreature(this.tileX, this.tileY, this);
        }
        
        // Speed priority: skates first, then burn slowdown, then normal speed.
        if (this.canKick) {
          this.setSpeedLevel(this.skateSpeed);
        } else if (this.burnEnd >= this.world.clock) {
          this.setSpeedLevel(Game.slowSpeed);
        } else {
          this.setSpeedLevel(Game.normalSpeed);
        }
        
        // Until invulnEnd, invulnerable is set and the shielded speed overrides the speed chosen just
        // above.
        if (this.invulnEnd > this.world.clock) {
          this.invulnerable = true;
          this.setSpeedLevel(Game.speedShielded);
        } else {
          this.invulnerable = false;
        }
        
        if (this.knockbackEnd < this.world.clock) {
          this.canCrossWalls = false;
        }
        
        // The keyboard key comes first; the touch key is used only when no key is mapped and the
        // touch is under 500 ms old, and it is cleared so it is used once.
        int key = GameCanvasLoop.mapKeyCode(GameCanvasLoop.lastKeyCode);
        if (key == 0 && this.world.clock - this.level.lastTouchTime < 500) {
          key = GameCanvasLoop.mapKeyCode(this.level.touchKey);
          this.level.touchKey = 0;
        }
        
        // Direction input is read only with no dialog (-1) or dialog state 2 open, and only when
        // inputMode is 0. Keys 1 or 9 give 3, keys 2 or 7 give 0, keys 3 or 11 give 1, and keys 4
        // or 13 give 2.
        if (this.level.dialogState == -1 || this.level.dialogState == 2) {
          if (this.health > 0 && this.level.inputMode == 0) {
            if (key != 1 && key != 9) {
              if (key != 2 && key != 7) {
                if (key != 3 && key != 11) {
                  if (key != 4 && key != 13) {
                    this.pendingDir = -1;
                  } else {
                    this.pendingDir = 2;
                  }
                } else {
                  this.pendingDir = 1;
                }
              } else {
                this.pendingDir = 0;
              }
            } else {
              this.pendingDir = 3;
            }
          } else {
            this.pendingDir = -1;
          }
          
          // Any direction press closes a skippable dialog in state 2.
          if (this.pendingDir != -1 && Game.current.dialogState == 2 && Game.current.dialogSkippable) {
            Game.current.closeDialog();
          }
        }
        
        // Any open dialog cancels the requested move for this frame.
        if (this.level.dialogState != -1) {
          this.pendingDir = -1;
        } else if (this.level.dialogState == -1) {
          // reversing direction mid-step swaps to the neighbouring cell
          if (this.direction != -1 && this.direction == (this.pendingDir + 2) % 4 && this.pendingDir != -1) {
            this.level.removeCreature(this);
            this.tileX = this.stepX(this.tileX, this.tileY, this.direction);
            this.tileY = this.stepY(this.tileX, this.tileY, this.direction);
            // moveProgress runs on a 4096 scale, so flipping it keeps the position: 1000 done
            // toward the old cell becomes 3096 done from the other side.
            this.moveProgress = 4096 - this.moveProgress;
            this.direction = this.pendingDir;
            this.level.placeCreature(this.tileX, this.tileY, this);
            // The player is listed in both the cell it left and the cell ahead, as it is during
            // any step.
            this.level.placeCreature(this.stepX(this.tileX, this.tileY, this.direction), this.stepY(this.tileX, this.tileY, this.direction), this);
            this.setRenderer(this.pathSprites[this.direction + 1]);
            this.pendingDir = -1;
            this.lastStep = this.direction;
          }
          
          // Keys 19 or 10 place a bomb only between steps. The key and touch state are cleared so
          // one press places one bomb.
          if ((key == 19 || key == 10) && this.level.inputMode == 0 && this.moveDuration == 0) {
            this.placeBomb();
            GameCanvasLoop.lastKeyCode = 0;
            this.level.touchKey = 0;
          }
          
          int cell;
          Creature obj;
          // Items are collected only on a walkable tile (0); the cell is cleared at the end so
          // each item is taken once.
          if (this.level.getItem(this.tileX, this.tileY) != -1 && this.level.getTile(this.tileX, this.tileY) == 0) {
            cell = this.level.getItem(this.tileX, this.tileY);
            int type;
            // A cell value that matches a perk item adds that perk, with the amount taken from
            // itemCounts.
            for (type = 0; type < Game.perkItems.length; ++type) {
              if (cell == Game.perkItems[type]) {
                this.level.addPerk(this.posX, this.posY - this.getHeight(), type, this.level.itemCounts[this.tileX][this.tileY]);
                if (Game.current.levelIndex == 2) {
                  GameData.current.hasFreeze = true;
                }
                
                if (Game.current.levelIndex == 3) {
                  GameData.current.spellReady = true;
                }
                
                // Sets a GameData flag when the perk's unlock level is the current level; case 11
                // also runs into the shared unlock check below it.
                switch(type) {
                  case 11:
                    if (this.level.failOnDeath) {
                      GameData.current.seenFlags[this.level.levelIndex] = true;
                    }
                  case 1:
                  case 3:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 12:
                  case 13:
                  case 14:
                  case 15:
                    if (Game.perkUnlockLevels[type] == this.level.levelIndex) {
                      GameData.current.touchHeld = true;
                    }
                    break;
                  case 4:
                    if (Game.perkUnlockLevels[type] == this.level.levelIndex) {
                      GameData.current.pausedByUser = true;
                    }
                    break;
                  case 16:
                    if (Game.perkUnlockLevels[type] == this.level.levelIndex) {
                      GameData.current.exitRequested = true;
                    }
                    break;
                }
                
                Main.playSound(19, false);
              }
            }
            
            for (type = 0; type < Game.weaponItems.length; ++type) {
              if (cell == Game.weaponItems[type]) {
                this.level.addWeapon(this.posX, this.posY - this.getHeight(), type, this.level.itemCounts[this.tileX][this.tileY]);
                // If the selected weapon is out of stock, the selection moves to the next weapon
                // that has some.
                if (this.level.resourceCounts[this.weaponIndex] == 0) {
                  this.selectNextWeapon();
                }
                
                if (Game.current.worldIndex == 0 && Game.current.stageIndex == 1) {
                  GameData.current.pickedWeaponBonus = true;
                }
                
                switch(type) {
                  case 4:
                    if (Game.weaponUnlockLevels[type] == this.level.levelIndex) {
                      GameData.current.vibrateOn = true;
                    }
                    break;
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 13:
                    if (Game.weaponUnlockLevels[type] == this.level.levelIndex) {
                      GameData.current.touchHeld = true;
                    }
                    break;
                  case 11:
                    if (Game.weaponUnlockLevels[type] == this.level.levelIndex) {
                      GameData.current.alertShown = true;
                    }
                    break;
                  case 12:
                    if (Game.weaponUnlockLevels[type] == this.level.levelIndex) {
                      GameData.current.fullscreen = true;
                    }
                    break;
                }
                
                Main.playSound(19, false);
              }
            }
            
            if (cell == 37) {
              this.applyRandomBonus(this.tileX, this.tileY);
            }
            
            if (cell == 16) {
              this.level.addScore(this.posX, this.posY - this.getHeight(), 25);
            }
            
            if (cell == 100) {
              this.level.addScore(this.posX, this.posY - this.getHeight(), 10);
            }
            
            // Values of 1000 and above are artefacts; the value minus 1000 indexes this world's
            // artefact sprites for the Sunburst effect.
            if (cell >= 1000) {
              this.level.lastRewardTime = this.world.clock;
              // Tile coordinates are shifted left by 10 bits to get the effect's position units.
              this.world.addObject(2, new Sunburst(this.tileX << 10, (this.tileY + 1 << 10) - 1, Game.artefactSprites[this.level.worldIndex][cell -= 1000]));
              Main.playSound(36, false);
            }
            
            this.level.setItem(this.tileX, this.tileY, (short)-1);
          }
          
          // Every role-2 object in the current cell that overlaps the player hurts it, scaled by
          // frame time.
          for (cell = 0; cell < this.level.cellObjects[this.tileX][this.tileY].length; ++cell) {
            obj = this.level.cellObjects[this.tileX][this.tileY][cell];
            if (obj != null && obj.role == 2 && this.overlaps(obj)) {
              Unit enemy = (Unit)obj;
              if (!this.invincible) {
                // Contact damage scales with frame time: damage per second, so 20 over a 50
                // ms frame gives 1.
                this.takeDamage(enemy.damage * delta / 1000);
              }
              
              if (this.hasPowerBoost) {
                // 10000 per second scaled by delta, for example 500 over a 50 ms frame.
                enemy.takeDamage(delta * 10000 / 1000);
              }
            }
          }
          
          // enemies in the cell ahead hurt too, unless already counted in the current cell
          cell = this.stepX(this.tileX, this.tileY, this.direction);
          int nextY = this.stepY(this.tileX, this.tileY, this.direction);
          if (cell != this.tileX || nextY != this.tileY) {
            for (int k = 0; k < this.level.cellObjects[cell][nextY].length; ++k) {
              if (this.level.cellObjects[cell][nextY][k] != null && this.level.cellObjects[cell][nextY][k].role == 2 && this.overlaps(this.level.cellObjects[cell][nextY][k])) {
                boolean notShared = true;
                
                // An enemy that is also listed in the current cell was already counted in the loop
                // above, so it is skipped here.
                for (int j = 0; j < this.level.cellObjects[this.tileX][this.tileY].length; ++j) {
                  if (this.level.cellObjects[this.tileX][this.tileY][j] == this.level.cellObjects[cell][nextY][k]) {
                    notShared = false;
                    break;
                  }
                }
                
                if (notShared) {
                  Unit other = (Unit)this.level.cellObjects[cell][nextY][k];
                  if (!this.invincible) {
                    this.takeDamage(other.damage * delta / 1000);
                  }
                  
                  if (this.hasPowerBoost) {
                    other.takeDamage(delta * 10000 / 1000);
                  }
                }
              }
            }
          }
          
          // Standing on the exit cell calls reachExit, but only when the level has an exit
          // (exitIndex of 0 or more).
          if (this.level.exitIndex >= 0 && this.tileX == this.level.exitX && this.tileY == this.level.exitY) {
            this.level.reachExit();
          }
          
          if (Game.current != null) {
            if (this.pendingDir != -1) {
              this.lastDir = this.pendingDir;
            }
            
            if (this.lastAimTime < this.world.clock) {
              this.canRemoteTrigger = false;
            }
          }
          
        }
      }
    }
  }
  
  // Applies one randomly chosen effect of a mystery bonus.
  public void applyRandomBonus(int cellX, int cellY) {
    // Picks one of eleven effects from cases 0 to 10; cellX and cellY are the tile where the bonus
    // was picked up.
    switch(GameCanvasLoop.randomInt(11)) {
      case 0:
        // Halving rounds up, so 1 health stays 1; takeDamage(0) then only records the hit time and
        // plays the hit feedback without taking more health.
        this.health -= this.health / 2;
        this.takeDamage(0);
        MenuScreen.createMessage(Game.current, Texts.get("sgiHalfLive"), 132).show();
        return;
      case 1:
        // For example, health 60 becomes 90, and health 80 becomes 120, which is then capped at
        // maxHealth.
        this.health = Math.min(this.health * 3 / 2, this.maxHealth);
        MenuScreen.createMessage(Game.current, Texts.get("sgiAddLife"), 132).show();
        return;
      case 2:
        // Adds 46 plus randomInt(5) points; case 3 takes away the same amount.
        this.level.addScore(this.posX, this.posY - this.getHeight(), GameCanvasLoop.randomInt(5) + 46);
        return;
      case 3:
        this.level.addScore(this.posX, this.posY - this.getHeight(), -GameCanvasLoop.randomInt(5) - 46);
        return;
      case 4:
        // Stage number worldIndex * 20 + stageIndex. The loop counts the weapons unlocked at or
        // below it, and the walk that follows stops at a random rank among them, starting from 1.
        // For example, unlock levels {0, 5, 30} at stage 23 give a count of 2, so weapon 0 or 1 is
        // added.
        cellY = this.level.worldIndex * 20 + this.level.stageIndex;
        int count = 0;
        
        int index;
        for (index = 0; index < Game.weaponUnlockLevels.length; ++index) {
          if (Game.weaponUnlockLevels[index] <= cellY) {
            ++count;
          }
        }
        
        index = GameCanvasLoop.randomInt(count) + 1;
        
        for (cellX = 0; cellX < Game.weaponUnlockLevels.length; ++cellX) {
          if (Game.weaponUnlockLevels[cellX] <= cellY) {
            --index;
            if (index == 0) {
              this.level.addWeapon(this.posX, this.posY - this.getHeight(), cellX, 1);
              if (this.level.resourceCounts[this.weaponIndex] == 0) {
                this.selectNextWeapon();
              }
              break;
            }
          }
        }
        return;
      case 5:
        // Works the same way as case 4, but over perks whose unlock level is still above the
        // current stage.
        cellY = this.level.worldIndex * 20 + this.level.stageIndex;
        count = 0;
        
        for (index = 0; index < Game.perkUnlockLevels.length; ++index) {
          if (Game.perkUnlockLevels[index] > cellY) {
            ++count;
          }
        }
        
        index = GameCanvasLoop.randomInt(count);
        
        for (cellX = 0; cellX < Game.perkUnlockLevels.length; ++cellX) {
          if (Game.perkUnlockLevels[cellX] > cellY) {
            --index;
            if (index == 0) {
              this.level.addPerk(this.posX, this.posY - this.getHeight(), cellX, 1);
            }
          }
        }
        return;
      case 6:
        // Drops a bomb with no owner at the pickup cell, with power 20 plus randomInt(81) and a
        // fuse of 0; since the owner is null, activeBombs does not count it.
        Bomb bomb = new Bomb(this.level, cellX, cellY,
            GameCanvasLoop.randomInt(81) + 20, 0, 1, null);
        this.world.addObject(1, bomb);
        return;
      case 7:
        for (int i = 0; i < 3; ++i) {
          // Each of the three new units goes in a free cell searched around the pickup cell with
          // argument 5.
          int[] freeCell = Unit.randomFreeCell(cellX, cellY, 5, false);
          this.level.addObject(1, Unit.create(this.level.worldIndex, freeCell[0], freeCell[1], GameCanvasLoop.randomInt(2) == 0));
        }
        MenuScreen.createMessage(Game.current, Texts.get("sgiNewEnemies"), 132).show();
        return;
      case 8:
        this.lastSurpriseTime = this.world.clock;
        MenuScreen.createMessage(Game.current, Texts.get("sgiSuprise"), 132).show();
        return;
      case 9:
        this.makeInvulnerable(8000);
        return;
      case 10:
        // Changes the player's cell to type 4 and freezes the player for Game.freezeTime.
        this.level.setCellType(this.tileX, this.tileY, (byte)4);
        this.freezeUntil = this.world.clock + Game.freezeTime;
        Main.playSound(13, false);
    }
    
  }
  
  @Override
  public void draw(AbstractGraphics graphics) {
    // The player is drawn here only between timed moves or once dead.
    if (this.moveDuration == 0 || this.health <= 0) {
      if (this.invulnerable && this.health > 0) {
        // For lastStep 0 the shield cell is drawn after the player, in front of it; in every other
        // case it is drawn first, behind it.
        switch(this.lastStep) {
          case 0:
            this.drawPlayer(graphics);
            hudSprites.drawCell(graphics, Screen.toPixels(this.posX + this.getWidth() / 2), Screen.toPixels(this.posY), 0, 17, false);
            break;
          case 1:
            hudSprites.drawCell(graphics, Screen.toPixels(this.posX + this.getWidth() / 3), Screen.toPixels(this.posY - this.getHeight()), 1, 24, true);
            this.drawPlayer(graphics);
            break;
          case 3:
            hudSprites.drawCell(graphics, Screen.toPixels(this.posX + this.getWidth() * 2 / 3), Screen.toPixels(this.posY - this.getHeight()), 1, 20, false);
            this.drawPlayer(graphics);
            break;
          default:
            hudSprites.drawCell(graphics, Screen.toPixels(this.posX + this.getWidth() / 2), Screen.toPixels(this.posY - this.getHeight() / 2), 2, 33, false);
            this.drawPlayer(graphics);
        }
      } else {
        this.drawPlayer(graphics);
      }
    }
    
  }
  
  @Override
  public void setRenderer(SpriteNode sprite) {
    // Once health is 0 or less, animation changes are ignored, so the death frames set by
    // takeDamage through super.setRenderer stay in place.
    if (this.health > 0) {
      super.setRenderer(sprite);
    }
    
  }
  
  @Override
  public void onEvent(Bomb bomb) {
    // Frees one of the slots that placeBomb counts against maxActiveBombs.
    --this.activeBombs;
  }
  
  /**
   * If a linked bomb is still live, it explodes and the press is consumed; the true result makes
   * placeBomb skip placing a new bomb.
   */
  public boolean detachLinkedBomb() {
    boolean detonated = false;
    if (this.linkedBomb != null && !this.linkedBomb.finished) {
      this.linkedBomb.explode();
      GameCanvasLoop.lastKeyCode = 0;
      this.level.touchKey = 0;
      detonated = true;
    }
    
    return detonated;
  }
  
  public void placeBomb() {
    // An open state-3 dialog is closed first, so the same press can then place a bomb.
    if (Game.current.dialogState == 3) {
      Game.current.closeDialog();
    }
    
    if (Game.current.dialogState == -1) {
      if (this.weaponIndex == 11) {
        this.level.inputMode = 3;
      } else if (this.weaponIndex == 12) {
        this.level.inputMode = 4;
      } else if (!this.detachLinkedBomb() && (this.activeBombs < this.maxActiveBombs || this.weaponIndex >= 4 && this.weaponIndex <= 6) && !this.level.hasObject(this.tileX, this.tileY, -1) && (this.level.resourceCounts[this.weaponIndex] > 0 || this.infiniteBombs && this.weaponIndex == 0) && this.level.getTile(this.tileX, this.tileY) == 0) {
        int bombX = this.tileX;
        int bombY = this.tileY;
        // Past halfway through a step (2048 of 4096), the bomb goes into the cell ahead.
        if (this.moveProgress > 2048) {
          bombX = this.stepX(this.tileX, this.tileY, this.direction);
          bombY = this.stepY(this.tileX, this.tileY, this.direction);
        }
        
        switch(this.weaponIndex) {
          case 0:
            ++this.activeBombs;
            // Adds one here so the decrement after the switch leaves the stock unchanged.
            if (this.infiniteBombs) {
              ++this.level.resourceCounts[this.weaponIndex];
            }
            
            this.level.addObject(1, new Bomb(this.level, bombX, bombY, 20, Game.bombFuse, 1, this));
            break;
          case 1:
            ++this.activeBombs;
            this.level.addObject(1, new Bomb(this.level, bombX, bombY, 25, Game.bombFuse, 2, this));
            break;
          case 2:
            ++this.activeBombs;
            this.level.addObject(1, new Bomb(this.level, bombX, bombY, 30, Game.bombFuse, 3, this));
            break;
          case 3:
            ++this.activeBombs;
            this.level.addObject(1, new Bomb(this.level, bombX, bombY, 35, Game.bombFuse, 4, this));
            break;
          case 4:
            ++this.activeBombs;
            if (this.level.levelIndex == 12) {
              GameData.current.hintShown = true;
            }
            
            // The fuse is 1073741823, so this bomb waits for detachLinkedBomb; keeping it in
            // linkedBomb is what lets the next press detonate it.
            this.level.addObject(1, this.linkedBomb = new Bomb(this.level, bombX, bombY, 30, 1073741823, 2, this, 4));
            break;
          case 5:
            ++this.activeBombs;
            this.level.addObject(1, this.linkedBomb = new Bomb(this.level, bombX, bombY, 35, 1073741823, 3, this, 4));
            break;
          case 6:
            ++this.activeBombs;
            this.level.addObject(1, this.linkedBomb = new Bomb(this.level, bombX, bombY, 40, 1073741823, 4, this, 4));
            break;
          case 7:
            ++this.activeBombs;
            this.level.addObject(1, new Bomb(this.level, bombX, bombY, (byte)3, Game.bombFuse, this));
            break;
          case 8:
            ++this.activeBombs;
            this.level.addObject(1, new Bomb(this.level, bombX, bombY, (byte)2, Game.bombFuse, this));
            break;
          case 9:
            ++this.activeBombs;
            this.level.addObject(1, new Bomb(this.level, bombX, bombY, (byte)1, Game.bombFuse, this));
            break;
          case 10:
            ++this.activeBombs;
            // The range is the larger of rows and columns, enough to reach across the whole board.
            this.level.addObject(1, new Bomb(this.level, bombX, bombY, 75, Game.bombFuse, Math.max(this.level.rows(), this.level.columns()), this, 5));
            break;
          case 13:
            ++this.activeBombs;
            Bomb bomb = new Bomb(this.level, bombX, bombY, 60, Game.bombFuse, 3, this);
            bomb.passThrough = true;
            this.level.addObject(1, bomb);
            break;
          case 14:
            // damages every enemy on the object layer
            this.level.massKill = true;
            
            // Walks the object layer backwards from its sentinel node; massKill is set for
            // the whole loop so deaths inside it can tell they come from this weapon.
            for (GameObject node = this.world.nodes[1].prev; node != this.world.nodes[1]; node = node.prev) {
              if (node.role == 2) {
                ((Unit)node).takeDamage(10000000);
              }
              
              if (this.world.clock <= 2000 && this.level.levelIndex >= 4) {
                Achievements.unlock(26);
              }
            }
            
            this.level.massKill = false;
        }
        
        // If remote triggering is on and a direction is known, the bomb just placed in the target
        // cell is turned toward lastDir.
        if (this.weaponIndex == 14) {
          Main.playSound(18, false);
        } else if (this.canRemoteTrigger && this.lastDir != -1) {
          for (int i = 0; i < this.level.cellObjects[bombX][bombY].length; ++i) {
            if (this.level.cellObjects[bombX][bombY][i] != null && this.level.cellObjects[bombX][bombY][i].role == -1) {
              ((Bomb)this.level.cellObjects[bombX][bombY][i]).turnTo(this.lastDir);
              break;
            }
          }
          
          Main.playSound(10, false);
        } else {
          Main.playSound(0, false);
        }
        
        // Every weapon that gets this far, including 14, spends one unit of stock and then moves
        // the selection on.
        --this.level.resourceCounts[this.weaponIndex];
        MenuScreen.trackBonusUse("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043b\u0438 \u0431\u043e\u043d\u0443\u0441 [--map.weaponNum[actualWeapon] OPlayer]", true, this.weaponIndex);
        GameData.current.recordWeaponUse(this.weaponIndex);
        this.selectNextWeapon();
      }
    }
    
  }
  
  @Override
  public void takeDamage(int amount) {
    if (!this.invincible && this.health > 0) {
      // Counts at most what the player has left: a 30-point hit with 20 left in total adds 20.
      GameData.current.hitsCount += Math.min(amount, this.health + this.extraLife);
      GameData.current.wasHit = true;
      this.lastHitTime = this.world.clock;
      // Damage is skipped up to protectedUntil and before lastBonusTime, unless
      // the amount is at least 1073741823, which always applies.
      if (this.world.clock > this.protectedUntil && this.world.clock >= this.lastBonusTime || amount >= 1073741823) {
        // extraLife takes the hit first, and only a negative remainder reaches health. For
        // example, with extraLife 0 and health 100, a hit of 30 leaves health at 70.
        this.extraLife -= amount;
        GameData.current.hasSpeed = true;
        if (this.extraLife < 0) {
          this.health += this.extraLife;
          this.extraLife = 0;
          if (this.health <= 0) {
            GameData.current.missesCount++;
            if (Game.isTrapTile(this.level.getTile(this.tileX, this.tileY)) && this.level.levelIndex >= 4) {
              Achievements.unlock(93);
            }
            
            // On level index 4 or higher, a stocked perk 21 is used up to restore health to 100
            // instead of dying.
            if (this.level.perkCounts[21] > 0 && this.level.levelIndex >= 4) {
              --this.level.perkCounts[21];
              MenuScreen.trackBonusUse("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043b\u0438 \u0431\u043e\u043d\u0443\u0441 [--map.perkNum[Map.PERK_LIFE] OPlayer]", false, 21);
              GameData.current.recordPerkUse(21);
              this.initHealth(100);
              Achievements.unlock(98);
            } else {
              // Death: the cell is marked with type 7, and the player leaves the grid and rises
              // above the top edge over 4000 ms while the nine death frames play over the same
              // time.
              this.level.setCellType(this.tileX, this.tileY, (byte)7);
              this.level.removeCreature(this);
              this.level.inputMode = 0;
              this.moveTo(this.posX, 0 - this.getHeight(), 4000);
              this.direction = -1;
              super.setRenderer(SpriteNode.createFrames(Game.deathFrames, new int[] {0, 0, 0, 0, 1, 2, 3, 3, 3}, 4000));
              this.setDelay(4000);
              Main.playSound(20, false);
            }
          } else {
            Main.playSoundThrottled(21, false);
          }
        } else {
          Main.playSoundThrottled(21, false);
        }
      }
    }
    
  }
  
  @Override
  public void moveTo(int targetX, int targetY, int duration) {
    // The player is taken off the grid for the move; update puts it back in place when a step it
    // was moving on ends.
    this.level.removeCreature(this);
    super.moveTo(targetX, targetY, duration);
  }
  
  // Pulsing frame drawn during the first three seconds of a round.
  public void drawRoundStart(AbstractGraphics graphics) {
    int layers = 7;
    // Drawn only while inputMode is 0 and the clock is under 3000 ms.
    if (this.level.inputMode == 0 && this.world.clock < 3000) {
      int half = Screen.unitSize >> 1;
      // The size falls from unitSize down to about half of it every 750 ms. For unitSize 64: 64 at
      // clock 0, 48 at 375 and 32 at 749, then it jumps back to 64.
      int size = (Screen.unitSize >> 1) * Math.abs(750 - this.world.clock % 750) / 750 + half;
      int[] colors = new int[] {2158643, 2482227, 3199027, 3522611, 4239411, 4562995, 5279795};
      if (!Main.is800Screen && !Main.is1024Screen && !Main.is1280Screen) {
        layers = 3;
      }
      
      // Layer i is grown by i pixels and takes colours from the end of the array inward; screens
      // that are not 800, 1024 or 1280 wide draw only 3 layers.
      for (int i = 0; i < layers; ++i) {
        drawCornerFrame(graphics, size + i, i, colors[6 - i]);
      }
    }
    
  }
  
  @Override
  public void onDeath() {
    super.onDeath();
    // Levels with failOnDeath show the fail screen; other levels show the results screen, passing
    // true.
    if (this.level.failOnDeath) {
      MenuScreen.failScreen().show();
      Main.stopSounds();
      Main.playSound(31, false);
      MenuScreen.track("111 \u041f\u0440\u043e\u0438\u0433\u0440\u044b\u0448, \u0441\u043c\u0435\u0440\u0442\u044c \u043d\u0430 \u0443\u0440\u043e\u0432\u043d\u0435", "/level" + MenuScreen.levelId() + "_end/death");
    } else {
      Achievements.checkLevels();
      MenuScreen.levelResults(true).show();
      Main.stopSounds();
      Main.playSound(30, false);
    }
    
  }
  
  @Override
  public int chooseDirection() {
    // Records the requested direction as lastStep. With remote triggering on, any bomb in the
    // target cell is turned toward it; the bounds check keeps the cell lookup inside the grid.
    if (this.pendingDir != -1) {
      this.lastStep = this.pendingDir;
      if (this.canRemoteTrigger) {
        int nextX = this.stepX(this.tileX, this.tileY, this.pendingDir);
        int nextY = this.stepY(this.tileX, this.tileY, this.pendingDir);
        if (nextX >= 0 && nextX < this.level.columns() && nextY >= 0 && nextY < this.level.rows()) {
          for (int i = 0; i < this.level.cellObjects[nextX][nextY].length; ++i) {
            if (this.level.cellObjects[nextX][nextY][i] != null && this.level.cellObjects[nextX][nextY][i].role == -1) {
              ((Bomb)this.level.cellObjects[nextX][nextY][i]).turnTo(this.pendingDir);
              break;
            }
          }
        }
      }
    }
    
    // -1 means no move requested this frame.
    return this.pendingDir;
  }
  
  public void makeInvulnerable(int duration) {
    // Both times are absolute clock values; update keeps the shielded speed and the invulnerable
    // flag until invulnEnd.
    this.invulnStart = this.world.clock;
    this.invulnEnd = this.world.clock + duration;
  }
  
  /**
   * protectedUntil is an absolute clock time, and takeDamage skips hits until then.
   */
  public void setProtectedUntil(int protectedUntil) {
    this.protectedUntil = protectedUntil;
    this.protectedSince = this.world.clock;
  }
  
  public void selectNextWeapon() {
    // Steps through resourceCounts, wrapping around, until it finds a stocked weapon, or weapon 0
    // when infiniteBombs is set. The sum check keeps the loop from running forever when every
    // count is 0.
    if (this.level.sum(this.level.resourceCounts) > 0) {
      while (this.level.resourceCounts[this.weaponIndex] == 0 && (!this.infiniteBombs || this.weaponIndex != 0)) {
        this.weaponIndex = (this.weaponIndex + 1) % this.level.resourceCounts.length;
      }
    }
    
    // Shows the no-bombs message when the selected weapon is still empty and bombs are not
    // infinite.
    if (this.level.resourceCounts[this.weaponIndex] == 0 && !this.infiniteBombs) {
      MenuScreen.createMessage(this.level, Texts.get("siNoBombs"), 135).show();
    }
    
  }
}
