package com.jalneRo.ASA;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

public class Flicker extends Activity {
	private Handler mHandler;
	Thread thread;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//設定顯示内容
		setContentView(R.layout.flicker);

    	/* create a handler to switch the screen brightness */
    	mHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			WindowManager.LayoutParams lp;
    			switch (msg.what) {
	    			case 1:
	    				lp = getWindow().getAttributes();
	            		// Very low but not zero, so the screen looks dark without the window
	            		// turning it fully off.
	            		lp.screenBrightness = 0.01f;
	            		getWindow().setAttributes(lp);
	    				break;
	    			case 2:
	    				lp = getWindow().getAttributes();
	    				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
	    				getWindow().setAttributes(lp);
	    				break;
    			}
    		}
    	};
 	
		// This thread only sleeps and posts; the brightness changes run in mHandler on the main
		// thread. Each half of the cycle lasts 600 ms, so the screen goes dim and bright about
		// once every 1.2 s. The loop ends only when sleep throws, as onDestroy interrupts it.
		thread = new Thread() {  
			public void run() {  
			    try{
			        while(true){
			            sleep(600);
		            	mHandler.sendEmptyMessageDelayed(1, 0);
			            sleep(600);
			            mHandler.sendEmptyMessageDelayed(2, 0);
			        }
			    }catch(Exception e){
			         
			    }
			}
		};
		
		thread.start();
	}

	@Override
	protected void onDestroy() {
		thread.interrupt();
		super.onDestroy();
	}
}
