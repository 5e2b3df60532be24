/*
 * Exercises the topic-posting screen. It checks the organ and topic-type spinners the server
 * fills, the name and contact fields that only anonymous users see, and the refusal messages. It
 * also covers attaching a picture from the camera or the gallery. Each post is checked by reading
 * it back, through the topic list, the detail screen or a direct query to StubServer.
 */
package OAuth.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AskGovActivityTest extends AppTestBase {
	private static AskGovActivity open() throws Exception {
		// menuindex 1 is passed as an int extra, which is how the index menu opens this screen.
		AskGovActivity ask = start(AskGovActivity.class, "menuindex", 1);
		waitLoaded(ask);
		return ask;
	}

	/**
	 * The dialog text is the screen's whole verdict on the post, either a success or a refusal.
	 */
	private static String publish(AskGovActivity ask, String title, String content) throws Exception {
		type(ask, R.id.etTitle, title);
		type(ask, R.id.etTopicText, content);
		click(ask, R.id.btnPublish);
		return waitDialog();
	}

	/**
	 * The picture button shows a chooser dialog: item 0 is the camera and item 1 is the gallery.
	 * The intent the screen then starts is returned without being run.
	 */
	private static Intent pictureFrom(AskGovActivity ask, int item) throws Exception {
		click(ask, R.id.btnPic);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return waitStarted(ask);
	}

	@Test
	public void signedInTopicIsPublishedAndHeadsTheList() throws Exception {
		session("1001");
		AskGovActivity ask = open();
		// With a token, the server gives three organs and three topic types, and the first organ
		// is selected by default.
		assertEquals(3, ((Spinner) ask.findViewById(R.id.spinGov)).getCount());
		assertEquals("市公安局", ((Map<?, ?>) ((Spinner) ask.findViewById(R.id.spinGov)).getSelectedItem()).get("OrganName"));
		assertEquals(3, ((Spinner) ask.findViewById(R.id.spinTopicType)).getCount());
		// A signed-in user is not asked for a name or contact, so that block is hidden.
		assertEquals(View.GONE, ask.findViewById(R.id.llName).getVisibility());
		// A 51-character title is refused with the combined too-long-or-too-big message, and the
		// screen stays open for another try.
		assertEquals("标题的字符过多，或者图片大于5M！", publish(ask, "长".repeat(51), "内容"));
		confirmDialog();
		assertEquals("发布成功！", publish(ask, "垃圾分类怎么做", "小区没有分类垃圾桶"));
		confirmDialog();
		assertTrue(ask.isFinishing());

		TopicListActivity list = start(TopicListActivity.class, "menuindex", 0);
		waitLoaded(list);
		Map<?, ?> first = (Map<?, ?>) ((android.widget.ListView) list.findViewById(R.id.lvDataList)).getItemAtPosition(0);
		assertEquals("垃圾分类怎么做", first.get("TopicTitle").toString());
		assertEquals("张三", first.get("TopicCreater"));
	}

	@Test
	public void anonymousMustGiveNameAndContact() throws Exception {
		session("");
		AskGovActivity ask = open();
		assertEquals(View.VISIBLE, ask.findViewById(R.id.llName).getVisibility());
		assertEquals("请输入问政的主题、内容以及个人姓名和联系方式！", publish(ask, "标题", "内容"));
		confirmDialog();
		type(ask, R.id.etName, "李四");
		type(ask, R.id.etContact, "13800000000");
		assertEquals("发布成功！", publish(ask, "匿名的问题", "内容"));
		// An anonymous topic carries the typed name as its screen_name in the server's newest
		// topic.
		assertTrue(ask("topics?page=1&count=1").contains("<screen_name>李四</screen_name>"));
	}

	@Test
	public void publishWithTheListsUnloadedPostsNothing() throws Exception {
		// Without session(), the token is "", so both spinners stay empty. Publishing then does
		// nothing: there is no dialog and no finish.
		AskGovActivity ask = open(); // no token yet, so the server gives no organs or topic types
		assertEquals(0, ((Spinner) ask.findViewById(R.id.spinGov)).getCount());
		type(ask, R.id.etTitle, "标题");
		type(ask, R.id.etTopicText, "内容");
		click(ask, R.id.btnPublish);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(ask.isFinishing());
	}

	@Test
	public void pictureFromCameraOrGalleryIsShownAndPostedWithTheTopic() throws Exception {
		session("1001");
		AskGovActivity ask = open();
		// A 40×30 picture is written where the camera intent will point, so both paths read a
		// known file.
		File picture = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);

		Intent camera = pictureFrom(ask, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.fromFile(picture), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result is delivered with no data intent, so the screen must take the picture
		// from the EXTRA_OUTPUT file.
		shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) ask.findViewById(R.id.ivUpload)).getDrawable());

		((ImageView) ask.findViewById(R.id.ivUpload)).setImageDrawable(null);
		// The earlier drawable was cleared, so a non-null drawable here can only come from the
		// gallery result.
		Intent gallery = pictureFrom(ask, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		shadowOf(ask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertNotNull(((ImageView) ask.findViewById(R.id.ivUpload)).getDrawable());

		assertEquals("发布成功！", publish(ask, "路灯坏了", "请看照片"));
		confirmDialog();
		// The newest topic's id is cut out of the XML so that its detail screen can be opened.
		String topicid = ask("topics?page=1&count=1").replaceAll(".*<topicid>(\\d+)</topicid>.*", "$1");
		TopicDetailActivity detail = start(TopicDetailActivity.class, "TopicId", topicid);
		waitLoaded(detail);
		Spanned text = (Spanned) ((android.widget.TextView) detail.findViewById(R.id.tvTopicText)).getText();
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// Exactly one inline image is in the topic text, 40 wide like the posted picture, so it
		// travelled with the topic.
		assertEquals(40, images[0].getDrawable().getBounds().width());

		// A freshly opened screen with no picture posts text only, and the server stores it as
		// given.
		assertEquals("发布成功！", publish(open(), "第二个，没有图", "纯文字"));
		assertTrue(ask("topics?page=1&count=1").contains("<text>纯文字</text>"));
	}
}
