/*
 * Translates the small integer codes the style handlers store into yoga enum values, and turns
 * CSS-like length strings into yoga values. Each to* mapper is a switch whose default branch
 * catches every code outside its listed range, so an unknown or negative code never fails and
 * falls back to one fixed value. parseValue reads the number through parseNumber first, then picks
 * the unit from the string's last character.
 */
package com.evdavex.stable.layout;

import com.dorrobex.third.yoga.YogaAlign;
import com.dorrobex.third.yoga.YogaDisplay;
import com.dorrobex.third.yoga.YogaEdge;
import com.dorrobex.third.yoga.YogaFlexDirection;
import com.dorrobex.third.yoga.YogaJustify;
import com.dorrobex.third.yoga.YogaOverflow;
import com.dorrobex.third.yoga.YogaPositionType;
import com.dorrobex.third.yoga.YogaUnit;
import com.dorrobex.third.yoga.YogaValue;
import com.dorrobex.third.yoga.YogaWrap;

/**
 * Maps the style handlers' int codes (FlexStyleMapper, BoxStyleHandler, PositionStyleHandler) to
 * yoga enums, and parses length strings.
 */
public final class YogaConverter {

	private YogaConverter() {
	}

	// flex-start 0, flex-end 1, center 2, baseline 3, stretch 4
	public static YogaAlign toAlignItems(int value) {
		switch (value) {
			case 0: return YogaAlign.FLEX_START;
			case 1: return YogaAlign.FLEX_END;
			case 2: return YogaAlign.CENTER;
			case 3: return YogaAlign.BASELINE;
			// Any code not listed, whether negative or above 3, gives stretch, so 4 and 99 give
			// the same result.
			default: return YogaAlign.STRETCH;
		}
	}

	// as alignItems, -1 is auto
	public static YogaAlign toAlignSelf(int value) {
		// Every negative code is auto, not just -1; 0 and above go through the alignItems table.
		return value < 0 ? YogaAlign.AUTO : toAlignItems(value);
	}

	// flex-start 0, flex-end 1, center 2, space-between 3, space-around 4, stretch 5
	public static YogaAlign toAlignContent(int value) {
		switch (value) {
			case 0: return YogaAlign.FLEX_START;
			case 1: return YogaAlign.FLEX_END;
			case 2: return YogaAlign.CENTER;
			case 3: return YogaAlign.SPACE_BETWEEN;
			case 4: return YogaAlign.SPACE_AROUND;
			// Code 3 means space-between here but baseline in toAlignItems, so the two tables
			// don't share codes above 2.
			default: return YogaAlign.STRETCH;
		}
	}

	// row 0, row-reverse 1, column 2, column-reverse 3
	public static YogaFlexDirection toFlexDirection(int value) {
		switch (value) {
			case 1: return YogaFlexDirection.ROW_REVERSE;
			case 2: return YogaFlexDirection.COLUMN;
			case 3: return YogaFlexDirection.COLUMN_REVERSE;
			default: return YogaFlexDirection.ROW;
		}
	}

	// flex-start 0, flex-end 1, center 2, space-between 3, space-around 4, space-evenly 5
	public static YogaJustify toJustify(int value) {
		switch (value) {
			case 1: return YogaJustify.FLEX_END;
			case 2: return YogaJustify.CENTER;
			case 3: return YogaJustify.SPACE_BETWEEN;
			case 4: return YogaJustify.SPACE_AROUND;
			case 5: return YogaJustify.SPACE_EVENLY;
			default: return YogaJustify.FLEX_START;
		}
	}

	// nowrap 0, wrap 1, wrap-reverse 2
	public static YogaWrap toWrap(int value) {
		switch (value) {
			case 1: return YogaWrap.WRAP;
			case 2: return YogaWrap.WRAP_REVERSE;
			default: return YogaWrap.NO_WRAP;
		}
	}

	// flex 0, none 1
	public static YogaDisplay toDisplay(int value) {
		return value == 1 ? YogaDisplay.NONE : YogaDisplay.FLEX;
	}

	// visible 0, hidden 1, scroll 2
	public static YogaOverflow toOverflow(int value) {
		switch (value) {
			case 1: return YogaOverflow.HIDDEN;
			case 2: return YogaOverflow.SCROLL;
			default: return YogaOverflow.VISIBLE;
		}
	}

	// static 0, relative 1, absolute 2, fixed 3 (laid out as absolute)
	public static YogaPositionType toPositionType(int value) {
		switch (value) {
			case 0: return YogaPositionType.STATIC;
			case 2:
			case 3: return YogaPositionType.ABSOLUTE;
			// Code 1 and any unlisted code, negatives included, give relative.
			default: return YogaPositionType.RELATIVE;
		}
	}

	public static int fromPositionType(YogaPositionType type) {
		// A missing type reports 1, which toPositionType reads as relative.
		return type == null ? 1 : type.intValue();
	}

	public static YogaEdge toEdge(int value) {
		return YogaEdge.fromInt(value);
	}

	/**
	 * "auto", "N%" or a number with an optional "px"; anything else is undefined.
	 */
	public static YogaValue parseValue(String value) {
		if (value == null) {
			return YogaValue.UNDEFINED;
		}
		String s = value.trim();
		// The match is exact and case sensitive after trimming, so "AUTO" falls through to
		// parseNumber, finds no digits and gives undefined.
		if (s.equals("auto")) {
			return YogaValue.AUTO;
		}
		float number = parseNumber(s);
		if (Float.isNaN(number)) {
			return YogaValue.UNDEFINED;
		}
		// The unit comes from the trimmed string's last character: "50%" and "50 %" both give 50
		// percent, while "12px" and "12" give 12 points.
		return new YogaValue(number, s.endsWith("%") ? YogaUnit.PERCENT : YogaUnit.POINT);
	}

	/**
	 * The number of a length string without its unit ("50%" gives 50); NaN when there is none.
	 */
	public static float parseNumber(String value) {
		if (value == null) {
			return Float.NaN;
		}
		String s = value.trim();
		int end = s.length();
		// Cuts characters from the end until a digit or dot is reached, so "1.5em" becomes "1.5".
		// Only the end is cut, so text before the number, as in "px12", makes the parse fail.
		while (end > 0 && !Character.isDigit(s.charAt(end - 1)) && s.charAt(end - 1) != '.') {
			end--;
		}
		try {
			return Float.parseFloat(s.substring(0, end));
		} catch (NumberFormatException e) {
			// A string with no digits is cut down to empty, and parsing the empty string lands
			// here, as does "%" alone.
			return Float.NaN;
		}
	}
}
