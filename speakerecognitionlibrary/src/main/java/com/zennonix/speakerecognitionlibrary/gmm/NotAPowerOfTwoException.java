/*
 * Signals that LBG was given a cluster count that is not a power of two.
 */
package com.zennonix.speakerecognitionlibrary.gmm;

public class NotAPowerOfTwoException extends Exception {

	public NotAPowerOfTwoException() {
        }

}
