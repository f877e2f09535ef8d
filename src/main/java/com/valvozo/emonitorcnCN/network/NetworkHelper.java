/*
 * Wraps the station-monitoring server's query commands as blocking calls that each return the raw
 * reply text. Most query methods join a command name and its arguments with '|' for the API
 * endpoint or '*' for the IosApi endpoint. They URL-encode that string as the single param query
 * value, append it to SERVERIP, and pass the URL to getRemote, which runs a synchronous OkHttp
 * GET. Logging in through memberLoginByHttp or memberLogin stores the user id in the static uid
 * field, and several later queries append that field, so those calls need a login first. Only the
 * two login methods parse what the server sends back.
 */
package com.valvozo.emonitorcnCN.network;

import android.util.Log;

import com.google.gson.Gson;
import com.valvozo.emonitorcnCN.EmonitorCNApp;
import com.valvozo.emonitorcnCN.utils.Contants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.CharBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * All query methods are static and share the static session fields; only the two login methods are
 * instance methods, reached through getInstance.
 */
public class NetworkHelper {     
	/**
	 * Used both for the HTTP base address in SERVERIP and for the raw socket in memberLogin.
	 */
	public static int PORT = 8084;
    public static String DOMAIN = "http://www.solar-station.example";
    public static final String HOST = "jp.solar-station.example";
	/**
	 * Set by a successful login and empty until then. While it is empty, getStationInfoHttp and
	 * getStationInfoHttpByName return "" without a request, and the year, month and inverter
	 * queries send an empty last field.
	 */
	public static String uid = "";
	public static String storedUserName = "" ;
	public static String youmengtId="";
	public static final String uname = "user@solar-station.example";
	public static final String password = "YOUR_PASSWORD";

	/**
	 * Computed once when the class loads, so assigning DOMAIN or PORT later does not change it
	 * unless SERVERIP is reassigned as well; with the defaults it is DOMAIN followed by ":8084".
	 */
	public static String SERVERIP = DOMAIN + ':' + PORT;
	/**
	 * Endpoint for '|'-separated commands; IosApi below receives '*'-separated ones.
	 */
	public static final String API = "/getdata.ashx";
	public static final String IosApi = "/IosService.aspx";

	private static final String TAG = "NetworkHelper";
	public static Gson gson = new Gson();

	private static NetworkHelper instance = null;
    /**
     * Sentinel returned by memberLoginByHttp when getRemote reports a timeout; success is 1 and
     * other failures 0.
     */
    public static final int NETWORK_TIMEOUT = -2;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static NetworkHelper getInstance(){
        if (instance==null){
            instance = new NetworkHelper();
        }
        return instance;
    }

    /**
     * Performs a blocking GET on a new OkHttpClient with 180-second connect and read timeouts, so
     * it should not run on the main thread and can hold its caller for minutes. It returns the
     * body text whatever the HTTP status, the literal "timeout" for socket or connect timeouts,
     * and "" for any other failure, the same value an empty body gives.
     */
    private static String getRemote(String url){
        String strRev = "";
        OkHttpClient okHttpClient = new OkHttpClient.Builder()        		
        		.connectTimeout(180, TimeUnit.SECONDS)
        		.readTimeout(180, TimeUnit.SECONDS)
        		.build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);

        try {
            Response response = call.execute();
            strRev = response.body().string();
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            // Callers such as memberLoginByHttp search for this exact text to report
            // NETWORK_TIMEOUT.
            strRev = "timeout";
        }catch (ConnectTimeoutException e){
            e.printStackTrace();
            strRev = "timeout";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strRev;
    }


    /**
     * Asks for the station total for today: with sid 7 the message is GetPsTotalPac|7|<today as
     * yyyy-MM-dd>, which encodes to GetPsTotalPac%7C7%7C followed by the date. The date comes from
     * the device clock in its default time zone.
     */
    public static String getStationTotalGenerateInfoHttp(String sid){
        String content = "";
        try{
            SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy-MM-dd");
            String date   =   sDateFormat.format(new Date());
            String msg = "GetPsTotalPac|" + sid + "|"+ date;
            // GB2312 is the charset for the percent-encoding; if the runtime lacks it, encode
            // throws and the empty catch leaves "" as the result.
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }
	
	 /**
	  * Sends the bare GetMessage| command, with no user or station argument.
	  */
	 public static String getPublicMessage(){ 
	        String content = "";  
	        String site = "";
	        try{	            
	            String msg = "GetMessage|";
	            String encodeSite = URLEncoder.encode(msg, "GB2312");
	            site = SERVERIP + API + "?param=" + encodeSite;	 
	            content = getRemote(site);
	        }catch(Exception e){
	        }
	        return content;
	 }
	    
   /**
    * Same shape as the total query but adds the logged-in uid as a fourth field; before login that
    * field is empty, so the message ends in '|'.
    */
   public static String getStationYearGenerateInfoHttp(String sid){
        String content = "";
        try{
            SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy-MM-dd");
            String date   =   sDateFormat.format(new Date());
              String msg = "GetPsYearPac|" + sid + "|"+ date + "|"+ uid;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }

    /**
     * Monthly counterpart of the yearly query, with the same date and uid fields.
     */
    public static String getStationMonthGenerateInfoHttp(String sid){
        String content = "";
        try{
            SimpleDateFormat sDateFormat   =   new SimpleDateFormat("yyyy-MM-dd");
            String date   =   sDateFormat.format(new Date());
            String msg = "GetPsMonthPac|" + sid + "|"+ date + "|" + uid;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }

    /**
     * Unlike the year and month queries, it sends only the station id, with no date or uid.
     */
    public static String getStationDayGenerateInfoHttp(String sid){
        String content = "";
        try{
            String msg = "GetGroupedDayPac|" + sid;

            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }

    /**
     * Goes to the IosApi endpoint, so fields are joined with '*'. URLEncoder leaves '*', letters
     * and digits unchanged, so sid 7 and uid 42 are sent as GetPsDetail5*7*42.
     */
    public static String getStationDetailInfoHttp(String sid, String uid){
        String content = "";
        try{
            String msg = "GetPsDetail5*" + sid + "*" + uid;

            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + IosApi + "?param=" + encodeSite;
            content = getRemote(site);

        }catch(Exception e){
        }
        return content;
    }
    //GetNewWeather
    public static String getStationWeatherInfoHttp(String sid, String uid){
        String content = "";
        try{
            String msg = "GetNewWeather*" + sid;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + IosApi + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }

    /**
     * Picks the command variant from the global Contants.countryNo, read at call time, so a change
     * of country affects the next call.
     */
    public static String getStationWeatherInfoHttp(String sid){
        String content = "";
        try{
            String msg = "";

            // country 1 is Japan
            if(Contants.countryNo == 1){
                msg = "GetEnvironmentDetail_Japan*" + sid;
            }else {
                msg = "GetEnvironmentDetail*" + sid;
            }

            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + IosApi + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }

    public static String getInvertersInfoHttp(String sid){
        String content = "";
        try{
            String msg = "GetInverterDevice|" + sid + "|" + uid;

            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }

    /**
     * Same request as getInvertersInfoHttp but with the GetInverterDeviceWithPower command; both
     * append the static uid.
     */
    public static String getInvertersInfoNew(String sid){
        String content = "";
        try{
            String msg = "GetInverterDeviceWithPower|" + sid + "|" + uid;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }

    /**
     * Lists the stations of the logged-in user; it returns "" at once when uid is empty, so
     * nothing is sent before a login.
     */
    public static String getStationInfoHttp(){
        if (uid.length()==0){
            return "";
        }
        String content = "";
        try{
            String msg = "GetPsInfo3*" + NetworkHelper.uid;

            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + IosApi + "?param=" + encodeSite;
            content = getRemote(site);
        }catch(Exception e){
        }

        return content;
    }

    /**
     * Same as getStationInfoHttp with the name as a third field. It encodes with UTF-8 instead of
     * GB2312, so a non-ASCII name is sent as UTF-8 byte escapes and a space becomes '+'.
     */
    public static String getStationInfoHttpByName(String name){
        if (uid.length()==0){
            return "";
        }
        String content = "";
        try{
            String msg = "GetPsInfo3*" + NetworkHelper.uid + "*" + name;
            String encodeSite = URLEncoder.encode(msg, "UTF-8");
            String site = SERVERIP + IosApi + "?param=" + encodeSite;

            content = getRemote(site);
        }catch(Exception e){
        }
        return content;
    }

    /**
     * Logs in over HTTP with the name, the password and the app's device token, encoded as UTF-8
     * through getURLEncoderString. It returns 1 and fills uid, storedUserName and youmengtId on
     * success, NETWORK_TIMEOUT on timeout, and 0 otherwise.
     */
    public Long memberLoginByHttp(String userName, String pwd){
        Long rev = 0L;
        try {
            String msg = "GetUser2|" + userName + "|" + pwd + "|Android" + "|" + EmonitorCNApp.deviceToken;

            String encodeSite = getURLEncoderString(msg);
            String site = SERVERIP + API + "?param=" + encodeSite;

            String content = getRemote(site);
             // indexOf rather than equals, so any reply containing the text "timeout" is treated
             // as a timeout.
             if(content.indexOf("timeout") != -1){
	                 return (long) NETWORK_TIMEOUT;
            }
            
            // a valid reply ends with '*' and carries uid|userName|youmengtId
            if(content.lastIndexOf("*")==(content.length()-1) && content.length() > 0){
                // A reply containing "-1" anywhere skips parsing, and the method ends with 0.
                if (content.indexOf("-1")==-1) {
                	// Trace: the reply "x42|name|tok*" splits into "x42", "name" and "tok*". uid
                	// becomes "42" after dropping the first character, and youmengtId becomes
                	// "tok" after dropping the trailing '*'. A reply with fewer than three fields
                	// throws here, and the catch turns that into 0.
                	String[] data =  content.split("\\|");
                    
                    uid  = data[0].substring(1);
                    storedUserName = data[1];
                    youmengtId = data[2];
                    youmengtId = youmengtId.substring(0, youmengtId.length() - 1);

                    return 1L;
                }

                 if(content.indexOf("timeout") != -1){
                     return (long) NETWORK_TIMEOUT;

                 }
            }
        }catch(Exception e){
        }

        return rev;
    }

    /**
     * Returns "" for null. UTF-8 is required on every Java platform, so the catch is not expected
     * to run.
     */
    public static String getURLEncoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = java.net.URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * Logs in with the fixed uname and password over a raw TCP socket, sending the GB2312 bytes of
	 * GetUser|uname|password with no terminator. It then keeps reading and appending the reply
	 * until the collected text ends with '*' and contains "80" after its first character. At that
	 * point it sets uid and returns 1. If the peer closes first, or any exception occurs, it
	 * returns 0.
	 */
	public Long memberLogin() {

		Long rev = 0L;
		try {
	  	  	// Connects to HOST, not DOMAIN, on the same PORT used for HTTP.
	  	  	Socket socket = new Socket(HOST, PORT);
	  	  	BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintStream out = new PrintStream(socket.getOutputStream());    		 
			String msg = "GetUser|" + uname + "|" + password;
            msg = new String(msg.getBytes("GB2312"), "GB2312");
			byte[] b = msg.getBytes("GB2312");
			if(socket.isConnected() && !socket.isOutputShutdown())
			{
				out.write(b, 0, b.length);
				out.flush();    			
			}
			
			String content = "";
			// Holds up to 512 chars per read.
			CharBuffer revData = CharBuffer.allocate(512);
	        do {
	            if (socket.isConnected()) {
		            if (!socket.isInputShutdown()) {
                        String tmpData = "";
	            		// Blocks until characters arrive or the stream ends; no read timeout is
	            		// set on the socket, so this call waits as long as the server stays
	            		// silent.
	            		int dataLen = in.read(revData);
	                    if (dataLen == -1) break;
	                    if (dataLen != 0) {

                            Log.i("TAG", "content = " + content + "; tmpData = " + tmpData);
	                    	// Takes only the dataLen chars just read, which start at index 0
	                    	// because of the clear below.
	                    	String tmpData2 = new String(revData.array(), 0, dataLen);
	                    	content = content + tmpData2;
                            // Trace: "x42|...80*" ends with '*' and has "80" at an index above 0,
                            // so uid becomes "42", the text between the first character and the
                            // first '|'.
                            if ((content.lastIndexOf("*") == content.length() - 1) && (content.indexOf("80")>0)) {
                                uid = content.substring(1, content.indexOf("|"));
                                rev = 1L;
                            }
                            // Resets the position to 0 so the next read's chars start at array
                            // index 0 again.
                            revData.clear();
                        }	                    
                    }
	            }
                // Waits half a second between reads; the loop ends on success, at end of stream,
                // or through an exception.
                Thread.sleep(500);
	       } while(rev == 0L);
	        socket.close();

		} catch (Exception e) {
            e.printStackTrace();
		} 
		return rev;
	}

    /**
     * Takes the user id as an argument instead of reading the static uid.
     */
    public static String getUserPacInfo(String uId){
        String result = "";
        try{

            String msg = "GetUserPac|" + uId;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    /**
     * IosApi command, so the inverter id follows a '*'.
     */
    public static String getInverterDayPac(String InverterId){
        String result = "";
        try{
            String msg = "GetInverterDayPac*" + InverterId;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + IosApi + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    //GetPsError*id*user
    public static String getPsError(String psId, String UserId){
        String result = "";
        try{
            String msg =  "GetPsError*" + psId + "*" + UserId;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + IosApi + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;

    }

    //GetInverterPower
    public static String getInverterPac(String inverterId){
        String result = "";
        try{
            String msg = "GetInverterPower*" + inverterId;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + IosApi + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    /**
     * The paged list queries from here through GetGuzhang share one format: user id, the time
     * passed through verbatim, then index and page in decimal. For example, user 42, time t, index
     * 0 and page 20 give GetLixian_Shebei|42|t|0|20.
     */
    public static String GetLixian_Shebei(String UserId,String time,int index,int page){
        String result = "";
        try{
            String msg = "GetLixian_Shebei|" + UserId + "|" + time + "|" + index + "|" + page;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    /**
     * 离线设备 - 获取采集器列表
     */
    public static String GetLixian_Caijiqi(String UserId, String time, int index, int page){
        String result = "";
        try{
            String msg = "GetLixian_Caijiqi|" + UserId + "|" + time + "|" + index + "|" + page;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    public static String GetTingji_Dianzhan(String UserId, String time, int index, int page){
        String result = "";
        try{
            String msg = "GetTingji_Dianzhan|" + UserId + "|" + time + "|" + index + "|" + page;

            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }
    //GetTingji_Shebei
    public static String GetTingji_Shebei(String UserId, String time, int index, int page){
        String result = "";
        try{
            String msg = "GetTingji_Shebei|" + UserId + "|" + time + "|" + index + "|" + page;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }
    //GetDixiao_Dianzhan
    public static String GetDixiao_Dianzhan(String UserId, String time, int index, int page){
        String result = "";
        try{
            String msg = "GetDixiao_Dianzhan|" + UserId + "|" + time + "|" + index + "|" + page;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    //GetDixiao_Shebei
    public static String GetDixiao_Shebei(String UserId, String time, int index, int page){
        String result = "";
        try{
            String msg = "GetDixiao_Shebei|" + UserId + "|" + time + "|" + index + "|" + page;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    //GetGuzhang
    public static String GetGuzhang(String UserId, String time, int index, int page){
        // Starts as "111" rather than "", so that value is returned only when encoding throws
        // before the request; a failed request still yields getRemote's "" or "timeout".
        String result = "111";
        try{
            String msg = "GetGuzhang|" + UserId + "|" + time + "|" + index + "|" + page;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }



    /**
     * The int id is appended in decimal.
     */
    public static String GetMessageList(int id){
        String result = "";
        try{

            String msg = "GetMessageList|" + id;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    //GetMessageDetail|id
    public static String GetMessageDetail(String messageid){
        String result = "";
        try{

            String msg = "GetMessageDetail|" + messageid;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

    //GetShuliang|id|Lixian_Shebei_UnReadNum|Lixian_Caijiqi_UnReadNum|Tingji_Shebei_UnReadNum|Tingji_Dianzhan_UnReadNum|Dixiao_Shebei_UnReadNum|Dixiao_Dianzhan_UnReadNum|Guzhang_UnReadNum|GonggaoNum
    public static String GetShuliang(String id,String Lixian_Shebei_UnReadNum,
                                     String Lixian_Caijiqi_UnReadNum,
                                     String Tingji_Shebei_UnReadNum,
                                     String Tingji_Dianzhan_UnReadNum,
                                     String Dixiao_Shebei_UnReadNum,
                                     String Dixiao_Dianzhan_UnReadNum,
                                     String Guzhang_UnReadNum,
                                     String GonggaoNum)
    {
        String result = "";

        try{

            // Each argument is appended as it is, so a null argument becomes the text "null" in
            // the message.
            String msg = "GetShuliang|" + id + "|" + Lixian_Shebei_UnReadNum + "|"
                    + Lixian_Caijiqi_UnReadNum + "|" + Tingji_Shebei_UnReadNum + "|" + Tingji_Dianzhan_UnReadNum
                    + "|" + Dixiao_Shebei_UnReadNum + "|" + Dixiao_Dianzhan_UnReadNum + "|" + Guzhang_UnReadNum
                    + "|" + GonggaoNum;

            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = SERVERIP + API + "?param=" + encodeSite;
            result = getRemote(site);
        }catch(Exception e){
        }
        return result;
    }

}
