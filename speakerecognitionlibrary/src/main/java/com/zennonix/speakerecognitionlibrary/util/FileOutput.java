/*
 * Writes a double or int array to a text file, one value per line, through a buffered print
 * stream; a null or empty file name writes nothing.
 */
package com.zennonix.speakerecognitionlibrary.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class FileOutput {

	public static void printArray(String filename, double[] array) {
		PrintStream fw = null;

		if (filename == null || filename.equals("")) {

		} else {
			try {
				fw = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
				for (int i = 0; i < array.length; i++) {
					// %f prints six decimal places in the default locale, so 0.5 becomes 0.500000;
					// %n gives the platform line separator.
					fw.format("%f%n", array[i]);
				}
				fw.close();
			} catch (IOException io) {
				System.out.println("File not found: " + filename);
			}
		}
	}

	public static void printArray(String filename, int[] array) {
		PrintStream fw = null;

		if (filename == null || filename.equals("")) {

		} else {
			try {
				fw = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
				for (int i = 0; i < array.length; i++) {
					fw.format("%d%n", array[i]);
				}
				fw.close();
			} catch (IOException io) {
				System.out.println("File not found: " + filename);
			}
		}
	}
}
