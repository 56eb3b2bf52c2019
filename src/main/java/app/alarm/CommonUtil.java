/*
 * Static helpers shared by the app: fetching images, JSON arrays and single values over HTTP,
 * checking mobile and Wi-Fi connectivity, computing the distance between two coordinates on an
 * ellipsoid, showing a dialog, and updating the launcher icon badge. The JSON helpers go through
 * connectArray, which opens a GET connection, reads the body with readStream and parses it as a
 * JSON array, returning null on any failure. Results that outlive a call are kept in public static
 * fields (the shared bitmap and the four caller-display settings), so callers on different threads
 * see the same values. The network methods block the calling thread; only the error toast in
 * updateBadgeCount is posted to the main looper.
 */
package app.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drabetia.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crypto.AesCipher;

public abstract class CommonUtil {
	/**
	 * Holds the last result of loadBitmap; each call replaces it, so a caller that needs its image
	 * later should keep its own reference.
	 */
	public static Bitmap bitmap;
	/**
	 * These four start at the defaults shown and are overwritten only by get_발신자정보표시_사용설정 when the
	 * server returns rows.
	 */
	public static String allLeaderAlarm = "on";  // 교역자 전체 - On/Off
	public static String believerAlarm = "on";   // 교인 전체 - On/Off
	public static String leaderUserId = "";  // 교역자 전체 - 교역자앱_user_id
	public static String believerId = "";    // 교인 전체 - believer_id

	// 클래스 로딩 시 MainActivity 생성 (결과는 사용하지 않음). Activity 는 Looper 가 필요하므로
	// 어느 스레드에서 로딩되든 메인 스레드에서 생성
	static {
		new Handler(Looper.getMainLooper()).post(MainActivity::new);
	}
	
	//=======================================
	// 교회별 이미지 가져오기(URL)
	//=======================================
	public static Bitmap loadBitmap(String church_id, String Image_URL, String photo){
		// Returns the class-wide bitmap field, so every caller shares the same object. church_id,
		// Image_URL and photo must be non-null, or encode and equals throw NullPointerException,
		// which is not caught.
		// The field is cleared first: null when there is no photo or it cannot be loaded.
		URL url = null;
		bitmap = null;
		String File_name_eng_utf = "";
		
		Log.v("Bitmap_imageLoad", "---- param ---- church_id : " + church_id + " / Image_URL : " + Image_URL + " / photo : " + photo);
		
		try {
			 
			// Encoded once for the first two URL forms; spaces become %20 rather than +, e.g.
			// photo "a b.png" becomes "a%20b.png".
			File_name_eng_utf = URLEncoder.encode(photo, "UTF-8").replace("+", "%20");
// 1-1. church_id 있을 경우			
			if(!church_id.equals("") && !Image_URL.equals("") && !photo.equals("")){
				// With Image_URL "base/", church_id "7" and photo "a b.png" this gives
				// base/7/a%20b.png; Image_URL must end with the separator, since none is added
				// before church_id.
				url = new URL(Image_URL + church_id + "/" + File_name_eng_utf);
				Log.v("Bitmap_imageLoad", "------------ church_id : " + church_id +" / url : " + Image_URL + church_id + "/" + File_name_eng_utf);
				Log.v("Bitmap_imageLoad", "------------ url : " + url);
			}else if(!Image_URL.equals("") && !photo.equals("")){
				url = new URL(Image_URL + File_name_eng_utf);
				Log.v("Bitmap_imageLoad", "------------ none church_id  / url : " + Image_URL + File_name_eng_utf);
				Log.v("Bitmap_imageLoad", "------------ url : " + url);
		   	}else if(photo.equals("")){
				url = null;
			}else{
		    	// Reached when Image_URL is empty but photo is not: photo is then taken as a
		    	// complete URL, without encoding.
		    	url = new URL(photo);
		   		Log.v("Bitmap_imageLoad", "------------ church_id : " + church_id + " / url : " + Image_URL + church_id + "/" + File_name_eng_utf);
				Log.v("Bitmap_imageLoad", "------------ url : " + url);
		   	} 
			
			// photo 가 없으면 이미지를 불러오지 않음
			if (url != null) {
			   	URLConnection conn = url.openConnection( );
			   	conn.connect( );
			   	BufferedInputStream bis = new BufferedInputStream(conn.getInputStream( ));		      
			   	// decodeStream returns null for data it cannot decode, so a reachable URL that is
			   	// not an image also leaves bitmap null.
			   	bitmap = BitmapFactory.decodeStream(bis);
			   	bis.close( );
			}
		   	
		} catch(MalformedURLException e) {
			e.printStackTrace( );
			Log.v("Bitmap 생성 실패 1", "------------ Bitmap 생성 실패 1" + " / church_id : " + church_id + " / Image_URL : " + Image_URL + " / file_hidden_eng : " + File_name_eng_utf);
		} catch(IOException e) {
			e.printStackTrace( );
			Log.v("Bitmap 생성 실패 2", "------------ Bitmap 생성 실패 2" + " / church_id : " + church_id + " / Image_URL : " + Image_URL + " / file_hidden_eng : " + File_name_eng_utf);
		}  	
		
		return bitmap;		
	}
	
    //=======================================
    // DataAvailable 여부 확인
    //=======================================
    public static boolean isDataAvailable(Context context) {
    	Log.v("CommonUtil", "------- IsDataAvailable 진입 -------");
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Skip if no connectivity service

        if (cm == null) {
            return false;
        }
 
        try {
            // Checks only the mobile network type; any exception while reading it, including a
            // null NetworkInfo, gives false.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return  netInfo.isAvailable() && netInfo.isConnected();
        } catch (Exception e) {
        }
        return false;
    }
	    
	
    //=======================================
    // Wifi 여부 확인
    //=======================================
    public static boolean isWifiAvailable(Context context) {
    	Log.v("CommonUtil", "------- IsWifiAvailable 진입 -------");
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Skip if no connectivity service

        if (cm == null) {
            return false;
        }
 
        try {
            // Same pattern as isDataAvailable for the Wi-Fi type; the two checks are independent,
            // so a caller wanting any connection must call both.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return  netInfo.isAvailable() && netInfo.isConnected();
        } catch (Exception e) {
        }
        return false;
    }
	
    
	//=======================================
	// URL 에서 JSONArray 가져오기
	//=======================================
	public static JSONArray connectArray(String url)
	{	
		Log.v("CommonUtil", "------- JSONArray connect_array() 진입 - url : " + url);
		JSONArray jarr = null;
		
		try {
		
			// A malformed URL, an I/O error or a body that is not a JSON array is printed and
			// yields null, so callers must null-check; an empty body also fails to parse.
			URL ajaxUrl = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection) ajaxUrl.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);
			// For HTTP error statuses getInputStream throws IOException, so those responses end in
			// the IOException branch.
			InputStream is = urlConn.getInputStream();
			String result = readStream(is);
	
			try {
				jarr = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jarr;
	}
    
	
	//=======================================
	// JSON 스트림 읽어 오기
	//=======================================
	public static String readStream(InputStream is) {
		InputStreamReader Reader = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(Reader);
		
		String str = "";
		StringBuilder sb = new StringBuilder();
		
		try {
			// readLine strips line terminators, so each line gets "\n" back; the result ends with
			// a newline unless the stream is empty, which gives "".
			while ((str = br.readLine()) != null) {
				sb.append(str + "\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is still returned.
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed in every case, so it cannot be reused after this
				// call.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		str = sb.toString();
		return str;
	}
	
	//================================================================
	// lat/longs 를 거리로 바꿔주는 함수 
	// Vincenty 공식 (반복 없이 1회 계산, WGS-84 : 0.9966471893 = 1 - f)
	//=================================================================
	public static double vincentyDistance(double lat1, double lon1, double lat2, double lon2) {
		
		double cos2sigmaM = 0;
		
		// Exact equality only; nearby but different points go through the full formula.
		if ( lat1 == lat2 && lon1 == lon2 )  {
			return 0;
		}
		
		// L is the longitude difference in radians; U1 and U2 are reduced latitudes from tan U =
		// (1 - f) tan φ.
		double L = Math.PI * lon2 / 180.0 - lon1 * Math.PI / 180.0;
		double U1 = Math.atan(Math.tan(lat1 * Math.PI / 180.0) * 0.9966471893);
		double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
		double U2 = Math.atan(Math.tan(lat2 * Math.PI / 180.0) * 0.9966471893);
		double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);
		
		double sinLambda = Math.sin(L), cosLambda = Math.cos(L);
		// t and sinSqSigma give sin²σ on the auxiliary sphere, with λ taken directly as L because
		// there is no iteration.
		double t = cosU1 * sinU2 - cosLambda * (sinU1 * cosU2);
		double sinSqSigma = t * t + sinLambda * (sinLambda * cosU2 * cosU2);
		double cosSigma = cosLambda * (cosU1 * cosU2) + sinU1 * sinU2;
		double sigma = Math.atan2(Math.sqrt(sinSqSigma), cosSigma);
		
		double sinAlpha;
		// Coincident or antipodal auxiliary points make sinSqSigma 0; setting sinAlpha to 0 avoids
		// dividing by zero.
		if (sinSqSigma == 0) {
			sinAlpha = 0;
		} else {
			sinAlpha = sinLambda * (cosU1 * cosU2) / Math.sqrt(sinSqSigma);
		}
		double cosAlpha = Math.cos(Math.asin(sinAlpha));
		double cosSqalpha = cosAlpha * cosAlpha;
		
		// equitorial line: cosSqalpha=0
		if ( cosSqalpha != 0 ) {
			cos2sigmaM = cosSigma - sinU1 * 2.0 * sinU2 / cosSqalpha;
		}
		
		// uSq = cosSqalpha * (a*a - b*b) / (b*b)
		double uSq = cosSqalpha * 2.723316074331797E11 / 4.040829998333582E13;
		// B and A are the series coefficients in uSq; deltaSigma corrects sigma for the flattening
		// of the ellipsoid.
		double B = (((74.0 - 47.0 * uSq) * uSq - 128.0) * uSq + 256.0) * (uSq / 1024.0);
		double deltaSigma = (((2.0 * cos2sigmaM * cos2sigmaM - 1.0) * cosSigma
				- (4.0 * cos2sigmaM * cos2sigmaM - 3.0) * ((sinSqSigma * 4.0 - 3.0) * (B / 6.0 * cos2sigmaM)))
				* (B / 4.0) + cos2sigmaM) * (Math.sqrt(sinSqSigma) * B);
		double A = (((320.0 - 175.0 * uSq) * uSq - 768.0) * uSq + 4096.0) * (uSq / 16384.0) + 1.0;
		
		// The corrected angular distance sigma - deltaSigma is scaled by A and the final constant
		// to give the distance.
		return (sigma - deltaSigma) * (A * 6.35675231414091E06);
	}
	

	//=======================================
	// API_Key 가져오기
	//=======================================
	public static String getApiKey(String Base_URL, String api){
		JSONArray jarr = null;
		String api_key = "";
		Log.v("get_API_Key", "---- get_API_Key 호출 : Base_URL : " + Base_URL + " / api : " + api + " / debug_release : " + "all" + " / API_Key : " + "");
		try {	
			// church_id is sent empty and debug_release is fixed to "all"; api is appended without
			// encoding, so it must already be valid in a query string.
			jarr = connectArray(Base_URL + "WebService/WebService.asmx/WebService_API_Key_불러오기?church_id=&api=" + api + "&debug_release=" + "all" );

			if( jarr != null ){
				// If several rows come back the last api_key wins; no rows, a null array or any
				// exception leave the empty string.
				for ( int j = 0; j < jarr.length(); j++ ) {
					JSONObject ajaxObject = jarr.getJSONObject(j);
					api_key = ajaxObject.getString("api_key");
					Log.v("get_API_Key", "---- get_API_Key 호출결과 : Base_URL : " + Base_URL + " / api : " + api + " / debug_release : " + "all" + " / API_Key : " + (TextUtils.isEmpty(api_key) ? "" : "****"));
				}
			}  	
		} catch (Exception e) {
			Log.v("get_API_Key", "---- get_API_Key 에러 : " + e.toString()  + " / Base_URL : " + Base_URL + " / api : " + api + " / debug_release : " + "all" + " / API_Key : " + (TextUtils.isEmpty(api_key) ? "" : "****"));
			
		}
		return api_key;
	}
	
	
	//=======================================
	// alert 창 띄우기
	//=======================================
	public static void showAlert(Context context, String msg) {  
		// The context must be able to host a dialog window, such as an Activity, and the call must
		// run on its UI thread; the 닫기 button only dismisses.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("알림");
		dialog.setMessage(msg);
		dialog.setPositiveButton("닫기", null);
		dialog.show();
	}
	
	
    //=======================================
    // Icon Badge Count Update
    //=======================================
    public static void updateBadgeCount(Context context, String Base_URL) {

    	int BadgeCount = 0;
    	JSONArray jarr = null;
    	
    	// phone_number from SettingsStore is encrypted with AesCipher and stripped of line breaks
    	// before it is URL-encoded into the query.
    	String phoneNumberEnc = SettingsStore.getInstance(context).getString("phone_number");
    	
    	// 전화번호 암호화
    	try{ 
    		phoneNumberEnc = AesCipher.encrypt( phoneNumberEnc ).replace("\n", "");
    		
    		Log.i("AlarmHATT", "-------------- 암호화된 phoneNumber : " + phoneNumberEnc);
    		
		}catch (Exception e){
			// When encryption fails the value stays as read from settings and the request is still
			// sent.
			Log.i("AlarmHATT", "-------------- 암호화 error - phoneNumber : " + phoneNumberEnc);
		}
    	
    	try {
    		jarr = connectArray(Base_URL + "WebService/WebService.asmx/WebService_PushAlarm_unRead_Count_enc?phoneNumber=" + URLEncoder.encode(phoneNumberEnc, "utf-8"));

		    if( jarr != null ){
		        // Only the last row's count is kept; a non-numeric count throws and, being caught
		        // below, leaves the count from earlier rows or 0.
		        for ( int j = 0; j < jarr.length(); j++ ) {
		            JSONObject ajaxObject = jarr.getJSONObject(j);
		            BadgeCount = Integer.parseInt(ajaxObject.getString("count"));
		            Log.v("BadgeCount", "---- phoneNumber : " + phoneNumberEnc + " / BadgeCount : " + ajaxObject.getString("count"));
		        }    
		    }  	
    	} catch (Exception e) {
    		// Posted to the main looper because a Toast needs a Looper thread and this method may
    		// be running on a background one.
    		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, " updateIconBadgeCount 에러 : " + e.toString(), Toast.LENGTH_LONG).show());
    	}
    	
    	// Set badge count
    	Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
    	intent.putExtra("badge_count_package_name", context.getPackageName());
    	Intent mainIntent = new Intent(Intent.ACTION_MAIN);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	mainIntent.setPackage(context.getPackageName());
    	List<ResolveInfo> mainActivities = context.getPackageManager().queryIntentActivities(mainIntent, 0);
    	String launcherClassName = null;
    	if (mainActivities != null && mainActivities.size() > 0) {
    		// The first launcher activity found for this package is reported; with none, the class
    		// name extra is null.
    		launcherClassName = mainActivities.get(0).activityInfo.name;
    	}
    	intent.putExtra("badge_count_class_name", launcherClassName);
    	intent.putExtra("badge_count", BadgeCount);
    	// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast.
    	intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    	context.sendBroadcast(intent);
    }
    
	//=======================================
	// 발신자정보표시_사용설정
	//=======================================
    public static void get_발신자정보표시_사용설정(final MainActivity mainActivity, String Base_URL, String phone_number){
		String Ajax_Url = "";
		String _return_value = "";
		
		try {
			// Separators are removed before encoding, e.g. "(02) 12-34" becomes "021234".
			Ajax_Url = Base_URL + "WebService/WebService.asmx/WebService_발신자정보표시_사용설정_가져오기_enc?수신자번호=" + URLEncoder.encode( phone_number.replace("-", "").replace(" ", "").replace("(", "").replace(")", ""), "utf-8");
			Log.v("CommonUtil", "--------- Ajax_Url : " + Ajax_Url);
		
			JSONArray jsonArray = connectArray(Ajax_Url);
			
			if( jsonArray != null ){
				
				Log.v("CommonUtil", "---------------------- WebService_발신자정보표시_사용설정_가져오기 성공 : " + jsonArray.length() + " / " + phone_number );
				// With no rows the method returns before touching the static fields or settings,
				// so earlier values stay in place.
				if (jsonArray.length() == 0) {
					Log.v("CommonUtil", "---------------------- WebService_발신자정보표시_사용설정_가져오기 데이터가 없어 전화수신창을 띄우지 않음!!!");
					return;
				}
				
				ArrayList<HashMap<String, String>> mArrayList = new ArrayList<HashMap<String,String>>();
				
				Log.d("jsonArray.length()", "----------------------- jsonArray.length() : " + jsonArray.length()  );
				
				for(int j = 0; j < jsonArray.length(); j++){
   					// getString throws if any of the four keys is missing; that jumps to the catch
   					// and skips saving, even for rows already applied to the static fields.
   					JSONObject object = jsonArray.getJSONObject(j);
   					// _return_value only gathers text for the log line below.
   					_return_value += "authority_id: " + object.getString("authority_id") + ", authority: " + object.getString("authority") 
							+ "\n, 교역자앱_user_id: " + object.getString("교역자앱_user_id") + ", 교인앱_believer_id: " + object.getString("교인앱_believer_id") + "\n";
   					
   					Log.d("CommonUtil", "---------------------- result : " + _return_value + " -----------------------------");
   									
					if (object.getString("authority_id").equals("발신자정보표시_교역자_변경")) {
						
						allLeaderAlarm = object.getString("authority");
						leaderUserId = object.getString("교역자앱_user_id");
						
						// authority "Y" maps to "on"; any other value, including empty, maps to
						// "off".
						if( !TextUtils.isEmpty(allLeaderAlarm) && allLeaderAlarm.equals("Y")){
							allLeaderAlarm = "on";
						}else{
							allLeaderAlarm = "off";
						}

					} else if (!TextUtils.isEmpty(believerAlarm) && object.getString("authority_id").equals("발신자정보표시_교인_변경")) {
						
						believerAlarm = object.getString("authority");
						believerId = object.getString("교인앱_believer_id");
						
						if(believerAlarm.equals("Y")){
							believerAlarm = "on";
						}else{
							believerAlarm = "off";
						}
					}
				}
					
				// All four values are saved, including ones no row changed, so the stored settings
				// match the static fields.
				SettingsStore.getInstance(mainActivity).putString("발신자정보표시_교역자전체_On_Off", allLeaderAlarm);
				SettingsStore.getInstance(mainActivity).putString("발신자정보표시_교역자앱_user_id", leaderUserId);
				SettingsStore.getInstance(mainActivity).putString("발신자정보표시_교인전체_On_Off", believerAlarm);
				SettingsStore.getInstance(mainActivity).putString("발신자정보표시_교인앱_believer_id", believerId);
				
				Log.v("발신자정보표시창", "--------- 발신자정보표시_교역자전체_On_Off (발신자정보표시_교역자앱_user_id) : " + allLeaderAlarm + " (" + leaderUserId +") / " 
						+ "발신자정보표시_교인전체_On_Off (발신자정보표시_교인앱_believer_id) : " + believerAlarm + " (" + believerId + ")" );
				
			}
		} catch (Exception e) {
			Log.v("CommonUtil", "--------- 발신자정보표시_교역자전체_On_Off / 발신자정보표시_교인전체_On_Off - 에러 : " + e.toString() );
		}
	}
	
	
}
