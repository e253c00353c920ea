/*
 * Screen where the user picks the search origin and the search text before the search is handed to
 * the main map activity. onCreate binds the views and chooses the origin: intent extras give
 * coordinate mode with a fixed center, and no extras give viewport mode at the current map center.
 * It also loads the stored search history and builds a grid of category buttons. Taps, the center
 * picker and results from child screens set searchMode and write the origin into the static
 * AppUtils.x and AppUtils.y. The screen then finishes and calls doSearchAround or doSearchQuery on
 * AppUtils.mainActivity. requestSuggestions asks the native library for suggestion rows and posts
 * them to the main thread before the adapter is touched.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One onClick handles every bound view and every generated button, telling them apart by object
 * identity and, for the generated buttons, by their integer tag.
 */
public class SearchPosiActivity extends ImmersiveBaseActivity implements View.OnClickListener, ItemActionListener, AdapterView.OnItemClickListener {

	/**
	 * Static, so this list and presetAdapter are shared by every instance of the screen; onCreate
	 * replaces presetAdapter each time.
	 */
	public static ArrayList presetList = new ArrayList();
	public static ItemAdapter presetAdapter = null;
	@Override
	public void onItemAction(ArrayAdapter adapter, int position, View rowView,
			TreeNode node, Object itemData) {

	}
	/**
	 * UiHelper.handleActivityResult runs first, and a non-negative return means it consumed the
	 * result. After that, only RESULT_OK results are handled. The do/while(false) lets each
	 * request-code branch break to the common end without nesting.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		if(resultCode != RESULT_OK)return;
		
		do {
			// Code 1 finishes before the extras are read, so it works even when the result carries
			// no bundle.
			if (requestCode == 1) {
				finish();
				return;
			}
			// A null bundle ends handling for every later request code.
			Bundle bundle = UiHelper.getResultExtras(resultCode, data);
			if (bundle == null)break;
			
			if (requestCode == 3) {//成功设置中点，退出页面
				VcLatLng ll = new VcLatLng();
				ll.lat = bundle.getDouble("lat");
				ll.lng = bundle.getDouble("lng");
				boolean bOffset = bundle.getBoolean("bOffset");
				// The negated bOffset flag goes to the label text, to moveMapTo and to
				// SetTmpMapSignAndShowLL2, so all three treat the coordinate the same way.
				String str = JNIOMapSrv.GetMapSignLlTxt(ll.lat, ll.lng, !bOffset);
				String strComment = bundle.getString("sComment");
				if(AppUtils.mainActivity != null)
				{
					if(AppSettings.mapTrackEnabled)
						AppUtils.mainActivity.cancelMapTrack();
					
					oFun.moveMapTo(ll.lng, ll.lat, 0, AppUtils.mainActivity.getMapType(), !bOffset, false);
				}
				// The temporary sign is set even when no main activity exists; only the map move
				// depends on it.
				JNIOMapSrv.SetTmpMapSignAndShowLL2(ll.lat, ll.lng, !bOffset, 0.0, -1, -1, str, 1, strComment, true);
				UiHelper.finishWithOkExtras(this, null);
				return;
			}
			if (requestCode == 21104) {
				// Only a selection of exactly one object is used. Zero or several ids, or a sign
				// the library cannot return, fall to the break and change nothing.
				if (MapObjSelActivity.selectedIds != null && MapObjSelActivity.selectedIds.length == 1) {
					VcMapSign oMapSign = JNIOMapSrv.GetObjMapSign(MapObjSelActivity.selectedIds[0], true);
					if (oMapSign != null) {
						String strName = DataUtils.bytesToString(oMapSign.strName);
						// An unnamed sign is labelled by its coordinates, longitude first, with
						// eight decimals. For example, lng 116.4 and lat 39.9 give
						// "116.40000000,39.90000000".
						if (strName == null || strName.isEmpty()) {
							strName = LangUtil.format("%.8f,%.8f", oMapSign.mp.lng, oMapSign.mp.lat);
						}
						String strResult = LangUtil.format("%s[%s]", LangUtil.translate("标签"), strName);
						// searchMode must be set before setSearchCenter, because that method calls
						// refreshScopeTitle, which reads searchMode.
						searchMode = modeCoordinate;
						setSearchCenter(oMapSign.mp.lng, oMapSign.mp.lat, strResult);
						return;
					}
				}
				break;
			}
			if (requestCode == 2) {
				String strName = bundle.getString("strHistoryName");
				// A missing or null serializable gives null and falls to the break, leaving the
				// previous center in place.
				VcLatLngLv oLatLngLv = (VcLatLngLv) bundle.getSerializable("oSerializable");
				if (oLatLngLv != null) {
					if (strName == null || strName.isEmpty())
						strName = LangUtil.format("%.8f,%.8f", oLatLngLv.lng, oLatLngLv.lat);

					String strResult = LangUtil.format("%s[%s]", LangUtil.translate("历史记录"), strName);
					searchMode = modeHistory;
					setSearchCenter(oLatLngLv.lng, oLatLngLv.lat, strResult);
					return;
				}
				break;
			}
			// Any request code other than those handled above ends here with no effect.
			if(requestCode != 4)break;
			
			String strKey = bundle.getString("strQuery");
			// If my-position mode cannot get a location, prepareSearchOrigin shows a message and
			// returns false, and this screen stays open.
			if (prepareSearchOrigin()) {
				UiHelper.finishWithOkExtras(this, null);
				// finishWithOkExtras only marks this activity as finishing, so the search call
				// below still runs.
				if(AppUtils.mainActivity != null)AppUtils.mainActivity.doSearchAround(strKey, 0L);
			}
		} while (false);
	}
	/**
	 * View references are bound in onCreate with findViewById and are null before it runs.
	 */
	TextView tvSearchScope;
	EditText searchInput;
	ListView historyListView;
	ListView suggestListView;
	Button centerSelectButton;
	LinearLayout searchHeaderLayout;
	EditText keywordEdit;
	Button searchButton;
	LinearLayout hintLayout;
	LinearLayout layoutCategoryA;
	LinearLayout layoutSpacer;
	LinearLayout layoutCategoryB;
	LinearLayout layoutCategoryC;
	LinearLayout layoutCategoryD;
	LinearLayout layoutCategoryE;
	LinearLayout layoutCategoryF;
	LinearLayout layoutCategoryG;
	LinearLayout layoutMyPosition;
	TextView tvAdminArea;
	TextView tvFood;
	TextView tvTransport;
	TextView tvEntertainment;
	TextView tvBank;
	TextView tvLodging;
	TextView tvShopping;
	TextView tvLife;
	TextView tvLatLng;
	TextView tvHistory;
	TextView tvOther;
	TextView tvIn;
	TextView tvNearbySearch;
	LinearLayout categoryPanel;
	LinearLayout historyPanel;
	Button adminAreaButton;
	LinearLayout adminAreaLayout;
	StatusBarToolbar primaryToolbar;
	StatusBarToolbar secondaryToolbar;
	LinearLayout currentPlaceLayout;
	LinearLayout historyContainer;
	RelativeLayout rootLayout;
	ImageView ivClearHistory;
	private NavigationView navigationView;
	public DrawerLayout drawerLayout;

	/**
	 * Extra keys that onCreate reads: the center x and y as longs and a display string. The
	 * presence of any extras switches the screen to coordinate mode.
	 */
	public static String midXKey = "iMidX";
	public static String midYKey = "iMidY";
	public static String infoKey = "strInfo";
	
	public final int categoryValueViewport = 1;
	public final int categoryValueMyPosition = 2;
	public final int categoryValueSignPoint = 3;
	public final int categoryValueHistory = 4;
	
	/**
	 * Holds -1 until a category row is tapped, then 0 to 6. Rows C and D both map to 3.
	 */
	int selectedCategory = -1;
	ArrayList historyItems = new ArrayList();
	public List suggestItems = new ArrayList();
	ItemAdapter historyAdapter = null;
	SearchSuggestAdapter suggestAdapter = null;
	/**
	 * The 19-slot array is replaced in buildAdminAreaButtons by one sized to the loaded entries.
	 * Each button's tag is its index here.
	 */
	Button[] adminAreaButtons = new Button[19];
	List resultList = new ArrayList();
	BaiduClass[] baiduClassInfos;
	
	final public int modeViewport = 1;
	final public int modeMyPosition = 2;
	final public int modeCoordinate = 3;
	final public int modeHistory = 4;
    /**
     * onCreate overwrites this default from the intent, and the center picker and result handlers
     * change it later.
     */
    public int searchMode= modeViewport;
	/**
	 * Viewport mode gets one title, and the coordinate, my-position and history modes share a
	 * second. Any other value yields an empty title.
	 */
	private void refreshScopeTitle() {
		String strTitle = "";
		if(searchMode == modeViewport) {
			strTitle = LangUtil.translate("视野内搜索");
		}else if(searchMode == modeCoordinate || searchMode == modeMyPosition ||searchMode ==  modeHistory) {
			strTitle = LangUtil.translate("搜索周边");
		}
		UiHelper.setTextIfChanged(tvSearchScope, strTitle);
	}
	/**
	 * The list is cleared first, so reloading after the history is reset does not duplicate rows.
	 * A null or empty result hides the whole history container.
	 */
	private void loadSearchHistory() {
		historyItems.clear();
		final SrhHistory[] histories = JNIOMapLib.DbGetSrhHistory(1, 100);
		if (histories == null || histories.length <= 0) {
			UiHelper.setVisibilityIfChanged(historyContainer, View.GONE);
		}else {
			UiHelper.setVisibilityIfChanged(historyContainer, View.VISIBLE);
			historyListView.setAdapter(historyAdapter);
			for (final SrhHistory srhHistory : histories) {
				final String utf8HistoryTxt = DataUtils.bytesToString(srhHistory.strName);
				// The text is split at the first " - ". For example, "Park - Center" gives
				// description "Park" and subtitle "Center". With no separator, or one at index 0,
				// both fields get the same String object, and onItemClick relies on that identity.
				final int sepIndex = utf8HistoryTxt.indexOf(" - ");
				final TreeNode treeNode = new TreeNode();
				if (sepIndex > 0) {
					treeNode.description = utf8HistoryTxt.substring(0, sepIndex);
					treeNode.subtitle = utf8HistoryTxt.substring(sepIndex + 3);
				}else {
					treeNode.description = utf8HistoryTxt;
					treeNode.subtitle = utf8HistoryTxt;
				}
				treeNode.icon = BitmapFactory.decodeResource(getResources(), ResourceIds2.historyIcon);
				// The click listener stored on the node closes this screen and passes the unsplit
				// history text to searchHistoryText.
				treeNode.userData= (View.OnClickListener) (v) ->{
					final SearchPosiActivity searchActivity = SearchPosiActivity.this;
					searchActivity.finish();
					if(AppUtils.mainActivity != null)AppUtils.mainActivity.searchHistoryText(utf8HistoryTxt, true);
				};
				historyItems.add(treeNode);
			}
		}
		// This runs in both branches, so an emptied list is also redrawn.
		historyAdapter.notifyDataSetChanged();
	}
	/**
	 * Reads the main map's center, size, level and type for the native request. It returns
	 * silently when there is no main activity, when the query cannot be encoded or when the reply
	 * has no suggestions. The last argument is true while the main result view is hidden.
	 */
	public void requestSuggestions(final String query) {
		if (AppUtils.mainActivity == null) {
			return;
		}
		final long mapCenterX = AppUtils.mainActivity.getMapX();
		final long mapCenterY = AppUtils.mainActivity.getMapY();
		final int iMapWidth = AppUtils.mainActivity.getMapWidth();
		final int iMapHeight = AppUtils.mainActivity.getMapHeight();
		final int iMapDisp = AppUtils.mainActivity.getMapLevel();
		final int iMapSrc = AppUtils.mainActivity.getMapType();
		final byte[] utf8Request = DataUtils.utf8Bytes(query);
		if (utf8Request == null) {
			return;
		}
		final SearchSuggestion reply = JNIOMapLib.GetSearchSuggestion(utf8Request, 0, mapCenterX, mapCenterY,
				iMapWidth, iMapHeight, iMapDisp, iMapSrc,
				!UiHelper.isVisible(AppUtils.mainActivity.searchResultView));
		if (reply == null || reply.utf8Suggestion == null) {
			return;
		}
		final List newItems = new ArrayList();
		// The reply arrays are indexed in parallel, so iSuggestType and iSuggestID must be at
		// least as long as utf8Suggestion.
		for (int i = 0; i < reply.utf8Suggestion.length; i++) {
			final String suggestionText = DataUtils.bytesToString(reply.utf8Suggestion[i]);
			final int suggestionType = reply.iSuggestType[i];
			long customId = 0;
			// The suggestion type picks the id that the adapter later acts on. Type -2 takes the
			// reply id, and type -1 becomes -1. Type -3 becomes the 1-based row index, so the
			// third row (i = 2) gets 3, and it also sets suggestIndexUsed. Any other type keeps 0,
			// which means a plain keyword search.
			if (suggestionType == -2) {
				customId = reply.iSuggestID[i];
			} else if (suggestionType == -1) {
				customId = -1L;
			} else if (suggestionType == -3) {
				customId = i + 1;
				AppUtils.mainActivity.suggestIndexUsed = true;
			}
			final HashMap item = new HashMap();
			item.put("name", suggestionText);
			// The value is autoboxed to Long, and SearchSuggestAdapter casts it back to Long, so
			// it must stay a long.
			item.put("iCustomId", customId);
			newItems.add(item);
		}
		// The shared list and the views are changed only on the main thread. New rows are appended
		// here without clearing earlier ones.
		ThreadUtil.runOnMain(() -> {
			suggestItems.addAll(newItems);
			if (searchInput.getText().toString().isEmpty()) {
				UiHelper.setVisibilityIfChanged(suggestListView, View.GONE);
			}
			if (suggestItems != null && !suggestItems.isEmpty()) {
				suggestAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Only my-position mode does any work here; the other modes keep the AppUtils.x and AppUtils.y
	 * already set. It returns false only when the device location cannot be obtained. Otherwise it
	 * converts that location, with lngLat[0] as longitude and lngLat[1] as latitude, to map pixels
	 * at the main map's current level and type.
	 */
	public boolean prepareSearchOrigin() {
		final int iMode = searchMode;
		if (iMode == modeMyPosition) {
			final double[] lngLat = new double[2];
			if (!JNIOMapLib.GetMeSta(lngLat, null)) {
				oFun.showMessage(this, LangUtil.translate("获取不到我的位置"));
				return false;
			}
			if (AppUtils.mainActivity != null) {
				final int iMapLevel = AppUtils.mainActivity.getMapLevel();
				final int iMapType = AppUtils.mainActivity.getMapType();
				final VcPoint64 pt = JNIOMapSrv.LngLatToMapPixel(lngLat[0], lngLat[1], iMapLevel, iMapType, false);
				AppUtils.x = pt.x;
				AppUtils.y = pt.y;
			}
		}
		return true;
	}
	void setupCategoryLabels() {
		refreshScopeTitle();
		UiHelper.setTextIfChanged(tvAdminArea, LangUtil.translate("行政区域"));
		UiHelper.setTextIfChanged(tvFood, LangUtil.translate("餐饮"));
		UiHelper.setTextIfChanged(tvTransport, LangUtil.translate("交通"));
		UiHelper.setTextIfChanged(tvEntertainment, LangUtil.translate("娱乐"));
		UiHelper.setTextIfChanged(tvBank, LangUtil.translate("银行"));
		UiHelper.setTextIfChanged(tvLodging, LangUtil.translate("住宿"));
		UiHelper.setTextIfChanged(tvShopping, LangUtil.translate("购物"));
		UiHelper.setTextIfChanged(tvLife, LangUtil.translate("生活"));
		UiHelper.setTextIfChanged(tvLatLng, LangUtil.translate("经纬度"));
		UiHelper.setTextIfChanged(tvHistory, LangUtil.translate("历史记录"));
		UiHelper.setTextIfChanged(tvOther, LangUtil.translate("其它"));
		UiHelper.setTextIfChanged(searchButton, LangUtil.translate("搜索"));
		UiHelper.setTextIfChanged(tvIn, LangUtil.translate("在"));
		UiHelper.setTextIfChanged(tvNearbySearch, LangUtil.translate("附近搜索"));
	}
	/**
	 * A null label falls back to the eight-decimal "lng,lat" text. With no main activity nothing
	 * changes, not even the button text.
	 */
	public void setSearchCenter(final double lng, final double lat, String centerInfo) {
		if (centerInfo == null) {
			centerInfo = LangUtil.format("%.8f,%.8f", lng, lat);
		}
		if (AppUtils.mainActivity != null) {
			final VcPoint64 mapPoint = JNIOMapSrv.LngLatToMapPixel(lng, lat, AppUtils.mainActivity.getMapLevel(), AppUtils.mainActivity.getMapType(), false);
			AppUtils.x = mapPoint.x;
			AppUtils.y = mapPoint.y;
			refreshScopeTitle();
			UiHelper.setTextIfChanged(centerSelectButton, centerInfo);
		}
	}
	/**
	 * Option 0 switches to my-position mode at once, without leaving the screen. Option 1 opens
	 * object selection, whose result comes back through onActivityResult. Option 2 sets
	 * pendingActionCode to 4 and opens the history screen with request code 2, flagged to return a
	 * center. The dialog is dismissed for every choice.
	 */
	public void showCenterPicker() {
		final String[] options = new String[] {
				LangUtil.translate("使用我的位置"),
				LangUtil.translate("从收藏夹中选择"),
				LangUtil.translate("从历史记录中选择"),
				};
		DialogUtils.showItemsDialog(this, LangUtil.translate("选择中心点"), options, (DialogInterface dialog, int which) -> {
			if (which >= 0) {
				if(which == 0)
				{
					searchMode = modeMyPosition;
					refreshScopeTitle();
					UiHelper.setTextIfChanged(centerSelectButton, LangUtil.translate("我的位置"));
				}else if (which == 1) {
					MapObjSelActivity.launch(this, 0);
				}else if(which==2) {
					AppUtils.pendingActionCode = 4;
					Bundle extras = new Bundle();
					extras.putBoolean("bSearchHistoryCenter", true);
					UiHelper.startActivityForResultWithExtras(this, SearchHistoryActivity.class, 2, extras);
				}
			}
			dialog.dismiss();
		});
	}
	/**
	 * Order matters here. historyAdapter must exist before loadSearchHistory, and the category
	 * entries must be loaded before buildAdminAreaButtons reads their length.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activitySearchPosi);
		primaryToolbar = findViewById(ViewIds.primaryToolbar);
		tvSearchScope = findViewById(ViewIds.tvSearchScope);
		secondaryToolbar = findViewById(ViewIds.secondaryToolbar);
		currentPlaceLayout = findViewById(ViewIds.currentPlaceLayout);     
		searchHeaderLayout = findViewById(ViewIds.searchHeaderLayout);     
		centerSelectButton = findViewById(ViewIds.centerSelectButton);
		keywordEdit = findViewById(ViewIds.keywordEdit);      
		adminAreaLayout = findViewById(ViewIds.adminAreaLayout);        
		hintLayout = findViewById(ViewIds.hintLayout);
		adminAreaButton = findViewById(ViewIds.adminAreaButton);
		searchButton = findViewById(ViewIds.searchButton);
		tvOther= findViewById(ViewIds.tvOther);
		tvIn= findViewById(ViewIds.tvIn);
		tvNearbySearch= findViewById(ViewIds.tvNearbySearch);
		ivClearHistory= findViewById(ViewIds.ivClearHistory);
		tvHistory= findViewById(ViewIds.tvHistory);
		tvAdminArea = findViewById(ViewIds.tvAdminArea);
		historyListView = findViewById(ViewIds.historyListView);
		suggestListView = findViewById(ViewIds.suggestListView);
		categoryPanel = findViewById(ViewIds.categoryPanel);
		historyPanel = findViewById(ViewIds.historyPanel);
		layoutMyPosition = findViewById(ViewIds.layoutMyPosition);
		layoutCategoryA = findViewById(ViewIds.layoutCategoryA);
		layoutCategoryB = findViewById(ViewIds.layoutCategoryB);
		layoutCategoryC = findViewById(ViewIds.layoutCategoryC);
		layoutCategoryD = findViewById(ViewIds.layoutCategoryD);
		layoutCategoryE = findViewById(ViewIds.layoutCategoryE);
		layoutCategoryF = findViewById(ViewIds.layoutCategoryF);
		layoutCategoryG = findViewById(ViewIds.layoutCategoryG);
		layoutSpacer = findViewById(ViewIds.layoutSpacer);
		tvFood = findViewById(ViewIds.tvFood);
		tvTransport = findViewById(ViewIds.tvTransport);
		tvEntertainment = findViewById(ViewIds.tvEntertainment);
		tvBank = findViewById(ViewIds.tvBank);
		tvLodging = findViewById(ViewIds.tvLodging);
		tvShopping = findViewById(ViewIds.tvShopping);
		tvLife = findViewById(ViewIds.tvLife);
		tvLatLng = findViewById(ViewIds.tvLatLng);
		Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		String info = null;
		// Any extras select coordinate mode with a search distance of 1000. A missing midXKey or
		// midYKey reads as 0.
		if (extras != null) {
			searchMode = modeCoordinate;
			info = extras.getString(infoKey);
			AppUtils.searchDistance = 1000;
			AppUtils.x = extras.getLong(midXKey);
			AppUtils.y = extras.getLong(midYKey);
		}else {
			searchMode = modeViewport;
			AppUtils.searchDistance = 0;
			if(AppUtils.mainActivity != null) {
				AppUtils.x = AppUtils.mainActivity.getMapX();
				AppUtils.y = AppUtils.mainActivity.getMapY();
			}
		}
		historyAdapter = new ItemAdapter(this, historyItems);
		presetAdapter = new ItemAdapter(this, presetList);
		searchInput = findViewById(ViewIds.searchInput);
		suggestAdapter = new SearchSuggestAdapter(this,suggestItems);
		suggestListView.setAdapter(suggestAdapter);
		drawerLayout = findViewById(ViewIds.drawerLayout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		navigationView = findViewById(ViewIds.navigationView);
		historyContainer = findViewById(ViewIds.historyContainer);
		rootLayout = findViewById(ViewIds.rootLayout);
		// On API 35 and above the root is padded by the status bar height divided by 1.1. For
		// example, 66 px becomes 60.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			rootLayout.setPadding(0,(int)(aldadorMapActivity.statusBarHeight / 1.1), 0, 0);			
		}
		ViewGroup.LayoutParams oParams = navigationView.getLayoutParams();
		// The drawer is 95% of the custom or real screen width. For example, 1080 px gives 1026.
		int iWidth =  oFun.hasCustomScreenWidth(this) ? oFun.getCustomScreenWidth(this) : getResources().getDisplayMetrics().widthPixels;
		oParams.width = (int) (iWidth * 0.95);
		navigationView.setLayoutParams(oParams);
		historyListView.setOnItemClickListener(this);
		suggestListView.setOnItemClickListener(this);
		tvLatLng.setOnClickListener(this);
		adminAreaLayout.setOnClickListener(this);
		layoutMyPosition.setOnClickListener(this);
		layoutCategoryA.setOnClickListener(this);
		layoutCategoryB.setOnClickListener(this);
		layoutCategoryC.setOnClickListener(this);
		layoutCategoryD.setOnClickListener(this);
		layoutCategoryE.setOnClickListener(this);
		layoutCategoryF.setOnClickListener(this);
		layoutCategoryG.setOnClickListener(this);
		centerSelectButton.setOnClickListener(this);
		tvAdminArea.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		ivClearHistory.setOnClickListener(this);
		adminAreaButton.setOnClickListener(this);
		primaryToolbar.setNavigationOnClickListener(v -> {
			finish();
		});
		
		secondaryToolbar.setNavigationOnClickListener(v -> {
			finish();
		});
		
		setupCategoryLabels();
		final byte bLevel5GovShowFlag = JNIOMapSrv.GetOmapSrvCfg().bLevel5GovShowFlag;
		adminAreaLayout.setVisibility(View.GONE);
		layoutCategoryD.setVisibility(View.VISIBLE);
		layoutCategoryC.setVisibility(View.GONE);
		layoutSpacer.setVisibility(View.INVISIBLE);
		hintLayout.setVisibility(View.GONE);
		// Both the search action and an unspecified action start the search. A non-empty reply
		// from CheckDebugCmd shows a dialog that closes the screen instead of searching. Returning
		// true consumes the action.
		searchInput.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				final SearchPosiActivity activity = SearchPosiActivity.this;
				final String query = activity.searchInput.getText().toString();
			    final String oJniRet = JNIOCommon.CheckDebugCmd(query);
				if (oJniRet != null && !oJniRet.isEmpty()) {
					final String strMsg = LangUtil.format("隐藏命令[%s]: %s", query,oJniRet);
					DialogInterface.OnClickListener listener = (dialog, which) ->{
						final SearchPosiActivity recActivity = SearchPosiActivity.this;
						recActivity.finish();
					};
					oFun.showMessageDialog(activity, null, strMsg, listener);
					return true;
				}
				if (AppUtils.mainActivity != null) {
					AppUtils.mainActivity.doSearchAround(query, 0);
				}
				activity.finish();
				return true;
			}
			return false;
		});
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		loadSearchHistory();
		baiduClassInfos = JNIOMapLib.GetBaiduClassInfo(0);
		// Extras with a label show the center row and header and hide the secondary toolbar.
		// Otherwise the primary toolbar is hidden.
		if (info != null) {
			UiHelper.setTextIfChanged(centerSelectButton, info);
			UiHelper.setVisibilityIfChanged(currentPlaceLayout, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(searchHeaderLayout, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(secondaryToolbar, View.GONE);
		}else {
			UiHelper.setVisibilityIfChanged(primaryToolbar, View.GONE);
		}
		// Coordinate flag 2 picks one of two hints depending on whether the decode flag is 0. Any
		// other coordinate flag picks a third hint.
		int bMapCoordShow = JNIOMapSrv.GetMapCoordShowFlag();
		int eDecodeFlag = JNIOMapSrv.GetDecodeLatlngFlag();
		String strHint =  "";
		if (bMapCoordShow == 2) {
			if (eDecodeFlag == 0) {
				strHint = LangUtil.translate("输入地址或经纬度");
			} else {
				strHint = LangUtil.translate("输入地址");
			}
		} else {
			strHint = LangUtil.translate("输入地址或平面坐标");
		}
		searchInput.setHint(strHint);
		// A non-zero decode flag also hides the latitude and longitude entry.
		if (eDecodeFlag != 0) {
			UiHelper.setVisibilityIfChanged(tvLatLng, View.GONE);
		}
		final int iSetLanguage = LangUtil.getSavedLanguage(AppUtils.mainActivity);
		if (iSetLanguage == 0) {
			isChineseLocale(this);
		}
		UiHelper.setVisibilityIfChanged(categoryPanel, View.VISIBLE);
		UiHelper.setVisibilityIfChanged(historyPanel, View.GONE);
		buildAdminAreaButtons();
		UiHelper.setVisibilityIfChanged(hintLayout, View.GONE);
		
	}	
	@Override
	protected void onDestroy()
	{
		// The static selection is cleared so that a later instance does not act on ids left from
		// an earlier pick.
		if(MapObjSelActivity.selectedIds != null)MapObjSelActivity.selectedIds = null;
		super.onDestroy();	
	}	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onItemClick(AdapterView parent, View itemView, int position, long id) {
		// History rows are rejoined as "description - subtitle". An entry stored without a
		// separator holds one text object in both fields and is searched as stored.
		if (parent ==  historyListView) {
			final TreeNode treeNode = (TreeNode) historyItems.get(position);
			if (treeNode == null) {
				return;
			}
			AppUtils.pendingActionCode = 1;
			// The comparison is by identity, not equals. A split entry whose two halves have equal
			// text holds two different objects and is still rejoined.
			if(AppUtils.mainActivity != null)AppUtils.mainActivity.doSearchQuery(treeNode.description == treeNode.subtitle ? treeNode.description : LangUtil.format("%s - %s", treeNode.description, treeNode.subtitle));
			UiHelper.finishWithOkExtras(this, null);
		}	
	}
	/**
	 * A new intent closes this screen and forwards the intent to the main activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		UiHelper.finishWithOkExtras(this, null);
		if (AppUtils.mainActivity != null) {
			AppUtils.mainActivity.handleIntent(intent);
		}
	}
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}
	/**
	 * The branches run in order and each returns. Anything unmatched is treated as a generated
	 * category button whose tag indexes adminAreaButtons.
	 */
	@Override
	public void onClick(View view) {
		resultList = new ArrayList();
		if (view == tvLatLng) {
			UiHelper.startActivityForResultWithExtras(this, GetLatLngActivity.class, 3, null);
			return;
		}else if(view == ivClearHistory) {
			JNIOMapLib.DbResetSrhHistory();
			loadSearchHistory();
			return;
		}else if(view == searchInput){
			onSearchRequested();
			AppLog.logInfo(this, "editText_searchPosi onClick ... ");
			return;
		}
		// Category indexes: my position 0, A 1, B 2, C and D 3, E 4, F 5, G 6. The index goes out
		// as iIntData with request code 4, and the chosen query comes back in onActivityResult.
		if (view ==  layoutMyPosition || view == layoutCategoryA || view == layoutCategoryB ||view == layoutCategoryC ||view == layoutCategoryD ||view == layoutCategoryE ||view == layoutCategoryF ||view == layoutCategoryG) {
			if (view == layoutMyPosition) {
				selectedCategory = 0;
			}else if (view == layoutCategoryA) {
				selectedCategory = 1;
			}else if (view == layoutCategoryB) {
				selectedCategory = 2;
			}else if (view == layoutCategoryC || view == layoutCategoryD) {
				selectedCategory = 3;
			}else if (view == layoutCategoryE) {
				selectedCategory = 4;
			}else if (view == layoutCategoryF) {
				selectedCategory = 5;
			}else if (view == layoutCategoryG) {
				selectedCategory = 6;
			}
			Bundle detailExtras = new Bundle();
			detailExtras.putInt("iIntData", selectedCategory);
			UiHelper.startActivityForResultWithExtras(this, SearchPosiDetailedActivity.class, 4, detailExtras);
			return;
		}else if (view == searchButton) {
			// The keyword is trimmed. An empty keyword does nothing, and a failed origin lookup
			// keeps the screen open.
			final String query = UiHelper.getEditTextText(keywordEdit).trim();
			if (query.isEmpty() || !prepareSearchOrigin()) {
				return;
			}
			finish();
			if(AppUtils.mainActivity != null)AppUtils.mainActivity.doSearchAround(query, 0);
			return;
		}else if (view == centerSelectButton) {
			showCenterPicker();
			return;
		}else if(view == adminAreaLayout || view == tvAdminArea) {
			UiHelper.startActivityForDefaultResult(this, AdminAreaActivity.class, null);
			return;
		}else if(view == adminAreaButton) {
			UiHelper.startActivityForDefaultResult(this, AdminAreaActivity.class, null);
			return;
		}
		final int iIndex = (int) view.getTag();
		if(iIndex >= 0) {
			UiHelper.finishWithOkExtras(this, null);
			if(AppUtils.mainActivity != null)AppUtils.mainActivity.doSearchAround(adminAreaButtons[iIndex].getText().toString(), 0);
		}
	}
	/**
	 * Rows are inflated from one layout and reused through convertView. The click is bound on the
	 * text view of each row.
	 */
	class SearchSuggestAdapter extends ArrayAdapter{
		int itemLayoutRes;
		List items;
		LayoutInflater inflater;
		public SearchSuggestAdapter(Context context, List items) {
			super(context, LayoutIds.itemSearchSuggest, items);
			inflater = LayoutInflater.from(context);
			itemLayoutRes = LayoutIds.itemSearchSuggest;
			this.items = items;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null)
				convertView = inflater.inflate(itemLayoutRes, null);
			TextView tvDetail = convertView.findViewById(ViewIds.tvSuggestion);
			// An empty list or a missing main activity returns the row without rebinding it.
			if (items == null || items.isEmpty() || AppUtils.mainActivity == null) {
				return convertView;
			}
			HashMap item = (HashMap) this.items.get(position);
			if (item == null) {
				return convertView;
			}
			final String strDetail = (String)item.get("name");
			UiHelper.setTextIfChanged(tvDetail, strDetail);
			// Id 0 or missing means a keyword search. Any other id (-1, a reply id or a 1-based
			// index) goes to doSearchAround.
			tvDetail.setOnClickListener(view->{
				Long iCustomId = (Long)item.get("iCustomId");
				if (iCustomId == null || iCustomId == 0) {
					AppUtils.mainActivity.doSearchQuery(strDetail);
				}else {
					AppUtils.mainActivity.doSearchAround(strDetail, iCustomId.longValue());
				}
				outerActivity().finish();
			});
			return convertView;
			
		}
		private SearchPosiActivity outerActivity() {
			return SearchPosiActivity.this;
		}
	}
	/**
	 * Returns true when the configured language code ends with "zh".
	 */
	public boolean isChineseLocale(Context context) {
		final Configuration config = context.getResources().getConfiguration();
		String strLan = config.locale.getLanguage();
		return strLan.endsWith("zh");
	}
	/**
	 * The buttons are laid out three per row, and a new row starts whenever i % 3 == 0. For
	 * example, seven entries give rows of 3, 3 and 1. Each button has width 0 and weight 1, so it
	 * shares its row evenly, and a lone button fills its row.
	 */
	void buildAdminAreaButtons() {
		final LinearLayout parentLayout = findViewById(ViewIds.categoryPanel);
		final int buttonCount = baiduClassInfos.length;
		adminAreaButtons = new Button[buttonCount];
		for (int i = 0; i < buttonCount; i++) {
			if (i % 3 == 0) {
				LinearLayout rowLayout = new LinearLayout(this);
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
						(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rowParams.topMargin = DataUtils.dpToPx(this, 8);
				rowLayout.setLayoutParams(rowParams);
				rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setPadding(DataUtils.dpToPx(this, 4), 0, DataUtils.dpToPx(this, 4), 0);
				parentLayout.addView(rowLayout);
			}
			// The current row is the last child of categoryPanel, so nothing else may be added to
			// that panel while the loop runs.
			LinearLayout currentRow = (LinearLayout) parentLayout.getChildAt(parentLayout.getChildCount() - 1);
			Button adminButton = new Button(this);

			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					0,
					DataUtils.dpToPx(this, 40)
			);
			buttonParams.weight = 1;
			buttonParams.gravity = Gravity.CENTER_VERTICAL;
			buttonParams.leftMargin = DataUtils.dpToPx(this, 4);
			adminButton.setLayoutParams(buttonParams);
			adminButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			int verticalPadding = DataUtils.dpToPx(this, 6);
			adminButton.setPadding(
					adminButton.getPaddingLeft(),
					verticalPadding,
					adminButton.getPaddingRight(),
					verticalPadding
			);
			int[] attrs = new int[] {
					ResIds2.buttonBackground,
					ResIds2.buttonTextColor};
			// Background and text color come from the theme for every button, with black as the
			// fallback color. The TypedArray is recycled each time.
			TypedArray ta = obtainStyledAttributes(attrs);
			Drawable backgroundDrawable = ta.getDrawable(0);
			adminButton.setBackground(backgroundDrawable);
			int textColor = ta.getColor(1, Color.BLACK);
			adminButton.setTextColor(textColor);
			ta.recycle();
			adminAreaButtons[i] = adminButton;
			adminButton.setOnClickListener(this);
			adminButton.setText(DataUtils.bytesToString(baiduClassInfos[i].strName));
			// The tag is this button's index, which onClick uses to read its label.
			adminButton.setTag(i);
			currentRow.addView(adminButton);
		}
	}
}
