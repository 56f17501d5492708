/*
 * Root of the fetched JSON: optional server settings plus the app list.
 */
package com.lormemex.libaddview;

import java.util.ArrayList;
import java.util.List;

public class OurGames {
	public Setting settings;
	public List<Application> applications = new ArrayList<Application>();
	public OurGames() {
	}

}
