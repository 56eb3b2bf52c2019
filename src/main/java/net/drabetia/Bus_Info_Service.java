/*
 * Runs a foreground Android service that tracks device location and, while its status extra is
 * "start", drives a repeating timer task. onStartCommand copies the intent extras into public
 * fields, cancels any earlier task, then either schedules a new RepeatingTimerTask or stops the
 * service. requestLocation picks the best enabled provider, registers this service as the listener
 * and seeds latitude and longitude from the last known fix. onLocationChanged keeps those
 * coordinates current. The task is built with this service instance, so it can reach the public
 * fields. onDestroy cancels the task and the timer and unregisters location updates.
 */
package net.drabetia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import net.drabetia.mobile.R;

import notifications.NotificationBuilder;

import channel.ChannelHelper;

import app.alarm.RepeatingTimerTask;

public class Bus_Info_Service extends Service implements LocationListener {

    public final MainActivity mainActivity = new MainActivity();

    public String serviceStatus = "";
    public String baseUrl;
    public String churchId = "";
    public String appGubun = "";
    public String busId = "";
    public String phoneNumber = "";
    public String gcmRegisterId = "";
    /**
     * Stay null until requestLocation finds a last known fix or onLocationChanged receives one
     * from the chosen provider.
     */
    public Double latitude;
    public Double longitude;
    /**
     * One timer serves the whole instance. After onDestroy cancels it, it cannot schedule again.
     */
    public final Timer timer = new Timer();
    public RepeatingTimerTask timerTask = null;
    public Location location = null;
    /**
     * Set only after the provider passes the enabled check. onLocationChanged compares against it
     * to filter fixes.
     */
    public String locationProvider = null;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service is driven only through start
        // intents.
        return null;
    }

    public final void requestLocation() {
        Context context = this;
        LocationManager locationManager;
        String provider = null;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            LocationManager nearLocationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            Criteria criteria = new Criteria();
            // With empty criteria and enabledOnly set to true, this returns the best enabled
            // provider, or null when none is enabled.
            provider = nearLocationManager.getBestProvider(criteria, true);

            // A null provider makes this call throw. The catch below turns that into an early
            // return without registering any listener.
            boolean enabled = nearLocationManager.isProviderEnabled(provider);
            if (!enabled) {
                Log.i("location", "No location provider enabled!");
                provider = null;
            }
        } catch (Exception e) {
            Log.i("getEnabledLocationProvider", "------------ getEnabledLocationProvider - error : " + e.toString());
            return;
        }

        if(provider == null) return;
        locationProvider = provider;

        try {
            // Callbacks come at most once per 1000 ms and only after a move of at least 1 m.
            // Without location permission this throws SecurityException, which is handled below.
            locationManager.requestLocationUpdates(provider, 1000, 1, this);
            // Gives coordinates right away, before the first callback arrives. It may be null if
            // the provider has no cached fix.
            location = locationManager.getLastKnownLocation(provider);

        } catch (SecurityException e) {
            Log.e("location", "Show My Location Error:" + e.getMessage());
            e.printStackTrace();
            return;
        }

        if(location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();

            // The toast and log appear only while the service is in the "start" state.
            if(this.serviceStatus.equals("start")) {
                Toast.makeText(getApplicationContext(),
                        "차량운행을 백그라운드에서도 계속 실행합니다.",
                        Toast.LENGTH_LONG).show();
                androidx.activity.b_2.h(new StringBuilder("-------------- 백그라운드 - 차량위치 이동 (")
                        .append(this.latitude).append(" / ").append(this.longitude).append(") "), this.serviceStatus, "Bus_Info_Service");
            }

        }else
            Log.i("location", "Location not found");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // From API 26 on, a notification needs a registered channel before startForeground can use
        // it. Older versions get a bare Notification and a different id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "net.drabetia.mobile";
            NotificationChannel channel = ChannelHelper.createChannel();
            ChannelHelper.setChannelLightColor(channel);
            ChannelHelper.setChannelLockscreenVisibility(channel);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            NotificationBuilder notificationBuilder = new NotificationBuilder(this, channelId);
            notificationBuilder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            notificationBuilder.notification.icon = R.drawable.ic_stat_gcm;
            notificationBuilder.setContentTitle("예시앱 교회관리 백그라운드 위치정보 서비스");
            notificationBuilder.priority = Notification.PRIORITY_HIGH;
            notificationBuilder.category = Notification.CATEGORY_SERVICE;
            Notification notification = notificationBuilder.build();
            startForeground(2008, notification);
        }else {
            final Notification notification = new Notification();
            startForeground(2000, notification);
        }

        this.baseUrl = mainActivity.baseUrl;

        if(this.appGubun == null || this.appGubun.equals("목회자용") || this.serviceStatus.equals("start")) {
            Log.d("Bus_Info_Service", "-------------- Bus_Info_Service 백그라운드 서비스 시작!!! " + this.serviceStatus);
            requestLocation();
        }
        else
            androidx.activity.b_2.h(new StringBuilder("-------------- Bus_Info_Service 백그라운드 onCreate return - app_gubun : ")
                    .append(this.appGubun).append(" / Bus_Info_Service_Status : "), this.serviceStatus, "Bus_Info_Service");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent returns at once. The stored fields and any scheduled task stay as they
        // were.
        if (intent == null) {
            return Service.START_REDELIVER_INTENT;
        } else {

            this.churchId = intent.getStringExtra("church_id");
            this.phoneNumber = intent.getStringExtra("Phone_Number");
            this.gcmRegisterId = intent.getStringExtra("GCM_Register_ID");
            this.appGubun = intent.getStringExtra("app_gubun");
            this.busId = intent.getStringExtra("bus_id");
            this.serviceStatus = intent.getStringExtra("Bus_Info_Service_Status");

            Log.d("Bus_Info_Service", "-------------- 백그라운드 app_gubun 전달 : " + this.appGubun);
            Log.d("Bus_Info_Service", "-------------- 백그라운드 Phone_Number 전달 : " + this.phoneNumber);
            Log.d("Bus_Info_Service", "-------------- 백그라운드 GCM_Register_ID 전달 : " + (this.gcmRegisterId != null ? "(set)" : "null"));
            Log.d("Bus_Info_Service", "-------------- 백그라운드 bus_id 전달 : " + this.busId);
            androidx.activity.b_2.h(new StringBuilder("-------------- 백그라운드 Bus_Info_Service_Status 전달 : "),
                    this.serviceStatus, "Bus_Info_Service");

        }

        // Cancelling first stops repeated start commands from stacking tasks on the shared timer.
        // A cancelled TimerTask cannot be rescheduled, so a fresh one is built below.
        TimerTask currentTask = this.timerTask;
        if(currentTask != null) currentTask.cancel();

        if(this.serviceStatus.equals("start")) {
            if (this.timerTask != null) this.timerTask.cancel();
            this.timerTask = new RepeatingTimerTask(this, 0);
            // For 목회자용 the first run comes after 5000 ms, then every 30000 ms after each run. For
            // any other app_gubun the new task is cancelled without being scheduled, so no
            // periodic work runs.
            if (this.appGubun != null && this.appGubun.equals("목회자용"))
                this.timer.schedule(this.timerTask, 5 * 1000, 30 * 1000);
            else
                this.timerTask.cancel();
            androidx.activity.b_2.h(new StringBuilder("-------------- 백그라운드 Bus_Info_Timer 시작 - "),
                    this.appGubun, "Bus_Info_Service");
        }else{
            Log.d("Bus_Info_Service", "-------------- Bus_Info_Service stopSelf() - " + this.appGubun + " / " + this.serviceStatus);
            // Any status other than "start" ends the service, and the system then calls onDestroy.
            this.stopSelf();
        }

        // If the system kills the service, it restarts it and redelivers the last intent, so the
        // extras are restored.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onDestroy() {
        androidx.activity.b_2.h(new StringBuilder("-------------- Bus_Info_Service onDestroy() - ").append(this.appGubun)
                .append(" / "), this.serviceStatus, "Bus_Info_Service");
        // The task is cancelled, then the timer, which drops queued work and ends its thread.
        // Location updates are removed last, so no callbacks reach the destroyed service.
        TimerTask currentTask = this.timerTask;
        if(currentTask != null) currentTask.cancel();
        timer.cancel();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        this.stopSelf();
        super.onDestroy();
    }

    @Override
    public final void onLocationChanged(Location location) {
        String provider = location.getProvider();

        // Only fixes of the provider requestLocation chose update the stored coordinates.
        if (provider.equals(locationProvider)) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            this.latitude = lat;
            this.longitude = lng;
        }

    }


    /**
     * Status and provider on/off events are ignored. locationProvider stays as requestLocation set
     * it.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public final void onProviderEnabled(String provider) {

    }

    @Override
    public final void onProviderDisabled(String provider) {

    }

}
