/*
 * Single-method callback through which AreaManager hands over its loaded area result.
 */
package com.telnozo.cms.area;

/** Called on the main thread when AreaManager has loaded the areas; result is null when that failed. */
public interface AreaDoneListener {
	void done(AreaResult result);
}
