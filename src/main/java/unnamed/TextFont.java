/*
 * Renders text with a bitmap font assembled from numbered resource files, and draws with a
 * SystemFont instead when useFallback is set. loadInternal reads characters and metrics from each
 * ".dat" or ".dti" file and takes the glyph images from the matching ".pak" sprite set. It then
 * sorts the parallel arrays by character so indexOfChar can binary search them. measureWidth,
 * drawString and drawWrappedText all resolve characters through indexOfChar; when escapeEnabled is
 * set, a '_' moves the next character into the 0xff00 range. drawWrappedText passes glyph indices
 * from measuring to drawing through static fields that every instance shares, so two such calls
 * must not interleave.
 */
package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;
import com.jalrorel.sdk.android.SystemFont;
import com.jalrorel.sdk.android.Image;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TextFont
{

	private static String lineBreak;
	/**
	 * Ascending after loading; entry k matches glyphImages[k] and glyphMetrics[k]. Space
	 * characters are never stored here.
	 */
	private char sortedChars[];
	private Image glyphImages[];
	/**
	 * Per glyph: x offset, y offset and advance, where the advance already includes the spacing
	 * given to loadInternal.
	 */
	private byte glyphMetrics[][];
	private int lineHeight;
	private int spaceWidth;
	/**
	 * Shared by every font: enables '_' escapes and, together with useFallback, sends characters
	 * that are not escaped to the fallback font.
	 */
	public static boolean escapeEnabled = false;
	public boolean useFallback;
	private SystemFont fallbackFont;
	public boolean fallbackWidthOnly;
	private int shadowColor;
	private int fallbackSpaceWidth;
	private int fallbackLineHeight;
	/**
	 * Glyph indices recorded while drawWrappedText measures a line and replayed in the same order
	 * while it draws that line; capped at 100 entries.
	 */
	static int glyphIndices[] = new int[100];
	static int lastGlyphCount;
	static int glyphIndexCount;

	// Binary search over the sorted glyph characters; -1 if the bitmap font has no glyph for c
	private int indexOfChar(char c)
	{
		// With fallback and escapes both on, only escaped characters are searched, and only when
		// fallbackWidthOnly is set; every other character reports -1 so the caller uses the
		// fallback font.
		if (useFallback && !(fallbackWidthOnly && (c & 0xff00) == 0xff00) && escapeEnabled)
			return -1;
		int l = 0;
		int i = sortedChars.length - 1;
		if (i < l) {
			return -1;
		}
		// The result is read from l, which reaches the last slot only through this check. E.g. for
		// "ABCD" and 'C': l=0, i=3; j=1 gives 'B', so l becomes 1; j=2 finds 'C', both bounds
		// become 2, and 2 is returned.
		if (sortedChars[i] == c)
		{
			l = i;
		} else
		{
			do
			{
				if (i - l <= 1)
					break;
				int j = i + l >> 1;
				char c1 = sortedChars[j];
				if (c1 > c)
					i = j;
				else
				if (c1 < c)
					l = j;
				else
					i = l = j;
			} while (true);
		}
		if (c != sortedChars[l])
			l = -1;
		return l;
	}

	public TextFont()
	{
		useFallback = false;
		fallbackWidthOnly = false;
	}

	/**
	 * Adds letter spacing i to every advance and does no recoloring; it stops at the first missing
	 * ".dat", so ".dti" files are never read this way.
	 */
	static TextFont load(String s, int i)
	{
		return loadInternal(s, i, 0, 0, 0, false, true);
	}

	/**
	 * Reads files s0, s1, ... until one is missing. With flag1 false, the first missing ".dat"
	 * switches to ".dti" at the same index, and loading goes on through ".dti" files. Returns null
	 * if a metrics file cannot be read in full. j, k, l and flag go to recolorAll.
	 */
	static TextFont loadInternal(String s, int i, int j, int k, int l, boolean flag, boolean flag1)
	{
		TextFont textfont = new TextFont();
		Vector vector = new Vector();
		Vector vector1 = new Vector();
		boolean flag2 = false;
		boolean flag3 = false;
		int i1 = 0;
		String s1 = "";
		boolean flag4 = false;
		do
		{
			if (flag3)
				break;
			InputStream inputstream;
			if (!flag4)
				inputstream = Main.openResource((new StringBuilder()).append(s).append(i1).append(".dat").toString());
			else
				inputstream = Main.openResource((new StringBuilder()).append(s).append(i1).append(".dti").toString());
			if (inputstream == null)
			{
				if (flag4 || flag1)
				{
					flag3 = true;
				} else
				{
					flag4 = true;
					continue;
				}
				break;
			}
			int j1 = 0;
			char ac[] = null;
			byte abyte0[][] = null;
			DataInputStream datainputstream = new DataInputStream(inputstream);
			InputStream inputstream1;
			try
			{
				// Layout: an unsigned glyph count, then per glyph a char and three signed bytes,
				// then a line height byte; the last file read sets lineHeight.
				j1 = datainputstream.readByte() & 0xff;
				ac = new char[j1];
				abyte0 = new byte[j1][3];
				boolean flag6 = false;
				for (int k1 = 0; k1 < j1; k1++)
				{
					// ".dti" files hold the escaped (0xff00) character range
					if (flag4)
						ac[k1] = (char)(0xff00 | datainputstream.readChar());
					else
						ac[k1] = datainputstream.readChar();
					// Across all files only the first 'I' keeps its code and later ones become
					// 0xFFFF; flag6 is reset for each file, so the same happens to a repeated 'i'
					// within one file.
					if (flag2)
					{
						if (ac[k1] == 'I')
							ac[k1] = 65535;
					} else
					if (ac[k1] == 'I')
						flag2 = true;
					if (flag6)
					{
						if (ac[k1] == 'i')
							ac[k1] = 65535;
					} else
					if (ac[k1] == 'i')
						flag6 = true;
					abyte0[k1][0] = datainputstream.readByte();
					abyte0[k1][1] = datainputstream.readByte();
					abyte0[k1][2] = (byte)(datainputstream.readByte() + i);
				}

				textfont.lineHeight = datainputstream.readByte();
				datainputstream.close();
			}
			catch (Exception _ex)
			{
				_ex.printStackTrace();
				return null;
			}
			inputstream1 = Main.openResource((new StringBuilder()).append(s).append(i1).append(".pak").toString());
			SpriteSet spriteset = new SpriteSet(inputstream1);
			// Recoloring is skipped only for the arguments 0, 0, 0, true.
			if (j != 0 || k != 0 || l != 0 || !flag)
				spriteset.recolorAll(j, k, l, flag);
			// Sprite l1 in the ".pak" belongs to entry l1 of the metrics file; a space gets no
			// image, and its advance becomes spaceWidth.
			for (int l1 = 0; l1 < j1; l1++)
				if (ac[l1] != ' ')
				{
					s1 = (new StringBuilder()).append(s1).append(ac[l1]).toString();
					vector1.addElement(abyte0[l1]);
					vector.addElement(spriteset.toPng(l1));
				} else
				{
					textfont.spaceWidth = abyte0[l1][2];
				}

			i1++;
			try
			{
				inputstream1.close();
			}
			catch (Exception _ex) { }
		} while (true);
		int i2 = s1.length();
		textfont.sortedChars = new char[i2];
		s1.getChars(0, i2, textfont.sortedChars, 0);
		textfont.glyphImages = new Image[vector1.size()];
		vector.copyInto(textfont.glyphImages);
		textfont.glyphMetrics = new byte[vector1.size()][];
		vector1.copyInto(textfont.glyphMetrics);
		// Sort glyphs by character so indexOfChar can binary search
		for (int j2 = 0; j2 < i2; j2++)
		{
			char c = textfont.sortedChars[j2];
			int k2 = j2;
			for (int l2 = j2 + 1; l2 < i2; l2++)
				if (c > textfont.sortedChars[l2])
				{
					c = textfont.sortedChars[l2];
					k2 = l2;
				}

			// Swapping all three arrays together keeps index k on the same glyph in each.
			if (j2 != k2)
			{
				char c1 = textfont.sortedChars[j2];
				Image image = textfont.glyphImages[j2];
				byte abyte1[] = textfont.glyphMetrics[j2];
				textfont.sortedChars[j2] = textfont.sortedChars[k2];
				textfont.glyphImages[j2] = textfont.glyphImages[k2];
				textfont.glyphMetrics[j2] = textfont.glyphMetrics[k2];
				textfont.sortedChars[k2] = c1;
				textfont.glyphImages[k2] = image;
				textfont.glyphMetrics[k2] = abyte1;
			}
		}

		return textfont;
	}

	/**
	 * Replaces each {n} with aobj[n]; e.g. "Hi {0}!" with {"Bob"} gives "Hi Bob!". An index at or
	 * past aobj.length inserts nothing, and a placeholder that is not numeric or has no closing
	 * brace is copied back, so "{x}" stays "{x}".
	 */
	static String formatMessage(String s, Object aobj[])
	{
		StringBuffer stringbuffer = new StringBuffer();
		int i = s.length();
		boolean flag = false;
		for (int j = 0; j < i; j++)
			if (flag)
			{
				int k = s.indexOf('}', j);
				if (k > -1)
				{
					try
					{
						int l = Integer.parseInt(s.substring(j, k));
						if (l < aobj.length)
							stringbuffer.append(aobj[l]);
					}
					catch (Exception _ex)
					{
						stringbuffer.append('{').append(s.charAt(j));
						k = j;
					}
				} else
				{
					stringbuffer.append('{').append(s.charAt(j));
					k = j;
				}
				// Setting j to the closing brace makes the loop's j++ step over it.
				j = k;
				flag = false;
			} else
			if (s.charAt(j) == '{')
			{
				// A '{' followed by another '{' before the next '}' is copied as text, so in
				// "{{0}" only the second brace opens the placeholder.
				int i1 = s.indexOf('{', j + 1);
				if (i1 <= -1 || i1 >= s.indexOf('}', j))
					flag = true;
				else
					stringbuffer.append(s.charAt(j));
			} else
			{
				stringbuffer.append(s.charAt(j));
			}

		return stringbuffer.toString();
	}

	public int getLineHeight()
	{
		if (useFallback)
			return fallbackLineHeight;
		else
			return lineHeight;
	}

	/**
	 * Lays s out at x j and top k, in a box of width l and height i1, starting i pixels below the
	 * top, and returns the height of the text; a null g only measures. In j1, bit 1 centers each
	 * line, bit 8 right-aligns it and bit 2 centers the block vertically.
	 */
	public int drawWrappedText(AbstractGraphics g, String s, int i, int j, int k, int l, 
			int i1, int j1)
	{
		if (g != null)
			if ((j1 & 2) == 2)
			{
				// Vertical centering first measures with a null g and sets i to half the free
				// height; text taller than the box keeps the given i.
				int k1 = drawWrappedText(null, s, 0, j, k, l, i1, j1);
				if (i1 > k1)
					i = (i1 - k1) / 2;
			}
		int l1 = k + i;
		int i2 = k + i1;
		int j2 = 0;
		int k2 = 0;
		int l2 = s.length();
		int i3;
		if (useFallback)
			i3 = fallbackSpaceWidth;
		else
			i3 = spaceWidth;
		int j3;
		if (useFallback)
			j3 = fallbackLineHeight;
		else
			j3 = lineHeight;
		if (g != null && useFallback)
			g.setFont(fallbackFont);
		boolean flag = false;
		do
		{
			if (j2 >= l2)
				break;
			glyphIndexCount = 0;
			lastGlyphCount = 0;
			if (flag)
			{
				k2++;
				if (k2 >= l2)
					break;
			}
			int k3 = 0;
			boolean flag1 = false;
			// i4 is the start of the word being measured, and i5 is the line width up to the last
			// space, used when the line is cut back to a word boundary.
			int i4 = k2;
			int l3;
			int i5 = 0;
			int j5 = k2;
			// Measure one line: stop at a line break or when the width limit is reached
			do
			{
				if (k3 >= l || j5 >= l2)
				{
					l3 = j5;
					j5 = i4;
					flag = false;
					break;
				}
				flag1 = false;
				char c = s.charAt(j5);
				// Both '\n' and '^' end the line; flag tells the next pass to step over the break
				// character.
				if (c == '\n' || c == '^')
				{
					j5++;
					flag = true;
					l3 = j5;
					i5 = k3;
					break;
				}
				if (c == ' ')
				{
					j5++;
					i4 = j5;
					k3 += i3;
					i5 = k3;
					continue;
				}
				if (escapeEnabled && c == '_')
				{
					flag1 = true;
					j5++;
					c = s.charAt(j5);
					c = (char)(0xff00 | c);
				}
				int l4 = indexOfChar(c);
				if (l4 != -1)
				{
					if (k3 + glyphMetrics[l4][2] > l)
					{
						l3 = j5;
						j5 = i4;
						flag = false;
						break;
					}
					k3 += glyphMetrics[l4][2];
				} else
				if (useFallback)
				{
					int k4 = fallbackFont.charWidth(c);
					if (k3 + k4 > l)
					{
						l3 = j5;
						j5 = i4;
						flag = false;
						break;
					}
					k3 += k4;
				}
				// Records indices, -1 included, in reading order and skips spaces, as the drawing
				// loop does, so the replay stays aligned.
				if (glyphIndexCount < glyphIndices.length)
				{
					glyphIndices[glyphIndexCount] = l4;
					glyphIndexCount++;
				}
				j5++;
			} while (true);
			// Cuts at the last word start unless the text ran out or a single word fills the line.
			// E.g. width 50, advances of 10, "aaa bbb": the limit is reached at index 5, so the
			// line is cut back to index 4 with width 40, then 30 after the trailing space is
			// dropped.
			if (l3 != l2 && k2 != j5)
			{
				k3 = i5;
				l3 = j5;
			} else
			{
				int j4 = l3 - 1;
				if (flag1)
				{
					j4--;
				}
			}
			lastGlyphCount = glyphIndexCount;
			glyphIndexCount = 0;
			if (s.charAt(l3 - 1) == ' ')
				k3 -= i3;
			int i6 = j;
			if ((j1 & 1) == 1)
				i6 += (l - k3) >> 1;
			else
			if ((j1 & 8) == 8)
				i6 += l - k3;
			// After a break, l3 steps back onto the break character so it is not drawn.
			if (flag)
				l3--;
			if (g != null)
				if (!useFallback)
				{
					int l5 = i6;
					// Draws only lines that overlap the box vertically; lines outside it still
					// move l1 down and count in the returned height.
					if (lineHeight + l1 > k && l1 < i2 - 1)
					{
						int i7 = k2;
						while (i7 < l3) 
						{
							char c1 = s.charAt(i7);
							if (c1 == ' ')
							{
								l5 += i3;
							} else
							{
								if (escapeEnabled && c1 == '_')
								{
									i7++;
									c1 = s.charAt(i7);
									c1 = (char)(0xff00 | c1);
								}
								int k5;
								// Uses the indices from the measuring pass first and searches
								// again only past the cached ones.
								if (glyphIndexCount < lastGlyphCount)
								{
									k5 = glyphIndices[glyphIndexCount];
									glyphIndexCount++;
								} else
								{
									k5 = indexOfChar(c1);
								}
								if (k5 != -1)
								{
									g.drawImage(glyphImages[k5], l5 + glyphMetrics[k5][0], l1 + glyphMetrics[k5][1], 20);
									l5 += glyphMetrics[k5][2];
								} else
								if (useFallback)
								{
									g.setColor(0);
									g.drawChar(c1, l5 + 1, l1 + 1, 20);
									g.setColor(shadowColor);
									g.drawChar(c1, l5, l1, 20);
									l5 += fallbackFont.charWidth(c1);
								}
							}
							i7++;
						}
					}
				} else
				if (lineHeight + l1 > k && l1 < i2 - 1)
				{
					String s1 = s.substring(k2, l3);
					// A black copy is drawn one pixel down and right, under the copy in
					// shadowColor.
					g.setColor(0);
					g.drawString(s1, i6 + 1, l1 + 1, 20);
					g.setColor(shadowColor);
					g.drawString(s1, i6, l1, 20);
				}
			l1 += j3;
			j2 = k2;
			k2 = l3;
		} while (true);
		// When the text does not end on a break, the final pass measures an empty line, and this
		// takes it off. E.g. "ab" takes two passes and returns one line height, as does "ab\n".
		int j6 = ((l1 - i) - k) - (flag ? 0 : j3);
		if (j6 < 0)
			return 0;
		else
			return j6;
	}

	public int stringWidth(String s)
	{
		return measureWidth(s);
	}

	public void drawText(AbstractGraphics g, String s, int i, int j, int k)
	{
		drawString(g, s, i, j, k);
	}

	/**
	 * Draws as[l] onward, i1 lines or all the rest when i1 is 0, and stops once y passes the clip
	 * bottom. Bits 0x20 and 2 lift the block by all or half of its height, bits 8 and 1 shift x by
	 * all or half of k1, and SpriteNode.alignOffset places each line.
	 */
	public void drawLines(AbstractGraphics g, String as[], int i, int j, int k, int l, int i1, 
			int j1, int k1)
	{
		if (i1 == 0)
			i1 = as.length - l;
		if ((k & 0x20) > 0)
			j -= lineHeight * i1;
		if ((k & 2) > 0)
			j -= (lineHeight * i1) / 2;
		if ((k & 8) == 8)
			i -= k1;
		if ((k & 1) == 1)
			i -= k1 / 2;
		k = k & 0xd | 0x10;
		for (int l1 = l; l1 < l + i1 && j <= g.getClipY() + g.getClipHeight(); l1++)
		{
			// Lines that end above the clip top are skipped but still move y down.
			if (getLineHeight() + j > g.getClipY())
			{
				int i2 = SpriteNode.alignOffset(k1, j1, stringWidth(as[l1]));
				drawText(g, as[l1], i + i2, j, 20);
			}
			j += getLineHeight();
		}

	}

	/**
	 * Without fallbackWidthOnly, the fallback font measures the whole string. Otherwise the sum
	 * adds bitmap advances, spaceWidth per space, and the fallback font's width for characters
	 * that indexOfChar rejects while fallback is active.
	 */
	public int measureWidth(String s)
	{
		int i = 0;
		if (useFallback && !fallbackWidthOnly)
		{
			i = fallbackFont.stringWidth(s);
		} else
		{
			int j = 0;
			if (useFallback)
				j = fallbackSpaceWidth;
			else
				j = spaceWidth;
			for (int k = 0; k < s.length(); k++)
			{
				char c = s.charAt(k);
				// A space then misses in indexOfChar because spaces are not stored, and the
				// fallback branch leaves it out so it is not counted twice.
				if (c == ' ')
					i += j;
				// '_' escapes the next character into the 0xff00 range
				if (escapeEnabled && c == '_')
				{
					k++;
					c = s.charAt(k);
					c = (char)(0xff00 | c);
				}
				int l = indexOfChar(c);
				if (l != -1)
					i += glyphMetrics[l][2];
				else
				if (useFallback && c != ' ')
					i += fallbackFont.charWidth(c);
			}

		}
		return i;
	}

	/**
	 * In k, bit 1 centers and bit 8 right-aligns on x; bits 2 and 0x40 each lift y by half a line
	 * height, and 0x20 lifts it by a whole one. Fallback drawing passes k to the graphics and
	 * moves y down a quarter line for 0x40.
	 */
	public void drawString(AbstractGraphics g, String s, int i, int j, int k)
	{
		if (useFallback)
		{
			int l = k & 0x40;
			try
			{
				if (l == 64)
					j += getLineHeight() >> 2;
				g.setFont(fallbackFont);
				g.setColor(0);
				g.drawString(s, i + 1, j + 1, k);
				g.setColor(shadowColor);
				g.drawString(s, i, j, k);
			}
			catch (Exception _ex) { }
		} else
		{
			if ((k & 1) == 1)
				i -= measureWidth(s) >> 1;
			if ((k & 8) == 8)
				i -= measureWidth(s);
			if ((k & 0x40) == 64)
				j -= getLineHeight() >> 1;
			if ((k & 2) == 2)
				j -= getLineHeight() >> 1;
			if ((k & 0x20) == 32)
				j -= getLineHeight();
			int i1 = 0;
			if (useFallback)
				i1 = fallbackSpaceWidth;
			else
				i1 = spaceWidth;
			for (int j1 = 0; j1 < s.length(); j1++)
			{
				char c = s.charAt(j1);
				if (c == ' ')
					i += i1;
				if (escapeEnabled && c == '_')
				{
					j1++;
					c = s.charAt(j1);
					c = (char)(0xff00 | c);
				}
				int k1 = indexOfChar(c);
				// Characters with no bitmap glyph are skipped without moving x.
				if (k1 != -1)
				{
					g.drawImage(glyphImages[k1], i + glyphMetrics[k1][0], j + glyphMetrics[k1][1], 20);
					i += glyphMetrics[k1][2];
				}
			}

		}
	}

	static 
	{
		lineBreak = "\n";
	}
}
