/*
 * Wraps a File with a type code (directory 1, regular file 2, neither 0) and its lowercased name,
 * both read once at construction for sorting and filtering.
 */
package com.aldador.aldadorMap;

import java.io.File;

class FileEntry {
    final File file;
    final int kind; // 1=dir, 2=file, 0=other(filtered)
    final String lowerName;

    FileEntry(File f) {
        this.file = f;
        boolean isDir = f.isDirectory();
        boolean isFile = f.isFile();
        this.kind = isDir ? 1 : (isFile ? 2 : 0);
        this.lowerName = f.getName().toLowerCase();
    }
}
