/*
 * Runs the login screen. A button click checks that both fields are filled and calls connect(),
 * which checks the network and starts a LoginTask. The task posts the credentials through
 * UserLogin on a worker thread, then opens IndexActivity on success or shows an error dialog. The
 * username and password fields carry the typed values into the task, and isloginsuccess carries
 * the result back to the UI thread. The shared CommonData application object holds the token and,
 * after each reply, the returned user id, screen name and name. initeui picks portrait or
 * landscape images at creation and on configuration changes.
 */
package OAuth.com;

import QualaTix.com.DomToXml;

import OAuthDAL.com.DBAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

public class LoginActivity extends Activity {

	private EditText etUserName;
	private EditText etPassword;
	private Button btnLogin;
	private ProgressBar pbarLogin;
	private Button btnBack;
	private Button btnAskGov;
	private Button btnView;
	private RelativeLayout llHead;
	private ImageView ivLogo;
	private ImageView bottom;
	private ImageView ivWellcome;
	private ProgressDialog m_Dialog = null;
	private Handler handler = new Handler();
	/**
	 * Written by LoginTask.doInBackground and read in its onPostExecute. It stays false until the
	 * first attempt finishes.
	 */
	private boolean isloginsuccess = false;

	/**
	 * Copied from the text fields on each login click, before connect(), so the background task
	 * reads the values typed at that moment.
	 */
	private String username = "";
	private String password = "";

	private AutoCompleteTextView AetUserName;
	private Spinner sUserName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//解除锁屏并保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to run before setContentView, because the framework rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// No Title
		setContentView(R.layout.login);
		//始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//Views
		btnLogin = (Button) findViewById(R.id.btnLogin);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		pbarLogin = (ProgressBar) findViewById(R.id.pbarLogin);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAskGov = (Button) findViewById(R.id.btnAskGov);
		btnView = (Button) findViewById(R.id.btnView);
		llHead = (RelativeLayout) findViewById(R.id.llHead);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		bottom = (ImageView) findViewById(R.id.bottom);
		ivWellcome = (ImageView) findViewById(R.id.ivWellcome);

		//Initial Layout
		initeui();

		//Set Title
		this.setTitle(getString(R.string.loginpage));	

		//Button Login Click
		btnLogin.setOnClickListener(new Button.OnClickListener() {

			// Only non-empty input reaches the network. If either field is the empty string, a
			// dialog is shown instead of calling connect().
			public void onClick(View v) {

				// send Login Url and Get Data
				username = etUserName.getText().toString();
				password = etPassword.getText().toString();
				if(!username.equals("") && !password.equals("")) {
					connect();
				}else {
					new AlertDialog.Builder(LoginActivity.this)
					.setMessage("用户名或密码不能为空！")
					.setPositiveButton("是", new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							// The dialog's button logs the logo size and hides the progress bar.
							// Only the LoginTask constructor makes that bar visible.
							Log.i("width,height", Integer.toString(ivLogo.getWidth()) + "," + Integer.toString(ivLogo.getHeight()));
							pbarLogin.setVisibility(View.GONE);

						}
					}).show();
				}
			
				
			}
		});

		btnBack.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// The on-screen back button reuses the same exit confirmation that the hardware
				// back key shows.
				getAlertDialog();
			}
		});

		btnAskGov.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				// Request code 0 is shared by every child this screen starts, and onActivityResult
				// does not tell them apart.
				intent.setClass(LoginActivity.this, AskGovActivity.class);	
				//开启Activity
				LoginActivity.this.startActivityForResult(intent, 0);

			}
		});

		btnView.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, IndexActivity.class);	
				//开启Activity
				LoginActivity.this.startActivityForResult(intent, 0);

			}
		});

	}

	/**
	 * Runs on the LoginTask worker thread. It makes sure the shared token exists, posts token,
	 * username and password as a form body to serverurl plus loginurl, and parses the XML reply
	 * with DomToXml. It returns true only when oeid is neither empty nor "0". Parser or I/O
	 * failures are printed and yield false.
	 */
	private boolean UserLogin(String username, String password) {
		boolean isLogin = false;
		try {
			CommonData commdata = (CommonData)getApplicationContext();


			// An empty token means none has been set yet. setToken() is called to fill it, so
			// later requests that read commdata.getToken() send the same value.
			if (commdata.getToken().equals("")) {
				commdata.setToken();
			}

			// 令牌和密码放在POST正文中，不进URL
			String loginUrl = getString(R.string.serverurl) + getString(R.string.loginurl);
			HttpPost httpRequest = new HttpPost(loginUrl);
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("token", commdata.getToken()));
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			// The form body uses the charset that CommonData reports, which is the same one the
			// other screens pass to URLEncoder.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, commdata.getUrlEncode()));

			// 日志中不输出令牌和密码
			Log.i("loginUrl", loginUrl);
			DomToXml dtx = new DomToXml(new DefaultHttpClient().execute(httpRequest).getEntity().getContent());
			String userid = dtx.getElementValue(0, "oeid");
			String screenname = dtx.getElementValue(0, "screen_name");
			String name = dtx.getElementValue(0, "name");

			// Example: an oeid of "1234" counts as logged in, while "0" or an empty value leaves
			// isLogin false.
			if (!userid.equals("") && !userid.equals("0")) {
				isLogin = true;				
			}

			Log.i("userid", userid);
			// These values are stored even when login fails, so a rejected attempt overwrites the
			// stored user id with whatever the server returned.
			commdata.setUserId(userid);
			commdata.setScreenName(screenname);
			commdata.setName(name);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isLogin;
	}

	/**
	 * Builds and shows the exit confirmation. "是" ends the whole process with System.exit(0), and
	 * "否" only dismisses the dialog. Both callers ignore the returned dialog.
	 */
	private AlertDialog getAlertDialog() {
		return new AlertDialog.Builder(LoginActivity.this).setTitle("弹出框")
		.setMessage("确定要退出吗?")
		.setNegativeButton("否", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 点击“否”后不做任何操作
			}
		})
		.setPositiveButton("是", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				System.exit(0);
			}
		})
		.show();									
	}

	/**
	 * Reads the stored users from DBAdapter into a one-line dropdown adapter. Column 1 is taken as
	 * the name and column 4 is logged as the login time. The cursor is closed inside the non-empty
	 * branch, and the database is closed on both paths.
	 */
	private ArrayAdapter<String> getUserListAdapter() {              	
		ArrayList < String > items = new ArrayList<String>();
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor cursor = db.getUserList();
		if(cursor.getCount()>0) {
			//开始位置 
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String username = cursor.getString(1);				
				String logintime = cursor.getString(4);
				Log.i("logintime", logintime);
				items.add(username);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();	
		return new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, items);

	}

	/**
	 * The back key is consumed (the method returns true) and shows the exit dialog instead of
	 * finishing. Every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getAlertDialog();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Results from IndexActivity and AskGovActivity both arrive here with request code 0. Only
	 * RESULT_OK with non-null data hides the progress bar; any other result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 应该在子Activity中用setResult(resultCode, data)来告知该结果，然后在系统中就自然而然的运行onActivityResult()方法。
		switch (resultCode) {
		case Activity.RESULT_OK: // 只有子窗口通过RESULT_OK传递时，下面的代码才有效。

			if (data != null) {								
				pbarLogin.setVisibility(View.GONE);
			}							
			break;
		}
	}

	/**
	 * Runs instead of recreation only for changes this activity handles itself. Re-running initeui
	 * swaps the images for the new orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initeui();
	}

	/**
	 * Loads both the portrait and landscape variants, then sets the logo, bottom background and
	 * welcome image from the set that matches the current orientation. Any other orientation value
	 * leaves the views as they were.
	 */
	private void initeui() {

		Resources res = getResources();
		Drawable logov = res.getDrawable(R.drawable.logotwov);
		Drawable logoh = res.getDrawable(R.drawable.logotwoh);
		Drawable bottomv = res.getDrawable(R.drawable.bottom);
		Drawable bottomh = res.getDrawable(R.drawable.bottomh);
		Drawable wellcomev = res.getDrawable(R.drawable.topwellcomev);
		Drawable wellcomeh = res.getDrawable(R.drawable.topwellcome);
		if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {


			ivLogo.setImageDrawable(logoh);
			bottom.setBackgroundDrawable(bottomh);
			ivWellcome.setImageDrawable(wellcomeh);

		}else if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {

			ivLogo.setImageDrawable(logov);
			bottom.setBackgroundDrawable(bottomv);
			ivWellcome.setImageDrawable(wellcomev);

		}
	}

	/**
	 * Shows an indeterminate progress dialog titled and worded from string resources, and keeps it
	 * in m_Dialog.
	 */
	private void showdialog() {
		m_Dialog = ProgressDialog.show(this,
				getString(R.string.datadowntitle),
				getString(R.string.datadowncontent) , true);
	}

	// To Get Data
	private void connect() {
		// Without a connection, the dialog's button finishes this activity. Otherwise a fresh
		// LoginTask is created, because an AsyncTask instance can be executed only once.
		if (!CommonData.IsConnected(this)) {
			new AlertDialog.Builder(this)
			.setMessage(
			"请检查网络是否正常！")
			.setPositiveButton("是", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					LoginActivity.this.finish();
				}
			}).show();
		} else {
			LoginTask task = new LoginTask(this);
			task.execute();

		}

	}

	class LoginTask extends AsyncTask<String, Integer, String> {

		/**
		 * The constructor runs on the caller's thread (the UI thread here), so the progress bar is
		 * visible before execute() queues the work.
		 */
		public LoginTask(Context context) {

			pbarLogin.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// UserLogin does network I/O, so it runs here, off the UI thread. The result passes
			// through a field because the task's String result is always null.
			isloginsuccess = UserLogin(username, password);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the UI thread. Success starts IndexActivity, and failure shows an error dialog.
		 * The last line hides the bar on both paths, so it is already gone before the failure
		 * dialog's button is pressed.
		 */
		@Override
		protected void onPostExecute(String result) {

			if (isloginsuccess) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, IndexActivity.class);	
				//开启Activity
				LoginActivity.this.startActivityForResult(intent, 0);					
				Log.i("LoginMessage","成功");
				pbarLogin.setVisibility(View.GONE);
			}else {
				Log.i("LoginMessage","失败");
				new AlertDialog.Builder(LoginActivity.this)
				.setMessage("用户名或密码错误！")
				.setPositiveButton("是", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						pbarLogin.setVisibility(View.GONE);
					}
				}).show();


			}
			pbarLogin.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println(values[0] + "");
		}
	}

}
