/*
 * Static helpers for Android screens: they change views only when the new value differs, start
 * other activities with optional extras, and close activities with result codes. Text, hint,
 * enabled and visibility setters read the current state first and report what they did through an
 * int or boolean return. Many later methods are aliases that forward to one of these. Results
 * climb a chain: a screen finishes with a code such as 20001 or 20002, and each opener whose
 * onActivityResult goes through handleActivityResult finishes in turn with the same code, until,
 * for 20002, the screen named in the extras stops it. Plain RESULT_OK extras are read with
 * getResultExtras instead.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Holds no instance state and every member is static, so it is called through the class name.
 */
public abstract class UiHelper {
	/**
	 * Returns -1 when the view or text is null, 0 when the view already shows exactly strText, and
	 * 1 after setting it. For example, a view showing "abc" given "abc" returns 0 and is not
	 * touched, which avoids a needless relayout and, in edit fields, a reset cursor.
	 */
	static public int setTextIfChanged(TextView textView, String strText) {
		if (textView == null) return -1;
		if (strText == null) return -1;
		
		// Styled or spannable text is compared by its plain string, so a change of styling alone
		// is not applied.
		String strDisp = textView.getText().toString();
		// 只在值变化时才更新, 不变就直接退出
		if (strDisp.equals(strText)) return 0;
		textView.setText(strText);
		return 1;
	}
	
	/**
	 * Same -1/0/1 contract as setTextIfChanged, applied to the hint.
	 */
	static public int setHintIfChanged(TextView textView, String strText) {
		if (textView == null) return -1;
		if (strText == null) return -1;
		
		// A view with no hint yet has a null hint, which always counts as a change.
		CharSequence strDisp = textView.getHint();
		// 只在值变化时才更新, 不变就直接退出
		if (strDisp != null && strDisp.toString().equals(strText)) return 0;
		textView.setHint(strText);
		return 1;
	}
	
	/**
	 * Maps null text to "", so null clears the view instead of returning -1; a null view still
	 * returns -1.
	 */
	static public int setTextOrEmpty(TextView textView, String strText) {
		if (null == strText) {
			strText = "";
		}
		return UiHelper.setTextIfChanged(textView, strText);
	}
	
	static public void setBackgroundBitmap(View view, Bitmap bm) {
		view.setBackground( AppUtil.bitmapToDrawable(bm) );
	}
	
	/**
	 * 如果需要改变，设置控件enabled，和传入的参数enabled匹配。
	 */
	static public boolean setEnabledIfChanged(View view, boolean enabled) {
		// Returns true for any non-null view whether or not the state changed, so the result only
		// tells that the view existed; setVisibilityIfChanged, by contrast, returns true only on a
		// change.
		if(view != null) {
			if(view.isEnabled() != enabled) {
				view.setEnabled(enabled);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Focusable and focusable-in-touch-mode are set together, but only the first is compared, so a
	 * view whose two flags differ is left untouched when isFocusable already equals focusable.
	 */
	static public void setFocusableAll(View view, boolean focusable)	{
		if(view != null){
			//只有和当前不一样了再设置
			if(view.isFocusable() != focusable) {
				view.setFocusable(focusable);
				view.setFocusableInTouchMode(focusable);
			}
		}
	}
    
	/**
	 * Returns false for a null view or when the cast helper yields no margin params. Returns true
	 * both when the four margins already match, with nothing changed, and after applying new ones.
	 */
	static public boolean setViewMargins(View view, int left, int top, int right, int bottom) {
    	if(view == null) return false;
    	ViewGroup.MarginLayoutParams mlp = DataUtils.castObject(view.getLayoutParams(),
    			ViewGroup.MarginLayoutParams.class);
    	if(mlp == null) return false;
    	if( mlp.leftMargin == left
    			&& mlp.topMargin == top
    			&& mlp.rightMargin == right
    			&& mlp.bottomMargin == bottom) {
    		return true;
    	}
    	mlp.setMargins(left, top, right, bottom);
    	// Writing the params back makes the view request a new layout; changing the fields on the
    	// object alone would not re-lay it out.
    	view.setLayoutParams(mlp);
    	return true;
    }

	/**
	 * The rectangle's four fields are used as margins, not as coordinates: Rect(8, 4, 8, 0) gives
	 * 8 px left and right, 4 px top and none at the bottom.
	 */
	static public boolean setViewMarginsRect(View view, Rect rect) {
    	return setViewMargins(view, rect.left, rect.top, rect.right, rect.bottom);
    }
    
	/**
	 * Returns true only when the visibility actually changed; it returns false for a null view or
	 * when the view already had newVisibility, e.g. setting GONE on a GONE view.
	 */
	static public boolean setVisibilityIfChanged(View view, int newVisibility) {
    	if(view == null) return false;
    	if(view.getVisibility() != newVisibility) {
    		view.setVisibility(newVisibility);
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Extras are optional; a null bundle starts the activity with a bare intent.
	 */
	static public void startActivityWithExtras(Activity act, Class<?> cls, Bundle extras) {
    	Intent intent = new Intent(act, cls);
        if(extras != null ) {
        	intent.putExtras(extras);
        }
        act.startActivity(intent);
    }
    
	/**
	 * Does nothing when the activity or target class is null. The opener later receives
	 * request_code in onActivityResult.
	 */
	static public void startActivityForResultWithExtras(Activity act, Class<?> cls, int request_code, Bundle extras) {
    	if (act == null || cls == null) return;
    	Intent intent = new Intent(act, cls);
        if(extras != null ) {
        	intent.putExtras(extras);
        }
        act.startActivityForResult(intent, request_code);
    }
    
	/**
	 * Every screen started this way shares request code 21001, so the opener cannot tell them
	 * apart by request code.
	 */
	static public void startActivityForDefaultResult(Activity act, Class<?> cls, Bundle extras) {
    	startActivityForResultWithExtras(act, cls, 21001, extras);
    }
	
	static public void startActivityForRequest(Activity activity, Class<?> cls,
			int requestCode, Bundle extras) {
    	startActivityForResultWithExtras(activity, cls, requestCode, extras);
    }
    
	/**
	 * The intent is built from the activity but started through the fragment, so the result is
	 * delivered to the fragment's onActivityResult; the null check covers act and cls only.
	 */
	static public void startFragmentActivityForResult(Activity act, Class<?> cls,
			int request_code,
			Bundle extras,
			Fragment fragment) {
    	if (act == null || cls == null) return;
    	Intent intent = new Intent(act, cls);
        if(extras != null ) {
        	intent.putExtras(extras);
        }
        fragment.startActivityForResult(intent, request_code);
    }

	/**
	 * 返回处理结果状态编码：
	 * @param act
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return
	 * 	0		成功，但是为转发的结果，不用操作。
	 * 	1		成功，结果需要操作。
	 * 	-1		不支持的resultCode。
	 */
	static public int handleActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// The outcome depends on resultCode alone, except for 20002, which also reads the extras.
		// Codes 20001, 20011 and 20012 finish this screen with the same code and no extras, so the
		// code climbs to the next opener that calls this method.
		switch (resultCode) {
		case 20001:
		case 20011:
		case 20012:
			finishWithResult(act, resultCode, null);
			return 1;
		// 20002 carries, under "clsName", the simple class name of the screen that should stop it.
		// Every other screen finishes and passes the extras up (return 1); the screen whose class
		// name matches stays open and returns 0. Missing data, extras or key count as no match, so
		// the result keeps climbing.
		case 20002: {
			Bundle extras;
			if (data != null) extras = data.getExtras();
			else extras = null;
			String strCls = null;
			if (extras != null) strCls = extras.getString("clsName");
			if (strCls == null || !strCls.equals(act.getClass().getSimpleName()) ) {
				finishWithResult(act, resultCode, extras);
				return 1;
			}
			return 0;
		}
		// Any other code, including RESULT_OK and RESULT_CANCELED, returns -1 and leaves the
		// screen open for the caller to handle.
		default:
			break;
		}
		return -1;
	}
	
	/**
	 * Closes with code 20001, which handleActivityResult in each opener passes up, not with
	 * RESULT_OK, so getResultExtras in the opener returns null for it.
	 */
	static public void finishWithOkExtras(Activity activity, Bundle extras) {
		finishWithResult(activity, 20001, extras);
	}

	static public void finishWithResult(Activity activity, int res, Bundle extras) {
		finishActivityWithResult(activity, res, extras, true);
	}
	
	/**
	 * The result must be set before finish so the opener receives it. With null extras the
	 * opener's data intent is null; otherwise the extras are put into a new intent.
	 */
	static public void finishActivityWithResult(Activity activity, int res, Bundle extras, boolean bAnim) {
		if( extras == null ) {
			activity.setResult(res);
		} else {
			Intent intent = new Intent();
			intent.putExtras(extras);
			activity.setResult(res, intent);
		}
		activity.finish();
	}
	
	/**
	 * RESULT_OK is the only code getResultExtras accepts, so extras sent this way reach the
	 * opener.
	 */
	static public void finishOkWithExtras(Activity activity, Bundle pBundle) {
		finishWithResult(activity, Activity.RESULT_OK, pBundle);
	}
	
	// Sends RESULT_OK with no extras: openers such as the privacy check (request 11) go on with it.
	static public void finishCancelled(Activity activity) {
		finishOkWithExtras(activity, null);
	} 
	
	/**
	 * 返回两个id。
	 * 
	 * @param idObj		主要id。
	 * @param idGroup	群组id。
	 */
	static public void finishWithIds(Activity activity, int idObj, int idGroup) {
		// The opener reads both ints from the returned extras under "idObj" and "idGroup", for
		// example after getResultExtras.
		Bundle bb = new Bundle();
		bb.putInt("idObj", idObj);
		bb.putInt("idGroup", idGroup); // 群组id
		finishOkWithExtras(activity, bb);
	}
	
	/**
	 * The object travels in the intent by Java serialization, so it and everything it references
	 * must be Serializable.
	 */
	static public Bundle makeSerializableBundle(String key, Serializable obj) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(key, obj);
		return bundle;
	}
	
	/**
	 * Returns extras only for RESULT_OK with data. Cancelled or custom codes such as 20001 give
	 * null, as does an OK result sent without extras, whose data intent is null.
	 */
	static public Bundle getResultExtras(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if(data == null) return null;
		return data.getExtras();
	}

	/**
	 * True when the device knows a GPS or network provider; getAllProviders lists providers
	 * whether or not they are enabled, so this does not tell whether location is switched on.
	 */
	static public boolean hasLocationProvider(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(manager == null) return false;
		
		List<String> providerList = manager.getAllProviders();
		if(providerList.contains(LocationManager.GPS_PROVIDER) || providerList.contains(LocationManager.NETWORK_PROVIDER)) {
			// 有可用的位置提供器
			return true;
		}  
		
		return false;
	}

	/**
	 * Each of the three visibility tests returns false for a null view, so a null view counts as
	 * neither gone, invisible nor visible.
	 */
	static public boolean isGone(View view) {
		if(view == null) return false;
		return  view.getVisibility() == View.GONE;
	}

	static public boolean isInvisible(View view) {
		if(view == null) return false;
		return  view.getVisibility() == View.INVISIBLE;
	}

	static public boolean isVisible(View view) {
		if(view == null) return false;
		return  view.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Always returns a new non-null bundle, empty when the activity, intent or extras are missing,
	 * so callers can read keys without null checks.
	 */
	static public Bundle getIntentExtras(Activity activity) {
		Bundle bsRet = new Bundle();
		if (activity == null) return bsRet;
		Intent intent = activity.getIntent();
		if (intent == null) return bsRet;
		Bundle bs = intent.getExtras();
		if (bs == null) return bsRet;
		
		bsRet.putAll(bs);
		return bsRet;
	}
	
	/**
	 * Returns true once the viewer is started and false if starting throws, for example when no
	 * installed app handles the type. From SDK 24 the path is turned into a Uri with the flag set,
	 * and the viewer is granted read access to it.
	 */
	static public boolean openFileWithIntent(Activity act, int result,
			String fullPath, String type)
	{
		boolean isN = false;
		if(AppUtils.isSdkAtLeast(24)) {
			isN = true;
		}
		
		Uri uri = DataUtils.pathToUri(act, fullPath, isN);
		
		Intent intent = new Intent();
		//设置flag
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		if(isN) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, type);
		try {
			act.startActivityForResult(intent, result);						
			return true;
		}catch (Exception e) {
			return false;
		}			
	}
	
	/**
	 * Same contract as setEnabledIfChanged: true for any non-null button, changed or not.
	 */
	static public boolean setButtonEnabled(Button button, boolean enabled) {
    	if(button != null) {
    		if(button.isEnabled() != enabled) {
    			button.setEnabled(enabled);
    		}
    		return true;
    	}
    	
    	return false;
    }
    
	/**
	 * Read-only here means the field cannot take focus or show a cursor, so the user cannot type
	 * into it; code can still set its text. Switching back also restores focus in touch mode.
	 */
	static public void setEditTextReadOnly(EditText et, boolean readOnly) {
		if(readOnly) {
			et.setCursorVisible(false);
			et.setFocusable(false);
			et.setFocusableInTouchMode(false);
		}
		else {
			et.setCursorVisible(true);
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
		}
    }
	
	/**
	 * Required:
	 * 这个函数应该放到setText之后。
	 * @param et
	 */
	static public void moveCursorToEnd(EditText et) {
		
		// The index comes from the current text length, so with "abc" the cursor goes to 3, after
		// the last character; empty text returns early with the selection unchanged.
		String strText = getEditTextText(et);
		if(strText == null) return;
		int length = strText.length();
		if(length == 0) return;
		
		et.setSelection(length);
		
	}
    
	/**
	 * These getters return the plain string of the view's text and expect a non-null view.
	 */
	static public String getButtonText(Button button) {
    	return button.getText().toString();
    }
    
	static public String getEditTextText(EditText et) {
    	return et.getText().toString();
    }
    
	static public String getTextViewText(TextView tv) {
    	return tv.getText().toString();
    }
    
	/**
	 * Returns true for any non-null title, changed or not, and false when the item or title is
	 * null; a null current title always counts as a change.
	 */
	static public boolean setMenuTitle(MenuItem menuItem, String newTitle) {
    	if(menuItem == null) return false;
    	if(newTitle != null) {
    		CharSequence curTitle = menuItem.getTitle();
    		if(curTitle == null || !curTitle.toString().equals(newTitle)) {
    			menuItem.setTitle(newTitle);
    		}
    		return true;
    	}
    	return false;
    }
    
	/**
	 * The deprecated two-argument form is used here, and its warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	static public void setTextAppearance(TextView tv, Context context, int resId) {
		tv.setTextAppearance(context, resId);
	}

	/**
	 * A ColorStateList keeps per-state colours, such as pressed or disabled, that a single colour
	 * int would lose.
	 */
	static public void setTextColorFromRes(Context context, TextView tv, int resId) {
		ColorStateList csl = context.getResources().getColorStateList(resId);
		tv.setTextColor(csl);
	}
	

	// The names that screens give the helpers above. Each calls the one that does the work.

	static public int setText(TextView textView, String strText) {
		return setTextIfChanged(textView, strText);
	}

	/**
	 * An EditText is a TextView, so it gets the same -1/0/1 contract.
	 */
	static public int setEditText(EditText et, String strText) {
		return setTextIfChanged(et, strText);
	}

	static public int setButtonText(TextView button, String strText) {
		return setTextIfChanged(button, strText);
	}

	static public int setSelectionText(TextView button, String strText) {
		return setTextIfChanged(button, strText);
	}

	static public int setHint(TextView textView, String strText) {
		return setHintIfChanged(textView, strText);
	}

	static public int setEditHint(TextView textView, String strText) {
		return setHintIfChanged(textView, strText);
	}

	static public boolean setVisibility(View view, int newVisibility) {
		return setVisibilityIfChanged(view, newVisibility);
	}

	static public boolean setViewVisibility(View view, int newVisibility) {
		return setVisibilityIfChanged(view, newVisibility);
	}

	/**
	 * Like setVisibility and setViewVisibility, returns true only when the visibility changed.
	 */
	static public boolean setVisibilityInt1(View view, int newVisibility) {
		return setVisibilityIfChanged(view, newVisibility);
	}

	/**
	 * true shows the view and false hides it with GONE.
	 */
	static public boolean setVisible(View view, boolean visible) {
		// With false, GONE is used rather than INVISIBLE, so the view also gives up its layout
		// space.
		return setVisibilityIfChanged(view, visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Tests only the view's own flag, not its parents, so a VISIBLE child inside a GONE parent
	 * still returns true.
	 */
	static public boolean isShownOnScreen(View view) {
		return isVisible(view);
	}

	static public boolean setEnabled(View view, boolean enabled) {
		return setEnabledIfChanged(view, enabled);
	}

	static public boolean setViewEnabled(View view, boolean enabled) {
		return setEnabledIfChanged(view, enabled);
	}

	/**
	 * Like setEnabledIfChanged, for clickability. Returns false only for a null view.
	 */
	static public boolean setClickable(View view, boolean clickable) {
		if (view == null) return false;
		if (view.isClickable() != clickable) {
			view.setClickable(clickable);
		}
		return true;
	}

	static public void setReadOnly(EditText et, boolean readOnly) {
		setEditTextReadOnly(et, readOnly);
	}

	static public void setSelectionToEnd(EditText et) {
		moveCursorToEnd(et);
	}

	static public String getText(TextView tv) {
		return getTextViewText(tv);
	}

	static public String getTextString(TextView tv) {
		return getTextViewText(tv);
	}

	static public String getTextValue(TextView tv) {
		return getTextViewText(tv);
	}

	/**
	 * Takes any TextView and reads the same text as getText.
	 */
	static public String getEditText(TextView tv) {
		return getTextViewText(tv);
	}

	static public String getEditString(TextView tv) {
		return getTextViewText(tv);
	}

	/**
	 * Sets the text colour that the activity's theme gives the attribute attrId.
	 */
	static public void setTextColorAttr(Activity activity, TextView tv, int attrId) {
		// resolveAttribute follows references because its third argument is true. A value that
		// points at a resource, such as a colour state list, is loaded from it; otherwise
		// value.data is used as a colour int. An attribute the theme lacks leaves the colour
		// unchanged.
		TypedValue value = new TypedValue();
		if (!activity.getTheme().resolveAttribute(attrId, value, true)) return;
		if (value.resourceId != 0) {
			setTextColorFromRes(activity, tv, value.resourceId);
		} else {
			tv.setTextColor(value.data);
		}
	}

	static public void setTextColorRes(Context context, TextView tv, int resId) {
		setTextColorFromRes(context, tv, resId);
	}

	static public void applyViewScale(View view) {
		MapFunctions.applyViewScale(view);
	}

	static public Bundle makeBundle(String key, Serializable obj) {
		return makeSerializableBundle(key, obj);
	}

	/**
	 * These seven starters all call startActivityWithExtras with no request code, so no result
	 * reaches the opener, and act must not be null.
	 */
	static public void startActivity(Activity act, Class<?> cls, Bundle extras) {
		startActivityWithExtras(act, cls, extras);
	}

	static public void startActivityWithBundle(Activity act, Class<?> cls, Bundle extras) {
		startActivityWithExtras(act, cls, extras);
	}

	static public void startActivityForNoReturn(Activity act, Class<?> cls, Bundle extras) {
		startActivityWithExtras(act, cls, extras);
	}

	/**
	 * Adds no intent flags; it starts the activity exactly as startActivity does.
	 */
	static public void startActivityTop(Activity act, Class<?> cls, Bundle extras) {
		startActivityWithExtras(act, cls, extras);
	}

	static public void showActivity(Activity act, Class<?> cls, Bundle extras) {
		startActivityWithExtras(act, cls, extras);
	}

	static public void openActivity(Activity act, Class<?> cls, Bundle extras) {
		startActivityWithExtras(act, cls, extras);
	}

	static public void launchActivity(Activity act, Class<?> cls, Bundle extras) {
		startActivityWithExtras(act, cls, extras);
	}

	/**
	 * The result starters forward requestCode; a null act or cls is ignored without starting
	 * anything.
	 */
	static public void startActivityForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) {
		startActivityForResultWithExtras(act, cls, requestCode, extras);
	}

	/**
	 * Without a request code the shared code 21001 of startActivityForDefaultResult is used.
	 */
	static public void startActivityForResult(Activity act, Class<?> cls, Bundle extras) {
		startActivityForDefaultResult(act, cls, extras);
	}

	static public void startForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) {
		startActivityForResultWithExtras(act, cls, requestCode, extras);
	}

	static public void launchForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) {
		startActivityForResultWithExtras(act, cls, requestCode, extras);
	}

	static public void openActivityForResult(Activity act, Class<?> cls, int requestCode, Bundle extras) {
		startActivityForResultWithExtras(act, cls, requestCode, extras);
	}

	/**
	 * These four aliases share the -1/0/1 contract of handleActivityResult and may finish the
	 * calling screen before returning 1.
	 */
	static public int dispatchActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		return handleActivityResult(act, requestCode, resultCode, data);
	}

	static public int handleCommonResult(Activity act, int requestCode, int resultCode, Intent data) {
		return handleActivityResult(act, requestCode, resultCode, data);
	}

	static public int handleResult(Activity act, int requestCode, int resultCode, Intent data) {
		return handleActivityResult(act, requestCode, resultCode, data);
	}

	static public int OnActivityPicked(Activity act, int requestCode, int resultCode, Intent data) {
		return handleActivityResult(act, requestCode, resultCode, data);
	}

	static public Bundle getResultBundle(int resultCode, Intent data) {
		return getResultExtras(resultCode, data);
	}

	static public Bundle handleResultData(int resultCode, Intent data) {
		return getResultExtras(resultCode, data);
	}

	/**
	 * Returns the extras only; it does not finish or pass anything on.
	 */
	static public Bundle forwardActivityResult(int resultCode, Intent data) {
		return getResultExtras(resultCode, data);
	}

	static public Bundle extrasOrNull(int resultCode, Intent data) {
		return getResultExtras(resultCode, data);
	}

	static public Bundle processResult(int resultCode, Intent data) {
		return getResultExtras(resultCode, data);
	}

	/**
	 * Closes the screen with RESULT_OK and the extras for the screen that opened it.
	 */
	static public void finishWithResult(Activity activity, Bundle extras) {
		// This overload always sends RESULT_OK, while the three-argument finishWithResult sends
		// whatever code it is given.
		finishOkWithExtras(activity, extras);
	}

	static public void returnResult(Activity activity, Bundle extras) {
		finishOkWithExtras(activity, extras);
	}

	static public void setResultAndFinish(Activity activity, Bundle extras) {
		finishOkWithExtras(activity, extras);
	}

	static public void finishOk(Activity activity, Bundle extras) {
		finishOkWithExtras(activity, extras);
	}

	static public void finishWithBundle(Activity activity, Bundle extras) {
		finishOkWithExtras(activity, extras);
	}

	/**
	 * Closes the screen with code 20001, which every screen between it and the map passes up, so
	 * the map comes to the front.
	 */
	static public void returnToMap(Activity activity, Bundle extras) {
		finishWithOkExtras(activity, extras);
	}

	static public void backToMap(Activity activity, Bundle extras) {
		finishWithOkExtras(activity, extras);
	}

	/**
	 * With extras, finishActivity closes with 20001 as returnToMap does. The one-argument overload
	 * sets no result, so its opener gets RESULT_CANCELED unless a result was set earlier.
	 */
	static public void finishActivity(Activity activity, Bundle extras) {
		finishWithOkExtras(activity, extras);
	}

	static public void finishActivity(Activity activity) {
		activity.finish();
	}

	/**
	 * Sets no result before finishing.
	 */
	static public void closeActivity(Activity activity) {
		activity.finish();
	}

	/**
	 * Closes the screen with code 20001, as returnToMap does, so the map comes to the front and
	 * the app keeps running.
	 */
	static public void exitApplication(Activity activity) {
		finishWithOkExtras(activity, null);
	}

	/**
	 * Opens the screen again with the intent it was started with, so it shows fresh data.
	 */
	static public void refreshActivity(Activity activity) {
		// recreate runs the activity's lifecycle again, so state not saved in onSaveInstanceState
		// is lost.
		activity.recreate();
	}
}
