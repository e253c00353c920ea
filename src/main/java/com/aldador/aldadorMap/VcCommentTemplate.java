/*
 * Serializable template record of two byte arrays, an int nLen, a style, and two int times. The
 * serialVersionUID is fixed.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

class VcCommentTemplate implements Serializable {
	private static final long serialVersionUID = 2908837342534279495L;
	byte[] strName; //范例名称
	byte[] strTemplate; //描述模板
	int nLen;
	int iStyle; //模板样式
	int tmCreate; //该模板创建时间
	int tmModify; //最近一次修改时间
}
