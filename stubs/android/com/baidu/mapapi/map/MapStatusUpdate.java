// Stand-in for the Baidu map SDK (not the real SDK): a change of the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	MapStatus apply(MapStatus current) {
		if (status == null) {
			return new MapStatus(target, current.zoom);
		}
		// a status built without a centre keeps the current one
		return new MapStatus(status.target != null ? status.target : current.target, status.zoom);
	}
}
