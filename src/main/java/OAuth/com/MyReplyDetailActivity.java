/*
 * Shows one reply's text and time, using the ReplyId and TopicId extras of the launching intent.
 * onCreate reads the extras and calls connect(), which checks connectivity and runs
 * ReplyDetailTask. The task's background step fetches the reply XML into the ReplyContent and
 * ReplyTime fields, and its UI step renders the content as HTML and the time as plain text.
 * Buttons open the reply's topic, finish this screen or open IndexActivity. initeui picks images
 * for the orientation at creation and on configuration changes.
 */
package OAuth.com;

import QualaTix.com.DomToXml;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MyReplyDetailActivity extends Activity {

	private TextView tvReplyTime;
	private TextView tvReplyContent;
	private Button btnShowTopic;
	private Button btnBack;
	private Button btnMainPage;
	private ImageView bottom;
	private ImageView ivWellcome;
	private ProgressDialog m_Dialog = null;
	private ProgressBar pbar;
	/**
	 * Filled by getMyReplyDetail on the worker thread and read in onPostExecute. If the request
	 * fails they stay empty, and empty text is shown.
	 */
	private String ReplyContent= "";
	private String ReplyTime = "";
	private String ReplyId= "";

	private Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//解除锁屏并保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// No Title
		setContentView(R.layout.myeplydetail);
		//views
		tvReplyTime = (TextView)findViewById(R.id.tvReplyTime);
		tvReplyContent = (TextView)findViewById(R.id.tvReplyContent);
		btnShowTopic = (Button)findViewById(R.id.btnShowTopic);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnMainPage = (Button)findViewById(R.id.btnMainPage);
		bottom = (ImageView)findViewById(R.id.bottom);
		ivWellcome = (ImageView)findViewById(R.id.ivWellcome);
		pbar = (ProgressBar)findViewById(R.id.pbar);

		initeui();


		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras(); 			
		// Both extras are required. A missing bundle throws when getString is called on it, and a
		// missing key makes getString return null so toString throws, ending onCreate. TopicId is
		// final so the click listener below can capture it.
		final String TopicId = bundle.getString("TopicId").toString();
		// ReplyId has to be set before connect(), because the task reads this field rather than
		// taking a parameter.
		ReplyId = bundle.getString("ReplyId").toString();
		connect();

		Log.i("topicid", TopicId);
		Log.i("ReplyId", ReplyId);

		btnShowTopic.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				Bundle bundle =new Bundle();
				// Passes the captured TopicId on to TopicDetailActivity under the same key.
				intent.setClass(MyReplyDetailActivity.this, TopicDetailActivity.class);
				bundle.putString("TopicId", TopicId);	

				intent.putExtras(bundle);
				//开启Activity
				MyReplyDetailActivity.this.startActivityForResult(intent, 0);

			}
		});

		btnBack.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				MyReplyDetailActivity.this.finish();
			}
		});

		btnMainPage.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(MyReplyDetailActivity.this, IndexActivity.class);	
				//开启Activity
				MyReplyDetailActivity.this.startActivityForResult(intent, 0);

			}
		});

	}

	/**
	 * Builds the detail URL from the token and reply id, both URL-encoded with the shared charset.
	 * It reads text and created_at from the first element of the reply. Parse or I/O errors are
	 * printed and leave the fields at their previous values, which start as empty strings.
	 */
	private void getMyReplyDetail(String ReplyId){
		//get url and data


		CommonData commdata = (CommonData)getApplication();

		try {
			String strUrl = getString(R.string.serverurl) + getString(R.string.replydetailurl) + "?token=" + 
			URLEncoder.encode(commdata.getToken(), commdata.getUrlEncode()) + "&replyid=" + 
			URLEncoder.encode(ReplyId, commdata.getUrlEncode());

			Log.i("Url", strUrl);
			DomToXml dtx = new DomToXml(strUrl);
			ReplyContent = dtx.getElementValue(0, "text");
			ReplyTime = dtx.getElementValue(0, "created_at");
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showdialog() {
		m_Dialog = ProgressDialog.show(this,
				getString(R.string.datadowntitle),
				getString(R.string.datadowncontent) , true);
	}

	/**
	 * Runs when the activity handles the change itself. Re-running initeui swaps the images for
	 * the new orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initeui();
	}

	/**
	 * Sets only the bottom background and the welcome image from the set that matches the current
	 * orientation. Any other orientation value leaves both views unchanged.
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



			bottom.setBackgroundDrawable(bottomh);
			ivWellcome.setImageDrawable(wellcomeh);

		}else if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {

			bottom.setBackgroundDrawable(bottomv);
			ivWellcome.setImageDrawable(wellcomev);

		}
	}
	/**
	 * Without a network, the dialog's button finishes this screen. Otherwise a new ReplyDetailTask
	 * runs, because an AsyncTask instance executes only once.
	 */
	private void connect() {
		if (!CommonData.IsConnected(this)) {
			new AlertDialog.Builder(this)
			.setMessage(
			"请检查网络是否正常！")
			.setPositiveButton("是", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					MyReplyDetailActivity.this.finish();
				}
			}).show();
		} else {
			ReplyDetailTask task = new ReplyDetailTask(this);
			task.execute();

		}

	}

	class ReplyDetailTask extends AsyncTask<String, Integer, String> {

		/**
		 * Runs on the UI thread when connect() builds the task, so the progress bar shows before
		 * the background fetch starts.
		 */
		public ReplyDetailTask(Context context) {

			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// Network I/O happens here, off the UI thread. The results come back through fields,
			// and the String result is always null.
			getMyReplyDetail(ReplyId);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {

			// Html.fromHtml turns the reply's markup into styled text. No image getter is passed
			// here, unlike on the list screen.
			tvReplyContent.setText(Html.fromHtml(ReplyContent));
			tvReplyTime.setText(ReplyTime);
			// Hidden on every path, including a failed fetch, because the background step catches
			// its own errors and always returns.
			pbar.setVisibility(View.GONE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println(values[0] + "");
		}
	}


}
