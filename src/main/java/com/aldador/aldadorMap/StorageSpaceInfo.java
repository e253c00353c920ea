/*
 * Takes a snapshot of a filesystem's block counts for a path through StatFs and derives total and
 * available bytes. It also checks the total against a fixed limit and compares snapshots field by
 * field.
 */
package com.aldador.aldadorMap;

import android.os.StatFs;

import com.aldador.aldadorLib.LangUtil;

class StorageSpaceInfo {

    long blockSize = 0L;
    long blockCount = 0L;
    long availableBlocks = 0L;
    long totalBytes = 0L;
    long availableBytes = 0L;

    private StorageSpaceInfo() {
        /* nop */
    }

    /**
     * Returns null for a null path, or if StatFs throws. Bytes are computed in long arithmetic,
     * for example 4096-byte blocks times 1000 available blocks gives 4096000.
     */
    public static StorageSpaceInfo fromPath(String path) {
        if (path == null) return null;
        try {
            StorageSpaceInfo fz = new StorageSpaceInfo();
            StatFs sf = new StatFs(path);
            fz.blockSize = sf.getBlockSize();
            fz.blockCount = sf.getBlockCount();
            fz.availableBlocks = sf.getAvailableBlocks();
            fz.availableBytes = fz.availableBlocks * fz.blockSize;
            fz.totalBytes = fz.blockSize * fz.blockCount;
            return fz;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isTotalOverLimit() {
        // totalBytes is compared as a double against a fixed threshold.
        return this.totalBytes > 9.663676416E08;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when all five fields match; any non-StorageSpaceInfo object, including null,
        // is unequal.
        if (!(obj instanceof StorageSpaceInfo)) return false;
        StorageSpaceInfo fz = (StorageSpaceInfo) obj;
        return fz.blockSize == this.blockSize &&
                fz.blockCount == this.blockCount &&
                fz.availableBlocks == this.availableBlocks &&
                fz.totalBytes == this.totalBytes &&
                fz.availableBytes == this.availableBytes;
    }

    @Override
    public String toString() {
        return LangUtil.format("OvSizeDirItem[availableSize:%d totalSize:%d]", this.availableBytes,
                this.totalBytes);
    }
}
