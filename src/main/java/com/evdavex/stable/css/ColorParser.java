package com.evdavex.stable.css;

import com.evdavex.stable.style.ColorUtils;
import com.evdavex.stable.style.StyleParseException;
import com.evdavex.stable.style.ValueParser;

import java.util.Locale;

public class ColorParser {

		/**
		 * This method takes a color input as a string, and returns
		 * an RGB int color.
		 *
		 * @param color Can be formatted like #FFF, #FFFFFF, green, and rgba(255, 255, 255, 1)
		 */
		 public static int parse(String color) throws StyleParseException {
			if (color == null) throw new StyleParseException("empty color string for parse");
			// The value is normalized and lowercased first, so hex digits and color names match in
			// any case.
			color = ValueParser.normalizeValue(color).toLowerCase(Locale.ROOT);

			if (color.length() == 0) {
				throw new StyleParseException("empty color string for parse");
			} else if (color.charAt(0) == '#') {
				return parseHex(color);
			} else if (color.startsWith("rgb")) {
				return parseRgb(color);
			} else {
				// Anything that is not hex or rgb is handed to the named-color lookup.
				return ColorUtils.parseColorOrZero(color);
			}
		}

		/**
		 * Takes a CSS color string in hex representation, and returns
		 * a normal RGB int color.
		 *
		 * @param color A color string in hex format. Can be #RGB, #RGBA, #RRGGBB, or #RRGGBBAA.
		 */
		 public static int parseHex(String color) throws StyleParseException {
			long res = 0;
			final int N = color.length();
			switch (N) {
				case 0:
					throw new StyleParseException("empty color string for parse");
				case 7: /*#RRGGBB*/
				case 9: /*#RRGGBBAA*/
					// For example, "#336699" parses to 0x336699 and becomes 0xff336699 once the
					// full alpha byte is set.
					long val = Long.parseLong(color.substring(1), 16);
					switch (N) {
						case 7:  res = val | 0xffffffffff000000L; break;
						// The trailing alpha byte moves to the top, so 0x336699cc becomes
						// 0xcc336699 after the 32-bit mask.
						case 9:  res = (val >>> 8) | (val << 24); break;
					}
					res &= 0xffffffffL;
					break;
				case 4: /*#RGB*/
				case 5: /*#RGBA*/
					for (int i = 0, len = N - 1; i < len; ++i) {
						int ch = color.charAt(i + 1);
						if (ch >= 'a' && ch <= 'z') { // 'a'-'z'
							ch -= 'a' - 10;
						} else if (ch >= 'A' && ch <= 'Z') { // 'A'-'Z'
							ch -= 'A' - 10;
						} else if (ch >= '0' && ch <= '9') {
							ch -= '0';
						} else {
							throw new StyleParseException("unknown color string " + color);
						}
						// Each digit is doubled, so 'f' gives 0xff. For the alpha digit (i = 3)
						// the shift count is -8, which Java treats as 24, so alpha lands in the
						// top byte.
						res |= (ch * 16 + ch) << ((3 - i - 1) * 8);
					}
					if (N == 4) {
						res |= 0xff000000L; // opaque when no alpha digit is given
					}
					res &= 0xffffffffL;
					break;
				default: throw new StyleParseException("unknown color string " + color);
			}
			return (int)res;
		}

		 public static BackgroundImage parseGradient(String value) throws StyleParseException {
			String[] args = ColorFormat.split(value);
			int length = args.length;
			if (length < 2) {
				throw new StyleParseException("unknown color string " + value);
			}
			BackgroundImage gr = new BackgroundImage();
			int offset = 0;
			String arg = args[offset];
			// An optional direction keyword or angle in degrees may come first. Every argument
			// after it must be a color.
			if (arg.startsWith("to")) {
				gr.setDirection(arg);
				offset++;
			} else if (arg.endsWith("deg")) {
				// CSS angles turn clockwise from "to top"; setAngle's turn counterclockwise from
				// "to right".
				gr.setAngle(((90 - ValueParser.parseSingleValue(arg).intValue()) % 360 + 360) % 360);
				offset++;
			}
			int colors[] = new int[length - offset];
			for (int i = offset; i < length; i++) {
				colors[i - offset] = parse(args[i]);
			}
			gr.setColorStops(colors);
			return gr;
		}

		 public static int parseRgb(String color) {
			 String[] cols = ColorFormat.split(color);
			 final int r = Integer.parseInt(cols[0]);
			 final int g = Integer.parseInt(cols[1]);
			 final int b = Integer.parseInt(cols[2]);
			 int a = 255;
			 if (4 == cols.length) {
				 float alpha = Float.parseFloat(cols[3]);
				 // Alpha of 1 or less is a fraction scaled to 0-255, so 0.5 gives 127. A larger
				 // value is used as is.
				 a = (alpha <= 1.0F) ? (int)(alpha * 255): (int)alpha;
			 }
			 // The result is packed as ARGB, one byte per channel from alpha down to blue.
			 int c = a << 24;
			 c |= (r << 16);
			 c |= (g << 8);
			 return c | b;
		 }
}
