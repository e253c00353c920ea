/*
 * Plain field holder: a sort type, page item count, page number and level.
 */
package com.aldador.aldadorMap;

class GetRankingReq {
int iSortType;
int nPageItem;
int iPageNo;
int iLevel;
}
