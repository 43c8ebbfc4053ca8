/*
 * Robolectric tests that drive the app end to end: the game activity's purchase flow against the
 * billing helper, and the SDK's user, upload, board and game-list features through TestActivity
 * against a local GameServer. @Before starts a fresh server on the port of R.string.server_url and
 * a fresh TestActivity, and @After stops the server. Network work runs on real threads, so the
 * helpers poll with await while idling the main looper, letting posted toasts, dialogs and Handler
 * messages run. Results are read back from Robolectric shadows and ShadowLog.
 */
package com.eltedor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.android.tiger.MyApplication;
import com.brarerio.airfight.*;
import com.brarerio.airfight.Main.R;
import com.eltedor.server.GameServer;
import com.eltedor.util.GameUnit;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private HttpServer server;
	private TestActivity screen;

	// The game

	private ActivityController<MainActivity> order() {
		// setup takes the activity through create, start and resume, so PurchaseHelper.init has
		// run before the order is placed.
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
		PurchaseHelper.order("coin", "Coins", "100 coins", 1, 6, true);
		// Runs whatever the order posted to the main looper before the test inspects the result.
		idle();
		return game;
	}

	@Test
	public void gameStartsShowsBillingErrorsAndEnds() {
		assertTrue(MyApplication.getInstance() instanceof MainApplication);
		ActivityController<MainActivity> game = order();
		assertTrue(log(PurchaseHelper.class.getName()).contains("Query inventory was successful."));
		PurchaseHelper.complain("no store");
		assertEquals("Error: no store", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		game.destroy();
		assertFalse(PurchaseHelper.onActivityResult(10001, Activity.RESULT_OK, null));
	}

	@Test
	public void purchaseAnswersUnpaidThenPaidAndNeedsANetwork() {
		for (int resultCode : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) { // unpaid, then paid
			MainActivity game = order().get();
			// Answers the purchase activity the billing helper started, with the chosen result
			// code, as if the store had replied.
			shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, null);
			idle();
		}
		// One engine log line per answer: state 0 for the cancelled round, 1 for the paid one.
		assertEquals("billingCallBack state=0 payCode=|billingCallBack state=1 payCode=", log("engine"));
		// With no active network, an order must not start a purchase activity at all.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		assertNull(shadowOf(order().get()).getNextStartedActivityForResult());
	}

	// The SDK, against the server stand-in

	@Before
	public void start() throws Exception {
		// The server takes its port from the same server_url the app reads, so GameUnit.get
		// reaches it.
		server = GameServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
		screen = Robolectric.setupActivity(TestActivity.class);
		screen.edt_gameid.setText("1003");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void userNameShownSetGotAndShared() {
		String guest = GameUnit.getUserName();
		// Strips the six random digits so only the guest prefix is compared.
		assertEquals("当前用户名：游客", screen.tv_username.getText().toString().replaceAll("\\d{6}$", ""));
		// A blank name is rejected, so the guest name must survive.
		rename(" ");
		assertEquals(guest, GameUnit.getUserName());
		rename("Tom");
		screen.btn_getusername.performClick();
		assertEquals("当前用户名为：Tom", ShadowToast.getTextOfLatestToast());
		screen.btn_share.performClick();
		// share wraps its SEND intent in a chooser, which carries the inner intent in
		// EXTRA_INTENT.
		Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("下载地址:https://play.google.com/store/apps/details?id="
				+ screen.getPackageName()));
	}

	@Test
	public void winsAndLossesRankedWithOwnEntryFirst() throws Exception {
		// The guest uploads totals of 3 wins and 1 loss (75%); then B records one win and one
		// loss, one result at a time (1/1 gives 50%).
		screen.edt_topid.setText("113");
		screen.edt_win.setText("3");
		screen.edt_loss.setText("1");
		upload(screen.btn_gamedata);
		rename("B");
		upload(screen.btn_gamedataWin);
		upload(screen.btn_gamedataLose);
		// The first line is B's own entry (rank 2, behind 75%), followed by the page: the guest at
		// 1 and B at 2, with lines joined by |.
		assertTrue(topList().matches("我的名次：2  我的用户名：B  我的胜：1  我的负：1  我的胜率：50  单位：%  .*\\|名次：1  用户名："
				+ "游客\\d+  胜：3  负：1  胜率：75  单位：%  上传时间：20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|名次：2  用户名：B .*"));
		// Once the server is stopped the request fails; the log is cleared first so that await
		// sees only the failure line.
		server.stop(0);
		ShadowLog.clear();
		assertEquals("联网失败", topList());
	}

	@Test
	public void topBoardShowsScores() throws Exception {
		screen.edt_topid.setText("107");
		screen.edt_data.setText("70");
		upload(screen.btn_gamedata);
		screen.btn_toplist.performClick();
		// openTopBoard leaves out the own-entry row, so rows[0] is the first place on the board:
		// the only uploader, with 70 points.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		CharSequence[] rows = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals("1. " + GameUnit.getUserName() + "  70分", rows[0]);
	}

	@Test
	public void moreGamesListsOthersAndQuitFinishes() throws Exception {
		screen.btn_gamelist.performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		MoreGameActivity more = Robolectric.buildActivity(MoreGameActivity.class, request).setup().get();
		// Polls until the background fetch has filled the list.
		await(() -> more.lv_games.getCount() == 2);
		// Position 1 is the second game; its link column becomes the data of the viewer intent.
		more.lv_games.performItemClick(null, 1, 1);
		assertEquals("https://example.com/games/1008.apk", shadowOf(more).getNextStartedActivity().getDataString());
		more.btn_quit.performClick();
		// Robolectric does not pass results between activities on its own, so the quit result is
		// handed to the launcher here.
		shadowOf(screen).receiveResult(request, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Uses the real dialog: types the name into its EditText, presses the positive button, then
	 * idles so the preference write or the toast has run.
	 */
	private void rename(String name) {
		screen.btn_setusername.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Counts toasts before the click so that await waits for the new toast from the upload thread,
	 * which must report success.
	 */
	private void upload(View button) throws Exception {
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		await(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Relies on TestActivity logging the board under its TAG; a caller that needs only fresh lines
	 * clears the log first.
	 */
	private String topList() throws Exception {
		screen.btn_gettoplist.performClick();
		await(() -> !log(TestActivity.TAG).isEmpty());
		return log(TestActivity.TAG);
	}

	private static String log(String tag) {
		// Joins every message for a tag with |, the separator the log assertions match against.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("|"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so work
	 * posted from worker threads is delivered; fails if done is still false.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
