/*
 * Holds one FFT byte array, stored by reference without copying.
 */
package com.DalveBex.visualizer;

public class FFTData {
	public byte[] bytes;
	
	public FFTData(byte []fft){
		bytes = fft;
	}
}
