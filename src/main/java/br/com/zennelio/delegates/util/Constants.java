/*
 * Holds two distinct request codes; GUIUtils.startCamera passes REQUEST_CAMERA to
 * startActivityForResult.
 */
package br.com.zennelio.delegates.util;

public class Constants {

	public static final int REQUEST_GALLERY = 1;
	public static final int REQUEST_CAMERA = 2;

}
