/*
 * Tells CustomImageAdapter which saved list it renders and deletes from.
 */
package com.soldelin.download;

public enum AdapterType {
	HISTORY,FAVORITE,CHANNEL
}
