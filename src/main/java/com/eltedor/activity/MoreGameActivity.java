/*
 * Shows a quit button above a list of other games that is fetched from the server on a background
 * thread. The caller's gameId extra is sent as the gameid parameter. Tapping a row opens that
 * game's link in a viewer, and quit ends the screen with result code 9999 for the activity that
 * started it.
 */
package com.eltedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltedor.util.GameUnit;

public class MoreGameActivity extends Activity {
	Button btn_quit;
	ListView lv_games;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		btn_quit = new Button(this);
		btn_quit.setText("退出");
		btn_quit.setOnClickListener(v -> {
			// AppTest feeds this code and extra back to the launching activity, which is then
			// expected to be finishing.
			setResult(9999, new Intent().putExtra("QuitApp", "tiger"));
			finish();
		});
		lv_games = new ListView(this);
		layout.addView(btn_quit);
		layout.addView(lv_games);
		setContentView(layout);
		// A missing extra gives null, which makes the request throw inside the worker thread,
		// where it is only logged.
		String gameId = getIntent().getStringExtra("gameId");
		// The network call must stay off the main thread; the list is filled back on it through
		// runOnUiThread.
		new Thread(() -> {
			try {
				// Each row is read as [name, link]: column 0 labels the list and column 1 is the
				// URI opened on click.
				String[][] games = GameUnit.get("games", "gameid", gameId);
				String[] names = new String[games.length];
				for (int i = 0; i < names.length; i++)
					names[i] = games[i][0];
				runOnUiThread(() -> {
					lv_games.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
					// position indexes games directly because names was built from games in the
					// same order.
					lv_games.setOnItemClickListener((parent, view, position, id) -> startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(games[position][1]))));
				});
			} catch (Exception e) {
				// On failure the list stays empty and the user sees nothing; only this log line
				// records it.
				Log.e("MoreGameActivity", "联网失败", e);
			}
		}).start();
	}
}
