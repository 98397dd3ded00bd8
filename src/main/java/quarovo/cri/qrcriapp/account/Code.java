/*
 * Activates an account with a code the user types in. onCreate first checks the network and sends
 * the user to the NoInternet screen when offline, then builds the form. The button runs
 * startVerification, which checks the input and calls verifyCode to POST the code with the email
 * stored under temp_user. A reply of exactly "1" leads to recreateSession, which fetches that
 * user's record by email. parseJSON then copies the first record into the Session and opens
 * Dashboard, closing this screen. The progress spinner is shown before each request and hidden in
 * every callback.
 */
package quarovo.cri.qrcriapp.account;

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
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.Dashboard;
import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.login.LoginModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

public class Code extends AppCompatActivity {

    public RelativeLayout button_layout;
    public RelativeLayout register_layout;
    /**
     * Holds the base context. It supplies fonts, strings, toasts and the Volley queue in
     * verifyCode, so it must be set before any of those run.
     */
    public Context context;
    /**
     * Loaded once in onCreate and reused by setToolbar and setCodeView, which is why onCreate
     * loads them before calling either method.
     */
    public Typeface font,iconfont;
    public TextView code_txt,reset_txt,register_button,username_icon;
    public EditText login_username;
    /**
     * Read for user_status and temp_user, and filled with the user's profile by parseJSON after a
     * successful activation.
     */
    public Session session;
    //TOOLBAR
    public Toolbar toolbar;
    public TextView toolbar_title;
    /**
     * Shown while a request is in flight and hidden again in both the success and error callbacks
     * of each request.
     */
    public MKLoader progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any layout is set, so an offline start redirects at once.
        isOnline();
        // Must exist before setCodeView, which reads user_status from it.
        session = new Session(this);
        context = getBaseContext();
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/icomoon.ttf");
        // Must come before setToolbar and every findViewById call, which all look up views in this
        // layout.
        setContentView(R.layout.code);
        setToolbar();
        progress = findViewById(R.id.progress);
        setCodeView();
    }

    public void setToolbar(){
        toolbar_title=findViewById(R.id.toolbar_title);
        toolbar= findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        // Shows the up arrow; tapping it reaches onOptionsItemSelected as android.R.id.home, which
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Activare cont");
    }

    public void isOnline(){
        int conn = NetworkUtil.getStatus(this);
        // Status 3 from NetworkUtil is the one case treated as offline. The full class name goes
        // along as the startfrom extra.
        if(conn == 3){
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom",this.getClass().getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Closes this screen so it is not left behind the NoInternet screen; the startfrom
            // extra carries this activity's class name instead.
            finish();
        }

    }
    /**
     * Shows the form at once with the push-up animation and brings in the button panel 500 ms
     * later. It then sets the fonts, picks the top message from the session status and connects
     * the button to startVerification.
     */
    public void setCodeView(){
        Animation pushup = AnimationUtils.loadAnimation( getApplicationContext(),R.anim.anim );
        Animation animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        code_txt = findViewById(R.id.code_txt);
        reset_txt = findViewById(R.id.reset_txt);

        register_layout = findViewById(R.id.register_layout);
        button_layout = findViewById(R.id.button_layout);
        register_button = findViewById(R.id.register_button);

        register_layout.setVisibility(View.VISIBLE);
        register_layout.startAnimation(pushup);
        // Delays only the button panel. The form is already animating, so the two panels enter one
        // after the other.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                button_layout.setVisibility(View.VISIBLE);
                button_layout.startAnimation(animbtn);
            }
        }, 500);

        username_icon = findViewById(R.id.username_icon);
        login_username = findViewById(R.id.login_username);



        code_txt.setTypeface(font);
        reset_txt.setTypeface(font);
        register_button.setTypeface(iconfont);
        username_icon.setTypeface(iconfont);
        login_username.setTypeface(font);

        //SET MESSAGE
        String status = session.getSesion("user_status");
        // Sets the default message first. Only a status of exactly "AwaitingSms" swaps it for the
        // no-code text; any other value keeps the default.
        code_txt.setText(context.getResources().getString(R.string.code_top_msg));
        if(status.equals("AwaitingSms")){
            code_txt.setText(context.getResources().getString(R.string.code_top_msg_nocode));
        }


        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVerification();
            }
        });
    }

    /**
     * The only check is that the code is not empty. Spaces are not trimmed, so " " counts as a
     * code and is sent.
     */
    public void startVerification() {
        boolean cancel = false;
        String error = "";
        int throwerror = 0;

        // Activation code entered by the user
        String code = login_username.getText().toString();

        //LAYOUTS
        RelativeLayout username_layout = findViewById(R.id.username_layout);

        // Example: an empty field has length 0, so the input frame turns red and the message is
        // shown. Input "4821" has length 4, so the frame is reset and verifyCode("4821") runs.
        if(code.length()<1){
            error = "Te rugam sa introduci codul de activare.";
            username_layout.setBackgroundResource(R.drawable.input_text_light_error);
            cancel = true;throwerror = 1;
        }
        else{
            username_layout.setBackgroundResource(R.drawable.input_text_light);
        }

        // cancel and throwerror are always set together, so each tap either shows the error or
        // sends the request, never both.
        if (throwerror == 1){showErrorInfo(error);}
        if (cancel == false){
            verifyCode(code);
        }
    }

    /**
     * Sends a multipart POST with fields email (the temp_user value from the session) and smscode
     * to the URL from createSaveURL.
     */
    public void verifyCode(final String code){
        final String user = session.getSesion("temp_user");
        String url = createSaveURL();
        progress.setVisibility(View.VISIBLE);
        RequestQueue queue  = VolleyController.getInstance(context).getRequestQueue();
        //POST the data
        VolleySimpleMultiPartRequest postRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener < String > (){
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.INVISIBLE);
                        // Only a body that is exactly "1" counts as success. Any other body, even
                        // "1" with surrounding whitespace, is shown to the user as-is as an error.
                        if(response.equals("1")){
                            Toast.makeText(context,"Contul tau a fost activat",Toast.LENGTH_LONG).show();
                            // Passes the same temp_user email, so the profile fetched next belongs
                            // to the account just activated.
                            recreateSession(user);
                        }
                        if(!response.equals("1")){
                            showErrorInfo(response);
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progress.setVisibility(View.INVISIBLE);
                        // A failed transport or HTTP error shows the generic network message, not
                        // the server's text.
                        showErrorInfo(context.getString(R.string.network_error));

                    }
                }
        );

        postRequest.addParam("email", user);
        postRequest.addParam("smscode", code);
        postRequest.setTag("POST");
        queue.add(postRequest);


    }

    /**
     * Builds app_url + app_key + "/" + app_verifysms. No slash is added between app_url and
     * app_key, so any separator there must come from the strings themselves.
     */
    public String createSaveURL(){
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key)+"/"+getResources().getString(R.string.app_verifysms);
    }
    public String createUserURL(String element){
        // The element, here an email, is appended as-is with no URL encoding.
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key)+"/"+getResources().getString(R.string.app_user_email)+"/"+element;
    }

    /**
     * Runs only after a successful activation. It fetches the user record as a JSON array and
     * hands it to parseJSON.
     */
    public void recreateSession(String user) {
        progress.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        //GET THE USER DATA
        String URL = createUserURL(user);
        // Request a JSON array response from the provided URL.
        JsonArrayRequest req = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progress.setVisibility(View.INVISIBLE);
                        parseJSON(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                showErrorInfo(context.getString(R.string.network_error));
            }

        });
        //Setting request tag
        req.setTag("GET");
        // Applies the app's shared request policy from GeneralUtils before the request is queued.
        GeneralUtils.setVolleyPolicy(req);
        requestQueue.add(req);
    }
    /**
     * Uses only the first element of the array. An empty array shows the network error message and
     * keeps the user on this screen.
     */
    private void parseJSON(JSONArray response) {
        if (response == null) {
        } else {
            if (response.length() > 0) {
                Gson gson = new Gson();

                // Gson maps each JSON object to a LoginModel by field name; keys with no matching
                // field are ignored.
                List<LoginModel> lista = gson.fromJson(response.toString(), new TypeToken<List<LoginModel>>() {}.getType());

                if(lista.size()>0) {
                    //add session here
                    session.setSession("user_id",lista.get(0).id);
                    session.setSession("judet",lista.get(0).judetId);
                    session.setSession("localitate",lista.get(0).locationId);
                    session.setSession("email",lista.get(0).email);
                    session.setSession("avatar",lista.get(0).avatar);
                    session.setSession("name",lista.get(0).name);
                    session.setSession("phone",lista.get(0).phone);
                    session.setSession("points",lista.get(0).points);
                    session.setSession("qr",lista.get(0).qr);
                    session.setSession("qrcode",lista.get(0).qrcode);
                    session.setSession("badges",lista.get(0).badges);
                    session.setSession("notify",lista.get(0).notify);
                    session.setSession("newsletter",lista.get(0).newsletter);


                    Intent i = new Intent(context, Dashboard.class);
                    // Together with finish(), this keeps the activation screen from being reached
                    // by going back from Dashboard.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            } else {
                showErrorInfo(context.getString(R.string.network_error));
            }

        }
    }

    private static boolean isValidEmail(String email) {
        // Returns true only for a non-empty string that matches Android's built-in email pattern.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Event Handling for Individual menu item selected
     * Identify single menu item by it's id
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Closes only this activity; the up arrow does not start a new parent screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //COORDINATOR LAYOUT SNACKBAR
    public void showSuccessInfo(String message){
        // Works the same way as showErrorInfo but uses the green success color.
        CoordinatorLayout layout = findViewById(R.id.basecoordinator);
        Snackbar snack = Snackbar.make(layout,message,Snackbar.LENGTH_LONG);
        //modify the real time snackbar directly
        View view = snack.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        view.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorGreen));
        snack.show();
    }

    public void showErrorInfo(String message){
        // Shows a long Snackbar on the basecoordinator view with white text on the danger color,
        // reaching the text view through the design library's snackbar_text id.
        CoordinatorLayout layout = findViewById(R.id.basecoordinator);
        Snackbar snack = Snackbar.make(layout,message,Snackbar.LENGTH_LONG);
        //modify the real time snackbar directly
        View view = snack.getView();
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        view.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorDanger));
        snack.show();
    }
}
