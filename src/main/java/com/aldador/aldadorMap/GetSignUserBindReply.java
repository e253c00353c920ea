/*
 * Plain field holder: a long bound-user id plus two int fields.
 */
package com.aldador.aldadorMap;

class GetSignUserBindReply {
long idBindUser;
int iNeedScore;
int iNeedOb;
}
