/*
 * Keeps script objects under string ids with three maps: id to entry, object to entry, and exact
 * runtime class to a list of entries. put and remove keep all three in step. An entry bundles the
 * id, the object and a type name, and fetches its subscription object from the shared provider on
 * first use. Lookups by id check the requested class and throw when the stored object does not
 * match. Lookups by object depend on the object's equals and hashCode.
 */
package com.evdavex.stable.operator;

import com.evdavex.stable.event.ScriptObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 脚本对象注册表
 * 
 */
public class ObjectRegistry {

	private SubscriptionProvider provider;
	private final HashMap<Class<?>,List<Entry>> typeIndex;
	private final HashMap<String,Entry> nameIndex;
	/**
	 * Keyed by the object itself, so two distinct objects that are equal under equals share one
	 * slot.
	 */
	private final HashMap<Object,Entry> valueIndex;

	public final boolean contains(String id){
		return nameIndex.containsKey(id);
	}
	
	public final Entry getEntry(String id){
		return nameIndex.get(id);
	}
	
	public final ScriptObject getSubscriptions(String id){
		Entry entry =  getEntry(id);
		return entry != null ? entry.getSubscriptions() : null;
	}
	
	public final Object getObject(String id) {
		// Never throws for a present id, since every stored value is an Object.
		return getTyped(id,Object.class);
	}
	
    @SuppressWarnings("unchecked")
	public final <T> List<T> getAll(Class<T> targetClass) {
        List<T> list = new ArrayList<T>();
		// Results follow HashMap iteration order, and an instance of a subclass counts as a match.
		for (Entry entry : nameIndex.values()) {
			Object value = entry.getValue();
			if (targetClass.isAssignableFrom(value.getClass())) {
				list.add((T) value);
			}
		}
        return list;
    }

	public final ScriptObject getSubscriptionsOf(Object object){
		Entry entry = getEntryOf(object);
		return entry != null ? entry.getSubscriptions() : null;
	}

	/**
	 * The script object of a registered object: getSubscriptionsOf under the name callers use.
	 */
	public final ScriptObject getScriptObject(Object object){
		return getSubscriptionsOf(object);
	}

	/**
	 * The object registered under id: getTyped under the names callers use.
	 */
	public final <T> T find(String id, Class<T> type){
		return getTyped(id, type);
	}

	public final Object find(String id){
		return getObject(id);
	}

	public final <T> T findByRef(String id, Class<T> type){
		return getTyped(id, type);
	}

	public final <T> T getInstance(String id, Class<T> type){
		return getTyped(id, type);
	}

	public final String getIdOf(Object object){
		Entry entry = valueIndex.get(object);
		return entry != null ? entry.getName() : null;
	}

	public final String getTypeOf(Object object){
		Entry entry = getEntryOf(object);
		return entry != null ? entry.getType() : null;
	}

	public final List<Entry> getEntries(){
		// A new list, so callers can change it without touching the index; the entries inside are
		// the registry's own.
		return new ArrayList<Entry>(nameIndex.values());
	}
	
	public final Entry getEntryOf(Object object){
		return valueIndex.get(object);
	}
	
	@SuppressWarnings("unchecked")
	public final <T> T getTyped(String id, Class<T> type){
		T result = null;
		Entry entry = nameIndex.get(id);
		if (entry != null) {
			result = (T)entry.getValue();
			// An absent id gives null, while a present id with the wrong class throws: a stored
			// String asked for as Integer gives "Object is not an instance of Integer: String".
			if(!type.isInstance(result)){
				String message = MessageFormat.format(
						"Object is not an instance of {0}: {1}",
						type.getSimpleName(),result.getClass().getSimpleName());
				throw new IllegalStateException(message);
			}
		}
		return result;
	}
	
	
	/**
	 * value must be non-null, since its class is read for the type index.
	 */
	public final void put(String id, Object value,String type){
		Entry e = new Entry(id,value,type,provider);
		nameIndex.put(id,e);
		valueIndex.put(value, e);
		addIndex(value.getClass(),e);
	}
	
	private void addIndex(Class<?> type,Entry entry){
		List<Entry> entries = typeIndex.get(type);
		if(entries == null){
			entries = new ArrayList<Entry>();
			typeIndex.put(type, entries);
		}
		entries.add(entry);
	}
	
	private void removeIndex(Entry entry){
		// Uses the value's runtime class, the same key addIndex used in put.
		Class<?> type = entry.getValue().getClass();
		List<Entry> entries = typeIndex.get(type);
		entries.remove(entry);
		if(entries.isEmpty()){
			typeIndex.remove(type);
		}
	}
	
	public static interface SubscriptionProvider {
		
		ScriptObject provide(String id);
		
	}
	
	public static class Entry{
		
		private final String name;
		private final Object value;
		private final String type;
		private final SubscriptionProvider provider;
		
		private ScriptObject subscriptions;
		
		private Entry(String name, Object value,String type,SubscriptionProvider provider) {
			super();
			this.name = name;
			this.value = value;
			this.type = type;
			this.provider = provider;
		}
		
		public String getName() {
			return name;
		}
		
		public ScriptObject getSubscriptions() {
			// Cached after the first non-null result; a null from the provider means the provider
			// is asked again on the next call.
			if (subscriptions == null) {
				subscriptions = provider.provide(name);
			}
			return subscriptions;
		}
		
		public Object getValue() {
			return value;
		}

		public String getType() {
			return type;
		}

	}

	public ObjectRegistry(SubscriptionProvider provider) {
		this.provider = provider;
		typeIndex = new HashMap<Class<?>,List<Entry>>();
		nameIndex = new HashMap<String,Entry>();
		valueIndex = new HashMap<Object,Entry>();
	}

	public final String getTypeName(String id){
		String result = null;
		Entry entry = getEntry(id);
		if (entry != null) {
			result = entry.getType();
		}
		return result;
	}

	public final void remove(String id) {
		// An unknown id is a no-op; otherwise the entry leaves all three maps.
		Entry entry = nameIndex.remove(id);
		if(entry != null){
			valueIndex.remove(entry.getValue());
			removeIndex(entry);
		}
	}

}
