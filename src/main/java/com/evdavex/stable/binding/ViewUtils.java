/*
 * Builds Android view trees from JSON descriptions and later pushes data into them, keeping
 * per-view bookkeeping in view tags: a ViewState, a ValueMap of bindings, a unique tag string and
 * an index. buildViewTree recurses over "children" and calls createViewFromData for each node.
 * That method looks up an Operator for the node's "type", creates and tags the view, passes
 * literal attributes through bindArgs and records "$bind..." attributes in the view's ValueMap.
 * bindData then walks a built tree. For a PageView it runs the host's binders on the serialized
 * template and routes each result to the child of that name. For other views it resolves each
 * recorded binding path against the data.
 */
package com.evdavex.stable.binding;

import android.support.v4.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.base.PageView;
import com.evdavex.stable.cache.DefaultSafeTable;
import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.ScriptError;
import com.evdavex.stable.events.ObjectSchema;
import com.evdavex.stable.operator.Operator;

import java.util.Iterator;
import java.util.List;

public class ViewUtils {
    /**
     * Shared by every view created through this class and incremented before use, so the first
     * generated tag ends in "_t_1".
     */
    static int idCounter = 0;

    public static String getViewName(View view) {
        return getOrCreateState(view).getName();
    }

    /**
     * 5, the length of "$bind"; createViewFromData cuts this prefix, plus one separator character,
     * off binding expressions.
     */
    static final int MAX_PREFIX_LENGTH = "$bind".length();

    /**
     * position reaches only the PageView binder call, but it is passed down unchanged to every
     * child in the recursive walk.
     */
    public static void bindData(RefererListener comp, View view, Object data, int position){
        if (view instanceof PageView){
            String template = ((PageView) view).serialize();
            if (template != null){
                if (data instanceof JsonMap){
                    // The binders get a plain map rather than the JsonMap wrapper.
                    data = JsonMap.toMap((JsonMap) data);
                }
                Object bound = null;
                try{
                    bound = comp.getBinders().bindItem(template, data, position);
                }catch (Exception e1){
                    comp.getTargetCallbacks().addTarget(ScriptError.fromException(e1, "bind cell data error."));
                }
                if (bound != null){
                    // Each key of the bound result names a child in the page, and that key's value
                    // must be a map; it is applied with the operator of the child's ValueMap type.
                    JsonMap boundMap = JsonMap.fromValue(bound);
                    Iterator iterator = boundMap.keySet().iterator();
                    while (iterator.hasNext()){
                        String name = (String) iterator.next();
                        View child = ((PageView) view).findViewByName(name);
                        if (child != null){
                            ValueMap childMap = getBindingMap(child);
                            applyDataBinding(comp, null, child, childMap.getKey(), boundMap.getMap(name));
                        }
                    }
                }
            }
        }else{
            String key;
            String value;
            // Null for views whose description had no "$bind" attributes, so these views get
            // nothing applied directly.
            ValueMap bindingMap = getBindingMap(view);
            if (bindingMap != null){
                for (Iterator it = bindingMap.keySet().iterator(); it.hasNext();){
                    key = (String) it.next();
                    value = bindingMap.get(key);
                    applyBinding(comp, null, view, bindingMap.getKey(), key, value, data);
                }
            }
            // Only this non-PageView branch recurses into children; a PageView's descendants are
            // reached by name lookup instead.
            if (view instanceof ViewGroup){
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); ++i){
                    bindData(comp, viewGroup.getChildAt(i), data, position);
                }
            }
        }


    }



    /**
     * An empty path binds the whole data object. A non-empty path is looked up with getPath only
     * when data is a JsonMap, and gives null otherwise. Example: the entry text→"item.title" sends
     * {text: value at item.title}. A null value skips the operator call.
     */
    private static void applyBinding(RefererListener comp, String id, View view, String type, String key, String result, Object data) {
        Object val = data;
        if (!TextUtils.isEmpty(result)) {
            val = (data instanceof JsonMap) ? ((JsonMap)data).getPath(result) : null;
        }

        if (val != null) {
            Operator operator = findComponentFactory(comp, type);
            operator.bindArgs(id, view, JsonMap.ofPair(key, val));
        }
    }

    public static void setViewName(View view, String name) {
        getOrCreateState(view).setName(name);
    }

    public static String getViewLabel(View view) {
        return getOrCreateState(view).getLabel();
    }

    /**
     * Unlike applyBinding, hands the operator the whole map at once; a null map does nothing.
     */
    private static void applyDataBinding(RefererListener comp, String id, View view, String type, JsonMap data) {
        if (data != null){
            Operator fac = findComponentFactory(comp, type);
            fac.bindArgs(id, view, data);
        }
    }

    /**
     * Null when both arrays are null or empty. Otherwise each non-empty array goes into the
     * schema, methods as methods and getters as read-only attributes.
     */
    public static ObjectSchema createBindingSpec(String[] methods, String[] getters) {
        if ((methods == null || methods.length == 0) && (getters == null || getters.length == 0)) {
            return null;
        }else{
            ObjectSchema boundObject = new ObjectSchema();
            if (methods != null && methods.length > 0) {
                boundObject.addMethods(methods);
            }
            if (getters != null && getters.length > 0) {
                boundObject.addReadonlyAttributes(getters);
            }
            return boundObject;
        }
    }

    /**
     * Stored as an Integer under a fixed numeric tag key that getViewIndex reads back;
     * getViewIndex returns null if it was never set.
     */
    public static void setViewIndex(View view, int index) {
        view.setTag(2130968596, index);
    }

    /**
     * Example: the first call with "button" gives "button_t_1", and the next call with any type
     * uses 2.
     */
    private static String nextUniqueId(String componentType) {
        ++idCounter;
        return componentType + "_t_" + idCounter;
    }

    /**
     * The same string is kept as a tag and its hashCode becomes the view id, so getUniqueTag
     * returns exactly the generated string.
     */
    public static void initViewTag(View view, String componentType) {
        String uniqueTag = nextUniqueId(componentType);
        view.setTag(R.dimen.notification_top_pad_large_text, uniqueTag);
        view.setId(uniqueTag.hashCode());
    }

    public static String getUniqueTag(View view) {
        return (String) view.getTag(R.dimen.notification_top_pad_large_text);
    }


    /**
     * Example: "button_t_3" gives "button". The string must contain '_', since indexOf then
     * returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public static String getTypePrefix(String componentType){
        int idx = componentType.indexOf('_');
        return componentType.substring(0, idx);
    }

    /**
     * Only the exact string "#text" counts; createViewFromData makes no view for such nodes.
     */
    public static boolean isTextNode(String componentType){
        return componentType != null && "#text".equals(componentType);
    }

    public static ValueMap getBindingMap(View view) {
        return (ValueMap)view.getTag(R.dimen.notification_small_icon_size_as_large);
    }

    /**
     * Goes through getOrCreateState, so asking attaches an empty ViewState to a view that had
     * none.
     */
    public static boolean hasViewKey(View view, String key) {
        ViewState state = getOrCreateState(view);
        return state != null && state.matchesKey(key);
    }

    public static void setBindingMap(View view, ValueMap map) {
        view.setTag(R.dimen.notification_small_icon_size_as_large, map);
    }

    public static Integer getViewIndex(View view) {
        return (Integer)view.getTag(2130968596);
    }

    public static String buildSingleBridgeScript(String[] args) {
        return buildBridgeScript(args, null);
    }

    /**
     * Example: args {"play"} and props {"size"} give "({play:function(){return
     * this.callMethod('play', arguments[0], arguments[1]);},get size(){return
     * this.callMethod('size', arguments[0], arguments[1]);}})". A comma follows a method unless it
     * is the last and there are no props, and follows a getter unless it is the last. With both
     * arrays empty the result is "{}", without parentheses.
     */
    public static String buildBridgeScript(String[] args, String[] props) {
        if ((args == null || args.length == 0) && (props == null || props.length == 0)) {
            return "{}";
        }else{
            StringBuffer sb = new StringBuffer();
            sb.append("(");
            sb.append("{");

            int i;
            String arg;
            int count;
            for(count = (args != null) ? args.length : 0, i = 0; i < count; ++i) {
                arg = args[i];
                sb.append(arg + ":function(){return this.callMethod('" + arg + "', arguments[0], arguments[1]);}");
                if (i != count - 1 || (props != null && props.length > 0)) {
                    sb.append(",");
                }
            }

            for(count = (props != null) ? props.length : 0, i = 0; i < count; ++i) {
                arg = props[i];
                sb.append("get " + arg + "(){return this.callMethod('" + arg + "', arguments[0], arguments[1]);}");
                if (i != count - 1) {
                    sb.append(",");
                }
            }

            return sb.append("})").toString();
        }
    }

    /**
     * Keeps the "elements" data a parent hands to the view in the view's state.
     */
    public static void setElements(View view, JsonMap elements) {
        if (elements != null) {
            getOrCreateState(view).mergeData(elements);
        }
    }

    public static void setViewLabel(View view, String label) {
        getOrCreateState(view).setLabel(label);
    }

    /**
     * Unlike getOrCreateState, attaches nothing and returns null for a view that has no state.
     */
    public static DefaultSafeTable getViewModel(View view) {
        ViewState state = (ViewState) view.getTag(R.dimen.notification_subtext_size);
        if (state == null){
            return null;
        }else{
            return state.getAttributes();
        }
    }

    /**
     * May return null for an unknown type; createViewFromData checks for that, while the binding
     * helpers call the result directly.
     */
    public static Operator findComponentFactory(RefererListener comp, String type) {
        return comp.getOperators().getOperator(type);
    }

    /**
     * Builds one node without its children. It returns null for null data, "#text" nodes, unknown
     * types and factories that create nothing, reporting the last two as ScriptErrors through the
     * target callbacks.
     */
    private static View createViewFromData(RefererListener comp, JsonMap data) {
        if (data == null){
            return null;
        }else{
            String type = data.getString("type");
            if (isTextNode(type)){
                return null;
            }else{
                Operator factory = findComponentFactory(comp, type);
                if (factory == null){
                    comp.getTargetCallbacks().removeTarget(ScriptError.ofMessage("Component create a not suport type: " + type));
                    return null;
                }
                String id = data.getString("id");
                View view = (View) factory.create(id, data);
                if (view == null){
                    comp.getTargetCallbacks().removeTarget(ScriptError.ofMessage("Component create failed: " + type));
                    return null;
                }
                // Passes the node's "id" as the tag prefix, so the tag reads "<id>_t_<n>".
                initViewTag(view, id);
                // bind runs before any attributes or events reach the operator.
                factory.bind(id, view);
                JsonMap attrs = getAttributes(data);
                if (attrs != null && !attrs.isEmpty()){
                    JsonMap outAttrs = new JsonMap();
                    Iterator attrIterator = attrs.keySet().iterator();
                    while (attrIterator.hasNext()){
                        String key = (String) attrIterator.next();
                        Object val = attrs.getRaw(key);
                        // Attributes with null values are dropped entirely, neither bound nor
                        // recorded.
                        if (val != null){
                            String value = val.toString();
                            ValueMap map = null;
                            if (isBindExpression(value)){
                                map = getBindingMap(view);
                                if (map == null){
                                    // The ValueMap is keyed by the component type, so bindData
                                    // later reuses this same operator for the bound values.
                                    map = new ValueMap(type);
                                    setBindingMap(view, map);
                                }
                                // skip the "$bind" prefix and the separator after it
                                int maxLength = MAX_PREFIX_LENGTH;
                                if (value.length() > maxLength){
                                    ++maxLength;
                                }
                                map.addEntry(key, value.substring(maxLength));
                            }else{
                                outAttrs.putValue(key, val);
                            }
                        }
                    }
                    // Called whenever the attribute map was non-empty, even if every entry turned
                    // out to be a binding and outAttrs is empty.
                    factory.bindArgs(id, view, outAttrs);
                }
                // Each event name is passed to the operator's update with true.
                List events = data.getList("events", String.class);
                if (events != null && events.size() > 0){
                    Iterator iter = events.iterator();
                    while(iter.hasNext()){
                        String ev = (String) iter.next();
                        factory.update(id, view, ev, true);
                    }
                }
                return view;
            }
        }
    }



    /**
     * Merges only the "attributes" sub-map into the view's state. It does nothing for a null view,
     * null data or data without that map.
     */
    public static void setViewAttributes(View view, JsonMap data) {
        if (view == null){
            return;
        }else{
            JsonMap map = getAttributes(data);
            if (map == null){
                return;
            }
            ViewState state = getOrCreateState(view);
            state.mergeData(map);
        }
    }

    /**
     * Creates and stores the state on first use, so later calls on the same view return the same
     * object.
     */
    public static ViewState getOrCreateState(View view) {
        ViewState state = (ViewState)view.getTag(R.dimen.notification_subtext_size);
        if (state == null) {
            state = new ViewState();
            view.setTag(R.dimen.notification_subtext_size, state);
        }

        return state;
    }

    /**
     * The attributes given to the view with setViewAttributes, as text; null when it has none.
     */
    public static StringMap getAttributes(View view) {
        // Creates state as a side effect. Each value is turned into text with toString, and null
        // values are left out.
        JsonMap data = getOrCreateState(view).getData();
        if (data.isEmpty()) {
            return null;
        }
        StringMap map = new StringMap();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value != null) {
                map.put(key, value.toString());
            }
        }
        return map;
    }

    public static JsonMap getAttributes(JsonMap data) {
        return (data != null) ? data.getMap("attributes") : null;
    }

    public static void setViewAttribute(View view, String key, Object val) {
        ViewState state = getOrCreateState(view);
        state.putAttribute(key, val);
    }

    /**
     * Case-sensitive prefix test, so "$Bind" is treated as a literal.
     */
    public static boolean isBindExpression(String expression) {
        return (expression != null) && expression.startsWith("$bind");
    }

    /**
     * A top-level call passes a null component, and the root must then be a PageView or the result
     * is null. That PageView serves as the component for all descendants. Each child that builds
     * is added to its parent ViewGroup and registered with addChildView; children that fail, such
     * as "#text" nodes, are skipped.
     */
    public static View buildViewTree(RefererListener comp, PageView component, JsonMap data) {
        if (data == null){
            return null;
        }
        View view = createViewFromData(comp, data);
        if (view == null){
            return null;
        }
        if (component == null){
            if (view instanceof PageView){
                component = (PageView)view;
            }else{
                return null;
            }
        }
        List chd = data.getList("children", JsonMap.class);
        if (chd != null){
            for (Iterator it = chd.iterator(); it.hasNext();){
                JsonMap js = (JsonMap) it.next();
                View cView = buildViewTree(comp, component, js);
                if (cView != null){
                    ((ViewGroup) view).addView(cView);
                    component.addChildView(cView);
                }
            }
        }
        return view;
    }
}
