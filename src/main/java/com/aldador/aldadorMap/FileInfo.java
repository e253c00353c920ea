/*
 * Holds the metadata of one file-list entry and turns it into a multi-line, translated text block
 * of name, type, size, status and modification time. The text is built once and cached in
 * description2. List rows read the cached copy, and refreshDescription forces a rebuild after
 * fields change.
 */
package com.aldador.aldadorMap;

import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

class FileInfo extends TreeNode {
    String name, path, status, description2;
    long created, lastAccess;
    int type, size;
    int sortKey;
    boolean flagged;
    TextView infoView;
    boolean isDir, isReadOnly;
    int modTime;
    int attrs;

    public FileInfo() {
        super();
        name = null;
        path = null;
        status = null;
        description2 = null;
    }

    /**
     * With cached true, an earlier result is reused; otherwise the text is rebuilt and stored. A
     * size of zero or less leaves the size line blank and a null status prints as empty, so all
     * five lines are always present.
     */
    String describe(boolean cached) {
        if (cached && description2 != null) return description2;
        String show = name;
        String typeName = DateUtil.getSignObjTypeName(type);
        // 早于该时间戳视为无效时间
        String dateStr = modTime > 1119493440 ? DateUtil.formatDateTime(modTime, null) : "---------- --:--";
        String sizeStr = this.size > 0 ? JNIOCommon.hfmtbytes(this.size) : "";
        String statusStr = this.status == null ? "" : this.status;
        description2 = "";
        description2 += LangUtil.format("%s: %s", LangUtil.translate("名称"), show);
        description2 += LangUtil.format("\n%s: %s", LangUtil.translate("类型"), typeName);
        description2 += LangUtil.format("\n%s: %s", LangUtil.translate("大小"), sizeStr);
        description2 += LangUtil.format("\n%s: %s", LangUtil.translate("状态"), statusStr);
        description2 += LangUtil.format("\n%s: %s", LangUtil.translate("修改时间"), dateStr);
        return description2;
    }

    void refreshDescription() {
        describe(false);
    }

    public FileInfo(String name, String path,
                    long created, long lastAccessed, int type,
                    boolean isDir, boolean isReadOnly, int modDate, int masks) {
        super();
        status = null;
        description2 = null;
        this.name = name;
        this.path = path;
        this.created = created;
        this.lastAccess = lastAccessed;
        this.type = type;
        this.isDir = isDir;
        this.isReadOnly = isReadOnly;
        this.modTime = modDate;
        this.attrs = masks;
    }
}
