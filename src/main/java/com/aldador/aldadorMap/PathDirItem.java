/*
 * Pairs a directory path with the storage space info read for it. Objects are made only through
 * create, which returns null when the path is null or StorageSpaceInfo.fromPath yields null.
 * Comparisons pass both paths to native or map helpers, and formatListItem builds a numbered
 * display line with free and total sizes.
 */
package com.aldador.aldadorMap;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

class PathDirItem {
	private PathDirItem()
	{
	}
	
	public static PathDirItem create(String strPathDir)
	{
		if(strPathDir == null) return null;
		
    	StorageSpaceInfo sSpaceInfo = StorageSpaceInfo.fromPath(strPathDir);
    	if(sSpaceInfo == null) return null;

    	PathDirItem obj = new PathDirItem();
    	obj.dirInfo = sSpaceInfo;
    	obj.pathDir = strPathDir;
    	return obj;
	}
	
	/**
	 * Linear scan using isSameFile, so paths that name the same file match even when their strings
	 * differ; returns the first matching position, or -1 if none match.
	 */
	public static int indexOfItem(ArrayList aList, PathDirItem sPathItem)
	{
		int n = aList.size();
		for(int i = 0; i < n; i++)
		{
			PathDirItem item = (PathDirItem)aList.get(i);
			if(item.isSameFile(sPathItem))
			{
				return i;
			}
		}
		return -1;
	}
	
	public boolean isSamePath(PathDirItem b)
	{
		return MapUtils.isSameDevice(pathDir, b.pathDir);
	}
	
	public boolean isSameFile(PathDirItem b)
	{
		return JNIOCommon.IsSameFile(pathDir, b.pathDir);
	}
	
	public boolean isSameDir(PathDirItem b)
    {
    	return MapUtils.isDirInclusion(pathDir, b.pathDir);
    }
	
	public String formatListItem(int iItem, int iFlag)
	{
		if(pathDir == null || dirInfo == null)
		{
			new RuntimeException("OvPathDirItem data is null");
		}
		
		// For iItem 3 the result has the form "3. name (free/total)", with both sizes formatted by
		// AppUtils.formatFileSize.
		String strSizeFree = AppUtils.formatFileSize(dirInfo.availableBytes);
		String strSizeTotal = AppUtils.formatFileSize(dirInfo.totalBytes);
		String strName = oFun.getDirDisplayName(pathDir);
		return LangUtil.format("%d. %s (%s/%s)", iItem, strName, strSizeFree, strSizeTotal);
	}
	
	@Override
	public String	toString()
	{
		return LangUtil.format("OvPathDirItem[strPathDir:%s sItem:{%s}]", pathDir, dirInfo.toString());
	}
	
	StorageSpaceInfo dirInfo;
	String pathDir;
}
