/*
 * Applies an attribute map to a view and returns the style entries left unhandled. applyStyles
 * sends each key through applyAttribute. There, tagName, id, class and style look up style rules
 * through the StyleManager and call applyStyles recursively on what they find, while parent,
 * hidden, enabled, disabled, data- and scope keys act on the view directly. Everything returned is
 * merged into one map, which then passes through the handlers list in its fixed order, each
 * handler taking the remainder left by the one before. A map that contains parent is treated as a
 * move and skips all other keys.
 */
package com.evdavex.stable.background;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evdavex.stable.base.Destroyable;
import com.evdavex.stable.base.ItemHolder;
import com.evdavex.stable.base.Markable;
import com.evdavex.stable.base.DataSettable;
import com.evdavex.stable.base.Observable;
import com.evdavex.stable.binding.ViewState;
import com.evdavex.stable.binding.ViewUtils;
import com.evdavex.stable.color.ViewTreeWalker;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.parse.BooleanParser;
import com.evdavex.stable.state.StateSet;
import com.evdavex.stable.state.StateViews;
import com.evdavex.stable.style.StyleManager;
import com.evdavex.stable.style.StyleTree;
import com.evdavex.stable.style.ValueParser;
import com.evdavex.stable.util2.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ViewAttributeBinder extends StyleHandler {

    /**
     * Filled by createHandlers in the constructor. The list order is the order in which
     * applyStyles runs the handlers, so a handler only sees the entries that earlier handlers
     * returned.
     */
    private List<StyleHandler> handlers;
    /**
     * Taken from the context in the constructor and used for the tagName, id and class rule
     * lookups.
     */
    private StyleManager styleResolver;

    private void detachFromParent(View view) {
        if (view == null) return;
        // An ItemHolder parent is checked before the plain ViewGroup case, so such a parent gets
        // attachView and removeView is not used. A view with no parent is destroyed only if it is
        // Destroyable.
        final ViewParent viewParent = view.getParent();
        if (viewParent != null) {
            if (viewParent instanceof ItemHolder) {
                ((ItemHolder) viewParent).attachView(view);
            } else if (viewParent instanceof ViewGroup) {
                final ViewGroup viewGroup = (ViewGroup) viewParent;
                viewGroup.removeView(view);
            }
        } else if (view instanceof Destroyable) {
            ((Destroyable) view).destroy();
        }
    }

    private void applyDisabled(View view, JsonMap attrs) {
        // The parsed flag is inverted before setEnabled, so "disabled": true disables the view; a
        // value the parser returns null for changes nothing.
        final Boolean disabled = BooleanParser.parseBoolean(attrs.getValue("disabled"));
        if (disabled != null) {
            setEnabled(view, !disabled);
        }
    }

    /**
     * The order of these additions fixes the pipeline order: transitions are read first and
     * transforms last.
     */
    private void createHandlers() {
        handlers = new ArrayList<>();
        handlers.add(new TransitionStyleHandler(context));
        handlers.add(new FlexStyleMapper(context));
        handlers.add(new BoxStyleHandler(context));
        handlers.add(new VisibilityStyleHandler(context));
        handlers.add(new PositionStyleHandler(context));
        handlers.add(new BackgroundHandler(context));
        handlers.add(new ShadowHandler(context));
        handlers.add(new TransformStyleHandler(context));
    }

    private void applyStateStyle(View view, int state, JsonMap attrs) {
        if (attrs != null) {
            StateViews.applyState(view, state, attrs);
        }
    }

    private Object applyClassAttribute(View view, JsonMap attrs) {
        final String className = attrs.getString("class");
        if (TextUtils.isEmpty(className)) return null;
        // The last class string applied is kept as a view tag under this resource id, so applying
        // the same string again returns null without resolving or applying any rule.
        final Object tagClass = view.getTag(2130968612);
        if (className.equals(tagClass)) return null;
        view.setTag(2130968612, className);
        final String[] classNames = ValueParser.splitValues(className);

        final String tagName = ViewUtils.getViewLabel(view);
        final StyleTree combinedStyle = styleResolver.findRules(tagName, classNames);
        JsonMap totalMap = null;
        // For a Markable view, the first-state style is applied before the default style.
        if (view instanceof Markable) {
            JsonMap totalStyle = combinedStyle != null ? combinedStyle.getFirstState() : null;
            if (totalStyle != null) {
                totalMap = applyStyles(view, totalStyle);
            }
        }

        final JsonMap total = combinedStyle != null ? combinedStyle.getDefaultStyle() : null;
        if (total != null) {
            final JsonMap otherMap = applyStyles(view, total);
            // When both calls leave entries, the default style's remainder is merged into the
            // first-state remainder.
            if (totalMap != null && otherMap != null) {
                totalMap.merge(otherMap);
            } else {
                totalMap = otherMap;
            }
        }
        // The per-state styles of the resolved rules are registered after the default ones.
        applyResolvedStyle(view, combinedStyle);
        return totalMap;
    }

    private void applyScope(final View view, final String name, final JsonMap attrs) {
        // The attribute name itself, such as "scope-list", is stored as the view label.
        ViewUtils.setViewLabel(view, name);
    }

    private void applyEnabled(View view, JsonMap attrs) {
        final Boolean enabled = attrs.getBoolean("enabled");
        if (enabled != null) {
            setEnabled(view, enabled);
        }
    }

    private void applyPseudoState(final View view, final boolean disabled, final int pseudoState) {
        StateViews.applyStateChange(context, view, disabled, pseudoState);
    }

    private Object applyAttribute(View view, String name, JsonMap attrs) {
        switch (name) {
            case "tagName": return applyTagName(view, attrs);
            case "id": return applyId(view, attrs);
            case "name": return applyName(view, attrs);
            case "class": return applyClassAttribute(view, attrs);
            case "parent": applyParent(view, attrs); return null;
            case "style": return applyStyle(view, attrs);
            case "hidden": applyHidden(view, attrs); return null;
            case "tapmode": applyTapMode(view, attrs); return null;
            case "enabled": applyEnabled(view, attrs); return null;
            case "disabled": applyDisabled(view, attrs); return null;
        }
        // Of the keys not listed above, data- names go to the view's attribute store and
        // scope-prefixed names set the label; neither adds anything to the result.
        if (name.startsWith("data-")) {
            applyDataAttribute(view, name, attrs);
            return null;
        } else if (name.startsWith("scope")) {
            applyScope(view, name, attrs);
            return null;
        }
        // Any other key returns its raw value. A map-valued text becomes the string "[object]",
        // and any other map value returns the whole attrs map, which applyStyles then merges into
        // its result.
        Object value = attrs.getValue(name);
        if (value instanceof JsonMap) {
            if ("text".equals(name)) {
                value = "[object]";
            } else {
                value = attrs;
            }
        }
        return value;
    }

    private void setEnabled(final View view, final boolean enabled) {
        // The negative state_enabled is passed as the pseudo-state along with the disabled flag.
        // ViewTreeWalker then calls setEnabled on each View it visits from this view.
        applyPseudoState(view, !enabled, -android.R.attr.state_enabled);
        ViewTreeWalker.walk(view, new ViewTreeWalker.ViewVisitor<View>(View.class) {
            @Override
            public void visit(final View view) {
                view.setEnabled(enabled);
            }
        });
    }

    @Override
    public final JsonMap applyStyles(View view, JsonMap attrs) {
        // An empty map returns null rather than an empty map, so null means nothing is left.
        if (attrs.isEmpty()) {
            return null;
        }
        // A map that contains parent only re-parents the view; its other keys are neither applied
        // nor returned.
        if (attrs.hasKey("parent")) {
            applyAttribute(view, "parent", attrs);
            return null;
        }
        // The keys are copied into a LinkedHashSet so that style can be moved to the end without
        // touching attrs, while the other keys keep their order.
        final Set<String> keys = new LinkedHashSet<>(attrs.keySet());
        // The inline style goes last, so it wins over the class, id and tagName rules it shares a
        // property with.
        if (keys.remove("style")) {
            keys.add("style");
        }
        // The result starts as a copy of every attribute, and map results from applyAttribute are
        // merged on top. The raw attributes therefore reach the handlers together with the
        // resolved rule styles.
        JsonMap totalMap = attrs.copy();
        for (final String key : keys) {
            final Object value = applyAttribute(view, key, attrs);
            if (value != null) {
                if (value instanceof JsonMap) {
                    totalMap.merge((JsonMap) value);
                } else {
                    totalMap.putValue(key, value);
                }
            }
        }

        if (totalMap.isEmpty()) return null;
        // 依次交给各样式处理器，每个处理器返回剩余未处理的样式
        for (StyleHandler handler : handlers) {
            // A handler that returns null stops the rest from running and the method returns null;
            // an empty result returns null at once.
            if (totalMap != null && !totalMap.isEmpty()) {
                totalMap = handler.applyStyles(view, totalMap);
            }
            if (totalMap != null && totalMap.isEmpty()) {
                return null;
            }
        }
        return totalMap;
    }

    private void applyDataAttribute(View view, String name, JsonMap attrs) {
        // Drops the five-character data- prefix, so data-user-id is stored under user-id.
        String dataKey = name.substring(5);
        Object value = attrs.getValue(name);
        ViewUtils.setViewAttribute(view, dataKey, value);
    }

    private void applyResolvedStyle(final View view, final StyleTree style) {
        if (style == null) return;
        // Visits every state id that StateSet reports and applies that state's style where the
        // rule has one; applyStateStyle skips states without a style.
        StateSet.forEachId(new StateSet.StateIdConsumer() {
            @Override
            public void onStateId(int state) {
                JsonMap stateStyle = style.getStyle(state);
                applyStateStyle(view, state, stateStyle);
            }
        });
    }

    private void addViewToParent(View view, final String id, final int index, final JsonMap attrs) {
        // The parent must already be registered under this id as a ViewGroup; otherwise a
        // RuntimeException is thrown.
        final ViewGroup viewGroup = context.getObjectRegistry().getTyped(id, ViewGroup.class);
        if (viewGroup == null) {
            throw new RuntimeException("Can not find view parent with id " + id + " for view " + view);
        }
        final int count = viewGroup instanceof ItemHolder ? ((ItemHolder) viewGroup).getViewType() : viewGroup.getChildCount();
        // An index from 0 to count-1 inserts at that position, and anything else appends, so both
        // the default -1 and index 5 with 3 children add at the end. For an ItemHolder the bound
        // is getViewType rather than the child count.
        if (index >= 0 && index < count) {
            viewGroup.addView(view, index);
        } else {
            viewGroup.addView(view);
        }
    }

    public ViewAttributeBinder(RefererListener context) {
        super(context);
        // The resolver is read before createHandlers, and both must be set before applyStyles is
        // called.
        styleResolver = context.getStyleManager();
        createHandlers();
    }

    private void applyHidden(final View view, final JsonMap attrs) {
        final Boolean hidden = attrs.getBoolean("hidden");
        if (hidden != null) {
            if (hidden) {
                // Hiding sets display 1 and GONE, and showing sets display 0 and VISIBLE; an
                // absent or unparsed value leaves both unchanged.
                getViewStyle(view).setDisplay(1);
                view.setVisibility(View.GONE);
            } else {
                getViewStyle(view).setDisplay(0);
                view.setVisibility(View.VISIBLE);
            }
        }
    }


    private Object applyId(View view, JsonMap attrs) {
        final String id = attrs.getString("id");
        // The id is stored as the key on the view's state, which is created if missing. The rule
        // is looked up from the label already on that state together with the id.
        final ViewState bindingInfo = ViewUtils.getOrCreateState(view);
        bindingInfo.setKey(id);
        final String tagName = bindingInfo.getLabel();
        final StyleTree resolvedStyle = styleResolver.findIdRule(tagName, id);
        final JsonMap resolvedMap = resolvedStyle != null ? resolvedStyle.getDefaultStyle() : null;
        JsonMap totalMap = null;
        if (resolvedMap != null) {
            // The rule's default style goes through applyStyles recursively and its remainder is
            // returned; the per-state styles follow.
            totalMap = applyStyles(view, resolvedMap);
        }
        applyResolvedStyle(view, resolvedStyle);
        return totalMap;
    }

    private Object applyTagName(View view, JsonMap attrs) {
        final String tagName = attrs.getString("tagName");
        final String elementTagName = ViewUtils.getViewLabel(view);
        // Looks up the rule from the view's current label and the tagName value, then applies it
        // the same way as applyId.
        final StyleTree resolvedStyle = styleResolver.findRule(elementTagName, tagName);
        final JsonMap resolvedMap = resolvedStyle != null ? resolvedStyle.getDefaultStyle() : null;
        JsonMap totalMap = null;
        if (resolvedMap != null) {
            totalMap = applyStyles(view, resolvedMap);
        }
        applyResolvedStyle(view, resolvedStyle);
        return totalMap;
    }

    private Object applyName(View view, JsonMap attrs) {
        final String name = attrs.getString("name");
        if (name != null) {
            ViewUtils.setViewName(view, name);
        }
        // Returns the name itself, so applyStyles puts it into the result under name; a null name
        // returns null.
        return name;
    }

    private void applyParent(View view, JsonMap attrs) {
        // The view is always detached first, so "$remove" or an empty parent id leaves it
        // detached. An Observable view stops right after detaching.
        detachFromParent(view);

        if (view instanceof Observable) {
            return;
        }
        final String id = attrs.getString("parent");
        if (!StringUtils.isEmpty(id) && !"$remove".equals(id)) {
            // A missing index defaults to -1, which addViewToParent treats as append.
            final int index = attrs.getNumber("index", -1).intValue();
            addViewToParent(view, id, index, attrs);
            // The elements map is stored on the view and is also passed to setData for a
            // DataSettable view.
            final JsonMap elements = attrs.getMap("elements");
            ViewUtils.setElements(view, elements);
            if (view instanceof DataSettable) {
                ((DataSettable) view).setData(elements);
            }
        }
    }

    private Object applyStyle(View view, JsonMap attrs) {
        final Object styleObj = attrs.getValue("style");
        if (styleObj == null) {
            return null;
        }
        JsonMap styleMap = null;
        // A map value is used as it is and a string is parsed by StyleManager.parseStyle; any
        // other type returns null.
        if (styleObj instanceof JsonMap) {
            styleMap = (JsonMap) styleObj;
        } else if (styleObj instanceof String) {
            styleMap = StyleManager.parseStyle(styleObj.toString());
        }
        if (styleMap != null) {
            // The style map is labelled with the context string and run through applyStyles again,
            // so its remainder is what this attribute contributes to the result.
            styleMap.setName(getContextString());
            return applyStyles(view, styleMap);
        }
        return null;
    }

    /**
     * Leaves the view unchanged; tapmode reaches the handlers only through the copy of attrs made
     * in applyStyles.
     */
    private void applyTapMode(View view, JsonMap attrs) {
    }
}
