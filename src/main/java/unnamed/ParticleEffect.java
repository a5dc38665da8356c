/*
 * Places a creature at a point. In mode 0 it draws as the base creature and picks a random
 * direction. Otherwise it stays still and draws twelve 2-pixel black dots that drift around its
 * position, each on its own random timing driven by the world clock.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

import java.lang.reflect.Array;

public class ParticleEffect extends Creature {
	
	int mode;
	/**
	 * Twelve particles of six values each: base x and y offsets, x and y periods, and x and y
	 * amplitudes, all filled from GameCanvasLoop.randomInt in the constructor.
	 */
	int[][] particles = (int[][])Array.newInstance(Integer.TYPE, new int[] {12, 6});

	public ParticleEffect(Game game, int x, int y, int mode){
		super(game, Game.swarmTileTimes[game.worldIndex]*5, 2, x, y, 5, SpriteNode.createSpacer(0, 0), false);

		this.mode=mode;
		this.direction=-1;
		for(int i=0;i<particles.length;i++){
			particles[i][0]=GameCanvasLoop.randomInt(10);
			particles[i][1]=GameCanvasLoop.randomInt(10);
			particles[i][2]=GameCanvasLoop.randomInt(800)+400;
			particles[i][3]=GameCanvasLoop.randomInt(800)+400;
			particles[i][4]=GameCanvasLoop.randomInt(15-particles[i][0])+10;
			particles[i][5]=GameCanvasLoop.randomInt(15-particles[i][1])+10;
		}
	}
	
	// Rises from 0 to z over one period of y, then falls back over the next
	int pingPong(int x, int y, int z){
		// Example: x 500, y 400, z 20 gives half 1 and mod 100; half is odd, so the result is 20 *
		// 300 / 400 = 15.
		int half = x /y;
		int mod = x % y;
		if((half) % 2 == 0){
			return ( z * mod ) / y;
		}
		return ( z * ( y - mod ) ) / y;
	}

	@Override
	public void update(int delta) {

	}

	@Override
	public void draw(AbstractGraphics abstractGraphics) {
		if(mode == 0){
			super.draw(abstractGraphics);
		} else {
			abstractGraphics.setColor(0);
			for(int i=0;i<particles.length;i++) {
				// The x offset is added and the y offset subtracted, so dots move right and up
				// from the creature's pixel position.
				abstractGraphics.fillRect(Screen.toPixels(posX) +particles[i][0]+pingPong(world.clock, particles[i][2], particles[i][4]), Screen.toPixels(posY) -particles[i][1]-pingPong(world.clock, particles[i][3], particles[i][5]), 2, 2);
			}
		}
	}
	
	@Override
	public int chooseDirection(){
		return mode == 0 ? Math.abs(GameCanvasLoop.random.nextInt()) % 4 : -1;
	}

}
