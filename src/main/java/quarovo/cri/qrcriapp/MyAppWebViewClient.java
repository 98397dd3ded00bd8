package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links to the site domain or one of its subdomains stay in the WebView. Every other link, including
 * URLs with no host and hosts that merely end in the same letters, goes to an external ACTION_VIEW
 * handler.
 */
public class MyAppWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null && (host.equals("crm.example") || host.endsWith(".crm.example"))) {

            // This is my web site, so do not override; let my WebView load the page
            return false;
        }

        // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.getContext().startActivity(intent);
        return true;
    }
}
