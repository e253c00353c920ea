/*
 * Lets the user browse local folders and pick one file, several files, or a folder, then finishes
 * with the chosen path or paths in the result bundle. onCreate reads the caller's extras and wires
 * the views. It then starts at dirPath, or at the default directory when the caller gave none.
 * Every navigation step sets currentDir and calls refresh, which rebuilds the shared items list
 * through fillItems and notifies the adapter. Search edits call refresh(true), which filters the
 * cached fileList instead of reading the disk again, and listLoaded keeps btnOk and the back key
 * inactive until a rebuild finishes. Files chosen in the system document picker are copied into a
 * temp directory and returned the same way as rows chosen from the list.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.NamedCallbackList;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.Timer2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class FileSelectActivity extends BaseActivity implements View.OnClickListener, TextWatcher, Timer2.TimerListener, AdapterView.OnItemClickListener, ItemActionListener
{
	/**
	 * Only set after the exit toast is shown; starting at zero means the first press always shows
	 * the toast instead of exiting.
	 */
	public long lastBackTime=0; // 上次按返回键时间，1000毫秒内再按则退出界面
	boolean selectPath=false;     //选择路径模式
	boolean dirPattern=false;     //文件过滤模式 false为全部文件 true为只是文件夹
	/**
	 * When set, file taps toggle a check mark instead of returning, and both the picker and
	 * btnRefresh finish with a path list under "saPathLiat".
	 */
	boolean multiFile=false;	  //多文件列表	
	boolean ignoreZero=false;       //忽略空文件
	boolean company=false;          //导入企业文件
	/**
	 * Passed through unchanged by returnSelectionList; the btnOk path puts true directly instead
	 * of reading this field.
	 */
	boolean reject=false;            //拒绝发送
	boolean isDir=false;
	/**
	 * When set, fillItems looks for fileName among the listed files so the list can scroll to it;
	 * it is also echoed into both result bundles.
	 */
	boolean locationFile=false;
	boolean shareFile=false;		//特殊命令共享文件
	/**
	 * msgHdr, msgPointer and msgLen come from the extras and are only handed back through
	 * returnSelectionList and the btnOk reject bundle.
	 */
	VcMsgFileHdr msgHdr=null;
	long msgPointer=0;
	int msgLen=0;				//msg长度	
	/**
	 * -1 means the caller sent no certificate type; returnFile only puts the value back when it
	 * differs from -1.
	 */
	int certType=-1;
	
	TextView titleView;
	TextView filterLabel;
	EditText searchEdit;
	Button btnOk,
	btnRefresh;
	ListView listView;
	TrackSetViews viewHolder;
	
	/**
	 * Zero disables the limit; otherwise the byte total of the checked files in multi-select must
	 * not exceed it.
	 */
	long maxFileSize=0;	//最大文件大小
	/**
	 * Extensions compared with file name endings; buildFilterText rewrites each entry in place
	 * with a leading dot, so isFiltered matches ".ext" endings.
	 */
	String[] patterns=null;		//过滤器
	String title=null;
	String dirPath=null;		//要显示的文件夹
	String recName=null;
	String fileName=null;		//默认选择的文件
	String currentDir=null;		//当前路径
	String filterText=null;
	
	/**
	 * Last directory listing from fillItems(false); fillItems(true) filters this cache, so a full
	 * refresh has to fill it first.
	 */
	File[] fileList;		//当前目录下的文件列表
	String defaultDir=null;		//默认文件夹
	boolean hasDirFlag=false;		//选择的是不是文件夹
	
	Bitmap fileIcon=null,folderIcon=null;
	/**
	 * Unless set, onCreate hides layoutShareDevice.
	 */
	boolean selectFolder=false;
	/**
	 * When set, isFiltered also keeps a file whose name merely contains a pattern somewhere, not
	 * just at the end.
	 */
	boolean importForWeChat=false;
	
	ArrayList<TreeNode> items = new ArrayList<TreeNode>();
	ItemListAdapter2 adapter = null;	
	final int itemStyle = ResourceIds2.listItemStyle;
	
	//菜单
	public final int renameMenuId=2;
	public final int deleteMenuId=3;
	
	boolean storagePermitted = true;
	/**
	 * Code for file and folder rows; the header and message rows use -1, so onItemClick only acts
	 * on rows with this code.
	 */
	final int fileItemCode = 12;
	
	/**
	 * Overwritten by every rename or delete check with the latest
	 * MapFunctions.isAllowedStoragePath result.
	 */
	boolean isSystemFile = false;
	/**
	 * Cleared at the start of refresh and set again once the list is rebuilt; in the asynchronous
	 * case that happens inside the main-thread task.
	 */
	boolean	listLoaded = false; //lock
	
	/**
	 * onScroll increments scrollCount; when scrolling stops, lastScrollCount takes a snapshot, and
	 * onTick turns fast scroll off if no scroll event arrived after that.
	 */
	boolean scrollIdle=false;
	int scrollCount=0,lastScrollCount=0;
	int refreshTicks=0;
	/**
	 * Started after each full load with a 100 ms period, so ten ticks make up the one-second check
	 * in onTick.
	 */
	Timer2 timer = new Timer2(this);
	/**
	 * Non-null while the loading dialog is shown; showLoading opens no second dialog while it is
	 * set.
	 */
	CommandProgressDialog progressDialog = null;
	
    //获取文件夹中的文件列表
	public static File[] listFilesSorted(File dir, final String filter) {
    	// Returns the children of dir whose lowercase name contains filter, in sorted order. On
    	// API 24 and above, a missing dir, a dir that is not a directory, or a failed listing
    	// gives an empty array. There, a null or empty filter keeps every entry whose FileEntry
    	// kind is nonzero.
    	if(Build.VERSION.SDK_INT>=24) {
    		if (dir == null || !dir.exists() || !dir.isDirectory()) return new File[0];
            final String filterLower = (filter != null) ? filter.toLowerCase() : "";

            File[] files = dir.listFiles();
            // listFiles returns null on an I/O error, so this turns that case into an empty
            // result.
            if (files == null) return new File[0];

            // 1) 一次遍历：过滤 + 生成 FileEntry + 预计算 kind/lower
            FileEntry[] arr = Arrays.stream(files)
                    .filter(Objects::nonNull)
                    .map(FileEntry::new)
                    .filter(e -> e.kind != 0)
                    .filter(e -> filterLower.isEmpty() || e.lowerName.contains(filterLower))
                    .toArray(FileEntry[]::new);

            // 2) 一次 sort（in-place, 基于预计算字段）
            Arrays.sort(arr, (e1, e2) -> {
                // Entries sort by ascending kind first, then by name with String.compareTo, which
                // is case-sensitive, so "B.txt" comes before "a.txt"; the absolute path breaks any
                // remaining tie.
                if (e1.kind != e2.kind) return Integer.compare(e1.kind, e2.kind);
                int c = e1.file.getName().compareTo(e2.file.getName());
                if (c != 0) return c;
                return e1.file.getAbsolutePath().compareTo(e2.file.getAbsolutePath());
            });

            // 3) 收集 File[]
            File[] out = new File[arr.length];
            // Unwraps the sorted entries back into plain File objects in the same order.
            for (int i = 0; i < arr.length; i++) {
                out[i] = arr[i].file;
            }
            return out;
    	}
    	else {
    		// Below API 24 the filter runs inside listFiles: only regular files and directories
    		// whose lowercase name contains filter are kept. fillItems passes the lowered search
    		// text, and an empty string is contained in every name, so it keeps all of them.
    		File[] files = dir.listFiles(file -> {
                if (file == null || (!file.isFile() && !file.isDirectory())) return false;
                final String name = file.getName().toLowerCase();
                return name.contains(filter);
            });
    		// A null listing from an I/O error becomes an empty array before sorting.
    		if (files == null) files = new File[0];

    		// Directories come before files; within each group names compare case-sensitively, so
    		// "Zed" sorts before "alpha".
    		Arrays.sort(files, (o1, o2) -> {
                if (o1.isDirectory() && o2.isFile()) return -1;
                if (o1.isFile() && o2.isDirectory()) return 1;               
                return o1.getName().compareTo(o2.getName());
            });
    		return files;
    	}
    }	
	
	/** 系统文件选择器的结果：把所选 Uri 内容复制到临时目录，再返回文件路径 */
	private final ActivityResultLauncher<Intent> pickerLauncher =registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result -> 
	{
        // A cancelled or empty result returns without finishing, which leaves the list screen
        // open.
        if (result.getResultCode() != RESULT_OK || result.getData() == null) return;

        Intent data  = result.getData();

        ArrayList<String> pathList = new ArrayList<>();
        String dstDir     = oFun.getTempDirPath(this, "/omap/atmp");
        
        //处理多选 ClipData  
        ClipData clip = data.getClipData();
        // A multi-select result arrives in ClipData, while a single choice arrives only in
        // getData, so ClipData is checked first.
        if (clip != null) {
        	for (int i = 0; i < clip.getItemCount(); i++) {
        		Uri   uri   = clip.getItemAt(i).getUri();
        		// Keeps read access to the chosen document beyond this result; an item whose copy
        		// fails is skipped, so pathList can be shorter than the selection.
        		getContentResolver().takePersistableUriPermission(uri,android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);        	
        		String path = oFun.copyUriToFile(this, uri, dstDir);
        		if(path==null || path.isEmpty()) continue;
        		pathList.add(path);
        	}
        } 
        //处理单选 data.getData()
        else if (data.getData() != null) {
        	Uri    uri   = data.getData();
        	getContentResolver().takePersistableUriPermission(uri,android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);        	
        	String path = oFun.copyUriToFile(this, uri, dstDir);
        	if (path != null && !path.isEmpty()) pathList.add(path);
        }
        
        //处理文件列表
        if (multiFile) {
        	Bundle b = new Bundle();
        	b.putStringArrayList("saPathLiat", pathList);	        	
        	b.putBoolean("bCompany", company);
        	b.putBoolean("bAllImage", false);
        	UiHelper.finishOkWithExtras(this, b);
        }
        //处理单个文件或文件夹
        else {
        	// Single mode returns only the first copied path, with the file name split off by
        	// GetPathFileName.
        	if (pathList.isEmpty()) return;
        	String fileName = JNIOCommon.GetPathFileName(pathList.get(0));        
        	returnFile(pathList.get(0),fileName);
        }
    });

	// 打开文件选择
	private void openDocumentPicker(String mime)
	{
		// CATEGORY_OPENABLE limits the picker to documents that can be opened as streams;
		// EXTRA_ALLOW_MULTIPLE follows multiFile, which also decides how pickerLauncher builds the
		// result.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(mime);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiFile);
		pickerLauncher.launch(intent);
	}

	// 自动备份文件列表
	public static void startAutoBakSelect(Activity activity)
	{
		// Opens this screen on the auto-backup folder under the config path, listing only files
		// that end in the single pattern; it uses the same request code 21101 as the other
		// starters.
		String autoBakDir = JNIOCommon.GetAutoBakDirName();
		String autoBakDirPath =LangUtil.format("%s/%s", JNIOMapSrv.GetCfgPath(), autoBakDir);
		String[] strPatten = {"ovobj"};
		Bundle b = new Bundle();
		b.putStringArray("strPatten", strPatten);
		b.putString("strDirPath",autoBakDirPath);
		UiHelper.startActivityForResultWithExtras(activity, FileSelectActivity.class, 21101, b);
	}

	public static void startWithExts(Activity activity, int extType)
	{
		// extType 0 leaves exts null, so nothing is started; a null extension from GetOvFileExt
		// also returns without starting.
		String exts[] = null;
		if (extType != 0)
		{
			String ext = JNIOCommon.GetOvFileExt(extType); // 获取扩展名
			if (ext==null)  return;
			exts = new String[1];
			exts[0] = ext;
			// Two types widen the list: FILE_TYPE_TXT_XML gives {ext, "txt", "xml"} and
			// FILE_TYPE_TXT gives {ext, "txt"}; any other type keeps only ext.
			if (extType == ErrorCodes.FILE_TYPE_TXT_XML)
			{
				exts = new String[3];
				exts[0] = ext;
				exts[1] = "txt";
				exts[2] = "xml";
			} else if (extType == ErrorCodes.FILE_TYPE_TXT)
			{
				exts = new String[2];
				exts[0] = ext;
				exts[1] = "txt";
			}
		}

		if (exts != null)
		{
			Bundle b = new Bundle();
			b.putStringArray("strPatten", exts);
			UiHelper.startActivityForResultWithExtras(activity, FileSelectActivity.class, 21101, b);
		}
	}
	
	// 文件选择界面
	public static void startWithPatterns(Activity activity, String[] patterns, int requestCode)
	{
		Bundle b = new Bundle();
		b.putStringArray("strPatten", patterns);
		// A request code of 0 falls back to 21101, the code the other starters use.
		if (requestCode == 0) requestCode = 21101;
		UiHelper.startActivityForResultWithExtras(activity, FileSelectActivity.class, requestCode, b);
	}

	/**
	 * Reads caller options. Without a bundle, every field keeps its default. With a bundle but no
	 * "strCertType" key, certType stays -1, so returnFile leaves the certificate type out.
	 */
	void readExtras()
	{
		Bundle b = getIntent().getExtras();
		if (b==null) return;
		isDir = b.getBoolean("bIsDir", false);
		locationFile = b.getBoolean("bLocationFile", false);
		selectPath = b.getBoolean("bSelPath", false);
		dirPattern = b.getBoolean("bDirPatten", false);
		multiFile = b.getBoolean("bMultiFile", false);
		ignoreZero = b.getBoolean("bIgnoreZero", false);
		// A missing "strPatten" leaves patterns null, which makes isFiltered keep every file and
		// buildFilterText show its no-filter label.
		patterns = b.getStringArray("strPatten");
		dirPath = b.getString("strDirPath");
		title = b.getString("strTitle");
		recName = b.getString("strRecName");
		fileName = b.getString("strFileName"); // 默认选中的文件
		msgHdr=(VcMsgFileHdr)b.getSerializable("VcMfs");
		msgPointer=b.getLong("lpMsg");
		msgLen=b.getInt("nMsgLen");
		certType=b.getInt("strCertType", -1);
		// A missing "nFileSize" reads as 0, which switches off the size check in onClick.
		maxFileSize=b.getLong("nFileSize");
		company = b.getBoolean("bCompany", false);
		selectFolder=b.getBoolean("bSelFolder",false);
		importForWeChat=b.getBoolean("bImportForWeChatDir",false);
		shareFile=b.getBoolean("bShareFile", false);
	}
	
	void initTexts()
	{
		// A title from the caller wins; otherwise the title follows dirPattern.
		String text=title;
		if (text == null)
			text = dirPattern ? LangUtil.translate("选择文件夹") : LangUtil.translate("选择文件");
		UiHelper.setTextIfChanged(titleView, text);
		
		UiHelper.setTextIfChanged(btnRefresh, LangUtil.translate("刷新"));
		UiHelper.setTextIfChanged(viewHolder.buttonBack, LangUtil.translate("更多"));
		UiHelper.setTextIfChanged(viewHolder.buttonOk, LangUtil.translate("SD卡"));
		UiHelper.setTextIfChanged(viewHolder.buttonShareA, LangUtil.translate("向上"));
		UiHelper.setTextIfChanged(viewHolder.buttonShareB, LangUtil.translate("选择文件夹"));
		UiHelper.setTextIfChanged(viewHolder.buttonShareC, LangUtil.translate("权限"));
		UiHelper.setTextIfChanged(filterLabel, LangUtil.translate("关键字过滤"));
		UiHelper.setHintIfChanged(searchEdit, LangUtil.translate("您可以输入关键字进行过滤"));		
		UiHelper.setVisibilityIfChanged(viewHolder.layoutExtra, View.GONE);

		// Outside folder mode, this replaces the buttonOk label set above; in folder mode the
		// button is hidden.
		if(dirPattern==false) 	UiHelper.setTextIfChanged(viewHolder.buttonOk, LangUtil.translate("我的手机"));
		else UiHelper.setVisibilityIfChanged(viewHolder.buttonOk, View.GONE);
	}

	 //判断文件是否符合过滤模型
	boolean isFiltered(File subFile)
	{		
		// Returns true when an entry should be left out. A null entry is dropped, a directory
		// always passes so the user can still navigate, and in folder mode every non-directory
		// entry is dropped.
		if (subFile==null) return true;
		if( subFile.isDirectory() ) return false;
		
		//文件夹模式
		if (dirPattern) return true;

		// 是否过滤空文件
		if (ignoreZero && subFile.length()==0) return true;

		// 是否过滤文件类型
		String select=LangUtil.toLower(subFile.getName());
		// With no patterns, every remaining file passes.
		if(patterns==null) return false;

		int num = 0;
		int length=patterns.length;

		// Scans the patterns in order and stops at the first one the lowercase name ends with;
		// with importForWeChat set, a pattern merely contained in the name also stops the scan.
		// For example, with {".txt", ".xml"}, "a.xml" stops at index 1 and passes, while "a.doc"
		// runs to index 2, equal to length, and is filtered. Patterns are not lowercased here, so
		// only lowercase patterns can match.
		while (num < length && !select.endsWith(patterns[num]))
		{
			if(importForWeChat && select.contains(patterns[num]))
				break;
			
			num++;
		}
		if (num == length) return true;// return true 过滤

		return false;
	}
	
	//判断当前目录是否是程序内数据文件夹
	boolean isAppFilesRoot() {			
		// Also enables or disables the Up button. When currentDir ends in "<package>/files/omap",
		// it disables Up and returns false, which stops the back key from climbing higher;
		// otherwise it enables Up and returns true.
		String appPkg = getPackageName(); //获取包名称
		if (appPkg != null) {
			if (currentDir != null && currentDir.endsWith(appPkg + "/files/omap")) {
				UiHelper.setButtonEnabled(viewHolder.buttonShareA,false);
				return false;
			}
			UiHelper.setButtonEnabled(viewHolder.buttonShareA,true);
		}
		return true;
	}	
	
	//检查存取权限
	void checkStoragePermission()
	{        
		// When permission is missing, this acts as a tap on the permissions button so the grant
		// screen opens at once; fillItems also reads storagePermitted to add a warning row.
		storagePermitted = oFun.checkReadWritePermission(this, currentDir, true);
	    if (!storagePermitted)
			onClick(viewHolder.buttonShareC); // 直接弹出权限窗口, 用户可以打开直接授权
	}

	public void returnSelectionList(String path,String name,
			VcMsgFileHdr  msgFileHeader, long postion, int num){
		// Finishes with the chosen folder path, together with the message header, pointer and
		// length the caller passed in, so the caller gets its own context back.
		Bundle b = new Bundle();
		b.putBoolean("bIsDir", isDir );
		b.putBoolean("bReject",reject);
        b.putBoolean("bDirPatten", dirPattern);  //文件夹模式
		b.putString("strPath", path);  //选中路径
		b.putString("strRecName", name);
		b.putSerializable("VcMfs", msgFileHeader);
		b.putLong("lpMsg", postion);
		b.putInt("nMsgLen", num);			//消息长度
		b.putBoolean("bCompany", company);  //导入企业文件
		b.putBoolean("bLocationFile", locationFile);
		UiHelper.finishOkWithExtras(this, b);
	}

	/**
	 * returnFile<br>
	 * 返回选择文件的结果
	 */
	public void returnFile(String path,String fileName) {

		// bSelFolder is only added in folder mode, and strCertType only when the caller supplied
		// one.
		Bundle b = new Bundle();
		b.putString("strPath", path); // path 是选择文件的路径sdcard/ddd/file.mp3
		b.putString("strName", fileName); // sdcard/ddd/file.mp3最后的文件名称file.mp3
		b.putBoolean("bShareFile", shareFile);  //特殊命令共享文件	
		b.putBoolean("bCompany", company);  //导入企业文件
		b.putBoolean("bLocationFile", locationFile);
		if (dirPattern) b.putBoolean("bSelFolder", true); // 文件夹形式选择
		
		if(certType!=-1) b.putInt("strCertType", certType); // 证书类型
		UiHelper.finishOkWithExtras(this, b);
	}

	//重新加载列表
	void reloadList() {
		// Uses the cached fileList, so the list is filtered again without touching the disk or
		// showing the loading dialog.
		refresh(true);
	}
	
	//关键字过滤文本
	void buildFilterText() {		
		if (patterns == null) {			
			filterText=LangUtil.translate("无");
            return;
		}
		
	    StringBuilder sb = null;
	    for (int i = 0; i < patterns.length; i++) {		        	        
	        // Adds the dot in place, so "kml" becomes ".kml" in patterns itself, which isFiltered
	        // then relies on. The label joins the entries, so {"txt", "xml"} gives ".txt, .xml";
	        // an empty array leaves filterText null.
	        if (patterns[i].charAt(0) != '.') {
	            patterns[i] = "." + patterns[i]; 
	        }		       
		    if(sb==null)  sb=new StringBuilder(patterns[i]);
	        else {   
	        	sb.append(", ");
	        	sb.append(patterns[i]);
	        }
	    }
	    if(sb!=null) filterText=sb.toString();
	}

	/**
	 * Rebuilds items from currentDir: a header row comes first, then one row per kept entry. The
	 * return value is the number of rows counted up to the file named fileName, and is only set
	 * for a file when locationFile is on; otherwise it is 0. When the header is the only row
	 * before the files, this count equals the row's list position, so the third listed row gives
	 * 3.
	 */
	public int fillItems(boolean cachedOk)
	{
		System.currentTimeMillis();
        int file_sel_index = 0;
		String path;
		int count=0;
		String timeStr;
		String dateBuf;
        String sizeText = "";
        
		path=currentDir;
       
		// items is always cleared first; a null path leaves just one message row, and this branch
		// notifies the adapter itself because it returns early.
		items.clear();
		
		// 无法打开指定目录
		if (path == null) {
			timeStr = LangUtil.format("%s, %s", LangUtil.translate("未知错误"),
					LangUtil.translate("您需要重新启动程序"));
			TreeNode node = new TreeNode(timeStr, -1);
			items.add(node);
	        adapter.notifyDataSetChanged();
			return 0;
		}

	    // 未授予读写权限
	    if(!storagePermitted) { 
	    	dateBuf = LangUtil.fillPlaceholders(LangUtil.translate("没有[%1]权限"),
	              LangUtil.translate("读写手机存储"));    
			timeStr = LangUtil.format("%s: %s", LangUtil.translate("提示"), dateBuf);
			TreeNode node = new TreeNode(timeStr, -1);
			items.add(node);
	    }                          
		
		// Lowercased so the search matches names regardless of case; an empty box switches off
		// highlighting.
		String filterTxt=UiHelper.getEditTextText(searchEdit).toLowerCase();
		
		boolean canSearch=true;
		if(filterTxt.isEmpty()) canSearch=false;
		
		String tmpPath=oFun.formatDisplayPath(path);
		timeStr = LangUtil.format("%s: %s\n%s: %s", LangUtil.translate("本地路径"),
				tmpPath,LangUtil.translate("过滤器"), filterText);
		// 标题行: 当前路径和过滤器
		TreeNode node = new TreeNode(timeStr, -1);
		items.add(node);

		// With cachedOk false, the directory is read again and fileList replaced, and
		// listFilesSorted applies the search text. With cachedOk true, the previous listing is
		// filtered by name below.
		if (!cachedOk) { //获取文件列表	
			File tmpDir=new File(path);
			File files[] = listFilesSorted(tmpDir, filterTxt); 
			fileList = files;
			for (File file : files) {
				if(isFiltered(file)) continue;
						
				String name = file.getName();
				
				//获取修改时间，将ms转化为秒
				timeStr = DateUtil.formatDateTime(file.lastModified() / 1000,"yyyy-mm-dd hh:mi:ss");
				// Names starting with "." are skipped unless AppSettings.showHidden is set; this
				// check comes after isFiltered, so hidden folders are dropped too.
				if (!AppSettings.showHidden && (name.substring(0, 1).equals("."))) continue;
				boolean isDir = file.isDirectory();
				long fileSize = file.length();
				sizeText=JNIOCommon.hfmtbytes(fileSize);
				if (isDir) sizeText = LangUtil.translate("文件夹");
		           
				// count only grows for rows that are actually added, which keeps it in step with
				// file_sel_index.
				count++;
				if (!isDir&&locationFile){          //记录默认选中文件的位置
					if(fileName!=null&&fileName.equals(name)) file_sel_index=count;
				}
		        
				String text=String.format("%s\n%s\n%s", name,sizeText,timeStr);
				// 显示文件图标
				TreeNode node1 = new TreeNode(text, fileItemCode);
				// index 2 is the unchecked row state; onItemClick switches it to 2 | 0x10 while
				// the row is checked.
				node1.index = 2;
				node1.icon= isDir ? folderIcon : fileIcon;				
				node1.tag=itemStyle;
				// Folders are pinned; in folder mode they are also marked hidden and get this
				// activity as their holder.
				node1.pinned = isDir;
				node1.hidden = (isDir && dirPattern==true);
				if(node1.hidden) node1.holder=this;
				
				node1.subtitle=name;
				// url is the full path used later by rename, delete and return; key holds the byte
				// length that the multi-select size check adds up.
				node1.url=path+"/"+name;
				node1.key=fileSize; //长度
				if(canSearch){ //关键字高亮
					node1.matched = true;
					node1.query = filterTxt;
					node1.matchLevel = 0xFFFF0000; // 红色
				}				
		        items.add(node1);
			}
		}else { //过滤不检查缓存
			// Filters the previous listing by the lowered search text instead of reading the disk,
			// so files added since the last full refresh do not appear.
			File files[]=fileList;
			for (File file : files) {
				if(isFiltered(file)) continue;
						
				String name = file.getName();
		       
				if(canSearch){
					if( name.toLowerCase().contains(filterTxt)==false ) continue;
				}
				
				//获取修改时间，将ms转化为秒
				timeStr = DateUtil.formatDateTime(file.lastModified() / 1000,"yyyy-mm-dd hh:mi:ss");
				if (!AppSettings.showHidden && (name.substring(0, 1).equals("."))) continue;
				boolean isDir = file.isDirectory();
				long fileSize = file.length();
				sizeText=JNIOCommon.hfmtbytes(fileSize);
				if (isDir) sizeText = LangUtil.translate("文件夹");
		           
				count++;
				if (!isDir&&locationFile){          //记录默认选中文件的位置
					if(fileName!=null&&fileName.equals(name)) file_sel_index=count;
				}
		        
				String text=String.format("%s\n%s\n%s", name,sizeText,timeStr);
				// 显示文件图标
				TreeNode node1 = new TreeNode(text, fileItemCode);
				node1.index = 2;
				node1.icon= isDir ? folderIcon : fileIcon;
				node1.tag=itemStyle;
				node1.pinned = isDir;
				node1.hidden = (isDir && dirPattern==true);
				if(node1.hidden) node1.holder=this;
				
				node1.subtitle=name;
				node1.url=path+"/"+name;
				node1.key=fileSize; //长度
				if(canSearch){ //关键字高亮
					node1.matched = true;
					node1.query = filterTxt;
					node1.matchLevel = 0xFFFF0000; // 红色
				}
				items.add(node1);
			}
		}		    
		
		return file_sel_index;
	}
	
	 //创建选择列表
	public void refresh(boolean keepLastList)
	{	
		// keepLastList true filters the cached listing at once; false checks permission, shows the
		// loading dialog and rebuilds from disk.
		listLoaded=false;		
		//判断当前目录是否是程序内数据文件夹		
		isAppFilesRoot();		
		if (!keepLastList) {
			//检查存取权限
			checkStoragePermission();			
			
			showLoading(LangUtil.translate("正在加载数据"));
			final FileSelectActivity activity = this;
			// The list rebuild, adapter update, selection, dialog dismissal and listLoaded flag
			// all happen on the main thread, posted after the loading dialog is shown.
			ThreadUtil.runOnThread(()->{
				ThreadUtil.runOnMain(()->{				
					int file_sel_index=activity.fillItems(false);
					activity.adapter.notifyDataSetChanged();
					// Scrolls to the row found by fillItems, or to the top when it returned 0.
					activity.listView.setSelection(file_sel_index);
					if(progressDialog!=null) {
					    progressDialog.dismiss();
					    progressDialog = null;
				    }
					// The scroll-watch timer restarts after every full load.
					activity.timer.start(100, 100);
					activity.listLoaded=true;					
				});
			});
		}else{
			fillItems(true);
			adapter.notifyDataSetChanged();
			listLoaded=true;
		}        
	}
	
	//显示加载进度
	void showLoading(String title) {
		// Guards against stacking dialogs when refresh runs again before the previous load has
		// finished.
		if(progressDialog!=null) return;

		progressDialog = oFun.showProgressDialog(this,
			LangUtil.format("%s, %s ...", title, LangUtil.translate("请稍候")), null);
	}

	//删除子文件
	public void deleteItem(int itemIndex) {
		// Works on the long-pressed row; name and url come from the TreeNode that fillItems built.
		TreeNode node=items.get(itemIndex);
		if(node==null) return;
		
		String name=node.subtitle;
		String subPath=node.url;
		
        File file = new File(subPath);
		// Folders are refused unless isAllowedStoragePath accepts the name, and in the default
		// directory "data" and "map" are refused even then.
		boolean mainDir = currentDir.equals(oFun.getDefaultDir(null));
		isSystemFile = MapFunctions.isAllowedStoragePath(currentDir, name);

		if (file.isDirectory() && (!isSystemFile || (mainDir && (name.equals("data") || name.equals("map")))))
		{
			oFun.showToast(this, LangUtil.translate("不支持删除目录"));
			return;
		}	
		// Protected data files are refused by exact name; only ocfg.odb is compared ignoring case.
		if (name.equalsIgnoreCase("ocfg.odb") || name.equals("oobj.odb") ||name.equals("comp.odb")
			||name.equals("compobj.odb")||name.equals("o_android_debug.txt")) {
			oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("[%1]为奥维互动地图数据文件, 请不要删除"), name));
			return;
		}
		
		final FileSelectActivity activity = this;
		oFun.showConfirmDialog(this, null, LangUtil.fillPlaceholders(LangUtil.translate("确定要删除文件(%1)吗？"), name),
			(dialog, which) -> {
			// Deletion runs only after confirmation; success triggers a full reload from disk, and
			// failure leaves the list as it was.
			boolean removed = AppUtil.deleteRecursively(subPath);
			if (!removed)
			{
				oFun.showToast(activity, LangUtil.translate("操作失败"));
				return;
			}
			activity.refresh(false);
		});
	}
	
	//重命名
	public void renameItem(int itemIndex) {
		TreeNode node=items.get(itemIndex);
		if(node==null) return;
		
		String name=node.subtitle;
		String subPath=node.url;
		
        File file = new File(subPath);
		boolean mainDir = currentDir.equals(oFun.getDefaultDir(null));
		isSystemFile = MapFunctions.isAllowedStoragePath(currentDir, name);
		// Uses the same folder rule as deleteItem: only allowed folders can be renamed, except
		// "data" and "map" in the default directory.
		if (file.isDirectory() && (!isSystemFile || (mainDir && (name.equals("data") || name.equals("map")))))
		{
			oFun.showToast(this, LangUtil.translate("不支持修改目录名称"));
			return;
		}
		
		if (name.equalsIgnoreCase("ocfg.odb") || name.equals("oobj.odb") ||name.equals("comp.odb")
			||name.equals("compobj.odb")||name.equals("o_android_debug.txt")) {
			oFun.showToast(this, LangUtil.fillPlaceholders(LangUtil.translate("[%1]为奥维互动地图数据文件, 请不要修改名称"), name));
			return;
		}
		
		final FileSelectActivity activity = this;		
		DialogUtils.showInputDialog(this, (newName) -> {
	        if (newName.isEmpty()) {
	            oFun.showToast(activity, LangUtil.translate("文件名不能为空"));
	            return;
	        }
	        String nesPath=LangUtil.format("%s/%s", activity.currentDir, newName);
	        File nesFile = new File(nesPath);
	        // An existing target is refused before renameTo is tried; renameTo usually reports
	        // failure by returning false, and a thrown exception shows its message instead.
	        if (!nesFile.exists()) { 
	            try {
	                if(file.renameTo( nesFile )){
	                	activity.refresh(false);
	                }else{
	                    oFun.showToast(activity, LangUtil.translate("重命名失败！"));
	                }
	            } catch (Exception e) {
	                oFun.showToast(activity, e.getMessage());
	            }	             
	        } else {
	            oFun.showToast(activity, LangUtil.translate("文件已存在"));
	        }
		
		}, LangUtil.translate("重命名"), LangUtil.translate("请输入名称"), name, null, null, 0);
	}    	

	void showMoreMenu() {
		// Each callback becomes one entry in a single-choice dialog; most of them end in
		// refresh(false) so the list reflects the change.
		NamedCallbackList menu = new NamedCallbackList();
		final FileSelectActivity activity=this;
		
		//刷新
		menu.addNamedCallback(LangUtil.translate("刷新"), () ->{
			activity.refresh(false);
		});
		
		//默认路径
		menu.addNamedCallback(LangUtil.translate("默认路径"), () -> {
			// Returns to dirPath, which onCreate filled with the default directory when the caller
			// gave none.
			activity.currentDir=activity.dirPath;
			activity.refresh(false);
		});	
		
		//新建文件夹
		menu.addNamedCallback(LangUtil.translate("新建文件夹"), () ->
		{
			// Folders can only be created when currentDir contains "sdcard" or
			// "/storage/emulated/0"; other locations get a toast.
			boolean sdcard = activity.currentDir.contains("sdcard") || activity.currentDir.contains("/storage/emulated/0");
			if (!sdcard) {
				oFun.showToast(activity, LangUtil.translate("当前路径无法创建文件夹"));
				return;
			}
			
			DialogUtils.showInputDialog(activity, (folderName) -> {
		        if (folderName.isEmpty()) {
		            oFun.showToast(activity, LangUtil.translate("文件名不能为空"));
		            return;
		        }
		        String nesPath=LangUtil.format("%s/%s", activity.currentDir, folderName);
		        File folder = new File(nesPath);
		        if (!folder.exists()) { 
		            try {
		                if( folder.mkdirs() ){
		                	activity.refresh(false);
		                }else{
		                	oFun.showToast(activity, LangUtil.translate("文件夹创建失败"));
		                }
		            } catch (Exception e) {
		            	oFun.showToast(activity, e.getMessage());
		            }		            
		        } else {
		        	oFun.showToast(activity, LangUtil.translate("已存在"));
		        }
			}, LangUtil.translate("创建文件夹"), LangUtil.translate("请输入文件夹名称"), "", null, null, 0);			
	    });
		
		//显示隐藏文件
		String title = LangUtil.translate("不显示隐藏文件");
		// The label shows the current setting, and tapping it flips AppSettings.showHidden and
		// reloads.
		if (AppSettings.showHidden) title = LangUtil.translate("显示隐藏文件");
		menu.addNamedCallback(title, () ->
		{
			AppSettings.setShowHidden(!AppSettings.showHidden);
			activity.refresh(false);
		});
		
		//删除选中条目
		menu.addNamedCallback(LangUtil.translate("删除"), () -> {
			// Acts on the rows checked in multi-select. The loop stops at the first refused or
			// failed item, so earlier deletions stay done and later ones are not attempted. The
			// list then reloads in every case.
			ArrayList<TreeNode> nodes=TreeNode.getSelectedItems(activity.items);
			if(nodes.isEmpty()) {
				oFun.showToast(activity, LangUtil.translate("请至少选择1个条目"));
				return;
			}
			oFun.showConfirmDialog(activity, null, LangUtil.translate("确定要删除文件吗？"), (dialog, which) -> {
				for(TreeNode node:nodes) {
					String name=node.subtitle;
					String subPath=node.url;
					
			        File file = new File(subPath);
					boolean mainDir = activity.currentDir.equals(oFun.getDefaultDir(null));
					activity.isSystemFile = MapFunctions.isAllowedStoragePath(activity.currentDir, name);

					if (file.isDirectory() && (!activity.isSystemFile || (mainDir && (name.equals("data") || name.equals("map")))))
					{
						oFun.showToast(activity, LangUtil.translate("不支持删除目录"));
						break;
					}	
					if (name.equalsIgnoreCase("ocfg.odb") || name.equals("oobj.odb") ||name.equals("comp.odb")
						||name.equals("compobj.odb")||name.equals("o_android_debug.txt")) {
						oFun.showToast(activity, LangUtil.fillPlaceholders(LangUtil.translate("[%1]为奥维互动地图数据文件, 请不要删除"), name));
						break;
					}
					
					boolean removed = AppUtil.deleteRecursively(subPath);
					if (!removed)
					{
						oFun.showToast(activity, LangUtil.translate("操作失败"));
						break;
					}
					
				}
				activity.refresh(false);	
			});			
		});
		
		DialogUtils.showSingleChoiceDialog(this, LangUtil.translate("更多"),menu);
	}

	@Override
	public void onItemAction(ArrayAdapter adapter, int scene, View view, TreeNode item, Object holder)
	{
			// Plain folder mode returns the row's folder through returnFile; path mode returns it
			// through returnSelectionList with the caller's message values; other modes do
			// nothing.
			String nodeName=item.subtitle;
			String subPath=item.url;
	        if (dirPattern&&!selectPath) returnFile(subPath,nodeName);
			// 选择的是文件夹 返回所选路径
	        else if (selectPath&&dirPattern) returnSelectionList(subPath,recName,msgHdr,msgPointer,msgLen);						
	}

	@Override
	public void onTick(Timer2 timer) {
		// Every tenth tick, one second at the 100 ms period, while idle, fast scroll is turned off
		// if scrollCount has not moved since scrolling stopped.
		if(timer == this.timer){
			refreshTicks++;
			
			if(scrollIdle && refreshTicks%10 == 0/*1 second*/) {
				if(scrollCount==lastScrollCount/*no more scroll*/){
				       if(listView.isFastScrollEnabled())
				       	  listView.setFastScrollEnabled(false);
				  }					
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// UiHelper gets the first claim, and a non-negative result means it handled the request.
		// 23010 is the all-files-access screen opened from the permissions button; the list
		// reloads only if access was granted.
		int act = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (act >= 0) return;
        if (requestCode == 23010 && Build.VERSION.SDK_INT >= 30) {
        	if (Environment.isExternalStorageManager()) refresh(false);
        }
	}
	
	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {

		if (v == btnOk)
		{
			// btnOk does nothing until the list has loaded. Outside path mode it just finishes
			// without setting a result; in path mode it finishes OK with bReject true and a null
			// path, so the caller sees a refusal.
			if (!listLoaded) return;//判断列表是否加载完成
			// 如果选择的是 导入企业 文件时 返回导入企业名字
			if (selectPath==false)  finish();
			else
			{			
				Bundle b = new Bundle();		
				b.putBoolean("bReject", true);  //拒绝		
		 	    b.putBoolean("bDirPatten", dirPattern);  //文件夹模式
				b.putString("strPath", null);  //选中路径
				b.putString("strRecName", null);
				b.putSerializable("VcMfs", null);
				b.putLong("lpMsg", msgPointer);
				b.putInt("nMsgLen", msgLen);			//消息长度
				b.putBoolean("bCompany", company);  //导入企业文件
				UiHelper.finishOkWithExtras(this, b);
			}
			return;
		} 
		else if (v == btnRefresh) // 刷新 / 确定
		{
			// btnRefresh acts as the confirm button in multi-file and folder modes.
			if(multiFile) {				
				ArrayList<TreeNode> nodes=TreeNode.getSelectedItems(items);
				if(nodes.isEmpty()) {
					oFun.showToast(this, LangUtil.translate("请至少选择1个条目"));
					return;
				}
				ArrayList<String> pathList=new ArrayList<String>();
				boolean allImage=true;
				long size=0;
				for(TreeNode node:nodes) {
					String subPath=node.url;
					// node.key holds the file length set in fillItems, so size is a byte total.
					// For example, two 3 MB files make 6 MB, which is refused when maxFileSize is
					// 5 MB, and the message shows maxFileSize/1024/1024 rounded down.
					size+=node.key;
					pathList.add(subPath);
					
					// allImage stays true only when every checked file's extension passes
					// IsImageExt.
					String ext=JNIOCommon.GetPathNameExt(node.subtitle);
					byte[] utf8Buf=DataUtils.utf8Bytes(ext);
					if(JNIOCommon.IsImageExt(utf8Buf,true)) continue;
					allImage=false;					
				}
				
				if (0!=maxFileSize&&maxFileSize<size) {
					oFun.showMessageDialog(this, null,
					LangUtil.fillPlaceholders(LangUtil.translate("文件大小不能超出%1"), 
							LangUtil.fillPlaceholders("%1M", maxFileSize/1024/1024)));
					return;
				}				
				
            	Bundle b = new Bundle();
            	b.putStringArrayList("saPathLiat", pathList);            	
            	b.putBoolean("bCompany", company);
            	b.putBoolean("bAllImage", allImage);
            	UiHelper.finishOkWithExtras(this, b);			
			}
			else {
				// In folder mode the current directory itself is returned; with both multiFile and
				// dirPattern off, the tap does nothing.
				if (dirPattern&&!selectPath) returnFile( currentDir,recName);
				else if (selectPath&&dirPattern) returnSelectionList(currentDir,recName,msgHdr,msgPointer,msgLen);
			}
		}
		else if (v == viewHolder.buttonBack) { // 更多			
			showMoreMenu();
		}
		else if (v == viewHolder.buttonOk) // SD卡 / 我的手机
		{
			// buttonOk opens the system picker for any MIME type, whichever label it shows.
			openDocumentPicker("*/*");
		}
		// 显示上级文件夹 ////////////////////////////////////////
		else if (v == viewHolder.buttonShareA) // 向上
		{
			//获取上级目录
			String parent = (new File(currentDir)).getParent();
            // getParent is null at the file system root, so currentDir stays the same and the list
            // just reloads.
            if(parent!=null) currentDir = parent;
			refresh(false);
		}
		// 切换显示文件和文件夹选择 ////////////////////////////////////////
		else if (v == viewHolder.buttonShareB) // 选择文件夹
		{
			// Flips folder mode and shows the confirm button only in folder mode. It then reloads
			// so isFiltered applies the new mode.
			dirPattern = !dirPattern;

			UiHelper.setTextIfChanged(viewHolder.buttonShareB,
				dirPattern ? LangUtil.translate("选择文件") : LangUtil.translate("选择文件夹"));

			UiHelper.setVisibilityIfChanged(btnRefresh, dirPattern ? View.VISIBLE : View.INVISIBLE);
			UiHelper.setTextIfChanged(btnRefresh, LangUtil.translate("确定"));
			String text = title;
			if (text == null)
				text = dirPattern ? LangUtil.translate("选择文件夹") : LangUtil.translate("选择文件");
			UiHelper.setTextIfChanged(titleView, text);
			refresh(false);
			return;
		}
		// 请求存储权限 ////////////////////////////////////////
		else if (v == viewHolder.buttonShareC) // 权限
		{
			// API 30 and later opens the all-files-access settings page for this package, answered
			// in onActivityResult. Older versions request WRITE_EXTERNAL_STORAGE with code 23003,
			// answered in onRequestPermissionsResult.
			if(Build.VERSION.SDK_INT>=30){
				Intent intent=new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
		        intent.setData(Uri.parse("package:"+getPackageName()));
		        startActivityForResult(intent, 23010);
				return;
			}
			oFun.requestPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,23003);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Extras must be read before initTexts and the list setup, because title, dirPattern and
		// patterns decide the labels and the filtering.
		readExtras();
		
		setContentView(ResourceIds3.fileSelectLayout);

		titleView = (TextView) findViewById(ViewIds.titleText);
		filterLabel = (TextView) findViewById(ViewIds.auxText);
		searchEdit = (EditText) findViewById(ViewIds.searchEdit);
		btnOk = (Button) findViewById(ViewIds.backButton);
		btnRefresh = (Button) findViewById(ViewIds.rightButton);
		listView = (ListView) findViewById(ViewIds.itemList);		
		viewHolder = new TrackSetViews(this);
	
		initTexts();

		searchEdit.addTextChangedListener(this);
		btnRefresh.setOnClickListener(this);
		btnOk.setOnClickListener(this);		
		viewHolder.setClickListener(this);

		// headerMode marks the first item as a title row, which matches the header node fillItems
		// puts first.
		adapter = new ItemListAdapter2(this, items);
		adapter.headerMode = true; // 第一个为标题		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		//滚动监听
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {            
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {                
            	scrollCount++;
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 快速滑动            
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸滚动
                	scrollIdle=false;                	
                	if(!listView.isFastScrollEnabled())
                		listView.setFastScrollEnabled(true);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态                    
                	scrollIdle=true;     
                	lastScrollCount=scrollCount;                	
                    break;
                default:
                    break;
                }
            }
        });
		int fileSize=AppSettings.auxImageSize;
		int imgIndex=4; //文件icon
		// Icons are decoded once here and shared by every row fillItems builds.
		byte [] imgBuf=JNIOMapSrvFunc.GetObjAuxImgBuf(imgIndex, fileSize);
		fileIcon = DataUtils.decodeBitmap(imgBuf, null);
		imgIndex=3; //文件夹icon
		imgBuf=JNIOMapSrvFunc.GetObjAuxImgBuf(imgIndex, fileSize);
		folderIcon = DataUtils.decodeBitmap(imgBuf, null);
		
		registerForContextMenu(listView);
		
        if(!selectFolder)
        	UiHelper.setVisibilityIfChanged(viewHolder.layoutShareDevice, View.GONE);
        UiHelper.setVisibilityIfChanged(viewHolder.layoutExtra, View.GONE);
		
        // Multi-file and folder modes need the confirm button from the start; other modes keep its
        // layout state.
        if(multiFile||dirPattern) {
        UiHelper.setVisibilityIfChanged(btnRefresh, View.VISIBLE);
    	UiHelper.setTextIfChanged(btnRefresh, LangUtil.translate("确定"));
        }
        
		// Must run before the first refresh, because it rewrites patterns with the leading dots
		// that isFiltered relies on.
		buildFilterText();

		// Without a caller folder, the default directory becomes both the start and the "default
		// path" menu target.
		if (dirPath == null)
		{			
			defaultDir=oFun.getDefaultDir(null);						 
			dirPath = defaultDir;
		}
       currentDir=dirPath;

       refresh(false);
			
	   final FileSelectActivity activity=this;
	   // Pressing done also reloads from the cache; returning false leaves the editor's default
	   // handling in place.
	   searchEdit.setOnEditorActionListener((v, actionId, event) -> {
	        if(actionId == 6) //EditorInfo.IME_ACTION_DONE
	            activity.reloadList();
	        return false;
	   });

		// 返回键拦截 ////////////////////////////////////////
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
	    @Override
	    public void handleOnBackPressed() {
			// Ignored while loading. Back first climbs to the parent folder, unless isAppFilesRoot
			// reports the app data root. From there, two presses within 1000 ms leave: the
			// callback disables itself and dispatches back again so the default handling runs. For
			// example, presses at t=5000 and t=5800 exit, but a second press at t=6200 only shows
			// the toast again.
			if(!listLoaded) return;//判断列表是否加载完成
			
			long currentTime = System.currentTimeMillis();
			if(currentDir!=null && !currentDir.isEmpty()) {
				//  父目录路径	
				String parentPath = new File(currentDir).getParent();
				//判断父目录是否存在&&检查当前路径是不是在程序文件目录中
				if (parentPath!=null && isAppFilesRoot()) {
					currentDir=parentPath;
					refresh(false);
					return;
				}
				// 差值在1000毫秒内,确认退出
				if( currentTime - lastBackTime <= 1000 ) {
					setEnabled(false);
					getOnBackPressedDispatcher().onBackPressed();
					return;
				}
				oFun.showToast(FileSelectActivity.this,LangUtil.translate("再按一次退出文件选择页面"));
				lastBackTime=System.currentTimeMillis();
				return;
			}
			// With no current directory, the first press exits.
			setEnabled(false);
			getOnBackPressedDispatcher().onBackPressed();
	    }
	  });
	}
	
	//长按重命名 删除
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {			
		// A long press on any row, including the header, offers rename and delete; the row
		// position travels in the menu info to onContextItemSelected.
		if(v instanceof ListView && v == listView){
			if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int itemIndex=info.position;
				TreeNode node=items.get(itemIndex);
				if(node==null) return;
				menu.setHeaderTitle(node.subtitle);  
				//重命名
				menu.add(Menu.NONE, renameMenuId, Menu.NONE,LangUtil.translate("重命名"));
				//删除
		        menu.add(Menu.NONE, deleteMenuId, Menu.NONE,LangUtil.translate("删除该文件"));
			}
		}
	}	
	
	//菜单选择
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if( !(menuInfo instanceof AdapterView.AdapterContextMenuInfo ))
			return false;
		// The same position indexes items in deleteItem and renameItem; returning false lets
		// normal menu processing continue.
		int itemIndex=((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		switch (item.getItemId()) {
		case deleteMenuId: // 删除
			deleteItem(itemIndex);
			break;
		case renameMenuId: //重命名
			renameItem(itemIndex);
	        break;
	    default:
	    	break;
		}
		return false;
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}
	
	//列表选中事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only rows with fileItemCode react; header and message rows use -1 and fall through the
		// switch.
		if(parent==listView) {
			TreeNode node=items.get(position);
			if(node==null) return;
			int code=node.code;
			LangUtil.intToString(code);
			switch (code) {
			case fileItemCode:
	            String name=node.subtitle;
				String subPath=node.url;

                // 进入到子目录
				File pathFile = new File(currentDir, node.subtitle);
				
				//如果选中的是一个文件夹 进入该文件夹
				if (pathFile.isDirectory())
				{
					// The search box is cleared so the new folder opens unfiltered.
					UiHelper.setTextIfChanged(searchEdit, "");

					// 指定文件夹形式选择
					if (dirPattern && hasDirFlag && !selectPath) {
						returnFile(subPath,name);
						return;
					}

					// 选择的是文件夹 返回所选路径
					if (selectPath && dirPattern&&hasDirFlag) returnSelectionList(subPath,recName,msgHdr,msgPointer,msgLen);

					currentDir= pathFile.getAbsolutePath();
					refresh(false);
					return;
				}
				// 普通文件
				else if(multiFile) { //多选列表
					// In multi-file mode a file tap toggles the check state: index is 2 when
					// unchecked and 2 | 0x10 when checked, and the adapter redraws.
					node.checked=!node.checked;
					node.index=2;
					if(node.checked)
						node.index = 2 | 0x10;
					adapter.notifyDataSetChanged();
                    return;
				}
				
				// In single-file mode a file tap returns that file at once.
				returnFile(subPath,name);
				break;
			}			
		}
	}	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only results that oFun.handlePermissionResult accepts are processed; first, the dialog
		// held in ActivityHolder.mainActivity.bgKeepLive is dismissed if present.
		if(oFun.handlePermissionResult(requestCode, permissions, grantResults)){
    		Dialog progressDialog = ActivityHolder.mainActivity.bgKeepLive;
            if (progressDialog != null) progressDialog.dismiss();
			
			if (requestCode == 23003) {
				// A grant reloads the list. After a denial where no rationale should be shown,
				// either the rationale dialog appears when rationaleEnabled is set, or the
				// permanent-deny setting is recorded.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {					
    				refresh(false);
				} else {							
	                 //第一次 或者 总是做出选择后会被调用
	                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                	//用户选择不再开启该权限
	                	if(AppSettings.rationaleEnabled){
	                		 oFun.showPermissionRationale(this,
									 LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机存储")),
									 LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
	                	}
	                	else
	                		AppSettings.setDenyPermanently(true);
					}
				}
				return;
			}
		}
	}

    //文字修改之后
	@Override
	public void afterTextChanged(Editable edit) {
		// Every edit filters the cached fileList synchronously; no disk read happens until a full
		// refresh.
		reloadList();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}	

}
