/*
 * Turns style text into JsonMap objects and finds style rules for views. Inline declaration
 * strings are parsed by parseStyle and cached by hash in a static cache of 300 entries. Whole
 * style sheets are loaded by resolveStyle from JSON or CSS, have their comma selectors expanded,
 * and are cached by name hash in a static cache of 15 entries. Each instance keeps its own rules,
 * added with addRule either under a scope name or in an ordered list of unscoped rules, and the
 * find methods build a StyleTree from the first match. It also converts dp, px and rem values
 * through ScreenMetrics.
 */
package com.evdavex.stable.style;

import android.view.View;

import com.evdavex.stable.css.CssParser;
import com.evdavex.stable.css.CssObject;
import com.evdavex.stable.css.StyleSheet;
import com.evdavex.stable.json.JsonException;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.web.ScreenMetrics;
import com.evdavex.stable.util2.LruCache;
import com.evdavex.stable.background.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StyleManager {


    private static LruCache<Integer, JsonMap> smallCache = new LruCache<>(15);
    private static LruCache<Integer, JsonMap> largeCache = new LruCache<>(300);

    
    private Hashtable<String, StyleSpec> namedRules = new Hashtable<>();
    private LinkedList<StyleSpec> unnamedRules = new LinkedList<>();


    private float baseFontSize = 16f;


    public final void setBaseFontSize(float fontSize) {
        this.baseFontSize = fontSize;
    }

    private float scaleByBaseSize(float value) {
        return baseFontSize * value;
    }


    /**
     * Parse the style to json
     */
    public static JsonMap parseStyle(String style) {
        if (style == null) return null;
        int hash = style.hashCode();
        JsonMap map = getHashedStyle(hash);
        if (map != null) return map;
        map = new JsonMap();
        // Each declaration is split on ':' and kept only when exactly two parts result, so a value
        // that itself contains a colon is dropped. Both sides are normalized, and the name is
        // camel-cased by CssObject.toCamelCase.
        String[] items = style.split(";");
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (item.contains(":")) {
                String[] tmp = item.split(":");
                if (tmp.length == 2) {
                    String temp = ValueParser.normalizeValue(tmp[0].trim());
                    String key = CssObject.toCamelCase(temp);
                    String value = ValueParser.normalizeValue(tmp[1].trim());
                    map.putValue(key, value);
                }
            }
        }
        // An empty result is returned as null and is not cached, so the same string is parsed
        // again on each call.
        map = map.isEmptyObject() ? null : map;
        if (map != null) {
            cacheStyleByHash(hash, map);
        }
        return map;
    }

    /**
     * Get style from cache
     */
    private static JsonMap getHashedStyle(int key) {
        return largeCache.get(key);
    }



    public final StyleTree findRules(String defineName, String[] keys) {
        // A null or empty key array gives null.
        if (ValueParser.isEmpty(keys))
            return null;
        // One key returns that class rule directly, which may be null. Several keys are merged in
        // order into a new tree, which is returned even when nothing matched; the key of the last
        // matching rule wins.
        if (1 == keys.length) {
            return findClassRule(defineName, keys[0]);
        } else {
            StyleTree tempStyle = new StyleTree();
            for (String key : keys) {
                StyleTree styleTree = findClassRule(defineName, key);
                if (styleTree != null) {
                    tempStyle.merge(styleTree);
                    String styleKey = styleTree.getKey();
                    if (styleKey != null) {
                        tempStyle.setKey(styleKey);
                    }
                }
            }
            return tempStyle;
        }
    }


    public final UnitValue resolveUnitValue(UnitValue value) {
        if (value != null) {
            int unit = value.getUnit();
            // Unit 1 is "%" in CssUnit, so a percentage is returned unconverted.
            if (unit == 1) {
                return value;
            }
            float tv = value.floatValue();
            float result;
            // Unit 4 is rem. With the default base size of 16, 2rem becomes 32 dp and is then
            // converted to pixels.
            if (unit == 4) {
                result = toPxFloat(scaleByBaseSize(tv));
            } else {
                result = ScreenMetrics.toPx(value);
            }
            // The passed value is overwritten in place and the same object is returned, so
            // converting it again would scale it twice.
            value.setValue(result);
            return value;
        }
        return null;
    }


    /**
     * Works like resolveUnitValue, except that rem stays in dp (base size times value) and
     * percentages are also passed to ScreenMetrics.toPx.
     */
    public final UnitValue resolveValue(UnitValue value) {
        if (value != null) {
            float v = value.floatValue();
            float result;
            if (4 == value.getUnit()) {
                result = scaleByBaseSize(v);
            } else {
                result = ScreenMetrics.toPx(value);
            }
            value.setValue(result);
            return value;
        }
        return null;
    }


    /**
     * Loads the named style sheet, preferring its ".json" form over the css text, and caches it.
     */
    public static JsonMap resolveStyle(RefererListener viewInfo, String name) {
        JsonMap styleMap = null;
        // In debug mode the cache is not read, but the freshly loaded result is still cached
        // below.
        if (!viewInfo.isDebug()) {
            styleMap = getCachedStyleByName(name);
        }
        if (styleMap != null) {
            return styleMap;
        }
        String jsonFileName = name + ".json";
        String style = viewInfo.getLoader().loadCode(jsonFileName);
        // A non-empty name.json is parsed as JSON; otherwise the file called name is parsed as
        // CSS. A JSON parse error yields null, and then nothing is cached.
        if (!ValueParser.isEmpty(style)) {
            styleMap = parseStyleString(style);
        } else {
            style = viewInfo.getLoader().loadCode(name);
            styleMap = parseStyleSheet(style);
        }
        if (styleMap != null) {
            expandCommaKeys(styleMap);
            cacheStyleByName(name, styleMap);
        }
        return styleMap;
    }


    /**
     * expand the style string such as div,article,section {} to
     * "div":{},"article":{},"section":{} to simplify the style selector
     */
    public static JsonMap expandCommaKeys(JsonMap json) {
        Set<String> keySet = json.keySet();
        List<String> removeKeys = new ArrayList<>();
        Map<String, Object> toAdd = new HashMap<>();

        // Changes are gathered first and applied after the loop, so the key set is not altered
        // while it is iterated. For example, key "h1, h2" is removed and "h1" and "h2" are added,
        // sharing one value object.
        for (String key : keySet) {
            String[] splitKeys = key.split(",");
            if (splitKeys.length > 1) {
                removeKeys.add(key);
                Object value = json.getValue(key);
                for (String k : splitKeys) {
                    toAdd.put(k.trim(), value);
                }
            }
        }
        if (removeKeys.size() > 0) {
            for (String key : removeKeys) {
                json.removeKey(key);
            }
        }
        if (toAdd.size() > 0) {
            for (Map.Entry<String, Object> entry : toAdd.entrySet()) {
                json.putValue(entry.getKey(), entry.getValue());
            }
        }
        return json;
    }


    /**
     * parse json string to json
     */
    private static JsonMap parseStyleString(String styleString) {
        if (ValueParser.isEmpty(styleString)) return null;
        JsonMap json = null;
        try {
            json = JsonMap.parse(styleString);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return json;
    }


    public final StyleTree findRule(String scope, String name) {
        return findRuleInScope(scope, name);
    }

    public final StyleTree findRuleInScope(String defineName, String key) {

        // A scoped lookup only consults the rule registered under that scope, with the scope
        // appended to the key, e.g. ".btn[card]". Unscoped rules are not searched as a fallback.
        if (defineName != null) {
            StyleSpec rule = namedRules.get(defineName);
            if (rule == null) return null;
            return StyleTree.build(key + "[" + defineName + "]", rule);
        }

        // Unscoped rules are tried in list order. A rule that supports the key but builds an empty
        // tree is skipped, and the search goes on.
        for (StyleSpec style : unnamedRules) {
            if (style.supports(key)) {
                StyleTree result = StyleTree.build(key, style);
                if (result.isEmpty())
                    continue;
                return result;
            }
        }

        return null;
    }

    public final StyleTree findClassRule(String defineName, String className) {
        return findRuleInScope(defineName, "." + className);
    }

    public final StyleTree findIdRule(String defineName, String id) {
        return findRuleInScope(defineName, "#" + id);
    }

    public final StyleTree findViewRule(View view) {
        String tag = ViewUtils.getViewTag(view);
        String defineName = com.evdavex.stable.binding.ViewUtils.getViewLabel(view);
        return findRuleInScope(defineName, tag);
    }


    public final void addRule(String defineName, StyleSpec style) {
        if (ValueParser.isEmpty(defineName)) {
            // Inner rules go to the front of the list, so they are found before rules added
            // earlier. A named rule replaces any earlier one with the same name.
            if (style.isInner()) {
                unnamedRules.addFirst(style);
            } else {
                unnamedRules.add(style);
            }
        } else {
            namedRules.put(defineName, style);
        }
    }


    public static JsonMap getCachedStyleByName(String name) {
        return getNamedStyle(name.hashCode());
    }


    public static JsonMap getNamedStyle(int key) {
        return smallCache.get(key);
    }


    public static JsonMap getStyleByName(String name) {
        JsonMap map = getCachedStyleByName(name);
        if (map != null) return map;
        // Here the name itself is parsed as CSS text and also serves as the cache key.
        map = parseStyleSheet(name);
        if (map != null) {
            cacheStyleByName(name, map);
        }
        return map;

    }


    private static JsonMap parseStyleSheet(String content) {
        if (ValueParser.isEmpty(content)) return null;
        StyleSheet styleSheet = new CssParser(content).parse();
        if (styleSheet == null) {
            return null;
        }
        return JsonMap.fromMap(styleSheet.toMap());
    }


    /**
     * Only the by-name cache is emptied; parsed inline styles stay in the larger cache.
     */
    public static void clearCache() {
        smallCache.clear();
    }


    /**
     * These are thin wrappers over ScreenMetrics: roundToPx and toPxFloat call dpToPx, while
     * toDpFloat and convertIntPx call pxToDp.
     */
    public static float toDpFloat(float value) {
        return ScreenMetrics.pxToDp(value);
    }

    public static int roundToPx(int value) {
        return ScreenMetrics.dpToPx(value);
    }

    public static float toPxFloat(float value) {
        return ScreenMetrics.dpToPx(value);
    }

    public static int convertIntPx(int value) {
        return ScreenMetrics.pxToDp(value);
    }


    public static void cacheStyleByName(String name, JsonMap json) {
        smallCache.put(Integer.valueOf(name.hashCode()), json);
    }

    private static void cacheStyleByHash(int hashValue, JsonMap style) {
        largeCache.put(Integer.valueOf(hashValue), style);
    }

    public final JsonMap getStyleMap(String scope, String element) {
        // Looks up the style for a key such as "scope::element" among unscoped rules only, and
        // returns that tree's default style, or null.
        element = scope + "::" + element;
        StyleTree tree = findRuleInScope(null, element);
        return tree != null ? tree.getDefaultStyle() : null;
    }




}
