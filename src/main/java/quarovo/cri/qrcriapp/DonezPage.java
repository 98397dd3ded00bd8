/*
 * Shows the payment methods available for one project to the logged-in user and routes the chosen
 * one onward. onCreate checks connectivity and login, reads the project id and name from the
 * launching intent, and builds the toolbar and a RecyclerView over the shared donezlist. onResume
 * and the swipe gesture fetch the method array with Volley, and parseJSON refills donezlist with
 * Gson and rebinds the adapter. A tap on a row of type "1", "2" or "3" opens DonezPageWeb with
 * that type. A row of type "4" opens a dialog that fetches a second array and shows its first
 * entry as HTML. The session must exist before verifyLogin, and setDefaultView must run before the
 * first fetch, because the request callbacks use progress, adapter and swipe.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

import quarovo.cri.qrcriapp.projects.DonezModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

/**
 * The adapter is handed this activity as its listener, so its row callbacks land in onRowClicked
 * and onRowLongClicked with a position into donezlist.
 */
public class DonezPage extends AppCompatActivity implements DonezAdapter.DonezListener{
    public Toolbar toolbar;
    public TextView toolbar_title;
    public Typeface font, iconfont;
    public Context context;
    public Session session;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipe;
    public MKLoader progress;
    private LinearLayoutManager layoutManager;
    public DonezAdapter adapter;
    /**
     * parseJSON clears and refills this one instance in place, so the adapter made in
     * setDefaultView and any adapter rebuilt in setAdapter read the same list. onRowClicked and
     * openDonez index into it by row position.
     */
    public List<DonezPayModel> donezlist = new ArrayList<>();
    /**
     * Both come from intent extras. idproject ends both request URLs, and both values are
     * forwarded to DonezPageWeb on a row tap.
     */
    public String idproject, project_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else. finish() only schedules the close, so the rest of onCreate
        // still runs after a redirect to NoInternet.
        isOnline();
        // Has to be created before verifyLogin and getPayMethodsUrl read "user_id" from it.
        session = new Session(DonezPage.this);
        context = getBaseContext();

        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(),"fonts/icomoon.ttf");
        // Sends the user to Start and finishes when the session's user_id is "0".
        verifyLogin();

        // The layout must be set before setToolbar and setDefaultView look up their views.
        setContentView(R.layout.myaccount_donez);
        Intent i = getIntent();
        idproject = i.getStringExtra("idproject");
        project_name = i.getStringExtra("project_name");
        setToolbar();
        // Creates recyclerView, adapter and progress here, in onCreate, so they exist when
        // onResume starts the first fetch.
        setDefaultView();

        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 is the pull-to-refresh path: no full-screen loader is shown, and the
                // swipe indicator is stopped later by parseJSON or by the error listener.
                getPayMethods(getPayMethodsUrl(),1);
            }
        });


        swipe.setColorSchemeResources(R.color.colorPrimary, R.color.colorDanger,
                R.color.colorOrange,R.color.colorPrimaryDark);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the activity comes to the foreground, including on return from
        // DonezPageWeb. Type 0 shows the full-screen loader.
        getPayMethods(getPayMethodsUrl(),0);
    }
    public void verifyLogin() {
        String userid = session.getSesion("user_id");
        // A user_id of "0" is the value this code treats as logged out.
        if (userid.equals("0")) {
            startActivity(new Intent(DonezPage.this, Start.class));
            finish();
        }

    }
    public void setDefaultView() {
        // The first adapter wraps donezlist while it is still empty, so the list is attached
        // before any data arrives.
        adapter = new DonezAdapter(donezlist,context,R.layout.row_donez,this);
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        progress = findViewById(R.id.progress);
    }

    /**
     * Type 0 comes from onResume and type 1 from the swipe gesture. A response hides the loader
     * and passes the type on to parseJSON. An error hides the loader, shows the network-error
     * snackbar and stops the swipe indicator.
     */
    public void getPayMethods(String url, final int type){
        if (type == 0) {
            progress.setVisibility(View.VISIBLE);
        }

        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Hidden for both types, including type 1 where it was never shown.
                        progress.setVisibility(View.GONE);
                        parseJSON(response,type);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                showErrorInfo(context.getString(R.string.network_error));
                swipe.setRefreshing(false);
            }
        });

        // Uses the same "GET" tag as every other request in these files.
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Only a non-empty array replaces the list, and the shown adapter is told at once. A null or
     * empty response leaves the previous rows in place, stops the refresh indicator and shows the
     * no-info warning.
     */
    private void parseJSON(JSONArray response,final int type) {
        if (response != null) {
            if ( response.length() > 0) {
                List<DonezPayModel> temp;
                Gson gson = new Gson();
                // Gson matches each JSON object's keys to DonezPayModel's field names id, name,
                // logo and type.
                temp = gson.fromJson(response.toString(), new TypeToken<List<DonezPayModel>>() {
                }.getType());
                donezlist.clear();
                donezlist.addAll(temp);
                adapter.notifyDataSetChanged();
                if (donezlist.size() > 0) {
                    // Type 0 rebinds at once. Type 1 waits 2000 ms, then stops the swipe indicator
                    // and rebinds.
                    if (type == 0 ) {
                        setAdapter();
                    }
                    if (type == 1) {
                        // Keep the refresh indicator shown briefly before rebinding the list
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipe.setRefreshing(false);
                                setAdapter();
                            }
                        }, 2000);
                    }
                }
                if (donezlist.size() == 0){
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
    private void setAdapter(){
        // Builds a fresh adapter over the same donezlist and swaps it in, so every row is
        // recreated from the current data.
        adapter = new DonezAdapter(donezlist,context,R.layout.row_donez,this);
        recyclerView.setAdapter(adapter);
    }
    public void setToolbar() {
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);

        setSupportActionBar(toolbar);
        // The titles on the action bar and the toolbar are both cleared, so the only visible title
        // is toolbar_title with the custom font.
        getSupportActionBar().setTitle(null);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar_title.setText("Alege metoda plata");
    }
    public void isOnline(){
        // When getStatus returns 3, NoInternet is started with CLEAR_TOP and this activity
        // finishes.
        if (NetworkUtil.getStatus(DonezPage.this) == 3) {
            Intent f = new Intent(getApplicationContext(), NoInternet.class);
            // Passes this activity's simple class name, "DonezPage", under the key "startfrom".
            f.putExtra("startfrom", this.getClass().getSimpleName());
            f.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(f);
            finish();
        }
    }
    /**
     * Builds app_url + app_key + "/" + app_donez_list + "/" + userid + "/" + idproject, with no
     * slash between app_url and app_key. With user_id 42 and idproject 7 the URL ends in "/42/7".
     */
    public String getPayMethodsUrl() {
        String userid = session.getSesion("user_id");

        return getResources().getString(R.string.app_url)+
                getResources().getString(R.string.app_key)+"/"+
                getResources().getString(R.string.app_donez_list)+"/"+userid+"/"+idproject;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    // Snackbar messages in success, warning and error colours
    public void showSuccessInfo (String message) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorGreen));
        snackbar.show();
    }
    public void showWarningInfo (String message) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
        snackbar.show();
    }
    public void showErrorInfo (String message) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen instead of building a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRowClicked(int position) {
        String type = donezlist.get(position).type;
        if (type.equals("1")){
            Intent i = new Intent(getApplicationContext(), DonezPageWeb.class);
            i.putExtra("activemenu",5);
            i.putExtra("type",type);
            i.putExtra("idproject",idproject);
            i.putExtra("project_name",project_name);
            // With CLEAR_TOP, if a DonezPageWeb is already in the task, the activities above it
            // are cleared instead of stacking another copy.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        if (type.equals("2")){
            Intent i = new Intent(getApplicationContext(), DonezPageWeb.class);
            i.putExtra("activemenu",5);
            i.putExtra("idproject",idproject);
            i.putExtra("type",type);
            i.putExtra("project_name",project_name);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        if (type.equals("3")){
            Intent i = new Intent(getApplicationContext(), DonezPageWeb.class);
            i.putExtra("activemenu",5);
            i.putExtra("type",type);
            i.putExtra("idproject",idproject);
            i.putExtra("project_name",project_name);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        if (type.equals("4")){
            openDonez(position);
        }
    }
    @Override
    public void onRowLongClicked(int position) {

    }
    /**
     * Builds a dialog from donez_modal, titles it with the tapped row's name and starts
     * populateDonez to fill the terms text. The dialog is shown at once while the modal loader
     * spins.
     */
    public void openDonez(final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(DonezPage.this).create();
        // Inflated with no parent, because the AlertDialog supplies the container through setView.
        View layout = getLayoutInflater().inflate(R.layout.donez_modal, null);
        alertDialog.setView(layout);
        TextView name = layout.findViewById(R.id.dialog_title);
        name.setText(donezlist.get(position).name);
        final TextView xterms = layout.findViewById(R.id.terms);
        xterms.setTypeface(font);
        name.setTypeface(font);
        ImageView close_icon = layout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        final MKLoader prograss_modal = layout.findViewById(R.id.progress_modal);
        // The request starts before show(). Its callback fills xterms later on the main thread,
        // and those views already exist by then.
        populateDonez(xterms,prograss_modal);
        alertDialog.show();
    }
    /**
     * The modal loader shows while the request runs. A response is parsed into xterms and then the
     * loader hides. An error hides the loader and shows the network-error snackbar on the
     * activity's coordinator layout.
     */
    public void populateDonez(final TextView xterms, final MKLoader prograss_modal){
        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        prograss_modal.setVisibility(View.VISIBLE);
        String req_url = createDonezURL();

        JsonArrayRequest request = new JsonArrayRequest(req_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseDonezJSON(response,xterms);
                prograss_modal.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                prograss_modal.setVisibility(View.GONE);
                showErrorInfo(context.getString(R.string.network_error));
            }
        });
        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        requestQueue.add(request);
    }
    /**
     * Builds app_url + app_key + "/" + app_donez_new + "/" + idproject. Unlike getPayMethodsUrl,
     * it has no user id segment.
     */
    public String createDonezURL(){
        return getResources().getString(R.string.app_url)+
                getResources().getString(R.string.app_key)+"/"+getResources().getString(R.string.app_donez_new)+"/"+idproject;
    }
    /**
     * Only the first entry's Name is displayed, and it is rendered as HTML. Each open of the
     * dialog fetches the entry anew, so the old one is dropped first.
     */
    private void parseDonezJSON(JSONArray response, final TextView terms) {
        if (response.length() > 0) {
            List<DonezModel> temp;
            Gson gson = new Gson();
            temp = gson.fromJson(response.toString(), new TypeToken<List<DonezModel>>(){}.getType());
            donez.clear();
            donez.addAll(temp);
            if (donez.size() > 0){
                // The two-argument Html.fromHtml exists from API 24 (N), and older devices use the
                // single-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    terms.setText(Html.fromHtml(donez.get(0).Name, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    terms.setText(Html.fromHtml(donez.get(0).Name));
                }
            }
        }
    }
    /**
     * Holds the entries from the dialog request, separate from donezlist. parseDonezJSON reads
     * only index 0.
     */
    public List<DonezModel> donez = new ArrayList<>();
}
