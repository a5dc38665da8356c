/*
 * Builds a tree of drawable nodes whose behaviour is picked by a type tag: images, frame
 * sequences, positioned groups, text, grid cells, switches, padded crops, scaled wrappers and
 * rectangles. Each node answers getWidth, getHeight, render, copy and shift by switching on that
 * tag, and posX and posY are reused per type. Packed images go through a static cache: getCached
 * hands out placeholders and ensureLoaded marks them. loadPendingResources then fills the marked
 * placeholders from their .pak file and clears the marks, while releaseUnreferenced or releaseAll
 * turn images back into placeholders.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;
import com.jalrorel.sdk.android.Image;
import com.jalrorel.sdk.android.Sprite;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SpriteNode implements Runnable {

	/**
	 * Wrapped node for the switch, padded and scaled types. A switch shows it until its loop count
	 * is nonzero, then shows alternate.
	 */
	SpriteNode source;
	SpriteNode alternate;
	SpriteNode[] children;
	String[] texts;
	// -1 unloaded, 0 image, 1 frame array, 2 group, 3 text, 4 grid cell, 5 switch, 6 spacer,
	// 7 padded, 8 and 9 rectangles, 10 and 11 rounded rectangles, 12 scaled
	int type;
	String resourcePath;
	/**
	 * Line spacing for text nodes, and the color for the rectangle types, read back through
	 * getSpacing.
	 */
	int spacing;
	/**
	 * Index into cacheNodes and cacheLoaded for nodes made by getCached. It is -1 for other nodes,
	 * which ensureLoaded walks through instead of marking.
	 */
	private int cacheId = -1;
	/**
	 * Width for images, groups, spacers, rectangles and text; frame counter for type 1; cell index
	 * for type 4; horizontal scale percent for type 12.
	 */
	int posX;
	private boolean mirrored;

	/**
	 * With a hundred resources per .pak file, 677 indices span files 0 to 6, and the last file
	 * holds 77.
	 */
	public static int resourceCount = 677;
	/**
	 * Marks set by ensureLoaded, then consumed and reset by loadPendingResources; the length is
	 * resourceCount.
	 */
	private static Object[] cacheNodes = new Object[SpriteNode.resourceCount];
	private static boolean[] cacheLoaded = new boolean[SpriteNode.resourceCount];

	/**
	 * Maps an Integer index to the single SpriteNode for that index, so repeated getCached calls
	 * share one instance.
	 */
	private static Hashtable nodeCache = new Hashtable(30);
	/**
	 * pendingCount and loadedCount report the progress of loadPendingResources. loading and
	 * preloading are true only while loadPendingResources or run is working.
	 */
	public static int pendingCount;
	public static int loadedCount;
	public static boolean loading;
	public static boolean preloading;

	/**
	 * When true, insertChild grows the group to cover each new child; it never shrinks it.
	 */
	private boolean autoSize;
	/**
	 * Crop amounts for type 7 in the order left, top, right, bottom, as getWidth, getHeight and
	 * render read them.
	 */
	private int[] margins;

	Sprite renderer;

	private SpriteNode() {
	}

	public SpriteNode(int w, int h) {
		this.childNodes = new Vector();
		this.childOffsets = new Vector();
		this.posX = w;
		this.posY = h;
		this.type = 2;
		setAutoSize(false);
	}

	public SpriteNode(Image img) {
		this.type = 0;
		this.image = img;
		this.posX = img.getWidth();
		this.posY = img.getHeight();
	}

	/**
	 * Height for most types; for type 1, the counter span of one full cycle through the frames.
	 */
	int posY;
	int arcHeight;
	Vector childNodes;
	Vector childOffsets;
	Image image;

	/**
	 * posX holds the cell index, so width and height come from the grid's cell table.
	 */
	SpriteNode(FrameGrid grid, int frame) {
		this.frames = grid;
		this.posX = frame;
		this.type = 4;
	}

	/**
	 * Stores the string width in both posX and posY. getHeight uses the line count instead, and
	 * posX is passed to drawLines.
	 */
	SpriteNode(String text, TextFont font) {
		this.texts = new String[] { text };
		this.font = font;
		this.spacing = 4;
		this.posY = font.stringWidth(text);
		this.posX = this.posY;
		this.type = 3;
	}

	FrameGrid frames;
	TextFont font;

	/**
	 * Adds offset to every red, green and blue value, clamps each to 0..255, and keeps alpha; a
	 * red of 250 with offset 10 becomes 255. The signed right shift of alpha is undone by the left
	 * shift, so the alpha bits are unchanged.
	 */
	public static Image brighten(AbstractGraphics abstractGraphics, Image src, int offset) {
		int[] rgb = new int[src.getWidth() * src.getHeight()];
		src.getRGB(rgb, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		for (int idx = 0; idx < rgb.length; idx++) {
			int a = rgb[idx] >> 24;
			int r = (rgb[idx] >> 16 & 255) + offset;
			int g = (rgb[idx] >> 8 & 255) + offset;
			int b = (rgb[idx] & 255) + offset;
			rgb[idx] = (a << 24) | (Math.max(0, Math.min(255, r)) << 16)
					| (Math.max(0, Math.min(255, g)) << 8)
					| Math.max(0, Math.min(255, b));
		}
		return Image.createRGBImage(rgb, src.getWidth(), src.getHeight(), true);
	}

	public static Hashtable cache = new Hashtable();

	/**
	 * Blends each pixel toward r, g, b by alpha out of 1024 and caches the result under the source
	 * image. Any later call with that image returns the first result, whatever the other arguments
	 * are. Example: alpha 512, red 100 and r 200 give (51200 + 102400) >> 10 = 150.
	 */
	public static Image drawBlended(AbstractGraphics abstractGraphics, Image image, int alpha, int r, int g, int b, int[] rgbData, int x, int y, int width, int scanlength) {
		Image dst = (Image) cache.get(image);
		if (dst != null) {
			return dst;
		}
		if (rgbData == null) {
			rgbData = new int[width * scanlength];
		}
		image.getRGB(rgbData, 0, width, x, y, width, scanlength);
		for (int idx = 0; idx < rgbData.length; idx++) {
			rgbData[idx] = ((rgbData[idx] >> 24) << 24) | (((rgbData[idx] >> 16 & 0xFF) * (1024 - alpha) + alpha * r >> 10) << 16)
					| (((rgbData[idx] >> 8 & 0xFF) * (1024 - alpha) + alpha * g >> 10) << 8)
					| (((rgbData[idx] & 0xFF) * (1024 - alpha) + alpha * b >> 10));
		}
		dst = Image.createRGBImage(rgbData, width, scanlength, true);
		cache.put(image, dst);
		return dst;
	}

	// Fills every non-transparent pixel of the region with one color, one horizontal run at a time
	public static void drawSilhouette(AbstractGraphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y, int color) {
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, srcX, srcY, width, height);
		graphics.setColor(color);
		for (int row = 0; row < height; row++) {
			int rowStart = width * row;
			int runStart = -1;
			for (int col = 0; col < width; col++) {
				// Any nonzero alpha counts as filled, so half-transparent pixels are filled fully.
				if ((rgb[rowStart + col] & ~0xffffff) != 0) {
					if (runStart == -1) {
						runStart = col;
					}
					// A run that reaches the last column has no transparent pixel after it, so it
					// is flushed here with width col - runStart + 1. For width 10 and a run
					// starting at 6, that is 4 pixels.
					if (runStart != -1 && col == width - 1) {
						graphics.fillRect(runStart + x, y + row, col - runStart + 1, 1);
						runStart = -1;
					}
				} else if (runStart != -1) {
					graphics.fillRect(runStart + x, y + row, col - runStart, 1);
					runStart = -1;
				}
			}
		}
	}

	public final boolean isAutoSize() {
		return this.autoSize;
	}

	public void addChild(int x, int y, SpriteNode node) {
		insertChild(x, y, node, this.childNodes.size());
	}

	/**
	 * Converts the anchor point into the child's top-left using the child's own size, because
	 * group rendering places children with anchor 20.
	 */
	public void addChildAt(int x, int y, SpriteNode node, int type) {
		int x1 = FrameGrid.alignX(x, node.getWidth(), type);
		int y1 = FrameGrid.alignY(y, node.getHeight(), type);
		addChild(x1, y1, node);
	}

	/**
	 * Image and unloaded nodes return themselves, so a copy shares the cached instance. Frame
	 * arrays share children but get their own counter, groups copy each child, padded and scaled
	 * copies wrap the same source, and an unknown type prints a message and returns null.
	 */
	public SpriteNode copy() {
		SpriteNode node;
		switch (this.type) {
		default:
			System.out.println("COPY UNKNOWN " + this.type);
			return null;
		case 6:
			return SpriteNode.createSpacer(getWidth(), getHeight());
		case -1:
		case 0:
			return this;
		case 1:
			node = new SpriteNode();
			node.type = 1;
			node.children = this.children;
			node.posX = this.posX;
			node.posY = this.posY;
			return node;
		case 5:
			return createSwitch(source.copy(), alternate.copy());
		case 9:
			return createRect(getWidth(), getHeight(), getSpacing());
		case 2:
		{
			node = new SpriteNode(this.posX, this.posY);
			for (int i = 0; i < this.childNodes.size(); i++) {
				node.addChild(((GridPoint) this.childOffsets.elementAt(i)).col, ((GridPoint) this.childOffsets.elementAt(i)).row, ((SpriteNode) this.childNodes.elementAt(i)).copy());
			}
			return node;
		}
		case 3: {
			node = new SpriteNode();
			node.type = 3;
			node.texts = this.texts;
			node.font = this.font;
			node.posX = this.posX;
			node.posY = this.posY;
			node.spacing = this.spacing;
			return node;
		}
		case 4:
			return new SpriteNode(this.frames, this.posX);
		case 7:
			return createPadded(source, margins[0], margins[1], margins[2], margins[3]);
		case 8:
			return createRectOutline(getWidth(), getHeight(), getSpacing());
		case 10:
			return createRoundRectOutline(getWidth(), getHeight(), getSpacing(), getArc());
		case 11:
			return createRoundRect(getWidth(), getHeight(), getSpacing(), getArc());
		case 12:
			return createScaledXY(source, this.posX, this.posY);
		}
	}

	/**
	 * For type 1, the number of full cycles the counter has passed: posX 250 and posY 100 give 2.
	 * A switch reports 0 until its source completes a cycle, then reports the alternate's count.
	 * Every other type returns Integer.MAX_VALUE.
	 */
	public int getLoopCount() {
		switch (this.type) {
		case 1:
			return getBaseY() == 0 ? 0 : getBaseX() / getBaseY();
		
		case 5:
			return source.getLoopCount() == 0 ? 0 : alternate.getLoopCount();
       
		
	default:
		 return Integer.MAX_VALUE;
				
		}
	}

	static SpriteNode createSpacer(int w, int h) {
		SpriteNode node = new SpriteNode();
		node.posX = w;
		node.posY = h;
		node.type = 6;
		return node;
	}

	static SpriteNode createRectOutline(int w, int h, int color) {
		SpriteNode node = new SpriteNode();
		node.posX = w;
		node.posY = h;
		node.spacing = color;
		node.type = 8;
		return node;
	}

	static SpriteNode createRect(int w, int h, int color) {
		SpriteNode node = new SpriteNode();
		node.posX = w;
		node.posY = h;
		node.spacing = color;
		node.type = 9;
		return node;
	}

	static SpriteNode createRoundRectOutline(int w, int h, int color, int arc) {
		SpriteNode node = new SpriteNode();
		node.posX = w;
		node.posY = h;
		node.spacing = color;
		node.arcHeight = arc;
		node.type = 10;
		return node;
	}

	static SpriteNode createRoundRect(int w, int h, int color, int arc) {
		SpriteNode node = new SpriteNode();
		node.posX = w;
		node.posY = h;
		node.spacing = color;
		node.arcHeight = arc;
		node.type = 11;
		return node;
	}

	/**
	 * Created once from the loaded image with transform 2, then reused for every mirrored draw of
	 * this node.
	 */
	public Sprite getRenderer() {
		if (this.renderer == null) {
			this.renderer = new Sprite(loadImage());
			this.renderer.setTransform(2);
		}
		return this.renderer;
	}

	public final int getBaseX() {
		return this.posX;
	}

	public final int getBaseY() {
		return this.posY;
	}

	/**
	 * A scaled node uses a percent of its source: an 80-wide source at 150 gives 120. A padded
	 * node subtracts its left and right margins, and a switch follows the same branch choice as
	 * render.
	 */
	public int getWidth() {
		switch (this.type) {
		case -1:
			return this.posX;
		case 1:
			return getCurrentFrame().getWidth();
		case 0:
			return this.posX;
		case 2:
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
			return this.posX;
		case 12:
			return this.source.getWidth() * this.posX / 100;
		case 3:
			return this.posX;
		case 7:
			return source.getWidth() - margins[0] - margins[2];
		case 4:
			return this.frames.cells[this.posX][2];
		case 5:
			return this.source.getLoopCount() == 0 ? this.source.getWidth() : alternate.getWidth();
		default:
			return 0;
		}
	}

	public SpriteNode getCurrentFrame() {
		return this.children[getFrameIndex()];
	}

	/**
	 * w carries anchor bits for alignX and alignY, not a width. The value 20 has only bits 16 and
	 * 4, which neither helper tests, so children drawn with 20 have their top-left exactly at the
	 * given point.
	 */
	public void render(AbstractGraphics abstractGraphics, int x, int y, int w) {
		switch (this.type) {
		case 5:
			if (this.source.getLoopCount() == 0) {
				this.source.render(abstractGraphics, x, y, w);
			} else {
				alternate.render(abstractGraphics, x, y, w);
			}
		
			return;
		case 0:
			if (this.mirrored) {
				int rx = FrameGrid.alignX(x, this.posX, w);
				int ry = FrameGrid.alignY(y, this.posY, w);
				getRenderer().setPosition(rx, ry);
				getRenderer().paint(abstractGraphics);
				return;
			}
			abstractGraphics.drawImage(loadImage(), x, y, w);
			return;
		case 1:
			
			getCurrentFrame().render(abstractGraphics, x, y, w);
			break;
		case 2: {
			int ax = FrameGrid.alignX(x, this.posX, w);
			int ay = FrameGrid.alignY(y, this.posY, w);
			for (int i = 0; i < this.childNodes.size(); i++) {
				((SpriteNode) this.childNodes.elementAt(i)).render(abstractGraphics, ax + ((GridPoint) this.childOffsets.elementAt(i)).col, ((GridPoint) this.childOffsets.elementAt(i)).row + ay, 20);
			}
			break;
		}
		case 7: {
			// Clips to the cropped size, then draws the source moved up and left by the left and
			// top margins, so only the uncropped part shows.
			int paddedX = FrameGrid.alignX(x, getWidth(), w);
			int paddedY = FrameGrid.alignY(y, getHeight(), w);
			GameCanvasLoop.saveClip(abstractGraphics);
			abstractGraphics.clipRect(paddedX, paddedY, getWidth(), getHeight());
			source.render(abstractGraphics, paddedX - margins[0], paddedY - margins[1], 20);
			GameCanvasLoop.restoreClip(abstractGraphics);
			break;
		}
		case 3:
			this.font.drawLines(abstractGraphics, this.texts, x, y, w, 0, this.texts.length, this.spacing, this.posX);
			break;
		case 4:
			this.frames.drawCell(abstractGraphics, x, y, this.posX, w, this.mirrored);
			break;
		case 8: {
			int x4 = FrameGrid.alignX(x, getWidth(), w);
			int y4 = FrameGrid.alignY(y, getHeight(), w);
			abstractGraphics.setColor(getSpacing());
			abstractGraphics.drawRect(x4, y4, getWidth(), getHeight());
			break;
		}
		case 9: {
			int x4 = FrameGrid.alignX(x, getWidth(), w);
			int y4 = FrameGrid.alignY(y, getHeight(), w);
			abstractGraphics.setColor(getSpacing());
			abstractGraphics.fillRect(x4, y4, getWidth(), getHeight());
			break;
		}
		case 10: {
			int x5 = FrameGrid.alignX(x, getWidth(), w);
			int y5 = FrameGrid.alignY(y, getHeight(), w);
			abstractGraphics.setColor(getSpacing());
			abstractGraphics.drawRoundRect(x5, y5, getWidth(), getHeight(), getArc(), getArc());
			break;
		}
		case 11: {
			int x6 = FrameGrid.alignX(x, getWidth(), w);
			int y6 = FrameGrid.alignY(y, getHeight(), w);
			abstractGraphics.setColor(getSpacing());
			abstractGraphics.fillRoundRect(x6, y6, getWidth(), getHeight(), getArc(), getArc());
			break;
		}
		case 12:
			this.source.render(abstractGraphics, x, y, w);
			break;
		}
	}

	public int getArc() {
		return this.arcHeight;
	}

	public int getSpacing() {
		return this.spacing;
	}

	public int getPosX() {
		return this.posX;
	}

	/**
	 * Advances the counter of every type 1 node in this subtree, following groups, the active
	 * switch branch, and padded and scaled sources. Counter 0, span 400 and 4 frames shifted by
	 * 250 lands on frame 2.
	 */
	public void shift(int offset) {
		switch (this.type) {
		case 1:
			setPosX(getBaseX()+ offset);
			break;
		case 2:
			for (int i = 0; i < this.childNodes.size(); i++) {
				((SpriteNode) this.childNodes.elementAt(i)).shift(offset);
			}
			break;
		case 5:
			if (this.source.getLoopCount() == 0) {
				this.source.shift(offset);
			} else {
				alternate.shift(offset);
			}
			break;
		case 7:
			source.shift(offset);
			break;
		case 12:
			this.source.shift(offset);
			break;
		}
		return;
	}

	public static final int alignOffset(int space, int anchor, int size) {
		// Bit 1 centers and bit 8 right-aligns: space 100 with size 40 gives 30 or 60.
		return (anchor & 1) != 0 ? (space - size) >> 1
				: (anchor & 8) != 0 ? space - size : 0;
	}

	/**
	 * Loads every placeholder marked by ensureLoaded, first releasing unmarked images when
	 * releaseFirst is true. It ends with all marks cleared on each path, including after a
	 * failure.
	 */
	public static void loadPendingResources(boolean releaseFirst) {
		if (releaseFirst) {
			releaseUnreferenced();
		}

		int index = 0;
		int lastIndex = -1;
		SpriteSet pendingSpriteSet = null;
		loadedCount = 0;
        pendingCount = 0;
        
		for (int nodeIndex = 0; nodeIndex < resourceCount; ++nodeIndex) {
			// Counts the marked nodes that are still unloaded and keeps the highest such index as
			// the end of the loading loop.
			if (cacheLoaded[nodeIndex] && ((SpriteNode) cacheNodes[nodeIndex]).type == -1) {
				++pendingCount;
				index = nodeIndex;
			}
		}

		loading = true;
		if (pendingCount == 0) {
			cacheNodes = new Object[resourceCount];
			cacheLoaded = new boolean[resourceCount];
			loading = false;
        } else {
        	try {
        		for (int nodeIndex = 0; nodeIndex <= index; ++nodeIndex) {
        			if (cacheLoaded[nodeIndex]) {
                        SpriteNode spriteNode = (SpriteNode) cacheNodes[nodeIndex];

                        if (spriteNode.type == -1) {
                            // each .pak file holds a hundred resources
                            int spriteSetIndex = nodeIndex / 100;
                            int spriteIndex = nodeIndex % 100;
                            // Indices rise, so each .pak file is opened once; index 250 reads
                            // entry 50 of /2.pak.
                            if (lastIndex != spriteSetIndex) {
                            	pendingSpriteSet = new SpriteSet("/" + spriteSetIndex + ".pak");
                                lastIndex = spriteSetIndex;
                            }
                            
							// The node becomes an image node in place, so every holder of this
							// instance sees the image. posX and posY come from getOriginX and
							// getOriginY.
							spriteNode.type = 0;
							spriteNode.image = pendingSpriteSet.toPng(spriteIndex);
							spriteNode.posX = pendingSpriteSet.getOriginX(spriteIndex);
							spriteNode.posY = pendingSpriteSet.getOriginY(spriteIndex);
							++loadedCount;
                        }
        			}
        		}
        		
        		System.gc();
        	} catch (Throwable throwable) {
        		throwable.printStackTrace();
        		GameCanvasLoop.printError(new Exception(throwable + "\nloadResources"));
        	}
        	
			// With the marks cleared, the next round must call ensureLoaded again for everything
			// it needs.
			for (int nodeIndex = 0; nodeIndex < cacheNodes.length; ++nodeIndex) {
				cacheNodes[nodeIndex] = null;
				cacheLoaded[nodeIndex] = false;
			}
			
			loading = false;
		}
	}

	public final void setPosX(int x) {
		this.posX = x;
	}

	public final void setPosBoth(int pos) {
		this.posX = pos;
		this.posY = pos;
	}

	/**
	 * Marks cache nodes for the next loadPendingResources call instead of loading them now.
	 * Composite nodes recurse to the cache nodes beneath them, a scaled node marks its source
	 * through cache, and null is ignored.
	 */
	public static final void ensureLoaded(SpriteNode node) {
		if (node != null) {
			if (node.cacheId != -1) {
				cacheNodes[node.cacheId] = node;
				cacheLoaded[node.cacheId] = true;
			} else {
				switch (node.type) {
				case 1:
					for (int i = 0; i < node.children.length; i++) {
						ensureLoaded(node.children[i]);
					}
					break;
				case 2:
					for (int i = 0; i < node.childNodes.size(); i++) {
						ensureLoaded((SpriteNode) node.childNodes.elementAt(i));
					}
					break;
				case 4:
					ensureLoaded(node.frames.node);
					break;
				case 5:
					ensureLoaded(node.source);
					ensureLoaded(node.alternate);
					break;
				case 7:
					ensureLoaded(node.source);
					break;
				case 12:
					node.source.cache();
					break;
				}
			}
		}
	}

	/**
	 * Frame arrays and switches pass the flag down. Groups do not, so their children keep their
	 * own setting.
	 */
	public final void setMirrored(boolean m) {
		this.mirrored = m;
		switch (this.type) {
		case 1:
			for (int i = 0; i < this.children.length; i++) {
				this.children[i].setMirrored(m);
			}
			break;
		case 5:
			this.source.setMirrored(m);
			alternate.setMirrored(m);
		}
	}

	/**
	 * On a miss, a new unloaded placeholder is stored under the index, so later calls return the
	 * same node and it can be filled in place. A stored value that is not a SpriteNode yields
	 * null.
	 */
	public static SpriteNode getCached(int index) {
		Object nodeRecord = nodeCache.get(new Integer(index));
		SpriteNode spriteNode;
		
		if (nodeRecord != null) {
			if (nodeRecord instanceof SpriteNode) {
				spriteNode = (SpriteNode) nodeRecord;
			} else {
				spriteNode = null;
			}
		} else {
			spriteNode = new SpriteNode();
			spriteNode.type = -1;
			spriteNode.cacheId = index;
			spriteNode.posX = 1;
			spriteNode.posY = 2;
			nodeCache.put(new Integer(index), spriteNode);
		}
		
		return spriteNode;
	}

	/**
	 * Maps the counter to a frame as counter * frames / span, wrapping each span: counter 500,
	 * span 400 and 4 frames give 2000 / 400 = 5, then 5 % 4 = 1. A span of 0 gives frame 0.
	 */
	public final int getFrameIndex() {
		return getBaseY() == 0 ? 0 : getBaseX() * this.children.length / getBaseY() % this.children.length;
	}

	public static final SpriteNode getOrLoad(int index) {
		SpriteNode node = getCached(index);
		ensureLoaded(node);
		return node;
	}

	/**
	 * Turns loaded images that no ensureLoaded call has marked back into placeholders, so
	 * loadPendingResources(true) frees what the coming round does not use.
	 */
	public static void releaseUnreferenced() {
		Enumeration nodes = nodeCache.elements();
		while (nodes.hasMoreElements()) {
			Object value = nodes.nextElement();
			if (value instanceof SpriteNode) {
				SpriteNode node = (SpriteNode) value;
				if (!cacheLoaded[node.cacheId] && node.getType() == 0) {
					node.image = null;
					node.type = -1;
				}
			}
		}
	}

	public static void releaseAll() {
		Enumeration nodes = nodeCache.elements();
		while (nodes.hasMoreElements()) {
			Object value = nodes.nextElement();
			if (value instanceof SpriteNode) {
				SpriteNode node = (SpriteNode) value;
				if (node.getType() == 0) {
					node.image = null;
					node.type = -1;
				}
			}
		}
	}

	public static void preloadAll() {
		new SpriteNode().run();
	}

	public SpriteNode cache() {
		ensureLoaded(this);
		return this;
	}

	/**
	 * Loads the image once from resourcePath. On IOException it prints the path and returns null,
	 * and a later call tries again.
	 */
	private Image loadImage() {
		if (this.image == null) {
			try {
				this.image = Image.createImage(Main.openResource("/" + this.resourcePath));
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("blad w czasie wczytywania obrazka: " + this.resourcePath);
			}
		}
		return this.image;
	}

	static final SpriteNode createArray(SpriteNode[] children, int baseY) {
		SpriteNode node = new SpriteNode();
		node.children = children;
		node.posX = 0;
		node.posY = baseY;
		node.type = 1;
		return node;
	}

	static final SpriteNode createFrames(FrameGrid grid, int[] frames, int baseY) {
		SpriteNode node = new SpriteNode();
		node.children = new SpriteNode[frames.length];
		for (int i = 0; i < frames.length; i++) {
			node.children[i] = new SpriteNode(grid, frames[i]);
		}
		node.posX = 0;
		node.posY = baseY;
		node.type = 1;
		return node;
	}

	/**
	 * Stores the four arguments as margins[0] to margins[3], which are read as left, top, right
	 * and bottom crops.
	 */
	static SpriteNode createPadded(SpriteNode source, int src, int dst, int srcLength, int topPadding) {
		SpriteNode node = new SpriteNode();
		node.margins = new int[4];
		node.margins[0] = src;
		node.margins[1] = dst;
		node.margins[2] = srcLength;
		node.margins[3] = topPadding;
		node.type = 7;
		node.source = source;
		return node;
	}

	public final void setAutoSize(boolean setAutoSize) {
		this.autoSize = setAutoSize;
	}

	public final int getType() {
		return this.type;
	}

	public static final SpriteNode createGroupNode() {
		SpriteNode group = new SpriteNode();
		group.childNodes = new Vector();
		group.childOffsets = new Vector();
		group.type = 2;
		group.setAutoSize(true);
		return group;
	}

	static final SpriteNode createSwitch(SpriteNode source, SpriteNode alternate) {
		SpriteNode node = new SpriteNode();
		node.type = 5;
		node.source = source;
		node.alternate = alternate;
		return node;
	}

	static SpriteNode createScaled(SpriteNode source, int scale) {
		SpriteNode node = new SpriteNode();
		node.posX = scale;
		node.posY = scale;
		node.source = source;
		node.type = 12;
		return node;
	}

	static SpriteNode createScaledXY(SpriteNode source, int scaleX, int scaleY) {
		SpriteNode node = new SpriteNode();
		node.posX = scaleX;
		node.posY = scaleY;
		node.source = source;
		node.type = 12;
		return node;
	}

	/**
	 * childNodes and childOffsets are parallel and must change together. With autoSize on, size
	 * only grows: a 30-wide child at x 50 in a 60-wide group makes the group 80 wide.
	 */
	public void insertChild(int x, int y, SpriteNode child, int index) {
		this.childNodes.insertElementAt(child, index);
		this.childOffsets.insertElementAt(new GridPoint(x, y), index);
		if (isAutoSize()) {
			if (child.getWidth() + x > getWidth()) {
				setPosX(child.getWidth() + x);
			}
			if (child.getHeight() + y > getHeight()) {
				this.posY = child.getHeight() + y;
			}
		}
	}

	public int getHeight() {
		switch (this.type) {
		case -1:
			return this.posY;
		case 1:
			return getCurrentFrame().getHeight();
		case 0:
			return this.posY;
		case 2:
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
			return this.posY;
		case 12:
			return this.source.getHeight() * this.posY / 100;
		case 3:
			return this.texts.length * this.font.getLineHeight();
		case 7:
			return this.source.getHeight() - margins[1] - margins[3];
		case 4:
			return this.frames.cells[this.posX][3];
		case 5:
			return this.source.getLoopCount() == 0 ? this.source.getHeight() : alternate.getHeight();
		}
		return 0;
	}

	/**
	 * Walks every resource index, creating placeholders through getCached and setting their posX
	 * and posY from each .pak's origin values without loading any image. Each file is opened once
	 * because indices rise in order.
	 */
	@Override
	public void run() {
		loadedCount = 0;
		preloading = true;
		int cachedFileIndex = -1;
		SpriteSet spriteSet = null;
		int index = 0;
		while (index < SpriteNode.resourceCount) {
			int fileIndex = index / 100;
			int nodeIndex = index % 100;
			if (cachedFileIndex != fileIndex) {
				spriteSet = new SpriteSet("/" + fileIndex + ".pak", true);
				cachedFileIndex = fileIndex;
			}
			SpriteNode node = getCached(index);
			node.posX = spriteSet.getOriginX(nodeIndex);
			node.posY = spriteSet.getOriginY(nodeIndex);
			index++;
		}
		preloading = false;
	}

}
