/*
 * Shows a splash screen. A Runnable on handler steps ImageView01 through frames gif0 to gif55,
 * with x as the shared frame counter. A second delayed task opens Prefs after 10 seconds and
 * closes this screen. onCreate starts both, and onDestroy stops the frame loop.
 */
package com.jalneRo.ASA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class Open extends Activity {
	/**
	 * Set in onCreate before the first frame is posted; the runnable dereferences it on every run.
	 */
	ImageView OA=null;
	
    private Handler handler = new Handler();
    /**
     * Index of the next frame to show; it runs 0 to 55 and then stays at 55.
     */
    public int x=0;
    
    /**
     * Each run shows a frame, advances x and posts itself again on handler, so every run schedules
     * the next.
     */
    private Runnable OAnimation = new Runnable() {
        public void run() {
            // Each call sets the drawable whose number equals x; a value outside 0..55 would leave
            // the image unchanged.
            if(x==0) OA.setImageResource(R.drawable.gif0);
            else if(x==1) OA.setImageResource(R.drawable.gif1);
            else if(x==2) OA.setImageResource(R.drawable.gif2);
            else if(x==3) OA.setImageResource(R.drawable.gif3);
            else if(x==4) OA.setImageResource(R.drawable.gif4);
            else if(x==5) OA.setImageResource(R.drawable.gif5);
            else if(x==6) OA.setImageResource(R.drawable.gif6);
            else if(x==7) OA.setImageResource(R.drawable.gif7);
            else if(x==8) OA.setImageResource(R.drawable.gif8);
            else if(x==9) OA.setImageResource(R.drawable.gif9);
            else if(x==10) OA.setImageResource(R.drawable.gif10);
            else if(x==11) OA.setImageResource(R.drawable.gif11);
            else if(x==12) OA.setImageResource(R.drawable.gif12);
            else if(x==13) OA.setImageResource(R.drawable.gif13);
            else if(x==14) OA.setImageResource(R.drawable.gif14);
            else if(x==15) OA.setImageResource(R.drawable.gif15);
            else if(x==16) OA.setImageResource(R.drawable.gif16);
            else if(x==17) OA.setImageResource(R.drawable.gif17);
            else if(x==18) OA.setImageResource(R.drawable.gif18);
            else if(x==19) OA.setImageResource(R.drawable.gif19);
            else if(x==20) OA.setImageResource(R.drawable.gif20);
            else if(x==21) OA.setImageResource(R.drawable.gif21);
            else if(x==22) OA.setImageResource(R.drawable.gif22);
            else if(x==23) OA.setImageResource(R.drawable.gif23);
            else if(x==24) OA.setImageResource(R.drawable.gif24);
            else if(x==25) OA.setImageResource(R.drawable.gif25);
            else if(x==26) OA.setImageResource(R.drawable.gif26);
            else if(x==27) OA.setImageResource(R.drawable.gif27);
            else if(x==28) OA.setImageResource(R.drawable.gif28);
            else if(x==29) OA.setImageResource(R.drawable.gif29);
            else if(x==30) OA.setImageResource(R.drawable.gif30);
            else if(x==31) OA.setImageResource(R.drawable.gif31);
            else if(x==32) OA.setImageResource(R.drawable.gif32);
            else if(x==33) OA.setImageResource(R.drawable.gif33);
            else if(x==34) OA.setImageResource(R.drawable.gif34);
            else if(x==35) OA.setImageResource(R.drawable.gif35);
            else if(x==36) OA.setImageResource(R.drawable.gif36);
            else if(x==37) OA.setImageResource(R.drawable.gif37);
            else if(x==38) OA.setImageResource(R.drawable.gif38);
            else if(x==39) OA.setImageResource(R.drawable.gif39);
            else if(x==40) OA.setImageResource(R.drawable.gif40);
            else if(x==41) OA.setImageResource(R.drawable.gif41);
            else if(x==42) OA.setImageResource(R.drawable.gif42);
            else if(x==43) OA.setImageResource(R.drawable.gif43);
            else if(x==44) OA.setImageResource(R.drawable.gif44);
            else if(x==45) OA.setImageResource(R.drawable.gif45);
            else if(x==46) OA.setImageResource(R.drawable.gif46);
            else if(x==47) OA.setImageResource(R.drawable.gif47);
            else if(x==48) OA.setImageResource(R.drawable.gif48);
            else if(x==49) OA.setImageResource(R.drawable.gif49);
            else if(x==50) OA.setImageResource(R.drawable.gif50);
            else if(x==51) OA.setImageResource(R.drawable.gif51);
            else if(x==52) OA.setImageResource(R.drawable.gif52);
            else if(x==53) OA.setImageResource(R.drawable.gif53);
            else if(x==54) OA.setImageResource(R.drawable.gif54);
            else if(x==55) OA.setImageResource(R.drawable.gif55);
            
            //前進到下一格,停在最後一格
            if(x<55)x++;
      
	        // A frame is shown, then x moves on. The 800 ms delay after x reaches 10 holds gif9.
	        // Timeline: gif0 shows at 100 ms and gif9 at 1000 ms. gif10 follows at 1800 ms, and
	        // gif55 at 6300 ms. After that the runnable reposts every 100 ms on gif55 until onDestroy.
	        if(x==10) handler.postDelayed(this,800);
	        else handler.postDelayed(this,100);
        }
    };
     
    @Override
    public void onCreate(Bundle icicle) {
    	//自訂Animation用
        super.onCreate(icicle);
        setContentView(R.layout.open);
        OA= findViewById(R.id.ImageView01);
        // Removing any pending copy first keeps a single frame loop running, so frames would not
        // advance twice as fast if this runnable were already queued.
        handler.removeCallbacks(OAnimation);
        handler.postDelayed(OAnimation,100);

        
        // This task is posted through its own Handler, not handler, so the removeCallbacks calls
        // in this class do not cancel it. It fires at 10000 ms, after the animation has stopped on
        // gif55 at 6300 ms, which leaves the last frame up for about 3.7 s.
        new Handler().postDelayed(new Runnable(){
        public void run() {
        //延遲後開啟Prefs並結束此畫面
         Intent mainIntent = new Intent(Open.this,Prefs.class);
         Open.this.startActivity(mainIntent);
         // finish removes the splash from the back stack, so pressing Back in Prefs does not
         // return here.
         Open.this.finish();
        }
        }, 10000);
    }        

    @Override
    protected void onDestroy() {
        // Without this the runnable would keep reposting itself every 100 ms after the activity is
        // gone, still holding a reference to OA.
        handler.removeCallbacks(OAnimation);
        super.onDestroy();
    }
    
}
