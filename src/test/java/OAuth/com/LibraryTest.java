/*
 * Tests the shared helpers directly. It covers OAuth parameter normalising and query building, XML
 * reading from a stream and from a URL that cannot be reached, and picture download and scaling.
 * It also checks that log lines are tagged with the caller's class name.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.util.Log;

import QualaTix.com.Constants;
import QualaTix.com.DomToXml;
import QualaTix.com.HttpImageHandler;
import QualaTix.com.LogUtil;
import QualaTix.com.OAuthParameters;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LibraryTest extends AppTestBase {
	/**
	 * The values include a space, a slash, an equals sign, a tilde and a non-ASCII character, so
	 * each encoding rule is exercised.
	 */
	private static OAuthParameters parameters() {
		OAuthParameters p = new OAuthParameters();
		p.ConsumerKey = "key";
		p.Nonce = "n 1";
		p.Realm = "realm";
		p.Signature = "s/g=";
		p.SignatureMethod = "HMAC-SHA1";
		p.Timestamp = "123";
		p.Token = "tok";
		p.TokenSecret = "secret";
		p.Version = Constants.Version1_0;
		p.AdditionalParameters.put("q", "问 a~");
		return p;
	}

	@Test
	public void oauthParametersCarryTheFieldsSortedAndEncoded() {
		// The three names passed are left out, so the signature, realm and token secret are all
		// absent. The rest are sorted by key and percent-encoded: "n 1" becomes n%201, 问 becomes
		// %E9%97%AE, and ~ stays as it is.
		assertEquals("oauth_consumer_key=key&oauth_nonce=n%201&oauth_signature_method=HMAC-SHA1"
				+ "&oauth_timestamp=123&oauth_token=tok&oauth_version=1.0&q=%E9%97%AE%20a~",
				parameters().ToNormalizedString(Constants.SignatureParameter, Constants.RealmParameter, Constants.TokenSecretParameter));
		// The query string includes the encoded signature but leaves out the realm and the token
		// secret. Its order is not fixed, so it is compared as a set.
		assertEquals(new HashSet<>(Arrays.asList("oauth_consumer_key=key", "oauth_nonce=n%201", "oauth_signature=s%2Fg%3D",
				"oauth_signature_method=HMAC-SHA1", "oauth_timestamp=123", "oauth_token=tok", "oauth_version=1.0", "q=%E9%97%AE%20a~")),
				new HashSet<>(Arrays.asList(parameters().ToQueryStringFormat().split("&"))));
	}

	@Test
	public void domToXmlReadsAStreamAndGivesEmptyValuesForABadUrl() throws Exception {
		DomToXml dtx = new DomToXml(new ByteArrayInputStream("<r><a>1</a><b/><a>2</a></r>".getBytes(StandardCharsets.UTF_8)));
		// The index counts matches of that tag in document order, so index 1 is the second <a>.
		assertEquals("2", dtx.getElementValue(1, "a"));
		assertEquals(2, dtx.getNodeListByElementTagName("a").getLength());
		assertEquals("", dtx.getElementValue(0, "c"));
		// Port 1 cannot be reached. The reader then gives "" for any value and null for any node
		// list, without throwing.
		DomToXml missing = new DomToXml("http://127.0.0.1:1/nothing");
		assertEquals("", missing.getElementValue(0, "a"));
		assertNull(missing.getNodeListByElementTagName("a"));
	}

	@Test
	public void httpImageHandlerFetchesAndScalesPictures() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
				// A 400×300 PNG is posted as Base64 in a form body, so the server has a picture at
				// pic/0 to serve.
				HttpURLConnection post = (HttpURLConnection) new URL(SERVER + "addtopic").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("token=" + token() + "&title=t&content=c&organcode=A01&topictype=T1&oeid=1001&pic="
					+ URLEncoder.encode(Base64.getEncoder().encodeToString(png.toByteArray()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());

		HttpImageHandler images = new HttpImageHandler();
		// Only http URLs pass the check; ftp and non-URLs are refused.
		assertTrue(images.checkHTTP(SERVER + "pic/0"));
		assertFalse(images.checkHTTP("ftp://127.0.0.1/pic"));
		assertFalse(images.checkHTTP("no url"));
		assertEquals(300, images.getBitmap(SERVER + "pic/0").getHeight());
		// Scaled for a 200-wide box, the 400×300 picture halves to 200×150. The height follows the
		// aspect ratio, not the 100 passed. A box larger than the picture leaves it at 400, and a
		// URL that fails the check gives null.
		Drawable fitted = images.BitmapToDrawable(SERVER + "pic/0", 200, 100);
		assertEquals(200, fitted.getBounds().width());
		assertEquals(150, fitted.getBounds().height());
		assertEquals(400, images.BitmapToDrawable(SERVER + "pic/0", 800, 600).getBounds().width());
		assertNull(images.BitmapToDrawable("ftp://127.0.0.1/pic/0", 800, 600));
	}

	@Test
	public void logUtilTagsEachLineWithTheCallersClass() {
		// Each line goes to the fixed tag, prefixed with the caller's simple class name and a
		// space, at the matching log level.
		LogUtil.i(this, "info");
		LogUtil.d(this, "debug");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("OATUTHTEST");
		assertEquals(2, logs.size());
		assertEquals("LibraryTest info", logs.get(0).msg);
		assertEquals(Log.INFO, logs.get(0).type);
		assertEquals("LibraryTest debug", logs.get(1).msg);
		assertEquals(Log.DEBUG, logs.get(1).type);
	}
}
