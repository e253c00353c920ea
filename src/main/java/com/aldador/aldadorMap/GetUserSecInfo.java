/*
 * Plain serializable holder for account security data: two int flags, an email and three questions
 * as raw bytes, and a birthday integer.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class GetUserSecInfo implements Serializable {
    private static final long serialVersionUID = -6201917922875645349L;

    int	bSetSecQuestion;
    int iEmailFlag;
    byte[] strEmail;
    byte[] strQuestion1;
    byte[] strQuestion2;
    byte[] strQuestion3;
    int iBirthDay;
}
