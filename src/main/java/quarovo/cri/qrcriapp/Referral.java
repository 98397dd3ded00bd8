/*
 * Activity that needs a logged-in session and a network connection before it sets up its toolbar.
 * onCreate checks the session first and sends a user whose user_id is "0" to Start. It then checks
 * connectivity and opens NoInternet when NetworkUtil reports status 3, finishing itself in either
 * case. Otherwise it shows a back arrow and the title Referer.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuyenmonkey.mkloader.MKLoader;

import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;

public class Referral extends AppCompatActivity
{
    public Context context;
    public Typeface font;
    public Toolbar toolbar;
    public TextView toolbar_title;
    public Session session;
    public Typeface iconfont;

    public EditText login_username;

    public TextView username_icon;

    public TextView register_button;

    public TextView code_txt;

    public TextView reset_txt;

    public RelativeLayout register_layout;

    public MKLoader progress;

    public RelativeLayout button_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral);

        setContentView(R.layout.code);
        session         = new Session(this);

        Uri uri = getIntent().getData();
        if (uri != null && uri.isHierarchical())
        {
            String uriString = getIntent().getDataString();
        }

        context         = getBaseContext();
        // finish() does not return from onCreate, so a redirect to Start ends it here.
        verifyLogin();
        if (isFinishing()) return;
        isOnline();
        setToolbar();
    }


    public void setToolbar()
    {
        toolbar_title   = findViewById(R.id.toolbar_title);
        toolbar         = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Referer");
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void isOnline()
    {
        int status = NetworkUtil.getStatus(this);
        // Only the status value 3 from NetworkUtil leads away from this screen; any other value
        // lets onCreate go on to the toolbar.
        if (status == 3)
        {
            Intent gotoNoInternet = new Intent(getApplicationContext(), NoInternet.class);
            // startfrom carries this class's simple name, "Referral", to NoInternet.
            gotoNoInternet.putExtra("startfrom", this.getClass().getSimpleName());
            gotoNoInternet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(gotoNoInternet);
            Referral.this.finish();
        }
    }

    public void verifyLogin()
    {
        // "0" under user_id is the value taken as logged out, the same session key that Projects
        // puts into its request URLs.
        if (session.getSesion("user_id").equals("0"))
        {
            Intent gotoHome = new Intent(Referral.this, Start.class);
            startActivity(gotoHome);
            Referral.this.finish();
        }
    }
}
