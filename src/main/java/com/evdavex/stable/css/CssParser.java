package com.evdavex.stable.css;

/**
 * Reads the style rules of css text into a StyleSheet (a rule with several selectors stays one
 * rule, keyed by its selector text), with the rules inside @media blocks; other at-rules are
 * skipped. Comments are dropped; a rule whose braces are not closed ends the parse.
 */
public class CssParser {

	private final String source;

	public CssParser(String source) {
		this.source = source;
	}

	public StyleSheet parse() {
		StyleSheet sheet = new StyleSheet();
		sheet.rules = new RuleList<StyleRule>();
		parseBlock(stripComments(source), sheet);
		return sheet;
	}

	private static String stripComments(String css) {
		StringBuilder out = new StringBuilder(css.length());
		int i = 0;
		while (i < css.length()) {
			int start = css.indexOf("/*", i);
			if (start < 0) {
				out.append(css, i, css.length());
				break;
			}
			out.append(css, i, start);
			int end = css.indexOf("*/", start + 2);
			if (end < 0) {
				break;
			}
			i = end + 2;
		}
		return out.toString();
	}

	private void parseBlock(String css, StyleSheet sheet) {
		int i = 0;
		int n = css.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(css.charAt(i))) {
				i++;
			}
			if (i >= n) {
				break;
			}
			if (css.startsWith("@import", i) || css.startsWith("@charset", i)) {
				int end = css.indexOf(';', i);
				i = end < 0 ? n : end + 1;
				continue;
			}
			int open = css.indexOf('{', i);
			if (open < 0) {
				break;
			}
			int close = matchingBrace(css, open);
			if (close < 0) {
				break;
			}
			String prelude = css.substring(i, open).trim();
			if (prelude.startsWith("@media")) {
				parseBlock(css.substring(open + 1, close), sheet);
			} else if (!prelude.isEmpty() && !prelude.startsWith("@")) {
				StyleRule rule = new StyleRule(css.substring(i, close + 1));
				int at = sheet.rules.indexOfSelector(rule.getSelector());
				if (at >= 0) {
					sheet.rules.get(at).mergeDeclarations(rule);
				} else {
					sheet.rules.add(rule);
				}
			}
			i = close + 1;
		}
	}

	private static int matchingBrace(String css, int open) {
		int depth = 0;
		for (int i = open; i < css.length(); i++) {
			char c = css.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}
}
