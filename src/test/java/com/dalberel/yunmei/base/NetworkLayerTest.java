/*
 * Sends Communications built from Sculptor's named settings through run, which goes via
 * NetworkThread to the server the base class starts. Each test checks the status an answer maps
 * to, covering success, warning, lost session, JSON error and IO error, plus the session kept
 * across calls and the download mode.
 */
package com.dalberel.yunmei.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import com.dalberel.yunmei.AppTest;
import com.lanritor.android.application.support.model.Communication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import server.StandInServer;

/** Sculptor's settings and the network layer (NetworkThread, CommunicateThread, HttpCommunicate) against the stand-in server. */
public class NetworkLayerTest extends AppTest {

	/**
	 * The password is sent as its Prophet.md5 digest, not as typed.
	 */
	private Communication signIn(String account, String password) throws Exception {
		Communication c = communication("login");
		c.putValue("account", account);
		c.putValue("password", Prophet.md5(password));
		return run(c);
	}

	@Test
	public void eachAnswerMapsToItsStatus() throws Exception {
		Communication version = communication("checkVersion");
		version.putValue("name", "yunmei");
		version.putValue("type", "0");
		run(version);
		assertEquals(Communication.SUCCEED, version.getStatus());
		assertEquals("1.0", version.getResultData().getJSONObject("data").getString("version"));

		Communication wrong = signIn("13800000001", "000000");
		assertEquals(Communication.WARNING, wrong.getStatus());
		assertEquals("密码错误", wrong.getResultData().getString("message"));

		// No login has happened in this test, so the user info call reports a lost session.
		assertEquals(Communication.SESSION_LOST, run(communication("getOrdinaryUserInfo")).getStatus());

		Communication image = communication("loadImageByUrl");
		image.putValue("url", "head1.png");
		assertEquals(Communication.JSON_ERROR, run(image).getStatus());
	}

	@Test
	public void loginKeepsTheSessionUntilLogout() throws Exception {
		assertEquals(Communication.SUCCEED, signIn("13800000001", "123456").getStatus());
		assertEquals(Communication.SUCCEED, run(communication("isLogin")).getStatus());
		Communication user = run(communication("getOrdinaryUserInfo"));
		assertEquals("13800000001", user.getResultData().getJSONObject("data").getString("account"));

		// After logout, the same call fails as it does before login.
		run(communication("logout"));
		assertEquals(Communication.SESSION_LOST, run(communication("getOrdinaryUserInfo")).getStatus());
	}

	@Test
	public void downloadModeWritesTheBodyToItsFile() throws Exception {
		File file = new File(app.getCacheDir(), "yunmei.apk");
		Communication c = communication("downLoadApk");
		c.setModle(Communication.MODEL_DOWNLOAD);
		c.putFile("save_file", file);
		c.putValue("id", "1");
		assertEquals(Communication.SUCCEED, run(c).getStatus());
		// The saved file must match, byte for byte, the content the server holds for record 13 in
		// its files table.
		assertArrayEquals(server.state().content(server.state().get("files", "13")), Files.readAllBytes(file.toPath()));

		// An id the server has no file for ends in IO_ERROR; the Communication is reused with only
		// the id changed.
		c.putValue("id", "99");
		assertEquals(Communication.IO_ERROR, run(c).getStatus());
	}

	@Test
	public void stoppedServerIsALinkFailure() throws Exception {
		// The finally block restarts the server so the field again refers to a running one, even
		// when the assertion fails.
		server.stop();
		try {
			assertEquals(Communication.IO_ERROR, run(communication("checkVersion")).getStatus());
		} finally {
			server = StandInServer.start();
		}
	}
}
