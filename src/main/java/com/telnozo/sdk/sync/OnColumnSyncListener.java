/*
 * Callback through which SyncManager passes a column's old and new sync version.
 */
package com.telnozo.sdk.sync;

/**
 * Told on the main thread when a column's sync version (its content version on the server)
 * changes.
 */
public interface OnColumnSyncListener {
	void onColumnSyncChange(int columnId, int oldSync, int newSync);
}
