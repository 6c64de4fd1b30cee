package com.evdavex.stable.util2;

public class ThreadNames {
    private static int counter = 0;

    public static String hashHalves(String invokedMethod) {
        int half = invokedMethod.length() / 2;
        String invokedMethod1 = invokedMethod.substring(0, half);
        String invokedMethod2 = invokedMethod.substring(half);
        return hashOfString(invokedMethod1) + "_" + hashOfString(invokedMethod2);
    }

    public static String hashOfString(String invokedMethod) {
        return hexHash(invokedMethod);
    }

    public static int hashOf(Object anObject) {
        return anObject.hashCode();
    }

    public static String hashOfObject(Object anObject) {
        return hexHash(anObject);
    }

    public static synchronized int nextId() {
        return counter++;
    }

    public static String hexHash(Object anObject) {
        try {
            int hash = hashOf(anObject);
            return Integer.toHexString(hash);
        } catch (Exception e) {
            e.printStackTrace();
            return anObject.toString();
        }
    }

    public static String hexHashOf(Object value) {
        return ThreadNames.hexHash(value);
    }

    /**
     * Key of an object by identity, e.g. one per Context whatever its equals.
     */
    public static String nameOf(Object object) {
        return object.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * Collapses "." and ".." segments and repeated slashes; a scheme prefix such as file:// is kept.
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String prefix = "";
        int schemeEnd = path.indexOf("://");
        if (schemeEnd > 0) {
            prefix = path.substring(0, schemeEnd + 3);
            path = path.substring(schemeEnd + 3);
        }
        boolean absolute = path.startsWith("/");
        java.util.LinkedList<String> parts = new java.util.LinkedList<>();
        for (String part : path.split("/")) {
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                if (!parts.isEmpty() && !"..".equals(parts.getLast())) {
                    parts.removeLast();
                } else if (!absolute) {
                    parts.add(part);
                }
            } else {
                parts.add(part);
            }
        }
        String joined = String.join("/", parts);
        if (path.endsWith("/") && !joined.isEmpty()) {
            joined += "/";
        }
        return prefix + (absolute ? "/" : "") + joined;
    }

    /**
     * A Throwable gives its stack trace; anything else its toString, null gives "null".
     */
    public static String toDisplayString(Object value) {
        if (value instanceof Throwable) {
            java.io.StringWriter writer = new java.io.StringWriter();
            ((Throwable) value).printStackTrace(new java.io.PrintWriter(writer));
            return writer.toString();
        }
        return String.valueOf(value);
    }
}
