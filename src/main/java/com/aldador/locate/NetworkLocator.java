/*
 * Turns the current cell and Wi-Fi scan into a location result for a LocationResultListener. A
 * background LocateWorker sleeps until triggerWorker wakes it, then runs locate once. locate
 * collects cells and access points and first tries LocationCache2. It then builds and encodes a
 * query and reads a JSON result. Every outcome, success or a negative status code, goes to the
 * single callback through notifyResult or notifyStatus. start2 and stop bracket the worker, the
 * Wi-Fi receiver and the cache.
 */
package com.aldador.locate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorMap.AppLog;

public class NetworkLocator {
	final int stateIdle = 0;
	final int stateRunning = 1;
	final int stateDone = 2;
	/**
	 * Only mode 0 creates an HttpPost; in that mode locate stops at each checkpoint once
	 * abortRequest has nulled it.
	 */
	int requestMode = 1;
	/**
	 * Set while a query is built so a second overlapping locate reports -11 instead.
	 */
	boolean requesting = false;
	private Context context = null;
	private OvCellInfoMgr cellInfoManager = null;
	private WifiScanner wifiScanner = null;
	LocationCache2 fingerprintCache = null;
	boolean useCache = true;
	boolean running = false;
	private boolean forceRefresh = false;
	private LocationResultListener callback = null;
	private HttpPost httpRequest = null;

	LocateWorker worker = null;
	WifiReceiver wifiReceiver = new WifiReceiver();

	/**
	 * Returns 0 when the text does not match yyyy-MM-dd HH:mm:ss.
	 */
	public static long parseTime(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long time = 0;
		try {
			Date d = sdf.parse(s);
			time = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public NetworkLocator(Context context) {
		this.context = context;
		cellInfoManager = new OvCellInfoMgr(context);
		wifiScanner = new WifiScanner(context);
		fingerprintCache = new LocationCache2(context);
	}

	private void startWorker() {
		if (worker != null)
			return;
		worker = new LocateWorker();
		worker.start();
	}

	/**
	 * quit wakes the thread and join waits for its current locate to end; an interrupted join is
	 * ignored and the field is still cleared.
	 */
	private void stopWorker() {
		if (worker == null)
			return;
		worker.quit();
		try {
			worker.join();
		} catch (InterruptedException e) {
		}
		worker = null;
	}

	private final class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.logInfoRaw("demoMap_WifiReceiver", "onReceive");
		}
	}

	public void notifyStatus(int n) {
		LocationResultListener l = callback;
		if (l == null)
			return;
		l.onResult(n, 0, 0, 0, 0);
	}

	public void notifyResult(int code, double lng, double lat, double acc, long time) {
		LocationResultListener l = callback;
		if (l == null)
			return;
		l.onResult(code, lng, lat, acc, time);
	}

	void prepareHttp() {
		abortRequest();
		if (requestMode == 0)
			try {
				httpRequest = new HttpPost();
			} catch (Exception e) {
				httpRequest = null;
			}
	}

	/**
	 * Each early exit either reports a status code or, after an abort, returns silently. No cells
	 * and no Wi-Fi gives -2101. A fresh cached point is reported as 2002 and ends the run unless
	 * it is a fallback or a refresh was forced. An unforced scan equal to the last one gives
	 * -2103.
	 */
	public void locate() {
		prepareHttp();
		String q;
		String s;
		boolean httpOver;
		ArrayList cells = cellInfoManager.collectCells();
		httpOver = (requestMode != 0);
		if (!httpOver && httpRequest == null)
			return;
		ArrayList wifis = wifiScanner.scan();
		httpOver = (requestMode != 0);
		if (!httpOver && httpRequest == null)
			return;
		if (!(cells != null && !cells.isEmpty() || wifis != null && !wifis.isEmpty())) {
			httpRequest = null;
			notifyStatus(-2101);
			return;
		}
		if (useCache) {
			CachedPoint b = fingerprintCache.pickBest(cells, wifis);
			if (b != null && b.isFresh()) {
				notifyResult(2002, b.longitude, b.latitude, b.accuracy, b.time);
				if (!b.fallback && forceRefresh == false) {
					httpRequest = null;
					return;
				}
			}
			if (!forceRefresh)
				if (fingerprintCache.sameScan(cells, wifis)) {
					notifyStatus(-2103);
					httpRequest = null;
					return;
				}
		}

		if (requesting) {
			notifyStatus(-11);
			httpRequest = null;
			return;
		}
		requesting = true;

		q = buildQuery(cells, wifis);
		q = encrypt(q);
		requesting = false;
		// Checked again because abortRequest may have run while the query was built.
		httpOver = (requestMode != 0);
		if (!httpOver && httpRequest == null)
			return;
		httpRequest = null;
		// A forced refresh applies to one completed run only.
		forceRefresh = false;
		if (q == null) {
			notifyStatus(-2113);
			return;
		}
		try {
			JSONObject j = new JSONObject(q);
			JSONObject r = j.getJSONObject("result");
			JSONObject c = j.getJSONObject("content");
			int error = r.getInt("error");
			// Any result code other than 161 is reported as -2115. The scan is still stored as the
			// last one, so an identical next scan is skipped.
			if (error != 161) {
				notifyStatus(-2115);
				if (useCache)
					fingerprintCache.setLastScan(cells, wifis);
				return;
			}
			s = r.getString("time");
			double radius = c.optDouble("radius");
			JSONObject p = c.getJSONObject("point");
			double lng = p.optDouble("x");
			double lat = p.optDouble("y");
			// A bad time string yields time 0 in the reported result.
			long time = parseTime(s);
			notifyResult(2001, lng, lat, radius, time);
			if (useCache) {
				fingerprintCache.addScan(cells, wifis, lat, lng, radius, time);
				fingerprintCache.setLastScan(cells, wifis);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyStatus(-2114);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			notifyStatus(-2116);
			return;
		}

	}

	public void runLocate() {
		locate();
	}

	/**
	 * Only the first cell is used. Access points are written as mac;level joined by |, and the MAC
	 * loses dashes and colons and is lower-cased, e.g. AA-BB:CC becomes aabbcc. Entries with a
	 * null BSSID are skipped without advancing index, so no empty separator appears.
	 */
	public String buildQuery(ArrayList cells,
			ArrayList wifis) {
		StringBuffer sb = new StringBuffer();
		int cellCount = (cells != null ? cells.size() : 0);
		int wifiCount = (wifis != null ? wifis.size() : 0);
		if (cellCount > 0)
			sb.append("&cl=");

		if (cellCount > 0) {
			CellRecord c = (CellRecord) cells.get(0);
			String s = StringRes.format("%d|%d|%d|%d", Integer.valueOf(c.mcc), Integer.valueOf(c.mnc), Integer.valueOf(c.lac),
					Integer.valueOf(c.cid));
			sb.append(s);
		}
		if (wifiCount > 0)
			sb.append("&wf=");
		int index = 0;
		for (int i = 0; i < wifiCount; i++) {
			WifiAccessPoint w = (WifiAccessPoint) wifis.get(i);
			if (w.bssid == null)
				continue;
			String mac = w.bssid.replace("-", "").replace(":", "").toLowerCase();
			int sig = w.getLevel();
			if (index++ != 0)
				sb.append("|");
			sb.append(StringRes.format("%s;%d", mac, Integer.valueOf(sig)));
		}
		return sb.toString();
	}

	/**
	 * Returns bloc= followed by the Base64 of the UTF-8 bytes, then hex characters 5 through 14
	 * (ten characters) of their MD5 digest; any exception yields null.
	 */
	String encrypt(String s) {
		if (s == null)
			return null;
		MessageDigest md;
		try {
			byte[] data = s.getBytes("UTF-8");
			if (data == null)
				return null;
			md = MessageDigest.getInstance("MD5");
			byte[] base64 = Base64.encode(data, Base64.NO_WRAP);
			byte[] sign = md.digest(data);
			if (base64 == null || sign == null || sign.length != 16)
				return null;
			String str = new String(base64, "UTF-8");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < sign.length; i++) {
				sb.append(String.format("%02x", sign[i] & 0xff));
			}
			// the assembled query is handed back
			return new StringBuffer().append("bloc=").append(str).append(sb.substring(5, 15)).toString();
		} catch (Exception e) {
			return null;
		}
	}

	boolean isRunning() {
		return running;
	}

	/**
	 * The flag is read and cleared by the worker's next locate.
	 */
	void forceLocate() {
		forceRefresh = true;
		triggerWorker();
	}

	/**
	 * A wake is skipped while an HttpPost is held.
	 */
	void triggerWorker() {
		if (worker == null)
			return;
		if (httpRequest != null)
			return;
		worker.wake();
	}

	public void setCallback(LocationResultListener l) {
		callback = l;
	}

	/**
	 * Clears the cache database on every start; the receiver registered here must be unregistered
	 * by stop.
	 */
	void start2() {
		if (running)
			return;
		running = true;
		fingerprintCache.clearDatabase();
		// Hears Wi-Fi scan results while running.
		context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		startWorker();
	}

	/**
	 * The receiver is unregistered and any request aborted before joining the worker, so a running
	 * locate can exit early.
	 */
	void stop() {
		if (!running)
			return;
		running = false;
		context.unregisterReceiver(wifiReceiver);
		abortRequest();
		stopWorker();
		fingerprintCache.clear();
	}

	void abortRequest() {
		if (httpRequest != null) {
			httpRequest.abort();
			httpRequest = null;
		}
	}

	/**
	 * Each wake runs one locate; a notify that comes while locate is running finds no waiter and
	 * is not remembered.
	 */
	private class LocateWorker extends Thread {

		Lock lock = new Lock();
		boolean quitting = false;
		boolean paused = false;

		void quit() {
			quitting = true;
			wake();
		}

		void wake() {
			synchronized (lock) {
				lock.notify();
			}
		}

		/**
		 * Skips waiting once quitting is set, so quit before the wait does not block the thread.
		 */
		void await() {
			synchronized (lock) {
				try {
					if (!quitting)
						lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public void run() {
			while (!quitting) {
				await();
				if (quitting)
					break;
				runLocate();
			}
		}

		class Lock {
		}

	}

}
