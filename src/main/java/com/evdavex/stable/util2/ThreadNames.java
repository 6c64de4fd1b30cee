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
        return ThreadNames.hexHash((Object)value);
    }
}
