/*
 * Progress dialog tied to a command id that closes only when finishCommand receives the matching
 * id.
 */
package com.aldador.aldadorLib;

import android.app.ProgressDialog;
import android.content.Context;

import com.aldador.aldadorMap.OmCmdCallback;

public class CommandProgressDialog extends ProgressDialog
{
    public int      cmdId;
    public Object   owner;

    public CommandProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Leaves the dialog open and returns false on a mismatch. On a match, calls
     * OmCmdCallback.SetCmdCallback if a context is given, then dismisses.
     */
    public boolean finishCommand(int cmdMagic, Context context)
    {
        if (cmdId != cmdMagic)
        {
            return false;
        }
        if (context != null)
        {
            OmCmdCallback.SetCmdCallback(cmdMagic, false, 0, context);
        }
        dismiss();
        return true;
    }
}
