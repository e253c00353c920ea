package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/**
 * The settings-list adapter under the name some screens give it: ItemListAdapter4, with their
 * names for its row kinds (a value row and a switch row).
 */
class ItemAdapter2 extends ItemListAdapter4 {
	public final int ITEM_NORMALTEXT = flag32768, ITEM_TYPE_COMBO = flag32768;
	public final int ITEM_SWITCH = flag2, ITEM_TYPE_SWITCH = flag2;

	public ItemAdapter2(Context context, List items) {
		super(context, items);
	}
}
