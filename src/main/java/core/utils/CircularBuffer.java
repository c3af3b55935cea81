package core.utils;

public class CircularBuffer {
    private Object q[];
    private int  qMaxSize, fp, qs;

    public CircularBuffer(int size) {
        qMaxSize = size;
        // fp marks the slot written last; starting at -1 makes the first insert land in index 0.
        fp = -1;
        qs = 0;
        q = new Object[qMaxSize];
    }

    public Object delete() {
        if (!emptyq()) {
            int head = (fp - qs + 1 + qMaxSize) % qMaxSize;
            qs--;
            return (q[head]);
        } else {
            System.err.println("Underflow");
            return null;
        }
    }

    public void insert(Object item) {
        fp = (fp + 1 == qMaxSize) ? 0 : fp + 1;
        q[fp] = item;
        // Once full, insert overwrites the oldest slot and the count stays at qMaxSize.
        if (qs < qMaxSize) {
            qs++;
        }
    }

    public Object get(int index) {
        if (qs == 0) {
            return null;
        }
        // Index is an offset from fp. With 8 slots and fp at 7, index 2 maps to slot 1.
        int realIndex = fp + index;
        if (realIndex >= qMaxSize) {
            realIndex -= qMaxSize;
        }
        return (q[realIndex]);
    }

    public boolean emptyq() {
        return qs == 0;
    }

    public boolean fullq() {
        return qs == qMaxSize;
    }

    public int size() {
        return qs;
    }
}
