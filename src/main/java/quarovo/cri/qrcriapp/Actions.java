/*
 * Shows the signed-in user's list of actions, fetched as a JSON array from the server and drawn in
 * a RecyclerView. onCreate checks login and network, reads the user id from Session, and wires up
 * the list and a pull-to-refresh. Each onResume then loads with mode 0, which shows the progress
 * loader, while a swipe loads with mode 1. parseActionsJSON refills the shared actions list and
 * rebinds the adapter, either at once or, for a swipe, after a two-second delay. Tapping a row
 * opens SingleAction with that row's data, and failures or empty replies show coloured snackbars.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.actions.ActionsAdapter;
import quarovo.cri.qrcriapp.actions.ActionsModel;
import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

// activitate ce afiseaza actiunile
public class Actions extends BaseActivity implements ActionsAdapter.ActionsListener {

    /**
     * Shared with the adapter and onRowClicked; parseActionsJSON clears and refills this same list
     * object, so adapter positions always index into it.
     */
    public List<ActionsModel> actions = new ArrayList<>();
    public ActionsAdapter adapter;
    private LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public TextView fab;
    public Session session;
    public Context context;
    public MKLoader progress;
    /**
     * Set in onCreate before the first request; createReqURL appends it as the last path segment.
     */
    public String user;

    public SwipeRefreshLayout swipe;

    // ================================================================================
    // Overriden Methods
    // ================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // toolbar_title and iconfont, used below, are not declared here, so they come from
        // BaseActivity, which must have inflated them by then.
        super.onCreate(savedInstanceState);
        setView(R.layout.actions);
        session = new Session(this);
        context = getBaseContext();

        // verificare utilizatorulil logat
        verifyLogin();

        // verificare utilizatorul online
        isOnline();

        //setare user id
        user = session.getSesion("user_id");

        // setare titlu
        toolbar_title.setText("Proiecte");

        //setare view default
        setDefaultView();

        // pull to refresh
        swipe = findViewById(R.id.swipe);
        // A swipe reloads with mode 1, so the loader stays hidden and the spinner is stopped only
        // after the delayed rebind in parseActionsJSON.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getActions(createReqURL(), 1);
            }
        });

        // The refresh spinner cycles through these four colours.
        swipe.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorDanger,
                R.color.colorOrange,
                R.color.colorPrimaryDark);
    }

    @Override
    public void onResume() {
        // Loading here rather than in onCreate refetches the list each time the screen comes back
        // to the front.
        super.onResume();

        // extrage actiunile din api
        getActions(createReqURL(), 0);
    }

    // ================================================================================
    // Methods
    // ================================================================================

    // creeaza URL-ul de request
    public String createReqURL(){
        // Builds app_url + app_key + "/" + app_actions + "/" + user, so for user "12" the URL ends
        // in "/12".
        return getResources().getString(R.string.app_url)
                + getResources().getString(R.string.app_key)
                + "/"
                + getResources().getString(R.string.app_actions)
                + "/"
                + user;
    }

    // modeleaza interfata default
    public void setDefaultView(){
        // The list gets an adapter over the still-empty list before any reply arrives; setAdapter
        // later swaps in a new one.
        adapter = new ActionsAdapter(actions, context, R.layout.row_actions, this);
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        progress = findViewById(R.id.progress);
        fab = findViewById(R.id.fab);
        fab.setTypeface(iconfont);
    }

    // generam actiunile
    public void getActions(String url, final int mode) {
        // Only mode 0 shows the loader, because a swipe already shows its own spinner.
        if (mode == 0) {
            progress.setVisibility(View.VISIBLE);
        }

        RequestQueue rq = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Hidden in both outcomes, which is harmless in mode 1, where it was never shown.
                progress.setVisibility(View.GONE);
                parseActionsJSON(response, mode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progress.setVisibility(View.GONE);
                showErrorInfo(context.getString(R.string.network_error));
                // On failure the spinner stops here; on success parseActionsJSON stops it.
                swipe.setRefreshing(false);
            }
        });
        // The tag lets the shared queue cancel these requests as a group.
        req.setTag("GET");
        GeneralUtils.setVolleyPolicy(req);
        rq.add(req);
    }

    // parsam actiunile
    public void parseActionsJSON(JSONArray arr, int mode) {
        // A null or empty reply stops the refresh spinner and shows the no_info warning. The rows
        // already shown are kept.
        if (arr == null) {
            swipe.setRefreshing(false);
            showWarningInfo(context.getString(R.string.no_info));
        } else if (arr.length() > 0) {
            // Gson maps each JSON object onto ActionsModel by field name; clear then addAll keeps
            // the same list object the adapter holds.
            Gson gs = new Gson();
            actions.clear();
            actions.addAll((List<ActionsModel>)
                    gs.fromJson(arr.toString(), new TypeToken<List<ActionsModel>>() {}.getType())
            );
            // The shown adapter reads this list, so it is told at once, not only at the rebind
            // after the refresh delay.
            adapter.notifyDataSetChanged();
            if (actions.size() > 0) {
                if (mode == 0) setAdapter();
                if (mode == 1) {
                    // Volley delivers replies on the main thread, so this Handler posts back to
                    // it; the delay keeps the spinner showing for two seconds before the rebind.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            swipe.setRefreshing(false);
                            setAdapter();
                        }
                    }, 2000);
                }
            }
            if (actions.size() == 0) {
                showWarningInfo(context.getString(R.string.no_info));
            }
        } else {
            swipe.setRefreshing(false);
            showWarningInfo(context.getString(R.string.no_info));
        }
    }

    // setam adapterul
    public void setAdapter(){
        // A fresh adapter over the same list resets the shown rows and the scroll position.
        adapter = new ActionsAdapter(actions, context, R.layout.row_actions, this);
        recyclerView.setAdapter(adapter);
    }

    // verificam daca statusul utilizatorului
    public void isOnline(){
        // Status 3 sends the user to NoInternet; "startfrom" carries "Actions" so that screen
        // knows where it came from. finish only schedules the close, so onCreate goes on after
        // this call.
        if (NetworkUtil.getStatus(this) == 3) {
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", this.getClass().getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    // verificam daca utilizatorul este logat
    public void verifyLogin(){
        // A stored user id of "0" sends the user to Start and closes this screen.
        if (session.getSesion("user_id").equals("0")) {
            startActivity(new Intent(this, Start.class));
            finish();
        }
    }

    // ================================================================================
    // Click Listener
    // ================================================================================

    @Override
    public void onRowClicked(int position) {
        // "activemenu" carries the clicked row position; the action's id, name and photo open it.
        Intent intent = new Intent(getApplicationContext(), SingleAction.class);
        intent.putExtra("activemenu", position);
        intent.putExtra("idaction", actions.get(position).id);
        intent.putExtra("action_name", actions.get(position).name);
        intent.putExtra("action_photo", actions.get(position).image);
        // If SingleAction is already in the back stack, the activities above it are cleared
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Long clicks are ignored.
     */
    @Override
    public void onRowLongClicked(int position) {

    }

    // ================================================================================
    // Snackbar
    // ================================================================================

    // afisam informatia
    public void showWarningInfo (String message) {
        // The layout must contain basecoordinator, since the result is used without a check.
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();

        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);

        // Warnings use orange, while showErrorInfo uses colorDanger.
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
        snackbar.show();
    }

    // afisare eroare
    public void showErrorInfo (String message) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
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
        // Only delegates to the superclass; nothing is rebuilt on a configuration change.
        super.onConfigurationChanged(newConfig);
    }
}
