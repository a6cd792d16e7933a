/*
 * Serializable so it can travel as an Intent extra; the constructor keeps only url and force and
 * drops its other three arguments.
 */
package com.base.upgrade;

import java.io.Serializable;

/**
 * What UpgradeService is asked to check, handed over as the bind extra "UpgradeAction":
 * url is the full check address, force marks an upgrade the user may not skip. The callers also
 * pass the kind of check (1001: the app itself), silent (false) and a repeat interval (0), which
 * the one-time check does not use.
 */
public class UpgradeAction implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String url;
	public final boolean force;

	public UpgradeAction(int id, String url, boolean force, boolean silent, int interval) {
		this.url = url;
		this.force = force;
	}
}
