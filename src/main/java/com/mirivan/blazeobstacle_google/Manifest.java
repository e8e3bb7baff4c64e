/*
 * Holds the fully qualified name of an app-specific permission as a string constant for use in
 * code.
 */
package com.mirivan.blazeobstacle_google;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.mirivan.blazeobstacle_google.permission.C2D_MESSAGE";
	}
}
