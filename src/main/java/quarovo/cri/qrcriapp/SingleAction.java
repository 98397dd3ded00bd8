/*
 * Shows one action fetched by id and lets the user join or leave it, scan for it, share it or open
 * account screens. onCreate reads the action id, name and photo from the launching intent and
 * builds the views in setDefaultView. It then calls getActions, whose JSON reply parseActionsJSON
 * loads into the actions list, and setAdapter picks which buttons show. Every later step treats
 * actions.get(0) as the current action. Joining runs setImplicat, sometimes through a contract
 * form, to the POST in implicSimple; leaving runs a confirm dialog to implicDezSimple. Each
 * success reloads the action so the buttons follow the server's new state.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import quarovo.cri.qrcriapp.actions.SingleActionAdapter;
import quarovo.cri.qrcriapp.actions.SingleActionModel;
import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

public class SingleAction extends BaseActivity implements SingleActionAdapter.SingleActionListener{

    private LinearLayoutManager layoutManager;
    public Context context;
    public RecyclerView recyclerView;
    public SingleActionAdapter adapter;
    /**
     * Filled only by parseActionsJSON and handed to each SingleActionAdapter; every other method
     * reads element 0 as the current action, so most of them need at least one entry.
     */
    public List<SingleActionModel> actions = new ArrayList<>();

    public MKLoader progress;
    /**
     * action_name and action_photo come from the launching intent and user from the session; user
     * is put into every request URL and POST.
     */
    public String action_name,action_photo,user;
    public Session session;
    public TextView top_type,request,implic,dezimplic,info,top_title;
    public ImageView toolbar_photo,dezimplic_icon,implic_icon,logo;
    public LinearLayout info_btn,implic_btn,dezimplic_btn;
    public Animation animbtn;
    public FloatingActionButton fab;
    public String sunt_implicat;
    /**
     * Action id from the launching intent, used as the path segment that selects which action
     * createReqURL asks for.
     */
    public String idaction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setView(R.layout.single_action);

        session = new Session(this);
        // Base context used for views, resources, Glide and Volley in the rest of the activity.
        context = getBaseContext();

        // Both checks can start another activity and call finish, but onCreate still runs on to
        // the end afterwards.
        verifyLogin();
        isOnline();

        Intent intent = getIntent();
        idaction = intent.getStringExtra("idaction");
        action_name = intent.getStringExtra("action_name");
        action_photo = intent.getStringExtra("action_photo");



        user = session.getSesion("user_id");

        toolbar_photo = findViewById(R.id.toolbar_photo);

        // The title stays empty while the header is expanded, because top_title shows the name
        // there; the offset listener in setDefaultView fills it only once the bar is fully
        // collapsed.
        toolbar_title.setText("");

        top_title = findViewById(R.id.top_title);
        top_title.setTypeface(font);
        top_title.setText(action_name);

        top_type = findViewById(R.id.top_type);
        top_type.setTypeface(font);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        implic_btn = findViewById(R.id.implic_btn);
        dezimplic_btn = findViewById(R.id.dezimplic_btn);
        info_btn = findViewById(R.id.info_btn);

        // Must run before getActions, because the response path uses progress, animbtn, adapter
        // and recyclerView, which are all set here.
        setDefaultView();


        // Type 0 is a full load: it shows the loader and lets setAdapter decide which buttons are
        // visible.
        getActions(createReqURL(),0);


    }

    /**
     * Reads actions.get(0), so it needs a loaded action; setAdapter shows the scan button only
     * when the user has joined and the action's type is "1".
     */
    public void startScan(){

        Intent intent = new Intent(context, Scan.class);
        intent.putExtra("clicked_id",actions.get(0).id);
        // type_id "1" is passed as is to Scan, along with the id of the loaded action as
        // clicked_id.
        intent.putExtra("type_id","1");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }




    /**
     * Wires the join and leave buttons, builds an adapter over the still-empty actions list, loads
     * the header photo and switches the toolbar style as the app bar collapses.
     */
    public void setDefaultView(){

        // The same fab_open animation is reused for top_title in setAdapter and for the error text
        // in verifyformNew.
        animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

        implic = findViewById(R.id.implic);
        implic.setTypeface(font);
        dezimplic = findViewById(R.id.dezimplic);
        dezimplic.setTypeface(font);
        info = findViewById(R.id.info);
        info.setTypeface(font);

        // Leaving goes through a confirm dialog first, while joining calls setImplicat directly.
        dezimplic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConfirm();
            }
        });

        implic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImplicat();
            }
        });



        dezimplic_icon = findViewById(R.id.dezimplic_icon);
        implic_icon = findViewById(R.id.implic_icon);




        adapter = new SingleActionAdapter(actions,context,R.layout.row_single_action, this);

        recyclerView = findViewById(R.id.recycler);



        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        progress = findViewById(R.id.progress);



        RequestOptions options = new RequestOptions();
        options = options.centerCrop();

        // The header photo is loaded from the action_photo URL, center-cropped, with a cross-fade.
        Glide.with(context)
                .load(action_photo)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(toolbar_photo);


        AppBarLayout appBar = findViewById(R.id.appbar);


        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {


                // Fully collapsed when the absolute offset equals the total scroll range; only
                // then does the bar turn light with dark icons and show the name in the toolbar.
                if(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {


                    setLightToolbar();

                    // Names over 18 characters are cut to their first 18 plus "...": a
                    // 25-character name shows as 21 characters. A name of 18 or fewer passes the
                    // second check and shows whole, so exactly one branch applies to any length.
                    if(action_name.length() > 18){
                        String shortName = action_name.substring(0, 18);
                        toolbar_title.setText(shortName+"...");
                    }

                    if(action_name.length() < 19){
                        toolbar_title.setText(action_name);
                    }

                }else if (verticalOffset == 0) {

                    clearLightToolbar();

                    toolbar_title.setText("");

                } else {


                    clearLightToolbar();

                    toolbar_title.setText("");


                }

            }

        });


    }


    /**
     * Reads actions.get(0).name for the question text, so it needs a loaded action. Only the save
     * button goes on to setDezImplicat; close and cancel just dismiss.
     */
    public void openConfirm(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.confirm_modal, null);


        dialog.setView(dialogLayout);

        TextView dialog_title = dialogLayout.findViewById(R.id.dialog_title);

        dialog_title.setText("Ești sigur că vrei sa renunți la implicarea în actiunea "+actions.get(0).name+"?");

        LinearLayout save = dialogLayout.findViewById(R.id.savebtn);
        LinearLayout cancel = dialogLayout.findViewById(R.id.cancelbtn);

        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setDezImplicat();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });



        dialog.show();

    }



    /**
     * Tints the title, navigation icon and overflow icon dark for the collapsed bar;
     * clearLightToolbar sets all three back to white.
     */
    private void setLightToolbar() {



        toolbar_title.setTextColor(GeneralUtils.getColor(context, R.color.text_black));



        // The icons are tinted with SRC_ATOP, so each keeps its shape and takes the flat colour;
        // getNavigationIcon and getOverflowIcon must not be null here.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(context,R.color.text_black),
                PorterDuff.Mode.SRC_ATOP);

        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(context,R.color.text_black),
                PorterDuff.Mode.SRC_ATOP);

    }


    private void clearLightToolbar() {

        toolbar_title.setTextColor(GeneralUtils.getColor(context, R.color.text_white));


        Drawable navIcon = toolbar.getNavigationIcon();
        Drawable overFlowIcon = toolbar.getOverflowIcon();

        navIcon.setColorFilter(ContextCompat.getColor(context,R.color.text_white),
                PorterDuff.Mode.SRC_ATOP);
        overFlowIcon.setColorFilter(ContextCompat.getColor(context,R.color.text_white),
                PorterDuff.Mode.SRC_ATOP);


    }





    @Override
    public void onResume(){
        super.onResume();

    }








    /************************************
    Get request
     ************************************/


    public String createReqURL(){

        // Joins app_url, app_key, app_single_action, idaction and user, with slashes before the
        // last three; with idaction 7 and user 42 the URL ends in "/7/42".
        return getResources().getString(R.string.app_url)
                + getResources().getString(R.string.app_key)
                + "/"+getResources().getString(R.string.app_single_action)
                + "/"+idaction
                + "/"+user;
    }




    /**
     * type 0 marks a full load: it shows the loader and lets parseActionsJSON rebuild the buttons
     * and list. Any other type only replaces the data in actions.
     */
    public void getActions(String url, final int type){


        // Every call in this class passes type 0, so the loader always shows here.
        if(type == 0){
            progress.setVisibility(View.VISIBLE);
        }



        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        // prepare the Request
        final JsonArrayRequest getRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The loader is hidden on both success and error, so it never stays on
                        // after a reply.
                        progress.setVisibility(View.GONE);
                        parseActionsJSON(response,type);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);

                        showErrorInfo(context.getString(R.string.network_error));
                    }
                }
        );

        getRequest.setTag("GET");

        // GeneralUtils.setVolleyPolicy sets the request's retry policy before it is queued.
        GeneralUtils.setVolleyPolicy(getRequest);

        // add it to the RequestQueue
        requestQueue.add(getRequest);



    }

    /**
     * Turns the reply into SingleActionModel objects through Gson and replaces the contents of
     * actions with them. A null reply or an empty array clears actions and shows a no_info
     * warning, so callers that read actions.get(0) find nothing left over from an earlier load.
     */
    private void parseActionsJSON(JSONArray response,int type) {


        if(response != null){

            if(response.length() > 0){

                Gson gson = new Gson();

                List<SingleActionModel> list = gson.fromJson(
                        response.toString(),
                        new TypeToken<List<SingleActionModel>>() {}.getType());

                actions.clear();
                actions.addAll(list);





                // Only a full load rebuilds the buttons and list; other types leave the views as
                // they are.
                if(actions.size() > 0){
                    if(type == 0){

                        setAdapter();


                    }
                }


                // Covers a non-empty reply that Gson turns into no items, which gets the same
                // warning as an empty reply.
                if(actions.size() == 0){
                    actions.clear();
                    showWarningInfo(context.getString(R.string.no_info));
                }

            }else{
                actions.clear();
                showWarningInfo(context.getString(R.string.no_info));
            }

        }else{
            actions.clear();
            showWarningInfo(context.getString(R.string.no_info));
        }




    }

    /**
     * Sets button visibility from the loaded action's actiune_implicat, type and have_points
     * strings, then puts a new adapter on the list. Example: actiune_implicat "1", type "1",
     * have_points "0" shows top_type, the scan button and the leave button. The same values with
     * have_points "15" hide both join and leave and show "15 puncte primite".
     */
    private void setAdapter() {

        // Scan button and top_type start hidden, so any actiune_implicat value other than "1"
        // leaves them hidden.
        fab.hide();
        top_type.setVisibility(View.GONE);

        if(actions.get(0).actiune_implicat.equals("1")){

            if(actions.get(0).type.equals("1")){
                top_type.setVisibility(View.VISIBLE);
                fab.show();
            }

            if(actions.get(0).type.equals("0")){
                fab.hide();
                top_type.setVisibility(View.GONE);
            }


        }

        if(actions.get(0).actiune_implicat.equals("0")){
            fab.hide();
        }





        if(actions.get(0).actiune_implicat.equals("0")){
            dezimplic_btn.setVisibility(View.GONE);
            implic_btn.setVisibility(View.VISIBLE);
        }

        if(actions.get(0).actiune_implicat.equals("1")){
            implic_btn.setVisibility(View.GONE);
            dezimplic_btn.setVisibility(View.VISIBLE);
        }

        if(actions.get(0).actiune_implicat.equals("1") && actions.get(0).have_points.equals("0")){
            dezimplic_btn.setVisibility(View.VISIBLE);
        }


        info_btn.setVisibility(View.GONE);

        // Any value other than "0" counts as points received and wins over the join and leave
        // buttons set above, because it runs last.
        if(!actions.get(0).have_points.equals("0")){
            implic_btn.setVisibility(View.GONE);
            dezimplic_btn.setVisibility(View.GONE);
            info_btn.setVisibility(View.VISIBLE);

            info.setText(actions.get(0).have_points+" puncte primite");
        }


        top_title.setVisibility(View.VISIBLE);
        top_title.startAnimation(animbtn);

        // A new adapter is built over the refreshed list and set on the RecyclerView, so the rows
        // redraw from the current actions.
        adapter = new SingleActionAdapter(actions,context, R.layout.row_single_action,this);

        recyclerView.setAdapter(adapter);


    }




    /**
     * Shows the loaded action's contract field as HTML in the terms dialog; the text is already in
     * memory, so the modal's loader is hidden at once.
     */
    public void openContract(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.terms_modal, null);


        dialog.setView(dialogLayout);

        TextView dialog_title = dialogLayout.findViewById(R.id.dialog_title);
        dialog_title.setText("Contract de voluntariat");

        TextView terms = dialogLayout.findViewById(R.id.terms);
        terms.setTypeface(font);
        dialog_title.setTypeface(font);

        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);


        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        MKLoader progress_modal = dialogLayout.findViewById(R.id.progress_modal);





        progress_modal.setVisibility(View.GONE);

        // From API 24 (N) the flags overload of Html.fromHtml is used; older versions only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            terms.setText(Html.fromHtml(actions.get(0).contract, Html.FROM_HTML_MODE_LEGACY));
        } else {
            terms.setText(Html.fromHtml(actions.get(0).contract));
        }






        dialog.show();

    }






    /**
     * Used when joining an action whose project the user has not joined yet: the dialog shows the
     * project name, links to the contract and sends Save to verifyformNew.
     */
    public void implicSimpleAdvanced() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.forms_modal, null);

        dialog.setView(dialogLayout);

        TextView dialog_title = dialogLayout.findViewById(R.id.dialog_title);
        dialog_title.setText("Te vei înscrie în proiectul " + actions.get(0).project);
        dialog_title.setTypeface(font);

        final MKLoader progress_modal = dialogLayout.findViewById(R.id.progress_modal);

        final LinearLayout form_layout = dialogLayout.findViewById(R.id.form_layout);
        final TextView saveBtn = dialogLayout.findViewById(R.id.savebtn);
        saveBtn.setTypeface(font);
        final TextView errormsg = dialogLayout.findViewById(R.id.errormsg);
        errormsg.setTypeface(font);


        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        saveBtn.setVisibility(View.VISIBLE);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyformNew(form_layout, errormsg, progress_modal, dialog);
            }
        });

        TextView contract = form_layout.findViewById(R.id.contracturl);
        contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContract();
            }
        });




        dialog.show();
        // let the dialog take focus and show the soft keyboard
        dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
    }


    /**
     * Joins only if the contract box is checked. Unchecked, the error text is shown and animated
     * and the dialog stays open; checked, the dialog is dismissed and implicSimple sends the join
     * request.
     */
    public void verifyformNew(LinearLayout form_layout, TextView errormsg, MKLoader progress_modal, AlertDialog dialog) {



        CheckBox acceptcontract = form_layout.findViewById(R.id.acceptcontract);

        String accept_str = acceptcontract.isChecked()? "1" : "0";


        boolean notAccepted = accept_str.equals("0");

        if(notAccepted){
            errormsg.setText("Trebuie sa accepti prezentul contract de voluntariat.");
            errormsg.setVisibility(View.VISIBLE);
            errormsg.startAnimation(animbtn);
        }




        if(!notAccepted){
            dialog.dismiss();
            implicSimple();
        }

    }






    /**
     * Picks the join path from actions.get(0). If the user is already in the project
     * (project_implicat "1") the join is sent at once; if not ("0") the contract form comes first.
     * If the user is already in the action, only a message shows. With no loaded action nothing
     * happens.
     */
    public void setImplicat(){


        if(actions.size() > 0) {


            if (actions.get(0).actiune_implicat.equals("0")) {

                if (actions.get(0).project_implicat.equals("1")) {
                    implicSimple();
                }

                if (actions.get(0).project_implicat.equals("0")) {
                    implicSimpleAdvanced();
                }

            }

            if (actions.get(0).actiune_implicat.equals("1")) {

                showSuccessInfo("Esti deja implicat in actiune!");
            }
        }

    }

    /**
     * Joins app_url, app_key, app_action_implic and user; the action and project ids go in the
     * POST body instead of the path.
     */
    public String createImplicSimpleURL(){


        return getResources().getString(R.string.app_url)
                + getResources().getString(R.string.app_key)
                + "/"+getResources().getString(R.string.app_action_implic)
                + "/"+user;
    }

    /**
     * Posts user, action id and project id as multipart form fields. A body of exactly "1" counts
     * as success and reloads the action with type 0, so the buttons switch to leave. Any other
     * body is shown word for word as an error.
     */
    public void implicSimple() {

        String url= createImplicSimpleURL();

        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);

        VolleySimpleMultiPartRequest multipartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {



                        progress.setVisibility(View.GONE);

                        if(response.equals("1")){

                            showSuccessInfo("Ai fost implicat cu succes in acesta actiune");
                            getActions(createReqURL(),0);


                        }




                        if(!response.equals("1")){
                            showErrorInfo(response);
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);

                        showErrorInfo(context.getString(R.string.network_error));
                    }
                });


        multipartRequest.addParam("user",user);
        // The id and projectId are read when the request is built, so they belong to the action
        // loaded at that moment.
        multipartRequest.addParam("action",actions.get(0).id);
        multipartRequest.addParam("project",actions.get(0).projectId);

        multipartRequest.setTag("POST");
        requestQueue.add(multipartRequest);

    }

    /**
     * Sends the leave request only when the loaded action shows the user as joined
     * (actiune_implicat "1"); otherwise, and with no loaded action, it does nothing.
     */
    public void setDezImplicat(){

        if(actions.size() > 0) {


            if (actions.get(0).actiune_implicat.equals("1")) {
                implicDezSimple();
            }



        }

    }

    /**
     * Same shape as createImplicSimpleURL but with the app_action_dezimplic segment.
     */
    public String createDezImplicSimpleURL(){


        return getResources().getString(R.string.app_url)
                + getResources().getString(R.string.app_key)
                + "/"+getResources().getString(R.string.app_action_dezimplic)
                + "/"+user;
    }

    /**
     * Mirrors implicSimple against the leave URL with the same three fields; "1" means success and
     * reloads the action, and any other body is shown as an error.
     */
    public void implicDezSimple() {

        String url= createDezImplicSimpleURL();

        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);

        VolleySimpleMultiPartRequest multipartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {



                        progress.setVisibility(View.GONE);

                        if(response.equals("1")){

                            showSuccessInfo("Ai fost dezimplicat cu succes in acesta actiune");
                            getActions(createReqURL(),0);


                        }



                        if(!response.equals("1")){
                            showErrorInfo(response);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);

                       showErrorInfo(context.getString(R.string.network_error));
                    }
                });


        multipartRequest.addParam("user",user);
        multipartRequest.addParam("action",actions.get(0).id);
        multipartRequest.addParam("project",actions.get(0).projectId);

        multipartRequest.setTag("POST");
        requestQueue.add(multipartRequest);

    }











    /************************************
    Check internet
    ************************************/

    public void isOnline() {

        // A status of 3 sends the user to NoInternet, passing this class's simple name as
        // startfrom, and finishes this activity.
        int conn = NetworkUtil.getStatus(this);


        if (conn == 3) {
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", this.getClass().getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
        }

    }


    /************************************
    Verify if user is logged in
     ************************************/
    public void verifyLogin(){

        // A session user_id of "0" sends the user to Start and finishes this activity.
        if(session.getSesion("user_id").equals("0")){
            Intent intent = new Intent(this,Start.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRowClicked(int position) {
    }

    @Override
    public void onRowLongClicked(int position) {

    }






    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu comes from R.menu.news_menu; onOptionsItemSelected handles its items.
        getMenuInflater().inflate(R.menu.news_menu, menu);
        return true;
    }

    public void startShare() {
        // Before the action loads, or after an empty reply, a toast shows instead.
        if (actions.size() == 0) {
            Toast.makeText(context, "Loading...", Toast.LENGTH_LONG).show();
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        // The shared link is app_url + "actiuni/" + the action id.
        share.putExtra(Intent.EXTRA_SUBJECT, actions.get(0).name);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_url) + "actiuni/" + actions.get(0).id);
        startActivity(Intent.createChooser(share, "Share"));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Each handled item returns true; any other id goes to the superclass. The account, badge
        // and history screens start with FLAG_ACTIVITY_CLEAR_TOP, and exit calls finishAffinity,
        // which finishes this activity and those below it in the same task.
        switch(item.getItemId()){


            case R.id.action_share:
                startShare();
                return true;

            case R.id.action_account:
                Intent intent = new Intent(context, MyAccount.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            case R.id.action_badge:
                Intent intentBadge = new Intent(context, BadgeHistory.class);
                intentBadge.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentBadge);
                return true;


            case R.id.action_history:
                Intent intentHistory = new Intent(context, PointsHistory.class);
                intentHistory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHistory);
                return true;


            case R.id.action_download:
                makeDownloadCV();
                return true;

            case R.id.action_exit:
                finishAffinity();
                return true;


        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void showWarningInfo(String errorMsg) {
        // Warnings use the orange background and errors use colorDanger, both with white text.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), errorMsg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
        snackbar.show();
    }

    /**
     * Used for network failures and for any POST reply other than "1", so server-sent text can
     * show here as is.
     */
    @Override
    public void showErrorInfo(String failMsg) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), failMsg, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

}
