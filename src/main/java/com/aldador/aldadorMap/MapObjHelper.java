package com.aldador.aldadorMap;

/**
 * Small lookups on the object tree.
 */
abstract class MapObjHelper {
	/**
	 * Sets deleted[0] to true when no object with this id is left in the tree. The tree lock that
	 * a found object holds is released again.
	 */
	static void queryObjDeleted(int idObj, boolean[] deleted) {
		VcObjItem item = JNIOMapSrv.GetObjItemFromTree(idObj, true);
		deleted[0] = item == null;
		if (item != null)
			JNIOMapSrv.UnLockObj(true);
	}
}
