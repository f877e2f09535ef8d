/*
 * Signs a user in and opens the station list. The account and password fields are prefilled from
 * the app's private preferences. A valid click shows a progress dialog and polls on a timer until
 * EmonitorCNApp.deviceToken is non-empty, or gives up waiting. The timer then posts to the
 * main-thread handler, which runs LoginTask in the background. LoginTask picks the API host from
 * the selected country, logs in, stores the country, credentials and user identifiers, loads the
 * profile and parses the stations. A wheel popup changes the country index shared by
 * selectedCountry, countryNames, countryIcons and the stored preference.
 */
package com.valvozo.emonitorcnCN;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.model.UserInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.view.ArrayWheelAdapter;
import com.valvozo.emonitorcnCN.view.OnWheelChangedListener;
import com.valvozo.emonitorcnCN.view.WheelView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
	private EditText accountEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private Button exitButton;

	private TextView forgetTextView;
	private TextView regTextView;
	private TextView companyTextView;

	private ImageButton countryButton;

	private ProgressDialog progressDialog;

	private LinearLayout rootLayout;

	// 使用array数组

	private static String[] countryNames= new String[] {
		"Global",
		"中国",
		"日本",
		"United States",
		"Deutschland",
		"Denmark",
		"Australia",
		"England",
		"France",
		"Italia",
		"Malaysia",
		"Singapore",
		"ประเทศไทย",
		"Brazil",
		"Indonesia",
		"한국",
		"Philippines"
	};

	// 各国家对应的图标资源，顺序与countryNames一致
	private static int[] countryIcons = new int[]{
			R.drawable.country_global,
			R.drawable.country_china,
			R.drawable.country_japan,
			R.drawable.country_usa,
			R.drawable.country_germany,
			R.drawable.country_denmark,
			R.drawable.country_australia,
			R.drawable.country_england,
			R.drawable.country_france,
			R.drawable.country_italy,
			R.drawable.country_malaysia,
			R.drawable.country_singapore,
			R.drawable.country_thailand,
			R.drawable.country_brazil,
			R.drawable.country_indonesia,
			R.drawable.country_korea,
			R.drawable.country_philippines
	};

	private int[] countryFlagIds = new int[10];

	/**
	 * Index into countryNames and countryIcons. It is set by syncCountry(GET) and by the picker's
	 * confirm button, and stored after a successful login.
	 */
	private int selectedCountry = 0;
	/**
	 * Holds the wheel position while the picker is open. Only confirm copies it into
	 * selectedCountry, so cancelling leaves the selection unchanged.
	 */
	private static int pendingCountry = 0;

	private Context context;
	private PopupWindow countryPopup;

	private boolean loginPending;

	/**
	 * Assigned in setupView. LoginTask writes through it, so setupView must run before any login.
	 */
	SharedPreferences prefs;

	/**
	 * Shared by every waitForLogin call and cancelled in onDestroy.
	 */
	Timer timer = new Timer();

	/**
	 * Created on the main thread in onCreate, so timer-thread messages are handled on the UI
	 * thread, where the EditTexts are read and AsyncTask.execute is called.
	 */
	Handler handler;

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed so a dialog shown by waitForLogin does not outlive the paused window. The null
		// check covers pauses before any login attempt.
		if (progressDialog != null){
			progressDialog.dismiss();
		}

		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no pending poll can post a login message after the activity is gone.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);

		if (progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registers this activity so ActivityList.get().exit(), called by the exit button, can act
		// on it.
		ActivityList.get().add(LoginActivity.this);

		context = this;

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Only what 1 is used; it comes from the waitForLogin timer. The fields are read
				// at handling time, so edits made while waiting are the ones sent.
				if (msg.what == 1) {

					new LoginTask().execute(accountEdit.getText().toString(),
							passwordEdit.getText().toString());
				}

				super.handleMessage(msg);

			}

		};

		// Must precede setupView, which dereferences the views found here.
		initViews();

		setupView();

	}

	protected void initViews() {

		accountEdit = (EditText) findViewById(R.id.account_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		loginButton = (Button) findViewById(R.id.login_button);
		exitButton = (Button) findViewById(R.id.exit_button);
		forgetTextView = (TextView) findViewById(R.id.forget_password);
		regTextView = (TextView) findViewById(R.id.register_text);
		companyTextView = (TextView) findViewById(R.id.company_text);
		countryButton = (ImageButton) findViewById(R.id.country_button);
		rootLayout = (LinearLayout) findViewById(R.id.login_root);
	}

	/**
	 * Returns silently if either field is empty. Otherwise polls every 800 ms: with no token, runs
	 * 1 to 10 raise i to 10, and the 11th run, about 8 s after the click, starts login anyway.
	 */
	protected void waitForLogin() {
		if (accountEdit.getText().length()==0 ||
				passwordEdit.getText().length()==0
		)
		{
			return;
		}

		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.please_wait));

		// 等待启动数据就绪，最多重试10次后仍开始登录
		timer.schedule(new TimerTask() {
            // Per-task counter, so each click starts a fresh count.
            int i = 0;
			@Override
			public void run() {
				if (!EmonitorCNApp.deviceToken.isEmpty()) {
					handler.sendEmptyMessage(1);
					// TimerTask.cancel stops only this task; the shared timer stays usable for
					// later clicks.
					cancel();

				} else {
					if (i<10)
						i++;
					else{
						handler.sendEmptyMessage(1);
						cancel();
					}


				}

			}
		}, 0, 800);
	}

	protected void setupView() {

		// The preference file is named by the app_name string; syncCountry and saveCredentials
		// open the same file.
		prefs = getSharedPreferences(
				getResources().getString(R.string.app_name), MODE_PRIVATE);

		String account = prefs.getString("account", null);
		String password = prefs.getString("password", null);

		// A null value on first launch leaves the field empty. The cursor is then placed at the
		// end of the account text.
		accountEdit.setText(account);
		passwordEdit.setText(password);
		accountEdit.setSelection(accountEdit.getText().length());

        loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = accountEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				// Rejects empty fields with a toast before waitForLogin, which would otherwise
				// just return.
				if (username.length() == 0 || password.length() == 0) {
					Toast.makeText(v.getContext(),
							getString(R.string.login_empty_field),
							Toast.LENGTH_SHORT).show();
				} else {
					waitForLogin();
				}

			}
		});

		// Read once at setup. Any non-null value, even an empty one, makes exit close all
		// registered activities instead of only this one.
		final String cleanStatus = getIntent().getStringExtra("CLEAN_STATUS");
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/**
				 * 当得到注销广播的时候，注销所有的Activity
				 */
				if (null != cleanStatus) {
					ActivityList.get().exit();
				} else {

					LoginActivity.this.finish();
				}
			}
		});

		countryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCountryPicker();
			}
		});

		// 匹配国旗ICON
		Arrays.fill(countryFlagIds, 0);
		countryFlagIds[0] = R.drawable.flag_global;
		countryFlagIds[1] = R.drawable.flag_china;
		countryFlagIds[2] = R.drawable.flag_japan;
		countryFlagIds[3] = R.drawable.flag_usa;
		countryFlagIds[4] = R.drawable.flag_germany;
		countryFlagIds[5] = R.drawable.flag_denmark;

		// Cleared first so a recreated activity does not append a second copy. Each URL's list
		// index is noted beside it.
		AppState.serverUrls.clear();
		AppState.serverUrls.add("http://www.portal-cn.example"); //0	国内
		AppState.serverUrls.add("http://jp.monitor-portal.example");  //1	日本
		AppState.serverUrls.add("http://kr.monitor-portal.example"); //2	韩国
		AppState.serverUrls.add("http://ph.monitor-portal.example"); //3	菲律宾
		AppState.serverUrls.add("http://sg.monitor-portal.example"); //4	新加坡
		AppState.serverUrls.add("http://my.monitor-portal.example"); //5	马来西亚
		AppState.serverUrls.add("http://it.monitor-portal.example"); //6	意大利
		AppState.serverUrls.add("http://fr.monitor-portal.example"); //7	法国
		AppState.serverUrls.add("http://uk.monitor-portal.example"); //8	英国
		AppState.serverUrls.add("http://au.monitor-portal.example");  //9	澳大利亚
		AppState.serverUrls.add("http://us.monitor-portal.example");  //10	美国
		AppState.serverUrls.add("http://dk.monitor-portal.example");  //11	丹麦
		AppState.serverUrls.add("http://de.monitor-portal.example");  //12	德国
		AppState.serverUrls.add("http://www.monitor-portal.example"); //13	通用

		// Loads the stored index, 0 if none, before applyServerUrls and the icon below read
		// selectedCountry.
		syncCountry(GET, 0);

		//根据内存中选择的url设置
		applyServerUrls();

		//设置字体（Arial）
		AppState.typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Arial.ttf");

        // countryIcons shares its ordering with countryNames, so the icon matches the restored
        // name.
        countryButton.setBackgroundResource(countryIcons[selectedCountry]);
	}

	//读取或保存当前选择的国家
	public void syncCountry(int optType, int currentVal){
		// GET loads the stored index into selectedCountry. SAVE writes the field selectedCountry,
		// not currentVal. Any other optType changes nothing. commit runs in every case.
		SharedPreferences sp = getSharedPreferences(
				getResources().getString(R.string.app_name), MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (optType == GET){
			selectedCountry = sp.getInt("currentCountry", 0);
		} else if (optType == SAVE){
			editor.putInt("currentCountry", selectedCountry);
		}

		editor.commit();
	}

	/**
	 * Stores the typed texts under the keys setupView reads back on the next launch. It is called
	 * only after a successful login.
	 */
	protected void saveCredentials() {
		SharedPreferences sp = getSharedPreferences(
				getResources().getString(R.string.app_name), MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		String originPwd = passwordEdit.getText().toString();

		editor.putString("password", originPwd);
		editor.putString("account", accountEdit.getText().toString());
		editor.commit();

	}

	/**
	 * Returns 1 on success, -2 for a timeout or a null station list, and -999 otherwise.
	 * onPostExecute turns these into navigation or a toast.
	 */
	class LoginTask extends AsyncTask<String, Void, Long> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(String... params) {
			// Re-applied on every attempt so the host follows the current selectedCountry,
			// including a country confirmed after onCreate.
			applyServerUrls();
			// Per the mapping below, 1 is success and -2 a timeout; 0 and any other value become
			// -999.
			long rev = ApiClient.getInstance().login(params[0], params[1]);

			Long errorCode = -999L;
			if (rev == 0) {
				return errorCode;// 用户名或者密码错误
			} else if (rev == -2) {
				return -2L;// 连接超时
			} else if (rev == 1) {
				//保存当前选择的国家
				syncCountry(SAVE, selectedCountry);
				// 成功登陆、保存用户名、用户码
				SharedPreferences.Editor editor = prefs.edit();
				// Read only after login succeeds. userCode is saved under youmengtId and later
				// used as the push alias.
				String user_Name = ApiClient.userName ;
				String youmengtId = ApiClient.userCode ;
				editor.putString("user_name",user_Name);
				editor.putString("youmengtId",youmengtId);
				editor.commit();
				// 成功登陆、保存用户名密码
				saveCredentials();

				// Uses the userId set by login; the response feeds the shared UserInfo before
				// stations are appended to its list.
				String stringResponse = ApiClient.getUserPac(ApiClient.userId);
				UserInfo upc = UserInfo.get();

				upc.initial();
				upc.getUserPacInfo(stringResponse);// 更新app变量

				List<Station> temp_list = parseStations();
				// A null list (empty or "timeout" response) is reported as -2 and shows the
				// timeout toast. An empty, non-null list still counts as success.
				if (temp_list != null) {//没有站点用户不让登录
					upc.stationList.addAll(temp_list);
					loginPending = false;

					return 1L;
				} else {
					return -2L;
				}
			} else {
				return errorCode;// 默认抛出用户名或者密码错误
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// This is the dialog shown by waitForLogin, which always runs before this task is
			// started.
			progressDialog.dismiss();
			if (result == 1) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						StationListActivity.class);
				// CLEAR_TOP reuses an existing station list screen by finishing the activities
				// above it, instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				LoginActivity.this.startActivity(intent);
				PushAgent pushAgent = PushAgent.getInstance(LoginActivity.this);
				// Registers the stored user code as the push alias, using "" if none was saved.
				// The callback ignores the result.
				pushAgent.addAlias(prefs.getString("youmengtId",""), "android", new UTrack.ICallBack() {
					@Override
					public void onMessage(boolean b, String s) {

					}
				});

				MobclickAgent.onProfileSignIn(accountEdit.getText().toString());

			}else if ((result == -999)) {
				Toast.makeText(LoginActivity.this, "username or password error,please input again!", Toast.LENGTH_SHORT).show();
			} else if (result == -2) {
				Toast.makeText(LoginActivity.this, "network timeout!",
						Toast.LENGTH_SHORT).show();
			} else  {
				Toast.makeText(LoginActivity.this, "username or password error,please input again!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns null for an empty or "timeout" response. Otherwise it drops the first character and
	 * reads '|'-separated records, each starting with id and name.
	 */
	public List<Station> parseStations() {
		String stringResponseStations =  ApiClient.getPsInfo();
		if (stringResponseStations.length()==0) return null;

		if (stringResponseStations.equals("timeout")) {
			return null;
		}

		// Example: "#7|Roof|img#" becomes "7|Roof|img#". This gives id 7 and name Roof, and no '|'
		// follows, so picurl is "img" and the loop ends.
		String strTemp = stringResponseStations.substring(1);
		List<Station> lstStation = new ArrayList<Station>();

		// Stops when no '|' remains or when the remainder starts with '|'.
		while (strTemp.indexOf("|") > 0) {
			Station stationTmp = new Station();

			String tmp = strTemp.substring(0, strTemp.indexOf("|"));
			stationTmp.id = tmp;

			strTemp = strTemp.substring(strTemp.indexOf("|") + 1);
			tmp = strTemp.substring(0, strTemp.indexOf("|"));
			stationTmp.name = tmp;    //Station Name

			strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

			// A further '|' selects the full 20-field record. The short form consumes no
			// separator, so it can only be the last record.
			if (strTemp.indexOf("|") >= 0) {    //full parameters

				// Full layout: picurl, capacity, two unstored fields, status, power, two unstored
				// fields, timestamp, then nine unstored fields.
				tmp = strTemp.substring(0, strTemp.indexOf("|"));
				stationTmp.picurl = tmp;
				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				tmp = strTemp.substring(0, strTemp.indexOf("|"));
				stationTmp.capacity = tmp;
				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				tmp = strTemp.substring(0, strTemp.indexOf("|"));
				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				tmp = strTemp.substring(0, strTemp.indexOf("|"));
				stationTmp.status = tmp;
				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				tmp = strTemp.substring(0, strTemp.indexOf("|"));
				stationTmp.power = tmp;
				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				tmp = strTemp.substring(0, strTemp.indexOf("|"));

				// The part after the first space becomes timeString. The whole value, parsed as
				// yyyy/MM/dd HH:mm:ss, gives dayDiff in whole days, so 36 hours ago gives 1. A
				// parse failure sets 366. With no space, neither field is set.
				String[] temp = tmp.split(" ");
				if ((temp != null) && (temp.length > 1)) {
					stationTmp.timeString = temp[1];
					// 计算距离目前多少天

					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //设置日期格式
					try {
						Date d2 = sDateFormat.parse(tmp);
						Date dNow = new Date();

						long diff = dNow.getTime() - d2.getTime();//这样得到的差值是毫秒级别
						long days;

						days = diff / (1000 * 60 * 60 * 24);
						stationTmp.dayDiff = days;
					} catch (Exception ex) {
						stationTmp.dayDiff = 366;
					}
				}

				// Drops the timestamp field itself.
				strTemp = strTemp.substring(strTemp.indexOf("|") + 1);

				// Skips the nine trailing fields so strTemp starts at the next record's id.
				for (int i = 0; i < 9; i++) {
					strTemp = strTemp.substring(strTemp.indexOf("|") + 1);
				}
			} else    //fake stations
			{
				tmp = strTemp.substring(0, strTemp.length() - 1);
				stationTmp.picurl = tmp;
			}

			lstStation.add(stationTmp);
		}

		return lstStation;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, hides the keyboard when the focused EditText is touched outside its
		// bounds. The event is always passed on, so the touched view still gets it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Comparisons are strict, so a touch exactly on an edge counts as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// A null token (focused view not attached) skips the call.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	//根据内存中选择的国家设置url
	public void applyServerUrls(){
		// Index 1, the second entry of countryNames, selects the first host; every other index
		// selects the second. The port is appended, then applyServerSetting is called.
		AppState.region = selectedCountry;//1,中国；其他

		if (AppState.region == 1){
			ApiClient.host = "https://app.portal-cn.example";
			ApiClient.baseUrl = ApiClient.host + ":" + ApiClient.port;
		}else{
			ApiClient.host = "https://app.monitor-portal.example";
			ApiClient.baseUrl = ApiClient.host + ":" + ApiClient.port;
		}
		ApiClient.applyServerSetting();

	}

	//显示国家选择界面
	private void showCountryPicker() {
		// Builds a new popup on every call. The wheel starts at selectedCountry, and scrolling
		// stores each position in pendingCountry.
		pendingCountry = selectedCountry;
		LinearLayout view = (LinearLayout) LinearLayout.inflate(context, R.layout.popup_country_picker, null);
		WheelView countryWheel = (WheelView) view.findViewById(R.id.country_wheel);
		Button cancel = (Button) view.findViewById(R.id.picker_cancel);
		Button sure = (Button) view.findViewById(R.id.picker_confirm);

		countryWheel.setVisibleItems(5);//设置显示数量
		countryWheel.setCyclic(false);
		// 设置显示内容

		ArrayWheelAdapter<String> arrayadapter = new ArrayWheelAdapter<>(countryNames);
		countryWheel.setAdapter(arrayadapter);
		countryWheel.setCurrentItem(selectedCountry);

		countryWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				pendingCountry = newValue;
				// AppState.region follows the wheel even if the picker is cancelled.
				// applyServerUrls resets it from selectedCountry before each login.
				AppState.region = pendingCountry;
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countryPopup.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedCountry = pendingCountry;
				countryButton.setBackgroundResource(countryIcons[selectedCountry]);
				countryPopup.dismiss();
			}
		});

		countryPopup = new PopupWindow(context);
		countryPopup.setHeight(LayoutParams.WRAP_CONTENT);
		countryPopup.setWidth(LayoutParams.MATCH_PARENT);
		countryPopup.setOutsideTouchable(true);
		countryPopup.setFocusable(true);
		countryPopup.setContentView(view);
		countryPopup.setBackgroundDrawable(null);
		// Dims the activity window to half opacity. The dismiss listener restores 1 whether the
		// popup closes by cancel, confirm or an outside touch.
		setWindowAlpha(0.5f);
		countryPopup.setAnimationStyle(R.style.PopupAnimation);
		countryPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		countryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);

			}
		});

	}

	/**
	 * 设置窗口的透明度
	 * @param bgAlpha
	 *            透明度
	 */
	public void setWindowAlpha(float bgAlpha) {
		// alpha applies to the whole window, from 0 (transparent) to 1 (opaque).
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Operation codes for syncCountry.
	 */
	private static final int GET = 0;
	private static final int SAVE = 1;
}
