/*
 * Holds one mutable static integer, resId, readable across the package.
 */
package com.aldador.aldadorMap;

public abstract class AppResources
{
    public static int resId = 2131820820;
}
