/*
 * Wraps one AlertDialog with its message view and two buttons so callers can change its text and
 * title and later dismiss it. Dismissal drops every held reference, so setMessage and setTitle are
 * meant for use before it.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

class DialogHelper {
    AlertDialog dialog;
    TextView messageView;
    Button positiveButton;
    Button negativeButton;

    public DialogHelper(AlertDialog dialog,
                        TextView messageView,
                        Button positiveButton,
                        Button negativeButton) {
        this.dialog = dialog;
        this.messageView = messageView;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    /**
     * Passing null or the dialog held here dismisses that dialog and returns true. Any other
     * dialog leaves everything untouched and returns false.
     */
    public boolean dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog != this.dialog) {
            return false;
        }
        this.dialog.dismiss();
        this.dialog = null;
        this.messageView = null;
        this.positiveButton = null;
        this.negativeButton = null;
        return true;
    }

    public void setMessage(String message) {
        UiHelper.setTextIfChanged(messageView, message);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }
}
