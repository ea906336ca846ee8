/*
 * Checked exception thrown and caught inside Cola.desencolar when the queue is empty.
 */
package com.lanbetec.util;

class ErrorColaVacia extends Exception {
	public ErrorColaVacia() {
		super();
	}
}
