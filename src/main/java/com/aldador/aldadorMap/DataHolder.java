/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.aldador.aldadorMap;

public abstract class DataHolder {}
