/*
 * Runs the sign-in screen. It has three ways in: a username and password form, a phone number with
 * a six-digit code, and on tablets a QR-code panel. A separate sign-in button appears when
 * useHkBrand is set. onCreate binds the views, reads the launch extras, fills the form from the
 * first stored user and registers this activity for native command results, taking command 14 away
 * from the main activity until onDestroy hands it back. User actions call the native JNIO* layer,
 * and the replies arrive asynchronously in onResult, which branches on the command id to show
 * errors, offer an account choice, draw or refresh the QR image, or finish with any pending
 * extras. Two Timer2 instances tick every second: one redraws the get-code countdown and the other
 * polls the QR login status.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ActionList;
import com.aldador.aldadorLib.BitmapUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves as the listener for clicks, touches, checkbox changes, timer ticks, dialog
 * closes and native results, so each callback first tells its source apart by comparing against
 * the stored views, timers or command ids.
 */
public class LoginActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener,
		Timer2.TimerListener, DialogHandler, ResultCallback, AdapterView.OnItemClickListener {
	StatusBarToolbar toolbar;
	TextView titleText, passwordLabel, usernameLabel, phoneLabel, codeLabel, registerText, errorText;
	RadioGroup loginTypeGroup;
	RadioButton userNameRadio, phoneRadio;
	EditText userNameInput, passwordInput, phoneInput, codeInput;
	CheckBox rememberCheck, autoLoginCheck, offlineCheck;
	Button loginButton, getCodeButton;
	TextView forgotPwdText;
	TextView copyrightText, qrHintText;
	LinearLayout userPanel, phonePanel, qrPanel;
	LinearLayout passwordContainer;
	ImageView qrScanButton, qrImage;
	ListView userListView;
	LinearLayout userListPanel;
	RelativeLayout userListContainer;
	/**
	 * Stored users as returned by DbGetUserList; row positions in userNames and the adapter match
	 * indexes here, and the delete button relies on that.
	 */
	LocalUser[] localUsers;
	public final int viewType = 1;
	
	/**
	 * htime() second at which a code request was confirmed; 0 means no countdown is running and
	 * the get-code button is enabled.
	 */
	int iLastGerCodeTime = 0;
	boolean bShowPwd = false;
	/**
	 * Set from the RegisterActivity result; after a successful login it sends a security-info
	 * request (handled as command 238) instead of closing the screen.
	 */
	boolean bSetSecureUser = false;
	boolean bRemember;

	/**
	 * Backing list of UserListAdapter; loadLocalUsers clears and refills it in localUsers order,
	 * and notifyDataSetChanged then redraws the rows.
	 */
	ArrayList userNames = new ArrayList();
	UserListAdapter userAdapter = null;
	boolean bLoginContinue = false;
	
	/**
	 * Credentials from the "nf" and "pf" launch extras; when both are present, onCreate fills them
	 * in and submits at once.
	 */
	String strUsrNameRet = null, strPwdRet = null;
	boolean bRememberRet = false;
	boolean bAutoLoginRet = false;
	/**
	 * True after a QR status reply reports the code as no longer valid; a tap on qrImage
	 * re-requests a code only while this is set.
	 */
	boolean bExpireQr = false;
	/**
	 * strQrLoginUrl, strOpenUrl and the two ids below come from the launch extras and are returned
	 * to the caller in the result bundle after a successful login.
	 */
	String strQrLoginUrl;
	String strOpenUrl;
	long iQrSrhFndId = 0;
	long iQrSrhQunId = 0;
	/**
	 * True while the password field holds a value placed there from storage; the show/hide icon
	 * stays removed until the field is emptied.
	 */
	boolean bHasPwd = false;
	/**
	 * onTick keeps calling SendQrLoginCodeReq until this becomes true, then switches to status
	 * polling.
	 */
	boolean bReqQrCode = false;	// 上次请求获取二维码的结果
	boolean useHkBrand = true;

	private final String GOOGLE_WEB_CLIENT_ID = "xxx.apps.googleusercontent.com";
	/**
	 * Created only when useHkBrand is set; both startQrScan and the request-code 1001 result go
	 * through it.
	 */
	private IntentSource mIntentSource;

	/**
	 * Passed unchanged to DbAddUser on each save; nothing in this class assigns them.
	 */
	boolean bSetLoginBuf = true;
	boolean bSetLogin2Buf = true;
	/**
	 * Chooses which form loginButton submits; the radio listener flips it on each change.
	 */
	boolean bPhoneLogin = false;
	/**
	 * Set when an account is picked from the command 26 list; while it is true the phone branch
	 * skips the phone-number check, because the field then holds a user id. Each login reply
	 * clears it.
	 */
	boolean bLoginSended = false;
	/**
	 * Only a login started by the button (or any login on a tablet) is saved to the local user
	 * store on success.
	 */
	boolean bLoginClicked = false;
	/**
	 * Progress dialog for the command in flight; cleared when finishCommand reports it done or
	 * when handleDialog sees it close.
	 */
	CommandProgressDialog pgdMe = null;
	int iPwdMode = 0;
	/**
	 * Started on switching into phone mode and runs every 1000 ms; onTick redraws only while a
	 * countdown is active.
	 */
	Timer2 Tmr2CodeTick = new Timer2(this);
	Timer2 Tmr2QrCode = new Timer2(this);

	/**
	 * Called on ACTION_DOWN while the user list is open; hides the list when the touch falls
	 * outside its window rectangle. A touch whose x lies in the right icon strip of userNameInput
	 * returns early, so that the icon's own onTouch can toggle the list instead of having it
	 * closed and reopened. For example, with width 600, right padding 20 and icon 40, any x above
	 * 540 is left alone.
	 */
	private void hideClearButtonOnOutsideTouch(View listView, MotionEvent event) {
		int left, top, right, bottom;
		
		int[] location = {0, 0};//获取在当前窗口内的绝对坐标
		listView.getLocationInWindow(location); 
		
		Drawable username_icon = userNameInput.getCompoundDrawables()[2]; // 获取DrawableRight
		if((event.getX() > (userNameInput.getWidth() - userNameInput.getPaddingRight()
				- username_icon.getIntrinsicWidth()) ) ) 
		{
			return;
		}
		// The rectangle is the panel's window position plus its current width and height.
		left = location[0]; 
		top = location[1]; 
		right =left + listView.getWidth(); 
		bottom = top+listView.getHeight(); 
		if (event.getX() < left || event.getX() > right || event.getY() < top 
		    || event.getY() > bottom) { 
		    if( UiHelper.isVisible(listView))
			{
				listView.setVisibility(View.GONE);
				// The open-list background is swapped back to the closed one whenever the list is
				// hidden; every hide path in this class repeats the same step.
				userNameInput.setBackgroundResource(oFun.isNightMode(this) ? ResourceIds2.inputBgNight : ResourceIds2.inputBg);
			}
		}
	}

	/**
	 * Launches the sign-in intent from mIntentSource under request code 1001; onActivityResult
	 * passes the returned data to getIdToken2.
	 */
	private void startQrScan() 
	{
		Intent signInIntent = mIntentSource.createSignInIntent();
		startActivityForResult(signInIntent, 1001);
	}

	/**
	 * For a stored password it forces masked input and removes the eye icon, so that a saved
	 * password cannot be shown in plain text; otherwise the input is masked and the hide icon is
	 * shown. setCompoundDrawables draws nothing unless bounds are set, hence the setBounds call.
	 */
	private void updatePasswordToggle(boolean hasSavedPassword) {
		if (hasSavedPassword) {
			bShowPwd = false;
			passwordInput.setCompoundDrawables(null, null, null, null);
			passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			return;
		}
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Drawable pwdPicture = getResources().getDrawable(oFun.isNightMode(this) ? ResourceIds2.pwdHideNight : ResourceIds2.pwdHide);
		pwdPicture.setBounds(0, 0, pwdPicture.getMinimumWidth(), pwdPicture.getMinimumHeight());
		passwordInput.setCompoundDrawables(null, null, pwdPicture, null);
	}

	/**
	 * Given the second when the countdown started, returns the value to keep: 0 once 60 seconds
	 * have passed or the clock went backwards. Example: start 1000 and now 1042 give elapsed 42
	 * and remaining 18, so the button shows the wait text and is disabled. At now 1060, elapsed is
	 * 60, the start resets to 0 and the button is enabled with its normal label.
	 */
	static int updateCodeCountdown(int startTime, TextView buttonView) {
		String text = null;
		if (startTime != 0) {
			int elapsedSeconds = JNIOCommon.htime() - startTime;
			if (elapsedSeconds < 0 || elapsedSeconds >= 60) {
				startTime = 0;
			} else {
				int remainingSeconds = 60 - elapsedSeconds;
				text = LangUtil.fillPlaceholders(LangUtil.translateWithLong("等待%1秒", remainingSeconds), remainingSeconds);
			}
		}
		boolean canRequestCode = startTime == 0;
		UiHelper.setTextIfChanged(buttonView, canRequestCode ? LangUtil.translate("获取验证码") : text);
		UiHelper.setEnabledIfChanged(buttonView, canRequestCode);
		return startTime;
	}

	/**
	 * Phone-code inputs and password inputs are shown as opposites, so exactly one of the two
	 * forms is visible.
	 */
	void showPhoneLoginViews(boolean bPhoneLogin) {
		UiHelper.setVisibilityIfChanged(getCodeButton, bPhoneLogin ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(codeInput, bPhoneLogin ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(phoneInput, bPhoneLogin ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(forgotPwdText, bPhoneLogin ? View.GONE : View.VISIBLE);
		UiHelper.setVisibilityIfChanged(passwordInput, bPhoneLogin ? View.GONE : View.VISIBLE);
	}

	/**
	 * Always hides the mode switch, the phone panel, the login button and the register link. With
	 * true it clears any code countdown, requests a fresh QR code, shows the fetching hint and
	 * starts one-second polling. With false it only stops polling and leaves qrPanel as it is.
	 */
	void showQrLoginPanel(boolean bShow) {
		UiHelper.setVisibilityIfChanged(loginTypeGroup, View.GONE);
		UiHelper.setVisibilityIfChanged(phonePanel, View.GONE);
		UiHelper.setVisibilityIfChanged(loginButton, View.GONE);
		UiHelper.setVisibilityIfChanged(registerText, View.GONE);
		if(bShow)
		{
			iLastGerCodeTime = 0;
			UiHelper.setVisibilityIfChanged(qrPanel, View.VISIBLE);
			bReqQrCode = JNIOmClient.SendQrLoginCodeReq();
			UiHelper.setTextIfChanged(qrHintText, LangUtil.translate("正在获取二维码"));
			Tmr2QrCode.start(1000, 1000);
		}
		else
		{
			Tmr2QrCode.stop();
		}
	}


	/**
	 * Every row before the last gets the middle background; the last row, a single row or any
	 * out-of-range position gets the last-row one. Example: with 3 items, positions 0 and 1 are
	 * middle and 2 is last. Night mode picks the night variants.
	 */
	public int getItemBackgroundRes(List items, int position) {
		int total = items.size();
		if(total == 1)
		{
			return oFun.isNightMode(this) ? ResourceIds2.listItemLastNight : ResourceIds2.listItemLast;
		}
		else if(position < (total - 1))
		{
			return oFun.isNightMode(this) ? ResourceIds2.listItemMidNight : ResourceIds2.listItemMid;
		}
		else if(position == (total - 1))
		{
			return oFun.isNightMode(this) ? ResourceIds2.listItemLastNight : ResourceIds2.listItemLast;
		}
		else
		{
			return oFun.isNightMode(this) ? ResourceIds2.listItemLastNight : ResourceIds2.listItemLast;
		}
	}

	// 按所有子项的高度设置ListView的高度
	public void setListViewHeight(ListView listView) {
		// Sizes the list to show every row without scrolling: each row is measured with spec 0
		// (unspecified) and its height added, plus one divider between each pair. Example: 3 rows
		// of 40 px and a 1 px divider give 122 px. It is called once, in onCreate.
		Adapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
	
	/**
	 * Rows for the stored users. items is the same list object as userNames, so refilling that
	 * list and calling notifyDataSetChanged updates this adapter.
	 */
	class UserListAdapter extends ArrayAdapter {

        int resourceId = ResourceIds3.loginUserItem;
        LayoutInflater inflater;
        List items;

        public UserListAdapter(Context context, List objects) {
            super(context, ResourceIds3.loginUserItem, objects);
            inflater = LayoutInflater.from(context);
            this.items = objects;
        }

        // convertView参数，就是返回给ListView的子view，在这里即为list_item
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a new one otherwise; the
            // click listener and background are rebound each time, because the position differs
            // per reuse.
            if (convertView == null) {
                // 装载list_item的布局文件
                convertView = inflater.inflate(resourceId, null);
            }

            LinearLayout rowLayout = (LinearLayout) convertView.findViewById(ViewIds.userRow);
            TextView userName = (TextView) convertView.findViewById(ViewIds.userNameText);
            ImageView deleteImage = (ImageView) convertView.findViewById(ViewIds.deleteImage);
            UiHelper.setTextIfChanged(userName, (String) items.get(position));

            deleteImage.setOnClickListener(new View.OnClickListener( ) {

                @Override
                public void onClick(View v) {

                    // position is captured when the row is bound, and localUsers may have been
                    // reloaded since, so it is checked against the current array length.
                    if(position < 0 || (position >= getActivity().localUsers.length))
                        return;

                    // The name is read from localUsers rather than items; the two share the same
                    // order.
                    final String str1 = DataUtils.bytesToString(getActivity().localUsers[position].strUser);
                    String text = LangUtil.fillPlaceholders(LangUtil.translate("确定要删除用户[%1]登录痕迹吗？"), str1);
                    DialogInterface.OnClickListener l1 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int paramInt) {
                            // Only when the last remaining user is deleted is the open-list
                            // background reset, since there will be nothing left to show.
                            if(getActivity().localUsers.length == 1)
                                getActivity().userNameInput.setBackgroundResource(oFun.isNightMode(getActivity()) ? ResourceIds2.inputBgNight : ResourceIds2.inputBg);

                            JNIOMapSrv.DbDelUser(str1);
                            // If the deleted user is the one in the form, the fields and both
                            // checkboxes are cleared so the saved credentials do not stay on
                            // screen.
                            if (UiHelper.getEditTextText(getActivity().userNameInput).equals(str1)) {
                                UiHelper.setTextIfChanged(getActivity().userNameInput, "");
                                UiHelper.setTextIfChanged(getActivity().passwordInput, "");
                                getActivity().autoLoginCheck.setChecked(false);
                                getActivity().rememberCheck.setChecked(false);
                            }

                            // Reload without refilling the form; the shared names list is rebuilt
                            // and then redrawn.
                            getActivity().loadLocalUsers(false);

                            getActivity().userAdapter.notifyDataSetChanged();
                        }
                    };
                    oFun.showConfirm(UserListAdapter.this.getActivity(), null, text,
                            l1);
                }
            });

            rowLayout.setBackgroundResource(getItemBackgroundRes(items, position));
            return convertView;
        }

        private LoginActivity getActivity() {
			return LoginActivity.this;
		}
    }

	/**
	 * Entry point. While the "bShowPrivacy" setting reads true (its default), the screen opens
	 * PermPrivacyActivity and finishes before any view is set up. Otherwise it binds views and
	 * listeners, then either submits the passed-in credentials or loads stored users, and finally
	 * registers for the native command results.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppSettings.readBool(this, "bShowPrivacy", true)) {
			Bundle extras = new Bundle();
			extras.putBoolean("bPermFirstShow", true);
			UiHelper.startActivityForDefaultResult(this, PermPrivacyActivity.class, extras);
			finish();
			return;
		}
		// Must run before the credentials check further down, which reads the fields it sets.
		readLaunchExtras();

		if (!AppSettings.isPad)
			oFun.initOrientation(this);

		CompatHelper.setFinishOnTouchOutsideCompat(this, false);
		this.setTitle(LangUtil.translate("用户登录"));			// 设置标题
		this.setContentView(ResourceIds3.activityLogin);
		
		titleText = (TextView) this.findViewById(ViewIds.loginTitle);
		passwordLabel = (TextView) findViewById(ViewIds.passwordLabel);
		usernameLabel = (TextView) findViewById(ViewIds.userNameLabel);
		phoneLabel = (TextView) findViewById(ViewIds.phoneLabel);
		codeLabel = (TextView) findViewById(ViewIds.codeLabel);
		toolbar = (StatusBarToolbar) findViewById(ViewIds.toolbar);
		registerText = (TextView) this.findViewById(ViewIds.registerText);
		errorText = (TextView) this.findViewById(ViewIds.userErrorText);
		
		loginTypeGroup = (RadioGroup) findViewById(ViewIds.loginTypeGroup);
		userNameRadio = (RadioButton) findViewById(ViewIds.userNameRadio);
		phoneRadio = (RadioButton) findViewById(ViewIds.phoneRadio);
		userNameInput = (EditText) this.findViewById(ViewIds.userNameInput);
		passwordInput = (EditText) this.findViewById(ViewIds.passwordInput);
		codeInput = (EditText) this.findViewById(ViewIds.codeInput);
		phoneInput = (EditText) this.findViewById(ViewIds.phoneInput);
		rememberCheck = (CheckBox) this.findViewById(ViewIds.rememberCheck);
		autoLoginCheck = (CheckBox) this.findViewById(ViewIds.autoLoginCheck);
		offlineCheck = (CheckBox) this.findViewById(ViewIds.offlineCheck);
		loginButton = (Button) this.findViewById(ViewIds.loginButton);
		forgotPwdText = (TextView) this.findViewById(ViewIds.forgotPwdText);
		copyrightText = (TextView) this.findViewById(ViewIds.copyrightText);
		getCodeButton = (Button) this.findViewById(ViewIds.getCodeButton);
		userPanel = (LinearLayout) this.findViewById(ViewIds.userPanel);
		phonePanel = (LinearLayout) this.findViewById(ViewIds.phonePanel);
		qrPanel = (LinearLayout) this.findViewById(ViewIds.qrPanel);
		passwordContainer = (LinearLayout) this.findViewById(ViewIds.passwordContainer);
		qrScanButton = (ImageView) this.findViewById(ViewIds.qrScanButton);
		userListView = (ListView) this.findViewById(ViewIds.userListView);
		userListPanel = (LinearLayout) this.findViewById(ViewIds.userListPanel);
		qrImage = (ImageView) this.findViewById(ViewIds.qrImage);
		qrImage.setOnClickListener(this);
		qrHintText = (TextView) findViewById(ViewIds.qrHintText);
		userListContainer = (RelativeLayout) findViewById(ViewIds.userListContainer);
		if(useHkBrand)
			qrScanButton.setBackgroundResource(AppSettings.useAltGoogleIcon ? ResourceIds2.googleIconAlt : ResourceIds2.googleIcon);

		setLocalizedTexts();
		// With useHkBrand the username/phone switch is hidden and only the password form plus the
		// sign-in button are used.
		UiHelper.setVisibilityIfChanged(loginTypeGroup, useHkBrand ? View.GONE : View.VISIBLE);
		if(useHkBrand)
		{
			mIntentSource = new GoogleSignInHelper(this);
		}
		
		// Send, Done or an Enter key-down submits through the login button. Returning true for
		// every action stops the keyboard's default handling.
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                if (actionId == EditorInfo.IME_ACTION_SEND  
                        || actionId == EditorInfo.IME_ACTION_DONE  
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() 
                        && KeyEvent.ACTION_DOWN == event.getAction())) {
                	loginButton.performClick();
                }  
                return true;  
            }  
        });

		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
                if (actionId == EditorInfo.IME_ACTION_SEND  
                        || actionId == EditorInfo.IME_ACTION_DONE  
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() 
                        && KeyEvent.ACTION_DOWN == event.getAction())) {  
                	loginButton.performClick();
                }  
                return true;  
            }  
        });
		
		// With an empty password it closes the list and returns false, letting the keyboard carry
		// out its default action; with a password present it closes the list and submits.
		userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (passwordInput.getText().toString().isEmpty()) {
					if (UiHelper.isVisible(userListPanel)) {
						userListPanel.setVisibility(View.GONE);
						userNameInput.setBackgroundResource(oFun.isNightMode(LoginActivity.this)
								? ResourceIds2.inputBgNight : ResourceIds2.inputBg);
					}
					return false;
				}
				if (UiHelper.isVisible(userListPanel)) {
					userListPanel.setVisibility(View.GONE);
					userNameInput.setBackgroundResource(oFun.isNightMode(LoginActivity.this) ? ResourceIds2.inputBgNight : ResourceIds2.inputBg);
				}
				loginButton.performClick();
				return true;
			}
		});

		// Any edit to the username closes the stored-user list, whose choice would no longer match
		// the field.
		userNameInput.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	            if(UiHelper.isVisible(userListPanel))
				{
					userListPanel.setVisibility(View.GONE);
					userNameInput.setBackgroundResource(oFun.isNightMode(LoginActivity.this) ? ResourceIds2.inputBgNight : ResourceIds2.inputBg);
				}
	        }
	        
	        public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
	              //从start开始的count个字符将要被长度为after的新字符序列所替换
	        }
	        
	        public void  onTextChanged(CharSequence s, int start, int before, int count) {
                //start~start+count是新加入的文字
	        }
	    });
		
		// All of these route to this activity's onClick, onCheckedChanged and onTouch, which tell
		// the sources apart by reference.
		registerText.setOnClickListener(this);
		rememberCheck.setOnCheckedChangeListener(this);
		autoLoginCheck.setOnCheckedChangeListener(this);
		loginButton.setOnClickListener(this);
		qrScanButton.setOnClickListener(this);
		forgotPwdText.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		userNameInput.setOnTouchListener(this);
		passwordInput.setOnTouchListener(this);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

		// Tablets start straight on the QR panel and get no mode-switch listener; phones hide the
		// QR views.
		if (AppSettings.isPad) {
			showQrLoginPanel(true);
		} else {
			UiHelper.setVisibilityIfChanged(qrHintText, View.GONE);
			UiHelper.setVisibilityIfChanged(qrPanel, View.GONE);
			// Each change hides the current error, points errorText at the error view of the panel
			// being used, flips bPhoneLogin and shows the matching inputs. Entering phone mode
			// starts the code tick timer; it is not stopped on leaving phone mode, but onTick only
			// acts while a countdown runs.
			loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					UiHelper.setVisibilityIfChanged(errorText, View.GONE);
					if (checkedId == ViewIds.userNameRadio) {
						errorText = (TextView) findViewById(ViewIds.userErrorText);
						UiHelper.setVisibilityIfChanged(userPanel, View.GONE);
						UiHelper.setVisibilityIfChanged(phonePanel, View.VISIBLE);
					} else if (checkedId == ViewIds.phoneRadio) {
						errorText = (TextView) findViewById(ViewIds.phoneErrorText);
						UiHelper.setVisibilityIfChanged(userPanel, View.VISIBLE);
						UiHelper.setVisibilityIfChanged(phonePanel, View.GONE);
						//手机登录<->用户登录切换，隐藏用户列表框
						userListPanel.setVisibility(View.GONE);
						userNameInput.setBackgroundResource(oFun.isNightMode(LoginActivity.this) ? ResourceIds2.inputBgNight : ResourceIds2.inputBg);
					}
					showPhoneLoginViews(bPhoneLogin = !bPhoneLogin);
					if (bPhoneLogin)
						Tmr2CodeTick.start(1000, 1000);
				}
			});
		}
		// Credentials handed in by the caller are filled and submitted at once. The return skips
		// the user list, the password watcher and the callback registration below.
		if((strUsrNameRet != null) && (strPwdRet != null))
		{
			UiHelper.setTextIfChanged(userNameInput, strUsrNameRet);
			UiHelper.setTextIfChanged(passwordInput, strPwdRet);
			rememberCheck.setChecked(bRememberRet);
			autoLoginCheck.setChecked(bAutoLoginRet);
			onClick(loginButton);
			return;
		}
		
		loadLocalUsers(true);
		userAdapter = new UserListAdapter(this, userNames);
		userListView.setAdapter(userAdapter);
		userListView.setOnItemClickListener(this);
		setListViewHeight(userListView);
		// A password that came from the first stored user hides the show/hide icon.
		bHasPwd = !UiHelper.getEditTextText(passwordInput).isEmpty();
		updatePasswordToggle(bHasPwd);
		// Any password edit hides the login error. Once a stored password is fully erased, the
		// icon comes back so that a newly typed password can be revealed.
		passwordInput.addTextChangedListener(new TextWatcher() {
	        public void afterTextChanged(Editable s) {
				//隐藏登录错误提示
				UiHelper.setVisibilityIfChanged(errorText, View.GONE);
				if(bHasPwd && passwordInput.getText().toString().isEmpty())
				{
					bHasPwd = false;
					updatePasswordToggle(false);
				}
	        }
	        
	        public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
	              //从start开始的count个字符将要被长度为after的新字符序列所替换
	        }
	        
	        public void  onTextChanged(CharSequence s, int start, int before, int count) {
                //start~start+count是新加入的文字
	        }
	    });
		OmCmdCallback.SetCmdCallback(444, true, 0, this);		// 获取验证码
		//移除main的登录侦听
		OmCmdCallback.SetCmdCallback(14, false, 0, AppUtils.mainActivity);	
		//注册自己的登录监听
		OmCmdCallback.SetCmdCallback(14, true, 0, this);
		// Command 26 replies offer a list of accounts to choose from, and command 654 replies
		// drive the QR panel; both are handled in onResult.
		OmCmdCallback.SetCmdCallback(26, true, 0, this);
		OmCmdCallback.SetCmdCallback(654, true, 0, this);
	}

	/**
	 * Undoes the registrations made in onCreate and gives command 14 back to the main activity. It
	 * also stops both timers so that no tick reaches a destroyed screen.
	 */
	@Override
	protected void onDestroy()
	{
		OmCmdCallback.SetCmdCallback(238, false, 0, this);
		OmCmdCallback.SetCmdCallback(14, false, 0, this);
		OmCmdCallback.SetCmdCallback(14, true, 0, AppUtils.mainActivity);	
		OmCmdCallback.SetCmdCallback(444, false, 0, this);
		OmCmdCallback.SetCmdCallback(26, false, 0, this);
		OmCmdCallback.SetCmdCallback(654, false, 0, this);
		if (Tmr2CodeTick != null)
			Tmr2CodeTick.stop();
		if(Tmr2QrCode != null)
			Tmr2QrCode.stop();

		super.onDestroy();
	}

	/**
	 * Copies the chosen stored user into the form, then closes the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != userListView)
			return;
		fillFormFromUser(position);
		userListPanel.setVisibility(View.GONE);
		userNameInput.setBackgroundResource(oFun.isNightMode(this) ? ResourceIds2.inputBgNight : ResourceIds2.inputBg);
	}

	/**
	 * Single click handler. The register link opens RegisterActivity under request code 1, whose
	 * result is read in onActivityResult.
	 */
	@Override
	public void onClick(View arg0) 
	{
		if(arg0 == registerText)
		{
			UiHelper.startActivityForResultWithExtras(this, RegisterActivity.class, 1, null);
		}
		else if(arg0 == loginButton)
		{
			String strName, strPwd;

			bLoginClicked = true;
			// Phone login needs both fields; if either is empty the click does nothing.
			if (bPhoneLogin) {
				String strPhoneCode;

				strName = UiHelper.getEditTextText(phoneInput);
				strPhoneCode = UiHelper.getEditTextText(codeInput);
				if (strName.isEmpty() || strPhoneCode.isEmpty())
					return;

				byte[] loginBytes1 = DataUtils.utf8Bytes(strName);
				// The number must be at least 5 bytes and pass IsTelNumber, unless bLoginSended is
				// set, in which case the field holds an account id chosen from the command 26
				// list.
				if((loginBytes1.length < 5 || !JNIOMapLib.IsTelNumber(loginBytes1)) && !bLoginSended)
				{
					oFun.showToast(this, LangUtil.translate("手机号非法或者长度不对"));
					return;
				}
				
				// matches() needs the whole string to be exactly six digits. The value is then
				// re-sent as parsed by batoi and formatted with %d, so leading zeros drop:
				// "012345" goes out as "12345".
				Pattern p = Pattern.compile("\\d{6}");
				Matcher m = p.matcher(strPhoneCode);
				int iCodeVal = JNIOCommon.batoi(DataUtils.utf8Bytes(strPhoneCode));

				if(!m.matches())
				{
					oFun.showToast(this, LangUtil.translate("验证码必须是6位数字"));
					return;
				}

				byte[] loginBytes2 = DataUtils.utf8Bytes(LangUtil.format("%d", iCodeVal));
				if (loginBytes2 == null)
					return;

				// Registers for command 14 with 15 just before the request; handleDialog registers
				// again with 0 when the progress dialog for command 14 closes. The last Login
				// argument is 2 here, 0 for password login and 1 for a QR token.
				OmCmdCallback.SetCmdCallback(14, true, 15, this);
				JNIOMapLib.Login(loginBytes1, loginBytes2, true, 2);
				pgdMe = oFun.showCmdProgress(this, LangUtil.translate("正在登录，请稍候 ..."), 14, null, false);
				return;
			} else {
				strName = UiHelper.getEditTextText(userNameInput);
				// After five wrong passwords, iPwdLockTime holds the lock second, and the lock
				// lasts 30 * 60 = 1800 seconds. Example: locked at 5000, so until 6800; at 6000
				// the same name is refused with an alert, while any other name resets the
				// temporary state and continues.
				if(AppSettings.iPwdLockTime != 0)
				{
					int iLockSec = AppSettings.iPwdLockTime + 30 * 60;
					int iNow = JNIOCommon.htime();
					if(iNow < iLockSec)
					{
						if(AppSettings.strPwdLockUser.equals(strName))
						{
							oFun.showAlert(this, null, LangUtil.format("%s\n%s", 
									LangUtil.fillPlaceholders(LangUtil.translateWithLong("密码连续错误超过%1次", 5), 5),
									LangUtil.fillPlaceholders(LangUtil.translate("请%1后重试"), DateUtil.formatDateTime(
											AppSettings.iPwdLockTime + 30 * 60, "yyyy-mm-dd hh:mi:ss"))));
							return;
						}
						else
						{
							MapFunctions.resetTempState();
						}
					}
				}
				// Already signed in: close without sending anything.
				if (JNIOmClient.IsLogin()) {
					finish();
					return;
				}
				strPwd = UiHelper.getEditTextText(passwordInput);
				
				// trim() also rejects a name made only of spaces.
				if(strName.isEmpty() || strName.trim().isEmpty())
				{
					oFun.showAlert(this, null, LangUtil.translate("请输入ID, 用户名或者手机号"));
					return;
				}
				if(strPwd.isEmpty())
				{
					oFun.showToast(this, LangUtil.translate("请输入密码"));
					return;
				}
				
				byte[] loginBytes1 = DataUtils.utf8Bytes(strName);
				byte[] loginBytes2 = DataUtils.utf8Bytes(strPwd);
				if(loginBytes1 == null || loginBytes2 == null)
					return;
				if(loginBytes1.length == 0)
					return;
				
				// Kept in a field because the later success reply in onResult saves the user with
				// it.
				bRemember = rememberCheck.isChecked();
				// Offline switches user locally and saves it without a server round trip. The
				// screen closes here only when some pending extra exists; otherwise it stays open
				// with no progress dialog.
				if(offlineCheck.isChecked())
				{
					if (JNIOMapSrv.ChangeUser(loginBytes1, loginBytes2, true, false)) {
						JNIOMapLib.DbAddUser(bSetLoginBuf, bSetLogin2Buf, bRemember, 0);
						if (strQrLoginUrl != null || bLoginContinue
								|| iQrSrhFndId != 0 || strOpenUrl != null || iQrSrhQunId != 0) {
							Bundle b = new Bundle();

							if (strQrLoginUrl != null)
								b.putString("strQrLoginUrl", strQrLoginUrl);
							if (iQrSrhFndId != 0)
								b.putLong("iQrSrhFndId", iQrSrhFndId);
							if (iQrSrhQunId != 0)
								b.putLong("iQrSrhQunId", iQrSrhQunId);
							if (strOpenUrl != null)
								b.putString("strOpenUrl", strOpenUrl);
							if (bLoginContinue)
								b.putBoolean("bLoginContinue", true);
							bLoginContinue = false;
							UiHelper.finishOkWithExtras(this, b);
						}
					}
				}
				else
				{
					OmCmdCallback.SetCmdCallback(14, true, 15, this);
					JNIOMapLib.Login(loginBytes1, loginBytes2, true, 0);
				}
				// The progress dialog is shown only for the online request, whose reply closes it
				// through finishCommand.
				if(!offlineCheck.isChecked())
				{
					pgdMe = oFun.showCmdProgress(this, LangUtil.translate("正在登录，请稍候 ..."), 14, null, false);
					return;
				}
			}
		}
		else if(arg0 == forgotPwdText)
		{
			 UiHelper.startActivityWithExtras(this, FgPwdMethodActivity.class, null);
		}
		else if(arg0 == getCodeButton)
		{
			// Checks network and number, sends the request, then moves focus to the code field and
			// opens the keyboard. 150 ms later, if the native client is still not connected, it
			// alerts and enables the button again, which sendTelCode had disabled.
			if (!oFun.isNetworkAvailable(this)) {
				oFun.showAlert(this, null, LangUtil.translate("网络异常,请检查网络是否正常"));
				return;
			}

			String strPhourNumber = UiHelper.getEditTextText(phoneInput);
			String strTel = strPhourNumber;
			byte[] bb = DataUtils.utf8Bytes(strTel);

			if(bb.length < 5 || !JNIOMapLib.IsTelNumber(bb))
			{
				oFun.showToast(this, LangUtil.translate("手机号非法或者长度不对"));
				return;
			}
			sendTelCode();
			codeInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
			new Handler().postDelayed(() -> {
				if(!JNIOmClient.IsConnect())
				{
					oFun.showAlert(this, null, LangUtil.translate("网络异常,请检查网络是否正常"));
					UiHelper.setEnabledIfChanged(getCodeButton, true);
				}
			}, 150);
		}
		else if(arg0 == qrImage)
		{
			// A tap on the image refreshes the code only after a status reply has marked it
			// expired.
			if(bExpireQr)
			{
				bExpireQr = false;
				showQrLoginPanel(true);
			}
		}
		else if(arg0 == qrScanButton)
		{
			startQrScan();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//弹出窗感应外部点击执行
	@Override
	public boolean onTouchEvent(MotionEvent arg) {
		// Consumes a touch that MapFunctions reports as a down event outside the window; other
		// touches get default handling.
		if (MapFunctions.isOutsideTouchDown(this, arg))
			return true;
		return super.onTouchEvent(arg);
	}
	
	/**
	 * Copies stored user i into the form and returns true, or returns false when there are no
	 * users or i exceeds the length. The password stays blank for a token login (bTokenLogin != 0)
	 * or when none is stored, and bHasPwd then decides whether the eye icon is shown.
	 */
	public boolean fillFormFromUser(int i) {
		if(localUsers != null && (i <= localUsers.length))
		{
			// Auto-login is set first. Through onCheckedChanged, checking it also checks remember,
			// and unchecking remember clears auto-login; the "|| autoLoginCheck.isChecked()" below
			// keeps remember on so that auto-login is not undone.
			autoLoginCheck.setChecked((localUsers[i].bAutoLogin != 0));
			rememberCheck.setChecked((localUsers[i].strPwd != null && localUsers[i].strPwd.length > 0)
					|| autoLoginCheck.isChecked());
			offlineCheck.setChecked(localUsers[i].bOffline == 0 ? false : true);
			if(localUsers[i].strUser != null)
				UiHelper.setTextIfChanged(userNameInput, DataUtils.bytesToString(localUsers[i].strUser));
			String pwdTmp = (localUsers[i].strPwd == null) || localUsers[i].bTokenLogin != 0 ? "" : DataUtils.bytesToString(localUsers[i].strPwd);
			UiHelper.setTextIfChanged(passwordInput, pwdTmp);
			bHasPwd = !pwdTmp.isEmpty();
			updatePasswordToggle(bHasPwd);
			return true;
		}
		
		return false;
	}

	/**
	 * Validates the number again, disables the button and changes its text color until the command
	 * 444 reply re-enables it or starts the countdown.
	 */
	void sendTelCode() {
		String strName = UiHelper.getEditTextText(phoneInput);
		String strTel = strName;
		byte[] loginBytes1 = DataUtils.utf8Bytes(strTel);
		if(loginBytes1.length < 5 || !JNIOMapLib.IsTelNumber(loginBytes1))
		{
			oFun.showToast(this, LangUtil.translate("手机号非法或者长度不对"));
			return;
		}
		UiHelper.setEnabledIfChanged(getCodeButton, false);
		getCodeButton.setTextColor(0xffc0c0c0);
		JNIOmClient.SendReqUserBindTelLoginSn(strTel);
	}

	/**
	 * Fetches the stored users, optionally fills the form from the first one, and rebuilds
	 * userNames in the same order so that row positions index localUsers.
	 */
	void loadLocalUsers(boolean bFillForm) {
		localUsers = JNIOMapLib.DbGetUserList(100);

		if (bFillForm && localUsers != null && localUsers.length > 0)
			fillFormFromUser(0);

		userNames.clear();
        if(localUsers != null)
        {
        	for (LocalUser user : localUsers) {
        		userNames.add(DataUtils.bytesToString(user.strUser));
        	}
        }
	}

	/**
	 * Storing the returned value matters: once it becomes 0, onTick stops calling this and the
	 * button stays enabled.
	 */
	void startCodeCountdown() {
		iLastGerCodeTime = updateCodeCountdown(iLastGerCodeTime, getCodeButton);
	}

	/**
	 * Missing extras keep the Bundle defaults (false, null, 0), which the success paths treat as
	 * nothing pending; a null bundle leaves every field unchanged.
	 */
	void readLaunchExtras() {
		Bundle bund = getIntent().getExtras();
		if(bund == null)
			return;
		bLoginContinue = bund.getBoolean("bLoginContinue", false);
		strUsrNameRet = bund.getString("nf");
		strPwdRet = bund.getString("pf");
		bRememberRet = bund.getBoolean("rf", false);
		bAutoLoginRet = bund.getBoolean("af", false);
		strQrLoginUrl = bund.getString("strQrLoginUrl");
		iQrSrhFndId = bund.getLong("iQrSrhFndId");
		iQrSrhQunId = bund.getLong("iQrSrhQunId");
		strOpenUrl = bund.getString("strOpenUrl");
	}

	/**
	 * All fixed labels and hints pass through LangUtil.translate.
	 */
	void setLocalizedTexts() {
		UiHelper.setTextIfChanged(titleText, LangUtil.translate("用户登录"));
		UiHelper.setTextIfChanged(passwordLabel, LangUtil.translate("密码"));
		UiHelper.setTextIfChanged(usernameLabel, LangUtil.translate("用户名"));
		UiHelper.setTextIfChanged(registerText, LangUtil.translate("注册"));
		UiHelper.setTextIfChanged(getCodeButton, LangUtil.translate("获取验证码"));
		UiHelper.setTextIfChanged(forgotPwdText, LangUtil.translate("忘记了密码"));
		UiHelper.setTextIfChanged(copyrightText, useHkBrand ? "Copyright © Sample Mapping Inc."
				: "Copyright © Demo Apps Inc. ");
		UiHelper.setTextIfChanged(phoneRadio, LangUtil.translate("手机号登录"));
		UiHelper.setTextIfChanged(userNameRadio, LangUtil.translate("用户名登录"));
		UiHelper.setTextIfChanged(loginButton, LangUtil.translate("登录"));
		UiHelper.setTextIfChanged(autoLoginCheck, LangUtil.translate("自动登录"));
		UiHelper.setTextIfChanged(rememberCheck, LangUtil.translate("记住密码"));
		UiHelper.setTextIfChanged(phoneLabel, LangUtil.translate("手机号"));
		UiHelper.setHintIfChanged(phoneInput, LangUtil.translate("请输入手机号"));
		UiHelper.setTextIfChanged(codeLabel, LangUtil.translate("验证码"));
		UiHelper.setHintIfChanged(codeInput, LangUtil.translate("请输入验证码"));
		UiHelper.setHintIfChanged(passwordInput, LangUtil.translate("密码"));
		UiHelper.setHintIfChanged(userNameInput, LangUtil.format("ID(%s)", LangUtil.translate("用户名")));
	}

	/**
	 * Runs before any child sees the down event, so a tap outside the open list closes it even
	 * when a child consumes the touch; super is always called so the touch still goes through.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (UiHelper.isVisible(userListPanel) && event.getAction() == MotionEvent.ACTION_DOWN)
			hideClearButtonOnOutsideTouch(userListPanel, event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * One handler for both timers, told apart by reference. The code timer redraws only during a
	 * countdown. The QR timer retries the code request until one succeeds, then polls the status
	 * each second; the command 654 handler stops it on expiry or login.
	 */
	@Override
	public void onTick(Timer2 timerId) {
		if(timerId == Tmr2CodeTick)
		{
			if(iLastGerCodeTime != 0)
				startCodeCountdown();
		}
		else if(timerId == Tmr2QrCode)
		{
			if(bReqQrCode)
				JNIOmClient.SendQrLoginCodeGetStatus();
			else
				bReqQrCode = JNIOmClient.SendQrLoginCodeReq();
		}
	}

	/**
	 * For a progress dialog tied to command 14, registers this activity again with 0, replacing
	 * the 15 set before Login, and forgets pgdMe when it is this dialog. Returns false.
	 */
	@Override
	public boolean handleDialog(AlertDialog dialog) {
		CommandProgressDialog d1 = DataUtils.castObject(dialog, CommandProgressDialog.class);
		if (d1.cmdId == 14)
			OmCmdCallback.SetCmdCallback(d1.cmdId, true, 0, this);

		if (dialog == pgdMe)
			pgdMe = null;

		return false;
	}

	/**
	 * Ignores results without extras. Request 1 (RegisterActivity) fills the returned name,
	 * password and phone, and submits at once when bSetSecure is set. Request 1001 hands the data
	 * to getIdToken2 and only prints any exception.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bundle result = UiHelper.getResultExtras(resultCode, data);
		if (result == null)
			return;

		if (requestCode == 1) {
			String str1 = result.getString("strUserName", "");
			String str2 = result.getString("strPassword", "");
			String str3 = result.getString("strPhoneNumber", "");
			boolean bSetSecure = result.getBoolean("bSetSecure");

			UiHelper.setTextIfChanged(userNameInput, str1);
			UiHelper.setTextIfChanged(passwordInput, str2);
			UiHelper.setTextIfChanged(phoneInput, str3);
			bSetSecureUser = false;
			// Re-checking the radio of the current mode; RadioGroup.check on the id already
			// checked does nothing, so the mode is not flipped.
			loginTypeGroup.check((bPhoneLogin ? phoneRadio : userNameRadio).getId());
			if (bSetSecure) {
				AppUtils.vibrateEnabled = true;
				bSetSecureUser = true;
				onClick(loginButton);
			}
		} else if (requestCode == 1001) {
			try {
				mIntentSource.getIdToken2(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the rule that auto-login implies remember. The nested setChecked calls come back into
	 * this method, but the conditions are then false, so they stop after one step.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == rememberCheck)
		{
			if(!isChecked && autoLoginCheck.isChecked())
				autoLoginCheck.setChecked(false);
		}
		else if(buttonView == autoLoginCheck)
		{
			if(isChecked && !rememberCheck.isChecked())
				rememberCheck.setChecked(true);
		}
	}

	/**
	 * Acts only on ACTION_DOWN inside the right icon strip, where x > width - paddingRight -
	 * iconWidth; for example 600 - 16 - 48 gives x above 536. For the username it toggles the
	 * stored-user list, placed 42 dp lower when the error text is visible, and consumes the touch.
	 * For the password it flips between masked and plain text and returns false, so the field
	 * still handles the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == userNameInput || v == passwordInput)
		{
			EditText et = (EditText)v;
			//getCompoundDrawables() 顺序是：左 上 右 下
			final Drawable drawableRight = et.getCompoundDrawables()[2];
			if (drawableRight == null)
				return false;
			if (event.getAction() != MotionEvent.ACTION_DOWN)
				return false;
			if (event.getX() > v.getWidth() - v.getPaddingRight()
					- drawableRight.getIntrinsicWidth()) {
				if(v == userNameInput)
				{
					if(userNames.isEmpty())
						return false;
					if(UiHelper.isVisible(userListPanel))
					{
						userListPanel.setVisibility(View.GONE);
						userNameInput.setBackgroundResource(oFun.isNightMode(this) ? ResourceIds2.inputBgNight : ResourceIds2.inputBg);
					}else{
						userNameInput.setBackgroundResource(oFun.isNightMode(this) ? ResourceIds2.inputBgOpenNight : ResourceIds2.inputBgOpen);
						FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						p.topMargin = DataUtils.dpToPx(this, UiHelper.isVisible(errorText) ? 301 : 259);
						p.leftMargin = DataUtils.dpToPx(this, 31);
						p.rightMargin = DataUtils.dpToPx(this, 31);
						userListContainer.setLayoutParams(p);
						userListPanel.setVisibility(View.VISIBLE);
					}
					return true;
				}
				else if(v == passwordInput)
				{
					bShowPwd = !bShowPwd;
					passwordInput.setInputType(bShowPwd ? InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Drawable drawable = bShowPwd ? getResources().getDrawable(oFun.isNightMode(this) ? ResourceIds2.pwdShowNight : ResourceIds2.pwdShow) 
							: getResources().getDrawable(oFun.isNightMode(this) ? ResourceIds2.pwdHideNight : ResourceIds2.pwdHide);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					passwordInput.setCompoundDrawables(null, null, drawable, null);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * group carries the command id, subKind the transport code and kind the result number. Any
	 * progress dialog waiting on that command is finished first.
	 */
	@Override
	public void onResult(NativeHandle dcmsg) {
		int uCmd = dcmsg.group;
		int code = dcmsg.subKind;
		int sn = dcmsg.kind;

		if (pgdMe != null)
			if(pgdMe.finishCommand(uCmd, null))
	            pgdMe = null;
		
		switch (uCmd) {
		// Several accounts match: listens no longer for command 14 and offers "id  name" choices.
		// A choice puts the id into the active field and clicks login again, which registers for
		// command 14 once more.
		case 26:
		{
			OmCmdCallback.SetCmdCallback(14, false, 0, this);
			if (pgdMe != null)
				pgdMe.dismiss();
			VcCompSelect[] selects = JNIODeco.decodeCompSelectArray(dcmsg.nativePtr, dcmsg.slotCount);
			ActionList actions = new ActionList();
			for (VcCompSelect select : selects) {
				final String strId = Long.toString(select.idUser);
				actions.add(LangUtil.format("%s  %s", strId, DataUtils.bytesToString(select.strComp)), () -> {
					bLoginSended = true;
					if (bPhoneLogin)
						UiHelper.setTextIfChanged(phoneInput, strId);
					else
						UiHelper.setTextIfChanged(userNameInput, strId);
					loginButton.performClick();
				});
			}
			InputDialogHelper.showSingleChoiceDialog(this, LangUtil.translate("请选择要登录的账号"), actions);
			return;
		}
		// Flag 101 draws the new QR code at 30% of the shorter screen side, for example 324 px on
		// a 1080 by 1920 screen. Flag 102 reports the status: tmValid 0 means expired (placeholder
		// image, tap-to-refresh hint, polling stopped); a user with iType above 0 logs in with the
		// returned token (mode 1); a user with iType 0 is still awaiting confirmation on the
		// phone. A null bitmap returns early and skips the state updates after it.
		case 654:
		{
			long dataPtr = dcmsg.nativePtr;
			VcUserTokenOpt opt = JNIODeco.decodeUserTokenOpt(dataPtr, dcmsg.slotCount);
			int[] screenSize = oFun.getScreenSize(this);
			if (opt.iOptFlag == 101 && opt.idRnd > 0) {
				byte[] imgData = JNIOCommon.CreateQrLoginImage(dataPtr, (int) (Math.min(screenSize[0], screenSize[1]) * 0.3));
				if (imgData != null) {
					Bitmap bitmap = DataUtils.decodeBitmap(imgData, null);
					if (bitmap == null)
						return;
					BitmapUtil.adjustForDisplay(this, bitmap);
					qrImage.setImageBitmap(bitmap);
					UiHelper.setTextIfChanged(qrHintText, LangUtil.translate("请用奥维互动地图手机版扫一扫二维码安全登录"));
				}
			}
			if (opt.iOptFlag == 102 && opt.idRnd > 0) {
				if (opt.tmValid == 0) {
					// 二维码已失效
					byte[] imgData = JNIOCommon.CreateQrLoginImage(0, (int) (screenSize[0] * 0.3));
					if (imgData != null) {
						Bitmap bitmap = DataUtils.decodeBitmap(imgData, null);
						if (bitmap == null)
							return;
						BitmapUtil.adjustForDisplay(this, bitmap);
						qrImage.setImageBitmap(bitmap);
						UiHelper.setTextIfChanged(qrHintText, LangUtil.translate("二维码失效，请点击刷新"));
					}
					bExpireQr = true;
					Tmr2QrCode.stop();
				} else if (opt.idUser > 0) {
					if (opt.iType > 0) {
						Tmr2QrCode.stop();
						JNIOMapLib.Login(opt.strUser, opt.strToken, true, 1);
						pgdMe = oFun.showCmdProgress(this, LangUtil.translate("正在登录，请稍候 ..."), 14, null, false);
						qrImage.setEnabled(false);
					} else {
						UiHelper.setTextIfChanged(qrHintText, LangUtil.translate("扫描成功，请在手机上点击确认"));
					}
				}
			}
			break;
		}
		case 444:
		{
			// Replies are dropped while the screen is in the background, so no alert or countdown
			// starts then.
			if (!oFun.isForeground(this))
				break;
			String strMsg;
			boolean bSent;
			if (sn == 0) {
				strMsg = LangUtil.translate("服务器已将验证码发到您的手机上，请收到后输入验证码验证（若1分钟内未收到可再次申请验证码）");
				bSent = true;
			} else {
				strMsg = JNIOMultiLang.GetReqTelSnText(sn);
				bSent = false;
			}
			// sn 0 alerts and starts the countdown. -5 shows no alert but offers registration with
			// the typed number. Any other failure except -4 alerts, re-enables the button and
			// restores its color; -4 alerts and then falls through to the countdown like a
			// success.
			if (sn != -5)
				oFun.showAlert(this, null, strMsg);
			if (!bSent && sn != -4) {
				if (sn == -5) {
					DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Bundle b = new Bundle();
							b.putString("strPhoneNumber", UiHelper.getEditTextText(phoneInput));
							UiHelper.startActivityForResultWithExtras(LoginActivity.this, RegisterActivity.class, 1, b);
						}
					};
					oFun.showYesNoDialog(this, null, LangUtil.translate("该手机号码未注册奥维账号，是否前往注册？"),
							listen, LangUtil.translate("是"), null, LangUtil.translate("否"));
				}
				UiHelper.setEnabledIfChanged(getCodeButton, true);
				getCodeButton.setTextColor(0xff087bfd);
				return;
			}
			iLastGerCodeTime = JNIOCommon.htime();
			startCodeCountdown();
			return;
		}
		// Answer to the security-info request sent after a login with bSetSecureUser. It opens the
		// question setup when none is set, otherwise the answer screen with bSecOk, and then
		// closes this screen as cancelled.
		case 238:
		{
			if (code != 0) {
				oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息超时"));
				return;
			}
			Object payload = dcmsg.payload;
			if (payload == null) {
				oFun.showAlert(this, null, LangUtil.translate("从服务器获取信息失败"));
				return;
			}
			GetUserSecInfo info = DataUtils.castObject(payload, GetUserSecInfo.class);
			FgPwdObj obj = new FgPwdObj();
			obj.bSetSec = true;
			obj.userSecInfo = info;
			obj.iMethod = 1;
			if (info.bSetSecQuestion == 0) {
				UiHelper.startActivityWithExtras(this, SecQuestSetActivity.class, UiHelper.makeBundle("FgPwdObj", obj));
			} else {
				obj.bSecOk = true;
				UiHelper.startActivityWithExtras(this, AnsSecQuestActivity.class, UiHelper.makeBundle("FgPwdObj", obj));
			}
			UiHelper.finishCancelled(this);
			return;
		}
		// Login reply. A non-zero code is a timeout, with a proxy hint when bit value 2 of the
		// agent flag is set. sn below 0 is an error, sn above 0 a success, and sn 0 only refreshes
		// the main activity.
		case 14:
		{
			bLoginSended = false;
			if (code != 0) {
				String str0 = LangUtil.translate("登录超时");
				VcHttpAgent agent = new VcHttpAgent();
				JNIOMapSrv.GetHttpAgent(agent);
				if ((agent.iAgentFlag & 2) != 0)
					str0 += LangUtil.format("\n%s", LangUtil.translate("检测到你配置了代理, 请确认代理服务器是否可以正常使用"));
				oFun.showAlert(this, null, str0);
			} else if (sn == -2011) {
				if(AppUtils.mainActivity == null)
					return;
				DialogInterface.OnClickListener listen=new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						AppUtils.mainActivity.checkVersionUpdate();
					}
				};
				
				oFun.showOkDialog(this, null, LangUtil.translate("程序版本太低, 需要升级到新版本才能使用"), listen, null);
			} else if (sn < 0) {
				boolean bLogoffFlag = JNIODef.IS_ERR_LOGIN_NEED_OUT(sn);
				String str1 = JNIOMultiLang.GetLoginErrTxt(sn);
				if (bLogoffFlag) {
					JNIOMapLib.Logout();
					JNIOMapSrv.ChangeUser(null, null, false, false);
				}
				// Wrong credentials are recognised by comparing the translated error text. The
				// fifth such error records the lock second and the typed name, which onClick
				// checks for the next 1800 seconds.
				if(str1.equals(LangUtil.translate("用户名或密码错误"))
						&& ++AppSettings.iPwdErrCount >= 5)
				{
					AppSettings.iPwdLockTime = JNIOCommon.htime();
					AppSettings.strPwdLockUser = UiHelper.getEditTextText(userNameInput);
					oFun.showAlert(LoginActivity.this, null,
							LangUtil.format("%s,%s", 
									LangUtil.fillPlaceholders(LangUtil.translateWithLong("密码连续错误超过%1次", 5), 5),
									LangUtil.fillPlaceholders(LangUtil.translate("请%1后重试"), LangUtil.translate("30分钟"))));
					return;
				}
				// Password mode shows a fixed wrong-credentials text, while phone mode shows the
				// server's own text.
				if (!bPhoneLogin) {
					UiHelper.setVisibilityIfChanged(errorText, View.VISIBLE);
					UiHelper.setTextIfChanged(errorText, LangUtil.translate("用户名或密码错误"));
				} else {
					UiHelper.setVisibilityIfChanged(errorText, View.VISIBLE);
					UiHelper.setTextIfChanged(errorText, str1);
				}
			} else if (sn > 0) {
				MapFunctions.resetTempState();
				if (AppUtils.mapView != null)
					AppUtils.mapView.invalidateAllTiles();
				// Saves the user as mode 0 for password login on a phone and mode 2 for phone or
				// tablet logins, but only when the login came from the button or from a tablet.
				if (bLoginClicked || AppSettings.isPad) {
					JNIOMapLib.DbAddUser(bSetLoginBuf, bSetLogin2Buf, bRemember,
							!bPhoneLogin && !AppSettings.isPad ? 0 : 2);
				}
				// In order: the secure-setup flow waits for command 238; otherwise pending extras
				// are returned with RESULT_OK; otherwise the screen closes as cancelled.
				if(bSetSecureUser)
				{
					AppUtils.vibrateEnabled = true;
					JNIOmClient.SendGetUserSecInfo(null, 0, 0, 0);
					pgdMe = oFun.showCmdWaiting(this, 238, null, true);
				}
				else if (bLoginContinue || strQrLoginUrl != null || strOpenUrl != null
						|| iQrSrhFndId != 0 || iQrSrhQunId != 0) {
					Bundle b = new Bundle();
					if (strQrLoginUrl != null)
						b.putString("strQrLoginUrl", strQrLoginUrl);
					if (iQrSrhFndId != 0)
						b.putLong("iQrSrhFndId", iQrSrhFndId);
					if (iQrSrhQunId != 0)
						b.putLong("iQrSrhQunId", iQrSrhQunId);
					if (strOpenUrl != null)
						b.putString("strOpenUrl", strOpenUrl);
					if (bLoginContinue)
						b.putBoolean("bLoginContinue", true);
					bLoginContinue = false;
					UiHelper.finishOkWithExtras(this, b);
				} else {
					UiHelper.finishCancelled(this);
				}
			}
			// Runs for every reply that did not return earlier, so the main screen's login state
			// also updates after a failure.
			if (AppUtils.mainActivity != null) {
				AppUtils.mainActivity.refreshLoginStatus(false);
				if (AppSettings.bNotifyAfterLogin)
					AppUtils.mainActivity.postHandlerMessage(707);
			}
			break;
		}
		}
	}

}
