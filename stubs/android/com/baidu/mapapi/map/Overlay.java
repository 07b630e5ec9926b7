// Stand-in for the Baidu map SDK (not the real SDK): a thing drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
