/*
 * Shows the current user's replies as a paged list. Each load runs a MyReplyTask, whose background
 * step builds a SimpleAdapter from an XML feed requested with the token, user id, page number and
 * page size; its UI step puts that adapter on the list. The page number lives in the shared
 * CommonData object. onCreate resets it to 1, the first and previous buttons change it before
 * loading, and the next button advances it first and restores it when no further page comes back.
 */
package OAuth.com;

import QualaTix.com.DomToXml;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MyReplyActivity extends Activity {

	private ListView lvDataList;
	private Button btnFirstPage;
	private Button btnLastPage;
	private Button btnNextPage;
	private Button btnPrePage;
	
	
	/**
	 * Passed to Html.fromHtml for each reply text, so each img tag is downloaded while the adapter
	 * is built on the worker thread. It returns null on any failure. A loaded image gets bounds
	 * equal to its intrinsic size, because a drawable with empty bounds draws nothing.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Log.d("Image Path", source);
			Drawable drawable = null;
			
			try {
				URL url = new URL(source);
			
				InputStream is = url.openStream();
				drawable = Drawable.createFromStream(is, "");
				is.close();
			} catch (Exception e) {
				//由于未能找到所指定的资源拋出异常
				return drawable;
			}
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list);

		lvDataList = (ListView)findViewById(R.id.lvDataList);
		btnFirstPage = (Button)findViewById(R.id.btnFirstPage);
		btnPrePage = (Button)findViewById(R.id.btnPrePage);
		btnNextPage = (Button)findViewById(R.id.btnNextPage);
		btnLastPage = (Button)findViewById(R.id.btnLastPage);
		this.setTitle(getString(R.string.myreplytitle));

		final CommonData commdata = (CommonData)getApplicationContext();
		
		// Reset on every creation because CommonData is application-wide and may still hold a page
		// number set earlier.
		commdata.setCurrentPage(1);

		new MyReplyTask().execute();

		btnFirstPage.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				commdata.setCurrentPage(1);

				new MyReplyTask().execute();

			}
		});

		btnPrePage.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

				// Page 1 is the floor, so pressing previous there does nothing.
				if(commdata.getCurrentPage() != 1) {
					int oldcurrentpage = commdata.getCurrentPage();

					commdata.setCurrentPage(oldcurrentpage - 1);
					new MyReplyTask().execute();
				}
				

			}
		});

		
		btnNextPage.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {

		
				// Kept so the page number can be restored if the next page turns out empty.
				final int oldcurrentpage = commdata.getCurrentPage();

				commdata.setCurrentPage(oldcurrentpage + 1);

				// The first page may still be loading, with no adapter yet.
				final int currentAdapterCount = lvDataList.getAdapter() == null ? 0 : lvDataList.getAdapter().getCount();
				
				// This subclass replaces onPostExecute without calling super. The list therefore
				// changes only when the check below passes, and otherwise keeps showing the
				// current page.
				new MyReplyTask() {
					@Override
					protected void onPostExecute(SimpleAdapter nextAdapter) {
						int nextAdaptercount = 0;
						if (nextAdapter != null) {
							nextAdaptercount = nextAdapter.getCount();
						}

						// Both conditions must hold: the shown page was full, and the fetched page
						// has rows. If the fetch fails or returns no comments, the count is 0 and
						// the page number goes back.
						if( currentAdapterCount >= commdata.getPageSize() && nextAdaptercount > 0 ) {
							lvDataList.setAdapter(nextAdapter);
						} else {
							// 没有下一页时保持当前页码
							commdata.setCurrentPage(oldcurrentpage);
						}
					}
				}.execute();

			}
		});

	}

	/** Loads the current page on a worker thread; onPostExecute shows it. */
	class MyReplyTask extends AsyncTask<String, Integer, SimpleAdapter> {
		@Override
		protected SimpleAdapter doInBackground(String... params) {
			return getMyReplyListAdapter();
		}

		@Override
		protected void onPostExecute(SimpleAdapter adapter) {
			lvDataList.setAdapter(adapter);
		}
	}

	/**
	 * Runs on the worker thread. Each comment element becomes one row map; only the "show" key,
	 * the title plus the creation time, is bound to the row's text view, and the other keys ride
	 * along unused by the layout. Parse or I/O errors are printed, and the method returns an
	 * adapter over whatever rows were added before the failure, never null.
	 */
	private SimpleAdapter getMyReplyListAdapter() {              	
		ArrayList < HashMap < String, Object >> items = new ArrayList<HashMap<String, Object>>();
		try {
			CommonData commdata = (CommonData)getApplicationContext();
			
			// The token and user id are URL-encoded with the shared charset. Page and count are
			// plain integers taken from CommonData.
			String strUrl = getString(R.string.serverurl) + getString(R.string.myreplyurl) + "?token=" +
			URLEncoder.encode(commdata.getToken(),commdata.getUrlEncode()) + "&oeid=" + URLEncoder.encode(commdata.getCurrentUserId(),commdata.getUrlEncode()) 
			+ "&page=" + commdata.getCurrentPage() + "&count=" + commdata.getPageSize(); 
			Log.i("url", strUrl);
			DomToXml dtx = new DomToXml(strUrl);
			NodeList nl = dtx.getNodeListByElementTagName("comment");
			String ReplyCreateTime = "";
			String TopicTitle = "";					
			
			if (nl != null && nl.getLength() > 0) {

				for (int i = 0; i < nl.getLength(); i++) {
					ReplyCreateTime = dtx.getElementValue(i, "created_at");
					TopicTitle = dtx.getElementValue(i, "title");
					
					HashMap < String, Object > map = new HashMap<String, Object>();
					map.put("ReplyId", dtx.getElementValue(i, "replyid"));
					map.put("ReplyCreateTime", ReplyCreateTime);
					map.put("ReplyText", Html.fromHtml(dtx.getElementValue(i, "text"),imgGetter, null));
					map.put("TopicId", dtx.getElementValue(i, "topicid"));
					map.put("TopicTitle", TopicTitle);
					map.put("show", TopicTitle + "       " + ReplyCreateTime);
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
				R.layout.myreply,
				new String[] {"show"},	
				new int[] {R.id.tvReplyText});

	}

}
