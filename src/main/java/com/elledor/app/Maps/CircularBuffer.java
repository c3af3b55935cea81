/*
 * Fixed-size ring of object slots: insert writes after the newest slot and overwrites the oldest
 * once full, while delete returns the oldest item and lowers the count.
 */
package com.elledor.app.Maps;

public class CircularBuffer
{
	private Object[] slots;
	private int capacity;
	private int count;
	private int lastWritten;
	private int rp;

	public CircularBuffer(int capacity)
	{
		this.capacity = capacity;
		lastWritten = -1;
		rp = 0;
		this.count = 0;
		slots = new Object[capacity];
	}

	public Object delete()
	{
		if (!isEmpty())
		{
			// The oldest item sits count-1 slots behind the newest; with capacity 5, lastWritten 1
			// and count 4 this gives (1-4+1+5)%5 = 3.
			int oldest = (lastWritten - count + 1 + capacity) % capacity;
			count = count - 1;
			return slots[oldest];
		}
		else
		{
			System.err.println("Underflow");
			return null;
		}
	}

	public void insert(Object item)
	{
		lastWritten++;
		if (lastWritten == capacity)
			lastWritten = 0;

		slots[lastWritten] = item;
		// The count stops at capacity, so once the buffer is full each insert replaces the oldest
		// item instead of growing it.
		if (count < capacity)
			count++;
	}

	public Object get(int index)
	{
		if(this.count == 0)
		{
			return null;
		}
		else
		{
			// Wraps only once, so index must stay below the capacity; with capacity 5, lastWritten 3
			// and index 4 it reads slot 2.
			int iInx = lastWritten + index;
			if (iInx >= capacity)
				iInx = iInx - capacity;
			return slots[iInx];
		}
	}

	public boolean isEmpty()
	{
		return (count == 0);
	}

	public boolean isFull()
	{
		return (count == capacity);
	}

	public int size()
	{
		return count;
	}
}
