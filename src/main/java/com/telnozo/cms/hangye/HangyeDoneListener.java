/*
 * The callback type that HangyeManager's cache hands each finished load to.
 */
package com.telnozo.cms.hangye;

/** Called on the main thread when HangyeManager has loaded the industries; result is null when that failed. */
public interface HangyeDoneListener {
	void done(HangyeResult result);
}
