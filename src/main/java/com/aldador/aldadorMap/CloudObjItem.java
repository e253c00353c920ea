package com.aldador.aldadorMap;

import android.widget.TextView;

/**
 * One entry of the cloud object screen: a folder or an object on the server, or a step of the
 * folder path shown above the list. path holds the plain name the server knows, name the label
 * shown in the list; created is the server id and lastAccess the id of the parent folder.
 */
class CloudObjItem extends TreeNode {
	long created;
	long lastAccess;
	int type;
	boolean isDir;
	/** A folder protected by a password, which cannot be opened here. */
	boolean isReadOnly;
	int modTime;
	/** The folder's share flag. */
	int attrs;
	String path;
	String name;
	int sortKey;
	long size;
	/** The status text against the local copy, from JNIOCommon.CheckSrvObjStatus. */
	String status;
	/** The path bar's view of a path step. */
	TextView infoView;
	/** Set once a folder has been filled from its group info. */
	boolean selected2;

	CloudObjItem() {
	}

	CloudObjItem(String name, String path, long id, long idParent, int type, boolean isDir,
			boolean isReadOnly, int modTime, int attrs) {
		this.name = name;
		this.path = path;
		this.created = id;
		this.lastAccess = idParent;
		this.type = type;
		this.isDir = isDir;
		this.isReadOnly = isReadOnly;
		this.modTime = modTime;
		this.attrs = attrs;
	}

	/**
	 * Rebuilds the second line of the row from the modify time and the status.
	 */
	void refreshDescription() {
		String text = modTime != 0 ? MapUtils.formatDateTime(modTime, null) : "";
		if (status != null && !status.isEmpty())
			text = text.isEmpty() ? status : text + "  " + status;
		description = text;
	}
}
