/*
 * Hands WebView navigation to other apps. shouldOverrideUrlLoading launches a URL externally when
 * its first resolving activity is not a default handler, or when its scheme is intent, market,
 * vnd:youtube, tel or mailto; otherwise the WebView loads it and it becomes fallbackUrl.
 * onPageFinished sends a finished YouTube page, or one holding an id after "&vld=gna:", to an
 * external viewer and steps back. A failed launch opens fallbackUrl instead, and SSL errors are
 * left to the user through a dialog.
 */
package com.solrivan.interactivelauncher.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrivan.interactivelauncher.R;

import java.util.ArrayList;
import java.util.List;

public class CustomWebViewClient extends WebViewClient {

    public static String fallbackUrl = "";

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Read before any navigation below, so the about:blank check at the end tests the URL the
        // view reported on entry.
        String currentUrl = view.getUrl();
        if (url.contains("&vld=gna:") || url.contains("youtube")) {
            // The YouTube test comes first, so a URL containing both markers is opened as it is
            // rather than rebuilt from its id.
            if (url.contains("youtube")) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(myIntent);
            } else {
                try {
                    // For "...&vld=gna:abc,def" the second part is "abc,def" and the id is "abc".
                    // A URL ending right at the marker splits into one part, so strArray[1] throws
                    // and the catch runs.
                    String[] strArray = url.split("&vld=gna:");
                    String currentUrlId = strArray[1].split(",")[0];
                    Intent openAsYoutube = new Intent("android.intent.action.VIEW", Uri.parse("https://m.youtube.com/watch?v=" + currentUrlId));
                    view.getContext().startActivity(openAsYoutube);
                } catch (Exception e) {
                    // Also reached when no activity can open the rebuilt link, because
                    // startActivity throws.
                    view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(fallbackUrl)));
                }
            }
            // Leaves the page just handed off and returns the WebView to the previous one.
            view.stopLoading();
            view.goBack();
        }
        if (currentUrl != null && currentUrl.equals("about:blank"))
            view.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // Loading waits on the handler until one of the two buttons calls proceed or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        List<String> packageNames = new ArrayList<>();

        PackageManager pm = view.getContext().getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.xyzabcdeedd.com/test"));

        // Package names of the default handlers for this URL
        for (ResolveInfo info : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
            packageNames.add(info.activityInfo.packageName);
        List<ResolveInfo> resInfos = view.getContext().getPackageManager().queryIntentActivities(intent, 0);
        // An empty unfiltered result skips this. Otherwise, if the package of its first match is
        // absent from the default-only list, including when that list is empty, the URL is
        // launched outside and true keeps the WebView from loading it.
        if (resInfos.size() > 0 && !packageNames.contains(resInfos.get(0).activityInfo.packageName)) {
            view.getContext().startActivity(intent);
            return true;
        }

        try {
            if (url.startsWith("intent://") || url.startsWith("market://")) {
                try {
                    view.getContext().startActivity(intent);
                    return true;
                } catch (android.content.ActivityNotFoundException anfe) {
                    if (url.startsWith("intent://") && !uri.getHost().equals("details")) {
                        view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(fallbackUrl)));
                    } else {
                        Uri uri1 = Uri.parse("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                        Intent i = new Intent("android.intent.action.VIEW", uri1);
                        view.getContext().startActivity(i);
                    }
                    return true;
                }
            } else if (url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:")) {
                // These schemes are always launched; if no activity accepts them, the outer catch
                // opens fallbackUrl.
                intent.setData(uri);
                view.getContext().startActivity(intent);
                view.stopLoading();
                view.goBack();
                return true;
            }
        } catch (Exception e) {
            view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(fallbackUrl)));
            return true;
        }
        fallbackUrl = url; // remembered as the fallback for later failures
        // Returning false lets the WebView load the URL itself.
        return false;
    }
}
