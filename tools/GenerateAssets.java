import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder data into assets/: the animation packs, the sprite cache, the
 * font pages and the premium badge for each screen set, the text file and the sounds. Every image
 * is one solid shape in a colour of its kind; words are drawn with a font of this machine.
 * Run from the repository root: java tools/GenerateAssets.java
 */
public class GenerateAssets {
	/**
	 * Font.createFont fails when this file cannot be read, so the tool stops before writing
	 * anything on a machine without this font.
	 */
	static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
	static final String GLYPHS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
	static Font typeface;
	static Path dir;
	/** Size of the current screen set in percent of the 480x320 set, and its tile size. */
	static int scale, unit;

	public static void main(String[] args) throws Exception {
		// Set before the first AWT call, so images and fonts can be made without a display.
		System.setProperty("java.awt.headless", "true");
		typeface = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE));
		// folder, scale, tile size (Screen.unitSize), font sizes of fntA, fntB, fntC (0 = not loaded)
		screenSet("480x320/", 100, 30, 15, 13, 11);
		// A font size of 0 leaves fntC0 out of this set.
		screenSet("800x480/", 166, 50, 24, 20, 0);
		texts();
		sounds();
	}

	/**
	 * Scales a size of the 480x320 set and never goes below 1, because BufferedImage rejects a
	 * zero width or height. At 166 percent, s(30) = 4980 / 100 = 49.
	 */
	static int s(int px) {
		return Math.max(1, px * scale / 100);
	}

	static void screenSet(String folder, int percent, int tile, int fontA, int fontB, int fontC) throws IOException {
		dir = Paths.get("assets", folder);
		Files.createDirectories(dir);
		scale = percent;
		unit = tile;
		uiPack();
		// Pack 0 comes from uiPack. Pack 2 is only the anims2.pak below, with no anims2.dat.
		for (int pack : new int[] {1, 3, 4, 5, 6, 7, 8, 9, 10}) {
			menuPack(pack);
		}
		List<BufferedImage> titles = new ArrayList<>();
		titles.add(shape(s(200), s(60), 0x8B4513, 'R', "MENU"));
		titles.add(shape(s(120), s(80), 0xB22222, 'R', "FAIL"));
		titles.add(shape(s(200), s(60), 0x4B0082, 'R', "ONLINE"));
		titles.add(shape(s(240), s(10), 0xDAA520, 'R', null));
		write("anims2.pak", pak(titles));
		spriteCache();
		font("fntA0", fontA);
		font("fntB0", fontB);
		if (fontC > 0) {
			font("fntC0", fontC);
		}
		// The badge is written as a plain PNG file, not inside a pak.
		ImageIO.write(shape(s(110), s(28), 0xDAA520, 'O', "PREMIUM"), "png", dir.resolve("prem.png").toFile());
	}

	// ---- images ----

	/** One shape: R filled box, O oval, F hollow frame, T translucent box, ^ v < > triangles. */
	static BufferedImage shape(int w, int h, int rgb, char kind, String word) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		// Stroke width is a tenth of the shorter side, at least 2. A 30x30 frame gets 3.
		int t = Math.max(2, Math.min(w, h) / 10);
		switch (kind) {
		case 'O':
			g.fillOval(0, 0, w, h);
			break;
		case 'F':
			g.setStroke(new BasicStroke(t));
			// The stroke is centred on the path, so the path is inset by half of it to keep the
			// whole frame inside the image.
			g.drawRect(t / 2, t / 2, w - t, h - t);
			break;
		case 'T':
			// Any alpha passed in rgb is dropped, and a fixed alpha of 0x78 out of 0xFF is used.
			g.setColor(new Color(rgb & 0xFFFFFF | 0x78000000, true));
			g.fillRect(0, 0, w, h);
			break;
		case '^':
			g.fillPolygon(new int[] {0, w / 2, w}, new int[] {h, 0, h}, 3);
			break;
		case 'v':
			g.fillPolygon(new int[] {0, w / 2, w}, new int[] {0, h, 0}, 3);
			break;
		case '<':
			g.fillPolygon(new int[] {w, 0, w}, new int[] {0, h / 2, h}, 3);
			break;
		case '>':
			g.fillPolygon(new int[] {0, w, 0}, new int[] {0, h / 2, h}, 3);
			break;
		default:
			g.fillRect(0, 0, w, h);
			g.setColor(new Color(rgb).darker());
			// The border uses w - 1 and h - 1 so its right and bottom edges fall inside the image.
			g.drawRect(0, 0, w - 1, h - 1);
		}
		if (word != null) {
			// Starts at 11/20 of the height and shrinks one point at a time. The last size tried
			// is 7, so a long word can still be wider than w - 4. For h = 32 it starts at 17.
			int size = h * 11 / 20;
			Font font;
			FontMetrics fm;
			do {
				font = typeface.deriveFont((float) size--);
				fm = g.getFontMetrics(font);
			} while (size > 6 && fm.stringWidth(word) > w - 4);
			g.setFont(font);
			// Centres the text box: the baseline sits at the top margin plus the ascent.
			outlined(g, word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
		}
		g.dispose();
		return image;
	}

	/** White text with a black outline, readable on any colour. */
	static void outlined(Graphics2D g, String text, int x, int y) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.BLACK);
		// Black is drawn at all nine offsets within one pixel, then white on top. The text
		// therefore spreads one pixel past the pen on every side, which font() leaves room for.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				g.drawString(text, x + dx, y + dy);
			}
		}
		g.setColor(Color.WHITE);
		g.drawString(text, x, y);
	}

	static int lighter(int rgb) {
		Color c = new Color(rgb);
		// Each channel moves halfway to white; the mask drops getRGB's alpha. 0x2F8F46 becomes
		// 0x97C7A2.
		return new Color((c.getRed() + 255) / 2, (c.getGreen() + 255) / 2, (c.getBlue() + 255) / 2).getRGB() & 0xFFFFFF;
	}

	static int hue(int i, int of) {
		// i of every `of` steps evenly round the colour wheel, at fixed saturation and brightness.
		return Color.HSBtoRGB((float) i / of, 0.65f, 0.8f) & 0xFFFFFF;
	}

	// ---- the .pak container ("HGIM", version 9): no palettes, every image RGBA ----

	static byte[] pak(List<BufferedImage> images) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The sections must stay in this order, because they carry no offsets and a reader takes
		// them by position: header, two counts, one 0xFF byte per image, all sizes, then all pixel
		// blocks.
		out.writeInt(0x4847494D);
		out.write(new byte[] {0, 0, 0, 9});
		varint(out, 0);
		varint(out, images.size());
		for (int i = 0; i < images.size(); i++) {
			out.writeByte(-1);
		}
		for (BufferedImage image : images) {
			varint(out, image.getWidth());
			varint(out, image.getHeight());
		}
		for (BufferedImage image : images) {
			ByteArrayOutputStream zlib = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(zlib)) {
				for (int y = 0; y < image.getHeight(); y++) {
					// Each row starts with a zero filter byte, as in a PNG scanline, and the block
					// is zlib-compressed.
					z.write(0);
					for (int x = 0; x < image.getWidth(); x++) {
						int argb = image.getRGB(x, y);
						// write(int) keeps only the low 8 bits, so these shifts pick R, G, B, then
						// A, giving RGBA order.
						z.write(argb >> 16);
						z.write(argb >> 8);
						z.write(argb);
						z.write(argb >>> 24);
					}
				}
			}
			byte[] data = zlib.toByteArray();
			CRC32 crc = new CRC32();
			// The CRC covers the chunk type "IDAT" and then the data, as in a PNG chunk.
			crc.update("IDAT".getBytes());
			crc.update(data);
			// The length counts the four CRC bytes that follow the data.
			varint(out, data.length + 4);
			out.write(data);
			out.writeInt((int) crc.getValue());
		}
		return bytes.toByteArray();
	}

	static void varint(DataOutputStream out, int value) throws IOException {
		// Seven bits per byte, lowest first, with the high bit set on every byte but the last. 300
		// is written as 0xAC 0x02.
		while (value >= 128) {
			out.writeByte(value & 127 | 128);
			value >>>= 7;
		}
		out.writeByte(value);
	}

	static void write(String name, byte[] data) throws IOException {
		Path path = dir.resolve(name);
		// Makes subfolders such as trans/ for "trans/translate".
		Files.createDirectories(path.getParent());
		Files.write(path, data);
	}

	// ---- animation packs: animsN.dat (frames of parts) + animsN.pak ----

	static class Pack {
		final List<BufferedImage> images = new ArrayList<>();
		final TreeMap<Integer, List<int[]>> anims = new TreeMap<>();

		/** Adds frames to an animation, each a new image at the same offset. */
		Pack frames(int anim, int x, int y, BufferedImage... frames) {
			for (BufferedImage frame : frames) {
				images.add(frame);
				// The new frame points at the image just added, so a frame's image number is that
				// image's place in the pak.
				part(anim, images.size() - 1, x, y);
			}
			return this;
		}

		void part(int anim, int image, int x, int y) {
			// Adds a frame that reuses an image already in the pack, without adding a new one.
			anims.computeIfAbsent(anim, a -> new ArrayList<>()).add(new int[] {image, x, y});
		}

		/** A button: its idle frame, then its pressed frame (the last one) in a lighter colour. */
		Pack button(int anim, int w, int h, int rgb, String word) {
			return frames(anim, 0, 0, shape(w, h, rgb, 'R', word), shape(w, h, lighter(rgb), 'R', word));
		}

		void write(int number, int count) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The "?" image is added last, so its index is images.size() - 1 in the fallback
			// below. Calling write twice on one Pack would add a second one.
			images.add(shape(unit, unit, 0x808080, 'R', "?"));
			// Only anims 0 to count - 1 are written; frames stored under higher numbers are
			// dropped.
			out.writeShort(count);
			for (int anim = 0; anim < count; anim++) {
				// An anim number below count that has no frames gets one frame of the "?" image.
				List<int[]> frames = anims.getOrDefault(anim, List.of(new int[] {images.size() - 1, 0, 0}));
				// The frame count is a single byte, so an anim can hold at most 255 frames.
				out.writeByte(frames.size());
				for (int[] frame : frames) {
					out.writeByte(3); // duration in draw calls
					out.writeByte(1); // one part
					// Image in the top 16 bits, then x, then y, with the low 16 bits zero. Offsets
					// are cut to 16-bit two's complement, so {5, -120, -80} gives
					// 0x0005FF88FFB00000.
					out.writeLong((long) frame[0] << 48 | (frame[1] & 0xFFFFL) << 32 | (frame[2] & 0xFFFFL) << 16);
				}
			}
			GenerateAssets.write("anims" + number + ".dat", bytes.toByteArray());
			GenerateAssets.write("anims" + number + ".pak", pak(images));
		}
	}

	/** Pack 0: the menus' frames, buttons, arrows, stars and dialog. */
	static void uiPack() throws IOException {
		Pack p = new Pack();
		int b = s(30);
		for (int i = 0; i < 9; i++) {
			// The even indices other than 4 (0, 2, 6, 8) get the darker colour.
			p.frames(0, 0, 0, shape(b, b, i % 2 == 0 && i != 4 ? 0x4A2F17 : 0x6B4423, 'R', null));
		}
		p.frames(1, 0, 0, shape(b, b, 0x2E3A59, 'R', null));
		p.frames(2, 0, 0, shape(b, b, 0x5A6270, 'R', null), shape(b, b, 0xC8A030, 'R', null));
		p.button(3, s(120), s(32), 0x2F8F46, null);
		p.button(4, b, b, 0x2F5F9F, null);
		p.button(5, s(150), s(32), 0x1F7F7F, null);
		p.button(6, s(28), s(28), 0x3FA34D, null);
		p.frames(7, s(12), s(8), shape(s(4), s(4), 0xFFD700, 'R', null));
		for (int stars = 1; stars <= 3; stars++) {
			// The bar widens by s(8) per star and moves left by s(4), so every frame stays centred
			// near x = s(14). At 100 percent: 1 star is x 10, width 8; 3 stars is x 2, width 24.
			p.frames(7, s(14) - s(4) * stars, s(20), shape(s(8) * stars, s(7), 0xFFD700, 'R', null));
		}
		p.button(8, s(28), s(28), 0x777777, null);
		p.frames(9, 0, 0, shape(b, b, 0xE0B020, '>', null));
		p.button(10, s(100), s(32), 0x9F3030, null);
		p.button(11, s(100), s(32), 0x30A050, null);
		p.frames(12, 0, 0, shape(b, b, 0xE0B020, '<', null));
		p.button(13, s(200), s(40), 0x8B6914, null);
		p.button(14, s(100), s(32), 0xB8860B, "VIP");
		String[] online = {"Social", "Forum", "Social 2", "Club"};
		for (int i = 0; i < 4; i++) {
			// Uses anims 16 to 19; anim 15 gets no frames, so it falls back to "?".
			p.button(16 + i, s(64), s(32), 0x6A5ACD, online[i]);
		}
		for (int i = 0; i < 4; i++) {
			p.frames(20, 0, 0, shape(s(16) + s(3) * i, s(16) + s(3) * i, 0xFF8C00, 'O', null));
		}
		for (int i = 0; i < 9; i++) {
			p.frames(21, 0, 0, shape(s(12), s(12), 0x8B5A2B, 'R', null));
		}
		p.frames(22, 0, 0, shape(s(280), s(200), 0xD2B48C, 'F', null));
		for (int stars = 0; stars <= 3; stars++) {
			// Frame n shows n stars. The zero-star frame is grey and its word is empty.
			p.frames(23, 0, 0, shape(s(90), s(30), stars == 0 ? 0x777777 : 0xFFD700, 'R', "***".substring(0, stars)));
		}
		// Of the 32 anims, 15 and 24 to 31 are the "?" fallback.
		p.write(0, 32);
	}

	static final String[] WORLDS = {"Aztec", "Babylon", "China", "Egypt"};
	static final int[] WORLD_COLOURS = {0x2E8B57, 0x4169E1, 0xC0392B, 0xD2A140};

	static void menuPack(int number) throws IOException {
		Pack p = new Pack();
		int b = s(30);
		int count = 32;
		switch (number) {
		case 1:
			p.frames(0, 0, 0, shape(s(200), s(90), 0x8B0000, 'R', "LOGO"));
			p.frames(1, 0, 0, shape(s(240), s(120), 0x2F4F4F, 'R', "GAME"));
			break;
		case 3:
			// anims 2..17: per world (Aztec, Babylon, China, Egypt) campaign, locked, survival, locked
			for (int i = 0; i < 16; i++) {
				int world = i / 4;
				boolean locked = i % 2 == 1;
				String word = WORLDS[world] + (i % 4 >= 2 ? " S" : "");
				// Locked entries are grey whatever the world.
				p.button(2 + i, s(70), s(60), locked ? 0x777777 : WORLD_COLOURS[world], word);
			}
			break;
		case 4:
			for (int i = 0; i < 4; i++) {
				// Colours are taken in reverse world order. The negative offset puts the image's
				// bottom right corner at the anchor.
				p.frames(i, -s(120), -s(80), shape(s(120), s(80), WORLD_COLOURS[3 - i], 'O', null));
			}
			break;
		case 5:
			for (int rank = 0; rank < 8; rank++) {
				// Eight frames of anim 0, shifted left by half their width so they are centred on
				// the anchor.
				p.frames(0, -s(30), 0, shape(s(60), s(60), hue(rank, 8), 'O', "R" + (rank + 1)));
			}
			break;
		case 6:
			shopPack(p, b);
			break;
		case 7:
			for (int award = 0; award < 101; award++) {
				p.frames(0, 0, 0, shape(b, b, hue(award, 101), 'R', String.valueOf(award + 1)));
			}
			p.frames(1, 0, 0, shape(b, b, 0x555555, 'R', "?"));
			// Anim 0 holds 101 frames, which is within the one-byte frame count.
			count = 2;
			break;
		case 8:
			p.frames(0, -s(120), -s(100), shape(s(240), s(100), 0x5C3A1E, 'R', null));
			p.frames(0, -s(120), -s(100), shape(s(240), s(10), 0x3B2410, 'R', null));
			int cw = s(40), ch = s(60);
			p.frames(1, 0, 0, shape(cw, ch, 0x8B0000, 'R', null), shape(cw, ch, 0xA52A2A, 'R', null));
			// The second door half is drawn to the left of the anchor.
			p.frames(1, -cw, 0, shape(cw, ch, 0xA52A2A, 'R', null), shape(cw, ch, 0x8B0000, 'R', null));
			p.frames(1, 0, 0, shape(s(20), ch, 0x800000, 'R', null));
			p.frames(1, -s(20), 0, shape(s(20), ch, 0x800000, 'R', null));
			p.frames(1, 0, 0, shape(cw, s(50), 0x6B0000, 'R', null));
			p.frames(2, 0, -b, shape(s(40), b, 0x3E2C1C, 'R', null));
			count = 3;
			break;
		case 9:
			String[] flags = {"DE", "EN", "ES", "FR", "IT", "--", "PL", "PT", "RU"};
			for (int i = 0; i < flags.length; i++) {
				p.button(i, s(36), s(24), hue(i, flags.length), flags[i]);
			}
			count = 9;
			break;
		case 10:
			p.frames(0, 0, 0, shape(b, b, 0xFFD700, 'F', null));
			p.frames(1, 0, 0, shape(b, b, 0xFFFFFF, 'F', null));
			count = 2;
			break;
		}
		p.write(number, count);
	}

	/** Pack 6: the shop's pictures, buttons, panels, tabs and item icons. */
	static void shopPack(Pack p, int b) {
		String[] money = {"1000$", "5000$", "25000$"};
		for (int i = 0; i < 3; i++) {
			p.frames(0, 0, 0, shape(s(50), s(50), 0xDAA520, 'O', money[i]));
		}
		// Anim 0 ends up with five frames: the three coins, then two red bars at an offset.
		p.frames(0, s(5), s(32), shape(s(40), s(14), 0xC0392B, 'R', null), shape(s(40), s(14), 0xC0392B, 'R', null));
		p.frames(1, 0, 0, shape(b, b, 0x000000, 'T', null));
		for (int i = 0; i < 3; i++) {
			p.button(2 + i, s(50), s(50), 0xDAA520, money[2 - i]);
		}
		p.button(5, s(40), s(40), 0x6A5ACD, "Free");
		p.button(6, s(100), s(32), 0x2F8F46, null);
		p.button(7, s(80), s(28), 0x2F8F46, null);
		p.button(8, s(80), s(28), 0x556B2F, null);
		p.button(9, s(80), s(28), 0xB03A2E, null);
		p.button(10, s(80), s(28), 0x7B3F3A, null);
		p.frames(11, 0, 0, shape(s(60), s(20), 0x2F5F9F, 'R', null));
		p.frames(12, 0, 0, shape(s(20), s(60), 0x5A6270, 'R', null), shape(s(200), s(60), 0x3A4250, 'R', null));
		p.frames(13, 0, 0, shape(s(70), s(24), 0xDAA520, 'R', null));
		p.frames(14, 0, -b, shape(b, b, 0x6B4423, 'R', null));
		p.frames(15, 0, 0, shape(b, b, 0xFFFFFF, 'F', null));
		int[] counts = {17, 17, 14, 14};
		for (int kind = 0; kind < 4; kind++) {
			for (int i = 0; i < counts[kind]; i++) {
				// Even kinds are grey and odd kinds take a hue each; the icons are numbered from
				// 1.
				p.frames(16 + kind, 0, 0, shape(b, b, kind % 2 == 0 ? 0x666666 : hue(i, counts[kind]), 'R', String.valueOf(i + 1)));
			}
		}
		for (int i = 0; i < 9; i++) {
			p.frames(20, 0, 0, shape(b, b, hue(i, 9), 'O', "V" + i));
		}
		int tabWidth = s(46), tabHeight = s(20), panel = s(140);
		for (int i = 0; i < 3; i++) {
			p.frames(21, i * (tabWidth + 1), 0, shape(tabWidth, tabHeight, 0xC8A030, 'R', null));
		}
		p.frames(21, 0, tabHeight, shape(panel, panel, 0x8B5A2B, 'F', null), shape(panel, panel, 0x8B5A2B, 'F', null));
		for (int i = 0; i < 3; i++) {
			// Must run directly after the panel frames. The last five images are then tab, tab,
			// tab, panel, panel, and this reuses the three tabs, so anim 21 reads: three tabs, two
			// panels, three tabs.
			p.part(21, p.images.size() - 5 + i, i * (tabWidth + 1), 0);
		}
		p.frames(22, 0, 0, shape(b, b, 0x3A4250, 'R', null));
	}

	// ---- sprite cache 0.pak .. 6.pak: 677 images, file = index / 100, at the indices the game reads ----

	static void spriteCache() throws IOException {
		// Each index here gets a 3x3 sheet, and 150 + kind gets a 5x1 sheet, covering 150 to 175.
		int[] units = {96, 94, 98, 33, 31, 35, 8, 10, 12, 52, 54, 56, 144, 142, 53, 55, 9, 11, 95, 97, 32, 34, 139, 138, 140, 143};
		BufferedImage[] cache = new BufferedImage[677];
		for (int i = 0; i < cache.length; i++) {
			// Every index gets a numbered grey box first, so every index the game reads has an
			// image. The lines below replace some of them.
			cache[i] = shape(unit, unit, 0x707880, 'R', String.valueOf(i));
		}
		cache[3] = shape(unit * 2 / 3, unit * 2 / 3, 0xFFD700, 'O', "$");
		cache[4] = shape(unit, unit, 0x2F5F9F, 'R', "II");
		cache[5] = shape(unit * 2, unit, 0x2F8F46, 'R', "Shop");
		int player = 0x1E90FF;
		cache[15] = sheet(player, 3, 3, "P");
		cache[16] = sheet(player, 4, 1, "x");
		cache[17] = sheet(0xFF4040, 6, 1, "P");
		cache[18] = sheet(0x00FFFF, 3, 1, null);
		cache[19] = shape(unit, unit, 0xC0C0C0, 'F', null);
		int[] bombs = {0x202020, 0x6B4E16, 0xD35400, 0x7FBF00, 0x8E44AD, 0x16A085, 0x2C3E50};
		for (int k = 0; k < bombs.length; k++) {
			cache[20 + k] = sheet(bombs[k], 2, 1, "B");
		}
		cache[27] = sheet(0xFF4500, 4, 1, null);
		cache[28] = sheet(0xFFA500, 4, 1, null);
		cache[29] = sheet(0x20B2AA, 4, 1, "F");
		cache[30] = shape(unit, unit, 0xFF0000, 'F', null);
		for (int kind = 0; kind < units.length; kind++) {
			// kind * 7 % 26 takes each value 0 to 25 once, because 7 and 26 share no factor. The
			// hues are spread below 0.5, kind 1 gets 7/52, and brightness alternates between
			// kinds.
			int colour = Color.HSBtoRGB(kind * 7 % 26 / 52f, 0.8f, kind % 2 == 0 ? 0.9f : 0.6f) & 0xFFFFFF;
			cache[units[kind]] = sheet(colour, 3, 3, "E" + kind);
			cache[150 + kind] = sheet(colour, 5, 1, "x");
		}
		cache[77] = shape(unit, unit, 0x505050, 'R', null);
		cache[78] = shape(unit, unit, 0x606060, 'R', null);
		cache[80] = shape(unit * 3, unit, 0x00CED1, 'T', null);
		cache[105] = shape(unit, unit / 3, 0x000000, 'T', null);
		cache[106] = shape(unit, unit / 3, 0x000000, 'T', null);
		char[] arrows = {'v', '<', '>', '^'};
		for (int i = 0; i < 4; i++) {
			cache[132 + i] = shape(unit / 2, unit / 2, 0xFFD700, arrows[i], null);
		}
		// tiles of each world: floor, wall, breakable, water, fill, barrel, exit, mark
		int[] floors = {0x556B2F, 0x6B6B8F, 0x8F6B4F, 0x8F8F5F};
		for (int world = 0; world < 4; world++) {
			// Eight tiles per world: world 0 uses 180 to 187, world 3 uses 204 to 211.
			int t = 180 + world * 8;
			cache[t] = shape(unit, unit, floors[world], 'R', null);
			cache[t + 1] = shape(unit, unit, 0x404040, 'R', null);
			cache[t + 2] = shape(unit, unit, 0xA0522D, 'R', "x");
			cache[t + 3] = shape(unit, unit, 0x3050C0, 'R', "~");
			cache[t + 4] = shape(unit, unit, 0xC03000, 'R', null);
			cache[t + 5] = shape(unit, unit, 0xC02020, 'O', "o");
			cache[t + 6] = shape(unit, unit, 0xF0F0F0, 'R', "EXIT");
			cache[t + 7] = shape(unit, unit, 0xF0E000, 'F', null);
		}
		// items: cash, perks 40..56 and weapons 60..73, then the artefacts of each world
		cache[220] = shape(unit * 2 / 3, unit * 2 / 3, 0xFFD700, 'O', "$");
		cache[236] = shape(unit * 2 / 3, unit * 2 / 3, 0xFFD700, 'O', "$");
		for (int k = 0; k < 17; k++) {
			cache[260 + k] = shape(unit * 2 / 3, unit * 2 / 3, 0x32CD32, 'O', "P" + (k + 1));
		}
		for (int k = 0; k < 14; k++) {
			cache[280 + k] = shape(unit * 2 / 3, unit * 2 / 3, 0xFF8C00, 'O', "W" + (k + 1));
		}
		for (int k = 0; k < 40; k++) {
			cache[400 + k] = shape(unit * 2 / 3, unit * 2 / 3, 0x9932CC, 'O', "A");
		}
		for (int file = 0; file < 7; file++) {
			List<BufferedImage> part = new ArrayList<>();
			// The last file holds only indices 600 to 676, which is 77 images.
			for (int i = file * 100; i < Math.min(cache.length, file * 100 + 100); i++) {
				part.add(cache[i]);
			}
			write(file + ".pak", pak(part));
		}
	}

	/** A sheet of tile-sized cells, one figure each, in columns x rows. */
	static BufferedImage sheet(int rgb, int columns, int rows, String word) {
		BufferedImage image = new BufferedImage(unit * columns, unit * rows, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		for (int i = 0; i < columns * rows; i++) {
			// In one-row sheets the inset cycles through 0, 1/8 and 2/8 of a tile; other sheets
			// use a tenth. With a 30 px tile the one-row figures are 30, 24 and 16 px.
			int inset = rows == 1 ? unit * (i % 3) / 8 : unit / 10;
			g.drawImage(shape(unit - 2 * inset, unit - 2 * inset, rgb, 'O', word), i % columns * unit + inset, i / columns * unit + inset, null);
		}
		g.dispose();
		return image;
	}

	// ---- font pages: fntX0.dat (glyph metrics) + fntX0.pak (one image per glyph) ----

	static void font(String name, int size) throws IOException {
		Font font = typeface.deriveFont((float) size);
		Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		FontMetrics fm = probe.getFontMetrics(font);
		// Two extra rows hold the outline's pixel above and below the glyph.
		int height = fm.getAscent() + fm.getDescent() + 2;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		List<BufferedImage> images = new ArrayList<>();
		// The glyph count is one byte; GLYPHS is printable ASCII, space to '~', 95 characters.
		out.writeByte(GLYPHS.length());
		for (char c : GLYPHS.toCharArray()) {
			int advance = fm.charWidth(c);
			// Two extra columns hold the outline, which is why the glyph is drawn at x = 1.
			BufferedImage glyph = new BufferedImage(advance + 2, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = glyph.createGraphics();
			g.setFont(font);
			outlined(g, String.valueOf(c), 1, fm.getAscent() + 1);
			g.dispose();
			images.add(glyph);
			out.writeChar(c);
			out.writeByte(-1); // the outline reaches one pixel left of the pen
			out.writeByte(0);
			out.writeByte(advance); // the loader adds 1
		}
		// The line height comes after all the glyph records.
		out.writeByte(height);
		write(name + ".dat", bytes.toByteArray());
		write(name + ".pak", pak(images));
	}

	// ---- /trans/translate: writeUTF records "key: value", one language ----

	static void texts() throws IOException {
		List<String> r = new ArrayList<>();
		String[] plain = {
			"APILEVEL", "2", "PNAME", "unnamed", "GAME_ID", "1", "PORT_ID", "0", "PROD_ID", "0", "PROV_ID", "0",
			"LANG_ID", "en", "Sms_Java", "0",
			"SPRT", "1", "VIBRA", "1", "VCLCK", "500", "SSAD", "0", "TS", "0", "PREMIUM", "1", "ADMB", "0", "CHEAT", "0",
			"ProvColor", "0", "PPICTOFF", "0",
			// the addresses of the menus' links: pages of this machine
			"MOREGAMES_URL", "http://localhost/more", "SOCIAL1_URL", "http://localhost/social1",
			"SOCIAL2_URL", "http://localhost/social2", "FORUM_URL", "http://localhost/forum",
			"SUPPORT_URL", "http://localhost/support", "SCORES_URL", "http://localhost/scores",
			"COMMUNITY_URL", "http://localhost/community",
			"SCORES_GLOB", "Global scores", "SCORES_LOC", "Local scores", "SENDING", "Sending...",
			"YC_ERR", "No connection", "SCORES_LOCAL_Q", "Send your scores?", "SURVUNLOCK1", "Unlock survival?",
			"RESULTS_H", "Your rank:%1%", "RESULTS_N", "Rank:%1%, this week:%2%, today:%3%",
			"skEgypt", "Egypt", "skBabylon", "Babylon", "skAztec", "Aztec", "skChina", "China",
			"skStage", "Stage", "skShop", "Shop", "skInv", "Bag", "skBuy", "Buy", "skSell", "Sell",
			"skAddMon", "Add money", "skBack", "Back", "skBack.", "Back", "skOK", "OK", "skTime", "Time",
			"siTimeLeft", "Time left", "siLevComplete", "Level complete!", "skScore", "Score",
			"skHiScore2", "Best", "siSurResult", "Survival over", "siSurComplete", "Survival complete!",
			"skReplay", "Replay", "skCont", "Go on", "skNext", "Next", "skMenu", "Menu", "skAwards", "Awards",
			"siAwardsNum", "Got:", "skOnline", "Online", "sqSound", "Sound on?", "skYes", "Yes", "skNo", "No",
			"skGame", "Game", "skAch", "Awards", "skPlay", "Play", "skSett", "Options", "skHelp", "Help",
			"skExit", "Exit", "skMoreGames", "More games", "skCampaign", "Campaign", "skSurvival", "Survival",
			"shmCampaign", "Campaign", "shmSurvival", "Survival", "skAbout", "About", "shmAbout", "About",
			"stAbout", "A bomber game. Version {0}", "shmLevels", "Levels", "skLevSel", "Levels",
			"skRetry", "Retry", "skGallery", "Gallery", "skProfile", "Profile", "skSoundOn", "Sound on",
			"skSoundOff", "Sound off", "skVibraOn", "Vibra on", "skVibraOff", "Vibra off", "skReset", "Reset",
			"skVipShop", "VIP shop", "skCrtPrfl", "New profile",
			"stBoss0", "A boss comes!", "stBoss1", "The boss is angry!", "stBoss2", "The boss is weak!",
			"stBoss3", "The boss is almost down!", "stBossE", "The boss is down!",
			"stNormal", "Clear the field", "stArtefact", "Find the artefact", "stVIP", "VIP level",
			"stLava", "Beware of the lava", "stLab", "Find the way out", "stZombie", "Guard the fountain",
			"stCash", "Collect the cash", "stSurvival", "Stay alive",
			"siLackM", "Not enough money", "siNeedSel", "Pick an item first", "siUnknowSell", "This cannot be sold",
			"sqNoMoney", "Not enough money. Add some?", "sqSeller", "Sell this item?",
			"siRqstPrchsSent", "Purchase sent", "siErrPrchsFail", "Purchase failed", "sqExit", "Exit the game?",
			"siResetQ", "Reset all progress?", "sqBreakGame", "Leave this level?", "siPrflOvrg", "Too many profiles",
			"siSelProfile", "Pick a profile", "sqPrflDel", "Delete this profile?", "siPrflExist", "Name taken",
			"sqSyncAch", "Send your awards?", "sqAch1Up", "You got a new award!", "sqAchUp", "You got # new awards!",
			"sqUnlockShopItem", "Unlock this item for $ coins?", "siPrice", "Price: # Have: #",
			"sqBuyVip", "Buy %item% now?",
			"sgiHitX2", "Double hit!", "sgiHitX3", "Triple hit!", "sgiHitXM", "Mega hit!",
			"sgiHalfLive", "Half of your life gone!", "sgiAddLife", "Extra life!", "sgiNewEnemies", "New enemies!",
			"sgiSuprise", "Surprise!", "siNoBombs", "No bombs left",
			"REM_AD", "Remove ads", "CLOSE_AD", "Close", "SUPPORT", "Support", "SMS.", "SMS",
			"stats", "Stats", "LockLevs", "Lock levels", "UnLockLevs", "Open levels", "+5000$", "+5000$",
			"!!!\u041b\u0418\u0421\u0422\u0410\u0422\u042c!!!", "Page", "!!!\u041f\u041e\u0411\u0415\u0414\u0410!!!", "Win"};
		for (int i = 0; i < plain.length; i += 2) {
			// plain must hold key, value pairs; an odd length throws here.
			r.add(plain[i] + ": " + plain[i + 1]);
		}
		for (int i = 0; i <= 100; i++) {
			r.add("siAch" + i + ": Award " + (i + 1));
		}
		for (int i = 0; i <= 14; i++) {
			r.add("wln_" + i + ": Bomb " + (i + 1));
			r.add("wp_" + i + ": A bomb of kind " + (i + 1) + ".");
		}
		for (int i = 0; i <= 23; i++) {
			r.add("pln_" + i + ": Perk " + (i + 1));
			r.add("pp_" + i + ": A perk of kind " + (i + 1) + ".");
		}
		for (int i = 0; i <= 9; i++) {
			r.add("wc_" + i + ": Wave " + (i + 1));
			r.add("nw_" + i + ": New wave " + (i + 1));
		}
		for (int i = 0; i <= 2; i++) {
			r.add("shmHelp" + i + ": Help " + (i + 1));
			r.add("stHelp" + i + ": Help page " + (i + 1) + ". Drop bombs, clear the field, pick up the bonuses.");
		}
		for (int i = 0; i <= 4; i++) {
			r.add("sh" + i + ": Chapter " + (i + 1) + " begins.#The bombers set out.#Chapter " + (i + 1) + " goes on.");
		}
		for (int i = 0; i <= 51; i++) {
			r.add("tt" + i + ": Tip " + (i + 1) + ": drop a bomb and run.");
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (String record : r) {
			// writeUTF writes a two-byte length, then modified UTF-8, so a record over 65535 bytes
			// throws.
			out.writeUTF(record);
		}
		// write() resolves against dir, so text files go to the assets root rather than the last
		// screen set's folder.
		dir = Paths.get("assets");
		write("trans/translate", bytes.toByteArray());
	}

	// ---- sounds: a short MIDI file per played entry of GameSounds.soundPaths ----

	static void sounds() throws IOException {
		String[] names = {"Putting a bomb", "Simple explosion", "Simple explosion1", "Simple explosion2", "Simple explosion3",
			"Explosion of oil bomb", "Explosion of napalm bomb", "Explosion of acid bomb", "Filling life bar",
			"Filling shield bar", "Bomb shooting with bumper", "Activating protection field", "Activating kamikaze",
			"Getting trapped (hero or foe)", "Getting out of a trap", "Getting into_out of a wall", "Teleportation",
			"Activating freeze bonus", "Activating total annihilation bonus", "Picking up a bonus", "Death",
			"Receiving damage", "Damage on a foe", "Open_close inventory", "Enter_exit shop",
			"Alert when timer is running out", "Select a bomb_perk from a panel", "Switch tabs in the shop",
			"Bomb_perk select in the shop", "Purchase", "Level complete", "Level failed", "Damage on fountain (zombie)",
			"Achievement gained", "Tap button in menu", "Obtaining a part of Antlanti machine", "Picking up an artefact",
			"fuse", "beep", "menu", "KillAll_1", "KillAll_2", "KillAll_3", "KillAll_4", "Wall", "Boss", "Shop"};
		dir = Paths.get("assets", "sounds");
		for (int i = 0; i < names.length; i++) {
			// The 47 sounds use notes 48 to 83, so from the 37th on the notes repeat from 48.
			int note = 48 + i % 36;
			// Standard MIDI events: program change to 0; note on at velocity 100; note off 48
			// ticks later; end of track.
			byte[] track = {0, (byte) 0xC0, 0, 0, (byte) 0x90, (byte) note, 100, 48, (byte) 0x80, (byte) note, 0,
				0, (byte) 0xFF, 0x2F, 0};
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBytes("MThd");
			// Header: 6 bytes long, format 0, one track, 96 ticks per quarter note. The note
			// therefore lasts half a beat.
			out.writeInt(6);
			out.writeShort(0);
			out.writeShort(1);
			out.writeShort(96);
			out.writeBytes("MTrk");
			out.writeInt(track.length);
			out.write(track);
			write(names[i] + ".mid", bytes.toByteArray());
		}
	}
}
