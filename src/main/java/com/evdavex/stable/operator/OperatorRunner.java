/*
 * Carries script-side calls on objects to the operator for each object's type. resolve picks the
 * operator by the explicit type, or else by the type name stored for the id. The object itself
 * comes from the object registry. create makes, registers and binds an object; the other methods
 * act on one already registered.
 */
package com.evdavex.stable.operator;

import com.evdavex.stable.config.JsonMap;
import com.evdavex.stable.config.RefererListener;
import com.evdavex.stable.event.CallbackHandle;
import com.evdavex.stable.event.ScriptError;
import com.evdavex.stable.event.ScriptObject;
import com.evdavex.stable.log.AppLogger;

public class OperatorRunner {

    private final RefererListener environment;
    private final OperatorRegistry operators;
    private final ObjectRegistry objects;

    /**
     * The argument is ignored; only the environment is notified.
     */
    public final void release(Object jsContext){
    	environment.notifyRelease();
    }
    
    public final void destroy(String id, String type) {
        Operator<Object> operator = resolve(id, type);
        if (operator != null) {
            // getObject runs before remove, so release receives the live object rather than null.
            operator.release(objects.getObject(id));
            objects.remove(id);
        }
    }

    /**
     * 执行Operator方法
     */
    public final Object execute(String id, String methodName, Object args,
                                CallbackHandle callback, String type) {
        JsonMap json = JsonMap.fromValue(args);
        Operator<Object> operator = resolve(id, type);
        Object object = objects.getObject(id);
        return operator.invokeWithArgs(object, methodName, json, callback);
    }

    /**
     * 创建一个Operator
     */
    @SuppressWarnings("unchecked")
	public final Object create(String id, String type, Object args) {
        Operator<Object> operator = resolve(id, type);
        if (operator == null) {
    		if (environment.isDebug()) {
    			environment.getErrorReporter().report(ScriptError.ofMessage("create type not suport: " + type));
    		}
        	AppLogger.logFailure("create type not suport: " + type, null);
        	return null;
        }
        JsonMap json = JsonMap.fromValue(args);
        // A null result is returned as is and never registered or bound. Registration comes before
        // bind, so the id already resolves in the registry when bind runs.
        Object object = operator.create(id, json);
        if (object != null) {
            objects.put(id, object, type);
            operator.bind(id, object);
            if (!json.isEmpty()) {
            	operator.bindArgs(id, object, json);
            }
        }
        return object;
    }
    
    /**
     * 获取Operator属性值
     */
    public final Object read(String id, String method, String type) {
        Operator<Object> operator = resolve(id, type);
        Object object = objects.getObject(id);
        Accessor<Object> accessor = operator.getAccessor(object);
        Object result = null;
        // The accessor is tried first. A missing accessor or a null read falls back to invoke, so
        // a property whose value really is null also reaches invoke.
        if (accessor != null) {
            result = accessor.read(object, method);
        }
        if (result == null) {
            result = operator.invoke(object, method);
        }
        return result;
    }

    /**
     * 设置Operator属性值
     */
    public final void write(String id, Object props, String type) {
        JsonMap json = JsonMap.fromValue(props);
        // With empty props nothing is resolved, so even an unknown type or id raises no error.
        if (!json.isEmpty()) {
            Operator<Object> operator = resolve(id, type);
            Object object = objects.getObject(id);
            operator.bindArgs(id, object, json);
        }
    }

    /**
     * 为Operator添加/移除脚本事件监听器</br>
     * 
     * <pre>
     * operator.addEventListener("xx",function(){})
     * operator.removeEventListener("xx",function(){})
     * </pre>
     * <p>
     * 具体取决于Operator内部实现
     */
    public final void update(String id, String event, boolean listen, String type) {
        Operator<Object> operator = resolve(id, type);
        // Null for an unregistered id, which makes the next call fail. The script-side
        // subscription changes before the operator is told.
        ScriptObject subscriptions = objects.getSubscriptions(id);
        if(listen){
        	subscriptions.registerEvent(event);
        }else{
        	subscriptions.unregisterEvent(event);
        }
        operator.update(id, objects.getObject(id), event, listen);
    }

    public OperatorRunner(RefererListener environment) {
        this.environment = environment;
        this.operators = environment.getOperatorRegistry();
        this.objects = environment.getObjectRegistry();
    }
    
    public final Operator<Object> resolve(String id, String type) {
        if (type == null) {
            // Without a type, the name stored for id is used. For an unknown id "x", type stays
            // null, and unless an operator is registered under null, the message reads: Could not
            // find operator with id "x" or object type "null".
            type = objects.getTypeName(id);
        }
        Operator<Object> operator = operators.getOperator(type);
        if (operator == null) {
            throw new RuntimeException("Could not find operator with id \""
                    + id + "\" or object type \"" + type + "\"");
        }
        return operator;
    }
}
