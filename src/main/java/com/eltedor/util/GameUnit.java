/*
 * Client side of the game SDK: it names the user, uploads scores, and fetches boards and game
 * lists from the server at R.string.server_url. Every network call goes through get, which builds
 * a query URL with the stored user name first and returns the JSON array of arrays as strings.
 * Uploads and board fetches run on fresh threads and report back through toasts posted to the UI
 * thread or through a Handler message. The user name in SharedPreferences and topRows are shared
 * across calls, and init should run before openTopBoard.
 */
package com.eltedor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.android.tiger.MyApplication;
import com.brarerio.airfight.Main.R;
import com.eltedor.activity.MoreGameActivity;
import com.eltedor.model.TopScale;

import org.json.JSONArray;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;

public class GameUnit {
	private static int topRows; // 排行榜显示的条数

	public static void init(Activity activity, int rows, String gameId) {
		// openTopBoard sends topRows as the page size; its static default is 0.
		topRows = rows;
	}

	/**
	 * Resolves through MyApplication's static instance, so it works without a Context but only
	 * after the Application's onCreate.
	 */
	private static SharedPreferences prefs() {
		return MyApplication.getInstance().getSharedPreferences("eltedor", Context.MODE_PRIVATE);
	}

	public static String getUserName() {
		String name = prefs().getString("username", null);
		// The first call stores a guest name with a six-digit suffix (100000 plus 0..899999 gives
		// 100000..999999), so later calls return the same name.
		if (name == null) {
			name = "游客" + (100000 + new Random().nextInt(900000));
			prefs().edit().putString("username", name).apply();
		}
		return name;
	}

	public static void setUserName(Activity activity) {
		EditText edit = new EditText(activity);
		edit.setText(getUserName());
		new AlertDialog.Builder(activity).setTitle("设置用户名").setView(edit)
				.setPositiveButton("确定", (dialog, which) -> {
					String name = edit.getText().toString().trim();
					// A name that is blank after trim is rejected with a toast and the old name is
					// kept; the dialog still closes.
					if (name.length() == 0)
						toast(activity, "用户名不能为空");
					else
						prefs().edit().putString("username", name).apply();
				}).setNegativeButton("取消", null).show();
	}

	public static void openMoreGame(Activity activity, String gameId) {
		// Request code 0; the result that comes back (9999 from the quit button) is handled by the
		// calling activity.
		activity.startActivityForResult(new Intent(activity, MoreGameActivity.class).putExtra("gameId", gameId), 0);
	}

	public static void openTopBoard(Activity activity, String gameId, String topId) {
		// The Handler binds to the calling thread's looper, so openTopBoard must be called from a
		// thread that has one, normally the UI thread.
		getTopScaleList(activity, new Handler(msg -> {
			ArrayList<TopScale> list = msg.getData().getParcelableArrayList("topScaleList");
			// getTopScaleList reports a failed request as a null list.
			if (list == null) {
				toast(activity, "联网失败");
				return true;
			}
			// Element 0 is the user's own entry and is left out, so list item i goes to rows[i -
			// 1]; e.g. a list of 3 gives 2 dialog rows.
			String[] rows = new String[list.size() - 1];
			for (int i = 1; i < list.size(); i++) {
				TopScale topScale = list.get(i);
				// Joins order number, name, score and unit, e.g. "1. Tom  70分".
				rows[i - 1] = topScale.getOrderNum() + ". " + topScale.getUserName() + "  " + topScale.getScale()
						+ topScale.getType();
			}
			new AlertDialog.Builder(activity).setTitle("排行榜").setItems(rows, null).show();
			return true;
		}), 0, gameId, topId, null, "0", String.valueOf(topRows));
	}

	public static void share(Activity activity, String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
				text + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		activity.startActivity(Intent.createChooser(send, "分享"));
	}

	/**
	 * The three upload forms differ only in the score fields they send: data for a points score,
	 * win and loss totals, or a single result.
	 */
	public static void uploadData(Activity activity, String gameId, String topId, String data, boolean showTip) {
		upload(activity, showTip, "gameid", gameId, "topid", topId, "data", data);
	}

	public static void uploadData(Activity activity, String gameId, String topId, String win, String loss,
			boolean showTip) {
		upload(activity, showTip, "gameid", gameId, "topid", topId, "win", win, "loss", loss);
	}

	/** @param result "1" 胜一局, "0" 负一局 */
	public static void uploadDataWinOrLose(Activity activity, String gameId, String topId, String result,
			boolean showTip) {
		upload(activity, showTip, "gameid", gameId, "topid", topId, "result", result);
	}

	/**
	 * params alternates names and values and is passed to get unchanged.
	 */
	private static void upload(Activity activity, boolean showTip, String... params) {
		new Thread(() -> {
			// Any exception from get switches the tip to failure; the tip is shown only when
			// showTip is set, through runOnUiThread because this runs on a worker thread.
			String tip = "上传成功";
			try {
				get("upload", params);
			} catch (Exception e) {
				tip = "上传失败";
			}
			if (showTip)
				toast(activity, tip);
		}).start();
	}

	/**
	 * Sends exactly one Message with code what to handler; its Bundle holds the rows as TopScale
	 * under "topScaleList", or null after any failure.
	 */
	public static void getTopScaleList(Context context, Handler handler, int what, String gameId,
			String topId, String flag, String pageNo, String pageSize) {
		new Thread(() -> {
			ArrayList<TopScale> list = new ArrayList<TopScale>(); // 自己的一条在前, 然后是第 pageNo 页
			try {
				for (String[] values : get("top", "gameid", gameId, "topid", topId, "pageno", pageNo, "pagesize",
						pageSize))
					list.add(new TopScale(values));
			} catch (Exception e) {
				list = null; // 联网失败
			}
			// obtainMessage binds the message to handler, so sendToTarget delivers it on the
			// handler's own thread.
			Message msg = handler.obtainMessage(what);
			msg.getData().putParcelableArrayList("topScaleList", list);
			msg.sendToTarget();
		}).start();
	}

	/** 向服务器发请求 (带上用户名), 返回应答的各行. */
	public static String[][] get(String path, String... params) throws Exception {
		// path is appended straight after server_url, and user is always the first parameter; e.g.
		// get("top", "gameid", "1003") builds server_url + "top?user=<encoded name>&gameid=1003".
		StringBuilder url = new StringBuilder(MyApplication.getInstance().getString(R.string.server_url))
				.append(path).append("?user=").append(URLEncoder.encode(getUserName(), "UTF-8"));
		// Parameters come as name/value pairs: names go in as given and only values are
		// URL-encoded; an odd count makes params[i + 1] run past the end.
		for (int i = 0; i < params.length; i += 2)
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		JSONArray rows;
		try (Scanner in = new Scanner(new URL(url.toString()).openStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole response as one token, and
			// try-with-resources closes the stream even if parsing throws.
			rows = new JSONArray(in.useDelimiter("\\A").next());
		}
		// Every element must itself be a JSON array, or getJSONArray throws and the whole call
		// fails.
		String[][] values = new String[rows.length()][];
		for (int i = 0; i < values.length; i++) {
			JSONArray row = rows.getJSONArray(i);
			values[i] = new String[row.length()];
			for (int j = 0; j < values[i].length; j++)
				values[i][j] = row.getString(j);
		}
		return values;
	}

	private static void toast(Activity activity, String text) {
		// Posts the toast to the activity's UI thread, so worker threads can call it.
		activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
	}
}
