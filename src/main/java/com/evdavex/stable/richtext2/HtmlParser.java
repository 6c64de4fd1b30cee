/*
 * Acts as a SAX content handler: parse() points the reader at this object, and the element and
 * character callbacks build one SpannableStringBuilder. Each opened element leaves a zero-length
 * inclusive marker object (Mark, Block or Heading) at the current end, so the marker widens as
 * text is appended. The matching end tag takes the latest marker of its kind, removes it and lays
 * the real spans over the text appended since. Block tags pad the text with line breaks before and
 * after. After parsing, paragraph spans that do not cover whole lines are dropped.
 */
package com.evdavex.stable.richtext2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.evdavex.stable.css.ColorParser;
import com.evdavex.stable.text.BlockSpacingSpan;
import com.evdavex.stable.text.FixedLineHeightSpan;
import com.evdavex.stable.text.ImageTextSpan;
import com.evdavex.stable.text.NumberedBulletSpan;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns HTML into styled text, the way the platform's Html.fromHtml does, with images sized by
 * their width and height attributes and font sizes relative to the text size of the view; ol items
 * are numbered, and a block's line-height, margin and text-align: justify become spans. Tags it
 * does not know go to the tag handler.
 */
class HtmlParser implements ContentHandler {

    /**
     * Relative sizes for h1 to h6, indexed by level from 0, so h1 text is 1.5 times the
     * surrounding size and h6 is unchanged.
     */
    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private final String source;
    private final RichText.DrawableFactory imageGetter;
    private final RichText.TagListener tagHandler;
    private final RichText.TextSizeSource textSizeSource;
    private final XMLReader reader;
    private final int flags;
    /**
     * The output; markers of still-open elements live in it as spans beside the finished ones.
     */
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    HtmlParser(String source, RichText.DrawableFactory imageGetter, RichText.TagListener tagHandler,
               RichText.TextSizeSource textSizeSource, XMLReader reader, int flags) {
        this.source = source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.textSizeSource = textSizeSource;
        this.reader = reader;
        this.flags = flags;
    }

    /**
     * A parse error is handed to the tag handler's onError; the text read up to it is kept.
     */
    Spanned parse() {
        // All text arrives through the callbacks on this object, so the handler must be set before
        // parsing or the result stays empty.
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(source)));
        } catch (Exception e) {
            if (tagHandler != null) {
                // A null message is passed on as the text "null".
                tagHandler.onError(String.valueOf(e.getMessage()));
            }
        }
        // Paragraph spans must start and end at line boundaries.
        ParagraphStyle[] spans = builder.getSpans(0, builder.length(), ParagraphStyle.class);
        for (ParagraphStyle span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // A span ending after a blank line is pulled back one character so the blank line is
            // not part of it: "ab\n\n" with the span at 0 to 4 becomes 0 to 3.
            if (end - 2 >= 0 && builder.charAt(end - 1) == '\n' && builder.charAt(end - 2) == '\n') {
                end--;
            }
            // A span left with no characters is dropped.
            if (end == start) {
                builder.removeSpan(span);
            } else if (start > 0 && builder.charAt(start - 1) != '\n'
                    || end < builder.length() && builder.charAt(end - 1) != '\n') {
                // A style of text inside a line (a span's): paragraph styles take whole lines only.
                builder.removeSpan(span);
            } else {
                // Re-set with the paragraph flag; the checks above keep its start and end on line
                // boundaries, which paragraph spans require.
                builder.setSpan(span, start, end, Spanned.SPAN_PARAGRAPH);
            }
        }
        return builder;
    }

    private int blockMargin() {
        // Compact mode puts one line break between blocks, the default two, which leaves a blank
        // line.
        return (flags & Html.FROM_HTML_MODE_COMPACT) == Html.FROM_HTML_MODE_COMPACT ? 1 : 2;
    }

    /**
     * Makes the text end with at least margin line breaks, counting those already there. With
     * "ab\n" and margin 2, one break is found and one is appended, giving "ab\n\n". Empty text
     * gets none, so output never starts with blank lines.
     */
    private void startBlock(int margin) {
        int len = builder.length();
        if (margin > 0 && len > 0) {
            int have = 0;
            for (int i = len - 1; i >= 0 && builder.charAt(i) == '\n' && have < margin; i--) {
                have++;
            }
            for (int i = have; i < margin; i++) {
                builder.append('\n');
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Tags are matched without regard to case.
        String tag = localName.toLowerCase(Locale.ROOT);
        if (tag.equals("br")) {
            // Handled at the end tag.
        } else if (tag.equals("p") || tag.equals("div") || tag.equals("ul") || tag.equals("ol")
                || tag.equals("blockquote")) {
            // A div is set off by one line break; the other blocks by the mode's margin.
            startBlock(tag.equals("div") ? 1 : blockMargin());
            start(new Block(tag, attributes.getValue("style")));
        } else if (tag.equals("li")) {
            startBlock(1);
            // A list item always starts on a new line, but with no blank line before it.
            Block item = new Block(tag, attributes.getValue("style"));
            // The items of an ol are numbered from 1; others get the plain bullet.
            Block list = getLast(Block.class);
            // The list is taken to be the latest open Block marker; its count goes up per item, so
            // the third li of an ol gets number 3.
            if (list != null && list.tag.equals("ol")) {
                item.number = ++list.count;
            }
            start(item);
        } else if (tag.equals("span")) {
            // A span adds no line breaks; only its style attribute matters, at the end tag.
            start(new Block(tag, attributes.getValue("style")));
        } else if (tag.equals("strong") || tag.equals("b")) {
            start(new Mark(new StyleSpan(Typeface.BOLD)));
        } else if (tag.equals("em") || tag.equals("i") || tag.equals("cite") || tag.equals("dfn")) {
            start(new Mark(new StyleSpan(Typeface.ITALIC)));
        } else if (tag.equals("big")) {
            start(new Mark(new RelativeSizeSpan(1.25f)));
        } else if (tag.equals("small")) {
            start(new Mark(new RelativeSizeSpan(0.8f)));
        } else if (tag.equals("u") || tag.equals("ins")) {
            start(new Mark(new UnderlineSpan()));
        } else if (tag.equals("del") || tag.equals("s") || tag.equals("strike")) {
            start(new Mark(new StrikethroughSpan()));
        } else if (tag.equals("sup")) {
            start(new Mark(new SuperscriptSpan()));
        } else if (tag.equals("sub")) {
            start(new Mark(new SubscriptSpan()));
        } else if (tag.equals("tt")) {
            start(new Mark(new TypefaceSpan("monospace")));
        } else if (tag.equals("font")) {
            // The font tag's attributes are turned into a style string, read at the end tag just
            // like a span's style.
            start(new Block(tag, fontStyle(attributes)));
        } else if (tag.equals("a")) {
            String href = attributes.getValue("href");
            // An a without href still gets a Mark, with no span, so its end tag has a marker to
            // remove; setSpanFromMark skips the null span.
            start(new Mark(href != null ? new URLSpan(href) : null));
        } else if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            startBlock(blockMargin());
            // The digit minus '1' gives the level from 0, so h1 is 0 and h6 is 5, matching
            // HEADING_SIZES.
            start(new Heading(tag.charAt(1) - '1'));
        } else if (tag.equals("img")) {
            addImage(attributes);
        } else if (tagHandler != null) {
            // The handler gets the builder and reader, so it can append text or add spans of its
            // own.
            tagHandler.handleTag(true, tag, builder, reader);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase(Locale.ROOT);
        if (tag.equals("br")) {
            // Each br gives exactly one line break, even after other breaks.
            builder.append('\n');
        } else if (tag.equals("img")) {
            // Added at the start tag.
        } else if (tag.equals("p") || tag.equals("div") || tag.equals("ul") || tag.equals("ol") || tag.equals("li")
                || tag.equals("blockquote") || tag.equals("span") || tag.equals("font")) {
            // The latest open Block is taken as this tag's own; the tag name of the marker is not
            // compared.
            Block block = getLast(Block.class);
            // A block's line breaks come first, so its paragraph spans end at a line boundary.
            if (!tag.equals("span") && !tag.equals("font")) {
                // p, ul, ol and blockquote are followed by the mode's margin, div and li by a
                // single break.
                startBlock(tag.equals("p") || tag.equals("ul") || tag.equals("ol") || tag.equals("blockquote")
                        ? blockMargin() : 1);
            }
            if (block != null) {
                // An end tag with no open Block adds breaks but no spans.
                endBlock(block);
            }
        } else if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            Heading heading = getLast(Heading.class);
            if (heading != null) {
                // Heading text gets both its relative size and bold, as one range.
                setSpanFromMark(heading, new RelativeSizeSpan(HEADING_SIZES[heading.level]),
                        new StyleSpan(Typeface.BOLD));
            }
            // Unlike other blocks, the breaks come after the span is set, so the heading's size
            // does not cover its trailing line breaks.
            startBlock(blockMargin());
        } else if (isMarkTag(tag)) {
            // Finished marks are removed from the builder, so for well-nested tags the latest Mark
            // is the one this end tag opened.
            Mark mark = getLast(Mark.class);
            if (mark != null) {
                setSpanFromMark(mark, mark.span);
            }
        } else if (tagHandler != null) {
            tagHandler.handleTag(false, tag, builder, reader);
        }
    }

    /**
     * Must list exactly the tags that start a Mark in startElement; a tag missing here would send
     * its end to the tag handler and leave its marker open.
     */
    private static boolean isMarkTag(String tag) {
        switch (tag) {
            case "strong": case "b": case "em": case "i": case "cite": case "dfn": case "big":
            case "small": case "u": case "ins": case "del": case "s": case "strike": case "sup":
            case "sub": case "tt": case "a":
                return true;
            default:
                return false;
        }
    }

    private void addImage(Attributes attributes) {
        String src = attributes.getValue("src");
        Drawable drawable = null;
        if (imageGetter != null) {
            // A missing width or height is passed as -1.
            float width = dimension(attributes.getValue("width"));
            float height = dimension(attributes.getValue("height"));
            drawable = imageGetter.createDrawable(src, width, height);
        }
        // With no factory, or when the factory returns null, the image adds nothing to the text.
        if (drawable == null) {
            return;
        }
        int len = builder.length();
        // The object replacement character is a single placeholder for the image span to draw
        // over, and it keeps the source.
        builder.append("\uFFFC");
        builder.setSpan(new ImageTextSpan(drawable, src), len, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static float dimension(String value) {
        return value == null ? -1 : RichText.parseDimension(value);
    }

    /** The font tag's color and face given as a style. */
    private static String fontStyle(Attributes attributes) {
        StringBuilder style = new StringBuilder();
        // Only present attributes are written: color="red" face="serif" gives
        // "color:red;font-family:serif;", and neither gives an empty style and so no spans.
        if (attributes.getValue("color") != null) {
            style.append("color:").append(attributes.getValue("color")).append(';');
        }
        if (attributes.getValue("face") != null) {
            style.append("font-family:").append(attributes.getValue("face")).append(';');
        }
        return style.toString();
    }

    private void endBlock(Block block) {
        List<Object> spans = new ArrayList<>();
        // Numbered items get a wider gap for their number; ul items, with number 0, get the
        // platform's standard bullet gap.
        if (block.tag.equals("li")) {
            spans.add(new NumberedBulletSpan(block.number > 0 ? numberGap() : BulletSpan.STANDARD_GAP_WIDTH,
                    block.number));
        } else if (block.tag.equals("blockquote")) {
            spans.add(new QuoteSpan());
        }
        String style = block.style == null ? "" : block.style;
        // Reads declarations of the form name:value split on semicolons; pieces without a colon
        // are skipped, and unknown names yield null and add nothing.
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // Only the name is lowercased: " Color : #F00" becomes name "color" and value "#F00".
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = declaration.substring(colon + 1).trim();
            Object span = styleSpan(block.tag, name, value);
            if (span != null) {
                spans.add(span);
            }
        }
        // All of the block's spans cover the same range, from where the block started to the
        // current end.
        setSpanFromMark(block, spans.toArray());
    }

    /** Room for a number and its dot before the item's text: twice the text size. */
    private int numberGap() {
        // With no text size source, 16 is assumed, giving a gap of 32; a text size of 14 gives 28.
        return Math.round(2 * (textSizeSource != null ? textSizeSource.getTextSize() : 16));
    }

    /**
     * Maps one CSS declaration to a span, or to null when the value is not one this parser
     * supports.
     */
    private Object styleSpan(String tag, String name, String value) {
        switch (name) {
            case "color":
                Integer color = parseColor(value);
                return color != null ? new ForegroundColorSpan(color) : null;
            case "background-color":
            case "background":
                Integer background = parseColor(value);
                return background != null ? new BackgroundColorSpan(background) : null;
            case "font-weight":
                // bold and the numeric weights 600 to 900 give bold; any other weight gives no
                // span.
                return "bold".equals(value) || value.matches("[6-9]00") ? new StyleSpan(Typeface.BOLD) : null;
            case "font-style":
                return "italic".equals(value) ? new StyleSpan(Typeface.ITALIC) : null;
            case "font-family":
                return new TypefaceSpan(value);
            case "text-decoration":
                // When both decorations are given, only the underline is used.
                return value.contains("underline") ? new UnderlineSpan()
                        : value.contains("line-through") ? new StrikethroughSpan() : null;
            case "text-align":
                // right and end both map to the opposite alignment; left, start and unknown values
                // give no span.
                return "center".equals(value) ? new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER)
                        : "right".equals(value) || "end".equals(value)
                        ? new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE)
                        : "justify".equals(value) ? new JustifySpan() : null;
            case "line-height":
                // A plain number is a multiple of the text size, as in CSS.
                float lineHeight = value.matches("[0-9]*\\.?[0-9]+") && textSizeSource != null
                        ? Float.parseFloat(value) * textSizeSource.getTextSize() : RichText.parseDimension(value);
                return lineHeight > 0 ? new FixedLineHeightSpan(tag, lineHeight) : null;
            case "margin":
                // One length: that much space above and below the block.
                float margin = RichText.parseDimension(value);
                return margin > 0 ? new BlockSpacingSpan(tag, margin) : null;
            case "font-size":
                // Only em is scaled by the view's text size: "1.5em" at 16 gives 24. rem and other
                // units fall through to parseDimension, and a bad number before em gives no span.
                if (value.endsWith("em") && !value.endsWith("rem") && textSizeSource != null) {
                    try {
                        float em = Float.parseFloat(value.substring(0, value.length() - 2));
                        return new AbsoluteSizeSpan(Math.round(em * textSizeSource.getTextSize()));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
                float size = RichText.parseDimension(value);
                return size > 0 ? new AbsoluteSizeSpan(Math.round(size)) : null;
            default:
                return null;
        }
    }

    /**
     * Any exception from the color parser means no color, so one bad value drops only that
     * declaration.
     */
    private static Integer parseColor(String value) {
        try {
            return ColorParser.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A zero-length inclusive marker at the end grows to cover the text appended after it, which
     * is how its element's extent is tracked.
     */
    private void start(Object mark) {
        int len = builder.length();
        builder.setSpan(mark, len, len, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Searches the whole text, so markers at the end, still zero-length, are found too.
     */
    private <T> T getLast(Class<T> kind) {
        T[] objs = builder.getSpans(0, builder.length(), kind);
        return objs.length == 0 ? null : objs[objs.length - 1];
    }

    /**
     * Turns a marker into real spans over the range from its start to the current end. The marker
     * is always removed, but if no text was appended since it was set, no spans are added, so
     * empty elements leave nothing. Exclusive spans stop growing as later text is appended.
     */
    private void setSpanFromMark(Object mark, Object... spans) {
        int where = builder.getSpanStart(mark);
        builder.removeSpan(mark);
        int len = builder.length();
        if (where != len) {
            for (Object span : spans) {
                if (span != null) {
                    builder.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Runs of white space are one space, and none follows a line start.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            char c = ch[i + start];
            if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                int len = sb.length();
                char pred;
                // At the start of a chunk, the last character already in the builder decides;
                // empty text counts as a line start, so leading white space is dropped. With "a\n"
                // before " b", only "b" is appended.
                if (len == 0) {
                    len = builder.length();
                    pred = len == 0 ? '\n' : builder.charAt(len - 1);
                } else {
                    pred = sb.charAt(len - 1);
                }
                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }
        // Appended at the end, where inclusive markers of open elements widen to cover it.
        builder.append(sb);
    }

    /**
     * The remaining callbacks carry nothing this parser uses.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }

    /**
     * Marker for inline tags; span is what the end tag lays over the text.
     */
    private static class Mark {
        final Object span;

        Mark(Object span) {
            this.span = span;
        }
    }

    /**
     * Marker for block tags, span and font; style is the raw style attribute, or the one built
     * from font's attributes.
     */
    private static class Block {
        final String tag;
        final String style;
        // An ol's items so far; an li's number in its ol, 0 in a ul.
        int count;
        int number;

        Block(String tag, String style) {
            this.tag = tag;
            this.style = style;
        }
    }

    /**
     * Marker for h1 to h6; level indexes HEADING_SIZES.
     */
    private static class Heading {
        final int level;

        Heading(int level) {
            this.level = level;
        }
    }
}
