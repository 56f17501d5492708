/*
 * Server setting giving the seconds between promotion dialogs; zero is ignored.
 */
package com.lormemex.libaddview;

public class Setting {
	public int appDisplayPeriod;
	
	public Setting() {
	}
}
