package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the absent native map engine (not rebuilt): the contacts and messages it keeps on
 * the device. The account server is never reachable (EngineServer), so nobody logs in and no
 * request is answered; what the engine holds locally works: the contacts of the last account
 * (friends, friend groups, groups and teams with their members, followed group members, tracking
 * devices), as the cache of an earlier login left them, the message log of the chats and of the system messages,
 * and the forum cache. They are read, listed, searched, marked read and deleted here, and the
 * friend tree the lists show is built from them. Group and team ids lie in their own ranges
 * (IS_QUN_ID, IS_TEAM_ID); a chat message has type 0, a system message a type from 1 to 255.
 */
final class EngineFnd {
	private EngineFnd() {}

	static final long QUN_BASE = 1L << 32;
	static final long TEAM_BASE = 3L << 31;
	/** The conversation of the system messages. */
	static final long SYSTEM = -1;

	static final long TREE = 0x41L << 40;
	static final long LIST = 0x42L << 40;
	static final long MSG = 0x43L << 40;
	static final long MEMBERS = 0x44L << 40;
	private static final long KIND = 0xffL << 40;

	/** One logged message: the message as the app reads it, and the conversation it belongs to. */
	static final class Msg {
		long idSrv;
		VcSrvMessage m;
		String text;
	}

	static final class State {
		/** The account whose contacts are held (the last login's cache); 0 for none. */
		long owner;
		final Map<Long, FndList> friends = new LinkedHashMap<>();
		final Map<Long, FndExtData> ext = new HashMap<>();
		final Set<Long> hidden = new HashSet<>();
		/** Friend groups: id to {name, parent id}. */
		final Map<Integer, Object[]> groups = new LinkedHashMap<>();
		final Map<Long, VcUserQunDetail> quns = new LinkedHashMap<>();
		final Map<Long, List<VcQunMemberInfo>> members = new HashMap<>();
		final List<VcQunStaShow> staShows = new ArrayList<>();
		final List<Msg> log = new CopyOnWriteArrayList<>(); // the app's send threads add to it while screens read it
		final List<BbsTree> boards = new ArrayList<>();
		final List<BbsTitle> titles = new ArrayList<>();
		/** What the handles handed out name: tree nodes, message lists and single messages. */
		final Map<Long, Object> handles = new HashMap<>();
		long nextHandle = 1;
		long nextLog = 1;
		int nextGroup = 1;
		/** The account's tracking devices, with what the app shows of each. */
		final Map<Long, VcUnitList> units = new LinkedHashMap<>();
		final Map<Long, UnitExtData> unitExt = new HashMap<>();
	}

	static State S() {
		return (State) EngineStore.S().settings.computeIfAbsent("EngineFnd", k -> new State());
	}

	static long handle(long kind, Object o) {
		long h = kind | S().nextHandle++;
		S().handles.put(h, o);
		return h;
	}

	static Object get(long h, long kind) {
		return (h & KIND) == kind ? S().handles.get(h) : null;
	}

	static String text(byte[] b) {
		String s = EngineStore.text(b);
		return s == null ? "" : s;
	}

	// ---- the contacts of the last account ----

	static FndList addFriend(long id, String nick, int group) {
		FndList f = new FndList();
		f.idFnd = id;
		f.strNick = EngineStore.utf8(nick);
		f.idGroup = group;
		f.flag = 1;
		f.iShowAlpha = 100;
		FndExtData e = new FndExtData();
		e.idFnd = id;
		S().friends.put(id, f);
		S().ext.put(id, e);
		return f;
	}

	static VcUnitList addUnit(long id, String name, int type) {
		VcUnitList u = new VcUnitList();
		u.idUnit = id;
		u.strUname = EngineStore.utf8(name);
		u.iType = type;
		UnitExtData e = new UnitExtData();
		e.idUnit = id;
		S().units.put(id, u);
		S().unitExt.put(id, e);
		return u;
	}

	static VcUnitList[] units() {
		List<VcUnitList> out = new ArrayList<>();
		for (VcUnitList u : S().units.values()) {
			out.add(EngineStore.copyOf(u));
		}
		return out.toArray(new VcUnitList[0]);
	}

	static int addGroup(String name, int parent) {
		int id = S().nextGroup++;
		S().groups.put(id, new Object[] {name, parent});
		return id;
	}

	/** A group or team of the cache, with its owner among the members. */
	static VcUserQunDetail addQun(long id, String name, long owner) {
		VcUserQunInfo q = EngineStore.fill(new VcUserQunInfo());
		q.idQun = id;
		q.bTeam = (byte) (isTeam(id) ? 1 : 0);
		q.strName = EngineStore.utf8(name);
		q.strBulletin = new byte[0];
		q.idOwner = owner;
		q.nLimitCnt = 100;
		q.nLimitMb = 512;
		VcUserQunDetail d = new VcUserQunDetail();
		d.uqi = q;
		S().quns.put(id, d);
		S().members.put(id, new ArrayList<>());
		addMember(id, owner, "");
		return d;
	}

	static VcQunMemberInfo addMember(long qun, long user, String name) {
		VcQunMemberInfo m = new VcQunMemberInfo();
		m.idQun = qun;
		m.idUser = user;
		m.strName = EngineStore.utf8(name);
		m.bShowAlpha = 100;
		S().members.get(qun).add(m);
		S().quns.get(qun).uqi.nUesrCnt = S().members.get(qun).size();
		return m;
	}

	static boolean isQun(long id) {
		return id >= QUN_BASE;
	}

	static boolean isTeam(long id) {
		return id >= TEAM_BASE;
	}

	/** The logged-in account: nobody, as the account server is never reached. */
	static long me() {
		return JNIOmClient.GetLoginUserId();
	}

	static FndList friend(long id) {
		return EngineStore.copyOf(S().friends.get(id));
	}

	static FndExtData ext(long id) {
		return EngineStore.copyOf(S().ext.get(id));
	}

	static FndList[] friends() {
		List<FndList> out = new ArrayList<>();
		for (FndList f : S().friends.values()) {
			out.add(EngineStore.copyOf(f));
		}
		return out.toArray(new FndList[0]);
	}

	static VcUserQunDetail qun(long id) {
		VcUserQunDetail d = EngineStore.copyOf(S().quns.get(id));
		if (d != null) {
			d.nQmi = S().members.get(id).size();
			d.lpQmi = handle(MEMBERS, id);
		}
		return d;
	}

	static VcQunMemberInfo member(long lpQmi, int index) {
		Object qun = get(lpQmi, MEMBERS);
		List<VcQunMemberInfo> list = qun == null ? null : S().members.get(qun);
		return list == null || index < 0 || index >= list.size() ? null : EngineStore.copyOf(list.get(index));
	}

	/** A member of a group; user 0 is the logged-in account. */
	static VcQunMemberInfo member(long qun, long user) {
		List<VcQunMemberInfo> list = S().members.get(qun);
		long id = user == 0 ? me() : user;
		if (list != null && id != 0) {
			for (VcQunMemberInfo m : list) {
				if (m.idUser == id) {
					return EngineStore.copyOf(m);
				}
			}
		}
		return null;
	}

	/** 1 for the owner, 0 for another member, -1 for no member of a group the engine holds. */
	static int ownerState(long qun) {
		VcUserQunDetail d = S().quns.get(qun);
		if (d == null || member(qun, 0) == null) {
			return -1;
		}
		return d.uqi.idOwner == me() ? 1 : 0;
	}

	/** 1 when n more members fit under the group's limit, 0 when they don't, -1 for no group. */
	static int canAdd(long qun, int n) {
		VcUserQunDetail d = S().quns.get(qun);
		if (d == null) {
			return -1;
		}
		return S().members.get(qun).size() + n <= d.uqi.nLimitCnt ? 1 : 0;
	}

	static String memberName(long qun, long user) {
		VcQunMemberInfo m = member(qun, user);
		if (m == null) {
			return "";
		}
		String n = text(m.strName);
		FndList f = S().friends.get(user);
		return !n.isEmpty() ? n : f != null ? text(f.strNick) : String.valueOf(user);
	}

	static List<VcUserQunDetail> qunList() {
		return new ArrayList<>(S().quns.values());
	}

	static void setHidden(long id, boolean hide) {
		if (hide) {
			S().hidden.add(id);
		} else {
			S().hidden.remove(id);
		}
	}

	/** Puts a friend into a group (0 is the default group); an unknown group changes nothing. */
	static void setGroup(long fnd, int group) {
		FndList f = S().friends.get(fnd);
		if (f != null && (group == 0 || S().groups.containsKey(group))) {
			f.idGroup = group;
		}
	}

	static final int GROUP_NAME_EMPTY = -1;
	static final int GROUP_NAME_USED = -2;
	static final int GROUP_INTO_ITSELF = -3;
	static final int GROUP_UNKNOWN = -4;

	/**
	 * Edits the friend groups, called as (name, parent, group): a name with group 0 creates a
	 * group under the parent, a name with parent -1 renames the group, no name with parent -1
	 * deletes it (what it holds moves up to its parent), no name with a parent moves it there.
	 * Returns the group's id, or a negative error (groupErr).
	 */
	static int changeGroup(String name, int parent, int group) {
		Map<Integer, Object[]> groups = S().groups;
		if (group != 0 && !groups.containsKey(group) || parent > 0 && !groups.containsKey(parent)) {
			return GROUP_UNKNOWN;
		}
		if (name != null) {
			name = name.trim();
			if (name.isEmpty()) {
				return GROUP_NAME_EMPTY;
			}
			int under = group == 0 ? parent : (Integer) groups.get(group)[1];
			for (Map.Entry<Integer, Object[]> e : groups.entrySet()) {
				if (e.getKey() != group && name.equals(e.getValue()[0]) && under == (Integer) e.getValue()[1]) {
					return GROUP_NAME_USED;
				}
			}
			if (group == 0) {
				return addGroup(name, Math.max(parent, 0));
			}
			groups.get(group)[0] = name;
			return group;
		}
		if (parent < 0) {
			int up = (Integer) groups.get(group)[1];
			for (Object[] g : groups.values()) {
				if ((Integer) g[1] == group) {
					g[1] = up;
				}
			}
			for (FndList f : S().friends.values()) {
				if (f.idGroup == group) {
					f.idGroup = up;
				}
			}
			groups.remove(group);
			return group;
		}
		for (int p = parent; p != 0; p = (Integer) groups.get(p)[1]) {
			if (p == group) {
				return GROUP_INTO_ITSELF;
			}
		}
		groups.get(group)[1] = parent;
		return group;
	}

	static String groupErr(int err) {
		switch (err) {
		case GROUP_NAME_EMPTY:
			return "组名不能为空";
		case GROUP_NAME_USED:
			return "组名已存在";
		case GROUP_INTO_ITSELF:
			return "不能移动到自身或其下级分组中";
		case GROUP_UNKNOWN:
			return "分组不存在";
		default:
			return err < 0 ? "未知错误[" + err + "]" : "";
		}
	}

	/** Removes a friend from the contacts and, when asked, the chat with him. */
	static void delFriend(long id, boolean delChat) {
		S().friends.remove(id);
		S().ext.remove(id);
		S().hidden.remove(id);
		if (delChat) {
			delLog(id);
		}
	}

	/** Switches following a friend on the map; one friend is followed at a time. */
	static boolean follow(long id) {
		FndExtData e = S().ext.get(id);
		if (e == null) {
			return false;
		}
		boolean on = !e.bFollowFndSta;
		for (FndExtData x : S().ext.values()) {
			x.bFollowFndSta = false;
		}
		e.bFollowFndSta = on;
		return on;
	}

	/** A tree of copies of the given objects (EngineImpex.newTree), or 0 when one is unknown. */
	static long pack(int[] ids) {
		long tree = EngineImpex.newTree();
		EngineStore.Obj root = EngineImpex.root(tree);
		for (int id : ids == null ? new int[0] : ids) {
			EngineStore.Obj o = EngineStore.get(id);
			if (o == null) {
				EngineImpex.freeTree(tree);
				return 0;
			}
			EngineStore.copy(o, root.id);
		}
		return tree;
	}

	// ---- the friend tree the lists show ----

	static VcCompUserItemData node(long id, String name, int type, boolean dir) {
		VcCompUserItemData n = new VcCompUserItemData();
		n.idUser = id;
		n.strName = EngineStore.utf8(name);
		n.strNameBak = n.strName;
		n.iType = type;
		n.iFndType = type;
		n.bGroup = (byte) (dir ? 1 : 0);
		return n;
	}

	/** Registers a node and its children (given as a list under it) and links them by handle. */
	static long link(VcCompUserItemData n, List<Object[]> tree) {
		n.lpThis = handle(TREE, n);
		long prev = 0;
		for (Object[] c : tree) {
			VcCompUserItemData child = (VcCompUserItemData) c[0];
			@SuppressWarnings("unchecked")
			long h = link(child, (List<Object[]>) c[1]);
			child.idParent = n.idUser;
			child.lpParent = n.lpThis;
			if (prev == 0) {
				n.lpChild = h;
			} else {
				((VcCompUserItemData) S().handles.get(prev)).lpNext = h;
				child.lpPrev = prev;
			}
			prev = h;
		}
		return n.lpThis;
	}

	static Object[] entry(VcCompUserItemData n, List<Object[]> children) {
		return new Object[] {n, children};
	}

	static List<Object[]> friendsIn(int group) {
		List<Object[]> out = new ArrayList<>();
		for (Map.Entry<Integer, Object[]> g : S().groups.entrySet()) {
			if ((Integer) g.getValue()[1] == group && group != 0) {
				out.add(entry(node(g.getKey(), (String) g.getValue()[0], IntConstants.TYPE_GROUP, true), friendsIn(g.getKey())));
			}
		}
		for (FndList f : S().friends.values()) {
			if (f.idGroup == group) {
				VcCompUserItemData n = node(f.idFnd, text(f.strNick), f.flag == 1 || f.flag == 3 ? IntConstants.TYPE_FND : IntConstants.TYPE_FND_OTHER, false);
				n.bHidden = (byte) (S().hidden.contains(f.idFnd) ? 1 : 0);
				out.add(entry(n, new ArrayList<>()));
			}
		}
		return out;
	}

	/**
	 * The friend tree: the default group with its friends, each top-level group with its
	 * subgroups and friends, the groups, the teams, and the location devices' root.
	 */
	static long userTree() {
		List<Object[]> roots = new ArrayList<>();
		roots.add(entry(node(0, "我的好友", IntConstants.TYPE_GROUP_DEFAULT, true), friendsIn(0)));
		for (Map.Entry<Integer, Object[]> g : S().groups.entrySet()) {
			if ((Integer) g.getValue()[1] == 0) {
				roots.add(entry(node(g.getKey(), (String) g.getValue()[0], IntConstants.TYPE_GROUP, true), friendsIn(g.getKey())));
			}
		}
		List<Object[]> quns = new ArrayList<>();
		List<Object[]> teams = new ArrayList<>();
		for (VcUserQunDetail d : S().quns.values()) {
			boolean team = isTeam(d.uqi.idQun);
			(team ? teams : quns).add(entry(node(d.uqi.idQun, text(d.uqi.strName), team ? IntConstants.TYPE_TEAM : IntConstants.TYPE_QUN, false), new ArrayList<>()));
		}
		roots.add(entry(node(0, "群", IntConstants.TYPE_QUN_ROOT, true), quns));
		roots.add(entry(node(0, "队伍", IntConstants.TYPE_TEAM_ROOT, true), teams));
		List<Object[]> units = new ArrayList<>();
		for (VcUnitList u : S().units.values()) {
			units.add(entry(node(u.idUnit, text(u.strUname), IntConstants.TYPE_DEVICE, false), new ArrayList<>()));
		}
		roots.add(entry(node(0, "定位设备", IntConstants.TYPE_LOCATION_DEV_ROOT, true), units));
		return link(node(0, "", 0, true), roots);
	}

	static List<Object[]> groupsIn(int parent, long skip) {
		List<Object[]> out = new ArrayList<>();
		for (Map.Entry<Integer, Object[]> g : S().groups.entrySet()) {
			if ((Integer) g.getValue()[1] == parent && g.getKey() != skip) {
				out.add(entry(node(g.getKey(), (String) g.getValue()[0], IntConstants.TYPE_GROUP, true), groupsIn(g.getKey(), skip)));
			}
		}
		return out;
	}

	/** The friend groups under the default group, leaving out one group and what it holds. */
	static long groupTree(long skip) {
		List<Object[]> roots = new ArrayList<>();
		roots.add(entry(node(0, "我的好友", IntConstants.TYPE_GROUP_DEFAULT, true), groupsIn(0, skip)));
		return link(node(0, "", 0, true), roots);
	}

	static VcCompUserItemData treeNode(long h) {
		return EngineStore.copyOf((VcCompUserItemData) get(h, TREE));
	}

	static void freeTree(long h) {
		VcCompUserItemData n = (VcCompUserItemData) get(h, TREE);
		if (n == null) {
			return;
		}
		for (long c = n.lpChild; c != 0; ) {
			VcCompUserItemData child = (VcCompUserItemData) get(c, TREE);
			freeTree(c);
			c = child == null ? 0 : child.lpNext;
		}
		S().handles.remove(h);
	}

	// ---- the message log ----

	/** Logs a message of a conversation: received (from someone else) or sent by this account. */
	static Msg log(long idSrv, long from, String nick, int type, String text, int time, int dir) {
		Msg g = new Msg();
		g.idSrv = idSrv;
		g.text = text;
		VcSrvMessage m = new VcSrvMessage();
		m.idLog = S().nextLog++;
		m.idFrom = from;
		m.strNickFrom = EngineStore.utf8(nick);
		m.type = type;
		m.iLogTm = time;
		m.direction = dir;
		// Its attachment is here unless the message says it is not (not downloaded, or still coming in).
		m.bExtDataOK = dir == JNIODef.SRV_MSG_DIR_FND_NO_EXT_OK() || dir == JNIODef.SRV_MSG_DIR_ME_NO_EXT_OK()
				|| JNIODef.IS_FND_SRV_MSG_DIR(dir) && JNIODef.IS_DOING_SRV_MSG_DIR(dir) ? 0 : 1;
		m.pInfo = EngineStore.utf8(text);
		m.nInfoLen = m.pInfo.length;
		m.nMsgCount = 1;
		g.m = m;
		S().log.add(g);
		return g;
	}

	static List<Msg> chat(long idSrv) {
		List<Msg> out = new ArrayList<>();
		for (Msg g : S().log) {
			if (g.idSrv == idSrv) {
				out.add(g);
			}
		}
		out.sort((a, b) -> a.m.iLogTm != b.m.iLogTm ? Integer.compare(a.m.iLogTm, b.m.iLogTm) : Long.compare(a.m.idLog, b.m.idLog));
		return out;
	}

	static Msg byId(long idLog) {
		for (Msg g : S().log) {
			if (g.m.idLog == idLog) {
				return g;
			}
		}
		return null;
	}

	static long list(List<Msg> msgs, int[] count) {
		if (count != null && count.length > 0) {
			count[0] = msgs.size();
		}
		return handle(LIST, new ArrayList<>(msgs));
	}

	@SuppressWarnings("unchecked")
	static List<Msg> list(long h) {
		Object l = get(h, LIST);
		return l == null ? new ArrayList<>() : (List<Msg>) l;
	}

	/** The handle of one message, or 0. */
	static long one(Msg g) {
		return g == null ? 0 : handle(MSG, g);
	}

	/** The message a single-message handle or an entry of a list names. */
	static Msg msg(long h) {
		return (Msg) get(h, MSG);
	}

	static long sub(long list, int i) {
		List<Msg> l = list(list);
		return i >= 0 && i < l.size() ? one(l.get(i)) : 0;
	}

	static VcSrvMessage[] messages(long list, int n) {
		List<Msg> l = list(list);
		if (l.isEmpty()) {
			return null;
		}
		VcSrvMessage[] out = new VcSrvMessage[Math.min(n, l.size())];
		for (int i = 0; i < out.length; i++) {
			out[i] = EngineStore.copyOf(l.get(i).m);
		}
		return out;
	}

	static void free(long h) {
		S().handles.remove(h);
	}

	/**
	 * The conversations, newest first: each conversation's last message, with the number of its
	 * unread messages; system messages count only when unread, or with all set.
	 */
	static long summary(int[] count, boolean all) {
		Map<Long, Msg> last = new LinkedHashMap<>();
		Map<Long, Integer> unread = new HashMap<>();
		for (Msg g : S().log) {
			if (g.idSrv == SYSTEM && !all && g.m.iReadFlag != 0) {
				continue;
			}
			Msg l = last.get(g.idSrv);
			if (l == null || g.m.iLogTm >= l.m.iLogTm) {
				last.put(g.idSrv, g);
			}
			unread.merge(g.idSrv, g.m.iReadFlag == 0 ? 1 : 0, Integer::sum);
		}
		List<Msg> out = new ArrayList<>();
		for (Msg l : last.values()) {
			Msg s = new Msg();
			s.idSrv = l.idSrv;
			s.text = l.text;
			s.m = EngineStore.copyOf(l.m);
			// The list reads a negative sender as a section header: system messages keep theirs.
			s.m.idFrom = l.idSrv == SYSTEM ? l.m.idFrom : l.idSrv;
			s.m.nMsgCount = unread.get(l.idSrv);
			out.add(s);
		}
		out.sort((a, b) -> Integer.compare(b.m.iLogTm, a.m.iLogTm));
		return list(out, count);
	}

	/** A conversation's title: the friend's nick, the group's name, or the system messages'. */
	static String title(Msg g) {
		if (g == null) {
			return "";
		}
		if (g.idSrv == SYSTEM) {
			return "系统消息";
		}
		VcUserQunDetail d = S().quns.get(g.idSrv);
		if (d != null) {
			return text(d.uqi.strName);
		}
		FndList f = S().friends.get(g.idSrv);
		return f != null ? text(f.strNick) : text(g.m.strNickFrom);
	}

	/** A system message's line: who it comes from and what it says. */
	static String info(Msg g) {
		if (g == null) {
			return "";
		}
		return g.idSrv == SYSTEM ? text(g.m.strNickFrom) + ": " + g.text : g.text;
	}

	/**
	 * A conversation's messages after the given time and message, oldest first; with count, the
	 * last count of them.
	 */
	static long newer(long idSrv, long afterTm, long afterLog, int count, int[] out) {
		List<Msg> l = new ArrayList<>();
		for (Msg g : chat(idSrv)) {
			if (g.m.iLogTm > afterTm || g.m.iLogTm == afterTm && g.m.idLog > afterLog) {
				l.add(g);
			}
		}
		if (count > 0 && l.size() > count) {
			l = l.subList(l.size() - count, l.size());
		}
		return list(l, out);
	}

	/** A page of a conversation, oldest first (count 0: to the end); mark 2 marks them read. */
	static long page(long idSrv, int mark, int offset, int count, int[] out) {
		List<Msg> all = chat(idSrv);
		int from = Math.max(0, Math.min(offset, all.size()));
		int to = count > 0 ? Math.min(all.size(), from + count) : all.size();
		List<Msg> l = new ArrayList<>(all.subList(from, to));
		if (mark == 2) {
			for (Msg g : l) {
				g.m.iReadFlag = 1;
			}
		}
		return list(l, out);
	}

	static void markRead(long idLog) {
		Msg g = byId(idLog);
		if (g != null) {
			g.m.iReadFlag = 1;
		}
	}

	static void markChatRead(long idSrv) {
		for (Msg g : chat(idSrv)) {
			g.m.iReadFlag = 1;
		}
	}

	static void delLog(long idSrv) {
		S().log.removeIf(g -> g.idSrv == idSrv);
	}

	static long search(long idSrv, byte[] keyword, int[] out) {
		String k = text(keyword);
		List<Msg> l = new ArrayList<>();
		for (Msg g : chat(idSrv)) {
			if (!k.isEmpty() && g.text.contains(k)) {
				l.add(g);
			}
		}
		return list(l, out);
	}

	/** A message's place in its conversation, or -1. */
	static int position(long idLog, long idSrv) {
		List<Msg> l = chat(idSrv);
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).m.idLog == idLog) {
				return i;
			}
		}
		return -1;
	}

	static String dirText(int dir) {
		switch (dir) {
		case 1:
			return "正在接收";
		case 2:
		case 14:
			return "附件未下载";
		case 4:
			return "等待接收";
		case 12:
			return "已取消";
		case 13:
			return "发送失败";
		case 15:
		case 16:
			return "正在发送";
		case 17:
			return "等待发送";
		default:
			return "";
		}
	}

	// ---- the forum cache ----

	static BbsTree addBoard(int id, int pid, String title) {
		BbsTree b = new BbsTree();
		b.id = id;
		b.pid = pid;
		b.strTitle = EngineStore.utf8(title);
		S().boards.add(b);
		return b;
	}

	static BbsTitle addTitle(int board, long bid, String title, String user, int time) {
		BbsTitle t = new BbsTitle();
		t.pid = board;
		t.bid = bid;
		t.strTitle = EngineStore.utf8(title);
		t.strUser = EngineStore.utf8(user);
		t.strLastReplyUser = new byte[0];
		t.crtime = time;
		t.uptime = time;
		S().titles.add(t);
		return t;
	}

	/** The boards in tree order; area[0] receives the highest board id the cache holds. */
	static BbsTree[] boards(int[] area) {
		int max = 0;
		for (BbsTree b : S().boards) {
			max = Math.max(max, b.id);
		}
		if (area != null && area.length > 0) {
			area[0] = max;
		}
		return S().boards.isEmpty() ? null : EngineStore.copyOf(S().boards.toArray(new BbsTree[0]));
	}

	/** A board's titles from offset on, pinned ones first, then the last updated. */
	static BbsTitle[] titles(int board, int offset, int count) {
		List<BbsTitle> l = new ArrayList<>();
		for (BbsTitle t : S().titles) {
			if (t.pid == board) {
				l.add(t);
			}
		}
		l.sort((a, b) -> a.topidx != b.topidx ? Integer.compare(b.topidx, a.topidx) : Integer.compare(b.uptime, a.uptime));
		int from = Math.max(0, Math.min(offset, l.size()));
		int to = Math.min(l.size(), from + Math.max(count, 0));
		return from >= to ? null : EngineStore.copyOf(l.subList(from, to).toArray(new BbsTitle[0]));
	}

	static void cleanBbs() {
		S().boards.clear();
		S().titles.clear();
	}
}
