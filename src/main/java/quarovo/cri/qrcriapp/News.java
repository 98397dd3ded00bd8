/*
 * Shows the logged-in user's news items in a RecyclerView, fetched as a JSON array over Volley.
 * onCreate checks the session and the connection, binds the list views and starts a first load; a
 * swipe gesture starts a reload. Both paths go through getNews, and parseNewsJSON refills the
 * shared news list that every NewsAdapter built here reads. The int type passed along the chain
 * picks the behaviour: 0 shows the loader and rebinds at once, while 1 leaves the loader hidden
 * and rebinds after a delay.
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
import quarovo.cri.qrcriapp.news.NewsAdapter;
import quarovo.cri.qrcriapp.news.NewsModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

public class News extends BaseActivity implements NewsAdapter.NewsListener {

    private LinearLayoutManager layoutManager;
    public NewsAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * One list instance is shared by every adapter built here, and it is cleared and refilled in
     * place rather than replaced, so adapters always see the current rows.
     */
    public List<NewsModel> news = new ArrayList<>();
    public SwipeRefreshLayout swipe;
    public Session session;
    public MKLoader progress;
    public Context context;
    /**
     * Read from the session in onCreate, and createReqURL appends it as the last path segment, so
     * it must be set before the first getNews.
     */
    public String user;

    public TextView fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.news);
        session = new Session(this);
        context = getBaseContext();

        // verifyLogin reads the session created just above, so the session has to exist before
        // this call.
        verifyLogin();
        isOnline();
        user = session.getSesion("user_id");

        toolbar_title.setText("Noutati");

        // Views are bound here because the request callbacks later use progress and the adapter.
        setDefaultView();

        swipe = findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 marks a pull-to-refresh, so the loader stays hidden while the swipe
                // indicator shows progress.
                getNews(createReqURL(),1);
            }
        });
        swipe.setColorSchemeResources(R.color.colorPrimary, R.color.colorDanger, R.color.colorOrange, R.color.colorPrimaryDark);

        // Type 0 shows the loader and rebinds as soon as data arrives. This runs after swipe is
        // bound because the error path stops its spinner.
        getNews(createReqURL(),0);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * No separator is inserted between app_url and app_key. For user "17" the result is
     * <app_url><app_key>/<app_news>/17.
     */
    public String createReqURL() {
        return getResources().getString(R.string.app_url) +
                     getResources().getString(R.string.app_key) +
                     "/" + getResources().getString(R.string.app_news) +
                     "/" + user;
    }

    public void setDefaultView() {
        adapter = new NewsAdapter(news, context, R.layout.row_news, this);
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
     * Volley delivers both callbacks on the main thread, so they can touch views directly. On
     * failure the loader and the refresh spinner are both stopped and an error snackbar is shown,
     * and the list keeps its previous rows.
     */
    public void getNews(String url, final int type) {

        if(type == 0) {
            progress.setVisibility(View.VISIBLE);
        }

        RequestQueue mRequestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progress.setVisibility(View.GONE);
                        parseNewsJSON(response, type);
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
     * A null or empty array leaves the current list untouched, stops the refresh spinner and shows a
     * warning. Otherwise the list contents are replaced in place.
     */
    private void parseNewsJSON(JSONArray response, int type) {
        if (response != null && response.length() > 0) {
            Gson gson = new Gson();
            List<NewsModel> posts = gson.fromJson(response.toString(), new TypeToken<List<NewsModel>>() {
            }.getType());
            news.clear();
            news.addAll(posts);
            // The shown adapter reads this list, so it is told at once, not only at the rebind
            // after the refresh delay.
            adapter.notifyDataSetChanged();
            // Type 0 rebinds at once. Type 1 waits 2000 ms on a main-thread Handler, then stops
            // the refresh spinner and rebinds.
            if (news.size() > 0) {
                if(type == 0) {
                    setAdapter();
                }
                if(type == 1) {
                    new Handler().postDelayed(new Runnable() {@Override public void run() {
                        swipe.setRefreshing(false); setAdapter(); }}, 2000);
                }

            }
            if (news.size() == 0) {
                showWarningInfo(context.getString(R.string.no_info));
            }
        } else {
            swipe.setRefreshing(false);
            showWarningInfo(context.getString(R.string.no_info));
        }
    }

    /**
     * Builds a new adapter over the same news list and replaces the field, so later
     * notifyDataSetChanged calls reach the adapter on screen.
     */
    private void setAdapter() {
        adapter = new NewsAdapter(news, context, R.layout.row_news, News.this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * When NetworkUtil reports status 3, opens NoInternet with this class's simple name under
     * "startfrom" and finishes this activity.
     */
    public void isOnline(){
        int status = NetworkUtil.getStatus(this);
        if(status == 3) {
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", getClass().getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    public void verifyLogin(){
        // A stored user_id of "0" sends the user to Start and finishes this activity.
        if(session.getSesion("user_id").equals("0")) {
            Intent intent = new Intent(this, Start.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRowClicked (int position){
        Intent intent = new Intent(getApplicationContext(), SingleNews.class);
        intent.putExtra("activemenu", 5);
        intent.putExtra("idnews", news.get(position).id);
        intent.putExtra("news_name", news.get(position).title);
        intent.putExtra("news_photo", news.get(position).mainImage);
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
}
