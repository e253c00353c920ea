package com.aldador.aldadorMap;

interface CmdCallback {
    void onResult(CmdResult result);
}
