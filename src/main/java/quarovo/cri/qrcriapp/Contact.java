/*
 * Contact form screen: the signed-in user fills in name, phone, email and message, which are
 * posted as a multipart request to the contact endpoint. onCreate loads the fonts, sets the
 * layout, checks login and network, then builds the toolbar and the animated form. The send button
 * runs startVerification, which calls saveContact only when every field passes. A reply of exactly
 * "1" clears the form and shows a green snackbar; any other reply text is shown as an error, and
 * network failures show the network_error string.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tuyenmonkey.mkloader.MKLoader;

import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

// activitate ce afiseaza contact
public class Contact extends AppCompatActivity {

    /**
     * Form inputs read by startVerification and cleared after a successful send.
     */
    public EditText name, phone, email, messageed;
    public TextView register_button;
    public RelativeLayout register_layout, button_layout;
    public Toolbar toolbar;
    public TextView toolbar_title;
    public Session session;
    public Context context;
    /**
     * Loaded from assets in onCreate; font is applied to the toolbar title and the send button.
     */
    public Typeface font, iconfont;
    public MKLoader progress;

    // ================================================================================
    // Overriden Methods
    // ================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fonts are loaded before setToolbar and setContactView, which apply font.
        super.onCreate(savedInstanceState);
        session = new Session(this);
        context = getBaseContext();

        //setare fonturi
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");

        // The layout must be set before any findViewById below, since the views are used without
        // null checks.
        setContentView(R.layout.contact);

        //get system var
        verifyLogin();
        // finish only schedules the close, so the setup below still runs when either check
        // redirects.
        isOnline();

        //set toolbar
        setToolbar();

        //show pb
        progress = findViewById(R.id.progress);

        //set interface
        setContactView();
    }

    // ================================================================================
    // Methods
    // ================================================================================

    // verificam user-ul
    public void verifyLogin(){
        if (session.getSesion("user_id").equals("0")) {
            startActivity(new Intent(this, Start.class));
            finish();
        }
    }

    // setam toolbar
    public void setToolbar(){
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);
        setSupportActionBar(toolbar);
        // A null action bar title hides the default one, so only the toolbar_title view shows
        // text; the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Trimite mesaj");
    }

    // verificam daca statusul utilizatorului
    public void isOnline(){
        if (NetworkUtil.getStatus(this) == 3) {
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", this.getClass().getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    // setam interfata de contact
    public void setContactView(){
        // The form fades in at once, and the send button area appears 500 ms later with its own
        // animation.
        Animation splashFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

        register_layout = findViewById(R.id.register_layout);
        button_layout = findViewById(R.id.button_layout);

        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        email = findViewById(R.id.email);
        messageed = findViewById(R.id.message);

        register_layout.setVisibility(View.VISIBLE);
        register_layout.startAnimation(splashFadeIn);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                button_layout.setVisibility(View.VISIBLE);
                button_layout.startAnimation(anim);
            }
        }, 500);

        register_button = findViewById(R.id.register_button);
        register_button.setTypeface(font);
        register_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               startVerification();
            }
        });
    }

    // verificam campurile
    public void startVerification(){
        // Every check runs and each failing one overwrites message, so only the last failure in
        // order is shown. For example, an empty email fails both email checks and shows "Adresa de
        // email este gresita"; if the message field is also empty, "Nu ai completat mesajul" is
        // shown instead.
        int valid = 0;
        String message = "";

        String nname = name.getText().toString();
        String ephone = phone.getText().toString();
        String eemail = email.getText().toString();
        String emessage = messageed.getText().toString();

        if (nname.length() < 1) {
            valid = 1;
            message = "Nu ai completat numele si prenumele";
        }

        if (ephone.length() < 1) {
            valid = 1;
            message = "Nu ai completat numarul de telefon";
        }

        if (eemail.length() < 1) {
            valid = 1;
            message = "Nu ai completat adresa de email";
        }

        // This also fails for an empty email, so that case never shows its own "not filled"
        // message.
        if (!isValidEmail(eemail)) {
            valid = 1;
            message = "Adresa de email este gresita";
        }

        if (emessage.length() < 1) {
            valid = 1;
            message = "Nu ai completat mesajul";
        }

        if (valid == 1) {
            showErrorInfo(message);
        }

        if (valid == 0) {
            saveContact(nname, ephone, eemail, emessage);
        }
    }

    //salvam contactul
    public void saveContact(final String unnname, final String unphone, final String eemail, final String emessage) {
        String url = createSaveURL();
        // The loader is hidden again in both reply paths.
        progress.setVisibility(View.VISIBLE);

        RequestQueue rq = VolleyController.getInstance(context).getRequestQueue();
        VolleySimpleMultiPartRequest req = new VolleySimpleMultiPartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.setVisibility(View.INVISIBLE);
                // The reply must be exactly "1"; anything else, even with extra whitespace, is
                // treated as a server message and shown as an error.
                if (response.equals("1")){
                    showSuccessInfo("Mesajul a fost trimis cu succes.");
                    // setText(null) leaves each field empty.
                    messageed.setText(null);
                    name.setText(null);
                    email.setText(null);
                    phone.setText(null);
                }

                if (!response.equals("1")){
                    showErrorInfo(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                showErrorInfo(context.getString(R.string.network_error));
            }
        });

        //Start Fill Array
        req.addParam("phone", unphone);
        // The server reads the four fields by these keys, and the values are sent exactly as
        // typed.
        req.addParam("email", eemail);
        req.addParam("name", unnname);
        req.addParam("message", emessage);
        //End fill Array

        req.setTag("POST");
        rq.add(req);
    }

    // creeaza URL-ul de save contact
    public String createSaveURL(){
        // Builds app_url + app_key + "/" + app_contact, with no user id in the path.
        return getResources().getString(R.string.app_url)
                + getResources().getString(R.string.app_key)
                + "/"
                + getResources().getString(R.string.app_contact);
    }

    // verificam emailul
    private static boolean isValidEmail(String target) {
        // Empty input is rejected before the pattern; the pattern must match the whole string, so
        // a trailing space fails.
        return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    // ================================================================================
    // Click Listener
    // ================================================================================

    // toolbar return
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen and returns to the previous one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ================================================================================
    // Snackbar
    // ================================================================================

    // succes
    public void showSuccessInfo (String message) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        // Success uses colorGreen, while showErrorInfo below uses colorDanger.
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorGreen));
        snackbar.show();

    }

    // eroare
    public void showErrorInfo (String message) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

    // ================================================================================
    // Configuration
    // ================================================================================

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only delegates to the superclass; the form is not rebuilt on a configuration change.
        super.onConfigurationChanged(newConfig);
    }
}
