/*
 * Plain field holder: a map id, page item count, page number and level.
 */
package com.aldador.aldadorMap;

class GetMapSubPubInfo {
int iMapID;
int nPageItem;
int iPageNo;
int iLevel;
}
