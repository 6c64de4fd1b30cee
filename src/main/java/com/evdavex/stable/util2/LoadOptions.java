package com.evdavex.stable.util2;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public final class LoadOptions extends Hashtable<String, String> {
    private static final long serialVersionUID = 3510030188401815756L;

    public String getUserAgent() {
        for (Map.Entry<String, String> entry : entrySet()) {
            String key = entry.getKey();
            if (key != null && "user-agent".equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }


        private LinkedList<String> keyOrder = new LinkedList<String>();

        @Override
        public synchronized String put(String key, String value) {
            keyOrder.add(key.toLowerCase());
            return super.put(key, value);
        }

        @Override
        public synchronized String remove(Object key) {
            keyOrder.remove(key);
            return super.remove(key);
        }

        @Override
        public synchronized void putAll(Map<? extends String, ? extends String> t) {
            for (String key : t.keySet()) {
                keyOrder.add(key.toLowerCase());
            }
            super.putAll(t);
        }

}
