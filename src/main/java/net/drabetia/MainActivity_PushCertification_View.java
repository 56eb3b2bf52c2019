/*
 * Shows a non-cancelable alert built from the Title and msg extras, over the push-alarm layout.
 * The dialog's only button is handled by ConfirmButtonListener, which receives this activity. The
 * lifecycle overrides only add log lines.
 */
package net.drabetia;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import net.drabetia.mobile.R;

import dialog.ConfirmButtonListener;

public class MainActivity_PushCertification_View extends FragmentActivity {

    @Override
    public final void finish() {
        // Detaching all decor views before finishing removes the content from the window straight
        // away.
        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
        vg.removeAllViews();

        super.finish();
    }

    /**
     * Filled from the intent; a missing extra is null and appears as the text "null" in the
     * message.
     */
    public String title = "";
    public String message = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the push-alarm layout as the backdrop behind the dialog.
        setContentView(R.layout.activity_main_activity_pushalarm_view);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Log.w("PushCertification_View", "---------------------------------------- onCreate");
        Log.w("PushCertification_View", "---------------------------------------- Title");
        Log.w("PushCertification_View", "---------------------------------------- msg");

        Intent intent = getIntent();

        title = intent.getStringExtra("Title");
        message = intent.getStringExtra("msg");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage(title + System.getProperty("line.separator") +
                        message)
                .setCancelable(false)
                .setPositiveButton("확인", new ConfirmButtonListener(1, this));

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    // 화면이 보이지 않을 때
    @Override
    public final void onStop() {
        super.onStop();

        Log.w("^^", "---------------------------------------- onStop");
    }

    // 화면이 보이기 시작할 때
    @Override
    public final void onStart() {
        super.onStart();

        Log.w("^^", "---------------------------------------- onStart");
    }

    // 화면이 새로 보이기 시작할 때
    @Override
    public final void onRestart() {
        super.onRestart();

        Log.w("^^", "---------------------------------------- onRestart");
    }

    // 화면이 포커스를 잡았을 때
    @Override
    public final void onResume() {
        super.onResume();

        Log.w("^^", "---------------------------------------- onResume");
    }

    // 액티비티가 완전히 사라졌을 때
    @Override
    public final void onDestroy() {
        super.onDestroy();

        Log.w("^^", "---------------------------------------- onDestroy");
    }

    // 화면이 포커스를 잃었을 때
    @Override
    public final void onPause() {
        super.onPause();

        Log.w("^^", "---------------------------------------- onPause");
    }
}
