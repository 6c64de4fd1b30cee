/*
 * Reads typed values out of the four flat arrays of a ValueStore, using a TypeTable parsed from a
 * character string to map each table and field position to a value kind and an index into the
 * matching array. A reader looks at one table through rootOffset. A nested list returns a child
 * reader that shares the store, the type table and the offset array. attach must run before any
 * getter because it installs the type table. Chaining attach onto a previous reader moves the four
 * array bases past that reader's values, so several tables can read consecutive slices of one
 * store.
 */
package com.evdavex.stable.codec;

import java.util.ArrayList;
import java.util.List;

public class BackedReader implements ReaderView {

    private ValueStore store;
    private int rootOffset;
    private TypeTable table;
    /**
     * Per-kind base added to each entry index, indexed by type code: 0 doubles, 1 booleans, 2
     * strings, 3 ints.
     */
    private int[] offsets;
    /**
     * One child is reused for every nested list this reader returns, so the next get of a list
     * repoints a child handed out earlier.
     */
    private BackedReader cachedChild = null;

    public static TypeTable parseTypeTable(char[] typeChars) {
        return new ParsedTypeTable(typeChars);
    }

    @Override
    public ReaderView attach(TypeTable table, ReaderView root) {
        // With no previous view the bases restart at zero.
        if (root == null) {
            this.offsets = new int[]{0, 0, 0, 0};
        } else {
            if (root instanceof BackedReader) {
                // Each base grows by the previous view's base plus the count of that kind in its
                // type string. For example, a previous view with double base 0 whose types hold
                // three 'D' moves this view's double base to 3.
                this.offsets[0] += ((BackedReader) root).offsets[0] + ((BackedReader) root).table.doubleCount();
                this.offsets[1] += ((BackedReader) root).offsets[1] + ((BackedReader) root).table.booleanCount();
                this.offsets[2] += ((BackedReader) root).offsets[2] + ((BackedReader) root).table.stringCount();
                this.offsets[3] += ((BackedReader) root).offsets[3] + ((BackedReader) root).table.intCount();
            } else {
                throw new IllegalStateException("Previous view must be an instance of BackedFlushDataImpl.");
            }
        }
        this.table = table;
        return this;
    }

    @Override
    public Reader getList(int index) {
        TypeEntry entry = table.getEntry(rootOffset, index);
        // Type 4 marks a nested list, and the reader returned is the shared cached child.
        if ( entry.type ==4){
            return (Reader)get(index);

        }
        throw new IllegalArgumentException("Index " + index + " is not a List.");
    }

    @Override
    public List<?> toList() {
        List<Object> result = new ArrayList<>();
        // Each nested child is converted before the next iteration's get repoints the shared
        // child, so the values do not mix.
        for (int i =0; i < size(); i++) {
            Object value = get(i);
            if ( value instanceof  Reader){
                value = ((Reader)value).toList();
            }
            result.add(value);
        }
        return result;
    }

    public BackedReader(int rootOffset, ValueStore store) {
        this.store = store;
        this.rootOffset = rootOffset;
        this.offsets = new int[]{0, 0, 0, 0};
    }

    @Override
    public float getFloat(int index) {
        TypeEntry entry = table.getEntry(rootOffset, index);
        if (entry.type != 0) {
            throw new IllegalArgumentException("Index " + index + " is not a double.");
        }
        // The stored double is narrowed to float.
        return (float) store.getDouble(entry.index + offsets[0]);
    }

    @Override
    public String getString(int index) {
        TypeEntry entry = table.getEntry(rootOffset, index);
        if (entry.type != 2) {
            throw new IllegalArgumentException("Index " + index + " is not a string.");
        }
        return store.getString(entry.index + offsets[2]);
    }

    @Override
    public boolean getBoolean(int index) {
        TypeEntry entry = table.getEntry(rootOffset, index);
        if (entry.type != 1) {
            throw new IllegalArgumentException("Index " + index + " is not a boolean.");
        }
        return store.getBoolean(entry.index + offsets[1]);
    }

    @Override
    public int getInt(int index) {
        TypeEntry entry = table.getEntry(rootOffset, index);
        if (entry.type != 3) {
            throw new IllegalArgumentException("Index " + index + " is not an integer.");
        }
        return store.getInt(entry.index + offsets[3]);
    }

    @Override
    public Object get(int index) {
        TypeEntry entry = table.getEntry(rootOffset, index);
        int type = entry.type;
        // Types 0 to 3 are values, 4 is a nested list and 5 is an unknown slot.
        if (type == 4) {
            if (cachedChild == null){
                cachedChild = new BackedReader(entry.index, store);
            }

            // The child view is reused; point it at the requested nested table.
            BackedReader child = cachedChild;
            child.rootOffset = entry.index;
            // The array reference is shared rather than copied, so nested lists read with the same
            // per-kind bases as their parent.
            child.offsets = offsets;
            child.table= table;
            return child;
        } else if (type == 5) {
            throw new IllegalArgumentException("Cannot access unknown value.");
        } else {
            // Type codes 0 to 3 also index offsets, so the base for the value's own kind is added
            // before reading the store.
            return store.getValue(type, entry.index + offsets[type]);
        }
    }

    @Override
    public int size() {
        // The size is the entry count of this reader's table, not the number of values in the
        // store.
        return table.tableSize(rootOffset);
    }


    /**
     * Builds one entry array per list in the type string, with table 0 the outermost. The *Index
     * counters run across all tables, so each value gets its rank among same-kind characters in
     * the whole string.
     */
    private static class ParsedTypeTable extends TypeTable {
        private final TypeEntry[][] tables;
        private final int[] tableSizes;
        int booleanCount =0;
        int booleanIndex =0;
        int doubleCount =0;
        int doubleIndex =0;
        int intCount =0;
        int intIndex =0;
        int stringCount =0;
        int stringIndex =0;
        private int[] fieldCounts(TypeEntry[][] entries) {
            int[] result = new int[entries.length];
            for (int i = 0; i < entries.length; i++) {
                result[i] = entries[i].length;
            }
            return result;
        }
        @Override
        public int doubleCount() {
            return doubleCount;
        }
        private TypeEntry[][] buildTables(char[] types) {
            // One table for the root plus one per '['.
            int numTables = countTables(types);
            TypeEntry[][] result = new TypeEntry[numTables][];
            buildTable(result, 0, 0, types);
            // The counts cover the whole string, nested lists included, which is what attach needs
            // to skip past this table's values.
            for (int i=0; i< types.length; i++) {
                if (types[i] == 'D') doubleCount++;
                if (types[i] == 'B') booleanCount++;
                if (types[i] == 'S') stringCount++;
                if (types[i] == 'I') intCount++;
            }
            return result;
        }

        @Override
        public int booleanCount() {
            return booleanCount;
        }
        private int countTables(char[] types) {
            int result = 1;
            for (int i = 0; i < types.length; i++) {
                int c = types[i];
                if (c == '[') result++;
            }
            return result;
        }

        @Override
        public TypeEntry getEntry(int table, int field) {
            return tables[table][field];
        }

        // Returns the number of characters consumed, including the closing ']'.
        private int buildTable(TypeEntry[][] result, int tableIndex, int start, char[] types) {
            List<TypeEntry> entries = new ArrayList<TypeEntry>();
            int currentIndex = tableIndex;
            for (int i = start; i < types.length; i++) {
                int c = types[i];
                TypeEntry entry = new TypeEntry();
                if (c == 'D') {
                    entry.type = 0;
                    entry.index = doubleIndex++;
                } else if (c == 'B') {
                    entry.type = 1;
                    entry.index = booleanIndex++;
                } else if (c == 'S') {
                    entry.type = 2;
                    entry.index = stringIndex++;
                } else if (c == 'I') {
                    entry.type = 3;
                    entry.index = intIndex ++;
                } else if (c == '[') {
                    // The nested list takes the next table number. For "[[I]][D]" the first '['
                    // gets table 1, its inner '[' gets table 2, and the skip below makes the final
                    // '[' get table 3.
                    currentIndex++;
                    int consumed = buildTable(result, currentIndex, i + 1, types);
                    entry.type = 4;
                    entry.index = currentIndex;
                    // Skip the table numbers taken by lists nested inside this one.
                    for (int j = i + 1; j <= i + consumed && j < types.length; j++) {
                        if (types[j] == '[') currentIndex++;
                    }
                    // Jumps to the matching ']'; the loop's i++ then moves past it.
                    i += consumed;
                } else if (c == ']') {
                    result[tableIndex] = entries.toArray(new TypeEntry[entries.size()]);
                    // Counts the characters from start through ']'. For example, start 2 with ']'
                    // at 4 gives 3.
                    return i - start + 1;
                } else if (c == '?') {
                    // An unknown slot takes no value index, and get refuses to read it.
                    entry.type = 5;
                    entry.index = 0;
                }
                entries.add(entry);
            }
            // Reached when the string ends without a closing ']', as for the root table.
            result[tableIndex] = entries.toArray(new TypeEntry[entries.size()]);
            return types.length;
        }

        @Override
        public int tableSize(int table) {
            return tableSizes[table];
        }

        public ParsedTypeTable(char[] types) {
            this.tables = buildTables(types);
            // tableSizes caches each table's entry count so size() does not rebuild anything.
            this.tableSizes = fieldCounts(this.tables);
        }

        @Override
        public int intCount() {
            return intCount;
        }

        @Override
        public int stringCount() {
            return stringCount;
        }
    }


    /**
     * Contract a BackedReader needs: an entry lookup, per-table sizes, and the per-kind totals
     * that attach uses to move its offsets.
     */
    public abstract static class TypeTable {
        abstract TypeEntry getEntry(int table, int field);
        abstract int tableSize(int table);
        abstract int doubleCount();
        abstract int booleanCount();
        abstract int intCount();
        abstract int stringCount();
    }


    /**
     * Holds the four value arrays as passed in. The private getters can still be reached from
     * BackedReader because it encloses this class.
     */
    public static class ValueStore {
        private double[] doubles;
        private boolean[] booleans;
        private String[] strings;
        private int[] ints;

        private double getDouble(int i) {
            return doubles[i];
        }

        private int getInt(int i) {
            return ints[i];
        }

        private String getString(int i) {
            return strings[i];
        }

        private Object getValue(int type, int i) {
            switch (type) {
                // Each value is boxed to match its array, and an unknown type yields null.
                case 0: return doubles[i];
                case 1: return booleans[i];
                case 2: return strings[i];
                case 3: return ints[i];
                default: return null;
            }
        }

        private boolean getBoolean(int i) {
            return booleans[i];
        }


        public ValueStore(double[] doubles, boolean[] booleans, String[] strings, int[] ints) {
            this.doubles = doubles;
            this.booleans = booleans;
            this.strings = strings;
            this.ints = ints;
        }
    }

    /**
     * type is the kind code. index is the position within that kind's array, or the table number
     * for a list.
     */
    public static class TypeEntry {
        int type;
        int index;
    }

}
