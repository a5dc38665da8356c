/*
 * A collectible that flies to the HUD. On its first draw it records its start, rescales its sprite
 * to about one unit wide, and calls setDelay(4000). Over the next 2000 ms of world clock it moves
 * to the screen centre while growing to full size. Over the following 2000 ms it moves to a point
 * beside the HUD icon while shrinking. Four animated ray sprites are advanced in update and drawn
 * on top. On death it raises the collected count and calls onAllCollected when the target is
 * reached.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

public class Sunburst extends GameObject
{
    boolean first = true;
    int startX;
    int startY;
    int flightStart;

    SpriteNode rays;

    public Sunburst(int x, int y, SpriteNode normal)
    {
        super(x, y, 7, normal);
        this.rays = new SpriteNode(normal.getWidth(), normal.getHeight());
        // Four ray animations placed at fixed fractions of the sprite width, alternating frame
        // orders and 700 and 650 ms timings.
        rays.addChildAt(normal.getWidth()/4, normal.getWidth() * 3/4, SpriteNode.createFrames(Game.rayFrames, new int[]{0, 1, 2}, 700), 3);
        rays.addChildAt(normal.getWidth()*2/3, normal.getWidth()/3, SpriteNode.createFrames(Game.rayFrames, new int[]{2, 0, 1}, 650), 3);
        rays.addChildAt(normal.getWidth()/2, normal.getWidth()/5, SpriteNode.createFrames(Game.rayFrames, new int[]{0, 1, 2}, 700), 3);
        rays.addChildAt(normal.getWidth()*3/4, normal.getWidth()*2/3, SpriteNode.createFrames(Game.rayFrames, new int[]{2, 0, 1}, 650), 3);
    }

    @Override
    public void update(int interval)
    {
        super.update(interval);
        rays.shift(interval);
    }



    @Override
    public void draw(AbstractGraphics g)
    {
        // Set up on the first draw because the camera offset (the graphics translation) is known only then.
        if(first) {
            startX = posX + Screen.toUnits(g.getTranslateX() + Screen.unitSize/2);
            startY = posY + Screen.toUnits(g.getTranslateY() - Screen.unitSize/2);

            first = false;
            flightStart = world.clock;
            renderer = SpriteNode.createScaled(renderer, Screen.unitSize * 100 / renderer.getWidth());
            setDelay(4000);
        }
        int pattern_x = Screen.toUnits(-g.getTranslateX() + Game.current.screenWidth / 2  + Game.current.offsetX);
        int pattern_y = Screen.toUnits(-g.getTranslateY() + Game.current.screenHeight / 2  + Game.current.offsetY);
        // Elapsed time is capped at 4000, so after the flight the object stays at the HUD target.
        int time = Math.min(4000, world.clock - flightStart);
        int start_scale = Screen.unitSize * 100 / renderer.source.getWidth();
        if(time > 2000) {
            time = time - 2000;
            int targetX = Screen.toUnits(-g.getTranslateX() + Game.hudIcon.getWidth() + 5 + SpriteNode.getCached(3).getWidth()/2);
            int targetY = Screen.toUnits(-g.getTranslateY() + SpriteNode.getCached(3).getHeight()/2);
            // During this phase the start is recomputed on every frame from the current
            // translation, so it tracks the screen centre.
            startX = Screen.toUnits(-g.getTranslateX() + Game.current.screenWidth / 2  + Game.current.offsetX);
            startY = Screen.toUnits(-g.getTranslateY() + Game.current.screenHeight / 2 + Game.current.offsetY);
            // Scale falls from 100 to 1 percent; at time 3000, t = 1000 and 100 - 99 × 1000 / 2000
            // = 51.
            renderer.setPosBoth(100 - 99 * time / 2000);
            posX = startX + (targetX - startX) * time / 2000;
            posY = startY + (targetY - startY) * time/ 2000;
        } else {
            // Scale grows from start_scale to 100 percent; for example, halfway through (time
            // 1000) it is start_scale plus half the gap.
            renderer.setPosBoth(start_scale + (100 - start_scale) * time / 2000);
            int start_x = (startX - Screen.toUnits(g.getTranslateX()));
            int start_y = (startY - Screen.toUnits(g.getTranslateY()));
            posX = start_x + ((pattern_x - (start_x)) * time / 2000);
            posY = start_y + ((pattern_y - (start_y)) * time / 2000);
        }
        renderer.render(g, Screen.toPixels(posX), Screen.toPixels(posY), 3);
        rays.render(g, Screen.toPixels(posX), Screen.toPixels(posY), 3);
    }

    @Override
    public void onDeath()
    {
        super.markDead();
        Game.current.collected++;

        // The equality test fires only at the moment collected reaches collectTarget exactly.
        if(Game.current.collectTarget == Game.current.collected)
        {
            Game.current.onAllCollected();
        }
    }
}
