/*
 * Shows one page of a server list chosen by the "menuindex" extra, fetched as XML and shown in a
 * ListView with a next-page footer button. The page number lives in the application-wide
 * CommonData object. onCreate resets it to 1, the next button adds one, and the back button or
 * back key subtracts one, or finishes the activity on page 1. Each change calls connect, which
 * checks the network and starts DownloadDataListTask. Its doInBackground builds the URL and parses
 * rows into the adapter field, and onPostExecute puts that adapter on the list on the main thread.
 * Tapping a row opens a detail activity with that row's ids.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TopicListActivity extends Activity
{
	private ListView lvDataList;// 数据列表
	private ImageView bottom, ivWellcome;
	private Button btnMainPage, btnFirstPage, btnNextPage, btnPrePage, btnLastPage, btnBack;
	private TextView tvCurrentPage;
	private ProgressBar pbar;
	/**
	 * Read once from the launching intent; it selects the request URL, the XML item tag, the title
	 * and which detail screen a tap opens.
	 */
	private int menuindex = 0;// 0:话题列表  2:我的微博  3:爱问别人回复列表	 4:我的回复列表  5：搜索 
	/**
	 * The application object, shared with other activities; it supplies the page number, token,
	 * user id, page size and URL encoding used to build each request.
	 */
	private CommonData commdata = null;
	private int visibleLastIndex = 0; 
    private int firstvisibleIndex = 0;  
	private ProgressDialog m_Dialog = null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there; the background task uses it to show dialogs.
	 */
	private Handler handler = new Handler();
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs those two in that order
	 * for a given task.
	 */
	private SimpleAdapter adapter = null;
	
	/**
	 * Html.fromHtml calls this for each img source while the title is parsed, so each image is
	 * downloaded synchronously on whatever thread parses the title; here that is the task's
	 * background thread.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {  
	    public Drawable getDrawable(String source) {  
	        Log.d("Image Path", source);  
	        Drawable drawable = null;  
	        URL url; 
	        try {  
	            url = new URL(source);  
	            InputStream is = url.openStream();
	            drawable = Drawable.createFromStream(is, "");   
	            is.close();
	        } catch (Exception e) {  
	            return null;  
	        };  
	        
	        // 无法解码为图片时不显示
	        if (drawable == null) {
	            return null;
	        }
	          
	        // A Drawable draws nothing until it has bounds, so its intrinsic size is used, e.g. a
	        // 40x20 image gets bounds (0,0,40,20).
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
	        return drawable;  
	    }  
	};
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // Window flags and requestWindowFeature are set before setContentView, because Android
        // rejects a feature request made after the content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.list);
        
        lvDataList = (ListView) findViewById(R.id.lvDataList);
		
        //获取传递过来的参数
        Intent intent = getIntent();
        // A missing "menuindex" key makes getInt return 0, so the topic list is the default.
        menuindex = intent.getExtras().getInt("menuindex");
        
        btnFirstPage = (Button)findViewById(R.id.btnFirstPage);
        // Stand-alone placeholder views, so initeui below can size btnNextPage before the footer
        // exists; buildFooter later replaces btnNextPage with the button that is actually shown.
        btnPrePage = new Button(this); 
        btnNextPage = new Button(this); 
        tvCurrentPage = new TextView(this);
        btnLastPage = (Button)findViewById(R.id.btnLastPage);
        btnBack = (Button)findViewById(R.id.btnBack);
        btnMainPage = (Button)findViewById(R.id.btnMainPage);
        bottom = (ImageView)findViewById(R.id.bottom);
        ivWellcome = (ImageView)findViewById(R.id.ivWellcome);
        pbar = (ProgressBar) findViewById(R.id.pbar);
        
        // Needs bottom, ivWellcome and btnNextPage to be non-null already, which is why it comes
        // after all the lookups above.
        initeui();

        //页面title
    	switch (menuindex) 
    	{ 
	    	case 0:
	    		this.setTitle(getString(R.string.topiclistpage));					
	    		break;   		 
	    	case 2:
	    		this.setTitle(getString(R.string.mytopicpage));	    
	    		break;	    	
	    	case 3:
	    		this.setTitle(getString(R.string.iwillreplytitle));
	    		break;
	    	case 5:
	    		this.setTitle(getString(R.string.searchresulttitle));
	    		break;
    	}
    	
		//获取commdata对象
		commdata = ((CommonData)getApplicationContext());
		// Resets the shared page to 1 for this list. The footer is then added before the first
		// connect, so it is already in place when onPostExecute calls setAdapter.
		commdata.setCurrentPage(1);
		
        //添加尾部的翻页栏
        lvDataList.addFooterView(buildFooter());
        
        //根据参数初始化列表
     	connect();	     			     	
     	
 		// 退出按钮事件
 		btnBack.setOnClickListener(new OnClickListener() {
			// Same rule as onKeyDown: above page 1 step back one page and reload; on page 1 leave
			// the value at 1 and close.
			public void onClick(View v) {				
				// 取得当前页数
				int oldcurrentpage = commdata.getCurrentPage();
				if (oldcurrentpage != 1){
					commdata.setCurrentPage(oldcurrentpage - 1);
					connect();
				}else{
					commdata.setCurrentPage(oldcurrentpage);
					
					//调用方法退出当前页面
					finish();
				}
			}
		});
 		
 		// 主页按钮事件
 		btnMainPage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    //页面名字
				Intent intent = new Intent();
				intent.setClass(TopicListActivity.this, IndexActivity.class);

				// 启动Activity并接收返回的消息
				startActivityForResult(intent, 0);
			}
		});

 		// 详细信息
		lvDataList.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows come from the SimpleAdapter built in getTopicListAdapter, so each data row
				// is the HashMap put there.
				HashMap<String,Object> item =(HashMap<String,Object>)lvDataList.getItemAtPosition(position);
				// The page footer is a row too, with no item behind it.
				if (item == null) {
					return;
				}
				String TopicId = item.get("TopicId").toString();
				String ReplyId = item.get("ReplyId").toString();
		
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Case 4 rows are replies, so both TopicId and ReplyId are passed; every other
				// list opens the topic detail with TopicId alone.
				switch (menuindex)
				{
					case 4:
						intent.setClass(TopicListActivity.this, MyReplyDetailActivity.class);	
						bundle.putString("TopicId", TopicId);	
						bundle.putString("ReplyId", ReplyId);	
	        		
						intent.putExtras(bundle);
	        		
						// 启动Activity并接收返回的消息
						startActivityForResult(intent, 0);
						break;	
					default:
						intent.setClass(TopicListActivity.this, TopicDetailActivity.class);	
						bundle.putString("TopicId", TopicId);	
	        		
						intent.putExtras(bundle);
	        		
						// 启动Activity并接收返回的消息
						startActivityForResult(intent, 0);
						break;	
				}				
			}
        });
    }
    
    /** 
     * 增加一个页头
	 */
    private View buildHeader() 
	{		
    	// Builds a centered horizontal strip holding a fresh previous-page button. Its click
    	// handler steps the shared page back by one and reloads, but only when the page is above
    	// 1.
    	btnPrePage = new Button(this);
    	LinearLayout ll = new LinearLayout(this);
    	ll.setGravity(Gravity.CENTER);
    	
    	ll.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
    	btnPrePage.setGravity(Gravity.CENTER);
		Resources r = getResources();
    	Drawable btnprepagev = r.getDrawable(R.drawable.btnprepagev);
		Drawable btnprepageh = r.getDrawable(R.drawable.btnprepageh);

		//判断当前模式是否为横向
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
		}
		
    	ll.addView(btnPrePage,lp);

    	//为button加事件处理 
    	btnPrePage.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// 取当前页数
				int currentpage = commdata.getCurrentPage();		

				if (currentpage != 1) {
					//取得当前的页码
					int oldcurrentpage = commdata.getCurrentPage();
					if (oldcurrentpage != 1) {
						commdata.setCurrentPage(oldcurrentpage - 1);

						connect();
					}else{
						commdata.setCurrentPage(oldcurrentpage);
					}
				}
			}
    	});
    	
    	return ll;
	}
    
    /** 
     * 增加一个页尾
	 */
    private View buildFooter() 
	{		
    	// Builds the footer strip and replaces btnNextPage with the button placed in it, so later
    	// calls to initeui and onPostExecute act on the visible button.
    	btnNextPage = new Button(this);
    	LinearLayout ll = new LinearLayout(this);
    	ll.setPadding(0,10, 0, 10);
    	ll.setGravity(Gravity.CENTER);
    	
    	ll.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
    	btnNextPage.setGravity(Gravity.CENTER);
		Resources r = getResources();
    	Drawable btnnextpagev = r.getDrawable(R.drawable.btnnextpagev);
		Drawable btnnextpageh = r.getDrawable(R.drawable.btnnextpageh);

		//判断当前模式是否为横向，并更改button的背景和大小
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			btnNextPage.setBackgroundDrawable(btnnextpageh);
			// The width follows the screen orientation: 472 px in landscape and 312 px in
			// portrait, both 25 px high; initeui uses the same numbers after rotation.
			btnNextPage.setWidth(472);
			btnNextPage.setHeight(25);
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			btnNextPage.setBackgroundDrawable(btnnextpagev);
			btnNextPage.setWidth(312);
			btnNextPage.setHeight(25);
		}
		
    	ll.addView(btnNextPage,lp);

    	//为button加事件处理 
    	btnNextPage.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// 取当前页数
				int oldcurrentpage = commdata.getCurrentPage();
				// There is no upper limit here. If the next page comes back without rows,
				// onPostExecute hides this button, e.g. page 4 empty leaves the page at 4 with no
				// next button.
				commdata.setCurrentPage(oldcurrentpage + 1);
				
				//刷新数据和页面初始化
	     		connect();		
			}
    	});
    	
    	return ll;
	}
    
    /**
	 * 显示列表，使用ListView显示
	 */
	private SimpleAdapter getTopicListAdapter(int menuindex)
	{		
		//获取传递过来的参数
        Intent intent = getIntent();
        // Builds the request for the current list and page, downloads and parses it through
        // DomToXml, and turns each kept item into a row map. The intent extras also carry
        // "secondmenuindex" for case 3 and "searchkey" for case 5.
        Bundle bundle = intent.getExtras();

		//定义数据列表对象
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();		

		try
		{
			//获取commdata对象
			CommonData commdata = ((CommonData)getApplicationContext());
			
			//服务器地址
        	String strUrl = getString(R.string.serverurl);
			// Every list reads "statuse" elements except case 4, which switches to "comment".
			String itemtagname = "statuse";
        	switch (menuindex) 
        	{
	        	case 0:
	        		//话题列表的URL
	        		strUrl += getString(R.string.topiclisturl) + "?token=" + URLEncoder.encode(commdata.getToken(), commdata.getUrlEncode()); 
	        		break;
	        	case 2:
	        		//我的微博的URL
	        		strUrl += getString(R.string.mytopiclisturl) + "?token=" + URLEncoder.encode(commdata.getToken(), commdata.getUrlEncode()) + "&oeid=" + URLEncoder.encode(commdata.getCurrentUserId(), commdata.getUrlEncode());   
	        		break;
	        	case 3:
	        		String replyurl = getString(R.string.AskMe_NotReply);
	        		int secondmenuindex = bundle.getInt("secondmenuindex");
	        		// Only a value of 1 picks the has-replied URL; any other value, including a
	        		// missing key (0), keeps the not-replied one.
	        		if (secondmenuindex == 1)
	        		{
	        			replyurl = getString(R.string.AskMe_HasReply);
	        			
	        			Log.i("yereply", replyurl);
	        		}
	        		strUrl += replyurl + "?token=" + URLEncoder.encode(commdata.getToken(), commdata.getUrlEncode()) + "&oeid=" + URLEncoder.encode(commdata.getCurrentUserId(), commdata.getUrlEncode()); 
	        		
	        		break;
	        	case 4:
	        		//我的回复的URL
	        		strUrl += getString(R.string.myreplyurl) + "?token=" + URLEncoder.encode(commdata.getToken(), commdata.getUrlEncode()) + "&oeid=" + URLEncoder.encode(commdata.getCurrentUserId(), commdata.getUrlEncode());   
	        		itemtagname = "comment";
	        		
	        		break;
	        	case 5:
	        		//搜索的URL
	        		String key = bundle.getString("searchkey");
	        		// The search key is URL-encoded like the token, e.g. "a b" becomes "a+b" under
	        		// UTF-8.
	        		strUrl += getString(R.string.searchurl) + "?token=" + URLEncoder.encode(commdata.getToken(), commdata.getUrlEncode()) + "&q=" + URLEncoder.encode(key, commdata.getUrlEncode());   
	        		
	        		break;
        	}
        	        	
			// 分页的参数:页码
			strUrl += "&page=" + commdata.getCurrentPage();
			
			// 分页的参数:每页显示的行数
			strUrl += "&count=" + commdata.getPageSize();	 

			// The paging suffix is always appended after the switch, e.g. page 2 with a page size
			// of 10 ends the URL with "&page=2&count=10".
			Log.i("url", strUrl);
			
			// 调用DOM解析器处理
			DomToXml dtx = new DomToXml(strUrl); 
			
			// 根据返回的根节点列表获取数据列表
			NodeList nl = dtx.getNodeListByElementTagName(itemtagname);
			
			//如果数据列表不为空，LOOP循环取得所有列表
			if(nl != null && nl.getLength() > 0)
			{				
				// Values are fetched by item index through dtx, so field iLoop of every tag
				// belongs to the same row.
				for(int iLoop = 0; iLoop < nl.getLength(); iLoop++)
				{
					//对数据列表中每条数据进行取值
					HashMap<String,Object> map = new HashMap<String, Object>();

					String screenname = dtx.getElementValue(iLoop, "screen_name");
					// An empty screen name gets a fixed default name, so the screenname test in
					// the filter below never drops a row.
					if (screenname.equals(""))
					{
						screenname = "蓝山用户";
					}
					
					String TopicTitle = dtx.getElementValue(iLoop, "title");
					String TopicCreateTime = dtx.getElementValue(iLoop, "created_at");
					
					map.put("TopicId", dtx.getElementValue(iLoop, "topicid"));
					// Always empty, so the tvTopicType view is bound to a blank value.
					map.put("TopicType", "");	
					map.put("TopicTitle", Html.fromHtml(TopicTitle, imgGetter, null));
					map.put("TopicCreater", screenname);
					map.put("TopicCreateTime", TopicCreateTime);					
					// TopicText and ReplyId are not bound to any view; ReplyId is carried only for
					// the case 4 click handler.
					map.put("TopicText", dtx.getElementValue(iLoop, "text"));
					map.put("ReplyId", dtx.getElementValue(iLoop, "replyid"));
										
					//将字段为不为空的数据添加到数据列表中
					if (!screenname.equals("") && !TopicCreateTime.equals("") && !TopicTitle.equals(""))
					{
						// Rows lacking a title or creation time are dropped, so a page can hold
						// fewer rows than the count, or none even when items were returned.
						items.add(map);
					}	
				}
			}			
			else
			{
				// With no item elements, the response's "result" text is shown on the UI thread,
				// through handler. Confirming the dialog closes the activity.
				final String result = dtx.getElementValue(0, "result");
				
				// The dialog is built inside the posted runnable because this code runs in
				// doInBackground, off the main thread.
				handler.post(new Runnable() { public void run() {
				new AlertDialog.Builder(TopicListActivity.this).setMessage(result).setPositiveButton("是",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which){												
						finish();
					}
				}).show();
				}});
			}		
		} 
		catch (ParserConfigurationException e)
		{
			// After any parse or I/O failure the rows gathered so far are still returned in an
			// adapter, possibly empty, and onPostExecute then hides the next button.
			e.printStackTrace();
		}
		catch (SAXException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		//定义SimpleAdapter对象
		return new SimpleAdapter(
				TopicListActivity.this, 
				items, 
				R.layout.topiclist,
				new String[]{"TopicType", "TopicTitle", "TopicCreater", "TopicCreateTime"},
                new int[]{R.id.tvTopicType, R.id.tvTopicTitle, R.id.tvTopicCreater, R.id.tvTopicCreateTime});
	}
	
	/**
	 * Shows an indeterminate progress dialog (the last argument is true) and keeps it in m_Dialog.
	 */
	private void showdialog()
	{
		m_Dialog = ProgressDialog.show(TopicListActivity.this,
				getString(R.string.datadowntitle),
				getString(R.string.datadowncontent),
				true);
	}
	
	  /**
	  * 横屏和竖屏切换时重新设置界面
	  */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	// Android calls this instead of recreating the activity only for configuration changes the
    	// activity declares it handles; the views here keep their data and only the orientation
    	// images and sizes are reapplied.
    	super.onConfigurationChanged(newConfig);
		initeui();
    }
    
  //初始化界面    
    private void initeui()
    {
    	// Chooses landscape or portrait images for the banner and the next-page button and resizes
    	// that button; the bottom bar gets the same image in both orientations.
    	Resources r = getResources();
    	Drawable bottomh = r.getDrawable(R.drawable.bottomh);
		Drawable wellcomev = r.getDrawable(R.drawable.topwellcomev);
		Drawable wellcomeh = r.getDrawable(R.drawable.topwellcome);
    	Drawable btnnextpagev = r.getDrawable(R.drawable.btnnextpagev);
		Drawable btnnextpageh = r.getDrawable(R.drawable.btnnextpageh);
		Drawable btnprepagev = r.getDrawable(R.drawable.btnprepagev);
		Drawable btnprepageh = r.getDrawable(R.drawable.btnprepageh);

		//判断当前模式是否为横向，并更改界面图片和按钮大小
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			bottom.setBackgroundDrawable(bottomh);
			ivWellcome.setImageDrawable(wellcomeh);
			
			btnNextPage.setWidth(472);
			btnNextPage.setHeight(25);
			btnNextPage.setBackgroundDrawable(btnnextpageh);
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			bottom.setBackgroundDrawable(bottomh);
			ivWellcome.setImageDrawable(wellcomev);
			
			btnNextPage.setWidth(312);
			btnNextPage.setHeight(25);
			btnNextPage.setBackgroundDrawable(btnnextpagev);
		}
    }
	
    //连接方法
    private void connect()
    {
    	// Each call builds a new task because an AsyncTask instance can be executed only once.
    	if(CommonData.IsConnected(this))
	     {
	     	//采用Task方式取回数据，并显示在ListView中
	     	//先做个网络判断，如果有网，显示列表，否则提示无网络连接
	     	DownloadDataListTask dlt = new DownloadDataListTask(this);
	     	dlt.execute();	
	     }
	     else
	     {    	
	    	 // Without a network the page is not loaded, and confirming the dialog closes the
	    	 // activity.
	    	 new AlertDialog.Builder(this).setMessage("请检查网络是否正常！").setPositiveButton("是",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which){												
						finish();
					}
				}).show();
	     }
    }
	
    /**
     * 使用AsyncTask下载数据并显示在ListView中
     */
	class DownloadDataListTask extends AsyncTask<String, Integer, String>
	{
	    /**
	     * Runs on the caller's thread, the main thread here, so it can show the progress bar
	     * before the background work starts.
	     */
	    public DownloadDataListTask(Context context) 
	    {
	    	//显示指示条
	    	pbar.setVisibility(View.VISIBLE);
	    }
	    
	    /**
	     * The result is always null; the work is passed back through the adapter field instead.
	     */
	    @Override
	    protected String doInBackground(String... params)
	    {
	    	//根据参数获取数据
	    	adapter = getTopicListAdapter(menuindex);

	        return null;
	    }

	    //后台被外部取消时候做的动作
	    @Override
	    protected void onCancelled()
	    {
	        super.onCancelled();
	    }
	 
	    //处理结束以后做的动作,把生成的Adapter放入ListView中
	    //这里执行在主线程
	    @Override
	    protected void onPostExecute(String result) 
	    {
        	//移除listView内所有的View
			lvDataList.removeAllViewsInLayout();
			
	        //把生成的Adapter放入到ListView中
	        lvDataList.setAdapter(adapter);	 

	        //初始化下一页的按钮是否显示,依据是当前页的条数是否大于0
	        if (adapter != null && adapter.getCount() > 0)
	        {
	        	// The next-page button shows only when the page just loaded kept at least one row.
	        	btnNextPage.setVisibility(View.VISIBLE);
	        }
	        else
	        {	
	        	btnNextPage.setVisibility(View.GONE);
	        }
	        	

	        //隐藏指示条
	        pbar.setVisibility(View.GONE);
	        //取得当前页数
			tvCurrentPage.setText("第" + commdata.getCurrentPage() + "页"); 						
	    }
	 
	    //输出进度值
	    //这里执行在主线程
	    @Override
	    protected void onProgressUpdate(Integer... values)
	    {
	        System.out.println(values[0] + "");
	    }
	    
	    @Override
	    protected void onPreExecute()
	    {
	    }

	}
	
	/**
	 * 按下BACK时
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves to the previous page and reloads when above page 1, e.g. page 3 becomes page
		// 2; on page 1 it finishes.
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK)//如果是返回键 
		{ 			
				// 取得当前页数
				int oldcurrentpage = commdata.getCurrentPage();
				if (oldcurrentpage != 1){
					commdata.setCurrentPage(oldcurrentpage - 1);
					connect();
				}else{
					commdata.setCurrentPage(oldcurrentpage);
					finish();
				}
					// Returning true consumes the back key, so the default back handling does not
					// also close the activity after a page step.
					flag=true;
		}else{ 
				// Keys other than back keep their default behaviour.
				flag= super.onKeyDown(keyCode, event);
		} 
			return flag; 
	}
	
}
