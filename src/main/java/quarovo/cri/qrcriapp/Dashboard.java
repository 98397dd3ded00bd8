/*
 * Shows the signed-in user's dashboard as a mixed list of rows, fetched as a JSON array over
 * Volley and turned into DashboardModel objects with Gson. onCreate first sends a user whose
 * session id is "0" to Start and an offline device to NoInternet. It then wires up the list,
 * loader and pull-to-refresh, and starts the first fetch; a pull-down runs the same fetch in
 * refresh mode. The dashboard list is shared with whichever DashboardAdapter is current, so a
 * fetch swaps its contents in place and then rebinds. A tapped row opens a detail, history or
 * account screen chosen by the row's Type string.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import quarovo.cri.qrcriapp.account.BadgeHistory;
import quarovo.cri.qrcriapp.account.MyAccount;
import quarovo.cri.qrcriapp.account.PointsHistory;
import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.dashboard.DashboardAdapter;
import quarovo.cri.qrcriapp.dashboard.DashboardModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

public class Dashboard extends BaseActivity implements DashboardAdapter.DashboardListener{

    /**
     * Session user id, read once in onCreate and appended as the last path segment of every
     * dashboard request.
     */
    public String user;
    public RecyclerView recyclerView;
    public TextView fab;
    /**
     * Base context, used to build the adapters and layout manager and to look up message strings.
     */
    public Context context;
    public SwipeRefreshLayout swipe;
    /**
     * Backing list handed to every DashboardAdapter; it is refilled in place, never reassigned, so
     * each adapter built on it sees the new rows.
     */
    public List<DashboardModel> dashboard = new ArrayList<>();
    public Session session;
    public DashboardAdapter adapter;
    public MKLoader progress;
    private LinearLayoutManager layoutManager;

    /**
     * Order matters here: the session must exist before verifyLogin runs and user is read, user
     * must be set before createReqURL, and setDefaultView must run before the first getDashboard
     * because the request callbacks use progress.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.dashboard);
        session = new Session(this);
        context = getBaseContext();
        verifyLogin();
        isOnline();
        user = session.getSesion("user_id");
        toolbar_title.setText("Dashboard");
        setDefaultView();
        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        // Mode 1 leaves the full-screen loader hidden, since the pull-down spinner
                        // already shows progress, and delays the rebind by two seconds.
                        getDashboard(createReqURL(),1);
                    }
                }
        );
        swipe.setColorSchemeResources(R.color.colorPrimary,R.color.colorDanger,R.color.colorOrange,R.color.colorPrimaryDark);
        // Mode 0 is the first load: the full-screen loader stays visible until the response or the
        // error arrives.
        getDashboard(createReqURL(),0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Joins the base URL and key strings directly, then adds the dashboard path and the user id as
     * slash-separated segments, so a user id of 42 gives <app_url><app_key>/<app_dashboard>/42.
     */
    public String createReqURL()
    {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_dashboard) + "/" + user;
    }

    /**
     * Binds the RecyclerView to a first adapter over the still-empty list, so the screen has an
     * adapter before any data arrives, and gives fab the inherited iconfont typeface.
     */
    public void setDefaultView()
    {
        adapter = new DashboardAdapter(dashboard,context,R.layout.row_dashboard_qr,R.layout.row_dashboard_title,R.layout.row_dashboard_project,R.layout.row_dashboard_action,R.layout.row_dashboard_news,R.layout.row_dashboard_points,R.layout.row_dashboard_badge,this);
        recyclerView = findViewById(R.id.recycler);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        progress = findViewById(R.id.progress);
        fab = findViewById(R.id.fab);
        fab.setTypeface(iconfont);
    }

    /**
     * type selects the mode: 0 shows the loader up front, 1 relies on the swipe spinner. Both
     * paths hide the loader when the response or the error is delivered, and type is passed on to
     * parseDashboardJSON to pick how the list is rebound.
     */
    public void getDashboard(String url,final int type)
    {
        if(type==0) this.progress.setVisibility(View.VISIBLE);
        RequestQueue queue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest (url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progress.setVisibility(View.GONE);
                        parseDashboardJSON(response,type);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);
                        // On failure the rows already shown are kept; only the error snackbar
                        // appears and the spinner stops.
                        showErrorInfo(context.getString(R.string.network_error));
                        swipe.setRefreshing(false);
                    }
                });
        // The "GET" tag lets queued dashboard requests be found by tag in the queue, for example
        // by cancelAll.
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        queue.add(jsonArrayRequest);
    }

    /**
     * A null or empty array shows a warning, stops the refresh spinner and leaves the current rows
     * untouched; otherwise the rows are replaced.
     */
    private void parseDashboardJSON(JSONArray dash,int type)
    {
        if(dash!=null)
        {
            if(dash.length()> 0)
            {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<DashboardModel>>(){}.getType();
                // Gson maps each array element to one DashboardModel, so a three-element array
                // yields three rows in response order.
                List<DashboardModel> dashboards = gson.fromJson(dash.toString(), listType);
                // Replaced in place so dashboard stays the same list object the adapters were
                // built on; the shown one is told at once, not only at the rebind after the
                // refresh delay.
                dashboard.clear();
                dashboard.addAll(dashboards);
                adapter.notifyDataSetChanged();
                if(dashboard.size()>0)
                {
                    // First load rebinds at once with a fresh adapter.
                    if(type==0) setAdapter();
                    if(type==1)
                    {
                        // The Handler is created on the thread that delivers Volley responses, the
                        // main thread, so the spinner stop and the rebind run on the UI thread
                        // after 2000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override public void run() {
                                swipe.setRefreshing(false);
                                setAdapter();
                            }
                        }, 2000);
                    }
                }
                if(dashboard.size()==0)
                {
                    showWarningInfo(context.getString(R.string.no_info));
                }
            }
            else
            {
                swipe.setRefreshing(false);
                showWarningInfo(context.getString(R.string.no_info));
            }
        }
        else
        {
            swipe.setRefreshing(false);
            showWarningInfo(context.getString(R.string.no_info));
        }
    }

    /**
     * Replaces the current adapter with a new one over the same list; setAdapter on the
     * RecyclerView discards the old adapter's views and binds every row again.
     */
    private void setAdapter()
    {
        adapter = new DashboardAdapter(dashboard,context,R.layout.row_dashboard_qr,R.layout.row_dashboard_title,R.layout.row_dashboard_project,R.layout.row_dashboard_action,R.layout.row_dashboard_news,R.layout.row_dashboard_points,R.layout.row_dashboard_badge,this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks NetworkUtil for the connection status. When offline, it starts NoInternet with this
     * activity's simple name, "Dashboard", under "startfrom", then finishes this activity.
     */
    public void isOnline()
    {
        int conn = NetworkUtil.getStatus(this);
        // status 3 means no connection
        if(conn==3) {
            Intent in = new Intent(getApplicationContext(),NoInternet.class);
            in.putExtra("startfrom",this.getClass().getSimpleName());
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing NoInternet in the
            // task and hands it this intent, instead of stacking a second one.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            this.finish();
        }
    }

    /**
     * A stored user id of "0" is treated as signed out: the user is sent to Start and this
     * activity finishes.
     */
    public void verifyLogin()
    {
        if(session.getSesion("user_id").equals("0")) {
            Intent in = new Intent(this,Start.class);
            startActivity(in);
            this.finish();
        }
    }

    /**
     * Dispatches on the row's Type string: "1" project, "2" action, "3" news, "4" points history,
     * "6" badge history, "5" account. Any other type does nothing, and since every branch tests
     * the same field, at most one branch matches.
     */
    @Override
    public void onRowClicked(int position)
    {
        if(dashboard.get(position).Type.equals("1")){

            Intent in = new Intent(getApplicationContext(),SinglePoject.class);
            // Project screens get a fixed activemenu of 3, plus the row's request, appointment,
            // continuation, type and involvement flags.
            in.putExtra("activemenu",3);
            in.putExtra("idproject",dashboard.get(position).ID);
            in.putExtra("project_name",dashboard.get(position).Name);
            in.putExtra("project_photo",dashboard.get(position).Image);
            in.putExtra("project_maimplic",dashboard.get(position).hasrequest);
            in.putExtra("project_programare",dashboard.get(position).hasappointment);
            in.putExtra("project_iscontinue",dashboard.get(position).iscontinue);
            in.putExtra("project_type",dashboard.get(position).projecttype);
            in.putExtra("project_implicat",dashboard.get(position).project_implicat);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
        if(dashboard.get(position).Type.equals("2"))
        {
            Intent in = new Intent(getApplicationContext(),SingleAction.class);
            // Here and for types 4, 5 and 6, activemenu carries the row's list position rather
            // than a fixed menu index.
            in.putExtra("activemenu",position);
            in.putExtra("idaction",dashboard.get(position).ID);
            in.putExtra("action_name",dashboard.get(position).Name);
            in.putExtra("action_photo",dashboard.get(position).Image);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
        if(dashboard.get(position).Type.equals("3")){
            Intent in = new Intent(getApplicationContext(),SingleNews.class);
            in.putExtra("activemenu",5);
            in.putExtra("idnews",dashboard.get(position).ID);
            in.putExtra("news_name",dashboard.get(position).Name);
            in.putExtra("news_photo",dashboard.get(position).Image);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
        if(dashboard.get(position).Type.equals("4")){
            Intent in = new Intent(getApplicationContext(),PointsHistory.class);
            in.putExtra("activemenu",position);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
        if(dashboard.get(position).Type.equals("6")){
            Intent in = new Intent(getApplicationContext(),BadgeHistory.class);
            in.putExtra("activemenu",position);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
        if(dashboard.get(position).Type.equals("5")){
            Intent in = new Intent(getApplicationContext(),MyAccount.class);
            in.putExtra("activemenu",position);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
    }

    @Override
    public void onRowLongClicked(int position) {}

    /**
     * Shows msg in a long Snackbar anchored to the basecoordinator view, white text on the orange
     * colour; showErrorInfo differs only in using the danger colour.
     */
    @Override
    public void showWarningInfo(String msg)
    {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // snackbar_text is the support design library's id for the Snackbar's message TextView.
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorOrange));
        snackbar.show();
    }

    @Override
    public void showErrorInfo(String msg)
    {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorDanger));
        snackbar.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

}
