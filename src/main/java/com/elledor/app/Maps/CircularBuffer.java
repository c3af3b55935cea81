package com.elledor.app.Maps;

/**
 * Fixed-capacity ring of objects; once full, each insert overwrites the oldest slot and the count
 * stays at the capacity.
 */
public class CircularBuffer
{
	private Object[] q;
	private int qMaxSize;
	private int qs;
	private int fp;
	private int rp;

	public CircularBuffer(int qs)
	{
		qMaxSize = qs;
		fp = -1;
		rp = 0;
		this.qs = 0;
		q = new Object[qMaxSize];
	}

	public Object delete()
	{
		if (!emptyq())
		{
			int oldest = (fp - qs + 1 + qMaxSize) % qMaxSize;
			qs = qs - 1;
			return q[oldest];
		}
		else
		{
			System.err.println("Underflow");
			return null;
		}
	}

	/**
	 * Advances the write position with wraparound, so with capacity 3 a fourth insert lands back
	 * in slot 0.
	 */
	public void insert(Object item)
	{
		fp++;
		if (fp == qMaxSize)
			fp = 0;

		q[fp] = item;
		if (qs < qMaxSize)
			qs++;
	}

	public Object get(int index)
	{
		if(this.qs == 0)
		{
			return null;
		}
		else
		{
			// Wraps only once, so index must stay below the capacity; with capacity 5, fp 3 and
			// index 4 it reads slot 2.
			int iInx = fp + index;
			if (iInx >= qMaxSize)
				iInx = iInx - qMaxSize;
			return q[iInx];
		}
	}

	public boolean emptyq()
	{
		return (qs == 0);
	}

	public boolean fullq()
	{
		return (qs == qMaxSize);
	}

	public int size()
	{
		return qs;
	}
}
