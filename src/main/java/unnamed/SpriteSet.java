/*
 * Loads a packed sprite-sheet stream and turns each stored image into a platform Image by wrapping
 * it as a PNG. The constructor reads, in order: a magic int and version; palettes with optional
 * transparency blocks; a palette index and two 16-bit sizes per image; then each image's
 * compressed data. Every stored block already ends in its 4-byte CRC. toPng surrounds one image's
 * blocks with chunk headers between a fixed header and trailer. recolorAll can first substitute
 * hue-, saturation- and lightness-shifted palettes. The colour maths uses 16.16 fixed-point
 * integers through toFixed, toInt, mul and div.
 */
package unnamed;

import com.jalrorel.sdk.android.Assets;
import com.jalrorel.sdk.android.Image;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class SpriteSet
{
    /**
     * Fixed-point fractions for the HSL conversion: 1/2 (32768), 1/3 (21845), 1/6 (10922) and 2/3
     * (43690).
     */
    private static final int splitLow = div(toFixed(1), toFixed(2));
    private static final int splitMid = div(toFixed(1), toFixed(3));
    private static final int splitHigh = div(toFixed(1), toFixed(6));
    private static final int splitTop = div(toFixed(2), toFixed(3));
    private static final int one = toFixed(1);
    private static final int two = toFixed(2);
    private static final int six = toFixed(6);
    private static final int sixty = toFixed(60);
    private static final int oneTwenty = toFixed(120);
    private static final int twoForty = toFixed(240);
    private static final int fullTurn = toFixed(360);

    /**
     * One palette per entry, each followed by its CRC; these are never modified, so recolorAll
     * always starts from the loaded colours.
     */
    private byte[][] frames;
    private byte[][] alphaFrames;
    /**
     * Palette slot for each image; a negative entry means no palette, and toPng then writes colour
     * type 6 (truecolour with alpha) instead of 3 (indexed).
     */
    private byte[] frameIndex;
    private short[] originX;
    private short[] originY;
    public int count;
    private byte[][] chunks;
    /**
     * The palettes toPng actually emits: the loaded ones after construction, or recoloured copies
     * after recolorAll.
     */
    private byte[][] renderedFrames;

    static final byte[] pngHeader = {(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52, 0x00, 0x00, 0x00, 0x0D, 0x00, 0x00, 0x00, 0x0D, 0x08, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    static final byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    SpriteSet(InputStream input)
    {
        this(input, false);
    }

    SpriteSet(InputStream input, boolean skipFrames)
    {

        try {
            DataInputStream in = new DataInputStream(input);
            // On an unexpected magic number or version, the constructor returns with count 0 and
            // every array null; finally still closes the stream.
            if(in.readInt() != 0x4847494D)
                return;
            byte[] version = new byte[]{0, 0, 0, 0};
            in.read(version);
            if(version[3] != 9)
                return;

            // read palettes and their transparency data
            int paletteCount = readVarInt(in);
            frames = new byte[paletteCount][];
            alphaFrames = new byte[paletteCount][];
            for(int i=0; i < paletteCount; i++) {
                frames[i] = new byte[readVarInt(in)];
                in.readFully(frames[i]);
                int alphaSize = readVarInt(in);
                // A zero-length transparency block leaves alphaFrames[i] null, and toPng then
                // writes no transparency chunk for images using that palette.
                if(alphaSize > 0)
                {
                    alphaFrames[i] = new byte[alphaSize];
                    in.readFully(alphaFrames[i]);
                }

            }

            // read palette index and size of each image
            count = readVarInt(in);
            frameIndex = new byte[count];
            originX = new short[count];
            originY = new short[count];
            chunks = new byte[count][];
            in.readFully(frameIndex);

            for(int i=0; i < count; i++) {
                originX[i] = (short)readVarInt(in);
                originY[i] = (short)readVarInt(in);
            }

            // Returning here leaves the chunks entries null and skips the renderedFrames
            // assignment; finally still closes the stream.
            if(skipFrames)
                return;

            // read image data
            for(int i=0; i < count; i++) {
                byte[] chunk = new byte[readVarInt(in)];
                in.readFully(chunk);
                chunks[i] = chunk;
            }
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            Assets.closeReader(input);
        }
        // Reached after a full read, or after an IOException, which is only printed.
        renderedFrames = frames;

    }

    SpriteSet(String filename)
    {
        this(Main.openResource(filename), false);
    }

    SpriteSet(String filename, boolean skipFrames)
    {
        this(Main.openResource(filename), skipFrames);
    }

    /**
     * Fixed-point product; for example, mul(toFixed(2), 32768) = 65536, that is 2 × 0.5 = 1. The
     * long intermediate keeps the 48-bit product before the shift.
     */
    static int mul(int a, int b)
    {
        return (int)(((long)a * b) >> 16);
    }

    /**
     * HSL hue-to-channel step with a as q and b as p. The result rises from b to a over the first
     * sixth of the turn, stays at a up to one half, falls back to b by two thirds, then stays at
     * b.
     */
    private static int lerp(int value, int a, int b)
    {
        if(value < splitHigh)
            a = b + mul(mul(a - b, six), value);
        else if(value >= splitHigh && value < splitLow) {}
        else if(value >= splitLow && value < splitTop)
            a = b + mul(mul(a - b, six), splitTop - value);
        else
            a = b;
        return a;
    }

    /**
     * Base-128 varint, low bits first: each byte supplies 7 bits, and a set top bit means another
     * byte follows. For example, bytes 0x96 0x01 give 0x16 | (1 << 7) = 150. readByte is signed,
     * but & 127 strips the sign extension from continuation bytes.
     */
    static int readVarInt(DataInputStream in) throws IOException
    {
        int v = in.readByte();
        if((v & 128) != 0) {
            v &= 127;
            v |= (readVarInt(in) << 7);
        }
        return v;
    }

    private static int[] crcTable;
    private final static byte[] paletteTag = {80, 76, 84, 69};

    /**
     * CRC-32 over the four paletteTag bytes followed by data[offset, offset + length), because a
     * PNG chunk CRC covers the type as well as the data. paletteOffset starts four bytes early,
     * and paletteByte indexes the tag while paletteOffset < offset.
     */
    private final static int crcWithTable(byte[] data, int offset, int length)
    {
        if(crcTable == null)
            initCrcTable();
        int crc = -1;
        int limit = offset + length;
        int paletteOffset = offset - 4;
        int paletteByte = 0;
        while(paletteOffset < limit) {
            if(paletteOffset < offset) {
                crc = crc >>> 8
                      ^ crcTable[(crc
                                  ^ paletteTag[paletteByte])
                                 & 0xff];
            } else {
                crc = crc >>> 8
                      ^ crcTable[(crc
                                  ^ data[paletteOffset])
                                 & 0xff];
            }
            paletteOffset++;
            paletteByte++;
        }
        return ~crc;
    }

    public static Image load(String resourceName)
    {
        Image ret_val = null;
        try {
            ret_val = Image.createImage(Main.openResource(resourceName));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret_val;
    }

    /**
     * Builds the standard CRC-32 table (reflected polynomial 0xEDB88320) on first use; crc and
     * crcWithTable both share it.
     */
    private final static void initCrcTable() {
        crcTable = new int[256];
        for (int i = 0; i < 256; i++)
        {
            int c = i;
            for (int k = 0; k < 8; k++)
                if((c & 1) != 0)
                    c = 0xedb88320 ^ (c >>> 1);
                else
                    c = c >>> 1;
            crcTable[i] = c;
        }
    }

    static byte[] recolorPixel(int red, int green, int blue, int deltaHue, int deltaSat, int deltaLight, boolean absoluteHue)
    {
        int cmax;
        int cmin;
        int hue;
        int sat;
        int light;
        int hsvB;
        int hsvG;
        int hsvR;
        int sat_delta;
        int light_delta;
        int hue2;

        byte[] rgb = new byte[3];

        // cmax starts at red and is replaced by green or blue when that channel is the largest;
        // cmin is found the same way.
        cmax = red >= green && red >= blue ? red : red;
        if (green >= red && green >= blue)
            cmax = green;
        if (blue >= red && blue >= green)
            cmax = blue;
        cmin = red <= green && red <= blue ? red : red;
        if (green <= red && green <= blue)
            cmin = green;
        if (blue <= red && blue <= green)
            cmin = blue;

        // Hue in fixed-point degrees 0..360, chosen by which channel is largest; grey (cmax ==
        // cmin) gets hue 0.
        if(cmax == cmin)
            hue = 0;
        else if(cmax == red && green >= blue)
            hue = mul(sixty, div(green - blue, cmax - cmin));
        else if(cmax == red && green < blue)
            hue = mul(sixty, div(green - blue, cmax - cmin)) + fullTurn;
        else if(cmax == green)
            hue = mul(sixty, div(blue - red, cmax - cmin)) + oneTwenty;
        else if(cmax == blue)
            hue = mul(sixty, div(red - green, cmax - cmin)) + twoForty;
        else
            hue = 0;

        // Lightness is the midpoint of max and min. Saturation uses the HSL formula, whose
        // denominator depends on whether lightness is at most one half.
        light = (cmax + cmin) >> 1;

        if(light == 0 || cmax == cmin)
            sat = 0;
        else if(light <= splitLow)
            sat = div(cmax - cmin, light << 1);
        else if(light > splitLow)
            sat = div(cmax - cmin, two - (light << 1));
        else
            sat = 0;

        // deltaHue is added in degrees, or replaces the hue when absoluteHue is set; the loops
        // then wrap the result into 0..360.
        if(!absoluteHue)
            hue2 = hue + toFixed(deltaHue);
        else
            hue2 = toFixed(deltaHue);
        while(hue2 < 0)
            hue2 += fullTurn;
        while(hue2 > fullTurn)
            hue2 -= fullTurn;
        // deltaLight is a percentage that moves lightness toward 0 when negative or toward one
        // when positive. For example, lightness 0.4 with +50 gives 0.6 × 50 / 100 + 0.4 = 0.7.
        if(deltaLight < 0)
            light_delta = (light * (deltaLight)) / 100 + light;
        else
            light_delta = ((one - light) * deltaLight) / 100 + light;

        if(!absoluteHue)
        {
            if(deltaSat < 0)
                sat_delta = (sat * (deltaSat)) / 100 + sat;
            else
                sat_delta = ((one - sat) * deltaSat) / 100 + sat;
        }
        else
        {
            // one - sat + sat equals one, so with absoluteHue the saturation becomes deltaSat /
            // 200 of full whatever the original; for example, 100 gives 0.5.
            sat_delta = ((one - sat + sat) * deltaSat) / 200;
        }

        // Converting back to RGB: cmax and cmin now hold the HSL q and p values.
        if(light_delta < splitLow)
            cmax = mul(light_delta, sat_delta + (one));
        else
            cmax = light_delta + sat_delta - mul(light_delta, sat_delta);
        cmin = mul(two, light_delta) - cmax;

        hue2 = div(hue2, fullTurn);

        // Red, green and blue sample the hue shifted by +1/3, 0 and -1/3 of a turn, each wrapped
        // into 0..1.
        hsvR = hue2 + splitMid;
        while(hsvR < 0)
            hsvR += one;
        while(hsvR > one)
            hsvR -= one;
        hsvG = hue2;
        while(hsvG < 0)
            hsvG += one;
        while(hsvG > one)
            hsvG -= one;
        hsvB = hue2 - splitMid;
        while(hsvB < 0)
            hsvB += one;
        while(hsvB > one)
            hsvB -= one;

        // Scales each 0..1 fixed-point channel to 0..255; the byte cast keeps the low 8 bits.
        rgb[0] = (byte)toInt(255 * lerp(hsvR, cmax, cmin));
        rgb[1] = (byte)toInt(255 * lerp(hsvG, cmax, cmin));
        rgb[2] = (byte)toInt(255 * lerp(hsvB, cmax, cmin));
        return rgb;
    }


    /**
     * Treats data as RGB triples followed by a 4-byte CRC. The triples are recoloured, then the
     * CRC is recomputed over the new bytes together with the palette tag and stored big-endian at
     * the end.
     */
    private static byte[] recolorData(byte[] data, int deltaHue, int deltaSat, int deltaLight, boolean absoluteHue)
    {
        byte[] newData = new byte[data.length];
        // limit excludes the trailing CRC, so those bytes are never recoloured as a pixel.
        for(int i=0, limit = data.length-4; i < limit; i+=3) {
            byte[] rgb = recolorPixel(div(toFixed(data[i] & 0xff), toFixed(255)), div(toFixed(data[i + 1] & 0xff), toFixed(255)),
                    div(toFixed(data[i + 2] & 0xff), toFixed(255)),
                    deltaHue, deltaSat, deltaLight, absoluteHue);
            newData[i] = rgb[0];
            newData[i+1] = rgb[1];
            newData[i+2] = rgb[2];
        }
        int pixdataOffset = data.length-4;
        int crc = crcWithTable(newData, 0, pixdataOffset);
        newData[pixdataOffset] = (byte)(crc >>> 24);
        newData[pixdataOffset+1] = (byte)(crc >>> 16);
        newData[pixdataOffset+2] = (byte)(crc >>> 8);
        newData[pixdataOffset+3] = (byte)(crc);
        return newData;
    }

    static int div(int a, int b)
    {
        // Fixed-point quotient that keeps 16 fraction bits; for example, div(toFixed(1),
        // toFixed(2)) = 2^48 / 2^17 >> 16 = 32768. A b of 0 throws ArithmeticException.
        return (int)((((long)a << 32) / b) >> 16);
    }

    private final static int crc(byte[] data, int offset, int length)
    {
        if(crcTable == null)
            initCrcTable();
        int crc = -1;
        int limit = offset + length;

        while(offset < limit) {
            crc = crc >>> 8
                  ^ crcTable[(crc
                              ^ data[offset])
                             & 0xff];
            offset++;
        }
        return ~crc;
    }

    int getOriginX(int index)
    {
        return originX[index];
    }

    int getOriginY(int index)
    {
        return originY[index];
    }

    static int toInt(int fixedPoint)
    {
        return fixedPoint >> 16;
    }
    static int toFixed(int integer)
    {
        return integer << 16;
    }

    /**
     * Rebuilds renderedFrames from the original frames, so repeated calls do not compound. It
     * needs the constructor to have read the palettes.
     */
    void recolorAll(int deltaHue, int deltaSat, int deltaLight, boolean absoluteHue)
    {
        renderedFrames = new byte[frames.length][];
        for(int i=0; i < frames.length; i++) {
            renderedFrames[i] = recolorData(frames[i], deltaHue, deltaSat, deltaLight, absoluteHue);
        }
    }

    /**
     * Returns null for an index outside 0..count-1. The buffer is 33 header bytes, plus 8 (length
     * and type) for each palette, transparency and data block, plus 12 trailer bytes; the 8 covers
     * no CRC because each block already ends with its own.
     */
    Image toPng(int input)
    {
        Image img = null;
        if(input >= 0 && input < chunks.length) {
            int size = 33;
            if(frameIndex[input] >= 0) {
                if(renderedFrames[frameIndex[input]] != null)
                    size += renderedFrames[frameIndex[input]].length + 8;
                if(alphaFrames[frameIndex[input]] != null)
                    size += alphaFrames[frameIndex[input]].length + 8;
            }
            size += chunks[input].length + 8;
            size += 12;
            byte[] out = new byte[size];
            System.arraycopy(pngHeader, 0, out, 0, pngHeader.length);
            // width
            out[18] = (byte)((originX[input] >> 8) & 0xff);
            out[19] = (byte)(originX[input] & 0xff);
            // height
            out[22] = (byte)((originY[input] >> 8) & 0xff);
            out[23] = (byte)(originY[input] & 0xff);
            // color mode
            out[25] = (byte)(frameIndex[input] >= 0 ? 3 : 6);
            // CRC-32 of IHDR chunk
            int crc = crc(out, 12, 17);
            out[29] = (byte)((crc >> 24) & 0xff);
            out[30] = (byte)((crc >> 16) & 0xff);
            out[31] = (byte)((crc >> 8) & 0xff);
            out[32] = (byte)(crc & 0xff);

            int p = 33;
            if(frameIndex[input] >= 0) {

                if(renderedFrames[frameIndex[input]] != null) {
                    int framesize = renderedFrames[frameIndex[input]].length;
                    // The chunk length excludes the CRC held at the end of the block, hence
                    // framesize - 4.
                    out[p++] = (byte)((framesize-4) >> 24 & 0xff);
                    out[p++] = (byte)((framesize-4) >> 16 & 0xff);
                    out[p++] = (byte)((framesize-4) >> 8 & 0xff);
                    out[p++] = (byte)((framesize-4) & 0xff);
                    out[p++] = 'P';
                    out[p++] = 'L';
                    out[p++] = 'T';
                    out[p++] = 'E';

                    System.arraycopy(renderedFrames[frameIndex[input]], 0, out, p, framesize);
                    p += framesize;
                }
                if(alphaFrames[frameIndex[input]] != null) {
                    int framesize = alphaFrames[frameIndex[input]].length;
                    // size of tRNS chunk
                    out[p++] = (byte)((framesize-4) >> 24 & 0xff);
                    out[p++] = (byte)((framesize-4) >> 16 & 0xff);
                    out[p++] = (byte)((framesize-4) >> 8 & 0xff);
                    out[p++] = (byte)((framesize-4) & 0xff);
                    // 't','R','N','S'
                    out[p++] = 't';
                    out[p++] = 'R';
                    out[p++] = 'N';
                    out[p++] = 'S';
                    // tRNS data
                    System.arraycopy(alphaFrames[frameIndex[input]], 0, out, p, framesize);
                    p += framesize;
                }
            }
            // size of IDAT chunk
            int framesize = chunks[input].length;
            out[p++] = (byte)((framesize-4) >> 24 & 0xff);
            out[p++] = (byte)((framesize-4) >> 16 & 0xff);
            out[p++] = (byte)((framesize-4) >> 8 & 0xff);
            out[p++] = (byte)((framesize-4) & 0xff);
            // 'I','D','A','T'
            out[p++] = 'I';
            out[p++] = 'D';
            out[p++] = 'A';
            out[p++] = 'T';
            // IDAT data
            System.arraycopy(chunks[input], 0, out, p, framesize);
            p += framesize;

            // ending chunk (trailer)
            System.arraycopy(pngTrailer, 0, out, p, pngTrailer.length);
            p += pngTrailer.length;

            img = Image.createImage(out, 0, out.length);
        }
        return img;
    }
}
