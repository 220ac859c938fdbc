package unnamed;

/**
 * An ordered, growable list of values with a parallel key array, typed by SpriteData's type codes
 * (1 byte, 3 int, 5 Object). It serves as a list (add) and as an insertion-ordered map (put/get).
 * size and the backing arrays are public and live: callers index them directly.
 */
public final class ObjectList {
    public int size;
    public Object keys;
    public Object items;
    private byte keyType;
    private byte valueType;

    public ObjectList(byte keyType, byte valueType, int capacity) {
        this.keyType = keyType;
        this.valueType = valueType;
        // The capacity is only the first allocation; the arrays grow as needed.
        this.keys = newArray(keyType, capacity);
        this.items = newArray(valueType, capacity);
    }

    /**
     * Type 5 and any unknown code give an Object array.
     */
    private static Object newArray(byte type, int length) {
        switch (type) {
            case 1:
                return new byte[length];
            case 3:
                return new int[length];
            default:
                return new Object[length];
        }
    }

    private static int lengthOf(Object array) {
        if (array instanceof byte[]) {
            return ((byte[]) array).length;
        }
        if (array instanceof int[]) {
            return ((int[]) array).length;
        }
        return ((Object[]) array).length;
    }

    private static Object resize(byte type, Object array, int length) {
        Object grown = newArray(type, length);
        // Copying only the shorter length lets the same call shrink the arrays in compact.
        System.arraycopy(array, 0, grown, 0, Math.min(length, lengthOf(array)));
        return grown;
    }

    /** The number of slots the arrays hold; slots past size keep what was last stored in them. */
    public final int capacity() {
        return lengthOf(this.items);
    }

    private int append() {
        if (this.size == this.capacity()) {
            // Growth 0 → 4 → 12 → 28, so a list created with capacity 0 also works.
            int length = this.size * 2 + 4;
            this.keys = resize(this.keyType, this.keys, length);
            this.items = resize(this.valueType, this.items, length);
        }
        return this.size++;
    }

    public final Object[] toArray() {
        // The typed accessors cast the live array; a mismatched type throws ClassCastException,
        // and only the first size entries are valid.
        return (Object[]) this.items;
    }

    public final int[] values() {
        return (int[]) this.items;
    }

    public final int[] keys() {
        return (int[]) this.keys;
    }

    public final Object[] keyObjects() {
        return (Object[]) this.keys;
    }

    /**
     * List use leaves the key slot untouched; the key array still grows alongside.
     */
    public final void add(Object value) {
        int index = this.append();
        ((Object[]) this.items)[index] = value;
    }

    public final void addByte(byte value) {
        int index = this.append();
        ((byte[]) this.items)[index] = value;
    }

    /**
     * An existing key keeps its place and only its value is replaced, so order is that of first
     * insertion.
     */
    public final void put(Object key, Object value) {
        int index = this.indexOfKey(key);
        if (index == -1) {
            index = this.append();
            ((Object[]) this.keys)[index] = key;
        }
        ((Object[]) this.items)[index] = value;
    }

    /**
     * Needs int keys and int values; the casts fail for other types.
     */
    public final void put(int key, int value) {
        int index = this.indexOfKey(key);
        if (index == -1) {
            index = this.append();
            ((int[]) this.keys)[index] = key;
        }
        ((int[]) this.items)[index] = value;
    }

    /** The value stored under the key, or null. */
    public final Object get(Object key) {
        int index = this.indexOfKey(key);
        return index == -1 ? null : ((Object[]) this.items)[index];
    }

    /** The value stored under the key, or 0. */
    public final int get(int key) {
        // A missing key and a stored 0 both give 0; containsKey tells them apart.
        int index = this.indexOfKey(key);
        return index == -1 ? 0 : ((int[]) this.items)[index];
    }

    /** The Object value stored under an int key, or null. */
    public final Object getObject(int key) {
        int index = this.indexOfKey(key);
        return index == -1 ? null : ((Object[]) this.items)[index];
    }

    public final boolean containsKey(Object key) {
        return this.indexOfKey(key) != -1;
    }

    public final boolean containsKey(int key) {
        return this.indexOfKey(key) != -1;
    }

    /**
     * A linear scan; the first equal key wins, and null keys are matched.
     */
    public final int indexOfKey(Object key) {
        Object[] array = (Object[]) this.keys;
        for (int i = 0; i < this.size; i++) {
            if (key == null ? array[i] == null : key.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfKey(int key) {
        for (int i = 0; i < this.size; i++) {
            // Byte keys are sign-extended, so a stored (byte) -1 matches -1, not 255.
            if (this.keyType == 1 ? ((byte[]) this.keys)[i] == key : ((int[]) this.keys)[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /** Whether an Object value equal to the given one is stored. */
    public final boolean contains(Object value) {
        Object[] array = (Object[]) this.items;
        for (int i = 0; i < this.size; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return true;
            }
        }
        return false;
    }

    /** Removes the entry at the index; later entries move down one place. */
    public final void removeAt(int index) {
        // index must be below size.
        int moved = this.size - index - 1;
        if (moved > 0) {
            System.arraycopy(this.keys, index + 1, this.keys, index, moved);
            System.arraycopy(this.items, index + 1, this.items, index, moved);
        }
        this.size--;
        // Clearing the vacated Object slot drops its reference; primitive slots keep their stale
        // value.
        if (this.keyType == 5) {
            ((Object[]) this.keys)[this.size] = null;
        }
        if (this.valueType == 5) {
            ((Object[]) this.items)[this.size] = null;
        }
    }

    /** Trims the arrays to the entries in use. */
    public final void compact() {
        // With size 0 the arrays become empty and the next append grows them to 4.
        if (this.capacity() != this.size) {
            this.keys = resize(this.keyType, this.keys, this.size);
            this.items = resize(this.valueType, this.items, this.size);
        }
    }

    /** Empties the list; the slots keep their old contents for reuse. */
    public final void clear() {
        // Object slots still hold their old references until overwritten.
        this.size = 0;
    }
}
