/*
 * Shows partner entries for the logged-in user in a RecyclerView, filtered by a category and a
 * county picked from two spinners. onCreate checks the session and the connection, binds the list,
 * queues the two filter lookups and then the first partner load. When the lookups answer, they
 * fill the spinners. Picking an item stores its ID in selected_cat or selected_jud and reloads,
 * and createReqURL reads both fields on each call. The int type works as in the refresh flow: 0
 * shows the loader and rebinds at once, while 1 defers the rebind after a swipe.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.account.CountiesModel;
import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.partners.PartnersAdapter;
import quarovo.cri.qrcriapp.partners.PartnersModel;
import quarovo.cri.qrcriapp.projects.ProjectCategoriesModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

public class Partners extends BaseActivity implements PartnersAdapter.PartnersListener {

    private LinearLayoutManager layoutManager;
    public PartnersAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Shared by every adapter built here, and cleared and refilled in place so adapters see
     * current rows.
     */
    public List<PartnersModel> partners = new ArrayList<>();
    /**
     * Parsed filter models, with their display names in the two *_array lists. Index i+1 of each
     * name list holds the name of model i, because index 0 is the placeholder entry.
     */
    public List<CountiesModel> counties = new ArrayList<>();
    public List<ProjectCategoriesModel> categories = new ArrayList<>();
    public ArrayList<String> counties_array = new ArrayList<>();
    public ArrayList<String> categories_array = new ArrayList<>();
    public SwipeRefreshLayout swipe;
    public Session session;
    public MKLoader progress;
    public Context context;
    public String user;
    public RelativeLayout spinner_layout;
    public MaterialSpinner spinner_county;
    public MaterialSpinner spinner_category;

    /**
     * "0" is the value sent while no filter is chosen, and also the fallback when a picked name
     * matches no model; createReqURL puts both fields into the path.
     */
    public String selected_cat = "0";
    public String selected_jud = "0";

    public TextView fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.partners);
        session = new Session(this);
        context = getBaseContext();

        // verifyLogin needs the session created just above.
        verifyLogin();
        isOnline();
        user = session.getSesion("user_id");

        toolbar_title.setText("Asociatii");

        setDefaultView();

        // The filter lookups are queued before the first partner load, and all three responses can
        // arrive in any order.
        setFilterSpinners();

        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 keeps the loader hidden and rebinds after the swipe delay.
                getPartners(createReqURL(), 1);
            }
        });
        swipe.setColorSchemeResources(R.color.colorPrimary, R.color.colorDanger, R.color.colorOrange, R.color.colorPrimaryDark);

        getPartners(createReqURL(),0);

    }

    public void setFilterSpinners() {
        spinner_layout = findViewById(R.id.spinner_layout);
        spinner_county = findViewById(R.id.spinner_county);
        spinner_category = findViewById(R.id.spinner_category);

        getCategoryandCounty();
    }

    /**
     * Queues two independent requests; neither waits for the other, and one failing does not stop
     * the other.
     */
    public void getCategoryandCounty() {
        getCategory();
        getCounties();
    }

    /**
     * The error listener is empty, so a failed lookup shows no message and leaves the county
     * spinner as it was.
     */
    public void getCounties() {
        String url = createCountyURL();
        RequestQueue mRequestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseCountiesJSON(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // add the request object to the queue to be executed
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        mRequestQueue.add(jsonArrayRequest);
    }

    /**
     * Like getCounties, a failure here is silent and leaves the category spinner unchanged.
     */
    public void getCategory() {
        String url = createCategoryURL();
        RequestQueue mRequestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseCategoryJSON(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // add the request object to the queue to be executed
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        mRequestQueue.add(jsonArrayRequest);
    }

    /**
     * categories is appended to, while categories_array is cleared and rebuilt with the
     * placeholder first. For models A (ID 3) and B (ID 7), the spinner shows the placeholder, A,
     * B.
     */
    private void parseCategoryJSON(JSONArray response) {
        if (response != null && response.length() > 0) {
            Gson gson = new Gson();
            List<ProjectCategoriesModel> cat = gson.fromJson(response.toString(), new TypeToken<List<ProjectCategoriesModel>>() {}.getType());
            categories.addAll(cat);
            if (categories.size() > 0) {
                categories_array.clear();
                categories_array.add("Alege categorie");
                for(int i = 0; i < this.categories.size(); i++){
                    categories_array.add(this.categories.get(i).Name);
                }
                spinner_category.setItems(categories_array);
                spinner_category.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                    // Maps the picked name back to its ID and reloads with type 0. Picking the
                    // placeholder yields "0" unless a model has the same name.
                    @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                        selected_cat = getCategoryPosId(item.toString(), categories);
                        getPartners(createReqURL(), 0);
                    }
                });
            }
        }
    }

    private void parseCountiesJSON(JSONArray response) {
        if (response != null && response.length() > 0) {
            Gson gson = new Gson();
            List<CountiesModel> jud = gson.fromJson(response.toString(), new TypeToken<List<CountiesModel>>() {}.getType());
            counties.addAll(jud);
            if (counties.size() > 0) {
                counties_array.clear();
                counties_array.add("Alege judet");
                for(int i = 0; i < this.counties.size(); i++){
                    counties_array.add(this.counties.get(i).Name);
                }
                spinner_county.setItems(counties_array);
                spinner_county.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                    @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                       selected_jud = getCountyPosId(item.toString(), counties);
                        getPartners(createReqURL(), 0);
                    }
                });
                // Only the county response makes the filter row visible.
                spinner_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear search by exact, case-sensitive Name; the first match's ID is returned. For [A→1,
     * B→12], name "B" gives "12", while the placeholder, an unknown name or an empty list gives
     * "0".
     */
    public String getCountyPosId(String name, List<CountiesModel> jud) {
        String county_id = "0";
        if (jud.size() > 0) {
            for (int i = 0; i < jud.size(); i++) {
                if (jud.get(i).Name.equals(name)) {
                    return jud.get(i).ID;
                }
            }
        } else {
            return county_id;
        }
        return county_id;
    }

    /**
     * Same lookup over categories: the first exact Name match wins, later duplicates are never
     * reached, and no match gives "0".
     */
    public String getCategoryPosId(String name, List<ProjectCategoriesModel> cat) {
        String category = "0";
        if (cat.size() > 0) {
            for (int i = 0; i < cat.size(); i++) {
                if (cat.get(i).Name.equals(name)) {
                    return cat.get(i).ID;
                }
            }
        } else {
            return category;
        }
        return category;
    }

    /**
     * The category and county URLs end at the user segment, and no filter value is appended.
     */
    public String createCategoryURL() {
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) +
                "/" + getResources().getString(R.string.app_projects_category) +
                "/" + user;
    }

    public String createCountyURL() {
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) +
                "/" + getResources().getString(R.string.app_counties) +
                "/" + user;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the current filters on every call. For user "17", category "7" and no county, the path
     * ends in <app_partners>/17/7/0.
     */
    public String createReqURL() {
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) +
                "/" + getResources().getString(R.string.app_partners) +
                "/" + user +
                "/" + selected_cat +
                "/" + selected_jud;
    }

    public void setDefaultView() {
        adapter = new PartnersAdapter(partners, context, R.layout.row_partners, this);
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
     * On failure the loader and the refresh spinner are stopped and an error snackbar is shown,
     * and the previous rows stay.
     */
    public void getPartners(String url, final int type) {

        if(type == 0) {
            progress.setVisibility(View.VISIBLE);
        }

        RequestQueue mRequestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progress.setVisibility(View.GONE);
                        parsePartnersJSON(response, type);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                showErrorInfo(context.getString(R.string.network_error));
                swipe.setRefreshing(false);
            }
        });

        // add the request object to the queue to be executed
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        mRequestQueue.add(jsonArrayRequest);
    }

    /**
     * An empty or missing response clears partners and rebinds, so a filter with no matches shows
     * an empty list instead of the earlier results.
     */
    private void parsePartnersJSON(JSONArray response, int type) {
        if (response != null && response.length() > 0) {
            Gson gson = new Gson();
            List<PartnersModel> items = gson.fromJson(response.toString(), new TypeToken<List<PartnersModel>>() {
            }.getType());
            partners.clear();
            partners.addAll(items);
            // The shown adapter reads this list, so it is told at once, not only at the rebind
            // after the refresh delay.
            adapter.notifyDataSetChanged();
            if (partners.size() > 0) {
                if(type == 0) {
                    setAdapter();
                }
                if(type == 1) {
                    // After 2000 ms on the main thread, stops the refresh spinner and rebinds over
                    // the same list.
                    new Handler().postDelayed(new Runnable() {@Override public void run() {
                        swipe.setRefreshing(false); setAdapter(); }}, 2000);
                }

            }
            // This branch also stops the refresh spinner, because the delayed runnable above is
            // not posted when the list is empty.
            if (partners.size() == 0) {
                swipe.setRefreshing(false);
                partners.clear();
                setAdapter();
                showWarningInfo(context.getString(R.string.no_info));
            }
        } else {
            // Stopping the spinner here ends a refresh that returned no rows; on an initial load
            // it has no spinner to stop.
            swipe.setRefreshing(false);
            partners.clear();
            setAdapter();
            showWarningInfo(context.getString(R.string.no_info));
        }
    }

    /**
     * Replaces the adapter field too, so later notifyDataSetChanged calls reach the one on screen.
     */
    private void setAdapter() {
        adapter = new PartnersAdapter(partners, context, R.layout.row_partners, Partners.this);
        recyclerView.setAdapter(adapter);
    }

    public void isOnline(){
        int status = NetworkUtil.getStatus(this);
        // Status 3 from NetworkUtil opens NoInternet, passing this class's simple name, and
        // finishes this activity.
        if(status == 3) {
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", getClass().getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public void verifyLogin(){
        // A stored user_id of "0" sends the user to Start.
        if(session.getSesion("user_id").equals("0")) {
            Intent intent = new Intent(this, Start.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRowClicked (int position){
        Intent intent = new Intent(getApplicationContext(), SinglePartner.class);
        intent.putExtra("activemenu", 4);
        intent.putExtra("idpartner", partners.get(position).id);
        intent.putExtra("partner_name", partners.get(position).name);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    @Override
    public void onRowLongClicked(int position) {}

    @Override
    public void showWarningInfo(String message){
        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG );
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(this.getBaseContext(), R.color.colorOrange));
        snackbar.show();
    }

    @Override
    public void showErrorInfo(String message){
        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG );
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(this.getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
