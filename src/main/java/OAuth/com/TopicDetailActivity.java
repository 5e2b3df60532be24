/*
 * Shows one forum topic and, on demand, its paged replies, fetching both as XML from the server in
 * a background task. onCreate reads the topic id from the intent, resets the application-wide
 * current page to 1 and calls connect with command "0" for the topic body. The reply toggle,
 * previous, next, back button and back key change the page held in CommonData, then call connect
 * with "1". connect checks the network and starts DownloadDataListTask: doInBackground fills
 * detailtitle, detailcontent, detailreplycount or adapter, and onPostExecute moves them into the
 * views. imgGetter fetches HTML images while parsing, and initeui picks drawables and button sizes
 * by orientation.
 */
package OAuth.com;

import QualaTix.com.AdapterForLinearLayout;
import QualaTix.com.DomToXml;
import QualaTix.com.HttpImageHandler;
import QualaTix.com.LinearLayoutForListView;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TopicDetailActivity extends Activity {
	private Button btnReply;
	private Button btnBack;
	private Button btnMainPage;
	private Button btnReplyComment;
	
    private ProgressDialog m_Dialog=null;  
    private Handler handler = new Handler();  
    /**
     * Application object shared with other screens; its current page decides which reply page the
     * next "1" request fetches.
     */
    private CommonData commdata=null;
    private LinearLayoutForListView lvReplyComment;
    private ImageView ivWellcome;
    private ImageView bottom;
    private ProgressBar pbar;
    private TextView tvCurrentpage;
    private Button btnPrePage;
    private Button btnNextPage;
    
    private String  TopicId="";
    // Parsed with their images in the background, so no image is fetched on the UI thread.
    private CharSequence detailtitle="";
    private CharSequence detailcontent="";
    /**
     * Author, creation time and reply count joined into one line by getTopicDetail and shown under
     * the topic text.
     */
    private String detailreplycount="";
    /**
     * Written by doInBackground and read by onPostExecute; AsyncTask runs these in order, so the
     * UI thread sees the finished adapter.
     */
    private AdapterForLinearLayout adapter=null;
    
    private TextView tvTopicTitle;
    private TextView tvTopicText;
    private TextView tvTopicType;
    private TextView tvTopicCreater;
    private TextView tvTopicCreateTime;
    private TextView tvTopicReplyCount;
    private TextView tvTopicMessage;
    private LinearLayout llReplyComment;
    
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {
  	  super.onCreate(savedInstanceState);
  	  // Dismisses the keyguard and keeps the screen on while this activity is in front.
  	  this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
  	  this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  	  // requestWindowFeature must come before setContentView, or the platform throws when the
  	  // feature is requested.
  	  this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.topicdetail);

    	btnReply=(Button)this.findViewById(R.id.btnReply);
    	btnBack=(Button)this.findViewById(R.id.btnBack);
    	btnMainPage=(Button)this.findViewById(R.id.btnMainPage);
    	btnReplyComment=(Button)this.findViewById(R.id.btnReplyComment);
    	lvReplyComment = (LinearLayoutForListView) findViewById(R.id.lvReplyComment);
    	btnPrePage = (Button) this.findViewById(R.id.btnPrePage);
    	btnNextPage = (Button) this.findViewById(R.id.btnNextPage);
    	bottom=(ImageView)this.findViewById(R.id.bottom);
    	ivWellcome=(ImageView)this.findViewById(R.id.ivWellcome);
    	pbar = (ProgressBar) findViewById(R.id.pbar);
    	tvCurrentpage=(TextView)this.findViewById(R.id.tvCurrentpage);
    	//横竖屏变换设置背景
    	initeui();
    	
    	commdata=(CommonData)getApplicationContext();
    	// Each opened topic starts its replies at page 1, whatever page an earlier screen left in
    	// the shared object.
    	commdata.setCurrentPage(1);
    	
    	//获取传递的帖子ID
        Intent intent=this.getIntent();  
        Bundle bundle=intent.getExtras();  
        // The caller must supply the topic id under the "TopicId" extra; every request of this
        // screen sends it.
        TopicId=bundle.getString("TopicId");
        //设置标题
        this.setTitle(this.getString(R.string.topicdetailpage));
        
        tvTopicTitle=(TextView)this.findViewById(R.id.tvTopicTitle);
        tvTopicText=(TextView)this.findViewById(R.id.tvTopicText);
        tvTopicMessage=(TextView)this.findViewById(R.id.tvTopicMessage);
        //获取帖子内容
        connect("0");
	
        btnReply.setOnClickListener(new View.OnClickListener(){
	       		@Override
	   			public void onClick(View v) {
	       			Intent intent = new Intent();  
					Bundle bundle = new Bundle();
					intent.setClass(TopicDetailActivity.this,AddReplyActivity.class );
					bundle.putString("TopicId", TopicId);
					intent.putExtras(bundle);
					// Opens the reply form for this topic and passes the same id.
					startActivityForResult(intent,0);
	   			}
        });
        
        btnReplyComment.setOnClickListener(new View.OnClickListener(){
	       		@Override
	   			public void onClick(View v) {
	       			// Toggles between topic view and reply list. Hiding clears the list rows;
	       			// showing reloads whatever page CommonData holds, which may not be page 1
	       			// after earlier paging.
	       			if (lvReplyComment.getVisibility()==View.VISIBLE)
	       			{
	       				lvReplyComment.setVisibility(View.GONE);
	       				lvReplyComment.removeAllViews();
	       				btnNextPage.setVisibility(View.GONE);
	       				tvTopicTitle.setVisibility(View.VISIBLE);
	       				tvTopicText.setVisibility(View.VISIBLE);
	       				tvTopicMessage.setVisibility(View.VISIBLE);
	       			}
	       			else
	       			{
	       				lvReplyComment.setVisibility(View.VISIBLE);
	       				connect("1");
	       				btnNextPage.setVisibility(View.VISIBLE);
	       				tvTopicTitle.setVisibility(View.GONE);
	       				tvTopicText.setVisibility(View.GONE);
	       				tvTopicMessage.setVisibility(View.GONE);
	       			}
	   			}
	        });
	        
	        
	        btnBack.setOnClickListener(new View.OnClickListener(){
	       		@Override
	   			public void onClick(View v) {
	       			// Same rule as the back key: above page 1 it steps back one reply page and
	       			// reloads; on page 1 it closes the screen. For example, page 3 becomes page 2
	       			// and command "1" is sent again.
	       			int oldcurrentpage=commdata.getCurrentPage();
	       		    
	   				if (oldcurrentpage!=1)
	   				{
	   					commdata.setCurrentPage(oldcurrentpage-1);
	   					lvReplyComment.removeAllViews();
	   					
	   					connect("1");
	   				}
	   				else
	   				{
	   					// Writing back the unchanged value leaves the shared page at 1 for whoever
	   					// reads it next.
	   					commdata.setCurrentPage(oldcurrentpage);
	   					finish();
	   				}
	   			}
	        });

	        btnMainPage.setOnClickListener(new View.OnClickListener(){
	       		@Override
	   			public void onClick(View v) {
	       			 Intent intent = new Intent();  
            	     intent.setClass(TopicDetailActivity.this,IndexActivity.class );
            	     // Opens the index screen on top of this one without finishing it.
            	     startActivityForResult(intent,0);
	       		}
	        });

	        btnPrePage.setOnClickListener(new View.OnClickListener(){
	        	@Override
	    		public void onClick(View v) {
		               int oldcurrentpage=commdata.getCurrentPage();
		       		    
		   				// Like the back button, but on page 1 it does nothing and keeps the screen
		   				// open.
		   				if (oldcurrentpage!=1)
		   				{
		   					commdata.setCurrentPage(oldcurrentpage-1);
		   					lvReplyComment.removeAllViews();
		   					
		   					connect("1");
		   				}
		   				else
		   				{
		   					commdata.setCurrentPage(oldcurrentpage);
		   				} 
		               }
	        });

	        btnNextPage.setOnClickListener(new View.OnClickListener(){
	        	@Override
	    		public void onClick(View v) {
		               // There is no upper limit here; when a page comes back empty, onPostExecute
		               // hides this button so paging stops there.
		               int oldcurrentpage=commdata.getCurrentPage();
		   					commdata.setCurrentPage(oldcurrentpage+1);
		   					
		   					connect("1");
		               }
	        });
   } 
   
   /**
    * Runs on the background thread. It reads the first element's title, text, author, time and
    * reply count, and stores them in the fields onPostExecute reads.
    */
   private void getTopicDetail(String TopicId) {  
          
          //XML结构
         CommonData commdata=(CommonData)getApplication();
         
         // Fetches a token first when none is stored, so the request never goes out with an empty
         // token.
         if (commdata.getToken().equals(""))
         {
     		commdata.setToken();
         }

             try{
            	 // Same endpoint as the reply list, but without page and count; both the token and
            	 // the topic id are URL-encoded with the application's encoding.
            	 String strUrl = this.getString(R.string.serverurl)+this.getString(R.string.topicreplycomment)+"?token="+URLEncoder.encode(commdata.getToken(),commdata.getUrlEncode())+"&topicid="+URLEncoder.encode(TopicId,commdata.getUrlEncode());
            	 DomToXml dtx=new DomToXml(strUrl);
            	 
            	 String screenname=dtx.getElementValue(0, "screen_name");
            	 if (screenname.equals(""))
            	 {
            		 // Fixed fallback name used when the server sends no screen name.
            		 screenname="匿名用户";
            	 }
            	
            	 String replycount=dtx.getElementValue(0, "replycount");
            	 if (replycount.equals(""))
            	 {
            		 replycount="0";
            	 }	
            	detailtitle=Html.fromHtml(dtx.getElementValue(0, "title"),imgGetter,null);
            	detailcontent=Html.fromHtml(dtx.getElementValue(0, "text"),imgGetter,null);
            	// For example, author "li" and count "3" give "li    <created_at>    回复3条", with
            	// four spaces between parts.
            	detailreplycount=screenname+"    "+dtx.getElementValue(0, "created_at")+"    回复"+replycount+"条";
              }catch (ParserConfigurationException e)
			  {
				   // Parse and network failures are only logged; the title and content keep their
				   // earlier values, so on first load they stay empty and onPostExecute shows the
				   // access message.
				   e.printStackTrace();
			  } catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
					e.printStackTrace();
			}
				
          
   }
   
   /**
    * Runs on the background thread. It builds one map per "statuse" element on the current page
    * and wraps them in an adapter that binds author, time and text to the replycomment layout.
    */
   private AdapterForLinearLayout getReplyCommentAdapter(String TopicId)
   {
       ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();  

       
       try
       {
    	   CommonData commdata=(CommonData)getApplicationContext();
           if (commdata.getToken().equals(""))
           {
           	commdata.setToken();//获取本地token值
           }
           
    	   String strUrl=""; 
    	   
           strUrl=this.getString(R.string.serverurl)+this.getString(R.string.topicreplycomment)+"?token="+URLEncoder.encode(commdata.getToken(),commdata.getUrlEncode())+"&topicid="+URLEncoder.encode(TopicId,commdata.getUrlEncode());
           String itemtagname="statuse";         
           //XML结构，可以在此进行分页 
           strUrl=strUrl+"&page="+commdata.getCurrentPage()+"&count="+commdata.getPageSize();
           DomToXml dtx=new DomToXml(strUrl);
           NodeList nl=dtx.getNodeListByElementTagName(itemtagname);
           // When there are no elements or the request fails, the list stays empty and the
           // returned adapter has count 0.
           if (nl!=null&&nl.getLength()>0)
           {
           	for (int i=0;i<nl.getLength();i++)
           	{	
           		
               HashMap<String, Object> map = new HashMap<String, Object>();           		
           		String screenname=dtx.getElementValue(i, "screen_name");
           		if (screenname.equals(""))
           		{
           			screenname="匿名用户";
           		}
      
           		// The reply id is stored in the map but is not among the keys bound to views
           		// below.
           		map.put("ReplyCommentId", dtx.getElementValue(i, "replyid"));
           		map.put("ReplyCommentCreater", screenname);
           		map.put("ReplyCommentCreateTime", dtx.getElementValue(i, "created_at"));      		
           		// Reply text goes through Html.fromHtml with imgGetter, so inline images download
           		// here, off the UI thread.
           		map.put("ReplyCommentText", Html.fromHtml(dtx.getElementValue(i, "text"),imgGetter,null));
           		
               items.add(map);  
           	}
           }
       }
       catch (ParserConfigurationException e)
       {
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

       AdapterForLinearLayout adapter = new AdapterForLinearLayout(this, items, R.layout.replycomment,  
               new String[] { "ReplyCommentCreater", "ReplyCommentCreateTime", "ReplyCommentText"},  
               new int[] { R.id.tvScreenName, R.id.tvReplyCommentTime, R.id.tvReplyCommentText });   
       return adapter;
   }

   
   class DownloadDataListTask extends AsyncTask<String, Integer, String> {
       //创建任务时显示进度条
       public DownloadDataListTask(Context context) {
           // The task is built inside connect on the UI thread, so showing the progress bar here
           // is a UI-thread change.
           pbar.setVisibility(View.VISIBLE);
       }
    
       @Override
       protected String doInBackground(String... params) {
           // The single parameter selects the work: "0" loads the topic body, "1" loads the
           // current reply page. It is returned unchanged so onPostExecute knows which views to
           // update.
           if (params[0].equals("0"))
           {
        	   getTopicDetail(TopicId);
           }
           if (params[0].equals("1"))
           {
        	   adapter=getReplyCommentAdapter(TopicId);
           }
           return params[0];
       }
    
       @Override
       protected void onCancelled() {
           super.onCancelled();
       }
    
       @Override
       protected void onPostExecute(String item) {
    	   if (item.equals("0"))
    	   {
				// An empty title or content is taken as refused access; confirming the dialog
				// closes the screen.
				if (detailtitle.length()==0 || detailcontent.length()==0)
				{
						new AlertDialog.Builder(TopicDetailActivity.this).setMessage("您没有权限访问！").setPositiveButton("是", new DialogInterface.OnClickListener(){
		 				  //点击按钮关闭页面
		 				  public void onClick(DialogInterface dialog, int which) { 
		 					  finish();
		 				  }		
		 						
		 			    }).show();
				}
				else
				{
					tvTopicTitle.setText(detailtitle);
					tvTopicText.setText(detailcontent);
					tvTopicMessage.setText(detailreplycount);
				}
           	// The progress bar is hidden and the reply buttons shown in both branches, even when
           	// the access dialog is up.
           	pbar.setVisibility(View.GONE);
           	btnReply.setVisibility(View.VISIBLE);
           	btnReplyComment.setVisibility(View.VISIBLE); 
    	   }
    	   else
    	   {
    		   if (item.equals("1"))
    		   {
	    		   // Old rows are removed before the new adapter is set, so pages never pile up in
	    		   // the list.
	    		   lvReplyComment.removeAllViews();
	
	    		   // A page with no replies hides the next button, which ends forward paging.
	    		   if (adapter!=null&&adapter.getCount()>0)
	    		   {
	    			   lvReplyComment.setAdapter(adapter);
	    			   btnNextPage.setVisibility(View.VISIBLE);
	    		   }
	    		   else
	    		   {
	    			   btnNextPage.setVisibility(View.GONE);
	    		   }
	    		   // Shows the page that was just loaded, for example "第2页" for page 2.
	    		   tvCurrentpage.setText("第"+commdata.getCurrentPage()+"页");
	      			  
		       		pbar.setVisibility(View.GONE);
    		   }
    	   }
       }
    
       @Override
       protected void onPreExecute() {
       }
    
       @Override
       protected void onProgressUpdate(Integer... values) {
           // Nothing in the task publishes progress, so this only prints a value if that is added.
           System.out.println("" + values[0]);
       }
	}

   
   private void showdialog()
   {
       // Indeterminate progress dialog with the title and message from resources, kept in
       // m_Dialog.
       m_Dialog=ProgressDialog.show(TopicDetailActivity.this, this.getString(R.string.datadowntitle), this.getString(R.string.datadowncontent), true);
   }

	@Override  
	public void onConfigurationChanged(Configuration newConfig) {  
	    super.onConfigurationChanged(newConfig);  
	    // Runs when the activity handles the configuration change itself, and reapplies the
	    // drawables for the new orientation.
	    initeui();
	}   
   
	private void initeui()
	{
		Resources res=getResources();  
		  
    	Drawable bottomh=res.getDrawable(R.drawable.bottomh);
    	Drawable wellcomev=res.getDrawable(R.drawable.topwellcomev);
    	Drawable wellcomeh=res.getDrawable(R.drawable.topwellcome);
    	Drawable btnprepageh=res.getDrawable(R.drawable.btnprepageh);
    	Drawable btnprepagev=res.getDrawable(R.drawable.btnprepagev);
    	Drawable btnnextpageh=res.getDrawable(R.drawable.btnnextpageh);
    	Drawable btnnextpagev=res.getDrawable(R.drawable.btnnextpagev);
        Configuration config=getResources().getConfiguration(); 
        // Landscape and portrait use different header and page-button images and fixed pixel
        // widths, 472 and 312; the bottom bar uses the same image in both.
        if (config.orientation==Configuration.ORIENTATION_LANDSCAPE)
        {
        	bottom.setBackgroundDrawable(bottomh);
        	ivWellcome.setImageDrawable(wellcomeh);
        	btnPrePage.setBackgroundDrawable(btnprepageh);
        	btnNextPage.setBackgroundDrawable(btnnextpageh);
        	btnPrePage.setWidth(472);
        	btnPrePage.setHeight(25);
        	btnNextPage.setWidth(472);
        	btnNextPage.setHeight(25);
        }
        else if (config.orientation==Configuration.ORIENTATION_PORTRAIT)
        {
        	bottom.setBackgroundDrawable(bottomh);
        	ivWellcome.setImageDrawable(wellcomev);
        	btnPrePage.setBackgroundDrawable(btnprepagev);
        	btnNextPage.setBackgroundDrawable(btnnextpagev);
        	btnPrePage.setWidth(312);
        	btnPrePage.setHeight(25);
        	btnNextPage.setWidth(312);
        	btnNextPage.setHeight(25);
        }
	}
	
	
	private void connect(String commandcode)
	{
		// When there is no connection, no task starts and the dialog's button closes the screen.
		if (!CommonData.IsConnected(TopicDetailActivity.this))
		{
			new AlertDialog.Builder(TopicDetailActivity.this).setMessage("请检查网络是否正常！").setPositiveButton("是", new DialogInterface.OnClickListener(){
							
			  //点击按钮关闭页面
			  public void onClick(DialogInterface dialog, int which) { 
								  finish();
							  }		
										
			    }).show();
		}
		else
		{
	        DownloadDataListTask task = new DownloadDataListTask(this);  
	        // A new task is made on every call, because an AsyncTask can be executed only once.
	        task.execute(commandcode);
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
            boolean ret = true;
            // Mirrors the back button: step one reply page back, or finish on page 1. Returning
            // true consumes the key, so the system does not also close the activity.
            if (keyCode==KeyEvent.KEYCODE_BACK)
            {
	               int oldcurrentpage=commdata.getCurrentPage();
	       		    
	   				if (oldcurrentpage!=1)
	   				{
	   					commdata.setCurrentPage(oldcurrentpage-1);
	   					lvReplyComment.removeAllViews();
	   					
	   					connect("1");
	   				}
	   				else
	   				{
	   					commdata.setCurrentPage(oldcurrentpage);
	   					finish();
	   				}
            }
            else
            {
            	// 系统处理的事件 
                ret = super.onKeyDown(keyCode, event);
            }
           
            return ret;
    }
    
    /**
     * Html.fromHtml calls this for every img tag. It runs on whichever thread called fromHtml,
     * which is the background thread for the topic and its reply pages.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {   
    	  public Drawable getDrawable(String source) {   
    		  Log.i("Image Path", source);
    		  DisplayMetrics dm = new DisplayMetrics();    
    		  // get the window Manager    
    		  getWindowManager().getDefaultDisplay().getMetrics(dm);
  	          // The image is fitted to the screen less 20 pixels each way; for example, a 480×800
  	          // display gives bounds of 460×780.
  	          int contanerwidth=dm.widthPixels-20;
  	          int contanerheight=dm.heightPixels-20;
    		  HttpImageHandler httpimage=new HttpImageHandler();
    		  Drawable drawable=httpimage.BitmapToDrawable(source,contanerwidth,contanerheight);
        	       
		        // Html.fromHtml needs a Drawable back from this call to place the image in the
		        // text.
		        return drawable;//注意此处，必须要返回这个对象 
        	    }
        	};
}
