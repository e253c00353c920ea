/*
 * Empty abstract base with only a no-argument constructor and no state.
 */
package com.aldador.aldadorMap;

public abstract class AbstractMapEntry {
    public AbstractMapEntry() {
    }
}
