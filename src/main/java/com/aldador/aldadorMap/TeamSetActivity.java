/*
 * Shows a screen that either creates a team (qunId is 0) or shows and edits an existing one. It
 * builds a list of TreeNode rows, and tapping a row opens a picker, a text editor, a QR code or an
 * extend dialog. The results come back through onActivityResult, which stores them and rebuilds
 * the list. Create, edit and extend requests go out through JNIOmClient.SendQunUpgrade. Replies
 * arrive in onResult on command 542 (upgrade results) and 538 (detail refresh); these callbacks
 * are registered in onCreate and removed in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class TeamSetActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		ResultCallback {

    final int requestCode = 1002;
    /**
     * A friend id from the intent; while it is nonzero it seeds the default team name, and after a
     * successful create (param 4) with a positive value that friend is added as a member.
     */
    long fndId;
    long qunId;
    long loginUserId;
    long ownerUserId = 0;

	boolean isCompany=false;
	boolean qunMissing=false;

	/**
	 * 31 means creating, 32 means an existing team not owned by the login user (name and intro
	 * rows hidden), 33 means owned, and 34 replaces any of these for company teams.
	 */
	int mode;

	/**
	 * Holds the current time only until it is replaced by the VIP end time or by the team's
	 * tmLimit.
	 */
	public long expireTime=JNIOCommon.htime();

	public String teamName="";
	public String bulletin="";

	TopBarViews titleBar;
    ListView listView;

    TitleBarHelper header;
	ArrayList items = new ArrayList();
	ToggleListAdapter adapter=null;

    /**
     * These codes are both TreeNode.code and the request codes for startActivityForResult, so
     * onActivityResult dispatches on the same values.
     */
    final int rowIdType=12;
    final int rowLeaderType=13;
    final int rowNameType=14;
    final int rowExpireType=15;
    final int rowCreateExpireType=16;
    final int rowExtendType=17;
    final int rowMemberLimitType=18;
    final int rowIntroType=19;
    final int rowQrType=20;
    final int rowExtendActionType=21;

    TreeNode expireRow =new TreeNode(LangUtil.translate("服务期限"),rowExpireType)
	{
		@Override
		public void syncValue()
		{
			value=DateUtil.formatDateTime(expireTime,"yyyy-mm-dd hh:mi:ss");
		}
	};
	TreeNode memberLimitRow=new TreeNode(LangUtil.translate("人数上限"),rowMemberLimitType);
	TreeNode createExpireRow=new TreeNode(LangUtil.translate("服务期限"),rowCreateExpireType);
	TreeNode extendRow =new TreeNode(LangUtil.translate("延期类型"),rowExtendType);
	/**
	 * Keeps memberLimitRow's index from before refreshExpireTime hides and resets that row during
	 * creation.
	 */
	int savedMemberLimit=0;
	/**
	 * canEdit drives the QR row's visibility and canSubmit drives the extend-action row;
	 * submitTeam clears both and command 538 sets them again.
	 */
	boolean canEdit =true;
	boolean canSubmit =true;

	@Override
    public void onClick(View v)
    {
		if(v == titleBar.leftButton)
    	{
    		this.finish();
    		return;
    	}
		if(v == titleBar.rightButton){
    		submitTeam();
    	}
    }


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Finishing here stops the activity before any view or callback is set up.
        if(!readIntentExtras())
        {
        	finish();
        	return;
        }

        setContentView(ResourceIds3.teamSetLayout);

        listView = (ListView)findViewById(ViewIds.listContent);
		titleBar = new TopBarViews(this);
		header = new TitleBarHelper(this);
		UiHelper.setVisibilityIfChanged(header.root, View.GONE);

		setTitles();

		listView.setOnItemClickListener(this);
		titleBar.setClickListeners(this, true);

		adapter = new ToggleListAdapter(TeamSetActivity.this,items);
		listView.setAdapter(adapter);

		// Ten member-limit choices, 100 to 1000 in steps of 100.
		NameList nl=new NameList();
		for (int i = 1; i <= 10; i++) {
			int memberCnt=i*100;
			nl.addNamedValue(String.valueOf(memberCnt),memberCnt);
		}
		memberLimitRow.index = 112;
		memberLimitRow.bindIntNameData(nl);

		nl=new NameList();
		// Index 0 has value 0 and index 1 has value 1; loadQunInfo maps the 0x100 share flag to
		// index 1.
		nl.addNamedValue(LangUtil.translate("可延期"),0);
		nl.addNamedValue(LangUtil.translate("不可延期"),1);
		extendRow.index = 112;
		extendRow.bindIntNameData(nl);

		// For an existing team, the owner check picks mode 33 (owner, submit shown) or 32 (right
		// button invisible).
		if(qunId!=0){
			UiHelper.setTextIfChanged(titleBar.rightButton,LangUtil.translate("确定"));
			VcUserQunDetail uqd= JNIOmClient.GetQunDetail(isCompany,true,qunId);
			if(uqd!=null)
			{
				loadQunInfo(uqd.uqi);
				loginUserId=JNIOmClient.GetLoginUserIdExt(isCompany);
				if (uqd.uqi.idOwner != loginUserId) {
					mode=32;
					UiHelper.setVisibilityIfChanged(titleBar.rightButton, View.INVISIBLE);
				}else{
					mode=33;
				}
				expireRow.visible=false;
				memberLimitRow.visible=false;
			}else{
				// With no detail available, rebuildItems leaves the list empty and the right
				// button is gone.
				qunMissing=true;
				UiHelper.setVisibilityIfChanged(titleBar.rightButton, View.GONE);
			}
			rebuildItems();
		}else{
			mode=31;
			// There are 35 duration choices: 1, 2, 4 and 8 hours, then 1 to 31 days. The default
			// selects 86400 seconds, one day.
			nl=new NameList();
			int[] aTm={3600,2*3600,4*3600,8*3600};
            for (int tmLimit : aTm) {
                nl.addNamedValue(DateUtil.formatElapsedTime(tmLimit),tmLimit);
            }
			for (int i = 1; i <= 31; i++) {
				int tmLimit=i*24*3600;
				nl.addNamedValue(DateUtil.formatElapsedTime(tmLimit),tmLimit);
			}
			createExpireRow.index = 112;
			createExpireRow.bindIntNameData(nl);
			createExpireRow.selectIntValue(24*3600,24*3600);
			canEdit =false;
			refreshExpireTime();
		}

		// Runs after the branches above, so a company team ends in mode 34 whatever was chosen
		// before.
		if(isCompany){
			mode=34;
		}
	    // onDestroy unregisters the same two commands with the same isCompany value.
	    OmCmdCallback.SetCmdCallbackExt(542,true,0,this,isCompany);
		OmCmdCallback.SetCmdCallbackExt(538,true,0,this,isCompany);

    }

	@Override
    protected void onDestroy()
    {
		OmCmdCallback.SetCmdCallbackExt(542,false,0,this,isCompany);
		OmCmdCallback.SetCmdCallbackExt(538,false,0,this,isCompany);
		super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if(arg0 == listView)
    	{
    		onListItem(arg2);
    	}
    }

	void onListItem(int it)
	{
		TreeNode r = (TreeNode)items.get(it);
		if(r == null) return;
		int kt = r.code;
		LangUtil.discard(kt);
		if(AppUtils.checkAppReady(this)){

			// Picker rows pass their list position to SingleCheckActivity, and it comes back as
			// iData in onActivityResult.
			if (kt == rowMemberLimitType||kt==rowCreateExpireType
					||kt==rowExtendType) {
				SingleCheckActivity.launchFromItem(this,it,r);
				return;
			}
			// The row code doubles as the request code, so the returned text goes back to the
			// matching field.
			if(kt==rowNameType||kt==rowIntroType){
				Bundle bundle=new Bundle();
				bundle.putString("sTitle", r.title);

				String txt;
				if (kt==rowNameType) {
					txt=teamName;
				}else{
					txt=bulletin;
				}

				if(txt==null)txt="";

				bundle.putString("strTxtInfo", txt);
				bundle.putBoolean("bEditable", true);
				if (kt==rowNameType) {
					bundle.putBoolean("bSingleLine", true);
				}

				UiHelper.startActivityForResultWithExtras(TeamSetActivity.this, TextInfoActivity.class,kt, bundle);
			}else if(kt==this.rowQrType){
				oFun.showQunQrCode(TeamSetActivity.this,qunId,isCompany, teamName);
			}else if(kt==rowExtendActionType){
				// Extending needs VIP, and it is refused once tmLimit minus tmCreate reaches 45
				// days (3,888,000 seconds). A tmCreate of 0 skips the 45-day check.
				if (!JNIOMapSrv.IsVip()) {
					oFun.showMessageDialog(this,null,LangUtil.translate("普通用户不能进行延期操作"));
					return;
				}
				final VcUserQunDetail uqd = JNIOmClient.GetQunDetail(isCompany,true, qunId);
				if(uqd==null){
					oFun.showTip(this,LangUtil.translate("未知错误"));
					return;
				}
				VcUserQunInfo uqi=uqd.uqi;
				if (uqi.tmCreate!=0&&(uqi.tmLimit - uqi.tmCreate) >= 45 * 24 * 3600) {
					oFun.showMessageDialog(this, null,LangUtil.translate("队伍最多只能延期到45天, 当前已达上限"));
					return;
				}

				// These are the same 35 hour and day choices as in creation mode.
				Integer[] aTm={3600,2*3600,4*3600,8*3600};
				final ArrayList<Integer>aTmList=new ArrayList<>();
				final ArrayList<String>aTxtList=new ArrayList<>();
                for (Integer integer : aTm) {
                    aTxtList.add(JNIOCommon.FmtElapseTmAll(integer));
                    aTmList.add(integer);
                }

				for (int i = 1; i <= 31; i++) {
					int tmLimit=i*24*3600;
					aTxtList.add(JNIOCommon.FmtElapseTmAll(tmLimit));
					aTmList.add(tmLimit);
				}

				DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The selection adds to uqi.tmLimit on the fetched detail object. For
						// example, if 44 days have been used and 2 days are picked, the total is
						// 46 days, which is over 45, so the send happens from the confirmation's
						// listener.
						int nAddLimit = aTmList.get(which);
						uqi.tmLimit +=nAddLimit;

						if(uqi.tmCreate!=0&&(uqi.tmLimit - uqi.tmCreate) > 45 * 24 * 3600){
							oFun.showConfirmDialog(TeamSetActivity.this,null,
								LangUtil.translate("队伍的最长期限为45天，您所延期的天数已超出限制，将自动调整到最大天数，确定要继续吗？"),
								(dialog1, which1) -> JNIOmClient.SendQunUpgrade(isCompany,5, uqi.idQun,
									ByteUtil.bytesToString(uqi.strName),
									ByteUtil.bytesToString(uqi.strBulletin),uqi.tmLimit,uqi.nLimitCnt,uqi.nLimitMb,uqi.iShareFlag));
						}else{
							// Command 5 is the extend request; onResult's case 5 reports the new
							// expiry.
							JNIOmClient.SendQunUpgrade(isCompany,5, uqi.idQun,
								ByteUtil.bytesToString(uqi.strName),
								ByteUtil.bytesToString(uqi.strBulletin),uqi.tmLimit,uqi.nLimitCnt,uqi.nLimitMb,uqi.iShareFlag);
						}

						dialog.dismiss();

					}
				};

				oFun.showListDialog(TeamSetActivity.this,aTxtList.toArray(new String[]{}),
						LangUtil.translate("延长期限"),17,4, listener,null);

				return;
			}

		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
		int err=UiHelper.handleActivityResult(this,requestCode, resultCode, data);
        // A non-negative return means UiHelper already handled this result.
        if(err>=0)return;

        Bundle bundle = UiHelper.getResultExtras(resultCode, data);
        if(bundle == null) return;

        if(requestCode == rowMemberLimitType || requestCode == rowCreateExpireType || requestCode == rowExtendType)
        {
			// iData is the list position sent out by launchFromItem, and nSelect becomes that
			// row's new valueIndex.
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			TreeNode r = (TreeNode)items.get(iData);
			if(r == null) return;
			r.valueIndex = nSelect;
			rebuildItems();
			return;
        }else if(requestCode == rowNameType||requestCode==rowIntroType){

			String strTxtInfo = bundle.getString("strTxtInfo");
			if(requestCode == this.rowNameType){
				teamName=strTxtInfo;
			}else{
				bulletin=strTxtInfo;
			}

			rebuildItems();
			return;

		}

    }

	boolean readIntentExtras()
	{
		Bundle bundle = getIntent().getExtras();
		// Without extras every id stays 0, so the screen opens in creation mode.
		if(bundle == null)return true;
		this.fndId=bundle.getLong("lValud_idFnd");
		this.qunId=bundle.getLong("lValud_idQun");
		this.isCompany=bundle.getBoolean("bCompany");
		return true;
	}

	void setTitles()
	{
		UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("队伍信息"));
		UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("创建"));
	}

    @Override
	public void onResult(NativeHandle result) {
		// group carries the command number and kind carries its parameter.
		int nCommand = result.group;
		int nParam = result.kind;

		LangUtil.discard(nCommand,
				nParam, result.subKind, result.nativePtr, result.slotCount);

		switch(nCommand){
			case 542:{
				VcUserQunInfo uqi = JNIODeco.decodeUserQunInfo(result.nativePtr, result.slotCount);
				if (uqi==null)return;

				switch (nParam){
					case 3:
					// Param 3 (edit) and 4 (create) both show a notice that finishes the activity.
					// The title says "created" only for param 4 when this screen was creating.
					case 4:{
						String title = nParam==4&&qunId==0 ? LangUtil.translate("创建成功")
								:LangUtil.translate("修改成功");

						if (nParam==4&&fndId>0) {
							long[] aUserId={fndId};
							JNIOmClient.SendAddQunMember(isCompany,0,uqi.idQun,aUserId,null);
						}

						JNIOMapLib.SendCommand(537,0,0);
						oFun.showNoticeDialog(this,null,title,(dialog, which) -> finish());

						return;
					}
					// Only the extend reply falls through to the button disable below; 3 and 4
					// return first.
					case 5:
						JNIOMapLib.SendCommand(537,0,0);
						String str= DateUtil.formatDateTime(uqi.tmLimit,"yyyy-mm-dd hh:mi");
						oFun.showTip(this,
								LangUtil.fillPlaceholders(LangUtil.translate("成功延期到 %1"), str));
						break;
				}
				UiHelper.setEnabledIfChanged(titleBar.rightButton, false);
			}
				break;
			case 538:{
				// Detail refresh re-enables submitting and reloads the name, bulletin, flags and
				// limits.
				UiHelper.setEnabledIfChanged(titleBar.rightButton, true);
				canEdit =true;
				canSubmit =true;
				VcUserQunDetail uqd= JNIOmClient.GetQunDetail(isCompany,true,qunId);
				if(uqd!=null)
				{
					loadQunInfo(uqd.uqi);
				}
			}
				break;

		}

	}

	void refreshExpireTime(){
		// Runs only during creation. In mode 31 it hides the member limit row and resets its index
		// and the extend row's index to 0.
		if(qunId!=0){
			return;
		}
		if(mode==31){
			savedMemberLimit=memberLimitRow.valueIndex;
			memberLimitRow.visible=false;
			memberLimitRow.valueIndex=0;
			extendRow.valueIndex=0;
		}
		expireTime=JNIOMapSrv.GetVipEndTime();
		rebuildItems();
	}
	void submitTeam(){
		VcUserQunInfo uqi=new VcUserQunInfo();

		if(qunId==0){
			// Creation limits come from the picked duration added to the current time; non-VIP
			// users may pick at most 86400 seconds.
			int tmLimit=createExpireRow.getCurrentIntValue();
			if(!JNIOMapSrv.IsVip()&&tmLimit>86400){
				oFun.showMessageDialog(this,null,LangUtil.translate("普通用户只能创建1天期限以内的队伍"));
				return;
			}
			uqi.tmLimit=JNIOCommon.htime()+tmLimit;
		}else{
			VcUserQunDetail uqd= JNIOmClient.GetQunDetail(isCompany,true,qunId);
			if(uqd==null){
				oFun.showTip(this,LangUtil.translate("未知错误"));
				return;
			}
			uqi=uqd.uqi;
		}

		// Limits are counted in UTF-8 bytes. A name must be 1 to 63 bytes, so 21 three-byte
		// characters (63 bytes) pass and 22 (66 bytes) do not. The bulletin must stay under 4032
		// bytes.
		final byte[] qunName= ByteUtil.utf8Bytes(teamName.trim()),
				bulletin=ByteUtil.utf8Bytes(this.bulletin);
		if(qunName.length>=64){
			MapFunctions.showCharLimitToast(this,
					LangUtil.translate("名称"),64,qunName.length);
			return;
		}
		if(bulletin.length>=63*64){
			MapFunctions.showCharLimitToast(this,
				LangUtil.translate("介绍"),63*64,bulletin.length);
			return;
		}
		if(qunName.length==0){
			oFun.showTip(this,LangUtil.translate("名称不能为空"));
			return;
		}

		uqi.idQun=qunId;
		uqi.strName=qunName;
		uqi.strBulletin= ByteUtil.utf8Bytes(this.bulletin);
		// Index 1 on the extend row has value 1, so this sets the 0x100 flag. The bit is only ever
		// ORed in, so a flag already loaded from the team stays set.
		if (extendRow.getCurrentIntValue()!=0) {
			uqi.iShareFlag |= 0x100;
		}

		// Command 4 creates and 3 edits; onResult's case 3/4 answers both. The button stays
		// disabled until command 538 re-enables it.
		JNIOmClient.SendQunUpgrade(isCompany,uqi.idQun==0? 4:3, uqi.idQun,
				teamName.trim(), this.bulletin,uqi.tmLimit,uqi.nLimitCnt,uqi.nLimitMb,uqi.iShareFlag);

		UiHelper.setEnabledIfChanged(titleBar.rightButton, false);
		canEdit =false;
		canSubmit =false;
	}
	void loadQunInfo(VcUserQunInfo uqi){
		ownerUserId=uqi.idOwner;
		teamName=ByteUtil.bytesToString(uqi.strName);
		bulletin=ByteUtil.bytesToString(uqi.strBulletin);
		// Auto-extend teams show index 1, and the extend row is visible only to the owner
		// (compared with GetUiId) when auto-extend is off.
		boolean isAutoExtend=(uqi.iShareFlag&0x100)!=0;
		if(isAutoExtend){
			extendRow.valueIndex=1;
		}else{
			extendRow.valueIndex=0;
		}
		extendRow.visible=!isAutoExtend&&uqi.idOwner==JNIOmClient.GetUiId(false);
		// A tmLimit of 0 is shown as the VIP end time.
		expireTime=uqi.tmLimit==0?JNIOMapSrv.GetVipEndLongTime():uqi.tmLimit;
		applyMemberLimit(memberLimitRow,uqi.nLimitCnt);
		rebuildItems();
	}
	/**
	 * Rebuilds every row from scratch in a fixed order: ID, leader, name, QR, extend, extend
	 * action, expiry or member limit, intro, bulletin. That order must stay stable, because list
	 * positions feed onListItem and the iData of picker results.
	 */
	public void rebuildItems()
	{
		items.clear();
		if(qunMissing){
			adapter.notifyDataSetChanged();
			return;
		}
		if(mode==33||mode==32||mode==34){
			expireRow.visible=false;
		}
		TreeNode r = new TreeNode("ID",this.rowIdType)
		{
			@Override
			public void syncValue()
			{
				value=qunId!=0?LangUtil.format("%d",qunId):"";
			}
		};
		r.visible=false;
		r.syncValue();
		items.add(r);

		r = new TreeNode(LangUtil.translate("队长"),this.rowLeaderType)
		{
			@Override
			public void syncValue()
			{
				value=ownerUserId!=0?LangUtil.format("%d",ownerUserId):"";
			}
		};
		r.visible=false;
		r.syncValue();
		items.add(r);

		// While fndId is set and teamName is empty, a rebuild fills teamName with the friend-name
		// text when that name resolves.
		if (fndId!=0&&"".equals(teamName)) {
			String fndName =JNIOmClient.GetOsFndName(false,true,fndId);
			if (fndName!=null) {
				teamName= LangUtil.fillPlaceholders("我与%1的队伍",
						fndName);
			}

		}


		r = new TreeNode(LangUtil.translate("名称"),this.rowNameType)
		{
			@Override
			public void syncValue()
			{
				value=teamName;
			}
		};
		r.index = 112;
		r.syncValue();
		if(mode==32)r.visible=false;
		items.add(r);

		if(!qunMissing&&mode!=31){
			// Only existing teams get a QR row, and it is visible while canEdit holds.
			r = new TreeNode(LangUtil.translate("二维码"),this.rowQrType);
			r.index = 112;
			r.visible=canEdit;
			r.syncValue();
			items.add(r);
		}

		extendRow.syncValue();
		items.add(extendRow);

		// The extend action appears only for an existing team whose extend row is visible and at
		// value 0.
		if (qunId!=0&&extendRow.getCurrentIntValue()==0&&extendRow.visible) {
			r = new TreeNode(LangUtil.translate("延期"),this.rowExtendActionType);
			r.index = 112;
			r.visible=canSubmit;
			r.syncValue();
			items.add(r);
		}

		if(qunId!=0){
			expireRow.index = 112;
			expireRow.syncValue();
			expireRow.visible=false;
			items.add(expireRow);
			memberLimitRow.syncValue();
			items.add(memberLimitRow);
		}else{
			createExpireRow.syncValue();
			items.add(createExpireRow);
		}

		r = new TreeNode(LangUtil.translate("介绍"),this.rowIntroType);
		r.index = 112;
		if(mode==32)r.visible=false;
		items.add(r);

		// The bulletin text row has code -1, which matches no branch in onListItem, so tapping it
		// does nothing.
		r = new TreeNode(bulletin,-1);
		items.add(r);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Treats a limit of 0 as 10. When the value is not among the row's choices (10 is not among
	 * 100 to 1000), it is appended through a NameList built on the row's own name and value lists.
	 */
	public static void applyMemberLimit(TreeNode memberLimitRow,int memberLimit) {
		if (memberLimit==0) {
			memberLimit=10;
		}
		if (!memberLimitRow.selectIntValue(memberLimit,-1))
		{
			NameList nl=new NameList();
			nl.names=memberLimitRow.names;
			nl.values=memberLimitRow.intValues;
			nl.addNamedValue(LangUtil.format("%d",memberLimit),memberLimit);
		}
	}

}
