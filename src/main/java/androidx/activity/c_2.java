package androidx.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.o_2;

import com.google.android.gms.internal.measurement.k3_2;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;

import app.alarm.BusItemCallback;
import app.alarm.CommonUtil;
import app.alarm.RepeatingTimerTask;
import app.alarm.SettingsStore;
import app.alarm.VideoJsBridge;
import app.alarm.WindowOpenJsBridge;

import j.d1_2;
import j.m_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.WeakHashMap;

import net.drabetia.AlarmHATT;
import net.drabetia.Bus_Info_Service;
import net.drabetia.FCMIntentService;
import net.drabetia.MainActivity_Bus_Info;
import net.drabetia.mobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

import v1.m5;
import v1.o5;
import v1.p5;
import v1.r4;
import v1.w3_2;
import v1.z2;

import y.t_2;

/**
 * Runs one of several small jobs chosen by kind. target must be of the type the matching branch
 * casts it to, otherwise run() throws ClassCastException.
 */
public final class c_2 implements Runnable {
    public final int kind;
    public final Object target;

    public c_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                i_2 activity = (i_2) this.target;
                try {
                    i_2.i(activity);
                    return;
                } catch (IllegalStateException e) {
                    String message = e.getMessage();
                    // Only the state-loss error with exactly this message is ignored. Any other
                    // IllegalStateException still propagates.
                    if (!TextUtils.equals(message, "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    return;
                }
            }
            case 1: {
                f.h_2 drawable = (f.h_2) target;
                // a(true) is applied before invalidateSelf(), so the redraw picks it up.
                drawable.a(true);
                drawable.invalidateSelf();
                return;
            }
            case 2: {
                d1_2 widget = (d1_2) target;
                // n is cleared before drawableStateChanged(), so that call sees it as null.
                widget.n = null;
                widget.drawableStateChanged();
                return;
            }
            case 3: {
                Toolbar toolbar = (Toolbar) target;
                ActionMenuView actionMenuView = toolbar.b;
                if (actionMenuView != null) {
                    // If the menu view or its presenter is null, nothing happens.
                    m_2 presenter = actionMenuView.u;
                    if (presenter != null) {
                        presenter.l();
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                Activity activity = (Activity) target;
                // recreate() is skipped when the activity is already finishing or when o.d_2.a
                // returns true.
                if (activity.isFinishing() || o.d_2.a(activity)) {
                    return;
                }
                activity.recreate();
                return;
            }
            case 5: {
                b0.c_2 scrollHelper = (b0.c_2) target;
                if (scrollHelper.o) {
                    // m marks a fresh start, so the start, frame and stop times are reset once
                    // here, before any delta is computed.
                    if (scrollHelper.m) {
                        scrollHelper.m = false;
                        b0.a_2 startScroller = scrollHelper.a;
                        long startTime = AnimationUtils.currentAnimationTimeMillis();
                        startScroller.e = startTime;
                        startScroller.g = -1L;
                        startScroller.f = startTime;
                        startScroller.h = 0.5F;
                    }
                    b0.a_2 scroller = scrollHelper.a;
                    // A stop time counts only once g is positive. The -1 set in the reset above
                    // means still running, and the run ends i ms after g.
                    boolean finished = scroller.g > 0L
                            && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i;
                    if (!finished && scrollHelper.f()) {
                        if (scrollHelper.n) {
                            // n is cleared so the cancel event goes to the view once per run, not
                            // on every frame.
                            scrollHelper.n = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // cancel the touch that is still in progress on the target view
                            MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0F, 0.0F, 0);
                            scrollHelper.c.onTouchEvent(event);
                            event.recycle();
                        }
                        // Throws if f was never set. The reset above sets it on the first frame.
                        if (scroller.f == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.a(currentTime);
                        long elapsed = currentTime - scroller.f;
                        // f moves to now only after elapsed has been taken, so each frame's delta
                        // covers just the time since the previous frame.
                        scroller.f = currentTime;
                        // The factor 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v is
                        // 0.5, so the step rises and then falls. With elapsed 16 ms, v 0.5 and d
                        // 2, the list scrolls by 32. The int cast truncates toward zero, so a
                        // short frame at a small v can scroll by 0.
                        int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * scroller.d);
                        scrollHelper.q.scrollListBy(delta);
                        View view = scrollHelper.c;
                        WeakHashMap animatorMap = t_2.a;
                        // Reposts itself each animation frame. The loop ends only when the stop
                        // time has passed or f() returns false, and then o is cleared.
                        view.postOnAnimation(this);
                    } else {
                        scrollHelper.o = false;
                    }
                }
                return;
            }
            case 7: {
                r0.h_2 work = (r0.h_2) target;
                t0.c_2 executor = work.d;
                // The work is not run here but posted to the executor, wrapped as kind 11 of
                // l2.a_2.
                l2.a_2 runnable = new l2.a_2(11, work);
                ((s0.h_2) executor).d(runnable);
                return;
            }
            case 8: {
                // Priority 0 is THREAD_PRIORITY_DEFAULT. It is set on the running thread before
                // the wrapped runnable runs.
                android.os.Process.setThreadPriority(0);
                ((Runnable) target).run();
                return;
            }
            case 9: {
                m5 task = (m5) target;
                k3_2 holder = task.k;
                long eventTime = task.i;
                ((p5) holder.d).n();
                z2 logger = ((w3_2) ((p5) holder.d).b).j;
                w3_2.k(logger);
                logger.n.a("Application going to the background");
                v1.k3_2 prefs = ((w3_2) ((p5) holder.d).b).i;
                w3_2.i(prefs);
                prefs.q.a(true);
                Bundle bundle = new Bundle();
                // The o5 tracker is updated only when h.w() is false. The "_ab" event below is
                // logged either way, timed at task.i with an empty bundle.
                if (!((w3_2) ((p5) holder.d).b).h.w()) {
                    o5 tracker = ((p5) holder.d).f;
                    long elapsedTime = task.j;
                    ((v1.l_2) tracker.c).a();
                    ((p5) holder.d).f.a(false, false, elapsedTime);
                }
                r4 analytics = ((w3_2) ((p5) holder.d).b).q;
                w3_2.j(analytics);
                analytics.v(eventTime, bundle, "auto", "_ab");
                return;
            }
            case 10: {
                releaseTimedOutWakeLock();
                return;
            }
            case 11: {
                runDeferredCallback();
                return;
            }
            case 12: {
                FirebaseInstanceId firebaseInstanceId = (FirebaseInstanceId) target;
                // p() runs only when h.a() is true.
                if (firebaseInstanceId.h.a()) {
                    firebaseInstanceId.p();
                }
                return;
            }
            case 13: {
                v3.g_2.a((v3.g_2) ((s2.c_2) target).c);
                return;
            }
            case 14: {
                w3.a_2 holder = (w3.a_2) target;
                w3.b_2 autoFocus = holder.a;
                // b is cleared before a() runs.
                autoFocus.b = false;
                autoFocus.a();
                return;
            }
            case 15: {
                j.j_2 request = (j.j_2) target;
                w3.f_2 cameraManager = ((w3.d_2) request.k).c;
                s2.c_2 previewCallback = (s2.c_2) request.j;
                Camera camera = cameraManager.a;
                if (camera != null && cameraManager.e) {
                    w3.e_2 cameraPreviewCallback = cameraManager.m;
                    cameraPreviewCallback.a = previewCallback;
                    // The preview callback object is shared, so its target is replaced before each
                    // request. The one-shot form delivers a single frame. Without a camera, or
                    // while cameraManager.e is false, the request is dropped.
                    camera.setOneShotPreviewCallback(cameraPreviewCallback);
                    return;
                }
                return;
            }
            case 16: {
                RepeatingTimerTask ttt = (RepeatingTimerTask)target;
                b_2.h(new StringBuilder("-------------- Bus_Info_Timer ").append(ttt.ticks).append(" - app_gubun : ").append(((Bus_Info_Service)ttt.context).appGubun).append(" - Bus_Info_Service_Status : "), ((Bus_Info_Service)ttt.context).serviceStatus, "Bus_Info_Timer");
                // The timer keeps running only in "목회자용" mode. For any other mode, or null, it
                // cancels itself on the first tick.
                if ((((Bus_Info_Service)ttt.context).appGubun != null) && (((Bus_Info_Service)ttt.context).appGubun.equals("목회자용"))) {
                    if ((((Bus_Info_Service)ttt.context).latitude != null) && (((Bus_Info_Service)ttt.context).longitude != null)) {
                        // The save endpoint is built on baseUrl with "m_v3.0/" replaced by "m/".
                        // Only the registration id is URL-encoded. encode throws
                        // NullPointerException when that id is null, and the catch below logs it.
                        try {
                            // 위도/경도 지오메트리 위치정보를 클라우드에 저장하기
                            JSONArray jArray = CommonUtil.connectArray(((Bus_Info_Service)ttt.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((Bus_Info_Service)ttt.context).churchId +
                                    "&request_bus_id=" + ((Bus_Info_Service)ttt.context).busId + "&request_Phone_Number=" + ((Bus_Info_Service)ttt.context).phoneNumber +
                                    "&request_GCM_Register_ID=" + URLEncoder.encode(((Bus_Info_Service)ttt.context).gcmRegisterId, "utf-8") +  "&request_bus_latitude=" + ((Bus_Info_Service)ttt.context).latitude + "&request_bus_longitude=" + ((Bus_Info_Service)ttt.context).longitude); // 목회자용
                            // A null array from connectArray counts as a failed save, and the same
                            // URL is rebuilt for the log.
                            if(jArray != null) {

                                // The rows are only read, not used. A row that is not a JSON
                                // object raises JSONException and ends in the catch.
                                for (int i = 0; i < jArray.length(); i++) {
                                    jArray.getJSONObject(i);
                                }

                                Log.d("Bus_Info_Service", "-------------- 백그라운드 - (bus_id : " + ((Bus_Info_Service)ttt.context).busId + ") 차량위치 저장 성공!!! (" + ((Bus_Info_Service)ttt.context).latitude + " / " + ((Bus_Info_Service)ttt.context).longitude + ") " +  ((Bus_Info_Service)ttt.context).serviceStatus );
                            } else{
                                Log.d("Bus_Info_Service", "-------------- 백그라운드 - 차량위치 저장 실패!!! " + ((Bus_Info_Service)ttt.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((Bus_Info_Service)ttt.context).churchId +
                                        "&request_bus_id=" + ((Bus_Info_Service)ttt.context).busId + "&request_Phone_Number=" + ((Bus_Info_Service)ttt.context).phoneNumber +
                                        "&request_GCM_Register_ID=" + URLEncoder.encode(((Bus_Info_Service)ttt.context).gcmRegisterId, "utf-8") +  "&request_bus_latitude=" + ((Bus_Info_Service)ttt.context).latitude + "&request_bus_longitude=" + ((Bus_Info_Service)ttt.context).longitude);
                            }

                        } catch (Exception e) {

                            Log.d("Bus_Info_Service", "-------------- 백그라운드 - 에러 : " + e.toString());
                            b_2.h(new StringBuilder("-------------- 백그라운드 - 에러 - Base_URL : "), ((Bus_Info_Service)ttt.context).baseUrl, "Bus_Info_Service");
                        }

                    }
                    else{
                        // Without a position nothing is sent. requestLocation() is asked for a new
                        // fix, and the timer stays scheduled.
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
                videoJsBridge.activity.finish();
                return;
            }
            // Every kind without its own case ends here and casts target to WindowOpenJsBridge.
            default: {
                WindowOpenJsBridge windowOpenJsBridge = (WindowOpenJsBridge)target;
                windowOpenJsBridge.activity.finish();
                return;
            }
        }
    }

    /**
     * Wraps a plain runnable as kind 8.
     */
    public c_2(Runnable runnable) {
        this.kind = 8;
        this.target = runnable;
    }

    /**
     * Does one map refresh for MainActivity_Bus_Info. "교인용" reads the bus position from the server
     * and shows it, "목회자용" sends the device position and redraws the map, and any other mode does
     * nothing. appGubun must be non-null, since equals is called on it.
     */
    private void updateBusPosition()
    {
        RepeatingTimerTask task;

        task = (RepeatingTimerTask)this.target;

        KeyguardManager keyguardManager = (KeyguardManager) ((MainActivity_Bus_Info)task.context).getSystemService(Context.KEYGUARD_SERVICE);

        // While the keyguard restricts input, the "교인용" refresh is skipped entirely. "목회자용" still
        // runs.
        if (keyguardManager.inKeyguardRestrictedInputMode() == true && ((MainActivity_Bus_Info)task.context).appGubun.equals("교인용")) {
        } else {

            // 교인용 인 경우
            if (((MainActivity_Bus_Info)task.context).appGubun.equals("교인용")) {
                ((MainActivity_Bus_Info)task.context).latitude = 0.0; // 위도
                ((MainActivity_Bus_Info)task.context).longitude = 0.0; // 경도

                // Position was reset to 0.0 just above, so a failed or empty fetch does not carry
                // over the previous position. str_sysdate stays empty in that case, and no new
                // marker is drawn.
                String str_sysdate = "";

                try {
                    String Result = "";

                    // 차량위치정보 가져오기 - 개별차량정보 가져오기 - bus_id 이용하여
                    JSONArray jArray = CommonUtil.connectArray(((MainActivity_Bus_Info)task.context).baseUrl + "WebService/WebService.asmx/WebService_차량위치정보가져오기?request_bus_id=" + ((MainActivity_Bus_Info)task.context).busId); // 교인용

                    if(jArray == null) {

                        Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " 불러오기 실패 ", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // When several rows come back, the last one wins for every field.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            Result = Result + "church_id : " + json.getString("church_id") + ", bus_id : " + json.getString("bus_id") + ", 차량명 : " + json.getString("차량명") + ", 차량번호 : " + json.getString("차량번호") + ", latitude : " + json.getString("latitude") + ", longitude : " + json.getString("longitude") + ", sysdate : " + json.getString("sysdate") + "\n";
                            ((MainActivity_Bus_Info)task.context).churchId = json.getString("church_id");
                            str_sysdate = json.getString("sysdate");
                            ((MainActivity_Bus_Info)task.context).busName = json.getString("차량명");
                            ((MainActivity_Bus_Info)task.context).busNumber = json.getString("차량번호");
                            ((MainActivity_Bus_Info)task.context).latitude = Double.parseDouble(json.getString("latitude")); // 위도
                            ((MainActivity_Bus_Info)task.context).longitude = Double.parseDouble(json.getString("longitude")); // 경도
                        }

                        Log.e("Bus_Info_교인용", "-------- result : " + Result);

                        if (Result == null || Result.equals("")){

                            // bus id 로 조회하여 차량위치정보가 존재하지 않는 경우 5번 접속 후 화면 닫기
                            ((MainActivity_Bus_Info) task.context).retryCount++;
                            // Each empty reply counts once. Replies 1 to 4 show a toast with the
                            // count. The 5th clears the active mode, returns "차량운행중아님" as the
                            // result, cancels busInfoTimer and finishes.
                            if (((MainActivity_Bus_Info) task.context).retryCount >= 5) {

                                SettingsStore.getInstance(((MainActivity_Bus_Info) task.context).getApplicationContext()).setActiveActivityMode("");

                                Intent intent = new Intent();
                                intent.putExtra("RESULT_PARAM", "차량운행중아님");
                                ((MainActivity_Bus_Info) task.context).setResult(Activity.RESULT_OK, intent);


                                ((MainActivity_Bus_Info) task.context).busInfoTimer.cancel();
                                ((MainActivity_Bus_Info) task.context).finish();
                            } else {
                                Toast.makeText(((MainActivity_Bus_Info) task.context).getApplicationContext(), "운행 중이 아닌 것 같습니다." + System.getProperty("line.separator") + "5회 다시 정보를 불러온 후 자동으로 화면을 닫습니다. (다시 불러오기 " + ((MainActivity_Bus_Info) task.context).retryCount + "회)", Toast.LENGTH_LONG).show();
                            }
                        } else {

                            // 차량위치로 지도 이동
                            LatLng busLatLng = new LatLng(((MainActivity_Bus_Info)task.context).latitude, ((MainActivity_Bus_Info)task.context).longitude);
                            t1.b_2 busPointOptions = new t1.b_2();
                            busPointOptions.i = busLatLng;
                            busPointOptions.l = g1.b_2.d(R.drawable.bullet_red_5x5);
                            ((MainActivity_Bus_Info)task.context).googleMap.i(busPointOptions);
                            ((MainActivity_Bus_Info)task.context).googleMap.j(g1.b_2.i(busLatLng));
                            // Zoom 15 with tilt and bearing 0. This update follows the plain move
                            // to the same point.
                            CameraPosition cameraPosition = new CameraPosition(busLatLng, 15.0F, 0.0F, 0.0F);
                            ((MainActivity_Bus_Info)task.context).googleMap.j(g1.b_2.h(cameraPosition));
                        }
                    }

                } catch (Exception e) {
                    // Network and JSON errors only show a toast, and the old marker is still
                    // removed below.
                    Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " 에러 : " + e.toString() , Toast.LENGTH_LONG).show();
                }

                // 이전 차량위치 마커 제거
                if (((MainActivity_Bus_Info)task.context).busMarker != null) {
                    // Removal runs on every pass, even when the fetch failed, so a failed pass
                    // leaves no bus marker. RemoteException is rethrown wrapped in o_2, which has
                    // to be unchecked because run() declares no exceptions.
                    try {
                        m1.a_2 markerDelegate = (p1.f_2) ((MainActivity_Bus_Info)task.context).busMarker.a;
                        markerDelegate.y(markerDelegate.u(), 1);
                    } catch (RemoteException e) {
                        throw new o_2(e);
                    }
                }

                // 차량위치 마커 및 정보창 표시
                LatLng latLng = new LatLng(((MainActivity_Bus_Info)task.context).latitude, ((MainActivity_Bus_Info)task.context).longitude);
                String current_address = ((MainActivity_Bus_Info)task.context).getCurrentAddress(latLng);
                String near_place = ((MainActivity_Bus_Info)task.context).getNearPlace(latLng);

                t1.b_2 markerOptions = new t1.b_2();
                markerOptions.i = latLng;
                markerOptions.l = g1.b_2.d(R.drawable.bus_stop_icon_32x60);

                // Marker and info window are drawn only when a row supplied a sysdate. The new
                // marker is kept in busMarker so the next pass can remove it.
                if (str_sysdate.equals("") == false) {

                    ((MainActivity_Bus_Info)task.context).googleMap.N(new BusItemCallback(((MainActivity_Bus_Info)task.context), str_sysdate, near_place, current_address, 0));
                    ((MainActivity_Bus_Info)task.context).busMarker = ((MainActivity_Bus_Info)task.context).googleMap.i(markerOptions);
                    try {
                        m1.a_2 markerDelegate = (p1.f_2) ((MainActivity_Bus_Info)task.context).busMarker.a;
                        markerDelegate.y(markerDelegate.u(), 11);
                    } catch (RemoteException e) {
                        throw new o_2(e);
                    }
                }

            } else if (((MainActivity_Bus_Info)task.context).appGubun.equals("목회자용")) {

                // latitude, longitude 정보가 없는 경우
                if (((MainActivity_Bus_Info)task.context).latitude == null || ((MainActivity_Bus_Info)task.context).longitude == null){

                    // Without a position nothing is saved, and updateCurrentLocation() is asked
                    // for a fix.
                    Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " GPS 정보가 정확하지 않습니다.!!!" , Toast.LENGTH_LONG).show();
                    Log.d("Bus_Info_Update_목회자용", " GPS 정보가 정확하지 않아 저장하지 않습니다!!! (" + ((MainActivity_Bus_Info)task.context).latitude + " / " + ((MainActivity_Bus_Info)task.context).longitude + ")" );
                    ((MainActivity_Bus_Info)task.context).updateCurrentLocation();

                }
                else {

                    try {
                        // 위도/경도 지오메트리 위치정보를 클라우드에 저장하기
                        JSONArray jArray = CommonUtil.connectArray(((MainActivity_Bus_Info)task.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((MainActivity_Bus_Info)task.context).churchId + "&request_bus_id=" + ((MainActivity_Bus_Info)task.context).busId + "&request_Phone_Number=" + ((MainActivity_Bus_Info)task.context).phoneNumber + "&request_GCM_Register_ID=" + URLEncoder.encode(((MainActivity_Bus_Info)task.context).gcmRegisterId, "utf-8") +
                                "&request_bus_latitude=" + ((MainActivity_Bus_Info)task.context).latitude + "&request_bus_longitude=" + ((MainActivity_Bus_Info)task.context).longitude); // 목회자용
                        if(jArray != null) {

                            for (int i = 0; i < jArray.length(); i++) {
                                jArray.getJSONObject(i);
                            }
                            Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 성공!!! (" + ((MainActivity_Bus_Info)task.context).latitude + " / " + ((MainActivity_Bus_Info)task.context).longitude + ")" );
                        }
                        else{
                            Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " 차량위치 저장 실패!!! " , Toast.LENGTH_LONG).show();

	                        Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 실패!!! " + ((MainActivity_Bus_Info)task.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((MainActivity_Bus_Info)task.context).churchId + "&request_bus_id=" + ((MainActivity_Bus_Info)task.context).busId + "&request_Phone_Number=" + ((MainActivity_Bus_Info)task.context).phoneNumber + "&request_GCM_Register_ID=" + URLEncoder.encode(((MainActivity_Bus_Info)task.context).gcmRegisterId, "utf-8") +
		                        "&request_bus_latitude=" + ((MainActivity_Bus_Info)task.context).latitude + "&request_bus_longitude=" + ((MainActivity_Bus_Info)task.context).longitude); // 목회자용
                        }

                    } catch (Exception e) {

                        Toast.makeText(((MainActivity_Bus_Info)task.context).getApplicationContext(), " 에러 : " + e.toString() , Toast.LENGTH_LONG).show();

                        // encode declares UnsupportedEncodingException, so rebuilding the URL for
                        // the log needs its own try.
                        try {
	                        Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 에러!!! " + ((MainActivity_Bus_Info)task.context).baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량위치정보저장하기_enc?request_church_id=" + ((MainActivity_Bus_Info)task.context).churchId + "&request_bus_id=" + ((MainActivity_Bus_Info)task.context).busId + "&request_Phone_Number=" + ((MainActivity_Bus_Info)task.context).phoneNumber + "&request_GCM_Register_ID=" + URLEncoder.encode(((MainActivity_Bus_Info)task.context).gcmRegisterId, "utf-8") +
		                        "&request_bus_latitude=" + ((MainActivity_Bus_Info)task.context).latitude + "&request_bus_longitude=" + ((MainActivity_Bus_Info)task.context).longitude); // 목회자용
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        Log.d("Bus_Info_Update_목회자용", " 차량위치 저장 에러!!! " + e.toString());
                    }

                    d.c_2 googleMap = ((MainActivity_Bus_Info)task.context).googleMap;

                    // 지도 초기화
                    try {
                        // The map is cleared on every pass, even after a failed save, so only the
                        // marker drawn below remains. That marker is not stored in busMarker.
                        m1.a_2 mapDelegate = (s1.f_2) googleMap.c;
                        mapDelegate.y(mapDelegate.u(), 14);
                    } catch (RemoteException e) {
                        throw new o_2(e);
                    }

                    // The info window here shows the device time, while the "교인용" branch shows the
                    // server's sysdate.
                    String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());

                    try {

                        LatLng latLng = new LatLng(((MainActivity_Bus_Info)task.context).latitude, ((MainActivity_Bus_Info)task.context).longitude);

                        String current_address = ((MainActivity_Bus_Info)task.context).getCurrentAddress(latLng);
                        String near_place = ((MainActivity_Bus_Info)task.context).getNearPlace(latLng);

                        t1.b_2 markerOptions = new t1.b_2();
                        markerOptions.i = latLng;
                        markerOptions.l = g1.b_2.d(R.drawable.bus_stop_icon_32x60);

                        ((MainActivity_Bus_Info)task.context).googleMap.N(new BusItemCallback(((MainActivity_Bus_Info)task.context), currentDateTimeString, near_place, current_address, 1));
                        t1.a_2 marker = ((MainActivity_Bus_Info)task.context).googleMap.i(markerOptions);
                        try {
                            m1.a_2 markerDelegate = (p1.f_2) marker.a;
                            markerDelegate.y(markerDelegate.u(), 11);
                        } catch (RemoteException e) {
                            throw new o_2(e);
                        }

                    } catch (Exception e) {
                        Log.e("Display_Bus_Info_목회자용", "Display_Bus_Info_목회자용 Error : " + e.getMessage());

                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * Reads e and calls f() while holding listener.d, so for code that also locks d, e cannot
     * change between the null check and the call.
     */
    private void runDeferredCallback() {
        z1.l_2 listener = (z1.l_2) target;
        synchronized (listener.d) {
            z1.c_2 callback = (z1.c_2) listener.e;
            if (callback != null) {
                callback.f();
            }
        }
    }

    /**
     * Under wakeLock.a: if b() is still true at timeout, the lock is logged and e() is called. If
     * b() stays true after that, c is set to 1 and f() runs.
     */
    private final void releaseTimedOutWakeLock() {
        y1.a_2 wakeLock = (y1.a_2) target;
        synchronized (wakeLock.a) {
            if (wakeLock.b()) {
                Log.e("WakeLock", String.valueOf(wakeLock.j).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
                wakeLock.e();
                if (wakeLock.b()) {
                    wakeLock.c = 1;
                    wakeLock.f();
                }
            }
        }
    }

}
