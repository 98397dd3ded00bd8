/*
 * A screen that lists the news of one project. onCreate checks the session and the network, reads
 * the project id from the intent, and requests a JSON array from a URL built from string
 * resources, the project id and the user id. Volley delivers the array, Gson turns it into
 * NewsModel items in the shared news list, and a NewsAdapter shows them. The first load (type 0)
 * shows the MKLoader spinner; a swipe refresh (type 1) reuses getNews and rebuilds the adapter
 * after a 2000 ms delay. Tapping a row opens SingleNews for that item.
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
import quarovo.cri.qrcriapp.SingleNews;
import quarovo.cri.qrcriapp.Start;
import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.news.NewsAdapter;
import quarovo.cri.qrcriapp.news.NewsModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

public class SingleProjectNews
		extends BaseActivity
		implements NewsAdapter.NewsListener {

	public List<NewsModel> news = new ArrayList<>();
	public RecyclerView recyclerView;
	public NewsAdapter adapter;
	private LinearLayoutManager layoutManager;
	public SwipeRefreshLayout swipe;

	public MKLoader progress;

	//Context
	public Context context;

	//Session manager
	public Session session;

	public TextView fab;

	public String user, idproject, project_name;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.news);
		session = new Session(this);
		// This base context is shared by the adapter and by the getString calls for messages.
		context = getBaseContext();
		// Both checks may call finish(), which does not end onCreate, so the lines below still run
		// and the request is still sent.
		verifyLogin();
		isOnline();

		Intent p = getIntent();
		idproject = p.getStringExtra("idproject");
		project_name = p.getStringExtra("project_name");

		// The user id from the session becomes the last segment of the request URL.
		user = session.getSesion("user_id");

		toolbar_title.setText("Noutati");

		setDefaultView();
		swipe = findViewById(R.id.swipe);

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getNews(createReqURL(), 1);
			}
		});
		swipe.setColorSchemeResources(R.color.colorPrimary, R.color.colorDanger, R.color.colorOrange, R.color.colorPrimaryDark);

		getNews(createReqURL(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public String createReqURL() {
		// app_url and app_key are joined with no separator, then the news path, project id and
		// user id follow, each after a "/". For example, idproject "42" and user "7" end the URL
		// with "/42/7".
		return (getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key)) + "/" + getResources().getString(R.string.app_news_project) + "/" + idproject + "/" + user;
	}

	public void setDefaultView() {
		// The adapter is built over the news list itself, which parseNewsJSON later clears and
		// refills.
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

	public void getNews(String url, final int type) {
		// Only the first load shows the full-screen loader; a refresh relies on the swipe layout's
		// own spinner.
		if(type == 0) {
			progress.setVisibility(View.VISIBLE);
		}
		RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {
				progress.setVisibility(View.GONE);
				parseNewsJSON(jsonArray, type);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.setVisibility(View.GONE);
				showErrorInfo(context.getString(R.string.network_error));
				// On failure the list keeps its previous items, and the refresh spinner is stopped
				// here.
				swipe.setRefreshing(false);
			}
		});

		// The tag lets the shared queue cancel these requests by tag.
		jsonArrayRequest.setTag("GET");
		GeneralUtils.setVolleyPolicy(jsonArrayRequest);
		requestQueue.add(jsonArrayRequest);
	}

	/**
	 * Type carries through from getNews: 0 for the first load, 1 for a swipe refresh.
	 */
	private void parseNewsJSON(JSONArray response, int type) {
		if(response != null) {
			if(response.length() > 0) {
				Gson gson = new Gson();
				List<NewsModel> newItems = gson.fromJson(response.toString(), new TypeToken<List<NewsModel>>(){}.getType());

				// replace the current items; the shown adapter reads this list, so it is told at
				// once, not only at the rebind after the refresh delay
				news.clear();
				news.addAll(newItems);
				adapter.notifyDataSetChanged();

				if (news.size() > 0) {

					// A first load swaps in a new adapter at once. A refresh waits 2000 ms, then
					// stops the spinner and swaps the adapter.
					if (type == 0) {
						setAdapter();
					}

					if (type == 1) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipe.setRefreshing(false);
								setAdapter();
							}
						}, 2000);
					}
				}

				if (news.size() == 0) {
					showWarningInfo(context.getString(R.string.no_info));
				}
			}
			else {
				// An empty or null response leaves the previous items in place, stops the refresh
				// spinner and shows a warning.
				swipe.setRefreshing(false);
				showWarningInfo(context.getString(R.string.no_info));
			}
		} else {
			swipe.setRefreshing(false);
			showWarningInfo(context.getString(R.string.no_info));
		}

	}

	/**
	 * Creates a fresh NewsAdapter over the same news list, so the RecyclerView binds every row
	 * again with a new adapter.
	 */
	private void setAdapter() {
		adapter = new NewsAdapter(news, context, R.layout.row_news, SingleProjectNews.this);
		recyclerView.setAdapter(adapter);
	}

	public void isOnline() {
		// A status of 3 redirects to NoInternet, passing this class's full name as "startfrom".
		if(NetworkUtil.getStatus(SingleProjectNews.this) == 3) {
			Intent intent = new Intent(getApplicationContext(), NoInternet.class);
			intent.putExtra("startfrom", getClass().getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	public void verifyLogin() {
		// The session value "0" for user_id means no logged-in user, so this screen opens Start
		// and closes itself.
		if(session.getSesion("user_id").equals("0")) {
			Intent intent = new Intent(this, Start.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onRowClicked(int position) {
		// Passes the tapped item's id, title and main image to SingleNews, together with
		// activemenu 5.
		Intent intent = new Intent(getApplicationContext(), SingleNews.class);
		intent.putExtra("activemenu", 5);
		intent.putExtra("idnews", news.get(position).id);
		intent.putExtra("news_name", news.get(position).title);
		intent.putExtra("news_photo", news.get(position).mainImage);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void showWarningInfo(String text) {
		// A long Snackbar on the base coordinator layout with white text on the colorOrange
		// background; showErrorInfo below differs only in using colorDanger.
		Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), text, Snackbar.LENGTH_LONG);
		View snackBarView = snackbar.getView();
		final TextView textView = snackBarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackBarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
		snackbar.show();
	}

	@Override
	public void showErrorInfo(String text) {
		Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), text, Snackbar.LENGTH_LONG);
		View snackBarView = snackbar.getView();
		final TextView textView = snackBarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackBarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
		snackbar.show();
	}

	@Override
	public void onRowLongClicked(int position) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
