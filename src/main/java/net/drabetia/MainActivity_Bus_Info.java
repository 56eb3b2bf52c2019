/*
 * Shows a map screen in one of two modes, read from SettingsStore. "Address_Info" loads the map
 * for an address passed in the launching intent. "Bus_Info" reads church, bus and phone extras,
 * stops Bus_Info_Service and runs a RepeatingTimerTask whose period depends on app_gubun. Map
 * setup goes to BusInfoHandler through getMapAsync, while enableMyLocation, updateCurrentLocation
 * and onLocationChanged drive the map's delegates and store latitude and longitude, which
 * getNearPlace uses to pick the closest place from a nearby-search reply. onPause starts the
 * background service and onResume stops it, both only in Bus_Info mode, and the back key stops it
 * and clears the mode. onCreate also builds apiClient by hand; onStart connects it and onStop
 * disconnects it.
 */
package net.drabetia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.o_2;

import api.ClientRegistry;
import api.ServiceApi;

import apputil.AppUtils;

import binder.BaseProxy;

import builders.SignInClientBuilder;

import callback.ResultCallback;

import app.alarm.BusInfoHandler;
import app.alarm.CommonUtil;
import app.alarm.RepeatingTimerTask;
import app.alarm.SettingsStore;

import checks.Checks;

import client.ApiClientImpl;
import client.ClientCallbacks;

import clientcore.ConnectionSettings;
import clientcore.ServiceClient;

import com.google.android.gms.internal.icing.g_2;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import compat.ServiceStarter;

import delegates.MapDelegate;
import delegates.UiSettingsDelegate;

import factories.SharedFactory;

import holders.TaggedHolder;

import indexing.IndexAction;
import indexing.IndexApis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

import mapcore.MapHandle;

import mapsupport.MapCallbacks;

import net.drabetia.mobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

import parcels.ParcelUtil;

import remote.RemoteObject;
import remote.RemoteObjects;

import signin.SignInApis;
import signin.SignInConfig;

import stubs.ListenerStub;

/**
 * Implements LocationListener so that updateCurrentLocation can register this activity for
 * updates; only onLocationChanged does any work.
 */
public class MainActivity_Bus_Info extends FragmentActivity implements LocationListener {

    //--------------------------------------------------------------------------------------
    public String Active_ACTIVITY_Mode = "";
    /**
     * Assigned in enableMyLocation; the camera moves in onLocationChanged and
     * updateCurrentLocation go through this handle, so it must be set before either of them runs.
     */
    public MapHandle googleMap;
    public MapCallbacks mapCallbacks;
    /**
     * Boxed and null until a fix arrives from onLocationChanged or updateCurrentLocation;
     * getNearPlace unboxes both inside its try block, so a call before any fix ends in its catch
     * and returns an empty name.
     */
    public Double latitude;
    public Double longitude;
    /**
     * Used only to read baseUrl in onCreate.
     */
    public final MainActivity activity = new MainActivity();

    /**
     * Created and shown in onCreate, both in Address_Info mode and for 교인용 in Bus_Info mode; it is
     * cancelable, so the user can close it by hand.
     */
    public ProgressDialog progressDialog;

    //키 값 --------------------------------------------------------
    public String baseUrl = "";
    public String church_id = "";   //교회 식별자
    public String app_gubun = "";   //교인용, 목회자용 구분값
    public String bus_id = "";       //차량 식별번호

    public String GCM_SenderID="";
    public String ownerId ="";

    public String Phone_Number="";    //현재 단말기의 전화번호
    public String GCM_Register_ID="";   //GCM 으로 부터 발급받은 고유 식별자

    /**
     * Set only in Address_Info mode, from the "parameter_address" extra; it is null when the extra
     * is absent.
     */
    public String Parameter_Address = "";

    // Filled by the "교인용" refresh: the bus's name and number, the count of empty replies, and
    // the bus marker it drew last.
    public String busName = "";
    public String busNumber = "";
    public int retryCount = 0;
    public Marker busMarker = null;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; it is never built when
     * onCreate finishes early.
     */
    public ApiClientImpl apiClient;

    /**
     * One Timer for the whole activity; scheduleLocationTimer adds tasks to it and onDestroy
     * cancels it, after which the Timer accepts no new schedule.
     */
    public final Timer timer = new Timer();
    /**
     * The task currently scheduled on timer. A TimerTask cannot be scheduled again once it has run
     * or been cancelled, so each scheduleLocationTimer call cancels this one and makes a new one.
     */
    public RepeatingTimerTask timerTask = null;

    /**
     * Written by updateCurrentLocation from getLastKnownLocation, even when that call returns
     * null.
     */
    public Location currentLocation = null;
    public int locationUpdateCount = 0;

    /**
     * Chooses the mode, sets up the map and timer for it, then builds apiClient. The mode comes
     * from SettingsStore, not from the intent, so the caller must store "Bus_Info" or
     * "Address_Info" before starting this activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_bus_info);

        // permitAll lets blocking work, such as the URL read in getNearPlace, run on this thread
        // without a StrictMode violation.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // activity is a new MainActivity made by this class's field initializer, not a running
        // screen, so this reads the value that instance sets on construction.
        baseUrl = activity.baseUrl;
        Active_ACTIVITY_Mode = SettingsStore.getInstance(getApplicationContext()).getActiveActivityMode();
        Log.d("onCreate()", "onCreate() - Active_ACTIVITY_Mode : " + Active_ACTIVITY_Mode);

        // Any other mode, including the empty value that onKeyDown stores on back, closes the
        // screen at once.
        if(!Active_ACTIVITY_Mode.equals("Bus_Info") && !Active_ACTIVITY_Mode.equals("Address_Info")) {
            Log.d("onCreate()", "onCreate() - Active_ACTIVITY_Mode 값 Bus_Info, address_Info 가 아닌 상태로 실행되어 액티비티 종료 - Active_ACTIVITY_Mode : " + Active_ACTIVITY_Mode);

            // No task has been created yet on this path, so the null check keeps the cancel from
            // running on a null reference.
            if (timerTask != null) {timerTask.cancel();}

            finish();
            // Returning here skips building apiClient. A finish inside onCreate also makes the
            // platform skip onStart, so apiClient.connect is not reached.
            return;
        }else{
            if (Active_ACTIVITY_Mode.equals("Address_Info")) {

                //입력받은 텍스트 Get 하기
                Intent Get_intent = getIntent();
                // No map tracking or timer in this mode; only the address and the map load are
                // started.
                Parameter_Address = Get_intent.getStringExtra("parameter_address");
                ////----------------------------------------------------------------
                //지도 화면에 로딩 표시해주기 - 시작
                progressDialog = new ProgressDialog(MainActivity_Bus_Info.this);
                // Progress Dialog 타이틀 셋팅
                progressDialog.setTitle("지도를 불러오고 있습니다.");
                // Progress Dialog 메세지 셋팅
                progressDialog.setMessage("잠시만 기다려주세요.");
                // Progress Dialog  Cancelable 여부 셋팅
                progressDialog.setCancelable(true);
                // Progress Dialog 보여주기
                progressDialog.show();
                //지도 화면에 로딩 표시해주기 - 끝
                ///-----------------------------------------------------------------

                ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new BusInfoHandler(this, 0));
            }else {

                //----이미 동작하고 있는 Bus_Info_Service(백그라운드 서비스) 중지 - 시작 --------------------------------------------------------------------------------------
                Intent Out_Intent2 = new Intent(MainActivity_Bus_Info.this, Bus_Info_Service.class);
                // church_id, Phone_Number, GCM_Register_ID, app_gubun and bus_id are only read
                // from the launching intent further down, so these extras carry the fields'
                // initial values.
                Out_Intent2.putExtra("church_id", church_id);
                Out_Intent2.putExtra("Phone_Number", Phone_Number);
                Out_Intent2.putExtra("GCM_Register_ID", GCM_Register_ID);
                Out_Intent2.putExtra("app_gubun", app_gubun);
                Out_Intent2.putExtra("bus_id", bus_id);
                // Bus_Info_Service gets "stop" here, while onPause sends the same kind of intent
                // with "start".
                Out_Intent2.putExtra("Bus_Info_Service_Status", "stop");

                // A later setResult replaces this one, so the caller sees only the last result set
                // before finish.
                setResult(RESULT_OK, Out_Intent2);

                // From O upward the intent goes through ServiceStarter.startForegroundService, and
                // before that through plain startService; onPause, onResume and onKeyDown make the
                // same choice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // work only for Android O and Android O Above
                    ServiceStarter.startForegroundService(MainActivity_Bus_Info.this, Out_Intent2);
                }else {
                    startService(Out_Intent2);
                }

                Log.d("onCreate()", "onCreate() - 차량 운행 화면 실행 시 차량 위치 백그라운드 서비스 중지!!!!");
                //----이미 동작하고 있는 Bus_Info_Service(백그라운드 서비스) 중지 - 끝 --------------------------------------------------------------------------------------

                Intent mIntent = getIntent();
                // getStringExtra returns null for a missing extra. The launching intent must
                // supply parameter_app_gubun, because app_gubun is dereferenced just below and in
                // scheduleLocationTimer.
                church_id = mIntent.getStringExtra("parameter_church_id");  //교회 ID
                bus_id = mIntent.getStringExtra("parameter_bus_id");        //차량 ID
                app_gubun = mIntent.getStringExtra("parameter_app_gubun");  //교인용, 목회자용 구분값

                Phone_Number = mIntent.getStringExtra("parameter_Phone_Number");        //내 Mobile의 전화번호
                GCM_Register_ID = mIntent.getStringExtra("parameter_GCM_Register_ID");  //GCM 디바이스 토큰값

                // Only 교인용 gets the loading dialog. 목회자용 gets none, and any other value gets no
                // dialog and, in scheduleLocationTimer, no schedule.
                if (app_gubun.equals("교인용")) {
                    //지도 화면에 로딩 표시해주기 - 시작
                    progressDialog = new ProgressDialog(MainActivity_Bus_Info.this);
                    // Progress Dialog 타이틀 셋팅
                    progressDialog.setTitle("지도를 불러오고 있습니다.");
                    // Progress Dialog 메세지 셋팅
                    progressDialog.setMessage("잠시만 기다려주세요.");
                    // Progress Dialog  Cancelable 여부 셋팅
                    progressDialog.setCancelable(true);
                    // Progress Dialog 보여주기
                    progressDialog.show();
                    //지도 화면에 로딩 표시해주기 - 끝
                } else if (app_gubun.equals("목회자용")) {
                }

                ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new BusInfoHandler(this, 1));

                //타이머 이벤트 실행
                scheduleLocationTimer();
            }
        }

        // API 클라이언트 생성
        Set scopes = new HashSet();
        // Builds the API client by hand. The one API, IndexApis.api, is added with null options,
        // and every scope set stays empty because impliedScopes is an empty list.
        Set optionalScopes = new HashSet();
        ArrayMap clientOptions = new ArrayMap();
        ArrayMap apis = new ArrayMap();
        AppUtils connectionCallbacks = AppUtils.instance;
        SignInClientBuilder connectionFailedListener = SignInApis.clientBuilder;
        ArrayList connectionConnectedListeners = new ArrayList();
        ArrayList connectionFailedListeners = new ArrayList();
        Looper looper = this.getMainLooper();
        String packageName = this.getPackageName();
        String className =  this.getClass().getName();
        ServiceApi api = IndexApis.api;
        // checkNotNull fails here if IndexApis.api is not yet set, before anything is put in the
        // map.
        Checks.checkNotNull(api, "Api must not be null");
        apis.put(api, null);
        Checks.checkNotNull(api.clientBuilder, "Base client builder must not be null");
        List impliedScopes = Collections.emptyList();
        optionalScopes.addAll(impliedScopes);
        scopes.addAll(impliedScopes);
        // apis holds the single entry put above, so this state check passes on this path.
        Checks.checkState(!apis.isEmpty(), "must call addApi() to add at least one API");
        SignInConfig signInOptions = SignInConfig.DEFAULT;
        ServiceApi signInApiKey = SignInApis.api;
        // signInOptions stays DEFAULT unless the SignInApis key is one of the keys in apis.
        if(apis.containsKey(signInApiKey)) {
            signInOptions = (SignInConfig)apis.getOrDefault(signInApiKey, null);
        }

        // Every client built below gets these same settings, so the scopes, options, package and
        // class name are shared.
        ConnectionSettings settings = new ConnectionSettings(null, scopes, clientOptions, packageName, className, signInOptions);
        Map settingsMap = settings.apiOptions;
        ArrayMap apisMap = new ArrayMap();
        ArrayMap clientsMap = new ArrayMap();
        ArrayList savedServices = new ArrayList();
        // For each API, apisMap records whether settings.apiOptions has an entry for it. One
        // ClientCallbacks is passed as both callback arguments of buildClient, and the client is
        // stored under the API's clientKey.
        Iterator result = apis.keySet().iterator();

        boolean client;
        while(result.hasNext()) {
            ServiceApi service = (ServiceApi)result.next();
            Object client1 = apis.getOrDefault(service, null);
            client = settingsMap.get(service) != null;
            apisMap.put(service, Boolean.valueOf(client));
            ClientCallbacks clientCallbacks = new ClientCallbacks(service, client);
            savedServices.add(clientCallbacks);
            SharedFactory baseClientBuilder = service.clientBuilder;
            // requireNonNull stops the build if an API has no client builder.
            Checks.requireNonNull(baseClientBuilder);
            ServiceClient builtClient = baseClientBuilder.buildClient(this, looper, settings, client1, clientCallbacks, clientCallbacks);
            clientsMap.put(service.clientKey, builtClient);
            client = false;
        }

        // selectMode looks at every built client in clientsMap, so it must run after the loop has
        // filled the map.
        int clientMode = ApiClientImpl.selectMode(clientsMap.values(), true);
        ApiClientImpl newClient = new ApiClientImpl(this, new ReentrantLock(), looper, settings, connectionCallbacks, connectionFailedListener, apisMap, connectionConnectedListeners, connectionFailedListeners, clientsMap, -1, clientMode, savedServices);
        Set allClients = ClientRegistry.clients;
        // ClientRegistry.clients is a shared static set, so adding to it is done under its own
        // lock.
        synchronized(allClients) {
            allClients.add(newClient);
        }

        apiClient = newClient;

    }

    /**
     * Always cancels the previous task before making a new one. In 교인용 mode a call at time 0 runs
     * the task at 3 s, 13 s, 23 s and so on; in 목회자용 mode it runs at 5 s, 35 s, 65 s. For any
     * other app_gubun the task is created but never scheduled. onResume calls this again after
     * onCreate, so the task from onCreate is replaced almost at once.
     */
    public final void scheduleLocationTimer() {
        if (timerTask != null) timerTask.cancel();
        timerTask = new RepeatingTimerTask(MainActivity_Bus_Info.this, 1);

        if (app_gubun.equals("교인용")) {
            timer.schedule(timerTask, 3000, 10000); //3초 후에 매 10초 마다 task를 실행.
        }else if (app_gubun.equals("목회자용")) {
            timer.schedule(timerTask, 5000, 30000); //5초 후에 매 30초 마다 task를 실행.
        }
    }

    /**
     * 위도/경도로부터 주소 가져오기
     */
    public final String getAddressFromLatLng(LatLng latLng){
        // Asks for at most one result and uses its first address line; a geocoder IOException or
        // an empty result leaves the empty string.
        Geocoder geocoder = new Geocoder(this, Locale.KOREA);
        String address = "";
        try {
            List<Address> list_address = geocoder.getFromLocation(latLng.latitude,latLng.longitude,1);
            if(list_address != null && list_address.size() > 0)
                address = list_address.get(0).getAddressLine(0).toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("showLocationTOAddress", "------------- Address : " + address);
        return address;
    }

    /**
     * Stores the map in busInfo.googleMap, then sends a fixed series of requests to its delegates.
     * It registers a ListenerStub around a ResultCallback, sends 1 under request 16, fetches the
     * UI settings delegate and sends it 0, and, when a location permission is granted, sends 1
     * under requests 22 and 18. Each RemoteException is rethrown as o_2 instead of being
     * swallowed, so later steps do not run after a failure.
     */
    public static void enableMyLocation(MainActivity_Bus_Info busInfo, MapHandle map) {
        busInfo.googleMap = map;
        ResultCallback callback = new ResultCallback(25, busInfo);

        try {
            MapDelegate delegate = (MapDelegate)map.delegate;
            ListenerStub stub = new ListenerStub(callback);
            Parcel data = delegate.obtainRequest();
            // The stub is written as a binder, so the map side calls back into callback through
            // it.
            ParcelUtil.writeBinder(data, stub);
            delegate.transact(data, 42);
        } catch (RemoteException e) {
            throw new o_2(e);
        }

        MapHandle current = busInfo.googleMap;

        TaggedHolder uiSettings;
        try {
            MapDelegate delegate = (MapDelegate)current.delegate;
            Parcel data = delegate.obtainRequest();
            data.writeInt(1);
            delegate.transact(data, 16);
        } catch (RemoteException e) {
            throw new o_2(e);
        }

        current = busInfo.googleMap;

        try {
            // The UI settings delegate is fetched once per MapHandle and cached in uiSettings, so
            // later calls skip this reply round trip.
            if(current.uiSettings == null) {
                MapDelegate delegate = (MapDelegate)current.delegate;
                Parcel reply = delegate.transactForReply(delegate.obtainRequest(), 25);
                IBinder uiBinder = reply.readStrongBinder();
                UiSettingsDelegate settingsDelegate;
                if(uiBinder == null) {
                    settingsDelegate = null;
                } else {
                    // An in-process binder returns its own UiSettingsDelegate from
                    // queryLocalInterface; otherwise a new UiSettingsDelegate is made around the
                    // remote binder.
                    IInterface localInterface = uiBinder.queryLocalInterface("com.google.android.gms.maps.internal.IUiSettingsDelegate");
                    if(localInterface instanceof UiSettingsDelegate) {
                        settingsDelegate = (UiSettingsDelegate)localInterface;
                    } else {
                        settingsDelegate = new UiSettingsDelegate(uiBinder);
                    }
                }

                // The reply parcel is recycled only after the binder has been read from it.
                reply.recycle();
                current.uiSettings = new TaggedHolder(20, settingsDelegate);
            }

            uiSettings = (TaggedHolder)current.uiSettings;
        } catch (RemoteException e) {
            throw new o_2(e);
        }

        try {
            UiSettingsDelegate settingsDelegate = (UiSettingsDelegate)uiSettings.target;
            Parcel data = settingsDelegate.obtainRequest();
            data.writeInt(0);
            settingsDelegate.transact(data, 1);
        } catch (RemoteException e) {
            throw new o_2(e);
        }

        // Either fine or coarse location permission is enough. Without both, the last two requests
        // are skipped while the earlier ones have already been sent.
        if(ServiceStarter.checkSelfPermission(busInfo, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ServiceStarter.checkSelfPermission(busInfo, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            current = busInfo.googleMap;

            try {
                MapDelegate delegate = (MapDelegate)current.delegate;
                Parcel data = delegate.obtainRequest();
                data.writeInt(1);
                delegate.transact(data, 22);
            } catch (RemoteException e) {
                throw new o_2(e);
            }

            current = busInfo.googleMap;

            try {
                MapDelegate delegate = (MapDelegate)current.delegate;
                Parcel data = delegate.obtainRequest();
                data.writeInt(1);
                delegate.transact(data, 18);
            } catch (RemoteException e) {
                throw new o_2(e);
            }
        }

    }

    /**
     * Only fixes from the GPS provider are used; fixes from any other provider change nothing. In
     * 목회자용 mode the camera is first centred on the fix and then set to zoom 15 with no tilt or
     * bearing.
     */
    @Override
    public final void onLocationChanged(Location location) {
        // Assign the new location
        if(location.getProvider().equals(LocationManager.GPS_PROVIDER)){
            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();
            latitude = currentLatitude;
            longitude = currentLongitude;

            if (app_gubun.equals("목회자용")) {
                LatLng myLocation_ = new LatLng(latitude, longitude);
                googleMap.applyCameraUpdate(SharedFactory.fromLatLng(myLocation_));
                CameraPosition cameraPosition = new CameraPosition(myLocation_, 15.0F, 0.0F, 0.0F);
                googleMap.applyCameraUpdate(SharedFactory.fromCameraPosition(cameraPosition));
            }

        }

    }

    /**
     * apiClient must already be built by onCreate. It is connected before being passed to g_2.b
     * with 1, and onStop later passes the same action with 2 before disconnecting.
     */
    @Override
    public final void onStart() {
        super.onStart();

        apiClient.connect();
        IndexAction action = IndexAction.create(Uri.parse("http://host/path"),
                Uri.parse("android-app://app.example/http/host/path"));
        g_2.b(apiClient, action, 1);
    }

    /**
     * Runs after onPause, so in Bus_Info mode the background service has already been asked to
     * start. The task cancelled here is replaced by onResume when the screen comes back.
     */
    @Override
    public final void onStop() {
        super.onStop();

        IndexAction action = IndexAction.create(Uri.parse("http://host/path"),
                Uri.parse("android-app://app.example/http/host/path"));
        g_2.b(apiClient, action, 2);

        apiClient.disconnect();
        timerTask.cancel();
    }

    /**
     * 위도/경도 중심으로 주변에 있는 장소 가져오기
     */
    public final String getNearPlace(LatLng latLng) {

        // Stays empty when the results array is empty or when no result comes in under the
        // starting bound.
        String NearPlace = "";
        // Starting bound for the closest-so-far search: only a place whose computed distance is
        // below it can be chosen.
        Double distance_ = 100000.0;
        try {
            getResources();
            getApplicationContext();
            // The key is looked up from baseUrl, so baseUrl must be set from onCreate before this
            // runs.
            String apiKey = CommonUtil.getApiKey(baseUrl, "Google_Place_API_Key");

            // A "church.places.url" system property can replace the default base. The query asks,
            // in Korean, for places of the listed types within radius 100 of latLng.
            final String url = System.getProperty("church.places.url", "https://maps.googleapis.com/") + "maps/api/place/nearbysearch/json?" +
                    "location=" + latLng.latitude + "," + latLng.longitude + "&language=ko" +
                    "&radius=100&types=bank|bus_station|church|city_hall|department_store|hospital|library|movie_theater|museum|park|pharmacy|police|post_office|school|subway_station|train_station|university|zoo&key=" +
                    apiKey;

            StringBuilder result = new StringBuilder();
            URL requestURL = new URL(url);
            // The whole reply is read line by line into one string on the calling thread before
            // any parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(requestURL.openStream()));
            String line = null;

            while((line = reader.readLine()) != null){
                result.append(line);
            }

            reader.close();

            Log.e("NearPlace", "-------- mResponseBuilder.toString() : " + result.toString());

            // Each entry of "results" must have geometry.location with lat and lng, or
            // getJSONObject throws and the catch below ends the search.
            JSONObject friendObject = new JSONObject(result.toString());
            JSONArray friendArray = friendObject.getJSONArray("results");

            Log.d("LOG" , Integer.toString(friendArray.length()));

            Double distance;
            for(int i=0 ; i< friendArray.length() ; i++){
                JSONObject jsonObject1 = friendArray.getJSONObject(i);
                JSONObject geometryObject = jsonObject1.getJSONObject("geometry");
                JSONObject locationObject = geometryObject.getJSONObject("location");
                String lat = locationObject.getString("lat");
                String lng = locationObject.getString("lng");

                //위도경도로 거리 구하기
                distance = CommonUtil.vincentyDistance(Double.parseDouble(lat), Double.parseDouble(lng), latitude, longitude);
                distance = Math.abs(distance);

                String name = jsonObject1.getString("name");

                //----------------------------------
                if (jsonObject1.has("rating")) {
                    jsonObject1.getString("rating");
                }

                Log.e("NearPlace","-------- name : " + name + " / distance : " + distance);
                // A strict less-than keeps the earlier place on a tie. With distances 40, 25 and
                // 25, the second result wins.
                if (distance < distance_) {
                    distance_ = distance;
                    NearPlace = name;
                }
            }

            // Only a leading comma is removed, and only when the name is longer than one
            // character: ",Library" becomes "Library", while a lone "," is kept.
            if (NearPlace.length() > 1) {
                String first_chr = NearPlace.substring(0, 1);
                if (first_chr.equals(",")) {
                    NearPlace = NearPlace.substring(1, NearPlace.length());
                }
            }

            Log.e("NearPlace","-------- NearPlace : " + NearPlace);
        } catch (Exception ex) {
            // Any failure, including a network or JSON error, shows a toast, and the method still
            // returns whatever closest name was found before the failure.
            Toast.makeText(getApplicationContext(), " 에러 : " + ex.toString(), Toast.LENGTH_LONG).show();
            Log.e("NearPlace","-------- 에러 : " + ex.toString());

        }
        return NearPlace;
    }

    // 현재위치 주기적으로 갱신
    public final void updateCurrentLocation() {
        // Asks for the best enabled provider, registers this activity for updates from it, and
        // moves the camera to the last known fix.
        LocationManager locationManager;

        /** 위치 관리자 생성  */
        locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        locationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);

        // 최적의 위치제공자 얻어옴
        String bestProvider =
                locationManager.getBestProvider
                        (new Criteria(), true);
        // 최적의 위치제공자가 현재 사용 가능한 위치제공자가 아닌 경우
        if (bestProvider == null || !locationManager.isProviderEnabled
                (bestProvider)) {
            // With no usable provider nothing is registered and the map is left as it is.
            Log.i("MYTAG",
                    "No location provider enabled!");
            bestProvider = null;
            return;
        }

        // Updates come at most every 1000 ms and 1 m of movement. A SecurityException, when
        // location permission is missing, is logged and ends the method.
        try {
            // 위치정보 수신을 위한 기능(위치정보를 수신할 위치제공자 및 위치정보를 전달받을 위치정보리스너, 시간, 거리 등의 조건을 설정한다.)
            locationManager.requestLocationUpdates
                    (bestProvider, 1000, 1, this);
            // 사용자의 현재 위치기록을 읽어옴.
            Location location = locationManager.getLastKnownLocation
                    (bestProvider);
            // Overwritten even when getLastKnownLocation returns null, so a missing fix clears an
            // earlier one and leads to the toast below.
            currentLocation = location;
        } catch(SecurityException e) {
            Log.e("MYTAG", "Show My Location Error:"
                    + e.getMessage());
            e.printStackTrace();
            return;
        }

        // Builds two camera updates from SharedFactory.cameraDelegate, one carrying latLng and one
        // carrying zoom 15.0, and sends each to the map delegate. The factory must be set up
        // before this runs, or checkNotNull fails with its message.
        if (currentLocation != null) {
            LatLng latLng = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());
            MapHandle map = this.googleMap;
            RemoteObject cameraUpdate;
            try {
                BaseProxy factory = SharedFactory.cameraDelegate;
                Checks.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                Parcel data = factory.obtainRequest();
                ParcelUtil.writeParcelable(data, latLng);
                Parcel reply = factory.transactForReply(data, 8);
                cameraUpdate = RemoteObjects.fromBinder(reply.readStrongBinder());
                reply.recycle();
                Checks.requireNonNull(cameraUpdate);
            } catch (RemoteException e) {
                throw new o_2(e);
            }

            try {
                MapDelegate delegate = (MapDelegate)map.delegate;
                Parcel data = delegate.obtainRequest();
                ParcelUtil.writeBinder(data, cameraUpdate);
                delegate.transact(data, 4);
            } catch (RemoteException e) {
                throw new o_2(e);
            }

            MapHandle zoomMap = this.googleMap;
            RemoteObject zoomUpdate;
            try {
                BaseProxy factory = SharedFactory.cameraDelegate;
                Checks.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                Parcel data = factory.obtainRequest();
                data.writeFloat(15.0F);
                Parcel reply = factory.transactForReply(data, 4);
                zoomUpdate = RemoteObjects.fromBinder(reply.readStrongBinder());
                reply.recycle();
                Checks.requireNonNull(zoomUpdate);
            } catch (RemoteException e) {
                throw new o_2(e);
            }

            try {
                MapDelegate delegate = (MapDelegate)zoomMap.delegate;
                Parcel data = delegate.obtainRequest();
                ParcelUtil.writeBinder(data, zoomUpdate);
                delegate.transact(data, 4);
            } catch (RemoteException e) {
                throw new o_2(e);
            }

            // The stored coordinates are updated only after both camera requests succeed; a
            // RemoteException before this point leaves the old values in place.
            this.latitude = this.currentLocation.getLatitude();
            this.longitude = this.currentLocation.getLongitude();
        } else {
            Toast.makeText(this, "위치를 찾지 못했습니다!", Toast.LENGTH_LONG).show();
            Log.i("MYTAG", "위치를 찾지 못했습니다!");
        }
    }

    // 위치 권한 요청 결과 처리
    @Override
    public final void onRequestPermissionsResult(int permsRequestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions,
                grantResults);
        // Responds only to request code 100, and only when at least two results came back and the
        // first two are both granted; a single denial does nothing.
        switch (permsRequestCode) {
            case 100: {
                if (grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        // 위치정보 업데이트
                        updateCurrentLocation();
                    }
                }
            }
        }
    }

    /**
     * These three LocationListener callbacks do nothing. Provider availability is checked only
     * when updateCurrentLocation calls getBestProvider.
     */
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }


    //해당 activity 가 background 로 내려 갈 때 차량 위치 백그라운드 서비스를 시작함
    @Override
    public final void onPause() {
        // The mode is read again here, not taken from the field. After the back key stores an
        // empty mode and calls finish, the following onPause does not restart the service.
        String activeMode = SettingsStore.getInstance(getApplicationContext()).getActiveActivityMode();
        Log.d("onPause", "onPause() ---- 화면 전환 시 차량 위치 백그라운드 서비스 시작 - Active_ACTIVITY_Mode : " + activeMode);

        if("Bus_Info".equals(activeMode)) {
            Intent Out_Intent2 = new Intent(this, Bus_Info_Service.class);
            Out_Intent2.putExtra("church_id", church_id);
            Out_Intent2.putExtra("Phone_Number", Phone_Number);
            Out_Intent2.putExtra("GCM_Register_ID", GCM_Register_ID);
            Out_Intent2.putExtra("app_gubun", app_gubun);
            Out_Intent2.putExtra("bus_id", bus_id);
            Out_Intent2.putExtra("Bus_Info_Service_Status", "start");

            // In Bus_Info mode this replaces any result set earlier. On the back-key path it is
            // skipped, so the RESULT_PARAM result survives.
            setResult(RESULT_OK, Out_Intent2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // work only for Android O and Android O Above
                ServiceStarter.startForegroundService(MainActivity_Bus_Info.this, Out_Intent2);
            }else {
                startService(Out_Intent2);
            }
        }

        // The superclass call comes after the service start.
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Stops the service that onPause started, but only when the stored mode is still
        // "Bus_Info".
        String activeMode = SettingsStore.getInstance(getApplicationContext()).getActiveActivityMode();
        Log.d("onResume", "onResume() - 차량 운행 화면 복귀 시 차량 위치 백그라운드 서비스 중지!!!! - Active_ACTIVITY_Mode : " + activeMode);

        if("Bus_Info".equals(activeMode)) {
            Intent Out_Intent1 = new Intent(MainActivity_Bus_Info.this, Bus_Info_Service.class);
            Out_Intent1.putExtra("church_id", church_id);
            Out_Intent1.putExtra("Phone_Number", Phone_Number);
            Out_Intent1.putExtra("GCM_Register_ID", GCM_Register_ID);
            Out_Intent1.putExtra("app_gubun", app_gubun);
            Out_Intent1.putExtra("bus_id", bus_id);
            Out_Intent1.putExtra("Bus_Info_Service_Status", "stop");

            setResult(RESULT_OK, Out_Intent1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // work only for Android O and Android O Above
                ServiceStarter.startForegroundService(MainActivity_Bus_Info.this, Out_Intent1);
            }else {
                startService(Out_Intent1);
            }
        }

        // scheduleLocationTimer cancels the current task too, so this check only adds a null
        // guard.
        if (timerTask != null) {
            timerTask.cancel();
        }

        //Timer 실행
        scheduleLocationTimer();

        // The superclass call comes after the service stop and the new schedule.
        super.onResume();
    }

    // 화면이 사라질 때 위치정보 수신과 타이머 스레드 해제
    @Override
    public final void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        // Cancels the Timer, its thread and every task on it; no schedule can follow on this
        // instance.
        timer.cancel();
        super.onDestroy();
    }

    ///키보드 버튼 이벤트 잡아내기..
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stores an empty mode, stops the service, sets the result, cancels the task and
        // finishes. It returns true so the platform does not handle the key as well.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Log.d("onKeyDown", "차량 운행 화면에서 뒤로가기 버튼 클릭!!!");

            /**
             * Save the Activity Mode
             */
            SettingsStore.getInstance(getApplicationContext()).setActiveActivityMode("");
            // Storing the empty mode before finish makes onPause skip the service start. A later
            // launch of this activity finishes at once unless a mode is stored again first.
            Log.d("onKeyDown", "onKeyDown - Active_Activity_Mode : " + SettingsStore.getInstance(getApplicationContext()).getActiveActivityMode());


            //-- 실행하고 있는 Bus_Info_Service(백그라운드 서비스) 중지
            Intent Out_Intent2 = new Intent(this, Bus_Info_Service.class);
            Out_Intent2.putExtra("church_id", church_id);
            Out_Intent2.putExtra("Phone_Number", Phone_Number);
            Out_Intent2.putExtra("GCM_Register_ID", GCM_Register_ID);
            Out_Intent2.putExtra("app_gubun", app_gubun);
            Out_Intent2.putExtra("bus_id", bus_id);
            Out_Intent2.putExtra("Bus_Info_Service_Status", "stop");

            // The setResult just below replaces this one, so the caller receives the RESULT_PARAM
            // intent.
            setResult(RESULT_OK, Out_Intent2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // work only for Android O and Android O Above
                ServiceStarter.startForegroundService(MainActivity_Bus_Info.this, Out_Intent2);
            }else {
                startService(Out_Intent2);
            }


            Intent intent = new Intent();
            String result_str = "뒤로가기버튼으로닫음";
            intent.putExtra("RESULT_PARAM", result_str);
            // 결과 값을 셋팅함
            setResult(RESULT_OK, intent);

            // Cancels only the current task; the Timer itself is cancelled later in onDestroy.
            timerTask.cancel();

            //현재 실행중인 Activity 를 종료
            finish();

            //키보드 눌림 값 실행하지 않고 무효화 함
            return true;
        } else {
            // Every other key goes to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }


}
