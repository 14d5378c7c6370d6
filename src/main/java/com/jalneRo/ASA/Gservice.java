/*
 * Runs an anti-theft alarm as a background service. onCreate reads the stored preferences once,
 * turning the sensitivity level into motion limits and the ring type into a MediaPlayer, and
 * onStart registers for sensor updates and posts an ongoing notification. Each reading goes
 * through onSensorChanged, and the first one past the limits raises the music stream to full
 * volume, stops listening, loops the sound, shows a toast and, if enabled, opens the Flicker
 * screen. onDestroy restores the volume saved in onCreate, clears the StartService preference,
 * removes the notification and releases the player.
 */
package com.jalneRo.ASA;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class Gservice extends Service implements SensorListener {
	final String tag = "Glog";
	public String Sensitivity;
	public String ringtypeKey;
	public String Countdown;
	public Boolean Flicker;
	public String Language;
	/**
	 * Motion limits set from Sensitivity in onCreate: x and y must stay within XYdown..XYup and z
	 * at or below Zmed, or the alarm fires.
	 */
	public int XYup;
	public int XYdown;
	public int Zmed;
	/**
	 * Music-stream volume read in onCreate, before any alarm raises it, and written back in
	 * onDestroy.
	 */
	public int volumeold;
	public int volumenew;
	public int notiId;
	/**
	 * Number of sensor callbacks still to ignore; it stops at 0, after which accelerometer
	 * readings are checked.
	 */
	public int sensorCountdown;
	public SensorManager sm = null;
	public NotificationManager notice;
	public SharedPreferences settings;
	public String PREFS_NAME="com.jalneRo.ASA_preferences";
	MediaPlayer mPlayer;
	
	@Override
	public IBinder onBind(Intent intent) { 
		return null; 
	}

	@Override
	public void onCreate() {
		super.onCreate();

	    //建立SensorManager
		sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		//設定偏好物件
	    settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		//讀出所有的參數
        Sensitivity=settings.getString("Sensitivity","1");
        ringtypeKey=settings.getString("ringtypeKey","1");
        Countdown=settings.getString("Countdown","1");
        Flicker=settings.getBoolean("Flicker",true);
        Language=settings.getString("Language","1");

        //建立AudioManager並取得原本的音量
        final AudioManager l_am;
		l_am = (AudioManager)getSystemService(AUDIO_SERVICE);
		volumeold=l_am.getStreamVolume(AudioManager.STREAM_MUSIC);

        //---讀出靈敏值---
        if(Sensitivity.equals("1")) {
        	// Level 1 gives the narrowest band (x and y in -2..2, z at most -7) and level 3 the
        	// widest; a value other than 1 to 3 leaves all three limits at 0.
        	XYup=2;
        	XYdown=-2;
        	Zmed=-7;
        }else if(Sensitivity.equals("2")) {
        	XYup=7;
        	XYdown=-7;
        	Zmed=-6;
        }else if(Sensitivity.equals("3")) {
        	XYup=9;
        	XYdown=-9;
        	Zmed=-1;
        }
        //---讀出鈴聲型式---
        // 1:警笛
        // 2:馬
        // 3:哇!哇!哇!
        if(ringtypeKey.equals("1")) {
    	    mPlayer = MediaPlayer.create(this, R.raw.police);
        }else if(ringtypeKey.equals("2")) {
    	    mPlayer = MediaPlayer.create(this, R.raw.horse01);
        }else if(ringtypeKey.equals("3")) {
    	    mPlayer = MediaPlayer.create(this, R.raw.baby01);
        }
        
        //---忽略最初的感應器讀數---
        sensorCountdown=5;
        
	}
	
	/**
	 * Both the orientation and accelerometer callbacks count down sensorCountdown, but only
	 * accelerometer readings are checked. With sensorCountdown=5, the first four callbacks are
	 * skipped and the fifth is the first one checked.
	 */
	public void onSensorChanged(int sensor, float[] values) {
		//倒數遞減至0
		if(sensorCountdown>0) sensorCountdown--;
		Log.d(tag, "onSensorChanged: " + sensor + ", x: " + values[0] + ", y: " + values[1] + ", z: " + values[2]);
		
		if(sensor==SensorManager.SENSOR_ACCELEROMETER && sensorCountdown==0) {
			// With level 1, a reading of x=0.5, y=-1.0, z=-9.0 stays inside the band, while x=2.5
			// or z=-6.0 alone is enough to fire.
			if(values[2] > Zmed || values[1] < XYdown || values[1] > XYup || values[0] < XYdown || values[0] > XYup) {
				//取得系統音訊
		        AudioManager l_am = (AudioManager)getSystemService(AUDIO_SERVICE);
		        //取得最大音量
		        int volume = l_am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        //設定最大音量
				l_am.setStreamVolume (AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
				//取消偵測
	        	sm.unregisterListener(this);
				//--播放音樂 並循環
				mPlayer.setLooping(true); 
				// Because the listener was unregistered above, no later reading reaches this code,
				// so the sound starts once and loops until onDestroy releases the player.
				mPlayer.start();
				//警報啟動訊息判斷語言
				if(Language.equals("2")) {
					//顯示通知(中文)
					Toast.makeText(this, R.string.onSensorChanged,Toast.LENGTH_LONG).show();
				}else{
					//顯示通知(English)
					Toast.makeText(this, R.string.onSensorChangeden,Toast.LENGTH_LONG).show();
				}
				//Flicker
				flickerSW();
		    }
		}
	}

	public void onAccuracyChanged(int sensor, int accuracy) {
	    //取得準確度
		Log.d(tag, "onAccuracyChanged: " + sensor + ", accuracy: " + accuracy);
	}

	@Override
	public void onDestroy() {
		//取得系統音訊
        AudioManager l_am = (AudioManager)getSystemService(AUDIO_SERVICE);
        //復原音量
		l_am.setStreamVolume (AudioManager.STREAM_MUSIC, volumeold, AudioManager.FLAG_PLAY_SOUND);
		volumenew = l_am.getStreamVolume(AudioManager.STREAM_MUSIC);
		//取消偵測
		sm.unregisterListener(this);
		//取得偏好系統
    	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	//設定服務已停止的Flag
		settings.edit().putBoolean("StartService", false).commit();
		//撤除狀態列
		deleteser(notiId);
		//結束播放音樂
    	mPlayer.release(); 
    	//移除
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The two sensor constants are bit flags, so one call registers for both orientation and
		// accelerometer updates at the normal rate.
		sm.registerListener(this,SensorManager.SENSOR_ORIENTATION | SensorManager.SENSOR_ACCELEROMETER,  //取得設備專屬的感應器
		SensorManager.SENSOR_DELAY_NORMAL);
		//建立狀態列管理 
		notice = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		//取得通知訊息
        noticebar(R.drawable.g, notiId, "Alarm is starting");
	}
	
	//建立狀態列
	public void noticebar(int iconImg, int iconId, String icontext) { 
		//通知狀態列 
		Intent notifyIntent=new Intent(this,Prefs.class); 
		PendingIntent appIntent=PendingIntent.getActivity(this, 0, notifyIntent, 0);
		//實作Notification
		Notification noticeInfo = new Notification();
		noticeInfo.icon=iconImg;
		// FLAG_ONGOING_EVENT keeps the entry in the status bar until deleteser cancels it from
		// onDestroy.
		noticeInfo.flags = Notification.FLAG_ONGOING_EVENT;
		//狀態列說明文字（中文）
		if(Language.equals("2")) {
			noticeInfo.tickerText="※注意※掃瞄警報器已開啟";
		//狀態列說明文字（English）
		}else if(Language.equals("1")) {
			noticeInfo.tickerText="※Warning※Alarm switch is turning";
		}
		noticeInfo.setLatestEventInfo(this, "Anti-Steal Alarm", icontext, appIntent);
		// notiId is never assigned in the shown code, so it stays 0, and notify here and cancel in
		// deleteser use that same id.
		notice.notify(iconId, noticeInfo);
	}
	
	public void deleteser(int iconId) {
		notice.cancel(iconId);
	}	
	
	public void flickerSW() {
		if(Flicker==true) {
			Intent intent = new Intent();
	        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK, since
	        // there is no calling task to place it in.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setClass(Gservice.this, com.jalneRo.ASA.Flicker.class);
	        startActivity(intent);
		}
	}
}
