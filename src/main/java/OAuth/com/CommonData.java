package OAuth.com;

import QualaTix.com.DomToXml;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Application-wide state that every activity reaches through getApplication(): the server token,
 * the signed-in user and the page the lists are on.
 */
public class CommonData extends Application {
	private String token = "";
	private String userid = "";
	private String screenname = "";
	private String name = "";
	private int currentpage = 1;

	public static boolean IsConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Asks the server for a new token; it is "" when the server gives none. */
	public void setToken() {
		try {
			DomToXml dtx = new DomToXml(getString(R.string.serverurl) + getString(R.string.gettokenurl));
			token = dtx.getElementValue(0, "token");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getToken() {
		return token;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public String getCurrentUserId() {
		return userid;
	}

	public void setScreenName(String screenname) {
		this.screenname = screenname;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlEncode() {
		return "UTF-8";
	}

	public void setCurrentPage(int currentpage) {
		this.currentpage = currentpage;
	}

	public int getCurrentPage() {
		return currentpage;
	}

	public int getPageSize() {
		return 10;
	}
}
