/*
 * Shows the signed-in user's badge history. onCreate checks connectivity and login and builds the
 * toolbar, list and pull-to-refresh, and onResume fetches the badge array for the session's
 * user_id through Volley. The JSON array is parsed with Gson into BadgeModel entries and copied
 * into the badge list the adapter shares, after which the adapter is rebuilt. getBadge's type
 * argument is passed on to parseJSON and decides whether the progress loader shows and whether the
 * refresh spinner stops after a delay. Failures and empty results appear as colored Snackbars
 * anchored on basecoordinator.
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

public class BadgeHistory extends AppCompatActivity implements BadgeAdapter.BadgeListener {


    /**
     * Order matters: session must exist before verifyLogin and getBadgeUrl read it, and
     * setContentView must run before setToolbar, setDefaultView and the swipe lookup. finish()
     * only schedules closing, so the rest of onCreate still runs after a redirect from isOnline or
     * verifyLogin.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there is no connection, this opens NoInternet with this class's full name under
        // "startfrom" and finishes the activity.
        isOnline();
        session = new Session(this);
        // The base context, not the activity, is used for assets, strings, the layout manager and
        // the adapter.
        context = getBaseContext();
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        verifyLogin();
        setContentView(R.layout.myaccount_badge);
        setToolbar();
        setDefaultView();
        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 keeps the progress loader hidden because the swipe spinner is already
                // showing.
                getBadge(getBadgeUrl(), 1);
            }
        });
        swipe.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorDanger,
                R.color.colorOrange,
                R.color.colorPrimaryDark);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so each return reloads the list
        // with the progress loader.
        getBadge(getBadgeUrl(), 0);
    }

    public void verifyLogin() {
        // A session user_id of "0" is treated as no logged-in user and sends the user to Start.
        if (session.getSesion("user_id").equals("0")) {
            Intent intent = new Intent(BadgeHistory.this, Start.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Rows have no click or long-click action on this screen.
     */
    @Override
    public void onRowClicked(int position) {

    }

    @Override
    public void onRowLongClicked(int position) {

    }


    public void setDefaultView() {

        // The adapter receives the same badge list instance that parseJSON later fills, so a
        // notify on it refreshes rows even before setAdapter replaces the adapter.
        adapter = new BadgeAdapter(badge, context, R.layout.row_badge, this);
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        progress = findViewById(R.id.progress);
    }


    // type 0: initial load with progress indicator, type 1: pull-to-refresh
    public void getBadge(String url, final int type) {
        if (type == 0) {
            progress.setVisibility(View.VISIBLE);
        }
        // Requests go to one app-wide queue from VolleyController; the tag and the GeneralUtils
        // retry policy are set before the request is added.
        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Success hides the loader for both types; the swipe spinner is stopped
                        // later, in parseJSON.
                        progress.setVisibility(View.GONE);
                        parseJSON(jsonArray, type);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error both indicators stop at once, with no delay.
                        progress.setVisibility(View.GONE);
                        showErrorInfo(context.getString(R.string.network_error));
                        swipe.setRefreshing(false);
                    }
                });
        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        requestQueue.add(request);
    }

    /**
     * A null or empty array stops the refresh spinner, shows the "no info" warning and leaves badge
     * unchanged.
     */
    private void parseJSON(JSONArray array, int type) {
        if (array != null) {
            if (array.length() > 0) {
                Gson gson = new Gson();
                // Gson maps each JSON object onto BadgeModel by field name (id, userId, regDate,
                // badgeIcon and so on), so the server's keys must match those names.
                List<BadgeModel> list = gson.fromJson(array.toString(), new TypeToken<List<BadgeModel>>() {
                }.getType());
                // Clear then addAll keeps the same list instance that the adapter holds, which is
                // told at once, not only at the rebind after the refresh delay.
                badge.clear();
                badge.addAll(list);
                adapter.notifyDataSetChanged();
                if (badge.size() > 0) {
                    if (type == 0) {
                        setAdapter();
                    }
                    // For a refresh the spinner stays for another 2000 ms before it stops and the
                    // adapter is rebuilt; the no-argument Handler posts to the looper of the
                    // thread delivering the response.
                    if (type == 1) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipe.setRefreshing(false);
                                setAdapter();
                            }
                        }, 2000);
                    }
                }
                if (badge.size() == 0) {
                    showWarningInfo(context.getString(R.string.no_info));
                }
            } else {
                swipe.setRefreshing(false);
                showWarningInfo(context.getString(R.string.no_info));
            }
        } else {
            swipe.setRefreshing(false);
            showWarningInfo(context.getString(R.string.no_info));
        }
    }

    private void setAdapter() {
        // A new adapter starts with lastPosition at -1, so rebuilding replays the entry animation
        // for every visible row.
        adapter = new BadgeAdapter(badge, context, R.layout.row_badge, this);
        recyclerView.setAdapter(adapter);
    }

    public void setToolbar() {

        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);
        setSupportActionBar(toolbar);
        // The title is cleared on both the action bar and the toolbar so only toolbar_title, in
        // the custom font, shows text.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar_title.setText("Istoric medalii");

    }

    public void isOnline() {
        // status 3 means no connection
        if (NetworkUtil.getStatus(this) == 3) {
            // The class name is passed under "startfrom" for NoInternet to read, with
            // FLAG_ACTIVITY_CLEAR_TOP.
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", getClass().getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public String getBadgeUrl() {
        // The URL is app_url + app_key + "/" + app_badge + "/" + user_id; example: "U", "K", "B"
        // and 42 give "UK/B/42". No slash is inserted between app_url and app_key.
        String id = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_badge) + "/" +
                id;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }


    /**
     * The three show methods differ only in background color: green for success, orange for
     * warnings, danger for errors; the message text is white in all three.
     */
    public void showSuccessInfo(String message) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorGreen));
        snackbar.show();
    }

    public void showWarningInfo(String message) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
        snackbar.show();
    }

    public void showErrorInfo(String message) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

    /**
     * The up arrow enabled in setToolbar arrives as android.R.id.home and closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Shared by reference with every BadgeAdapter created here; parseJSON changes it in place
     * rather than reassigning it.
     */
    public List<BadgeModel> badge = new ArrayList<>();


    public BadgeAdapter adapter;
    private LinearLayoutManager layoutManager;

    public MKLoader progress;

    public RecyclerView recyclerView;

    public Toolbar toolbar;
    public TextView toolbar_title;

    public Context context;
    public Typeface font;
    public Typeface iconfont;
    public Session session;
    public SwipeRefreshLayout swipe;
}
