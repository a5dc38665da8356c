/*
 * A wall that sweeps across the level. onSpawn builds a tall stacked sprite and sets a horizontal
 * speed from the level width and scroll time. update holds the wall at x = 0 for its first 2000 ms
 * and checks for overlaps on every frame. draw fills everything to the left of the wall with the
 * theme tile, and onOverlap applies very large damage to any creature it touches.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

public class MovingWall extends GameObject
{
    int speed;
    int elapsed;

    public MovingWall(int speed)
    {
        super(0, 0, 8, SpriteNode.createSpacer(1, 1));
        this.speed = speed;
    }

    @Override
    public void update(int dt) {
        super.update(dt);
        // elapsed keeps growing, so once 2000 ms have accumulated the pin below stops applying and
        // posX is left to whatever super.update does.
        elapsed += dt;

        if(elapsed <= 2000) {
            posX = 0;
        }

        checkCollisions(1);
    }

    @Override
    public void draw(AbstractGraphics g)
    {
        super.draw(g);
        int screenX = -g.getTranslateX();
        int screenY = -g.getTranslateY();

        int x = Screen.toPixels(posX);
        int y = Math.max(Screen.toPixels(posY-getHeight()+1), screenY);
        // Snaps y down to a multiple of unitSize; for example, with unitSize 16 a y of 37 becomes
        // 32, so the tiles sit on the grid.
        y = y / Screen.unitSize * Screen.unitSize;

        // Columns run from the wall's x leftward one unit at a time to the visible left edge, and
        // each column is filled from y down to the visible bottom.
        while(x >= screenX) {
            int aux = y;
            while(aux < screenY + Game.current.screenHeight) {
                g.drawImage(Game.current.tileImages[Game.themeTileIds[Game.current.themeIndex]], x, aux, 24);
                aux += Screen.unitSize;
            }
            x -= Screen.unitSize;
        }
    }

    @Override
    public void onOverlap(GameObject object) {
        if(object instanceof Creature)
        {
            Creature creature = (Creature) object;
            // Role 1 is cast to BomberPlayer, so an object with that role that is not a
            // BomberPlayer throws ClassCastException.
            if(object.role == 1) {
                ((BomberPlayer)creature).invincible = false;
                creature.takeDamage(1073741823);
            }
            else {
                creature.takeDamage(1000000);
            }
        }
    }

    @Override
    public void onSpawn() {
        super.onSpawn();
        renderer = SpriteNode.createGroupNode();
        SpriteNode sprite = SpriteNode.getCached(GameCanvasLoop.randomInt(2) == 0 ? 77 : 78);
        // Stacks copies until their combined height reaches rows × unitSize; the step is the
        // sprite height, so the last copy can overshoot.
        for(int i=0; i < Game.current.rows() * Screen.unitSize; i+= sprite.getHeight()) {
            renderer.addChild(0, renderer.getHeight(), sprite);
        }
        // After this, draw treats posY as the bottom of the wall, since it uses posY - getHeight()
        // + 1 as the top.
        posY += getHeight();
        velX = Screen.toUnits(Game.current.columns() * Screen.unitSize) * 1000 / Game.current.scrollTime;
    }
}
