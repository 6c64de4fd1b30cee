package com.evdavex.stable.render;

import java.util.Locale;

/**
 * Cursor over the trimmed input, where position stays between 0 and end. Most readers return null
 * or NaN when nothing matches, and then leave position where it was.
 */
public class ValueScanner {
  final String input;
  int position = 0;
  int end;
  private final FloatParser floatParser = new FloatParser();

  /** Advance along to next character */
  int nextChar() {
    // At end this returns -1 and does not move.
    if (position == end) {
      return -1;
    }
    // Returns the character at the new position, not the one just passed. It also returns -1 when
    // this step lands on end.
    position++;
    return (position < end) ? input.charAt(position) : -1;
  }

  /**
   * Read to next whitespace without advancing position
   */
  public String readToken() {
    int ps = position;
    while (!isAtEnd() && !isWhitespace(input.charAt(position))) {
      position++;
    }
    String result = input.substring(ps, position);
    // Restores the cursor, so the token is only a peek. With "ab cd" at 0 this returns "ab" and
    // position stays 0.
    position = ps;
    return result;
  }

  public boolean isAtEnd() {
    return position == end;
  }

  /**
   * Skip an optional comma and parse a boolean flag: 0 is false, 1 is true. Returns null when def is null.
   */
  Boolean parseBoolean(Object def) {
    // def is only tested for null. Its value is otherwise ignored.
    if (def == null) return null;
    skipComma();
    return readBooleanDigit();
  }

  /**
   * Read characters until stop character found return string does not include the stop character.
   */
  String readUntilChar(char stop) {
    return readUntil(stop, true);
  }

  /**
   * Skip an optional comma and parse a number. Returns NaN when def is NaN.
   */
  float parseOptionalFloat(float def) {
    if (Float.isNaN(def)) return Float.NaN;
    skipComma();
    return parseNumber();
  }

  /**
   * Read until the stop character or whitespace
   */
  public String readUntilSeparator(char stop) {
    return readUntil(stop, false);
  }

  /**
   * Parse optional float values
   */
  float parseOptionalFloatBoxed(Boolean def) {
    if (def == null) return Float.NaN;
    skipComma();
    return parseNumber();
  }

  /**
   * Attempt to match characters
   */
  public boolean consumeChar(char ch) {
    boolean ret = position < end && input.charAt(position) == ch;
    if (ret) {
      position++;
    }
    return ret;
  }

  /**
   * Consume characters if they match exactly
   */
  public boolean consumeString(String text) {
    int size = text.length();
    // The bounds test comes first so substring cannot throw. With end 5, position 3 and size 2: 3
    // <= 3, so "xy" at 3..5 can match.
    boolean result = position <= end - size && input.substring(position, position + size).equals(text);
    if (result) {
      position += size;
    }
    return result;
  }

  /**
   * Attempt to parse an integer with an optional sign
   */
  Integer parseInteger(boolean canSign) {
    IntParseResult intParseResult = IntParseResult.parse(input, position, end, canSign);
    if (intParseResult == null) {
      return null;
    }
    position = intParseResult.getEndPosition();
    return intParseResult.getValue();
  }

  /**
   * Read until the stop character, or also until whitespace when newline is false
   */
  String readUntil(char stop, boolean newline) {
    if (isAtEnd()) {
      return null;
    }
    char ch = input.charAt(position);
    // Returns null without moving when the cursor already sits on the stop character, or on
    // whitespace in word mode.
    if ((!newline && isWhitespace(ch)) || ch == stop) {
      return null;
    }
    int p = position;
    int next;
    do {
      next = nextChar();
    } while (next != -1 && next != stop && (newline || !isWhitespace(next)));
    // The stop character or whitespace that ended the loop is left unconsumed.
    return input.substring(p, position);
  }

  public ValueScanner(String text) {
    // Trimmed once here, so end is the trimmed length and leading or trailing whitespace never
    // reaches the parsers.
    input = text.trim();
    end = input.length();
  }

  boolean isNewline(int ch) {
    return ch == '\n' || ch == '\r';
  }

  boolean isWhitespace(int ch) {
    return ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t';
  }

  boolean startsWithLetter() {
    if (position == end) {
      return false;
    }
    char ch = input.charAt(position);
    return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
  }

  /**
   * Attempt to read a character state will be advanced by one character if not at end of file
   */
  Integer readCharCode() {
    if (position == end) {
      return null;
    }
    // Returns the current character, then advances by one.
    return (int) input.charAt(position++);
  }

  /**
   * Read a 0 or 1 digit as a boolean. If none, return null and don't move
   */
  Boolean readBooleanDigit() {
    if (position == end) {
      return null;
    }
    char ch = input.charAt(position);
    if (ch == '0' || ch == '1') {
      position++;
      return ch == '1';
    } else {
      return null;
    }
  }

  /**
   * Parse a number and advance past it on success
   */
  public float parseNumber() {
    // Position moves only when a number was parsed, so a NaN result leaves the cursor in place.
    float ret = floatParser.parse(input, position, end);
    if (!Float.isNaN(ret)) {
      position = floatParser.getEndPosition();
    }
    return ret;
  }

  /**
   * Read a function name and returns it if it is there
   */
  String readFunctionName() {
    if (isAtEnd()) {
      return null;
    }
    int p = position;
    int c;
    // Starts from the current character, then nextChar steps over letters.
    for (c = input.charAt(p); (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'); c = nextChar()) {
    }
    // This local hides the field and marks where the name ends before any whitespace. "rgb ("
    // returns "rgb" with the cursor after '('.
    int end = position;
    for (; isWhitespace(c); c = nextChar()) {
    }
    if (c == '(') {
      position++;
      return input.substring(p, end);
    }
    // Without a '(' the cursor goes back to the start of the name.
    position = p;
    return null;
  }

  /**
   * Read a length specification
   */
  RenderModel.Length parseLength() {
    float value = parseNumber();
    if (Float.isNaN(value)) {
      return null;
    }
    RenderModel.Unit type = parseUnit();
    // A number with no recognised unit is taken as px.
    if (type == null) {
      return new RenderModel.Length(value, RenderModel.Unit.px);
    }
    return new RenderModel.Length(value, type);
  }

  /**
   * Read a quoted string can be " or '
   */
  public String readQuoted() {
    if (isAtEnd()) {
      return null;
    }
    int ps = position;
    char quoteChar = input.charAt(ps);
    if (quoteChar != '\'' && quoteChar != '"') {
      return null;
    }
    int c;
    do {
      c = nextChar();
    } while (c != -1 && c != quoteChar);
    // An unterminated quote restores the cursor and yields null.
    if (c == -1) {
      position = ps;
      return null;
    }
    // Returns the text between the quotes. The post-increment then steps past the closing quote.
    return input.substring(ps + 1, position++);
  }

  /**
   * Read only characters (no spaces) return whole literal unless fail then return null
   */
  public String readWord() {
    return readUntil(' ', false);
  }

  /**
   * Read the next unit or null definition is 2 lower case letters or '%'
   */
  RenderModel.Unit parseUnit() {
    RenderModel.Unit ret;
    if (isAtEnd()) {
      return null;
    }
    // '%' is the only one-character unit. Every other unit is exactly two characters.
    if (input.charAt(position) == '%') {
      position++;
      return RenderModel.Unit.percent;
    }
    if (position > end - 2) {
      return null;
    }
    // Lowercased with Locale.US so "PX" matches px under any default locale. An unknown pair
    // leaves the cursor unmoved.
    String unitString = input.substring(position, position + 2).toLowerCase(Locale.US);
    try {
      ret = RenderModel.Unit.valueOf(unitString);
    } catch (IllegalArgumentException e) {
      return null;
    }
    position += 2;
    return ret;
  }

  /**
   * Read an identifier
   */
  public String readIdentifier() {
    if (isAtEnd()) {
      return null;
    }
    int ps = position;
    char ch = input.charAt(ps);
    if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
    } else {
      position = ps;
      return null;
    }
    int c;
    do {
      c = nextChar();
    } while ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'));
    // Only ASCII letters count. Digits or '-' end the identifier.
    return input.substring(ps, position);
  }

  /**
   * Skip the comma and parse a number
   */
  float parseCommaNumber() {
    skipComma();
    // Same as parseNumber, but whitespace and one comma are skipped first.
    float ret = floatParser.parse(input, position, end);
    if (!Float.isNaN(ret)) {
      position = floatParser.getEndPosition();
    }
    return ret;
  }

  /**
   * Return all the remaining characters
   */
  String readRest() {
    if (isAtEnd()) {
      return null;
    }
    int ps = position;
    position = end;
    return input.substring(ps);
  }

  /**
   * Skip whitespace and optional comma
   */
  public boolean skipComma() {
    // Whitespace is skipped even when no comma follows. Returns true only when a comma was
    // consumed.
    skipWhitespace();
    if (position == end) {
      return false;
    }
    char c = input.charAt(position);
    if (c != ',') {
      return false;
    }
    position++;
    skipWhitespace();
    return true;
  }

  /**
   * Advance the cursor to skip whitespace
   */
  public void skipWhitespace() {
    while (position < end && isWhitespace(input.charAt(position))) {
      position++;
    }
  }
}
