/*
 * Shows a list of projects for the logged-in user, loaded as a JSON array over Volley and parsed
 * with Gson into the shared projects list. Two spinners filter the list by category and county.
 * Their items come from two more requests, and each selection turns a name into an ID and reloads
 * the list. The user ID from the session and the two selected IDs form the projects URL. An empty
 * reply clears the list and a failed one leaves it as it was; in both cases the host ProjectsPager
 * shows a message. Tapping a row opens SinglePoject with that project's details.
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
import android.widget.RelativeLayout;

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
import quarovo.cri.qrcriapp.projects.ProjectCategoriesModel;
import quarovo.cri.qrcriapp.projects.ProjectsAdapter;
import quarovo.cri.qrcriapp.projects.ProjectsModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;

public class Projects extends Fragment
    implements ProjectsAdapter.ProjectsListener
{
    public Typeface iconfont;
    public Typeface font;

    /**
     * This list is cleared and refilled in place and never reassigned, because every
     * ProjectsAdapter built here is given this same list; onRowClicked also indexes it by the row
     * position the adapter reports.
     */
    public List<ProjectsModel> projects        = new ArrayList<ProjectsModel>();
    public List<CountiesModel> counties = new ArrayList<CountiesModel>();
    public List<ProjectCategoriesModel> categories = new ArrayList<>();

    /**
     * These hold the spinner items: index 0 is a placeholder label and the names follow in the
     * server's order, so a spinner position p above 0 shows the entry at p - 1.
     */
    public ArrayList<String> counties_array   = new ArrayList<String>();
    public ArrayList<String> categories_array   = new ArrayList<String>();
    /**
     * These are the IDs placed in the projects URL. Both start at "0", the value getCategoryPosId
     * and getCountyPosId return when the chosen name matches no entry, such as the placeholder.
     */
    public String selected_cat   = "0";
    public String selected_jud   = "0";


    private LinearLayoutManager layoutManager;
    public ProjectsAdapter adapter;
    public RecyclerView recyclerView;
    public MKLoader progress;

    public MaterialSpinner spinner_county;
    public MaterialSpinner spinner_category;

    public RelativeLayout spinner_layout;

    public SwipeRefreshLayout swipe;

    public String user;
    public Session session;
    public Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v               = getActivity().getLayoutInflater().inflate(R.layout.projects_bootstrap, container, false);
        // container must be non-null here, since its context serves for the fonts, the adapter,
        // the requests and the error strings.
        context              = container.getContext();
        session              = new Session(getActivity());
        // The user ID read here is appended to all three request URLs, so it must be set before
        // any of them is built.
        user                 = session.getSesion("user_id");
        iconfont             = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        font                 = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        adapter              = new ProjectsAdapter(projects, context, R.layout.row_projects, this);
        recyclerView         = v.findViewById(R.id.recycler);
        layoutManager        = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        progress             = v.findViewById(R.id.progress);

        spinner_layout       = v.findViewById(R.id.spinner_layout);
        spinner_county       = v.findViewById(R.id.spinner_county);
        spinner_category     = v.findViewById(R.id.spinner_category);
        // The two spinner fetches start before the first project load, but their replies can
        // arrive in any order relative to it.
        setFilterSpinners();

        swipe = v.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh keeps the current filters and passes type 1, so the swipe
                // indicator shows progress instead of the loader.
                getProjects(createReqURL(), 1);
            }
        });
        swipe.setColorSchemeResources(R.color.colorPrimary, R.color.colorDanger, R.color.colorOrange, R.color.colorPrimaryDark);

        // The first load runs with both filters at "0".
        getProjects(createReqURL(), 0);
        return v;
    }

    public void setFilterSpinners()
    {
        // The category and county requests are queued one after the other but answer
        // independently, and each reply fills only its own spinner.
        getCategoryandCounty();

    }

    public void getCategoryandCounty()
    {
        getCategory();
        getCounties();
    }

    public void getCounties()
    {
        String url = createCountyURL();
        // A failed request runs an empty handler, so the county spinner is left unfilled and
        // spinner_layout keeps the visibility set in the layout.
        RequestQueue rq = VolleyController.getInstance(context).getRequestQueue();

        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                parseCountiesJSON(response);
            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The "GET" tag and the retry policy from GeneralUtils are applied the same way to every
        // request in this class.
        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        rq.add(request);
    }

    public void getCategory()
    {
        String url = createCategoryURL();
        RequestQueue rq = VolleyController.getInstance(context).getRequestQueue();

        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                parseCategoryJSON(response);
            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        rq.add(request);
    }

    private void parseCategoryJSON(JSONArray jsonArray)
    {
        // A null or empty reply leaves the previous categories and spinner items as they were.
        if (jsonArray != null && jsonArray.length() > 0)
        {
            List<ProjectCategoriesModel> model = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ProjectCategoriesModel>>() {}.getType());
            // A new view of the fragment loads them again, so the old entries go first.
            categories.clear();
            categories.addAll(model);

            if (categories.size() > 0)
            {
                categories_array.clear();

                // The placeholder comes first, so the spinner opens on it; for example, server
                // categories A and B give the items [placeholder, A, B].
                categories_array.add("Alege categorie");
                for(int i = 0; i < categories.size(); i++)
                    categories_array.add(categories.get(i).Name);

                spinner_category.setItems(categories_array);
                spinner_category.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>()
                {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, String item)
                    {
                        // The selection is matched by name, not position, so if two categories
                        // share a name the first one's ID is used; choosing the placeholder yields
                        // "0".
                        selected_cat = getCategoryPosId(item.toString(), categories);
                        // Each change reloads with type 0, so the loader shows, and the county
                        // filter keeps its last value.
                        getProjects(createReqURL(), 0);
                    }
                });
            }

        }
    }

    private void parseCountiesJSON(JSONArray jsonArray)
    {
        if (jsonArray != null && jsonArray.length() > 0)
        {
            List<CountiesModel> model = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CountiesModel>>() {}.getType());
            counties.clear();
            counties.addAll(model);

            if (counties.size() > 0)
            {
                counties_array.clear();

                counties_array.add("Alege judet");
                for(int i = 0; i < counties.size(); i++)
                    counties_array.add(counties.get(i).Name);

                spinner_county.setItems(counties_array);
                spinner_county.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>()
                {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, String item)
                    {
                        selected_jud = getCountyPosId(item.toString(), counties);
                        getProjects(createReqURL(), 0);
                    }
                });

                // Only the county reply reveals the filter row, so the categories may be loaded
                // but stay hidden until the counties arrive.
                spinner_layout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Returns the ID of the first county whose Name equals name, else "0". The placeholder label
     * matches no county unless one has that name, so choosing it clears the county filter.
     */
    public String getCountyPosId(String name, List<CountiesModel> data)
    {
        String pos = "0";

        if (data.size() > 0)
        {
            for (int i = 0; i < data.size(); i++)
            {
                if (data.get(i).Name.equals(name))
                {
                    return data.get(i).ID;
                }
            }
        }

        return pos;
    }

    /**
     * Runs the same lookup as getCountyPosId, over the categories.
     */
    public String getCategoryPosId(String name, List<ProjectCategoriesModel> data)
    {
        String pos = "0";

        if (data.size() > 0)
        {
            for (int i = 0; i < data.size(); i++)
            {
                if (data.get(i).Name.equals(name)) {

                    return data.get(i).ID;
                }
            }
        }

        return pos;
    }



    public String createCategoryURL()
    {
        // The resource strings are joined as they are: no separator goes between app_url and
        // app_key, while a slash precedes each later part.
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_projects_category) + "/" + user;
    }

    public String createCountyURL()
    {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_counties) + "/" + user;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    public String createReqURL()
    {
        // Example: with user "42", category "3" and county "0", the URL ends in app_projects
        // followed by "/42/3/0". The filters reach the server as path segments in that order.
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_projects) + "/" + user + "/" + selected_cat + "/" + selected_jud;
    }

     /**
      * type 0 is a normal load that shows the loader. type 1 is a pull-to-refresh, where the swipe
      * indicator shows progress instead. A reply that comes after the fragment left its activity is
      * dropped.
      */
     public void getProjects(String url, final int type)
     {
         if (type == 0) progress.setVisibility(View.VISIBLE);

         RequestQueue rq = VolleyController.getInstance(context).getRequestQueue();

         JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
         {
             @Override
             public void onResponse(JSONArray response)
             {
                 if (getActivity() == null) return;
                 progress.setVisibility(View.GONE);
                 parseProjectsJSON(response, type);
             }

         }, new Response.ErrorListener()
         {
             @Override
             public void onErrorResponse(VolleyError error)
             {
                 if (getActivity() == null) return;
                 progress.setVisibility(View.GONE);
                 ((ProjectsPager)getActivity()).showErrorInfo(context.getString(R.string.network_error));
                 // This stops the swipe indicator for either type, since an error also ends a
                 // refresh.
                 swipe.setRefreshing(false);
             }
         });
         request.setTag("GET");
         GeneralUtils.setVolleyPolicy(request);
         rq.add(request);
     }

     private void parseProjectsJSON(JSONArray jsonArray, int type)
     {
         if (jsonArray != null)
         {
             if (jsonArray.length() > 0)
             {
                 Gson gson    = new Gson();
                 List<ProjectsModel> model = gson.fromJson(jsonArray.toString(), new TypeToken<List<ProjectsModel>>() {}.getType());

                 // Replacing the contents rather than the list keeps the shown adapter pointing at
                 // the new data.
                 projects.clear();
                 projects.addAll(model);
                 // The shown adapter reads this list, so it is told at once, not only at the
                 // rebind after the refresh delay.
                 adapter.notifyDataSetChanged();

                 if (projects.size() > 0)
                 {
                     // A normal load rebuilds the adapter at once. A refresh keeps the indicator
                     // spinning for 2000 ms before stopping it and rebuilding, though the rows
                     // have already changed through notifyDataSetChanged above.
                     if (type == 0) setAdapter();
                     if (type == 1) {
                         new Handler().postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 swipe.setRefreshing(false);
                                 setAdapter();
                             }
                         }, 2000);
                     }
                 }
                 // This handles the case the same way as the empty and null branches below: it
                 // clears the list, rebinds, stops the indicator and has the host show no_info.
                 if (projects.size() == 0)
                 {
                     projects.clear();
                     setAdapter();
                     swipe.setRefreshing(false);
                     ((ProjectsPager)getActivity()).showWarningInfo(context.getString(R.string.no_info));
                 }
             }
             else
             {
                 // An empty array empties the list, so rows from an earlier filter do not stay on
                 // screen.
                 projects.clear();
                 swipe.setRefreshing(false);
                 setAdapter();
                 ((ProjectsPager)getActivity()).showWarningInfo(context.getString(R.string.no_info));
             }
         }
         else
         {
             // A null reply is handled like an empty one.
             projects.clear();
             swipe.setRefreshing(false);
             setAdapter();
             ((ProjectsPager)getActivity()).showWarningInfo(context.getString(R.string.no_info));
         }
     }

     /**
      * This builds a fresh adapter over the same projects list and replaces the field, so later
      * notifyDataSetChanged calls reach the adapter now shown.
      */
     private void setAdapter()
     {
         adapter = new ProjectsAdapter(projects, context, R.layout.row_projects, this);
         recyclerView.setAdapter(adapter);
     }

    @Override
    public void onRowClicked(int position)
    {
        // position is an index into projects, which the current adapter also reads. The extras
        // carry the fields SinglePoject receives, with activemenu fixed at 3, and
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing SinglePoject in the
        // task.
        Intent gotoSingle = new Intent(context, SinglePoject.class);
        gotoSingle.putExtra("activemenu", 3);
        gotoSingle.putExtra("idproject", projects.get(position).id);
        gotoSingle.putExtra("project_name", projects.get(position).name);
        gotoSingle.putExtra("project_photo", projects.get(position).image);
        gotoSingle.putExtra("project_maimplic", projects.get(position).hasVolunteerRequests);
        gotoSingle.putExtra("project_programare", projects.get(position).hasAppointment);
        gotoSingle.putExtra("project_iscontinue", projects.get(position).isContinuous);
        gotoSingle.putExtra("project_type", projects.get(position).type);
        gotoSingle.putExtra("project_implicat", projects.get(position).project_implicat);
        gotoSingle.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(gotoSingle);
    }

    @Override
    public void onRowLongClicked(int position) {

    }
}
