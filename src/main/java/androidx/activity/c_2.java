/*
 * Runnable that bundles several unrelated jobs in one class: kind picks the branch in run(), and
 * target holds the object that branch casts and works on, so the two must match. Kind 8 sets the
 * running thread to default priority and runs a wrapped Runnable. Kind 11 fires a cancel callback
 * while holding its registration's lock. Kinds 16 and 18 are timer ticks that upload or fetch a
 * bus position through a web service and report through toasts, logs and a map. Kind 17 schedules
 * alarms, and kind 19 and every other kind finish a JS bridge's activity. The tick branches read
 * and write fields on the service or activity held by the timer task, such as retryCount,
 * busMarker, latitude and longitude, and these carry over from one tick to the next.
 */
package androidx.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.o_2;

import app.tasks2.CancelListener;
import app.tasks2.ListenerRegistration;

import binder.BaseProxy;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import factories.SharedFactory;

import mapcore.MapHandle;

import app.alarm.BusItemCallback;
import app.alarm.CommonUtil;
import app.alarm.RepeatingTimerTask;
import app.alarm.SettingsStore;
import app.alarm.VideoJsBridge;
import app.alarm.WindowOpenJsBridge;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

import net.drabetia.AlarmHATT;
import net.drabetia.Bus_Info_Service;
import net.drabetia.FCMIntentService;
import net.drabetia.MainActivity_Bus_Info;
import net.drabetia.mobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance does one job; run() makes a single pass and returns, and nothing here posts the
 * instance again, so any repetition of the timer kinds comes from the caller.
 */
public final class c_2 implements Runnable {
    /**
     * Selects the branch in run(); any value other than 8, 11, 16, 17, 18 and 19 falls through to
     * the default branch.
     */
    public final int kind;
    /**
     * Untyped payload that the chosen branch casts: a Runnable for 8, a ListenerRegistration for
     * 11, a RepeatingTimerTask for 16 and 18, an FCMIntentService for 17, a VideoJsBridge for 19
     * and a WindowOpenJsBridge otherwise; a mismatch throws ClassCastException.
     */
    public final Object target;

    public c_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8: {
                // setThreadPriority with one argument changes the calling thread, so the wrapped
                // task runs at default priority whatever the thread had before, and the new
                // priority stays on the thread after the task returns.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                ((Runnable) target).run();
                return;
            }
            case 11: {
                runDeferredCallback();
                return;
            }
            case 16: {
                RepeatingTimerTask ttt = (RepeatingTimerTask)target;
                // For kind 16 the timer task's context must be a Bus_Info_Service; ticks, appGubun
                // and serviceStatus are only passed to b_2.h with a tag here.
                b_2.h(new StringBuilder("-------------- Bus_Info_Timer ").append(ttt.ticks).append(" - app_gubun : ").append(((Bus_Info_Service)ttt.context).appGubun).append(" - Bus_Info_Service_Status : "), ((Bus_Info_Service)ttt.context).serviceStatus, "Bus_Info_Timer");
                // Only the 목회자용 mode uploads; for any other or a null appGubun, the service's
                // timerTask is cancelled instead.
                if ((((Bus_Info_Service)ttt.context).appGubun != null) && (((Bus_Info_Service)ttt.context).appGubun.equals("목회자용"))) {
                    // Both coordinates must be set. If either is null, nothing is sent this tick,
                    // a toast is shown and requestLocation() is asked for a fresh fix.
                    if ((((Bus_Info_Service)ttt.context).latitude != null) && (((Bus_Info_Service)ttt.context).longitude != null)) {
                        // The save endpoint is built on baseUrl with "m_v3.0/" replaced by "m/".
                        // The phone number and registration id are URL-encoded. encode throws
                        // NullPointerException when that id is null, and the catch below logs it.
                        try {
                            // 위도/경도 지오메트리 위치정보를 클라우드에 저장하기
                            JSONArray jArray = CommonUtil.connectArray(((Bus_Info_Service)ttt.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((Bus_Info_Service)ttt.context).churchId +
                                    "&request_bus_id=" + ((Bus_Info_Service)ttt.context).busId + "&request_Phone_Number=" + URLEncoder.encode(((Bus_Info_Service)ttt.context).phoneNumber, "utf-8") +
                                    "&request_GCM_Register_ID=" + URLEncoder.encode(((Bus_Info_Service)ttt.context).gcmRegisterId, "utf-8") +  "&request_bus_latitude=" + ((Bus_Info_Service)ttt.context).latitude + "&request_bus_longitude=" + ((Bus_Info_Service)ttt.context).longitude); // 목회자용
                            // A null array counts as a failed save; a non-null one, even an empty
                            // one, counts as success.
                            if(jArray != null) {

                                // Each element is fetched and discarded. getJSONObject throws
                                // JSONException on an entry that is not an object, which sends
                                // control to the catch below instead of the success log.
                                for (int i = 0; i < jArray.length(); i++) {
                                    jArray.getJSONObject(i);
                                }

                                Log.d("Bus_Info_Service", "-------------- 백그라운드 - (bus_id : " + ((Bus_Info_Service)ttt.context).busId + ") 차량위치 저장 성공!!! (" + ((Bus_Info_Service)ttt.context).latitude + " / " + ((Bus_Info_Service)ttt.context).longitude + ") " +  ((Bus_Info_Service)ttt.context).serviceStatus );
                            } else{
                                // The failure log rebuilds the URL with the phone number left
                                // unencoded, while the registration id is encoded again.
                                Log.d("Bus_Info_Service", "-------------- 백그라운드 - 차량위치 저장 실패!!! " + ((Bus_Info_Service)ttt.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((Bus_Info_Service)ttt.context).churchId +
                                        "&request_bus_id=" + ((Bus_Info_Service)ttt.context).busId + "&request_Phone_Number=" + ((Bus_Info_Service)ttt.context).phoneNumber +
                                        "&request_GCM_Register_ID=" + URLEncoder.encode(((Bus_Info_Service)ttt.context).gcmRegisterId, "utf-8") +  "&request_bus_latitude=" + ((Bus_Info_Service)ttt.context).latitude + "&request_bus_longitude=" + ((Bus_Info_Service)ttt.context).longitude);
                            }

                        } catch (Exception e) {

                            // Any failure, such as a network, JSON or encoding error, ends this
                            // tick with logs only; no retry is made within the tick.
                            Log.d("Bus_Info_Service", "-------------- 백그라운드 - 에러 : " + e.toString());
                            b_2.h(new StringBuilder("-------------- 백그라운드 - 에러 - Base_URL : "), ((Bus_Info_Service)ttt.context).baseUrl, "Bus_Info_Service");
                        }

                    }
                    else{
                        Toast.makeText(((Bus_Info_Service)ttt.context).getApplicationContext(), " GPS 정보가 정확하지 않아 저장하지 않습니다." , Toast.LENGTH_LONG).show();
                        Log.d("Bus_Info_Update", " GPS 정보가 정확하지 않아 저장하지 않습니다. (" + ((Bus_Info_Service)ttt.context).latitude + " / " + ((Bus_Info_Service)ttt.context).longitude + ")" );
                        ((Bus_Info_Service)ttt.context).requestLocation();
                    }
                }
                else {
                    ((Bus_Info_Service)ttt.context).timerTask.cancel();
                }
                return;
            }
            case 17: {
                // target must be an FCMIntentService; the AlarmHATT is built from its application
                // context, which lives as long as the app process rather than the service
                // instance.
                FCMIntentService fcmIntentService = (FCMIntentService)target;
                AlarmHATT route_alarm = new AlarmHATT(fcmIntentService.getApplicationContext());
                route_alarm.scheduleAlarms("");
                return;
            }
            case 18: {
                updateBusPosition();
                return;
            }
            case 19: {
                VideoJsBridge videoJsBridge = (VideoJsBridge)target;
                // Kind 19 and the default branch only call finish() on the bridge's activity; the
                // default branch also receives every kind not listed.
                videoJsBridge.activity.finish();
                return;
            }
            default: {
                WindowOpenJsBridge windowOpenJsBridge = (WindowOpenJsBridge)target;
                windowOpenJsBridge.activity.finish();
                return;
            }
        }
    }

    public c_2(Runnable runnable) {
        this.kind = 8;
        this.target = runnable;
    }

    /**
     * Kind 18 tick for the map screen, so the timer task's context must be a
     * MainActivity_Bus_Info. In 교인용 mode it downloads the bus position and redraws a marker, in
     * 목회자용 mode it uploads the phone's position and redraws, and any other mode does nothing.
     */
    private void updateBusPosition()
    {
        RepeatingTimerTask task;

        task = (RepeatingTimerTask)this.target;

        KeyguardManager keyguardManager = (KeyguardManager) ((MainActivity_Bus_Info)task.context).getSystemService(Context.KEYGUARD_SERVICE);

        // While the keyguard restricts input in 교인용 mode, the tick is skipped entirely: no fetch,
        // no retry count and no marker change. The 목회자용 path still runs while the screen is
        // locked.
        if (keyguardManager.inKeyguardRestrictedInputMode() == true && ((MainActivity_Bus_Info)task.context).app_gubun.equals("교인용")) {
        } else {

            // 교인용 인 경우
            if (((MainActivity_Bus_Info)task.context).app_gubun.equals("교인용")) {
                ((MainActivity_Bus_Info)task.context).latitude = 0.0; // 위도
                ((MainActivity_Bus_Info)task.context).longitude = 0.0; // 경도

                // The coordinates were just reset to 0.0. str_sysdate stays empty unless a row was
                // read, and it later decides whether a new marker is added.
                String str_sysdate = "";

                try {
                    // Result only collects the rows for the log and for the emptiness test that
                    // drives the retry count.
                    String Result = "";

                    // 차량위치정보 가져오기 - 개별차량정보 가져오기 - bus_id 이용하여
                    JSONArray jArray = CommonUtil.connectArray(((MainActivity_Bus_Info)task.context).baseUrl + "WebService/WebService.asmx/WebService_차량위치정보가져오기?request_bus_id=" + ((MainActivity_Bus_Info)task.context).bus_id); // 교인용

                    // A null array, meaning a failed request, shows a toast but leaves retryCount
                    // alone; only an empty, non-null reply counts toward closing the screen.
                    if(jArray == null) {

                        Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " 불러오기 실패 ", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // With several rows, each row overwrites the activity fields, so the last
                        // row wins: rows with latitude 37.1 and then 37.2 leave latitude at 37.2.
                        // A missing key or a non-numeric coordinate throws and goes to the catch
                        // below, possibly after some fields were already set.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            Result = Result + "church_id : " + json.getString("church_id") + ", bus_id : " + json.getString("bus_id") + ", 차량명 : " + json.getString("차량명") + ", 차량번호 : " + json.getString("차량번호") + ", latitude : " + json.getString("latitude") + ", longitude : " + json.getString("longitude") + ", sysdate : " + json.getString("sysdate") + "\n";
                            ((MainActivity_Bus_Info)task.context).church_id = json.getString("church_id");
                            str_sysdate = json.getString("sysdate");
                            ((MainActivity_Bus_Info)task.context).busName = json.getString("차량명");
                            ((MainActivity_Bus_Info)task.context).busNumber = json.getString("차량번호");
                            ((MainActivity_Bus_Info)task.context).latitude = Double.parseDouble(json.getString("latitude")); // 위도
                            ((MainActivity_Bus_Info)task.context).longitude = Double.parseDouble(json.getString("longitude")); // 경도
                        }

                        Log.e("Bus_Info_교인용", "-------- result : " + Result);

                        // Result is never null here; it is empty exactly when the reply had zero
                        // rows.
                        if (Result == null || Result.equals("")){

                            // bus id 로 조회하여 차량위치정보가 존재하지 않는 경우 5번 접속 후 화면 닫기
                            ((MainActivity_Bus_Info) task.context).retryCount++;
                            // retryCount lives on the activity and this method never resets it, so
                            // the empty replies need not be consecutive. The first four show the
                            // toast with counts 1 to 4, and the fifth closes the screen.
                            if (((MainActivity_Bus_Info) task.context).retryCount >= 5) {

                                SettingsStore.getInstance(((MainActivity_Bus_Info) task.context).getApplicationContext()).setActiveActivityMode("");

                                // The caller receives RESULT_OK with RESULT_PARAM giving the
                                // not-running reason. The activity's timer is cancelled before
                                // finish() is called.
                                Intent intent = new Intent();
                                intent.putExtra("RESULT_PARAM", "차량운행중아님");
                                ((MainActivity_Bus_Info) task.context).setResult(Activity.RESULT_OK, intent);

                                ((MainActivity_Bus_Info) task.context).timer.cancel();
                                ((MainActivity_Bus_Info) task.context).finish();
                            } else {
                                Toast.makeText(((MainActivity_Bus_Info) task.context).getApplicationContext(), "운행 중이 아닌 것 같습니다." + System.getProperty("line.separator") + "5회 다시 정보를 불러온 후 자동으로 화면을 닫습니다. (다시 불러오기 " + ((MainActivity_Bus_Info) task.context).retryCount + "회)", Toast.LENGTH_LONG).show();
                            }
                        } else {

                            // 차량위치로 지도 이동
                            LatLng busLatLng = new LatLng(((MainActivity_Bus_Info)task.context).latitude, ((MainActivity_Bus_Info)task.context).longitude);
                            // Each successful fetch adds a small red dot at the new fix, and this
                            // method removes none, so the dots build up as a trail. The camera
                            // first moves to the point, then is set to zoom 15 with zero tilt and
                            // zero bearing.
                            MarkerOptions busPointOptions = new MarkerOptions();
                            busPointOptions.position = busLatLng;
                            busPointOptions.icon = SharedFactory.fromResource(R.drawable.bullet_red_5x5);
                            ((MainActivity_Bus_Info)task.context).googleMap.addMarker(busPointOptions);
                            ((MainActivity_Bus_Info)task.context).googleMap.applyCameraUpdate(SharedFactory.fromLatLng(busLatLng));
                            CameraPosition cameraPosition = new CameraPosition(busLatLng, 15.0F, 0.0F, 0.0F);
                            ((MainActivity_Bus_Info)task.context).googleMap.applyCameraUpdate(SharedFactory.fromCameraPosition(cameraPosition));
                        }
                    }

                } catch (Exception e) {
                    // Fetch and parse errors are only toasted; the marker steps below still run
                    // with whatever coordinates were set.
                    Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " 에러 : " + e.toString() , Toast.LENGTH_LONG).show();
                }

                // 이전 차량위치 마커 제거
                if (((MainActivity_Bus_Info)task.context).busMarker != null) {
                    // A RemoteException from this binder call on the previous marker is rethrown
                    // wrapped and ends run(), unlike the fetch errors above.
                    try {
                        BaseProxy markerDelegate = ((MainActivity_Bus_Info)task.context).busMarker.delegate;
                        markerDelegate.transact(markerDelegate.obtainRequest(), 1);
                    } catch (RemoteException e) {
                        throw new o_2(e);
                    }
                }

                // 차량위치 마커 및 정보창 표시
                LatLng latLng = new LatLng(((MainActivity_Bus_Info)task.context).latitude, ((MainActivity_Bus_Info)task.context).longitude);
                // The address and nearby-place lookups run on every tick, even when no row was
                // read and the coordinates are still 0.0, 0.0.
                String current_address = ((MainActivity_Bus_Info)task.context).getAddressFromLatLng(latLng);
                String near_place = ((MainActivity_Bus_Info)task.context).getNearPlace(latLng);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position = latLng;
                markerOptions.icon = SharedFactory.fromResource(R.drawable.bus_stop_icon_32x60);

                // A new marker is added, and kept in busMarker for the next tick's step above,
                // only when a row supplied sysdate. The info-window adapter gets that sysdate, the
                // place, the address and 0 as its last argument, while the 목회자용 path passes 1.
                if (str_sysdate.equals("") == false) {

                    ((MainActivity_Bus_Info)task.context).googleMap.setInfoWindowAdapter(new BusItemCallback(((MainActivity_Bus_Info)task.context), str_sysdate, near_place, current_address, 0));
                    ((MainActivity_Bus_Info)task.context).busMarker = ((MainActivity_Bus_Info)task.context).googleMap.addMarker(markerOptions);
                    try {
                        BaseProxy markerDelegate = ((MainActivity_Bus_Info)task.context).busMarker.delegate;
                        markerDelegate.transact(markerDelegate.obtainRequest(), 11);
                    } catch (RemoteException e) {
                        throw new o_2(e);
                    }
                }

            } else if (((MainActivity_Bus_Info)task.context).app_gubun.equals("목회자용")) {

                // latitude, longitude 정보가 없는 경우
                if (((MainActivity_Bus_Info)task.context).latitude == null || ((MainActivity_Bus_Info)task.context).longitude == null){

                    Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " GPS 정보가 정확하지 않습니다.!!!" , Toast.LENGTH_LONG).show();
                    Log.d("Bus_Info_Update_목회자용", " GPS 정보가 정확하지 않아 저장하지 않습니다!!! (" + ((MainActivity_Bus_Info)task.context).latitude + " / " + ((MainActivity_Bus_Info)task.context).longitude + ")" );
                    ((MainActivity_Bus_Info)task.context).updateCurrentLocation();

                }
                else {

                    // Same save endpoint as the service tick, but built from the activity's
                    // fields. encode throws NullPointerException for a null Phone_Number or
                    // GCM_Register_ID, which the catch below receives.
                    try {
                        // 위도/경도 지오메트리 위치정보를 클라우드에 저장하기
                        JSONArray jArray = CommonUtil.connectArray(((MainActivity_Bus_Info)task.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((MainActivity_Bus_Info)task.context).church_id + "&request_bus_id=" + ((MainActivity_Bus_Info)task.context).bus_id + "&request_Phone_Number=" + URLEncoder.encode(((MainActivity_Bus_Info)task.context).Phone_Number, "utf-8") + "&request_GCM_Register_ID=" + URLEncoder.encode(((MainActivity_Bus_Info)task.context).GCM_Register_ID, "utf-8") +
                                "&request_bus_latitude=" + ((MainActivity_Bus_Info)task.context).latitude + "&request_bus_longitude=" + ((MainActivity_Bus_Info)task.context).longitude); // 목회자용
                        if(jArray != null) {

                            for (int i = 0; i < jArray.length(); i++) {
                                jArray.getJSONObject(i);
                            }
                            Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 성공!!! (" + ((MainActivity_Bus_Info)task.context).latitude + " / " + ((MainActivity_Bus_Info)task.context).longitude + ")" );
                        }
                        else{
                            // The failure path shows a toast and logs the URL with the phone
                            // number left unencoded.
                            Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " 차량위치 저장 실패!!! " , Toast.LENGTH_LONG).show();

	                        Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 실패!!! " + ((MainActivity_Bus_Info)task.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((MainActivity_Bus_Info)task.context).church_id + "&request_bus_id=" + ((MainActivity_Bus_Info)task.context).bus_id + "&request_Phone_Number=" + ((MainActivity_Bus_Info)task.context).Phone_Number + "&request_GCM_Register_ID=" + URLEncoder.encode(((MainActivity_Bus_Info)task.context).GCM_Register_ID, "utf-8") +
		                        "&request_bus_latitude=" + ((MainActivity_Bus_Info)task.context).latitude + "&request_bus_longitude=" + ((MainActivity_Bus_Info)task.context).longitude); // 목회자용
                        }

                    } catch (Exception e) {

                        Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " 에러 : " + e.toString() , Toast.LENGTH_LONG).show();

                        // URLEncoder.encode declares the checked UnsupportedEncodingException, so
                        // rebuilding the URL for this log needs its own try.
                        try {
	                        Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 에러!!! " + ((MainActivity_Bus_Info)task.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((MainActivity_Bus_Info)task.context).church_id + "&request_bus_id=" + ((MainActivity_Bus_Info)task.context).bus_id + "&request_Phone_Number=" + ((MainActivity_Bus_Info)task.context).Phone_Number + "&request_GCM_Register_ID=" + URLEncoder.encode(((MainActivity_Bus_Info)task.context).GCM_Register_ID, "utf-8") +
		                        "&request_bus_latitude=" + ((MainActivity_Bus_Info)task.context).latitude + "&request_bus_longitude=" + ((MainActivity_Bus_Info)task.context).longitude); // 목회자용
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 에러!!! " + e.toString());
                    }

                    // The map work runs after the upload attempt whether that attempt succeeded,
                    // failed or threw.
                    MapHandle googleMap = ((MainActivity_Bus_Info)task.context).googleMap;

                    // 지도 초기화
                    try {
                        // A RemoteException from this binder call on the map is rethrown wrapped
                        // and ends run(), so the marker step is skipped.
                        BaseProxy mapDelegate = googleMap.delegate;
                        mapDelegate.transact(mapDelegate.obtainRequest(), 14);
                    } catch (RemoteException e) {
                        throw new o_2(e);
                    }

                    // The info window shows the device's current time in the default locale's
                    // date-time format, not a server timestamp, because this path only uploads.
                    String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());

                    try {

                        LatLng latLng = new LatLng(((MainActivity_Bus_Info)task.context).latitude, ((MainActivity_Bus_Info)task.context).longitude);

                        String current_address = ((MainActivity_Bus_Info)task.context).getAddressFromLatLng(latLng);
                        String near_place = ((MainActivity_Bus_Info)task.context).getNearPlace(latLng);

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position = latLng;
                        markerOptions.icon = SharedFactory.fromResource(R.drawable.bus_stop_icon_32x60);

                        ((MainActivity_Bus_Info)task.context).googleMap.setInfoWindowAdapter(new BusItemCallback(((MainActivity_Bus_Info)task.context), currentDateTimeString, near_place, current_address, 1));
                        // This marker is kept only in a local variable and is never stored in
                        // busMarker.
                        Marker marker = ((MainActivity_Bus_Info)task.context).googleMap.addMarker(markerOptions);
                        try {
                            BaseProxy markerDelegate = marker.delegate;
                            markerDelegate.transact(markerDelegate.obtainRequest(), 11);
                        } catch (RemoteException e) {
                            throw new o_2(e);
                        }

                    } catch (Exception e) {
                        // Failures in the lookups or the marker step are logged and printed, and
                        // the tick may end without a marker shown.
                        Log.e("Display_Bus_Info_목회자용", "Display_Bus_Info_목회자용 Error : " + e.getMessage());

                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Reads listener.listener and calls onCancel() while holding listener.lock, so for code that
     * also locks it, the listener cannot change between the null check and the call.
     */
    private void runDeferredCallback() {
        // target must be a ListenerRegistration. Its listener field is cast to CancelListener, so
        // a non-null listener of another type throws ClassCastException while the lock is held.
        ListenerRegistration listener = (ListenerRegistration) target;
        synchronized (listener.lock) {
            CancelListener callback = (CancelListener) listener.listener;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

}
