package com.aldador.aldadorMap;

/**
 * The settings and list screens' base activity: the immersive base under the name these screens
 * extend (ImmersiveBaseActivity names ObjItemMgrActivity and Set3dTrackTourActivity, which extend
 * this).
 */
public abstract class BaseActivity extends ImmersiveBaseActivity {
}
