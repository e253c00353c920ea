/*
 * Collects MapMark pieces in order and turns them into one styled CharSequence for a TextView. The
 * constructors record a context plus either a title or the ids and extension fields of a server
 * message or board post. Among these, extDataOk decides which link-like items buildText makes
 * clickable. buildText appends plain, link and image pieces in list order and wraps link ranges in
 * a ClickableSpan that passes this builder and the tapped item to the listener.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

class RichTextBuilder {
    /** Set while the message is still being sent or received. */
    boolean inProgress;
    Context context;
    ArrayList items;
    boolean clickable;
    TextView textView;
    String title;
    String subtitle;
    /**
     * Each image item appends this string, and its ImageSpan covers exactly that range, so its
     * length is how much text one image replaces.
     */
    public static String imagePlaceholder = " ";

    long idLog;
    long idExt;
    int extType;
    int extLen;
    boolean extDataOk;
    long cid;
    long idUser;
    boolean flag;

    /**
     * This is the only constructor that sets clickable to true.
     */
    RichTextBuilder(Context context, String title) {
        items = new ArrayList();
        textView = null;
        subtitle = "";
        this.context = context;
        this.title = title;
        clickable = true;
    }

    RichTextBuilder(Context context, VcSrvMessage msg, boolean isMine, String author) {
        items = new ArrayList();
        title = "";
        subtitle = "";
        clickable = false;
        textView = null;
        this.context = context;
        this.idLog = msg.idLog;
        this.idExt = msg.idExt;
        this.extType = msg.iExtType;
        this.extLen = msg.iExtLen;
        // Any nonzero bExtDataOK counts as true.
        this.extDataOk = msg.bExtDataOK != 0;
        this.flag = isMine;
        this.title = author;
    }

    RichTextBuilder(Context context, BbsContentV1 v1) {
        items = new ArrayList();
        title = "";
        subtitle = "";
        clickable = false;
        textView = null;
        this.context = context;
        this.cid = v1.cid;
        this.idUser = v1.idUser;
        this.idExt = v1.extID;
        this.extType = v1.extType;
        this.extLen = v1.extLen;
        // Any nonzero bDataOK counts as true.
        this.extDataOk = v1.bDataOK != 0;
    }

    RichTextBuilder(Context context, VcSrvMessage msg, boolean isMine, String input, String author) {
        items = new ArrayList();
        title = "";
        subtitle = "";
        clickable = false;
        textView = null;
        this.context = context;
        this.idLog = msg.idLog;
        this.idExt = msg.idExt;
        this.extType = msg.iExtType;
        this.extLen = msg.iExtLen;
        this.extDataOk = msg.bExtDataOK != 0;
        this.flag = isMine;
        this.title = input;
        this.subtitle = author;
    }

    void addItem(int type, int len, String desc, int j) {
        MapMark item = new MapMark(type, len, desc, j);
        items.add(item);
    }

    void addImageItem(int type, int len, String desc, Bitmap bitmap, int j) {
        MapMark item = new MapMark(type, len, desc, bitmap, j);
        items.add(item);
    }

    void addLinkItem(String desc, String keyword) {
        MapMark item = new MapMark(desc, keyword, 9);
        items.add(item);
    }

    void addTextItem(String title) {
        MapMark item = new MapMark(title);
        items.add(item);
    }

    void addTypedItem(String title, int idx) {
        MapMark item = new MapMark(title, idx);
        items.add(item);
    }

    /**
     * Linear search that returns the first item whose style equals idx, or null when none does.
     */
    MapMark findItem(int idx) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            MapMark item = (MapMark) obj;
            if (item.style == idx) {
                return item;
            }
        }
        return null;
    }

    CharSequence buildText(ItemActionListener2 listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            int start;
            int lineend;
            final MapMark item = (MapMark) iterator.next();
            // Styles 0, 18 and 23 are plain text, appended without spans in the else branch below;
            // a name that is exactly one space is skipped there.
            if (item.style != 23 && item.style != 0 && item.style != 18) {
                // start and lineend both begin at the current length, and a span is added further
                // down only if text was appended between them.
                lineend = start = sb.length();
                if (item.style == 9
                        || item.style == 10
                        || item.style == 20
                        || item.style == 17
                        || item.style == 19) {
                    String value = item.name;
                    if (item.style == 20) {
                        // Style 20 passes its name through wrapBrackets before it is appended.
                        value = DataUtils.wrapBrackets(value);
                    }
                    sb.append(value);
                    start = lineend;
                    lineend = sb.length();
                } else if (item.style == 13 || item.style == 15
                        || item.style == 24 || item.style == 14
                        || item.style == 25) {
                    // Image styles get an ImageSpan over the placeholder and never a
                    // ClickableSpan, because the span block below is skipped for this branch.
                    ImageSpan span = new ImageSpan(context, item.icon);
                    sb.append(imagePlaceholder);
                    lineend = sb.length();
                    sb.setSpan(span, start, lineend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    if (item.style == 16 || item.style == 11) {
                        sb.append(item.name);
                        start = lineend;
                        lineend = sb.length();
                        // Styles 16 and 11 are clickable only while extension data is not ready,
                        // while 12 and 21 are clickable only once it is; the text is appended
                        // either way.
                        if (extDataOk) {
                            continue;
                        }
                    } else if (item.style == 12 || item.style == 21) {
                        sb.append(item.name);
                        start = lineend;
                        lineend = sb.length();
                        if (!extDataOk) {
                            continue;
                        }
                    } else {
                        // Other styles append nothing, so start equals lineend and no span is
                        // added.
                        start = lineend;
                        lineend = sb.length();
                    }
                }
                if (start != lineend) {
                    // The item is final so the span's onClick can pass this exact item to the
                    // listener.
                    sb.setSpan(new ClickableSpan() {
                        public void onClick(View param1) {
                            listener.onItemAction(null, RichTextBuilder.this, item);
                        }
                    }, start, lineend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The link color follows the night mode of AppUtils.mainActivity, not of this
                    // builder's context.
                    if (oFun.isNightMode(AppUtils.mainActivity)) {
                        sb.setSpan(new ForegroundColorSpan(-16745729), start, lineend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        sb.setSpan(new ForegroundColorSpan(-15793921), start, lineend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (!" ".equals(item.name)) {
                sb.append(item.name);
            }
        }
        return sb;
    }
}
