/*
 * Appends ints into a backing array that grows on demand; size counts the used slots, and toArray
 * copies only those.
 */
package nl.ixvodex.util;

/**
 * Growing list of ints, built on IntArrayUtils.
 */
public class IntArrayList {

    private int[] elements = IntArrayUtils.EMPTY_ARRAY;
    private int size = 0;

    public IntArrayList() {
    }

    /**
     * Appends the value.
     */
    public void add(int value) {
        elements = IntArrayUtils.ensureCapacity(elements, size + 1);
        elements[size++] = value;
    }

    /**
     * @return a new array of exactly the values added, in order.
     */
    public int[] toArray() {
        // Slots past size are spare capacity, hence the copy.
        return IntArrayUtils.subArray(elements, 0, size);
    }
}
