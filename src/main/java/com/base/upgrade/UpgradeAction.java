package com.base.upgrade;

import java.io.Serializable;

/**
 * What UpgradeService is asked to check, handed over as the bind extra "UpgradeAction".
 * id tells the kind of check (1001: the app itself), url is the full check address,
 * force marks an upgrade the user may not skip, silent suppresses the "up to date" message and
 * interval (minutes) repeats the check while bound; 0 checks once.
 */
public class UpgradeAction implements Serializable {

	private static final long serialVersionUID = 1L;

	public final int id;
	public final String url;
	public final boolean force;
	public final boolean silent;
	public final int interval;

	public UpgradeAction(int id, String url, boolean force, boolean silent, int interval) {
		this.id = id;
		this.url = url;
		this.force = force;
		this.silent = silent;
		this.interval = interval;
	}
}
