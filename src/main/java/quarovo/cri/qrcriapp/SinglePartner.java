/*
 * Shows one partner's rows. After login and connection checks, it reads the partner id and name
 * from the intent, fetches the partner's rows as a JSON array and lists them with an adapter that
 * is given three row layouts. setDefaultView must run before getPartners, because the fetch
 * callbacks use the loader and RecyclerView found there. Parsed rows go into the shared partners
 * list, which onRowClicked reads to open a project screen for rows of type "2".
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.partners.SinglePartnerAdapter;
import quarovo.cri.qrcriapp.partners.SinglePartnerModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

public class SinglePartner
        extends BaseActivity
        implements SinglePartnerAdapter.SinglePartnerListener {

    private LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public SinglePartnerAdapter adapter;
    /**
     * Holds the parsed rows; onRowClicked indexes it by adapter position, so it must match what
     * the current adapter shows.
     */
    public List<SinglePartnerModel> partners = new ArrayList<>();
    public Context context;
    public MKLoader progress;
    public TextView fab;
    public TextView request;
    public Animation animbtn;
    public String idpartner;
    public Session session;
    public String user;
    public String partner_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * First create view
         * */
        setView(R.layout.single_partner);

        /**
         * Set session
         */
        session = new Session(SinglePartner.this);

        /*
          Base Context
         */
        context = getBaseContext();

        /*
        Check login
         */
        verifyLogin();

        /*
        Check connection
         */
        isOnline();

        // Either check may have finished the screen and opened another; then nothing more is set
        // up or fetched.
        if (isFinishing()) return;

         /*
          Get values from parent activity
         */
        Intent values = getIntent();
        // idpartner feeds the request URL, and partner_name feeds the toolbar title.
        idpartner = values.getStringExtra("idpartner");
        partner_name = values.getStringExtra("partner_name");

         /*
          Get user
         */
        user = session.getSesion("user_id");

        /*
          Set name of page
         */
        toolbar_title.setTypeface(font);

        // Names over 18 characters show 18 plus "...", so a 20-character name displays its first
        // 18 characters and then the dots, while an 18-character name shows whole.
        if(partner_name.length() > 18){
            String shortName = partner_name.substring(0,18);
            toolbar_title.setText(shortName+"...");
        }else{
            toolbar_title.setText(partner_name);
        }

        /*
         Set default view
         */
        setDefaultView();

        /*
         Call URL
         */
        getPartners(createReqURL());

    }

    /**
     * Sets up the empty list, its layout manager and the loader before any request; getPartners
     * and the parse step rely on these views.
     */
    public void setDefaultView(){

        /*
          Set anim for floating action button
         */
        animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

         /*
          Set default adapter
         */
        adapter = new SinglePartnerAdapter(partners, context, R.layout.row_single_partner, R.layout.row_single_partner_project, R.layout.row_single_partner_title, this);

         /*
         Set recycler view
         */
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        // The first adapter wraps the still-empty partners list with the same three layouts that
        // setAdapter uses after the reply.
        recyclerView.setAdapter(adapter);
         /*
          Get progress loader
         */
        progress = findViewById(R.id.progress);

    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Joins app_url and app_key directly, then "/", the single-partner path, the partner id and
     * the user id; for partner "7" and user "5" the URL ends in "/7/5".
     */
    public String createReqURL() {
        return getResources().getString(R.string.app_url)
                +getResources().getString(R.string.app_key)
                +"/"+ getResources().getString(R.string.app_single_partner)
                +"/"+idpartner+"/"+user;
    }

    /**
     * Always shows the loader, queues one GET on the shared Volley queue, and hides the loader in
     * whichever listener Volley calls on the main thread.
     */
    public void getPartners(String url) {

        progress.setVisibility(View.VISIBLE);
        RequestQueue mRequestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        progress.setVisibility(View.GONE);
                        parsePartnersJSON(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                // Failures show the danger snackbar with network_error and leave the list as it
                // was.
                showErrorInfo(context.getString(R.string.network_error));
            }
        });

        // Adding request to request queue
        req.setTag("GET");
        GeneralUtils.setVolleyPolicy(req);
        mRequestQueue.add(req);
    }

    /**
     * Replaces the list contents with the parsed rows and rebuilds the adapter; a null reply, an
     * empty array or an empty parse shows the no_info warning instead.
     */
    private void parsePartnersJSON(JSONArray response) {
        if(response != null) {
            if(response.length() > 0) {
                Gson gson = new Gson();
                // The TypeToken keeps the SinglePartnerModel element type, so Gson yields model
                // objects.
                List<SinglePartnerModel> items = gson.fromJson(response.toString(), new TypeToken<List<SinglePartnerModel>>() {
                }.getType());
                partners.clear();
                partners.addAll(items);
                if (partners.size() > 0) {
                    setAdapter();
                }
                if(partners.size() == 0){
                    showWarningInfo(context.getString(R.string.no_info));
                }
            }else{
                showWarningInfo(context.getString(R.string.no_info));
            }

        }else{
            showWarningInfo(context.getString(R.string.no_info));
        }
    }

    private void setAdapter(){

        adapter = new SinglePartnerAdapter(partners, context, R.layout.row_single_partner, R.layout.row_single_partner_project, R.layout.row_single_partner_title, this);
        // A fresh adapter is set rather than the old one being notified, so the RecyclerView
        // rebinds every row from the refilled list.
        recyclerView.setAdapter(adapter);

    }

    /**
     * Long taps do nothing here.
     */
    @Override
    public void onRowLongClicked(int position) {

    }



    @Override
    public void onRowClicked(int position) {
         /*
          Go to single project page
         */
        if(partners.get(position).type.equals("2")) {
            // Only rows whose type is "2" open SinglePoject, passing the row's id, name, image and
            // project_implicat plus activemenu 3; taps on other rows are ignored.
            Intent intent = new Intent(getApplicationContext(), SinglePoject.class);
            intent.putExtra("activemenu", 3);
            intent.putExtra("idproject", partners.get(position).id);
            intent.putExtra("project_name", partners.get(position).name);
            intent.putExtra("project_photo", partners.get(position).image);
            intent.putExtra("project_implicat", partners.get(position).project_implicat);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    /*
    Check internet connection
     */
    public void isOnline() {
        // A status of 3 from NetworkUtil opens NoInternet with this class's simple name as
        // "startfrom" and finishes this screen.
        if (NetworkUtil.getStatus(this) == 3) {
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", this.getClass().getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    /*
      First verify if user is already logged
    */
    public void verifyLogin() {
        // A user_id of "0" opens Start and finishes this screen, which the isFinishing check in
        // onCreate then detects.
        if (session.getSesion("user_id").equals("0")) {
            startActivity(new Intent(SinglePartner.this, Start.class));
            finish();
        }
    }

    /**
     * Orange snackbar on the base coordinator for empty results; showErrorInfo below uses the
     * danger color for network failures.
     */
    @Override
    public void showWarningInfo(String notice) {
        CoordinatorLayout cl = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar.make(cl, notice, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
        snackbar.show();
    }

    @Override
    public void showErrorInfo(String notice) {
        CoordinatorLayout cl = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar.make(cl, notice, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

}
