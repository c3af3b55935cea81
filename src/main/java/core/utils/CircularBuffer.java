package core.utils;

public class CircularBuffer {
    private Object slots[];
    private int  capacity, lastWritten, count;

    public CircularBuffer(int size) {
        capacity = size;
        // lastWritten is the slot written last; -1 makes the first insert land in index 0.
        lastWritten = -1;
        count = 0;
        slots = new Object[capacity];
    }

    public Object delete() {
        if (!isEmpty()) {
            int head = (lastWritten - count + 1 + capacity) % capacity;
            count--;
            return (slots[head]);
        } else {
            System.err.println("Underflow");
            return null;
        }
    }

    public void insert(Object item) {
        lastWritten = (lastWritten + 1 == capacity) ? 0 : lastWritten + 1;
        slots[lastWritten] = item;
        // Once full, insert overwrites the oldest slot and the count stays at capacity.
        if (count < capacity) {
            count++;
        }
    }

    public Object get(int index) {
        if (count == 0) {
            return null;
        }
        // Index is an offset from lastWritten. With 8 slots and lastWritten at 7, index 2 maps to slot 1.
        int realIndex = lastWritten + index;
        if (realIndex >= capacity) {
            realIndex -= capacity;
        }
        return (slots[realIndex]);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public boolean isFull() {
        return count == capacity;
    }

    public int size() {
        return count;
    }
}
