/*
 * Turns an HTML string into spanned text and sets it on a TextView. render wires an
 * HtmlImageGetter, a RichTextTagHandler and a TextViewSizeSource into RichText.parseHtml. It then
 * swaps each URLSpan for a LinkSpan carrying the link listener. When RichText.isAvailable is
 * false, image tags are first rewritten as self-closing.
 */
package com.evdavex.stable.richtext2;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.text.LinkSpan;
import com.evdavex.stable.util2.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RichTextRenderer {

    private String html;
    /**
     * Tag names rewritten by selfCloseImageTags, processed in this order.
     */
    private static final String[] IMAGE_TAGS = new String[]{"img", "image", "input"};
    private LinkClickListener linkListener;
    private ImageLoader imageLoader;

    RichTextRenderer(String html) {
        this.html = html;
    }

    /**
     * True when the matched tag text ends with "/>" or with the closing tag.
     */
    private static boolean isClosedTag(String tag, String html) {
        String closedTag = "</" + tag + ">";
        return html.endsWith(">") && (html.endsWith("/>") || html.endsWith(closedTag));
    }

    /**
     * Each replacement keeps the original range and flags, so the link covers the same text with
     * the same edge behavior.
     */
    private void linkifySpans(SpannableStringBuilder span) {
        URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
        if (urlSpans != null) {
            for (URLSpan urlSpan : urlSpans) {
                int start = span.getSpanStart(urlSpan);
                int end = span.getSpanEnd(urlSpan);
                int flags = span.getSpanFlags(urlSpan);
                span.removeSpan(urlSpan);
                LinkSpan linkSpan = new LinkSpan(urlSpan.getURL());
                linkSpan.setLinkListener(linkListener);
                span.setSpan(linkSpan, start, end, flags);
            }
        }
    }

    private static Spanned parseRichText(String html, RichText.DrawableFactory imageGetter,
                                         RichText.TagListener handler, RichText.TextSizeSource textSizeSource) {
        // Rewriting happens only when RichText.isAvailable returns false.
        if (!RichText.isAvailable()) {
            html = selfCloseImageTags(html);
        }
        return RichText.parseHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                Html.FROM_HTML_MODE_COMPACT, imageGetter, handler, textSizeSource);
    }

    public void render(TextView textView, RefererListener host) {
        // Empty or null HTML clears the view's text.
        CharSequence text = "";
        if (!TextUtils.isEmpty(html)) {
            HtmlImageGetter imageGetter = new HtmlImageGetter(textView);
            imageGetter.setImageLoader(imageLoader);
            RichTextTagHandler tagHandler = new RichTextTagHandler(host);
            RichText.TextSizeSource textSizeSource = new TextViewSizeSource(textView);
            Spanned spanned = parseRichText(html, imageGetter, tagHandler, textSizeSource);
            SpannableStringBuilder span;
            // A SpannableStringBuilder is needed so the link spans can be swapped in place.
            if (spanned instanceof SpannableStringBuilder) {
                span = (SpannableStringBuilder) spanned;
            } else {
                span = new SpannableStringBuilder(spanned);
            }
            linkifySpans(span);
            text = span;
        }
        textView.setText(text);
    }

    /**
     * Must be called before render, which hands this loader to HtmlImageGetter.
     */
    final RichTextRenderer setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    final RichTextRenderer setLinkListener(LinkClickListener linkListener) {
        this.linkListener = linkListener;
        return this;
    }

    /**
     * 图片自闭合
     */
    private static String selfCloseImageTags(String html) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        for (String imageTag : IMAGE_TAGS) {
            // Matches from "<tag" through the first '>' that follows, across line breaks. Example:
            // <img src="a.png"> becomes <img src="a.png"/>, while <img src="a.png"/> is left
            // unchanged.
            Pattern pattern = Pattern.compile("<" + imageTag + "([\\s\\S]*?).*?>", Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(html);
            StringBuffer alertDiv = new StringBuffer();
            while (matcher.find()) {
                String source = matcher.group();

                // A match already closed is not replaced; the next appendReplacement or appendTail
                // copies it unchanged.
                if (!isClosedTag(imageTag, source)) {

                    // The replacement goes through appendReplacement, so the tag text is quoted
                    // to keep any '$' or '\' literal.
                    String replacedTarget = source.substring(0, source.length() - 1) + "/>";
                    if (replacedTarget == null) {
                        replacedTarget = "";
                    }
                    matcher.appendReplacement(alertDiv, Matcher.quoteReplacement(replacedTarget));
                }
            }
            // Copies the text after the last replaced match, so the whole string carries into the
            // next tag's pass.
            matcher.appendTail(alertDiv);
            html = alertDiv.toString();
        }
        return html;
    }
}
