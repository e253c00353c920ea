package com.aldador.aldadorLib;

import android.content.Context;

/**
 * Progress dialog waiting for one native command; another name for CommandProgressDialog.
 */
public class WaitDialog extends CommandProgressDialog {
    public WaitDialog(Context context, int theme) {
        super(context, theme);
    }

    public boolean closeIfCmd(int cmdMagic, Context context) {
        return finishCommand(cmdMagic, context);
    }
}
