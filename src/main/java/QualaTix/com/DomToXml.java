/*
 * Parses an XML document with the DOM parser, which loads the whole tree into memory, from either
 * an input stream or a URL, then reads elements by tag name. The URL constructor first calls
 * isUrlConnected, which opens its own HTTP connection just to check for status 200. Only after
 * that does the parser fetch the URL itself. If the check fails, the document stays null, and the
 * lookup methods then return null or an empty string instead of throwing.
 */
package QualaTix.com;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * DOM解析XML文件，DOM解析会将整个xml文档通过dom树加载到内存里面去。
 */
public class DomToXml
{
	private Document doc=null;
	/**
	 * 通过数据流(文件流)来获得Document 
	 * @param is
	 */
	public DomToXml(InputStream is) throws ParserConfigurationException, SAXException, IOException{
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		DocumentBuilder builder=factory.newDocumentBuilder();
		doc=builder.parse(is);
	}
	/**
	 * 通过URL来获得Document 
	 * @param _strUrl
	 */
	public DomToXml(String _strUrl) throws ParserConfigurationException, SAXException, IOException{
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		DocumentBuilder builder=factory.newDocumentBuilder();
	    // The URL is requested twice: once for the status check and once by parse.
	    if(isUrlConnected(_strUrl)) doc=builder.parse(_strUrl);
	}
	/**
	 * 通过节点元素名字_EleTagName来获得节点节点集合
	 * @param _EleTagName
	 * @return nl
	 */
	public NodeList getNodeListByElementTagName(String _EleTagName){
		NodeList nl=null;
		// Returns null, not an empty list, when no document was loaded.
		if(doc!=null) nl=doc.getElementsByTagName(_EleTagName);
		return nl;
	}
	/**
	 * 通过Element来获取一组相同Element中某一个Element的Value值。
	 * @param index
	 * @param _EleTagName
	 * @return String
	 */
	public String getElementValue(int index,String _EleTagName){
		String elementValue="";
		if(doc!=null){
			NodeList nl=doc.getElementsByTagName(_EleTagName);
			// Yields the empty string when no document was loaded or no element has this tag name.
			if(nl!=null&&nl.getLength()>0) elementValue=nl.item(index).getTextContent();
		}
		return elementValue;
	}
	/**
	 * 当前URL是否有效
	 * @param strUrl
	 * @return 返回URL是否有效
	 */
	public boolean isUrlConnected(String strUrl)
	{
		URL url;
		HttpURLConnection httpConnection=null;
		boolean isconnected=false;
		try
		{
			url=new URL(strUrl);
			try
			{
			    httpConnection = (HttpURLConnection) url.openConnection(); 
			    // 180000 ms is a three-minute connect timeout.
			    httpConnection.setConnectTimeout(180000); // 超时设置
			    if (httpConnection != null){
				url= httpConnection.getURL();
			   }
			}catch (IOException e){
				 // catches if there was an error when opening the connection
				   if (httpConnection != null) {  
				       httpConnection.disconnect();
				       }
				   e.printStackTrace();
				 }  
			if (httpConnection != null){
				 try {
					     // getResponseCode performs the request itself. A connection failure
					     // surfaces here as an IOException and leaves the result false.
					     int responseCode=httpConnection.getResponseCode();
					     Log.i("responsecode", Integer.toString(responseCode));
					     //判断URL是否连接成功
					     if(responseCode==200){
					    	 isconnected=true;
						 }
					     // 只检查状态码，文档由parse另行读取
					     httpConnection.disconnect();
				    }catch (IOException e) {  
				       if (httpConnection != null) {  
				             httpConnection.disconnect();
				      } 
				      e.printStackTrace();     
				   }   
		     } 
		}catch (MalformedURLException e) {e.printStackTrace();}
		  return isconnected;
		}
	}
