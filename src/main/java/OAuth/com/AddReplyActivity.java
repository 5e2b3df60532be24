/*
 * Shows one topic's author screen name and title fetched from the server, then lets the user post
 * a reply to that topic. connect passes the command code "0" (load details) or "1" (post the
 * reply) to AddReplyTask. The task runs the matching network call in doInBackground and updates
 * the views in onPostExecute. The two threads share the fields ScreenName, TitleName, content and
 * isaddsuccess: the background methods write them and onPostExecute reads them. The launching
 * intent must carry a "TopicId" extra, which onCreate reads before the first load starts.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AddReplyActivity extends Activity {
	private ProgressDialog m_Dialog = null;

	private String ScreenName = "",TitleName="";

	private String TopicId = "";

	private TextView tvFriendName;

	private Button btnPublish;
	
	private Button btnBack;

	private Button btnMainPage;
 
	private EditText etReplyContent;
	
	private TextView tvTitleName;
	
	private ImageView bottom;

	private ImageView ivWellcome;
	
	/**
	 * Set on the background thread for command "1" and read afterwards in onPostExecute to choose
	 * the success or failure alert.
	 */
	private boolean isaddsuccess=false;
	
	/**
	 * Captured from the edit box on the UI thread when the button is clicked, so the background
	 * post sends that snapshot of the text.
	 */
	private String content="";

	private ProgressBar pbar;

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyguard is dismissed and the screen kept on while this activity is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before the findViewById calls, and initeui needs bottom and
		// ivWellcome assigned, so it runs after them.
		setContentView(R.layout.addreply);
		tvFriendName = (TextView) findViewById(R.id.tvFriendName);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		etReplyContent = (EditText) findViewById(R.id.etReplyContent);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnMainPage=(Button)findViewById(R.id.btnMainPage);
		
		bottom = (ImageView) findViewById(R.id.bottom);
		ivWellcome = (ImageView) findViewById(R.id.ivWellcome);
		pbar = (ProgressBar) findViewById(R.id.pbar);

		initeui();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Intent intent = this.getIntent();
		// The extras must contain "TopicId"; it is read before connect("0") so the background load
		// has an id to send.
		TopicId = intent.getExtras().getString("TopicId");
		
		connect("0");

		this.setTitle(getString(R.string.iwillreplytitle));
		
		btnPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				content = etReplyContent.getText()
						.toString();
				
				// Only an exactly empty string is rejected; text made only of spaces is still
				// posted.
				if (content.equals("")) {
					new AlertDialog.Builder(AddReplyActivity.this).setMessage(
							"请输入回复内容！").setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
								}
							}).show();
				} else {
					connect("1");
				}
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddReplyActivity.this.finish();
			}
		});
		
		btnMainPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddReplyActivity.this, IndexActivity.class);
				// The index screen opens with request code 0, and this screen stays on the back
				// stack.
				startActivityForResult(intent, 0);
			}
		});

	}

	/**
	 * Sends the reply as a GET carrying the token, topic id, comment text and current user id,
	 * each URL-encoded with the app's configured encoding. It counts as a success only when the
	 * first "topicid" element of the response is neither empty nor "0". Parse and IO exceptions
	 * are printed and leave the result false.
	 */
	private boolean IsAddSuccessfull(String TopicId,String ReplyContent) {
		String strUrl = ""; 
		String topicid="";
		boolean issuccessfull=false;
		try {
			CommonData commdata = ((CommonData) getApplicationContext());
			strUrl = 
					getString(R.string.serverurl)
							+ getString(R.string.addReplyurl)
							+ "?token="
							+ URLEncoder.encode(commdata.getToken(),
									commdata.getUrlEncode()) + "&topicid="
							+ URLEncoder.encode(TopicId,
									commdata.getUrlEncode()) + "&comment="
							+ URLEncoder.encode(ReplyContent,
									commdata.getUrlEncode())
							+ "&oeid="
							+ URLEncoder.encode(commdata.getCurrentUserId(), commdata
									.getUrlEncode());
			DomToXml dtx = new DomToXml(strUrl);
			topicid=dtx.getElementValue(0, "topicid");
			if (topicid.equals("") || topicid.equals("0")) {
				issuccessfull=false;
			}
			else
			{
				issuccessfull=true;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return issuccessfull;
	}

	private void getTopicDetail(String TopicId) {
		String strUrl = "";
		CommonData commdata = ((CommonData) getApplication());
		// A missing token is obtained before it is encoded into the URL.
		if (commdata.getToken().equals("")) {
			commdata.setToken();
		}

		try {
			strUrl = getString(R.string.serverurl)
					+ getString(R.string.topicreplycomment)
					+ "?token="
					+ URLEncoder.encode(commdata.getToken(), commdata
							.getUrlEncode()) + "&topicid="
					+ URLEncoder.encode(TopicId, commdata.getUrlEncode());
			DomToXml dtx = new DomToXml(strUrl);

			ScreenName = dtx.getElementValue(0, "screen_name");
			// A blank screen name is replaced by a fixed placeholder name.
			if (ScreenName.equals("")) {
				ScreenName = "示例网友";
			}

			// The title is kept as returned. If an exception occurs, both fields keep their
			// earlier values (initially ""), and onPostExecute still shows them.
			TitleName = dtx.getElementValue(0, "title");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showdialog() {
		m_Dialog=ProgressDialog.show(AddReplyActivity.this, getString(
				R.string.datadowntitle), getString(R.string.datadowncontent),
				true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		initeui();
	}

	private void initeui() {
		int orientation;
		Resources res = getResources();
		Drawable bottomv =res.getDrawable(R.drawable.bottom);
		Drawable bottomh =res.getDrawable(R.drawable.bottomh);
		Drawable wellcomev =res.getDrawable(R.drawable.topwellcomev);
		Drawable wellcomeh =res.getDrawable(R.drawable.topwellcome);
		
		orientation = this.getResources().getConfiguration().orientation;
		// Any orientation other than landscape or portrait leaves the current images unchanged.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			bottom.setBackgroundDrawable(bottomh);
			ivWellcome.setImageDrawable(wellcomeh);
		}else if (orientation == Configuration.ORIENTATION_PORTRAIT){
			bottom.setBackgroundDrawable(bottomv);
			ivWellcome.setImageDrawable(wellcomev);
		}
	}

	private void connect(String commandcode) {
		// Checked before the task starts, so an offline user gets an alert and the activity closes
		// when it is confirmed. doInBackground checks again in case the connection drops before
		// the task runs.
		if (!CommonData.IsConnected(AddReplyActivity.this)) {

			new AlertDialog.Builder(AddReplyActivity.this).setMessage(
					"请检查网络是否正常！").setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface,
								int i) {
							AddReplyActivity.this.finish();
						}
					}).show();
		} else {
			AddReplyTask task = new AddReplyTask(this);
			task.execute(new String[]{commandcode});
		}
	}
	
	class AddReplyTask extends AsyncTask<String, Integer, String> {

		public AddReplyTask(Context context) {
			// The constructor runs on the UI thread, so the progress bar appears as soon as the
			// task is created. onPostExecute hides it again for the results "0" and "1".
			pbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			
			// Offline now: the alert is shown on the UI thread, through handler, and nothing is
			// sent; the empty result leaves onPostExecute nothing to do.
			if (!CommonData.IsConnected(AddReplyActivity.this)) {

				handler.post(new Runnable() { public void run() {
				new AlertDialog.Builder(AddReplyActivity.this).setMessage(
						"请检查网络是否正常！").setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
								AddReplyActivity.this.finish();
							}
						}).show();
				}});
				return "";
			} 
			
			// The command code chooses the network call. Any other code makes no call and is
			// returned unchanged.
			if(params[0].equals("0")){
				getTopicDetail(TopicId);
			}
			
			if(params[0].equals("1")){
				isaddsuccess=IsAddSuccessfull(TopicId,content);
			}
			
			// Returning the command code tells onPostExecute which views or alerts to update.
			return params[0];
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// This method runs on the UI thread after doInBackground, so the fields written there
			// are visible here. For "0" it shows the loaded name and title.
			if (result.equals("0")) {
				tvFriendName.setText(ScreenName);
				tvTitleName.setText(TitleName);
				
				pbar.setVisibility(View.GONE);
			}
			else if(result.equals("1")){
				// On success, confirming the alert closes the screen. On failure the alert only
				// dismisses itself, so the typed text stays for another try.
				if(isaddsuccess){
					new AlertDialog.Builder(AddReplyActivity.this).setMessage("回复成功！").setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
									AddReplyActivity.this.finish();
								}
							}).show();
				}
				else{
					new AlertDialog.Builder(AddReplyActivity.this).setMessage("回复失败！").setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface,
										int i) {
								}
							}).show();
				}
				pbar.setVisibility(View.GONE);
			}
		}
	}
}
