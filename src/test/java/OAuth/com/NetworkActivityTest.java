/*
 * Types an organs request address with a fresh token into NetworkActivity, presses open, and waits
 * for the organ name to show in the message.
 */
package OAuth.com;

import org.junit.Test;

public class NetworkActivityTest extends AppTestBase {
	@Test
	public void downloadsTheTypedAddress() throws Exception {
		NetworkActivity network = start(NetworkActivity.class);
				type(network, R.id.url, SERVER + "organs?token=" + token());
		click(network, R.id.open);
		waitUntil(() -> text(network, R.id.message).contains("<organname>市公安局</organname>"));
	}
}
