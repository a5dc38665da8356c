/*
 * Runs a fixed-pace game loop on a canvas and routes input to whichever Screen is current. Key and
 * pointer callbacks first offer each event to AppCache, then record it in a 100-slot event queue
 * and update shared static flags and point histories. updateFrame later swaps in any pending
 * screen, replays the queued events to the current screen in arrival order, advances it by the
 * elapsed time and sleeps to keep passes about 40 ms apart. paint draws the current screen and
 * then AppCache, and a static clip stack lets drawing code save and restore clip rectangles.
 * Almost all state is static and shared with the instance the static initializer creates.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;
import com.jalrorel.sdk.android.AppCache;
import com.jalrorel.sdk.android.Assets;
import com.jalrorel.sdk.android.TouchPointer;

import java.util.Random;
import java.util.Vector;

public class GameCanvasLoop extends GameCanvas implements Runnable {

    /**
     * currentScreen receives the replayed events and the per-frame update; a screen put in
     * pendingScreen is only installed at the start of the next updateFrame pass, so a switch
     * requested mid-frame takes effect between frames.
     */
    private static Screen currentScreen;
    private static Screen pendingScreen;
    /**
     * Number of filled eventQueue slots; events arriving once it reaches 100 are dropped until
     * updateFrame drains the queue back to 0.
     */
    private static int eventCount;
    /**
     * Number of clips saved on clipStack; paint resets it to 0 before each screen draw.
     */
    private static int clipDepth;
    static GameCanvasLoop instance;
    /**
     * Rolling mix of pressed key codes, updated in onKeyPressed.
     */
    public static int inputHash;
    /**
     * lastFrameTime and previousFrameTime are stamped at the end of two successive updateFrame
     * passes; their difference is the elapsed time handed to the screen.
     */
    static long lastFrameTime;
    static long previousFrameTime;
    static int lastKeyCode;
    static int frameCounter;
    static long frameDuration;
    static long lastTickTime;
    static long currentTickTime;
    public static Random random;
    // Queued input events: {type, key code or x, y}
    private static int[][] eventQueue;
    static boolean fireKeyDown;
    static boolean backKeyDown;
    static boolean hashKeyDown;
    /**
     * pointerHistory holds the last press point and tapHistory the last press or drag point, both
     * cleared on release; dragHistory holds the last release point. Points are in queue
     * coordinates.
     */
    static Vector pointerHistory;
    static Vector dragHistory;
    static Vector tapHistory;
    static boolean longPressed;
    static boolean pointerDown;
    static boolean pointerReleased;
    /**
     * Set by the constructor; while false, paint only fills the screen black.
     */
    private boolean initialized = false;
    private static int animationFrame;
    /**
     * Read once at class load; when true, the soft-key fallback in mapKeyCode swaps its two
     * results.
     */
    private static boolean isSagemPlatform = System.getProperty("microedition.platform").toLowerCase().indexOf("sagem") != -1;
    public static boolean finished;
    private static String[] spinnerChars;
    /**
     * Kind of the last TouchPointer seen; the x,y pointer handlers only feed Main.touch when it is
     * 0, so a direct call to them reuses whatever kind was last recorded.
     */
    private static int eventSource;
    /**
     * Up to 100 saved clips, each stored as {x, y, width, height}.
     */
    private static int[][] clipStack;
    /**
     * Frames counted in the current wall-clock second; previousFrameTicks keeps the count from the
     * second before.
     */
    int frameTicks;
    int previousFrameTicks;
    /**
     * Set when a pointer press is replayed and cleared on each screen switch; a release is only
     * delivered while it is set, so a new screen gets no release until it has received a press.
     */
    boolean screenChanged = false;

    /**
     * Registers itself as instance, so any later construction replaces the one made by the static
     * initializer.
     */
    public GameCanvasLoop() {
        instance = this;
        this.setFullScreen(true);
        this.initialized = true;
        finished = false;
    }

    /**
     * Only records the screen; updateFrame hides the old screen and starts this one on its next
     * pass.
     */
    public static void setPendingScreen(Screen screen) {
        pendingScreen = screen;
    }

    public static void printError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Removes every GridPoint whose col lies in [left, right) and row in [top, bottom), holding
     * the vector's lock. E.g. left 2, right 4 removes cols 2 and 3 but keeps col 4.
     */
    public static void removeHitItems(Vector vector, int left, int top, int right, int bottom) {
        synchronized (vector) {
            for (int i = 0; i < vector.size(); ++i) {
                GridPoint gridPoint = (GridPoint)vector.elementAt(i);
                if (gridPoint.col < left || gridPoint.col >= right || gridPoint.row < top || gridPoint.row >= bottom) continue;
                vector.removeElementAt(i);
                // Step back so the element that shifted into slot i is tested too; without this,
                // the second of two adjacent hits would be skipped.
                --i;
            }
            return;
        }
    }

    /**
     * Turns a negative draw into its magnitude before taking the remainder by bound. E.g. a draw
     * of -7 with bound 5 gives 7 % 5 = 2; bound 0 throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        int value = random.nextInt();
        if (value < 0) {
            value = -value;
        }
        return value % bound;
    }

    /**
     * Pushes the current clip onto clipStack; each call is meant to be paired with restoreClip,
     * and at most 100 saves can be outstanding.
     */
    public static void saveClip(AbstractGraphics graphics) {
        GameCanvasLoop.clipStack[GameCanvasLoop.clipDepth][0] = graphics.getClipX();
        GameCanvasLoop.clipStack[GameCanvasLoop.clipDepth][1] = graphics.getClipY();
        GameCanvasLoop.clipStack[GameCanvasLoop.clipDepth][2] = graphics.getClipWidth();
        GameCanvasLoop.clipStack[GameCanvasLoop.clipDepth][3] = graphics.getClipHeight();
        ++GameCanvasLoop.clipDepth;
    }

    /**
     * Uses the same half-open col/row test as removeHitItems and stops at the first match.
     */
    public static boolean containsHitItem(Vector vector, int left, int top, int right, int bottom) {
        synchronized (vector) {
            for (int i = 0; i < vector.size(); ++i) {
                GridPoint gridPoint = (GridPoint)vector.elementAt(i);
                if (gridPoint.col < left || gridPoint.col >= right || gridPoint.row < top || gridPoint.row >= bottom) continue;
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the first GridPoint, in vector order, inside the half-open rectangle, or null if
     * none is.
     */
    public static GridPoint findHitItem(Vector vector, int left, int top, int right, int bottom) {
        for (int i = 0; i < vector.size(); ++i) {
            GridPoint gridPoint = (GridPoint)vector.elementAt(i);
            if (gridPoint.col < left || gridPoint.col >= right || gridPoint.row < top || gridPoint.row >= bottom) continue;
            return gridPoint;
        }
        return null;
    }

    /**
     * Pops the last saved clip. On underflow the depth is pinned at 0 and the clip is widened to
     * start at Integer.MIN_VALUE with Integer.MAX_VALUE size, so an extra restore leaves no stale
     * clip behind.
     */
    public static void restoreClip(AbstractGraphics graphics) {
        --GameCanvasLoop.clipDepth;
        if (GameCanvasLoop.clipDepth < 0) {
            GameCanvasLoop.clipDepth = 0;
            graphics.setClip(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else {
            graphics.setClip(GameCanvasLoop.clipStack[GameCanvasLoop.clipDepth][0], GameCanvasLoop.clipStack[GameCanvasLoop.clipDepth][1], GameCanvasLoop.clipStack[GameCanvasLoop.clipDepth][2], GameCanvasLoop.clipStack[GameCanvasLoop.clipDepth][3]);
        }
    }

    /**
     * Translates a raw key code into an action number; 0 means no action. The six-digit codes and
     * the Back code 1048560 and 1048561 are handled before the platform checks.
     */
    public static int mapKeyCode(int keyCode) {
        // Stays 0 for any code no branch sets, including 1048560 and 1048561.
        int action = 0;
        switch (keyCode) {
            // Each fixed code maps straight to one action; e.g. 53 returns 10.
            case 42: {
                action = 18;
                break;
            }
            case 35: {
                action = 17;
                break;
            }
            case 49: {
                action = 6;
                break;
            }
            case 51: {
                action = 8;
                break;
            }
            case 55: {
                action = 12;
                break;
            }
            case 57: {
                action = 14;
                break;
            }
            case 48: {
                action = 5;
                break;
            }
            case 53: {
                action = 10;
                break;
            }
            case 52: {
                action = 9;
                break;
            }
            case 56: {
                action = 13;
                break;
            }
            case 54: {
                action = 11;
                break;
            }
            case 50: {
                action = 7;
                break;
            }
            case 1048560: 
            case 1048561: {
                break;
            }
            default: {
                // Codes without a fixed case pass through three stages: the soft-key platform
                // check, the value from handleKeyAction, then the two code lists.
                String platform = System.getProperty("microedition.platform");
                // Samsung and generic "j2me" platforms report the soft keys as -6 and -7
                boolean softKeyPlatform = platform.toLowerCase().indexOf("samsung") != -1 || platform.equals("j2me");
                if (softKeyPlatform && keyCode == -6) {
                    action = 15;
                    break;
                }
                if (softKeyPlatform && keyCode == -7) {
                    action = 16;
                    break;
                }
                // handleKeyAction results 6, 5, 1, 2 and 8 become actions 4, 3, 2, 1 and 19; any
                // other result, including 0 after a failure, reaches the code lists below.
                switch (GameCanvasLoop.getInstance().handleKeyAction(keyCode)) {
                    case 6: {
                        action = 4;
                        break;
                    }
                    case 5: {
                        action = 3;
                        break;
                    }
                    case 1: {
                        action = 2;
                        break;
                    }
                    case 2: {
                        action = 1;
                        break;
                    }
                    case 8: {
                        action = 19;
                        break;
                    }
                    default: {
                        // With isSagemPlatform false, codes in this list give 15 and those in the
                        // next list give 16; with it true the two results swap. E.g. -21, when
                        // handleKeyAction returns 0, gives 15, or 16 when flagged. -6 and -7 only
                        // get here on platforms that fail the soft-key check.
                        if (keyCode == -6 || keyCode == -21 || keyCode == -202 || keyCode == 57345 || keyCode == 268566528 || keyCode == 113) {
                            action = !isSagemPlatform ? 15 : 16;
                            break;
                        }
                        // A code in neither list leaves the action at 0.
                        if (keyCode != -7 && keyCode != -22 && keyCode != -203 && keyCode != 1769472 && keyCode != 57346 && keyCode != 111 && keyCode != 112) break;
                        action = isSagemPlatform ? 15 : 16;
                        break;
                    }
                }
                break;
            }
            case 789012: {
                action = 18;
                break;
            }
            case 567890: {
                action = 3;
                break;
            }
            case 345678: {
                action = 16;
                break;
            }
            case 890123: {
                action = 17;
                break;
            }
            case 901234: {
                action = 2;
                break;
            }
            case 234567: {
                action = 15;
                break;
            }
            case 678901: {
                action = 4;
                break;
            }
            case 123456: {
                action = 19;
                break;
            }
            case 456789: {
                action = 1;
                break;
            }
        }
        return action;
    }

    public static GameCanvasLoop getInstance() {
        return instance;
    }

    public static Screen getCurrentScreen() {
        return currentScreen;
    }

    public static void resetClipDepth() {
        clipDepth = 0;
    }

    /**
     * Skips the superclass lookup for code 0 and turns any Throwable it throws into 0, so
     * mapKeyCode and onKeyPressed get a number back in every case.
     */
    @Override
    public int handleKeyAction(int keyCode) {
        int action = 0;
        if (keyCode != 0) {
            try {
                action = super.handleKeyAction(keyCode);
            }
            catch (Throwable e) {
            }
        }
        return action;
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // Not called (the canvas keeps its size); it would set the long-press flag on GameState screen 14.
        if (GameCanvasLoop.getCurrentScreen() instanceof MenuScreen && ((MenuScreen)GameCanvasLoop.getCurrentScreen()).screenId == 14) {
            longPressed = true;
        }
    }

    @Override
    protected void paint(AbstractGraphics graphics) {
        // The game screen is drawn only while AppCache is not running; AppCache.paint at the end
        // runs in both cases and draws after the screen.
        if (!AppCache.isRunning()) {
            if (!this.initialized) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 1280, 800);
                return;
            }
            // Undoes any translation left by earlier drawing and clips to the full screen, so the
            // screen draws from the top-left corner.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, this.getScreenWidth(), this.getScreenHeight());
            // While Sprites.suspended is set, only a Game screen is still drawn.
            if (GameCanvasLoop.currentScreen != null && (!Sprites.suspended || GameCanvasLoop.currentScreen instanceof Game)) {
                // Resets the clip stack so unbalanced saves from an earlier frame do not carry
                // over.
                GameCanvasLoop.resetClipDepth();
                GameCanvasLoop.currentScreen.drawVisible(graphics);
            }
            // Music is paused on every such paint and resumed only while MenuScreen.currentScreen
            // is 4, followed by a 50 ms sleep.
            MenuScreen.pauseMusic();
            if (MenuScreen.currentScreen == 4) {
                MenuScreen.resumeMusic();
                Assets.sleep(50L);
            }
        }
        if (this.initialized) {
            graphics.setColor(0xFFFFFF);
            // animationFrame cycles from 0 to 7, one step per paint.
            ++animationFrame;
            if (animationFrame >= 8) {
                animationFrame = 0;
            }
        }
        AppCache.paint(graphics);
    }

    @Override
    protected void onPointerMove(TouchPointer touchPointer) {
        // Records the pointer kind first, because onPointerDragged reads eventSource to decide
        // whether Main.touch tracks the point.
        eventSource = touchPointer.kind;
        this.onPointerDragged(touchPointer.x, touchPointer.y);
    }

    @Override
    protected void onPointerDragged(int x, int y) {
        if (AppCache.handlePointer(2, x, y)) {
            return;
        }
        // Only kind 0 pointers feed Main.touch; the event is queued for the screen whatever its
        // kind. Main.touch gets state 1 on press, 2 on drag and 0 on release.
        if (eventSource == 0) {
            Main.touch.trackPointer(x, y, 2);
        }
        // The first pointer event switches the app to touch configuration; later events skip this.
        if (!Main.isTouchScreen) {
            ScreenSetup.configureForScreen();
            Main.isTouchScreen = true;
        }
        // Type 4 is a drag. When the queue is full the event is dropped, but the AppCache and
        // Main.touch steps above have already run.
        if (eventCount < 100) {
            eventQueue[eventCount][0] = 4;
            // Landscape swaps the axes: with canvas width 800, a touch at (100, 50) is queued as
            // (50, 700). isLandscape here returns false, so the else branch runs unless a subclass
            // overrides it.
            if (this.isLandscape()) {
                eventQueue[eventCount][1] = y;
                eventQueue[eventCount][2] = super.getCanvasWidth() - x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            // tapHistory keeps only the newest drag point.
            tapHistory.removeAllElements();
            tapHistory.addElement(new GridPoint(eventQueue[eventCount][1], eventQueue[eventCount][2]));
            ++eventCount;
        }
    }

    @Override
    protected void onPointerDown(TouchPointer touchPointer) {
        eventSource = touchPointer.kind;
        this.onPointerPressed(touchPointer.x, touchPointer.y);
    }

    @Override
    protected void onKeyPressed(int keyCode) {
        if (AppCache.handleKey(0, keyCode)) {
            return;
        }
        // Precedence makes this ((inputHash >> 24) ^ keyCode) | (inputHash << 8): the old value
        // moves left a byte and the key is mixed into the low bits. Starting from 0, key 53 gives
        // 53, then key 50 gives 13568 | 50 = 13618.
        inputHash = inputHash >> 24 ^ keyCode | inputHash << 8;
        if (eventCount < 100) {
            // Type 1 is a key press, with the code in slot 1 and slot 2 unused.
            eventQueue[eventCount][0] = 1;
            eventQueue[eventCount][1] = keyCode;
            ++eventCount;
        }
        GameCanvasLoop.lastKeyCode = keyCode;
        // These flags hold only while the key is down; onKeyReleased clears all three when any key
        // is released.
        backKeyDown = keyCode == 1048560;
        hashKeyDown = keyCode == 1048561;
        fireKeyDown = this.handleKeyAction(keyCode) == 8;
    }

    @Override
    protected void onPointerPressed(int x, int y) {
        if (AppCache.handlePointer(0, x, y)) {
            return;
        }
        if (eventSource == 0) {
            Main.touch.trackPointer(x, y, 1);
            Main.touch.startPointer(x, y);
        }
        if (!Main.isTouchScreen) {
            ScreenSetup.configureForScreen();
            Main.isTouchScreen = true;
        }
        if (eventCount < 100) {
            // Type 2 is a press; it resets tapHistory and pointerHistory to this single point.
            eventQueue[eventCount][0] = 2;
            if (this.isLandscape()) {
                eventQueue[eventCount][1] = y;
                eventQueue[eventCount][2] = super.getCanvasWidth() - x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            tapHistory.removeAllElements();
            tapHistory.addElement(new GridPoint(eventQueue[eventCount][1], eventQueue[eventCount][2]));
            pointerHistory.removeAllElements();
            pointerHistory.addElement(new GridPoint(eventQueue[eventCount][1], eventQueue[eventCount][2]));
            ++eventCount;
        }
        pointerDown = false;
        pointerReleased = true;
    }

    @Override
    protected void onPointerUp(TouchPointer touchPointer) {
        eventSource = touchPointer.kind;
        this.onPointerReleased(touchPointer.x, touchPointer.y);
    }

    @Override
    protected void onKeyReleased(int keyCode) {
        if (AppCache.handleKey(1, keyCode)) {
            return;
        }
        // Type 0 is a key release.
        if (eventCount < 100) {
            eventQueue[eventCount][0] = 0;
            eventQueue[eventCount][1] = keyCode;
            ++eventCount;
        }
        // Cleared on any release, even if another key is still held.
        GameCanvasLoop.lastKeyCode = 0;
        fireKeyDown = false;
        hashKeyDown = false;
        backKeyDown = false;
    }

    @Override
    protected void onPointerReleased(int x, int y) {
        if (AppCache.handlePointer(1, x, y)) {
            return;
        }
        if (eventSource == 0) {
            Main.touch.trackPointer(x, y, 0);
        }
        if (!Main.isTouchScreen) {
            ScreenSetup.configureForScreen();
            Main.isTouchScreen = true;
        }
        if (eventCount < 100) {
            // Type 3 is a release; it clears tapHistory and pointerHistory and leaves dragHistory
            // holding just this point.
            eventQueue[eventCount][0] = 3;
            if (this.isLandscape()) {
                eventQueue[eventCount][1] = y;
                eventQueue[eventCount][2] = super.getCanvasWidth() - x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            tapHistory.removeAllElements();
            pointerHistory.removeAllElements();
            dragHistory.removeAllElements();
            dragHistory.addElement(new GridPoint(eventQueue[eventCount][1], eventQueue[eventCount][2]));
            ++eventCount;
        }
        pointerDown = true;
    }

    @Override
    protected void onPause() {
        // Sounds stop on every pause, but the pause menu opens only while a Game is the current
        // screen.
        Main.stopSounds();
        if (GameCanvasLoop.getCurrentScreen() instanceof Game) {
            MenuScreen.pauseMenu().show();
        }
    }

    @Override
    protected void onScreenShown() {
        Screen screen = GameCanvasLoop.getCurrentScreen();
        if (screen != null) {
            System.out.println("  size: " + screen.getScreenWidth() + 'x' + screen.getScreenHeight());
        }
        // Menu ids in the first list start sound 39 and id 48 starts sound 46, each with the flag
        // true; other ids and non-menu screens play nothing.
        if (GameCanvasLoop.getCurrentScreen() instanceof MenuScreen) {
            switch (((MenuScreen)GameCanvasLoop.getCurrentScreen()).screenId) {
                case 4: 
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 9: 
                case 10: 
                case 15: 
                case 16: 
                case 17: 
                case 18: 
                case 19: 
                case 20: 
                case 22: 
                case 32: 
                case 33: 
                case 34: {
                    Main.playSound(39, true);
                    break;
                }
                case 48: {
                    Main.playSound(46, true);
                }
            }
        }
    }

    /**
     * Fixed to false here, so the coordinate swaps in the pointer handlers and screen-size getters
     * stay inactive unless a subclass overrides this.
     */
    public boolean isLandscape() {
        return false;
    }

    public void updateFrame() {
        // While AppCache.tick returns true, a pass only sleeps 5 ms, with no screen work and no 40
        // ms pacing.
        if (AppCache.tick()) {
            Main.sleep(5);
            return;
        }
        if (!Sprites.suspended) {
            try {
                // A pending switch runs in this order: hide the old screen, clear lastKeyCode,
                // start the new one, then publish it. Queued events are discarded, so input aimed
                // at the old screen never reaches the new one.
                if (pendingScreen != null) {
                    if (GameCanvasLoop.currentScreen != null) {
                        GameCanvasLoop.currentScreen.onHide();
                    }
                    GameCanvasLoop.lastKeyCode = 0;
                    pendingScreen.onStart();
                    currentScreen = pendingScreen;
                    pendingScreen = null;
                    eventCount = 0;
                    this.screenChanged = false;
                }
                if (GameCanvasLoop.currentScreen != null) {
                    // Events replay in arrival order; types 0 to 4 go to the key release, key
                    // press, pointer press, pointer release and drag handlers.
                    for (int i = 0; i < eventCount && GameCanvasLoop.currentScreen != null; ++i) {
                        switch (eventQueue[i][0]) {
                            case 0: {
                                currentScreen.onKeyReleased(eventQueue[i][1]);
                                continue;
                            }
                            case 1: {
                                currentScreen.onKey(eventQueue[i][1]);
                                continue;
                            }
                            case 2: {
                                this.screenChanged = true;
                                currentScreen.onPointer(eventQueue[i][1], eventQueue[i][2]);
                                continue;
                            }
                            case 3: {
                                if (this.screenChanged) {
                                    currentScreen.onPointerReleased(eventQueue[i][1], eventQueue[i][2]);
                                }
                                continue;
                            }
                            case 4: {
                                currentScreen.onPointerDragged(eventQueue[i][1], eventQueue[i][2]);
                                continue;
                            }
                        }
                    }
                    eventCount = 0;
                }
                if (!Sprites.suspended && pendingScreen == null && GameCanvasLoop.currentScreen != null) {
                    // A new wall-clock second began between the two stamps, so previousFrameTicks
                    // takes the finished count. E.g. stamps 4990 and 5030 fall in seconds 4 and 5,
                    // so the count rolls over.
                    if (previousFrameTime / 1000L != lastFrameTime / 1000L) {
                        previousFrameTicks = frameTicks;
                        frameTicks = 0;
                    }
                    ++frameTicks;
                    // Elapsed time is capped at 100 ms so a long stall advances the screen at most
                    // one large step, e.g. a 350 ms gap advances it by 100.
                    int elapsed = Math.min(100, (int)(lastFrameTime - previousFrameTime));
                    Main.touch.update();
                    prepareFrame();
                    processInput();
                    Thread.yield();
                    GameCanvasLoop.currentScreen.update(elapsed);
                }
                // Stamped after the update, so the elapsed value used on the next pass is the time
                // between the ends of the two previous passes.
                previousFrameTime = lastFrameTime;
                lastFrameTime = System.currentTimeMillis();
            }
            catch (Throwable throwable) {
                // A failure anywhere in the pass is printed, and the loop goes on with the next
                // pass.
                throwable.printStackTrace();
                GameCanvasLoop.printError(new Exception(throwable.toString() + "\nrun"));
            }
        }
        // Pacing: a pass that took 15 ms sleeps 25 ms, keeping passes about 40 ms apart; a pass of
        // 40 ms or more only yields.
        currentTickTime = System.currentTimeMillis();
        frameDuration = currentTickTime - lastTickTime;
        if (frameDuration < 40L) {
            try {
                Thread.sleep(40L - frameDuration);
            }
            catch (InterruptedException interruptedException) {
            }
        } else {
            Thread.yield();
        }
        // Stamped after the sleep, so the next frameDuration measures only the work of the next
        // pass.
        lastTickTime = System.currentTimeMillis();
    }

    public int getScreenWidth() {
        // In landscape the canvas axes swap, matching the rotated coordinates that the pointer
        // handlers queue.
        return this.isLandscape() ? super.getCanvasHeight() : super.getCanvasWidth();
    }

    public int getScreenHeight() {
        return this.isLandscape() ? super.getCanvasWidth() : super.getCanvasHeight();
    }

    @Override
    public void run() {
        // Both frame stamps start equal, so the first elapsed value is 0.
        lastFrameTime = previousFrameTime = System.currentTimeMillis();
        Main.startTime = System.currentTimeMillis();
        this.initCanvas();
        // Loops until finished is set, then asks Main.instance to destroy the app.
        while (!finished) {
            this.updateFrame();
        }
        Main.instance.destroyApp(false);
    }

    static {
        // Static initializers run in textual order: isSagemPlatform is read first, then this
        // constructs the instance before the queues and stacks below exist, so the constructor
        // must not use them.
        new GameCanvasLoop();
        finished = false;
        animationFrame = 0;
        spinnerChars = new String[]{"\\", "|", "/", "-"};
        frameCounter = 0;
        frameDuration = 0L;
        lastTickTime = System.currentTimeMillis();
        currentTickTime = lastTickTime;
        // Seeded from the clock, so randomInt sequences differ between runs.
        random = new Random(System.currentTimeMillis());
        // All 100 slots are allocated once here and overwritten in place, so queuing an event
        // allocates no array.
        eventQueue = new int[100][];
        for (int i = 0; i < 100; ++i) {
            GameCanvasLoop.eventQueue[i] = new int[3];
        }
        fireKeyDown = false;
        backKeyDown = false;
        hashKeyDown = false;
        pointerHistory = new Vector();
        dragHistory = new Vector();
        tapHistory = new Vector();
        longPressed = false;
        pointerDown = false;
        pointerReleased = true;
        eventSource = 0;
        clipStack = new int[100][4];
    }
}
