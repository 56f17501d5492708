/*
 * Holds a list of apps; the list constructor keeps the given list rather than copying it.
 */
package com.lormemex.libaddview;

import java.util.ArrayList;
import java.util.List;

public class Applications {
	public List<Application> applications = new ArrayList<Application>();
	
	public Applications() {
		
	}
	public Applications(List<Application> applications) {
		this.applications = applications; 
	}
}
