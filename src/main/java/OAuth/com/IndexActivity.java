/*
 * Runs the main menu, building its rows from one of two string arrays according to the user id
 * kept on the shared CommonData application object. onCreate wires views, the adapter, orientation
 * images and two handlers, in an order where initeui needs its views looked up first. A row click
 * first refills an empty token, then maps the list position to a screen, passes "menuindex" in a
 * Bundle and starts it with request code 0. The login rows, the on-screen back button and the
 * hardware Back key all reset the user id to "0" and start LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. The click handler re-reads the user id on every click, while the
 * adapter reads it once in onCreate.
 */
package OAuth.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main menu. It has two layouts: the anonymous one when getCurrentUserId is "" or "0", and the
 * full one otherwise. The same list position can open different screens in each.
 */
public class IndexActivity extends Activity {
	private ListView lvMenu;
	private ImageView ivWellcome;
	private Button btnBack;
	private ImageView bottom;
	/**
	 * Holds the progress dialog created by showdialog.
	 */
	private ProgressDialog m_Dialog = null;
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.index);
        
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        // The rows are fixed here from the user id at creation time; the click handler below
        // applies the same "" or "0" test on each click, so positions line up with the rows shown
        // only while the user id does not change in between.
        lvMenu.setAdapter(getMenuAdapter());
        
        btnBack = (Button)findViewById(R.id.btnBack);
        bottom = (ImageView)findViewById(R.id.bottom);
        ivWellcome = (ImageView)findViewById(R.id.ivWellcome);
        
    	// initeui dereferences bottom and ivWellcome, so it must come after the findViewById calls
    	// above.
    	initeui();

    	setTitle(getString(R.string.mainpage));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				CommonData commdata = (CommonData)getApplicationContext();
				// An empty token is refilled on the application object before any screen is
				// opened.
				if(commdata.getToken().equals("")){
					commdata.setToken();
				}
				Intent intent = new Intent();
				Bundle bundle  = new Bundle(); 
				// Copied into a final local so the secondary-menu listener in case 3 can still
				// read it after this method returns.
				final int menuindex = position; 
				if(commdata.getCurrentUserId().equals("") || commdata.getCurrentUserId().equals("0")){
					switch(position){
					case 0://问政首页
						{
							
							intent.setClass(IndexActivity.this, TopicListActivity.class);
							bundle.putInt("menuindex", position);  
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
						break;
					case 1://我要问政
						{
							intent.setClass(IndexActivity.this, AskGovActivity.class);
							bundle.putInt("menuindex", position);  
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
						break;
					case 2://组织查询
						{
							intent.setClass(IndexActivity.this, SearchActivity.class);
							// The anonymous org search sends 5, the same menuindex the full menu's
							// org search (case 5) sends, so SearchActivity receives one value
							// whichever layout is shown.
							bundle.putInt("menuindex", 5);
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
						break;
					case 3:// 用户登录
						{
							intent.setClass(IndexActivity.this, LoginActivity.class);
							// The user id is reset to "0" before login; CLEAR_TOP drops activities
							// above any existing LoginActivity, and finishing here takes the menu
							// off the stack.
							commdata.setUserId("0");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							IndexActivity.this.finish();
						}
						break;
					default:
					}
				}else{
					switch(position){
					case 0://问政首页
						{
							intent.setClass(IndexActivity.this, TopicListActivity.class);
							bundle.putInt("menuindex", position);  
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
						break;
					case 1://我要问政
						{
							intent.setClass(IndexActivity.this, AskGovActivity.class);
							bundle.putInt("menuindex", position);  
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
						break;
					case 2:// 信访首页
						{
							// Opens the same activity as case 0; only the menuindex extra (2 here)
							// tells TopicListActivity which list to show.
							intent.setClass(IndexActivity.this, TopicListActivity.class);
							bundle.putInt("menuindex", position);  
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
						break;
					case 3://我要回复
						{
							// 二级菜单
							final String[] itemStrings = getResources().getStringArray(R.array.iwillreplymenu);
							AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);   
							builder.setTitle("我要回复")   
							.setIcon(R.drawable.page_indicator_focused)   
							   
							.setSingleChoiceItems(itemStrings, -1,   
							        new DialogInterface.OnClickListener() {   
							       
							            public void onClick(DialogInterface dialog,   
							                    int which) {   
							            	switch(which){
											case 0://回复问政
												{
													// Reuses the intent and bundle captured from the
													// enclosing click; each list click creates fresh
													// ones, so earlier choices do not carry over.
													intent.setClass(IndexActivity.this, TopicListActivity.class);
													bundle.putInt("menuindex", menuindex);  
													bundle.putInt("secondmenuindex", which);//定位二级菜单
													intent.putExtras(bundle);
													startActivityForResult(intent,0);
													dialog.cancel();
												}
												break;
											case 1://回复留言
												{
													intent.setClass(IndexActivity.this,TopicListActivity.class);
													bundle.putInt("menuindex", menuindex);
													bundle.putInt("secondmenuindex", which);//定位二级菜单												
													intent.putExtras(bundle);
													startActivityForResult(intent,0);
													dialog.cancel();
												}
												break;
											case 2: dialog.cancel();break;
												default:
										}
							            }   
							        }).create().show();   
							  
							        builder.setCancelable(true);  
							        
						}
						break;
					case 4: //聚才提案
						{
							intent.setClass(IndexActivity.this, TopicListActivity.class);
							bundle.putInt("menuindex", position);  
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
						break;
					case 5: //组织查询
						{	
							
							intent.setClass(IndexActivity.this, SearchActivity.class);
							bundle.putInt("menuindex", position);  
							intent.putExtras(bundle);
							startActivityForResult(intent,0);
						}
						break;
					case 6: //用户登录
						{
							intent.setClass(IndexActivity.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							commdata.setUserId("0");
							startActivity(intent);
							IndexActivity.this.finish();
						}
						break;
					default:
						break;
				}
				}
			}
		});
        
        btnBack.setOnClickListener(new View.OnClickListener(){

			// Acts like the login rows, but this activity is not finished, so it stays below
			// LoginActivity unless CLEAR_TOP removes it.
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				((CommonData)getApplicationContext()).setUserId("0");
			}
        	
        });
	}
	
	/**
	 * Each row is a map with the single key "MenuName", bound to tvMenuName. The anonymous array
	 * replaces the full one when getCurrentUserId is "" or "0".
	 */
	private SimpleAdapter getMenuAdapter(){
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

		Resources res = getResources();
		String[] menulist;
		// The full menu is loaded by default and replaced by the anonymous array when the user id
		// is "" or "0".
		menulist = res.getStringArray(R.array.menu);
		CommonData commdata = (CommonData)getApplicationContext();
		if(commdata.getCurrentUserId().equals("") || commdata.getCurrentUserId().equals("0")){
			menulist = res.getStringArray(R.array.nimingmenu);
		}
		
		for(int i = 0; i < menulist.length; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("MenuName", menulist[i]);
			items.add(map);
		}
		
		// Each row inflates R.layout.menu with the map's "MenuName" value written into tvMenuName.
		return new SimpleAdapter(this, items, R.layout.menu,
				new String[] { "MenuName" },
				new int[] { R.id.tvMenuName });
	}
	
	private void showdialog(){
    	// The final true makes the dialog indeterminate, a spinner with no progress value.
    	m_Dialog = ProgressDialog.show(IndexActivity.this,
    			getString(R.string.datadowntitle),
    			getString(R.string.datadowncontent),true);
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
	//Back键Button
    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		((CommonData)getApplicationContext()).setUserId("0");
    	return true;
    }
	// Any other key gets the platform's default handling.
	return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       // Re-picks the bottom and welcome images for the new orientation on the existing views.
       initeui();
    }
	private void initeui(){
		Resources res = getResources();
        Drawable bottomv = res.getDrawable(R.drawable.bottom);//底部
        Drawable bottomh = res.getDrawable(R.drawable.bottomh);//底部
        Drawable wellcomev = res.getDrawable(R.drawable.topwellcomev);//欢迎词
        Drawable wellcomeh = res.getDrawable(R.drawable.topwellcome);//欢迎词
        // If the orientation is neither landscape nor portrait, both images are left unchanged.
        if(this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE )//当前是横屏
        {   
        	bottom.setBackgroundDrawable(bottomh);
        	ivWellcome.setImageDrawable(wellcomeh);
        }
        else if(this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT )//当前是竖屏
        {
        	bottom.setBackgroundDrawable(bottomv);
        	ivWellcome.setImageDrawable(wellcomev);
        }  
	}
}
