/*
 * Shows a screen with a URL field, an open button and a message view, and fetches that URL with an
 * HTTP GET off the main thread when the activity is created and each time the button is pressed.
 * connect builds a fresh DownloadDataTask, whose doInBackground reads the response body in
 * 128-byte chunks and publishes a percentage when the body length is known. The UI-thread
 * callbacks then write a loading title, each progress number, and finally the body text or null
 * into the shared message view.
 */
package OAuth.com;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkActivity extends Activity{

	private TextView message = null;  
	private EditText url; 
	private Button open;
	
	/** Called when the activity is first created. */  
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.network);  
        message = (TextView)findViewById(R.id.message);  
        url = (EditText)findViewById(R.id.url);  
        open = (Button)findViewById(R.id.open);
        // Runs once right away with whatever text the url field holds after the layout is
        // inflated, before any click.
        connect();
        open.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                connect();  
            }  
        });
    }
    
    private void connect()  
    {  
        // A new task is built per call because an AsyncTask instance can be executed only once;
        // the activity serves as the Context for the task's progress bar.
        DownloadDataTask downloadDataTask=new DownloadDataTask(this);  
        downloadDataTask.execute(url.getText().toString());  
    }  
    
    class DownloadDataTask extends AsyncTask<String,Integer,String>  
    {  
       ProgressBar pbar;  
       public DownloadDataTask(Context context)  
       {  
          // The bar is built in code with a 0 to 100 range, matching the percentages
          // doInBackground publishes.
          pbar=new ProgressBar(context);  
          pbar.setMax(100);  
          pbar.setClickable(true);  
          pbar.setProgress(0);  
          pbar.setVisibility(View.VISIBLE);  
       }  
       // 后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。此method在后台线程执行  
       @Override
       protected String doInBackground(String... params) {  
          HttpClient client = new DefaultHttpClient();  
          try {  
             // params[0] is the url field text that connect passed to execute.
             HttpGet get = new HttpGet(params[0]);  
             HttpResponse response = client.execute(get);  
             HttpEntity entity = response.getEntity();  
             // The entity reports a negative length when the server gives none, so the check below
             // skips progress in that case.
             long length = entity.getContentLength();  
             InputStream is = entity.getContent();  
             String s = null;  
             if(is != null) {    
                ByteArrayOutputStream baos = new ByteArrayOutputStream();    
                byte[] buf = new byte[128];    
                int ch = -1;    
                int count = 0;    
                while((ch = is.read(buf)) != -1) {    
                   baos.write(buf, 0, ch);    
                   // Float division keeps the fraction; with a length of 1000 and 384 bytes read,
                   // (384 / 1000.0) * 100 is 38.4, published as 38, whereas integer division would
                   // give 0.
                   count += ch;  
                   if(length > 0) {  
                      // 如果知道响应的长度,调用publishProgress()更新进度  
                      publishProgress((int) ((count / (float) length) * 100));  
                   }  
                      // 为了演示进度，休眠100毫秒  
                   Thread.sleep(100);  
                   }    
                   // The collected bytes are decoded with the platform default charset; if the
                   // entity has no stream, s stays null and onPostExecute shows null.
                   s = new String(baos.toByteArray());  
                } 
                return s;
            } catch (Exception e) {  
                // Any failure, including an interrupted sleep or a malformed URL, ends the task
                // with a null result.
                e.printStackTrace();  
                return null;  
            } finally {
                // 关闭连接，也关闭未读完的响应流
                client.getConnectionManager().shutdown();
            }
        }  
        @Override  
        // 一般是在doInBackground调用publishProgress()时，此方法被调用，直接将进度更新到UI组件上  
        protected void onProgressUpdate(Integer... progress) {
        	System.out.println(progress[0]+"");
            // Runs on the UI thread, so it may write to views that doInBackground must not touch.
            message.setText(progress[0] + "");  
            pbar.setProgress(progress[0]);  
        }  
        @Override  
        // 当后台操作结束时，次方法被调用。 可以将结果显示到UI上  
        protected void onPostExecute(String result) {  
        	// result is the whole body text, or null after a failure.
        	message.setText(result);  
        }  
        @Override  
        // 执行线程取消时调用的方法  
        protected void onCancelled() {  
           super.onCancelled();  
        }  
        @Override  
        // 此method在主线程执行，任务执行之前的一些准备工作在此实现。  
        protected void onPreExecute() {  
        	message.setText(R.string.datadowntitle);
        }
     }
}
