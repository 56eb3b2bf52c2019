/*
 * WebViewClient shared by several screens, in which the int mode chooses both the behaviour and
 * the activity type the host is cast to. Mode 0 expects MainActivity_Advertise_View, 1
 * MainActivity_PushAlarm_View and 2 MainActivity_Video_View. Mode 3, and any other value in link
 * handling, expects MainActivity_Window_Open. Links to tel: open the dialer, http(s) links load in
 * the same WebView, and the fallback mode also sends some links to an external app. Modes 2 and 3
 * turn main-page network errors into an alert dialog whose button listener receives this client.
 */
package app.alarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;
import net.drabetia.MainActivity_Advertise_View;
import net.drabetia.MainActivity_PushAlarm_View;
import net.drabetia.MainActivity_Video_View;
import net.drabetia.MainActivity_Window_Open;

public final class MultiModeWebViewClient extends WebViewClient {

    /**
     * Read on every callback; values other than 0 to 3 take the default branches.
     */
    public final int mode;
    public final FragmentActivity host;

    public MultiModeWebViewClient(FragmentActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * Modes 0 to 2 act here directly. Every other mode defers to super, whose base implementation
     * calls the String overload below with the request's URL, so the fallback link handling lives
     * there.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        boolean loading;
        switch (mode) {
            case 0:
                // A null request or URL skips both checks and returns false.
                if (request != null && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if(url.startsWith("tel:")) {
                        // The host cast is reached only for tel: links, so a host of the wrong
                        // type fails only when such a link is tapped.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        ((MainActivity_Advertise_View) host).startActivity(intent);
                        return true;
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Loading the URL here and returning true cancels the original navigation
                        // and starts it again through loadUrl in the same view.
                        view.loadUrl(url);
                        return true;
                    }
                }
                // Any other scheme returns false, so the WebView tries to load it itself; the
                // String overload instead drops such URLs in these modes.
                loading = false;
                break;
            case 1:
                if (request != null && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if(url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        ((MainActivity_PushAlarm_View) host).startActivity(intent);
                        return true;
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Mode 1 differs from modes 0 and 2 only by this log line and the host
                        // type it casts to.
                        Log.i("PushAlarm2","-------------- view.loadUrl(url) : " + url);
                        view.loadUrl(url);
                        return true;
                    }
                }
                loading = false;
                break;
            case 2:
                if (request != null && request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if(url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        ((MainActivity_Video_View) host).startActivity(intent);
                        return true;
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                }
                loading = false;
                break;
            default:
                // For mode 3 this reaches the default branch of the String overload through the
                // base class.
                loading = super.shouldOverrideUrlLoading(view, request);
                break;
        }
        return loading;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean loading;
        // Called directly by older WebViews, and through super from the request overload for modes
        // outside 0 to 2; url must be non-null.
        switch (mode) {
            case 0:
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    ((MainActivity_Advertise_View) host).startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                // true in modes 0 to 2 whatever the scheme: tel: dials, http(s) reloads in this
                // view, and anything else is dropped with nothing loaded.
                loading = true;
                break;
            case 1:
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    ((MainActivity_PushAlarm_View) host).startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                loading = true;
                break;
            case 2:
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    ((MainActivity_Video_View) host).startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                loading = true;
                break;
            default:
                boolean handled;
                Intent intent;
                // The default branch has three outcomes. tel: and the listed prefixes go to an
                // external intent, other http(s) links load in this view, and the rest are dropped
                // silently; each outcome returns true.
                Log.d("url","-------------- url : " + url);
                // Both intent paths end in startActivity on the host cast to
                // MainActivity_Window_Open, so dialling needs that host type too.
                if (url.startsWith("tel:")) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    handled = true;
                } else if (url.startsWith("http://player.vimeo.com/") ||
                        url.startsWith("https://player.vimeo.com/") ||
                        url.startsWith("http://vimeo.com/") ||
                        url.startsWith("https://vimeo.com/") ||
                        url.endsWith(".mp3") ||
                        url.startsWith("http://www.업체.example/") ||
                        url.startsWith("http://www.vendorsite.example/") ||
                        url.startsWith("http://vendorsite.example/")) {
                    // These links are handed to an external app instead of the WebView
                    Log.d("url","-------------- url 1 : " + url);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    handled = true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    Log.d("url","-------------- url 2 : " + url);
                    view.loadUrl(url);
                    // Reads the host's url field, which requires the host to be
                    // MainActivity_Window_Open.
                    Log.v("window_open_url", "window_open_url 2 : " + ((MainActivity_Window_Open) host).url);
                    return true;
                } else {
                    // A URL with another scheme that matches none of the prefixes, such as
                    // mailto:, is consumed without any action.
                    return true;
                }
                ((MainActivity_Window_Open) host).startActivity(intent);
                // handled is true on both paths that reach here, so this branch always returns
                // true.
                loading = handled;
                break;
        }
        return loading;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Every case, 2, 3 and default alike, only calls super, so the mode changes nothing here.
        switch (mode) {
            case 2:
                super.onPageStarted(view, url, favicon);
                break;
            case 3:
                super.onPageStarted(view, url, favicon);
                break;
            default:
                super.onPageStarted(view, url, favicon);
                break;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // As in onPageStarted, all three branches make the same call to super.
        switch (mode) {
            case 2:
                super.onPageFinished(view, url);
                break;
            case 3:
                super.onPageFinished(view, url);
                break;
            default:
                super.onPageFinished(view, url);
                break;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // Legacy error callback: only modes 2 and 3 add anything after super, and they differ only
        // in host type and listener class.
        switch (mode) {
            case 2:
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("onReceivedError()", "errorCode : " + errorCode);
                // The listed codes are exactly -1 through -15, the WebViewClient ERROR_ constants
                // from ERROR_UNKNOWN to ERROR_TOO_MANY_REQUESTS. For example, -2
                // (ERROR_HOST_LOOKUP) shows the dialog, while -16 or any other code gets only the
                // log line.
                if (errorCode == -11 || errorCode == -1 || errorCode == -2 ||
                        errorCode == -3 || errorCode == -4 || errorCode == -5 ||
                        errorCode == -6 || errorCode == -7 || errorCode == -8 ||
                        errorCode == -9 || errorCode == -10 || errorCode == -12 ||
                        errorCode == -13 || errorCode == -14 || errorCode == -15) {

                    // The builder takes the host as its context, so mode 2 needs a
                    // MainActivity_Video_View host once a qualifying error arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            (MainActivity_Video_View) host);
                    // The listener receives this client and 0; the request-based handler below
                    // passes 1 instead.
                    builder.setPositiveButton("확인",
                            new FinishOnClickListener(this, 0));
                    builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    // Each qualifying error builds and shows its own dialog.
                    builder.show();
                }
                break;
            case 3:
                // Mode 3 mirrors mode 2 with a MainActivity_Window_Open host and
                // WindowFinishOnClickListener.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i("onReceivedError()", "err.getErrorCode() : " + errorCode);
                if (errorCode == -11 || errorCode == -1 || errorCode == -2 ||
                        errorCode == -3 || errorCode == -4 || errorCode == -5 ||
                        errorCode == -6 || errorCode == -7 || errorCode == -8 ||
                        errorCode == -9 || errorCode == -10 || errorCode == -12 ||
                        errorCode == -13 || errorCode == -14 || errorCode == -15) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            (MainActivity_Window_Open) host);
                    builder.setPositiveButton("확인",
                            new WindowFinishOnClickListener(this, 0));
                    builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    builder.show();
                }
                break;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                break;
        }
    }

    /**
     * Called for failures of any resource, not only the main page. Modes 2 and 3 first run the
     * code-based handler of super with the same code, description and URL, then apply the same -1 to
     * -15 check.
     */
    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // Only a failure of the main page gets the network error dialog.
        if (!request.isForMainFrame()) {
            return;
        }
        // Requests for subresources have already returned above, so even the default branch never
        // hands them to super.
        switch (mode) {
            case 2:
                // super's handler, not the override above, so its dialog is not shown twice.
                super.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
                Log.i("onReceivedError()", "err.getErrorCode() : " + error.getErrorCode());
                // Same -1 to -15 set as the legacy handler, with the code read through
                // getErrorCode on each comparison.
                if (error.getErrorCode() == -11 || error.getErrorCode() == -1 ||
                        error.getErrorCode() == -2 || error.getErrorCode() == -3 ||
                        error.getErrorCode() == -4 || error.getErrorCode() == -5 ||
                        error.getErrorCode() == -6 || error.getErrorCode() == -7 ||
                        error.getErrorCode() == -8 || error.getErrorCode() == -9 ||
                        error.getErrorCode() == -10 || error.getErrorCode() == -12 ||
                        error.getErrorCode() == -13 || error.getErrorCode() == -14 ||
                        error.getErrorCode() == -15) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            (MainActivity_Video_View) host);
                    // The 1 here, against 0 in the legacy handler, is the only difference in the
                    // button listener's arguments.
                    builder.setPositiveButton("확인",
                            new FinishOnClickListener(this, 1));
                    builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    builder.show();
                }
                break;
            case 3:
                // Mode 3 repeats mode 2 with the Window_Open host and its listener, again calling
                // super's code-based handler directly.
                super.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
                Log.i("onReceivedError()", "err.getErrorCode() : " + error.getErrorCode());
                if (error.getErrorCode() == -11 || error.getErrorCode() == -1 ||
                        error.getErrorCode() == -2 || error.getErrorCode() == -3 ||
                        error.getErrorCode() == -4 || error.getErrorCode() == -5 ||
                        error.getErrorCode() == -6 || error.getErrorCode() == -7 ||
                        error.getErrorCode() == -8 || error.getErrorCode() == -9 ||
                        error.getErrorCode() == -10 || error.getErrorCode() == -12 ||
                        error.getErrorCode() == -13 || error.getErrorCode() == -14 ||
                        error.getErrorCode() == -15) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            (MainActivity_Window_Open) host);
                    builder.setPositiveButton("확인",
                            new WindowFinishOnClickListener(this, 1));
                    builder.setMessage("네트워크 상태가 원활하지 않습니다. 잠시 후 다시 시도해 주세요.");
                    builder.show();
                }
                break;
            default:
                // The base implementation forwards main-frame errors to the code-based
                // onReceivedError above, whose default branch in turn only calls super.
                super.onReceivedError(view, request, error);
                break;
        }
    }
}
