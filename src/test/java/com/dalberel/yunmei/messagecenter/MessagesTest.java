/*
 * Exercises the message centre against the test server. It covers the conversation list with
 * unread counts and deletion, and a chat that sends text, two photos and a voice clip, which the
 * shop's owner then reads along with the history. It also checks pushed messages reaching the
 * tabs, the list and an open chat. device prepares a task list that tracks the resumed activity
 * and a media player that accepts any file; shopSays logs in over HTTP once and keeps the cookie
 * that post sends.
 */
package com.dalberel.yunmei.messagecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dalberel.yunmei.AppTest;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.init.welcome.Welcome;
import com.dalberel.yunmei.main.MainActivity;
import com.lanritor.android.application.support.utils.Loder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J33 conversations, J34 chat (text, photo, voice, history), J35 push. */
@Config(qualifiers = "h2000dp")
public class MessagesTest extends AppTest {
	/**
	 * Session cookie of the shop owner's own HTTP login, set by the first shopSays call and sent
	 * by post from then on; null means not logged in yet.
	 */
	private String shopCookie;

	/** The device reports the resumed screen as the top of the task (MessageManager routes by it) and plays any sound file. */
	@Before
	public void device() throws Exception {
		forget(MessageManager.class, "instance");
		forget(Loder.class, "instance");
		// Every source reports a 1000 ms duration and no preparation delay, so any sound file can
		// be played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A dynamic proxy implements the lifecycle callbacks. Only onActivityResumed acts,
		// replacing the task list with one task whose top is the resumed activity. Every call
		// returns null, since all the callbacks are void.
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (p, m, args) -> {
					if (m.getName().equals("onActivityResumed")) {
						ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
						top.topActivity = ((Activity) args[0]).getComponentName();
						shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
					}
					return null;
				}));
	}

	@After
	public void stopPush() {
		PushManager.stopWork(app);
	}

	private MainActivity findTab() throws Exception {
		MainActivity main = start(MainActivity.class);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
		settle();
		return main;
	}

	private static ImageButton messageBox(MainActivity main) {
		// The button is searched for beside the shop list, so the one on the find page is taken.
		return (ImageButton) ((View) main.findViewById(R.id.find_shop_list).getParent()).findViewById(R.id.messagecenter);
	}

	private MessageCenter messageCenter(MainActivity main) throws Exception {
		messageBox(main).performClick();
		settle();
		return (MessageCenter) next(main);
	}

	private MessageChat openRow(MessageCenter center, int row) throws Exception {
		ListView list = (ListView) center.findViewById(R.id.message_center_list);
		// The row index serves as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		return (MessageChat) next(center);
	}

	private List<JSONObject> messages() {
		return server.state().table("messages");
	}

	private JSONObject session(String owner, int type) {
		// Returns that owner's session of the given type, or null when it is gone; the deletion
		// check relies on the null.
		for (JSONObject s : server.state().findAll("chatSessions", "ownerId", owner)) {
			if (s.optInt("type") == type) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void conversationsShowUnreadCountsAndOneIsDeleted() throws Exception {
		MainActivity main = findTab();
		messageBox(main).performClick();
		settle();
		// Before login, the box asks whether to log in instead of opening the list.
		assertEquals("检测到你还未登录，是否登录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.to_register_dialog_content)).getText());
		login("13800000001", "123456");
		MessageCenter center = messageCenter(findTab());
		ListView list = (ListView) center.findViewById(R.id.message_center_list);
		// The expected row holds, one per line, the unread count 1, the shop, the time, the last
		// message and the delete label; the full text serves as the failure message.
		assertTrue(texts(list), texts(list).contains("1\n王记小馆\n2023-12-10 22:23:20\n可以的，周六上午十点有空位。\n删除\n"));
		list.findViewById(R.id.message_center_item_delete).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(list).contains("王记小馆"));
		// Deleting removes only user 1's type-1 session; the shop's type-2 session and both
		// messages stay.
		assertEquals(null, session("1", 1));
		assertNotNull(session("101", 2));
		assertEquals(2, messages().size());
	}

	@Test
	public void aCustomerChatsWithAShopInTextPhotoAndVoiceAndTheShopReadsIt() throws Exception {
		login("13800000001", "123456");
		MessageChat chat = openRow(messageCenter(findTab()), 1);
		ListView talk = (ListView) chat.findViewById(R.id.message_listview);
		assertTrue(texts(talk).contains("可以的，周六上午十点有空位。"));
		// Opening the chat resets the session's unread count to 0.
		assertEquals(0, session("1", 1).optInt("unreadcount"));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好周六十点见");
		((EditText) chat.findViewById(R.id.et_sendmessage)).getText().delete(0, 1); // text remains, so send stays
		assertEquals(View.VISIBLE, chat.findViewById(R.id.send).getVisibility());
		chat.findViewById(R.id.send).performClick();
		settle();
		// a camera shot, cropped, then a picture from the album
		byte[] shot = png(), picked = png();
		chat.findViewById(R.id.add_file).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The chat keeps the path the camera should write to under chooseImage; writing the shot
		// there before delivering the result plays the camera's part.
		Files.write(Paths.get(chat.loadUserData("chooseImage", null)), shot);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(chat).receiveResult(crop, Activity.RESULT_OK, null);
		settle();
		chat.findViewById(R.id.add_file).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		Files.write(Paths.get(chat.loadUserData("chooseImage", null)), picked);
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, null);
		settle();
		// voice: hold to talk; the microphone fills the recorder's file
		chat.findViewById(R.id.talking_voice).performClick();
		View say = chat.findViewById(R.id.press_and_say);
		say.performLongClick();
		// voiceFilePath is private, so reflection reads where the recorder writes.
		Field path = MessageChat.class.getDeclaredField("voiceFilePath");
		path.setAccessible(true);
		byte[] voice = "#!AMR\n语音".getBytes("UTF-8");
		Files.write(Paths.get((String) path.get(chat)), voice);
		// The button is held for two seconds before the release that sends the clip.
		wait(Duration.ofSeconds(2));
		// The release is an ACTION_UP at 0,0, with downTime and eventTime also 0.
		say.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
		assertFalse(texts(talk), texts(talk).contains("发送"));

		// Two messages are seeded, so the four sent here take indexes 2 to 5. Their content types
		// are 0 for the text, 1 for each picture and 2 for the voice.
		List<JSONObject> sent = messages().subList(2, 6);
		int[] kinds = new int[4];
		for (int i = 0; i < 4; i++) {
			assertEquals("101", sent.get(i).optString("receiverid"));
			kinds[i] = sent.get(i).optInt("contenttype");
		}
		assertArrayEquals(new int[] { 0, 1, 1, 2 }, kinds);
		assertEquals("周六十点见", sent.get(0).optString("content"));
		assertArrayEquals(shot, stored(sent.get(1)));
		assertArrayEquals(picked, stored(sent.get(2)));
		assertArrayEquals(voice, stored(sent.get(3)));
		chat.finish();

		// the shop's owner sees the conversation, reads it, and pulls down for the history
		login("13800000002", "123456");
		MessageCenter center = messageCenter(findTab());
		String row = texts(center.findViewById(R.id.message_center_list));
		// The owner's row counts all 4 new messages as unread and shows the voice label for the
		// last one.
		assertTrue(row, row.contains("4\n小明\n") && row.contains("语音"));
		chat = openRow(center, 1);
		talk = (ListView) chat.findViewById(R.id.message_listview);
		// One adapter item is not a message; it later shows the no-history text at the top.
		assertEquals(4, talk.getAdapter().getCount() - 1);
		assertTrue(texts(talk).contains("周六十点见"));
		// With that item at 0, rows 1 to 4 hold the text, the two pictures and the voice, so row 2
		// is the camera shot and row 4 the clip.
		View voiceRow = talk.getChildAt(4);
		ImageView image = (ImageView) talk.getChildAt(2).findViewById(R.id.tc_left_chatimage);
		ImageView play = (ImageView) voiceRow.findViewById(R.id.tc_left_image);
		// Waits until the image has a drawable and the voice holder reports complete.
		idleUntil(() -> image.getDrawable() != null && ((Loder.VoiceHolder) play.getTag()).isComplete);
		assertNotNull(image.getDrawable());
		assertArrayEquals(voice, Files.readAllBytes(Paths.get(((Loder.VoiceHolder) play.getTag()).voicePath)));
		assertEquals(0, session("101", 2).optInt("unreadcount"));
		talk.performItemClick(talk.getChildAt(2), 2, 2);
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " image/*", viewer.getAction() + " " + viewer.getType());

		pullDown(talk);
		String shown = texts(talk);
		// (?s) lets the dot cross line breaks, so the pattern checks that the two older messages
		// come before the new text, in that order.
		assertTrue(shown, shown.matches("(?s).*你好，周六可以预约面部护理吗？\n.*可以的，周六上午十点有空位。\n.*周六十点见\n.*"));
		// The pull-down adds the two earlier messages: 4 + 2 = 6.
		assertEquals(6, talk.getAdapter().getCount() - 1);
		pullDown(talk);
		// A second pull-down finds nothing older.
		assertTrue(texts(talk).startsWith("没有历史记录"));
	}

	@Test
	public void pushedMessagesLightTheBoxUpdateTheListAndReachTheOpenChat() throws Exception {
		appData("guide", "1.0");
		start(Welcome.class);
		String channel = appData("pushChannelId");
		assertNotNull(channel);
		assertNotNull(appData("pushAppId"));
		assertNotNull(appData("pushUserId"));
		login("13800000001", "123456");
		// The channel id registered at start reaches the server's user record at login.
		assertEquals(channel, server.state().user("13800000001").optString("channelId"));

		// in the tabs: the message box lights up
		MainActivity main = findTab();
		shopSays("到店请提前十分钟");
		// getCreatedFromResId tells which drawable resource the box now shows.
		idleUntil(() -> shadowOf(messageBox(main).getDrawable()).getCreatedFromResId() == R.drawable.message_have);
		assertEquals(R.drawable.message_have, shadowOf(messageBox(main).getDrawable()).getCreatedFromResId());

		// in the conversation list: the row counts it
		MessageCenter center = messageCenter(main);
		View list = center.findViewById(R.id.message_center_list);
		assertTrue(texts(list).contains("2\n王记小馆\n"));
		shopSays("今天有优惠");
		// The pushed message raises the row's count from 2 to 3.
		idleUntil(() -> texts(list).contains("3\n王记小馆\n"));
		assertTrue(texts(list), texts(list).contains("3\n王记小馆\n") && texts(list).contains("今天有优惠"));

		// in the open chat: the message is added and read
		MessageChat chat = openRow(center, 1);
		ListView talk = (ListView) chat.findViewById(R.id.message_listview);
		JSONObject last = shopSays("可以停车");
		idleUntil(() -> texts(talk).contains("可以停车"));
		// Splitting with limit -1 keeps trailing empty strings, so the number of parts minus one
		// is the number of occurrences. Text ending in the phrase still counts once: x可以停车 gives
		// two parts.
		assertEquals(1, texts(talk).split("可以停车", -1).length - 1);
		assertTrue(last.optBoolean("isread"));
		assertEquals(0, session("1", 1).optInt("unreadcount"));
		// Every message in the table must carry the pushed flag.
		for (JSONObject m : messages()) {
			assertTrue(m.optBoolean("pushed"));
		}
	}

	/** The shop's owner sends from his own phone (his own session); answers the stored message. */
	private JSONObject shopSays(String text) throws Exception {
		if (shopCookie == null) {
			// Only the name=value part before the first semicolon is kept from Set-Cookie.
			shopCookie = post("login", "account=13800000002&password=" + State.md5("123456")).getHeaderField("Set-Cookie").split(";")[0];
		}
		// The shop sends a type 2 message with content type 0 to user 1, its text URL-encoded for
		// the form body.
		HttpURLConnection c = post("sendMessage", "type=2&contentType=0&receiverId=1&content=" + URLEncoder.encode(text, "UTF-8"));
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		// The reply's data.id names the stored message, which is returned so callers can check its
		// flags.
		return server.state().get("messages", answer.getJSONObject("data").getString("id"));
	}

	private HttpURLConnection post(String name, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + name).openConnection();
		c.setDoOutput(true);
		if (shopCookie != null) {
			c.setRequestProperty("Cookie", shopCookie);
		}
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Reading the response code makes the request complete before the connection is handed
		// back.
		c.getResponseCode();
		return c;
	}

	private byte[] stored(JSONObject message) {
		// A message's content is the url of a stored file, whose bytes are returned.
		return server.state().content(server.state().find("files", "url", message.optString("content")));
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		// One random pixel makes two calls almost surely give different bytes, so the shot and the
		// picked picture can be told apart.
		image.setRGB(0, 0, (int) (Math.random() * 0xffffff));
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void pullDown(View list) throws Exception {
		// A drag from y 10 to 400 within 20 ms of event time, the pull that asks the talk list for
		// older messages.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		settle();
	}
}
