/*
 * Carries one native-side object: an id with group and kind codes, value arrays and a native
 * pointer. releaseNative frees that pointer through JNIOmShare.OmFree and zeroes it, so a later
 * call or finalize frees nothing again.
 */
package com.aldador.aldadorMap;

public class NativeHandle {
	long rawId;
	int group;
	int kind;
	int subKind;
	int state;
	long[] longValues;
	String[] stringValues;
	Object payload;
	int level;
	long timeStamp;
	Object extra;
	Object[] objects;
	int slotCount;
	long nativePtr;
	String label;

	void releaseNative() {
		if (nativePtr != 0) {
			JNIOmShare.OmFree(nativePtr);
			nativePtr = 0;
		}
		slotCount = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		releaseNative();
		super.finalize();
	}

	public NativeHandle() {
	}
	
	public NativeHandle(long id, int proto, int kind1, int kind2) {
		rawId = id;
		this.group = proto;
		this.kind = kind1;
		this.subKind = kind2;		
	}
	
	public NativeHandle(long id, int proto, int kind1, int kind2, Object ext) {
		this(id, proto, kind1, kind2);
		this.extra = ext;
	}
}
