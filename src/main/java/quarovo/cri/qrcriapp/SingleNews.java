/*
 * Shows one news article under a collapsing photo header. After a login check and a connection
 * check, it reads the article id, name and photo from the launching intent, fetches the article's
 * rows as a JSON array and lists them in a RecyclerView. onCreate must call setDefaultView before
 * getNews, because the fetch callbacks use the loader, list and adapter that setDefaultView
 * creates. parseNewsJSON fills the shared news list, which setAdapter and startShare read, so
 * sharing has content only after a reply with items. The options menu opens account, points
 * history and badge screens, and offers sharing, a download action and exit.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.account.BadgeHistory;
import quarovo.cri.qrcriapp.account.MyAccount;
import quarovo.cri.qrcriapp.account.PointsHistory;
import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.news.SingleNewsAdapter;
import quarovo.cri.qrcriapp.news.SingleNewsModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

public class SingleNews
        extends BaseActivity
        implements SingleNewsAdapter.SingleNewsListener {

    private LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public SingleNewsAdapter adapter;
    /**
     * Holds the parsed article rows; both adapters are built on this same list, and parseNewsJSON
     * replaces its contents rather than the list itself.
     */
    public List<SingleNewsModel> news = new ArrayList<>();
    public Context context;
    public MKLoader progress;
    public TextView fab;
    public Animation animbtn;
    public String idnews;
    public Session session;
    public String user;
    public String news_name;
    public String news_photo;
    public TextView project;
    public TextView top_title;
    public ImageView toolbar_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * First create view
         * */
        setView(R.layout.single_news);

        /**
         * Set session
         */
        session = new Session(SingleNews.this);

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

         /*
          Get values from parent activity
         */
        Intent values = getIntent();
        // These extras supply the request id, the header title and the header photo; the collapse
        // listener later calls length() on news_name.
        idnews = values.getStringExtra("idnews");
        news_name = values.getStringExtra("news_name");
        news_photo = values.getStringExtra("news_photo");

         /*
          Get user
         */
        user = session.getSesion("user_id");

        /*
          Set name of page
         */
        toolbar_photo = findViewById(R.id.toolbar_photo);
        // The toolbar title starts empty and is filled only when the app bar collapses, while
        // top_title shows the full name over the photo.
        toolbar_title.setText("");
        project = findViewById(R.id.project);
        top_title = findViewById(R.id.top_title);
        top_title.setTypeface(font);
        top_title.setText(news_name);

        /*
         Set default view
         */
        setDefaultView();

        /*
         Call URL
         */
        getNews(createReqURL(), 0);

    }

    /**
     * Loads the button animation, builds an empty list with its adapter, finds the loader, loads
     * the header photo and attaches the collapse listener; the reply handlers reuse these views.
     */
    public void setDefaultView(){

        /*
          Set anim for floating action button
         */
        animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

         /*
          Set default adapter
         */
        adapter = new SingleNewsAdapter(news, context, R.layout.row_single_action, this);

         /*
         Set recycler view
         */
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        // This first adapter uses the row_single_action layout over the still-empty list;
        // setAdapter later swaps in one with row_single_news.
        recyclerView.setAdapter(adapter);

         /*
          Get progress loader
         */
        progress = findViewById(R.id.progress);

        /*
        Load photo
         */
        RequestOptions options = new RequestOptions().centerCrop();
        // Glide loads news_photo center-cropped into the header and cross-fades it in.
        Glide.with(context)
                .load(news_photo)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(toolbar_photo);

        /*
         Update toolbar title and colors while the app bar collapses
         */
        AppBarLayout appbar = findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapsed means the offset has reached the full scroll range, e.g. a range of
                // 300 px and an offset of -300; every other offset clears the title and restores
                // white icons.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    // Collapsed
                    setLightToolbar();
                    // Names over 18 characters are cut to 18 plus "...", so a 25-character name
                    // shows its first 18 characters and then the dots; the second test covers 18
                    // or fewer, so exactly one branch runs.
                    if(news_name.length() > 18){
                        String shortName = news_name.substring(0,18);
                        toolbar_title.setText(shortName+"...");
                    }
                    if(news_name.length() < 19){
                        toolbar_title.setText(news_name);
                    }
                } else if (verticalOffset == 0) {
                    // Expanded
                    clearLightToolbar();
                    toolbar_title.setText("");
                } else {
                    // Somewhere in between
                    clearLightToolbar();
                    toolbar_title.setText("");
                }
            }
        });

    }

    /**
     * Used once the bar is collapsed: the title, back arrow and overflow icon turn text_black,
     * tinted with SRC_ATOP so the icon shapes keep their alpha.
     */
    private void setLightToolbar() {
        toolbar_title.setTextColor(GeneralUtils.getColor(context, R.color.text_black));
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(context, R.color.text_black), PorterDuff.Mode.SRC_ATOP);
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(context, R.color.text_black), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The reverse of setLightToolbar: title and icons turn text_white while the header photo is
     * visible.
     */
    private void clearLightToolbar() {
        toolbar_title.setTextColor(GeneralUtils.getColor(context, R.color.text_white));
        final Drawable upArrow = toolbar.getNavigationIcon();
        final Drawable overflowIcon = toolbar.getOverflowIcon();
        upArrow.setColorFilter(ContextCompat.getColor(context, R.color.text_white), PorterDuff.Mode.SRC_ATOP);
        overflowIcon.setColorFilter(ContextCompat.getColor(context, R.color.text_white), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    /**
     * Joins app_url and app_key with no separator, then "/", the single-news path, the article id
     * and the user id; with idnews "12" and user "5" the URL ends in "/12/5".
     */
    public String createReqURL() {
        return getResources().getString(R.string.app_url)
                +getResources().getString(R.string.app_key)
                +"/"+ getResources().getString(R.string.app_single_news)
                +"/"+idnews+"/"+user;
    }

    /**
     * type 0 is the first load: it shows the loader and, on a non-empty reply, builds the
     * row_single_news adapter. Other values skip both steps and only refill the news list. Volley
     * calls both listeners on the main thread, so they may update views directly.
     */
    public void getNews(String url, final int type) {

        if(type == 0) {
            progress.setVisibility(View.VISIBLE);
        }
        RequestQueue mRequestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The loader is hidden on success and on failure alike, before parsing or
                        // before the error snackbar.
                        progress.setVisibility(View.GONE);
                        parseNewsJSON(response, type);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                showErrorInfo(context.getString(R.string.network_error));
            }
        });

        // Adding request to request queue
        req.setTag("GET");
        // GeneralUtils applies its request policy before the request joins the app-wide queue from
        // VolleyController.
        GeneralUtils.setVolleyPolicy(req);
        mRequestQueue.add(req);
    }

    private void parseNewsJSON(JSONArray response, int type) {
        // A null reply, an empty array, or an array that parses to no items each end in the
        // no_info warning.
        if(response != null) {
            if(response.length() > 0) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the List<SingleNewsModel> element type, so Gson
                // builds model objects rather than generic maps.
                List<SingleNewsModel> items = gson.fromJson(response.toString(), new TypeToken<List<SingleNewsModel>>() {
                }.getType());
                news.clear();
                news.addAll(items);
                if (news.size() > 0 && type == 0) {
                    setAdapter();
                }
                if(news.size() == 0){
                    showWarningInfo(context.getString(R.string.no_info));
                }
            }else{
                showWarningInfo(context.getString(R.string.no_info));
            }

        }else{
            showWarningInfo(context.getString(R.string.no_info));
        }
    }

    /**
     * Replaces the placeholder adapter with one using row_single_news and shows the first row's
     * project name; its only caller runs it only when news has at least one item.
     */
    private void setAdapter(){
        adapter = new SingleNewsAdapter(news, context, R.layout.row_single_news, this);
        recyclerView.setAdapter(adapter);
        project.setText(news.get(0).project);
        project.setTypeface(font);
        project.setVisibility(View.VISIBLE);
    }

    /**
     * Long taps do nothing on this screen.
     */
    @Override
    public void onRowLongClicked(int position) {

    }



    /**
     * Taps do nothing on this screen.
     */
    @Override
    public void onRowClicked(int position) {

    }


    /*
    Check internet connection
     */
    public void isOnline() {
        // A status of 3 from NetworkUtil opens NoInternet, passing this class's simple name as
        // "startfrom", and closes this screen.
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
        // A session user_id of "0" means no logged-in user: Start opens and this screen closes.
        if (session.getSesion("user_id").equals("0")) {
            startActivity(new Intent(SingleNews.this, Start.class));
            finish();
        }
    }

    public void startShare(){
        // Before the article loads, or after an empty or failed reply, a toast shows instead.
        if (news.size() == 0) {
            Toast.makeText(context, "Loading...", Toast.LENGTH_LONG).show();
            return;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // This shares the first loaded item's title and a link of app_url + "stiri/" + its id.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, news.get(0).title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_url)+"stiri/"+news.get(0).id );
        startActivity(Intent.createChooser(sharingIntent, "Share"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Each handled item returns true to consume the click; any other item falls through to the
        // base class.
        switch (id){

            case R.id.action_share :
                startShare();
                return true;

            case R.id.action_account :
                Intent intentAccount = new Intent(context, MyAccount.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MyAccount in the task and closes the
                // screens above it, instead of stacking another copy.
                intentAccount.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentAccount);
                return true;

            case R.id.action_history :
                Intent intentHistory = new Intent(context, PointsHistory.class);
                intentHistory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHistory);
                return true;

            case R.id.action_badge :
                Intent intentBadge = new Intent(context, BadgeHistory.class);
                intentBadge.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentBadge);
                return true;

            case R.id.action_download :
                makeDownloadCV();
                return true;

            case R.id.action_exit :
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity();
                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Orange snackbar on the base coordinator for empty results; showErrorInfo below does the same
     * with the danger color for network failures.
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
