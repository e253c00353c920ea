/*
 * Serializable data holder of string and int fields, with no methods.
 */
package com.aldador.aldadorMap;

import java.io.Serializable;

// 养蜂蜂群对象

class Yangfeng implements Serializable
{
	String framesname;
    String number;
    int queenbee;
    int spleen;
    int keepsecret;
    String comment;
    //状态
    int state;
}
