/*
 * Keeps callbacks in insertion order beside their names in two parallel lists, so a name's
 * position in getNames is the index invoke expects.
 */
package com.aldador.aldadorLib;

import java.util.ArrayList;

public class NamedCallbackList
{

    ArrayList names = null;
    ArrayList callbacks = null;

    public NamedCallbackList()
    {
        reset();
    }

    public void addNamedCallback(String name, VoidCallback callback)
    {
        names.add(name);
        callbacks.add(callback);
    }

    public void add(String name, VoidCallback callback)
    {
        addNamedCallback(name, callback);
    }

    /**
     * Indices outside the list are ignored without error.
     */
    public void invoke(int index)
    {
        if (index >= 0 && index < callbacks.size())
        {
            ((VoidCallback) callbacks.get(index)).invoke();
        }
    }

    public String[] getNames()
    {
        return (String[]) names.toArray(new String[0]);
    }

    /**
     * Replaces both lists; the constructor depends on this to create them.
     */
    public void reset()
    {
        names = new ArrayList();
        callbacks = new ArrayList();
    }

}
