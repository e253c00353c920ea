/*
 * Estimates the device position from the connected Wi-Fi access point and the serving and
 * neighbouring cells, using a small in-memory cache backed by a native database, and asks a remote
 * service through JNIOMapLib when local data is missing or stale. startLocate runs the whole path
 * on a background thread: collectScanData fills the cell and Wi-Fi lists, estimateLocation picks
 * the most accurate cached fix and decides whether a remote query is needed, queryRemoteLocation
 * builds the JSON request, and addSamples writes the answer back through saveLatLng. Cache lookups
 * and writes share cacheEntries, and estimateLocation and addSamples are synchronized on the
 * instance. Results and status codes go out through callback.sendLocation, and the cacheLatLng
 * flag allows one remote query at a time.
 */
package com.aldador.aldadorMap;

import app.device.compat.DeviceInfoHelper;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellWifiLocator {
	Context context;
	WifiManager wifiManager;
	TelephonyManager telephonyManager;
	LocationProvider callback;
	/**
	 * Both system services are fetched once here and reused by every later scan.
	 */
	public CellWifiLocator(Context ctx, LocationProvider callBack) {
		context = ctx;
		callback = callBack;	
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Newest entries sit at index 0; each holds a key in label, {lat, lng, accuracy} in vector and
	 * a time in seconds in type.
	 */
	ArrayList cacheEntries = new ArrayList(); /* ItemHolder */
	int cellId = -1; /* Base station ID */
	int lac = -1; /* Location area code */
	int mcc = -1; /* MCC Mobile country code */
	int mnc = -1; /* MNC Mobile Network Code */
	/**
	 * Set by collectCellInfo to gsm, cdma or wcdma and sent as radio_type in the remote request
	 * when not null.
	 */
	String radioType = null;
	/**
	 * Snapshot recorded by startLocate(-1) and compared by cachedMatches on later runs.
	 */
	ArrayList lastCells = null;
	ArrayList lastWifis = null;
	public GeoPoint lastResult = null;
	/**
	 * Set by claimRemoteQuery and cleared at the end of a remote query; tryStartLocate refuses to
	 * start while it is set.
	 */
	volatile boolean cacheLatLng = false;	
	
	/**
	 * Keeps the lookup with the smallest accuracy value across all Wi-Fi and cell keys;
	 * pbRequest[0] is set to true when a key is missing, a Wi-Fi entry is more than a day old, or,
	 * with no Wi-Fi present, a cell entry carries the marker accuracy 654321.
	 */
	public synchronized Location estimateLocation(ArrayList cells,ArrayList wifis,boolean [] pbRequest)
	{
		// Seconds, so it can be compared directly with the time that lookupLatLng reports through
		// piTime.
		int now = (int)(System.currentTimeMillis()/1000);	
		float [] fResult = null;
		int [] piTime = new int[1];
		boolean queryRemote=false;		
		
		for (int i=0; !wifis.isEmpty() && i<wifis.size(); i++) {
			NamedEntry	entry = (NamedEntry) wifis.get(i);
			float latlng[] = this.lookupLatLng(this.wifiKey(entry), piTime);
				if(latlng!=null){
					if(fResult==null||fResult[2] > latlng[2]){  //更精确
						fResult = latlng;
					}
					if(Math.abs(now - piTime[0])>86400){//存储时间超过一天,继续去取数据库或远程
						queryRemote=true;
					}
				}else{
					queryRemote=true;
				}
		}
		for (int i=0; !cells.isEmpty() && i<cells.size(); i++) {
			IntQuad q = (IntQuad) cells.get(i);
			float latlng[] = this.lookupLatLng(this.cellKey(q), null);
				if(latlng!=null){
					if(fResult==null||fResult[2] > latlng[2]){  //更精确
						fResult = latlng;
					}
					// Cell entries saved while Wi-Fi was present carry the marker accuracy, so
					// without Wi-Fi they are not trusted on their own.
					if(wifis.isEmpty()&&(Math.abs(latlng[2]-654321)<0.000001)){
						queryRemote=true;
					}
				}else{
					queryRemote=true;
				}
		}
		Location result = null;
		if (fResult != null) {
			result = new Location("network");
			float []f=AppUtils.passFloats(fResult);
			result.setLatitude(f[0]);
			result.setLongitude(f[1]);
			// The marker accuracy is reported as 501 rather than passed out to callers.
			if(Math.abs(f[2]-654321)<0.000001) f[2]=501; 
			result.setAccuracy(f[2]);
			result.setTime(0);
		}
		if(pbRequest!=null && pbRequest.length>0){
			pbRequest[0]=queryRemote;
		}
		return result;
	}

	/**
	 * Wi-Fi keys get the given accuracy; when any Wi-Fi is present every cell key is saved with
	 * the marker 654321 instead, which estimateLocation later treats as needing a remote check.
	 */
	public synchronized void addSamples(ArrayList cells,ArrayList wifis, float lat, float lng,float accuracy) {

		for (int i=0; !wifis.isEmpty() && i<wifis.size(); ++i) {
			
			NamedEntry	e = ((NamedEntry)wifis.get(i));
			this.saveLatLng(this.wifiKey(e), lat, lng, accuracy);
		}
		if(!wifis.isEmpty())accuracy=654321;
		for (int i=0; !cells.isEmpty() && i<cells.size(); ++i) {
			IntQuad q = (IntQuad)cells.get(i);
			this.saveLatLng(this.cellKey(q), lat, lng, accuracy);
		}
	}

	/**
	 * True only when both lists have the same sizes as the recorded snapshot and every current
	 * element is contained in it; false when no snapshot has been recorded.
	 */
	public boolean cachedMatches(ArrayList cells,ArrayList wifis) {
		if (this.lastCells != null && this.lastWifis != null
				&& this.lastCells.size() == cells.size() && this.lastWifis
				.size() == wifis.size()) {
			boolean matchedAll = true;
			for (int i=0; i<cells.size() && matchedAll; ++i) {
				IntQuad q = (IntQuad) (cells.get(i));
				if (!lastCells.contains(q)) {
					matchedAll = false;
				}
			}
			for (int i=0; i<wifis.size() && matchedAll; ++i) {
				NamedEntry	e = (NamedEntry) (wifis.get(i));
				if (!lastWifis.contains(e)) {
					matchedAll = false;
				}
			}
			return matchedAll;
		}
		return false;
	}

	/**
	 * Adds the serving cell and then each neighbour to cells; returns 1 on success, -3 for a short
	 * operator string, -1 for parse or cast failures or an unknown phone type, -6 when no cell
	 * location is available.
	 */
	public int  collectCellInfo(ArrayList cells)
	{
	    int	   mobPhoneType;
	    String operator;

	    mobPhoneType = telephonyManager.getPhoneType();
	    operator=telephonyManager.getNetworkOperator();
	    
	    // MCC and MNC are read from the first five characters, so fewer than five cannot be
	    // parsed.
	    if(operator.length() <5 )
	    {
			if(!oFun.isLogMuted()&&!AppUtil.isDebuggerConnected())
			{
				AppLog.logError(this, "operator.length()<5 == >get info:"+operator);
			}
	    	return -3;//空间信息取得失败
	    }
	    try 
	    {
	    	String mcc;
	    	String mnc;
	    	// For an operator string 46001 this gives mcc 460 and mnc 1.
	    	mcc = operator.substring(0, 3);
	    	mnc = operator.substring(3, 5);
	    	this.mcc = Integer.valueOf(mcc);
	    	this.mnc = Integer.valueOf(mnc);
	    } catch (Exception e) {
	    	AppLog.logError(this, "get mcc, mnc error in Get()");
	    	return -1;
	    }
	    cellId=-1;
	    lac=-1;
	    CellLocation location = null;
	    try {location = telephonyManager.getCellLocation();} catch (Exception e1) {}
	    if(location!= null){
	    	if (mobPhoneType  == 1) // 移动，联通-GSM网络制式
	    	{
	    		try {
			      GsmCellLocation gsm_cell_location = (GsmCellLocation)location;
			      cellId = gsm_cell_location.getCid();
			      lac = gsm_cell_location.getLac();
			      radioType="gsm";
		    	} catch (Throwable t) {
          			return -1;
	    		}
	    	}
	    	else
	    	if(mobPhoneType  == 2) //电信-CDMA网络制式
        	{
               // For CDMA, DeviceInfoHelper supplies cell id, area code and network code, and the
               // network code replaces the one parsed from the operator string.
               DeviceInfoHelper Obj = new DeviceInfoHelper();
	       int[] iCdma_ = Obj.getCdmaCellIds(location);
	       if(iCdma_ != null){
	       cellId = iCdma_[0];
               lac = iCdma_[1];
	       mnc = iCdma_[2]; 
	       radioType="cdma";
	       }else{
           return -1;
           }
	    	}
	    	else
            if(mobPhoneType  == 3) // UMTS网络制式
	    	{
	    		try {
	    		GsmCellLocation UTMScell_location = (GsmCellLocation)location;
	    		cellId = UTMScell_location.getCid();
	    		lac = UTMScell_location.getLac();
	    		radioType="wcdma";
          		} catch (Throwable t) {
        		  return -1;
        		}
	    	}
	    	else
	    	{
	    		AppLog.logError(this, "mPhoneType un-known");
	    		return -1;
	    	}
            IntQuad q = new IntQuad();
	    q.left = cellId;
	    q.right = mcc;
	    q.top = lac;
	    q.bottom = mnc;
	     cells.add(q);
	     List <CellInfo> cellInfos = null;
	     try {cellInfos = telephonyManager.getAllCellInfo();} catch (Exception e) {}
	     if(cellInfos!=null){
	    	 // LTE and CDMA entries leave ci at 0; each neighbour reuses the serving cell's lac,
	    	 // mcc and mnc.
	    	 for(CellInfo cell:cellInfos){
	    		 int ci = 0;
	    		 if(cell instanceof CellInfoLte){ 
	    			 CellIdentityLte   lte=((CellInfoLte)cell).getCellIdentity();
	    			 LangUtil.discard(lte);
	    		 }
	    		 else if(cell instanceof CellInfoWcdma){
	    			 CellIdentityWcdma   wcdma=((CellInfoWcdma)cell).getCellIdentity();
	    			 ci= wcdma.getCid();
	    		 }
	    		 else if(cell instanceof CellInfoGsm){
	    			 CellIdentityGsm   gsm=((CellInfoGsm)cell).getCellIdentity();
	    			 ci= gsm.getCid();
	    		 } 
	    		 else if(cell instanceof CellInfoCdma){
	    			 CellIdentityCdma   cdma=((CellInfoCdma)cell).getCellIdentity();
	    			 LangUtil.discard(cdma);
	    		 }
	    		 // Skips the entry that repeats the serving cell already added above.
	    		 if(ci==cellId) continue;
	    		 cells.add(new IntQuad(ci,lac,mcc,mnc));
	    	 }
	     }
	     if(cells.isEmpty()) return -5;//网络不可用
	     return 1;
	   }else{
		   AppLog.logError(this, "telManager.getCellLocation Error");
		   return -6;//不支持取基站数据
	   }
	}

	/**
	 * Searches the in-memory cache first; on a miss it queries the database, and a nonzero return
	 * counts as a hit, is stored as the entry's time and is reported through piTime.
	 */
	public float[] lookupLatLng(String strKey,int [] piTime) {
		for (int i=0; i<cacheEntries.size(); ++i) {
			ItemHolder e = (ItemHolder) (cacheEntries.get(i));
			if(e.label.equals(strKey)){
				if(piTime!=null&& piTime.length>0){
					piTime[0]=e.type;
				}
				return e.vector;
			}
		}
		byte b[] = DataUtils.utf8Bytes(strKey);
		if(b==null)return null;
		ItemHolder e= new ItemHolder();
		int ret= JNIOMapLib.DbGetLatlng(b, e.vector);
		if (ret!=0){
			e.type=ret;
			if(piTime!=null&& piTime.length>0){
				piTime[0]=ret;
			}
			e.label=strKey;
			// Database hits go to the front so later lookups find them in the cache.
			cacheEntries.add(0, e);
			return e.vector;
		}
		return null;
	}

	/**
	 * The fields are written in hex: cell 6699, lac 4660, mnc 0, mcc 460 give tow_1A2B_1234_0_1CC.
	 */
	public String cellKey(IntQuad q) {
		return LangUtil.format("tow_%X_%X_%X_%X", q.left, q.top, q.bottom, q.right);
	}

	/**
	 * With the name built by collectWifiInfo, a BSSID AA:BB:CC:DD:EE:FF gives
	 * mac_AA-BB-CC-DD-EE-FF.
	 */
	public String wifiKey(NamedEntry e) {
		return LangUtil.format("mac_%s", e.name);
	}

	/**
	 * Wi-Fi is collected before cells; -7 is returned only when both fail, so one working source
	 * is enough to go on.
	 */
	public int  collectScanData(ArrayList cells,ArrayList wifis)
	{
		int rt1=collectWifiInfo(wifis);
		int rt2=collectCellInfo(cells);
		if(rt1<=0&&rt2<=0) return -7;//无线网络不可用
		return 1;
	}

	public GeoPoint getLastResult(){
		return lastResult;
	}
	
	/**
	 * Status codes sent to the callback: -2 scan failed, 1 unchanged scan reusing the last fix, 2
	 * local estimate, 3 no local estimate while waiting for the remote one, 5 remote result, -1
	 * fallback to the local estimate.
	 */
	public void startLocate(final int iFlag){//-1记录扫描状态
		Thread t = new Thread(){
			@Override
			public void run(){
				boolean [] pbRequest=new boolean[1];
				ArrayList cells = new ArrayList();
				ArrayList wifis = new ArrayList();
				if(collectScanData(cells,wifis) < 0 ){
					 lastResult=null;
					 callback.sendLocation(null,-2);
					 return;
				}
				// Flag -1 only records the scan as the baseline for cachedMatches and sends
				// nothing.
				if(iFlag==-1){
					 lastCells=cells;
					 lastWifis=wifis;	
					 return;					
				}
				if(cachedMatches(cells,wifis)){ //无需更新
					GeoPoint cached = callback.networkLocator.getLastFix();
					if(cached!=null){
						callback.sendLocation(cached,1);
						return;
					}
				}
				Location result = estimateLocation(cells,wifis,pbRequest);
				// A fix at exactly 0,0 is treated as no fix.
				if(result!=null && Math.abs(result.getLongitude())<0.000001&&Math.abs(result.getLatitude())<0.000001){
					result=null;
				}
				if(result!=null){
					 lastResult = oFun.toLocationFix(result, true);
					 callback.sendLocation(lastResult,2);//优先使用内置数据
				}
				// The remote path runs only when estimateLocation asked for it, and either nothing
				// local was found or flag 1 forces it, and no other remote query is in progress.
				if(pbRequest[0] && (result ==null ||iFlag==1) && claimRemoteQuery()){
					int iSend=-1;
					if(result==null &&iFlag==1) callback.sendLocation(null,3);
					long timeStart = System.currentTimeMillis(); 
					Location fix;
					if(oFun.isRemoteQueryEnabled(false)&&(fix=queryRemoteLocation(cells,wifis))!=null){ //开始查询远程服务器
						iSend=5;
					}else{
						fix=result;
					}
					if(fix!=null){
						lastResult = oFun.toLocationFix(fix, true);
						// Writes the fix back to the cache and database, so the next identical
						// scan is answered locally.
						addSamples(cells,wifis,(float)lastResult.lat,(float)lastResult.lng,lastResult.accuracy);
					}
					// A fix is sent only when this query started after the locator's useCached
					// time.
					if(timeStart>callback.networkLocator.useCached){
						callback.sendLocation(oFun.toLocationFix(fix, true),iSend);		
					}
					// Cleared even when the remote query returned nothing, so the next
					// tryStartLocate can run.
					cacheLatLng=false;
				} 			
			}
		};  
		t.start();

	}
	
	/**
	 * Records only the currently connected access point; returns 1 when it was added, -5 when
	 * enabled but no BSSID is available, -7 when Wi-Fi is off or there is no manager.
	 */
	public int  collectWifiInfo(ArrayList wifis)
	{
		if(wifiManager==null)return -7;//无线网络不可用
	    if (wifiManager.isWifiEnabled())
		{
	    	NamedEntry wifi = new NamedEntry();
			WifiInfo curWifiInfo = wifiManager.getConnectionInfo();
			String BSSID = null;
			if (curWifiInfo != null){
				BSSID = curWifiInfo.getBSSID();
			}
			if(BSSID!=null){
				wifi.name= BSSID;
				wifi.name = LangUtil.toUpper(wifi.name);
				// Colons become dashes so the name forms part of the key built by wifiKey.
				wifi.name = wifi.name.replace(':', '-');
				wifi.type = curWifiInfo.getRssi();
				wifi.remark = curWifiInfo.getSSID();
				wifis.add(wifi);
			}
	    	if(wifis.isEmpty()) return -5;//网络不可用
	    	return 1;
		}
		return -7;//无线网络不可用
	}
	
	/**
	 * Synchronized test-and-set: of two threads reaching here together, only one gets true.
	 */
	private synchronized boolean claimRemoteQuery(){
		if(cacheLatLng) return false;
		cacheLatLng=true;
		return true;
	}
	
	public boolean tryStartLocate(final int iFlag){//-1记录扫描状态
		if(cacheLatLng){
			return false;//正在计算,不可重入
		}
		startLocate(iFlag);
		return true;
	}
	
	/**
	 * Builds a JSON request from up to 50 access points and 10 cells, sends it through JNIOMapLib,
	 * and reads latitude, longitude and accuracy from the location object; any exception gives
	 * null.
	 */
	public Location queryRemoteLocation(ArrayList cells, ArrayList wifis){
		StringBuffer buffer = new StringBuffer();		
		JSONObject    mostbasestation;
		JSONArray basestations;
		Location result = null;
		try {
			AppLog.logInfo(this,"httpGetLngLat begin ...");

			/***********   最基本数据设置   *************/
			mostbasestation = new JSONObject();			
			mostbasestation.put("version", "1.1.0");
			mostbasestation.put("host", "maps.google.com");
			mostbasestation.put("address_language", "zh_CN");
			if(this.mcc!=-1)	mostbasestation.put("home_mobile_country_code", this.mcc);
			if(this.mnc!=-1)   mostbasestation.put("home_mobile_network_code", this.mnc);
			mostbasestation.put("request_address", false);  // 反地址解析
			if(this.radioType!=null)	mostbasestation.put("radio_type", radioType);
			basestations = new JSONArray();
			JSONObject JsonAp = new JSONObject();			
			
			if (!wifis.isEmpty())
			{
				int mycount_limit= 50;
				JSONArray mywificurrenttowers= new JSONArray();
				String maccur;				
				for(int i=0; i<wifis.size() && i<mycount_limit; i++) {
					NamedEntry e = ((NamedEntry) wifis.get(i));
					maccur = e.name;					
					if(maccur!=null)
					{
						AppLog.logInfo(this, "WifiInfo Getting :" + maccur);
						JSONObject macinfo = new JSONObject();
						macinfo.put("mac_address", maccur);
						macinfo.put("signal_strength", e.type); //当前wifi强度
						macinfo.put("ssid", e.remark);  // 被连接wifi名称
						macinfo.put("age", 0);
						mywificurrenttowers.put(macinfo);
					}
				}
				mostbasestation.put("wifi_towers",mywificurrenttowers);
			}
			// Taken after the Wi-Fi towers are added but before the cells, so this copy is a
			// Wi-Fi-only request.
			String cellinfo = null;
			if (!wifis.isEmpty())
			{
				cellinfo = mostbasestation.toString(); //存留副本 
			}
			if (!cells.isEmpty())
			{
				int mycount_limit= 10;				
				int mycellcurrentcellid;
				JSONArray mycells = new JSONArray();				
				for(int i=0; i<cells.size() && i<mycount_limit; i++) {
					IntQuad q = (IntQuad)cells.get(i);
	
					mycellcurrentcellid = q.left;					
					AppLog.logInfo(this, "CellInfo Getting :" + mycellcurrentcellid);
					JSONObject cellinfo1 = new JSONObject();
					cellinfo1.put("cell_id", mycellcurrentcellid);
					cellinfo1.put("location_area_code", q.top);
					cellinfo1.put("mobile_country_code", q.right);
					cellinfo1.put("mobile_network_code", q.bottom);
					cellinfo1.put("age", 0);
					// timing_advance is sent as the fixed value 5555 for every cell.
					cellinfo1.put("timing_advance", 5555);
					mycells.put(cellinfo1);
				}					
				mostbasestation.put("cell_towers",mycells);
			}
				
			String mystr = mostbasestation.toString();
			byte [] body_str = DataUtils.utf8Bytes(mystr);
			if(body_str!=null) AppLog.logBinary(32, body_str);
			byte [] myhttpbackresult = JNIOMapLib.GetHttpGetBaseStation(body_str,1);
			if(myhttpbackresult!=null) AppLog.logBinary(32, myhttpbackresult);
			buffer.append(DataUtils.bytesToString(myhttpbackresult));
			AppLog.logInfo(this,"readLine end ...");

			JSONObject json = new JSONObject(buffer.toString());

			JSONObject locationJsonObject = json.getJSONObject("location");
			float latitude = 0.0f;
			float longitude = 0.0f;
			float accuracy = 0.0f;
			latitude = new Float(locationJsonObject.getString("latitude")).floatValue();
			longitude = new Float(locationJsonObject.getString("longitude")).floatValue();
			accuracy = new Float(locationJsonObject.getString("accuracy")).floatValue();
			
					/**************************** 判断锁定控制  ***********************************/
			if(accuracy > 200 &&  cellinfo !=null){
					// Reached when the first answer is worse than 200 and Wi-Fi was present; the
					// Wi-Fi-only request is sent, and if it gets no reply the first answer is
					// returned.
					byte [] body_str2 = DataUtils.utf8Bytes(cellinfo);
					if(body_str2!=null) AppLog.logBinary(32, body_str2);
					byte [] mylacinfo = JNIOMapLib.GetHttpGetBaseStation(body_str2,1); //开始补偿机制	
					if(mylacinfo!=null){
						AppLog.logBinary(32, mylacinfo);
					}else{
						result = new Location("network");
						result.setLatitude(latitude);
						result.setLongitude(longitude);
						result.setAccuracy(accuracy);
						result.setTime(0);
						return result;
					}
					StringBuffer buffer2 = new StringBuffer();
					buffer2.append(DataUtils.bytesToString(mylacinfo));
					AppLog.logInfo(this,"readLine end2 ...");
					json = new JSONObject(buffer2.toString());
	
					JSONObject locationJsonObject2 = json.getJSONObject("location");
					float latitude2 = 0.0f;
					float longitude2 = 0.0f;
					float accuracy2 = 0.0f;
					latitude2 = new Float(locationJsonObject2.getString("latitude")).floatValue();
					longitude2 = new Float(locationJsonObject2.getString("longitude")).floatValue();
					accuracy2 = new Float(locationJsonObject2.getString("accuracy")).floatValue();
					if(accuracy2<accuracy){ //更精确
						// The distance from GetDistance is multiplied by 1000 and compared with
						// twice the second accuracy: first accuracy 800, second 150 and distance
						// 0.2 give 200 < 300, so the second fix is used.
						if(1000*JNIOMapLib.GetDistance(longitude, latitude, longitude2, latitude2, 0, true)<2*accuracy2){ //判断方向一致
							latitude = latitude2;
							longitude = longitude2;
							accuracy = accuracy2;
						}
					}
					/***********************  判断锁定控制  end ***********************************/
			}
			
			result = new Location("network");
			result.setLatitude(latitude);
			result.setLongitude(longitude);
			result.setAccuracy(accuracy);
			result.setTime(0);
			} catch (Exception e) {
			AppLog.logInfo(this,"Exception ..." + e.toString());
			result=null;
		} finally {
			AppLog.logInfo(this,"httpGetLngLat end ...");
		}
		return result;
	}

	// Caches the location for the key and saves it to the database; a wifi fix worse than 200m only keeps an already cached entry
	public void saveLatLng(String key, float lat, float lng,float accuracy){
		// The marker accuracy 654321 comes from addSamples for cells saved alongside Wi-Fi.
		boolean bOldLF = (Math.abs(accuracy-654321)<0.000001);
		boolean isWifi = key.startsWith("mac_");
		ItemHolder e=null;
		for (int i=0; i<cacheEntries.size(); ++i) {
			ItemHolder cur = (ItemHolder) cacheEntries.get(i);
			if(!cur.label.equals(key)){
				continue;
			}
			e = cur;
			if(bOldLF && Math.abs(e.vector[2]-654321)>0.000001){ //优先保存数据,不更新
				return;
			}
			// With a cached 50 and a new 300 lying 0.1 apart, 100 < 300, so the cached point and
			// accuracy 50 are kept and then saved below with a new time.
			if(isWifi && accuracy>200 && accuracy>e.vector[2] && JNIOMapLib.GetDistance(lng,lat, e.vector[1], e.vector[0], 0, true)*1000<accuracy) //方向一致
			{
				lng=e.vector[1];lat=e.vector[0];accuracy=e.vector[2]; //保存最精确位置
			}
			// The old entry is always removed; the replacement goes to the front below.
			cacheEntries.remove(i);
			break;
		}
		ItemHolder entry = new ItemHolder();
		entry.label = key;
		entry.vector[0] = lat;
		entry.vector[1] =lng;
		entry.vector[2] =accuracy;
		entry.type = (int)(System.currentTimeMillis()/1000);
		// A weak Wi-Fi fix, one still above 200 after the step above, only refreshes the time of
		// an existing entry and keeps its old values; it is never written to the database.
		if(isWifi&&accuracy>200){
			if(e!=null){
				entry.vector[0]=e.vector[0];entry.vector[1]=e.vector[1];entry.vector[2]=e.vector[2];
				cacheEntries.add(0, entry);
			}
			//否则不添加不更新
		}else{
			cacheEntries.add(0, entry);
			// An all-zero fix is cached but not saved to the database.
			if(Math.abs(lat)<0.000001&&Math.abs(lng)<0.000001&&Math.abs(accuracy)<0.000001){
				return; //不存数据库
			}
			byte key_byte[]=DataUtils.utf8Bytes(key);
			if(key_byte!=null)JNIOMapLib.DbSaveLatlng(key_byte,lat, lng,accuracy);
		}
	}
}
