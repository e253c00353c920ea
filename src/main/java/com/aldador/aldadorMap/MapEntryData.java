/*
 * Plain holder of public mutable fields with no behaviour; callers read and write each field
 * directly.
 */
package com.aldador.aldadorMap;

public class MapEntryData {
    public long timestamp;
    public String path;
    public String label;
    public String extra;
    public String description;
    public Object tag;

    public MapEntryData() {
    }
}
