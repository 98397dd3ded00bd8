/*
 * Password-recovery screen. It checks connectivity, builds the toolbar, and animates in a form
 * with an email field and a send button. A tap runs startVerification: an empty field turns the
 * input red, and any value that fails the email pattern stops with an error snackbar. A valid
 * email is posted as the multipart field "email" to the reset endpoint. A reply body of exactly
 * "1" shows the reset_success message, and any other body is shown as the error text. Progress is
 * shown with the MKLoader, and results are shown with green or red snackbars.
 */
package quarovo.cri.qrcriapp.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

public class Reset extends AppCompatActivity{

    public TextView reset_txt;
    public RelativeLayout register_layout;
    public RelativeLayout button_layout;
    public TextView register_button;
    public Session session;
    public Context context;
    public MKLoader progress;

    public Toolbar toolbar;
    public TextView toolbar_title;

    public Typeface iconfont;
    public Typeface font;
    public TextView username_icon;
    public EditText login_username;

    public Reset(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before `session` and `context` are set. Even if it finishes the activity, onCreate
        // continues to the end.
        isOnline();

        session = new Session(this);
        context = getBaseContext();

        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");

        setContentView(R.layout.reset);

        setToolbar();

        // Must come after setContentView, which inflates the view with this id.
        progress = findViewById(R.id.progress);

        setResetView();
    }

    public void setToolbar(){
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is set on the Toolbar itself. toolbar_title only receives the font here.
        toolbar.setTitle("Recuperare parola");
    }

    public void isOnline(){
        int conn = NetworkUtil.getStatus(this);
        if(conn == 3){
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", getClass().getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public void setResetView(){

        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        final Animation animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

        reset_txt = findViewById(R.id.reset_txt);
        register_layout = findViewById(R.id.register_layout);
        button_layout = findViewById(R.id.button_layout);
        register_button = findViewById(R.id.register_button);

        // The form fades in first. The button layout appears 500 ms later with its own animation,
        // posted on a Handler tied to the main thread.
        register_layout.setVisibility(View.VISIBLE);
        register_layout.startAnimation(anim);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button_layout.setVisibility(View.VISIBLE);
                button_layout.startAnimation(animbtn);
            }
        }, 500);


        username_icon = findViewById(R.id.username_icon);
        login_username = findViewById(R.id.login_username);

        reset_txt.setTypeface(font);
        register_button.setTypeface(iconfont);
        username_icon.setTypeface(iconfont);
        login_username.setTypeface(font);

        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only starts validation. Nothing is sent unless startVerification
                // finds no error.
                startVerification();
            }
        });

    }

    public void startVerification(){
        String username = login_username.getText().toString();

        int is_error = 0;

        String error_message = "";

        RelativeLayout username_layout = findViewById(R.id.username_layout);

        // An empty field marks the input red. A non-empty one restores the normal background, even
        // if the email check below then fails.
        if(username.length() < 1){
            is_error = 1;
            username_layout.setBackgroundResource(R.drawable.input_text_light_error);
            error_message = "Nu ai completat adresa de email";
        }else{
            username_layout.setBackgroundResource(R.drawable.input_text_light);
        }

        // This check also runs for an empty field. With "" both checks fail, so the second message
        // replaces the first and only "Adresa de email este gresita" is shown.
        if(!isValidEmail(username)){
            is_error = 1;
            error_message = "Adresa de email este gresita";
        }

        if(is_error == 1){
            showErrorInfo(error_message);
        }

        if(is_error == 0){
            saveReset(username);
        }

    }

    public void saveReset(String username){

        String url = createSaveURL();

        // The loader stays visible until one of the callbacks sets it to INVISIBLE.
        progress.setVisibility(View.VISIBLE);

        final RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();

        VolleySimpleMultiPartRequest postRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.INVISIBLE);
                        // Only a body of exactly "1" counts as success. Anything else, including
                        // "", is shown verbatim as the error text.
                        if (response.equals("1")) {
                            showSuccessInfo(context.getString(R.string.reset_success));
                        }
                        if (!response.equals("1")) {
                            showErrorInfo(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.INVISIBLE);
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                }
        );

        // The typed email is the only field sent, under the name "email".
        postRequest.addParam("email", username);
        postRequest.setTag("POST");
        requestQueue.add(postRequest);

    }

    public String createSaveURL(){
            // Joins app_url and app_key with no separator, then "/" and app_reset. For example,
            // "U", "K" and "R" give "UK/R".
            return  getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key)
                        + "/" + getResources().getString(R.string.app_reset);
    }

    private static boolean isValidEmail(String email) {
    // TextUtils.isEmpty rejects both null and "". Patterns.EMAIL_ADDRESS must match the whole
    // string, not just part of it.
    return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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

    public void showSuccessInfo(String message){
        Snackbar mSnackBar = Snackbar.make(findViewById(R.id.basecoordinator),
                message, Snackbar.LENGTH_LONG);
        View mView = mSnackBar.getView();
        TextView mTextView = mView.findViewById(R.id.snackbar_text);
        mTextView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorGreen));
        mSnackBar.show();
    }

    public void showErrorInfo(String message){
        Snackbar mSnackBar = Snackbar.make(findViewById(R.id.basecoordinator),
                message, Snackbar.LENGTH_LONG);
        View mView = mSnackBar.getView();
        TextView mTextView = mView.findViewById(R.id.snackbar_text);
        mTextView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        mSnackBar.show();
    }

}
