/*
 * Shows a start screen that reads the saved credentials and server region from shared preferences,
 * then opens LoginActivity or logs in automatically. Three things can leave the screen: a tap on
 * the enter area, the login button, and a background thread that posts message 1 after five
 * seconds. The shared splashDone flag lets only the first of these proceed. enterMain polls every
 * 800 ms for a push device token, then posts to loginHandler, which runs LoginTask. LoginTask logs
 * in, loads the user record and a station list parsed from a '|'-separated reply, and
 * onPostExecute either opens StationListActivity or reports the error through loginResultHandler.
 */
package com.valvozo.emonitorcnCN;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.emonitorcnCN.model.ActivityList;
import com.valvozo.emonitorcnCN.model.Station;
import com.valvozo.emonitorcnCN.model.UserInfo;
import com.valvozo.emonitorcnCN.network.ApiClient;
import com.valvozo.emonitorcnCN.util.AppState;
import com.valvozo.emonitorcnCN.util.ChartHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Start extends Activity {
    private Button loginButton;
    private LinearLayout enterLayout;
    SharedPreferences prefs;
    Handler loginHandler;
    private String account;
    private String password;
    private String userName;
    public Context context = this;
    /**
     * Runs the token-polling task scheduled by enterMain.
     */
    Timer timer = new Timer();
    private ProgressDialog progressDialog;
    /**
     * Every path that leaves this screen sets this to true, onPause included, so a late message
     * from the splash thread is ignored.
     */
    public boolean splashDone=false;
    /**
     * Passes message codes -2 and -4 to showDialog with the same id and ignores every other code.
     */
    public Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    showDialog(-2);
                    break;
                case -4:
                    showDialog(-4);
                    break;
            }
        }
    };

    public Handler navigateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Checked and set here on the main thread, where the clicks also set it, so only one
            // path navigates.
            if (msg.what==1 && !splashDone){
                splashDone=true;
                enterMain();
            }
        }

    };

    Runnable splashTimer = new Runnable() {

        @Override
        public void run() {
            try {
                // Runs on its own thread, so the five-second wait does not block the UI.
                // navigateHandler checks the flag again on the main thread before navigating.
                Thread.sleep(5000);
                if (!splashDone){
                    navigateHandler.sendEmptyMessage(1);
                }
            } catch (InterruptedException e) {
            }

        }

    };


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Start");
        MobclickAgent.onResume(this);
        // Closes a wait dialog left open by an earlier enterMain when the user comes back to this
        // screen.
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
        // Rereads the credentials on each resume, so values saved while another screen was in
        // front are used. Any exception here is dropped, which leaves the earlier values in place.
        try {
            account = prefs.getString("account", null);
            password = prefs.getString("password", null);
            userName=prefs.getString("user_name", null);
            if (userName!=null){
                TextView usrNameTV = (TextView) findViewById(R.id.start_user_name_tv);
                usrNameTV.setText(userName);
                AppState.region=prefs.getInt("currentCountry", 0);
                applySavedServer();
            }
        }catch(Exception e){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen counts as done, so the splash thread cannot open a screen while this
        // one is in the background.
        splashDone=true;
        MobclickAgent.onPageEnd("Start");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process, not only this activity, whenever the start screen is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars are only available from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_start);
        // Must exist before enterMain runs, because the polling task posts to it. Message 1 starts
        // LoginTask with the account and password held at that moment.
        loginHandler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    new LoginTask().execute(account, password);
                }
                super.handleMessage(msg);
            }
        };

        MobclickAgent.enableEncrypt(true);
        ActivityList.get().add(this);
        TextView versionTV = (TextView) findViewById(R.id.start_version_tv);

        String curVersion=ChartHelper.getVersionName(this);
        versionTV.setText("Ver "+curVersion);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
        versionTV.setTypeface(typeFace);
        //load preference
        prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        account = prefs.getString("account", null);
        password = prefs.getString("password", null);
        userName=prefs.getString("user_name", null);
        // A stored user name means saved login data exists. The name is shown, and the saved
        // region selects the server.
        if (userName!=null){
            TextView usrNameTV = (TextView) findViewById(R.id.start_user_name_tv);
            usrNameTV.setText(userName);
            AppState.region=prefs.getInt("currentCountry", 0);
            applySavedServer();
        }

        // Starts the five-second timer that navigates automatically unless the user acts first.
        Thread splashThread = new Thread(splashTimer);
        splashThread.start();

        initConstants();
        loginButton = (Button) findViewById(R.id.start_button_login);

        loginButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                splashDone=true;
                Intent it = new Intent();
                it.setClass(Start.this, LoginActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(it);
            }
        });

        enterLayout = (LinearLayout) findViewById(R.id.start_enter_layout);
        enterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                splashDone = true;
                enterMain();
            }
        });
    }

    /**
     * Fills the shared status text table. The indexes do not follow the resource numbers: index 1
     * takes status_3 and index 5 takes status_1.
     */
    public void initConstants() {
        AppState.statusTexts[0] = getResources().getString(R.string.status_0);
        AppState.statusTexts[1] = getResources().getString(R.string.status_3);
        AppState.statusTexts[2] = getResources().getString(R.string.status_2);
        AppState.statusTexts[3] = getResources().getString(R.string.status_4);
        AppState.statusTexts[4] = getResources().getString(R.string.status_5);
        AppState.statusTexts[5] = getResources().getString(R.string.status_1);
        AppState.currentPsName = getResources().getString(R.string.login_alternative_direction);
    }

    /**
     * Fetches the raw station text on the calling thread, which is LoginTask's background thread,
     * and splits it on '|'. Returns null for an empty reply or the text "timeout", and otherwise a
     * list that may be empty.
     */
    public List<Station> parseStations() {
        List<Station> lstStation = new ArrayList<>();
        String rawString = ApiClient.getPsInfo();

        if (rawString.length() == 0) {
            return null;
        }
        if (rawString.equals("timeout")) {
            dialogHandler.sendEmptyMessage(0);
            return null;
        }

        // Drops the reply's first character before any field is read.
        rawString = rawString.substring(1);
        // Each pass reads one record. The loop goes on only while a '|' appears after position 0,
        // so remaining text that starts with '|' or has none ends it.
        while (rawString.indexOf("|") > 0) {
            Station stationTmp = new Station();

            String tmp = rawString.substring(0, rawString.indexOf("|"));
            stationTmp.id = tmp;
            rawString = rawString.substring(rawString.indexOf("|") + 1);
            tmp = rawString.substring(0, rawString.indexOf("|"));
            stationTmp.name = tmp;
            rawString = rawString.substring(rawString.indexOf("|") + 1);
            // A third '|' marks a full record. Without one, the record has only id, name and
            // picurl.
            if (rawString.indexOf("|") >= 0) {
                tmp = rawString.substring(0, rawString.indexOf("|"));
                stationTmp.picurl = tmp;
                rawString = rawString.substring(rawString.indexOf("|") + 1);

                tmp = rawString.substring(0, rawString.indexOf("|"));
                stationTmp.capacity = tmp;
                rawString = rawString.substring(rawString.indexOf("|") + 1);
                // Fields 5 and 6 of a full record are passed over. Status and power are fields 7
                // and 8.
                rawString = rawString.substring(rawString.indexOf("|") + 1);
                tmp = rawString.substring(0, rawString.indexOf("|"));
                rawString = rawString.substring(rawString.indexOf("|") + 1);
                tmp = rawString.substring(0, rawString.indexOf("|"));
                stationTmp.status = tmp;
                rawString = rawString.substring(rawString.indexOf("|") + 1);
                tmp = rawString.substring(0, rawString.indexOf("|"));
                stationTmp.power = tmp;
                rawString = rawString.substring(rawString.indexOf("|") + 1);
                // Fields 9 and 10 are skipped, and field 11 holds the timestamp.
                rawString = rawString.substring(rawString.indexOf("|") + 1);
                rawString = rawString.substring(rawString.indexOf("|") + 1);
                tmp = rawString.substring(0, rawString.indexOf("|"));

                // Splits "yyyy/MM/dd HH:mm:ss" at the space and keeps the time part. A stamp with
                // no space leaves timeString and dayDiff unset.
                String[] temp = tmp.split(" ");
                if (temp != null && temp.length > 1) {
                    stationTmp.timeString = temp[1];
                    SimpleDateFormat sDateFormat = new SimpleDateFormat(
                            "yyyy/MM/dd HH:mm:ss");
                    try {
                        // Whole days since the stamp, truncated. For example, a stamp 36 hours old
                        // gives 129600000 / 86400000 = 1. A stamp that cannot be parsed gives 366.
                        stationTmp.dayDiff = (new Date().getTime() - sDateFormat.parse(tmp).getTime()) / 86400000l;
                    } catch (Exception e) {
                        stationTmp.dayDiff = 366L;
                    }
                }
                rawString = rawString.substring(rawString.indexOf("|") + 1);
                // Skips the record's last nine fields, so a full record spans 20 fields.
                for (int i = 0; i < 9; i++) {
                    rawString = rawString.substring(rawString.indexOf("|") + 1);
                }
            } else {
                // When no "|" follows, the remaining text minus its last character is taken as
                // picurl.
                tmp = rawString.substring(0, rawString.length() - 1); // skip the last "|"
                stationTmp.picurl = tmp;
            }

            lstStation.add(stationTmp);
        }
        return lstStation;
    }

    /*
    Read preference and set server region.
     */
    public void applySavedServer(){
        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int server = sp.getInt("currentCountry", 0);
        editor.commit();
        setServer(server);
    }

    /**
     * Region 1 selects the first host and any other value selects the second. baseUrl is rebuilt
     * from the chosen host and the existing port before applyServerSetting runs.
     */
    public void setServer(int server_choose) {
        AppState.region = server_choose;
        if (server_choose == 1) {
            ApiClient.host = "https://app.server-one.example";
            ApiClient.baseUrl = ApiClient.host + ":" + ApiClient.port;
        } else {
            ApiClient.host = "https://app.server-two.example";
            ApiClient.baseUrl = ApiClient.host + ":" + ApiClient.port;
        }
        ApiClient.applyServerSetting();
    }

    /**
     * With a saved account, shows a wait dialog and polls every 800 ms. Login starts as soon as
     * the device token is non-empty, or on the 11th check at 8000 ms, when count reaches 10.
     * Without an account, opens LoginActivity with no history.
     */
    private void enterMain() {
        if (account!=null) {
            progressDialog = ProgressDialog.show(context, null, getString(R.string.please_wait));
            timer.schedule(new TimerTask() {
                // number of checks made while waiting for the device token
                int count = 0;

                @Override
                public void run() {
                    if (!EmonitorCNApp.deviceToken.isEmpty() || count++ >= 10) {
                        loginHandler.sendEmptyMessage(1);
                        // Cancels the task, so each enterMain starts login only once.
                        this.cancel();
                    }
                }
            }, 0, 800);
        }else{
            Intent it = new Intent();
            it.setClass(Start.this, LoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(it);
        }
    }

    /**
     * Returns 1 on success, -999 when login returns 0, and -2 for every other failure.
     */
    class LoginTask extends AsyncTask<String, Void, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Long doInBackground(String... params) {
            // Reapplies the saved region so that login and the later fetches go to the chosen
            // server.
            applySavedServer();
            long rev = ApiClient.getInstance().login(params[0], params[1]);
            final int loginOk = 1;
            // Login result 0 becomes -999 and 1 goes on to load data. -2 and any other value
            // become -2.
            if (rev == 0L) {
                return -999L;
            } else if (rev == -2L) {
                return -2L;
            } else if (rev == loginOk) {
                // Loads the user record for ApiClient.userId. stationList is replaced only when
                // parsing returns a list; null gives -2.
                String stringResponse = ApiClient.getUserPac(ApiClient.userId);
                UserInfo upc = UserInfo.get();
                upc.initial();
                upc.getUserPacInfo(stringResponse);
                List<Station> temp_list = parseStations();
                if (temp_list != null) {
                    upc.stationList.clear();
                    upc.stationList.addAll(temp_list);
                    return (long) loginOk;
                } else {
                    return -2L;
                }
            }
            return -2L;
        }

        @Override
        protected void onPostExecute(final Long result) {
            // 1 opens StationListActivity and registers the push alias, using "" when no id is
            // stored. -2 posts message 2. -999 and any unknown code post message 1.
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            final int loginOk = 1;
            // Set before navigating so that the splash thread cannot also open a screen.
            splashDone = true;
            if (result == loginOk) {
                Intent intent = new Intent();
                intent.setClass(Start.this, StationListActivity.class);
                startActivity(intent);
                PushAgent pushAgent = PushAgent.getInstance(Start.this);
                pushAgent.addAlias(prefs.getString("youmengtId", ""), "android", new UTrack.ICallBack() {

                    @Override
                    public void onMessage(boolean isSuccess,
                            String message) {

                    }
                });
            }else if(result==-999L){
                loginResultHandler.sendEmptyMessage(1);
            }else if(result==-2L){
                loginResultHandler.sendEmptyMessage(2);
            }else{
                loginResultHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Message 0 shows the wait dialog if none is visible. Messages 1 and 2 show a toast and close
     * the dialog. Any other message only closes it.
     */
    private Handler loginResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            switch (msg.what) {
                case 0:
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(context,
                                null, getString(R.string.please_wait));
                    }
                    break;
                case 1:
                    Toast.makeText(Start.this, "username or password error,please input again!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                case 2:
                    Toast.makeText(Start.this, "network timeout!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    break;
                default:
                    progressDialog.dismiss();
            }
        }

    };

}
