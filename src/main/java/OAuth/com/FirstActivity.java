/*
 * Shows a splash screen whose background image matches the current orientation, then checks the
 * network. With no connection, it shows an alert whose button closes this activity. Otherwise
 * FirstDownloadDataTask asks the shared CommonData application object to fill in its token on a
 * worker thread, waits, and reads the token back. Back on the UI thread, a token of "0" or ""
 * brings up an alert that ends the process, and any other token opens LoginActivity and finishes
 * the splash. onConfigurationChanged reuses lltotalpage, so that field must already be set by
 * onCreate.
 */
package OAuth.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class FirstActivity extends Activity{

	private ProgressBar pbarLogin;
	
	/**
	 * Root layout whose background is swapped between the landscape and portrait splash images;
	 * set in onCreate and reused by onConfigurationChanged and viewInited.
	 */
	private LinearLayout lltotalpage;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		// requestWindowFeature must run before setContentView, because Android throws once content
		// has been added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.first);

        pbarLogin = (ProgressBar)findViewById(R.id.pbarLogin);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        Log.i("width", Integer.toString( dm.widthPixels) );
        Log.i("Height", Integer.toString( dm.heightPixels) );
        
        lltotalpage = (LinearLayout)findViewById(R.id.lltotalpage);
        Resources res = getResources();
        Drawable loadpageh = res.getDrawable(R.drawable.loadpageh);
        Drawable loadpagev = res.getDrawable(R.drawable.loadpage);
        
        
        // If the orientation is neither landscape nor portrait, neither branch runs and the layout
        // keeps the background from its XML.
        if(this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE )//当前是横屏
        {
        	lltotalpage.setBackgroundDrawable(loadpageh);
             
        }
        else if(this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT )//当前是竖屏
        {
        	lltotalpage.setBackgroundDrawable(loadpagev);
        }     
        // Runs last so that the alert or the task starts only after the views and background are
        // in place.
        connect();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       Resources res = getResources();
       Drawable loadpageh = res.getDrawable(R.drawable.loadpageh);
       Drawable loadpagev = res.getDrawable(R.drawable.loadpage);
       
       if(this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE )//当前是横屏
       {
       	lltotalpage.setBackgroundDrawable(loadpageh);
            
       }
       else if(this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT )//当前是竖屏
       {
       	lltotalpage.setBackgroundDrawable(loadpagev);
       }  
    }
    /**
     * Derives the title bar height as content top minus status bar height and logs all three; for
     * example rect.top 38 and contentViewTop 38 give titleBarHeight 0.
     */
    private void viewInited() {
	    Rect rect = new Rect();
	    Window window = this.getWindow();
	    	// 获取application中程序显示区域
	    lltotalpage.getWindowVisibleDisplayFrame(rect);	// getWindowVisibleDisplayFrame：获得构成视图的窗口占用的区域，包括装饰元素
	    
	    
	    int statusBarHeight = rect.top;//获取status bar height
	  
	    int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
	  
	    int titleBarHeight = contentViewTop - statusBarHeight;
	   
	   
	    android.util.Log.v("test", "=-init-= statusBarHeight=" + statusBarHeight 
	            + " contentViewTop=" + contentViewTop + " titleBarHeight=" + titleBarHeight);
	}
    
    private void connect(){
    	// Without a connection no task is started; the only way on is the alert's button, which
    	// finishes the splash.
    	if(!CommonData.IsConnected(FirstActivity.this)){
			new AlertDialog.Builder(FirstActivity.this)
			.setMessage("请检查网络是否正常！")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
					FirstActivity.this.finish();
				}
			})
			.show();
		}else{
			// A new task per call, since an AsyncTask can be executed only once.
			FirstDownloadDataTask task = new FirstDownloadDataTask(FirstActivity.this);
			task.execute();
		}
	
    }
    
  //下载数据处理对象 AsyncTask<传入的参数类型,间隔类型,返回类型>
    class FirstDownloadDataTask extends AsyncTask<String, Integer, String>{
    	ProgressDialog  pdialog;
    	public FirstDownloadDataTask(Context context){
    	}


		/**
		 * Runs on a worker thread. The token returned here decides the next screen in
		 * onPostExecute; the 5000 ms sleep holds the splash screen for five seconds after the token
		 * arrives.
		 */
		protected String doInBackground(String... params) {
			CommonData commdata = (CommonData)FirstActivity.this.getApplication();
			// The token is stored on the Application object, so later screens such as
			// IndexActivity read the same value.
			commdata.setToken();
			try {
	            //休眠5 秒鐘
	            Thread.sleep(5000);
			} catch (InterruptedException e) {
				// An interrupt only cuts the wait short; the token is still read and returned.
				e.printStackTrace();
			}
			return commdata.getToken();
		
			
		}
		
		
		protected void onProgressUpdate(Integer... values) {
			System.out.println(""+values[0]);
		}

		protected void onPreExecute() {
			
		}
		
		/**
		 * Runs on the UI thread, once the token and the wait in doInBackground are done.
		 */
		protected void onPostExecute(final String result) {
					// Both "0" and the empty string count as failure; for example getToken
					// returning "0" shows the alert, and its button calls System.exit(0), ending
					// the whole process rather than just this activity.
					if(result.equals("0") || result.equals("")){
						new AlertDialog.Builder(FirstActivity.this)
						.setMessage("未能链接服务器，请重试！")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {	
							public void onClick(DialogInterface dialog, int which) {
								System.exit(0);
							}
						})
						.show();
					}else{
						
						Intent intent = new Intent();
						intent.setClass(FirstActivity.this, LoginActivity.class);
						startActivity(intent);
						// Finishing after startActivity keeps the splash off the back stack, so
						// Back from the login screen does not reopen it.
						FirstActivity.this.finish();
					}
		}
		protected void onCancelled() {
			super.onCancelled();
		}
    }
}
