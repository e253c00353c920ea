/*
 * Plain field holder: start and end values, page number, page item count.
 */
package com.aldador.aldadorMap;

class GetObOpt {
int tStart;
int tEnd;
int iPageNo;
int nPageItem;
}
