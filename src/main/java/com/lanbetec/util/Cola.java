/*
 * Implements a first-in, first-out queue on a Vector: encolar appends at the tail, desencolar
 * takes the head, and a separate counter tracks the length. Dequeuing from an empty queue prints
 * the error and returns null instead of throwing.
 */
package com.lanbetec.util;

import java.util.Vector;

public class Cola<Tipo> {
	private Vector<Tipo> elementos;
	private int size;

	public Cola() {
		elementos = new Vector<Tipo>();
		size = 0;
	}

	public boolean colaVacia() {
		return size == 0;
	}

	public void encolar(Tipo elem) {
		// Inserting at index size appends at the end, because size equals the element count.
		elementos.add(size++, elem);
	}

	public Tipo desencolar() {
		Tipo elem = null;
		try {
			if (colaVacia())
				throw new ErrorColaVacia();
			else {
				elem = elementos.get(0);
				elementos.remove(0);
				size--;
			}
		} catch (ErrorColaVacia error) {
			error.printStackTrace();
		}
		return elem;
	}

	public int getSize() {
		return size;
	}
}
