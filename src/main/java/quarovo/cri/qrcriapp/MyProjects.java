/*
 * Lists the projects of the logged-in user inside a host activity that must be a ProjectsPager,
 * since messages are shown through that cast. onCreateView inflates the layout, reads the user id
 * once from the session, attaches an adapter over the shared projects list, wires swipe refresh
 * and starts the first fetch. Responses pass through parseProjectsJSON, which refills projects and
 * rebinds the adapter. A tap on a row starts SinglePoject with that project's fields as extras.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import quarovo.cri.qrcriapp.projects.ProjectsAdapter;
import quarovo.cri.qrcriapp.projects.ProjectsModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

/**
 * The adapter is given this fragment as its listener, so row taps arrive in onRowClicked with a
 * position into projects.
 */
public class MyProjects extends Fragment implements  ProjectsAdapter.ProjectsListener{
    public Typeface font, iconfont;
    public Context context;
    public Session session;
    public String user;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipe;
    public MKLoader progress;
    private LinearLayoutManager layoutManager;
    public ProjectsAdapter adapter;
    /**
     * Refilled in place by parseProjectsJSON, so each adapter built here reads the same instance,
     * and onRowClicked indexes into it.
     */
    public List<ProjectsModel> projects = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates through the activity's inflater with attachToRoot false, because the fragment
        // hands the view back for the framework to attach.
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.projects_bootstrap_no, container, false);

        // Takes its context from the container, so the fragment has to be placed into a container
        // view.
        context = container.getContext();
        session = new Session(getActivity());
        // Read once when the view is created, and createReqURL reuses this cached value for every
        // later fetch.
        user = session.getSesion("user_id");

        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");

        adapter = new ProjectsAdapter(projects,context,R.layout.row_projects,this);
        recyclerView =  rootView.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        progress = rootView.findViewById(R.id.progress);

        swipe = rootView.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Type 1 skips the full-screen loader, and the swipe indicator is stopped by
                // parseProjectsJSON or by the error listener.
                getProjects(createReqURL(),1);
            }
        });
        swipe.setColorSchemeResources(R.color.colorPrimary, R.color.colorDanger,
                R.color.colorOrange,R.color.colorPrimaryDark);

        // The first fetch runs each time the view is created, because onResume adds nothing.
        getProjects(createReqURL(),0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    /**
     * Builds app_url + app_key + "/" + app_myprojects + "/" + user. With user 42 the URL ends in
     * "/42".
     */
    public String createReqURL(){
        return getResources().getString(R.string.app_url)+
                getResources().getString(R.string.app_key)+"/"+getResources().getString(R.string.app_myprojects)+"/"+user;
    }
    /**
     * Type 0 shows the full-screen loader and type 1 relies on the swipe indicator. Any response
     * or error hides the loader; one that comes after the fragment left its activity is dropped.
     */
    public void getProjects(String url, final int type){
        if (type == 0){
            progress.setVisibility(View.VISIBLE);
        }

        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getActivity() == null) return;
                        progress.setVisibility(View.GONE);
                        parseProjectsJSON(response,type);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progress.setVisibility(View.GONE);
                ((ProjectsPager)getActivity()).showErrorInfo(context.getString(R.string.network_error));
                swipe.setRefreshing(false);
            }
        });

        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Only a non-empty array replaces the list. A null or empty response keeps the previous
     * projects, stops the refresh indicator and shows the no-info warning.
     */
    private void parseProjectsJSON(JSONArray response,final int type) {
        if (response != null) {
            if ( response.length() > 0) {
                Gson gson = new Gson();
                List<ProjectsModel> temp;
                // Gson matches JSON keys to ProjectsModel's field names.
                temp = gson.fromJson(response.toString(), new TypeToken<List<ProjectsModel>>() {}.getType());
                projects.clear();
                projects.addAll(temp);
                // The shown adapter reads this list, so it is told at once, not only at the
                // rebind after the refresh delay.
                adapter.notifyDataSetChanged();
                if (projects.size() > 0) {
                    // Type 0 rebinds at once. Type 1 rebinds after the 2000 ms delay below,
                    // together with stopping the swipe indicator.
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
                if (projects.size() == 0){
                    ((ProjectsPager)getActivity()).showWarningInfo(context.getString(R.string.no_info));
                }

            } else {
                swipe.setRefreshing(false);
                ((ProjectsPager)getActivity()).showWarningInfo(context.getString(R.string.no_info));
            }
        } else {
            swipe.setRefreshing(false);
            ((ProjectsPager)getActivity()).showWarningInfo(context.getString(R.string.no_info));
        }
    }
    private void setAdapter(){
        // Swaps in a fresh adapter over the same projects list, so every row is rebuilt from the
        // current data.
        adapter = new ProjectsAdapter(projects,context,R.layout.row_projects,this);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onRowClicked(int position) {
        // Passes the tapped project's fields as extras. project_maimplic carries
        // hasVolunteerRequests, project_programare carries hasAppointment, project_iscontinue
        // carries isContinuous, and project_type and project_implicat carry the fields of those
        // names.
        Intent i = new Intent(context, SinglePoject.class);
        i.putExtra("activemenu",2);
        i.putExtra("idproject",projects.get(position).id);
        i.putExtra("project_name",projects.get(position).name);
        i.putExtra("project_photo",projects.get(position).image);
        i.putExtra("project_maimplic",projects.get(position).hasVolunteerRequests);
        i.putExtra("project_programare",projects.get(position).hasAppointment);
        i.putExtra("project_iscontinue",projects.get(position).isContinuous);
        i.putExtra("project_type",projects.get(position).type);
        i.putExtra("project_implicat",projects.get(position).project_implicat);

        // With CLEAR_TOP, an existing SinglePoject in the task is reused and the activities above
        // it are cleared.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onRowLongClicked(int position) {

    }
}
