/*
 * Builds each menu screen of the game from a static factory. Each factory picks a background image
 * and fills a widget Vector with UiElement buttons, and each button carries an integer action
 * code. A single update() dispatches the code of any touched widget: it opens the next screen,
 * changes a setting, runs the shop, or starts a purchase or an online request. Most factories read
 * the shared content rectangle (contentX/Y/Width/Height), and createBackground sets that rectangle
 * as a side effect, so setBackground(createBackground(...)) must run before a factory lays out its
 * widgets. The shop works across three parts that share static money, stock and geometry: openShop
 * lays it out, updateShop handles its taps and drawShop paints it. Dialogs keep their parent
 * screen and draw it underneath, and the sending screen waits a few frames before doing the online
 * work chosen by pendingMode.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;
import com.jalrorel.sdk.android.Account;
import com.jalrorel.sdk.android.AdLoader;
import com.jalrorel.sdk.android.AppCache;
import com.jalrorel.sdk.android.Image;
import com.jalrorel.sdk.android.LocalizedStrings;
import com.jalrorel.sdk.android.Loader2;
import com.jalrorel.sdk.android.PlatformServices;
import com.jalrorel.sdk.android.SdkException;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Builds every menu screen of the game from static factory methods and handles their input in
 * update() and their painting in draw(). Layout values such as contentX/Y and the shop geometry
 * are static and shared, so at most one shop and one set of content bounds are valid at a time.
 */
public class MenuScreen extends Screen {
  /**
   * Vertical gap between shop and inventory cells. openShop sets it to one fifth of the panel
   * height left over after four cell rows.
   */
  private static int cellGapY;
  private static int cellWidth;
  private static int cellHeight;
  /**
   * Shop panel rectangle, set in openShop. updateShop uses it to test whether a tap lands inside
   * the shop grid before it checks single cells.
   */
  private static int shopX;
  private static int shopY;
  private static int shopWidth;
  private static int shopHeight;
  /**
   * One row per cell of the current shop tab: [0] is x, [1] is y, and [2] is 1 for an open cell or
   * 0 for a locked one. Row indices are relative to the tab, so on tab 2 row 0 is perk 8.
   */
  private static int[][] shopCells;
  /**
   * Index into shopCells, or -1. Selecting a shop cell sets selectedInvItem to -1 and the reverse
   * also holds, so at most one of the two is active.
   */
  private static int selectedShopItem;
  /**
   * Text box for the item description. openShop shrinks it by 4 pixels on each side of the drawn
   * sprite.
   */
  private static int infoX;
  private static int infoY;
  private static int infoWidth;
  private static int infoHeight;
  /**
   * Scroll position of the description in quarter pixels. drawShop draws the text at -(infoScroll
   * >> 2), so a step of 2 moves it half a pixel per frame.
   */
  private static int infoScroll;
  private static int infoScrollStep;
  /**
   * Centre of the money badge, where the current balance is drawn by drawShop and by the
   * money-shop overlay.
   */
  private static int moneyX;
  private static int moneyY;
  /**
   * Inventory panel rectangle. openShop aligns it to the right screen edge and to the bottom of
   * the shop panel.
   */
  private static int invX;
  private static int invY;
  private static int invWidth;
  private static int invHeight;
  /**
   * Vertical pixel offset of the inventory grid. It is zero or negative and is kept in range by
   * clampInvScroll.
   */
  private static int invScroll;
  /**
   * Height of the inventory grid content, recomputed by drawShop each frame and used to clamp
   * invScroll.
   */
  private static int invContentHeight;
  /**
   * Absolute index into the stock array (perk tab 2 starts at 8), or -1. Unlike selectedShopItem,
   * it needs no tab offset.
   */
  private static int selectedInvItem;
  /**
   * Rank values returned for the campaign board. Entries 1 to 3 fill the %1%..%3% placeholders of
   * the results message.
   */
  private static int[] scoreRanks;
  /**
   * Global campaign table loaded by pending mode 2 and shown by highScores(true).
   */
  private static String[][] campaignScores;
  private static int cellGapX;
  public static int vibraDuration;
  // content area of the current panel
  public static int contentX;
  public static int contentY;
  public static int contentWidth;
  public static int contentHeight;
  /**
   * Position in the cheat-only tutorial text walk. It is -1 until code 29 starts it, and code 256
   * advances it up to 51.
   */
  static private int tutorialIndex = -1;
  /**
   * Page of the cheat story flip. It starts at -1 so the first press of code 250 shows page 0.
   */
  private static int storyPage = -1;
  /**
   * Screen whose widgets codes 250 and 256 replace in place. These codes rely on the story text
   * being widget 1 and the tutorial text being widget 0.
   */
  static private MenuScreen tutorialScreen = null;
  /**
   * When true, aboutScreen adds a SUPPORT button (code 247). showLink and code 247 clear it.
   */
  public static boolean supportAvailable = false;
  public static boolean vibraSupported = false;
  /**
   * True while the interstitial ad on the level intro is running. Codes 26, 70 and 71 ignore taps
   * while it is set, and drawVisible stops drawing widgets at the code-159 widget once it is
   * cleared.
   */
  public static boolean adActive = false;
  /**
   * True while the code-159 button offers the remove-ad purchase. Once the countdown ends,
   * update() clears it and the same code closes the banner instead.
   */
  public static boolean adPurchasable = true;
  static private MenuScreen adScreen = null;
  /**
   * Frames left in the ad countdown; -1 when idle. drawVisible turns it into seconds at 40 ms per
   * frame.
   */
  static private int adCountdown = -1;
  /**
   * Length of the countdown in frames. 125 frames times 40 ms gives 5000 ms.
   */
  static private int adCountdownMax = 125;
  /**
   * Id of the most recently built screen. confirm() leaves it unchanged, so during a confirm
   * dialog it still names the screen underneath.
   */
  static int currentScreen = -1;
  /**
   * Shows where the level shop was opened from: 1 for the level intro, 2 for the main menu. On
   * exit, code 153 uses it to choose the analytics path.
   */
  static int shopOrigin = -1;
  /**
   * Set by buying, selling, unlocking and store requests. The shop and VIP exit codes report a
   * purchase only when it is set, then clear it.
   */
  static boolean purchaseMade = false;
  /**
   * When set, codes 26 and 75 first ask whether to submit the campaign score before doing their
   * own work.
   */
  public static boolean scoresPending = false;
  /**
   * Action code that the OK button of the score-result message returns, so the flow resumes where
   * it was interrupted.
   */
  static private int pendingReturn = -1;
  //save mode of delayed transition:
  static private int pendingMode = -1;
  /**
   * Frames the sending screen (51) counts down in update() before it makes its online call. The
   * code that shows that screen sets it to 3.
   */
  static private int pendingDelay = -1;
  public static boolean adsRemoved = false;
  /**
   * When true, survivalMenu opens every survival world whatever maxWorld is.
   */
  public static boolean survivalUnlocked = false;
  /**
   * Frames of input ignored after a screen is built. It is static and every constructor resets it
   * to 10, so building any MenuScreen, including a dialog, restarts the wait.
   */
  private static int startDelay = 10;
  /**
   * Image made by the latest createBackground call. openShop draws the shop's fixed parts onto it
   * once, instead of drawing them every frame.
   */
  public static SpriteNode lastBackground = null;
  /**
   * Deadline in milliseconds for the timed screens 52, 1 and 2. update() moves on once
   * System.currentTimeMillis() passes it.
   */
  private static long screenTimer = 0L;
  /**
   * Help page shown last; codes 40 and 41 step from it within 0..3.
   */
  private static int helpPage = 0;
  /**
   * Name being typed on the profile keyboard. Keys append to it only while it is shorter than 20
   * characters.
   */
  private static String playerName = "PLAYER";
  private static int nameTextY = 0;
  /**
   * Profile slot picked by an X button (codes 119..123), waiting for the delete confirmation (code
   * 137).
   */
  private static int deleteProfileIndex = 0;
  /**
   * Frame of rank sprite 5120, chosen in createBackground(13) from campaign progress and drawn
   * blinking on the score screen.
   */
  private static int rankIndex = 0;
  /**
   * Frames during which the score screen blinks the rank. createBackground(13) sets it to 50 when
   * a new rank is reached, and drawVisible counts it down.
   */
  private static int rankFlash = 0;
  /**
   * Set by code 140 after a new-achievement dialog, so the results screen opens the awards screen
   * on its next update.
   */
  private static boolean needsRefresh = false;
  private static int storyIndex = 0;
  private static int selectedProfile = 0;
  /**
   * Keyboard keys 160..195 map to charAt(code - 160). Its 36 characters cover the first four
   * keyboard rows (10+10+9+7), so the last row's keys become codes 196 (OK), 197 (SPACE) and 198
   * (CLEAR).
   */
  private static String charset = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM";
  /**
   * Only the row lengths of the first four rows are used for layout, because their labels come
   * from charset. The fifth row's labels are used as written.
   */
  private static String[][] keyboardRows = {{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
      {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"}, {"A", "S", "D", "F", "G", "H", "J", "K", "L"},
      {"Z", "X", "C", "V", "B", "N", "M"}, {"OK", "SPACE", "CLEAR"}};
  /**
   * Level intro screen that code 153 shows again when the level shop closes.
   */
  private static Screen returnScreen = null;
  /**
   * Pointer sprite, created on the first drawTutorialPointer call.
   */
  private static Sprites spriteHelper = null;
  // pointer positions for the tutorial steps
  public static int hintX1 = 0;
  public static int hintY1 = 0;
  public static int hintX2 = 0;
  public static int hintY2 = 0;
  public static int hintX3 = 0;
  public static int hintY3 = 0;
  public static int hintX4 = 0;
  public static int hintY4 = 0;
  public static int hintX5 = 0;
  public static int hintY5 = 0;
  public static int hintX6 = 0;
  public static int hintY6 = 0;
  public static int hintX7 = 0;
  public static int hintY7 = 0;
  /**
   * True when no profile exists yet. Profile creation then goes straight to the main menu instead
   * of the profile list.
   */
  private static boolean isGuest = false;
  /**
   * Top of the VIP grid; createBackground(15) overwrites it from the stage sprite.
   */
  public static int vipTop = 50;
  /**
   * Holds a widget code in 209..216, not an index. Readers subtract 209, so 209 means the first
   * VIP item.
   */
  public static int selectedVip = 0;
  /**
   * Description box for the selected VIP item, computed from the board sprite in
   * createBackground(15).
   */
  public static int vipTextX = 0;
  public static int vipTextY = 0;
  public static int vipTextWidth = 0;
  public static int vipTextHeight = 0;
  /**
   * Name keys of the eight VIP products, indexed by selectedVip - 209.
   */
  private static String[] vipNameKeys = {"wln_14", "pln_17", "pln_18", "pln_19", "pln_20", "pln_21", "pln_22", "pln_23"};
  /**
   * Text keys of the VIP descriptions that drawVisible shows for screen 49, indexed by selectedVip
   * - 209.
   */
  private static String[] weaponImageKeys = {"wp_14", "pp_17", "pp_18", "pp_19", "pp_20", "pp_21", "pp_22", "pp_23"};
  /**
   * Tab of the shop grid: 0 is the 14 weapon cells, 1 is perks 0..7 and 2 is perks 8..16. openShop
   * sets it and invMode to the same value.
   */
  private static int shopMode = 0;
  private static int invMode = 0;
  /**
   * Back code of the current shop. The tab codes pass it on when they rebuild the shop, so the
   * back button keeps its target.
   */
  private static int backTarget = 26;
  /**
   * Set by dialog codes 138 and 139 just before the shop is shown again. updateShop handles each
   * one on its next frame.
   */
  private static boolean noMoneyFlag = false;
  private static boolean addMoneyFlag = false;
  /**
   * Set when the money shop opens from the unlock flow, so that on return the locked item is
   * unlocked if the balance now covers 1000.
   */
  private static boolean buyAfterAdd = false;
  static boolean inLevel = false;
  /**
   * Working balance of the shop. It is written back to the profile or the level when the shop
   * closes.
   */
  static int money = 0;
  /**
   * Balance when the shop was entered with reload. startMoney - money is the amount spent, which
   * feeds maxSpent.
   */
  private static int startMoney = 0;
  /**
   * Weapon counts (15). openShop points this at the level's or the profile's array by reference,
   * so buying and selling change that array directly.
   */
  static int[] weaponStock = new int[15];
  /**
   * Perk counts (24); tab 1 uses entries 0..7 and tab 2 entries 8..16.
   */
  static int[] perkStock = new int[24];
  /**
   * Vertical centre of the add-money button, reused by moneyShop to place its product row.
   */
  private static int addMoneyY = 0;
  /**
   * Badge positions kept so the money-shop overlay can redraw them above its dimming layer.
   */
  private static int moneyBadgeX = 0;
  private static int moneyBadgeY = 0;
  private static int invBadgeX = 0;
  private static int invBadgeY = 0;
  private static boolean linkShown = false;
  private static boolean hasSmsLink = false;
  /**
   * Link data from showLink: [0] text, [1] SMS number, [2] SMS body, [3] URL. Codes 248 and 249
   * read it.
   */
  private static String[] linkParams = null;
  String[] vipNames = {"wln_14", "pln_17", "pln_18", "pln_19", "pln_20", "pln_21", "pln_22", "pln_23"};
  /**
   * UiElements in draw and hit-test order. Some code relies on fixed indices in it, such as the ad
   * button at index 6 of the level intro.
   */
  Vector widgets = null;
  Screen parent = null; //underlying screen
  SpriteNode background = null;
  /**
   * Kind of screen. update() and drawVisible branch on it instead of using subclasses.
   */
  int screenId = 0;

  public MenuScreen() {
    // Every new screen restarts the shared startDelay and hides the ad view.
    super(1);
    startDelay = 10;
    AdLoader.hide();
  }

  public MenuScreen(Screen parent) {
    super(1);
    startDelay = 10;
    this.parent = parent;
    AdLoader.hide();
  }

  /**
   * Resets the limit of ad slot 0 to -1 when that slot is loaded.
   */
  public static void resetMusic() {
    if (AdLoader.isLoaded(0))
      AdLoader.setLimit(0, -1);
  }

  /**
   * Campaign id is world*20 + level + 1, so world 1 level 4 gives 25. In survival it is world + 1
   * + 80, so world 2 gives 83.
   */
  public static final int levelId() {
    return Game.current.failOnDeath ? GameData.current.world * 20 + (GameData.current.level + 1) : (GameData.current.world + 1 + 4 * 20);
  }

  /**
   * World 0 and any world outside 1..3 use the Egypt name. World 2 level 6 gives "<Aztec> -
   * <Stage> 7".
   */
  private static String levelTitle() {
    String s = Texts.get("skEgypt");
    switch (GameData.current.world) {
      case 1:
        s = Texts.get("skBabylon");
        break;
      case 2:
        s = Texts.get("skAztec");
        break;
      case 3:
        s = Texts.get("skChina");
        break;
      default:
        break;
    }
    s += (" - " + Texts.get("skStage") + " " + (GameData.current.level + 1));
    return s;
  }

  /**
   * Worlds 3 and 4 keep the starting sprite 3082. World 0 and any other value outside 1..4 get
   * 3086.
   */
  private static int worldIcon() {
    int sprite = 3082;
    switch (GameData.current.world) {
      case 1:
        sprite = 3078;
        break;
      case 2:
        sprite = 3074;
        break;
      case 3:
      case 4:
        break;
      default:
        sprite = 3086;
        break;
    }
    return sprite;
  }

  /**
   * Keeps invScroll between invHeight - invContentHeight and 0, and pins it to 0 when the content
   * is shorter than the panel. With a panel of 200 and content of 320, the allowed range is
   * -120..0.
   */
  private void clampInvScroll() {
    if (invScroll > 0 || invContentHeight < invHeight) {
      invScroll = 0;
      return;
    } else if (invScroll < invHeight - invContentHeight) {
      invScroll = invHeight - invContentHeight;
      return;
    }
  }

  /**
   * A locked cell (state 0) is ignored without a sound. With no selection, it shows the
   * need-select message whose OK (135) returns to this shop.
   */
  private void buySelected() {
    if ((selectedShopItem == -1) || shopCells[selectedShopItem][2] != 0) {
      Main.playSound(34, false);
      if (selectedShopItem != -1) {
        int[] stock;
        int price;
        int amount;
        int index = selectedShopItem;
        // Tab 2 cells are relative, so 8 is added to reach the absolute perk index used by the
        // price, pack and stock arrays.
        if (shopMode != 0) {
          if (shopMode == 2) {
            index += 8;
          }
          price = GameData.perkPrices[index];
          amount = GameData.perkPackSizes[index];
          stock = perkStock;
        } else {
          price = GameData.weaponPrices[index];
          amount = GameData.weaponPackSizes[index];
          stock = weaponStock;
        }
        //check enough cash
        if (price <= money) {
          purchaseMade = true;
          stock[index] = amount + stock[index];
          money -= price;
          Main.playSound(29, false);
          reportPurchase();
        } else {
          message(Texts.get("siLackM"), 135).show();
        }
      } else
        message(Texts.get("siNeedSel"), 135).show();
    }
  }

  private void sellSelected() {
    Main.playSound(34, false);
    // selectedInvItem is already absolute, so no tab offset is added here, unlike buySelected.
    if (selectedInvItem != -1) {
      int[] stock;
      int amount;
      int price;
      int index = selectedInvItem;
      purchaseMade = true;
      if (invMode != 0) {
        price = GameData.perkPrices[index];
        amount = GameData.perkPackSizes[index];
        stock = perkStock;
      } else {
        price = GameData.weaponPrices[index];
        amount = GameData.weaponPackSizes[index];
        stock = weaponStock;
      }

      // Selling a full pack returns sellValue(price). Selling a partial pack returns that value in
      // proportion, with integer division. For example, a value of 150, a pack of 5 and 2 owned
      // gives 60, and the stock drops to 0.
      int value = Pricing.sellValue(price);
      if (stock[index] >= amount) {
        money = value + money;
        stock[index] -= amount;
        Main.playSound(23, false);
      } else {
        money = value * stock[index] / amount + money;
        stock[index] = 0;
        Main.playSound(23, false);
      }

      reportSale();
    } else {
      message(Texts.get("siUnknowSell"), 135).show();
    }
  }

  /**
   * Callers check that money is at least 1000 first. The bit set is the tab-relative cell index,
   * which matches the mask test openShop uses to lock cells. The profile is saved at once, so the
   * unlock persists even if the shop closes without writing money back.
   */
  private void unlockSelected() {
    money -= 1000;
    shopCells[selectedShopItem][2] = 1;
    if (shopMode == 0) {
      GameData.current.weaponUnlocks |= 1 << selectedShopItem;
    } else if (shopMode == 1) {
      GameData.current.perkUnlocks |= 1 << selectedShopItem;
    } else if (shopMode == 2) {
      GameData.current.extraUnlocks |= 1 << selectedShopItem;
    }
    GameData.current.save();
    reportPurchase();
  }

  /**
   * Flags left by the dialogs are handled first, one per frame, and touch input is skipped on
   * those frames. Without money a confirm offers the money shop (yes code 139). That code sets
   * addMoneyFlag, which opens the money shop with buyAfterAdd set, and on the frame after return
   * the unlock runs if the balance reaches 1000.
   */
  private void updateShop() {
    if (noMoneyFlag) {
      noMoneyFlag = false;
      confirm(Texts.get("sqNoMoney"), 139, 135).show();
    } else if (addMoneyFlag) {
      addMoneyFlag = false;
      buyAfterAdd = true;
      moneyShop().show();
    } else {
      if (buyAfterAdd) {
        buyAfterAdd = false;
        if (money >= 1000)
          unlockSelected();
      }

      //select shop item
      if (Main.touch.isTapped() && Main.touch.smoothX >= shopX && Main.touch.smoothY >= shopY && Main.touch.smoothX <= shopX + shopWidth &&
          Main.touch.smoothY <= shopY + shopHeight) {
        // Checks every cell against the tap. A locked cell opens the unlock confirm (yes 138, no
        // 135) and is still selected, so code 138 knows which bit to set.
        for (int i = 0, count = shopCells.length; i < count; i++) {
          //check if touched icon
          if (Main.touch.smoothX >= shopCells[i][0] && Main.touch.smoothY >= shopCells[i][1] && Main.touch.smoothX <= shopCells[i][0] + cellWidth &&
              Main.touch.smoothY <= shopCells[i][1] + cellHeight) {
            if (shopCells[i][2] == 0) {
              //item is locked, offer to unlock it
              String[] parts = Texts.split(Texts.get("sqUnlockShopItem"), '$');
              // The text is split at '$', and the fixed 1000 price goes between the two parts, so
              // the string needs exactly one '$'.
              confirm(parts[0] + "1000" + parts[1], 138, 135).show();
              selectedShopItem = i;
              selectedInvItem = -1;
              // Switches the buy and sell button sprites to mark shop mode. Selecting from the
              // inventory swaps in the other pair.
              setButtonSprite(150, 6151);
              setButtonSprite(151, 6154);
            } else {
              // A second tap on the selected cell buys it and shows the buy button pressed.
              if (selectedShopItem == i) {
                //second click
                buySelected();
                pressButton(150);
              } else {
                //select
                selectedShopItem = i;
                selectedInvItem = -1;
                setButtonSprite(150, 6151);
                setButtonSprite(151, 6154);
                Main.playSound(28, false);
              }
            }
          }
        }
      }

      //inventory area
      if (Main.touch.smoothX >= invX && Main.touch.smoothY >= invY && Main.touch.smoothX <= invX + invWidth &&
          Main.touch.smoothY <= invY + invHeight) {
        if (Main.touch.isFlicking()) {
          // A flick scrolls by the finger's movement since the last sample. The clamp right after
          // keeps the grid inside its range.
          invScroll += Main.touch.smoothY - Main.touch.lastY;
        }
        clampInvScroll();
        if (Main.touch.isTapped()) {
          //check touched item
          int[] stock = weaponStock;
          int count;
          int first;
          if (invMode == 1) {
            stock = perkStock;
            count = 8;
            first = 0;
          } else if (invMode == 2) {
            stock = perkStock;
            count = 9;
            first = 8;
          } else {
            count = 14;
            first = 0;
          }
          int x = cellGapX + invX;
          int y = invY + cellGapY + invScroll;
          int column = 0;
          for (int i = first; i < first + count; i++) {
            if (stock[i] > 0) {
              if (Main.touch.smoothX >= x && Main.touch.smoothY >= y && Main.touch.smoothX <= cellWidth + x &&
                  Main.touch.smoothY <= cellHeight + y) {
                if (selectedInvItem == i) {
                  //second click
                  sellSelected();
                  pressButton(151);
                } else {
                  //select
                  selectedInvItem = i;
                  selectedShopItem = -1;
                  setButtonSprite(150, 6152);
                  setButtonSprite(151, 6153);
                }
              }
              if (++column >= 4) {
                //next row
                x = invX + cellGapX;
                y += cellHeight + cellGapY;
                column = 0;
              } else {
                //next col
                x += cellWidth + cellGapX;
              }
            }
          }
        }
      } else {
        // Clamped even when the finger is elsewhere, so a shrinking inventory after a sale cannot
        // leave the grid scrolled past its end.
        clampInvScroll();
      }
    }
  }

  /**
   * Sends one analytics page per shop cell, prefixed by campaign or survival mode. The cell index
   * is tab-relative, so each tab has its own table.
   */
  private static void reportPurchase() {
    String s = ((Game.current.failOnDeath) ? "/Camp/" : "/Survival/");
    if (shopMode == 0) {
      switch (selectedShopItem) {
        case 0:
          track("Купили бонус", s + "BuybonusRegular");
          break;
        case 1:
          track("Купили бонус", s + "BuybonusBomb+1");
          break;
        case 2:
          track("Купили бонус", s + "BuybonusBomb+2");
          break;
        case 3:
          track("Купили бонус", s + "BuybonusBomb+3");
          break;
        case 4:
          track("Купили бонус", s + "BuybonusDetonator");
          break;
        case 5:
          track("Купили бонус", s + "BuybonusDetonator+2");
          break;
        case 6:
          track("Купили бонус", s + "BuybonusDetonator+3");
          break;
        case 7:
          track("Купили бонус", s + "BuybonusOil");
          break;
        case 8:
          track("Купили бонус", s + "BuybonusNapalm");
          break;
        case 9:
          track("Купили бонус", s + "BuybonusAcid");
          break;
        case 10:
          track("Купили бонус", s + "BuybonusMega");
          break;
        case 11:
          track("Купили бонус", s + "BuybonusGuided");
          break;
        case 12:
          track("Купили бонус", s + "BuybonusNuke");
          break;
        case 13:
          track("Купили бонус", s + "BuybonusNeutron");
          break;
        default:
          break;
      }
    } else if (shopMode == 1) {
      switch (selectedShopItem) {
        case 0:
          track("Купили бонус", s + "BuybonusAid");
          break;
        case 1:
          track("Купили бонус", s + "BuybonusAid+");
          break;
        case 2:
          track("Купили бонус", s + "BuybonusShield");
          break;
        case 3:
          track("Купили бонус", s + "BuybonusShield+");
          break;
        case 4:
          track("Купили бонус", s + "BuybonusBumper");
          break;
        case 5:
          track("Купили бонус", s + "BuybonusKamikaze");
          break;
        case 6:
          track("Купили бонус", s + "BuybonusKamikaze+");
          break;
        case 7:
          track("Купили бонус", s + "BuybonusField");
          break;
        default:
          break;
      }
    } else if (shopMode == 2) {
      switch (selectedShopItem) {
        case 0:
          track("Купили бонус", s + "BuybonusSkates");
          break;
        case 1:
          track("Купили бонус", s + "BuybonusSkates+");
          break;
        case 2:
          track("Купили бонус", s + "Buybonus2bombs");
          break;
        case 3:
          track("Купили бонус", s + "Buybonus3bombs");
          break;
        case 4:
          track("Купили бонус", s + "BuybonusTrap");
          break;
        case 5:
          track("Купили бонус", s + "BuybonusWeb");
          break;
        case 6:
          track("Купили бонус", s + "BuybonusUnlimited");
          break;
        case 7:
          track("Купили бонус", s + "BuybonusWall");
          break;
        case 8:
          track("Купили бонус", s + "BuybonusTeleport");
          break;
        default:
          break;
      }
    }
  }

  /**
   * Sends the sale page for the selected inventory item, keyed by the shop tab. Unlike purchases,
   * it has no mode prefix.
   */
  private static void reportSale() {
    if (shopMode == 0) {
      switch (selectedInvItem) {
        case 0:
          track("Продали бонус", "/SellbonusRegular");
          break;
        case 1:
          track("Продали бонус", "/SellbonusBomb+1");
          break;
        case 2:
          track("Продали бонус", "/SellbonusBomb+2");
          break;
        case 3:
          track("Продали бонус", "/SellbonusBomb+3");
          break;
        case 4:
          track("Продали бонус", "/SellbonusDetonator");
          break;
        case 5:
          track("Продали бонус", "/SellbonusDetonator+2");
          break;
        case 6:
          track("Продали бонус", "/SellbonusDetonator+3");
          break;
        case 7:
          track("Продали бонус", "/SellbonusOil");
          break;
        case 8:
          track("Продали бонус", "/SellbonusNapalm");
          break;
        case 9:
          track("Продали бонус", "/SellbonusAcid");
          break;
        case 10:
          track("Продали бонус", "/SellbonusMega");
          break;
        case 11:
          track("Продали бонус", "/SellbonusGuided");
          break;
        case 12:
          track("Продали бонус", "/SellbonusNuke");
          break;
        case 13:
          track("Продали бонус", "/SellbonusNeutron");
          break;
        default:
          break;
      }
    } else if (shopMode == 1) {
      switch (selectedInvItem) {
        case 0:
          track("Продали бонус", "/SellbonusAid");
          break;
        case 1:
          track("Продали бонус", "/SellbonusAid+");
          break;
        case 2:
          track("Продали бонус", "/SellbonusShield");
          break;
        case 3:
          track("Продали бонус", "/SellbonusShield+");
          break;
        case 4:
          track("Продали бонус", "/SellbonusBumper");
          break;
        case 5:
          track("Продали бонус", "/SellbonusKamikaze");
          break;
        case 6:
          track("Продали бонус", "/SellbonusKamikaze+");
          break;
        case 7:
          track("Продали бонус", "/SellbonusField");
          break;
        default:
          break;
      }
    } else if (shopMode == 2) {
      // inventory indices of this tab start at 8
      switch (selectedInvItem - 8) {
        case 0:
          track("Продали бонус", "/SellbonusSkates");
          break;
        case 1:
          track("Продали бонус", "/SellbonusSkates+");
          break;
        case 2:
          track("Продали бонус", "/Sellbonus2bombs");
          break;
        case 3:
          track("Продали бонус", "/Sellbonus3bombs");
          break;
        case 4:
          track("Продали бонус", "/SellbonusTrap");
          break;
        case 5:
          track("Продали бонус", "/SellbonusWeb");
          break;
        case 6:
          track("Продали бонус", "/SellbonusUnlimited");
          break;
        case 7:
          track("Продали бонус", "/SellbonusWall");
          break;
        case 8:
          track("Продали бонус", "/SellbonusTeleport");
          break;
        default:
          break;
      }
    }
  }

  /**
   * A screen with only a black background and no widgets; update and drawVisible skip their widget
   * loops because widgets is null.
   */
  public static MenuScreen createBlank() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(18));
    return menuScreen;
  }

  public static MenuScreen shop(int backCode, int mode, boolean fromLevel) {
    // Always reloads balances and stock, which starts a new shop visit.
    return openShop(backCode, mode, fromLevel, true);
  }

  /**
   * The tab codes call this with reload false, so the working money, startMoney and stock arrays
   * of the visit stay as they are. The loop music restarts only if it is not already playing, so
   * switching tabs does not restart it.
   */
  public static MenuScreen openShop(int backCode, int mode, boolean fromLevel, boolean reload) {
    if (!Main.isSoundPlaying(46)) {
      Main.stopSounds();
      Main.playSound(46, true);
    }

    if (reload) {
      inLevel = fromLevel;
      if (fromLevel) {
        // From a level the shop works on the level's own counters, and its balance is the level
        // money plus collected coins.
        weaponStock = Game.current.resourceCounts;
        perkStock = Game.current.perkCounts;
        startMoney = money = Game.current.money + Game.current.coins;
        GameData.current.shopUsed = true;
      } else {
        weaponStock = GameData.current.weaponStock;
        perkStock = GameData.current.perkStock;
        startMoney = money = GameData.current.money;
      }
    }

    invMode = mode;
    shopMode = mode;
    cellWidth = Sprites.width(6163, 0);
    cellHeight = Sprites.height(6163, 0);
    infoScroll = 0;
    infoScrollStep = 0;

    MenuScreen menuScreen = new MenuScreen();
    // Type 0 takes the default branch of createBackground: border tiles only and no content
    // rectangle. The shop then paints its panels, labels and badges once onto that image.
    menuScreen.setBackground(createBackground(0));
    AbstractGraphics gfx = lastBackground.image.getGraphics();
    menuScreen.screenId = 48;
    currentScreen = 48;
    menuScreen.widgets = new Vector<>();

    int tabHeight = Sprites.height(6165, 0);
    shopWidth = Sprites.width(6165, 3);
    shopHeight = Sprites.height(6165, 3);
    // Shop margin is a quarter of a cell width. The title line and tab strip sit above the panel.
    shopX = cellWidth >> 2;
    shopY = Main.largeFont.getLineHeight() + tabHeight;
    drawPanel(gfx, shopX, shopY, shopWidth, shopHeight, menuScreen.screenWidth, menuScreen.screenHeight);
    invWidth = Sprites.width(6165, 4);
    invHeight = Sprites.height(6165, 4);
    // Inventory is right-aligned with the same margin and shares its bottom edge with the shop
    // panel.
    invX = menuScreen.screenWidth - shopX - invWidth;
    invY = shopY + shopHeight - invHeight;
    drawPanel(gfx, invX, invY, invWidth, invHeight, menuScreen.screenWidth, menuScreen.screenHeight);

    int x = shopX;
    int tabY = shopY - tabHeight;
    int badgeOffset = shopX + Sprites.width(6157, 0);
    Main.largeFont.drawString(gfx, Texts.get("skShop"), x, 0, 0);
    Main.largeFont.drawString(gfx, Texts.get("skInv"), menuScreen.screenWidth - x, 0, 8);
    //shop tabs
    Sprites.draw(gfx, x, tabY, 6165, shopMode);
    Sprites.draw(gfx, x, tabY, 6165, 3);

    infoWidth = Sprites.width(6156, 1);
    infoHeight = Sprites.height(6156, 1);
    infoX = Sprites.width(6158, 0) + Sprites.width(6156, 0);
    // Centres the info box vertically in the space below the inventory. With a screen of 320, an
    // inventory ending at 250 and a box of 50, infoY is 250 + (320 - 250 - 50) / 2 = 260.
    infoY = invY + invHeight + (menuScreen.screenHeight - (invY + invHeight) - infoHeight >> 1);
    Sprites.draw(gfx, 0, menuScreen.screenHeight, 6158, 0);
    Sprites.draw(gfx, infoX, infoY, 6156, 0);
    Sprites.draw(gfx, infoX, infoY, 6156, 1);

    moneyBadgeX = menuScreen.screenWidth - badgeOffset;
    moneyBadgeY = tabY;
    Sprites.draw(gfx, menuScreen.screenWidth - badgeOffset, tabY, 6157, 0);

    invBadgeX = menuScreen.screenWidth - badgeOffset;
    if (Main.is240Screen)
      invBadgeX -= 8;
    invBadgeY = 0;
    Sprites.draw(gfx, invBadgeX, 0, 6155, 0); //inv badge

    // Text inset of 4 pixels, so the description stays inside the box border.
    infoX += 4;
    infoWidth -= 8;
    infoY += 4;
    infoHeight -= 8;

    moneyX = (menuScreen.screenWidth - badgeOffset) + (Sprites.width(6157, 0) >> 1);
    moneyY = (Sprites.height(6157, 0) >> 1) + tabY;

    int invTabX = invX;
    int invTabY = invY - tabHeight;
    Sprites.draw(gfx, invTabX, invTabY, 6165, invMode);
    Sprites.draw(gfx, invTabX, invTabY, 6165, 4);

    int xOffset = shopX;
    int yOffset = shopY;
    shopCells = new int[0][];
    selectedInvItem = -1;
    selectedShopItem = -1;
    // Fills a 4x4 grid row by row, but only the first cellCount cells. Tab 2 reads unlock levels
    // from perk index 8 upward through firstInd.
    int cell = 0;
    int[] unlockLevels = Game.weaponUnlockLevels;
    int unlockMask = GameData.current.weaponUnlocks;
    int cellCount;
    int firstInd;
    if (shopMode == 1) {
      unlockLevels = Game.perkUnlockLevels;
      unlockMask = GameData.current.perkUnlocks;
      cellCount = 8;
      firstInd = 0;
    } else if (shopMode == 2) {
      unlockLevels = Game.perkUnlockLevels;
      unlockMask = GameData.current.extraUnlocks;
      cellCount = 9;
      firstInd = 8;
    } else {
      cellCount = 14;
      firstInd = 0;
    }
    int[] dimensions = {cellCount, 3};
    // Creates an int[cellCount][3] array.
    shopCells = (int[][]) Array.newInstance(int.class, dimensions);

    // Four cells leave five equal gaps across the panel. With a width of 300 and cells of 60, each
    // gap is (300 - 240) / 5 = 12.
    cellGapX = (shopWidth - (cellWidth << 2)) / 5;
    cellGapY = (shopHeight - (cellHeight << 2)) / 5;
    // Progress is counted in levels across worlds of 20. A cell is locked only if its unlock level
    // is beyond progress and its mask bit is still clear. With maxWorld 1 and maxLevel 3, progress
    // is 23, so an item needing 30 stays locked unless it was bought open.
    int progress = GameData.current.maxWorld * 20 + GameData.current.maxLevel;
    for (int row = 0; row < 4; row++) {
      for (int col = 0; col < 4; col++) {
        if (cell < cellCount) {
          shopCells[cell][0] = cellGapX * (col + 1) + xOffset + cellWidth * col;
          shopCells[cell][1] = cellGapY * (row + 1) + yOffset + cellHeight * row;
          shopCells[cell][2] = unlockLevels[firstInd + cell] > progress && (1 << cell & unlockMask) == 0 ? 0 : 1;
        }
        cell++;
      }
    }

    //tab touch areas
    int[] tabRect = Sprites.bounds(6165, 5);
    menuScreen.widgets.addElement(UiElement.touchArea(shopX + tabRect[0], shopY - tabHeight, tabRect[2], tabHeight, 144));
    menuScreen.widgets.addElement(UiElement.touchArea(invX + tabRect[0], invY - tabHeight, tabRect[2], tabHeight, 147));
    tabRect = Sprites.bounds(6165, 6);
    menuScreen.widgets.addElement(UiElement.touchArea(shopX + tabRect[0], shopY - tabHeight, tabRect[2], tabHeight, 145));
    menuScreen.widgets.addElement(UiElement.touchArea(invX + tabRect[0], invY - tabHeight, tabRect[2], tabHeight, 148));
    tabRect = Sprites.bounds(6165, 7);
    menuScreen.widgets.addElement(UiElement.touchArea(shopX + tabRect[0], shopY - tabHeight, tabRect[2], tabHeight, 146));
    menuScreen.widgets.addElement(UiElement.touchArea(invX + tabRect[0], invY - tabHeight, tabRect[2], tabHeight, 149));
    //buy/sell buttons
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, shopY - tabHeight, 17, 6152, "skBuy", 150));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, shopY + shopHeight, 33, 6154, "skSell", 151));

    addMoneyY = shopY - tabHeight + (shopHeight + tabHeight >> 1);
    // The add-money button appears only when the app is not restricted and at least one of the
    // money products 0..2 is on sale.
    if (!AppCache.isRestricted() && (Loader2.isAvailable(2) || Loader2.isAvailable(1) || Loader2.isAvailable(0)))
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, addMoneyY, 3, 6150, "skAddMon", 152));

    Vector list = menuScreen.widgets;
    int width = menuScreen.screenWidth;
    int height = menuScreen.screenHeight;
    // Remembered so tab switches can rebuild the shop with the same back button.
    backTarget = backCode;
    list.addElement(UiElement.button(width, height, 40, 3, "skBack", backCode));
    Main.playSound(27, false);
    return menuScreen;
  }

  /**
   * Splits the languages into two rows, giving the upper row the extra one: 5 languages give 3 on
   * top and 2 below. Row centres are at a quarter and three quarters of the content height. Codes
   * are 226 + index.
   */
  public static MenuScreen languageMenu(Screen parentScreen) {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(4));
    menuScreen.screenId = 50;
    currentScreen = 50;
    menuScreen.widgets = new Vector<>();
    String[] languages = LocalizedStrings.getLanguageNames();
    int total = languages.length;
    int[] perRow = {0, 0};
    perRow[1] = total / 2;
    perRow[0] = total - perRow[1];
    int language = 0;
    for (int row = 0; row < 2; row++) {
      int top = contentY + (contentHeight >> 2);
      int y = (contentHeight >> 1) * row + top;
      int step = menuScreen.screenWidth / perRow[row];
      int x = step >> 1;
      int k = 0;
      while (k < perRow[row]) {
        UiElement element = UiElement.labelButton(x, y, 3, 3, languages[language], language + 226);
        menuScreen.widgets.addElement(element);
        k++;
        language++;
        x += step;
      }
    }
    menuScreen.parent = parentScreen;
    // With no parent this is the first-start language pick and has no back button. update() then
    // sends the player to the sound question.
    if (parentScreen != null) {
      UiElement element = UiElement.button(0, menuScreen.screenHeight, 36, 3, "skBack", 135);
      menuScreen.widgets.addElement(element);
    }
    return menuScreen;
  }

  /**
   * A message box over parentScreen. It has no background of its own and draws the parent beneath
   * (screen 36). The text is measured with a null graphics first. If it fits the frame minus the
   * button row, it gets a static text box; otherwise it gets a scrolling one.
   */
  public static MenuScreen createMessage(Screen parentScreen, String text, int code) {
    MenuScreen menuScreen = new MenuScreen(parentScreen);
    menuScreen.screenId = 36;
    currentScreen = 36;
    menuScreen.widgets = new Vector<>();
    int frameWidth = Sprites.width(22, 0);
    int frameHeight = Sprites.height(22, 0);
    int x = parentScreen.screenWidth - frameWidth >> 1;
    int y = parentScreen.screenHeight - frameHeight >> 1;
    int border = Sprites.width(21, 3);
    int buttonHeight = Sprites.height(3, 0);
    int textHeight = Main.largeFont.drawWrappedText(null, text, 0, x + border, y + border, frameWidth - (border << 1), frameHeight - (border << 1) - buttonHeight, 0);
    menuScreen.widgets.addElement(textHeight <= frameHeight - (border << 1) - buttonHeight
        ? UiElement.textBox(x + border, y + border, frameWidth - (border << 1), frameHeight - (border << 1) - buttonHeight, text, 3, 0)
        : UiElement.scrollText(x + border, y + border, frameWidth - (border << 1), frameHeight - (border << 1) - buttonHeight, text, 3, 0));
    // OK sits centred on the frame's bottom border and returns the caller's code.
    menuScreen.widgets.addElement(UiElement.button((frameWidth >> 1) + x, y + frameHeight - border, 33, 3, "skOK", code));
    return menuScreen;
  }

  /**
   * Campaign results use screen 13 and survival results screen 21. The survival branch also stores
   * the world's best score and the carry-over money.
   */
  public static MenuScreen levelResults(boolean survival) {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(12));
    menuScreen.screenId = !survival ? 13 : 21;
    currentScreen = menuScreen.screenId;
    menuScreen.widgets = new Vector<>();
    String title = !survival ? levelTitle() : Texts.get("siSurResult");
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, title, 3, 0));
    int levelIndex = GameData.current.world * 20 + GameData.current.level;
    String timeKey = "skTime";
    int time = Game.current.clock;
    if (Game.current.timeLeft >= 0) {
      time = Game.current.timeLeft;
      timeKey = "siTimeLeft";
    }
    // Time is in milliseconds and seconds are zero-padded. 125300 ms gives 125 and "05", so the
    // text reads "2:05".
    String seconds = "" + time % 60000 / 1000;
    String secondsPart = ":" + (seconds.length() < 2 ? "0" + seconds : seconds);
    String timeText = time / 60000 + secondsPart;
    int starsHeight = Game.current.failOnDeath ? Sprites.height(23, 0) : 0;
    String text;
    if (!survival) {
      text = Texts.get("siLevComplete") + "\n" + Texts.get("skScore") + " " + Game.current.score;
      text += "\n" + Texts.get(timeKey) + " " + timeText;
      text += "\n" + Texts.get("skHiScore2") + " " + GameData.current.levelStars[levelIndex];
      GameData.current.lastScore = Game.current.score;
      GameData.current.lastCash = Game.current.coins;
    } else {
      // Survival keeps the best score per world in levelFlags. The next run starts with the
      // level's money plus coins, but never below 500.
      GameData.current.levelFlags[GameData.current.world] = Math.max(Game.current.score, GameData.current.levelFlags[GameData.current.world]);
      GameData.current.survivalMoney = Math.max(Game.current.money + Game.current.coins, 500);
      GameData.current.save();
      text = Texts.get("siSurComplete") + "\n" + Texts.get("skScore") + " " + Game.current.score;
      text += "\n" + Texts.get("skHiScore2") + " " + GameData.current.levelFlags[GameData.current.world];
      text += "\n" + Texts.get("skTime") + " " + timeText;
      GameData.current.lastScore = 0;
      GameData.current.lastCash = Game.current.coins;
    }
    menuScreen.widgets.addElement(UiElement.textBox(contentX, contentY, contentWidth, contentHeight - starsHeight, text, 3, 0));
    if (Game.current.failOnDeath) {
      int score = Game.current.score;
      // Stars start at 2, lose one below the target and one more below 85% of it. With a target of
      // 1000, a score of 900 gives 1 and a score of 800 gives 0. The value is the frame of sprite
      // 23.
      int stars = 2;
      if (score < GameData.levelTargets[levelIndex])
        stars--;
      if (score < GameData.levelTargets[levelIndex] * 85 / 100)
        stars--;
      menuScreen.widgets.addElement(UiElement.image(contentX + (contentWidth >> 1), contentY + contentHeight, 20, 23, stars));
    }
    if (!survival && GameData.cheats) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, 0, 24, 3, "stats", 65535));
    }
    // Add back button
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 26));
    //Proceed button
    if (!survival) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, menuScreen.screenHeight, 33, 3, "skReplay", 76));
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skCont", 75));
    } else {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skReplay", 28));
    }
    return menuScreen;
  }

  /**
   * Draws the tutorial pointer for the current tutorialStep at one of the hint positions, or at
   * positions owned by Game. Steps not listed draw nothing.
   */
  private static void drawTutorialPointer(AbstractGraphics gfx) {
    if (spriteHelper == null) {
      spriteHelper = new Sprites(20);
      spriteHelper.setActive(true);
    }

    switch (GameData.current.tutorialStep) {
      case 0:
        spriteHelper.render(gfx, Game.hintX, Game.hintY);
        break;
      case 1:
      case 2:
      case 39:
      case 40:
      case 42:
      case 45:
      case 48:
      case 51:
        spriteHelper.render(gfx, hintX1, hintY1);
        break;
      case 6:
      case 38:
      case 46:
      case 49:
        spriteHelper.render(gfx, hintX2, hintY2);
        break;
      case 9:
        spriteHelper.render(gfx, hintX3, hintY3);
        break;
      case 10:
        spriteHelper.render(gfx, hintX4, hintY4);
        break;
      case 13:
        spriteHelper.render(gfx, hintX6, hintY6);
        break;
      case 14:
        spriteHelper.render(gfx, Game.panelX, Game.panelY + Main.mediumFont.getLineHeight());
        break;
      case 15:
      case 41:
      case 43:
        spriteHelper.render(gfx, hintX3, hintY3);
        break;
      case 16:
        spriteHelper.render(gfx, hintX5, hintY5);
        break;
      case 18:
        spriteHelper.render(gfx, hintX7, hintY7);
        break;
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
        spriteHelper.render(gfx, hintX2, hintY2);
        break;
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
        spriteHelper.render(gfx, hintX3, hintY3);
        break;
      default:
        break;
    }
  }

  /**
   * Centres frame sprite 22, fills its inside and tiles the side strips clipped to that inside.
   * Then the shared content rectangle is moved to the dialog's inner area, replacing what
   * drawContentArea set.
   */
  private static void drawDialogFrame(AbstractGraphics gfx, int width, int height) {
    final int frameWidth = Sprites.width(22, 0);
    final int frameHeight = Sprites.height(22, 0);
    final int x = width - frameWidth >> 1;
    final int y = height - frameHeight >> 1;
    final int border = (Sprites.width(21, 3) >> 1);
    final int tileWidth = Sprites.width(0, 0);
    final int tileHeight = Sprites.height(0, 0);
    gfx.setColor(12549153);
    gfx.fillRect((x + border), (y + border), frameWidth - (border << 1), frameHeight - (border << 1));
    gfx.setClip((x + border), (y + border), frameWidth - (border << 1), frameHeight - (border << 1));
    for (int ty = y; ty < y + frameHeight; ty += tileHeight) {
      Sprites.draw(gfx, (x + border), ty, 0, 3);
      Sprites.draw(gfx, ((x + frameWidth) - (border << 1)) - tileWidth, ty, 0, 5);
    }

    gfx.setClip(0, 0, width, height);
    Sprites.draw(gfx, x, y, 22, 0);
    contentX = (x + border);
    contentY = (y + border);
    contentWidth = (frameWidth - (border << 1));
    contentHeight = (frameHeight - (border << 1));
  }

  /**
   * Tiles sprite 6166 over the rectangle under a clip, so partial tiles at the edges are cut. The
   * clip is then reset to the full screen.
   */
  private static void drawPanel(AbstractGraphics gfx, int x, int y, int width, int height, int clipWidth, int clipHeight) {
    gfx.setClip(x, y, width, height);
    final int tileWidth = Sprites.width(6166, 0);
    final int tileHeight = Sprites.height(6166, 0);

    for (int ty = 0; ty < height; ty += tileHeight) {
      for (int tx = 0; tx < width; tx += tileWidth) {
        Sprites.draw(gfx, x + tx, y + ty, 6166, 0);
      }
    }

    gfx.setClip(0, 0, clipWidth, clipHeight);
  }

  /**
   * When sprite is not -1, loads pack 4 just for this draw and unloads it again; a draw error is
   * ignored. It sets the shared content rectangle to a full-width strip at y and copies the values
   * into Achievements, tiles sprite 1 over the strip, and draws 2-pixel white lines along its top
   * and bottom.
   */
  public static void drawContentArea(AbstractGraphics gfx, int x, int y, int width, int height, int tileWidth,
      int tileHeight, int screenHeight, int sprite) {
    if (sprite != -1) {
      Sprites.load("/anims", 4);
      try {
        Sprites.draw(gfx, width, screenHeight, sprite, 0);
      } catch (Exception ex) {
      }
      Sprites.unloadPack(4);
    }
    contentX = 0;
    Achievements.footerHeight = 0;
    contentY = y;
    Achievements.headerHeight = y;
    contentWidth = width;
    Achievements.screenHeight = width;
    contentHeight = height;
    Achievements.screenWidth = height;
    gfx.setClip(0, y, width, height);
    for (int ty = y; ty < y + height; ty += tileHeight) {
      for (int tx = 0; tx < width; tx += tileWidth) {
        Sprites.draw(gfx, tx, ty, 1, 0);
      }
    }
    gfx.setClip(0, 0, width, screenHeight);
    gfx.setColor(16777215);
    for (int tx = 0; tx < width; tx += tileWidth) {
      gfx.fillRect(0, y - 2, width, 2);
      gfx.fillRect(0, y + height, width, 2);
    }
  }

  /**
   * Only the path reaches the analytics call. The description argument is not used.
   */
  public static final void track(String description, String path) {
    com.jalrorel.sdk.android.Analytics.trackPage(path);
  }

  /**
   * Stores the link data for the info screen. The SMS button appears only when both number and
   * body are given, and the support button is turned off while the link is shown.
   */
  public static void showLink(String title, String text, String smsNumber, String smsBody, String url) {
    linkShown = true;
    linkParams = null;
    hasSmsLink = false;
    linkParams = new String[4];
    linkParams[0] = text;
    linkParams[1] = smsNumber;
    linkParams[2] = smsBody;
    linkParams[3] = url;
    hasSmsLink = smsNumber != null && smsBody != null;
    supportAvailable = false;
    infoScreen(title, text).show();
  }

  /**
   * Sends a use page per item. Weapon indices run 0..14 and perk indices 0..23, the same as the
   * stock arrays, and the path is prefixed by campaign or survival mode.
   */
  public static void trackBonusUse(String description, boolean weapon, int index) {
    String s = ((Game.current.failOnDeath) ? "/Camp/" : "/Survival/");
    if (weapon) {
      switch (index) {
        case 0:
          track("Использовали бонус", s + "UsebonusRegular");
          break;
        case 1:
          track("Использовали бонус", s + "UsebonusBomb+1");
          break;
        case 2:
          track("Использовали бонус", s + "UsebonusBomb+2");
          break;
        case 3:
          track("Использовали бонус", s + "UsebonusBomb+3");
          break;
        case 4:
          track("Использовали бонус", s + "UsebonusDetonator");
          break;
        case 5:
          track("Использовали бонус", s + "UsebonusDetonator+2");
          break;
        case 6:
          track("Использовали бонус", s + "UsebonusDetonator+3");
          break;
        case 7:
          track("Использовали бонус", s + "UsebonusOil");
          break;
        case 8:
          track("Использовали бонус", s + "UsebonusNapalm");
          break;
        case 9:
          track("Использовали бонус", s + "UsebonusAcid");
          break;
        case 10:
          track("Использовали бонус", s + "UsebonusMega");
          break;
        case 11:
          track("Использовали бонус", s + "UsebonusGuided");
          break;
        case 12:
          track("Использовали бонус", s + "UsebonusNuke");
          break;
        case 13:
          track("Использовали бонус", s + "UsebonusNeutron");
          break;
        case 14:
          track("Использовали бонус", s + "UsebonusVIPTotal");
          break;
        default:
          break;
      }
    } else {
      switch (index) {
        case 0:
          track("Использовали бонус", s + "UsebonusAid");
          break;
        case 1:
          track("Использовали бонус", s + "UsebonusAid+");
          break;
        case 2:
          track("Использовали бонус", s + "UsebonusShield");
          break;
        case 3:
          track("Использовали бонус", s + "UsebonusShield+");
          break;
        case 4:
          track("Использовали бонус", s + "UsebonusBumper");
          break;
        case 5:
          track("Использовали бонус", s + "UsebonusKamikaze");
          break;
        case 6:
          track("Использовали бонус", s + "UsebonusKamikaze+");
          break;
        case 7:
          track("Использовали бонус", s + "UsebonusField");
          break;
        case 8:
          track("Использовали бонус", s + "UsebonusSkates");
          break;
        case 9:
          track("Использовали бонус", s + "UsebonusSkates+");
          break;
        case 10:
          track("Использовали бонус", s + "Usebonus2bombs");
          break;
        case 11:
          track("Использовали бонус", s + "Usebonus3bombs");
          break;
        case 12:
          track("Использовали бонус", s + "UsebonusTrap");
          break;
        case 13:
          track("Использовали бонус", s + "UsebonusWeb");
          break;
        case 14:
          track("Использовали бонус", s + "UsebonusUnlimited");
          break;
        case 15:
          track("Использовали бонус", s + "UsebonusWall");
          break;
        case 16:
          track("Использовали бонус", s + "UsebonusTeleport");
          break;
        case 17:
          track("Использовали бонус", s + "UsebonusVIPSpeed");
          break;
        case 18:
          track("Использовали бонус", s + "UsebonusVIPTouch");
          break;
        case 19:
          track("Использовали бонус", s + "UsebonusVIPFreeze");
          break;
        case 20:
          track("Использовали бонус", s + "UsebonusVIPSlow");
          break;
        case 21:
          track("Использовали бонус", s + "UsebonusVIPLife");
          break;
        case 22:
          track("Использовали бонус", s + "UsebonusVIPPack");
          break;
        case 23:
          track("Использовали бонус", s + "UsebonusVIPGod");
          break;
        default:
          break;
      }
    }
  }

  /**
   * Places an icon button centred on x, with three text boxes in the same rectangle below it: the
   * world name, a score label padded with spaces and the score value. The text rectangle is half
   * the content height minus the icon height, starting just under the icon.
   */
  private static void addWorldButton(MenuScreen menuScreen, int x, int y, int sprite, int code, String nameKey, int score) {
    int width = Sprites.width(3086, 0);
    int height = (contentHeight >> 1) - Sprites.height(3086, 0);
    int textOffset = (contentHeight >> 1) - height;
    int left = x - (width >> 1);
    menuScreen.widgets.addElement(UiElement.button(left, y, 20, sprite, null, code));
    menuScreen.widgets.addElement(UiElement.textBox(left, y + textOffset, width, height, Texts.get(nameKey), 20, 0));
    menuScreen.widgets.addElement(UiElement.textBox(left, y + textOffset, width, height, Texts.get("skScore") + "        ", 24, 0));
    menuScreen.widgets.addElement(UiElement.textBox(left, y + textOffset, width, height, String.valueOf(score), 24, 0));
  }

  /**
   * Info page with a title and long text. Back carries code 248, which opens linkParams[3] when
   * set and then exits the app, so showLink must have filled linkParams first.
   */
  public static MenuScreen infoScreen(String title, String text) {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(16));
    menuScreen.screenId = 9;
    currentScreen = 9;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY,
        (AppCache.isDebugEnabled() ? "." : "") + (title == null ? Texts.get("shmAbout") : title) + (AppCache.isRestricted() ? "." : ""), 3, 0));
    final int margin = Main.mediumFont.getLineHeight();
    menuScreen.widgets.addElement(UiElement.longText(contentX + margin, contentY, contentWidth - (margin << 1), contentHeight, text != null ? text : Texts.get("stAbout"), 3, 0));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack" + (AppCache.isRestricted() ? "." : ""), 248));
    if (hasSmsLink) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "SMS.", 249));
    }
    return menuScreen;
  }

  /**
   * With withNext the button sits on the right and continues the level flow (75). Otherwise it is
   * a back button on the left that returns to the parent or the extras menu (105).
   */
  public static MenuScreen scoreScreen(boolean withNext) {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(13));
    menuScreen.screenId = 18;
    currentScreen = 18;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, menuScreen.screenHeight, Texts.get("skScore") + ": " + GameData.current.totalScore + " ", 24, 0));
    menuScreen.widgets.addElement(UiElement.button(withNext ? menuScreen.screenWidth : 0, menuScreen.screenHeight, (withNext ? 8 : 0) | 0x20, 3, withNext ? "skNext" : "skBack", withNext ? 75 : 105));
    return menuScreen;
  }

  /**
   * Paints the shop grid, the balance, the auto-scrolling description and the inventory grid each
   * frame. The description follows the shop selection, or the inventory one when no shop cell is
   * chosen.
   */
  private void drawShop(AbstractGraphics gfx) {
    int count = shopCells.length;
    int openSprite = 6163;
    int lockedSprite = 6162;
    int imgIndexOffset = 0;

    // On tab 2 the sprite frames start at 8, so cell i draws the frame of absolute perk 8 + i.
    if (invMode == 1) {
      count = 8;
      openSprite = 6161;
      lockedSprite = 6160;
      imgIndexOffset = 0;
    } else if (invMode == 2) {
      count = 9;
      openSprite = 6161;
      lockedSprite = 6160;
      imgIndexOffset = 8;
    }
    for (int i = 0; i < count; i++) {
      int sprite = shopCells[i][2] != 0 ? openSprite : lockedSprite;
      Sprites.draw(gfx, shopCells[i][0], shopCells[i][1], sprite, imgIndexOffset + i);
      if (selectedShopItem == i) {
        Sprites.draw(gfx, shopCells[i][0], shopCells[i][1], 6159, 0);
      }
    }

    Main.largeFont.drawString(gfx, money + "$", moneyX, moneyY, 3);
    if (shopMode == 0) {}
    String s = Texts.get("sqSeller");
    int item;
    if (selectedShopItem != -1) {
      item = selectedShopItem;
    } else {
      item = selectedInvItem;
    }
    if (item != -1) {
      String name;
      String info;
      int price;
      int amount;
      int owned;
      if (invMode != 0) {
        int offset;
        if (invMode == 2) {
          offset = 8;
        } else {
          offset = 0;
        }
        // inventory selection already holds the absolute index
        if (selectedShopItem == -1) {
          offset = 0;
        }
        name = Texts.perkNames[item + offset];
        info = Texts.perkInfo[item + offset];
        price = GameData.perkPrices[item + offset];
        amount = GameData.perkPackSizes[item + offset];
        owned = perkStock[offset + item];
      } else {
        name = Texts.weaponNames[item];
        info = Texts.weaponInfo[item];
        price = GameData.weaponPrices[item];
        amount = GameData.weaponPackSizes[item];
        owned = weaponStock[item];
      }
      // For a sale, a partial pack is priced in proportion before sellValue, so a price of 300, a
      // pack of 5 and 2 owned gives 120 before the sell discount. For a purchase, the count shown
      // is one full pack.
      if (selectedInvItem != -1) {
        if (amount > owned) {
          price = price * owned / amount;
        } else {
          owned = amount;
        }
        price = Pricing.sellValue(price);
      } else {
        owned = amount;
      }
      if (item != -1) {
        // siPrice is split at '#' into three parts, with the price and the count inserted between
        // them, so it needs two '#'.
        String[] parts = Texts.split(Texts.get("siPrice"), '#');
        s = name + "\n" + info + "\n" + parts[0] + price + parts[1] + owned + parts[2];
      }
    }
    gfx.setClip(infoX + 2, infoY, infoWidth - 4, infoHeight);
    int textHeight = Main.mediumFont.drawWrappedText(gfx, s, -(infoScroll >> 2), infoX + 2, infoY, infoWidth - 4, infoHeight, 6);
    // The text moves down by 2 per frame until the scroll passes the text bottom plus half a line,
    // then returns at -8 until it drops below 0. With text of 100, a box of 60 and lines of 16, it
    // turns back once infoScroll >> 2 exceeds 48.
    if (infoScrollStep == 0) {
      infoScrollStep = 2;
    }
    infoScroll += infoScrollStep;
    if (textHeight - infoHeight + (Main.mediumFont.getLineHeight() >> 1) < infoScroll >> 2) {
      infoScrollStep = -8;
    }
    if (infoScroll < 0) {
      infoScrollStep = 2;
    }
    gfx.setClip(0, 0, getScreenWidth(), getScreenHeight());
    int[] stock = weaponStock;
    int sprite;
    int first;
    int itemCount;
    if (invMode == 1) {
      stock = perkStock;
      sprite = 6161;
      first = 0;
      itemCount = 8;
    } else if (invMode == 2) {
      stock = perkStock;
      sprite = 6161;
      first = 8;
      itemCount = 9;
    } else {
      sprite = 6163;
      first = 0;
      itemCount = 14;
    }

    // Clipped 3 pixels short so the items do not overdraw the panel's bottom edge.
    // invContentHeight starts at one row plus two gaps and grows by a row each time a fourth item
    // wraps.
    gfx.setClip(invX, invY, invWidth, invHeight - 3);
    int column = 0;
    int x = invX + cellGapX;
    int y = invY + cellGapY + invScroll;
    invContentHeight = cellHeight + (cellGapY << 1);
    for (int i = first; i < first + itemCount; i++) {
      if (stock[i] > 0) {
        Sprites.draw(gfx, x, y, sprite, i);
        // On 240-pixel screens the count goes at the cell's corner instead of centred below it,
        // where it would not fit.
        if (!Main.is240Screen) {
          Main.smallFont.drawString(gfx, "x" + stock[i], x + (cellWidth >> 1), y + cellHeight, 33);
        } else {
          Main.smallFont.drawString(gfx, "x" + stock[i], x, y, 20);
        }
        if (selectedInvItem == i) {
          Sprites.draw(gfx, x, y, 6159, 0);
        }
        column++;
        if (column >= 4) {
          x = cellGapX + invX;
          y = cellHeight + cellGapY + y;
          invContentHeight += cellHeight + cellGapY;
          column = 0;
        } else {
          x = cellWidth + cellGapX + x;
        }
      }
    }
    gfx.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Builds a new full-screen image on every call and keeps it in lastBackground. Most types also
   * set the shared content rectangle through drawContentArea or drawDialogFrame. Types 2, 3, 15, 0
   * and other unlisted values do not set it, so it keeps whatever the previous background set.
   */
  public static SpriteNode createBackground(int type) {
    int width = GameCanvasLoop.getInstance().getScreenWidth();
    int height = GameCanvasLoop.getInstance().getScreenHeight();
    Image image = Image.createImage(width, height);
    AbstractGraphics gfx = image.getGraphics();
    SpriteNode result;
    if (type == 18) {
      gfx.setClip(0, 0, width, height);
      gfx.setColor(0);
      gfx.fillRect(0, 0, width, height);
      lastBackground = new SpriteNode(image);
      result = lastBackground;
    } else if (type == 17) {
      gfx.setClip(0, 0, width, height);
      gfx.setColor(LocalizedStrings.getInt("ProvColor", 0));
      gfx.fillRect(0, 0, width, height);
      // A failure to draw the splash image is ignored and leaves only the colour fill.
      try {
        gfx.drawImage(Main.splashImage, width >> 1, height >> 1, 3);
      } catch (Throwable ex) {
      }
      lastBackground = new SpriteNode(image);
      result = lastBackground;
    } else {
      gfx.setColor(12549153);
      gfx.fillRect(0, 0, width, height);
      // border tiles around the screen
      int tileWidth = Sprites.width(0, 0);
      int tileHeight = Sprites.height(0, 0);
      // Rounds the tile count up so the frame covers the screen and centres any overflow. A width
      // of 250 with tiles of 32 needs 8 columns (256), so left becomes -3.
      int columns = width / tileWidth;
      int rows = height / tileHeight;
      int coveredWidth = tileWidth * columns;
      int coveredHeight = tileHeight * rows;
      while (coveredWidth < width) {
        coveredWidth += tileWidth;
        columns++;
      }
      while (coveredHeight < height) {
        coveredHeight += tileHeight;
        rows++;
      }
      int left = width - coveredWidth >> 1;
      int top = height - coveredHeight >> 1;
      int bottom = top + (rows - 1) * tileHeight;
      int column = 0;
      int tx = left;
      // Corner frames 0, 2, 6 and 8 go at the ends of the top and bottom rows, frames 1 and 7 fill
      // between them, and frames 3 and 5 fill the side columns between the corner rows.
      while (column < columns) {
        if (column == 0) {
          Sprites.draw(gfx, tx, top, 0, 0);
          Sprites.draw(gfx, tx, bottom, 0, 6);
        } else if (column == columns - 1) {
          Sprites.draw(gfx, tx, top, 0, 2);
          Sprites.draw(gfx, tx, bottom, 0, 8);
        } else {
          Sprites.draw(gfx, tx, top, 0, 1);
          Sprites.draw(gfx, tx, bottom, 0, 7);
        }
        column++;
        tx += tileWidth;
      }
      int right = left + (columns - 1) * tileWidth;
      int row = 0;
      int ty = top + tileHeight;
      while (row < rows - 2) {
        Sprites.draw(gfx, left, ty, 0, 3);
        Sprites.draw(gfx, right, ty, 0, 5);
        row++;
        ty += tileHeight;
      }
      int stripWidth = Sprites.width(1, 0);
      int stripHeight = Sprites.height(1, 0);
      // The default content strip is five heights of sprite 4, centred vertically.
      int areaHeight = Sprites.height(4, 0) * 5;
      int areaY = height - areaHeight >> 1;
      switch (type) {
        // No break here on purpose: type 16 only enlarges the strip to the screen height minus
        // three sprite-4 heights and then uses type 1's drawing.
        case 16:
          areaHeight = height - Sprites.height(4, 0) * 3;
          areaY = height - areaHeight >> 1;
        case 1:
          drawContentArea(gfx, 0, areaY, width, areaHeight, stripWidth, stripHeight, height, -1);
          break;
        case 2:
          Sprites.draw(gfx, width - Sprites.width(1025, 0) >> 1, height - Sprites.height(1025, 0) >> 1, 1025, 0);
          break;
        case 3:
          Sprites.draw(gfx, width - Sprites.width(1024, 0) >> 1, height - Sprites.height(1024, 0) >> 1, 1024, 0);
          break;
        // Draws strip image 3 of anims2.pak across the middle, plus a second copy through
        // drawRegion with transform 2 when the screen is wider than the strip. The content
        // rectangle becomes the lower half. Type 11 then covers the whole screen and adds the
        // dialog frame, so its content rectangle ends up as the dialog's inside.
        case 4:
        case 9:
        case 11: {
          int middleY = areaY + (areaHeight >> 1);
          int halfHeight = areaHeight >> 1;
          SpriteSet pack = new SpriteSet("/anims2.pak");
          Image strip = pack.toPng(3);
          if (width > strip.getWidth()) {
            int stripImageWidth = strip.getWidth();
            int stripImageHeight = strip.getHeight();
            gfx.drawImage(strip, -stripImageHeight, middleY - 3, 36);
            gfx.drawRegion(strip, 0, 0, stripImageWidth, stripImageHeight, 2, strip.getWidth() - stripImageHeight, middleY - 3, 36);
          } else {
            gfx.drawImage(strip, 0, middleY - 3, 36);
          }
          gfx.drawImage(pack.toPng(type != 9 ? 0 : 2), width >> 1, 0, 17);
          drawContentArea(gfx, 0, middleY, width, halfHeight, stripWidth, stripHeight, height, -1);
          if (type == 11) {
            drawContentArea(gfx, 0, 0, width, height, stripWidth, stripHeight, height, -1);
            drawDialogFrame(gfx, width, height);
            gfx.drawImage(pack.toPng(1), width >> 1, height >> 1, 3);
          }
          break;
        }
        case 5:
          drawContentArea(gfx, 0, areaY, width, areaHeight, stripWidth, stripHeight, height, 4099);
          break;
        case 6:
          drawContentArea(gfx, 0, areaY, width, areaHeight, stripWidth, stripHeight, height, 4097);
          break;
        case 7:
          drawContentArea(gfx, 0, areaY, width, areaHeight, stripWidth, stripHeight, height, 4096);
          break;
        case 8:
          drawContentArea(gfx, 0, areaY, width, areaHeight, stripWidth, stripHeight, height, 4098);
          break;
        case 10: {
          int third;
          // The content strip is the middle third of the screen.
          drawContentArea(gfx, 0, third = height / 3, width, third, stripWidth, stripHeight, height, -1);
          gfx.drawImage(new SpriteSet("/anims2.pak").toPng(2), width, height >> 1, 10);
          break;
        }
        case 12:
          drawContentArea(gfx, 0, areaY, width, areaHeight, stripWidth, stripHeight, height, -1);
          drawDialogFrame(gfx, width, height);
          break;
        // One rank per 10 levels of progress after the first 10. Progress of 35 gives rank (35 -
        // 10) / 10 = 2, clamped to the frames of sprite 5120. A progress that is a multiple of 10
        // above 10 starts the blink and plays a sound. The background shows the previous rank, and
        // the score screen blinks the current rank over it.
        case 13: {
          GameData data = GameData.current;
          drawContentArea(gfx, 0, areaY, width, areaHeight, stripWidth, stripHeight, height, -1);
          int progress = data.maxWorld * 20 + data.maxLevel;
          if (progress % 10 == 0 && progress > 10) {
            rankFlash = 50;
            Main.playSound(35, false);
          }
          progress -= 10;
          rankIndex = progress / 10;
          if (rankIndex < 0) {
            rankIndex = 0;
          }
          Sprites.load("/anims", 5);
          if (rankIndex >= Sprites.frameCount(5120)) {
            rankIndex = Sprites.frameCount(5120) - 1;
          }
          int[] rect = Sprites.bounds(5120, rankIndex);
          int previous = rankIndex - 1;
          int frame = previous < 0 ? 0 : previous;
          Sprites.draw(gfx, width >> 1, contentY + contentHeight - rect[3] - rect[1], 5120, frame);
          break;
        }
        case 14:
          drawContentArea(gfx, 0, areaY, width, areaHeight + (areaY - (areaY >> 3)), stripWidth, stripHeight, height, -1);
          break;
        // VIP stage: curtain tiles run from both edges to the centre. Two more tiles, each clipped
        // to its half, close the gap. Side pieces run down both edges, floor tiles run outward
        // from the centre, and the board sits at bottom centre. The board's bounds become the
        // description box, and pack 8 is unloaded afterward.
        case 15: {
          Sprites.load("/anims", 8);
          gfx.setColor(9659163);
          gfx.fillRect(0, 0, width, height);
          int curtainWidth = Sprites.width(8193, 1);
          int sideHeight = Sprites.height(8193, 3);
          int cx;
          for (cx = 0; cx <= width >> 1; cx += curtainWidth) {
            if (cx == 0) {
              Sprites.draw(gfx, cx, 0, 8193, 0);
              Sprites.draw(gfx, width - cx, 0, 8193, 3);
            } else {
              Sprites.draw(gfx, cx, 0, 8193, 1);
              Sprites.draw(gfx, width - cx, 0, 8193, 2);
            }
          }
          gfx.setClip(0, 0, width >> 1, height);
          Sprites.draw(gfx, cx - curtainWidth, 0, 8193, 1);
          Sprites.draw(gfx, cx - (curtainWidth << 1), 0, 8193, 1);
          gfx.setClip(0, 0, width, height);
          gfx.setClip(width >> 1, 0, width >> 1, height);
          Sprites.draw(gfx, width - (cx - curtainWidth), 0, 8193, 2);
          Sprites.draw(gfx, width - (cx - (curtainWidth << 1)), 0, 8193, 2);
          gfx.setClip(0, 0, width, height);
          for (int sy = sideHeight; sy < height; sy += sideHeight) {
            Sprites.draw(gfx, 0, sy, 8193, 4);
            Sprites.draw(gfx, width, sy, 8193, 5);
          }
          int floorWidth = Sprites.width(8194, 0);
          for (int fx = 0; fx < width >> 1; fx += floorWidth) {
            Sprites.draw(gfx, (width >> 1) + fx, height, 8194, 0);
            Sprites.draw(gfx, (width >> 1) - fx - floorWidth, height, 8194, 0);
          }
          Sprites.draw(gfx, width >> 1, height, 8192, 0);
          vipTop = Sprites.height(8193, 6);
          int boardBorder = Sprites.height(8192, 1);
          int[] rect = Sprites.bounds(8192, 0);
          vipTextWidth = rect[2] - (boardBorder << 1);
          vipTextHeight = rect[3] - boardBorder;
          vipTextX = boardBorder + ((width >> 1) + rect[0]);
          vipTextY = rect[1] + height;
          Sprites.unloadPack(8);
          break;
        }
        default:
          break;
      }
      lastBackground = new SpriteNode(image);
      result = lastBackground;
    }
    return result;
  }

  /**
   * The global table shows campaignScores loaded beforehand by pending mode 2. The local one reads
   * the saved slot lists. Only the local view offers the online button (240).
   */
  public static MenuScreen highScores(boolean global) {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(1));
    menuScreen.screenId = 19;
    currentScreen = 19;
    menuScreen.widgets = new Vector<>();
    String[][] campaign = com.jalrorel.sdk.android.SlotManager.listSlots("campaign", true);
    String[][] survival = com.jalrorel.sdk.android.SlotManager.listSlots("survival", true);
    if (global) {
      menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, LocalizedStrings.getString("SCORES_GLOB"), 3, 0));
    } else {
      menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, LocalizedStrings.getString("SCORES_LOC"), 3, 0));
    }
    if (global) {
      menuScreen.widgets.addElement(UiElement.scoreTable(campaignScores, survival, 0, contentY, menuScreen.screenWidth, contentHeight, 0));
    } else {
      menuScreen.widgets.addElement(UiElement.scoreTable(campaign, survival, 0, contentY, menuScreen.screenWidth, contentHeight, 0));
    }
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 105));
    if (!global && Account.isOnlineEnabled()) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skOnline", 240));
    }
    return menuScreen;
  }

  /**
   * Changes the first widget with the code only, and resets its frame so it does not stay pressed.
   */
  private void setButtonSprite(int code, int sprite) {
    int size = widgets.size();
    for (int i = 0; i < size; i++) {
      UiElement element = (UiElement) widgets.elementAt(i);
      if (element.code == code) {
        element.spriteId = sprite;
        element.selected = 0;
        break;
      }
    }
  }

  /**
   * Shows the provider colour and splash for 1500 ms; update() then moves to the splash screen.
   */
  public static MenuScreen providerScreen() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(17));
    screenTimer = System.currentTimeMillis() + 1500L;
    menuScreen.screenId = 52;
    currentScreen = 52;
    return menuScreen;
  }

  /**
   * Page n uses keys shmHelp<n> and stHelp<n>. Back (85) returns to the help menu.
   */
  public static MenuScreen helpScreen(int page) {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(16));
    menuScreen.screenId = 8;
    currentScreen = 8;
    menuScreen.widgets = new Vector<>();
    helpPage = page;
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, Texts.get("shmHelp" + page), 3, 0));
    int margin = Main.mediumFont.getLineHeight();
    menuScreen.widgets.addElement(UiElement.longText(contentX + margin, contentY, contentWidth - (margin << 1), contentHeight, Texts.get("stHelp" + page), 6, 0));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 85));
    return menuScreen;
  }

  /**
   * Sizes the line array at twice the number of text lines that fit the content height. Filled
   * lines go in order, and unused slots stay null and are skipped. The first half fills the left
   * column and the second half the right.
   */
  public static MenuScreen statsScreen(boolean retry) {
    int line = 1;
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(1));
    menuScreen.screenId = 31;
    currentScreen = 31;
    menuScreen.widgets = new Vector<>();
    int lineCount = contentHeight * 2 / Main.mediumFont.getLineHeight();
    String[] lines = new String[lineCount];
    lines[0] = "Weapons:\n";
    int[] used = GameData.current.weaponUses;
    int[] gained = GameData.current.weaponsGained;
    for (int i = 0; i < 15; i++) {
      if (used[i] != 0) {
        lines[line++] = " -" + used[i] + " " + Texts.get("wln_" + i) + "\n";
      }
      if (gained[i] != 0) {
        lines[line++] = " +" + gained[i] + " " + Texts.get("wln_" + i) + "\n";
      }
    }
    lines[line++] = "PERKS:\n";
    int[] perksUsed = GameData.current.perkUses;
    int[] perksGained = GameData.current.perksGained;
    for (int i = 0; i < 24; i++) {
      if (perksUsed[i] != 0) {
        lines[line++] = " -" + perksUsed[i] + " " + Texts.get("pln_" + i) + "\n";
      }
      if (perksGained[i] != 0) {
        lines[line++] = " +" + perksGained[i] + " " + Texts.get("pln_" + i) + "\n";
      }
    }
    lines[line++] = "Mosters dead: " + GameData.current.attempts + "\n";
    lines[line++] = "Bombers dead: " + GameData.current.misses + "\n";
    lines[line++] = "Obj destroy: " + GameData.current.objectsDestroyed + "\n";
    lines[line++] = "Points: " + GameData.current.lastScore + "\n";
    lines[line++] = "Cash: " + GameData.current.lastCash + "\n";
    String left = "";
    for (int i = 0; i < lineCount >> 1; i++) {
      if (lines[i] != null) {
        left = left + lines[i];
      }
    }
    menuScreen.widgets.addElement(UiElement.scrollText(0, contentY, menuScreen.screenWidth >> 1, contentHeight, left, 20, 0));
    String right = "";
    for (int i = lineCount >> 1; i < lineCount; i++) {
      if (lines[i] != null) {
        right = right + lines[i];
      }
    }
    menuScreen.widgets.addElement(UiElement.scrollText(menuScreen.screenWidth >> 1, contentY, menuScreen.screenWidth >> 1, contentHeight, right, 20, 0));
    if (!retry) {
      menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skCont", 75));
    } else {
      menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skCont", 74));
    }
    return menuScreen;
  }

  /**
   * Shown for 3000 ms; update() then shows the logo screen.
   */
  public static MenuScreen splashScreen() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(2));
    screenTimer = System.currentTimeMillis() + 3000L;
    menuScreen.screenId = 1;
    currentScreen = 1;
    return menuScreen;
  }

  /**
   * Page texts come from key sh<maxWorld> split at '#', while the background follows the current
   * world. In world 4 the background type drops by one and the screen ends the story with Menu and
   * Awards. Next goes to the following page (220), or to the level intro (72) on the last page.
   */
  public static MenuScreen storyScreen(int index) {
    storyIndex = index;
    String[] pages = Texts.split(Texts.get("sh" + GameData.current.maxWorld), '#');
    String text = pages[index];
    int backgroundType = GameData.current.world + 5;
    boolean finale;
    if (GameData.current.world == 4) {
      backgroundType--;
      finale = true;
    } else {
      finale = false;
    }
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(backgroundType));
    menuScreen.screenId = 11;
    currentScreen = 11;
    menuScreen.widgets = new Vector<>();
    int icon = worldIcon();
    Sprites.load("/anims", 3);
    int iconHeight = Sprites.height(icon, 0);
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, contentY - (iconHeight >> 2), 3, icon, null, 0));
    menuScreen.widgets.addElement(UiElement.storyText(0, contentY, menuScreen.screenWidth, contentHeight, text, 3, 0));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, finale ? "skMenu" : "skBack", 26));
    if (!finale) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skNext", index == pages.length - 1 ? 72 : 220));
    } else {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skAwards", 104));
    }
    // The cheat flip button replaces widget 1, the story text, so this widget order must stay the
    // same.
    if (GameData.cheats) {
      storyPage = -1;
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, menuScreen.screenHeight, 33, 3, "!!!ЛИСТАТЬ!!!", 250));
      tutorialScreen = menuScreen;
    }
    return menuScreen;
  }

  /**
   * Waits 3000 ms and, in update(), also for Main.gameReady before leaving.
   */
  public static MenuScreen logoScreen() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(3));
    screenTimer = System.currentTimeMillis() + 3000L;
    menuScreen.screenId = 2;
    currentScreen = 2;
    return menuScreen;
  }

  /**
   * Counts the unlocked achievements out of 101 for the title. The grid fills the area below the
   * content strip, starting at a quarter of the width, after Achievements.layout() has run.
   */
  public static MenuScreen awardsScreen(int page) {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(1));
    menuScreen.screenId = 20;
    currentScreen = 20;
    menuScreen.widgets = new Vector<>();
    int unlocked = 0;
    for (int i = 0; i < 101; i++) {
      if (GameData.current.isAchievementUnlocked(i)) {
        unlocked++;
      }
    }
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, Texts.get("skAwards") + "\n" + Texts.get("siAwardsNum") + " " + unlocked + "/101", 3, 0));
    Achievements.layout();
    menuScreen.widgets.addElement(UiElement.awardGrid(menuScreen.getScreenWidth() >> 2, contentY + contentHeight, menuScreen.getScreenWidth() - (menuScreen.getScreenWidth() >> 2), menuScreen.getScreenHeight() - (contentY + contentHeight)));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 105));
    if (Account.isOnlineEnabled()) {
      menuScreen.widgets.addElement(UiElement.button(0, 0, 16, 3, "skOnline", 241));
    }
    return menuScreen;
  }

  /**
   * Yes (16) turns sound on and No (17) turns it off. Both then go to profile creation when no
   * profile exists, or to the main menu otherwise.
   */
  public static MenuScreen soundQuestion() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(1));
    menuScreen.screenId = 3;
    currentScreen = 3;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.textBox(contentX, contentY, contentWidth, contentHeight, Texts.get("sqSound"), 3, 1));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skYes", 16));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 36, 3, "skNo", 17));
    return menuScreen;
  }

  public static MenuScreen mainMenu() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(4));
    menuScreen.screenId = 4;
    currentScreen = 4;
    menuScreen.widgets = new Vector<>();
    // Draws the premium picture straight onto this screen's background image. A missing or failing
    // image is ignored.
    if (LocalizedStrings.getBoolean("PREMIUM", true) && !LocalizedStrings.getBoolean("PPICTOFF", false)) {
      try {
        Image premium = SpriteSet.load("/prem.png");
        if (premium != null) {
          menuScreen.background.image.getGraphics().drawImage(premium, menuScreen.screenWidth >> 1, menuScreen.screenHeight, 33);
        }
      } catch (Exception ex) {
      }
    }
    // Three columns centred at width/6, width/2 and 5*width/6, with a top and a bottom button in
    // each.
    int x = menuScreen.screenWidth / 6;
    menuScreen.widgets.addElement(UiElement.button(x, contentY, 1, 3, "skGame", 18));
    menuScreen.widgets.addElement(UiElement.button(x, contentY + contentHeight, 33, 3, "skAch", 21));
    x += menuScreen.screenWidth / 3;
    menuScreen.widgets.addElement(UiElement.button(x, contentY, 1, 3, "skPlay", 19));
    menuScreen.widgets.addElement(UiElement.button(x, contentY + contentHeight, 33, 3, "skSett", 22));
    x += menuScreen.screenWidth / 3;
    menuScreen.widgets.addElement(UiElement.button(x, contentY, 1, 3, "skHelp", 29));
    // The online button appears only when some online target exists: an account, either social
    // link or the forum.
    if (Account.isOnlineEnabled() || GameData.current.socialUrl(2) != null || GameData.current.socialUrl(1) != null || GameData.current.forumUrl() != null) {
      menuScreen.widgets.addElement(UiElement.button(x, contentY + contentHeight, 33, 3, "skOnline", 23));
    }
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 36, 3, "skExit", 25));
    if (Main.hasAdMob && AdLoader.getMode() == 1) {
      AdLoader.show();
    }
    if (GameData.current.moreGamesUrl() != null && AdLoader.getMode() != 1) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skMoreGames", 24));
    }
    if (LocalizedStrings.isMultiLanguage()) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, 0, 24, Texts.flagSprite(), null, 225));
    }
    return menuScreen;
  }

  public static MenuScreen playMenu() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(4));
    menuScreen.screenId = 5;
    currentScreen = 5;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 2, contentY + (contentHeight >> 1), 3, 3, "skCampaign", 27));
    menuScreen.widgets.addElement(UiElement.button((menuScreen.screenWidth >> 1) + (menuScreen.screenWidth >> 2), contentY + (contentHeight >> 1), 3, 3, "skSurvival", 28));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 26));
    return menuScreen;
  }

  /**
   * Each world shows the sum of its 20 level star values. Locked worlds get the dimmed sprite and
   * code 0. update() has no case for 0 and its default range checks skip it, so they do nothing.
   */
  public static MenuScreen campaignMenu() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(1));
    menuScreen.screenId = 6;
    currentScreen = 6;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, Texts.get("shmCampaign"), 3, 0));
    int[] totals = {0, 0, 0, 0};
    for (int level = 0; level < 20; level++) {
      for (int world = 0; world < 4; world++) {
        totals[world] += GameData.current.levelStars[world * 20 + level];
      }
    }
    int left = menuScreen.screenWidth >> 2;
    int right = menuScreen.screenWidth - (menuScreen.screenWidth >> 2);
    int top = contentY;
    int bottom = contentY + (contentHeight >> 1);
    addWorldButton(menuScreen, left, top, 3086, 32, "skEgypt", totals[0]);
    int code = GameData.current.maxWorld >= 1 ? 33 : 0;
    addWorldButton(menuScreen, right, top, GameData.current.maxWorld >= 1 ? 3078 : 3079, code, "skBabylon", totals[1]);
    code = GameData.current.maxWorld >= 2 ? 34 : 0;
    addWorldButton(menuScreen, left, bottom, GameData.current.maxWorld >= 2 ? 3074 : 3075, code, "skAztec", totals[2]);
    code = GameData.current.maxWorld >= 3 ? 35 : 0;
    addWorldButton(menuScreen, right, bottom, GameData.current.maxWorld >= 3 ? 3082 : 3083, code, "skChina", totals[3]);
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 31));
    return menuScreen;
  }

  /**
   * Shows the button pressed by setting its frame to the last frame of its sprite.
   */
  private void pressButton(int code) {
    int size = widgets.size();
    for (int i = 0; i < size; i++) {
      UiElement element = (UiElement) widgets.elementAt(i);
      if (element.code == code) {
        element.selected = Sprites.frameCount(element.spriteId) - 1;
        break;
      }
    }
  }

  /**
   * Clears refreshSurvival, which update() uses to rebuild this screen. A locked world gets code
   * 246 (offer to unlock) when store product 11 is on sale, and inert code 0 otherwise. Scores
   * come from the per-world bests in levelFlags.
   */
  public static MenuScreen survivalMenu() {
    GameData.refreshSurvival = false;
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(1));
    menuScreen.screenId = 7;
    currentScreen = 7;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, Texts.get("shmSurvival"), 3, 0));
    int[] scores = GameData.current.levelFlags;
    int left = menuScreen.screenWidth >> 2;
    int right = menuScreen.screenWidth - (menuScreen.screenWidth >> 2);
    int top = contentY;
    int bottom = contentY + (contentHeight >> 1);
    addWorldButton(menuScreen, left, top, 3088, 36, "skEgypt", scores[0]);
    int code;
    int sprite;
    if (GameData.current.maxWorld < 1 && !survivalUnlocked) {
      if (Loader2.isAvailable(11)) {
        code = 246;
        sprite = 3081;
      } else {
        code = 0;
        sprite = 3081;
      }
    } else {
      code = 37;
      sprite = 3080;
    }
    addWorldButton(menuScreen, right, top, sprite, code, "skBabylon", scores[1]);
    if (GameData.current.maxWorld < 2 && !survivalUnlocked) {
      if (Loader2.isAvailable(11)) {
        code = 246;
        sprite = 3077;
      } else {
        code = 0;
        sprite = 3077;
      }
    } else {
      code = 38;
      sprite = 3076;
    }
    addWorldButton(menuScreen, left, bottom, sprite, code, "skAztec", scores[2]);
    if (GameData.current.maxWorld < 3 && !survivalUnlocked) {
      if (Loader2.isAvailable(11)) {
        code = 246;
        sprite = 3085;
      } else {
        code = 0;
        sprite = 3085;
      }
    } else {
      code = 39;
      sprite = 3084;
    }
    addWorldButton(menuScreen, right, bottom, sprite, code, "skChina", scores[3]);
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 31));
    return menuScreen;
  }

  public static MenuScreen helpMenu() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(4));
    menuScreen.screenId = 8;
    currentScreen = 8;
    menuScreen.widgets = new Vector<>();
    int top = contentY;
    int y = (contentHeight >> 2) + top;
    // Starting at -width/6 and adding width/3 gives centres at width/6, width/2 and 5*width/6. A
    // width of 300 gives 50, 150 and 250.
    int x = -contentWidth / 6;
    for (int i = 0; i < 3; i++) {
      x += contentWidth / 3;
      menuScreen.widgets.addElement(UiElement.button(x, y, 3, 3, "shmHelp" + i, i + 82));
    }
    int aboutY = y + (contentHeight >> 1);
    int aboutX = contentWidth >> 1;
    menuScreen.widgets.addElement(UiElement.button(aboutX, aboutY, 3, 3, "skAbout", 30));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 26));
    return menuScreen;
  }

  /**
   * Formats the version and build tag into the about text. The support button appears only while
   * supportAvailable is true.
   */
  public static MenuScreen aboutScreen() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(16));
    menuScreen.screenId = 9;
    currentScreen = 9;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY,
        (AppCache.isDebugEnabled() ? "." : "") + Texts.get("shmAbout") + (AppCache.isRestricted() ? "." : ""), 3, 0));
    int margin = Main.mediumFont.getLineHeight();
    menuScreen.widgets.addElement(UiElement.longText(contentX + margin, contentY, contentWidth - (margin << 1), contentHeight,
        TextFont.formatMessage(Texts.get("stAbout"), new Object[]{AppCache.getVersion() + " (" + AppCache.getBuildTag() + ")"}), 3, 0));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 85));
    if (supportAvailable) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "SUPPORT", 247));
    }
    return menuScreen;
  }

  /**
   * Twenty level buttons in two rows of ten. Open levels get codes 43..62, which the default
   * branch of update() maps back to a level index.
   */
  public static MenuScreen levelSelect() {
    // Worlds 0..3 map to background types 5..8. Any other world takes the "???" title.
    int backgroundType = GameData.current.world + 5;
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(backgroundType));
    menuScreen.screenId = 10;
    currentScreen = 10;
    menuScreen.widgets = new Vector<>();
    String worldName;
    switch (backgroundType) {
      case 5:
        worldName = Texts.get("skEgypt");
        break;
      case 6:
        worldName = Texts.get("skBabylon");
        break;
      case 7:
        worldName = Texts.get("skAztec");
        break;
      case 8:
        worldName = Texts.get("skChina");
        break;
      default:
        worldName = "???";
        break;
    }
    String title = worldName + "\n" + Texts.get("shmLevels");
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, title, 3, 0));
    int stepX = contentWidth / 10;
    int stepY = contentHeight / 4;
    int y = contentY + stepY;
    int lastOpen;
    // Every level of a world below maxWorld is open (lastOpen 20 covers 0..19). In the frontier
    // world, levels up to maxLevel are open.
    if (GameData.current.maxWorld > GameData.current.world) {
      lastOpen = 20;
    } else {
      lastOpen = GameData.current.maxLevel;
    }
    int level = 0;
    for (int row = 0; row < 2; row++) {
      int x = stepX >> 1;
      for (int col = 0; col < 10; col++) {
        // Open levels get code 43 + level, and locked ones inert code 0.
        menuScreen.widgets.addElement(UiElement.levelButton(x, y, level <= lastOpen ? 6 : 8, String.valueOf(level + 1), level <= lastOpen ? level + 43 : 0));
        level++;
        x += stepX;
      }
      y += stepY << 1;
    }
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 42));
    return menuScreen;
  }

  /**
   * Creates Game.current here, so the shop (70) and play (71) buttons work on this level's game
   * object.
   */
  public static MenuScreen levelIntro() {
    int backgroundType = GameData.current.world + 5;
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(backgroundType));
    menuScreen.screenId = 11;
    currentScreen = 11;
    menuScreen.widgets = new Vector<>();
    String title = levelTitle();
    int icon = worldIcon();
    int lineHeight = Main.largeFont.getLineHeight();
    Sprites.load("/anims", 3);
    int iconHeight = Sprites.height(icon, 0);
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, contentY - (iconHeight >> 2), 3, icon, null, 0));
    menuScreen.widgets.addElement(UiElement.textBox(0, contentY + (iconHeight >> 2), menuScreen.screenWidth, lineHeight, title, 3, 0));
    Game.current = new Game(GameData.current.level, GameData.current.world);
    Game.current.money = GameData.current.money;
    // The hint follows the game's mode, and boss stages replace it with their own text.
    String hint = Texts.get(Texts.hintKeys[Game.current.mode]);
    // boss levels have their own hints
    if (Game.current.worldIndex == 0 && Game.current.stageIndex == 19)
      hint = Texts.get("stBoss0");
    if (Game.current.worldIndex == 1 && Game.current.stageIndex == 19)
      hint = Texts.get("stBoss1");
    if (Game.current.worldIndex == 2 && Game.current.stageIndex == 19)
      hint = Texts.get("stBoss2");
    if (Game.current.worldIndex == 3 && Game.current.stageIndex == 18)
      hint = Texts.get("stBoss3");
    if (Game.current.worldIndex == 3 && Game.current.stageIndex == 19)
      hint = Texts.get("stBossE");
    menuScreen.widgets.addElement(UiElement.textBox(menuScreen.screenWidth / 8, contentY + (iconHeight >> 2) + lineHeight, menuScreen.screenWidth * 3 / 4, contentHeight - (iconHeight >> 2) - lineHeight, hint, 3, 0));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 26));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, menuScreen.screenHeight, 33, 3, "skShop", 70));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skPlay", 71));
    // With ads on, the seventh widget (index 6) is the ad button. update() later replaces that
    // index with the close button, which depends on the widget order above.
    if (Main.hasAdMob && Game.current.levelIndex > 4) {
      if (Loader2.isAvailable(12)) {
        menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, menuScreen.screenHeight - (menuScreen.screenHeight >> 2), 33, 5, "REM_AD", 159));
      }
      adActive = true;
      adPurchasable = true;
      adScreen = menuScreen;
      adCountdown = adCountdownMax;
    }
    return menuScreen;
  }

  /**
   * Resets the retry count and session. Achievement counters are checked only from level index 4
   * onward.
   */
  public static MenuScreen failScreen() {
    GameData.current.retries = 0;
    GameData.current.resetSession();
    if (Game.current.worldIndex * 20 + Game.current.stageIndex >= 4) {
      Achievements.checkCounters();
      Achievements.checkWealth();
    }
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(11));
    menuScreen.screenId = 12;
    currentScreen = 12;
    menuScreen.widgets = new Vector<>();
    if (GameData.cheats) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, 0, 24, 3, "stats", 65535));
    }
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skMenu", 26));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, menuScreen.screenHeight, 33, 3, "skLevSel", 73));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skRetry", 74));
    return menuScreen;
  }

  /**
   * Buttons pack from the left in steps of width/5, and x moves only when a button is added. The
   * forum button goes one step right of the last x.
   */
  public static MenuScreen onlineMenu() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(9));
    menuScreen.screenId = 15;
    currentScreen = 15;
    menuScreen.widgets = new Vector<>();
    int x = menuScreen.screenWidth / 5;
    int y = contentY + (contentHeight >> 1);
    if (GameData.current.socialUrl(2) != null) {
      menuScreen.widgets.addElement(UiElement.button(x, y, 3, 18, null, 96));
    }
    if (GameData.current.socialUrl(1) != null) {
      x += menuScreen.screenWidth / 5;
      menuScreen.widgets.addElement(UiElement.button(x, y, 3, 16, null, 97));
    }
    if (Account.isOnlineEnabled()) {
      x += menuScreen.screenWidth / 5;
      menuScreen.widgets.addElement(UiElement.button(x, y, 3, 19, null, 98));
    }
    if (PlatformServices.isOnline() && Account.isOnlineEnabled()) {
      menuScreen.widgets.addElement(UiElement.button(x + menuScreen.screenWidth / 5, y, 3, 17, null, 100));
    }
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 36, 3, "skBack", 26));
    return menuScreen;
  }

  public static MenuScreen extrasMenu() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(4));
    menuScreen.screenId = 17;
    currentScreen = 17;
    menuScreen.widgets = new Vector<>();
    int x = menuScreen.screenWidth / 6;
    int y = contentY + (contentHeight >> 1);
    menuScreen.widgets.addElement(UiElement.button(x, y, 3, 3, "skHiScore2", 102));
    x += menuScreen.screenWidth / 3;
    menuScreen.widgets.addElement(UiElement.button(x, y, 3, 3, "skGallery", 103));
    x += menuScreen.screenWidth / 3;
    menuScreen.widgets.addElement(UiElement.button(x, y, 3, 3, "skAwards", 104));
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 36, 3, "skBack", 26));
    return menuScreen;
  }

  /**
   * Each toggle shows the current state and carries the code that flips it: 64 when sound is on,
   * 65 when it is off. update() rewrites the same widget on each tap.
   */
  public static MenuScreen settingsMenu() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(4));
    menuScreen.screenId = 32;
    currentScreen = 32;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth / 6, contentY + (contentHeight >> 1), 3, 3, "skProfile", 63));
    String soundKey = SoundManager.soundsOn ? "skSoundOn" : "skSoundOff";
    int soundCode = SoundManager.soundsOn ? 64 : 65;
    int soundSprite = SoundManager.soundsOn ? 11 : 10;
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, contentY + (contentHeight >> 1), 3, soundSprite, soundKey, soundCode));
    if (vibraSupported) {
      String vibraKey = SoundManager.vibraOn ? "skVibraOn" : "skVibraOff";
      int vibraCode = SoundManager.vibraOn ? 66 : 67;
      int vibraSprite = SoundManager.vibraOn ? 11 : 10;
      menuScreen.widgets.addElement(UiElement.button((menuScreen.screenWidth >> 1) + menuScreen.screenWidth / 3, contentY + (contentHeight >> 1), 3, vibraSprite, vibraKey, vibraCode));
    }
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 26));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skReset", 68));
    if (GameData.cheats) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, 0, 24, 3, "LockLevs", 65534));
      menuScreen.widgets.addElement(UiElement.button(0, 0, 20, 3, "UnLockLevs", 65533));
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, 0, 17, 3, "+5000$", 65531));
    }
    return menuScreen;
  }

  /**
   * Stops sounds when paused. The VIP shop button appears only in campaign when any VIP product
   * 3..10 is on sale, and the sound button then moves to the centre to make room.
   */
  public static MenuScreen pauseMenu() {
    Main.stopSounds();
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(4));
    menuScreen.screenId = 14;
    currentScreen = 14;
    menuScreen.widgets = new Vector<>();
    boolean anyVip = false;
    for (int product = 3; product <= 10; product++) {
      if (Loader2.isAvailable(product)) {
        anyVip = true;
      }
    }
    boolean showVip = anyVip && Game.current.failOnDeath;
    if (showVip) {
      int x = menuScreen.screenWidth >> 1;
    } else {
      int x = menuScreen.screenWidth >> 2;
    }
    int middleY = contentY + (contentHeight >> 1);
    if (showVip) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 2, contentY + (contentHeight >> 1), 3, 14, "skVipShop", 80));
    }
    String soundKey = SoundManager.soundsOn ? "skSoundOn" : "skSoundOff";
    if (SoundManager.musicOn) {}
    if (SoundManager.musicOn) {}
    int soundCode = SoundManager.soundsOn ? 64 : 65;
    int soundSprite = SoundManager.soundsOn ? 11 : 10;
    int soundX = showVip ? menuScreen.screenWidth >> 1 : menuScreen.screenWidth >> 2;
    int y = contentY + (contentHeight >> 1);
    menuScreen.widgets.addElement(UiElement.button(soundX, y, 3, soundSprite, soundKey, soundCode));
    if (vibraSupported) {
      String vibraKey = SoundManager.vibraOn ? "skVibraOn" : "skVibraOff";
      int vibraCode = SoundManager.vibraOn ? 66 : 67;
      int vibraSprite = SoundManager.vibraOn ? 11 : 10;
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth - (menuScreen.screenWidth >> 2), y, 3, vibraSprite, vibraKey, vibraCode));
    }
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skMenu", 81));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth >> 1, menuScreen.screenHeight, 33, 3, "skReplay", 76));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skCont", 79));
    if (GameData.cheats) {
      menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight >> 1, 40, 3, "!!!ПОБЕДА!!!", 244));
    }
    if (Main.hasAdMob && AdLoader.getMode() == 1) {
      AdLoader.show();
    }
    if (GameData.cheats) {
      menuScreen.widgets.addElement(UiElement.labelButton(menuScreen.screenWidth >> 1, 0, 17, 3, "+5000$", 65531));
      menuScreen.widgets.addElement(UiElement.labelButton(0, 0, 20, 3, "+1000$", 65532));
      menuScreen.widgets.addElement(UiElement.labelButton(menuScreen.screenWidth, 0, 24, 3, "+10000$", 65530));
    }
    return menuScreen;
  }

  /**
   * One row per profile, with select codes 114.. and delete codes 119... Delete buttons appear
   * only when more than one profile exists, and back only when at least one does. drawVisible
   * draws the row bars and names itself.
   */
  public static MenuScreen profileList() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(16));
    menuScreen.screenId = 33;
    currentScreen = 33;
    menuScreen.widgets = new Vector<>();
    String[] profileNames = com.jalrorel.sdk.android.SlotManager.getNames();
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, Texts.get("skProfile"), 3, 0));
    int rowHeight = contentHeight / 5;
    int barHeight = Sprites.height(2, 0);
    int padding = rowHeight - barHeight >> 1;
    int y = contentY;
    int margin = menuScreen.screenWidth >> 3;
    for (int i = 0; i < profileNames.length; i++) {
      menuScreen.widgets.addElement(UiElement.touchArea(0, y + padding, menuScreen.screenWidth - margin, barHeight, i + 114));
      if (profileNames.length > 1) {
        menuScreen.widgets.addElement(UiElement.labelButton(menuScreen.screenWidth - margin, (rowHeight >> 1) + y, 3, 4, "X", i + 119));
      }
      y += rowHeight;
    }
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 5, "skCrtPrfl", 113));
    if (profileNames.length > 0) {
      menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 112));
    }
    return menuScreen;
  }

  /**
   * Draws the name field onto the background and resets the name to "PLAYER". Key codes run on
   * across the rows, so the last row's wide keys become 196 (OK), 197 (SPACE) and 198 (CLEAR).
   */
  public static MenuScreen profileCreate() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(14));
    menuScreen.screenId = 34;
    currentScreen = 34;
    menuScreen.widgets = new Vector<>();
    menuScreen.widgets.addElement(UiElement.textBox(0, 0, menuScreen.screenWidth, contentY, Texts.get("skProfile"), 3, 0));
    AbstractGraphics gfx = menuScreen.background.image.getGraphics();
    int tileWidth = Sprites.width(2, 1);
    int tileHeight = Sprites.height(2, 1);
    int fieldY = (tileHeight >> 2) + contentY;
    for (int x = 0; x < menuScreen.screenWidth; x += tileWidth) {
      Sprites.draw(gfx, x, fieldY, 2, 1);
    }
    gfx.setColor(16777215);
    gfx.fillRect(0, (tileHeight >> 2) + fieldY + tileHeight, menuScreen.screenWidth, 2);
    playerName = "PLAYER";
    nameTextY = (tileHeight >> 1) + fieldY;
    int keyWidth = Sprites.width(4, 0);
    int keyHeight = Sprites.height(4, 0);
    int keyboardHeight = keyHeight * keyboardRows.length;
    int key = 0;
    for (int row = 0; row < keyboardRows.length; row++) {
      int rowY = contentY + contentHeight - keyboardHeight + keyHeight * row;
      if (row < keyboardRows.length - 1) {
        int rowWidth = keyboardRows[row].length * keyWidth;
        int x = menuScreen.screenWidth - rowWidth >> 1;
        int k = 0;
        while (k < keyboardRows[row].length) {
          menuScreen.widgets.addElement(UiElement.keyButton(x, rowY, 20, 4, "" + charset.charAt(key), key + 160));
          k++;
          key++;
          x += keyWidth;
        }
      } else {
        // last row holds the wide OK, SPACE and CLEAR keys
        int rowWidth = Sprites.width(3, 0) * keyboardRows[row].length;
        int x = menuScreen.screenWidth - rowWidth >> 1;
        int k = 0;
        while (k < keyboardRows[row].length) {
          menuScreen.widgets.addElement(UiElement.keyButton(x, rowY, 20, 3, keyboardRows[row][k], key + 160));
          x += Sprites.width(3, 0);
          k++;
          key++;
        }
      }
    }
    return menuScreen;
  }

  /**
   * Two columns of four VIP slots. Slot i is store product i + 3 and appears only when on sale,
   * but the position still advances so the grid keeps its layout. A width of 480, cells of 150 and
   * vipTop 50 give a gap of 20, with columns at x 70 and 260.
   */
  public static MenuScreen vipShop() {
    MenuScreen menuScreen = new MenuScreen();
    menuScreen.setBackground(createBackground(15));
    menuScreen.screenId = 49;
    currentScreen = 49;
    menuScreen.widgets = new Vector<>();
    // Preselects the first item so the Buy button (217) always has a valid index.
    selectedVip = 209;
    int[] cell = Sprites.bounds(13, 0);
    int gap = menuScreen.getScreenWidth() - (cell[2] << 1) - (vipTop << 1) >> 2;
    int x = (menuScreen.getScreenWidth() >> 1) - cell[2] - gap;
    int y = vipTop;
    for (int i = 0; i < 8; i++) {
      if (Loader2.isAvailable(i + 3)) {
        menuScreen.widgets.addElement(UiElement.vipItem(x, y, 13, vipNameKeys[i], i + 1, i + 209));
      }
      y += cell[3];
      if (i == 3) {
        y = vipTop;
        x = (menuScreen.getScreenWidth() >> 1) + gap;
      }
    }
    menuScreen.widgets.addElement(UiElement.button(0, menuScreen.screenHeight, 32, 3, "skBack", 208));
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skBuy", 217));
    return menuScreen;
  }

  /**
   * Hides ad slot 0 unless the main menu (4) is current, where the ad stays.
   */
  public static void pauseMusic() {
    if (AdLoader.isLoaded(0) && currentScreen != 4 && AdLoader.isShown(0)) {
      AdLoader.hide(0);
    }
  }

  public static void resumeMusic() {
    if (AdLoader.isLoaded(0) && !AdLoader.isShown(0)) {
      AdLoader.show(0, 2, 2, 20);
    }
  }

  /**
   * Screen 51 shows the sending text over its parent. Before showing it, the caller sets
   * pendingMode and pendingDelay, which update() uses to run the online step. Code 243 reuses the
   * values stored by code 26 or 75.
   */
  public MenuScreen sendingScreen() {
    MenuScreen menuScreen = new MenuScreen(this);
    menuScreen.screenId = 51;
    currentScreen = 51;
    menuScreen.widgets = new Vector<>();
    int frameWidth = Sprites.width(22, 0);
    int frameHeight = Sprites.height(22, 0);
    int x = screenWidth - frameWidth >> 1;
    int y = screenHeight - frameHeight >> 1;
    int border = Sprites.width(21, 3);
    menuScreen.widgets.addElement(UiElement.textBox(x + border, y + border, frameWidth - (border << 1), frameHeight - (border << 1), LocalizedStrings.getString("SENDING"), 3, 0));
    return menuScreen;
  }

  public MenuScreen message(String text, int code) {
    return createMessage(this, text, code);
  }

  /**
   * Yes sits at the bottom-right of the frame and No at the bottom-left. It leaves currentScreen
   * unchanged, so the ad logic still sees the screen underneath.
   */
  public MenuScreen confirm(String text, int yesCode, int noCode) {
    MenuScreen dialog = new MenuScreen(this);
    dialog.screenId = 35;
    dialog.widgets = new Vector<>();

    int frameWidth = Sprites.width(22, 0);
    int frameHeight = Sprites.height(22, 0);
    int x = screenWidth - frameWidth >> 1;
    int y = screenHeight - frameHeight >> 1;
    int border = Sprites.width(21, 3);
    int buttonHeight = Sprites.height(3, 0);

    dialog.widgets.addElement(UiElement.textBox(x + border, y + border, frameWidth - (border << 1), frameHeight - (border << 1) - buttonHeight, text, 3, 0));
    dialog.widgets.addElement(UiElement.button(x + border, y + frameHeight - border, 36, 3, "skNo", noCode));
    dialog.widgets.addElement(UiElement.button(x + frameWidth - border, y + frameHeight - border, 40, 3, "skYes", yesCode));

    return dialog;
  }

  /**
   * The screen takes its size from the background image. Screens built without a background keep
   * the size they were given at construction.
   */
  public void setBackground(SpriteNode background) {
    this.background = background;
    if (background != null) {
      screenWidth = background.getWidth();
      screenHeight = background.getHeight();
    }
  }

  /**
   * Each frame, a new screen first waits out startDelay. Then timed and sending screens advance on
   * their own, and every other screen runs its per-screen checks before the widgets are tested for
   * touches.
   */
  @Override
  public void update(int delta) {
    if (startDelay > 0) {
      startDelay--;
    } else if (screenId == 52) {
      // Startup chain: provider (52) to splash (1) to logo (2) to the language or sound question.
      // The splash image is released once the provider screen is left.
      if (screenTimer < System.currentTimeMillis()) {
        splashScreen().show();
        Main.splashImage = null;
      }
    } else if (screenId == 1) {
      if (screenTimer < System.currentTimeMillis()) {
        logoScreen().show();
      }
    } else if (screenId == 2) {
      if (screenTimer < System.currentTimeMillis() && Main.gameReady) {
        Sprites.unloadPack(1);
        // With no profile and several languages, the player picks a language first.
        isGuest = GameData.current == null && LocalizedStrings.isMultiLanguage();
        if (isGuest)
          languageMenu(null).show();
        else
          soundQuestion().show();
      }
    } else if (screenId == 51) {
      // Pending mode 1 shows the player's ranks, mode 2 loads and shows the global table, and mode
      // 3 syncs achievements and opens the awards screen.
      if (--pendingDelay <= 0) {
        if (pendingMode == 1) {
          try {
            if (false) {
              throw (SdkException) null;
            }
            scoreRanks = GameData.current.scoreRanks("campaign");
            String text;
            if (Account.getOnlineState() == 1) {
              text = LocalizedStrings.getString("RESULTS_H");
              // Each %n% is replaced by " " plus the rank, or by "-" when the rank is not
              // positive, so a rank of 12 gives " 12".
              int index = text.indexOf("%1%");
              if (index != -1) {
                text = text.substring(0, index) + (scoreRanks[1] > 0 ? " " + scoreRanks[1] : "-") + text.substring(index + "%1%".length());
              }
            } else {
              text = LocalizedStrings.getString("RESULTS_N");
              int index = text.indexOf("%3%");
              if (index != -1) {
                text = text.substring(0, index) + (scoreRanks[3] > 0 ? " " + scoreRanks[3] : "-") + text.substring(index + "%3%".length());
              }
              index = text.indexOf("%2%");
              if (index != -1) {
                text = text.substring(0, index) + (scoreRanks[2] > 0 ? " " + scoreRanks[2] : "-") + text.substring(index + "%2%".length());
              }
              index = text.indexOf("%1%");
              if (index != -1) {
                text = text.substring(0, index) + (scoreRanks[1] > 0 ? " " + scoreRanks[1] : "-") + text.substring(index + "%1%".length());
              }
            }
            // The message takes the sending screen's parent, so OK returns past the sending screen
            // to where the request started.
            MenuScreen menuScreen = message(text, pendingReturn);
            menuScreen.parent = this.parent;
            menuScreen.show();
          } catch (SdkException exception) {
            MenuScreen menuScreen = message(LocalizedStrings.getString("YC_ERR"), pendingReturn);
            menuScreen.parent = this.parent;
            menuScreen.show();
          }
        } else if (pendingMode == 2) {
          // Ranks are requested first when a score exists but is not yet submitted. The result is
          // not used here.
          if (GameData.current.totalScore > 0 && !GameData.current.scoresSubmitted("campaign")) {
            try {
              if (false) {
                throw (SdkException) null;
              }
              GameData.current.scoreRanks("campaign");
            } catch (SdkException exception) {
            }
          }
          try {
            if (false) {
              throw (SdkException) null;
            }
            // Loads the table with one argument set when the profile has a score and another when
            // it does not.
            if (GameData.current.totalScore > 0)
              campaignScores = GameData.current.loadScores("campaign", 0, 2, 1, 1);
            else
              campaignScores = GameData.current.loadScores("campaign", 0, 5, 0, 0);
            highScores(true).show();
          } catch (SdkException exception) {
            MenuScreen menuScreen = message(LocalizedStrings.getString("YC_ERR"), 102);
            menuScreen.parent = this.parent;
            menuScreen.show();
          }
        } else if (pendingMode == 3) {
          try {
            if (false) {
              throw (SdkException) null;
            }
            GameData.current.syncAchievements();
          } catch (SdkException exception) {
          }
          MenuScreen menuScreen = awardsScreen(0);
          menuScreen.parent = this.parent;
          menuScreen.show();
        }
      }
    } else {
      // The ad countdown runs in frames. When it ends, a close button takes index 6, where the
      // remove-ad button stands when the store sells it.
      if (Main.hasAdMob && currentScreen == 11 && adActive && --adCountdown < 0 && adPurchasable) {
        adPurchasable = false;
        UiElement closeButton = UiElement.button(adScreen.screenWidth >> 1, adScreen.screenHeight - (screenHeight >> 2), 33, 5, "CLOSE_AD", 159);
        // Cutting the list to six drops any remove-ad button, so the close button always lands at
        // index 6 as the last widget.
        adScreen.widgets.setSize(6);
        adScreen.widgets.addElement(closeButton);
      }
      if (GameData.refreshSurvival && screenId == 7) {
        survivalMenu().show();
      }
      if (screenId == 48)
        updateShop();
      if (screenId == 20) {
        Achievements.update();
      }
      if (screenId == 14 && GameCanvasLoop.longPressed) {
        pauseMenu().show();
        GameCanvasLoop.longPressed = false;
      }
      // These checks return after showing their screen, so the results screen handles no touch on
      // that frame.
      if (screenId == 13 || screenId == 21) {
        if (needsRefresh) {
          MenuScreen awards = awardsScreen(0);
          awards.parent = this;
          awards.show();
          needsRefresh = false;
          return;
        }
        if (Achievements.newCount > 0) {
          String s = Texts.get("sqAchUp");
          String text;
          if (Achievements.newCount == 1) {
            text = Texts.get("sqAch1Up");
          } else {
            // sqAchUp is split at '#' and the count goes between the two parts. Exactly one new
            // award uses its own text instead.
            String[] parts = Texts.split(s, '#');
            text = parts[0] + Achievements.newCount + parts[1];
          }
          confirm(text, 140, 135).show();
          Achievements.newCount = 0;
          return;
        }
      }

      // Tests every widget in order. A case that ends in break leaves the switch, not the loop, so
      // later widgets of this screen are still tested this frame. Cases that must stop use return.
      if (widgets != null) {
        int size = widgets.size();
        for (int i = 0; i < size; i++) {
          UiElement ad = (UiElement) widgets.elementAt(i);
          if (ad.handleTouch()) {
            switch (ad.code) {
              case 16:
                SoundManager.musicOn = true;
                SoundManager.soundsOn = true;
                isGuest = GameData.current == null;
                if (isGuest)
                  profileCreate().show();
                else
                  mainMenu().show();
                Main.playSound(39, true);
                return;
              case 17:
                SoundManager.musicOn = false;
                SoundManager.soundsOn = false;
                isGuest = GameData.current == null;
                if (isGuest) {
                  profileCreate().show();
                  return;
                }
                mainMenu().show();
                return;
              case 18:
                playMenu().show();
                return;
              case 19:
                // Play continues from the furthest progress, and when all four worlds are done it
                // falls back to the play menu. Level 0 of a world starts with its story.
                if (GameData.current.maxWorld < 4) {
                  GameData.current.world = GameData.current.maxWorld;
                  GameData.current.level = GameData.current.maxLevel;
                  if (GameData.current.level == 0) {
                    storyScreen(0).show();
                    return;
                  }
                  levelIntro().show();
                  return;
                }
                playMenu().show();
                return;
              case 20:
                shopOrigin = 2;
                shop(26, 0, false).show();
                return;
              case 21:
                extrasMenu().show();
                return;
              case 22:
                settingsMenu().show();
                return;
              case 23:
                onlineMenu().show();
                return;
              case 24:
                if (PlatformServices.openUrl(GameData.current.moreGamesUrl())) {
                  Main.instance.exit(false);
                }
                return;
              case 25:
                confirm(Texts.get("sqExit"), 128, 129).show();
                return;
              case 26:
                // Ignored while the ad runs. Leaving from the shop saves the balance and checks
                // awards 91 (at least 1000 spent) and 92 (balance 0).
                if (!adActive) {
                  adActive = false;
                  if (scoresPending) {
                    scoresPending = false;
                    pendingReturn = 26;
                    pendingDelay = 3;
                    pendingMode = 1;
                    confirm(LocalizedStrings.getString("SCORES_LOCAL_Q"), 243, 26).show();
                    return;
                  }
                  if (screenId == 48) {
                    GameData.current.money = money;
                    GameData.current.maxSpent = Math.max(startMoney - money, GameData.current.maxSpent);
                    if (GameData.current.maxSpent >= 1000)
                      Achievements.unlock(91);
                    if (money == 0)
                      Achievements.unlock(92);
                  }
                  mainMenu().show();
                  Main.playSound(39, true);
                }
                return;
              case 27:
                campaignMenu().show();
                return;
              case 28:
                survivalMenu().show();
                return;
              case 29:
                // With cheats the help button walks the tutorial texts instead, starting at tt0
                // with code 256.
                if (GameData.cheats) {
                  tutorialIndex = 0;
                  (tutorialScreen = createMessage(this, Texts.get("tt" + tutorialIndex), 256)).show();
                  return;
                }
                track("Вошли в справку", "/help");
                helpMenu().show();
                return;
              case 30:
                aboutScreen().show();
                return;
              case 31:
                playMenu().show();
                break;
              case 32:
                GameData.current.world = 0;
                levelSelect().show();
                break;
              case 33:
                GameData.current.world = 1;
                levelSelect().show();
                break;
              case 34:
                GameData.current.world = 2;
                levelSelect().show();
                break;
              case 35:
                GameData.current.world = 3;
                levelSelect().show();
                break;
              // Survival starts from file sk<N>.bom with the money carried over from the last
              // survival run.
              case 36:
                GameData.current.world = 0;
                Game.current = new Game("sk0.bom");
                Game.current.money = GameData.current.survivalMoney;
                Game.current.show();
                Main.stopSounds();
                track("Играем в выживание", "/Survival/level1");
                break;
              case 37:
                GameData.current.world = 1;
                Game.current = new Game("sk1.bom");
                Game.current.money = GameData.current.survivalMoney;
                Game.current.show();
                Main.stopSounds();
                track("Играем в выживание", "/Survival/level2");
                break;
              case 38:
                GameData.current.world = 2;
                Game.current = new Game("sk2.bom");
                Game.current.money = GameData.current.survivalMoney;
                Game.current.show();
                Main.stopSounds();
                track("Играем в выживание", "/Survival/level3");
                break;
              case 39:
                GameData.current.world = 3;
                Game.current = new Game("sk3.bom");
                Game.current.money = GameData.current.survivalMoney;
                Game.current.show();
                Main.stopSounds();
                track("Играем в выживание", "/Survival/level4");
                break;
              case 40:
                if (helpPage < 3)
                  helpScreen(helpPage + 1).show();
                break;
              case 41:
                if (helpPage > 0)
                  helpScreen(helpPage - 1).show();
                break;
              case 42:
                campaignMenu().show();
                break;
              case 63:
                profileList().show();
                break;
              case 64:
                // The touched widget itself changes code, text and sprite, so the same button
                // flips state on the next tap.
                ad.code = 65;
                ad.text = Texts.get("skSoundOff");
                ad.spriteId = 10;
                SoundManager.musicOn = false;
                SoundManager.soundsOn = false;
                Main.stopSounds();
                break;
              case 65:
                ad.code = 64;
                ad.text = Texts.get("skSoundOn");
                ad.spriteId = 11;
                SoundManager.musicOn = true;
                SoundManager.soundsOn = true;
                // Outside the pause screen, turning sound on restarts the menu music. In pause
                // only a click sound plays.
                if (screenId != 14) {
                  Main.playSound(39, true);
                  break;
                }
                Main.playSound(34, false);
                break;
              case 66:
                ad.code = 67;
                ad.text = Texts.get("skVibraOff");
                ad.spriteId = 10;
                SoundManager.vibraOn = false;
                break;
              case 67:
                ad.code = 66;
                ad.text = Texts.get("skVibraOn");
                ad.spriteId = 11;
                SoundManager.vibraOn = true;
                break;
              case 68:
                confirm(Texts.get("siResetQ"), 130, 131).show();
                break;
              case 69:
                levelSelect().show();
                break;
              case 70:
                // Ignored while the ad runs. The shop returns to this intro through code 153.
                if (!adActive) {
                  adActive = false;
                  returnScreen = this;
                  shopOrigin = 1;
                  shop(153, 0, true).show();
                }
                break;
              case 71:
                if (Game.current.levelIndex > 9)
                  AppCache.clearKey();
                if (!adActive) {
                  adActive = false;
                  Game.current.show();
                  Main.stopSounds();
                  track("Запуск уровня в кампании по ИГРАТЬ", "/levelstart/Camp_level" + levelId());
                  // Entries at -1 are left unchanged.
                  if (GameData.current.playCounts[Game.current.levelIndex] != -1)
                    GameData.current.playCounts[Game.current.levelIndex]++;
                }
                break;
              case 72:
                levelIntro().show();
                break;
              case 73:
                levelSelect().show();
                break;
              case 74:
                Game.current = new Game(GameData.current.level, GameData.current.world);
                Game.current.money = GameData.current.money;
                Game.current.show();
                Main.stopSounds();
                track("Запуск уровня в кампании (переиграть после проигрыша)", "/levelstart/Camp_level" + levelId());
                if (GameData.current.playCounts[Game.current.levelIndex] != -1)
                  GameData.current.playCounts[Game.current.levelIndex]++;
                break;
              case 75:
                // Order of checks: offer the score submit, then a pending score screen, then
                // advance. Level 19 of world 1 becomes level 0 of world 2, and entering a new
                // frontier world shows its story first.
                if (scoresPending) {
                  scoresPending = false;
                  pendingReturn = 75;
                  pendingDelay = 3;
                  pendingMode = 1;
                  confirm(LocalizedStrings.getString("SCORES_LOCAL_Q"), 243, 75).show();
                  return;
                }
                if (GameData.current.scorePending) {
                  GameData.current.scorePending = false;
                  scoreScreen(true).show();
                  break;
                }
                GameData.current.level++;
                if (GameData.current.level >= 20) {
                  GameData.current.level = 0;
                  GameData.current.world++;
                }
                if ((GameData.current.level == 0) && (GameData.current.maxLevel == GameData.current.level) && (GameData.current.maxWorld == GameData.current.world)) {
                  storyScreen(0).show();
                  break;
                }
                levelIntro().show();
                break;
              case 76:
                scoresPending = false;
                track("Проигрыш, переигрывание уровня из меню паузы", "/level" + levelId() + "_end/replay");
                // The condition comes down to a running game that is not campaign. Such a game
                // restarts survival with its carried money; otherwise the campaign level is
                // rebuilt.
                if (Game.current != null && (Game.current == null || !Game.current.failOnDeath)) {
                  Game.current = new Game("sk" + GameData.current.world + ".bom");
                  Game.current.money = GameData.current.survivalMoney;
                  AdLoader.hide();
                  Game.current.show();
                } else {
                  Game level = new Game(GameData.current.level, GameData.current.world);
                  level.money = GameData.current.money;
                  AdLoader.hide();
                  level.show();
                  track("Запуск уровня в кампании (переиграть по паузе)", "/levelstart/Camp_level" + levelId());
                  if (GameData.current.playCounts[Game.current.levelIndex] != -1)
                    GameData.current.playCounts[Game.current.levelIndex]++;
                }
                Main.stopSounds();
                break;
              case 78:
                break;
              case 79:
              case 244:
                // Resuming from the level shop: the balance above the level's money becomes its
                // coins, and the spending awards are checked. Code 244 (cheat) also completes the
                // level.
                if (screenId == 48) {
                  Game.current.coins = money - Game.current.money;
                  GameData.current.maxSpent = Math.max(startMoney - money, GameData.current.maxSpent);
                  if (GameData.current.maxSpent >= 1000)
                    Achievements.unlock(91);
                  if (money == 0)
                    Achievements.unlock(92);
                  Main.stopSounds();
                }
                AdLoader.hide();
                Game.current.show();
                if (ad.code == 244) {
                  Game.current.completeLevel();
                }
                break;
              case 80:
                vipShop().show();
                track("Вошли в VIP-магазин", "/VIPshop");
                break;
              case 81:
                AdLoader.hide();
                confirm(Texts.get("sqBreakGame"), 134, 133).show();
                break;
              case 82:
                helpScreen(0).show();
                break;
              case 83:
                helpScreen(1).show();
                break;
              case 84:
                helpScreen(2).show();
                break;
              case 85:
                helpMenu().show();
                break;
              case 96:
              case 97: {
                int network;
                // Code 97 opens social link 1 and code 96 link 2. The app exits only if the URL
                // opened.
                if (ad.code == 97)
                  network = 1;
                else if (ad.code == 96)
                  network = 2;
                else
                  network = -10;

                if (network != -10) {
                  String url = GameData.current.socialUrl(network);
                  if (url != null && PlatformServices.openUrl(url)) {
                    Main.instance.exit(false);
                    return;
                  }
                }
                break;
              }
              case 98:
                try {
                  if (false) {
                    throw (SdkException) null;
                  }
                  GameData.current.openCommunity();
                } catch (SdkException exception) {
                }
                break;
              case 100:
                if (PlatformServices.openUrl(GameData.current.forumUrl())) {
                  Main.instance.exit(false);
                  return;
                }
                break;
              case 101:
              case 102:
                highScores(false).show();
                break;
              case 103:
                scoreScreen(false).show();
                track("Вошли в галерею", "/gallery");
                break;
              case 104:
                awardsScreen(0).show();
                track("Вошли в награды", "/awards");
                break;
              case 105:
                if (this.parent == null) {
                  extrasMenu().show();
                  break;
                }
                this.parent.show();
                break;
              case 106:
                // Codes 106 and 107 move back or forward by one page of award cells (columns times
                // visible rows).
                awardsScreen(Achievements.selectedIndex - Achievements.columnCount * Achievements.visibleRows).show();
                break;
              case 107:
                awardsScreen(Achievements.selectedIndex + Achievements.columnCount * Achievements.visibleRows).show();
                break;
              case 112:
                settingsMenu().show();
                break;
              case 113:
                // At most five profiles; a sixth shows a message instead.
                if (com.jalrorel.sdk.android.SlotManager.size() >= 5) {
                  message(Texts.get("siPrflOvrg"), 135).show();
                  break;
                }
                profileCreate().show();
                break;
              case 114:
              case 115:
              case 116:
              case 117:
              case 118:
                // Asks for confirmation only when the tapped profile is not already active.
                selectedProfile = ad.code - 114;
                if (com.jalrorel.sdk.android.SlotManager.getActiveIndex() != selectedProfile)
                  confirm(Texts.get("siSelProfile"), 141, 135).show();
                break;
              case 119:
              case 120:
              case 121:
              case 122:
              case 123:
                deleteProfileIndex = ad.code - 119;
                confirm(Texts.get("sqPrflDel"), 137, 136).show();
                return;
              case 128:
                // Ends the main loop, which quits the game.
                GameCanvasLoop.finished = true;
                return;
              case 129:
                // Returning to the main menu shows the ad view again when ads use mode 1.
                if (((MenuScreen) this.parent).screenId == 4 && Main.hasAdMob && AdLoader.getMode() == 1)
                  AdLoader.show();
                this.parent.show();
                break;
              case 130:
                GameData.current.resetDefaults();
                GameData.current.save();
                mainMenu().show();
                return;
              case 131:
                this.parent.show();
                break;
              case 132:
                GameData.current.tutorialStep = -1;
                Game.current.show();
                break;
              case 133:
                if (((MenuScreen) this.parent).screenId == 14 && Main.hasAdMob && AdLoader.getMode() == 1)
                  AdLoader.show();
                this.parent.show();
                break;
              case 134:
                // Quitting a level releases sprite images and game resources before the main menu
                // is built.
                SpriteNode.releaseAll();
                Game.releaseResources();
                Game.current = null;
                mainMenu().show();
                Main.playSound(39, true);
                break;
              case 135:
                this.parent.show();
                break;
              case 136:
                this.parent.show();
                break;
              case 137:
                com.jalrorel.sdk.android.SlotManager.removeSlot(deleteProfileIndex);
                profileList().show();
                break;
              case 138:
                // Unlocks when the balance allows. Otherwise noMoneyFlag makes the shop offer more
                // money on its next frame.
                if (money >= 1000) {
                  purchaseMade = true;
                  unlockSelected();
                } else {
                  noMoneyFlag = true;
                }
                this.parent.show();
                break;
              case 139:
                addMoneyFlag = true;
                this.parent.show();
                break;
              case 140:
                this.parent.show();
                needsRefresh = true;
                break;
              case 141:
                com.jalrorel.sdk.android.SlotManager.activateSlot(selectedProfile);
                mainMenu().show();
                break;
              case 144:
                // Tab codes rebuild the shop without reloading. shopMode and invMode always change
                // together, so switching either tab switches both panels.
                if (shopMode != 0)
                  openShop(backTarget, 0, inLevel, false).show();
                break;
              case 145:
                if (shopMode != 1)
                  openShop(backTarget, 1, inLevel, false).show();
                break;
              case 146:
                if (shopMode != 2)
                  openShop(backTarget, 2, inLevel, false).show();
                break;
              case 147:
                if (invMode != 0)
                  openShop(backTarget, 0, inLevel, false).show();
                break;
              case 148:
                if (invMode != 1)
                  openShop(backTarget, 1, inLevel, false).show();
                break;
              case 149:
                if (invMode != 2)
                  openShop(backTarget, 2, inLevel, false).show();
                break;
              case 150:
                buySelected();
                break;
              case 151:
                sellSelected();
                break;
              case 152:
                moneyShop().show();
                break;
              case 153:
                // Back from the level shop restarts the ad countdown on the saved intro screen and
                // puts the remove-ad button back at index 6 when it is on sale.
                if (Main.hasAdMob && Game.current.levelIndex > 4) {
                  adActive = true;
                  adCountdown = adCountdownMax;
                  adPurchasable = true;
                  UiElement removeButton = UiElement.button(adScreen.screenWidth >> 1, adScreen.screenHeight - (screenHeight >> 2), 33, 5, "REM_AD", 159);
                  adScreen.widgets.setSize(6);
                  if (Loader2.isAvailable(12))
                    adScreen.widgets.addElement(removeButton);
                }
                if (purchaseMade) {
                  if (shopOrigin == 1)
                    track("Результативный вход в магазин, предыгровой экран", "/buy/pre");
                  else
                    track("Результативный вход в магазин, уровень ", "/buy/level" + levelId());
                }
                purchaseMade = false;
                if (screenId == 48) {
                  GameData data = GameData.current;
                  // Copies the stock into the profile's arrays, because in level mode weaponStock
                  // and perkStock point at the level's own counters.
                  System.arraycopy(weaponStock, 0, data.weaponStock, 0, weaponStock.length);
                  System.arraycopy(perkStock, 0, data.perkStock, 0, perkStock.length);
                  data.money = money;
                  // money bought while the shop was open is already in the level's coins
                  Game.current.money = money - Game.current.coins;
                  data.maxSpent = Math.max(startMoney - money, data.maxSpent);
                  if (data.maxSpent >= 1000)
                    Achievements.unlock(91);
                  if (money == 0)
                    Achievements.unlock(92);
                  Main.stopSounds();
                  Main.playSound(39, true);
                }
                //return to previously drawn menu
                currentScreen = 11;
                returnScreen.show();
                break;
              case 154:
                this.parent.show();
                break;
              case 155:
              case 156:
              case 157:
                // Codes 155..157 buy money products 0..2. Whether the request could be sent is
                // reported in a message over the shop.
                if (Loader2.isAvailable(ad.code - 155)) {
                  if (GameData.current.startPurchase(ad.code - 155 + 0)) {
                    MenuScreen menuScreen = message(Texts.get("siRqstPrchsSent"), 135);
                    menuScreen.parent = this.parent;
                    menuScreen.show();
                    purchaseMade = true;
                    track("Покупка внутриигровой валюты", Game.current.failOnDeath ? "/Camp/add_money" : "/Survival/add_money");
                    break;
                  }
                  MenuScreen menuScreen = message(Texts.get("siErrPrchsFail"), 135);
                  menuScreen.parent = this.parent;
                  menuScreen.show();
                }
                break;
              case 158:
                GameData.current.startPurchase(-2);
                break;
              case 159:
                // While purchasable the button requests the remove-ad product (12). After the
                // countdown it closes the banner.
                if (adActive) {
                  if (adPurchasable) {
                    if (GameData.current.startPurchase(12)) {
                      message(Texts.get("siRqstPrchsSent"), 135).show();
                    }
                    return;
                  }
                  BannerHooks.onClosed();
                  adActive = false;
                }
                return;
              case 196:
                // The name is accepted only if it is unique, not empty and not all spaces. A first
                // profile leads to the main menu, any later one to the profile list.
                if (!com.jalrorel.sdk.android.SlotManager.containsName(playerName)) {
                  boolean blank = true;
                  for (int c = 0; c < playerName.length(); c++) {
                    if (playerName.charAt(c) != ' ') {
                      blank = false;
                      break;
                    }
                  }
                  if (!playerName.equals("") && !blank) {
                    com.jalrorel.sdk.android.SlotManager.addSlot(playerName);
                    if (!isGuest) {
                      profileList().show();
                      break;
                    }
                    mainMenu().show();
                  }
                  break;
                }
                message(Texts.get("siPrflExist"), 135).show();
                break;
              case 197:
                // Space obeys the same 20-character limit as letters.
                if (playerName.length() < 20) {
                  playerName = playerName + " ";
                }
                break;
              case 198:
                if (playerName.length() > 0) {
                  playerName = playerName.substring(0, playerName.length() - 1);
                }
                break;
              case 208:
                if (purchaseMade) {
                  track("Результативный вход в VIP-магазин, уровень ", "/VIPshop/level" + levelId());
                }
                purchaseMade = false;
                pauseMenu().show();
                break;
              case 209:
              case 210:
              case 211:
              case 212:
              case 213:
              case 214:
              case 215:
              case 216:
                selectedVip = ad.code;
                break;
              case 217: {
                // sqBuyVip is split at '%', and its middle part is replaced by the item name, so
                // the text needs two '%'.
                int index = selectedVip - 209;
                String[] parts = Texts.split(Texts.get("sqBuyVip"), '%');
                parts[1] = Texts.get(vipNameKeys[index]);
                confirm(parts[0] + parts[1] + parts[2], 218, 219).show();
                break;
              }
              case 218: {
                // VIP item n (selectedVip - 209) is store product n + 3, the same numbering
                // vipShop uses to check availability.
                if (GameData.current.startPurchase(selectedVip - 209 + 3)) {
                  purchaseMade = true;
                  MenuScreen menuScreen = message(Texts.get("siRqstPrchsSent"), 135);
                  menuScreen.parent = this.parent;
                  menuScreen.show();
                  if (Game.current.failOnDeath) {
                    switch (selectedVip) {
                      case 209:
                        track("Купили VIP-бонус", "/Camp/BuybonusVIPTotal");
                        break;
                      case 210:
                        track("Купили VIP-бонус", "/Camp/BuybonusVIPSpeed");
                        break;
                      case 211:
                        track("Купили VIP-бонус", "/Camp/BuybonusVIPTouch");
                        break;
                      case 212:
                        track("Купили VIP-бонус", "/Camp/BuybonusVIPFreeze");
                        break;
                      case 213:
                        track("Купили VIP-бонус", "/Camp/BuybonusVIPSlow");
                        break;
                      case 214:
                        track("Купили VIP-бонус", "/Camp/BuybonusVIPLife");
                        break;
                      case 215:
                        track("Купили VIP-бонус", "/Camp/BuybonusVIPPack");
                        break;
                      case 216:
                        track("Купили VIP-бонус", "/Camp/BuybonusVIPGod");
                        break;
                      default:
                        break;
                    }
                  }
                  break;
                }
                MenuScreen menuScreen = message(Texts.get("siErrPrchsFail"), 135);
                menuScreen.parent = this.parent;
                menuScreen.show();
                break;
              }
              case 219:
                this.parent.show();
                break;
              case 220:
                storyScreen(storyIndex + 1).show();
                break;
              case 224:
                AdLoader.click(0);
                break;
              case 225:
                languageMenu(this).show();
                break;
              case 226:
              case 227:
              case 228:
              case 229:
              case 230:
              case 231:
              case 232:
              case 233:
                // Language codes 226..233 select languages 0..7. Without a parent this is the
                // first start, which goes on to the sound question.
                LocalizedStrings.setLanguage(ad.code - 226);
                Texts.loadTexts();
                if (this.parent != null) {
                  mainMenu().show();
                  break;
                }
                soundQuestion().show();
                break;
              case 240:
                // Online state 1 submits the score and waits on the sending screen (mode 2).
                // States 0 and 2 open the scores page in a browser and exit if it opened. Any
                // other state does nothing.
                if (Account.isOnlineEnabled()) {
                  if (Account.getOnlineState() != 0 && Account.getOnlineState() != 2) {
                    if (Account.getOnlineState() == 1) {
                      pendingDelay = 3;
                      pendingMode = 2;
                      GameData.current.submitScore("campaign", GameData.current.totalScore);
                      MenuScreen menuScreen = sendingScreen();
                      menuScreen.parent = this;
                      menuScreen.show();
                      return;
                    }
                    break;
                  }
                  if (PlatformServices.openUrl(GameData.current.scoresUrl("campaign", 0, 2, 1, 1))) {
                    Main.instance.exit(false);
                  }
                  return;
                }
                break;
              case 241:
                confirm(Texts.get("sqSyncAch"), 242, 129).show();
                return;
              case 242: {
                pendingDelay = 3;
                pendingMode = 3;
                MenuScreen menuScreen = sendingScreen();
                menuScreen.parent = this.parent;
                menuScreen.show();
                return;
              }
              case 243: {
                // Submits the score, then shows the sending screen. pendingMode and pendingDelay
                // were set by code 26 or 75 before they asked.
                GameData.current.submitScore("campaign", GameData.current.totalScore);
                MenuScreen menuScreen = sendingScreen();
                menuScreen.parent = this.parent;
                menuScreen.show();
                break;
              }
              case 245:
                this.parent.show();
                currentScreen = 7;
                // Shows the survival menu again first, so the purchase message sits on top of it.
                if (GameData.current.startPurchase(11)) {
                  MenuScreen menuScreen = message(Texts.get("siRqstPrchsSent"), 135);
                  menuScreen.parent = this.parent;
                  menuScreen.show();
                  track("Разблокировка уровней Выживания", "/unlock_survival");
                }
                return;
              case 246:
                confirm(LocalizedStrings.getString("SURVUNLOCK1"), 245, 129).show();
                break;
              case 247: {
                String url = GameData.current.supportUrl();
                if (url != null) {
                  PlatformServices.openUrl(url);
                  Main.instance.exit(true);
                  return;
                }
                supportAvailable = false;
                break;
              }
              case 248:
                if (linkParams[3] != null)
                  PlatformServices.openUrl(linkParams[3]);
                Main.instance.exit(true);
                return;
              case 249:
                try {
                  com.jalrorel.sdk.android.Assets.send(linkParams[1], linkParams[2]);
                } catch (Exception ex) {
                  System.out.println("Error!!! Defence!!!");
                }
                if (linkParams[3] != null)
                  PlatformServices.openUrl(linkParams[3]);
                Main.instance.exit(true);
                return;
              case 250: {
                // Cycles story pages 0..4 and swaps widget 1 of the stored story screen.
                if (++storyPage > 4)
                  storyPage = 0;
                String text = Texts.get("sh" + storyPage);
                UiElement page = UiElement.storyText(0, contentY, screenWidth, contentHeight, text, 3, 0);
                tutorialScreen.widgets.setElementAt(page, 1);
                tutorialScreen.show();
                break;
              }
              case 256:
                // Steps through tt1..tt51, rebuilding widget 0 with the same fit test as
                // createMessage. After the last text the main menu opens.
                if (tutorialIndex < 51) {
                  tutorialIndex++;
                  String text = Texts.get("tt" + tutorialIndex);
                  final int frameWidth = Sprites.width(22, 0);
                  final int frameHeight = Sprites.height(22, 0);
                  final int x = tutorialScreen.screenWidth - frameWidth >> 1;
                  final int y = tutorialScreen.screenHeight - frameHeight >> 1;
                  final int border = Sprites.width(21, 3);
                  final int buttonHeight = Sprites.height(3, 0);
                  UiElement page = Main.largeFont.drawWrappedText(null, text, 0, x + border, y + border, frameWidth - (border << 1), frameHeight - (border << 1) - buttonHeight,
                      0) <= frameHeight - (border << 1) - buttonHeight
                      ? UiElement.textBox(x + border, y + border, frameWidth - (border << 1), frameHeight - (border << 1) - buttonHeight, text, 3, 0)
                      : UiElement.scrollText(x + border, y + border, frameWidth - (border << 1), frameHeight - (border << 1) - buttonHeight, text, 3, 0);
                  tutorialScreen.widgets.setElementAt(page, 0);
                  tutorialScreen.show();
                  break;
                }
                mainMenu().show();
                break;
              case 65530: {
                GameData data = GameData.current;
                int value = data.money + 10000;
                data.money = value;
                // Cheat money goes to the profile and, during a level, to the level too. The
                // message then shows the level's money plus coins.
                if (Game.current != null) {
                  int levelMoney = Game.current.money += 10000;
                  value = Game.current.coins + levelMoney;
                }
                message("!!! Добавлена сумма 10000$ на ваш игровой счёт.\nТеперь на вашем счёте "
                    + value + "$!!!", 135).show();
                break;
              }
              case 65531: {
                GameData data = GameData.current;
                int value = data.money + 5000;
                data.money = value;
                if (Game.current != null) {
                  int levelMoney = Game.current.money += 5000;
                  value = Game.current.coins + levelMoney;
                }
                message("!!! Добавлена сумма 5000$ на ваш игровой счёт.\nТеперь на вашем счёте "
                    + value + "$!!!", 135).show();
                break;
              }
              case 65532: {
                GameData data = GameData.current;
                int value = data.money + 1000;
                data.money = value;
                if (Game.current != null) {
                  int levelMoney = Game.current.money += 1000;
                  value = Game.current.coins + levelMoney;
                }
                message("!!! Добавлена сумма 1000$ на ваш игровой счёт.\nТеперь на вашем счёте "
                    + value + "$!!!", 135).show();
                break;
              }
              case 65533:
                GameData.current.maxWorld = 4;
                GameData.current.maxLevel = 0;
                message("!!! Все уровни разблокированы.", 135).show();
                break;
              case 65534:
                GameData.current.maxWorld = 0;
                GameData.current.maxLevel = 0;
                message("!!! Все уровни заблокированы.", 135).show();
                break;
              case 65535:
                // From campaign results (13) the stats screen continues with 75, and from other
                // screens it retries with 74.
                if (screenId == 13) {
                  statsScreen(false).show();
                  break;
                }
                statsScreen(true).show();
                break;
              default:
                // Level buttons 43..62 pick levels 0..19 of the current world. Level 0 of a new
                // frontier world shows the story first.
                if (ad.code >= 43 && ad.code <= 62) {
                  GameData.current.level = ad.code - 43;
                  if ((GameData.current.level == 0) && (GameData.current.maxLevel == GameData.current.level) && (GameData.current.maxWorld == GameData.current.world))
                    storyScreen(0).show();
                  else
                    levelIntro().show();
                }
                // Keys 160..195 append their charset character while the name is shorter than 20.
                if (ad.code >= 160 && ad.code <= 195 && playerName.length() < 20)
                  playerName = playerName + charset.charAt(ad.code - 160);
                break;
            }
          }
        }
      }
    }
  }

  @Override
  public void drawVisible(AbstractGraphics gfx) {
    // Centres the screen in the canvas and translates the graphics so widget coordinates stay
    // screen-local.
    originX = GameCanvasLoop.getInstance().getScreenWidth() - screenWidth >> 1;
    originY = GameCanvasLoop.getInstance().getScreenHeight() - screenHeight >> 1;
    gfx.translate(originX - gfx.getTranslateX(), originY - gfx.getTranslateY());
    // paint background just before drawing widgets
    if (background != null)
      background.render(gfx, screenWidth >> 1, screenHeight >> 1, 3);

    if (screenId == 48)
      drawShop(gfx);

    if (screenId == 20)
      Achievements.draw(gfx);

    // Dialogs draw the game during the tutorial, otherwise their parent. Over the results screens
    // a tiled overlay dims the parent. The frame is redrawn each frame, which also resets the
    // content rectangle to the dialog's inside.
    if (screenId == 35 || screenId == 36 || screenId == 51) {
      if (GameData.current.tutorialStep != -1) {
        Game.current.drawVisible(gfx);
      } else {
        this.parent.drawVisible(gfx);
        if (this.parent instanceof MenuScreen && (((MenuScreen) this.parent).screenId == 13 || ((MenuScreen) this.parent).screenId == 21)) {
          int tileHeight = Sprites.height(6145, 0);
          int tileWidth = Sprites.width(6145, 0);
          for (int y = 0; y < screenHeight; y += tileHeight) {
            for (int x = 0; x < screenWidth; x += tileWidth) {
              Sprites.draw(gfx, x, y, 6145, 0);
            }
          }
        }
      }

      drawDialogFrame(gfx, screenWidth, screenHeight);
      if (GameData.current.tutorialStep != -1) {
        drawTutorialPointer(gfx);
      }
    }

    if (screenId == 34) {
      int x = screenWidth - Main.largeFont.stringWidth(playerName) >> 1;
      // Bit 0x200 of the clock flips every 512 ms and blinks the cursor.
      String s = playerName + (((System.currentTimeMillis() & 0x200L) != 0L) ? "_" : "");
      Main.largeFont.drawString(gfx, s, x, nameTextY, 2);
    }
    String[] profileNames;
    int barHeight;
    int barWidth;
    if (screenId == 33) {
      barWidth = Sprites.width(2, 0);
      barHeight = Sprites.height(2, 0);
      profileNames = com.jalrorel.sdk.android.SlotManager.getNames();
    } else {
      profileNames = null;
      barHeight = 0;
      barWidth = 0;
    }

    if (screenId == 18) {
      // While rankFlash is zero or above, the rank shows only in the later part of each 300 ms
      // cycle. Once the count is spent it stays visible.
      if (rankFlash < 0 || (System.currentTimeMillis() % 300L) > 150L) {
        int[] rect = Sprites.bounds(5120, rankIndex);
        Sprites.draw(gfx, screenWidth >> 1, contentY + contentHeight - rect[3] - rect[1], 5120, rankIndex);
      }
      rankFlash--;
    }

    if (screenId == 49) {
      int index = selectedVip - 209;
      Main.mediumFont.drawWrappedText(gfx, Texts.get(weaponImageKeys[index]), 0, vipTextX, vipTextY, vipTextWidth, vipTextHeight, 2);
    }

    // Money overlay: the shop is drawn and dimmed, then the badges and the balance are drawn again
    // above the dimming so they stay readable.
    if (screenId == 37) {
      this.parent.drawVisible(gfx);
      int tileHeight = Sprites.height(6145, 0);
      int tileWidth = Sprites.width(6145, 0);
      for (int y = 0; y < screenHeight; y += tileHeight) {
        for (int x = 0; x < screenWidth; x += tileWidth)
          Sprites.draw(gfx, x, y, 6145, 0);
      }
      Sprites.draw(gfx, moneyBadgeX, moneyBadgeY, 6157, 0);
      Sprites.draw(gfx, invBadgeX, invBadgeY, 6155, 0);
      Main.largeFont.drawString(gfx, money + "$", moneyX, moneyY, 3);
    }
    if (widgets != null) {
      int size = widgets.size();
      for (int i = 0; i < size; i++) {
        UiElement ad = (UiElement) widgets.elementAt(i);
        // With the ad inactive, drawing stops at the first code-159 widget, and every widget after
        // it in the list is skipped too.
        if (ad.code == 159 && !adActive)
          break;

        // Profile rows are drawn here as a full-width bar and a name. Frame 1 marks the active
        // slot.
        if (screenId == 33 && ad.code >= 114 && ad.code <= 118) {
          int index = ad.code - 114;
          if (index < profileNames.length) {
            int marked = index == com.jalrorel.sdk.android.SlotManager.getActiveIndex() ? 1 : 0;
            for (int x = 0; x < screenWidth; x += barWidth) {
              Sprites.draw(gfx, x, ad.posY, 2, marked);
            }
            Main.largeFont.drawString(gfx, profileNames[index], screenWidth >> 3, (barHeight >> 1) + ad.posY, 2);
          }
        } else
          ad.draw(gfx);
      }
    }

    // The countdown is drawn from frames at 40 ms each. 60 frames give 2400 ms, which shows " 03".
    if (Main.hasAdMob && currentScreen == 11 && adActive && adCountdown >= 0) {
      String seconds = "" + (adCountdown * 40L % 60000L / 1000L + 1L);
      String text = " " + (seconds.length() < 2 ? "0" + seconds : seconds);
      Main.largeFont.drawString(gfx, text, screenWidth - Sprites.width(5, 0) >> 1, screenHeight - (screenHeight >> 2) - (Sprites.height(5, 0) >> 1), 36);
    }
  }

  /**
   * Overlay (screen 37) over the shop with up to three money products at a quarter, a half and
   * three quarters of the width. It sits on the row of the shop's add-money button, so openShop
   * must have run first. Back (154) returns to the shop.
   */
  public MenuScreen moneyShop() {
    MenuScreen menuScreen = new MenuScreen(this);
    menuScreen.screenId = 37;
    currentScreen = 37;
    menuScreen.widgets = new Vector<>();
    int penX = menuScreen.screenWidth >> 2;
    int penY = addMoneyY;
    int width = Sprites.width(6144, 0);
    if (Loader2.isAvailable(0)) {
      menuScreen.widgets.addElement(UiElement.button(penX - (width >> 1), penY - (width >> 1), 20, 6148, null, 155));
      menuScreen.widgets.addElement(UiElement.textBox(penX - (width >> 1), penY - (width >> 1), width, width, "+1000$", 3, 0));
    }
    penX += (menuScreen.screenWidth >> 2);
    width = Sprites.width(6144, 1);
    if (Loader2.isAvailable(1)) {
      menuScreen.widgets.addElement(UiElement.image(penX - (width >> 1), penY - (width >> 1), 20, 6144, 3));
      final int[] labelRect = Sprites.bounds(6144, 3);
      menuScreen.widgets.addElement(UiElement.scrollText(penX - (width >> 1) + labelRect[0], penY - (width >> 1) + labelRect[1], labelRect[2], labelRect[3], "30% Free", 3, 0));
      menuScreen.widgets.addElement(UiElement.button(penX - (width >> 1), penY - (width >> 1), 20, 6147, null, 156));
      menuScreen.widgets.addElement(UiElement.textBox(penX - (width >> 1), penY - (width >> 1), width, width, "+5000$", 3, 0));
    }
    penX += (menuScreen.screenWidth >> 2);
    width = Sprites.width(6144, 2);
    if (Loader2.isAvailable(2)) {
      menuScreen.widgets.addElement(UiElement.image(penX - (width >> 1), penY - (width >> 1), 20, 6144, 4));
      final int[] labelRect = Sprites.bounds(6144, 4);
      menuScreen.widgets.addElement(UiElement.scrollText(penX - (width >> 1) + labelRect[0], penY - (width >> 1) + labelRect[1], labelRect[2], labelRect[3], "50% Free", 3, 0));
      menuScreen.widgets.addElement(UiElement.button(penX - (width >> 1), penY - (width >> 1), 20, 6146, null, 157));
      menuScreen.widgets.addElement(UiElement.textBox(penX - (width >> 1), penY - (width >> 1), width, width, "+25000$", 3, 0));
    }
    menuScreen.widgets.addElement(UiElement.button(menuScreen.screenWidth, menuScreen.screenHeight, 40, 3, "skBack", 154));
    // An extra button (code 158) appears only in AppCache mode 1 on non-premium builds when
    // product -2 is on sale.
    if (AppCache.getMode() == 1 && !LocalizedStrings.getBoolean("PREMIUM", true) && Loader2.isAvailable(-2)) {
      menuScreen.widgets.addElement(UiElement.button(2, 2, 20, 6149, null, 158));
    }
    return menuScreen;
  }
}
