package com.aldador.aldadorMap;

/**
 * States of the native worker flag behind JNIOVar.SetMmArgThreadFun / GetMmArgThreadFun. The
 * screen sets BUSY before it starts the worker and the worker sets IDLE when it ends; setting
 * STOP_REQUEST (0) asks a running worker to stop, and the screen then waits for IDLE.
 */
abstract class ThreadState {
	static final int THREAD_STOP_REQUEST = 0;
	static final int THREAD_BUSY = 1;
	static final int THREAD_IDLE = 2;
}
