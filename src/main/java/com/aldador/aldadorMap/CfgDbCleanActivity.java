/*
 * Shows the configuration database's size and an explanatory note, and when the title bar's right
 * button is pressed, saves the configuration and vacuums that database on a background thread. The
 * state field is shared by the UI thread, the worker thread and a timer. The worker sets it to 2
 * and then 3, and the timer polls it every tick. Until it sees 3, the timer updates an
 * elapsed-time progress dialog. It then shows either the error or the space saved, and turns on a
 * close button that finishes with result 20011. Once state leaves 0, title-bar clicks and the Back
 * key are ignored.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class CfgDbCleanActivity extends ImmersiveBaseActivity
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {
    TitleBar titleBar;
    ListView listView;
    ArrayList items = new ArrayList<>();
    ToggleListAdapter adapter = null;
    // 0: idle, 1: started, 2: vacuum running, 3: vacuum finished
    int state = 0;
    void applyLabels() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("配置数据库整理"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("开始"));
    }

    @Override
    public void onClick(View view) {
        // Every title-bar click is dropped after a run starts, including the left button, so after
        // that the activity can only be closed through the progress dialog's positive button.
        if (state != 0) return;
        if (view == titleBar.leftButton) {
            finish();
        } else if (view == titleBar.rightButton) {
            CfgDbCleanActivity activity = this;
            // The start time is read once here; each timer tick subtracts it from the current
            // htime to get elapsed seconds.
            int htime = JNIOCommon.htime();
            state = 1;
            // The save and the ZeroCfgdbVacuum call both finish on the UI thread before the vacuum
            // thread starts.
            JNIOMapSrv.DbSaveCfg(true, false);
            JNIOVar.ZeroCfgdbVacuum();
            new Thread() {
                @Override
                public void run() {
                    state = 2;
                    JNIOVar.DbCfgVacuum();
                    state = 3;
                }
            }.start();
            DialogInterface.OnClickListener listener2 = (dialog, which) -> {
                UiHelper.finishWithResult(activity, 20011, null);
            };
            CustomAlertDialog progDg = oFun.showProgressDialog(activity,
                    LangUtil.translate("配置数据库整理"),
                    LangUtil.format("%s: %02d:%02d", LangUtil.translate("耗时"), 0, 0),
                    listener2, null);
            // The positive button text is cleared now and set again only when the tick sees state
            // 3.
            progDg.setPositiveText(null);
            progDg.refresh();
            Timer2.TimerListener listener = timer -> {
                String strMsg;
                // With 125 seconds elapsed, the message reads "02:05", because 125 / 60 = 2 and
                // 125 % 60 = 5.
                int nSec = JNIOCommon.htime() - htime;

                strMsg = LangUtil.format("%s: %02d:%02d",
                        LangUtil.translate("耗时"), nSec / 60, nSec % 60);
                // State 3 is set only after DbCfgVacuum returns. Stopping the timer first keeps
                // this final report from running more than once.
                if (state == 3) {
                    timer.stop();
                    VcCfgdbVacuumStatus status = JNIOVar.GetCfgVacuum();
                    if (status.iErrorFlag != 0) {
                        strMsg = LangUtil.format("%s: %s",
                                LangUtil.translate("整理出错"),
                                DataUtils.bytesToString(status.strErr));
                    } else {
                        // The size difference is clamped so it never goes below 0. For example,
                        // old 100 and new 120 give 0, not -20.
                        long v = Math.max(0L, status.nOldDbSize - status.nNewDbSize);

                        strMsg = LangUtil.format("%s, %s: %s, %s: %s",
                                LangUtil.translate("整理完毕"),
                                LangUtil.translate("整理后大小"),
                                JNIOCommon.hfmtbytes(status.nNewDbSize),
                                LangUtil.translate("节省磁盘空间"),
                                JNIOCommon.hfmtbytes(v));
                    }
                    // The restart notice is appended after both the error text and the success
                    // text.
                    strMsg += LangUtil.format("\n%s", LangUtil.translate("您需要重新启动程序"));
                    progDg.setPositiveText(LangUtil.translate("关闭"));
                }
                progDg.setMessage(strMsg);
                progDg.refresh();
            };
            Timer2 timer = new Timer2(listener);

            timer.start(500, 500);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.cfg_db_clean);

        listView = (ListView) findViewById(ViewIds.list_items);
        titleBar = new TitleBar(this);
        applyLabels();
        listView.setOnItemClickListener(this);
        titleBar.setClickListeners(this, true);

        adapter = new ToggleListAdapter(this, items);
        listView.setAdapter(adapter);
        loadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        if (parent == listView) {
            // The items list only ever holds TreeNode rows built by loadItems, so this cast
            // matches what is stored.
            TreeNode node = (TreeNode) items.get(position);
            TreeNode p = node;
            if (p != null) {
                LangUtil.discard(p.code);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a run is in progress, the Back key is consumed so the screen stays open; other
        // keys fall through.
        if (state != 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the list from scratch with two rows, each with code -1: the current database size,
     * then the explanatory note.
     */
    public void loadItems() {
        String str;
        TreeNode p;

        items.clear();

        long nSize = JNIOMapSrv.DbCfgGetSize();
        str = LangUtil.format("%s: %s", LangUtil.translate("配置数据库大小"),
                JNIOCommon.hfmtbytes(nSize));
        p = new TreeNode(str, -1);
        items.add(p);
        str = LangUtil.translate("执行配置数据库整理将对当前配置数据库的数据进行分析清理，释放删除对象时遗留的磁盘空间。" +
                "当数据库很大时可能会需要较长时间，为防止数据丢失整理时尽量不要切换到后台。整理结束后，需要退出并重新启动应用程序。" +
                "您确定要继续吗？");

        p = new TreeNode(str, -1);
        items.add(p);
        adapter.notifyDataSetChanged();
    }
}
