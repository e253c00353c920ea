/*
 * Holds two parallel untyped lists, where the key at each position pairs with the value at the
 * same position in values.
 */
package com.aldador.aldadorMap;

import java.util.ArrayList;

class KeyValueList {
    ArrayList keys = null;
    ArrayList values = null;

    KeyValueList() {
        reset();
    }

    public void add(String key, Object value) {
        keys.add(key);
        values.add(value);
    }

    public void reset() {
        keys = new ArrayList();
        values = new ArrayList();
    }
}
