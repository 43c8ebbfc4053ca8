/*
 * Test screen that exercises GameUnit: nine buttons get or set the user name, open the game list
 * and a leaderboard, share text, upload scores or a win/loss, and fetch a leaderboard. onClick
 * reads the edit fields for uploads. The fetched leaderboard comes back to mHandler as a message
 * with code MSG_SUCCESS, carrying a parcelable list.
 */
package com.eltedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarerio.airfight.Main.R;
import com.eltedor.model.TopScale;
import com.eltedor.util.GameUnit;

import java.util.ArrayList;

public class TestActivity extends Activity implements View.OnClickListener {
	
	protected static final String TAG = "TestActivity";
	/**
	 * The message code given to getTopScaleList and matched in mHandler.
	 */
	private final int MSG_SUCCESS = 100;
	
	Button btn_getusername;
	Button btn_setusername;
	Button btn_gamelist;
	Button btn_toplist;
	Button btn_gamedata;
	Button btn_gamedataWin;
	Button btn_gamedataLose;
	Button btn_share;
	Button btn_gettoplist;
	
	TextView tv_username;
	EditText edt_gameid;
	EditText edt_topid;
	EditText edt_data;
	EditText edt_win;
	EditText edt_loss;
	
	/**
	 * Initial values: game_id and topid prefill their edit fields, and all five fields are
	 * overwritten from the fields on upload.
	 */
	private String game_id = "1008";
	private String topid = "117";
	private String data = "999";
	private String win = "100";
	private String loss = "30";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test);
		
		btn_getusername = (Button) findViewById(R.id.btn_getusername);
		btn_setusername = (Button) findViewById(R.id.btn_setusername);
		btn_gamelist = (Button) findViewById(R.id.btn_gamelist);
		btn_toplist = (Button) findViewById(R.id.btn_toplist);
		btn_gamedata = (Button) findViewById(R.id.btn_gamedata);
		btn_gamedataWin = (Button) findViewById(R.id.btn_gamedata_win);
		btn_gamedataLose = (Button) findViewById(R.id.btn_gamedata_lose);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_gettoplist = (Button) findViewById(R.id.btn_gettoplist);
		
		btn_getusername.setOnClickListener(this);
		btn_setusername.setOnClickListener(this);
		btn_gamelist.setOnClickListener(this);
		btn_toplist.setOnClickListener(this);
		btn_gamedata.setOnClickListener(this);
		btn_gamedataWin.setOnClickListener(this);
		btn_gamedataLose.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_gettoplist.setOnClickListener(this);
		
		tv_username = (TextView) findViewById(R.id.tv_username);
		// Shows the name GameUnit returns before GameUnit.init below has run.
		tv_username.setText("当前用户名：" + GameUnit.getUserName());
		
		edt_gameid = (EditText) findViewById(R.id.edt_gameid);
		edt_topid = (EditText) findViewById(R.id.edt_topid);
		edt_data = (EditText) findViewById(R.id.edt_gamedata);
		edt_win = (EditText) findViewById(R.id.edt_gamedata_win);
		edt_loss = (EditText) findViewById(R.id.edt_gamedata_lose);
		
		edt_gameid.setText(game_id);
		edt_topid.setText(topid);
		
		GameUnit.init(this, 20, "1003");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishes only when result code 9999 carries the extra QuitApp equal to "tiger"; any
		// other result is ignored.
		if (resultCode == 9999) {
			String quitApp = data.getStringExtra("QuitApp");
	        if("tiger".equals(quitApp)) {
	        	finish();
	        }
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getusername: {
			String username = GameUnit.getUserName();
			Toast.makeText(this, "当前用户名为：" + username, Toast.LENGTH_SHORT).show();
		}
			break;
		case R.id.btn_setusername: {
			GameUnit.setUserName(this);
		}
			break;
		case R.id.btn_gamelist: {
			GameUnit.openMoreGame(this, "1006");
		}
			break;
		case R.id.btn_toplist: {
			// These ids are fixed and ignore the edit fields.
			String gameid = "1003";
			String topid = "107";
			GameUnit.openTopBoard(this, gameid, topid);
		}
			break;
		case R.id.btn_share: {
			String text = "给大家推荐一个好玩的游戏，下载地址:";
			GameUnit.share(this, text);
		}
			break;
		case R.id.btn_gamedata: {
			game_id = edt_gameid.getText().toString().trim();
			topid = edt_topid.getText().toString().trim();
			data = edt_data.getText().toString().trim();
			win = edt_win.getText().toString().trim();
			loss = edt_loss.getText().toString().trim();
			// A non-empty data field uploads a single value. Otherwise win and loss are sent, so
			// data "" with win "100" and loss "30" takes the second call.
			if(!"".equals(data)){
				GameUnit.uploadData(this, game_id, topid, data, true);
			}else{
				GameUnit.uploadData(this, game_id, topid, win, loss, true);
			}
		}
			break;
		case R.id.btn_gamedata_win: {
			game_id = edt_gameid.getText().toString().trim();
			topid = edt_topid.getText().toString().trim();
			// The string "1" marks a win here, and "0" in the lose branch marks a loss.
			GameUnit.uploadDataWinOrLose(this, game_id, topid, "1", true);
		}
			break;
		case R.id.btn_gamedata_lose: {
			game_id = edt_gameid.getText().toString().trim();
			topid = edt_topid.getText().toString().trim();
			GameUnit.uploadDataWinOrLose(this, game_id, topid, "0", true);
		}
			break;
		case R.id.btn_gettoplist: {
			// Fixed request values; the edit fields are not read.
			String gameid = "1003"; // 游戏ID
			String topid = "113";  // 排行榜ID
			String flag = "3";  // 榜单标识
			String pageno = "0";  // 当前页数
			String pagesize = "1000";  // 每页条数
			
			GameUnit.getTopScaleList(this, mHandler, MSG_SUCCESS, gameid, topid, flag, pageno, pagesize);
		}
			break;
		default:
			break;
		}
		
	}
	

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				/*
				 * 成功
				 */
				Bundle bundle = msg.getData();
				// The list is read from the bundle key "topScaleList".
				if (bundle != null) {
					ArrayList<TopScale> topScales = bundle.getParcelableArrayList("topScaleList");
					if (topScales != null) {
						// Element 0 is logged as the current user's own entry. The loop starting
						// at index 1 logs the other ranking rows.
						TopScale myTopScale = topScales.get(0);
						Log.i(TAG, "我的名次：" + myTopScale.getOrderNum()
								+ "  我的用户名：" + myTopScale.getUserName() + "  我的胜："
								+ myTopScale.getWin() + "  我的负："
								+ myTopScale.getLoss() + "  我的胜率："
								+ myTopScale.getScale() + "  单位："
								+ myTopScale.getType() + "  上传时间："
								+ myTopScale.getTime());

						for (int i = 1; i < topScales.size(); i++) {
							TopScale topScale = topScales.get(i);
							String ordernum = topScale.getOrderNum();
							String username = topScale.getUserName();
							String win = topScale.getWin();
							String loss = topScale.getLoss();
							String scale = topScale.getScale();
							String type = topScale.getType();
							String time = topScale.getTime();
							Log.i(TAG, "名次：" + ordernum + "  用户名：" + username
									+ "  胜：" + win + "  负：" + loss + "  胜率："
									+ scale + "  单位：" + type + "  上传时间："
									+ time);
						}
					} else {
						// A missing list is logged as a network failure.
						Log.i(TAG, "联网失败");
					}
				}
				
				break;

			default:
				break;
			}
		}
	};
	
}
