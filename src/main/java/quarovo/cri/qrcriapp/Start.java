/*
 * Login screen activity. On creation it clears the temporary sign-up keys from Session and goes
 * straight to Dashboard when a stored user_id other than "0" exists. Otherwise it inflates the
 * form, animates it in and wires the reset, register and login controls. The login button checks
 * the email length, posts user and pass through the shared Volley queue and parses the JSON array
 * reply into LoginModel records. The first record's status and success values then decide between
 * the SMS code screen, an info dialog, an error Snackbar or a full login that fills Session,
 * schedules the AlarmReceiver broadcast and opens Dashboard.
 */
package quarovo.cri.qrcriapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import quarovo.cri.qrcriapp.account.Code;
import quarovo.cri.qrcriapp.account.Register;
import quarovo.cri.qrcriapp.account.Reset;
import quarovo.cri.qrcriapp.login.LoginModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

public class Start extends AppCompatActivity{

    /**
     * Key-value store shared with other screens; verifyLogin reads user_id from it and parseJSON
     * writes the profile keys into it.
     */
    public Session session;
    public Typeface iconfont;
    public RelativeLayout login_text_layout;
    public RelativeLayout login_layout;
    public RelativeLayout button_layout;
    public RelativeLayout pass_layout;
    public RelativeLayout username_layout;
    public FrameLayout frame_layout;
    public TextView login_username;
    public TextView login_password;
    public TextView login_button;
    public TextView login_register;
    public TextView login_reset;
    public TextView login_text_welcome;
    public TextView password_icon;
    public TextView username_icon;
    public TextView login_subtext_welcome;
    public ImageView logo;
    public MKLoader login_progress;
    public List<LoginModel> user = new ArrayList<LoginModel>();

    public Context context;
    public Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnline();
        session = new Session(this);
        context = getBaseContext();
        font = Typeface.createFromAsset(context.getAssets(),"fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(),"fonts/icomoon.ttf");
        // parseJSON writes these two keys only for an AwaitingSms reply, so clearing them here
        // means each visit to the login screen starts without them.
        session.removeSession("user_status");
        session.removeSession("temp_user");
        // Both checks read the same session value, so exactly one of the two branches runs:
        // redirect to Dashboard, or build the login form.
        if(verifyLogin()){
            Intent refresh = new Intent(this, Dashboard.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing Dashboard in the task and drops the
            // activities above it instead of stacking a second one.
            refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(refresh);
            finish();
        }
        if(!verifyLogin()){
            // The layout must be set before setLoginView, because every findViewById there needs
            // the inflated start layout.
            setContentView(R.layout.start);
            setLoginView();
            makeLogin();
        }
    }

    /**
     * When NetworkUtil.getStatus returns 3, hands control to NoInternet, passing this class's
     * simple name as "startfrom", and finishes this activity.
     */
    public void isOnline(){
        int conn = NetworkUtil.getStatus(this);
        if(conn == 3){
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom",this.getClass().getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Binds the form views, applies the icon font to the two field icons and the text font to the
     * labels and buttons, runs the entrance animations, loads the logo and wires the reset and
     * register links.
     */
    public void setLoginView(){
        username_icon = findViewById(R.id.username_icon);
        password_icon = findViewById(R.id.password_icon);
        username_icon.setTypeface(iconfont);
        password_icon.setTypeface(iconfont);
        login_reset = findViewById(R.id.login_reset);
        login_register = findViewById(R.id.login_register);
        login_password = findViewById(R.id.login_password);
        login_username = findViewById(R.id.login_username);
        login_button = findViewById(R.id.login_button);
        login_progress = findViewById(R.id.progress);
        login_text_welcome = findViewById(R.id.login_text_welcome);
        login_subtext_welcome = findViewById(R.id.login_subtext_welcome);
        logo = findViewById(R.id.logo);

        login_password.setTypeface(font);
        login_username.setTypeface(font);
        login_button.setTypeface(font);
        login_text_welcome.setTypeface(font);
        login_subtext_welcome.setTypeface(font);
        login_reset.setTypeface(font);
        login_register.setTypeface(font);

        login_text_layout = findViewById(R.id.login_text_layout);
        login_layout = findViewById(R.id.login_layout);
        button_layout = findViewById(R.id.button_layout);
        pass_layout = findViewById(R.id.pass_layout);
        username_layout = findViewById(R.id.username_layout);
        frame_layout = findViewById(R.id.frame_layout);
        // Entrance timeline: the welcome text animates at once, the input frame slides up after
        // 400 ms and the button row opens after 900 ms, so the three parts appear in sequence.
        final Animation animalide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        final Animation animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

        login_text_layout.setVisibility(View.VISIBLE);
        login_text_layout.startAnimation(animation1);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                frame_layout.setVisibility(View.VISIBLE);
                frame_layout.startAnimation(animalide);
            }
        }, 400);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                button_layout.setVisibility(View.VISIBLE);
                button_layout.startAnimation(animbtn);
            }
        }, 900);

        RequestOptions options = new RequestOptions()
                .fitCenter();

        // Glide loads the bundled logo resource into the ImageView, scaling with fitCenter and
        // fading in with a cross-fade.
        Glide.with(context)
                .load(R.mipmap.logo)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(logo);

        // Reset and Register are started without finish(), so pressing back returns to this login
        // screen.
        login_reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, Reset.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        login_register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, Register.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * True only when a user_id is stored and it is not "0": null gives false, "0" gives false and
     * "17" gives true.
     */
    public boolean verifyLogin(){

        String user_id = session.getSesion("user_id");
        boolean result = false;
        if(user_id != null){
            if(!user_id.equals("0")){
                result = true;
            }
        }
        return result;
    }

    /**
     * Installs the login button handler; only the email length is checked before the request, and
     * the password is sent as typed.
     */
    public void makeLogin(){
        login_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String email = login_username.getText().toString();
                String pass = login_password.getText().toString();
                boolean cancel = false;
                String alerttext = "";

                // Hides the soft keyboard first, so the Snackbar that may follow is not covered by
                // it.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // Minimum length check: "a@b" (3 characters) fails with the red field, while
                // "a@bc" (4 characters) passes to the request.
                if (email.length() < 4) {
                    alerttext = "Adresa de email este gresita.";
                    username_layout.setBackgroundResource(R.drawable.input_text_error);
                    cancel = true;
                } else {
                    // Restoring the normal background here clears the red error state left by an
                    // earlier failed attempt.
                    username_layout.setBackgroundResource(R.drawable.input_text);
                }
                if(cancel == true){
                    showErrorInfo(alerttext);
                }
                if(cancel == false) {
                    String req_url = createReqURL();
                    getLogin(req_url,email,pass);
                }
            }
        });
    }

    /**
     * Joins three string resources as app_url + app_key + "/" + app_login; with values A, K and L
     * the result is "AK/L", so no separator is added between the first two.
     */
    public String createReqURL(){
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_login);
    }
    /**
     * Shows the progress loader and queues a multipart POST on the app-wide Volley queue; both the
     * success and error callbacks hide the loader again.
     */
    public void getLogin(String url, final String email, final String pass) {
        login_progress.setVisibility(View.VISIBLE);
        RequestQueue mRequestQueue = VolleyController.getInstance(context).getRequestQueue();

        VolleySimpleMultiPartRequest multiPartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("result", response);
                        JSONArray jsonArray = null;
                        login_progress.setVisibility(View.INVISIBLE);
                        try {
                            // If the reply is not a JSON array, the network error is shown and
                            // jsonArray stays null, which parseJSON ignores.
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            showErrorInfo(context.getString(R.string.network_error));
                        }
                        parseJSON(jsonArray);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        login_progress.setVisibility(View.INVISIBLE);
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                });

        // The form values go out as multipart fields named "user" and "pass".
        multiPartRequest.addParam("user", email);
        multiPartRequest.addParam("pass", pass);
        multiPartRequest.setTag("POST");
        mRequestQueue.add(multiPartRequest);
    }

    /**
     * Reads only the first record of the reply. A null array does nothing, an empty array shows
     * the login error, and a first record whose status is neither AwaitingSms nor Active leaves
     * the screen unchanged.
     */
    private void parseJSON(JSONArray array) {

        if(array != null){
            if (array.length() > 0) {
                Gson gson = new Gson();
                List<LoginModel> user = gson.fromJson(array.toString(), new TypeToken<List<LoginModel>>() {
                }.getType());

                if(user.size() > 0){
                    // Account pending SMS verification: its email and status are kept in Session
                    // under temp_user and user_status, and the Code screen replaces this one.
                    if(user.get(0).status.equals("AwaitingSms")){
                        session.setSession("temp_user",user.get(0).email);
                        session.setSession("user_status",user.get(0).status);
                        Intent intent = new Intent(context, Code.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    if(user.get(0).status.equals("Active")){
                        // For an Active account, success "-1" shows the login error, "0" opens the
                        // info dialog and "1" completes the login; other values do nothing.
                        if(user.get(0).success.equals("-1")){
                            showErrorInfo(context.getString(R.string.login_error));
                        }
                        if(user.get(0).success.equals("0")){
                            openConfirm();
                        }
                        if(user.get(0).success.equals("1")){
                            // Storing a user_id other than "0" is what makes verifyLogin true, so
                            // later launches skip this screen and StartScreen goes straight to
                            // Dashboard.
                            session.setSession("user_id",user.get(0).id);
                            session.setSession("judet",user.get(0).judetId);
                            session.setSession("localitate",user.get(0).locationId);
                            session.setSession("email",user.get(0).email);
                            session.setSession("avatar",user.get(0).avatar);
                            session.setSession("name",user.get(0).name);
                            session.setSession("phone",user.get(0).phone);
                            session.setSession("points",user.get(0).points);
                            session.setSession("qr",user.get(0).qr);
                            session.setSession("qrcode",user.get(0).qrcode);
                            session.setSession("badges",user.get(0).badges);
                            session.setSession("notify",user.get(0).notify);
                            session.setSession("newsletter",user.get(0).newsletter);
                            // Request code 0 with FLAG_UPDATE_CURRENT yields the same
                            // PendingIntent that StartScreen builds, so scheduling it again
                            // replaces the existing repeating alarm instead of adding one. The
                            // first run is now, and it repeats roughly every notify_service_time
                            // milliseconds.
                            Intent intentAlarm = new Intent(this, AlarmReceiver.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            int interval = context.getResources().getInteger(R.integer.notify_service_time);
                            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
                            Intent refresh = new Intent(context, Dashboard.class);
                            refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(refresh);
                            finish();
                        }

                    }
                }
            } else {
                showErrorInfo(context.getString(R.string.login_error));
            }
        }

    }

    /**
     * Builds an AlertDialog from account_modal, sets an explanatory message that points the user
     * to the forgotten-password link, and closes it from the close icon.
     */
    public void openConfirm(){
        final AlertDialog co = new AlertDialog.Builder(this).create();
        final View dialogc = getLayoutInflater().inflate(R.layout.account_modal, null);
        co.setView(dialogc);
        TextView dialog_title = dialogc.findViewById(R.id.dialog_title);
        dialog_title.setText("Adresa ta de email este in baza noastră de date pentru că ai fost voluntar într-unul din proiectele asociației noastre. Dă click pe \"ai uitat parola\" și activează-ti contul. Mulțumim!");
        final ImageView dialog_close = dialogc.findViewById(R.id.close_icon);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                co.dismiss();
            }
        });
        co.show();
    }

    /**
     * Long Snackbar with white text on the green color, anchored to the basecoordinator view; it
     * needs the start layout to be set.
     */
    public void showSuccessInfo(final String message){
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar.make(coordinatorLayout,message,Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackBarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorGreen));
        snackbar.show();
    }

    /**
     * Same Snackbar as showSuccessInfo but with the danger color; every failure path on this
     * screen reports through it.
     */
    public void showErrorInfo(final String message){
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar.make(coordinatorLayout,message,Snackbar.LENGTH_LONG);
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackBarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorDanger));
        snackbar.show();
    }

    /**
     * Passes configuration changes straight to the superclass with no extra handling here.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }

}
