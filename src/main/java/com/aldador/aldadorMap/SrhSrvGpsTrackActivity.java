/*
 * Lets the user pick a user (self or a friend), a device and a time range, query GPS history
 * points through the native client, and list them for selecting, locating, exporting, deleting or
 * paging. requestHistory sends a command, and replies arrive in onResult. Code 494 fills
 * gpsMacNames and deviceList, and code 496 fills trackPoints. After each change, rebuildItems
 * regenerates listItems, the adapter's backing list, from these fields: condition rows first, then
 * a summary row and the points. Row pickers report back through onActivityResult or lambdas, and
 * the bottom buttons act on trackPoints. saveState hands the fields to the main activity before
 * jumping to the map, and restoreState takes them back in onCreate.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SrhSrvGpsTrackActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback, Timer2.TimerListener
{
	TopBarViews topBar;
    TrackSetViews bottomBar;
	ListView listView;

	/**
	 * Zero means the user's own history; a positive value means a friend is being viewed (see
	 * updateTitle).
	 */
	long friendId;
	long deviceId;
	/**
	 * Defaults in onCreate to the start of the current server day (startTime) and the current
	 * server time (endTime); both are edited through the start and end rows.
	 */
	int startTime;
	int endTime;
	/**
	 * Set when a reply carried 1000 or more points; it gates the "more" button in
	 * setControlsEnabled.
	 */
	boolean hasMore;
	boolean viewingFriend = false;
	/**
	 * Extra text that summaryText appends to the point count; it is cleared whenever new points
	 * arrive.
	 */
	String hintText = null;
	
    /**
     * Positions here are list positions, which onItemClick and the "iData" result extra use as
     * indexes.
     */
    ArrayList listItems = new ArrayList();
	ItemListAdapter4 adapter = null;
	/**
	 * When devices exist, entry 0 is the all-devices node and each later entry is a TreeNode
	 * carrying idMac in lastTime and idBelong in sortOrder.
	 */
	KeyValueList deviceList = new KeyValueList();
	ArrayList gpsMacNames = new ArrayList();
	/**
	 * TreeNodes of pointItemType whose userData is a VcLatLngPoint; rebuildItems appends these
	 * same nodes to listItems, so toggling selected here shows in the list.
	 */
	ArrayList trackPoints = new ArrayList();
	
	/**
	 * The scroll listener updates these four fields, and onTick reads them to decide when to
	 * switch fast scroll off.
	 */
	boolean scrollIdle = false;
	int scrollCount = 0;
	int lastScrollCount = 0;
	int updateCount = 0;
	
    /**
     * These codes tag the list rows; onActivityResult also compares request codes against the user
     * and device codes.
     */
    final int userItemType = 12;
	final int deviceItemType = 13;
	final int startItemType = 14;
	final int endItemType = 15;
	
	/**
	 * Summary row placed above the points, found again by code to refresh its title after
	 * selection changes.
	 */
	final int trackItemType = -2;
	final int pointItemType = 21;

 	private void updateTitle()
 	{
 		// viewingFriend is derived here each time, and onResult reads it to decide whether an
 		// empty device list closes the screen.
 		viewingFriend = friendId > 0L;
 		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate(viewingFriend ? "查看好友历史位置" : "查看我的历史位置"));
 	}
  	
    /**
     * The extras keys must match the ones readIntentExtras reads back.
     */
    public static void start(Activity act, long friendId, long deviceId)
	{
		Bundle extras = new Bundle();
		extras.putLong("lValud_idFnd", friendId);
		extras.putLong("idDev", deviceId);
		UiHelper.startActivityForDefaultResult(act, SrhSrvGpsTrackActivity.class, extras);
	}
    
    void requestHistory()
  	{
  		// Controls stay disabled until onResult re-enables them after a reply.
  		setControlsEnabled( false );

  		if( friendId == 0L )
  		{
  			// With no friend, the byte form is sent without an id; otherwise the friend id goes
  			// with the command.
  			JNIOmClient.SendCmdByte( 493, (byte)1, null );
  		}
  		else
  		{
  			JNIOmClient.SendCmdLong( 493, (byte)1, friendId );
  		}
  	}
    
    @Override
    public void onTick( Timer2 t )
 	{
 		// The timer fires every 100 ms (started in onCreate), so the check below runs on every
 		// tenth tick.
 		updateCount++;
 		// turn fast scroll off again once the list has stopped scrolling
 		if( scrollIdle )
 		{
 			if( updateCount % 10 == 0 )
 			{
 				// If onScroll has not been called since the idle snapshot, the list has really
 				// settled. For example, scrollCount 57 at idle still being 57 ten ticks later
 				// turns fast scroll off.
 				if( scrollCount == lastScrollCount )
 				{
	 				if( listView.isFastScrollEnabled() ) listView.setFastScrollEnabled( false );
 				}
 			}
 		}
 	}
  	
  	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A non-negative return from the shared handler means it consumed the result, so nothing
    	// below runs.
    	if( UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
    		return;
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
    	// Only results for the user and device rows are handled; "iData" holds the list position
    	// of the row that launched the picker.
    	if(extras != null && (requestCode == deviceItemType || requestCode == userItemType))
    	{
    		int nSelect = extras.getInt("nSelect");
   			int nEntity = extras.getInt("iData");
   			TreeNode treeNode = (TreeNode)listItems.get( nEntity );
   			if( treeNode == null )
   				return;
   			treeNode.valueIndex = nSelect;
    		if( requestCode == userItemType )
    		{
    			// A new user invalidates the devices and points, so they are cleared and
    			// re-requested; rebuildItems shows the emptied list at once.
    			friendId = treeNode.getCurrentLongValue();
    			updateTitle();
    			deviceList.reset();
    			gpsMacNames.clear();
    			trackPoints.clear();
    			hasMore = false;
    			hintText = null;
        		requestHistory();
        		rebuildItems();
    		}
    		else
    		{
    			TreeNode tnDev = DataUtils.castObject( treeNode.getCurrentObject(), TreeNode.class);
        		if( tnDev == null ) return;
    			// The chosen device node keeps its idMac in lastTime, so that value becomes
    			// deviceId.
    			deviceId = tnDev.lastTime;
    		}
    		// syncValue followed by notifyDataSetChanged redraws the row with the new choice.
    		treeNode.syncValue();
    		adapter.notifyDataSetChanged();
    	}
    }
    
	@Override
	public void onClick( View v )
	{
		TopBarViews t = topBar;
		if( v == t.leftButton )
		{
			finish();
		}
		else if( v == t.rightButton )
		{
			// The query runs from startTime, with code 0 and no paging.
			requestTrack( 0, false );
		}
		else if( v == bottomBar.buttonBack )
		{
            // Locating needs findSingleVisible to return one point; otherwise a toast is shown and
            // nothing changes.
            TreeNode selWpt = TreeNode.findSingleVisible(trackPoints);
			if(selWpt == null)
			{
	        	oFun.showToast( SrhSrvGpsTrackActivity.this, LangUtil.translate("请选择单个条目") );
	        	return;
	        }				
			VcLatLngPoint ll = DataUtils.castObject( selWpt.userData, VcLatLngPoint.class);
			if(ll == null)
			{
				oFun.showToast( SrhSrvGpsTrackActivity.this, LangUtil.translate("未知错误") );
	        	return;
			}
			// Saving state first lets the activity rebuild this list and scroll position when it
			// is reopened from the map.
			saveState();
			
			if(AppFlags.checkNaviOnLocate)
				AppUtils.mainActivity.checkNaviState();
			
			// The last-but-one flag is true when the point is not marked as GCJ-02.
			oFun.jumpToLatLng(ll.lng, ll.lat, 0, ll.bGcj02==0, true );			
			UiHelper.finishWithOkExtras(SrhSrvGpsTrackActivity.this, null);
		}
		else if( v == bottomBar.buttonOk )
	    {
			// Inverts the selection of every point, then refreshes the summary row because its
			// selected count changed.
			for( Object o : trackPoints )
			{
	            TreeNode treeNode = (TreeNode) o;
	        	treeNode.selected = !treeNode.selected;
			}
			
			TreeNode trackNode = TreeNode.findByCode(listItems, trackItemType);
			if(trackNode != null)
    		{
				trackNode.title = summaryText();
    		}
			adapter.notifyDataSetChanged();
	    }
		else if( v == bottomBar.buttonShareA )
		{
			int nPoint = trackPoints.size();
			if( nPoint == 0 )
			{
				oFun.showToast( SrhSrvGpsTrackActivity.this, LangUtil.translate("没有任何条目") );
	        	return;
			}
	        
			// A track needs at least two points. With nothing selected all points export, so one
			// point alone is refused. With a selection, exactly one selected point is refused. For
			// example, 5 points with 1 selected gives the toast, while 5 points with 0 selected
			// exports all 5.
			int nSelCount = TreeNode.countShown(trackPoints);
			if( (nSelCount == 0 && nPoint == 1) || nSelCount == 1 )
			{
				oFun.showToast( SrhSrvGpsTrackActivity.this, LangUtil.translate("轨迹至少需要2个点") );
	        	return;
			}
			
			VoidCallback onOk = new VoidCallback()
			{
				public void invoke()
				{
					exportTrack();
				}
			};
			
			// The confirmation shows the number that will export: every point when none are
			// selected, otherwise the selected count.
			oFun.confirmWithCount( SrhSrvGpsTrackActivity.this, LangUtil.translate( nSelCount==0?"您确定要导出所有条目吗？":"您确定要导出选定的条目吗？"), nSelCount==0?nPoint:nSelCount, onOk );
		}
		else if( v == bottomBar.buttonShareB )
		{
			if( trackPoints.size() == 0 )
			{
				oFun.showToast( SrhSrvGpsTrackActivity.this, LangUtil.translate("没有任何条目") );
	        	return;
			}
			// Code 2 asks for confirmation first; requestTrack then repeats with code 1 to delete.
			requestTrack( 2, false );
		}
		else if( v == bottomBar.buttonShareC )
		{
			// Continues the query from the time of the last point already held (see requestTrack).
			requestTrack( 0, true );
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without intent extras there are no ids, so the activity closes before any layout is set.
		if( !readIntentExtras() ) { finish(); return; }
	    setContentView( ResourceIds3.layoutGpsTrackList );
	    listView = (ListView)findViewById( ViewIds.listViewMain );
		topBar = new TopBarViews( this );
		bottomBar = new TrackSetViews(this);
		setButtonTexts();
		
		listView.setOnItemClickListener(this);
		// Fast scroll is turned on as soon as the user drags or flings, and onTick turns it off
		// after the list settles.
		listView.setOnScrollListener( new AbsListView.OnScrollListener(){
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState)
		    {
		    	switch(scrollState)
		    	{			    		
		    		case android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		    		case android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		    			scrollIdle = false;
		    			if(!listView.isFastScrollEnabled())
		    			{
		    				listView.setFastScrollEnabled(true);
		    			}
		    			break;
		    			
		    		case android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		    			scrollIdle = true;
		    			// Snapshots the scroll counter at idle so onTick can tell whether
		    			// scrolling resumed.
		    			lastScrollCount = scrollCount;
		    			break;
		    	}
		    }
			
		    @Override
		    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
			{
				scrollCount++;
			}
		} );
		
		topBar.setClickListeners(this, true);
		bottomBar.setClickListener(this);
        
        adapter = new ItemListAdapter4(this, listItems);
        listView.setAdapter(adapter);
        
        // The default range runs from the start of the current server day to the current server
        // time.
        endTime = JNIOmClient.GetSrvTime();
  		startTime = JNIOCommon.GetDayBeginTime(endTime);

  		// restoreState must run before rebuildItems so that restored devices, points and times
  		// appear in the first build.
  		TreeNode tn = restoreState();
        rebuildItems();
        
  		// Both reply codes are registered before any request is sent and are unregistered in
  		// onDestroy.
  		OmCmdCallback.SetCmdCallback( 496, true, 0, this );
  		OmCmdCallback.SetCmdCallback( 494, true, 0, this );
        
        // A fresh start asks the server for data. A restored one already has its data, so it
        // enables controls and scrolls to the saved first visible position carried in sortOrder.
        if( tn == null )
        {
        	requestHistory();
        }
        else
        {
        	setControlsEnabled( true );
        	
        	if( tn.sortOrder >= 0 && tn.sortOrder < listView.getCount() )
        		listView.setSelection( tn.sortOrder );
        }

  		timer.start(100, 100);
	}
	
	@Override
	protected void onDestroy()
	{
		// Stopping the timer and removing the callbacks keeps ticks and replies from reaching a
		// destroyed activity.
		timer.stop();
		OmCmdCallback.SetCmdCallback( 496, false, 0, SrhSrvGpsTrackActivity.this );
		OmCmdCallback.SetCmdCallback( 494, false, 0, SrhSrvGpsTrackActivity.this );
		
		super.onDestroy();
	}
	
	
	
	/**
	 * Created at construction with this activity as its listener; onCreate starts it and onDestroy
	 * stops it.
	 */
	Timer2 timer = new Timer2( this );
	@Override
	public void onItemClick( AdapterView parent, View view, int position, long id )
	{
		if( parent == listView )
		{
			// The adapter is backed by listItems, so the clicked position indexes it directly.
			TreeNode treeNode = (TreeNode)listItems.get( position );
			if( treeNode == null )
				return;
			
			final int code = treeNode.code;
			LangUtil.discard( code );
			if(code == userItemType || code == deviceItemType)
			{
				if(code == deviceItemType)
				{
					// The device picker stays closed until device names have arrived.
					if( gpsMacNames.isEmpty() ) return;
				}
				
				SingleCheckActivity.launchFromItem(this, position, treeNode);
			}
			else if(code == startItemType || code == endItemType)
			{
				int init;
				if( code == startItemType )
					init = startTime;
				else
					init = endTime;
				
				final TreeNode tnDevice = treeNode;
				InputDialogHelper.showDateTimePicker(this, init, 
					v -> {
						if(code == startItemType) startTime = v;
						else endTime = v;
						tnDevice.syncValue();
						adapter.notifyDataSetChanged();
					}, code==startItemType?LangUtil.translate("起始时间"):LangUtil.translate("终止时间"), true);
			}
			else if( code == pointItemType )
			{
				// Tapping a point toggles its selection and refreshes the summary count.
				treeNode.selected = !treeNode.selected;
				
	            TreeNode trackNode = TreeNode.findByCode(listItems, trackItemType);
    			if(trackNode != null)
	    		{
    				trackNode.title = summaryText();
	    		}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onResult( NativeHandle h )
	{
 		// group carries the reply code, kind the item count and nativePtr the address the items
 		// are read from.
 		int con = h.group;
 		int nCount = h.kind;
 		int nArg = h.subKind;
 		int nLen = h.slotCount;
 		long lData = h.nativePtr;
 		
 		LangUtil.discard( con, nCount, nArg, lData, nLen );
 		
 		if( con == 494 )
 		{
 			// Each device reply replaces the previous list; names are read from native memory by
 			// index.
 			gpsMacNames.clear();
 			for( int i = 0; i < nCount; i++ )
 			{
 				VcGpsMacName pGMN = JNIOConvObj.MyGetGpsMacName( lData, i );
 				if( pGMN == null ) return;
 				
 				gpsMacNames.add( pGMN );
 			}
 			
 			deviceList.reset();
 			// With no devices a friend view shows a message and closes when it is dismissed. The
 			// own view only shows the message, and the controls stay disabled.
 			if( gpsMacNames.isEmpty() )
 			{
 				if( viewingFriend )
 				{
 	 				DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener()
 					{
 						public void onClick( DialogInterface dlg, int which )
					    {
 							finish();
					    }
 					};
 	 				oFun.showMessageWithListener(this, 
 	 						null, LangUtil.translate("此好友没有将历史位置分享给你"), onCancel );
 				}
 				else
 				{
 					oFun.showMessage(this, 
 	 						null, LangUtil.translate("此好友没有将历史位置分享给你") );
 				}
 			}
 			else
 			{
 				// The all-devices entry is added first, so it is index 0, which rebuildItems
 				// selects when no device matches deviceId.
 				deviceList.add(LangUtil.translate("所有设备"), new TreeNode());
 				for( Object o2 : gpsMacNames )
        		{            			
        			VcGpsMacName pMacName = (VcGpsMacName)o2;                
     				String strName = JNIOmClient.GetGpsMacNameShow( pMacName );
     				TreeNode treeNode = new TreeNode();
     				// requestTrack reads these two fields back as the device id and the owning
     				// user id.
     				treeNode.lastTime = pMacName.idMac;
     				treeNode.sortOrder = pMacName.idBelong;
     				deviceList.add(strName, treeNode);
        		}
 				setControlsEnabled(true);
 			}
 			rebuildItems();
 		}
 		else if( con == 496 )
 		{
 			// A zero more-flag marks a fresh result that replaces the held points; otherwise the
 			// new points are appended, which is how "more" pages.
 			if( JNIOConvObj.MyGetReqHistoryGps( lData, 0 ).bMoreFlag == 0 ) trackPoints.clear();
 			// Points are read starting after the reply header, at the offset the native helper
 			// reports.
 			final int baseRHG = JNIODeco.offsetReqHistoryGps();
 			for( int i = 0; i < nCount; i++ )
 			{
 				VcLatLngPoint pLL = JNIOConvObj.MyGetLatLngPoint( baseRHG + lData, i );
 				if( pLL == null ) continue;
 				
 				// The numeric device id is the label unless a matching device name is found.
 				String strDevName = String.valueOf( pLL.idBak );
 				for( Object o2 : gpsMacNames )
	        	{
	        		VcGpsMacName pMacName = (VcGpsMacName)o2;
	        		if( pMacName.idMac == pLL.idBak )
	        		{
	        			strDevName = JNIOmClient.GetGpsMacNameShow( pMacName );
 	        			break;
	        		}
	        	}
	        			
 				String message = LangUtil.translate("设备名称") + ": " + strDevName + "\n" +
 							LangUtil.translate("时间") + ":" + MapUtils.formatDateTime(pLL.time, "yyyy-mm-dd hh:mi:ss") + "\n" +
 							LangUtil.translate("经纬度") + ": " + pLL.lng + "," + pLL.lat + "\n" +
 							LangUtil.translate("海拔") + "(m): " + pLL.iAlt + "\n" +
 							LangUtil.translate("速度") + "(km/h): " + (pLL.iSpeed/1000);
 				
 				TreeNode treeNode = new TreeNode(message, pointItemType);
 				treeNode.index = 4096;
 				treeNode.styleDefault = android.R.style.TextAppearance_Small;
 				treeNode.userData = pLL;
                trackPoints.add(treeNode);
 			}
 			hintText = null;
 			hasMore = false;
 			// A reply of 1000 or more points marks more as available and adds the hint to the
 			// summary.
 			if( nCount >= 1000 )
	        {
 				hasMore = true;
 				hintText = LangUtil.translate("每次查询最多只返回1000条");
	        }
 			
 			setControlsEnabled(true);
 			rebuildItems();
 		}

	}
	
	boolean readIntentExtras()
	{
		Intent intent = getIntent();    	
		Bundle extras = intent.getExtras();
		if (extras == null) 
		{
			AppLog.logDetail(SrhSrvGpsTrackActivity.this, "InitBundleData bundle == null");
			return false;
		}
		
		// Absent keys read as 0 from Bundle.getLong, which means own history and no preset device.
		friendId = extras.getLong("lValud_idFnd");
		deviceId = extras.getLong("idDev");
		return true;
	}
	
	void setButtonTexts()
	{
		updateTitle();
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("查询"));
		UiHelper.setTextIfChanged(bottomBar.buttonBack, LangUtil.translate("定位"));
		UiHelper.setTextIfChanged(bottomBar.buttonOk, LangUtil.translate("反选"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareA, LangUtil.translate("导出轨迹"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareB, LangUtil.translate("删除"));
		UiHelper.setTextIfChanged(bottomBar.buttonShareC, LangUtil.translate("更多"));
	}
	
	/**
	 * nCod 0 queries, 1 deletes, 2 asks for confirmation and then deletes; bFromLast starts the
	 * query at the last held point.
	 */
	void requestTrack( final int nCod, final boolean bFromLast )
	{
		if(gpsMacNames.isEmpty())
        	return;
        
    	// Equal start and end times are rejected as well, because the check uses >=.
    	if( startTime >= endTime )
		{
			oFun.showMessage( SrhSrvGpsTrackActivity.this, null, LangUtil.translate("起始时间不能大于终止时间") );
			return;
		}
    	TreeNode tnUser = TreeNode.findByCode(listItems, userItemType);
        TreeNode tnDevice = TreeNode.findByCode(listItems, deviceItemType);
        if(tnDevice == null || tnUser == null)
        {
        	return;
        }
        // An empty device row means no devices were reported, so there is nothing to query.
        if( tnDevice.objectValues.isEmpty() )
		{
			oFun.showToast( SrhSrvGpsTrackActivity.this, LangUtil.translate("请选择一个设备") );
    		return;
		}  
        long lUserId = friendId;
		long lDevId = 0;
		TreeNode treeNode = DataUtils.castObject( tnDevice.getCurrentObject(), TreeNode.class);
		if( treeNode == null )
		{
			oFun.showToast( SrhSrvGpsTrackActivity.this, LangUtil.translate("未知错误") );
    		return;
		}
		lDevId = treeNode.lastTime;
        // For own history, the user id comes from the chosen device's idBelong, stored in its
        // sortOrder.
        if( lUserId == 0L )
      		lUserId = treeNode.sortOrder;
        final long fLongDev = lDevId;
        final long fLongUser = lUserId;
        
        int nQuery = startTime;
        boolean bDel = (nCod > 0);
        // nCod > 1 asks for confirmation first, then repeats with nCod == 1 to delete
        if( bDel && nCod > 1 )
        {
        	// Deletion is refused whenever the resolved user id is nonzero.
        	if( fLongUser != 0L )
        	{
        		oFun.showMessage( SrhSrvGpsTrackActivity.this, null, LangUtil.translate("您不能删除好友设备的轨迹") );
        		return;
        	}
        	
        	String strUserName = tnUser.value;
        	String strDevName = tnDevice.value;
        	
        	DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dlg, int which )
			    {
					// The confirmed repeat passes code 1, which skips this branch and sends the
					// delete.
					requestTrack( 1, bFromLast);
			    }
			};
        	
        	oFun.showConfirm( SrhSrvGpsTrackActivity.this, null,
        			LangUtil.fillPlaceholders(LangUtil.translate("是否要删除用户为[%1]，设备名称为[%2]，起始时间为[%3]，终止时间为[%4]的所有记录吗？"),
        			strUserName, strDevName, MapUtils.formatDateTime(startTime, "yyyy-mm-dd hh:mi:ss"), MapUtils.formatDateTime(endTime, "yyyy-mm-dd hh:mi:ss")), onOk );

        	return;
        }
        else
        {
        	// For example, if the last held point has time T, the query runs from T to endTime
        	// instead of from startTime.
        	if(bFromLast)
        	{
        		int nPos = trackPoints.size();
        		if(nPos > 0)
        		{
        			VcLatLngPoint pLL = DataUtils.castObject( ((TreeNode)trackPoints.get(nPos-1)).userData, VcLatLngPoint.class);
        			nQuery = pLL.time;
        		}	
        	}
        }
        
    	// Controls are re-enabled by onResult when the reply arrives.
    	setControlsEnabled(false);
    	
		if( bDel )
			JNIOmClient.SendDelHistoryGpsTrack(lUserId, lDevId, nQuery, endTime);
		else
			JNIOmClient.SendGetHistoryGpsTrack(lUserId, lDevId, nQuery, endTime, bFromLast);
	}
	
	 /**
	  * The keys must match those restoreState reads; the first visible position travels in the
	  * node's sortOrder, and the description tag lets restoreState recognise the node.
	  */
	 void saveState()
    {
    	Map map = new HashMap();
    	
    	map.put("m_idFnd", friendId);
    	map.put("m_idDev", deviceId);
    	map.put("m_gmnArr", gpsMacNames);
    	map.put("m_lListDataDev", deviceList);
    	map.put("m_arrPoint", trackPoints);
    	map.put("m_tmStart", startTime);
    	map.put("m_tmEnd", endTime);
    	map.put("m_bHasMore", hasMore);
    	
    	TreeNode needTN = new TreeNode();
        needTN.description = "SrhSrvGpsTrackActivity";
		needTN.userData = map;
      	needTN.sortOrder = listView.getFirstVisiblePosition();
    	
    	Bundle extras = getIntent().getExtras();		
		AppUtils.mainActivity.setPendingTarget( getClass(), extras, needTN );
    }
	 
	 /**
	  * Exports the selected points, or every point when none are selected, and skips points whose
	  * idBak is 0.
	  */
	 void exportTrack()
	 {
		 int nSelCount = TreeNode.countShown(trackPoints);
		 ArrayList trackPoint = new ArrayList();
		 boolean bContainDiff = false;
		 long lMinTime = 0L;
         long idMac = 0L;
		 for(Object o : trackPoints )
		 {
            TreeNode treeNode = (TreeNode) o;
        	
        	if( !treeNode.selected && nSelCount > 0 )
        		continue;
        	VcLatLngPoint pPoint = DataUtils.castObject( treeNode.userData, VcLatLngPoint.class);
        	if(pPoint == null || pPoint.idBak == 0L )
        		continue;
        	
        	// The first exported point's time is the reference; any later point on a different day
        	// sets bContainDiff, after which no more comparisons are made.
        	if( lMinTime == 0L )
        		lMinTime = pPoint.time;
        	else if( !bContainDiff )
        	{
        		bContainDiff = !JNIOCommon.IsTimeSameDay(lMinTime, pPoint.time );
        	}
        	
        	if( idMac == 0L ) idMac = pPoint.idBak;
        	
        	VcLatLng pLL = new VcLatLng();
        	pLL.lat = pPoint.lat;
        	pLL.lng = pPoint.lng;
        	
            // GCJ-02 points are converted in place and their flag is cleared, so a later export or
            // locate will not convert them again.
            if( pPoint.bGcj02!=0 )
            {
        		JNIOCommon.GoogleLlToRealL( pLL );
        		pPoint.bGcj02 = 0;
            }
            
        	pPoint.lat = pLL.lat;
        	pPoint.lng = pLL.lng;
        	
        	trackPoint.add( pPoint );
		 }
		
		VcLatLngPoint[] arrPoint = (VcLatLngPoint[])trackPoint.toArray( new VcLatLngPoint[0] );
		VcGpsMacName[] pMacName = (VcGpsMacName[])gpsMacNames.toArray( new VcGpsMacName[0] );
		
		// When the points span days, the user chooses per-day tracks (third argument true) or one
		// single track; the dialog handlers perform the export.
		if( bContainDiff )
		{
			DialogInterface.OnClickListener onIntervalDay = new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dlg, int which )
			    {
    				if( JNIOMapSrv.CreateSignatureObjMapTrack(arrPoint, arrPoint.length, false, pMacName, pMacName.length, true) >= 1 )
					{
						oFun.showToast(SrhSrvGpsTrackActivity.this, LangUtil.translate("导出成功"));
					}
					else
					{
						oFun.showToast(SrhSrvGpsTrackActivity.this, LangUtil.translate("导出失败"));
					}
			    }
			};
			
			 DialogInterface.OnClickListener onSame = new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dlg, int which )
			    {
				
					if( JNIOMapSrv.CreateSignatureObjMapTrack(arrPoint, arrPoint.length, true, pMacName, pMacName.length, true) >= 1 )
					{
						oFun.showToast(SrhSrvGpsTrackActivity.this, LangUtil.translate("导出成功"));
					}
					else
					{
						oFun.showToast(SrhSrvGpsTrackActivity.this, LangUtil.translate("导出失败"));
					}
			    }
			};
			String strText = LangUtil.translate("检测到定位点时间跨天, 是否以天为单位一天导出一条轨迹？");
			
			oFun.showThreeButtonDialog(SrhSrvGpsTrackActivity.this, null,
	        		strText, onSame, LangUtil.translate("以天为单位"), 
	        		onIntervalDay, LangUtil.translate("不以天为单位"), null, null);            
    				
			return;
		}
		
		if( JNIOMapSrv.CreateSignatureObjMapTrack(arrPoint, arrPoint.length, false, pMacName, pMacName.length, true) >= 1 )
		{
			oFun.showToast(this, LangUtil.translate("导出成功"));
		}
		else
		{
			oFun.showToast(this, LangUtil.translate("导出失败"));
		}
	 }
	 
	 /**
	  * Takes the pending node from the main activity and clears it there, so a saved state is
	  * consumed only once.
	  */
	 TreeNode restoreState()
	    {	    	
	    	aldadorMapActivity map = AppUtils.mainActivity;
			if( map == null ) return null;

			TreeNode selTN = map.mapTypeAdapter;
			map.mapTypeAdapter = null;
			
			if( selTN == null || selTN.description == null || !selTN.description.equals( "SrhSrvGpsTrackActivity" ) )
				return null;
			try
			{
				Map tnMap = DataUtils.castObject( selTN.userData, Map.class);
				Long idFnd = DataUtils.castObject( tnMap.get("m_idFnd"), Long.class);
				Long idDev = DataUtils.castObject( tnMap.get("m_idDev"), Long.class);
				Integer tmStart = DataUtils.castObject( tnMap.get("m_tmStart"), Integer.class);
		    	Integer tmEnd = DataUtils.castObject( tnMap.get("m_tmEnd"), Integer.class);
		    	Boolean bHasMore = DataUtils.castObject( tnMap.get("m_bHasMore"), Boolean.class);
		    	ArrayList gpsArr = DataUtils.castObject( tnMap.get("m_gmnArr"), ArrayList.class);
		    	KeyValueList listData = DataUtils.castObject( tnMap.get("m_lListDataDev"), KeyValueList.class);
		    	ArrayList pointArr = DataUtils.castObject( tnMap.get("m_arrPoint"), ArrayList.class);
		    	
		    	long lIdFnd = DataUtils.longOrDefault( idFnd, -1 );
				long lIdDev = DataUtils.longOrDefault( idDev, -1 );
				int nStart = DataUtils.intOrDefault( tmStart, -1 );
				int nEnd = DataUtils.intOrDefault( tmEnd, -1 );
				boolean bMore = DataUtils.booleanOrDefault( bHasMore, false );
				// -1 is the missing-value default for these reads. Any missing field returns null,
				// and onCreate then requests fresh data.
				if( lIdFnd == -1 || lIdDev == -1
						|| nStart == -1 || nEnd == -1
						|| gpsArr == null || listData == null || pointArr == null ) return null;
				friendId = lIdFnd;
				updateTitle();
				deviceId = lIdDev;
				gpsMacNames = gpsArr;
				deviceList = listData;
				trackPoints = pointArr;
				startTime = nStart;
				endTime = nEnd;
				hasMore = bMore;
				return selTN;
			}
			catch( Exception e )
			{		
			}
	    	
			return null;
	    }
	 
	/**
	 * Controls are never enabled without devices. "More" also needs hasMore, and delete is enabled
	 * only for own history (friendId <= 0).
	 */
	void setControlsEnabled( boolean bEnable )
	{
		if(bEnable)
		{
			if(gpsMacNames.isEmpty())
			{
				bEnable = false;
			}
		}
		UiHelper.setEnabledIfChanged(topBar.rightButton, bEnable);		
		UiHelper.setEnabledIfChanged(bottomBar.buttonBack, bEnable);
		UiHelper.setEnabledIfChanged(bottomBar.buttonOk, bEnable);
		UiHelper.setEnabledIfChanged(bottomBar.buttonShareA, bEnable);
		UiHelper.setEnabledIfChanged(bottomBar.buttonShareC, bEnable && hasMore);
		UiHelper.setEnabledIfChanged(bottomBar.buttonShareB, bEnable && friendId <= 0L);	
	}
	
	/**
	 * For example, 3 selected of 120 points gives the label followed by [3/120], plus " -- " and
	 * the hint when one is set.
	 */
	String summaryText()
	{
		int nTotal = trackPoints.size();
        int nSelTotal = 0;
        nSelTotal = TreeNode.countShown(trackPoints);
		String result = LangUtil.format("%s[%d/%d]", LangUtil.translate("轨迹点数量"), nSelTotal, nTotal );
		if(hintText != null && !hintText.isEmpty())
			return result + LangUtil.format(" -- %s", hintText);
       		
		return result;
	}
	/**
	 * Rebuilds every row in a fixed order: condition header, user, device, start time, end time,
	 * then the summary row and the points when any exist.
	 */
	public void rebuildItems() 
    {
		listItems.clear();
		
		TreeNode topNode = new TreeNode(LangUtil.translate("条件"), -1);
		topNode.styleDefault = android.R.style.TextAppearance_Medium;
    	listItems.add(topNode);
    	
    	StringLongList userList = new StringLongList();
    	
    	UserInfo userInfo = JNIOmClient.GetUserInfo( false );
    	String userItem = LangUtil.format("%d(%s)", userInfo.id, DataUtils.bytesToString(userInfo.strUser));
    	// The own entry carries 0L, matching friendId 0, so selectLongValue picks it for own
    	// history.
    	userList.add( userItem, 0L); 	
        
    	FndList[] fndList = null;
    	long loginUserId = JNIOmClient.GetLoginUserId();
    	fndList = JNIOmClient.GetFndList( true, false ); 
    	if( fndList == null ) fndList = new FndList[0];
    	
    	for( FndList s : fndList )
        {
        	long idFnd = s.idFnd;
        	// The logged-in user is skipped because the own entry above already covers it.
        	if( loginUserId == idFnd )
        		continue;
        	String strNick = DataUtils.bytesToString(s.strNick);
        	
        	String userName = LangUtil.format("%d(%s)", idFnd, strNick);
        	userList.add( userName, s.idFnd);                  
        }
    	TreeNode userNode = new TreeNode(LangUtil.translate("用户名"), userItemType);
    	userNode.index = 32768;
    	userNode.styleDefault = android.R.style.TextAppearance_Medium;
    	userNode.bindLongValueData(userList);
   		userNode.selectLongValue(friendId, -1);
   		userNode.syncValue();
   		listItems.add(userNode);
   		
   		TreeNode deviceNode = new TreeNode(LangUtil.translate("设备名称"), deviceItemType);
   		deviceNode.index = 32768;
   		deviceNode.styleDefault = android.R.style.TextAppearance_Medium;
   		deviceNode.bindObjectValueData(deviceList);
   		// The device row selects the entry whose lastTime equals deviceId, falling back to index
   		// 0.
   		int selPos = 0;
   		for( int i = 0; i < deviceList.values.size(); i++ )
   		{
   			TreeNode item = DataUtils.castObject( deviceList.values.get(i), TreeNode.class);
   			if( item != null && item.lastTime == deviceId )
   			{
   				selPos = i;
   				break;
   			}
   		}
   		deviceNode.valueIndex = selPos;
   		deviceNode.syncValue();
    	listItems.add(deviceNode);
    	
    	// The overridden syncValue reads startTime directly, so the picker lambda only needs to
    	// call it after updating the field.
    	TreeNode starNode = new TreeNode(LangUtil.translate("起始时间"), startItemType) {
			@Override
			public void syncValue()
			{
            	value = MapUtils.formatDateTime(startTime, "yyyy-mm-dd hh:mi:ss");
            }
    	};
    	starNode.index = 32768;
    	starNode.styleDefault = android.R.style.TextAppearance_Medium;
    	starNode.syncValue();
    	listItems.add(starNode);
    	
    	TreeNode endNode = new TreeNode(LangUtil.translate("终止时间"), endItemType) {
			@Override
			public void syncValue()
			{
            	value = MapUtils.formatDateTime(endTime, "yyyy-mm-dd hh:mi:ss");
            }
    	};
    	endNode.index = 32768;
    	endNode.styleDefault = android.R.style.TextAppearance_Medium;
    	endNode.syncValue();
    	listItems.add(endNode);
		
		int size = trackPoints.size();
		if( size > 0 )
		{
			TreeNode trackNode = new TreeNode(summaryText(), trackItemType);
	    	trackNode.styleDefault = android.R.style.TextAppearance_Medium;
	    	listItems.add(trackNode);
	    	listItems.addAll(trackPoints);
		}
		
        adapter.notifyDataSetChanged();
    }
	
}
