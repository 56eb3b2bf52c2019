/*
 * Routes clicks by kind, and the owner's type must match that kind or the cast throws
 * ClassCastException. Kind 1 hides the popup of a CallingService. Any other kind treats the owner
 * as a MainActivity_Bus_Select and refuses an empty bus choice with a toast. For a chosen bus, it
 * stores the church, app type, bus id and the Bus_Info mode in SettingsStore. It then starts
 * MainActivity_Bus_Info for a result, passing the same values plus the activity's phone number and
 * registration id as extras.
 */
package listener;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import net.drabetia.CallingService;
import net.drabetia.MainActivity_Bus_Info;
import net.drabetia.MainActivity_Bus_Select;

import app.alarm.SettingsStore;

/**
 * Kind 1: CallingService's close button hides the popup. Kind 2: MainActivity_Bus_Select's 확인
 * button opens the map of the chosen bus.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ActivityClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                ((CallingService) owner).hidePopup();
                break;
            // Every kind other than 1 lands here, so for those kinds the owner must be a
            // MainActivity_Bus_Select.
            default:
                MainActivity_Bus_Select activity = (MainActivity_Bus_Select) owner;
                // busId must be non-null because equals is called on it. An empty id means no bus
                // was chosen, and then nothing is stored and no screen starts.
                if (activity.busId.equals("")) {
                    Toast.makeText(activity, "교회차량을 선택해주세요.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Saved so MainActivity.checkBusInfoService can reopen this bus later.
                SettingsStore settings = SettingsStore.getInstance(activity.getApplicationContext());
                settings.putString("church_id", activity.churchId);
                settings.putString("app_gubun", activity.appGubun);
                settings.putString("bus_id", activity.busId);
                settings.setActiveActivityMode("Bus_Info");
                Log.d("Bus_Info_Open", "Bus_Info_Open - bus_id : " + activity.busId);

                Intent intent = new Intent(activity, MainActivity_Bus_Info.class);
                intent.putExtra("parameter_church_id", activity.churchId);
                intent.putExtra("parameter_app_gubun", activity.appGubun);
                intent.putExtra("parameter_bus_id", activity.busId);
                intent.putExtra("parameter_Phone_Number", activity.phoneNumber);
                intent.putExtra("parameter_GCM_Register_ID", activity.gcmRegisterId);
                // Started for a result, so the selecting activity stays below the bus screen and
                // gets its answer under request code 5158.
                activity.startActivityForResult(intent, 5158);
                break;
        }
    }
}
