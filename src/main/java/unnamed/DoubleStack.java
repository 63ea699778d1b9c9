/*
 * Growable LIFO stack of primitive doubles backed by an array, where top holds the index of the
 * last pushed element.
 */
package unnamed;

import java.util.EmptyStackException;

public final class DoubleStack {
    public double[] elements;
    public int top;

    public DoubleStack() {
        this(5);
    }

    public DoubleStack(int capacity) {
        if (capacity > 0) {
            this.elements = new double[capacity];
            // A top of -1 marks an empty stack, so size() returns top + 1.
            this.top = -1;
        } else {
            throw new IllegalArgumentException("Stack's capacity must be positive".toString());
        }
    }

    public final double pop() {
        if (this.top == -1) {
            throw new EmptyStackException();
        }
        int i = this.top;
        this.top = i - 1;
        return this.elements[i];
    }

    public final void push(double item) {
        int size = this.top + 1;
        double[] old = this.elements;
        if (size == old.length) {
            // Grows by 20% plus one, truncated: a length of 5 becomes 7 (6 + 1) and a length of 1
            // becomes 2, so each growth adds at least one slot.
            this.elements = new double[((int) (((double) old.length) * 1.2d)) + 1];
            System.arraycopy(old, 0, this.elements, 0, old.length);
        }
        double[] current = this.elements;
        int i = this.top + 1;
        this.top = i;
        current[i] = item;
    }

    public final int size() {
        return this.top + 1;
    }
}
