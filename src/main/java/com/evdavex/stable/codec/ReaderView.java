/*
 * Extends Reader with attach, which links a backed reader to a parsed type table and an optional
 * earlier view over the same value store. The nested factories build the root reader at table 0,
 * parse type strings and wrap the value arrays.
 */
package com.evdavex.stable.codec;

public interface ReaderView extends Reader {

    ReaderView attach(BackedReader.TypeTable typeTable, ReaderView root);

    class ViewFactory {
        public static ReaderView wrap(BackedReader.ValueStore values) {
            return new BackedReader(0, values);
        }
    }

    class TypeTableFactory {
        public static BackedReader.TypeTable parseTypes(char[] types) {
            return BackedReader.parseTypeTable(types);
        }
    }

    class ValueStoreFactory {
        public static BackedReader.ValueStore create(double[] doubleValues, boolean[] booleanValues, String[] stringValues, int[] intValues) {
            return new BackedReader.ValueStore(doubleValues, booleanValues, stringValues, intValues);
        }
    }
}
