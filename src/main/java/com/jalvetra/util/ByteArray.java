/*
 * Growable byte queue: put appends at the end, and get removes from the front, shifting the rest
 * down. nDataSize counts the bytes held and nArraySize is the capacity.
 */
package com.jalvetra.util;

public class ByteArray {
	
	/**
	 * The default capacity is 5120 bytes.
	 */
	private static int defaultDataSize = 5*1024;
	
	private byte[] data = null;
	private int nDataSize = 0;
	private int nArraySize = 0;

	public ByteArray(){
		nArraySize = defaultDataSize;
		data = new byte[nArraySize];
	}
	
	public ByteArray(int nDatasize){
		nArraySize = nDatasize;
		data = new byte[nArraySize];
	}
	
	public boolean isEmpty(){
		return nDataSize==0?true:false;
	}
	
	public boolean isFull(){
		return nDataSize==nArraySize?true:false;
	}
	
	public int arrayLength(){
		return nArraySize;
	}
	
	public int dataLength(){
		return nDataSize;
	}
	
	public void put(byte[] bin){
		int destSize = nDataSize+bin.length;
		// Grows to the smallest multiple of the current capacity (1 when it is 0), at least double,
		// that fits: capacity 5120 holding 5000 plus 300 becomes 10240.
		if(destSize>nArraySize){
			int max = nArraySize;
			int i = 2;
			while(max<destSize){
				max = Math.max(nArraySize, 1)*i++;
			}
			byte[] tmp = new byte[max];
			System.arraycopy(data, 0, tmp,0, nDataSize);
			data = tmp;
			nArraySize = max;
			System.arraycopy(bin,0,data,nDataSize,bin.length);
		}else{
			System.arraycopy(bin,0,data,nDataSize,bin.length);
		}
		nDataSize = destSize;
	}
	
	public byte[] get(int nLen){
		// Returns null rather than a partial read; with 10 bytes held, get(4) returns the first 4
		// and moves the other 6 to index 0.
		if(nDataSize<nLen)return null;
		byte[] tmp = new byte[nLen];
		System.arraycopy(data,0, tmp, 0,nLen);
		System.arraycopy(data,nLen, data, 0,nDataSize-nLen);
		nDataSize -= nLen;
		return tmp;
	}
	
	public void clear(){
		// Only resets the count; the buffer and its grown capacity are kept.
		nDataSize = 0;
	}
}
