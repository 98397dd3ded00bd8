/*
 * Shows the logged-in user's points history in a RecyclerView and lets the diploma action on a row
 * request that row's diploma. onCreate checks connectivity and login, sets up the toolbar and an
 * adapter over the shared `points` list, and wires swipe-to-refresh. onResume and each swipe fetch
 * a JSON array with Volley, and parseJSON loads it into that list with Gson. The int passed along
 * (0 on resume, 1 on swipe) decides whether the loader or the swipe spinner shows progress and
 * when the adapter is rebuilt. Diploma requests take the row's action and project ids from
 * `points`, so adapter positions must index that same list.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.Start;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

public class PointsHistory extends AppCompatActivity implements PointsAdapter.PointsListener {

    /**
     * Created once in setDefaultView and kept across adapter rebuilds.
     */
    private LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * Replaced by setAdapter after each load, but every instance is built over the same `points`
     * list.
     */
    public PointsAdapter adapter;
    public Context context;
    public Session session;
    public Typeface iconfont;
    public Typeface font;
    public SwipeRefreshLayout swipe;
    public MKLoader progress;

    /**
     * The one list shared by the adapter, parseJSON and the diploma methods. It is filled in place
     * and never reassigned, so existing references stay valid.
     */
    public List<PointsModel> points = new ArrayList<PointsModel>();

    public Toolbar toolbar;
    public TextView toolbar_title;

    public PointsHistory() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before `session` is set. If it calls finish(), onCreate still runs to the end,
        // because finish only schedules the close.
        isOnline();
        session = new Session(this);
        context = getBaseContext();

        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");

        // Must follow the session assignment because it reads `session`. Like isOnline, it does
        // not stop the rest of onCreate.
        verifyLogin();

        setContentView(R.layout.myaccount_points);

        setToolbar();
        setDefaultView();
        swipe = findViewById(R.id.swipe);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes type 1, so the SwipeRefreshLayout spinner shows progress instead of the
                // MKLoader.
                getPoints(getPointsUrl(), 1);
            }
        });
        // Scheme colors for animation
        swipe.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorDanger,
                R.color.colorOrange,
                R.color.colorPrimaryDark
        );
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs after onCreate and on every return to the screen, so the list reloads each time
        // with the loader visible.
        getPoints(getPointsUrl(), 0);
    }

    public void verifyLogin(){
        String user_id = session.getSesion("user_id");
        // A stored user_id of "0" counts as logged out and sends the user to Start.
        if (user_id.equals("0")){
            startActivity(new Intent(this, Start.class));
            finish();
        }
    }

    public void setDefaultView(){
        // used to populate the GUI if no data
        adapter = new PointsAdapter(points, context, R.layout.row_points, this);
        // Requires myaccount_points to be the content view already, which onCreate sets before
        // calling this.
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        progress = findViewById(R.id.progress);

    }

    // pull json data
    public void getPoints(String url, final int type){

        // Only type 0 shows the loader. With type 1 the swipe gesture has already shown its own
        // spinner.
        if(type == 0){
            progress.setVisibility(View.VISIBLE);
        }

        // Uses the app-wide queue from VolleyController. Volley delivers both callbacks on the
        // main thread, so they can touch views directly.
        RequestQueue queue = VolleyController.getInstance(getApplicationContext()).
                getRequestQueue();

        JsonArrayRequest get_model_info = new JsonArrayRequest(url,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progress.setVisibility(View.GONE);
                        parseJSON(response, type);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clears both indicators, since the request may have come from either
                        // onResume or a swipe.
                        progress.setVisibility(View.GONE);
                        showErrorInfo(context.getString(R.string.network_error));
                        swipe.setRefreshing(false);
                    }
                });

        // The tag lets the queue cancel this request with cancelAll("GET").
        get_model_info.setTag("GET");
        GeneralUtils.setVolleyPolicy(get_model_info);
        queue.add(get_model_info);

    }


    /**
     * A null or empty array stops the refresh spinner, shows the no_info warning and leaves points
     * unchanged. Otherwise points is cleared and refilled rather than reassigned, so the field keeps
     * the same list object, and the shown adapter is told at once.
     */
    private void parseJSON(JSONArray response, int type){
        if (response != null) {
            if (response.length() > 0) {
                Gson gson = new Gson();
                List<PointsModel> pnts = gson.fromJson(response.toString(),
                        new TypeToken<List<PointsModel>>() {
                        }.getType());
                points.clear();
                points.addAll(pnts);
                adapter.notifyDataSetChanged();
                if(points.size() > 0){
                    if(type == 0){
                        // On resume the adapter is rebuilt at once, with no delay.
                        setAdapter();
                    }
                    if(type == 1){
                        // On refresh the spinner stays up for 2000 ms before the new adapter is
                        // set. The rows already show the new points during that delay.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipe.setRefreshing(false);
                                setAdapter();
                            }
                        }, 2000);
                    }
                }
                if(points.size() == 0 ){
                    showWarningInfo(context.getString(R.string.no_info));
                }
            }else{
                swipe.setRefreshing(false);
                showWarningInfo(context.getString(R.string.no_info));
            }
        }else{
            swipe.setRefreshing(false);
            showWarningInfo(context.getString(R.string.no_info));
        }
    }

    /**
     * Builds a fresh PointsAdapter over the same `points` list, with this activity as its
     * PointsListener, and swaps it into the RecyclerView.
     */
    private void setAdapter(){
        adapter = new PointsAdapter(points, context, R.layout.row_points, this);
        recyclerView.setAdapter(adapter);
    }

    public void setToolbar(){
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);
        setSupportActionBar(toolbar);
        // Clears the action bar title so that only the custom toolbar_title TextView shows a
        // heading. The home-as-up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar_title.setText("Istoric puncte");
    }

    /**
     * A status of 3 from NetworkUtil opens NoInternet, passes this class's full name as
     * "startfrom", and finishes this screen.
     */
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

    public String getPointsUrl(){
        String user_id = session.getSesion("user_id");
        // Example: if app_url is "U", app_key is "K", app_points is "P" and user_id is 42, this
        // gives "UK/P/42". No slash is added between app_url and app_key.
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key)
                + "/" + getResources().getString(R.string.app_points) + "/" + user_id;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void showSuccessInfo(String message){
        // Needs a view with id basecoordinator in the layout. The three snackbar helpers differ
        // only in background colour.
        Snackbar mSnackBar = Snackbar.make(findViewById(R.id.basecoordinator),
                message, Snackbar.LENGTH_LONG);
        View mView = mSnackBar.getView();
        TextView mTextView = mView.findViewById(R.id.snackbar_text);
        mTextView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorGreen));
        mSnackBar.show();
    }

    public void showWarningInfo(String message){
        Snackbar mSnackBar = Snackbar.make(findViewById(R.id.basecoordinator),
                message, Snackbar.LENGTH_LONG);
        View mView = mSnackBar.getView();
        TextView mTextView = mView.findViewById(R.id.snackbar_text);
        mTextView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in setToolbar arrives as android.R.id.home. Finishing returns to
        // the previous screen, and returning true consumes the event.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRowClicked(int position) {
    }

    @Override
    public void onRowLongClicked(int position) {
    }

    @Override
    public void onDiplomaClicked(int position) {
        getDiploma(position);
    }

    /**
     * The position must be a valid index into `points`, or points.get throws
     * IndexOutOfBoundsException. The loader stays visible until one of the two callbacks hides it.
     */
    public void getDiploma(int position){
        String url = getDiplomaUrl(position);

        final RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();

        progress.setVisibility(View.VISIBLE);

        VolleySimpleMultiPartRequest postRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is not read. Any successful reply shows the same fixed
                        // message.
                        showSuccessInfo("Diploma ta a fost trimisa pe mail.");
                        progress.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                }
        );

        String uid = session.getSesion("user_id");
        // The action id is sent twice: as the "action" multipart field here and as aid in the URL
        // built by getDiplomaUrl.
        String aid = points.get(position).iDAction;
        // add multi-part
        postRequest.addParam("id", uid);
        postRequest.addParam("action", aid);
        postRequest.setTag("POST");
        requestQueue.add(postRequest);
    }

    public String getDiplomaUrl(int position){
        String uid = session.getSesion("user_id");
        String aid = points.get(position).iDAction;
        String pid = points.get(position).projectId;

        // Example: uid 7, project 3 and action 12 give app_diploma_url + "?uid=7&pid=3&aid=12".
        // The values are appended exactly as stored.
        return getResources().getString(R.string.app_diploma_url) + "?uid="+uid
                + "&pid="+pid + "&aid=" + aid;
    }
}
