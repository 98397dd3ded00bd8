/*
 * Lists the actions of one project, named by the idproject extra, and opens a single action when a
 * row is tapped. onCreate checks the session and network, builds the list over an empty actions
 * list, then fetches a JSON array from a URL built from resources, the project id and the user id.
 * Gson parses each response into ActionsModel objects, which replace the list contents before a
 * new adapter is set. Pull-to-refresh repeats the request with type 1, which skips the loader and
 * swaps the adapter after a two-second delay that also ends the refresh spinner.
 */
package quarovo.cri.qrcriapp.projects;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SingleAction;
import quarovo.cri.qrcriapp.Start;
import quarovo.cri.qrcriapp.actions.ActionsAdapter;
import quarovo.cri.qrcriapp.actions.ActionsModel;
import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

public class SingleProjectActions extends  BaseActivity
        implements ActionsAdapter.ActionsListener{

    public Session session;
    /**
     * Shared by every adapter this screen creates. Its contents are replaced on each non-empty
     * response, and onRowClicked indexes into it.
     */
    public List<ActionsModel> actions = new ArrayList<ActionsModel>();
    public ActionsAdapter adapter;
    public RecyclerView recyclerView;
    public Context context;
    public String user;
    private LinearLayoutManager layoutManager;
    public MKLoader progress;
    public TextView fab;
    public String idproject;
    public String project_name;
    public SwipeRefreshLayout swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.actions);
        session = new Session(this);
        context = getBaseContext();
        // finish() in these checks only schedules the close, so the setup below still runs.
        verifyLogin();
        isOnline();
        user = session.getSesion("user_id");
        Intent intent = getIntent();
        // Read before the first request because createReqURL embeds idproject. A missing extra is
        // null and is concatenated into the URL as the text null.
        idproject = intent.getStringExtra("idproject");
        project_name = intent.getStringExtra("project_name");
        user = session.getSesion("user_id");
        toolbar_title.setText("Actiuni");
        // Must run before getActions, which shows and hides progress, and before parsing, which
        // notifies adapter.
        setDefaultView();
        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 keeps the loader hidden, since the swipe already shows its own spinner.
                getActions(createReqURL(),1);
            }
        });
        swipe.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorDanger,
                R.color.colorOrange,
                R.color.colorPrimaryDark);
        getActions(createReqURL(),0);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public String createReqURL()
    {
        // Example: with idproject 12 and user 7, the URL is app_url directly followed by app_key,
        // then /, app_actions_project and /12/7. app_url and app_key are joined with no separator,
        // so any slash between them must be in the resources.
        return getResources().getString(R.string.app_url)+getResources().getString(R.string.app_key)+"/"+
                getResources().getString(R.string.app_actions_project)+"/"+idproject+"/"+user;
    }


    public void setDefaultView()
    {
        // Starts with the still-empty actions list, so the RecyclerView has an adapter before any
        // data arrives.
        adapter = new ActionsAdapter(actions,context,R.layout.row_actions,this);
        recyclerView = findViewById(R.id.recycler);
        layoutManager  = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        progress = findViewById(R.id.progress);
        fab = findViewById(R.id.fab);
        // iconfont is inherited from BaseActivity, so the fab text is drawn as an icon glyph.
        fab.setTypeface(iconfont);
    }

    public void getActions(String url, final int type)
    {
        // Type 0 is the first load and shows the loader; type 1 is a pull-to-refresh.
        if(type==0) {
            progress.setVisibility(View.VISIBLE);
        }
        RequestQueue queue = VolleyController.getInstance(getApplicationContext()).
                getRequestQueue();
        JsonArrayRequest jsonRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray json) {
                        // Volley delivers both callbacks on the main thread, so views are changed
                        // directly here.
                        progress.setVisibility(View.GONE);
                        parseActionsJSON(json,type);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);
                        showErrorInfo(context.getString(R.string.network_error));
                        // On failure the list keeps its previous rows.
                        swipe.setRefreshing(false);
                    }
                }
        );
        // The tag lets pending requests be cancelled together through the queue's cancelAll.
        jsonRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonRequest);
        queue.add(jsonRequest);
    }

    private void parseActionsJSON(JSONArray response, int type)
    {
        Gson gson;
        if(response !=null) {
            if(response.length()>0) {
                gson = new Gson();
                // The TypeToken keeps the element type at runtime, so Gson builds ActionsModel
                // objects rather than maps.
                List<ActionsModel> list = gson.fromJson(response.toString(), new TypeToken<List<ActionsModel>>(){}.getType());
                // actions is cleared only after a non-empty response. A null or empty array keeps
                // the previous rows, stops the refresh spinner and shows a warning.
                actions.clear();
                actions.addAll(list);
                // The shown adapter reads this list, so it is told at once, not only at the
                // rebind after the refresh delay.
                adapter.notifyDataSetChanged();
                if(actions.size()>0){
                    // First load: the new adapter goes in at once, since no refresh spinner is
                    // running.
                    if(type==0) {
                        setAdapter();
                    }
                    if(type==1){
                        // The Handler is created on the main thread, so after 2000 ms the runnable
                        // stops the spinner and rebinds on that thread.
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
                if(actions.size()==0){
                    showWarningInfo(context.getString(R.string.no_info));
                }
            }
            else {
                swipe.setRefreshing(false);
                showWarningInfo(context.getString(R.string.no_info));
            }
        }
        else {
            swipe.setRefreshing(false);
            showWarningInfo(context.getString(R.string.no_info));
        }
    }


    private void setAdapter()
    {
        // Builds a new adapter over the same actions list and attaches it, so every visible row is
        // bound again.
        adapter = new ActionsAdapter(actions,context,R.layout.row_actions,SingleProjectActions.this);
        recyclerView.setAdapter(adapter);
    }


    public void isOnline()
    {
        // NetworkUtil status 3 sends the user to NoInternet. The startfrom extra carries this
        // class's full name.
        if(NetworkUtil.getStatus(SingleProjectActions.this)==3)
        {
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", getClass().getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public void verifyLogin()
    {
        // A user_id of "0" sends the user to Start. getSesion must not return null here, because
        // equals is called on its result.
        if(session.getSesion("user_id").equals("0")) {
            Intent intent = new Intent(this, Start.class);
            startActivity(intent);
            finish();
        }
    }


    @Override
    public void onRowClicked(int position) {
        Intent intent = new Intent(getApplicationContext(), SingleAction.class);
        // position indexes actions, which the adapter also shows, so both must hold the same rows
        // in the same order.
        intent.putExtra("idaction",actions.get(position).id);
        intent.putExtra("action_name",actions.get(position).name);
        intent.putExtra("action_photo",actions.get(position).image);
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above a SingleAction already in the task
        // and brings it forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    @Override
    public void onRowLongClicked(int position) {}


    @Override
    public void showWarningInfo(String text) {
        // Shown on the basecoordinator view with white text and a colorOrange background, which
        // sets warnings apart from the colorDanger errors.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), text, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorOrange));
        snackbar.show();
    }


    @Override
    public void showErrorInfo(String text) {
        // Same as showWarningInfo, except the background uses colorDanger.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), text, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorDanger));
        snackbar.show();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
}
