/*
 * Holds one bar element's id, position, group, name and enabled flag; it is serializable and sorts
 * by ascending position.
 */
package com.lanbetec.ssb;

import java.io.Serializable;

/**
 * <p>
 * Class to store each element of the Bar.
 * </p>
 */
public class Element implements Serializable, Comparable<Element> {
	
	private static final long serialVersionUID = 1L;
	public int id, position, group;
	public String name;
	public boolean enabled;	
	
	public String toString(){ return name+" id:"+id+" visible:"+enabled+" posicion:"+position+" grupo:"+group; }

	@Override
    public int compareTo(final Element anotherInstance) {        
		// Positions 2 and 5 give -3, which puts this element first.
		return this.position - anotherInstance.position;  
    }	

}
