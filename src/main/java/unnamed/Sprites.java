/*
 * Holds animation packs in static tables and plays one animation per instance. An id packs the
 * pack index above bit 10 and the animation within the pack in the low 10 bits. load reads a
 * pack's frame table from the .dat file and its images from the .pak file into slots made by
 * allocate. draw puts together a frame from its parts, and bounds measures that frame's rectangle.
 * An instance walks its animation's frames through render and advance. drawPanel and its wrappers
 * cover an area with copies of a frame. allocate must run before load, and a pack must be loaded
 * before its ids are drawn or measured.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;
import com.jalrorel.sdk.android.Assets;
import com.jalrorel.sdk.android.Image;

import java.io.DataInputStream;
import java.io.IOException;

public class Sprites {
    /**
     * Indexed [pack][anim][frame][part]; each long packs one image part of a frame.
     */
    public static long[][][][] frames;
    /**
     * The number of advance calls each frame stays on, indexed [pack][anim][frame].
     */
    private static byte[][][] frameDurations;
    public static int animationCount;
    public static Image[][] packs;
    // While set, the loop skips the screens' logic and draws only a running Game.
    public static boolean suspended;
    /**
     * True only after an advance call that moved off a frame; the next call sets it false again.
     */
    public boolean finished;
    public int frameIndex;
    public int animId;
    /**
     * Bit 0x02000000 makes render draw and bit 0x01000000 lets it play. Playing also needs bit
     * 0x08000000, which setActive controls. Bit 0x04000000 holds the last frame instead of
     * looping. Bit 0x10000000 is set on the advance call that runs past the end. Bits 16 to 23
     * give how many frames each step moves.
     */
    private int flags;
    public int frameDuration;
    public int height;
    /**
     * bounds fills and returns this one shared array on every call, so callers must read the
     * values before the next call.
     */
    private static int[] rectBuffer = new int[4];
    public int offsetX;
    public int offsetY;
    public int tick;
    public int width;
    
    /**
     * animId -1 skips the bounds measurement and leaves size and offset at 0. The starting flags
     * lack the active bit, so render draws but does not advance until setActive(true).
     */
    public Sprites(final int animId) {
        finished = false;
        frameIndex = 0;
        this.animId = animId;
        if (this.animId != -1) {
            computeBounds();
        }
        // frame step 1, playing and visible
        flags = 50397184;
    }
    
    /**
     * With id 2051, 2051 >> 10 gives pack 2 and 2051 & 0x3FF gives animation 3.
     */
    public static int width(final int id, final int frame) {
        return bounds(id, frame)[2];
    }
    
    /**
     * Only the first call creates the tables; later calls change animationCount but keep the
     * tables at their first size.
     */
    public static void allocate(final int count) {
        animationCount = count;
        if (Sprites.frames == null) {
            Sprites.frames = new long[Sprites.animationCount][][][];
            Sprites.frameDurations = new byte[Sprites.animationCount][][];
            Sprites.packs = new Image[Sprites.animationCount][];
        }
    }
    
    /**
     * Anchor 20 is top plus left, so each part's corner is placed at x plus its offset and y plus
     * its offset.
     */
    public static void draw(final AbstractGraphics abstractGraphics, final int x, final int y, final int id, final int frame) {
        final int pack = id >> 10;
        final Image[] images = Sprites.packs[pack];
        // each part packs image index, x, y and transform into 16-bit fields
        for (final long part : Sprites.frames[pack][id & 0x3FF][frame]) {
            // Bits 48 to 63 hold the image index, bits 32 to 47 x, bits 16 to 31 y and bits 0 to
            // 15 the transform. The short casts keep x and y signed, so parts may sit left of or
            // above the origin.
            final int image = (int)(part >> 48 & 65535L);
            final short partX = (short)(part >> 32 & 65535L);
            final short partY = (short)(part >> 16 & 65535L);
            final int transformId = (int)(part & 65535L);
            int transform = 0;
            // Ids 1 to 7 pass through unchanged and any other id becomes 0. A nonzero unknown id
            // still takes the drawRegion branch below, with transform 0.
            switch (transformId) {
                case 1: {
                    transform = 1;
                    break;
                }
                case 2: {
                    transform = 2;
                    break;
                }
                case 3: {
                    transform = 3;
                    break;
                }
                case 4: {
                    transform = 4;
                    break;
                }
                case 5: {
                    transform = 5;
                    break;
                }
                case 6: {
                    transform = 6;
                    break;
                }
                case 7: {
                    transform = 7;
                    break;
                }
                default: {
                    break;
                }
            }
            if (transformId != 0) {
                abstractGraphics.drawRegion(images[image], 0, 0, images[image].getWidth(), images[image].getHeight(), transform, partX + x, partY + y, 20);
            }
            else {
                abstractGraphics.drawImage(images[image], x + partX, y + partY, 20);
            }
        }
    }
    
    /**
     * The .dat layout is a short animation count. For each animation comes an unsigned byte frame
     * count. For each frame comes a signed byte duration, an unsigned byte part count, then that
     * many longs. The tables are stored only after the .pak file has opened and parsed. An
     * IOException raised before that leaves the pack's slots as they were.
     */
    public static void load(final String prefix, final int pack) {
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(Main.openResource(prefix + pack + ".dat"));
            if (dataInputStream != null) {
                final short animCount = dataInputStream.readShort();
                final long[][][] packFrames = new long[animCount][][];
                final byte[][] packDurations = new byte[animCount][];
                for (int anim = 0; anim < animCount; anim++) {
                    final int frameCount = dataInputStream.readByte() & 0xFF;
                    packFrames[anim] = new long[frameCount][];
                    packDurations[anim] = new byte[frameCount];
                    for (int frame = 0; frame < frameCount; frame++) {
                        final byte duration = dataInputStream.readByte();
                        packDurations[anim][frame] = duration;
                        final int partCount = dataInputStream.readByte() & 0xFF;
                        packFrames[anim][frame] = new long[partCount];
                        for (int part = 0; part < partCount; part++) {
                            final long partData = dataInputStream.readLong();
                            packFrames[anim][frame][part] = partData;
                        }
                    }
                }
                dataInputStream.close();
                // The .dat stream is closed above, before the second stream opens; the finally
                // block below still receives the first stream.
                final DataInputStream dataInputStream2 = new DataInputStream(Main.openResource(prefix + pack + ".pak"));
                final SpriteSet spriteSet = new SpriteSet(dataInputStream2);
                Sprites.frames[pack] = packFrames;
                Sprites.frameDurations[pack] = packDurations;
                Sprites.packs[pack] = new Image[spriteSet.count];
                for (int image = 0; image < spriteSet.count; image++) {
                    Sprites.packs[pack][image] = spriteSet.toPng(image);
                }
                dataInputStream2.close();
                Main.gcAndPause();
            }
        }
        catch (IOException ex) {
            Main.log("!!!Exception during animation load!!!");
            ex.printStackTrace();
        }
        finally {
            Assets.closeReader(dataInputStream);
        }
    }
    
    public static int frameCount(final int id) {
        return Sprites.frames[id >> 10][id & 0x3FF].length;
    }
    
    public static int height(final int id, final int frame) {
        return bounds(id, frame)[3];
    }
    
    /**
     * Unions the bounds of every frame. Frame 0 at (-5,-10) size 20x30 and frame 1 at (-8,-4) size
     * 20x30 give minX -8, minY -10, maxX 15 and maxY 26. The result is offset (-8,-10) with size
     * 23x36. Each rectangle is read into locals before the next bounds call reuses the buffer.
     */
    private void computeBounds() {
        final int frameCount = this.getFrameCount();
        final int[] frameRect = bounds(animId, 0);
        int minX = frameRect[0];
        int minY = frameRect[1];
        int maxX = frameRect[2] + minX;
        int maxY = frameRect[3] + minY;
        for (int frame = 1; frame < frameCount; frame++) {
            final int[] frameRect2 = bounds(animId, frame);
            if (minX > frameRect2[0]) {
                minX = frameRect2[0];
            }
            if (minY > frameRect2[1]) {
                minY = frameRect2[1];
            }
            if (maxX < frameRect2[0] + frameRect2[2]) {
                maxX = frameRect2[0] + frameRect2[2];
            }
            if (maxY < frameRect2[1] + frameRect2[3]) {
                maxY = frameRect2[1] + frameRect2[3];
            }
        }
        offsetX = minX;
        offsetY = minY;
        width = maxX - minX;
        height = maxY - minY;
    }
    
    /**
     * Does nothing for a pack out of range or not loaded.
     */
    public static void unloadPack(final int pack) {
        if (Sprites.frames != null && pack < Sprites.frames.length && Sprites.frames[pack] != null) {
            Sprites.frames[pack] = null;
            Sprites.frameDurations[pack] = null;
            Sprites.packs[pack] = null;
            Main.gcAndPause();
        }
    }
    
    /**
     * An out-of-range pack, animation or frame is logged and gives an all-zero rectangle. A frame
     * with no parts keeps the starting values, so it gets origin (9999,9999) and a negative width
     * and height.
     */
    public static int[] bounds(final int id, final int frame) {
        short minX = 9999;
        final int pack = id >> 10;
        final int anim = id & 0x3FF;
        final int[] rectBuffer = Sprites.rectBuffer;
        rectBuffer[3] = 0;
        rectBuffer[2] = 0;
        rectBuffer[1] = 0;
        rectBuffer[0] = 0;
        int[] array;
        if (pack >= 0 && pack < Sprites.frames.length) {
            final Image[] images = Sprites.packs[pack];
            if (anim >= 0 && anim < Sprites.frames[pack].length) {
                if (frame >= 0 && frame < Sprites.frames[pack][anim].length) {
                    final long[] parts = Sprites.frames[pack][anim][frame];
                    int maxY = -9999;
                    int maxX = -9999;
                    short minY = 9999;
                    for (final long part : parts) {
                        final int image = (int)(part >> 48 & 65535L);
                        final short partX = (short)(part >> 32 & 65535L);
                        final short partY = (short)(part >> 16 & 65535L);
                        final int transform = (int)(part & 65535L);
                        int partWidth = images[image].getWidth();
                        int partHeight = images[image].getHeight();
                        // transforms 4-7 turn the part sideways
                        if (transform == 5 || transform == 7 || transform == 6 || transform == 4) {
                            final int swap = partWidth;
                            partWidth = partHeight;
                            partHeight = swap;
                        }
                        if (partX < minX) {
                            minX = partX;
                        }
                        if (partY < minY) {
                            minY = partY;
                        }
                        if (partX + partWidth > maxX) {
                            maxX = partX + partWidth;
                        }
                        if (partY + partHeight > maxY) {
                            maxY = partY + partHeight;
                        }
                    }
                    rectBuffer[0] = minX;
                    rectBuffer[1] = minY;
                    rectBuffer[2] = maxX - minX;
                    rectBuffer[3] = maxY - minY;
                    array = rectBuffer;
                }
                else {
                    Main.log("!!!!!!!!!!getRect() frame=" + frame);
                    array = rectBuffer;
                }
            }
            else {
                Main.log("!!!!!!!!!!getRect() id=" + anim);
                array = rectBuffer;
            }
        }
        else {
            Main.log("!!!!!!!!!!getRect() packageId=" + pack);
            array = rectBuffer;
        }
        return array;
    }
    
    public int getFrameCount() {
        return Sprites.frames[animId >> 10][animId & 0x3FF].length;
    }
    
    /**
     * Advancing after drawing means frame durations count render calls, not time.
     */
    public void render(final AbstractGraphics abstractGraphics, final int x, final int y) {
        if ((flags & 33554432) != 0x0) {
            draw(abstractGraphics, x, y, animId, frameIndex);
            if ((flags & 16777216) != 0x0 && (flags & 134217728) != 0x0) {
                this.advance();
            }
        }
    }
    
    public void setActive(final boolean active) {
        if (active) {
            flags |= 134217728;
        }
        else {
            flags &= -134217729;
        }
    }
    
    /**
     * The wrap bit is cleared on entry, so it marks only the call that ran past the end. With
     * duration 3 a frame stays for three calls. A duration of 0 or a negative byte moves on every
     * call.
     */
    public void advance() {
        frameDuration = Sprites.frameDurations[animId >> 10][animId & 0x3FF][frameIndex];
        flags &= -268435457;
        finished = false;
        if (++tick >= frameDuration) {
            finished = true;
            final long[][][] packFrames = Sprites.frames[animId >> 10];
            final int anim = animId & 0x3FF;
            tick = 0;
            // The index moves by the step in bits 16 to 23. Running past the end returns it to 0
            // rather than wrapping by the overshoot.
            frameIndex += (flags >> 16 & 0xFF);
            if (frameIndex >= packFrames[anim].length) {
                flags |= 268435456;
                // Holding clears the playing bit, so render stops advancing and the last frame
                // stays.
                if ((flags & 67108864) != 0x0) {
                    flags &= -16777217;
                    frameIndex = packFrames[anim].length - 1;
                }
                else {
                    frameIndex = 0;
                }
            }
        }
    }
    
    /**
     * The SDK widget toolkit's drawing (com.jalrorel.sdk.android: BoxComponent, ComponentHelper). The anchor places
     * an area by its J2ME anchor bits (1 centre, 8 right, 2 middle, 32 bottom; else left, top). A frame is placed by
     * its bounds, and repeated frames are cut at the area's edges.
     */
    public static void drawFrameAnchored(final AbstractGraphics abstractGraphics, final int x, final int y, final int id, final int frame, final int anchor) {
        // The area is exactly the frame's size, so a single copy is drawn and placed by the
        // anchor.
        drawPanel(abstractGraphics, id, frame, x, y, width(id, frame), height(id, frame), anchor);
    }
    
    /**
     * A strip of the given length, as tall as the frame, with the frame repeated along it.
     */
    public static void drawHorizontal(final AbstractGraphics abstractGraphics, final int id, final int frame, final int x, final int y, final int length, final int anchor) {
        drawPanel(abstractGraphics, id, frame, x, y, length, height(id, frame), anchor);
    }
    
    /**
     * A strip of the given length, as wide as the frame, with the frame repeated down it.
     */
    public static void drawVertical(final AbstractGraphics abstractGraphics, final int id, final int frame, final int x, final int y, final int length, final int anchor) {
        drawPanel(abstractGraphics, id, frame, x, y, width(id, frame), length, anchor);
    }
    
    /**
     * Fills an area of width x height with copies of a frame, row by row from its top left corner.
     */
    public static void drawPanel(final AbstractGraphics abstractGraphics, final int id, final int frame, int x, int y, final int width, final int height, final int anchor) {
        final int[] rect = bounds(id, frame);
        final int frameX = rect[0];
        final int frameY = rect[1];
        final int frameWidth = rect[2];
        final int frameHeight = rect[3];
        // An empty area, or a frame with no size (including the all-zero rectangle from an invalid
        // id), draws nothing.
        if (width <= 0 || height <= 0 || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        // Width 100 with anchor 1 moves x left by 50; with anchor 8 it moves x left by 100.
        if ((anchor & 1) != 0) {
            x -= width / 2;
        }
        else if ((anchor & 8) != 0) {
            x -= width;
        }
        if ((anchor & 2) != 0) {
            y -= height / 2;
        }
        else if ((anchor & 32) != 0) {
            y -= height;
        }
        // The caller's clip is saved here and restored after tiling, so the narrowed clip does not
        // leak out.
        final int clipX = abstractGraphics.getClipX();
        final int clipY = abstractGraphics.getClipY();
        final int clipWidth = abstractGraphics.getClipWidth();
        final int clipHeight = abstractGraphics.getClipHeight();
        abstractGraphics.clipRect(x, y, width, height);
        for (int tileY = y; tileY < y + height; tileY += frameHeight) {
            for (int tileX = x; tileX < x + width; tileX += frameWidth) {
                // Subtracting the frame's origin puts its bounding box corner on the tile corner.
                // With frames 30 wide across 100, copies start at 0, 30, 60 and 90, and the clip
                // cuts the last one at 100.
                draw(abstractGraphics, tileX - frameX, tileY - frameY, id, frame);
            }
        }
        abstractGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
