/*
 * Models one row of an expandable list and the tree of rows under it, together with the display
 * and option data a screen keeps on that row. Static helpers keep a flat ArrayList of shown rows
 * in step with the tree: expanding inserts a node's children right after its position, and
 * collapsing removes the rows after it that sit at a deeper level. Collapsing therefore depends on
 * level values, which addChild, addChildAt and the toggle methods set. Expand state can be written
 * to and read from AppSettings.expandStates, keyed by the node's key or by a fixed name for its
 * rootKind. Option rows pick one entry from parallel lists through valueIndex, and filteredCopy
 * builds a pruned copy of a tree for text search.
 */
package com.aldador.aldadorMap;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cloneable backs clone(), which deepCopy uses for filtered search copies.
 */
public class TreeNode implements Cloneable {
    public TreeNode() {
    }
    public TreeNode(String title, int code) {
		this.title = title;
		this.code = code;
	}
    public TreeNode(String title) {
		this.title = title;
	}
    public TreeNode(int code) {
		this.code = code;
	}
	public TreeNode(Object userData) {
		this.userData = userData;
	}
    String title = ""; // 当前item的标题
    public String description;
    public int code = 0; // 当前item的数字id  0,-1是保留ID
    public int index = 0;
    public boolean visible = true;
    int position = 0;
    int tag = 0;
    public byte[] data;
    public Object userData;
    public Object payload;
    public Object extraData;
    public Object tagObject;
    Bitmap icon = null;
    boolean loaded = false;
    boolean pressed = false;
    Bitmap thumbnail = null;
    boolean selected = false;
    boolean dirty = false;
    boolean locked = false;
    SlipButton switchButton = null;
    RadioButton radioOn = null;
    RadioButton radioOff = null;
    String tip = null;
    /**
     * Chooses the icon through iconResFor.
     */
    public int kind;
    /**
     * Text of the current option, copied from names by syncValue.
     */
    public String value = null;
    public boolean enabled = false;
    /**
     * Untyped list, kept apart from children; none of the tree helpers here read it.
     */
    public ArrayList items = new ArrayList();
    
    // 和树节点有关的数据
	int level = 0;                   // 层级
	boolean expanded = false;        // 是否是展开状态
	TreeNode parent = null;          // 父节点
    ArrayList<TreeNode> children = new ArrayList<TreeNode>();     // 本节点下的子节点列表

    ItemActionListener holder = null;
    SlipButton.OnSlipChangedListener slipListener = null;
    RadioGroup.OnCheckedChangeListener checkListener = null;
    
    /**
     * checked and selected are both read by the selection helpers below; a row counts as chosen
     * when either one is set.
     */
    boolean checked = false;
    int style = 0;
    /**
     * Picks the fixed expand-state name used when key is 0: 0, 1, 3, 4 and 5 have names, and any
     * other value is neither stored nor looked up.
     */
    public int rootKind = 0;
    public int rowHeight = 0;
    /**
     * When non-zero, getColorRes uses this style in place of the colorIndex it is given.
     */
    int styleOverride= 0;
    int styleDefault = 0;
    public int colorIndex = 0;
    public int iconRes = 0;
    public int textRes = 0;
    public int viewType = 0;
    public int matchLevel = 0;
    public int sortOrder = 0;
    /**
     * When non-zero, its decimal text is the row's key in AppSettings.expandStates.
     */
    public long key = 0;
    public long startTime = 0;
    public long endTime = 0;
    public long timestamp = 0;
    public long lastTime = 0;
    public long elapsed = 0;
    public boolean pinned = false;
    public boolean hidden = false;
    public boolean editable = false;
    public boolean removable = false;
    public boolean highlighted = false;
    public boolean expandable = false;
    public boolean matched = false;
    public boolean dimmed = false;
    public String subtitle;
    public String url;
    public String imagePath;
    public String hint;
    public String summary;
    public String account;
    public String query;
    public double latitude = 0;
    public double longitude = 0;
    public double altitude = 0;
    public double radius = 0;
    public int valueIndex = 0;// 和 names 一起使用 记录当前值
    /**
     * names, labels, intValues, longValues and objectValues are parallel lists that valueIndex
     * reads together; any of them may be null, and getOrNull then yields null.
     */
    public ArrayList names = null;
    public ArrayList labels = null;
    public ArrayList intValues = null;
    public ArrayList longValues = null;
    public ArrayList objectValues = null;
    /**
     * The view that updateTitleView writes the current name into.
     */
    public TextView titleView = null;
    
    /**
     * Kinds 0 to 3 each have their own icon; 4 and any other kind get the default icon. The
     * alternate set is used while AppSettings.useAltIcons is on.
     */
    public static int iconResFor(int kind) {
    	if (AppSettings.useAltIcons) {
	        if (kind == 0)return ResourceIds2.kindIcon0Alt;
	        if (kind == 1) return ResourceIds2.kindIcon1Alt;
	        if (kind == 2) return ResourceIds2.kindIcon2Alt;
	        if (kind == 3)return ResourceIds2.kindIcon3Alt;
	        if (kind == 4) return ResourceIds2.kindIconDefault;
	        return ResourceIds2.kindIconDefault;
    	} else {
	        if (kind == 0)return ResourceIds2.kindIcon0;
	        if (kind == 1) return ResourceIds2.kindIcon1;
	        if (kind == 2) return ResourceIds2.kindIcon2;
	        if (kind == 3)return ResourceIds2.kindIcon3;
	        if (kind == 4) return ResourceIds2.kindIconDefault;
	        return ResourceIds2.kindIconDefault;
    	}
	}
    
    /**
     * Styles 11 to 13 map to the same colour in both sets; an unknown style falls back to the
     * style-1 colour of the active set.
     */
    public static int textColorResFor(int style) {
    	if (AppSettings.useAltIcons) {
	        if (style == 1) return ResourceIds2.textColor1Alt;
	        if (style == 2) return ResourceIds2.textColor2Alt;
	        if (style == 3) return ResourceIds2.textColor3Alt;
	        if (style == 4) return ResourceIds2.textColor4Alt;
	        if (style == 11) return ResourceIds2.textColor11;
	        if (style == 12) return ResourceIds2.textColor12;
	        if (style == 13) return ResourceIds2.textColor13;
	        return ResourceIds2.textColor1Alt;
    	} else {
	        if (style == 1) return ResourceIds2.textColor1;
	        if (style == 2) return ResourceIds2.textColor2;
	        if (style == 3) return ResourceIds2.textColor3;
	        if (style == 4) return ResourceIds2.textColor4;
	        if (style == 11) return ResourceIds2.textColor11;
	        if (style == 12) return ResourceIds2.textColor12;
	        if (style == 13) return ResourceIds2.textColor13;
	        return ResourceIds2.textColor1;
    	}
	}

	/**
	 * A missing list or an out-of-range index gives 0 rather than null.
	 */
	public int getIntValue(int index) {
		Integer value = (Integer)getOrNull(intValues, index);
		return value != null ? value : 0;
	}

	public String getLabel() {
		return (String)getOrNull(labels, this.valueIndex);
	}

	public int getCurrentIntValue() {
		return getIntValue(this.valueIndex);
	}

	public long getCurrentLongValue() {
		Long value = (Long)getOrNull(longValues, this.valueIndex);
		return value != null ? value : 0L;
	}

	public Object getCurrentObject() {
		return getOrNull(objectValues, this.valueIndex);
	}

	public String getCurrentName() {
		return (String)getOrNull(names, this.valueIndex);
	}

	/**
	 * Returns null for a null list or an index outside 0..size-1, so the value getters above never
	 * throw on a bad valueIndex.
	 */
	public static Object getOrNull(ArrayList values, int index) {
		if (values == null) {
			return null;
		}

		int size = values.size();
		if (index < 0 || index >= size) {
			return null;
		}

		return values.get(index);
	}

	/**
	 * Pre-order walk with a stop signal. The mapper returns 1 to descend into a node's children;
	 * any other value stops at that node and is returned. A negative result from a child aborts
	 * the whole walk. A child result of 0 or of a positive value other than 1 lets its siblings
	 * continue, and the walk then returns 1. A null mapper gives -1 and a null root gives 0.
	 */
	public static int visitTree(TreeNode root, ValueMapper mapper, Object context) {
		if (mapper == null) {
			return -1;
		}

		if (root == null) {
			return 0;
		}

		int result = mapper.map(root, context);
		if (result != 1) {
			return result;
		}

		for (Object childObject : root.children) {
			TreeNode child = (TreeNode)childObject;

			result = visitTree(child, mapper, context);
			if (result < 0) {
				return result;
			}
		}

		return 1;
	}

	/**
	 * Codes 0 and -1 are reserved, so searching for them always gives null. Otherwise the first
	 * node with the code is returned.
	 */
	public static TreeNode findByCode(ArrayList nodes, int code) {
		if (code == -1 || code == 0 || nodes == null) {
			return null;
		}

		for (Object nodeObject : nodes) {
			TreeNode node = (TreeNode)nodeObject;
			if (node.code == code) {
				return node;
			}
		}

		return null;
	}

	/**
	 * Keeps list order. getSelectedItems, getCheckedItems and the other aliases below all return
	 * this same result.
	 */
	public static ArrayList selectedOrChecked(ArrayList nodes) {
		ArrayList result = new ArrayList();
		for (Object nodeObject : nodes) {
			TreeNode nd = (TreeNode)nodeObject;
			if (!nd.checked && !nd.selected) {
				continue;
			}

			result.add(nd);
		}

		return result;
	}

	/**
	 * Returns the single node that is checked or selected. It gives null when no node qualifies or
	 * as soon as a second one is found.
	 */
	public static TreeNode findOnlyShown(ArrayList nodes) {
		TreeNode firstShown = null;
		for (Object nodeObject : nodes) {
			TreeNode nd = (TreeNode)nodeObject;
			if (!nd.checked && !nd.selected) {
				continue;
			}
			if (firstShown != null) {
				return null;
			}
			firstShown = nd;
		}
		return firstShown;
	}

	/**
	 * The node comes from the tag of the switch view. When either DataUtils.castObject call yields
	 * null, the result is null.
	 */
	public static TreeNode fromSwitchView(View view) {
		SlipButton switchButton = DataUtils.castObject(view, SlipButton.class);
		if (switchButton == null) {
			return null;
		}

		return DataUtils.castObject(switchButton.tag, TreeNode.class);
	}

	public static boolean isVisibleAt(List nodes, int index) {
		if (nodes == null || nodes.isEmpty() || index >= nodes.size()) {
			return false;
		}

		TreeNode node = (TreeNode)nodes.get(index);
		// Rows with code -1 or lower never count as visible, whatever their visible flag says.
		if (node.code <= -1) {
			return false;
		}

		return node.visible;
	}

	/**
	 * Rebuilds the list from nd's children downward, leaving nd itself out, and descends only into
	 * expanded nodes.
	 */
	public static void flattenChildren(ArrayList nodes, TreeNode nd) {
		nodes.clear();
		for (Object obj : nd.children) {
			TreeNode child = (TreeNode)obj;
			collectVisible(nodes, child);
		}
	}

	/**
	 * Walks backward so the children that toggleAt inserts after row i do not shift the rows still
	 * to be visited. Those newly inserted children lie after i, so they are not expanded in turn.
	 */
	public static void expandAll(ArrayList nodes) {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			toggleAt(nodes, i, 1);
		}
	}

	public static void collectVisible(ArrayList nodes, TreeNode nd) {
		nodes.add(nd);
		if (nd.isExpanded() && nd.hasChildren()) {
			for (Object obj : nd.children) {
				TreeNode child = (TreeNode)obj;
				collectVisible(nodes, child);
			}
		}
	}

	/**
	 * The second argument is matched against node codes, not list positions. Returns whether a
	 * node was found and its text refreshed.
	 */
	public static boolean syncValueAt(ArrayList nodes, int index) {
		TreeNode nd = TreeNode.findByCode(nodes, index);
		if (nd != null) {
			nd.syncValue();
		}

		return nd != null;
	}

	// 记录展开状态后切换展开/折叠
	public static int toggleStoredAt(ArrayList nodes, int position, int toggleMode) {
		if (position < 0 || position >= nodes.size()) {
			return -1;
		}

		TreeNode nd = (TreeNode)nodes.get(position);
		if (nd == null) {
			return -1;
		}

		boolean toShow = !nd.isExpanded();
		if ((toShow && toggleMode == 2) || (!toShow && toggleMode == 1)) {
			return -1;
		}
		// The key is the node key in decimal, for example 42 becomes "42". With no key, a fixed
		// name is chosen from rootKind.
		if (nd.key != 0) {
			AppSettings.expandStates.put(LangUtil.format("%d", nd.key), toShow);
		} else {
			String key = null;
			switch (nd.rootKind) {
			case 0:
				key = "StrangerRoot";
				break;
			case 1:
				key = "UserRoot";
				break;
			case 3:
				key = "DeviceRoot";
				break;
			case 4:
				key = "QunRoot";
				break;
			case 5:
				key = "TeamRoot";
				break;
			}
			if (key != null) {
				AppSettings.expandStates.put(key, toShow);
			}
		}

		// Children are reset to collapsed and placed right after the parent in their tree order;
		// the count inserted is returned.
		if (toShow) {
			if (toggleMode == 2) {
				return -1;
			}

			nd.setExpanded(true);
			int childLevel = nd.getLevel() + 1;
			ArrayList children = nd.getChildren();
			int added = 0;
			for (Object obj : children) {
				TreeNode child = (TreeNode)obj;
				child.setLevel(childLevel);
				child.setExpanded(false);
				nodes.add(position + 1 + added, child);
				added++;
			}
			return added;
		}

		if (toggleMode == 1) {
			return -1;
		}

		nd.setExpanded(false);
		ArrayList toRemove = new ArrayList();
		// Takes the rows that follow nd while they are deeper than nd, stopping at the first row
		// of the same or lower level. If nd is at level 1 and is followed by rows at levels 2, 3,
		// 2 and then 1, the first three are removed.
		for (int i = position + 1; i < nodes.size() && nd.getLevel() < ((TreeNode)nodes.get(i)).getLevel(); i++) {
			toRemove.add((TreeNode)nodes.get(i));
		}
		nodes.removeAll(toRemove);
		return -1;
	}

	/**
	 * Expands or collapses the row at position within the flat list. toggleMode 1 only expands and
	 * 2 only collapses; -1 means nothing changed or a collapse was done. An expand returns the
	 * number of rows added.
	 */
	public static int toggleAt(ArrayList nodes, int position, int toggleMode) {
		if (position < 0 || position >= nodes.size()) {
			return -1;
		}

		TreeNode nd = (TreeNode)nodes.get(position);
		if (nd == null) {
			return -1;
		}

		if (!nd.isExpanded()) {
			if (toggleMode == 2) {
				return -1;
			}

			nd.setExpanded(true);
			int childLevel = nd.getLevel() + 1;
			ArrayList children = nd.getChildren();
			int added = 0;
			for (Object obj : children) {
				TreeNode child = (TreeNode)obj;
				child.setLevel(childLevel);
				child.setExpanded(false);
				nodes.add(position + 1 + added, child);
				added++;
			}
			return added;
		}

		if (toggleMode == 1) {
			return -1;
		}

		nd.setExpanded(false);
		ArrayList toRemove = new ArrayList();
		for (int i = position + 1; i < nodes.size() && nd.getLevel() < ((TreeNode)nodes.get(i)).getLevel(); i++) {
			toRemove.add((TreeNode)nodes.get(i));
		}

		// The list is rebuilt in place from a filtered copy. Any entry equal to a removed row is
		// dropped, and callers holding this same list object see the change.
		List current = subtractAll(nodes, toRemove);
		nodes.clear();
		nodes.addAll(current);
		return -1;
	}

	public static List subtractAll(List source, List toRemove) {
		List result = new ArrayList();
		// A hash set keeps the test fast. It relies on TreeNode's equals and hashCode, which it
		// inherits from Object and so compares by identity.
		Set removeSet = new HashSet(toRemove);
		for (Object obj : source) {
			if (!removeSet.contains(obj)) {
				result.add(obj);
			}
		}
		return result;
	}

	/**
	 * Sets only the flags; the flat list is not changed.
	 */
	public static void setExpandedRecursive(TreeNode nd, boolean expanded) {
		nd.expanded = expanded;
		for (Object obj : nd.children) {
			TreeNode child = (TreeNode)obj;
			setExpandedRecursive(child, expanded);
		}
	}

	/**
	 * Inserts nd's children after position, following into children that are already expanded, and
	 * returns how many rows it added. If the parent is at 5 and its children are A (expanded, with
	 * 2 children) and B, then A goes to 6, A's children to 7 and 8, and B to 5+2+1+1 = 9; the
	 * result is 2+2 = 4.
	 */
	public static int insertExpanded(ArrayList nodes, int position, TreeNode nd) {
		int inserted = 0;
		for (int i = 0; i < nd.children.size(); i++) {
			TreeNode child = nd.children.get(i);
			nodes.add(position + inserted + i + 1, child);

			if (child.hasChildren() && child.expanded) {
				inserted += insertExpanded(nodes, position + inserted + i + 1, child);
			}
		}
		return inserted + nd.children.size();
	}

	/**
	 * Leaf nodes keep their flag; only nodes with children are marked collapsed. The flat list is
	 * not touched.
	 */
	public static void collapseSubtree(TreeNode nd) {
		if (nd == null) {
			return;
		}
		if (!nd.children.isEmpty()) {
			nd.setExpanded(false);
		}
		for (Object obj : nd.children) {
			TreeNode child = (TreeNode)obj;
			collapseSubtree(child);
		}
	}

	/**
	 * Sets only the flags; only nodes with children are marked expanded.
	 */
	public static void expandSubtree(TreeNode nd) {
		if (nd == null) {
			return;
		}
		if (!nd.children.isEmpty()) {
			nd.setExpanded(true);
		}
		for (Object obj : nd.children) {
			TreeNode child = (TreeNode)obj;
			expandSubtree(child);
		}
	}

	/**
	 * Walks backward so rows inserted after index i do not shift the rows still to be visited.
	 */
	public static void expandAllStored(ArrayList nodes) {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			TreeNode nd = (TreeNode)nodes.get(i);
			expandStored(nodes, nd);
		}
	}

	/**
	 * Expands nd and its descendants in the list unless a saved state says no. A missing entry, or
	 * an empty map, counts as expand; a saved false or null entry leaves the node collapsed. Nodes
	 * that are already expanded and leaf nodes are skipped.
	 */
	public static void expandStored(ArrayList nodes, TreeNode nd) {
		String storedKey;

		if (nd.expanded || !nd.hasChildren()) {
			return;
		}

		if (!AppSettings.expandStates.isEmpty()) {
			if (nd.key != 0 && AppSettings.expandStates.containsKey(LangUtil.format("%d", nd.key))) {
				Object obj = AppSettings.expandStates.get(LangUtil.format("%d", nd.key));
				if (!(obj != null) || !(Boolean)obj) {
					return;
				}
			} else if (nd.key == 0) {
				storedKey = null;
				switch (nd.rootKind) {
				case 0:
					storedKey = "StrangerRoot";
					break;
				case 1:
					storedKey = "UserRoot";
					break;
				case 3:
					storedKey = "DeviceRoot";
					break;
				case 4:
					storedKey = "QunRoot";
					break;
				case 5:
					storedKey = "TeamRoot";
					break;
				}
				if (storedKey != null && AppSettings.expandStates.containsKey(storedKey)) {
					Object obj = AppSettings.expandStates.get(storedKey);
					if (!(obj != null) || !(Boolean)obj) {
						return;
					}
				}
			}
		}

		// The flag is set before the position lookup, so a node that is not in the list ends up
		// marked expanded with nothing inserted.
		nd.expanded = true;
		int insertAt = nodes.indexOf(nd);
		if (insertAt < 0) {
			return;
		}

		int lastChildIndex = nd.childCount() - 1;
		// Inserting each child at the same index, last child first, leaves the children in their
		// tree order right after nd.
		for (int i = lastChildIndex; i >= 0; i--) {
			nodes.add(insertAt + 1, nd.getChildAt(i));
		}

		// Each recursive call finds its child's position with indexOf, so the inserts from one
		// child do not upset the next.
		for (int i = lastChildIndex; i >= 0; i--) {
			expandStored(nodes, nd.getChildAt(i));
		}
	}

	public static void expandAllNodes(ArrayList nodes) {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			TreeNode nd = (TreeNode)nodes.get(i);
			expandNode(nodes, nd);
		}
	}

	/**
	 * Unlike expandStored, it ignores saved state and marks leaf nodes as expanded too.
	 */
	public static void expandNode(ArrayList nodes, TreeNode nd) {
		if (nd.expanded) {
			return;
		}

		nd.expanded = true;
		if (!nd.hasChildren()) {
			return;
		}

		int insertAt = nodes.indexOf(nd);
		if (insertAt < 0) {
			return;
		}

		int lastChildIndex = nd.childCount() - 1;
		for (int i = lastChildIndex; i >= 0; i--) {
			nodes.add(insertAt + 1, nd.getChildAt(i));
		}

		for (int i = lastChildIndex; i >= 0; i--) {
			expandNode(nodes, nd.getChildAt(i));
		}
	}

	/**
	 * A null or empty query returns the original root, not a copy. Otherwise the tree is copied
	 * first so that pruning leaves the original untouched.
	 */
	public static TreeNode filteredCopy(TreeNode root, String query, int matchLevel) throws CloneNotSupportedException {
		if (root == null || query == null || query.isEmpty()) {
			return root;
		}
		TreeNode copy = deepCopy(root);
		pruneByText(copy, query.toLowerCase(), matchLevel);
		return copy;
	}

	/**
	 * clone() is shallow, so each copy gets a new children list while other reference fields, such
	 * as the option lists, stay shared with the original.
	 */
	private static TreeNode deepCopy(TreeNode nd) throws CloneNotSupportedException {
		TreeNode copy = nd.clone();
		copy.children = new ArrayList<TreeNode>();
		for (Object obj : nd.children) {
			TreeNode child = deepCopy((TreeNode)obj);
			child.parent = copy;
			copy.children.add(child);
		}
		return copy;
	}

	/**
	 * Prunes post-order, children first. A node is kept when its title contains the query, either
	 * as written or lowercased, or when any child survives. For the query "ab", a title of "xAB"
	 * matches through the lowercase test, and a non-matching parent of that node is kept for it.
	 */
	private static boolean pruneByText(TreeNode nd, String query, int matchLevel) {
		if (nd == null) {
			return false;
		}

		boolean selfMatch = nd.title.contains(query) || nd.title.toLowerCase().contains(query);
		List keptChildren = new ArrayList();
		for (Object obj : nd.children) {
			TreeNode child = (TreeNode)obj;
			if (pruneByText(child, query, matchLevel)) {
				keptChildren.add(child);
			}
		}

		nd.children.clear();
		nd.children.addAll(keptChildren);

		// Only nodes that match on their own are marked; ancestors kept just to reach a match stay
		// unmarked.
		if (selfMatch) {
			nd.matchLevel = matchLevel;
			nd.matched = true;
			nd.query = query;
		}

		return selfMatch || !nd.children.isEmpty();
	}
	
	/**
	 * Counts the rows that are selected or checked, the same test used by selectedOrChecked.
	 */
	public static int countShown(ArrayList nodes)
    {
    	int shown = 0;
    	for (Object obj : nodes) {
			TreeNode nd = (TreeNode)obj;

			if (nd.selected || nd.checked) shown++;
    	}
    	return shown;
    }
    
	public static ArrayList listShown(ArrayList nodes)
    {
    	ArrayList shown = new ArrayList();
    	for (Object obj : nodes) {
			TreeNode nd = (TreeNode)obj;

			if (nd.selected || nd.checked) shown.add(nd);
    	}
    	return shown;
    }
	
    /**
     * Unlike findOnlyShown, this looks at selected alone and ignores checked.
     */
    public static TreeNode findSingleVisible(ArrayList nodes) {
		TreeNode result = null;
		for (Object obj : nodes) {
			TreeNode nd = (TreeNode) obj;
			if (!nd.selected) {
				continue;
			}
			if (result != null) {
				return null;
			}
			result = nd;
		}
		return result;
	}

    public ArrayList getChildren() {
		return this.children;
	}
    
    /**
     * Gives -1 when there is no children list, so expandStored and expandNode then run their child
     * loops zero times.
     */
    public int childCount() {
        if (children == null){
            return -1;
        }
        else{
            return children.size();
        }
    }

    public TreeNode getChildAt(int index) {
        if (children == null) {
            return null;
        } else if (index < 0 || index >= children.size()){
            return null;
        }
        else {
            return children.get(index);   
        }
    }
    
    public int getLevel() {
        return level;
    }
    
    public boolean removeChildAt(int index) {
		if (this.children == null) {
			return false;
		}
		if (index < 0 || index >= this.children.size()) {
			return false;
		}
		this.children.remove(index);
		return true;
	}
    /**
     * Uses object identity, since equals is not overridden here.
     */
    public boolean removeChild(TreeNode nd) {
		return this.children.remove(nd);
	}
    /**
     * The parent field itself is left set.
     */
    public void detachFromParent() {
		if (this.parent != null) {
			this.parent.children.remove(this);
		}
	}
    /**
     * Sets valueIndex to the first entry equal to value and returns true; otherwise falls back and
     * returns false. If intValues is [10, 20] and value is 20, valueIndex becomes 1.
     */
    public boolean selectIntValue(int value, int fallbackIndex) {
		if (this.intValues == null) {
			this.valueIndex = fallbackIndex;
			return false;
		}

		for (int i = 0, size = this.intValues.size(); i < size; i++) {
			if (((Integer)this.intValues.get(i)).intValue() == value) {
				this.valueIndex = i;
				return true;
			}
		}

		this.valueIndex = fallbackIndex;
		return false;
	}

	public boolean selectLongValue(long value, int fallbackIndex) {
		if (this.longValues == null) {
			this.valueIndex = fallbackIndex;
			return false;
		}

		for (int i = 0, size = this.longValues.size(); i < size; i++) {
			if (((Long)this.longValues.get(i)).longValue() == value) {
				this.valueIndex = i;
				return true;
			}
		}

		this.valueIndex = fallbackIndex;
		return false;
	}

	/**
	 * With syncTitle true, value is refreshed at once from the new names.
	 */
	public void setNameValues(int valueIndex, ArrayList names, boolean syncTitle) {
		this.valueIndex = valueIndex;
		this.names = names;
		if (syncTitle) {
			this.syncValue();
		}
	}

	/**
	 * The names and values lists are shared with the list object, not copied, so later changes to
	 * it show up here.
	 */
	public void bindIntNameData(NameList list) {
		this.names = list.names;
		this.intValues = list.values;
	}

	public void bindLongValueData(StringLongList list) {
		this.names = list.titles;
		this.longValues = list.stamps;
	}

	public void bindObjectValueData(KeyValueList list) {
		this.names = list.keys;
		this.objectValues = list.values;
	}
	/**
	 * For example, with styleOverride 3 and colorIndex 1, the style-3 colour is returned.
	 */
	public int getColorRes(int colorIndex) {
        int index = this.styleOverride != 0 ? this.styleOverride : colorIndex;
		return textColorResFor(index);
	}
    public void syncValue() {
		this.value = this.getCurrentName();
	}
    /**
     * Matches with equals on each name. A null value or a null names list falls straight back to
     * fallbackIndex.
     */
    public boolean selectNameValue(String value, int fallbackIndex) {
		if (this.names == null || value == null) {
			this.valueIndex = fallbackIndex;
			return false;
		}

		for (int i = 0, size = this.names.size(); i < size; i++) {
			if (((String)this.names.get(i)).equals(value)) {
				this.valueIndex = i;
				return true;
			}
		}

		this.valueIndex = fallbackIndex;
		return false;
	}
    void updateTitleView() {
		String title = this.getCurrentName();
		UiHelper.setTextIfChanged(this.titleView, title);
	}
    public void setExpanded(boolean isExpanded) {
    	this.expanded = isExpanded;
    }
    
    /**
     * Sets the child's parent and places it one level below this node. The child is not removed
     * from any earlier parent.
     */
    public void addChild(TreeNode nd) 
    {
    	TreeNode tn;
    	
    	tn = nd;
    	children.add(tn);
    	tn.parent = this;
    	tn.level = this.level+1;
    }
    /**
     * Puts the child at the given index among the children, with the same parent and level updates
     * as addChild.
     */
    public void addChildAt(int index, TreeNode nd) {
		TreeNode tn = nd;
		this.children.add(index, tn);
		tn.parent = this;
		tn.level = this.level + 1;
	}
    public void setLevel(int level) {
    	this.level = level;
    }
    public void toggleExpanded() {
		this.expanded = !this.expanded;
	}

	@Override
	public TreeNode clone() throws CloneNotSupportedException {
		return (TreeNode)super.clone();
	}
    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean hasChildren() {
        return this.children != null && !this.children.isEmpty();
    }
    
    public TreeNode getParent() {
        return parent;
    }
    public String getTitle() {
        return this.title;
    }

    // Values that single screens keep on their rows: the row's index in the screen's own data,
    // the shown id or object id, a marker text, the object's show state, the name and position
    // of a mark, a file's name, path and size, and the id of the group that holds the row.
    public int dataIndex;
    public int itemId;
    public int idObj;
    public String string0;
    public int showState;
    public String realMarkName;
    public boolean bRealLl;
    public String fileName;
    public String filePath;
    public long fileSize;
    public int parentId;

    // The names that screens give the methods above.
    public boolean selectByValue(int value, int fallbackIndex) {
        return selectIntValue(value, fallbackIndex);
    }

    public boolean selectByName(String value, int fallbackIndex) {
        return selectNameValue(value, fallbackIndex);
    }

    /**
     * Points the row at entry index of its names, or at fallbackIndex when index is negative.
     */
    public void setValueIndex(int index, int fallbackIndex) {
        this.valueIndex = index >= 0 ? index : fallbackIndex;
    }

    public void setOptions(NameList list) {
        bindIntNameData(list);
    }

    public void setIndexNameListRef(NameList list) {
        bindIntNameData(list);
    }

    public void refreshDetail() {
        syncValue();
    }

    public void refreshValueText() {
        syncValue();
    }

    public void syncValueText() {
        syncValue();
    }

    public int getIntValue() {
        return getCurrentIntValue();
    }

    public int getSelectedValue() {
        return getCurrentIntValue();
    }

    public int getSelectedIntValue() {
        return getCurrentIntValue();
    }

    public int getCurrentValue() {
        return getCurrentIntValue();
    }

    public String getSelectedName() {
        return getCurrentName();
    }

    public Object getSelectedImage() {
        return getCurrentObject();
    }

    public void toggleExpand() {
        toggleExpanded();
    }

    public static ArrayList getSelectedItems(ArrayList nodes) {
        return selectedOrChecked(nodes);
    }

    public static ArrayList getCheckedItems(ArrayList nodes) {
        return selectedOrChecked(nodes);
    }

    public static ArrayList getCheckedNodes(ArrayList nodes) {
        return selectedOrChecked(nodes);
    }

    public static ArrayList copyItems(ArrayList nodes) {
        return selectedOrChecked(nodes);
    }

    public static ArrayList copyList(ArrayList nodes) {
        return selectedOrChecked(nodes);
    }

    public static TreeNode getSingleChecked(ArrayList nodes) {
        return findOnlyShown(nodes);
    }

    /**
     * Same as toggleAt, and takes the same toggleMode values.
     */
    public static int expandAt(ArrayList nodes, int position, int toggleMode) {
        return toggleAt(nodes, position, toggleMode);
    }
}
