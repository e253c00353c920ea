/*
 * Plays a queue of ByteBuffer audio clips one after another by writing each buffer to a file,
 * trying cacheDir first and then fallbackDir, and giving that file path to a fresh MediaPlayer.
 * initialize must run first, because it sets both directories and the AudioManager. enqueue adds
 * buffers, and playNext tears down the current player, takes the head of the queue and starts it.
 * onCompletion then deletes the finished file and moves on. Audio focus is requested before each
 * prepare and released on completion, on stop(true) and when the queue runs dry, at which point
 * the onQueueEmpty hook runs.
 */
package com.aldador.aldadorLib;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AudioQueuePlayer implements MediaPlayer.OnCompletionListener {
	String cacheDir;
	String fallbackDir;
	Activity activity;
	MediaPlayer mediaPlayer = null;
    ArrayList queue = new ArrayList();
	private File currentFile; // 当前播放的临时文件
	private AudioManager audioManager;
	private AudioFocusRequest focusRequest; // Android 8.0+ 使用

    /**
     * Hook called by playNext once nothing is left to play; it does nothing unless a subclass
     * overrides it.
     */
    public void onQueueEmpty() {

    }

    public void initialize(Activity activity, String cacheDir, String fallbackDir) {
		this.activity = activity;
		this.cacheDir = cacheDir;
		this.fallbackDir = fallbackDir;
		audioManager = (AudioManager) this.activity.getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Mode 0 clears the queue and starts this buffer at once, cutting off current playback. Mode 1
	 * clears pending items but lets the current clip finish. Any other mode just appends. Playback
	 * also starts whenever no player exists, which is the idle state.
	 */
	public void enqueue(ByteBuffer obj, int mode) {
		switch (mode) {		
		case 0:
		case 1:
			queue.clear();
			break;		
		default:
			break;
		}		
		queue.add(obj);
		if (mode==0 || mediaPlayer == null){
			playNext();
		}
	}
	public void playNext() {
		// Releases the previous player and deletes its file, but keeps the remaining queue.
		stop(false);		
		if (queue.isEmpty()) {
			releaseAudioFocus(); // 队列空时释放焦点
			onQueueEmpty();
			return;
		}
		ByteBuffer obj = (ByteBuffer) queue.remove(0);			
		File f = writeBufferToFile(cacheDir,obj);
		if (f==null)
		{
			f = writeBufferToFile(fallbackDir,obj);
		}
		// Both writes failed, so this buffer is dropped and the next one is tried; each failing
		// buffer adds one level of recursion.
		if (f==null)
		{
			playNext();  
			return;
		}
		currentFile = f;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build();
				mediaPlayer.setAudioAttributes(audioAttributes);
			} else {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			mediaPlayer.setDataSource(f.getAbsolutePath()); // 设置数据源为文件路径
			// If prepare or start throws after focus was taken, the catch below moves on, and the
			// next playNext or an empty queue deals with the focus.
			requestAudioFocus(); // 播放前请求音频焦点
			mediaPlayer.prepare();
			mediaPlayer.start();	
			mediaPlayer.setVolume(1.0f, 1.0f);
		} catch (Exception e) {
			e.printStackTrace();
			// The stop(false) at the top of playNext releases this half-built player and deletes
			// its file before the next buffer is tried.
			playNext();
		}
		return;
	}
	public void stop(boolean clear) {
		if (clear){
			queue.clear();
			releaseAudioFocus();
		}		
		if (mediaPlayer == null) {
			return;
		}
		try {
			// Errors here are swallowed, so mediaPlayer is always cleared and the file deletion
			// below still runs.
			mediaPlayer.reset();
			mediaPlayer.release();
		} catch (Exception e) {
			
		}
		mediaPlayer = null;
		deleteCurrentFile(); // 停止时强制删除文件
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Focus is dropped between clips; playNext asks for it again if another buffer follows.
		releaseAudioFocus();
		deleteCurrentFile(); // 播放完成后删除临时文件
		playNext();
	}
	private void requestAudioFocus() {
		if (audioManager == null) return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8.0+ 新版焦点请求方式
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.build();

			// Transient focus with delayed gain accepted; the listener ignores every change, so
			// playback is not paused when focus is lost.
			focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
					.setAudioAttributes(audioAttributes)
					.setAcceptsDelayedFocusGain(true)
					.setOnAudioFocusChangeListener(focusListener)
					.build();

			audioManager.requestAudioFocus(focusRequest);
		} else {
			// 旧系统焦点请求方式
			audioManager.requestAudioFocus(focusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}

	// 释放音频焦点
	private void releaseAudioFocus() {
		if (audioManager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Clearing the request makes repeated releases harmless on newer systems.
				if (focusRequest != null) {
					audioManager.abandonAudioFocusRequest(focusRequest);
					focusRequest = null;
				}
			} else {
				audioManager.abandonAudioFocus(focusListener);
			}
		}
	}

	// 焦点变化监听器（空实现）
	private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
	};

	// 删除当前文件的方法
	private void deleteCurrentFile() {
		if (currentFile != null && currentFile.exists()) {
			currentFile.delete();
			currentFile = null;
		}
	}
	public static File writeBufferToFile(String targetDir, ByteBuffer buffer) {
		if (targetDir == null || buffer == null) {
			return null;
		}
		// The name comes from ByteBuffer.hashCode, which depends on the remaining content, so
		// equal buffers share one file and an existing regular file is reused without rewriting.
		// Only the bytes between position and limit are written; a buffer
		// without an accessible array throws and gives null.
		File file = new File(targetDir + StringRes.format("/tovital%x.mp3",buffer.hashCode()));
		// A directory with the same name gives null, so playNext falls back to the other
		// directory.
		if (file.exists()){
			return file.isFile()?file:null;
		}
		try {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
			}						
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file, because an existing file with this name would
			// otherwise be reused as if complete.
			file.delete();
			return null;
		}
		return file;
	}
}
