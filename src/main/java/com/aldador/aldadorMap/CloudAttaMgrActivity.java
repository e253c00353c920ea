/*
 * Lets the user compare attachments held in the local map database with those in a cloud space
 * (their own or a friend's) and upload, download or delete them. onCreate registers this activity
 * for native command callbacks and asks for the server limits; the limit reply fills the list
 * header, sets the share flags and asks for the cloud list, whose reply rebuilds cloudAttachments
 * and may start a sync requested through the extras. A transfer moves one attachment at a time:
 * continueUpload or continueDownload sends a request for the item at the current index and
 * returns, and onResult advances that index when the matching reply arrives and calls them again.
 * The progress dialog gates this chain, progressTimer redraws it every 500 ms, and finishOperation
 * ends a run and reloads whichever side changed.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Screen state is shared between the UI handlers, the two timers and the native callbacks in
 * onResult, and all of them read the same index, byte counter and dialog fields.
 */
public class CloudAttaMgrActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, Timer2.TimerListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * sortOrder given to rows added during a transfer by addToCloud and addToLocal; styleFor maps
     * it to 13, a value none of the status lookups return.
     */
    public final int statusAdded = 3;
    TextView titleView;
    Button backButton;
    Button deleteButton;
    ListView localListView;
    ListView cloudListView;
    LinearLayout bottomLayout;
    TextView userLabel;
    Button userButton;
    Button uploadButton;
    Button downloadButton;
    Button shareButton;
    RadioGroup sourceGroup;
    RadioButton localRadio;
    RadioButton companyRadio;
    /**
     * Parallel arrays built in onCreate: slot 0 is the signed-in user, and the other slots are
     * friends, each shown as "id[nick]".
     */
    String[] userNames;
    Long[] userIds;
    /**
     * Read from the extras. It picks the company or personal native client for every call, skips
     * the quota checks and decides whether an attachment socket is opened.
     */
    boolean isCompany = false;
    /**
     * Rows that back the local adapter, in order: the header row (code -1), the count row (code
     * -101), then the local attachment rows. cloudItems has the same layout with -102.
     */
    ArrayList localItems = new ArrayList();
    ItemListAdapter4 localAdapter = null;
    ArrayList cloudItems = new ArrayList();
    ItemListAdapter4 cloudAdapter = null;
    String headerTitle = "";
    /**
     * One TreeNode per local attachment, whose userData is a VcMapSignAttachment. cloudAttachments
     * holds VcUserObjAtta entries in the same way, and both lists keep the tick state that
     * countSelected reads.
     */
    ArrayList localAttachments = new ArrayList();
    ArrayList cloudAttachments = new ArrayList();
    /**
     * Position in uploadList or downloadList of the attachment now being handled. It only moves
     * forward, once an item is finished, already present or skipped.
     */
    int uploadIndex = 0;
    int downloadIndex = 0;
    ArrayList uploadList = new ArrayList();
    ArrayList downloadList = new ArrayList();
    /**
     * Null while a limit request is outstanding. startUpload, startDownload and delete refuse to
     * run until the limit reply in onResult sets it again.
     */
    VcSrvObjLimit serverLimit = null;
    /**
     * Set to operationUpload or operationDownload when a run starts. finishOperation uses it to
     * decide which side to reload, and updateProgress shows nothing while it is 0.
     */
    int operation = 0;
    /**
     * 0 selects the user's own space and any other value is a friend id from userIds. Every server
     * request passes it.
     */
    long userId = 0L;
    /**
     * Bit mask read by updateButtons: bit 8 enables delete, bit 4 upload and bit 1 download.
     */
    int shareFlags = 0;
    /**
     * Native handle created in onCreate only in personal mode and freed in onDestroy. It stays 0
     * in company mode.
     */
    long attaSocket = 0L;
    /**
     * Taken from the extras. A value of 1 starts a download and 2 starts an upload once the cloud
     * list reply arrives. startUpload, startDownload and the share button clear it, so it fires at
     * most once.
     */
    int pendingAction = 0;
    /**
     * Sum of the sizes of items already finished or skipped in this run. updateProgress adds the
     * handled bytes of the current item to get the overall share of totalBytes.
     */
    long transferredBytes = 0L;
    long totalBytes = 0L;
    /**
     * Becomes 1 when the user picks the third choice in the skip dialog. After that, later
     * skippable upload errors are passed over without asking.
     */
    int skipAllFlag = 0;
    boolean showLocal = true;
    int selectedUser = 0;
    /**
     * idleScroll, scrollCount and lastIdleScrollCount let onTick tell whether either list moved
     * since it last went idle.
     */
    boolean idleScroll = false;
    int scrollCount = 0;
    int lastIdleScrollCount = 0;
    int timerTicks = 0;
    /**
     * Both timers call onTick, which tells them apart by the sender.
     */
    Timer2 pollTimer = new Timer2(this);
    Timer2 progressTimer = new Timer2(this);
    /**
     * Non-null while a transfer dialog is open. continueUpload, continueDownload, finishOperation
     * and updateProgress do nothing without it, so closing the dialog stops the request chain.
     */
    CustomAlertDialog progressDialog = null;
    /**
     * Set by finishOperation, so that closing the dialog after a finished run does not reload the
     * lists a second time.
     */
    boolean progressDone = false;

    /**
     * Maps a status code to the adapter's styleOverride: 1 gives 12, 2 gives 11, 3 (statusAdded)
     * gives 13, and 0 or any other code gives 0.
     */
    int styleFor(int sortCode)
    {
        if (sortCode == 0) return 0;
        if (sortCode == 1) return 12;
        if (sortCode == 2) return 11;
        if (sortCode == 3) return 13;
        return 0;
    }
    
/**
 * The header codes equal the codes of the count rows that refreshList inserts, and
 * insertBeforeHeader uses them as anchors.
 */
final public int operationDownload = 2;
final public int operationUpload = 1;
final public int headerLocalCode = -101;
final public int headerCloudCode = -102;

    /**
     * Callers treat a result of 0 as "act on every row". For example, two ticked rows out of five
     * give 2, and only those two are used.
     */
    int countSelected(ArrayList items)
    {
        int count = 0;
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
        {
            TreeNode item = (TreeNode)iterator.next();
            if (item.selected) ++count;
        }
        return count;
    }

    /**
     * Returns true whether or not extras exist. With no extras, isCompany stays false and
     * pendingAction stays 0.
     */
    boolean loadExtras()
    {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return true;
        isCompany = extras.getBoolean("bCompany");
        pendingAction = extras.getInt("iSyncAtta");
        return true;
    }

    void initTexts()
    {
        UiUtil.setTextIfChanged(titleView, LangUtil.translate("\u4e91\u7aef\u9644\u4ef6\u7ba1\u7406"));
        UiUtil.setTextIfChanged(deleteButton, LangUtil.translate("\u5220\u9664\u4e91\u7aef\u9644\u4ef6"));
        UiUtil.setTextIfChanged(uploadButton, LangUtil.translate("\u672c\u5730\u6dfb\u52a0\u5230\u4e91\u7aef"));
        UiUtil.setTextIfChanged(downloadButton, LangUtil.translate("\u4e91\u7aef\u6dfb\u52a0\u5230\u672c\u5730"));
        UiUtil.setTextIfChanged(shareButton, LangUtil.translate("\u5206\u4eab\u8bbe\u7f6e"));
        UiUtil.setTextIfChanged(userButton, LangUtil.translate("\u7528\u6237"));
        UiUtil.setTextIfChanged(localRadio, LangUtil.translate("\u672c\u5730\u9644\u4ef6"));
        UiUtil.setTextIfChanged(companyRadio, LangUtil.translate("\u4f01\u4e1a\u9644\u4ef6"));
        UiUtil.setTextIfChanged(userLabel, LangUtil.translate("\u7528\u6237"));
    }

    // 0: same entry exists locally, 1: same id but different name, 2: not found locally
    public int localStatusOf(VcUserObjAtta serverEntry)
    {
        Iterator iterator = localAttachments.iterator();
        while (iterator.hasNext())
        {
            TreeNode listItem = (TreeNode)iterator.next();
            VcMapSignAttachment localEntry = (VcMapSignAttachment)listItem.userData;
            if (localEntry.idAtta != serverEntry.idAtta) continue;
            boolean sameEntry = Arrays.equals(localEntry.strName, serverEntry.strName) && Arrays.equals(localEntry.strExtTypeName, serverEntry.strExtName);
            if (sameEntry) return 0;
            return 1;
        }
        return 2;
    }

    // 0: same entry exists in the cloud, 1: same id but different name, 2: not found in the cloud
    public int cloudStatusOf(VcMapSignAttachment localEntry)
    {
        Iterator iterator = cloudAttachments.iterator();
        while (iterator.hasNext())
        {
            TreeNode listItem = (TreeNode)iterator.next();
            VcUserObjAtta serverEntry = (VcUserObjAtta)listItem.userData;
            if (localEntry.idAtta != serverEntry.idAtta) continue;
            boolean sameEntry = Arrays.equals(localEntry.strName, serverEntry.strName) && Arrays.equals(localEntry.strExtTypeName, serverEntry.strExtName);
            if (sameEntry) return 0;
            return 1;
        }
        return 2;
    }

    /**
     * Rebuilds the local list from the database with fresh TreeNode objects, so any ticks on local
     * rows are lost. A null result leaves the list empty. Code 2 marks a local row.
     */
    void reloadLocalItems()
    {
        localAttachments.clear();
        VcMapSignAttachment[] rows = JNIOMapSrv.DbGetMapSaList(0, 0, false, -1, false, null, null, null);
        if (rows == null) return;
        int count = rows.length;
        int i1 = 0;
        while (i1 < count)
        {
            VcMapSignAttachment entry = rows[i1];
            String label = describeLocal(entry);
            TreeNode item = new TreeNode(label, 2);
            // Every attachment row gets this same index value, here and in addToCloud, addToLocal
            // and the cloud list handler.
            item.index = 131072;
            item.userData = entry;
            localAttachments.add(item);
            ++i1;
        }
    }

    /**
     * Clears pendingAction first, so a later cloud list reply cannot restart an upload. Nothing is
     * sent until the user confirms.
     */
    public void startUpload()
    {
        pendingAction = 0;
        if (serverLimit == null)
        {
            oFun.showMessage(this, LangUtil.translate("\u6b63\u5728\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u4fe1\u606f,\u8bf7\u7a0d\u5019 ..."));
            return;
        }
        if (!checkLimit()) return;
        if (localAttachments.isEmpty())
        {
            oFun.showMessage(this, LangUtil.translate("\u6ca1\u6709\u53ef\u540c\u6b65\u7684\u9644\u4ef6"));
            return;
        }
        int selected = countSelected(localAttachments);
        // The lambda captures the tick count from when the dialog opened, but filterSelected reads
        // the ticks at confirm time. If every ticked row is unticked before confirming, uploadList
        // ends up empty and a generic error is shown.
        DialogInterface.OnClickListener onConfirm = (dlg, which) -> {
            filterSelected(selected != 0, localAttachments, uploadList);
            if (uploadList.size() == 0)
            {
                oFun.showMessage(CloudAttaMgrActivity.this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                return;
            }
            transferredBytes = 0L;
            totalBytes = 0L;
            Iterator it = uploadList.iterator();
            while (it.hasNext())
            {
                TreeNode row = (TreeNode)it.next();
                VcMapSignAttachment entry = (VcMapSignAttachment)row.userData;
                // totalBytes is the sum over the whole run, and it is the denominator of the
                // overall percentage in updateProgress.
                totalBytes += entry.nDataLen;
            }
            operation = operationUpload;
            uploadIndex = 0;
            // The dialog has to exist before continueUpload, which returns at once without it.
            showProgress(LangUtil.translate("\u672c\u5730\u6dfb\u52a0\u5230\u4e91\u7aef"));
            // Set before continueUpload, because that call can reach finishOperation at once,
            // which clears the flag again.
            aldadorMapActivity.syncRunning = true;
            continueUpload();
            aldadorMapActivity map = ActivityHolder.mainActivity;
            if (map != null) map.postHandlerMessage(707);
        };
        if (selected == 0) oFun.showConfirm(this, null, LangUtil.translate("\u786e\u5b9a\u8981\u4e0a\u4f20\u6240\u6709\u672c\u5730\u9644\u4ef6\u5417\uff1f"), onConfirm);
        else oFun.showConfirm(this, null, LangUtil.translate("\u786e\u5b9a\u8981\u4e0a\u4f20\u9009\u4e2d\u7684\u672c\u5730\u9644\u4ef6\u5417\uff1f"), onConfirm);
    }

    /**
     * Runs after the server confirms the metadata of an uploaded item. It copies id, name,
     * extension and length into a new cloud entry and marks the row statusAdded until the next
     * refreshList recomputes its status.
     */
    void addToCloud(VcMapSignAttachment localEntry)
    {
        VcUserObjAtta serverEntry = new VcUserObjAtta();
        serverEntry.idAtta = localEntry.idAtta;
        serverEntry.strName = localEntry.strName;
        serverEntry.strExtName = localEntry.strExtTypeName;
        serverEntry.nDataLen = localEntry.nDataLen;
        String label = describeCloud(serverEntry);
        TreeNode item = new TreeNode(label, 3);
        item.index = 131072;
        item.userData = serverEntry;
        item.sortOrder = statusAdded;
        item.styleOverride = styleFor(statusAdded);
        cloudAttachments.add(item);
        // Example: cloudItems [header, count, A, B] becomes [header, new, count, A, B], so the new
        // row is visible without rebuilding the list.
        insertBeforeHeader(item);
    }

    /**
     * Code 2 rows go into localItems ahead of the -101 row and code 3 rows into cloudItems ahead
     * of the -102 row. Other codes are ignored, and if the anchor row is absent because the list
     * was never built, nothing is inserted.
     */
    void insertBeforeHeader(TreeNode item)
    {
        int headerCode;
        if (item.code == 2) headerCode = headerLocalCode;
        else
        {
            if (item.code != 3) return;
            headerCode = headerCloudCode;
        }
        ArrayList rows = (item.code == 2) ? localItems : cloudItems;
        int count = rows.size();
        int i2 = 0;
        while (i2 < count)
        {
            TreeNode row = (TreeNode)rows.get(i2);
            if (row.code == headerCode) { rows.add(i2, item); return; }
            ++i2;
        }
    }

    /**
     * Runs after a downloaded file is saved. The row is provisional, since finishOperation reloads
     * the local list from the database when the run ends.
     */
    void addToLocal(VcUserObjAtta serverEntry)
    {
        VcMapSignAttachment localEntry = new VcMapSignAttachment();
        localEntry.idAtta = serverEntry.idAtta;
        localEntry.strName = serverEntry.strName;
        localEntry.strExtTypeName = serverEntry.strExtName;
        localEntry.nDataLen = serverEntry.nDataLen;
        String label = describeLocal(localEntry);
        TreeNode item = new TreeNode(label, 2);
        item.index = 131072;
        item.userData = localEntry;
        item.sortOrder = statusAdded;
        item.styleOverride = styleFor(statusAdded);
        localAttachments.add(item);
        insertBeforeHeader(item);
    }

    /**
     * Only the dialog's own button handler passes true. The skip dialog in continueUpload passes
     * false, so FreeObjAttaData is not called while the upload may still resume.
     */
    void closeProgress(boolean releaseNative)
    {
        if (progressDialog != null)
        {
            oFun.setActiveFlag(AppSettings.syncFlag, false);
            progressTimer.stop();
            progressDialog.dismiss();
            progressDialog = null;
            if (releaseNative) JNIOmClient.FreeObjAttaData(isCompany);
        }
    }

    /**
     * Items whose id already exists locally need no network: they are renamed if name, extension
     * or modify time differ, and counted as done. The first item missing locally is requested and
     * the method returns; the reply in onResult advances downloadIndex and calls back here.
     * Example: [A local, B missing] counts A, requests B and returns, and after B's reply the
     * index is 2 and the run finishes.
     */
    void continueDownload()
    {
        if (progressDialog == null) return;
        int total = downloadList.size();
        if (downloadIndex < total)
        {
            label1:
            while (downloadIndex < total)
            {
                VcUserObjAtta serverEntry = (VcUserObjAtta)((TreeNode)downloadList.get(downloadIndex)).userData;
                Iterator it = localAttachments.iterator();
                while (it.hasNext())
                {
                    TreeNode row = (TreeNode)it.next();
                    VcMapSignAttachment localEntry = (VcMapSignAttachment)row.userData;
                    if (localEntry.idAtta != serverEntry.idAtta) continue;
                    // already present locally: only update name and time if they differ
                    boolean sameEntry = Arrays.equals(localEntry.strName, serverEntry.strName) && Arrays.equals(localEntry.strExtTypeName, serverEntry.strExtName) && localEntry.tModify == serverEntry.tmModify;
                    if (!sameEntry) renameLocal(serverEntry, row);
                    transferredBytes += serverEntry.nDataLen;
                    downloadIndex += 1;
                    continue label1;
                }
                // A nonzero result means the request was not sent, so the run ends with the native
                // error text and no reply is awaited.
                int ret = JNIOmClient.SendGetObjAttaData(serverEntry.idAtta, 0, isCompany, attaSocket);
                if (ret != 0)
                {
                    String err = JNIOCommon.GetSendObjAttaDataErrInfo(ret, serverEntry.idAtta);
                    finishOperation(err);
                }
                return;
            }
        }
        // Reached when no item was left to request, including when every remaining item was
        // already local.
        boolean done = downloadIndex >= total;
        if (done) finishOperation(null);
    }

    /**
     * Returns true only when every item was handled and finishOperation was called. Otherwise a
     * request is in flight, a dialog is waiting, or the run already ended with an error. Three
     * cases per item: an identical cloud entry is counted as done, a same-id entry with different
     * metadata gets a metadata update, and an entry missing from the cloud gets its data sent over
     * attaSocket.
     */
    boolean continueUpload()
    {
        if (progressDialog == null) return false;
        int total = uploadList.size();
        String err = null;
        while (uploadIndex < total)
        {
            VcMapSignAttachment localEntry = (VcMapSignAttachment)((TreeNode)uploadList.get(uploadIndex)).userData;
            Iterator it = cloudAttachments.iterator();
            // 0: not in the cloud, 1: identical in the cloud, 2: metadata update sent
            int outcome = 0;
            while (it.hasNext())
            {
                TreeNode row = (TreeNode)it.next();
                VcUserObjAtta serverEntry = (VcUserObjAtta)row.userData;
                if (localEntry.idAtta != serverEntry.idAtta) continue;
                boolean sameEntry = Arrays.equals(localEntry.strName, serverEntry.strName) && Arrays.equals(localEntry.strExtTypeName, serverEntry.strExtName) && localEntry.tModify == serverEntry.tmModify;
                if (sameEntry) outcome = 1;
                else
                {
                    // Sends only the metadata for this item. The loop then stops to wait for its
                    // reply, which onResult turns into the next step.
                    sendUploadAttachment();
                    outcome = 2;
                }
                break;
            }
            if (outcome == 1)
            {
                transferredBytes += localEntry.nDataLen;
                uploadIndex = uploadIndex + 1;
                continue;
            }
            if (outcome != 0) break;
            // A result of 0 means the data request was sent, so the loop breaks and waits for the
            // transfer reply.
            int ret = JNIOmClient.SendSetObjAttaData(localEntry.idAtta, 0, isCompany, attaSocket);
            if (ret == 0) break;
            err = JNIOCommon.GetSendObjAttaDataErrInfo(ret, localEntry.idAtta);
            // Only -4 and -5 can be skipped. Any other failure ends the run with its error text.
            if (ret != -4 && ret != -5)
            {
                finishOperation(err);
                break;
            }
            // skippable error: ask the user unless "don't ask again" was chosen
            if (skipAllFlag == 0)
            {
                closeProgress(false);
                DialogInterface.OnClickListener onSkip = (dlg, which) -> {
                    showProgress(LangUtil.translate("\u672c\u5730\u6dfb\u52a0\u5230\u4e91\u7aef"));
                    uploadIndex = uploadIndex + 1;
                    transferredBytes += localEntry.nDataLen;
                    if (!continueUpload() && uploadIndex >= total)
                    {
                        finishOperation(LangUtil.translate("\u9519\u8bef"));
                        operation = 0;
                    }
                };
                DialogInterface.OnClickListener onStop = (dlg, which) -> {
                    showProgress(LangUtil.translate("\u672c\u5730\u6dfb\u52a0\u5230\u4e91\u7aef"));
                    finishOperation(LangUtil.translate("\u9519\u8bef"));
                    operation = 0;
                };
                DialogInterface.OnClickListener onSkipAll = (dlg, which) -> {
                    skipAllFlag = 1;
                    showProgress(LangUtil.translate("\u672c\u5730\u6dfb\u52a0\u5230\u4e91\u7aef"));
                    uploadIndex = uploadIndex + 1;
                    transferredBytes += localEntry.nDataLen;
                    if (!continueUpload() && uploadIndex >= total)
                    {
                        finishOperation(LangUtil.translate("\u9519\u8bef"));
                        operation = 0;
                    }
                };
                oFun.showThreeChoiceDialog(this, LangUtil.translate("\u63d0\u793a"), err, onSkip, LangUtil.translate("\u8df3\u8fc7"), onSkipAll, LangUtil.translate("\u4e0d\u518d\u63d0\u793a"), onStop, LangUtil.translate("\u7ed3\u675f"));
                return false;
            }
            if (skipAllFlag != 1) break;
            transferredBytes += localEntry.nDataLen;
            uploadIndex = uploadIndex + 1;
        }
        // err still holds the last skipped error, so a run that ends after silent skips reports
        // it. Example: A fails with -4 while skipAllFlag is 1 and B is identical in the cloud; the
        // loop ends with err set, and the dialog shows an error instead of the done text.
        boolean done = uploadIndex >= total;
        if (done)
        {
            finishOperation(err);
            operation = 0;
        }
        return done;
    }

    /**
     * Builds the cloud metadata for the current upload item, including its modify time, and sends
     * it for userId. It is used both for a metadata-only update and after a data transfer has
     * finished.
     */
    void sendUploadAttachment()
    {
        int total = uploadList.size();
        if (uploadIndex >= total)
        {
            finishOperation(LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
            return;
        }
        VcMapSignAttachment localEntry = (VcMapSignAttachment)((TreeNode)uploadList.get(uploadIndex)).userData;
        VcUserObjAtta serverEntry = new VcUserObjAtta();
        serverEntry.idAtta = localEntry.idAtta;
        serverEntry.nDataLen = localEntry.nDataLen;
        serverEntry.tmModify = localEntry.tModify;
        serverEntry.strName = localEntry.strName;
        serverEntry.strExtName = localEntry.strExtTypeName;
        JNIOmClient.SendSetUserObjAttaData(serverEntry, userId, isCompany);
    }

    /**
     * Example: shareFlags 13 is 8+4+1, so delete, upload and download are all enabled once the
     * list is loaded. Share is enabled only in the user's own space. Passing false disables all
     * four, and callers do this before each server request.
     */
    void updateButtons(boolean serverListLoaded)
    {

        UiUtil.setEnabledIfChanged(deleteButton, serverListLoaded && ( (shareFlags & 8) != 0 ));

        UiUtil.setEnabledIfChanged(uploadButton, serverListLoaded && ( (shareFlags & 4) != 0 ));

        UiUtil.setEnabledIfChanged(downloadButton, serverListLoaded && ( (shareFlags & 1) != 0 ));

        UiUtil.setEnabledIfChanged(shareButton, serverListLoaded && (userId == 0L));
    }

    /**
     * Clears target first. When onlyChecked is false, every source row is copied. The same
     * TreeNode objects end up in both lists.
     */
    void filterSelected(boolean onlyChecked, ArrayList source, ArrayList target)
    {
        target.clear();
        Iterator iterator = source.iterator();
        while (iterator.hasNext())
        {
            TreeNode listItem = (TreeNode)iterator.next();
            boolean pick = listItem.selected || !onlyChecked;
            if (pick) target.add(listItem);
        }
    }

    /**
     * Rebuilds only the side being shown. Each attachment's status is computed afresh against the
     * other side, so a statusAdded mark is replaced here. Example: a local item absent from the
     * cloud gets status 2 and style 11, while an identical one gets 0 and 0.
     */
    public void refreshList()
    {
        if (showLocal)
        {
            localItems.clear();
            TreeNode headerItem = new TreeNode(headerTitle, -1);
            localItems.add(headerItem);
            // The count row is built from the current list size, so it goes stale once a transfer
            // has added rows without a rebuild.
            String titleTemplate = LangUtil.translateWithLong("\u672c\u5730\u9644\u4ef6\u5171%1\u9879", localAttachments.size());
            String title = LangUtil.fillPlaceholders(titleTemplate, localAttachments.size());
            TreeNode titleItem = new TreeNode(title, -101);
            localItems.add(titleItem);
            Iterator iterator = localAttachments.iterator();
            while (iterator.hasNext())
            {
                TreeNode listItem = (TreeNode)iterator.next();
                int mapped = cloudStatusOf((VcMapSignAttachment)listItem.userData);
                listItem.sortOrder = mapped;
                listItem.styleOverride = styleFor(mapped);
                localItems.add(listItem);
            }
            localAdapter.notifyDataSetChanged();
            return;
        }
        cloudItems.clear();
        TreeNode headerItem = new TreeNode(headerTitle, -1);
        cloudItems.add(headerItem);
        String titleTemplate = LangUtil.translateWithLong("\u4e91\u7aef\u9644\u4ef6\u5171%1\u9879", cloudAttachments.size());
        String title = LangUtil.fillPlaceholders(titleTemplate, cloudAttachments.size());
        TreeNode titleItem = new TreeNode(title, -102);
        cloudItems.add(titleItem);
        Iterator iterator = cloudAttachments.iterator();
        while (iterator.hasNext())
        {
            TreeNode listItem = (TreeNode)iterator.next();
            int mapped = localStatusOf((VcUserObjAtta)listItem.userData);
            listItem.sortOrder = mapped;
            listItem.styleOverride = styleFor(mapped);
            cloudItems.add(listItem);
        }
        cloudAdapter.notifyDataSetChanged();
    }

    /**
     * Ends a run, clears the sync flag even when no dialog is open, and leaves the dialog open
     * showing a final message with a close button.
     */
    void finishOperation(String maybeError)
    {
        aldadorMapActivity.syncRunning = false;
        if (progressDialog == null) return;
        String displayText;
        if (maybeError != null)
        {
            String backupErr;
            String unknownErr = LangUtil.translate("\u672a\u77e5\u9519\u8bef");
            String backupHint = LangUtil.format("%s[-10]", unknownErr);
            // Compares the whole formatted text, so it matches only when the error is exactly the
            // unknown-error label followed by "[-10]". That case is swapped for a longer
            // translated explanation.
            if (maybeError.equals(backupHint))
            {
                backupErr = LangUtil.translate("\u90e8\u5206\u9644\u4ef6\u6587\u4ef6\u5df2\u88ab\u5220\u9664\uff0c\u8bf7\u5230\u6807\u7b7e\u9644\u4ef6\u5e93\u7ba1\u7406\u4e2d\u5220\u9664\u4e0d\u5b58\u5728\u7684\u9644\u4ef6\u5bf9\u8c61");
            }
            else
            {
                backupErr = maybeError;
            }
            String errLabel = LangUtil.translate("\u9519\u8bef");
            displayText = LangUtil.format("%s: %s", errLabel, backupErr);
        }
        else
        {
            displayText = LangUtil.translate("\u5b8c\u6210");
        }
        // Stopped before the message is set, so the next tick of updateProgress cannot overwrite
        // the final text.
        progressTimer.stop();
        // After an upload, asking for the limit again also reloads the cloud list through the
        // limit reply. After a download, the local rows are reloaded from the database.
        if (operation == operationUpload)
        {
            updateButtons(false);
            serverLimit = null;
            JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
        }
        else
        {
            reloadLocalItems();
            refreshList();
        }
        progressDone = true;
        progressDialog.setPositiveText(LangUtil.translate("\u5173\u95ed"));
        progressDialog.setMessage(displayText);
        progressDialog.refresh();
        aldadorMapActivity.syncRunning = false;
        aldadorMapActivity map = ActivityHolder.mainActivity;
        if (map != null) map.postHandlerMessage(707);
    }

    /**
     * Does nothing if a dialog already exists. The skip handlers call it after closeProgress to
     * open a fresh one. If the dialog is dismissed before the run finishes, the handler still
     * reloads the affected side as finishOperation would, though the unfinished request chain then
     * stops.
     */
    void showProgress(String title)
    {
        if (progressDialog != null) return;
        oFun.setActiveFlag(AppSettings.syncFlag, true);
        DialogInterface.OnClickListener dismissHandler = (dlg, which) -> {
            closeProgress(true);
            if (progressDone) return;
            if (operation == operationUpload)
            {
                updateButtons(false);
                serverLimit = null;
                JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
            }
            else
            {
                reloadLocalItems();
                refreshList();
            }
        };
        progressDone = false;
        String cancelText = LangUtil.translate("\u53d6\u6d88");
        String progressPrefix = LangUtil.format("%s ... ", LangUtil.translate("\u6b63\u5728\u540c\u6b65"));
        progressDialog = oFun.showProgressDialog(this, title, progressPrefix, dismissHandler, cancelText);
        progressTimer.start(500L, 500L);
    }

    /**
     * Reads the native state of the attachment now in flight and skips the redraw when there is
     * none or no run is active. Example: totalBytes 1000, transferredBytes 400 and the current
     * file at 100 of 200 bytes give a file percentage of 50.00% and a total of 50.00%.
     */
    void updateProgress()
    {
        if (progressDialog == null) return;
        VcSrvObjAtta current = JNIOmClient.GetSrvObjAtta(isCompany, attaSocket);
        if (current == null || current.idAtta == 0L) return;
        if (operation == 0) return;
        String fileName;
        String percentText = "";
        String headline;
        int fileEntry;
        int total;
        if (operation == operationUpload)
        {
            VcMapSignAttachment localEntry = (VcMapSignAttachment)((TreeNode)uploadList.get(uploadIndex)).userData;
            byte[] fullNameBytes = JNIOCommon.GetFullExtName(localEntry.strName, localEntry.strExtTypeName);
            fileName = DataUtils.bytesToString(fullNameBytes);
            headline = LangUtil.translate("\u6b63\u5728\u4e0a\u4f20");
            // The count shows the zero-based index, which equals the number of items already
            // passed.
            fileEntry = uploadIndex;
            total = uploadList.size();
        }
        else
        {
            if (downloadIndex >= downloadList.size()) return;
            VcUserObjAtta serverEntry = (VcUserObjAtta)((TreeNode)downloadList.get(downloadIndex)).userData;
            byte[] fullNameBytes = JNIOCommon.GetFullExtName(serverEntry.strName, serverEntry.strExtName);
            fileName = DataUtils.bytesToString(fullNameBytes);
            headline = LangUtil.translate("\u6b63\u5728\u4e0b\u8f7d");
            fileEntry = downloadIndex;
            total = downloadList.size();
        }
        if (!fileName.isEmpty())
        {
            String nameLabel = LangUtil.translate("\u540d\u79f0");
            fileName = LangUtil.format("%s: %s ", nameLabel, fileName);
        }
        int size = current.nDataLen;
        String percentPattern = "[%.2f%%]";
        // A size of 0 leaves the file percentage empty instead of dividing by zero.
        if (size > 0)
        {
            double ratio = current.nDealLen * 100.0 / size;
            percentText = LangUtil.format(percentPattern, ratio);
        }
        if (totalBytes > 0L)
        {
            long totalProcessed = transferredBytes + current.nDealLen;
            String totalLabel = LangUtil.translate("\u603b\u8fdb\u5ea6");
            String totalSize = JNIOCommon.hfmtbytes(totalProcessed);
            String totalExpect = JNIOCommon.hfmtbytes(totalBytes);
            double totalPct = totalProcessed * 100.0 / totalBytes;
            String countLabel = LangUtil.translate("\u6570\u91cf");
            String totalPart = LangUtil.format(", %s: %s/%s[%.2f%%] ,%s: %d/%d", totalLabel, totalSize, totalExpect, totalPct, countLabel, fileEntry, total);
            headline += totalPart;
        }
        String idLabel = LangUtil.translate("\u9644\u4ef6ID");
        headline += LangUtil.format("\n%s: %d", idLabel, current.idAtta);
        String sizeLabel = LangUtil.translate("\u5927\u5c0f");
        String handledSize = JNIOCommon.hfmtbytes(current.nDealLen);
        String fullSize = JNIOCommon.hfmtbytes(current.nDataLen);
        headline += LangUtil.format("\n%s: %s/%s", sizeLabel, handledSize, fullSize);
        headline += LangUtil.format(" %s", percentText);
        headline += LangUtil.format("\n%s", fileName);
        progressDialog.setMessage(headline);
        progressDialog.refresh();
    }

    /**
     * pollTimer ticks every 100 ms, so the check below runs about once a second.
     */
    @Override
    public void onTick(Timer2 sender)
    {
        if (sender == pollTimer)
        {
            ++timerTicks;
            // hide the fast scroll thumbs once scrolling has been idle for a while
            if (idleScroll && timerTicks % 10 == 0)
            {
                // If no onScroll arrived since the lists last went idle, the fast scroll thumbs
                // are hidden. Example: idle at scrollCount 57 and still 57 at tick 40 means both
                // thumbs are switched off.
                if (scrollCount == lastIdleScrollCount)
                {
                    if (localListView.isFastScrollEnabled())
                    {
                        localListView.setFastScrollEnabled(false);
                    }
                    if (cloudListView.isFastScrollEnabled())
                    {
                        cloudListView.setFastScrollEnabled(false);
                    }
                }
            }
        }
        else if (sender == progressTimer) updateProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative result means UiUtil already consumed this result.
        if (UiUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        UiUtil.getResultExtras(resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Visibility 0 and 8 are View.VISIBLE and View.GONE, so only one list is shown at a time.
        if (checkedId == ViewIds.radioLocal) showLocal = true;
        else if (checkedId == ViewIds.radioCompany) showLocal = false;
        UiUtil.setVisibilityIfChanged(localListView, showLocal ? 0 : 8);
        UiUtil.setVisibilityIfChanged(cloudListView, showLocal ? 8 : 0);
        boolean deleteEnabled = false;
        // Delete works on cloud rows only, so it stays disabled while the local side is shown.
        if (!showLocal)
        {
            if ((shareFlags & 8) != 0) deleteEnabled = true;
        }
        UiUtil.setButtonEnabled(deleteButton, deleteEnabled);
        refreshList();
    }

    @Override
    public void onClick(View view)
    {
        if (view == backButton)
        {
            finish();
            return;
        }
        // Sends the ids of the ticked cloud rows, or of every cloud row when none is ticked, after
        // confirmation. Buttons are disabled until a later limit and list round re-enables them.
        if (view == deleteButton)
        {
            if (serverLimit == null)
            {
                oFun.showAlert(this, null, LangUtil.translate("\u6b63\u5728\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u4fe1\u606f,\u8bf7\u7a0d\u5019 ..."));
                return;
            }
            if (cloudAttachments.isEmpty())
            {
                oFun.showMessage(this, LangUtil.translate("\u4e91\u7aef\u6ca1\u6709\u4efb\u4f55\u9644\u4ef6"));
                return;
            }
            int selected = countSelected(cloudAttachments);
            DialogInterface.OnClickListener onConfirm = (dlg, which) -> {
                ArrayList targets = new ArrayList();
                filterSelected(selected != 0, cloudAttachments, targets);
                int total = targets.size();
                if (total <= 0)
                {
                    oFun.showMessage(CloudAttaMgrActivity.this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                    return;
                }
                long[] ids = new long[total];
                int idx = 0;
                while (idx < total)
                {
                    TreeNode item = (TreeNode)targets.get(idx);
                    ids[idx] = ((VcUserObjAtta)item.userData).idAtta;
                    idx += 1;
                }
                updateButtons(false);
                JNIOmClient.SendDelUserObjAttaData(ids, userId, isCompany);
            };
            if (selected == 0) oFun.showConfirm(this, null, LangUtil.translate("\u786e\u5b9a\u8981\u5220\u9664\u6240\u6709\u4e91\u7aef\u9644\u4ef6\u5417\uff1f"), onConfirm);
            else oFun.showConfirm(this, null, LangUtil.translate("\u786e\u5b9a\u8981\u5220\u9664\u9009\u4e2d\u7684\u4e91\u7aef\u9644\u4ef6\u5417\uff1f"), onConfirm);
            return;
        }
        if (view == uploadButton)
        {
            startUpload();
            return;
        }
        if (view == downloadButton)
        {
            startDownload();
            return;
        }
        if (view == shareButton)
        {
            pendingAction = 0;
            // The share settings screen opens only when oFun.checkVip returns true, and it
            // receives the same bCompany flag.
            boolean vipOk = oFun.checkVip(this, LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), LangUtil.translate("\u9644\u4ef6\u5206\u4eab")), 1);
            if (vipOk)
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("bCompany", isCompany);
                UiUtil.startActivityForDefaultResult(this, CloudAttaShareSetActivity.class, bundle);
            }
            return;
        }
        if (view == userButton)
        {
            DialogInterface.OnClickListener onSelect = (dlg, which) -> {
                selectedUser = which;
                UiUtil.setTextIfChanged(userButton, userNames[which]);
                // Index 0 maps to 0 and not to userIds[0], which is the user's own id. 0 is the
                // value that updateButtons and the limit reply treat as the own space.
                if (which == 0) userId = 0L;
                else userId = userIds[selectedUser].longValue();
                headerTitle = "";
                // The old user's cloud rows are dropped at once, so they cannot be acted on while
                // the new list is loading.
                cloudAttachments.clear();
                refreshList();
                updateButtons(false);
                serverLimit = null;
                JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
                dlg.dismiss();
            };
            oFun.showSingleChoiceDialog(this, userNames, LangUtil.translate("\u7528\u6237"), 17, selectedUser, onSelect, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Callbacks are registered before the first limit request so its reply is delivered. The local
     * rows are loaded before sourceGroup.check, whose change listener calls refreshList and so
     * shows them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!loadExtras())
        {
            finish();
            return;
        }
        setContentView(ResourceIds3.resLy);
        titleView = (TextView)findViewById(ViewIds.titleText);
        backButton = (Button)findViewById(ViewIds.btnBack);
        deleteButton = (Button)findViewById(ViewIds.btnDelete);
        localListView = (ListView)findViewById(ViewIds.listLocal);
        cloudListView = (ListView)findViewById(ViewIds.listCloud);
        bottomLayout = (LinearLayout)findViewById(ViewIds.layoutBottom);
        userLabel = (TextView)findViewById(ViewIds.textUser);
        userButton = (Button)findViewById(ViewIds.btnUser);
        uploadButton = (Button)findViewById(ViewIds.btnUpload);
        downloadButton = (Button)findViewById(ViewIds.btnDownload);
        shareButton = (Button)findViewById(ViewIds.btnShare);
        sourceGroup = (RadioGroup)findViewById(ViewIds.radioGroupSource);
        localRadio = (RadioButton)findViewById(ViewIds.radioLocal);
        companyRadio = (RadioButton)findViewById(ViewIds.radioCompany);
        initTexts();
        UiUtil.setVisibilityIfChanged(deleteButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        sourceGroup.setOnCheckedChangeListener(this);
        localListView.setOnItemClickListener(this);
        cloudListView.setOnItemClickListener(this);
        userButton.setOnClickListener(this);
        // Every scroll event bumps the shared scrollCount. State 0 (idle) snapshots it, and states
        // 1 and 2 (touch scroll, fling) show the fast scroll thumb again.
        AbsListView.OnScrollListener localListener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) { scrollCount += 1; }

            @Override
            public void onScrollStateChanged(AbsListView view, int stateState)
            {
                if (stateState == 0)
                { idleScroll = true; lastIdleScrollCount = scrollCount; }
                else
                {
                    if (stateState == 1 || stateState == 2)
                    {
                        idleScroll = false;
                        if (!localListView.isFastScrollEnabled()) localListView.setFastScrollEnabled(true);
                    }
                }
            }
        };
        localListView.setOnScrollListener(localListener);
        AbsListView.OnScrollListener cloudListener = new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) { scrollCount += 1; }

            @Override
            public void onScrollStateChanged(AbsListView view, int stateState)
            {
                if (stateState == 0)
                { idleScroll = true; lastIdleScrollCount = scrollCount; }
                else
                {
                    if (stateState == 1 || stateState == 2)
                    {
                        idleScroll = false;
                        if (!cloudListView.isFastScrollEnabled()) cloudListView.setFastScrollEnabled(true);
                    }
                }
            }
        };
        cloudListView.setOnScrollListener(cloudListener);
        UiUtil.setVisibilityIfChanged(uploadButton, View.VISIBLE);
        UiUtil.setVisibilityIfChanged(downloadButton, View.VISIBLE);
        uploadButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        localAdapter = new ItemListAdapter4(this, localItems);
        localListView.setAdapter(localAdapter);
        cloudAdapter = new ItemListAdapter4(this, cloudItems);
        cloudListView.setAdapter(cloudAdapter);
        OmCmdCallback.SetCmdCallbackExt(348, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(364, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(368, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(360, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(362, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(366, true, 0, this, isCompany);
        // Only personal mode opens the attachment socket. Callback 626 answers command 625 and
        // logs the socket in through LoginAttaServer in onResult, and 360 and 362 are also
        // registered on the socket.
        if (!isCompany)
        {
            attaSocket = JNIOMapLib.NewOmSocketAtta();
            OmCmdCallback.SetCmdCallbackExt(626, true, 0, this, isCompany);
            JNIOMapLib.SendCommand(625, 0, 0);
            OmCmdCallback.SetCmdCallbackOsaExt(362, true, 0, this, isCompany, attaSocket);
            OmCmdCallback.SetCmdCallbackOsaExt(360, true, 0, this, isCompany, attaSocket);
        }
        updateButtons(false);
        // The signed-in user comes first, and friends follow with any entry carrying the user's
        // own id skipped. Example: user 10 with friends 10 and 22 gives two entries, 10 and 22.
        ArrayList names = new ArrayList();
        ArrayList ids = new ArrayList();
        UserInfo user = JNIOmClient.GetUserInfo(isCompany);
        names.add(LangUtil.format("%d[%s]", user.id, DataUtils.bytesToString(user.strUser)));
        ids.add(user.id);
        FndList[] fndList = JNIOmClient.GetFndList(true, isCompany);
        if (fndList == null) fndList = new FndList[0];
        for (FndList entry : fndList)
        {
            if (user.id == entry.idFnd) continue;
            names.add(LangUtil.format("%d[%s]", entry.idFnd, DataUtils.bytesToString(entry.strNick)));
            ids.add(entry.idFnd);
        }
        userNames = (String[])names.toArray(new String[0]);
        userIds = (Long[])ids.toArray(new Long[0]);
        userId = 0L;
        UiUtil.setTextIfChanged(userButton, userNames[0]);
        // The limit reply starts the chain that loads the cloud list for userId 0, the user's own
        // space.
        JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
        updateButtons(false);
        reloadLocalItems();
        sourceGroup.check(localRadio.getId());
        pollTimer.start(100L, 100L);
    }

    /**
     * Unregisters the same codes registered in onCreate. The socket callbacks are removed before
     * the socket is freed, and the sync flag is cleared and the main activity notified even when
     * no transfer ran.
     */
    @Override
    protected void onDestroy()
    {
        JNIOmClient.FreeObjAttaData(isCompany);
        progressTimer.stop();
        pollTimer.stop();
        OmCmdCallback.SetCmdCallbackExt(348, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(364, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(368, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(360, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(362, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(366, false, 0, this, isCompany);
        if (!isCompany)
        {
            OmCmdCallback.SetCmdCallbackExt(626, false, 0, this, false);
            OmCmdCallback.SetCmdCallbackOsaExt(362, false, 0, this, isCompany, attaSocket);
            OmCmdCallback.SetCmdCallbackOsaExt(360, false, 0, this, isCompany, attaSocket);
            JNIOMapLib.FreeOmSocketAtta(attaSocket);
        }
        aldadorMapActivity.syncRunning = false;
        aldadorMapActivity map = ActivityHolder.mainActivity;
        if (map != null) map.postHandlerMessage(707);
        super.onDestroy();
    }

    /**
     * Toggles the tick on any row, header and count rows included. Those rows are not in the
     * attachment lists, so their ticks never reach countSelected or filterSelected.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        final TreeNode item = (parent == localListView) ? (TreeNode)localItems.get(position) : (TreeNode)cloudItems.get(position);
        if (item == null) return;
        LangUtil.trace(item.code);
        item.selected = !item.selected;
        if (showLocal) localAdapter.notifyDataSetChanged();
        else cloudAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on result.group, which is the code each handler was registered for.
     */
    @Override
    public void onResult(NativeHandle result)
    {
        int cmd = result.group;
        int reason = result.kind;
        int state = result.subKind;
        long dataType = result.nativePtr;
        int ext = result.slotCount;
        LangUtil.trace(cmd, reason, state, dataType, ext);
        if (cmd == 348)
        {
            // A nonzero state only shows an alert. serverLimit stays null, so transfers remain
            // blocked.
            if (state != 0)
            {
                String timeout = LangUtil.translate("\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u4fe1\u606f\u8d85\u65f6");
                oFun.showAlert(this, null, timeout);
                return;
            }
            VcSrvObjLimit limit = JNIODeco.decodeSrvObjLimit(dataType, ext);
            // reason < 0 means there is no usable limit. An empty limit replaces a failed decode,
            // shareFlags drops to 0 and the cloud list is not requested.
            if (reason < 0)
            {
                boolean emptyLimit = limit == null;
                if (emptyLimit) limit = new VcSrvObjLimit();
            }
            if (limit == null)
            {
                String unknown = LangUtil.translate("\u672a\u77e5\u9519\u8bef[%1]");
                String errTag = "decodeSrvObjLimit";
                String fallback = LangUtil.fillPlaceholders(unknown, errTag);
                oFun.showMessage(this, fallback);
                return;
            }
            String zh;
            if (reason < 0)
            {
                shareFlags = 0;
                String label = "\u597d\u53cb\u7684\u4e91\u7aef\u7a7a\u95f4\u6ca1\u6709\u8bbe\u7f6e\u5206\u4eab";
                zh = LangUtil.translate(label);
            }
            else
            {
                // The attachment byte count comes in two 32-bit halves: high 1 and low 5 give
                // 4294967301.
                long attaBytes = ((long)limit.nAttaLenHigh << 32) + limit.nAttaLenLow;
                int usedCount = limit.nRootCount + limit.nRecycleCount + limit.nAttaCount;
                long usedSize = limit.nRootLen + limit.nRecycleLen + attaBytes;
                if (userId > 0L)
                {
                    shareFlags = limit.iShareFlag;
                    String shareDesc = JNIOCommon.GetAttaSharePrivilegeTxt(shareFlags);
                    String quotaDesc = "";
                    if (!isCompany)
                    {
                        int leftCount = limit.nCountLimit - usedCount;
                        // nKByteLimit is in kilobytes. Example: 102400 KB minus 52428800 bytes
                        // used is 52428800 bytes, which divided by 1048576 gives 50.00.
                        double leftMegabytes = (limit.nKByteLimit * 1024L - usedSize) * 1.0 / 1048576.0;
                        String leftHalf = LangUtil.translateWithLong("%1\u4e2a\uff0c%2\u5146", leftCount);
                        String leftFill = LangUtil.fillPlaceholders(leftHalf, leftCount, LangUtil.format("%.2f", leftMegabytes));
                        String quotaTpl = LangUtil.translate("\u597d\u53cb\u7684\u4e91\u7aef\u7a7a\u95f4\u5269\u4f59\u7a7a\u95f4\u4e3a(%1)");
                        quotaDesc = LangUtil.fillPlaceholders(quotaTpl, leftFill);
                    }
                    String shareTpl = LangUtil.translate("\u597d\u53cb\u5206\u4eab\u6743\u9650");
                    zh = LangUtil.format("%s:%s\n%s", shareTpl, shareDesc, quotaDesc);
                }
                else
                {
                    // The own space gets 13, enabling delete, upload and download in
                    // updateButtons.
                    shareFlags = 13;
                    String usedPart = LangUtil.translateWithLong("%1\u4e2a\uff0c%2\u5146", usedCount);
                    String usedFill = LangUtil.fillPlaceholders(usedPart, usedCount, LangUtil.format("%.2f", usedSize * 1.0 / 1048576));
                    String rootPart = LangUtil.translateWithLong("%1\u4e2a\uff0c%2\u5146", limit.nRootCount);
                    String rootFill = LangUtil.fillPlaceholders(rootPart, limit.nRootCount, LangUtil.format("%.2f", limit.nRootLen * 1.0 / 1048576));
                    String recyclePart = LangUtil.translateWithLong("%1\u4e2a\uff0c%2\u5146", limit.nRecycleCount);
                    String recycleFill = LangUtil.fillPlaceholders(recyclePart, limit.nRecycleCount, LangUtil.format("%.2f", limit.nRecycleLen * 1.0 / 1048576));
                    String attaPart = LangUtil.translateWithLong("%1\u4e2a\uff0c%2\u5146", limit.nAttaCount);
                    String attaFill = LangUtil.fillPlaceholders(attaPart, limit.nAttaCount, LangUtil.format("%.2f", attaBytes * 1.0 / 1048576));
                    String leftCountTpl = LangUtil.translateWithLong("%1\u4e2a\uff0c%2\u5146", limit.nCountLimit - usedCount);
                    String leftFill = LangUtil.fillPlaceholders(leftCountTpl, limit.nCountLimit - usedCount, LangUtil.format("%.2f", (limit.nKByteLimit * 1024L - usedSize) * 1.0 / 1048576));
                    if (isCompany)
                    {
                        String unsetTxt = LangUtil.translate("\u4e0d\u9650\u5236");
                        leftFill = unsetTxt;
                    }
                    String mainTpl = LangUtil.translate("\u60a8\u7684\u4e91\u7aef\u7a7a\u95f4\u5df2\u4f7f\u7528(%1)\uff0c\u5176\u4e2d: \n1. \u6536\u85cf\u5939\u5360\u7528(%2)\n2. \u56de\u6536\u7ad9\u5360\u7528(%3)\n3. \u9644\u4ef6\u5e93\u5360\u7528(%4)\n\u60a8\u7684\u4e91\u7aef\u5269\u4f59\u7a7a\u95f4(%5)");
                    zh = LangUtil.fillPlaceholders(mainTpl, usedFill, rootFill, recycleFill, attaFill, leftFill);
                    if (!isCompany)
                    {
                        // Uses the same test as checkLimit, so the warning here appears exactly
                        // when transfers would be refused.
                        boolean overLimit = usedCount >= limit.nCountLimit || usedSize > limit.nKByteLimit * 1024L;
                        if (overLimit) zh += "\n" + LangUtil.translate("\u60a8\u7684\u4e91\u7aef\u7a7a\u95f4\u5df2\u8d85\u51fa\u9650\u5236\uff0c\u8bf7\u8fdb\u5165\u4e91\u7aef\u7ba1\u7406\u9875\u9762\u5220\u9664\u90e8\u4efd\u6570\u636e\u540e\u518d\u6267\u884c\u64cd\u4f5c\u3002");
                    }
                }
                updateButtons(false);
                // Buttons stay disabled until the list reply below enables them.
                JNIOmClient.SendGetUserObjAttaData(userId, isCompany);
            }
            headerTitle = zh;
            // Setting serverLimit is what unblocks startUpload, startDownload and delete.
            serverLimit = limit;
            refreshList();
            return;
        }
        if (cmd == 368)
        {
            // Code 368 only triggers a fresh limit request, which in turn reloads the cloud list.
            serverLimit = null;
            JNIOmClient.SendGetSrvObjLimit(userId, isCompany);
            return;
        }
        if (cmd == 364)
        {
            VcUserObjAtta[] listData = JNIODeco.decodeUserObjAttaArray(dataType, ext);
            // A failed decode is treated as an empty list, so the count row shows zero.
            if (listData == null) listData = new VcUserObjAtta[0];
            cloudAttachments.clear();
            for (VcUserObjAtta serverEntry : listData)
            {
                String detail = describeCloud(serverEntry);
                TreeNode cloudItem = new TreeNode(detail, 3);
                cloudItem.index = 131072;
                cloudItem.userData = serverEntry;
                cloudAttachments.add(cloudItem);
            }
            refreshList();
            updateButtons(true);
            // Runs the sync asked for in the extras once both the limit and the list are known.
            // startUpload and startDownload clear pendingAction, so it runs only once.
            if (pendingAction == 1) startDownload();
            else
            {
                if (pendingAction == 2) startUpload();
            }
            return;
        }
        boolean attaFlow = cmd == 360 || cmd == 362;
        if (attaFlow || cmd == 366)
        {
            VcSrvObjAtta serverAtta = JNIOmClient.GetSrvObjAtta(isCompany, attaSocket);
            if (serverAtta == null)
            {
                finishOperation(LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                return;
            }
            // With no dialog the run was cancelled, so late replies are ignored.
            if (progressDialog == null) return;
            if (cmd == 366)
            {
                // Code 366 answers a metadata update. An id of 0 or an index past the end still
                // moves on; a matching id also adds the row to the cloud list, and the item's
                // bytes are counted either way.
                if (reason < 0)
                {
                    String errText = JNIOMultiLang.GetSetCloudAttaErrTxt(reason);
                    finishOperation(errText);
                    return;
                }
                if (serverAtta.idAtta == 0L) { uploadIndex = uploadIndex + 1; continueUpload(); return; }
                int size = uploadList.size();
                int idx = uploadIndex;
                if (idx >= size) { uploadIndex = uploadIndex + 1; continueUpload(); return; }
                VcMapSignAttachment localEntry = (VcMapSignAttachment)((TreeNode)uploadList.get(idx)).userData;
                if (localEntry.idAtta == serverAtta.idAtta) addToCloud(localEntry);
                transferredBytes += localEntry.nDataLen;
                uploadIndex = uploadIndex + 1;
                continueUpload();
                return;
            }
            // Any value of iDealFlag other than 2 returns without change and waits for a later
            // callback about the same item.
            if (serverAtta.idAtta == 0L || serverAtta.iDealFlag != 2) return;
            // Code 360 finishes the current download when the ids match. Code 362 leads to the
            // metadata step for the current upload, whose reply is 366. A mismatch or an index
            // past the end ends the run with a generic error.
            if (cmd == 360)
            {
                int size = downloadList.size();
                int idx = downloadIndex;
                if (idx < size)
                {
                    VcUserObjAtta serverEntry = (VcUserObjAtta)((TreeNode)downloadList.get(idx)).userData;
                    boolean matchId = serverEntry.idAtta == serverAtta.idAtta;
                    if (matchId)
                    {
                        saveDownloaded(serverAtta, serverEntry);
                        transferredBytes += serverEntry.nDataLen;
                        downloadIndex += 1;
                        continueDownload();
                        return;
                    }
                }
            }
            else
            {
                int size = uploadList.size();
                int idx = uploadIndex;
                if (idx < size)
                {
                    VcMapSignAttachment localEntry = (VcMapSignAttachment)((TreeNode)uploadList.get(idx)).userData;
                    boolean matchId = localEntry.idAtta == serverAtta.idAtta;
                    if (matchId) { sendUploadAttachment(); return; }
                }
            }
            finishOperation(LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
            return;
        }
        if (cmd == 626) JNIOMapLib.LoginAttaServer(reason, attaSocket);
    }

    boolean checkLimit()
    {
        // Company mode has no quota check, and the limit fields are not read.
        if (isCompany) return true;
        if (serverLimit == null)
        {
            oFun.showMessage(this, LangUtil.translate("\u6b63\u5728\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u4fe1\u606f,\u8bf7\u7a0d\u5019 ..."));
            return false;
        }
        int usedCount = serverLimit.nRootCount + serverLimit.nRecycleCount + serverLimit.nAttaCount;
        long usedSize = ((long)serverLimit.nAttaLenHigh << 32) + serverLimit.nAttaLenLow;
        long totalUsed = serverLimit.nRootLen + serverLimit.nRecycleLen + usedSize;
        boolean countOver = usedCount >= serverLimit.nCountLimit;
        // Example: nKByteLimit 1024 allows 1048576 bytes, so 1048577 bytes in use refuses the
        // action. The count check refuses it as soon as usage reaches the limit.
        boolean sizeOver = totalUsed > serverLimit.nKByteLimit * 1024L;
        if (countOver || sizeOver)
        {
            String warn = LangUtil.translate("\u60a8\u7684\u4e91\u7aef\u7a7a\u95f4\u5df2\u8d85\u51fa\u9650\u5236\uff0c\u8bf7\u8fdb\u5165\u4e91\u7aef\u7ba1\u7406\u9875\u9762\u5220\u9664\u90e8\u4efd\u6570\u636e\u540e\u518d\u6267\u884c\u64cd\u4f5c\u3002");
            oFun.showAlert(this, null, warn);
            return false;
        }
        return true;
    }

    /**
     * Follows startUpload step for step, but reads cloudAttachments and fills downloadList.
     */
    public void startDownload()
    {
        pendingAction = 0;
        if (serverLimit == null)
        {
            oFun.showMessage(this, LangUtil.translate("\u6b63\u5728\u4ece\u670d\u52a1\u5668\u83b7\u53d6\u4fe1\u606f,\u8bf7\u7a0d\u5019 ..."));
            return;
        }
        if (!checkLimit()) return;
        if (cloudAttachments.isEmpty())
        {
            oFun.showMessage(this, LangUtil.translate("\u6ca1\u6709\u53ef\u540c\u6b65\u7684\u9644\u4ef6"));
            return;
        }
        int selected = countSelected(cloudAttachments);
        DialogInterface.OnClickListener onConfirm = (dlg, which) -> {
            filterSelected(selected != 0, cloudAttachments, downloadList);
            if (downloadList.size() == 0)
            {
                oFun.showMessage(CloudAttaMgrActivity.this, LangUtil.translate("\u672a\u77e5\u9519\u8bef"));
                return;
            }
            transferredBytes = 0L;
            totalBytes = 0L;
            Iterator it = downloadList.iterator();
            while (it.hasNext())
            {
                TreeNode row = (TreeNode)it.next();
                VcUserObjAtta entry = (VcUserObjAtta)row.userData;
                totalBytes += entry.nDataLen;
            }
            operation = operationDownload;
            downloadIndex = 0;
            showProgress(LangUtil.translate("\u4e91\u7aef\u6dfb\u52a0\u5230\u672c\u5730"));
            aldadorMapActivity.syncRunning = true;
            continueDownload();
            aldadorMapActivity map = ActivityHolder.mainActivity;
            if (map != null) map.postHandlerMessage(707);
        };
        if (selected == 0) oFun.showConfirm(this, null, LangUtil.translate("\u786e\u5b9a\u8981\u4e0b\u8f7d\u6240\u6709\u4e91\u7aef\u9644\u4ef6\u5417\uff1f"), onConfirm);
        else oFun.showConfirm(this, null, LangUtil.translate("\u786e\u5b9a\u8981\u4e0b\u8f7d\u9009\u4e2d\u7684\u4e91\u7aef\u9644\u4ef6\u5417\uff1f"), onConfirm);
    }

    /**
     * Hands the received buffer and the server's name, extension and modify time to the native
     * save, then shows a provisional local row.
     */
    void saveDownloaded(VcSrvObjAtta serverAtta, VcUserObjAtta serverEntry)
    {
        JNIOCommon.CheckSaveMapSaBuf(serverAtta.pData, serverAtta.nDataLen, serverEntry.strName, serverEntry.strExtName, serverEntry.tmModify);
        addToLocal(serverEntry);
    }

    /**
     * Uses the given row, or finds the first local row with the same id when row is null. It then
     * writes the server's name, passed through oFun.normalizeName, together with the extension and
     * modify time, to the database.
     */
    void renameLocal(VcUserObjAtta serverEntry, TreeNode row)
    {
        TreeNode target = row;
        if (target == null)
        {
            Iterator iterator = localAttachments.iterator();
            while (iterator.hasNext())
            {
                TreeNode listItem = (TreeNode)iterator.next();
                VcMapSignAttachment localEntry2 = (VcMapSignAttachment)listItem.userData;
                boolean matched = localEntry2.idAtta == serverEntry.idAtta;
                if (matched) { target = listItem; break; }
            }
        }
        if (target != null) target.title = describeLocal((VcMapSignAttachment)target.userData);
        long idAtta = serverEntry.idAtta;
        String name = DataUtils.bytesToString(serverEntry.strName);
        String ext = DataUtils.bytesToString(serverEntry.strExtName);
        JNIOMapSrv.SetMapSaNameAndExtSave(idAtta, oFun.normalizeName(name), ext, serverEntry.tmModify, 2);
    }

    /**
     * Three lines (id, full name, formatted size) with translated labels; refreshList and the
     * transfer steps use them as row titles.
     */
    public String describeLocal(VcMapSignAttachment localEntry)
    {
        byte[] fullNameBytes = JNIOCommon.GetFullExtName(localEntry.strName, localEntry.strExtTypeName);
        String idLabel = LangUtil.translate("\u9644\u4ef6ID");
        String nameLabel = LangUtil.translate("\u540d\u79f0");
        String sizeLabel = LangUtil.translate("\u5927\u5c0f");
        String fullName = DataUtils.bytesToString(fullNameBytes);
        String sizeText = JNIOCommon.hfmtbytes(localEntry.nDataLen);
        return idLabel + ": " + localEntry.idAtta + "\n" + nameLabel + ": " + fullName + "\n" + sizeLabel + ": " + sizeText;
    }

    /**
     * Builds the same three-line text as describeLocal, but with LangUtil.format, from a cloud
     * entry.
     */
    public String describeCloud(VcUserObjAtta serverEntry)
    {
        byte[] fullNameBytes = JNIOCommon.GetFullExtName(serverEntry.strName, serverEntry.strExtName);
        String idLabel = LangUtil.translate("\u9644\u4ef6ID");
        String idLine = LangUtil.format("%s: %d", idLabel, serverEntry.idAtta);
        String nameLabel = LangUtil.translate("\u540d\u79f0");
        String fullName = DataUtils.bytesToString(fullNameBytes);
        String nameLine = LangUtil.format("\n%s: %s", nameLabel, fullName);
        idLine = idLine + nameLine;
        String sizeLabel = LangUtil.translate("\u5927\u5c0f");
        String sizeText = JNIOCommon.hfmtbytes(serverEntry.nDataLen);
        String sizeLine = LangUtil.format("\n%s: %s", sizeLabel, sizeText);
        idLine = idLine + sizeLine;
        return idLine;
    }
}
