/*
 * Keeps items in a public array that grows by 100 slots at a time. size counts the used slots at
 * the front, and callers may read values directly. clear only resets size, so old references stay
 * in the array until they are overwritten.
 */
package com.bririmex.engine;

import java.lang.reflect.Array;

public class GrowableArray<T>
{             
	 public GrowableArray(Class<T> c)
	 {
		 size = 0;
		 reserved = 1;
		 values = (T[]) Array.newInstance(c, reserved);
	 }
	
	 public GrowableArray(Class<T> c,int r)
	 {
		 size = 0;
		 reserved = r;
		 values = (T[]) Array.newInstance(c, reserved);
	 }
	 
	 public T values[];
	 public int size = 0;
	 
	 private int reserved = 1;
	 
	 public void clear()
	 {
		 size = 0;
	 }
	 
	 public void set(int index,T value)
	 {        
	        values[index] = value;
	 }
	 
	 public void push_back(T value)
	 {
	        // size is raised first, so the array grows as soon as the new item would fill its last
	        // slot. Example: from reserved 1, the first push makes size 1, grows the array to 101
	        // slots, then stores at index 0.
	        size++;
	        	  
	        // reserve 
	        
	        if(reserved <= size)
	        {
	        	reserved = reserved + 100;        	
	        	values = resizeArray(values, reserved);        	
	        }
	        
	        values[size-1] = value;
	 }
	 
	 // copies into a larger array of the same component type
	 
	 private static <T> T[] resizeArray(T[] list, int length)
	 {
	         T[] newArray = (T[])Array.newInstance(list.getClass().getComponentType(), length);
	         System.arraycopy(list, 0, newArray, 0, list.length);
	         return newArray;
	 }
	 
	 public boolean contains(T value)
	 {
	        boolean found = false;
	        
	        for(int k=0;k<size;k++)
	        {
	                if(values[k].equals(value))
	                {
	                        found = true;
	                        break;
	                }
	        }
	        
	        return found;
	 }
};
