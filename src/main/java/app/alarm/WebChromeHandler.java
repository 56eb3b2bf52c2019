/*
 * Chrome client whose behaviour is chosen by an integer variant set at construction. Variant 0 is
 * the full handling: window.close finishes the activity, console output goes to the log, popups
 * get a freshly configured WebView, and file inputs open a chooser offering the gallery and every
 * camera app. Its close and file-chooser paths cast owner, so variant 0 needs a WebViewAsyncTask
 * owner. Every variant shows alerts as dialogs, each passing a different code to
 * DialogClickListener, while confirm and beforeunload always fall back to the defaults.
 */
package app.alarm;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.drabetia.MainActivity;
import ui.DialogClickListener;

public final class WebChromeHandler extends WebChromeClient {
    /**
     * Selects the behaviour in each callback. Only 0 has custom handling beyond alerts, and
     * onJsAlert maps 0 to 3 onto listener codes 1 to 4 and any other value to 5.
     */
    public final int variant;
    /**
     * Cast to WebViewAsyncTask in the variant-0 branches; other variants never read it here.
     */
    public final Object owner;
    /**
     * Parent for the alert dialogs; AlertDialog needs a context that can show windows, such as an
     * Activity.
     */
    public final Context context;

    public WebChromeHandler(Object owner, Context context, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onCloseWindow(WebView view) {
        switch (variant) {
            case 0:
                // For variant 0, closing any window finishes the whole activity instead of only
                // removing the popup. This includes a popup, since popups share this client.
                super.onCloseWindow(view);
                WebViewAsyncTask mainHolder = (WebViewAsyncTask) owner;
                mainHolder.activity.finish();
                break;
            default:
                super.onCloseWindow(view);
                break;
        }
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (variant) {
            case 0:
                // Variant 0 logs each console line with its source and line number, then returns
                // true so the default console handling is skipped.
                Log.e("exampleappWebView", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                break;
            default:
                return super.onConsoleMessage(consoleMessage);
        }
        return true;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        switch (variant) {
            case 0:
                // The popup gets a new view: the opener cannot host its own popup
                view = new WebView(view.getContext());
                // A new WebView starts from default settings. JavaScript and DOM storage are
                // turned on so the popup page can run, and cross access from file urls is turned
                // off.
                WebSettings webSettings = view.getSettings();
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setAllowContentAccess(true);
                webSettings.setSupportZoom(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setDefaultTextEncodingName("UTF-8");
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);

                // Hand the view over to the window request
                view.setWebChromeClient(this);
                // message.obj carries the opener's WebViewTransport. Once it holds the new view,
                // sendToTarget lets WebView load the popup into it, and returning true confirms
                // that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
                transport.setWebView(view);
                message.sendToTarget();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String getTime = sdf.format(new Date(System.currentTimeMillis()));
                Log.d("onCreateWindow", " -------------------- onCreateWindow ---------------------- " + getTime);

                return true;
            default:
                return super.onCreateWindow(view, isDialog, isUserGesture, message);
        }
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Every variant shows the same dialog and only the listener code changes. Returning true
        // means the page's alert stays pending until the result handed to the listener is
        // resolved.
        Context context = this.context;
        switch (variant) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Alert");
                builder.setMessage(message);
                DialogClickListener listener = new DialogClickListener(1, this, result);
                builder.setPositiveButton(context.getText(android.R.string.ok), listener);
                // The dialog cannot be cancelled, so the OK button, whose listener holds the
                // result, is the only way to close it.
                builder.setCancelable(false);
                builder.create().show();
                break;
            case 1:
                new AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(2, this, result))
                        .setCancelable(false)
                        .create()
                        .show();
                break;
            case 2:
                new AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(3, this, result))
                        .setCancelable(false)
                        .create()
                        .show();
                break;
            case 3:
                new AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(4, this, result))
                        .setCancelable(false)
                        .create()
                        .show();
                break;
            default:
                new AlertDialog.Builder(context)
                        .setTitle("Alert")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(5, this, result))
                        .setCancelable(false)
                        .create()
                        .show();
        }
        return true;
    }

    @Override
    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Every branch defers to the default, so the variant has no effect here.
        switch (variant) {
            case 0:
                return super.onJsBeforeUnload(view, url, message, result);
            case 4:
                return super.onJsBeforeUnload(view, url, message, result);
            case 3:
                return super.onJsBeforeUnload(view, url, message, result);
            default:
                return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // As with beforeunload, all branches use the default confirm handling.
        switch (variant) {
            case 0:
                return super.onJsConfirm(view, url, message, result);
            case 4:
                return super.onJsConfirm(view, url, message, result);
            case 3:
                return super.onJsConfirm(view, url, message, result);
            default:
                return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        switch (variant) {
            case 0:
                // Variant 0 returns false without calling super, which leaves the prompt to
                // WebView's default handling.
                return false;
            default:
                return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        switch (variant) {
            case 0:
                System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");
                Log.d("onShowFileChooser()", "onShowFileChooser() - isCapture : " + params.isCaptureEnabled());

                WebViewAsyncTask mainHolder = (WebViewAsyncTask) owner;
                MainActivity activity = mainHolder.activity;

                // Double check that we don't have any existing callbacks
                if (activity.mFilePathCallback != null) {
                    // A callback still pending from an earlier chooser is answered with null
                    // before the new one replaces it, because WebView expects each callback to be
                    // answered once.
                    activity.mFilePathCallback.onReceiveValue(null);
                }
                // The activity holds the callback and the expected photo path. The chooser result
                // returns to the activity with request code 1, so answering the callback is left
                // to it.
                activity.mFilePathCallback = callback;
                File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "exampleapp");
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                File file = new File(imageStorageDir + File.separator + "JPEG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                activity.mCameraPhotoPath = "file:" + file.getAbsolutePath();
                Uri cameraPhotoUri = Uri.fromFile(file);

                // One capture intent per installed camera app, offered beside the gallery picker
                List<Intent> cameraIntents = new ArrayList<>();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                PackageManager packageManager = activity.getPackageManager();
                List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                Iterator<ResolveInfo> iterator = listCam.iterator();
                while (iterator.hasNext()) {
                    ResolveInfo res = iterator.next();
                    String packageName = res.activityInfo.packageName;
                    // Each resolved camera activity gets its own explicit copy of the capture
                    // intent, all writing to the same output Uri. Two installed camera apps give
                    // two extra entries beside the gallery.
                    Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);
                    cameraIntents.add(intent);
                }

                // The gallery GET_CONTENT intent is the chooser's main target; the camera intents
                // are added through EXTRA_INITIAL_INTENTS as extra choices.
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                galleryIntent.setType("image/*");
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "사진 업로드 방법 선택");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
                activity.startActivityForResult(chooserIntent, 1);
                // Returning true tells WebView that the callback will be answered later.
                return true;
            default:
                return super.onShowFileChooser(view, callback, params);
        }
    }
}
