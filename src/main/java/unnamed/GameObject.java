/*
 * Base of every world object: it holds a position in world units, moves it each update by velocity
 * or by a timed glide toward a target, draws its renderer at the pixel position, and links into
 * circular doubly linked lists. Lists are headed by no-arg objects in world.nodes, which
 * checkCollisions walks to find overlapping objects. Timed glides and delays are measured on
 * world.clock, so world must be set before moveTo, setDelay or update is called. update only marks
 * objects dead; removing them is left to whoever walks the lists.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

/**
 * Objects form circular doubly linked lists, and a lone object links to itself. The no-arg
 * constructor builds a list head with role MIN_VALUE.
 */
public class GameObject {
    /** -1 a bomb, 1 the player, 2 an enemy, 3 an ally. */
    int role;
    GameObject prev;
    GameObject next;
    boolean dead;
    int posX;
    int posY;
    protected boolean gravityEnabled;
    int startTime;
    int moveDuration;
    int delayUntil;
    Screen world;
    SpriteNode renderer;
    int velX;
    int velY;
    int prevX;
    int prevY;
    int moveStartX;
    int moveStartY;
    int targetX;
    int targetY;
    
    public GameObject() {
        role = Integer.MIN_VALUE;
        next = (prev = this);
    }
    
    public GameObject(final int x, final int y, final int role, final SpriteNode renderer) {
        this.posX = x;
        this.posY = y;
        this.role = role;
        this.renderer = renderer;
        next = this;
        prev = this;
    }
    
    public GameObject(final int x, final int y, final int role, final SpriteNode renderer, final boolean gravityEnabled) {
        this.posX = x;
        this.posY = y;
        this.role = role;
        this.renderer = renderer;
        this.gravityEnabled = gravityEnabled;
        this.next = this;
        this.prev = this;
    }
    
    /**
     * velX and velY are units per second: velX 300 over a 16 ms frame moves 300 * 16 / 1000 = 4
     * units, and integer division drops any remainder, so slow speeds on short frames can move 0.
     * prevX and prevY keep the position from before this step.
     */
    public void update(final int elapsed) {
        prevX = posX;
        prevY = posY;
        posX += velX * elapsed / 1000;
        posY += velY * elapsed / 1000;
        renderer.shift(elapsed);
        if (moveDuration != 0) {
            // The timing for moveTo and setDelay is measured in world.clock, not in elapsed
            // time.
            final int tick = world.clock - startTime;
            // On reaching the duration the object snaps to the target and moveDuration returns to
            // 0, which ends the glide; while it runs, the interpolated position overrides any
            // velocity step made above.
            if (tick >= moveDuration) {
                moveDuration = 0;
                posX = targetX;
                posY = targetY;
            }
            else {
                // Linear interpolation: from 0 toward 100 over 500 clock ticks, tick 250 gives 0 +
                // 100 * 250 / 500 = 50.
                posX = moveStartX + (targetX - moveStartX) * tick / moveDuration;
                posY = moveStartY + tick * (targetY - moveStartY) / moveDuration;
            }
        }
        // delayUntil 0 means no delay is set, and the test is strict, so the object dies on the
        // first update after the clock passes it. With gravityEnabled the object lives for exactly
        // one pass of its animation.
        if ((delayUntil < world.clock && delayUntil != 0) || (gravityEnabled && renderer.getLoopCount() > 0)) {
            this.markDead();
        }
    }
    
    public void draw(final AbstractGraphics abstractGraphics) {
        renderer.render(abstractGraphics, Screen.toPixels(posX), Screen.toPixels(posY), 36);
    }
    
    public void setRenderer(final SpriteNode renderer) {
        this.renderer = renderer;
    }
    
    /**
     * Splices this object in right after the given one by rewriting both neighbours' links; its
     * own old neighbours are not touched. onSpawn runs only after the links are in place.
     */
    public final void insertAfter(final GameObject gameObject) {
        next = gameObject.next;
        prev = gameObject;
        this.prev.next = this;
        this.next.prev = this;
        this.onSpawn();
    }
    
    /**
     * A duration of 0 leaves moveDuration 0, so update does no glide at all.
     */
    public void moveTo(final int targetX, final int targetY, final int moveDuration) {
        this.moveDuration = moveDuration;
        moveStartX = posX;
        moveStartY = posY;
        this.targetX = targetX;
        this.targetY = targetY;
        startTime = world.clock;
    }
    
    public void onOverlap(final GameObject gameObject) {
    }
    
    public void onSpawn() {
    }
    
    public void setDelay(final int delay) {
        delayUntil = world.clock + delay;
    }
    
    public void onDeath() {
    }
    
    /**
     * The walk starts after the head and stops on returning to it, so the head itself is never
     * tested. Boxes reach right by width from posX and up by height from posY; the strict
     * comparisons mean objects that only touch at an edge do not overlap.
     */
    public void checkCollisions(final int layer) {
        for (GameObject other = world.nodes[layer].next; other != world.nodes[layer]; other = other.next) {
            if (this != other && posX + this.getWidth() > other.posX && other.posX + other.getWidth() > posX && posY > other.posY - other.getHeight() && other.posY > posY - this.getHeight()) {
                this.onOverlap(other);
            }
        }
    }
    
    public int getWidth() {
        return Screen.toUnits(renderer.getWidth());
    }
    
    public int getHeight() {
        return Screen.toUnits(renderer.getHeight());
    }
    
    public final void markDead() {
        dead = true;
    }
}
