package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the absent native map engine (not rebuilt): its clients of the company (enterprise)
 * server, of the cloud and of the point-to-point sockets. None of those servers or peers can be
 * had, so nothing is ever connected or logged in: a company command registered with a timeout
 * (SetCompCmdCallbackL's seconds) is answered with the timeout flag when they have passed, as the
 * engine does when no reply comes; a socket asking a friend through the account server fails to
 * connect; the device search finds no device. What the engine keeps locally works: the company
 * login user and its password check, the list of saved company servers, the company service
 * settings and the company favourites flags, stored and read back.
 */
final class EngineCloud {
	private EngineCloud() {}

	/** The socket state for a failed connection (m_iAuthFlag). */
	static final int SOCKET_CONNECT_FAILED = -3;

	static final class State {
		final Map<Integer, Set<Long>> compCallbacks = new HashMap<>();
		final Map<Long, VcOmSocketTwo> sockets = new HashMap<>();
		/** Loose copies of the saved server list, by handle, and the saved list itself. */
		final Map<Long, List<VcCompUserLoginExt>> serverLists = new HashMap<>();
		final List<VcCompUserLoginExt> savedServers = new ArrayList<>();
		long nextSocket = 1;
		byte[] loginUser;
		byte[] loginPwd;
	}

	static State state() {
		return (State) EngineStore.S().settings.computeIfAbsent("EngineCloud", k -> new State());
	}

	// ---- company server commands ----

	static void registerComp(int cmd, boolean reg, int timeoutSeconds, long cls) {
		EngineServer.register(state().compCallbacks, cmd, reg, timeoutSeconds, cls);
	}

	static void setLoginUser(byte[] user, byte[] pwd) {
		state().loginUser = user == null ? null : user.clone();
		state().loginPwd = pwd == null ? null : pwd.clone();
	}

	static boolean checkLoginPwd(byte[] pwd) {
		String set = EngineStore.text(state().loginPwd);
		return set != null && set.equals(EngineStore.text(pwd));
	}

	// ---- point-to-point sockets ----

	static long newSocket() {
		State s = state();
		long h = (0x23L << 40) | s.nextSocket++;
		VcOmSocketTwo so = new VcOmSocketTwo();
		so.m_strDstDevName = new byte[0];
		s.sockets.put(h, so);
		return h;
	}

	static VcOmSocketTwo socket(long h) {
		VcOmSocketTwo so = state().sockets.get(h);
		return so == null ? null : EngineStore.copyOf(so);
	}

	/** A request to a friend goes through the account server, which cannot be reached. */
	static void requestFriend(long h) {
		VcOmSocketTwo so = state().sockets.get(h);
		if (so != null) {
			so.m_iAuthFlag = SOCKET_CONNECT_FAILED;
		}
	}

	static void freeSocket(long h) {
		state().sockets.remove(h);
	}

	// ---- the saved company servers ----

	/** A loose copy of the saved list, as the caller's handle and count. */
	static VcMyMixData savedServers() {
		State s = state();
		VcMyMixData d = new VcMyMixData();
		d.llData = (0x24L << 40) | s.nextSocket++;
		List<VcCompUserLoginExt> copy = new ArrayList<>();
		for (VcCompUserLoginExt e : s.savedServers) {
			copy.add(EngineStore.copyOf(e));
		}
		s.serverLists.put(d.llData, copy);
		d.iData = copy.size();
		return d;
	}

	static List<VcCompUserLoginExt> serverList(VcMyMixData d) {
		if (d.llData == 0) {
			d.llData = (0x24L << 40) | state().nextSocket++;
		}
		return state().serverLists.computeIfAbsent(d.llData, k -> new ArrayList<>());
	}

	static VcCompUserLoginExt server(long list, int index) {
		List<VcCompUserLoginExt> l = state().serverLists.get(list);
		return l == null || index < 0 || index >= l.size() ? null : EngineStore.copyOf(l.get(index));
	}

	/** Puts an entry at index, in place of one with the same host. */
	static boolean addServer(VcCompUserLoginExt ext, VcMyMixData d, int index) {
		List<VcCompUserLoginExt> l = serverList(d);
		delServer(ext.strSrvHost, d);
		l.add(Math.max(0, Math.min(index, l.size())), EngineStore.copyOf(ext));
		d.iData = l.size();
		return true;
	}

	static boolean delServer(byte[] host, VcMyMixData d) {
		List<VcCompUserLoginExt> l = serverList(d);
		boolean removed = l.removeIf(e -> Arrays.equals(e.strSrvHost, host));
		d.iData = l.size();
		return removed;
	}

	static void saveServers(long list, int count) {
		List<VcCompUserLoginExt> l = state().serverLists.get(list);
		State s = state();
		s.savedServers.clear();
		if (l != null) {
			for (int i = 0; i < Math.min(count, l.size()); i++) {
				s.savedServers.add(EngineStore.copyOf(l.get(i)));
			}
		}
	}

	static void free(long handle) {
		state().serverLists.remove(handle);
	}
}
