// Stand-in for the Baidu map SDK (not the real SDK): an icon, kept as its resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Not in the real SDK: the drawable this icon was made from. */
	public int getResourceId() {
		return resourceId;
	}
}
