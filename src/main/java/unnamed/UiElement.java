/*
 * Builds and runs menu widgets. Each static factory fills a UiElement with a numeric kind and a
 * top-left box; draw switches on that kind to paint sprites and text through Main's fonts, and
 * handleTouch reads the shared Main.touch state to scroll text boxes and to animate and activate
 * buttons. The selected field is both the sprite frame and the press-animation step, so
 * handleTouch changes it and draw shows it. Score tables keep their rows in one static array, so
 * the latest scoreTable call decides the rows every table element draws.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

public class UiElement {
   /**
    * Picks the branch in draw and handleTouch; kind 8 has no draw case and only reacts to touch.
    */
   int kind = 0;
   int posX;
   int posY;
   /**
    * For VIP items, the frame of sprite 6164 drawn inside the item.
    */
   int value;
   /**
    * Action id the caller acts on; it also selects special drawing (150, 151, 159), the level slot
    * for kind 7 and the VIP id for kind 12.
    */
   int code = 0;
   int spriteId = -1;
   /**
    * Sprite frame to draw; for buttons handleTouch moves it one step per call as press feedback.
    */
   int selected = 0;
   /**
    * Vertical shift added by draw; handleTouch clamps it for kinds 5 and 6.
    */
   int scrollOffset = 0;
   String text = null;
   int width;
   int height;
   int align;
   int spare = 0;
   /**
    * Shared by every kind 9 element; each row is read at indices 0 to 3, so it needs at least four
    * strings.
    */
   private static String[][] menuRows = null;
   int tableFlag = 0;
   int extra = 0;

   private UiElement() {
   }

   public static UiElement awardGrid(int x, int y, int w, int h) {
      UiElement e = new UiElement();
      // Kind 10 draws the achievement picked by Achievements.selectedIndex, not data held by
      // the element.
      e.kind = 10;
      e.width = w;
      e.height = h;
      e.posX = x;
      e.posY = y;
      return e;
   }

   /**
    * Example: alignment 3 (centre both ways) at (200, 100) with a 100 by 40 frame stores the
    * top-left as (150, 80).
    */
   public static UiElement image(int x, int y, int alignment, int spriteId, int frame) {
      UiElement e = new UiElement();
      e.kind = 11;
      e.posX = x;
      e.posY = y;
      e.width = Sprites.width(spriteId, frame);
      e.height = Sprites.height(spriteId, frame);
      // 32 = bottom, 2 = vertical center
      if((alignment & 32) != 0) {
         e.posY -= e.height;
      } else if((alignment & 2) != 0) {
         e.posY -= e.height >> 1;
      }

      // 8 = right, 1 = horizontal center
      if((alignment & 8) != 0) {
         e.posX -= e.width;
      } else if((alignment & 1) != 0) {
         e.posX -= e.width >> 1;
      }

      e.spriteId = spriteId;
      e.selected = frame;
      e.text = null;
      e.code = 0;
      return e;
   }

   /**
    * Same anchoring as image; the label is shown as given, with null turned into an empty string.
    */
   public static UiElement labelButton(int x, int y, int alignment, int spriteId, String label, int action) {
      UiElement e = new UiElement();
      e.kind = 1;
      e.posX = x;
      e.posY = y;
      e.width = Sprites.width(spriteId, 0);
      e.height = Sprites.height(spriteId, 0);
      if((alignment & 32) != 0) {
         e.posY -= e.height;
      } else if((alignment & 2) != 0) {
         e.posY -= e.height >> 1;
      }

      if((alignment & 8) != 0) {
         e.posX -= e.width;
      } else if((alignment & 1) != 0) {
         e.posX -= e.width >> 1;
      }

      e.spriteId = spriteId;
      e.selected = 0;
      e.text = label != null?label:"";
      e.code = action;
      return e;
   }

   public static UiElement scrollText(int x, int y, int w, int h, String text, int align, int action) {
      UiElement e = new UiElement();
      e.kind = 5;
      e.posX = x;
      e.posY = y;
      e.width = w;
      e.height = h;
      e.align = align;
      e.text = text;
      e.code = action;
      return e;
   }

   /**
    * The given point is the centre; the stored position is its top-left.
    */
   public static UiElement levelButton(int cx, int cy, int spriteId, String text, int action) {
      UiElement e = new UiElement();
      e.kind = 7;
      e.width = Sprites.width(spriteId, 0);
      e.height = Sprites.height(spriteId, 0);
      e.posX = cx - (e.width >> 1);
      e.posY = cy - (e.height >> 1);
      e.spriteId = spriteId;
      e.selected = 0;
      e.text = text;
      e.code = action;
      return e;
   }

   /**
    * The text key goes through Texts.get; flag becomes the icon frame and id is later compared
    * with MenuScreen.selectedVip.
    */
   public static UiElement vipItem(int x, int y, int spriteId, String text, int flag, int id) {
      UiElement e = new UiElement();
      e.kind = 12;
      e.posX = x;
      e.posY = y;
      e.width = Sprites.width(spriteId, 0);
      e.height = Sprites.height(spriteId, 0);
      e.spriteId = spriteId;
      e.selected = 0;
      e.text = text != null?Texts.get(text):"";
      e.value = flag;
      e.code = id;
      return e;
   }

   /**
    * Rows are stored in the static menuRows, replacing those of any earlier table; the scroll
    * offset starts at 0.
    */
   public static UiElement scoreTable(String[][] rows, String[][] metadata, int x, int y, int w, int h, int id) {
      UiElement e = new UiElement();
      menuRows = rows;
      e.kind = 9;
      e.width = w;
      e.height = h;
      e.posX = x;
      e.posY = y;
      e.code = id;
      e.scrollOffset = 0;
      e.tableFlag = 0;
      return e;
   }

   /**
    * An invisible rectangle that activates on release inside it, even during a drag.
    */
   public static UiElement touchArea(int x, int y, int w, int h, int id) {
      UiElement e = new UiElement();
      e.kind = 8;
      e.width = w;
      e.height = h;
      e.posX = x;
      e.posY = y;
      e.code = id;
      return e;
   }

   /**
    * Unlike labelButton, the label is a key resolved through Texts.get.
    */
   public static UiElement button(int x, int y, int alignment, int spriteId, String label, int action) {
      UiElement e = new UiElement();
      e.kind = 1;
      e.posX = x;
      e.posY = y;
      e.width = Sprites.width(spriteId, 0);
      e.height = Sprites.height(spriteId, 0);
      if((alignment & 32) != 0) {
         e.posY -= e.height;
      } else if((alignment & 2) != 0) {
         e.posY -= e.height >> 1;
      }

      if((alignment & 8) != 0) {
         e.posX -= e.width;
      } else if((alignment & 1) != 0) {
         e.posX -= e.width >> 1;
      }

      e.spriteId = spriteId;
      e.selected = 0;
      e.text = label != null?Texts.get(label):"";
      e.code = action;
      return e;
   }

   public static UiElement textBox(int x, int y, int w, int h, String text, int align, int action) {
      UiElement e = new UiElement();
      e.kind = 3;
      e.posX = x;
      e.posY = y;
      e.width = w;
      e.height = h;
      e.align = align;
      e.text = text;
      e.code = action;
      return e;
   }

   /**
    * The text is kept as given, including null.
    */
   public static UiElement keyButton(int x, int y, int alignment, int spriteId, String text, int action) {
      UiElement e = new UiElement();
      e.kind = 1;
      e.posX = x;
      e.posY = y;
      e.width = Sprites.width(spriteId, 0);
      e.height = Sprites.height(spriteId, 0);
      if((alignment & 32) != 0) {
         e.posY -= e.height;
      } else if((alignment & 2) != 0) {
         e.posY -= e.height >> 1;
      }

      if((alignment & 8) != 0) {
         e.posX -= e.width;
      } else if((alignment & 1) != 0) {
         e.posX -= e.width >> 1;
      }

      e.spriteId = spriteId;
      e.selected = 0;
      e.text = text;
      e.code = action;
      return e;
   }

   public static UiElement storyText(int x, int y, int w, int h, String text, int align, int action) {
      UiElement e = new UiElement();
      e.kind = 4;
      e.posX = x;
      e.posY = y;
      e.width = w;
      e.height = h;
      e.align = align;
      e.text = text;
      e.code = action;
      return e;
   }

   public static UiElement longText(int x, int y, int w, int h, String text, int align, int action) {
      UiElement e = new UiElement();
      e.kind = 6;
      e.posX = x;
      e.posY = y;
      e.width = w;
      e.height = h;
      e.align = align;
      e.text = text;
      e.code = action;
      return e;
   }

   void draw(AbstractGraphics g) {
      switch(this.kind) {
      case 1:
         int frame = this.selected;
         // While an ad is active every button but code 159 shows frame 0, hiding the press
         // animation.
         if(this.code != 159 && MenuScreen.adActive) {
            frame = 0;
         }

         Sprites.draw(g, this.posX, this.posY, this.spriteId, frame);
         if(this.code == 151) {
            // Codes 151 and 150 anchor the label to the right or left edge, inset by a sixth of
            // the height; a 60 pixel tall button gives a 10 pixel inset.
            Main.largeFont.drawString(g, this.text, this.posX + this.width - this.height / 6, this.posY + (this.height >> 1), 10);
         } else if(this.code == 150) {
            Main.largeFont.drawString(g, this.text, this.posX + this.height / 6, this.posY + (this.height >> 1), 6);
         } else {
            Main.largeFont.drawWrappedText(g, this.text, 0, this.posX, this.posY, this.width, this.height, 3);
         }
         break;
      case 3:
         Main.largeFont.drawWrappedText(g, this.text, 0, this.posX, this.posY, this.width, this.height, this.align);
         break;
      case 4:
         Main.mediumFont.drawWrappedText(g, this.text, 0, this.posX, this.posY, this.width, this.height, this.align);
         break;
      case 5:
         // The text is clipped to the box and shifted by scrollOffset; afterwards the clip is set
         // to a fixed 1920 by 1080 rectangle, not the earlier clip.
         g.setClip(this.posX, this.posY, this.width, this.height);
         Main.largeFont.drawWrappedText(g, this.text, this.scrollOffset, this.posX, this.posY, this.width, this.height, this.align);
         g.setClip(0, 0, 1920, 1080);
         break;
      case 6:
         g.setClip(this.posX, this.posY, this.width, this.height);
         Main.mediumFont.drawWrappedText(g, this.text, this.scrollOffset, this.posX, this.posY, this.width, this.height, this.align);
         g.setClip(0, 0, 1920, 1080);
         break;
      case 7:
         Sprites.draw(g, this.posX, this.posY, this.spriteId, this.selected);
         // Sprite 7's frame 0 bounds supply the text offset inside the button.
         int[] cliprect = Sprites.bounds(7, 0);
         GameData save = GameData.current;
         Main.largeFont.drawString(g, this.text, this.posX + cliprect[0], this.posY + cliprect[1], 65);
         if(this.code != 0) {
            // Level slot from world and code; world 1 with code 45 gives 20 + 45 - 43 = 22.
            int index = save.world * 20 + this.code - 43;
            if(save.levelStars[index] > 0) {
               // Three stars at or above the levelTargets value, two below it, one below 85% of it.
               // Example: cost 200 gives 3 at 200+, 2 at 170-199, 1 below 170.
               int stars = 3;
               if(save.levelStars[index] < GameData.levelTargets[index]) {
                  stars = 2;
               }

               if(save.levelStars[index] < GameData.levelTargets[index] * 85 / 100) {
                  --stars;
               }

               Sprites.draw(g, this.posX, this.posY, 7, stars);
            }
         }
         break;
      case 9:
         int regionX = g.getClipX();
         int regionY = g.getClipY();
         int regionW = g.getClipWidth();
         int regionH = g.getClipHeight();
         int btnW = Sprites.width(2, 0);
         int btnH = Sprites.height(2, 0);
         // Rows are btnH plus a quarter of btnH apart; with btnH 80 the first row sits 20 below
         // posY plus scrollOffset and the next 100 further down.
         int pad = btnH >> 2;
         int drawY = this.posY + this.scrollOffset + pad;
         g.setClip(this.posX, this.posY, this.width, this.height);

         for(int f = 0; f < menuRows.length; ++f) {
            int row = 0;
            String[] table = menuRows[f];
            // rows marked with "*" use the highlighted background frame
            if(table[3].equals("*")) {
               row = 1;
            }

            // The background is tiled from x = 0 across the whole clip width, not from posX.
            for(int col = 0; col < regionW; col += btnW) {
               Sprites.draw(g, col, drawY, 2, row);
            }

            // Columns 0 and 1 start at one and two tile widths; column 2 is anchored one tile
            // width in from the right of the clip.
            Main.largeFont.drawString(g, table[0], btnW, drawY + (btnH >> 1), 6);
            Main.largeFont.drawString(g, table[1], btnW << 1, drawY + (btnH >> 1), 6);
            Main.largeFont.drawString(g, table[2], regionW - btnW, drawY + (btnH >> 1), 10);
            drawY += btnH + pad;
         }

         // Puts back the clip saved on entry.
         g.setClip(regionX, regionY, regionW, regionH);
         break;
      default:
         break;
      case 10:
         String achTitle;
         // A locked achievement shows frame 0 of sprite 7169; an unlocked one shows its own index
         // as a frame of sprite 7168.
         int achSprite = 7169;
         int achFrame = 0;
         if(Achievements.isUnlocked(Achievements.selectedIndex)) {
            achSprite = 7168;
            achFrame = Achievements.selectedIndex;
         }

         int achW = Sprites.width(achSprite, achFrame);
         // Minus binds before the shift: height 100 and icon width 60 give a padding of 20, so the
         // icon sits 20 from the right and top edges and the title gets width minus 100.
         int achPad = this.height - achW >> 1;
         achTitle = Achievements.getTitle(Achievements.selectedIndex);
         Sprites.draw(g, this.posX + this.width - achW - achPad, this.posY + achPad, achSprite, achFrame);
         Main.largeFont.drawWrappedText(g, achTitle, 0, this.posX, this.posY, this.width - achW - (achPad << 1), this.height, 10);
         break;
      case 11:
         Sprites.draw(g, this.posX, this.posY, this.spriteId, this.selected);
         break;
      case 12:
         // The chosen VIP item is drawn with frame 1.
         if(MenuScreen.selectedVip == this.code) {
            this.selected = 1;
         }

         Sprites.draw(g, this.posX, this.posY, this.spriteId, this.selected);
         int imgH = Sprites.height(this.spriteId, this.selected);
         int[] imgRect = Sprites.bounds(6164, 0);
         // The icon is inset by the item height minus imgRect[2] and centred vertically using
         // imgRect[3]; the text starts after that inset plus imgRect[2] and keeps the same inset
         // on the right.
         int imgPad = imgH - imgRect[2];
         int imgY = imgH - imgRect[3] >> 1;
         Sprites.draw(g, imgPad + this.posX, imgY + this.posY, 6164, this.value);
         int txtW = this.width - (imgPad << 1) - imgRect[2];
         int txtX = imgPad + imgRect[2];
         Main.largeFont.drawWrappedText(g, this.text, 0, this.posX + txtX, this.posY, txtW, this.height, 3);
      }

   }

   boolean handleTouch() {
      boolean activated = false;
      int w;
      if((this.kind == 6 || this.kind == 5) && Main.touch.smoothX >= this.posX && Main.touch.smoothY >= this.posY && Main.touch.smoothX < this.posX + this.width && Main.touch.smoothY < this.posY + this.height) {
         // Holds the drag delta since the last touch sample; a nonzero velocity replaces it with a
         // flick step.
         w = Main.touch.smoothY - Main.touch.lastY;
         if(Main.touch.velY != 0) {
            this.scrollOffset -= Main.touch.velY;
         } else {
            this.scrollOffset += w;
         }

         // a null graphics only measures the text height, in the font that draws it
         w = (this.kind == 5 ? Main.largeFont : Main.mediumFont).drawWrappedText(null, this.text, 0, this.posX, this.posY, this.width, this.height, this.align);
         // Keeps the offset between the box height minus the text height and 0; if the text is
         // shorter than the box, the second bound is positive and wins, e.g. height 300 and text
         // 200 end at 100.
         if(this.scrollOffset > 0) {
            this.scrollOffset = 0;
         }

         if(this.scrollOffset < this.height - w) {
            this.scrollOffset = this.height - w;
         }
      }

      // Button kinds: the result is true only on a Back-key action or on the call where the touch
      // is released inside the box.
      if(this.kind == 1 || this.kind == 2 || this.kind == 7 || this.kind == 8 || this.kind == 12) {
         // While the Back key is down, these action codes fire without a touch and the key is
         // consumed so they fire once.
         if(GameCanvasLoop.backKeyDown) {
            switch(this.code) {
            case 25:
            case 26:
            case 31:
            case 42:
            case 69:
            case 79:
            case 81:
            case 85:
            case 105:
            case 112:
            case 129:
            case 131:
            case 132:
            case 133:
            case 135:
            case 136:
            case 153:
            case 154:
               GameCanvasLoop.backKeyDown = false;
               return true;
            }
         }

         // The press animation moves selected one frame per call: up, while the touch inside is a
         // drag or flick, toward the sprite's last frame; down in every other case that is not the
         // release.
         if(Main.touch.smoothX >= this.posX && Main.touch.smoothY >= this.posY && Main.touch.smoothX < this.posX + this.width && Main.touch.smoothY < this.posY + this.height) {
            if(this.kind == 8) {
               activated = Main.touch.justReleased();
            } else if(!Main.touch.isDragging() && !Main.touch.isFlicking()) {
               if(Main.touch.justReleased()) {
                  // Sound 34 plays on activation except for codes 144 to 151.
                  if(this.code != 150 && this.code != 151 && this.code != 144 && this.code != 145 && this.code != 146 && this.code != 147 && this.code != 148 && this.code != 149) {
                     Main.playSound(34, false);
                  }

                  activated = true;
               } else if(this.selected > 0) {
                  --this.selected;
               }
            } else if(this.selected < Sprites.frameCount(this.spriteId) - 1) {
               ++this.selected;
            }
         } else if(this.selected > 0) {
            --this.selected;
         }
      }

      return activated;
   }
}
