/*
 * Opens a payment form page for one project inside a WebView. onCreate repeats the connectivity
 * and login checks, reads the project id, name and type from the launching intent and the user id
 * from the session. It then picks a form path by type and loads that page with JavaScript on. A
 * WebViewClient shows the loader when each page starts and hides it when the page finishes. The
 * session has to exist before verifyLogin and before user is read.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tuyenmonkey.mkloader.MKLoader;

import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;

public class DonezPageWeb extends AppCompatActivity {
    public Toolbar toolbar;
    public TextView toolbar_title;
    public Typeface font, iconfont;
    public Context context;
    public Session session;
    public WebView webView;
    public MKLoader progress;
    /**
     * idproject, project_name and type come from intent extras sent by DonezPage.onRowClicked.
     * user is the session's user_id.
     */
    public String idproject, project_name, user, type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnline();
        session = new Session(DonezPageWeb.this);
        context = getBaseContext();

        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(),"fonts/icomoon.ttf");
        verifyLogin();

        setContentView(R.layout.myaccount_donezweb);
        progress = findViewById(R.id.progress);
        Intent i = getIntent();
        idproject = i.getStringExtra("idproject");
        project_name = i.getStringExtra("project_name");
        type = i.getStringExtra("type");
        user = session.getSesion("user_id");
        setToolbar();
        // This first form path is the default, so any type other than "2" or "3" loads it. The URL
        // ends with idproject, then user: with idproject 7 and user 42 it ends in "/7/42".
        String url ="https://crm.example/android/payment/mobilpayform/"+idproject+"/"+user;
        if (type.equals("1")){
            url ="https://crm.example/android/payment/mobilpayform/"+idproject+"/"+user;
        }
        if (type.equals("2")){
            url ="https://crm.example/android/payment/paypalform/"+idproject+"/"+user;
        }
        if (type.equals("3")){
            url ="https://crm.example/android/payment/declaratiaform/"+idproject+"/"+user;
        }
        webView = findViewById(R.id.webview);
        // JavaScript is switched on for every page this WebView loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.loadUrl(url);
        // This client does not override shouldOverrideUrlLoading, so links keep WebViewClient's
        // default and load inside this WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs on every navigation start, so the loader reappears whenever a new page
                // begins.
                progress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Makes the WebView visible and hides the loader once a page finishes.
                webView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    public void setToolbar() {
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        // The title is a fixed prefix followed by project_name from the intent.
        toolbar_title.setText("Doneaza "+project_name);
    }
    public void isOnline(){
        // When getStatus returns 3, NoInternet is started with this class's simple name and this
        // activity finishes.
        if (NetworkUtil.getStatus(DonezPageWeb.this) == 3) {
            Intent f = new Intent(getApplicationContext(), NoInternet.class);
            f.putExtra("startfrom", this.getClass().getSimpleName());
            f.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(f);
            finish();
        }
    }
    public void verifyLogin() {
        String userid = session.getSesion("user_id");
        if (userid.equals("0")) {
            startActivity(new Intent(DonezPageWeb.this, Start.class));
            finish();
        }

    }
}
