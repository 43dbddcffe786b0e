/*
 * Counts down from a start value, firing the listener's finished once when the count reaches zero
 * or below, then dropping the listener.
 */
package com.sollario.android.reader.framework.core;

public class PS_Counter 
{
	public int count = 0;
	private PS_Sollario.GenericListener listener = null;
	public PS_Counter(int start)
	{
		count = start;
	}	
	public PS_Counter(int start,PS_Sollario.GenericListener listener)
	{
		count = start;
		this.listener = listener;
		if (count<=0) {
			listener.finished();
			this.listener = null;
		}
	}
	public void dec()
	{
		count--;
		if (listener!=null && count<=0) {
			listener.finished();
			listener= null;
		}
	}
	
}
