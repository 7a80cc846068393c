/*
 * Holds the app-specific MIPUSH_RECEIVE permission name as a string constant.
 */
package com.peldevik.pwrd.yttlj.android;

public final class Manifest {

	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.peldevik.pwrd.yttlj.android.permission.MIPUSH_RECEIVE";
	}
}
