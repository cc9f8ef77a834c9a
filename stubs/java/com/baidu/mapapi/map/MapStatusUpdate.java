/* Stand-in for the Baidu map SDK (MapStatusUpdate), which is not served: a move of the map, which has nothing to move. */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	MapStatusUpdate() {
	}
}
