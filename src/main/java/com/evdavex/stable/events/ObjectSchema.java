/*
 * Builds a map that describes an object's attributes and methods, with chainable adders. Each list
 * is created and stored under attrs or methods on its first add, so an empty schema has neither
 * key.
 */
package com.evdavex.stable.events;

public class ObjectSchema extends PropertyMap {
    private static final long serialVersionUID = -1473135592246146427L;
    private ObjectList attributes;
    private ObjectList methods;

    public ObjectSchema addAttribute(String name, boolean writable) {
        if (attributes == null) {
            attributes = new ObjectList();
            put("attrs", attributes);
        }
        PropertyMap object = new PropertyMap();
        // Each attribute is a map of name and writable; addAttribute with width and true appends
        // name=width, writable=true.
        object.put("name", name);
        object.put("writable", writable);
        attributes.add(object);
        return this;
    }

    public ObjectSchema addReadonlyAttributes(String[] names) {
        // A null array adds nothing and still returns this.
        if (names != null) {
            for (String name: names) {
                this.addAttribute(name, false);
            }
        }
        return this;
    }

    public ObjectSchema addMethod(String name) {
        if (methods == null) {
            methods = new ObjectList();
            put("methods", methods);
        }
        PropertyMap object = new PropertyMap();
        object.put("name", name);
        methods.add(object);
        return this;
    }

    public ObjectSchema addMethods(String[] names) {
        if (names != null) {
            for (String name: names) {
                this.addMethod(name);
            }
        }
        return this;
    }
}
