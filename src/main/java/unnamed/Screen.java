/*
 * Runs one game screen as draw layers, each a circular doubly linked list of GameObjects whose
 * head is a sentinel made in the constructor. Positions are fixed point with 10 fraction bits,
 * converted with unitSize pixels per unit. Each update advances every object, then unlinks dead
 * ones; drawVisible paints only objects overlapping the view.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

public class Screen {
   GameObject[] nodes;
   protected int screenWidth;
   protected int screenHeight;
   protected int originX;
   protected int originY;
   protected int clock;
   public static int unitSize;

   public Screen(int layerCount) {
      this.nodes = new GameObject[layerCount];

      for(int i = 0; i < layerCount; ++i) {
         this.nodes[i] = new GameObject();
      }

      this.screenWidth = GameCanvasLoop.getInstance().getScreenWidth();
      this.screenHeight = GameCanvasLoop.getInstance().getScreenHeight();
   }

   /**
    * Multiplies before shifting, since * binds tighter than >>; with unitSize 30, 1024 gives 30
    * pixels and 512 gives 15. Very large inputs overflow the product.
    */
   public static final int toPixels(int fixedPoint10) {
      return unitSize * fixedPoint10 >> 10;
   }

   /**
    * Inverse of toPixels up to rounding: 30 pixels gives 30720 / 30 = 1024.
    */
   public static final int toUnits(int pixels) {
      return (pixels << 10) / unitSize;
   }

   public void show() {
      GameCanvasLoop.setPendingScreen(this);
      if(Main.hasAdMob) {
         if(MenuScreen.currentScreen == 11 && MenuScreen.adActive) {
            BannerHooks.onPause();
         } else {
            BannerHooks.onResume();
         }
      }

   }

   public int getScreenWidth() {
      return this.screenWidth;
   }

   public int getScreenHeight() {
      return this.screenHeight;
   }

   public void onKey(int keyCode) {
   }

   public void onPointer(int x, int y) {
   }

   /**
    * layer must be below the count given to the constructor; the node is linked directly after
    * that layer's sentinel.
    */
   public void addObject(int layer, GameObject node) {
      node.world = this;
      node.insertAfter(this.nodes[layer]);
   }

   public void onHide() {
   }

   public void update(int elapsed) {
      for(int layer = 0; layer < this.nodes.length; ++layer) {
         // each layer is a circular list with its head as sentinel; the following node is taken before the current one is touched
         GameObject next;
         for(GameObject node = this.nodes[layer].prev; node != this.nodes[layer]; node = next) {
            next = node.prev;
            node.update(elapsed);
         }

         // Removal waits until every object in the layer has updated, so a node killed during the
         // pass is still updated, and onDeath runs only after unlinking.
         for(GameObject node = this.nodes[layer].prev; node != this.nodes[layer]; node = next) {
            next = node.prev;
            if(node.dead) {
               node.next.prev = node.prev;
               node.prev.next = node.next;
               node.onDeath();
            }
         }
      }

      this.clock += elapsed;
   }

   public void onPointerReleased(int x, int y) {
   }

   public void onStart() {
   }

   public void drawVisible(AbstractGraphics g) {
      int viewLeft = -g.getTranslateX() + this.originX;
      int viewTop = -g.getTranslateY() + this.originY;

      for(int layer = 0; layer < this.nodes.length; ++layer) {
         for(GameObject node = this.nodes[layer].prev; node != this.nodes[layer]; node = node.prev) {
            // posX is used as the left edge and posY as the bottom edge, with the box reaching up
            // by getHeight; the object is drawn when its pixel box overlaps the view.
            if(toPixels(node.posX + node.getWidth()) >= viewLeft && toPixels(node.posX) < this.screenWidth + viewLeft && toPixels(node.posY) >= viewTop && toPixels(node.posY - node.getHeight()) < this.screenHeight + viewTop) {
               node.draw(g);
            }
         }
      }

   }

   public void onKeyReleased(int keyCode) {
   }

   public void onPointerDragged(int x, int y) {
   }

   static {
      unitSize = 30;
   }
}
