package com.aldador.aldadorMap;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Robolectric runs every test class in one process, where a real device would start the app anew.
 * After each test this clears the app's static references to screens, dialogs, views and services
 * (the main screen registered in ActivityHolder, open dialogs, ...), so the next test starts
 * without the previous test's objects or paths. Registered in META-INF/services.
 */
public class TestStateReset implements ShadowProvider {
	static final String[] HOLDERS = {
			"com.aldador.aldadorMap.ActivityHelperFactory",
			"com.aldador.aldadorMap.ActivityHolder",
			"com.aldador.aldadorMap.AppBuyActivity",
			"com.aldador.aldadorMap.AppState",
			"com.aldador.aldadorMap.ChatActivity",
			"com.aldador.aldadorMap.CloudDataMgrActivity",
			"com.aldador.aldadorMap.CompShareCloudMgrActivity",
			"com.aldador.aldadorMap.CompSrvInfoActivity",
			"com.aldador.aldadorMap.CusMapMenuActivity",
			"com.aldador.aldadorMap.DownloadMapActivity",
			"com.aldador.aldadorMap.ExtDevMgrActivity",
			"com.aldador.aldadorMap.ExtDevScanArgvActivity",
			"com.aldador.aldadorMap.FragmentForumActivity",
			"com.aldador.aldadorMap.InputDialogHelper",
			"com.aldador.aldadorMap.ListDialogAdapter",
			"com.aldador.aldadorMap.MapGlobals",
			"com.aldador.aldadorMap.MapGroupSetActivity",
			"com.aldador.aldadorMap.MapScriptTrackSetActivity",
			"com.aldador.aldadorMap.MapTrackProfileActivity",
			"com.aldador.aldadorMap.ModelNetListActivity",
			"com.aldador.aldadorMap.NoticeDisplay",
			"com.aldador.aldadorMap.PtpObjSyncActivity",
			"com.aldador.aldadorMap.RelateProjMgrActivity",
			"com.aldador.aldadorMap.SignAttaIconMgrActivity",
			"com.aldador.aldadorMap.SignAttachMgrActivity",
			"com.aldador.aldadorMap.SpeakTTSMakerActivity",
			"com.aldador.aldadorMap.ViewFndInfoActivity",
			"com.aldador.aldadorMap.aldadorMapActivity",
			"com.aldador.aldadorMap.oFun",
			"com.aldador.locate.LocationService"
	};
	static final Class<?>[] UI_TYPES = {
			android.app.Activity.class, android.app.Dialog.class, android.view.View.class,
			android.app.Service.class, android.app.Fragment.class
	};

	/**
	 * Values of a fresh start: no data folder or root folder yet, the engine not started, no company
	 * login, no click taken yet (the test's clock starts again), the first start's map and level, no
	 * locate request pending, not in full screen, no map content loaded yet nor its objects, and the
	 * main screen's state flags of a start.
	 */
	static final Object[][] START_VALUES = {
			{"com.aldador.aldadorMap.aldadorMapActivity", "appRootPath", ""},
			{"com.aldador.aldadorMap.aldadorMapActivity", "isCompanyLogin", false},
			{"com.aldador.aldadorMap.aldadorMapActivity", "lastClickTime", 0L},
			{"com.aldador.aldadorMap.MapState", "level", 9},
			{"com.aldador.aldadorMap.AppSettings", "mapType", 1},
			{"com.aldador.aldadorMap.AppSettings", "locationRequested", false},
			{"com.aldador.aldadorMap.AppSettings", "fullScreenMode", false},
			{"com.aldador.aldadorMap.AppSettings", "fullSwitchState", 0},
			{"com.aldador.aldadorMap.MapState", "tileLoading", false},
			{"com.aldador.aldadorMap.RepairPanel", "dbRepairFinished", false},
			{"com.aldador.aldadorMap.ActivityHolder", "featureFlags", 1},
			{"com.aldador.aldadorMap.oFun", "omapPath", null},
			{"com.aldador.aldadorMap.oFun", "omapSrvInited", false}
	};

	/**
	 * Ends the java.util.Timer threads that the last test's screens left running (the map view's
	 * tile and animation timers stop only when the main screen is destroyed), as a new start would.
	 * Needs java.util opened to the tests (surefire's argLine).
	 */
	static void stopTimerThreads() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!t.getClass().getName().equals("java.util.TimerThread")) continue;
			try {
				Field queueField = t.getClass().getDeclaredField("queue");
				queueField.setAccessible(true);
				Object queue = queueField.get(t);
				Field more = t.getClass().getDeclaredField("newTasksMayBeScheduled");
				more.setAccessible(true);
				java.lang.reflect.Method clear = queue.getClass().getDeclaredMethod("clear");
				clear.setAccessible(true);
				synchronized (queue) {
					more.setBoolean(t, false);
					clear.invoke(queue);
					queue.notify();
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(t.getName(), e);
			}
		}
	}

	@Override
	public void reset(ClassTracker classTracker) {
		// The screens the test opened close as the system closes them (their onDestroy runs), and
		// the steps' maps let go of them.
		if (classTracker.isClassLoaded("com.aldador.aldadorMap.StartTest")) {
			StartTest.closeOpened();
		}
		if (classTracker.isClassLoaded("com.aldador.aldadorMap.Area06Steps")) {
			Area06Steps.requests.clear();
			Area06Steps.controllers.clear();
		}
		if (classTracker.isClassLoaded("com.aldador.aldadorMap.SettingsScreens")) {
			SettingsScreens.requests.clear();
			SettingsScreens.controllers.clear();
		}
		stopTimerThreads();
		// FileProvider keeps each authority's roots, which lie in the last test's own folders.
		if (classTracker.isClassLoaded("androidx.core.content.FileProvider")) {
			try {
				Field f = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
				f.setAccessible(true);
				((Map<?, ?>) f.get(null)).clear();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		for (Object[] v : START_VALUES) {
			if (!classTracker.isClassLoaded((String) v[0])) continue;
			try {
				Field f = Class.forName((String) v[0]).getDeclaredField((String) v[1]);
				f.setAccessible(true);
				f.set(null, v[2]);
			} catch (ReflectiveOperationException | LinkageError e) {
				throw new IllegalStateException((String) v[0], e);
			}
		}
		for (String name : HOLDERS) {
			if (!classTracker.isClassLoaded(name)) continue;
			try {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					int m = f.getModifiers();
					if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()) continue;
					for (Class<?> ui : UI_TYPES) {
						if (ui.isAssignableFrom(f.getType())) {
							f.setAccessible(true);
							f.set(null, null);
							break;
						}
					}
				}
			} catch (ReflectiveOperationException | LinkageError e) {
				throw new IllegalStateException(name, e);
			}
		}
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
