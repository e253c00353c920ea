package com.aldador.aldadorMap;

/**
 * State of the attachment screen under the names it uses: whether new attachments are named
 * after their mark, and the object a photo being taken belongs to. Names that AppSettings holds
 * are inherited from it.
 */
public class AppGlobals extends AppSettings {
	public static boolean nameAttachBySign;
	public static int cameraObjId;
}
