/*
 * Full-screen landscape screen that opens the GlBufferView decoder on a background thread,
 * choosing the open arguments from the mode in the launching intent, and then polls its status
 * once a second. Fifteen seconds after creation a delayed check shows an exit dialog if bit 0 of
 * Status() is still clear, and it also sets monitor_started. From then on the polling thread posts
 * to stopHandler once AV_run() reports false, and onStop closes the view and ends the process. The
 * floating button and the menu key change scr_dup, which is sent with Configure(0, …). Touches can
 * be packed into touchCmd and passed to TouchEvent.
 */
package tx.TXplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.PrintWriter;

@SuppressLint("NewApi")
public class GlBufferActivity extends Activity implements View.OnClickListener
{
	protected static final String TAG = "GLBUFEX";	
	
	GlBufferView gv;
	
	Button mFloatView;
	
	private long backTime = 0;
	
	/**
	 * Reused buffer for touch packets. Bytes 0–3 hold the screen width and height as big-endian
	 * 16-bit values, byte 4 the masked action, 5 the pointer index and 6 the pointer count. Each
	 * pointer then takes 5 bytes, starting at byte 7.
	 */
	byte touchCmd[] = new byte[128];
	
	String version = "";
	
	
	/**
	 * Written by the timeout runnable on the UI thread and cleared by the polling thread, hence
	 * volatile. It is non-null only while the timeout dialog may still need dismissing.
	 */
	volatile AlertDialog dialog = null;
	/**
	 * Static, so the value chosen in onCreate is shared by every instance. The worker thread, the
	 * float-button wiring and the touch corner check all read it.
	 */
	static private int iGlBufferMode = 0;
	
	DisplayMetrics dm = new DisplayMetrics();
	int scr_width = 0;
	int scr_height = 0;
	int scr_dup = 0;
	int mirrorTouch = 0;
	int codec_fps = 30;	
	/**
	 * monitor_started gates the AV_run() check and is set only by the 15-second runnable.
	 * decoder_started keeps the polling loop alive and gates touch forwarding. Both are written
	 * from two threads, hence volatile.
	 */
	volatile boolean monitor_started = false;
	volatile boolean decoder_started = false;
    boolean recording = false;
	
	private int SCREEN_DUPLICATE_NONE = 0 ;
	private int SCREEN_DUPLICATE_MIN = 1 ;
	private int SCREEN_DUPLICATE_MAX = 7 ;
    
	private static PrintWriter out = null;
	
	Context mContext = this;

	public boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		
		setContentView(R.layout.mainscreen);
		
		gv = findViewById(R.id.glbuffer_view);
		// Called before the worker thread is started, so every later call on the view comes after
		// it.
		gv.Build(this);
    
        mFloatView = findViewById(R.id.float_id);
    
        // Metrics are read once here, so touch packets always report the size measured at
        // creation.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    
        scr_width = dm.widthPixels;
        scr_height = dm.heightPixels;
        
        // Any mode string other than the two below, including a missing one, selects mode 0.
        // WelcomeActivity in this program always passes GlBufferMode0.
        String modeName = getIntent().getExtras().getString("GlBufferMode");
        if("GlBufferMode1".equals(modeName))
        {
        	iGlBufferMode = 1; //fix decode mode
        }
        else if("GlBufferMode2".equals(modeName))
        {
        	iGlBufferMode = 2; //opus decode
        }
        else
        {
        	iGlBufferMode = 0; //auto switch decode mode
        }
        
        Log.e(TAG, "===== onCreate() modeName:" + modeName + ",mode:"+iGlBufferMode);  
        
        Log.e(TAG, "===== onCreate() Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);  
        // API 12–18 get plain fullscreen with hidden navigation. API 19 and up add
        // IMMERSIVE_STICKY, so the bars hide again after a swipe reveals them.
        if(Build.VERSION.SDK_INT>11 && Build.VERSION.SDK_INT<19)
        {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);   
        }
        else if(Build.VERSION.SDK_INT>=19)
        {
	        View decorView =getWindow().getDecorView();
	        int uiOptions =View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	        decorView.setSystemUiVisibility(uiOptions);
        }
        
		// The decoder is opened and configured off the UI thread, and then this loop runs until
		// decoder_started is cleared.
		new Thread() {

			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
				showToastFromBackground("Open decoder\nVersion:"+gv.version(), Toast.LENGTH_LONG);
				// Each mode has its own first Open argument; the second argument is 1 in all
				// three.
				if(iGlBufferMode==0)
				{
					gv.Open(23, 1);
				}
				else if(iGlBufferMode==1)
				{
					gv.Open(3, 1);
				}
				else if(iGlBufferMode==2)
				{					
					gv.Open(71, 1);
				}
				// Configure runs after Open, first with the current duplicate setting and then
				// with the mode.
				gv.Configure(0, scr_dup); //screen duplicate
				gv.Configure(3, iGlBufferMode); //set buffer mode
				
				//finish check and set monitor start status
				decoder_started = true;
				while (decoder_started) {
					try {
						// One-second poll. An interrupt is only printed and the loop goes on.
						Thread.sleep(1000);
													
						//dismiss pairing timeout dialog
						if( dialog != null && (gv.Status()&1)==1)
						{
							dialog.dismiss();
							dialog = null;
						}

						if (monitor_started) {
							//check status
							if (gv.AV_run() == false) {
							
								Log.i(TAG, "Stop app run");
							
								decoder_started = false;
								monitor_started = false;
							
								stopHandler.sendEmptyMessage(0);
							}
						}
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}
		}.start();
		
		//用户设置15秒内没有连接好的时的配置对话框
        final Handler handler = new Handler();
        // Runs once, 15 s after onCreate. It shows the timeout dialog only if the pairing bit is
        // clear, but sets monitor_started either way. So the AV_run() stop check never starts
        // before this point.
        Runnable runnable = new Runnable(){
            public void run() {
            	Log.e(TAG,"设置15秒配对超时!gv.Status():"+gv.Status());
				if ((gv.Status()&1)==0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.timeout_title);
					builder.setMessage(R.string.timeout_connect);
					
					builder.setPositiveButton(R.string.timeout_exit, new DialogInterface.OnClickListener()  
					{  
					    @Override  
					    public void onClick(DialogInterface dialog, int which)  
					    {  
					    	Log.e(TAG, "exit application");
					    	finish();
					    }  
					});	
					
					// Stored in the shared field so the worker thread can dismiss the dialog if
					// pairing succeeds later.
					dialog = builder.show();
				}
				
                monitor_started = true;
            }
        };
		
        handler.postDelayed(runnable, 15000); //delay 15 sec
		
        // The floating button gets listeners only in modes 0 and 1; in mode 2 it has none.
        if(iGlBufferMode==0 || iGlBufferMode==1)
        {	
	        mFloatView.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                // Each click steps through 0, 1, …, 7 and then back to 0; for example, at 7
	                // the next click gives 0.
	                if(scr_dup < SCREEN_DUPLICATE_MAX)
	                {
	                  scr_dup ++;
	                }
	                else
	                {
	                  scr_dup = SCREEN_DUPLICATE_NONE;
	                }
	                gv.Configure(0, scr_dup);
	            }
	        });
	    
	        mFloatView.setOnLongClickListener(new View.OnLongClickListener() {
	            public boolean onLongClick(View v) {
	                // A long click hides the button. A touch-down in the top-left corner shows it
	                // again (see onTouchEvent).
	                mFloatView.setVisibility(View.INVISIBLE);
	                return true;
	            }
	        });
        }

    }
    
    @Override
	public void onClick(View view) {
	}
    
    /* 添加按键监听*/
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
    	boolean ret;
    	// Back opens a non-cancelable confirmation dialog. Returning true stops the default back
    	// handling, which would otherwise finish the activity at once.
    	if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN)
		{    			
            Log.e(TAG, "BACK KEY pressed");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.exit_ask);
            builder.setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener()
            {  
               @Override  
               public void onClick(DialogInterface dialog, int which)  
               {  
                 Log.e(TAG, "exit application");
                 finish();
               }  
            });

   		    builder.setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener()
            {  
                @Override  
                public void onClick(DialogInterface dialog, int which)  
                {  
                  dialog.dismiss();  
                }  
            });

			builder.create().show();
            
			ret = true;
		}
		else if(keyCode==KeyEvent.KEYCODE_MENU && event.getAction()==KeyEvent.ACTION_DOWN)
		{
			// The value is incremented and wraps when it reaches SCREEN_DUPLICATE_MAX, so the menu
			// key cycles through 0..6; for example, 6 goes to 7 and becomes 0.
			scr_dup++;
			if(scr_dup==SCREEN_DUPLICATE_MAX)
			{
			    scr_dup = SCREEN_DUPLICATE_NONE;
			}
			
			gv.Configure(0, scr_dup);
            int conStatus = gv.Status();

            // bit 0: paired, bit 2: decoder started
            if( (conStatus&1)==0 )
            {
               int local_ip_addr = gv.getLocalIpAddress();
               String message = "Auto pairing ("+String.valueOf(local_ip_addr&0xff)+"."+
                                                 String.valueOf(local_ip_addr>>8&0xff)+"."+
                                                 String.valueOf(local_ip_addr>>16&0xff)+"."+
                                                 String.valueOf(local_ip_addr>>24&0xff) +")";
               showToastFromBackground(message, Toast.LENGTH_SHORT);
   		    }
		    else
		    {
 		    	// The hint appears only when the device is paired but bit 2 is clear. With both
 		    	// bits set, no toast is shown.
 		    	if( (conStatus&4)==0)
		        {
				    showToastFromBackground("Decoder to be start (waiting first frame)", Toast.LENGTH_SHORT);
                }
			}
			
			ret = true;    			
		}
		else
		{
			// Any other key goes to the default handling.
			ret = super.onKeyDown(keyCode, event); 
		}
        return ret;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
	    int action = ev.getAction();
	    
	    // Index of the pointer that changed, taken from the action bits; it matters for
	    // POINTER_DOWN and POINTER_UP.
	    int pi = (action&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	    int pc = ev.getPointerCount();
	    
	    // Forwarding needs mirrorTouch equal to 1 and a configured decoder. Otherwise only the
	    // corner check below runs.
	    if(mirrorTouch==1 && decoder_started)		    
	    {
		    switch (action&MotionEvent.ACTION_MASK)
		    {        
		        case MotionEvent.ACTION_DOWN:
		        case MotionEvent.ACTION_POINTER_DOWN:
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_POINTER_UP:
		        case MotionEvent.ACTION_MOVE:
		        {
		        	// Sizes are written high byte first; for example, a width of 1920 gives 0x07,
		        	// 0x80.
		        	touchCmd[0] = (byte)(scr_width>>8);
		        	touchCmd[1] = (byte)(scr_width);
		        	touchCmd[2] = (byte)(scr_height>>8);
		        	touchCmd[3] = (byte)(scr_height);
		        	
		        	touchCmd[4] = (byte)(action&MotionEvent.ACTION_MASK);
		        	touchCmd[5] = (byte)pi; 
		        	touchCmd[6] = (byte)pc; 	
		        	
		        	// Pointer i fills bytes 7+5i to 11+5i: id, x high, x low, y high, y low.
		        	// Coordinates are truncated to int first. Two pointers, for example, fill
		        	// bytes 7–16.
		        	for(int i=0;i<pc;i++)
		        	{
		        		int id = ev.getPointerId(i);
				        int x_int = (int)ev.getX(i);
				        int y_int = (int)ev.getY(i);		        		
					        		
		        		touchCmd[i*5+7] = (byte)id;
		        		touchCmd[i*5+8] = (byte)(x_int>>8);
		        		touchCmd[i*5+9] = (byte)(x_int);
		        		touchCmd[i*5+10] = (byte)(y_int>>8);
		        		touchCmd[i*5+11] = (byte)(y_int);
		        	}
		        	// The buffer is passed with length 64, whatever the pointer count.
		        	gv.TouchEvent(touchCmd, 64);
		            break;
		        }
		    }
		    
	    }
	    
	    switch (action&MotionEvent.ACTION_MASK)
	    {        
	        case MotionEvent.ACTION_DOWN:
		    {
			    // A down inside the 100×100 pixel top-left corner re-shows the floating button, in
			    // modes 0 and 1 only.
			    if(ev.getX(0)<100 && ev.getY(0) < 100 && (iGlBufferMode==0 || iGlBufferMode==1))		        
			    {
			    	mFloatView.setVisibility(View.VISIBLE);
			    }
			    break;
			}
	    }
    	
        // Always true, so the activity keeps every touch sequence.
        return true;
    }
	
	public void showToastFromBackground(final String message, final int period)
	{
	    runOnUiThread(new Runnable()
	    {
	        public void run()
	        {
	        	// LENGTH_LONG selects a long toast and any other value a short one. runOnUiThread
	        	// lets background threads call this.
	        	if(period==Toast.LENGTH_LONG)
	        	{
	        		Toast.makeText(GlBufferActivity.this, message, Toast.LENGTH_LONG).show();
	        	}
	        	else
	        	{
	        		Toast.makeText(GlBufferActivity.this, message, Toast.LENGTH_SHORT).show();
	        	}
	        }
	    });
	}

	@Override
	protected void onStart()
    {
	    super.onStart();
	    
    }
    
	@Override
	protected void onStop()
    {
	    super.onStop();
		
		Log.i(TAG, "Closing decoder...");
		
	    // The view is closed, the activity finished and the whole process ended with
	    // System.exit(0). Any stop, including going to the background, therefore terminates the
	    // app. stopHandler also calls this method directly.
	    gv.Close();
	    
	    Log.i(TAG, "Decoder closed");
	    finish();
		System.exit(0); 
    }
	
	//get stop event for stop decoder
    private Handler stopHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The handler is created while the activity is constructed on the UI thread, so
			// messages from the worker run onStop there. Only what == 0 does anything.
			Log.d(TAG, "stopHandler msg.what= " + msg.what);
			switch(msg.what)
			{
			case 0: // Stop
				onStop();
				break;
				
			default:
				break;
			}
		}
	};
	
}
