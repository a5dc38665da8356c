/*
 * Cuts a sprite node into an equal grid of cells and draws one cell by clipping to it and painting
 * the whole node shifted so that cell lands on the target. The static alignX and alignY helpers
 * turn an anchor point and anchor bits into a top-left corner, and SpriteNode uses them as well.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;

public class FrameGrid {

	SpriteNode node;
	int[][] cells;

	public FrameGrid(SpriteNode node, int cols, int rows) {
		this.node = node;
		int w = node.getWidth() / cols;
		int h = node.getHeight() / rows;
		// Cells are stored row-major as x, y, width, height; integer division drops leftover
		// pixels, so a 100-wide node in 3 columns gives 33-wide cells.
		this.cells = new int[cols * rows][];
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				this.cells[row*cols+col] = new int[]{col * w, row * h, w, h};
			}
		}
	}

	public static final int alignY(int y, int height, int alignment) {
		int ay;
		if ((alignment & 32) > 0) {
			ay = y - height + 1;
		} else if ((alignment & 2) > 0) {
			ay = y - (height / 2);
		} else {
			ay = y;
		}
		return ay;
	}

	public static final int alignX(int x, int width, int alignment) {
		if ((alignment & 8) > 0) {
			x -= width;
		} else if ((alignment & 1) > 0) {
			x -= width / 2;
		}
		return x;
	}

	public int getCellWidth(int cell) {
		return this.cells[cell][2];
	}

	public void drawCell(AbstractGraphics abstractGraphics, int x, int y, int cell, int alignment, boolean mirror) {
		GameCanvasLoop.saveClip(abstractGraphics);
		int ay = alignY(y, getCellHeight(cell), alignment);
		int ax = alignX(x, getCellWidth(cell), alignment);
		abstractGraphics.clipRect(ax, ay, this.cells[cell][2], this.cells[cell][3]);
		if (!mirror) {
			this.node.render(abstractGraphics, ax - this.cells[cell][0], ay - this.cells[cell][1], 20);
		} else {
			this.node.setMirrored(true);
			// When mirrored, the cell sits at the flipped spot, so the offset is measured from the
			// node's right edge.
			this.node.render(abstractGraphics, ax - (this.node.getWidth() - this.cells[cell][0] - getCellWidth(cell)), ay - this.cells[cell][1], 20);
			this.node.setMirrored(false);
		}
		GameCanvasLoop.restoreClip(abstractGraphics);
	}

	public int getCellHeight(int cell) {
		return this.cells[cell][3];
	}

}
