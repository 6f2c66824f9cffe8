/*
 * Covers the utilities beneath the screens: fetching and saving JSON, parsing the video list,
 * deciding which videos start a download, choosing a storage folder, the page dots and the lock
 * label. Network cases run against local servers on port 0, so each run binds a free port. One is
 * the JDK's HttpServer; the other is a raw socket that cuts a response short. Saved texts are read
 * back through convertStreamToString, which ends every line with "\n", so the expected strings
 * carry a trailing newline.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbezo.collection.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import javaBean.DataItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import view.LockViewHolder;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void requestAndSaveKeepsTheSavedCopyWhenTheServerFails() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only /list.json gets a 200 with a body; any other path gets a 404, where -1 means no
		// body is sent.
		server.createContext("/", exchange -> {
			byte[] body = "[1,\n2]".getBytes("UTF-8");
			boolean found = exchange.getRequestURI().getPath().equals("/list.json");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			JsonHandle.requestAndSave(base + "list.json", "saved.json", mContext);
			// The saved copy is the body as served, with a newline added after its last line.
			assertEquals("[1,\n2]\n", JsonHandle.convertStreamToString(mContext.openFileInput("saved.json")));
			// A 404, a body cut off mid-way and a stopped server each leave the earlier saved copy
			// in place.
			JsonHandle.requestAndSave(base + "gone.json", "saved.json", mContext);
			breakOffAfter("[3", "saved.json");
			assertEquals("[1,\n2]\n", JsonHandle.convertStreamToString(mContext.openFileInput("saved.json")));
			server.stop(0);
			JsonHandle.requestAndSave(base + "list.json", "saved.json", mContext);
			assertEquals("[1,\n2]\n", JsonHandle.convertStreamToString(mContext.openFileInput("saved.json")));
		} finally {
			server.stop(0);
		}
	}

	// A server that sends the first bytes of a longer body, then resets the connection.
	private void breakOffAfter(String start, String filename) throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				socket.getInputStream().read(new byte[4096]);
				// The header promises 1000 bytes but only the start follows, so the client is
				// still reading when the connection goes.
				socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n" + start)
						.getBytes("UTF-8"));
				// The pause gives the client time to read the partial body before the reset.
				Thread.sleep(300);
				// A zero linger time makes the close at the end of the try send a reset instead of
				// a normal end of stream.
				socket.setSoLinger(true, 0);
			} catch (Exception e) {
				// The reset is the point.
			}
		}).start();
		// This call runs on the test thread and returns once the reset ends the download.
		JsonHandle.requestAndSave("http://127.0.0.1:" + server.getLocalPort() + "/", filename, mContext);
		server.close();
	}

	@Test
	public void aVideoListReadsItsAddressesLocksAndDownloadsAndSkipsBrokenEntries() throws Exception {
		File folder = mContext.getExternalFilesDir("videos");
		new File(folder, "b.mp4").createNewFile();
		mContext.getSharedPreferences("PlaySharedPreferences", 0).edit()
				.putString("downloadVideoPath", folder.getPath()).apply();
		String entry = "{\"name\":\"%s\",\"pic\":\"p\",\"url\":\"u\",\"type\":\"mp4\",\"note\":\"n\",\"key\":\"k\"%s}";
		// The first entry has a lock day and an api address, the middle entry lacks every field
		// but its name, and the last entry has a direct download address.
		String json = "[" + String.format(entry, "a", ",\"lockday\":\"3\",\"api\":\"http://h/api?id=1&type=mp4\"")
				+ ",{\"name\":\"broken\"}," + String.format(entry, "b", ",\"downloadUrl\":\"http://h/b\"") + "]";
		ArrayList<DataItem> items = VideoJsonUtils.parseJson(json, mContext);
		// The entry missing its fields is skipped, not reported, so two items remain.
		assertEquals(2, items.size());
		// For an api address, the download address is the same URL with type=mp4 replaced by
		// type=phone.
		assertEquals("http://h/api?id=1&type=phone", items.get(0).getDownloadUrl());
		assertEquals(3, items.get(0).getLockday());
		// Item a has no file in the download folder and gets status 2; item b's file exists there,
		// so it gets 0.
		assertEquals(2, items.get(0).getVideoStatus());
		assertEquals(0, items.get(1).getLockday());
		assertEquals("http://h/b", items.get(1).getDownloadUrl());
		assertEquals(0, items.get(1).getVideoStatus());
		// Text that is not JSON gives an empty list, not an exception.
		assertEquals(0, VideoJsonUtils.parseJson("not json", mContext).size());
	}

	@Test
	public void onlyAVideoNotYetDownloadedStartsADownload() {
		ArrayList<DataItem> items = new ArrayList<DataItem>();
		for (int status : new int[] { 0, 1, 2 }) {
			DataItem item = new DataItem();
			item.setVideoStatus(status);
			items.add(item);
		}
		DownloadVideoUtils utils = DownloadVideoUtils.getInstance(mContext);
		// Of the items with status 0, 1 and 2, only the one at 2 changes, to 1; the calls on the
		// other items leave them as they were.
		utils.isDownloadOrOpenVideo(0, 0, items);
		utils.isDownloadOrOpenVideo(1, 0, items);
		utils.isDownloadOrOpenVideo(0, 1, items);
		assertEquals("0,1,2", items.get(0).getVideoStatus() + "," + items.get(1).getVideoStatus()
				+ "," + items.get(2).getVideoStatus());
		utils.isDownloadOrOpenVideo(2, 0, items);
		assertEquals(1, items.get(2).getVideoStatus());
		File folder = mContext.getExternalFilesDir("list");
		// A null folder gives null, while a missing folder gives an empty list.
		assertNull(utils.traverse(null));
		assertFalse(utils.isVideoDownloaded("a.mp4", null));
		// The name is trimmed before it is compared with the list of downloaded files.
		assertTrue(utils.isVideoDownloaded(" a.mp4 ", new ArrayList<String>(Arrays.asList("a.mp4"))));
		assertEquals(0, utils.traverse(new File(folder, "none")).size());
	}

	@Test
	public void storageFallsBackToTheAppsFolderWhenThePublicOneIsBlocked() throws Exception {
		File download = Environment.getExternalStoragePublicDirectory("Download");
		// When nothing is in the way, files go under the public Download folder.
		assertEquals(new File(new File(download, "films"), "a.mp4"),
				OmniStorage.getPublicStorageFile("films", "a.mp4", mContext));
		// A plain file named like the wanted folder blocks it, so the app's own external folder is
		// used instead.
		new FileOutputStream(new File(download, "blocked")).close();
		assertEquals(new File(mContext.getExternalFilesDir(null), "blocked"),
				OmniStorage.getPublicStorage("blocked", mContext));
		FileOutputStream out = OmniStorage.getPublicFileOutputStream(mContext.getFilesDir(), "in.txt", mContext);
		out.write('x');
		out.close();
		assertEquals("x\n", JsonHandle.convertStreamToString(mContext.openFileInput("in.txt")));
		// With the name blocked in both external places, the file lands in the app's internal
		// files folder.
		new FileOutputStream(new File(download, "shut")).close();
		new FileOutputStream(new File(mContext.getExternalFilesDir(null), "shut")).close();
		assertEquals(new File(mContext.getFilesDir(), "in.txt"), OmniStorage.getPublicStorageFile("shut", "in.txt", mContext));
		assertEquals("x\n", JsonHandle.convertStreamToString(mContext.openFileInput("in.txt")));
		// CRLF line ends come back as "\n", and a newline is added after the last line.
		assertEquals("a\nb\n", JsonHandle.convertStreamToString(new ByteArrayInputStream("a\r\nb".getBytes())));
	}

	@Test
	public void pageDotsHideForOnePageAndMarkOnlyAPageThatExists() {
		LinearLayout layout = new LinearLayout(mContext);
		new AddPoint(mContext, layout, 1);
		// A single page needs no dots, so the row is hidden.
		assertEquals(View.INVISIBLE, layout.getVisibility());
		AddPoint dots = new AddPoint(mContext, layout, 3);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(3, layout.getChildCount());
		// Page 5 does not exist among three dots; after it, all three dots show the same drawable,
		// so no dot is marked.
		dots.setCurrentPage(2);
		dots.setCurrentPage(5);
		for (int i = 0; i < 3; i++) {
			ImageView dot = (ImageView) layout.getChildAt(i);
			assertEquals(R.drawable.point, shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aLockShowsTheDaysLeftOrThatItOpensToday() {
		// Three days left shows the days-left text; zero days shows the opens-today text.
		TextView days = (TextView) new LockViewHolder(mContext, 3).mView.findViewById(R.id.tv_lockview_lockday);
		assertEquals("还需坚持3天解锁", days.getText().toString());
		days = (TextView) new LockViewHolder(mContext, 0).mView.findViewById(R.id.tv_lockview_lockday);
		assertEquals("今天即可解锁", days.getText().toString());
	}
}
