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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tuyenmonkey.mkloader.MKLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.base.ScanModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

/**
 * Shows the outcome of one scan. It reads "clicked_id", "type_id" and "reader" from the intent,
 * requests a JSON array from the server, and shows success or error based on the first element
 * only.
 */
public class ResultActivity extends AppCompatActivity {

    public Context context;
    public Session session;
    public String user;
    public String clicked_id;
    public String type_id;
    public String reader;

    public Toolbar toolbar;
    public TextView toolbar_title;

    public Typeface font;
    public Typeface iconfont;
    public Animation animbtn;

    public RelativeLayout result_layout;
    public MKLoader progress;
    public List<ScanModel> scans = new ArrayList<ScanModel>();

    public TextView title;
    public TextView subtitle;
    public TextView icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the fonts must be loaded before setToolbar and setScanView
        // apply them, and setContentView must run before any findViewById.
        super.onCreate(savedInstanceState);

        //verific conexiunea la internet
        isOnline();

        // instantiere shared prefernces
        session = new Session(this);

        //context and activity
        context = getBaseContext();

        //fonts
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");

        //assign view
        setContentView(R.layout.scan_result);

        //set toolbar
        setToolbar();

        //verific daca exista date salavte in sesiune, daca nu, ma logheaza
        verifyLogin();

        //iau parametrii din intent
        Intent i = this.getIntent();
        // finish() only schedules closing. onCreate keeps running past it, here and in isOnline
        // and verifyLogin, but a finishing screen sends no scan.
        if(i == null) finish();
        if (i != null) {
            clicked_id = i.getStringExtra("clicked_id");
            type_id = i.getStringExtra("type_id");
            reader = i.getStringExtra("reader");
            if(clicked_id.equals("")) {finish();}
        }
        // The user id becomes a path segment of the request URL. A value of "0" means not logged
        // in (see verifyLogin).
        user = session.getSesion("user_id");
        if (isFinishing()) return;

        //setez view-ul si jsonul de scanare
        setScanView();

    }

    public void verifyLogin() {
        // A stored user_id of "0" counts as logged out, and the screen hands over to Start.
        if(session.getSesion("user_id").equals("0")) {
            Intent iboard = new Intent(ResultActivity.this, Start.class);
            startActivity(iboard);
            finish();
        }
    }

    public void setToolbar(){
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);

        //set the fonts
        toolbar_title.setTypeface(font);

        // This must come before getSupportActionBar(), which returns the toolbar installed here.
        setSupportActionBar(toolbar);

        //hide the toolbar title - and show it from the textview from toolbar - for better font use
        getSupportActionBar().setTitle(null);
        // The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected by
        // closing the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle("");
        toolbar_title.setText("Scanare");
    }

    /**
     * This binds the result views and loads animbtn, so showScanSuccess and showScanError depend
     * on it having run. A type_id of "0" starts a project scan and "1" starts an action scan. Any
     * other value starts no request.
     */
    public void setScanView() {

        //animations
        animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

        //progress - layouts - text
        progress = findViewById(R.id.progress);
        result_layout = findViewById(R.id.result_layout);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        icon = findViewById(R.id.icon);

        //fonts
        title.setTypeface(font);
        subtitle.setTypeface(font);
        icon.setTypeface(iconfont);

        //view functionality
        if (type_id.equals("0")){getProjectScan();}
        if(type_id.equals("1")){getActionScan();}

    }

    //scan action===================================================================================//////////////////////////////////////////////////////////////////////////////////////////////
    public String createActionReqURL(){
        //app url
        String app_url = getResources().getString(R.string.app_url);
        //app key
        String app_key = getResources().getString(R.string.app_key);
        //scan action
        String scan_action = getResources().getString(R.string.app_scan_action);
        // The values are joined without URL encoding, and app_url and app_key have no separator
        // between them. For example, clicked_id "12", user "5" and reader "abc" end in
        // ".../12/5/abc". A reader holding "/" adds extra path segments.
        return app_url+app_key+"/"+scan_action+"/"+clicked_id+"/"+user+"/"+reader;
    }
    /**
     * This sends a GET, since the single-URL JsonArrayRequest constructor uses GET. The loader
     * stays visible until a response or error arrives.
     */
    public void getActionScan(){

        String action_data_url = createActionReqURL();

        //afisez loader
        progress.setVisibility(View.VISIBLE);

        /////////////construiesc jsonarray request!!!!///////////////
        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();

        // The tag "GET" is shared with the project request, so cancelling by this tag on the
        // shared queue cancels both kinds.
        com.android.volley.toolbox.JsonArrayRequest postRequest = new JsonArrayRequest(action_data_url,
                // The third parameter Listener overrides the method onResponse() and passes
                //JSONArray as a parameter
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(final JSONArray response) {

                        // Handler() binds to the calling thread's looper. Volley delivers
                        // responses on the main thread, so the runnable touches views there. The
                        // 2000 ms delay keeps the loader visible for two seconds after the
                        // response arrives.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                parseActionJSON(response);
                            }
                        }, 2000);
                    }

                },
                // The final parameter overrides the method onErrorResponse() and passes VolleyError
                //as a parameter
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are shown at once, without the two-second delay used for
                        // responses.
                        showScanError("Eroare", context.getString(R.string.network_error));
                    }
                }
        );
        // Assign a tag to all request. Later id can be used to cancel request
        postRequest.setTag("GET");
        // Set the retry policy
        GeneralUtils.setVolleyPolicy(postRequest);

        // Adduri request to request queue
        requestQueue.add(postRequest);
    }
    /**
     * Only the first element decides the result. A message of "1" shows an error and "0" shows
     * success, each using that element's title. Any other message leaves the result layout hidden.
     * A null or empty response shows the network_error text.
     */
    private void parseActionJSON(JSONArray response) {
        //clear
        scans.clear();

        //request was created
        if(response != null){
            //check the number of obj in jsonarray
            if(response.length() > 0 ) {
                //instantiere json
                final Gson gson = new Gson();

                //forma
                Type type = new TypeToken<List<ScanModel>>() {}.getType();

                //parsez jsonarray-ul in format json
                List<ScanModel> incoming = gson.fromJson(response.toString(), type);

                //clear
                scans.clear();

                //set data in model
                scans.addAll(incoming);

                //check the saved projects
                if (scans.size() > 0) {
                    //check if returns an error
                    if (scans.get(0).message.equals("1")) {
                        //comunic eroarea
                        showScanError("Eroare", scans.get(0).title);
                    }
                    // This check and the one above are mutually exclusive, so at most one result
                    // is shown.
                    if(scans.get(0).message.equals("0")){
                        //comunic succesul
                        showScanSuccess("Succes", scans.get(0).title);
                    }
                }


                //check no data available - clear - warning no data available
                if (scans.size() == 0) {
                    scans.clear();
                    showScanError("Eroare", context.getString(R.string.network_error));
                }

            }
            //no request
            else{
                //clear
                scans.clear();
                // An empty array is treated the same as a network failure.
                showScanError("Eroare", context.getString(R.string.network_error));

            }
        }
        else{
            //clear
            scans.clear();
            showScanError("Eroare", context.getString(R.string.network_error));

        }
    }

    //scan project===================================================================================//////////////////////////////////////////////////////////////////////////////////////////////
    public String createProjectReqURL(){
        //app url
        String app_url = getResources().getString(R.string.app_url);
        //app key
        String app_key = getResources().getString(R.string.app_key);
        //scan project
        String scan_project = getResources().getString(R.string.app_scan_project);
        // This has the same shape as createActionReqURL, with the app_scan_project segment in
        // place of app_scan_action.
        return app_url+app_key+"/"+scan_project+"/"+clicked_id+"/"+user+"/"+reader;
    }
    /**
     * This mirrors getActionScan, but its response goes to parseProjectsJSON.
     */
    public void getProjectScan(){

        String projet_data_url = createProjectReqURL();

        //afisez loader
        progress.setVisibility(View.VISIBLE);

        /////////////construiesc jsonarray request!!!!///////////////
        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();

        com.android.volley.toolbox.JsonArrayRequest postRequest = new JsonArrayRequest(projet_data_url,
                // The third parameter Listener overrides the method onResponse() and passes
                //JSONArray as a parameter
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(final JSONArray response) {

                        // This applies the same two-second delay on the main thread as the action
                        // request.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                parseProjectsJSON(response);
                            }
                        }, 2000);
                    }

                },
                // The final parameter overrides the method onErrorResponse() and passes VolleyError
                //as a parameter
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showScanError("Eroare", context.getString(R.string.network_error));
                    }
                }
        );
        // Assign a tag to all request. Later id can be used to cancel request
        postRequest.setTag("GET");
        // Set the retry policy
        GeneralUtils.setVolleyPolicy(postRequest);

        // Adduri request to request queue
        requestQueue.add(postRequest);
    }
    /**
     * This has the same rules as parseActionJSON: the first element's message "1" means error and
     * "0" means success. A null or empty response shows network_error.
     */
    private void parseProjectsJSON(JSONArray response) {
        //clear
        scans.clear();

        //request was created
        if(response != null){
            //check the number of obj in jsonarray
            if(response.length() > 0 ) {
                //instantiere json
                final Gson gson = new Gson();

                //forma
                Type type = new TypeToken<List<ScanModel>>() {}.getType();

                //parsez jsonarray-ul in format json
                List<ScanModel> incoming = gson.fromJson(response.toString(), type);

                //clear
                scans.clear();

                //set data in model
                scans.addAll(incoming);

                //check the saved projects
                if (scans.size() > 0) {
                    //check if returns an error
                    if (scans.get(0).message.equals("1")) {
                        //comunic eroarea
                        showScanError("Eroare", scans.get(0).title);
                    }
                    if(scans.get(0).message.equals("0")){
                        //comunic succesul
                        showScanSuccess("Succes", scans.get(0).title);
                    }
                }


                //check no data available - clear - warning no data available
                if (scans.size() == 0) {
                    scans.clear();
                    showScanError("Eroare", context.getString(R.string.network_error));
                }

            }
            //no request
            else{
                //clear
                scans.clear();
                showScanError("Eroare", context.getString(R.string.network_error));

            }
        }
        else{
            //clear
            scans.clear();
            showScanError("Eroare", context.getString(R.string.network_error));
        }
    }

    //display scan results
    public void showScanSuccess(String title_, String subtitle_){
        //show result layout
        result_layout.setVisibility(View.VISIBLE);
        // The animation replays each time a result is shown, because startAnimation restarts it.
        result_layout.startAnimation(animbtn);
        //hide progress
        progress.setVisibility(View.GONE);
        //set ui
        icon.setTextColor(GeneralUtils.getColor(context, R.color.colorGreen));
        // Only the icon glyph and its color differ between success and error. Green with
        // icon_checkok marks success.
        icon.setText(context.getResources().getString(R.string.icon_checkok));
        title.setText(title_);
        subtitle.setText(subtitle_);
    }
    public void showScanError(String title_, String subtitle_){
        //show result layout
        result_layout.setVisibility(View.VISIBLE);
        result_layout.startAnimation(animbtn);
        //hide progress
        progress.setVisibility(View.GONE);
        //set ui
        icon.setTextColor(GeneralUtils.getColor(context, R.color.colorDanger));
        // The error state uses the colorDanger color with the icon_closeok glyph.
        icon.setText(context.getResources().getString(R.string.icon_closeok));
        title.setText(title_);
        subtitle.setText(subtitle_);
    }

    //test internet======================================================//////////////////////////////////////////////////////////////
    public void isOnline(){
        // When NetworkUtil.getStatus returns 3, NoInternet is opened with this class's simple name
        // as "startfrom", and this screen closes.
        if(NetworkUtil.getStatus(ResultActivity.this) == 3){
            Intent oops = new Intent(getApplicationContext(), NoInternet.class);
            oops.putExtra("startfrom",(ResultActivity.this).getClass().getSimpleName());
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing NoInternet already in the task and clears
            // the activities above it.
            oops.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(oops);
            finish();
        }
    }

    //method to verify if an email string is valid==================================================//////////////////////////////////////////
    private static boolean isValidEmail(String email) {
        // A null or empty string returns false without running the pattern.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }
//method for orientation change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This is only called for configuration changes the activity declares it handles itself.
        // For any other change the activity is recreated, and onCreate sends the request again.
        super.onConfigurationChanged(newConfig);

    }
    //ultima parte din url
    public static String getLastBitFromUrl(final String url){
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    //menu back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //toasts
    public void showSuccessInfo(String message) {
        // This needs a CoordinatorLayout with id basecoordinator in the current layout, otherwise
        // make() fails. R.id.snackbar_text is the support library's own text view
        // inside the Snackbar.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorGreen));
        snackbar.show();
    }
    /**
     * This is the same as showSuccessInfo, but with the colorDanger background.
     */
    public void showErrorInfo(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }
}
