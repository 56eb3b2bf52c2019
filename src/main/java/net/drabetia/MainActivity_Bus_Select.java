/*
 * Lets the user pick a church vehicle from a list fetched from a web service. onCreate reads the
 * church, app and contact extras, then starts a background thread. That thread fills four parallel
 * lists from the JSON reply and posts the spinner setup back to the main thread through handler.
 * The spinner and button listeners receive this activity and can read its public lists and fields.
 * The back key tells Bus_Info_Service to stop, passing the same extras, and closes the screen;
 * onActivityResult shows an alert when the returned result reports that the vehicle is not
 * running.
 */
package net.drabetia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.b_2;
import androidx.fragment.app.FragmentActivity;

import listener.ActivityClickListener;

import java.util.ArrayList;

import net.drabetia.mobile.R;

import compat.ServiceStarter;

import org.json.JSONArray;
import org.json.JSONObject;

import app.alarm.BusSpinnerSelectionListener;
import app.alarm.CommonUtil;
import app.alarm.StringSpinnerAdapter;

public class MainActivity_Bus_Select extends FragmentActivity {
    /**
     * Rotates the bitmap about its centre with filtering. For a 100x60 bitmap and an angle of 90,
     * the pivot is (50, 30) and the result is 60x100. The input is returned unchanged when the
     * angle is 0, when the bitmap is null, or when memory runs out. When a new bitmap is produced,
     * the input is recycled, so callers must use only the returned bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateAngle) {
        if (rotateAngle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateAngle, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
        try {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance when nothing changes; recycling it then
            // would destroy the returned result.
            if (bitmap == transformed) {
                return transformed;
            }
            bitmap.recycle();
            return transformed;
        } catch (OutOfMemoryError ex) {
            Log.d("Bitmap rotate", "Bitmap rotate - 메모리 부족 : " + ex.toString());
            return bitmap;
        }
    }

    /**
     * Four parallel lists indexed by spinner position. Index 0 is the placeholder entry with empty
     * id, photo and description, so JSON element i sits at index i + 1.
     */
    public ArrayList<String> busDescriptions;
    public ArrayList<String> busIds;
    public ArrayList<String> busLabels;
    public ArrayList<String> photoFileNames;
    /**
     * Copied from mainActivity when the fetch thread starts.
     */
    public String baseUrl = "";
    public String churchId = "";
    public String appGubun = "";
    /**
     * Starts empty; this class only reads it, when forwarding it to the service on back press.
     */
    public String busId = "";
    public String phoneNumber = "";
    public String gcmRegisterId = "";

    /**
     * Used here only to read its baseUrl field.
     */
    public final MainActivity mainActivity = new MainActivity();

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    public final Handler handler = new Handler();

    public final ActivityClickListener buttonClickListener = new ActivityClickListener(2, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_activity_bus_select);

        // Replaces the thread policy so no StrictMode violations are reported on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Lets the screen appear over the lock screen, turns the display on and keeps it on while
        // this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.d("MainActivity_Bus_Select", "MainActivity_Bus_Select 시작!!!");

        TextView txt교회차량위치_설명 = findViewById(R.id.txt교회차량위치_설명);
        txt교회차량위치_설명.setText(
                "교회차량위치는?" + System.getProperty("line.separator") +
                        System.getProperty("line.separator") +
                        "교회에 갈 때 교회차량을 이용하는 경우, 교회차량이 어디쯤 오고 있는지 실시간으로 확인할 수 있는 기능입니다." + System.getProperty("line.separator") +
                        "교회차량이 여러 대인 경우 위에서 교회차량을 선택하면 차량 정보, 운행 코스, 운전자 등의 정보를 확인할 수 있습니다." + System.getProperty("line.separator") + System.getProperty("line.separator") +
                        "교회에서 차량정보를 등록하지 않았거나, 선택한 차량이 최근 10분 이내에 운행 기록이 없으면 현재 위치를 확인할 수 없습니다."
        );

        Intent intent = getIntent();

        // Missing extras come back as null. The back-key handler calls toString on phoneNumber and
        // gcmRegisterId, so those two must be present.
        churchId = intent.getStringExtra("parameter_church_id");
        appGubun = intent.getStringExtra("parameter_app_gubun");
        phoneNumber = intent.getStringExtra("parameter_Phone_Number");
        gcmRegisterId = intent.getStringExtra("parameter_GCM_Register_ID");

        // 차량목록은 UI 스레드가 아닌 새 스레드에서 불러오고, 화면 갱신은 handler 로 넘김
        new Thread(() -> {
        try {
            baseUrl = mainActivity.baseUrl;
            JSONObject jsonObject;

            // The lists are recreated on every fetch. The UI reads them only inside the runnable
            // posted after the loop completes.
            busLabels = new ArrayList<>();
            busIds = new ArrayList<>();
            photoFileNames = new ArrayList<>();
            busDescriptions = new ArrayList<>();

            // The "m_v3.0/" segment of the base URL is swapped for "m/", so "…/m_v3.0/" becomes
            // "…/m/WebService/…", and the church id is appended as the query value.
            JSONArray jsonArray_Request = CommonUtil.connectArray(baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량목록가져오기?request_church_id=" + churchId);
            // With no reply, the lists stay empty and the spinner is never given an adapter; only
            // a toast and a log entry result.
            if (jsonArray_Request == null) {
                handler.post(() -> Toast.makeText(getApplicationContext(), "차량목록가져오기 불러오기 실패 " + "", Toast.LENGTH_LONG).show());
                Log.d("MainActivity_Bus_Select", "차량목록가져오기 불러오기 실패 : " + baseUrl.replace("m_v3.0/", "m/") + "WebService/WebService.asmx/WebService_차량목록가져오기?request_church_id=" + churchId);
            } else {
                // The placeholder row keeps index 0 free, so a real vehicle is never selected by
                // default.
                busLabels.add("-- 선택 --");
                busIds.add("");
                photoFileNames.add("");
                busDescriptions.add("");

                // Every object must carry all the read keys. getString throws on a missing key,
                // which jumps to the catch block and leaves the spinner unset.
                for (int i = 0; i < jsonArray_Request.length(); i++) {
                    jsonObject = jsonArray_Request.getJSONObject(i);
                    // The label is the vehicle name followed by its number in brackets, for
                    // example "name(number)".
                    busLabels.add(jsonObject.getString("차량명") + "(" + jsonObject.getString("차량번호") + ")");
                    busIds.add(jsonObject.getString("bus_id"));
                    photoFileNames.add(jsonObject.getString("사진파일명"));
                    busDescriptions.add(
                            "차량명 : " + jsonObject.getString("차량명") + " (" + jsonObject.getString("차량번호") + ")" + System.getProperty("line.separator") +
                                    "운행코스 : " + jsonObject.getString("운행코스") + System.getProperty("line.separator") +
                                    "운전자 : " + jsonObject.getString("believer_name") + " (" + jsonObject.getString("handphone") + ")"
                    );

                    Log.d("MainActivity_Bus_Select", "차량목록가져오기 : " + jsonObject.getString("bus_id") + " / " + jsonObject.getString("차량명") + "(" + jsonObject.getString("차량번호") + ")");
                }

                // Views may only be touched on the main thread, so the title and spinner are set
                // up inside the posted runnable.
                handler.post(() -> {
                TextView textView = findViewById(R.id.Bus_Select_Spinner_Title);
                textView.setText(R.string.Bus_Select_Spinner_Title);

                final String[] labels = busLabels.toArray(new String[busLabels.size()]);

                Spinner spinner = findViewById(R.id.spinner);
                spinner.setAdapter(new StringSpinnerAdapter(this, labels));
                // The listener receives this activity and the spinner, so it can look up the
                // parallel lists by the selected position.
                spinner.setOnItemSelectedListener(new BusSpinnerSelectionListener(this, spinner));
                });
            }
        } catch (Exception ex) {
            // Any failure, including a JSON error, ends up here; the toast is posted because this
            // code runs off the UI thread.
            handler.post(() -> Toast.makeText(getApplicationContext(), "차량목록가져오기 에러 : " + ex.toString(), Toast.LENGTH_LONG).show());
            Log.d("MainActivity_Bus_Select", "차량목록가져오기 에러 : " + ex.toString());
            b_2.h(new StringBuilder("차량목록가져오기 에러 : ").append(baseUrl.replace("m_v3.0/", "m/")).append("WebService/WebService.asmx/WebService_차량목록가져오기?request_church_id="), churchId, "MainActivity_Bus_Select");
        }
        }).start();

        Button button = findViewById(R.id.btn확인);
        button.setOnClickListener(buttonClickListener);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key with true prevents the default handling from also running after
        // the stop request is sent and the activity finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d("onKeyDown", "차량 선택 화면에서 뒤로가기 버튼 클릭!!!");

            Intent intent = new Intent(this, Bus_Info_Service.class);
            intent.putExtra("church_id", churchId);
            intent.putExtra("Phone_Number", phoneNumber.toString());
            intent.putExtra("GCM_Register_ID", gcmRegisterId.toString());
            intent.putExtra("app_gubun", appGubun);
            intent.putExtra("bus_id", busId);
            // The "stop" status is what distinguishes this request to Bus_Info_Service.
            intent.putExtra("Bus_Info_Service_Status", "stop");
            // From Android O onward, starting a background service is restricted, so
            // ServiceStarter's foreground variant is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ServiceStarter.startForegroundService(getApplicationContext(), intent);
            } else {
                startService(intent);
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ### startActivityForResult 후 부르는 함수 ###
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 5158 with RESULT_OK is handled. data must then be non-null and carry
        // RESULT_PARAM, because equals is called on its value.
        if ((requestCode == 5158) && (resultCode == RESULT_OK)) {
            String result처리 = data.getStringExtra("RESULT_PARAM");
            // Any other result value is ignored silently.
            if (result처리.equals("차량운행중아님")) {
                CommonUtil.showAlert(this, "선택한 차량는 운행 중이 아닙니다." + System.getProperty("line.separator") + "배터리 절약을 위해 화면을 닫습니다.");
            }
        }
    }
}
