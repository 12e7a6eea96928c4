/*
 * Start screen that picks a layout from the display width and then checks Wi-Fi on every resume.
 * On a network whose SSID ends in TX, it starts GlBufferActivity in mode GlBufferMode0 after 3
 * seconds. Otherwise it shows a non-cancelable dialog that offers Wi-Fi settings or exit. The
 * connect button starts the same activity at once, and the information button shows version
 * details; both cancel any pending timer first. The shared timer field lets a new resume or a
 * button press replace or stop the delayed launch.
 */
package tx.TXplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class WelcomeActivity extends Activity implements View.OnClickListener
{
	
	protected static final String TAG = "WelcomeAct";
	protected static final String version = "2.3.2";
	protected static final String date = "2019-02-24";
	Button btConnect,btInformation;
	/**
	 * Holds the pending delayed launch. It is replaced on each TX check and cancelled by the
	 * buttons and by its own task.
	 */
	Timer timer = null;
	
	/**
	 * Adding 0.5 before truncation rounds positive results to the nearest int; for example, 10 dp
	 * at density 2.0 gives 20.5, which becomes 20.
	 */
	public static int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }
	
	/**
	 * Same rounding in the other direction; for example, 25 px at density 1.5 gives 16.67 + 0.5 =
	 * 17.17, which becomes 17.
	 */
	public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    } 
	
	public int getMachType()
	{		
	    DisplayMetrics dm = new DisplayMetrics(); 	    
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width=dm.widthPixels;  
	    int height=dm.heightPixels;  
	    float density = dm.density;  
	    int densityDpi = dm.densityDpi; 
	    Log.e("Display:width",String.valueOf(width));
	    Log.e("Display:height",String.valueOf(height));
	    Log.e("Display:density",String.valueOf(density));
	    Log.e("Display:densityDpi",String.valueOf(densityDpi));
        
	    int mainType=0;
	    
	    // Each threshold is 90% of a nominal width (2560, 1920, 1280, 960, 800), so slightly
	    // narrower reported widths still match. For example, 1200 px is at least 1152 and gives
	    // type 3.
	    if(width>=2304) //2560*1440
	    {
	    	mainType = 5;
	    }
	    else if(width>=1728) //1920*1080
	    {
	    	mainType = 4;
	    }
	    else if(width>=1152) //1280*720
	    {
	    	mainType = 3;
	    }
	    else if(width>=864) // 960*540
	    {
	    	mainType = 2;
	    }
	    else if(width>=720) // 800*480
	    {
	    	mainType = 1;
	    }
	    else 
	    {
	    	mainType = 0;
	    }
	    
	   return mainType;
	}
	
	public boolean isWifiConnected(Context context)
	{
		boolean ret = true;
				
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiNetworkInfo.isConnected())
		{
			// On any connected Wi-Fi network the method returns true. A TX network schedules the
			// launch, and any other network shows the settings dialog. Only the not-connected
			// branch returns false.
			if(isWifiTx(this)==true)
			{
				System.out.println("WiFi SSID TX");
				// Cancelling the previous timer keeps repeated resumes from stacking several
				// delayed launches.
				if(timer!=null)
				{
					timer.cancel();
				}
				timer = new Timer();//创建一个timer对象
				// The task runs on the Timer's own thread 3 seconds later. It cancels the timer so
				// that thread ends, starts GlBufferActivity and finishes this activity.
				timer.schedule(new TimerTask() {//在timer对象的schedule方法中创建一个TimerTask匿名内部类
				@Override
				public void run() {//重写TimerTask中的run方法，此处是具体要执行的任务
					System.out.println("Time's up!");
					timer.cancel();
		            Log.e("Wellcome", "Goto GlBuffer");
			        Intent i=new Intent(WelcomeActivity.this,GlBufferActivity.class);
			        i.putExtra("GlBufferMode","GlBufferMode0");
			        startActivity(i);
			        finish();
					}
				},3000);//延迟3秒执行定时器中的任务
			}
			else
			{
				System.out.println("WiFi SSID not TX");

				// 创建AlertDialog.Builder对象
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		
	    		builder.setCancelable(false);
	    		builder.setTitle(R.string.app_name);
	    		builder.setMessage(R.string.wifi_incorrect);
	    		builder.setPositiveButton(R.string.wifi_setting, new DialogInterface.OnClickListener()  
				{  
				    @Override  
				    public void onClick(DialogInterface dialog, int which)  
				    {  
				    	Log.e(TAG,"goto wifi setting");
				    	// The button closes the dialog, and on return from settings onResume runs
				    	// the whole check again.
				    	startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				    }  
				});	

	   		    builder.setNegativeButton(R.string.wifi_cancel, new DialogInterface.OnClickListener()  
	            {  
	                @Override  
	                public void onClick(DialogInterface dialog, int which)  
	                {  
				    	Log.e(TAG, "exit application");
				    	finish();	  
	                }  
	            });
	    		
	               	    		
	    		// 调用show()方法显示确认对话框.
	    		builder.create().show();
			}
		}
		else
		{
			// 创建AlertDialog.Builder对象
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		
    		builder.setCancelable(false);
    		builder.setTitle(R.string.app_name);
    		builder.setMessage(R.string.wifi_message);			    		
    		builder.setPositiveButton(R.string.wifi_setting, new DialogInterface.OnClickListener()  
			{  
			    @Override  
			    public void onClick(DialogInterface dialog, int which)  
			    {  
			    	Log.e(TAG,"goto wifi setting");
			    	startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			    }  
			});	

   		    builder.setNegativeButton(R.string.wifi_cancel, new DialogInterface.OnClickListener()  
            {  
                @Override  
                public void onClick(DialogInterface dialog, int which)  
                {  
			    	Log.e(TAG, "exit application");
			    	finish();	  
                }  
            });
    		
               	    		
    		// 调用show()方法显示确认对话框.
    		builder.create().show();
    		
    		ret = false;
		}
		
		return ret;
	}

	public static boolean isWifiTx(Context context)
	{
	    boolean ret = false;
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    // Returns false when Wi-Fi is not enabled or no connection info is available.
	    if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
	    {
	    	WifiInfo info = wifiMgr.getConnectionInfo();
	        if (info != null)
	        {
                System.out.println("WiFi SSID is: " + info.getSSID());
	            // getSSID usually wraps the name in double quotes, so both the bare and the quoted
	            // ending are accepted; for example, "CarTX" with its quotes matches the second
	            // test.
	            if(info.getSSID().endsWith("TX") || info.getSSID().endsWith("TX\""))
	            {
	            	ret = true;
	            }
	        }
	    }
	    return ret;
	}

	
	protected void onResume()
	{
	    super.onResume();
	    
	    // Runs on every resume, including the return from Wi-Fi settings, so the launch or the
	    // dialog is decided afresh each time.
	    isWifiConnected(this);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
        // Types 0 and 1 both fall through to the default 800 layout.
        switch(getMachType())
        {
            case 2: //960*540
			 {
	        	setContentView(R.layout.main960);
	            break;
	         }
		     case 3: //1280*720
		     {
		    	setContentView(R.layout.main1280);
		        break;
		     }
		     case 4: //1920*1080
		     {
		    	setContentView(R.layout.main1920);
		        break;
		     }
		     case 5: //2560*1440
             {
		    	setContentView(R.layout.main2560);
		        break;
             }
		     default: // 800*480
		     {
		    	setContentView(R.layout.main800);
                break;
		     }
        }
		
		// Every layout chosen above must contain both button ids, because the results are used
		// without a null check.
		btConnect = findViewById(R.id.btconnect);
		btInformation = findViewById(R.id.btinformation);
		
		btConnect.setOnClickListener(this);
		btInformation.setOnClickListener(this);
		
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret;
		
		// The D-pad keys show the version information.
		if ((keyCode==KeyEvent.KEYCODE_DPAD_UP || keyCode==KeyEvent.KEYCODE_DPAD_DOWN || keyCode==KeyEvent.KEYCODE_DPAD_LEFT ||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) && event.getAction()==KeyEvent.ACTION_DOWN)
		{
            new AlertDialog.Builder(this)
			.setTitle("Version Information")
			.setIcon(R.drawable.infor)
			.setMessage("TXplayer\nVersion "+version+" ("+date+")\nCopyright © 2010-2017\nAll Rights Reserved")
			.setNegativeButton("OK", null)
			.show();
			
			ret = true;
		}
		else
		{
			// Any other key kills the process at once, so Back leaves the app without the normal
			// finish path.
			android.os.Process.killProcess(android.os.Process.myPid());
			ret = true;
		}
		return ret;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.btconnect:
			{
					// The pending delayed launch is cancelled first, so GlBufferActivity is not
					// started twice.
					if(timer!=null)
					{
						timer.cancel();
					}
					Intent connect=new Intent(WelcomeActivity.this,GlBufferActivity.class);
					connect.putExtra("GlBufferMode","GlBufferMode0");
					startActivity(connect);
					finish();
					Log.e("Wellcome", "Goto GlBuffer");
				break;
			}

			case R.id.btinformation:
			{
				// The pending auto-launch is cancelled here too, so opening the version dialog
				// stops the 3-second start until a later resume schedules it again.
				if(timer!=null)
				{
					timer.cancel();
				}
				new AlertDialog.Builder(this)
				.setTitle("Version Information")
				.setIcon(R.drawable.infor)
				.setMessage("TXplayer\nVersion "+version+" ("+date+")\nCopyright © 2010-2017\nAll Rights Reserved")
				.setNegativeButton("OK", null)
				.show();
				break;
			}
		}
	}
}
