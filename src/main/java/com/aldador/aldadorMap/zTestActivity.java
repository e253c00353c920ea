/*
 * A test screen that drives several features from one activity. It rotates, watermarks and saves
 * camera results as JPEG files. It collects discovered Bluetooth devices through a broadcast
 * receiver, then connects to each one on a background thread and queries it. It lets buttons be
 * dragged inside nested scroll views, and it pans a time line from horizontal-scroll touches.
 * onCreate wires views, listeners and sample data and registers the receiver, which onDestroy
 * unregisters. logDebug funnels log lines from any thread into a read-only text box.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class zTestActivity extends ImmersiveBaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener
{
	TopBarViews topBar;
	TrackSetViews trackSet;

	ListView listView;
	EditText logEdit;
	PhotoView photoView;
	Bitmap photoBitmap;
	ImageView imageView;
	ZFTimeLine timeLine;
	Button touchButton;
	RelativeLayout topLayout;
	LinearLayout buttonContainer;
	ScrollView verticalScroll;
	HorizontalScrollView horizontalScroll;

	/**
	 * Last raw touch position, shared by the touchButton drag handler and every long-press drag
	 * listener created in addButtons, so only one drag should be active at a time.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Filled lazily on the first test-1 click and kept for later clicks.
	 */
	BluetoothAdapter bluetoothAdapter;

	/**
	 * Returns a new ARGB_8888 bitmap the same size as photobit, with the photo drawn at the origin
	 * and four 100 px text lines on top: the current time in red, then fixed green, yellow and
	 * blue label strings. photobit itself is left unchanged.
	 */
	private Bitmap drawWatermark(Bitmap photobit){
		int width = photobit.getWidth();
		int height = photobit.getHeight();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cs = new Canvas(bmp);//创建一个Canvas对象，在用创建好的bmp对象初始化
		cs.drawBitmap(photobit, 0, 0, null);//把photobit对象画到0，0位置
		Paint p = new Paint();
		//获取时间
		long l = System.currentTimeMillis();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(l);
		String name = sdf.format(date);
		p.setColor(Color.RED);//设置为红色 Color.RED
		p.setTextSize(100);//设置字体大小
		// All lines start at width/18, and each baseline is a fraction of the height: 28/32,
		// 28/31, 14/15 and 28/29. For a 4000 px tall image that is about y=3500, 3613, 3733 and
		// 3862, so each step is a little larger than the 100 px text size.
		cs.drawText(name, width/(float)18, height*(float)28/32, p);//在对应的高度出写入水印
		//续写经度
		Paint p2 = new Paint();
		String longitude = "我是经纬度";
		p2.setColor(Color.GREEN);
		p2.setTextSize(100);
		cs.drawText(longitude, width/(float)18, height*(float)28/31, p2);
		//续写地址
		Paint p3 = new Paint();
		String dimension = "我是地址";
		p3.setColor(Color.YELLOW);
		p3.setTextSize(100);
		cs.drawText(dimension, width/(float)18, height*(float)14/15, p3);
		cs.save();
		cs.restore();
		//续写备注
		Paint p4 = new Paint();
		String dimension2 = "我是备注";
		p4.setColor(Color.BLUE);
		p4.setTextSize(100);
		cs.drawText(dimension2, width/(float)18, height*(float)28/29, p4);
		cs.save();
		cs.restore();
		return bmp;
	}

	/**
	 * Rounds dp times screen density to the nearest pixel for positive input: 60 dp at density
	 * 2.75 gives 165 + 0.5 = 165.5, truncated to 165.
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	//按照一定角度旋转图片
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree)
	{
	    // A zero angle or a null bitmap is passed straight back, and no copy is made.
	    if ( (rotationAngleDegree == 0) || (bitmap == null) ) {
	        return bitmap;
	    }
	    Matrix matrix = new Matrix();
	    // Rotation is about the image centre. createBitmap then sizes the result to the rotated
	    // bounds, so a 4000x3000 bitmap turned 90 degrees comes back 3000x4000.
	    matrix.setRotate(rotationAngleDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
	    try {
	        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	        // The source is recycled only when a distinct bitmap was produced, so the caller must
	        // drop its old reference and use the return value.
	        if ( bitmap != bmp ) {
	            bitmap.recycle();
	            return bmp;
	        }
	    } catch (OutOfMemoryError ex) {
	    }
	    // Reached when createBitmap ran out of memory: the original, unrotated and not recycled,
	    // is returned instead.
	    return bitmap;
	}

	/**
	 * Writes the watermarked bitmap as a quality-100 JPEG named after sPhotoName, creating the
	 * folder first. The camera's temp file is deleted once the photo is written; a failed write
	 * keeps it and shows 保存失败.
	 */
	private void savePhoto(String sPhotoName)
	{
		String sdcardPath="/sdcard/1/cscs";
	    File dir = new File(sdcardPath);
        if(!dir.exists())
            dir.mkdirs();
		// The name is built with a trailing slash in the folder part, so sPhotoName becomes the
		// file's base name plus .jpg.
		File sdcardPic = new File(LangUtil.format("%s/%s.jpg","/sdcard/1/cscs/",sPhotoName));//照片命名
		String picPath = "/sdcard/1/temp.jpg";
		File file=new File(picPath);//照片原路径
		FileOutputStream b = null;
		try {
			b = new FileOutputStream(sdcardPic);
			// photoBitmap is replaced by the watermarked copy before compression, so after this
			// call the field holds the watermarked image, not the plain photo.
			photoBitmap = drawWatermark(photoBitmap);
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
			b.flush();
			b.close();
			file.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			oFun.showToast(this, LangUtil.translate("保存失败"));
		} catch (IOException e) {
			e.printStackTrace();
			oFun.showToast(this, LangUtil.translate("保存失败"));
		}
	}

	/**
	 * Raw list backing deviceAdapter; refreshDevices empties it and tells the adapter.
	 */
	ArrayList devices = new ArrayList();
	ToggleListAdapter deviceAdapter = null;
	/**
	 * Filled only on the main thread by bluetoothReceiver. A device reported twice is added twice
	 * and later tested twice.
	 */
	ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

	/**
	 * Same path that savePhoto deletes after a successful write.
	 */
	private final String photoPath = "/sdcard/1/temp.jpg";

	/**
	 * @brief Handle ActivityResult messages.
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means UiHelper consumed this result, so it is not treated as a
		// camera capture.
		if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle extras = UiHelper.getResultExtras(resultCode, data);
		if (resultCode == RESULT_OK)
		{
			Toast.makeText(this, LangUtil.translate("拍照成功"), Toast.LENGTH_LONG).show();
			// Every other RESULT_OK is read as a camera shot. The order matters: decode, rotate,
			// then save, because savePhoto watermarks the rotated bitmap and stores it back into
			// photoBitmap before it is displayed.
			photoBitmap = BitmapFactory.decodeFile(photoPath);//把照片对象化
			photoBitmap = rotateBitmap(photoBitmap, 90);//旋转90度
			this.savePhoto(LangUtil.translate("水印"));// 执行保存照片&打水印
			photoView.setImageBitmap(photoBitmap);//把照片设置到photoView控件上
			
		}else{
			Toast.makeText(this, LangUtil.translate("拍照失败"), Toast.LENGTH_LONG).show();
		}
	}

    @Override
    public void onClick(View view)
    {
    	// Buttons are matched by identity against the top bar and track-set views; a view matching
    	// none of them does nothing.
    	if(view == topBar.leftButton) {
            finish();
        }else if(view == topBar.rightButton){
        	oFun.loadImage(imageView, "/sdcard/imageFile.jpg", 0);
        }else if(view == trackSet.buttonBack){
        	// getDefaultAdapter returns null on a device without Bluetooth, hence the second null
        	// check and the toast.
        	if(bluetoothAdapter == null){
        		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    		}
    		if(bluetoothAdapter == null)
    		{
    			oFun.showToast(this, "本地设备驱动异常!");
    			
    		}else{
    			// When the adapter is off, the system enable request is started and the method
    			// returns; when it is already on, nothing more happens.
    			if (!bluetoothAdapter.isEnabled()) {
            	    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            	    enabler.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            	    this.startActivity(enabler);
            	    return;
          	  	}
    		}
        }else if(view == trackSet.buttonOk){
        	UiHelper.showActivity(this, DragBtnPositionActivity.class, null);
        }else if(view == trackSet.buttonShareA){
        	UiHelper.showActivity(this, htmlActivity.class, null);
        }else if(view == trackSet.buttonShareB){
        	// Each device found by the receiver is connected in turn and sent "AT+LIST". Replies
        	// are read in 1024-byte chunks until read returns -1 at end of stream, and each read
        	// blocks until data arrives. An IOException for one device is logged and the loop
        	// moves on to the next. This runs on its own thread over a copy of the list, so the
        	// screen keeps answering; what it shows goes back to the UI thread.
        	final ArrayList<BluetoothDevice> devicesToTest = new ArrayList<BluetoothDevice>(foundDevices);
        	new Thread(() -> {
        	for (BluetoothDevice bd : devicesToTest)
        	{
        		// The same service UUID is parsed for every device, and an RFCOMM socket is opened
        		// against its service record.
        		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        		try {
        			logDebug("connect devide, init");
					final BluetoothSocket socket = bd.createRfcommSocketToServiceRecord(uuid);
					logDebug("connect devide, connect begin ");
					socket.connect();
					logDebug("connect devide, connect end");
					logDebug("connect devide, write begin");
        			byte[] sReq = "AT+LIST".getBytes();
        			OutputStream p = socket.getOutputStream();
        			p.write(sReq);
        			p.flush();
        			logDebug("connect devide, write end, len=%d",sReq.length);
        			int readLen;
					do
					{
	        			logDebug("connect devide, read begin");
	        			// A fresh 1024-byte buffer each pass lets the posted lambda keep its own
	        			// array, so a later read cannot overwrite text that is still waiting to be
	        			// shown.
	        			InputStream in = socket.getInputStream();
	        			byte[] sResp = new byte[1024];
	        			readLen = in.read(sResp); // this is blocking
	        			if(readLen > 0)
	        			{
	        				// Only reads that returned data are shown. A zero-length read keeps
	        				// looping, and -1 ends it through the while condition below.
	        				runOnUiThread(() -> oFun.showMessage(this, null, DataUtils.bytesToString(sResp)));
	        			}
	        			logDebug("connect devide, read end, len=%d, buffer=%s",readLen,sResp.toString());
					} while(readLen >= 0);
					logDebug("connect devide, read break");
					socket.close(); 
				} catch (final IOException e) {
					logDebug("connect devide, test error, info=%s",e.toString());
					e.printStackTrace();
				}
        	}
        	}).start();
        }else if(view == trackSet.buttonShareC){
        	// Maps the brand index 1 to 7 to a fixed label; any other value, including 0 or
        	// negatives, falls to the generic label.
        	switch(oFun.getPhoneBrandIndex()){
        	case 1:
        		oFun.showToast(this, "小米");
        		break;
        	case 2:
        		oFun.showToast(this, "华为");
        		break;
        	case 3:
        		oFun.showToast(this, "魅族");
        		break;
        	case 4:
        		oFun.showToast(this, "OPPO");
        		break;
        	case 5:
        		oFun.showToast(this, "ViVO");
        		break;
        	case 6:
        		oFun.showToast(this, "三星");
        		break;
        	case 7:
        		oFun.showToast(this, "真我");
        		break;
        	default:
        		oFun.showToast(this, "其他手机");
        		break;
        	}
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Texts go through setTextIfChanged, so calling this again with the same strings does not
	 * reset the views. Some strings are translated and some are set raw.
	 */
	void initLabels() {
		UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("标题"));
		UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
		UiHelper.setTextIfChanged(trackSet.buttonBack, "测试1");
		UiHelper.setTextIfChanged(trackSet.buttonOk, "千寻");
		UiHelper.setTextIfChanged(trackSet.buttonShareA, "html");
		UiHelper.setTextIfChanged(trackSet.buttonShareB, "测试4");
		UiHelper.setTextIfChanged(trackSet.buttonShareC, LangUtil.translate("拍照"));
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.testLayout);
		topBar = new TopBarViews(this);
		trackSet = new TrackSetViews(this);

		listView = (ListView) findViewById(ViewIds.listView);
		logEdit = (EditText) findViewById(ViewIds.logEdit);
		touchButton = (Button) findViewById(ViewIds.touchButton);
		timeLine = (ZFTimeLine) findViewById(ViewIds.timeLine);
		topLayout = (RelativeLayout) findViewById(ViewIds.topLayout);
		buttonContainer = (LinearLayout) findViewById(ViewIds.buttonContainer);
		verticalScroll = (ScrollView) findViewById(ViewIds.verticalScroll);
		horizontalScroll = (HorizontalScrollView) findViewById(ViewIds.horizontalScroll);

		// Must follow the TopBarViews and TrackSetViews construction above, because it writes into
		// their views.
		initLabels();
		topBar.setClickListeners(this, true);
		trackSet.setClickListener(this);

		listView.setOnItemClickListener(this);
		// The adapter has to exist before refreshDevices runs below, since that method calls
		// notifyDataSetChanged on it.
		deviceAdapter = new ToggleListAdapter(this, devices);
		listView.setAdapter(deviceAdapter);
		
		UiHelper.setEditTextReadOnly(logEdit, true);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		int defaultWidth = 60;
		int pixels = dpToPx(this, defaultWidth);

		// Moves the button by the raw-screen delta since the last event, e.g. from x=300 to x=312
		// shifts it 12 px right. Returning true consumes every event, so this button never
		// receives a click.
		touchButton.setOnTouchListener((v, event) -> {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - lastX);
					int dy = (int) (event.getRawY() - lastY);
					touchButton.layout(touchButton.getLeft() + dx, touchButton.getTop() + dy, touchButton.getRight() + dx, touchButton.getBottom() + dy);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();

					break;
				default:
					break;
			}
			return true;
		});
		
		addButtons();

		// Returning false lets the horizontal scroll view keep scrolling while this listener also
		// pans the time line.
		horizontalScroll.setOnTouchListener((v, event) -> {
			System.out.println("event.getX()===================" + event.getX());
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					//触摸开始的时候固定 触摸锚点==================
					if(ZFTimeLine.touchAnchorX == 0){
						ZFTimeLine.touchAnchorX = event.getX();
						System.out.println("scalePanel.moveStartX===================" + ZFTimeLine.touchAnchorX);
					}
					//摸了后，进行偏移检测
					if(timeLine.timeOffset == 0){
						timeLine.timeOffset = 0.001F;
					}else{
						System.out.println("差===================" + (event.getX() - ZFTimeLine.touchAnchorX));
						System.out.println("scalePanel.milliscondsOfIntervalValue()==========" + timeLine.getXScale());
						System.out.println("秒==========" + (timeLine.getXScale() * (event.getX() - ZFTimeLine.touchAnchorX)));
						// Dragging right lowers the offset: with an xScale of 2 and a 10 px move
						// right, timeOffset drops by 20; dragging left raises it.
						timeLine.timeOffset -= timeLine.getXScale() * (event.getX() - ZFTimeLine.touchAnchorX);
					}
					// The offset is clamped so it never goes below 0.
					if(timeLine.timeOffset < 0){
						timeLine.timeOffset = 0;
					}
					timeLine.invalidate();
					// Re-anchoring on each move makes every step relative to the previous event
					// rather than to the touch start.
					ZFTimeLine.touchAnchorX = event.getX();

					break;
				case MotionEvent.ACTION_UP:

					// Clearing the anchor makes the next gesture pick up its own starting point.
					ZFTimeLine.touchAnchorX = 0;
					break;
			}
			return false;
		});

		// Six sample boxes with indices 1 to 6 are handed to the time line as its data.
		ArrayList<LabelBox> labelBoxes = new ArrayList<>();
		LabelBox b1 = new LabelBox(0.0F, 20, 5F, 10F, 0, 0, 0, 0,"测试位置调整1", 1);
		LabelBox b2 = new LabelBox(0.0F, 35, 10F, 15F, 0, 0, 0, 0,"测试位置调整2",  2);
		LabelBox b3 = new LabelBox(0.0F, 55F, 15F, 20F, 0, 0, 0, 0,"测试位置调整3",  3);
		LabelBox b4 = new LabelBox(0.0F, 73F, 20F, 25F, 0, 0, 0, 0,"测试位置调整4",  4);
		LabelBox b5 = new LabelBox(0.0F, 88F, 25F, 30F, 0, 0, 0, 0,"测试位置调整5",  5);
		LabelBox b6 = new LabelBox(0.0F, 90F, 30F, 35F, 0, 0, 0, 0,"测试位置调整6",  6);
		labelBoxes.add(b1);
		labelBoxes.add(b2);
		labelBoxes.add(b3);
		labelBoxes.add(b4);
		labelBoxes.add(b5);
		labelBoxes.add(b6);
		timeLine.setData(labelBoxes, this);

		refreshDevices();

		// Found devices reach foundDevices only through this receiver.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_UUID);
		// Discovery results, bond changes and UUID fetch results all arrive through one receiver.
		// It stays registered until onDestroy.
		registerReceiver(bluetoothReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bluetoothReceiver);
	}

	/**
	 * Rebuilds buttonContainer from scratch with 30 identical wide buttons, so calling it again
	 * does not pile up old buttons.
	 */
	public void addButtons() {

		buttonContainer.removeAllViews();

		for (int i = 0; i < 30; ++i) {

			final Button button = new Button(this);
			// Each button is 2000 px wide and indented by half the screen width; for example, a
			// 1080 px screen gives a 540 px left margin. This makes the row wider than the screen,
			// so the scroll views have room to move.
			button.setWidth(2000);
			button.setId(0);
			button.setOnClickListener(this);
			UiHelper.setTextIfChanged(button, "123456789");

			// A long press arms dragging. The touch listener keeps both scroll views from taking
			// the gesture until ACTION_UP, then removes itself, so each drag needs a new long
			// press. lastX/lastY are shared with touchButton. The listener comes after the
			// press's ACTION_DOWN, so its first move only takes the finger's place.
			button.setOnLongClickListener(v -> {
				// Integer.MIN_VALUE is a sentinel meaning no position has been taken since the
				// long press.
				lastX = Integer.MIN_VALUE;
				button.setOnTouchListener((v1, event) -> {
					horizontalScroll.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
					verticalScroll.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							lastX = (int) event.getRawX();
							lastY = (int) event.getRawY();
							break;
						case MotionEvent.ACTION_MOVE:
							// With the sentinel set, the offsets are zero. Otherwise, for example,
							// lastX 500 and raw x 530 moves the view 30 px right.
							int offsetX = lastX == Integer.MIN_VALUE ? 0 : (int) (event.getRawX() - lastX);
							int offsetY = lastX == Integer.MIN_VALUE ? 0 : (int) (event.getRawY() - lastY);
							v1.layout(v1.getLeft() + offsetX, v1.getTop() + offsetY, v1.getRight() + offsetX, v1.getBottom() + offsetY);
							lastX = (int) event.getRawX();
							lastY = (int) event.getRawY();
							break;
						case MotionEvent.ACTION_UP:
							lastX = (int) event.getRawX();
							lastY = (int) event.getRawY();
							// Removing the listener on release disarms dragging until the next
							// long press.
							button.setOnTouchListener(null);
							break;
					}
					// Returning false leaves normal button handling in place alongside the drag.
					return false;
				});
				return true;
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(2000, LinearLayout.LayoutParams.WRAP_CONTENT);
			int[] screenSize = oFun.getScreenSize(this);
			int middleX = screenSize[0] / 2;
			lp.leftMargin = middleX;
			button.setLayoutParams(lp);
			buttonContainer.addView(button);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		return;
	}

	/**
	 * Appends each line to logEdit by rebuilding its whole text, then keeps the cursor at the end.
	 * The view is changed on the UI thread, so the connect test's thread may log too.
	 */
	public void logDebug(String fmt, Object ...args)
	{
		// The text is formatted on the calling thread; only the view update is posted, so a
		// background thread never touches logEdit.
		String s = LangUtil.format(fmt, args);
		DebugLog.logBoth("zTest",s);
		runOnUiThread(() -> {
		if (true) {
			String content = UiHelper.getEditTextText(logEdit) + LangUtil.format("%s\n", s);
			UiHelper.setTextIfChanged(logEdit, content);
		}
		if (true) {
			UiHelper.moveCursorToEnd(logEdit);
		}
		});
	}

	/**
	 * Leaves the device list empty and redraws it. foundDevices is not touched.
	 */
	public void refreshDevices() {
		devices.clear();
		LangUtil.markUnused(new Object[]{null});
		deviceAdapter.notifyDataSetChanged();
	}

	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            logDebug("onReceive action %s",action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        		// Requesting an SDP UUID fetch makes the platform later broadcast ACTION_UUID for
        		// this device, which the last branch logs.
        		String name = device.getName();
    			String addr = device.getAddress();
    			device.fetchUuidsWithSdp();
            	foundDevices.add(device);
    			logDebug("found devide, name=%s, addr=%s", name, addr);
            }else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
            {
            	int bondState = device.getBondState();
            }else if(BluetoothDevice.ACTION_UUID.equals(action))
            {
            	if (device != null) {
                    // Logs each service UUID the device reported, counting them with
                    // DataUtils.arrayLength.
                    ParcelUuid[] uuids = device.getUuids();
                    int iCnt = DataUtils.arrayLength(uuids);
                    logDebug("found UUID, iCnt=%d",iCnt);
                    for (int i = 0; i < iCnt; i++) {

                        ParcelUuid uuid = uuids[i];
                        logDebug("found UUID, i=%d, uuid=%s",i, uuid.toString());
                    }
                }
            }
        }
    };
}
