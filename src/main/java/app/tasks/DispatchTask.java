package app.tasks;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import b1.c1_2;
import b1.d1_2;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.measurement.b0_2;
import com.google.android.gms.internal.measurement.f0_2;
import com.google.android.gms.internal.measurement.f2_2;
import com.google.android.gms.internal.measurement.g2_2;
import com.google.android.gms.internal.measurement.j2_2;
import com.google.android.gms.internal.measurement.k0_2;
import com.google.android.gms.internal.measurement.k2_2;
import com.google.android.gms.internal.measurement.u0_2;
import com.google.android.gms.internal.measurement.y_2;
import com.google.android.gms.internal.measurement.z_2;

import j.w_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import l2.j_2;

import net.drabetia.MainActivity_Bus_Select;
import net.drabetia.mobile.R;

import v1.b6;
import v1.c4_2;
import v1.d3_2;
import v1.h5;
import v1.k3_2;
import v1.k5;
import v1.k_2;
import v1.l3_2;
import v1.m3_2;
import v1.p_2;
import v1.q_2;
import v1.r3_2;
import v1.r4;
import v1.s2_2;
import v1.v3_2;
import v1.v5;
import v1.w3_2;
import v1.x2_2;
import v1.x5;
import v1.y2_2;
import v1.z2;
import v1.z5;

// Runs one of several small tasks, chosen by taskId.
public final class DispatchTask implements Runnable {
    /**
     * What payload, extra and owner hold depends on taskId. Each case casts them to its own types,
     * so a value of the wrong type fails with ClassCastException.
     */
    public final int taskId;
    public final Object payload;
    public final Object extra;
    public final Object owner;

    /**
     * Owner-first argument order. The payload-first constructor below takes the same kinds of
     * values in a different order.
     */
    public DispatchTask(Object owner, Object payload, Object extra, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Sets up task 18, the image load. Extra is the file name and payload is the image view found
     * when the task is built.
     */
    public DispatchTask(MainActivity_Bus_Select activity, String fileName) {
        this.taskId = 18;
        this.owner = activity;
        this.extra = fileName;
        this.payload = activity.findViewById(R.id.img차량);
    }

    // The trailing int only tells this payload-first constructor apart from the owner-first one.
    public DispatchTask(Object payload, Object extra, Object owner, int taskId, int ignored) {
        this.taskId = taskId;
        this.payload = payload;
        this.extra = extra;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                l2.a_2 request = (l2.a_2) this.payload;
                Typeface typeface = (Typeface) this.extra;
                androidx.activity.result.f_2 callback = (androidx.activity.result.f_2) request.c;
                if (callback != null) {
                    callback.c(typeface);
                }
                return;
            }
            case 1:
                ((CallbackDispatcher) this.payload).a(this.extra);
                return;
            case 2: {
                // Any exception from the callable is dropped, and null is passed on as the result.
                Object data = null;
                try {
                    data = ((Callable) this.payload).call();
                } catch (Exception e) {
                }
                ((Handler) this.owner).post(new DispatchTask(this, this.extra, data, 1));
                return;
            }
            case 3: {
                c1_2 task = (c1_2) this.owner;
                // getClass() throws NullPointerException when owner is null; nothing else happens
                // here.
                task.getClass();
                return;
            }
            case 4: {
                d1_2 host = (d1_2) this.owner;
                LifecycleCallback lifecycleCallback = (LifecycleCallback) this.payload;
                // The callback is brought up to the host's current stage. With S = 3, d gets the
                // saved bundle, then g and e run, but h does not. With S <= 0 nothing is called. A
                // missing T gives d a null bundle.
                int state = host.S;
                if (state > 0) {
                    Bundle savedState = host.T;
                    Bundle callbackState = savedState != null ? savedState.getBundle((String) this.extra) : null;
                    lifecycleCallback.d(callbackState);
                }
                if (host.S >= 2) {
                    lifecycleCallback.g();
                }
                if (host.S >= 3) {
                    lifecycleCallback.e();
                }
                if (host.S >= 4) {
                    lifecycleCallback.h();
                }
                return;
            }
            case 5: {
                l3_2 referrerRequest = (l3_2) this.owner;
                m3_2 referrerClient = referrerRequest.c;
                final b0_2 referrerService = (b0_2) this.payload;
                w3_2 measurement = referrerClient.a;
                v3_2 worker = measurement.k;
                w3_2.k(worker);
                worker.n();
                Bundle request = new Bundle();
                request.putString("package_name", referrerRequest.b);
                try {
                    z_2 binder = (z_2) referrerService;
                    Parcel data = binder.u();
                    y_2.c(data, request);
                    Parcel reply = binder.x(data, 1);
                    Bundle response = (Bundle) y_2.a(reply, Bundle.CREATOR);
                    reply.recycle();
                    // A null reply is only logged; every path still ends in the exception below.
                    if (response == null) {
                        z2 logger = measurement.j;
                        w3_2.k(logger);
                        logger.g.a("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    z2 logger = measurement.j;
                    w3_2.k(logger);
                    logger.g.b(e.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }
                v3_2 worker2 = measurement.k;
                w3_2.k(worker2);
                worker2.n();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 6: {
                c4_2 proxy = (c4_2) this.payload;
                Bundle params = (Bundle) this.owner;
                String appId = (String) this.extra;
                k_2 store = proxy.a.d;
                v5.H(store);
                store.n();
                store.o();
                w3_2 measurement = (w3_2) store.b;
                a2.a_2.l(appId);
                a2.a_2.l("dep");
                TextUtils.isEmpty("");
                p_2 defaultParams;
                // Null or empty params still save an empty parameter set rather than skipping the
                // write.
                if (params != null && !params.isEmpty()) {
                    // Entries are removed from this copy, so the caller's bundle keeps its keys.
                    Bundle filtered = new Bundle(params);
                    Iterator<String> it = filtered.keySet().iterator();
                    while (it.hasNext()) {
                        String paramName = it.next();
                        // Entries with a null name are logged and dropped. So are entries whose
                        // value utils.r turns into null. The rest go to utils.E with the converted
                        // value.
                        if (paramName == null) {
                            z2 logger = measurement.j;
                            w3_2.k(logger);
                            logger.g.a("Param name can't be null");
                            it.remove();
                        } else {
                            z5 utils = measurement.m;
                            w3_2.i(utils);
                            Object value = utils.r(filtered.get(paramName), paramName);
                            if (value == null) {
                                z2 logger = measurement.j;
                                w3_2.k(logger);
                                String displayName = measurement.n.e(paramName);
                                logger.j.b(displayName, "Param value can't be null");
                                it.remove();
                            } else {
                                z5 utils2 = measurement.m;
                                w3_2.i(utils2);
                                utils2.E(filtered, paramName, value);
                            }
                        }
                    }
                    defaultParams = new p_2(filtered);
                } else {
                    defaultParams = new p_2(new Bundle());
                }
                d3_2 converter = store.c.h;
                v5.H(converter);
                f2_2 builder = g2_2.p();
                if (builder.k) {
                    builder.f();
                    builder.k = false;
                }
                g2_2.B(0L, (g2_2) builder.j);
                // Each remaining key becomes one param entry in the serialized data.
                for (String key : defaultParams.i.keySet()) {
                    j2_2 param = k2_2.p();
                    param.h(key);
                    Object value = defaultParams.i.get(key);
                    a2.a_2.o(value);
                    converter.M(param, value);
                    builder.i(param);
                }
                byte[] data = ((g2_2) builder.d()).b();
                z2 logger = measurement.j;
                w3_2.k(logger);
                String displayAppId = measurement.n.d(appId);
                Integer length = data.length;
                logger.o.c(displayAppId, length, "Saving default event parameters, appId, data size");
                ContentValues contentValues = new ContentValues();
                contentValues.put("app_id", appId);
                contentValues.put("parameters", data);
                try {
                    // CONFLICT_REPLACE deletes any row clashing on a unique or primary key before
                    // inserting, so a later save can overwrite an earlier one. A result of -1
                    // means the insert failed without throwing.
                    long insertWithOnConflict = store.G().insertWithOnConflict("default_event_params", null, contentValues, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
                    if (insertWithOnConflict == -1) {
                        z2 errorLogger = measurement.j;
                        w3_2.k(errorLogger);
                        errorLogger.g.b(z2.w(appId), "Failed to insert default event parameters (got -1). appId");
                    }
                } catch (SQLiteException e) {
                    z2 errorLogger = measurement.j;
                    w3_2.k(errorLogger);
                    y2_2 appIdArg = z2.w(appId);
                    errorLogger.g.c(appIdArg, e, "Error storing default event parameters. appId");
                }
                return;
            }
            case 7: {
                c4_2 proxy = (c4_2) this.owner;
                proxy.a.d();
                v1.c_2 property = (v1.c_2) this.payload;
                if (property.k.f() == null) {
                    proxy.a.n(property, (b6) this.extra);
                } else {
                    proxy.a.q(property, (b6) this.extra);
                }
                return;
            }
            case 8: {
                c4_2 proxy = (c4_2) this.owner;
                q_2 event = (q_2) this.payload;
                proxy.getClass();
                // A _cmp event whose _cis param names either referrer source is renamed _cmpx
                // before anything else. Params and the other fields are kept.
                if ("_cmp".equals(event.i)) {
                    p_2 eventParams = event.j;
                    if (eventParams != null && eventParams.i.size() != 0) {
                        String source = eventParams.i.getString("_cis");
                        if ("referrer broadcast".equals(source) || "referrer API".equals(source)) {
                            z2 logger = proxy.a.f();
                            String description = event.toString();
                            logger.m.b(description, "Event has been filtered ");
                            event = new q_2("_cmpx", event.j, event.k, event.l);
                        }
                    }
                }
                String eventName = event.i;
                b6 appInfo = (b6) this.extra;
                v5 engine = proxy.a;
                r3_2 config = engine.b;
                d3_2 converter = engine.h;
                v5.H(config);
                // Without a config for this app id, or with no evaluator loaded, the event is
                // forwarded unchanged at the end.
                if (config.z(appInfo.i)) {
                    x2_2 verbose = engine.f().o;
                    String configKey = appInfo.i;
                    verbose.b(configKey, "EES config found for");
                    r3_2 config2 = engine.b;
                    v5.H(config2);
                    f0_2 evaluator = null;
                    // An empty key never loads an evaluator.
                    if (!TextUtils.isEmpty(configKey)) {
                        evaluator = (f0_2) config2.k.b(configKey);
                    }
                    if (evaluator != null) {
                        d.c_2 state;
                        // Left by break when the evaluator accepted the event.
                        applied: {
                            try {
                                state = evaluator.c;
                                v5.H(converter);
                                HashMap map = d3_2.L(event.j.f(), true);
                                // The evaluator may see a mapped name; a null mapping keeps the
                                // original. The forwarded event keeps its own name unless replaced
                                // below.
                                String mapped = g1.b_2.v(eventName, i1.a_2.t, i1.a_2.r_3);
                                String name = mapped == null ? eventName : mapped;
                                if (evaluator.b(new com.google.android.gms.internal.measurement.b_2(name, event.l, map))) {
                                    break applied;
                                }
                            } catch (u0_2 e) {
                                engine.f().g.c(appInfo.j, eventName, "EES error. appId, eventName");
                            }
                            // Reached on rejection or on u0_2; the event goes on exactly as it
                            // came in.
                            engine.f().o.b(eventName, "EES was not applied to event");
                            v5 target = proxy.a;
                            target.d();
                            target.i(event, appInfo);
                            return;
                        }
                        d.c_2 current = evaluator.c;
                        // When d_3 differs from c on the evaluator state, the event is replaced by
                        // the one rebuilt from d_3.
                        if (!((com.google.android.gms.internal.measurement.b_2) current.d_3)
                                .equals((com.google.android.gms.internal.measurement.b_2) current.c)) {
                            engine.f().o.b(eventName, "EES edited event");
                            v5.H(converter);
                            event = d3_2.F((com.google.android.gms.internal.measurement.b_2) state.d_3);
                        }
                        // The main event is forwarded before the created events. Those follow in
                        // list order with the same app info.
                        v5 target = proxy.a;
                        target.d();
                        target.i(event, appInfo);
                        if (!((List) evaluator.c.e_3).isEmpty()) {
                            for (com.google.android.gms.internal.measurement.b_2 created : (List<com.google.android.gms.internal.measurement.b_2>) state.e_3) {
                                z2 logger = engine.f();
                                String createdName = created.a;
                                logger.o.b(createdName, "EES logging created event");
                                v5.H(converter);
                                q_2 createdEvent = d3_2.F(created);
                                v5 createdTarget = proxy.a;
                                createdTarget.d();
                                createdTarget.i(createdEvent, appInfo);
                            }
                        }
                        return;
                    }
                    engine.f().o.b(configKey, "EES not loaded for");
                }
                v5 target = proxy.a;
                target.d();
                target.i(event, appInfo);
                return;
            }
            case 9: {
                c4_2 proxy = (c4_2) this.owner;
                proxy.a.d();
                proxy.a.j((q_2) this.payload, (String) this.extra);
                return;
            }
            case 10: {
                c4_2 proxy = (c4_2) this.owner;
                proxy.a.d();
                x5 attribute = (x5) this.payload;
                if (attribute.f() == null) {
                    proxy.a.o(attribute, (b6) this.extra);
                } else {
                    proxy.a.s(attribute, (b6) this.extra);
                }
                return;
            }
            case 11: {
                AtomicReference reference = (AtomicReference) this.payload;
                synchronized (reference) {
                    // The waiting thread is always woken, whatever the outcome.
                    try {
                        h5 client = (h5) this.owner;
                        k3_2 prefs = ((w3_2) client.b).i;
                        w3_2.i(prefs);
                        if (prefs.t().f(v1.g_2.ANALYTICS_STORAGE)) {
                            s2_2 service = client.e;
                            // With no service, the reference keeps its earlier value, and the
                            // waiter is still notified.
                            if (service == null) {
                                z2 logger = ((w3_2) client.b).j;
                                w3_2.k(logger);
                                logger.g.a("Failed to get app instance id");
                            } else {
                                a2.a_2.o((b6) this.extra);
                                reference.set(service.o((b6) this.extra));
                                String appInstanceId = (String) reference.get();
                                if (appInstanceId != null) {
                                    r4 identity = ((w3_2) client.b).q;
                                    w3_2.j(identity);
                                    identity.h.set(appInstanceId);
                                    k3_2 storedPrefs = ((w3_2) client.b).i;
                                    w3_2.i(storedPrefs);
                                    storedPrefs.g.h(appInstanceId);
                                }
                                client.y();
                            }
                        } else {
                            z2 logger = ((w3_2) client.b).j;
                            w3_2.k(logger);
                            logger.l.a("Analytics storage consent denied; will not get app instance id");
                            r4 identity = ((w3_2) client.b).q;
                            w3_2.j(identity);
                            identity.h.set(null);
                            k3_2 storedPrefs = ((w3_2) client.b).i;
                            w3_2.i(storedPrefs);
                            storedPrefs.g.h(null);
                            // Denied consent clears the stored id in memory and in prefs, and
                            // hands the waiter null.
                            reference.set(null);
                        }
                    } catch (RemoteException e) {
                        z2 logger = ((w3_2) ((h5) this.owner).b).j;
                        w3_2.k(logger);
                        logger.g.b(e, "Failed to get app instance id");
                    } finally {
                        reference.notify();
                    }
                }
                return;
            }
            case 12: {
                Object appInfo = this.payload;
                Object listener = this.extra;
                h5 client = (h5) this.owner;
                // This id stays null unless the service returns one. The finally block gives it to
                // the listener on every path, including denied consent and RemoteException.
                String appInstanceId = null;
                try {
                    k3_2 prefs = ((w3_2) client.b).i;
                    w3_2.i(prefs);
                    if (!prefs.t().f(v1.g_2.ANALYTICS_STORAGE)) {
                        z2 logger = ((w3_2) client.b).j;
                        w3_2.k(logger);
                        logger.l.a("Analytics storage consent denied; will not get app instance id");
                        r4 identity = ((w3_2) client.b).q;
                        w3_2.j(identity);
                        identity.h.set(null);
                        k3_2 storedPrefs = ((w3_2) client.b).i;
                        w3_2.i(storedPrefs);
                        storedPrefs.g.h(null);
                    } else {
                        s2_2 service = client.e;
                        if (service == null) {
                            z2 logger = ((w3_2) client.b).j;
                            w3_2.k(logger);
                            logger.g.a("Failed to get app instance id");
                        } else {
                            a2.a_2.o((b6) appInfo);
                            appInstanceId = service.o((b6) appInfo);
                            if (appInstanceId != null) {
                                r4 identity = ((w3_2) client.b).q;
                                w3_2.j(identity);
                                identity.h.set(appInstanceId);
                                k3_2 storedPrefs = ((w3_2) client.b).i;
                                w3_2.i(storedPrefs);
                                storedPrefs.g.h(appInstanceId);
                            }
                            client.y();
                        }
                    }
                } catch (RemoteException e) {
                    z2 logger = ((w3_2) client.b).j;
                    w3_2.k(logger);
                    logger.g.b(e, "Failed to get app instance id");
                } finally {
                    z5 utils = ((w3_2) client.b).m;
                    w3_2.i(utils);
                    utils.L(appInstanceId, (k0_2) listener);
                }
                return;
            }
            case 13: {
                Object appInfo = this.payload;
                h5 client = (h5) this.owner;
                s2_2 service = client.e;
                // With no service the parameters are only logged as not sent; nothing is retried.
                if (service == null) {
                    z2 logger = ((w3_2) client.b).j;
                    w3_2.k(logger);
                    logger.g.a("Failed to send default event parameters to service");
                } else {
                    try {
                        // The service call may throw RemoteException without declaring it.
                        if (false) {
                            throw (RemoteException) null;
                        }
                        a2.a_2.o((b6) appInfo);
                        service.k((Bundle) this.extra, (b6) appInfo);
                    } catch (RemoteException e) {
                        z2 logger = ((w3_2) client.b).j;
                        w3_2.k(logger);
                        logger.g.b(e, "Failed to send default event parameters to service");
                    }
                }
                return;
            }
            case 14: {
                l2.a_2 jobHelper = (l2.a_2) this.payload;
                z2 logger = (z2) this.extra;
                JobParameters jobParameters = (JobParameters) this.owner;
                jobHelper.getClass();
                logger.o.a("AppMeasurementJobService processed last upload request.");
                ((k5) (Context) jobHelper.c).c(jobParameters);
                return;
            }
            case 15: {
                w_2 rpc = (w_2) this.payload;
                Bundle bundle = (Bundle) this.extra;
                z1.i_2 completion = (z1.i_2) this.owner;
                j_2 messenger = (j_2) rpc.d;
                // The completion is settled with the reply or with the IOException. Other
                // exceptions propagate and leave it unsettled.
                try {
                    completion.a(messenger.a(bundle));
                    return;
                } catch (IOException e) {
                    completion.a.f(e);
                    return;
                }
            }
            case 16: {
                r2.h_2 handler = (r2.h_2) this.payload;
                Intent intent = (Intent) this.extra;
                z1.i_2 completion = (z1.i_2) this.owner;
                // The completion gets null even if the handler throws; that exception still
                // propagates from run.
                try {
                    handler.a(intent);
                } finally {
                    completion.a(null);
                }
                return;
            }
            case 17:
                ((ImageView) this.payload).setImageBitmap((Bitmap) this.extra);
                Log.d("imageLoad", "--------- 사진 로딩 성공!!!");
                return;
            // Task 18 from the activity constructor, and any unknown id, load the image.
            default:
                loadImage();
                return;
        }
    }

    /**
     * Builds the image URL from extra, downloads and decodes the image, rotates it by its EXIF
     * orientation, and posts task 17 to show it. Any exception is only logged and no task is
     * posted, so the view keeps its current image.
     */
    private void loadImage() {
        try {
            String fileName;
            if (!TextUtils.isEmpty((String) this.extra)) {
                fileName = (String) this.extra;
            } else {
                fileName = "";
            }
            int rotation = 0;
            MainActivity_Bus_Select activity = (MainActivity_Bus_Select) this.owner;
            URL url;
            if (!TextUtils.isEmpty(fileName)) {
                // Split at the last '/'. The directory part and the file name are encoded
                // separately, and only the name has '+' turned into %20. For example, "a b/c
                // d.jpg" gives "a+b%2F" + "c%20d.jpg". A name without '/' is encoded whole as the
                // name part.
                String encode = URLEncoder.encode(fileName.substring(0, fileName.lastIndexOf("/") + 1), "UTF-8");
                String encode2 = URLEncoder.encode(fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()), "UTF-8");
                // The m_v3.0/ segment is stripped from baseUrl before the datafiles path is added.
                url = new URL(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/Bus_List/" + activity.churchId + "/standard/" + (encode + encode2.replace("+", "%20")));
                Log.d("imageLoad", "--------- 사진있음 : " + fileName + " / " + url);
            } else {
                // An empty or null extra loads the placeholder image from the Bus_List folder
                // instead.
                String placeholder = URLEncoder.encode(new String("사진등록.gif".getBytes("UTF-8")));
                url = new URL(activity.baseUrl.replace("m_v3.0/", "") + "datafiles/Bus_List/" + placeholder);
                Log.d("imageLoad", "--------- 사진없음 : 사진등록.gif / " + placeholder);
            }
            InputStream openStream = url.openStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap decoded = BitmapFactory.decodeStream(openStream, null, options);
            e0.g_2 exif;
            if (Build.VERSION.SDK_INT >= 24) {
                exif = new e0.g_2(openStream);
            } else {
                exif = new e0.g_2(url.getPath());
            }
            e0.c_2 orientationAttribute = exif.c("Orientation");
            // EXIF orientation 6, 3 and 8 map to 90, 180 and 270 degrees. A missing or unparsable
            // tag counts as 1, and every other value leaves the image unrotated.
            int orientation;
            if (orientationAttribute != null) {
                try {
                    orientation = orientationAttribute.f(exif.g);
                } catch (NumberFormatException e) {
                    orientation = 1;
                }
            } else {
                orientation = 1;
            }
            if (orientation == 6) {
                rotation = 90;
            } else if (orientation == 3) {
                rotation = 180;
            } else if (orientation == 8) {
                rotation = 270;
            }
            Bitmap rotated = MainActivity_Bus_Select.rotateBitmap(decoded, rotation);
            Bitmap scaled = Bitmap.createScaledBitmap(rotated, rotated.getWidth(), rotated.getHeight(), true);
            ImageView imageView = (ImageView) activity.findViewById(R.id.img차량);
            Log.d("imageLoad", "--------- 파일사이즈 : " + scaled.getWidth() + " x " + scaled.getHeight());
            // The payload-first constructor makes this task 17, with the view as payload and the
            // bitmap as extra.
            activity.handler.post(new DispatchTask(this, imageView, scaled, 17));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("imageLoad", "--------- imageLoad 에러 : " + e.toString());
        }
    }
}
