package app.alarm;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import listener.TouchListener;
import imaging.ImageLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

import net.drabetia.CallingService;
import net.drabetia.mobile.R;

/**
 * Each item is a HashMap that must hold believer_info, church_id and photo. A missing key throws
 * through toString.
 */
public final class CallPopupAdapter extends BaseAdapter {
    public final CallingService service;
    public final Context context;
    public final ArrayList items;

    public CallPopupAdapter(CallingService callingService, Context context2, ArrayList arrayList) {
        this.service = callingService;
        this.context = context2;
        this.items = arrayList;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Log.d("gridView()", "---------------------- gridView() 진입!!!");
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        // The touch listener is set only when a new view is inflated; text and photo are bound to
        // every view, since the grid hands back a recycled row's view for another position.
        if (view == null) {
            view = inflater.inflate(R.layout.call_popup_item, (ViewGroup) null);
            Log.d("gridView ImageAdapter", "---------------------- position : " + i);
            view.setOnTouchListener(new TouchListener(2, this));
        }
        ((TextView) view.findViewById(R.id.txtbeliever_info)).setText(((HashMap) this.items.get(i)).get("believer_info").toString());
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview_photo);
        String churchId = ((HashMap) this.items.get(i)).get("church_id").toString();
        String photo = ((HashMap) this.items.get(i)).get("photo").toString();
        // One new thread is started for each row shown to load its photo from the photo and
        // church_id values.
        new Thread(new ImageLoadTask(this.service, photo, churchId, imageView, 9)).start();
        return view;
    }
}
