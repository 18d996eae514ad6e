package com.esri.arcgis.webgis;

/**
 * Mode of a backup or restore: all of a component's data, or only what changed since its base backup.
 */
public enum BackupRestoreMode {
	/**
	 * INCREMENTAL depends on an earlier FULL backup or restore as its base.
	 */
	FULL, INCREMENTAL
}
