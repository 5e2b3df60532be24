/*
 * Lets a user send a question to a chosen government organ. It loads the organ and topic-type
 * lists from the server, then collects a title, text, an optional picture and, when there is no
 * current user id, a name and contact, and posts them as a form. Both network jobs run through
 * AskGovTask, which connect starts with command "0" to fill the two spinners and "1" to publish.
 * The publish click handler copies the inputs into fields that addTopic later reads on the
 * background thread, and SetBitMap stores the chosen picture as Base64 in a static field that the
 * post sends. Picture picking goes through startActivityForResult and comes back in
 * onActivityResult, keyed by the PHOTO request codes.
 */
package OAuth.com;

import QualaTix.com.Base64Encoder;
import QualaTix.com.DomToXml;
import QualaTix.com.HttpImageHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AskGovActivity extends Activity {
	private Spinner spinGov;
	private Button btnBack;
	private Button btnMainPage;
	private Spinner spinTopicType;
	private Button btnPublish;
	/**
	 * Progress dialog that showdialog opens when a picture menu entry is chosen; the thread that
	 * launches the chosen picker dismisses it.
	 */
	private ProgressDialog m_Dialog = null;
	/**
	 * Created along with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private SimpleAdapter AskGovAdapter = null;
	private SimpleAdapter TopicTypeAdapter = null;
	private EditText etTitle;
	private EditText etTopicText;
	private Button btnPic;
	/**
	 * Written by AskGovTask.doInBackground from addTopic's result and read in onPostExecute to
	 * choose the success or failure alert.
	 */
	private boolean isaddsuccess = false;
	/**
	 * Snapshot of the form taken in the publish click handler before connect("1"); addTopic
	 * receives these values on the background thread. Name and contact are sent only when no user
	 * id is current.
	 */
	private String title = "";
	private String content = "";
	private String topictype = "";
	private String organcode = "";
	private String name = "";
	private String contact = "";
	/**
	 * Static, so these outlive one activity instance; SetBitMap fills them and addTopic sends
	 * imgbytestr as the "pic" field. A successful post clears both, so the next topic goes without
	 * a picture unless one is chosen for it; a failed post keeps them for the retry. imgsize counts
	 * raw bytes before Base64, which adds about a third.
	 */
	private static String imgbytestr = "";
	private static int imgsize = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult compares against them to tell a
	 * camera file, a picked image and a crop result apart.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final int PHOTOCHOOSE = 4;// 选择图片
	/**
	 * MIME filter for the gallery picker, so any image type can be chosen.
	 */
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private LinearLayout llName;
	private LinearLayout llContact;
	private EditText etName;
	private EditText etContact;
	private ProgressBar pbar;
	private ImageView bottom;
	private ImageView ivWellcome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before setContentView, because requesting
		// a window feature after the content is set makes Android throw.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.askgov);
		// Keeps the keyboard hidden when the screen opens, so the form and spinners show first.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		spinGov = (Spinner) this.findViewById(R.id.spinGov);
		this.setTitle(this.getString(R.string.askgovpage));
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnMainPage = (Button) this.findViewById(R.id.btnMainPage);
		spinTopicType = (Spinner) this.findViewById(R.id.spinTopicType);
		btnPublish = (Button) this.findViewById(R.id.btnPublish);
		etTitle = (EditText) this.findViewById(R.id.etTitle);
		etTopicText = (EditText) this.findViewById(R.id.etTopicText);
		btnPic = (Button) this.findViewById(R.id.btnPic);
		llName = (LinearLayout) this.findViewById(R.id.llName);
		llContact = (LinearLayout) this.findViewById(R.id.llContact);
		etName = (EditText) this.findViewById(R.id.etName);
		etContact = (EditText) this.findViewById(R.id.etContact);
		bottom=(ImageView) this.findViewById(R.id.bottom);
		ivWellcome=(ImageView) this.findViewById(R.id.ivWellcome);
		pbar=(ProgressBar) this.findViewById(R.id.pbar);
		// Must run after bottom and ivWellcome are looked up, since it sets their drawables for
		// the current orientation.
		initeui();
		CommonData commdata = (CommonData) getApplicationContext();
		// Starts the background load of both spinner lists; until it finishes the spinners have no
		// adapter, and publishing returns early.
		connect("0");
		// A current user id other than "" and "0" counts as signed in, so the name and contact
		// rows are hidden. The same test in the publish handler and in addTopic decides whether
		// those fields are required and sent.
		if (!commdata.getCurrentUserId().equals("")
				&& !commdata.getCurrentUserId().equals("0")) {
			llName.setVisibility(View.GONE);
			llContact.setVisibility(View.GONE);
		} else {
			llName.setVisibility(View.VISIBLE);
			llContact.setVisibility(View.VISIBLE);
		}
		btnPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				title = etTitle.getText().toString();
				content = etTopicText.getText().toString();
				// Each spinner item is a map built in getAskGovAdapter or getTopicTypeAdapter.
				@SuppressWarnings("unchecked")
				HashMap<String, Object> itemorgancode = (HashMap<String, Object>) spinGov
						.getSelectedItem();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> itemtopictype = (HashMap<String, Object>) spinTopicType
						.getSelectedItem();
				// Before the lists load, or after a load left them empty, there is nothing to post.
				if (itemorgancode == null || itemtopictype == null) {
					return;
				}
				// The codes, not the displayed names, are what addTopic sends as organcode and
				// topictype.
				organcode = itemorgancode.get("OrganCode").toString();
				topictype = itemtopictype.get("TopicCode").toString();
				name = etName.getText().toString();
				contact = etContact.getText().toString();
				CommonData commdata = (CommonData) getApplicationContext();
				String oeid = commdata.getCurrentUserId();
				// Signed-in case: only title and content are required. The limits are 50
				// characters for the title and 5 * 1024 * 1024 = 5,242,880 raw image bytes as
				// counted in imgsize. Failing either limit shows an alert and posts nothing.
				if (!oeid.equals("") && !oeid.equals("0")) {
					if (!content.equals("") && !title.equals("")) {
						if (title.length() > 50 || imgsize > 5 * 1024 * 1024) {
							new AlertDialog.Builder(AskGovActivity.this)
									.setMessage("标题的字符过多，或者图片大于5M！")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							connect("1");
						}
					} else {
						new AlertDialog.Builder(AskGovActivity.this)
								.setMessage("请输入问政的主题、内容！")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}

				} else {
					// Anonymous case: name and contact are also required, with name capped at 50
					// characters and contact at 120. For example, a 30-character title, a
					// 10-character name and a 121-character contact get the alert instead of a
					// post.
					if (!content.equals("") && !title.equals("")
							&& !name.equals("") && !contact.equals("")) {
						if (title.length() > 50 || contact.length() > 120
								|| name.length() > 50
								|| imgsize > 5 * 1024 * 1024) {
							new AlertDialog.Builder(AskGovActivity.this)
									.setMessage("标题、姓名或者联系方式的字符过多，或者图片大于5M！")
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							connect("1");
						}
					} else {
						new AlertDialog.Builder(AskGovActivity.this)
								.setMessage("请输入问政的主题、内容以及个人姓名和联系方式！")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}
				}
			}

		});
		btnPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Menu entries come from the getpicmenu array; positions 0, 1 and 2 select camera,
				// gallery and close in the switch below.
				String[] itemStrings = getResources().getStringArray(
						R.array.getpicmenu);
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						AskGovActivity.this);
				builder1.setTitle("插入图片").setIcon(R.drawable.page_indicator_focused)
						.setSingleChoiceItems(itemStrings, -1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										// The progress dialog goes up at once. The thread only
										// posts the picker launch to handler, so the intent starts
										// on the UI thread, and then it closes the dialog.
										showdialog();
										Thread thread = new Thread(new Runnable() {
											@Override
											public void run() {
												handler
														.post(new Runnable() {

															@Override
															public void run() {
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																switch (which) {
																case 0:
																	// Through EXTRA_OUTPUT the camera writes the full
																	// picture to temp.jpg on external storage, and
																	// onActivityResult reads that same file for
																	// PHOTOHRAPH.
																	intent = new Intent(
																			MediaStore.ACTION_IMAGE_CAPTURE);
																	intent.putExtra(
																			MediaStore.EXTRA_OUTPUT,
																			Uri.fromFile(new File(
																					Environment
																							.getExternalStorageDirectory(),
																					"temp.jpg")));
																	startActivityForResult(
																			intent,
																			PHOTOHRAPH);
																	dialog.cancel();
																	break;
																case 1:
																	intent.setType(IMAGE_UNSPECIFIED);
																	intent.setAction(Intent.ACTION_GET_CONTENT);
																	startActivityForResult(
																			intent,
																			PHOTOCHOOSE);
																	dialog.cancel();
																	break;
																// The third entry only closes the menu, without
																// starting a picker.
																case 2:
																	dialog.cancel();
																	break;
																}
															}
														});
														m_Dialog.dismiss();
											}
										});
										thread.start();
									}
								}).create().show();
				builder1.setCancelable(true);
			}

		});
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AskGovActivity.this.finish();
			}
		});
		btnMainPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AskGovActivity.this, IndexActivity.class);
				// Request code NONE matches none of the photo codes, so its result takes no branch
				// in onActivityResult.
				startActivityForResult(intent, NONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ivUpload shows a preview of whatever picture the result delivers.
		final ImageView imageView = (ImageView) findViewById(R.id.ivUpload);
		Log.i("resultcode",Integer.toString(resultCode));
		// A cancelled camera or picker leaves the earlier chosen picture and its Base64 data
		// untouched.
		if (resultCode != Activity.RESULT_CANCELED) {
			// Handled before the data check because a camera given EXTRA_OUTPUT may return no
			// intent data; the picture is read from the file it was told to write.
			if (requestCode == PHOTOHRAPH) {
				File picture = new File(Environment
						.getExternalStorageDirectory()
						+ "/temp.jpg");
				imageView.setImageBitmap(SetBitMap(Uri.fromFile(picture)));
			}
			if (data != null) {
				// A PHOTOZOOM result hands its image to startPhotoZoom, whose crop activity
				// returns here as PHOTORESOULT.
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}
				if (requestCode == PHOTOCHOOSE) {
					Uri uri = data.getData();
					imageView.setImageBitmap(SetBitMap(uri));
				}
				// The crop returns a 64 by 64 bitmap in the data extra. It is only previewed, so
				// imgbytestr keeps whatever SetBitMap last stored.
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
						imageView.setImageBitmap(photo);
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Fetches the organ list. The token is URL-encoded with the charset from CommonData, DomToXml
	 * loads and parses the reply, and each statuse element becomes one map holding OrganCode and
	 * OrganName. Called only from doInBackground, off the UI thread.
	 */
	private SimpleAdapter getAskGovAdapter() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		DomToXml dtx;
		try {
			CommonData commdata = (CommonData) getApplicationContext();
			String strUrl = this.getString(R.string.serverurl)
					+ this.getString(R.string.askgovurl) + "?token="
					+ URLEncoder.encode(commdata.getToken(), commdata.getUrlEncode());
			dtx = new DomToXml(strUrl);
			NodeList nl = dtx.getNodeListByElementTagName("statuse");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("OrganCode", dtx.getElementValue(i, "organcode"));
					map.put("OrganName", dtx.getElementValue(i, "organname"));
					items.add(map);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The spinner row shows OrganName in tvSpinerValue; OrganCode stays in the map for the
		// publish handler.
		return new SimpleAdapter(this, items,
				R.layout.spiner, new String[] { "OrganName" },
				new int[] { R.id.tvSpinerValue });
	}

	/**
	 * Reads the picture twice. One stream is read fully into bytes, whose length sets imgsize and
	 * whose Base64 text becomes imgbytestr for the upload. The other stream, opened first, is
	 * decoded into a bitmap for the preview. Separate streams are needed because reading a stream
	 * to its end leaves nothing for a second use.
	 */
	private Bitmap SetBitMap(Uri uri) {
				Log.e("uri", uri.toString());
				ContentResolver cr = this.getContentResolver();
				Bitmap bitmap = null;
				try {
					InputStream is = cr.openInputStream(uri);
					HttpImageHandler httpimage = new HttpImageHandler();
					byte[] imgbyte=httpimage.readInputStream(cr.openInputStream(uri));
					imgsize = imgbyte.length;
					Log.i("imgsize", Integer.toString(imgsize));
					imgbytestr = Base64Encoder.encode(imgbyte);
					Log.i("img", imgbytestr);
					bitmap = httpimage.getBitmap(is);
					int bitmapwidth = bitmap.getWidth();
					int bitmapheigth = bitmap.getHeight();
					DisplayMetrics dm = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The preview width is the screen width less 20 pixels. A wider bitmap is
					// scaled down keeping its aspect ratio: on a 480-pixel screen the limit is
					// 460, so a 920 by 690 image gets height 460*690/920 = 345 and a scale of 0.5
					// on both axes. The uploaded bytes are not resized.
					int contanerwidth = dm.widthPixels - 20;
					if(bitmapwidth > contanerwidth){
						int smallwidth = contanerwidth;
						int smallheight = smallwidth*bitmapheigth/bitmapwidth;
						float scaleWidth = (float) smallwidth / (float) bitmapwidth;
						float scaleHeigth = (float) smallheight / (float) bitmapheigth;
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeigth);
						Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
								bitmapwidth, bitmapheigth, matrix, true);
						bitmap = resizeBmp;
					}
				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(), e);
				}
				return bitmap;
	}

	/**
	 * Same flow as getAskGovAdapter but against topictypeurl, mapping topiccode and topicname to
	 * TopicCode and TopicName. The spinner displays TopicName, and the publish handler reads
	 * TopicCode.
	 */
	private SimpleAdapter getTopicTypeAdapter() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		DomToXml dtx;
		try {
			CommonData commdata = (CommonData) getApplicationContext();
			String strUrl = this.getString(R.string.serverurl)
					+ this.getString(R.string.topictypeurl) + "?token="
					+ URLEncoder.encode(commdata.getToken(), commdata.getUrlEncode());
			dtx = new DomToXml(strUrl);
			NodeList nl = dtx.getNodeListByElementTagName("statuse");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("TopicCode", dtx.getElementValue(i, "topiccode"));
					map.put("TopicName", dtx.getElementValue(i, "topicname"));
					items.add(map);
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new SimpleAdapter(this, items,
				R.layout.spiner, new String[] { "TopicName" },
				new int[] { R.id.tvSpinerValue });
	}

	/**
	 * Posts the topic and reports whether the server accepted it. The parameters shadow the fields
	 * of the same names, and AskGovTask passes those fields in. It blocks on the HTTP call, so it
	 * runs only on the background thread.
	 */
	private boolean addTopic(String title, String content, String topictype,
			String organcode, String name, String contact) {
		boolean issuccessfull = false;
		String strUrl = this.getString(R.string.serverurl)
				+ this.getString(R.string.addtopicurl);
		HttpPost httpRequest = new HttpPost(strUrl);
		try {
			CommonData commdata = (CommonData) getApplicationContext();
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			String oeid = commdata.getCurrentUserId();
			// The form carries content, token, title, topictype, organcode, oeid and pic, where
			// pic is the Base64 image, or empty when no picture was chosen.
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("token", commdata.getToken()));
			params.add(new BasicNameValuePair("title", title));
			params.add(new BasicNameValuePair("topictype", topictype));
			params.add(new BasicNameValuePair("organcode", organcode));
			params.add(new BasicNameValuePair("oeid", commdata.getCurrentUserId()));
			params.add(new BasicNameValuePair("pic", imgbytestr));
			// Name and contact are added only for anonymous posts, matching the check in the
			// publish handler.
			if (oeid.equals("") || oeid.equals("0")) {
				params.add(new BasicNameValuePair("name", name));
				params.add(new BasicNameValuePair("contact", contact));
			}
			// UTF-8 form encoding carries non-ASCII title and content text in the body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			Log.i("requesmessage", "executing request "
					+ httpRequest.getRequestLine());
			HttpResponse httpResponse;
			try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
				String result = EntityUtils.toString(httpResponse.getEntity());
				Log.i("result", result);
				// Success needs both HTTP 200 and a reply whose first topicid is neither empty nor
				// "0". Any other status, a parse failure or a network exception leaves the result
				// false.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					Log.d("Code", httpResponse.getStatusLine().toString());
					ByteArrayInputStream is = new ByteArrayInputStream(result
							.getBytes("UTF-8"));
					try {
						DomToXml dtx = new DomToXml(is);
						String TopicId = dtx.getElementValue(0, "topicid");
						if (!TopicId.equals("") && !TopicId.equals("0")) {
							issuccessfull = true;
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return issuccessfull;
	}

	/**
	 * Shows an indeterminate progress dialog with the data-loading title and text.
	 */
	private void showdialog() {
		m_Dialog = ProgressDialog.show(this, this
				.getString(R.string.datadowntitle), this
				.getString(R.string.datadowncontent), true);
	}

	/**
	 * Asks a crop activity for a square 1:1 crop scaled to 64 by 64 pixels and returned inline as
	 * the data extra; the result comes back under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initeui();
	}
	/**
	 * Chooses the landscape or portrait backgrounds for the bottom bar and the welcome image from
	 * the current orientation; any other orientation leaves the images as they are.
	 */
	private void initeui(){
		Resources res=getResources();
		Drawable logov=res.getDrawable(R.drawable.logotwov);
		Drawable logoh=res.getDrawable(R.drawable.logotwoh);
		Drawable bottomv=res.getDrawable(R.drawable.bottom);
		Drawable bottomh=res.getDrawable(R.drawable.bottomh);
		Drawable wellcomev=res.getDrawable(R.drawable.topwellcomev);
		Drawable wellcomeh=res.getDrawable(R.drawable.topwellcome);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottom.setBackgroundDrawable(bottomh);
			ivWellcome.setImageDrawable(wellcomeh);
		} else if (this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			bottom.setBackgroundDrawable(bottomv);
			ivWellcome.setImageDrawable(wellcomev);
		}
	}
	/**
	 * Runs a network command only when CommonData reports a connection. Otherwise it shows an
	 * alert whose button closes the activity, so both the list load and a publish attempt end the
	 * screen when offline.
	 */
	private void connect(String commandcode){
		if (!CommonData.IsConnected(this)) {
			new AlertDialog.Builder(this).setMessage("请检查网络是否正常！")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AskGovActivity.this.finish();
						}
					}).show();
		}else {
			AskGovTask task=new AskGovTask(this);
			task.execute(commandcode);
		}
	}
	/**
	 * Runs one command per execution: "0" builds both spinner adapters and "1" posts the topic.
	 * doInBackground returns the command, so onPostExecute, back on the UI thread, knows which
	 * results to apply.
	 */
	class AskGovTask extends AsyncTask<String, Integer, String>{
		/**
		 * The constructor runs on the UI thread inside connect, so the progress bar shows as soon
		 * as the task is created; each branch of onPostExecute hides it again.
		 */
		public AskGovTask(Context context){
			pbar.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			if (params[0].equals("0")) {
				AskGovAdapter = getAskGovAdapter();
				TopicTypeAdapter = getTopicTypeAdapter();
			}
			if (params[0].equals("1")) {
				isaddsuccess = addTopic(title, content, topictype, organcode,
						name, contact);
			}
			return params[0];
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			// Adapters built in the background are attached here because views may be touched only
			// on the UI thread.
			if (result.equals("0")) {
				spinGov.setAdapter(AskGovAdapter);
				spinTopicType.setAdapter(TopicTypeAdapter);
				pbar.setVisibility(View.GONE);
			} else if (result.equals("1")) {
				// On success the dialog's button closes the screen; on failure the alert only
				// dismisses, leaving the form filled for another try.
				if (isaddsuccess) {
					imgbytestr = "";
					imgsize = 0;
					new AlertDialog.Builder(AskGovActivity.this).setMessage(
							"发布成功！").setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									AskGovActivity.this.finish();
								}
							}).show();
				} else {
					new AlertDialog.Builder(AskGovActivity.this).setMessage(
							"发布失败！").setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
				}
				pbar.setVisibility(View.GONE);
			}
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
		}
	}
}
