/*
 * Operator for "style" elements that loads a page stylesheet into the host's style manager. create
 * takes the linked path when the options have "href", otherwise inline content under
 * "textContent". Either way the sheet becomes a StyleSpec rule, any font face it declares is
 * registered, and its root rule may set the base font size. The host's style manager is returned
 * in every case, including when nothing was loaded.
 */
package com.evdavex.stable.style2;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.css.ColorFormat;
import com.evdavex.stable.operator.AbstractOperator;
import com.evdavex.stable.style.FontCache;
import com.evdavex.stable.style.StyleSpec;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.web.ScreenMetrics;

public class StyleManager extends AbstractOperator<com.evdavex.stable.style.StyleManager> {

    @Override
    public void bindArgs(String reference, com.evdavex.stable.style.StyleManager widget, JsonMap options) {

    }

    @Override
    public com.evdavex.stable.style.StyleManager create(String pageName, JsonMap options) {
        if (options.contains("href")) { // link
            loadLinkedStyle(options);
        } else if (options.contains("textContent")) { // style
            loadInlineStyle(options);
        }
        return factory.getStyleManager();
    }

    private RefererListener factory;

    public StyleManager(RefererListener repository) {
        this.factory = repository;
    }

    private void loadLinkedStyle(JsonMap options) {
        // The href is resolved to a full path first; that path labels the rule and is the base for
        // relative font URLs in loadFontFace.
        String href = (String) options.getValue("href");
        if (!ValueParser.isEmpty(href)) {
            String extern = factory.getResolver().resolve(href);
            JsonMap json = com.evdavex.stable.style.StyleManager.resolveStyle(factory, extern);
            if (json != null) {
                StyleSpec spec = new StyleSpec(json, false);
                spec.setLabel(extern);
                // Linked sheets are added with a null scope id, while inline ones take the scopeId
                // option.
                factory.getStyleManager().addRule(null, spec);
                loadFontFace(json, extern);
                applyRootFontSize(json);
            }
        }
    }

    private void loadInlineStyle(JsonMap options) {
        Object stylesheet = options.getObject("textContent");
        if (stylesheet == null) {
            return;
        }
        // The cache key is built from the content's hash, so identical inline content is parsed
        // and expanded once and later pages reuse the cached table.
        String styleId = "page-style" + stylesheet.hashCode();
        JsonMap table = com.evdavex.stable.style.StyleManager.getCachedStyleByName(styleId);
        if (table == null) { // 缓存里不存在
            if (stylesheet instanceof String) {
                table = com.evdavex.stable.style.StyleManager.getStyleByName(stylesheet.toString());
            } else { // json表示
                table = (JsonMap) stylesheet;
            }
            // Comma keys are expanded before caching, so a table taken from the cache is already
            // expanded.
            com.evdavex.stable.style.StyleManager.expandCommaKeys(table);
            com.evdavex.stable.style.StyleManager.cacheStyleByName(styleId, table);
        }
        if (table != null) {
            String scopeId = options.getString("scopeId");
            StyleSpec spec = new StyleSpec(table, true);
            // Inline sheets have no file of their own, so the resolver's base path labels the rule
            // and anchors font URLs.
            String extern = factory.getResolver().getBasePath();
            spec.setLabel(extern);
            factory.getStyleManager().addRule(scopeId, spec);
            loadFontFace(table, extern);
            applyRootFontSize(table);
        }
    }

    private void applyRootFontSize(JsonMap json) {
        // The html rule takes precedence; body is consulted only when there is no html rule at
        // all, even if html lacks a fontSize.
        JsonMap html = (JsonMap) json.getValue("html");
        if (html == null) {
            html = (JsonMap) json.getValue("body");
        }
        if (html != null && html.contains("fontSize")) {
            String fontSize = html.getString("fontSize");
            float size = ValueParser.parseSingleValue(fontSize).floatValue();
            // The parsed number is converted with dpToPx before it becomes the base font size.
            size = ScreenMetrics.dpToPx(size);
            factory.getStyleManager().setBaseFontSize(size);
        }
    }

    private void loadFontFace(JsonMap json, String extern) {
        if (!json.contains("@font-face")) {
            return;
        }
        JsonMap def = (JsonMap) json.getValue("@font-face");
        String fontFamily = def.getString("fontFamily");
        String src = def.getString("src");
        if (ValueParser.isEmpty(src)) {
            return;
        }
        // Only the first URL in src is used; the font is loaded only when both the resolved path
        // and the unquoted family name are non-empty.
        String custom = ColorFormat.splityUrls(src)[0];
        String url = ColorFormat.extractPath(custom);
        String fontName = ValueParser.stripQuotes(fontFamily);
        String charset = factory.getResolver().resolveAgainst(extern, url);
        if (!ValueParser.isEmpty(charset) && !ValueParser.isEmpty(fontName)) {
            FontCache.loadFileFont(charset, fontName);
        }
    }

    @Override
    public String getType() {
        return "style";
    }

}
