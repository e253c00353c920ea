/*
 * Serializable state passed between the password-recovery screens under KEY_O_FG_PWD_OBJ; each
 * screen fills the fields its own step produces. showSecReplyErrInfo turns a reply's status and
 * error code into a shown message. It returns true only when the status is zero and the code is
 * zero or positive.
 */
package com.aldador.aldadorMap;

import android.content.Context;

import com.aldador.aldadorLib.LangUtil;

import java.io.Serializable;

class FgPwdObj implements Serializable
{
	private static final long serialVersionUID = -5816714832535078470L;
	
	public static final String KEY_O_FG_PWD_OBJ = "FgPwdObj";
	
	String strUserName;
	long idUser;
	
	String strMail;
	boolean bSetMail;
	boolean bSetSec;
	boolean bSecOk;
	long iAuthCode;
	/**
	 * Three answer ids; the birth screen reads all three slots when it sends its check.
	 */
	long[] idOldAns = new long[3];
	long[] idNewAns = new long[3];
	/**
	 * Birth date packed as yyyymmdd by the birth screen.
	 */
	int iNewBirth;
	/**
	 * Defaults to FG_PWD_METHOD_MAIL.
	 */
	int iMethod = 0;
	GetUserSecInfo userSecInfo;
	String strTel;
	
	public final static int FG_PWD_METHOD_MAIL = 0;
	public final static int FG_PWD_METHOD_QUEST = 1;
	public final static int FG_PWD_METHOD_TEL = 2;
	
	public static boolean showSecReplyErrInfo(Context ctx, int status, int errCode)
	{
		boolean bSucc = false;
		
		// Each matched case shows its message and breaks out with bSucc still false; passing every
		// check reaches the success line.
		do {
			if(status != 0)
			{
				String strErr = LangUtil.translate("从服务器获取信息超时");
				oFun.showAlert(ctx, null, strErr);
				break;
			}
			
			if(errCode == -3)
			{
				String strErr = LangUtil.translate("用户名不存在");
				oFun.showMessage(ctx, strErr);
				break;
			}
			if(errCode == -6)
			{
				String strErr = LangUtil.translate("您所提供的救援电子邮件地址与我们所保存的信息不匹配");
				oFun.showAlert(ctx, null, strErr);
				break;
			}
			if(errCode == -2)
			{
				String strErr = LangUtil.translate("授权码已过期");
				oFun.showMessage(ctx, strErr);
				break;
			}

			if(errCode == -8)
			{
				String strErr = LangUtil.translate("无效的授权码");
				oFun.showMessage(ctx, strErr);
				break;
			}	
			
			if(errCode == -9)
			{
				String strErr = LangUtil.translate("救援电子邮件地址未通过验证,无法通过该方式重置密码");
				oFun.showAlert(ctx, null, strErr);
				break;
			}
			if(errCode == -4)
			{
				String strErr = LangUtil.translate("您所提供的验证信息与我们所保存的信息不匹配,请核实您的个人信息并再次尝试");
				oFun.showAlert(ctx, null, strErr);
				break;
			}
			if(errCode == -5)
			{
				String strErr = LangUtil.translate("您所提供的出生日期与我们所保存的信息不匹配,请核实您的个人信息并再次尝试");
				oFun.showAlert(ctx, null, strErr);
				break;
			}
			// Any other negative code, for example -7, is shown as an unknown error with the code
			// filled into the placeholder.
			if(errCode < 0)
			{
				String strErr = LangUtil.translate("未知错误[%1]");
				strErr = LangUtil.fillPlaceholders(strErr, errCode);
				oFun.showMessage(ctx, strErr);
				break;
			}
			
			bSucc = true;				
		} while (false);		
		
		return bSucc;
	}
}
