/*
 * Drives the church-bus screens end to end under Robolectric: MainActivity and its JsBridge start
 * MainActivity_Bus_Select, whose spinner and confirm button start MainActivity_Bus_Info, which
 * either shows the position saved for a bus or saves the device's own, and hands that saving to
 * Bus_Info_Service while the screen is away. setUp resets the SettingsStore singleton and the one
 * place the shadowed geocoder knows, and the tests talk to the ServerRule's server. Timer tasks
 * are cancelled and then run by hand, with the main looper idled after each, so every pass happens
 * exactly when a test asks. Helpers read back started intents, bus markers and info-window lines
 * for the assertions.
 */
package net.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.alarm.JsBridge;
import app.alarm.SettingsStore;
import mapcore.MapHandle;
import net.drabetia.mobile.R;

/**
 * The church bus (issue 10): choosing a bus, following it on the map (교인용), sharing the driver's
 * position (목회자용) from the screen and from Bus_Info_Service, the address map, leaving and coming back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChurchBusTest.Addresses.class)
public class ChurchBusTest {
    /**
     * The rule's server keeps its data as JSON; tests read saved positions from its "positions"
     * object, keyed by bus id, and one test stops it to make the bus list fail.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    /** About 28 m from 시청역, and within 100 m of 서울특별시청 (listed first) and 서울광장 too. */
    private static final double LAT = 37.5659, LNG = 126.9771;
    private static final String ADDRESS = "서울특별시 중구 세종대로 110";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Dropping the singleton makes getInstance build a new store in this test instead of
        // reusing the object a previous test changed.
        SettingsStore.instance = null;
        // With both permissions granted, the screens and the service can request updates and read
        // the last known location.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // place is static and shared by every shadowed Geocoder, so each test starts from the same
        // single known place.
        Addresses.place = new Address(Locale.KOREA);
        Addresses.place.setAddressLine(0, ADDRESS);
        Addresses.place.setLatitude(LAT);
        Addresses.place.setLongitude(LNG);
        // A spinner choice reaches its listener once, on layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the real spinner selection from reaching test classes run
        // later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void bridgeOpensBusChoiceAndTheChosenBusMap() throws Exception {
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge hands its first argument on as the close flag, then the church and gubun.
        new JsBridge(main).Bus_Info("0", "1001", "교인용");
        // Runs what the bridge left on the main looper before the started activities are read.
        idle();
        // nextForResult also asserts request code 5157 for the bus choice screen.
        Intent selectIntent = nextForResult(main, MainActivity_Bus_Select.class, 5157);
        assertEquals("1001", selectIntent.getStringExtra("parameter_church_id"));
        assertEquals("교인용", selectIntent.getStringExtra("parameter_app_gubun"));
        // With "0" as the close flag, the main screen is expected to stay open under the choice
        // screen.
        assertFalse(main.isFinishing());

        MainActivity_Bus_Select select = Robolectric.buildActivity(MainActivity_Bus_Select.class, selectIntent).setup().get();
        Spinner spinner = select.findViewById(R.id.spinner);
        // The list is filled from another thread, so the test polls until the adapter has entries.
        await(() -> spinner.getCount() > 0);
        // Three entries: the "-- 선택 --" prompt at position 0 and the two buses.
        assertEquals(3, spinner.getCount());
        assertEquals("-- 선택 --", spinner.getItemAtPosition(0));
        assertEquals("2호차(34나5678)", spinner.getItemAtPosition(2));

        // Bus 101's photo is stored 24x12 with EXIF orientation 6: it shows turned, 12x24.
        choose(spinner, 1);
        // With null as the previous photo, any bitmap shown ends the wait.
        Bitmap photo = awaitPhoto(select, null);
        assertEquals(12, photo.getWidth());
        assertEquals(24, photo.getHeight());
        String info = text(select, R.id.txt교회차량정보);
        // The info text names the bus and plate, then the driver with a phone number.
        assertTrue(info, info.startsWith("차량명 : 1호차 (12가3456)") && info.contains("운전자 : 박운전 (01034567890)"));
        // Bus 102 has no photo: the 16x16 placeholder. The first entry clears both.
        choose(spinner, 2);
        // Passing the first photo as previous makes the wait end only when a different bitmap is
        // shown.
        assertEquals(16, awaitPhoto(select, photo).getWidth());
        choose(spinner, 0);
        assertEquals("", text(select, R.id.txt교회차량정보));
        // The prompt entry leaves a BitmapDrawable whose bitmap is null, so the cast succeeds and
        // getBitmap returns null.
        assertNull(((BitmapDrawable) ((ImageView) select.findViewById(R.id.img차량)).getDrawable()).getBitmap());

        choose(spinner, 1);
        // Confirming with bus 101 chosen starts the map with request code 5158.
        select.findViewById(R.id.btn확인).performClick();
        Intent mapIntent = nextForResult(select, MainActivity_Bus_Info.class, 5158);
        assertEquals("1001", mapIntent.getStringExtra("parameter_church_id"));
        assertEquals("교인용", mapIntent.getStringExtra("parameter_app_gubun"));
        assertEquals("101", mapIntent.getStringExtra("parameter_bus_id"));
        // The registration id comes from MainActivity's own gcmRegisterId field, not from an extra
        // given to the choice screen.
        assertEquals(main.gcmRegisterId, mapIntent.getStringExtra("parameter_GCM_Register_ID"));
        // Choosing a bus records the Bus_Info mode and bus_id 101 in the settings store.
        assertEquals("Bus_Info", SettingsStore.getInstance(app).getActiveActivityMode());
        assertEquals("101", SettingsStore.getInstance(app).getString("bus_id"));

        // The map answers that the bus is not running: the alert says so.
        shadowOf(select).receiveResult(mapIntent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PARAM", "차량운행중아님"));
        // Only the start of the message is checked.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("선택한 차량는 운행 중이 아닙니다."));
    }

    @Test
    public void busPhotoTurnsByItsExifBelowSdk24Too() {
        MainActivity_Bus_Select select = Robolectric.buildActivity(MainActivity_Bus_Select.class, selectIntent()).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // Setting SDK_INT to 23 through reflection sends the photo through the below-24 path; the
        // finally puts the real level back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            choose(select.findViewById(R.id.spinner), 1);
            // A width of 12 from the 24x12 photo shows the EXIF turn applied on this path too.
            assertEquals(12, awaitPhoto(select, null).getWidth());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void busChoiceWithoutBusBackOrList() throws Exception {
        MainActivity_Bus_Select select = Robolectric.buildActivity(MainActivity_Bus_Select.class, selectIntent()).setup().get();
        // Confirming while the prompt entry is chosen gives the toast and starts nothing.
        select.findViewById(R.id.btn확인).performClick();
        assertEquals("교회차량을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivityForResult());

        // The screen consumes the back key: it returns true, sends a stop for church 1001 to
        // Bus_Info_Service, and finishes.
        assertTrue(select.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent stop = lastBusService();
        assertEquals("stop", stop.getStringExtra("Bus_Info_Service_Status"));
        assertEquals("1001", stop.getStringExtra("church_id"));
        assertTrue(select.isFinishing());

        // With the server stopped, a new choice screen's list request fails and reports it in a
        // toast.
        server.server.stop();
        Robolectric.buildActivity(MainActivity_Bus_Select.class, selectIntent()).setup();
        // The toast comes from the list thread, so the test waits for it before checking its text.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("차량목록가져오기"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("차량목록가져오기 불러오기 실패"));
    }

    @Test
    public void busChoiceShowsBeforeASlowServerAnswers() throws Exception {
        // Port 0 picks a free loopback port; a backlog of 1 is enough for the single request.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // It takes the request and answers nothing until the test is done (at most 5 s), then closes.
            System.setProperty("church.server.url", "http://127.0.0.1:" + slow.getLocalPort() + "/");
            // The latch holds the accepting thread until the test has checked the screen.
            CountDownLatch done = new CountDownLatch(1);
            new Thread(() -> {
                try (Socket client = slow.accept()) {
                    done.await(5, TimeUnit.SECONDS);
                    slow.close();
                } catch (Exception e) {
                    // the test is over
                }
            }).start();
            Robolectric.buildActivity(MainActivity_Bus_Select.class, selectIntent()).setup();
            // No toast right after setup shows the screen came up without waiting for the server.
            assertNull(ShadowToast.getLatestToast()); // the screen is up; the list is still on its way
            // Releasing the latch closes the socket, and the unanswered request ends in the
            // failure toast.
            done.countDown();
            await(() -> ShadowToast.getLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("차량목록가져오기 불러오기 실패"));
        }
    }

    @Test
    public void riderFollowsThePositionTheDriverSaved() throws Exception {
        // The driver's screen saves the device position on the server (issue 3's round trip) ...
        MainActivity_Bus_Info driver = busMap("목회자용", "101").get();
        // The driver's fix goes straight to onLocationChanged; the next pass saves it.
        driver.onLocationChanged(fix(LAT, LNG));
        pass(driver);
        // The server keeps the position under the bus id, with the phone number from the intent,
        // plus sign included.
        JSONObject kept = server.server.data.getJSONObject("positions").getJSONObject("101");
        assertEquals(LAT, kept.getDouble("latitude"), 1e-9);
        assertEquals("+447700900123", kept.getString("Phone_Number"));

        // ... and the rider's screen reads it back.
        MainActivity_Bus_Info rider = busMap("교인용", "101").get();
        // The rider screen shows its progress dialog during setup and has dismissed it by the time
        // setup returns.
        assertSame(rider.progressDialog, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(rider.progressDialog).hasBeenDismissed());
        // googleMap.map records markers, camera and the my-location flag for the assertions.
        MapHandle.LocalMap map = rider.googleMap.map;
        assertTrue(map.myLocationEnabled);
        pass(rider);
        // busStops keeps only markers with the bus icon, so any other marker on the map is
        // ignored.
        MapHandle.LocalMarker bus = busStops(map).get(0);
        assertEquals(LAT, bus.position.latitude, 1e-9);
        assertEquals(LNG, bus.position.longitude, 1e-9);
        assertEquals(LAT, map.camera.target.latitude, 1e-9);
        // The camera centres on the bus at zoom 15.
        assertEquals(15.0F, map.camera.zoom, 0F);
        assertTrue(bus.infoWindowShown);
        // The first info-window line is the server's sysdate for the saved position, unlike the
        // driver screen, which shows the device's time.
        assertEquals(kept.getString("sysdate"), line(bus, 0));
        assertEquals("시청역", line(bus, 1));
        assertEquals(ADDRESS, line(bus, 2));

        // The next pass replaces the bus marker.
        pass(rider);
        assertEquals(1, busStops(map).size());
        // One marker after the second pass and not the old object: the previous bus marker was
        // replaced, not moved.
        assertFalse(busStops(map).contains(bus));
    }

    @Test
    public void riderMapClosesAfterFiveEmptyRepliesAndWaitsBehindTheKeyguard() throws Exception {
        // Bus 102 has no saved position, so each rider pass gets an empty reply.
        MainActivity_Bus_Info rider = busMap("교인용", "102").get();
        KeyguardManager keyguard = (KeyguardManager) rider.getSystemService(Context.KEYGUARD_SERVICE);
        // While the keyguard restricts input, a pass leaves retryCount at 0.
        shadowOf(keyguard).setInRestrictedInputMode(true);
        pass(rider);
        assertEquals(0, rider.retryCount);
        shadowOf(keyguard).setInRestrictedInputMode(false);

        // Four empty replies: the toast counts 4 retries, no bus marker is drawn and the screen
        // stays open.
        for (int i = 1; i <= 4; i++) {
            pass(rider);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(다시 불러오기 4회)"));
        assertTrue(busStops(rider.googleMap.map).isEmpty());
        assertFalse(rider.isFinishing());
        // The fifth empty reply closes the screen with "차량운행중아님" and clears the active mode.
        pass(rider);
        assertTrue(rider.isFinishing());
        assertEquals("차량운행중아님", shadowOf(rider).getResultIntent().getStringExtra("RESULT_PARAM"));
        assertEquals("", SettingsStore.getInstance(app).getActiveActivityMode());
    }

    @Test
    public void driverScreenSavesTheDevicePositionAndFollowsTheButton() throws Exception {
        MainActivity_Bus_Info driver = busMap("목회자용", "102").get();
        // Only the rider and address screens show a progress dialog; the driver screen has none.
        assertNull(driver.progressDialog);
        // No fix yet: nothing saved, a toast, and a location request.
        pass(driver);
        assertTrue(ShadowToast.showedToast(" GPS 정보가 정확하지 않습니다.!!!"));
        LocationManager locations = (LocationManager) driver.getSystemService(Context.LOCATION_SERVICE);
        // The pass without a fix registers the screen itself as a location listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(driver));
        JSONObject positions = server.server.data.getJSONObject("positions");
        assertFalse(positions.has("102"));

        // A simulated fix reaches that listener and moves the camera to it at zoom 15 before any
        // pass.
        shadowOf(locations).simulateLocation(fix(LAT, LNG));
        idle();
        MapHandle.LocalMap map = driver.googleMap.map;
        assertEquals(LNG, map.camera.target.longitude, 1e-9);
        assertEquals(15.0F, map.camera.zoom, 0F);
        // Two passes still leave one marker on the map, which shows it is cleared before each
        // marker is drawn.
        pass(driver);
        pass(driver);
        assertEquals(LNG, positions.getJSONObject("102").getDouble("longitude"), 1e-9);
        // The map is cleared on each pass: one marker, its window with the device time.
        assertEquals(1, map.markers.size());
        MapHandle.LocalMarker marker = map.markers.get(0);
        assertEquals(R.drawable.bus_stop_icon_32x60, marker.icon);
        assertTrue(marker.infoWindowShown);
        // The first line is the device's time, so it differs from the sysdate the server stored.
        assertFalse(line(marker, 0).equals(positions.getJSONObject("102").getString("sysdate")));
        assertEquals("시청역", line(marker, 1));
        assertEquals(ADDRESS, line(marker, 2));

        // The my-location button asks for the last fix and moves the camera there.
        shadowOf(locations).setLastKnownLocation(locations.getBestProvider(new Criteria(), true), fix(37.5547, 126.9707));
        // The listener returns false, and the camera and the screen's latitude field both move to
        // 37.5547.
        assertFalse(map.clickMyLocationButton());
        assertEquals(37.5547, map.camera.target.latitude, 1e-9);
        assertEquals(37.5547, driver.latitude, 1e-9);
    }

    @Test
    public void addressMapFromBridge() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // address_map starts the same map screen, this time with request code 5159.
        new JsBridge(main).address_map("0", ADDRESS);
        idle();
        Intent intent = nextForResult(main, MainActivity_Bus_Info.class, 5159);
        // The screen looks ADDRESS up by name through the Addresses shadow, which gives LAT/LNG.
        MainActivity_Bus_Info screen = Robolectric.buildActivity(MainActivity_Bus_Info.class, intent).setup().get();
        assertSame(screen.progressDialog, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(screen.progressDialog).hasBeenDismissed());
        MapHandle.LocalMap map = screen.googleMap.map;
        // One marker at the found place, with the camera there at zoom 15.
        assertEquals(1, map.markers.size());
        assertEquals(LAT, map.markers.get(0).position.latitude, 1e-9);
        assertEquals(LNG, map.camera.target.longitude, 1e-9);
        assertEquals(15.0F, map.camera.zoom, 0F);
    }

    @Test
    public void leavingTheMapHandsTheDriverToTheServiceAndBackClosesIt() throws Exception {
        ActivityController<MainActivity_Bus_Info> controller = busMap("목회자용", "101");
        MainActivity_Bus_Info driver = controller.get();
        // The apiClient is connected once the screen has started.
        assertTrue(driver.apiClient.connected);
        // The mode as a new process reads it from the settings file: equal text, another String.
        SettingsStore.getInstance(app).setActiveActivityMode("");
        SettingsStore.getInstance(app).setActiveActivityMode(new String("Bus_Info"));
        // Pausing while the mode is Bus_Info starts the service as driver for bus 101.
        controller.pause();
        Intent start = lastBusService();
        assertEquals("start", start.getStringExtra("Bus_Info_Service_Status"));
        assertEquals("목회자용", start.getStringExtra("app_gubun"));
        assertEquals("101", start.getStringExtra("bus_id"));
        // Resuming sends the service a stop, so only one of screen and service saves positions at
        // a time.
        controller.resume();
        assertEquals("stop", lastBusService().getStringExtra("Bus_Info_Service_Status"));
        pass(driver); // no fix yet: the screen asks for location updates

        // Back sends a stop, returns RESULT_OK with "뒤로가기버튼으로닫음" and clears the mode.
        assertTrue(driver.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("stop", lastBusService().getStringExtra("Bus_Info_Service_Status"));
        assertEquals(Activity.RESULT_OK, shadowOf(driver).getResultCode());
        assertEquals("뒤로가기버튼으로닫음", shadowOf(driver).getResultIntent().getStringExtra("RESULT_PARAM"));
        assertEquals("", SettingsStore.getInstance(app).getActiveActivityMode());
        assertTrue(driver.isFinishing());
        // With the mode cleared by the back key, pausing again starts no service intent.
        controller.pause().stop();
        assertNull(lastBusService());
        // The App Indexing client ran on its stand-in: connected while started, a view start and end.
        assertFalse(driver.apiClient.connected);
        assertEquals(2, driver.apiClient.indexCalls.size());
        assertTrue(driver.apiClient.indexCalls.get(1).startsWith("end "));
        LocationManager locations = (LocationManager) driver.getSystemService(Context.LOCATION_SERVICE);
        // The location listener stays registered through stop and is removed only on destroy.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(driver));
        controller.destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(driver));
    }

    @Test
    public void busServiceSavesTheDriverPositionInTheBackground() throws Exception {
        // create() alone posts a foreground notification on channel net.drabetia.mobile and
        // registers that channel.
        ServiceController<Bus_Info_Service> controller = Robolectric.buildService(Bus_Info_Service.class, serviceIntent("start")).create();
        Bus_Info_Service service = controller.get();
        assertEquals("net.drabetia.mobile", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertNotNull(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("net.drabetia.mobile"));
        controller.startCommand(0, 1);
        // The timer is cancelled right after start so each run below is one controlled tick.
        service.timerTask.cancel();

        // One tick of the timer each: RepeatingTimerTask posts c_2 16 to the main thread.
        service.timerTask.run();
        // Without a fix the tick saves nothing, shows the toast and registers the service for
        // location updates.
        idle();
        assertEquals(" GPS 정보가 정확하지 않아 저장하지 않습니다.", ShadowToast.getTextOfLatestToast());
        LocationManager locations = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(service));

        // After a fix the next tick saves it for bus 101, with the phone number from the service
        // intent.
        shadowOf(locations).simulateLocation(fix(LAT, LNG));
        service.timerTask.run();
        idle();
        JSONObject kept = server.server.data.getJSONObject("positions").getJSONObject("101");
        assertEquals(LAT, kept.getDouble("latitude"), 1e-9);
        assertEquals("+447700900123", kept.getString("Phone_Number"));

        // A "stop" intent makes the service stop itself.
        controller.withIntent(serviceIntent("stop")).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void busServiceFollowsTheNetworkProviderAndLetsGoWhenDestroyed() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled, so a fix from it must reach the service.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // indoors: no GPS, the network gives the fixes
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ServiceController<Bus_Info_Service> controller = Robolectric.buildService(Bus_Info_Service.class, serviceIntent("start")).create().startCommand(0, 1);
        Bus_Info_Service service = controller.get();
        service.timerTask.cancel();
        service.timerTask.run(); // with no position yet, a tick asks for one
        idle();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        shadowOf(locations).simulateLocation(fix);
        idle();
        // The network fix updates the service's latitude, so the service listened on the network
        // provider.
        assertEquals(LAT, service.latitude, 1e-9);

        // Destroying the service unregisters its location listener.
        controller.destroy();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(service));
    }

    @Test
    public void reopeningTheAppWhileTheBusServiceRunsReturnsToTheMap() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen is set up and then sent to the background before the settings change.
        controller.pause().stop();
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.putString("church_id", "1001");
        settings.putString("app_gubun", "목회자용");
        settings.putString("bus_id", "101");
        // The settings record a driver session for bus 101 in Bus_Info mode.
        settings.setActiveActivityMode("Bus_Info");
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, Bus_Info_Service.class);
        // ActivityManager now reports Bus_Info_Service as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Draining the started services here leaves only those started by the restart for the loop
        // below.
        busServices();

        controller.restart().resume();
        // (The start's own stop request, from WebViewAsyncTask, may come in between: any order.)
        boolean stopped = false;
        // Any stop for bus 101 among the started intents is accepted, whatever its position.
        for (Intent stop : busServices()) {
            stopped |= "stop".equals(stop.getStringExtra("Bus_Info_Service_Status")) && "101".equals(stop.getStringExtra("bus_id"));
        }
        assertTrue(stopped);
        Intent map = nextForResult(controller.get(), MainActivity_Bus_Info.class, 5158);
        assertEquals("1001", map.getStringExtra("parameter_church_id"));
        assertEquals("목회자용", map.getStringExtra("parameter_app_gubun"));
        assertEquals("101", map.getStringExtra("parameter_bus_id"));
        // A second lookup finds no other map start, so the screen opened the map exactly once.
        assertThrows(AssertionError.class, () -> nextForResult(controller.get(), MainActivity_Bus_Info.class, 5158)); // one map
    }

    /**
     * The device's geocoder, knowing one place. (Robolectric's own answers per Geocoder instance,
     * and the app makes a new one per lookup; its name lookup it leaves to the platform service.)
     */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * Set in setUp; static because the app makes a new Geocoder for each lookup.
         */
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Matches within 1e-3 degrees on each axis: a fix at 37.5547 is 0.0112 from 37.5659,
            // so it gets an empty list.
            boolean there = Math.abs(place.getLatitude() - latitude) < 1e-3 && Math.abs(place.getLongitude() - longitude) < 1e-3;
            // maxResults is not used; the answer is at most the one place.
            return there ? Collections.singletonList(place) : Collections.<Address>emptyList();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // The name must equal the place's first address line exactly; any other text gets an
            // empty list.
            return place.getAddressLine(0).equals(name) ? Collections.singletonList(place) : Collections.<Address>emptyList();
        }
    }

    /** The bus map for bus busId of church 1001, its map ready; the test runs the timer's passes. */
    private ActivityController<MainActivity_Bus_Info> busMap(String gubun, String busId) {
        // The mode is set as choosing a bus sets it, since closing the screen clears it.
        SettingsStore.getInstance(app).setActiveActivityMode("Bus_Info");
        Intent intent = new Intent(app, MainActivity_Bus_Info.class)
                .putExtra("parameter_church_id", "1001")
                .putExtra("parameter_app_gubun", gubun)
                .putExtra("parameter_bus_id", busId)
                .putExtra("parameter_Phone_Number", "+447700900123") // a number abroad keeps its plus
                .putExtra("parameter_GCM_Register_ID", "token+1/2");
        // The activity is created, started and resumed with the map set up.
        ActivityController<MainActivity_Bus_Info> controller = Robolectric.buildActivity(MainActivity_Bus_Info.class, intent).setup();
        // Cancelling the timer keeps it from firing on its own; tests call pass for each tick.
        controller.get().timerTask.cancel();
        // Runs what setup left queued on the main looper.
        idle();
        return controller;
    }

    /** One tick of the timer: RepeatingTimerTask posts c_2 18 to the main thread, which runs it. */
    private static void pass(MainActivity_Bus_Info activity) {
        // run only posts the tick; idle runs it on the main thread before the caller asserts.
        activity.timerTask.run();
        idle();
    }

    private Intent selectIntent() {
        // A rider's choice screen for church 1001.
        return new Intent(app, MainActivity_Bus_Select.class).putExtra("parameter_church_id", "1001")
                .putExtra("parameter_app_gubun", "교인용").putExtra("parameter_Phone_Number", "01023456789")
                .putExtra("parameter_GCM_Register_ID", "token");
    }

    private Intent serviceIntent(String status) {
        // A driver's service intent for bus 101 whose status is start or stop.
        return new Intent(app, Bus_Info_Service.class).putExtra("church_id", "1001")
                .putExtra("Phone_Number", "+447700900123").putExtra("GCM_Register_ID", "token+1/2")
                .putExtra("app_gubun", "목회자용").putExtra("bus_id", "101").putExtra("Bus_Info_Service_Status", status);
    }

    /** The Bus_Info_Service intents started since the previous call. */
    private List<Intent> busServices() {
        List<Intent> started = new ArrayList<>();
        // getNextStartedService consumes the queue, so each call sees only intents started since
        // the last; other services are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (Bus_Info_Service.class.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent);
            }
        }
        return started;
    }

    /** The last Bus_Info_Service intent started since the previous call, or null. */
    private Intent lastBusService() {
        List<Intent> started = busServices();
        // The last of them, or null if none was started.
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }

    private static Intent nextForResult(Activity activity, Class<?> target, int requestCode) {
        // Started activities that do not match are consumed and skipped; the first match must
        // carry requestCode, and none at all throws.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null && target.getName().equals(started.intent.getComponent().getClassName())) {
                assertEquals(requestCode, started.requestCode);
                return started.intent;
            }
        }
        throw new AssertionError("no " + target.getSimpleName() + " started");
    }

    private static void choose(Spinner spinner, int position) {
        // The selection reaches the listener on layout, which idle runs.
        spinner.setSelection(position);
        idle();
    }

    /** Waits (at most 5 s) for DispatchTask's thread to show a photo other than previous. */
    private static Bitmap awaitPhoto(Activity activity, Bitmap previous) {
        ImageView view = activity.findViewById(R.id.img차량);
        // Polls through Host.settle(50) for up to 5 s, comparing bitmaps by identity with
        // previous.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Host.settle(50);
            if (view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != previous) {
                return ((BitmapDrawable) view.getDrawable()).getBitmap();
            }
        }
        throw new AssertionError("no photo shown");
    }

    private static List<MapHandle.LocalMarker> busStops(MapHandle.LocalMap map) {
        List<MapHandle.LocalMarker> stops = new ArrayList<>();
        for (MapHandle.LocalMarker marker : map.markers) {
            // Bus markers are told apart by their icon resource id.
            if (marker.icon == R.drawable.bus_stop_icon_32x60) {
                stops.add(marker);
            }
        }
        return stops;
    }

    private static String line(MapHandle.LocalMarker marker, int index) {
        // The info window is a LinearLayout of TextViews: 0 time, 1 place name, 2 address.
        return ((TextView) ((LinearLayout) marker.infoWindow).getChildAt(index)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Location fix(double latitude, double longitude) {
        // A GPS fix stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs the main looper until check holds, for at most 5 s: the bus list comes from a thread. */
    private static void await(BooleanSupplier check) {
        // Stops as soon as check holds; after 5 s it returns without failing, leaving the caller's
        // assertion to fail.
        for (long end = System.currentTimeMillis() + 5000; !check.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Host.settle(20);
        }
    }

    private static void idle() {
        // Runs every task now queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
