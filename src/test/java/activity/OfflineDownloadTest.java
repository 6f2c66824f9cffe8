/*
 * Runs the player's download offer end to end against a real HttpServer on a loopback port. It
 * checks the saved file, the recorded folder, the item's videoStatus, the module's badge and the
 * next play. Each test first rewrites the fubu module's saved list so that the second video's
 * download address points at the server, or leaves it untouched. The download runs on its own
 * thread in real time, so the checks wait with Host.until.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import com.lanbezo.collection.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import javaBean.DataItem;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import utils.JsonHandle;

/**
 * Downloads from a loopback server that the module's saved list points at: /resolve/X answers
 * the address list ["/X"], /video is a whole file, /partial breaks off, anything else is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
	private HttpServer mServer;
	private String mBase;
	/**
	 * This is the folder and file name the service is expected to use: the public Download
	 * directory's downloadedVideo folder and the second video's name plus ".mp4".
	 */
	private final File mFolder = new File(Environment.getExternalStoragePublicDirectory("Download"),
			"downloadedVideo");
	private final File mVideo = new File(mFolder, "腹部燃脂基础第2节.mp4");

	@Before
	public void serve() throws Exception {
		Host.device();
		// Port 0 lets the system pick a free port, and mBase is built from the port it chose.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		mServer.createContext("/", this::answer);
		mServer.start();
	}

	@After
	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		try {
			OutputStream out = exchange.getResponseBody();
			if (path.startsWith("/resolve/")) {
				byte[] body = ("[\"" + mBase + path.substring(9) + "\"]").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				out.write(body);
			} else if (path.equals("/video")) {
				// The declared length equals the bytes sent, so the service's count matches the
				// length and the transfer is complete.
				exchange.sendResponseHeaders(200, 300000);
				out.write(new byte[300000]);
			} else if (path.equals("/partial")) {
				// It declares 300000 bytes and sends only 100000, so the service never reaches the
				// declared length.
				exchange.sendResponseHeaders(200, 300000);
				out.write(new byte[100000]);
				out.flush();
			} else {
				// -1 sends no body with the 404.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		} catch (Exception e) {
			// The partial answer ends here: closing it short breaks the connection.
		}
	}

	// The module's saved list, as JsonTask leaves it, with the second video's address on the server.
	private void saveList(String downloadUrl) throws Exception {
		// This starts from the bundled fubulist.json and changes only item 1, the second video,
		// before writing the list back under the same name in the app's files.
		JSONArray list = new JSONArray(JsonHandle.convertStreamToString(
				SubActivityTest.app().getAssets().open("fubulist.json")));
		list.getJSONObject(1).put("downloadUrl", mBase + downloadUrl);
		FileOutputStream out = SubActivityTest.app().openFileOutput("fubulist.json", 0);
		out.write(list.toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * This plays the fubu module's second tile, whose player lays the download offer over the
	 * video, and presses the offer's main button.
	 */
	private PlayerActivity clickDownload() {
		PlayerActivity player = PlayerActivityTest.playSecondTile("fubu").get();
		player.findViewById(R.id.downloadvideo_button).performClick();
		return player;
	}

	/**
	 * The status checks read the list carried by the player's intent.
	 */
	private static ArrayList<DataItem> items(PlayerActivity player) {
		return player.getIntent().getParcelableArrayListExtra("videoLists");
	}

	@Test
	public void theDownloadSavesTheVideoBadgesTheTileAndTheNextPlayTakesTheFile() throws Exception {
		saveList("resolve/video");
		PlayerActivity player = clickDownload();
		String loaded = player.getString(R.string.downloadvideo_loaded);
		// The notice switches to its loaded text once the success callback has run.
		Host.until(() -> loaded.equals(PlayerActivityTest.notice(player)));
		assertEquals(300000, mVideo.length());
		assertEquals(mFolder.getPath(), player.sharedPreferences.getString("downloadVideoPath", null));
		// Status 0 marks a downloaded video.
		assertEquals(0, items(player).get(1).getVideoStatus());
		SubActivity sub = SubActivityTest.module("fubu");
		assertEquals(View.VISIBLE, SubActivityTest.page(sub).downloaded2.getVisibility());
		// After the download, the tile starts the player with isDownload set, the branch in which
		// PlayerActivity plays the local file.
		SubActivityTest.page(sub).mL2.performClick();
		assertTrue(shadowOf(sub).getNextStartedActivity().getBooleanExtra("isDownload", false));
	}

	@Test
	public void aMissingAddressToastsAndPutsTheStatusBack() throws Exception {
		saveList("missing");
		PlayerActivity player = clickDownload();
		String failure = player.getString(R.string.downloadvideofailure);
		Host.until(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
		// Status 2 marks the video as not downloaded again, and no file is left behind.
		assertEquals(2, items(player).get(1).getVideoStatus());
		assertFalse(mVideo.exists());
	}

	@Test
	public void aTransferThatBreaksOffLeavesNoFileAndOffersTheDownloadAgain() throws Exception {
		saveList("resolve/partial");
		PlayerActivity player = clickDownload();
		String unload = player.getString(R.string.downloadvideo_unload);
		// After the break, the notice offers the download again instead of reporting success.
		Host.until(() -> unload.equals(PlayerActivityTest.notice(player)));
		assertEquals(2, items(player).get(1).getVideoStatus());
		assertFalse(mVideo.exists());
	}

	@Test
	public void anAddressTheServiceCouldNotResolveIsNotFetched() throws Exception {
		// Without saveList, the bundled address is kept, and the test expects the address failure
		// toast with nothing saved.
		PlayerActivity player = clickDownload();
		Host.until(() -> "下载地址获取失败，请稍后重试~~".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mVideo.exists());
		assertEquals(2, items(player).get(1).getVideoStatus());
	}
}
