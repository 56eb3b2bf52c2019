/*
 * Routes navigations in the main WebView. Both shouldOverrideUrlLoading overloads pass the url
 * through an ordered chain of scheme, path and extension checks that dial numbers, queue
 * downloads, open PDFs in another app, hand payment intents to their app, or load http(s) in this
 * view. A true result means the url was dealt with here, and false lets the WebView load it
 * itself. The host of the activity's base url is read once at construction and decides which
 * http(s) urls stay with the WebView. SSL errors raise a dialog, and the other callbacks log or
 * defer to the default client.
 */
package app.alarm;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import net.drabetia.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    /**
     * Source of the activity; onReceivedSslError builds its dialog on this holder's activity.
     */
    public final WebViewAsyncTask mainHolder;
    public final MainActivity activity;
    public final String indexHost;

    public MainWebViewClient(WebViewAsyncTask webViewAsyncTask) {
        this.mainHolder = webViewAsyncTask;
        this.activity = webViewAsyncTask.activity;
        this.indexHost = Uri.parse(this.activity.baseUrl).getHost();
    }

    // True when the host of the given url equals the given host, ignoring case.
    public static boolean isSameWithIndexHost(String str, String str2) {
        // A null or empty url, or one whose parsed Uri has no host (an opaque url such as
        // "tel:123", or a relative path), only logs and returns false, so callers treat it as
        // foreign.
        if (!TextUtils.isEmpty(str)) {
            Uri parse = Uri.parse(str);
            String str3;
            if (parse == null || TextUtils.isEmpty(parse.getHost())) {
                str3 = "### uri 또는 TextUtils.isEmpty(uri.getHost()) = true 인 상태!";
                Log.i("isSameWithIndexHost", str3);
            } else {
                str3 = "### uri : " + parse + " / loadUrl : " + str + " / uri.getHost().equalsIgnoreCase(indexHost) : " + parse.getHost().equalsIgnoreCase(str2);
                Log.i("isSameWithIndexHost", str3);
                if (parse != null && !TextUtils.isEmpty(parse.getHost())) {
                    return parse.getHost().equalsIgnoreCase(str2);
                }
            }
        }
        return false;
    }

    /**
     * Called from onPageFinished; it keeps the default behaviour and adds a log line with the
     * finished url.
     */
    public final void logPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        Log.i("onPageFinished", "----- url : " + str);
    }

    /**
     * Handles the request-based overload. Branches are tried in order and the first match wins, so
     * a "bizbottom.aspx?file_path=" url that also ends in ".pdf" is downloaded, not viewed. Unlike
     * handleUrl, this method also downloads the listed attachment extensions.
     */
    public final boolean handleRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Intent intent = null;
        Log.i("shouldOverrideUrl..2", "----- shouldOverrideUrl..2 진입 - url : " + webResourceRequest.getUrl().toString());
        if (webResourceRequest.getUrl() == null) {
            return false;
        }
        String uri = webResourceRequest.getUrl().toString();
        Log.i("shouldOverrideUrl..2", "----- url : " + uri);
        DownloadManager.Request request;
        // The DIAL intent only fills in the number; the user still places the call.
        if (uri.startsWith("tel:")) {
            this.activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(uri)));
            return true;
        } else if (uri.toLowerCase().contains("bizbottom.aspx?file_path=")) {
            // The match is case-insensitive on the whole url. The saved name is whatever follows
            // the last slash, so ".../bizbottom.aspx?file_path=docs/plan.hwp" is stored as
            // "plan.hwp". With no slash inside file_path, the name keeps the
            // "bizbottom.aspx?file_path=" text.
            request = new DownloadManager.Request(Uri.parse(uri));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(1);
            String[] split = uri.split("/");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, split[split.length - 1]);
            ((DownloadManager) this.activity.getSystemService("download")).enqueue(request);
            Log.i("shouldOverrideUrl..2", "----- contains(\"bizbottom.aspx?file_path=\") url : " + uri);
            return true;
        } else if (uri.toLowerCase().endsWith(".pdf")) {
            Log.i("shouldOverrideUrl..2", "----- url : " + uri);
            // The PDF goes to an external viewer as application/pdf instead of being loaded in the
            // page. The test is on the end of the whole url, so "a.pdf?v=2" falls through to the
            // later branches.
            Intent viewIntent = new Intent();
            viewIntent.addFlags(268435456);
            viewIntent.setAction("android.intent.action.VIEW");
            viewIntent.setFlags(67108864);
            if (uri.toLowerCase().endsWith(".pdf")) {
                viewIntent.setDataAndType(Uri.parse(uri), "application/pdf");
            }
            try {
                this.activity.startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                // With no app for the PDF, a toast is shown and true is still returned, so the
                // WebView does not try to load the file either.
                Toast.makeText(this.activity.getApplicationContext(), "해당파일을 실행할 수 있는 어플리케이션이 없습니다. 파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            return true;
        } else if (uri.toLowerCase().endsWith(".jpg") || uri.toLowerCase().endsWith(".jpeg") || uri.toLowerCase().endsWith(".gif") || uri.toLowerCase().endsWith(".png") || uri.toLowerCase().endsWith(".hwp") || uri.toLowerCase().endsWith(".doc") || uri.toLowerCase().endsWith(".docx") || uri.toLowerCase().endsWith(".ppt") || uri.toLowerCase().endsWith(".pptx") || uri.toLowerCase().endsWith(".xls") || uri.toLowerCase().endsWith(".xlsx") || uri.toLowerCase().endsWith(".zip") || uri.toLowerCase().endsWith(".egg") || uri.toLowerCase().endsWith(".7z") || uri.toLowerCase().endsWith(".rar")) {
            // Attachments are downloaded directly
            request = new DownloadManager.Request(Uri.parse(uri));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(1);
            // As in the file_path branch, the name is the last path segment and is passed to
            // DownloadManager still encoded. The alert decodes it as UTF-8, so "a%20b.zip" is
            // shown as "a b.zip".
            String[] split2 = uri.split("/");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, split2[split2.length - 1]);
            DownloadManager downloadManager = (DownloadManager) this.activity.getSystemService("download");
            downloadManager.enqueue(request);
            try {
                CommonUtil.showAlert(this.activity, "다운로드가 완료됐습니다." + System.getProperty("line.separator") + System.getProperty("line.separator") + "상단 상태바를 내려 다운로드된 [ " + URLDecoder.decode(split2[split2.length - 1], "UTF-8") + " ] 파일을 확인해주세요.");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            Log.i("shouldOverrideUrl..2", "----- 첨부파일 직접 다운로드 : " + uri);
            return true;
        } else if (uri.startsWith("intent://kakaopay/pg")) {
            Log.i("shouldOverrideUrl..2", "----- url : " + uri);
            try {
                // The intent: url is parsed into an Intent, but only its data string is reopened
                // as a plain VIEW, so whichever app claims that data handles it.
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(intent.getDataString())));
                return true;
            } catch (URISyntaxException e) {
                return false;
            } catch (ActivityNotFoundException e3) {
                if (intent == null) {
                    return false;
                }
                String str = "market://details?id=";
                String str2 = intent.getPackage();
                if (str2 == null) {
                    return false;
                }
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str + str2)));
                return true;
            }
        } else if (!uri.startsWith("http:") && !uri.startsWith("https:")) {
            // Any scheme other than http or https that no earlier branch matched returns false and
            // is left to the WebView.
            return false;
        } else {
            Log.i("shouldOverrideUrl..2", "----- http / https " + uri);
            try {
                // The page name is compared in URL-encoded form because it appears percent-encoded
                // in urls. URLEncoder emits uppercase hex, so both sides are lower-cased to make
                // the match case-insensitive.
                String encode = URLEncoder.encode("교인_암호설정_본인확인.aspx", "utf-8");
                if (uri.toLowerCase().contains(encode.toLowerCase())) {
                    Log.i("shouldOverrideUrl..2", "----- 교인_암호설정_본인확인.aspx : LAYER_TYPE_SOFTWARE / URLEncoder.encode() : " + encode.toLowerCase() + " / url : " + uri);
                    // Layer type 1 is used for that page and 2 for every other http(s) url,
                    // following the software and hardware labels in the logs. The setting stays on
                    // the view until the next http(s) navigation changes it.
                    webView.setLayerType(1, null);
                } else {
                    Log.i("shouldOverrideUrl..2", "----- 교인_암호설정_본인확인.aspx 아님 : LAYER_TYPE_HARDWARE / URLEncoder.encode() : " + encode.toLowerCase() + " / url : " + uri);
                    webView.setLayerType(2, null);
                }
            } catch (UnsupportedEncodingException e22) {
                e22.printStackTrace();
            }
            // Same-host urls return false, so the WebView continues the navigation itself. Other
            // hosts are loaded with loadUrl into this same view, so neither case leaves the app.
            if (MainWebViewClient.isSameWithIndexHost(uri, this.indexHost)) {
                return false;
            }
            webView.loadUrl(uri);
            return true;
        }
    }

    /**
     * Runs the same chain for the String overload but has no attachment-extension branch, so a url
     * ending in ".zip" reaches the http(s) branch and is loaded in the view instead of being
     * downloaded.
     */
    public final boolean handleUrl(WebView webView, String str) {
        Intent intent = null;
        Log.i("shouldOverrideUrl..1", "----- url : " + str);
        DownloadManager.Request request;
        if (str.startsWith("tel:")) {
            this.activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(str)));
            return true;
        } else if (str.toLowerCase().contains("bizbottom.aspx?file_path=")) {
            request = new DownloadManager.Request(Uri.parse(str));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(1);
            String[] split = str.split("/");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, split[split.length - 1]);
            ((DownloadManager) this.activity.getSystemService("download")).enqueue(request);
            Log.i("shouldOverrideUrl..1", "----- contains(\"bizbottom.aspx?file_path=\") url : " + str);
            return true;
        } else if (str.toLowerCase().endsWith(".pdf")) {
            Log.i("shouldOverrideUrl..1", "----- url : " + str);
            Intent viewIntent = new Intent();
            viewIntent.addFlags(268435456);
            viewIntent.setAction("android.intent.action.VIEW");
            viewIntent.setFlags(67108864);
            if (str.toLowerCase().endsWith(".pdf")) {
                viewIntent.setDataAndType(Uri.parse(str), "application/pdf");
            }
            try {
                this.activity.startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.activity.getApplicationContext(), "해당파일을 실행할 수 있는 어플리케이션이 없습니다. 파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            return true;
        } else if (str.startsWith("intent://kakaopay/pg")) {
            Log.i("shouldOverrideUrl..1", "----- url : " + str);
            try {
                intent = Intent.parseUri(str, Intent.URI_INTENT_SCHEME);
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(intent.getDataString())));
                return true;
            } catch (URISyntaxException e2) {
            } catch (ActivityNotFoundException e3) {
                if (intent == null) {
                    return false;
                }
                String str2 = "market://details?id=";
                String str3 = intent.getPackage();
                if (str3 == null) {
                    return false;
                }
                this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str2 + str3)));
                return true;
            }
            // Reached only after a URISyntaxException, since every other path in this branch
            // returns early.
            return false;
        } else if (!str.startsWith("http:") && !str.startsWith("https:")) {
            return false;
        } else {
            try {
                String encode = URLEncoder.encode("교인_암호설정_본인확인.aspx", "utf-8");
                if (str.toLowerCase().contains(encode.toLowerCase())) {
                    Log.i("shouldOverrideUrl..1", "----- 교인_암호설정_본인확인.aspx : LAYER_TYPE_SOFTWARE / URLEncoder.encode() : " + encode.toLowerCase() + " / url : " + str);
                    webView.setLayerType(1, null);
                } else {
                    Log.i("shouldOverrideUrl..1", "----- 교인_암호설정_본인확인.aspx 아님 : LAYER_TYPE_HARDWARE / URLEncoder.encode() : " + encode.toLowerCase() + " / url : " + str);
                    webView.setLayerType(2, null);
                }
            } catch (UnsupportedEncodingException e4) {
                e4.printStackTrace();
            }
            if (MainWebViewClient.isSameWithIndexHost(str, this.indexHost)) {
                return false;
            }
            webView.loadUrl(str);
            return true;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        logPageFinished(webView, str);
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        super.onReceivedError(webView, i, str, str2);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Tell the user about the certificate problem; either button cancels the load
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.mainHolder.activity);
        alertBuilder.setMessage("보안 인증서에 문제가 발생했습니다. 이 메시지가 나타나면 교회 관리자에게 연락해주세요.");
        // Both listeners receive the SslErrorHandler, and the load waits on it until one of them
        // answers.
        SslDialogListener sslDialogListener = new SslDialogListener(sslErrorHandler, 1);
        alertBuilder.setPositiveButton("확인", sslDialogListener);
        SslDialogListener sslDialogListener2 = new SslDialogListener(sslErrorHandler, 1);
        alertBuilder.setNegativeButton("취소", sslDialogListener2);
        alertBuilder.create().show();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // API 24 and later call this overload; older releases call the String overload below.
        return handleRequest(webView, webResourceRequest);
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Unpacks the request-based error into the older code, description and url form before
        // handing it to the default client.
        super.onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return handleUrl(webView, str);
    }
}
