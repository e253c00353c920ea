package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area1Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The forgotten-password and security screens. The account server is never reachable, so each
 * screen is shown with the state its opener hands on after the server's answer; the input checks
 * answer before a request, and a request leaves the screen waiting for its reply.
 */
@RunWith(RobolectricTestRunner.class)
public class FgPwdScreensTest {

	@After
	public void reset() {
		ActivityHolder.mainActivity = null;
	}

	/** The state the method screen hands on (FgPwdObj.KEY_O_FG_PWD_OBJ). */
	static Intent with(Class<? extends Activity> cls, FgPwdObj obj) {
		return new Intent(host(), cls).putExtras(UiHelper.makeSerializableBundle(FgPwdObj.KEY_O_FG_PWD_OBJ, obj));
	}

	static <T extends Activity> T shown(Class<T> cls, FgPwdObj obj) {
		T screen = open(cls, with(cls, obj));
		onTop(screen);
		return screen;
	}

	static GetUserSecInfo questions() {
		GetUserSecInfo info = new GetUserSecInfo();
		info.bSetSecQuestion = 1;
		info.strQuestion1 = DataUtils.utf8Bytes("Pet");
		info.strQuestion2 = DataUtils.utf8Bytes("Town");
		info.strQuestion3 = DataUtils.utf8Bytes("School");
		return info;
	}

	/** The method screen checks the name before it asks the server about the user. */
	@Test
	public void methodScreenChecksTheName() {
		FgPwdMethodActivity method = open(FgPwdMethodActivity.class, (android.os.Bundle) null);
		onTop(method);
		method.buttonConfirm.performClick();
		assertEquals("用户名不能为空", notice(method));
		method.editText.setText("abc");
		method.buttonConfirm.performClick();
		assertEquals("用户名/ID太短", notice(method));
		method.editText.setText("alice smith");
		method.buttonConfirm.performClick();
		assertEquals("含有不可用字符", notice(method));

		// Security questions: the server is asked for the user's questions and the screen waits.
		method.buttonMethod.performClick();
		Area3Screens.choose("回答安全提示问题");
		assertEquals("输入您的用户名", method.textViewTitle.getText().toString());
		method.editText.setText("alice");
		method.buttonConfirm.performClick();
		assertTrue(method.progressDialog.isShowing());
		assertEquals(238, method.progressDialog.cmdId);
	}

	/** The question screen shows two of the three questions; a change moves on by one. */
	@Test
	public void questionScreenAsksForBothAnswers() {
		FgPwdObj obj = new FgPwdObj();
		obj.strUserName = "alice";
		obj.iMethod = FgPwdObj.FG_PWD_METHOD_QUEST;
		obj.userSecInfo = questions();
		AnsSecQuestActivity quest = shown(AnsSecQuestActivity.class, obj);
		String second = quest.question2Edit.getText().toString();
		quest.changeQuestionButton.performClick();
		assertEquals(second, quest.question1Edit.getText().toString());
		assertEquals(View.GONE, quest.forgotQuestionLink.getVisibility());

		quest.answer1Edit.setText("Rex");
		quest.nextButton.performClick();
		assertEquals("答案[" + quest.question2Edit.getText() + "]不能为空", dialogMessage());
		assertNull(quest.waitDialog);
		quest.answer2Edit.setText("Springfield");
		quest.nextButton.performClick();
		assertEquals(240, quest.waitDialog.cmdId);
		assertTrue(quest.waitDialog.isShowing());
	}

	/** The birth date is sent as yyyymmdd of the date shown. */
	@Test
	public void birthScreenSendsTheShownDate() {
		FgPwdObj obj = new FgPwdObj();
		obj.strUserName = "alice";
		obj.iMethod = FgPwdObj.FG_PWD_METHOD_QUEST;
		obj.userSecInfo = questions();
		FgPwdBirthActivity birth = shown(FgPwdBirthActivity.class, obj);
		String shown = birth.textViewBirth.getText().toString();
		birth.buttonNext.performClick();
		assertEquals(Integer.parseInt(shown.replace("-", "")), birth.fgPwdObj.iNewBirth);
		assertEquals(240, birth.progressDialog.cmdId);
	}

	/** The new password must be given twice alike; by phone a six-digit code is needed too. */
	@Test
	public void resetScreenChecksPasswordsAndCode() {
		FgPwdObj obj = new FgPwdObj();
		obj.idUser = 10001;
		obj.strTel = "13800138000";
		obj.iMethod = FgPwdObj.FG_PWD_METHOD_TEL;
		FgPwdResetActivity reset = shown(FgPwdResetActivity.class, obj);
		reset.newPwdEdit.setText("newpass");
		reset.confirmPwdEdit.setText("newpas");
		reset.confirmButton.performClick();
		assertEquals("两次密码输入不一致", notice(reset));
		reset.newPwdEdit.setText("");
		reset.confirmPwdEdit.setText("");
		reset.confirmButton.performClick();
		assertEquals("密码不能为空", notice(reset));
		reset.newPwdEdit.setText("newpass");
		reset.confirmPwdEdit.setText("newpass");
		reset.verifyCodeEdit.setText("12345");
		reset.confirmButton.performClick();
		assertEquals("验证码必须是6位数字", notice(reset));
		assertNull(reset.waitDialog);
		reset.verifyCodeEdit.setText("123456");
		reset.confirmButton.performClick();
		assertEquals(446, reset.waitDialog.cmdId);

		// By e-mail the code and address come from the mail screen; no code field is shown.
		FgPwdObj mail = new FgPwdObj();
		mail.strUserName = "alice";
		mail.strMail = "alice@example.org";
		mail.iAuthCode = 0x1234;
		FgPwdResetActivity byMail = shown(FgPwdResetActivity.class, mail);
		assertEquals(View.GONE, byMail.verifyCodeEdit.getVisibility());
		byMail.newPwdEdit.setText("newpass");
		byMail.confirmPwdEdit.setText("newpass");
		byMail.confirmButton.performClick();
		assertEquals(248, byMail.waitDialog.cmdId);
	}

	/** The e-mail screen of the forgotten password checks the address and the code it sends. */
	@Test
	public void mailScreenChecksAddressAndCode() {
		FgPwdObj obj = new FgPwdObj();
		obj.strUserName = "alice";
		obj.iMethod = FgPwdObj.FG_PWD_METHOD_MAIL;
		AnsSecMailActivity mail = shown(AnsSecMailActivity.class, obj);
		mail.getCodeButton.performClick();
		assertEquals("救援电子邮件地址不能为空", dialogMessage());
		mail.emailEdit.setText("alice@example");
		mail.getCodeButton.performClick();
		assertEquals("请输入一个有效的救援电子邮件地址", dialogMessage());
		mail.emailEdit.setText("alice@example.org");
		mail.verifyButton.performClick();
		assertEquals("授权码不能为空", dialogMessage());
		mail.getCodeButton.performClick();
		assertEquals(252, mail.waitDialog.cmdId);
	}

	/** Setting the security questions needs a login: without one the login screen is offered. */
	@Test
	public void questionSetupNeedsLogin() {
		FgPwdObj obj = new FgPwdObj();
		obj.bSetSec = true;
		obj.iMethod = FgPwdObj.FG_PWD_METHOD_QUEST;
		obj.userSecInfo = new GetUserSecInfo();
		SecQuestSetActivity set = shown(SecQuestSetActivity.class, obj);
		set.buttonOk.performClick();
		assertEquals("您还未登录，是否现在登录？", dialogMessage());
		confirm();
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, set.stepState);
	}
}
