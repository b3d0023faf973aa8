/*
 * Exercises MainActivity end to end on Robolectric. Each test starts from an empty database, a
 * temporary folder holding only song1.mp4 served by SongServer, and a MyService whose binder
 * answers the activity's bindService. Helpers store six entries pointing at that server, so song 1
 * downloads and the others get 404. Real download threads run in the background; tests wait for
 * them by polling thread stacks and idling the main looper. Some tests hold the DBService monitor
 * to freeze a download at a known point.
 */
package com.zenrano.kidsongs3;

import static com.zenrano.kidsongs3.utils.DownLoadConstant.DOWNLOAD_CONSTANT_OVER;
import static com.zenrano.kidsongs3.utils.DownLoadConstant.DOWNLOAD_CONSTANT_PAUSE;
import static com.zenrano.kidsongs3.utils.DownLoadConstant.DOWNLOAD_CONSTANT_START;
import static com.zenrano.kidsongs3.utils.DownLoadConstant.DOWNLOAD_CONSTANT_TOSTART;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.zenrano.kidsongs3.DB.DBService;
import com.zenrano.kidsongs3.bean.DownLoadInfo;
import com.zenrano.kidsongs3.service.MyBinderInterface;
import com.zenrano.kidsongs3.service.MyService;
import com.zenrano.kidsongs3.utils.SwitchUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import songserver.SongServer;

/** The grid, its downloads and the player, through MainActivity with MyService bound and the song server on a free port. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private DBService db;
	private HttpServer server;
	private MyService service;
	/**
	 * 300000 bytes, filled from seed 1 so every run serves the same data; split among three
	 * threads, each takes a 100000-byte range.
	 */
	private byte[] song = new byte[300000];

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// DBService keeps the first test's context; each test starts on its own database.
		Field instance = DBService.class.getDeclaredField("mDBService");
		instance.setAccessible(true);
		instance.set(null, null);
		db = DBService.getInstance(app);
		File songs = Files.createTempDirectory("songs").toFile();
		new Random(1).nextBytes(song);
		Files.write(new File(songs, "song1.mp4").toPath(), song);
		// Port 0 picks a free port, read back in storeSongs.
		server = SongServer.start(songs, 0);
		service = Robolectric.setupService(MyService.class);
		// MainActivity's bindService receives this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				service.onBind(new Intent()));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Stores the six songs on the test server, the first with the given status. */
	private void storeSongs(int firstStatus) {
		ArrayList<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		for (int i = 1; i <= 6; i++) {
			DownLoadInfo info = new DownLoadInfo();
			// Only song1.mp4 is in the served folder, so the other five URLs answer 404.
			info.setDownurl("http://localhost:" + server.getAddress().getPort() + "/song" + i + ".mp4");
			info.setDownpath(app.getFilesDir().getPath());
			info.setName("song" + i + ".mp4");
			info.setStatus(i == 1 ? firstStatus : DOWNLOAD_CONSTANT_TOSTART);
			list.add(info);
		}
		db.insert(list);
	}

	private GridView start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs whatever creating the activity posted before the grid is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.grid);
	}

	private DownLoadInfo tile(GridView grid, int position) {
		return (DownLoadInfo) grid.getAdapter().getItem(position);
	}

	private void tap(GridView grid, int position) {
		grid.performItemClick(null, position, position);
	}

	/** Whether a thread of MyService's download task runs, and where it is held when blocked. */
	private boolean downloading(boolean blocked) {
		// Scans every live thread's stack. With blocked false, any thread inside MyService's
		// DownloadTask.run means a download task is alive. With blocked true, only a BLOCKED
		// thread inside FileDownloader.download counts, which is where the download waits while
		// the test holds db.
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> (!blocked || e.getKey().getState() == Thread.State.BLOCKED)
				&& Arrays.toString(e.getValue()).contains(blocked ? "FileDownloader.download" : "MyService$DownloadTask.run"));
	}

	private void waitForTheDownloadToEnd(GridView grid, int position) throws InterruptedException {
		// Polls at most 400 times every 50 ms, about 20 s, until the tile has left START and no
		// task thread remains. The looper is idled each round so posted progress and messages
		// reach the list.
		for (int i = 0; i < 400 && (tile(grid, position).getStatus() == DOWNLOAD_CONSTANT_START || downloading(false)); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Song 1, paused, with each of its three threads 1000 bytes in; those bytes are left zero. */
	private String storeProgress() throws Exception {
		storeSongs(DOWNLOAD_CONSTANT_PAUSE);
		String url = db.getDownLoadListData().get(0).getDownurl();
		// A zero-filled file of full length plus exactly three rows passes download's check on row
		// count and file length, so the rows are kept rather than reset. The thread ranges are
		// 0-99999, 100000-199999 and 200000-299999, each resumed 1000 bytes in.
		Files.write(new File(app.getFilesDir(), "song1.mp4").toPath(), new byte[song.length]);
		for (int thread = 1; thread <= 3; thread++) {
			db.save(url, thread, 1000, "", song.length);
		}
		return url;
	}

	@Test
	public void firstStartStoresSixTilesAndALaterStartReadsThemBack() {
		// With an empty database, the six entries come from song_urls and are stored.
		GridView grid = start();
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(6, db.getDownLoadListCount());
		assertEquals("song6.mp4", db.getDownLoadListData().get(5).getName());
		DownLoadInfo first = db.getDownLoadListData().get(0);
		// A changed stored row must show up in the next activity, proving that later starts read
		// rows back instead of rebuilding them.
		first.setStatus(DOWNLOAD_CONSTANT_OVER);
		db.update(first);

		grid = start();
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals(DOWNLOAD_CONSTANT_OVER, tile(grid, 0).getStatus());
	}

	@Test
	public void tapDownloadsTheSongToTheEnd() throws Exception {
		storeSongs(DOWNLOAD_CONSTANT_TOSTART);
		GridView grid = start();
		tap(grid, 0);
		waitForTheDownloadToEnd(grid, 0);

		DownLoadInfo saved = db.getDownLoadListData().get(0);
		assertEquals(DOWNLOAD_CONSTANT_OVER, saved.getStatus());
		assertEquals(song.length, saved.getDownlength());
		// Byte-for-byte equal to the served song, so every range was written at its right offset.
		assertArrayEquals(song, Files.readAllBytes(new File(app.getFilesDir(), "song1.mp4").toPath()));
		View view = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.GONE, view.findViewById(R.id.download_icon).getVisibility());
	}

	@Test
	public void tapOnADownloadingTilePausesItWithEachThreadsPositionKept() throws Exception {
		String url = storeProgress();
		GridView grid = start();
		// Holding DBService keeps the download from getting past its first read.
		synchronized (db) {
			tap(grid, 0);
			// Waits until the download thread is parked on the DBService monitor, so the next tap
			// lands before it reads any bytes.
			while (!downloading(true)) {
				Thread.sleep(10);
			}
			assertEquals(DOWNLOAD_CONSTANT_START, tile(grid, 0).getStatus());
			// A second tap on the START tile stops it while the thread is still held. After
			// release no thread reads a byte, so each row keeps its 1000.
			tap(grid, 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitForTheDownloadToEnd(grid, 0);
		assertEquals(DOWNLOAD_CONSTANT_PAUSE, tile(grid, 0).getStatus());
		assertEquals(DOWNLOAD_CONSTANT_PAUSE, db.getDownLoadListData().get(0).getStatus());
		assertEquals(Arrays.asList(1000, 1000, 1000), new ArrayList<Integer>(db.getData(url).values()));
	}

	@Test
	public void resumeFetchesOnlyWhatEachThreadHasLeft() throws Exception {
		String url = storeProgress();
		GridView grid = start();
		tap(grid, 0);
		waitForTheDownloadToEnd(grid, 0);

		assertEquals(DOWNLOAD_CONSTANT_OVER, tile(grid, 0).getStatus());
		// A finished download deletes its thread rows.
		assertEquals(0, db.getData(url).size());
		byte[] expected = song.clone();
		// The block size is (300000 + 3 - 1) / 3 = 100000, so each thread's first 1000 bytes,
		// zeroed by storeProgress, are the only bytes not fetched.
		for (int thread = 0; thread < 3; thread++) {
			Arrays.fill(expected, thread * 100000, thread * 100000 + 1000, (byte) 0);
		}
		assertArrayEquals(expected, Files.readAllBytes(new File(app.getFilesDir(), "song1.mp4").toPath()));
	}

	@Test
	public void eachThreadsPositionIsUpdatedInItsOwnRow() {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		for (int thread = 1; thread <= 3; thread++) {
			// Three rows at 0, then one update to 1000, 2000 and 3000 must change each row by its
			// own thread id.
			db.save("url", thread, 0, "", 3000);
			data.put(thread, thread * 1000);
		}
		db.update("url", data, "", 3000);
		assertEquals(data, db.getData("url"));
	}

	@Test
	public void aSecondStartStopsTheDownloadThatRuns() throws Exception {
		storeSongs(DOWNLOAD_CONSTANT_TOSTART);
		ArrayList<DownLoadInfo> list = db.getDownLoadListData();
		MyBinderInterface binder = (MyBinderInterface) service.onBind(new Intent());
		Handler handler = new Handler(Looper.getMainLooper());
		// Holding db freezes song 1's download. Song 2 is then started straight through the binder
		// without stopping song 1 first, so any stop must come from the service itself.
		synchronized (db) {
			SwitchUtil.download_url = list.get(0).getDownurl();
			binder.startPro(list, handler, (size, index) -> {}, 0);
			while (!downloading(true)) {
				Thread.sleep(10);
			}
			SwitchUtil.download_url = list.get(1).getDownurl();
			binder.startPro(list, handler, (size, index) -> {}, 1);
		}
		// Waits for every task thread to end; song 2 fails with a 404.
		for (int i = 0; i < 400 && downloading(false); i++) {
			Thread.sleep(50);
		}
		// song 1 was stopped with its three thread rows kept, not downloaded to the end
		assertEquals(3, db.getData(list.get(0).getDownurl()).size());
	}

	@Test
	public void aFailedDownloadPutsTheTileBackAndSaysSo() throws Exception {
		storeSongs(DOWNLOAD_CONSTANT_TOSTART);
		GridView grid = start();
		tap(grid, 1); // song2.mp4 is not on the server
		waitForTheDownloadToEnd(grid, 1);

		// The failure message turns the START tile back to PAUSE, both in the list and in the
		// database, and shows the download_failed toast.
		assertEquals(DOWNLOAD_CONSTANT_PAUSE, tile(grid, 1).getStatus());
		assertEquals(DOWNLOAD_CONSTANT_PAUSE, db.getDownLoadListData().get(1).getStatus());
		assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOnADownloadedTileOpensThePlayer() {
		storeSongs(DOWNLOAD_CONSTANT_OVER);
		GridView grid = start();
		tap(grid, 0);

		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The path is downpath plus name, the file the download wrote.
		assertEquals(new File(app.getFilesDir(), "song1.mp4").getPath(), intent.getStringExtra("play_path"));
	}
}
