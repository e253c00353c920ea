/*
 * Owning wrapper around a VcMemData address and length that releases the block through
 * JNIOmShare.OmFree, either on an explicit freeData call or when finalized. toVcMemData hands out
 * a view that shares the same address without owning it, and zeroData drops ownership without
 * freeing.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcMemDataExt implements Serializable//内存数据块	
{
	private static final long serialVersionUID = -7331472441217144816L;
	/**
	 * vm keeps the same address after this, so the block must be released through this wrapper
	 * only.
	 */
	VcMemDataExt(VcMemData vm)
	{
		pData = vm.pData;
		nDataLen = vm.nDataLen;
	}
	
	@Override
	protected void finalize() throws Throwable {
		freeData();
		super.finalize();
	}
	
	void freeData()
	{
		// Zero marks "no block", so a second freeData call, or one on a zeroed wrapper, skips
		// OmFree.
		if(pData!=0)
		{
			JNIOmShare.OmFree(pData);
			pData = 0;
		}
		nDataLen = 0;
	}
	
	/**
	 * The returned VcMemData shares the address but does not own it, and it becomes stale once
	 * freeData runs.
	 */
	VcMemData toVcMemData()
	{
		VcMemData vm = new VcMemData();
		vm.pData = pData;
		vm.nDataLen = nDataLen;
		return vm;
	}
	
	/**
	 * Clears both fields without freeing, so later freeData or finalize calls skip the release.
	 */
	void zeroData()
	{
		pData = 0;
		nDataLen = 0;
	}
	
	long pData;
	int nDataLen;
}
