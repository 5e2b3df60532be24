/*
 * Search screen that reads an int "menuindex" from the launching Intent's extras and, on search,
 * forwards it with the typed text as "searchkey" to TopicListActivity. The back button finishes
 * the screen and the main page button opens IndexActivity. initeui swaps the bottom bar and
 * welcome images between portrait and landscape drawables; it runs at creation and again on each
 * configuration change delivered to this activity.
 */
package OAuth.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

public class SearchActivity extends Activity{

	private Button btnSearch;
	private Button btnBack;
	private Button btnMainPage;
	private EditText etSearchKey;
	private ImageView ivWellcome;
	private ImageView bottom;
	private ProgressDialog m_Dialog = null;
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,  
		        	WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		this.setTitle(getString(R.string.searchtitle));
		Intent intent=getIntent();
		// Declared final so the search listener can capture it; getExtras() must return a bundle
		// holding this key.
		final int menuindex = intent.getExtras().getInt("menuindex");
		etSearchKey = (EditText) findViewById(R.id.etSearchKey);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnMainPage = (Button) findViewById(R.id.btnMainPage);
		bottom=(ImageView) findViewById(R.id.bottom);
		ivWellcome=(ImageView) findViewById(R.id.ivWellcome);
		
		initeui();
		
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(SearchActivity.this,TopicListActivity.class);
				bundle.putInt("menuindex", menuindex);
				bundle.putString("searchkey", etSearchKey.getText().toString());
				intent.putExtras(bundle);
				// Request code 0 is used here and for the main page launch as well.
				startActivityForResult(intent, 0);
			}
			
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});

		btnMainPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(SearchActivity.this,IndexActivity.class);
				startActivityForResult(intent, 0);
			}
			
		});
	}
	
	/**
	 * Shows an indeterminate progress dialog and keeps it in m_Dialog so it can be dismissed
	 * later.
	 */
	private void showdialog() {
		m_Dialog = ProgressDialog.show(
				SearchActivity.this,
				getString(R.string.datadowntitle),
				getString(R.string.datadowncontent), true);
	}
	/**
	 * The system calls this only when the activity declares it handles the change; the views then
	 * survive, so initeui re-applies the images for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)  
	   {  
		super.onConfigurationChanged(newConfig);  
		initeui();
	   }  
	
	private void initeui()
	{
		Resources resources = getResources();  
		Drawable mainportrait = resources.getDrawable(R.drawable.logotwov);
		Drawable mainlandscape = resources.getDrawable(R.drawable.logotwoh);
		Drawable bottomportrait = resources.getDrawable(R.drawable.bottom);
		Drawable bottomlandscape = resources.getDrawable(R.drawable.bottomh);
		Drawable wellcomeportrait = resources.getDrawable(R.drawable.topwellcomev);
		Drawable wellcomelandscape = resources.getDrawable(R.drawable.topwellcome);
		// Orientations other than landscape or portrait match neither branch and keep the
		// previously set images.
		if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE)
		{
			bottom.setBackgroundDrawable(bottomlandscape);
			ivWellcome.setImageDrawable(wellcomelandscape);
		}
		else if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT)
		{
			bottom.setBackgroundDrawable(bottomportrait);
			ivWellcome.setImageDrawable(wellcomeportrait);
		}
	}
}
