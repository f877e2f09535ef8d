/*
 * Sends each server request of the app as a blocking HTTP GET whose single query parameter, param,
 * is a command name and its arguments joined by '|' or '*' and then URL-encoded, and returns the
 * reply body as raw text. Each public request method builds that string, puts it behind baseUrl
 * and hands it to requestUrl. In this file, commands separated by '*' go to /IosService.aspx and
 * those separated by '|' go to /getdata.ashx. login fills the shared static userId, userName and
 * userCode, which later requests read, so it has to succeed first.
 */
package com.valvozo.emonitorcnCN.network;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valvozo.emonitorcnCN.EmonitorCNApp;
import com.valvozo.emonitorcnCN.model.MyResult;
import com.valvozo.emonitorcnCN.util.AppState;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

public class ApiClient {

	/**
	 * Created lazily by getInstance; login is the only instance method, and every other request is
	 * static.
	 */
	private static ApiClient instance;
	public static int port = 8084;
	public static String host = "http://www.solar-portal.example";
	/**
	 * Set by a successful login and empty before it; getPsInfo and getPsInfoByName send nothing
	 * while it is empty, and other queries embed it as it is.
	 */
	public static String userId = "";
	public static String userName = "";
	public static String userCode = "";
	public static String baseUrl = host + ":" + port;
	public static Gson gson = new Gson();

	/**
	 * An alarm list's reply as a MyResult: null for a null or empty reply, and for one that is not
	 * JSON, such as "timeout" or an error page.
	 */
	public static MyResult parseResult(String json) {
		try {
			return gson.fromJson(json, MyResult.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
	
	public static ApiClient getInstance() {
		
		if (instance == null) {
			instance = new ApiClient();
		}
		
		return instance;
	}
	
	/**
	 * The emonitor.server setting (a system property such as http://127.0.0.1:8084), where given,
	 * points every request at that server instead of the region's host.
	 */
	public static void applyServerSetting() {
		// Each request reads baseUrl only when it builds its URL, so this must run before the
		// first request that should use the override.
		String server = System.getProperty("emonitor.server");
		if (server != null) {
			baseUrl = server;
		}
	}

    /**
     * Performs one blocking GET on a freshly built client with 180-second connect and read
     * timeouts, so it must not run on the Android main thread. It returns the body text whatever
     * the HTTP status, "timeout" for a socket or connect timeout, and "" for any other failure, so
     * callers never see an exception.
     */
    private static String requestUrl(String url) {
        String strRev = "";
        
        //构建Client对象
         OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
         clientBuilder.connectTimeout(180L, TimeUnit.SECONDS);
         clientBuilder.readTimeout(180L, TimeUnit.SECONDS);
         OkHttpClient okHttpClient = clientBuilder.build();
         
         //构建请求
         Request.Builder requestBuilder = new Request.Builder();
         requestBuilder.url(url);
         Request request = requestBuilder.build();
         
         // 构造 call
         Call call = okHttpClient.newCall(request);
         
         // 同步发起 http 请求，得到 response 后读取内容
         try {
        	 Response response = call.execute();
        	 // string() reads the whole body into memory and closes it; an error page comes back
        	 // here just like a normal reply.
        	 strRev = response.body().string();
        	 
         } catch (final SocketTimeoutException ex) {
        	 // login looks for this word by substring to return -2.
        	 strRev = "timeout";
        	 ex.printStackTrace();
         } catch (final ConnectTimeoutException ex) {
        	 strRev = "timeout";
        	 ex.printStackTrace();
         }catch (final Exception ex) {
        	 ex.printStackTrace();
         }
         
         return strRev;

    }
    
    
    
    /**
     * Sends GetUser2 with the name, the password, the fixed tag Android and the app's device
     * token, URL-encoded as UTF-8. Returns 1 when the reply parsed and the static user fields were
     * set, -2 when the reply contains "timeout", and 0 for any other reply or any exception, such
     * as a reply with fewer than three '|' fields.
     */
    public Long login(String userName, String pwd){
    	try {
			String msg="GetUser2|"+userName+"|"+pwd+"|Android|"+EmonitorCNApp.deviceToken;
			String encodeSite = ApiClient.urlEncode(msg);
			String site = baseUrl + "/getdata.ashx?param=" + encodeSite;
    		String content = requestUrl(site);
    		
    		
    		if (content.indexOf("timeout") != -1) {
    			return -2L;
    		}
			
			 // A reply counts as a user record only if it ends in '*'; the length check is needed
			 // because for an empty reply lastIndexOf and length() - 1 are both -1.
			 if (content.lastIndexOf("*") == content.length() - 1
	                    && content.length() > 0) {
	            // A reply containing "-1" anywhere falls through to 0.
	            if (content.indexOf("-1") == -1) {
	                String[] fields = content.split("\\|");
	                
	                // Example: "X42|alice|C7*" splits into three fields; the first loses its
	                // leading character and the third its trailing '*', giving userId "42",
	                // userName "alice" and userCode "C7".
	                userId = fields[0].substring(1);
	                // The parameter shadows the static userName, so this.userName is what writes
	                // the static field.
	                this.userName = fields[1];
	                userCode = fields[2].substring(0,fields[2].length()-1);
	                
	                return 1L;
	            } else {
	                if (content.indexOf("timeout") != -1) {
	                	return -2L;
	                }
	            }
	        }
            
        } catch (Exception e) {
        }
        
        return 0L;
    }
    
    /**
     * UTF-8 form encoding, so a space becomes '+' and "a|b" becomes "a%7Cb"; null gives "" rather
     * than an exception.
     */
    public static String urlEncode(String str) {
        String result = "";
        
        if (str == null) {
            return "";
        }
        
        try {
        	result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * Returns "" without any request until login has set userId. This command is encoded as GB2312
     * while getPsInfoByName uses UTF-8, so the same non-ASCII text turns into different bytes in
     * the two queries.
     */
    public static String getPsInfo() {
        if (userId.length() == 0) {
            return "";
        }
        
        String content = "";
        
        try {
            
        	String msg=URLEncoder.encode("GetPsInfo3*"+userId, "GB2312");
        	String site = baseUrl + "/IosService.aspx?param=" + msg;
         
        	content =  requestUrl(site);
         
        	
        } catch (final Exception e) {
           
        }
        
        return content;
    }
    
    public static String getPsInfoByName(String name) {
        if (userId.length() == 0) {
            return "";
        }
        
        String content = "";
        
        try {
            
        	String msg=URLEncoder.encode("GetPsInfo3*"+userId+"*"+name, "UTF-8");
        	String site = baseUrl + "/IosService.aspx?param=" + msg;
        
 	    	content = requestUrl(site);       

        	
        } catch (Exception e) {
           
        }
        
        return content;
    }
    
    /**
     * Unlike getPsInfo, this runs even before login and sends whatever sid and uid the caller
     * passes.
     */
    public static String getPsDetail(String sid, String uid) {
        String content = "";
        
        try {
            
			String msg = URLEncoder.encode("GetPsDetail5*" + sid+ "*" +uid, "GB2312");
            String site = baseUrl + "/IosService.aspx?param=" + msg;
            
             content = requestUrl(site);     
        } catch (final Exception e) {
            
        }
        
        return content;
    }
    
    public static String getNewWeather(String sid, String uid) {
        String content = "";
        
        try {
            
			String msg = URLEncoder.encode("GetNewWeather*" + sid, "GB2312");
            String site = baseUrl + "/IosService.aspx?param=" + msg;
            	     
            content = requestUrl(site);
            	     
        } catch (final Exception e) {
            
        }
        
        return content;
    }
    
    /**
     * AppState.region 1 selects the GetEnvironmentDetail_Japan command, and every other value
     * sends GetEnvironmentDetail; both put the station id after '*'.
     */
    public static String getEnvironmentDetail(String sid) {
        String content = "";
        
        try {
            
        	String msg;
        	if(AppState.region==1){
        		 msg = "GetEnvironmentDetail_Japan*" + sid;
        	}
        	else{
        		 msg = "GetEnvironmentDetail*" + sid;
        	}
        	String encodeSite = URLEncoder.encode(msg, "GB2312");
        	
            String site = baseUrl + "/IosService.aspx?param=" + encodeSite;
            	     
            content = requestUrl(site);
            
        } catch (final Exception e) {
            
        }
        
        return content;
    }
    
    public static String getInverterDevice(String sid) {
        String content = "";
        
        try {
            
    		// The static userId is "" before login, which leaves the command ending in '|'.
    		String msg = URLEncoder.encode("GetInverterDevice|" + sid + "|" + userId, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
            
             content = requestUrl(site); 
        } catch (final Exception e) {
            
        }
        
        return content;
    }
    
    public static String getInverterDayPac(String InverterId) {
        String result="";
        
        try {
        	
        	String msg = URLEncoder.encode("GetInverterDayPac*" + InverterId, "GB2312");
        	
        	String site = baseUrl + "/IosService.aspx?param=" + msg;
       	    result= requestUrl(site);
        } catch (Exception e) {
        	
        }
        
        return result;
    }
    
    public static String getPsError(String psId,String UserId) {
        String result="";
        
        try {
        	
        	String msg = URLEncoder.encode("GetPsError*" + psId+"*"+UserId, "GB2312");
        	String site = baseUrl + "/IosService.aspx?param=" + msg;
       	    result= requestUrl(site);
        } catch (Exception e) {
        	
        }
        return result;
    }
    
    
    public static String getUserPac(String uId) {
        String result="";
        try {
        	String msg = URLEncoder.encode("GetUserPac|" + uId, "GB2312");
        	String site = baseUrl + "/getdata.ashx?param=" + msg;
       	    result= requestUrl(site);
        } catch (Exception e) {
        	
        }
        return result;
    }
    
    /**
     * Sends today's date as yyyy-MM-dd in the device's default time zone, between the station id
     * and the static userId; getPsMonthData builds the same shape under GetPsMonthPac.
     */
    public static String getPsYearData(String sid) {
        String content = "";
        
        try {
            SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
            String date    =    sDateFormat.format(new    Date());

            String msg = URLEncoder.encode("GetPsYearPac|" + sid + "|" + date + "|" + userId, "GB2312");
            
            String site = baseUrl + "/getdata.ashx?param=" + msg;

            content = requestUrl(site);
     
            
        } catch (final Exception e) {
            
        }
        
        return content;
    }
    
    public static String getPsMonthData(String sid){
        String content = "";
        
        try {
            SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
            String date    =    sDateFormat.format(new    Date());

            String msg = URLEncoder.encode("GetPsMonthPac|" + sid + "|" + date + "|" + userId, "GB2312");
            
            String site = baseUrl + "/getdata.ashx?param=" + msg;
            
            content = requestUrl(site);
        
            
        } catch (final Exception e) {
            
        }
        
        return content;
        
    }
    
    public static String getGroupedDayData(final String sid){
        String content = "";
        
        try {
            
            String msg = "GetGroupedDayPac|" + sid;
            String encodeSite = URLEncoder.encode(msg, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + encodeSite;
            
             content = requestUrl(site); 
            
        } catch (final Exception e) {
            
        }
        
        return content;
        
    }
    
    
    
    /**
     * One of six paged list queries, together with getLixianCollectors, getTingjiStations,
     * getTingjiDevices, getDixiaoStations and getDixiaoDevices, that differ only in command name;
     * each sends the caller's UserId, time, index and page joined by '|', with the ints in
     * decimal.
     */
    public static String getLixianDevices(String UserId, String time, int index, int page) {
        String result = "";
        try {
            String msg = URLEncoder.encode("GetLixian_Shebei|" + UserId + "|" + time + "|" + index + "|" + page, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
            
           result= requestUrl(site);
   
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    public static String getLixianCollectors(String UserId, String time, int index, int page) {
        String result="";
        try {
            
            String msg = URLEncoder.encode("GetLixian_Caijiqi|" + UserId + "|" + time + "|" + index + "|" + page, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
        
            result= requestUrl(site);
   
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    public static String getTingjiStations(String UserId, String time, int index, int page) {
        String result="";
        try {
            
            String msg = URLEncoder.encode("GetTingji_Dianzhan|" + UserId + "|" + time + "|" + index + "|" + page, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
        
            result= requestUrl(site);
   
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    public static String getTingjiDevices(String UserId, String time, int index, int page) {
        String result="";
        try {
            
            String msg = URLEncoder.encode("GetTingji_Shebei|" + UserId + "|" + time + "|" + index + "|" + page, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
        
            result= requestUrl(site);
   
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    public static String getDixiaoStations(String UserId, String time, int index, int page) {
        String result="";
        try {
            
            String msg = URLEncoder.encode("GetDixiao_Dianzhan|" + UserId + "|" + time + "|" + index + "|" + page, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
        
            result= requestUrl(site);
   
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    public static String getDixiaoDevices(String UserId, String time, int index, int page) {
        String result="";
        try {
            
            String msg = URLEncoder.encode("GetDixiao_Shebei|" + UserId + "|" + time + "|" + index + "|" + page, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
        
            result= requestUrl(site);
   
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    /**
     * Same shape as the paged list queries, under GetGuzhang; the initial "111" is returned only
     * if building the query throws, and otherwise the reply, "timeout" or "" replaces it.
     */
    public static String getGuzhang(String UserId, String time, int index, int page){
        String result="111";
        try {
            
            String msg = URLEncoder.encode("GetGuzhang|" + UserId + "|" + time + "|" + index + "|" + page, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
        
            result= requestUrl(site);
            

        } catch (final Exception e) {
            
        }
        
        return result;
    }
    
    /**
     * The int is appended in decimal, so 7 gives "GetMessageList|7" before encoding.
     */
    public static String getMessageList(int id){
        String result="";
        try {
            
            String msg = URLEncoder.encode("GetMessageList" + "|" + id, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
        
            result= requestUrl(site);
            

        } catch (final Exception e) {
            
        }
        
        return result;
    }
    
    /**
     * Sends the id and eight values by position after GetShuliang, separated by '|', so argument
     * order decides which value fills which slot; a null argument is sent as the text "null".
     */
    public static String getCounts(final String id,String Lixian_Shebei_UnReadNum,String Lixian_Caijiqi_UnReadNum,
    		String Tingji_Shebei_UnReadNum,String Tingji_Dianzhan_UnReadNum,String Dixiao_Shebei_UnReadNum,
    		String Dixiao_Dianzhan_UnReadNum,String Guzhang_UnReadNum,String GonggaoNum)
    {
        String result="";
        
        try {
            
            String msg = URLEncoder.encode("GetShuliang|" + id + "|" + Lixian_Shebei_UnReadNum + "|" + Lixian_Caijiqi_UnReadNum + "|" 
                    + Tingji_Shebei_UnReadNum + "|" + Tingji_Dianzhan_UnReadNum + "|" 
                    + Dixiao_Shebei_UnReadNum + "|"+Dixiao_Dianzhan_UnReadNum+"|"
                    +Guzhang_UnReadNum+ "|"+GonggaoNum, "GB2312");
            String site = baseUrl + "/getdata.ashx?param=" + msg;
        
            result= requestUrl(site);

        } catch (final Exception e) {
            
        }
        
        return result;
    }
    
}
