/*
 * Reacts to a bus being picked in the activity's spinner. The placeholder row clears the chosen
 * bus id, the picture and the info text. Any other row reads three lists on the activity at the
 * row's index: it sets busId, starts a DispatchTask thread with the photo file name and shows the
 * description. It then passes a summary of the choice to b_2.h.
 */
package app.alarm;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.b_2;
import app.tasks.DispatchTask;
import net.drabetia.MainActivity_Bus_Select;
import net.drabetia.mobile.R;

public final class BusSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	public final MainActivity_Bus_Select activity;
	public final Spinner spinner;

	public BusSpinnerSelectionListener(MainActivity_Bus_Select activity, Spinner spinner) {
		this.activity = activity;
		this.spinner = spinner;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		TextView txt교회차량정보 = (TextView) activity.findViewById(R.id.txt교회차량정보);
		// Either test alone is enough to clear. This branch leaves the location explanation text
		// alone; that text is cleared only when a real bus is chosen.
		if (spinner.getSelectedItem().equals("-- 선택 --") || position == 0) {
			// An empty busId is how the activity is told that no bus is selected.
			activity.busId = "";
			((ImageView) activity.findViewById(R.id.img차량)).setImageBitmap(null);
			txt교회차량정보.setText("");
		} else {

			((TextView) activity.findViewById(R.id.txt교회차량위치_설명)).setText("");
			// position indexes busIds, photoFileNames and busDescriptions directly, so each list
			// needs an entry at every spinner position, slot 0 included.
			activity.busId = String.valueOf(activity.busIds.get(position));
			// A new thread is started on every real selection, so quick reselection starts several
			// of them.
			new Thread(new DispatchTask(activity, String.valueOf(activity.photoFileNames.get(position)))).start();
			txt교회차량정보.setText(String.valueOf(activity.busDescriptions.get(position)));

			b_2.h(new StringBuilder("선택된 값 : ").append(spinner.getSelectedItem()).append(" / ").append(position)
					.append(" / bus_id : ").append(activity.busId).append(" / "),
					(String) activity.photoFileNames.get(position), "MainActivity_Bus_Select");
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
