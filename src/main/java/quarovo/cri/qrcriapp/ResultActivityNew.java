/*
 * Shows the outcome of a QR scan and, when the scan points to a project, lets the user join it.
 * onCreate checks connectivity and login, reads the "reader" extra and the session user, then
 * getProjectScan sends a GET built from both. The first ScanModel's message selects one of three
 * paths: the red error panel, the green success panel, or a second GET for project details. When
 * that project's first entry has project_implicat "0", a dialog opens. It either asks only for the
 * contract checkbox and posts through implicSimple, or builds fields from a fetched form list and
 * posts the joined answers through saveAdvancedForm. The lists projects, forms and scans are
 * shared state, and most later steps read projects.get(0), so they can run only after the project
 * response has filled it.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

import quarovo.cri.qrcriapp.base.ScanModel;
import quarovo.cri.qrcriapp.projects.ProjectFormModel;
import quarovo.cri.qrcriapp.projects.SingleProjectModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

public class ResultActivityNew extends AppCompatActivity {

    /**
     * Base context, used for asset, string and colour lookups and for creating the form's EditText
     * and TextView views.
     */
    public Context context;
    public Session session;
    public MKLoader progress;
    public Toolbar toolbar;
    public TextView toolbar_title;
    public Animation animbtn;
    public Typeface font;
    public Typeface iconfont;
    /**
     * Session "user_id", copied once in onCreate; it becomes a path segment in every request URL
     * and a POST parameter.
     */
    public String user;
    public RelativeLayout result_layout;

    public TextView icon;
    public TextView title;
    public TextView subtitle;

    /**
     * Replaced on each project response; only index 0 is ever read, by the dialogs, the request
     * URLs and the POST parameters.
     */
    public List<SingleProjectModel> projects = new ArrayList<>();
    /**
     * Field definitions for the form dialog; populateForm and verifyform both walk this list in
     * the same order, so it must not change between building the form and saving it.
     */
    public List<ProjectFormModel> forms = new ArrayList<>();

    /**
     * Scanned value taken from the "reader" intent extra; sent in the scan URL and in both join
     * requests.
     */
    public String reader;
    public List<ScanModel> scans = new ArrayList<ScanModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any layout is set, so a status of 3 sends the user to NoInternet before the
        // scan view is built.
        isOnline();
        session = new Session(ResultActivityNew.this);
        context = getBaseContext();
        // Both typefaces must be loaded before setToolbar and setScanView, which apply them to
        // views straight away.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");


        // The layout must be set before setToolbar and setScanView, because both look up views
        // from it with findViewById.
        setContentView(R.layout.scan_result);
        setToolbar();
        verifyLogin();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        if (intent != null) {
            reader = intent.getStringExtra("reader");
        }

        // Read after verifyLogin; a value of "0" has already triggered the redirect to Start.
        user = session.getSesion("user_id");


        // Binds the result views and starts the scan request, so reader and user must already be
        // set; createProjectReqURL concatenates both.
        setScanView();
    }

    /**
     * Closes the soft keyboard attached to the window that holds the given view.
     */
    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    /**
     * A session "user_id" of "0" counts as logged out: the user is sent to Start and this activity
     * is finished.
     */
    public void verifyLogin(){

        if(session.getSesion("user_id").equals("0")){
            Intent i = new Intent(ResultActivityNew.this,Start.class);
            startActivity(i);
            finish();

        }
    }

    /**
     * Hides the action bar's own title and shows the custom toolbar_title instead; the Up arrow
     * enabled here is handled in onOptionsItemSelected.
     */
    public void setToolbar(){
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);

        toolbar_title.setTypeface(font);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar_title.setText("Scanare");



    }

    public void setScanView(){
        // This one animation is reused for revealing the result panel and for drawing attention to
        // form error messages.
        animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);

        progress = findViewById(R.id.progress);
        result_layout = findViewById(R.id.result_layout);

        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);

        icon = findViewById(R.id.icon);

        title.setTypeface(font);
        subtitle.setTypeface(font);
        icon.setTypeface(iconfont);



        getProjectScan();
    }


    /**
     * Joins app_url and app_key with no slash between them, so any separator there must come from
     * the resources. For example, user "12" and reader "abc" produce app_url + app_key + "/" +
     * app_scan_project_nop + "/12/abc".
     */
    public String createProjectReqURL(){
        return getResources().getString(R.string.app_url)+ getResources().getString(R.string.app_key)+"/"+ getResources().getString(R.string.app_scan_project_nop) + "/"+ user + "/"+ reader;
    }

    /**
     * Shows the main loader and queues a GET on the shared Volley queue; the result decides which
     * panel or dialog appears next.
     */
    public void getProjectScan(){
        String req_url = createProjectReqURL();

        progress.setVisibility(View.VISIBLE);



        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();

        final JsonArrayRequest request = new JsonArrayRequest(req_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Hiding the loader and parsing wait 2000 ms after the response arrives,
                        // so the loader stays on screen for at least that long.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                progress.setVisibility(View.GONE);
                                parseProjectsJSON(response);

                            }
                        }, 2000);

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed request goes straight to the red panel with the network error
                        // text; showScanError also hides the loader.
                        showScanError("Eroare",context.getString(R.string.network_error));

                    }
                }){
        };

        request.setTag("GET");

        GeneralUtils.setVolleyPolicy(request);

        requestQueue.add(request);
    }

    /**
     * Only the first ScanModel is used. A message of "2" starts the project lookup, "1" shows its
     * title as an error, and "0" shows its title as a success. For example,
     * [{"message":"2","title":"X"}] leads to getProjects(createReqURL("X"), 0). Other message
     * values show nothing more. A null or empty array shows the network error panel.
     */
    private void parseProjectsJSON(JSONArray response) {
        scans.clear();

        if(response != null){
            if(response.length() > 0){
                Gson gson = new Gson();


                // The TypeToken keeps the List<ScanModel> element type, which Gson needs to build
                // ScanModel objects instead of generic maps.
                final List<ScanModel> responseModel = gson.fromJson(response.toString(), new TypeToken<List<ScanModel>>() {
                }.getType());


                scans.clear();
                scans.addAll(responseModel);

                if(scans.size() > 0){
                    if(scans.get(0).message.equals("2")){

                        // The first scan's title is used as the project path segment of the next
                        // URL.
                        String url = createReqURL(scans.get(0).title);

                        getProjects(url,0);
                    }
                    if(scans.get(0).message.equals("1")){
                        showScanError("Eroare",scans.get(0).title);

                    }
                    if(scans.get(0).message.equals("0")){
                        showScanSuccess("Succes",scans.get(0).title);

                    }
                }

                if(scans.size() == 0){
                    scans.clear();
                    showScanError("Eroare",context.getString(R.string.network_error));
                }


            }else{
                scans.clear();
                showScanError("Eroare",context.getString(R.string.network_error));
            }
        }else{
            scans.clear();
            showScanError("Eroare",context.getString(R.string.network_error));
        }

    }

    /**
     * Puts scanName before user, which is the reverse of createProjectReqURL's user-then-reader
     * order. For example, scanName "X" and user "12" end in app_single_project + "/X/12".
     */
    public String createReqURL(String scanName){
        return getResources().getString(R.string.app_url)+ getResources().getString(R.string.app_key)+"/"+ getResources().getString(R.string.app_single_project) + "/"+ scanName + "/"+ user;
    }



    /**
     * Only type 0 shows the main loader; the type is passed on to the two-argument
     * parseProjectsJSON.
     */
    public void getProjects(String req_url, final int type){

        if(type == 0){
            progress.setVisibility(View.VISIBLE);
        }

        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();

        final JsonArrayRequest request = new JsonArrayRequest(req_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {



                        // Unlike the scan request, this response is parsed at once, with no delay.
                        progress.setVisibility(View.GONE);
                        parseProjectsJSON(response, type);

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progress.setVisibility(View.GONE);

                        // Project-lookup failures appear as a red snackbar, not on the result
                        // panel.
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                }){
        };

        request.setTag("GET");

        GeneralUtils.setVolleyPolicy(request);

        requestQueue.add(request);
    }


    /**
     * Replaces projects with the response and looks only at its first entry. A dialog opens only
     * when project_implicat is "0": hasVolunteerRequests "0" opens the contract-only dialog, and
     * "1" opens the dialog with the fetched form. Any other values open nothing. A null or empty
     * response shows the no_info warning snackbar.
     */
    private void parseProjectsJSON(JSONArray response, int type) {

        if(response != null){
            if(response.length() > 0){
                Gson gson = new Gson();


                final List<SingleProjectModel> responseModel = gson.fromJson(response.toString(), new TypeToken<List<SingleProjectModel>>() {
                }.getType());

                projects.clear();
                projects.addAll(responseModel);

                if(projects.size() > 0){
                    if(projects.get(0).project_implicat.equals("0")){

                        if(projects.get(0).hasVolunteerRequests.equals("0")){
                            implicSimpleAdvanced();
                        }

                        if(projects.get(0).hasVolunteerRequests.equals("1")){
                            implicAdvanced();
                        }
                    }
                }

                if(projects.size() == 0){
                    projects.clear();
                    showWarningInfo(context.getString(R.string.no_info));
                }

            }else{
                projects.clear();
                showWarningInfo(context.getString(R.string.no_info));
            }
        }else{
            projects.clear();
            showWarningInfo(context.getString(R.string.no_info));
        }

    }


    /**
     * Contract-only join dialog. The save button is shown at once because there are no fields to
     * load. Saving goes through verifyformNew, which checks only the contract checkbox.
     */
    public void implicSimpleAdvanced(){

        final AlertDialog builder = new AlertDialog.Builder(ResultActivityNew.this).create();
        View dialodView = getLayoutInflater().inflate(R.layout.forms_modal, null);
        builder.setView(dialodView);

        TextView title = dialodView.findViewById(R.id.dialog_title);
        title.setText("Te vei înscrie în proiectul "+ projects.get(0).Name);
        title.setTypeface(font);

        final MKLoader progress_modal = dialodView.findViewById(R.id.progress_modal);
        final LinearLayout form_layout = dialodView.findViewById(R.id.form_layout);

        final TextView savebtn = dialodView.findViewById(R.id.savebtn);
        savebtn.setTypeface(font);

        final TextView errormsg = dialodView.findViewById(R.id.errormsg);
        errormsg.setTypeface(font);

        ImageView close_icon = dialodView.findViewById(R.id.close_icon);

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });



        savebtn.setVisibility(View.VISIBLE);

        savebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                verifyformNew(form_layout,errormsg,progress_modal,builder);

            }
        });

        // The contract link and the acceptcontract checkbox are looked up inside form_layout, so
        // the forms_modal layout must keep them in that container.
        TextView contracturl = form_layout.findViewById(R.id.contracturl);

        contracturl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContract();
            }
        });





        builder.show();

        // The dialog window exists only after show(). Clearing these two flags lets views inside
        // the dialog take focus and bring up the soft keyboard.
        Window windowSource = builder.getWindow();
        windowSource.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Same dialog as implicSimpleAdvanced, but it first fetches the form definition for
     * projects.get(0). The save button is made visible by parseFormsJSON only when at least one
     * field arrives.
     */
    public void implicAdvanced(){

        final AlertDialog builder = new AlertDialog.Builder(ResultActivityNew.this).create();
        View dialodView = getLayoutInflater().inflate(R.layout.forms_modal, null);
        builder.setView(dialodView);

        TextView title = dialodView.findViewById(R.id.dialog_title);
        title.setText("Te vei înscrie în proiectul "+ projects.get(0).Name);
        title.setTypeface(font);



        final MKLoader progress_modal = dialodView.findViewById(R.id.progress_modal);
        final LinearLayout form_layout = dialodView.findViewById(R.id.form_layout);


        progress_modal.setVisibility(View.VISIBLE);

        final TextView savebtn = dialodView.findViewById(R.id.savebtn);
        savebtn.setTypeface(font);

        final TextView errormsg = dialodView.findViewById(R.id.errormsg);
        errormsg.setTypeface(font);

        ImageView close_icon = dialodView.findViewById(R.id.close_icon);

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });


        // The form request goes out before the dialog is shown; its fields are added to
        // form_layout when the response comes back.
        getForms(getRequestsURL(),form_layout,progress_modal,savebtn);


        savebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closes the keyboard opened by the form's text fields before validating.
                hideSoftKeyboard(v);
                verifyform(form_layout, errormsg, progress_modal,builder);

            }
        });

        TextView contracturl = form_layout.findViewById(R.id.contracturl);

        contracturl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContract();
            }
        });





        builder.show();

        Window windowSource = builder.getWindow();
        windowSource.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Ends with user and then the project ID. It reads projects.get(0), so it can run only after
     * the project response has filled the list.
     */
    public String getRequestsURL(){
        return getResources().getString(R.string.app_url)+
                        getResources().getString(R.string.app_key)+"/"+
                        getResources().getString(R.string.app_project_forms)+ "/"+
                        user+"/"+ projects.get(0).ID;
    }


    /**
     * Shows the dialog's loader while the field list loads. A failure hides the loader and reports
     * through the activity's snackbar, not through the dialog's error text.
     */
    public void getForms(String req_url, final LinearLayout form_layout,final MKLoader progress_modal,final TextView savebtn){


        progress_modal.setVisibility(View.VISIBLE);



        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();

        final JsonArrayRequest request = new JsonArrayRequest(req_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        progress_modal.setVisibility(View.GONE);

                        parseFormsJSON(response, form_layout, savebtn);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progress_modal.setVisibility(View.GONE);

                        showErrorInfo(context.getString(R.string.network_error));
                    }
                }){
        };

        request.setTag("GET");

        GeneralUtils.setVolleyPolicy(request);

        requestQueue.add(request);

    }

    /**
     * Replaces forms and builds the fields only for a non-empty array. With a null or empty
     * response, the dialog keeps just the contract checkbox and the save button is not shown here.
     */
    private void parseFormsJSON(JSONArray response, LinearLayout form_layout, TextView savebtn){

        if(response != null){
            if(response.length() > 0){

                final List<ProjectFormModel> responseModel = new Gson().fromJson(response.toString(), new TypeToken<List<ProjectFormModel>>() {
                }.getType());



                forms.clear();
                forms.addAll(responseModel);



                if(forms.size() > 0){

                    savebtn.setVisibility(View.VISIBLE);

                    populateForm(form_layout);
                }

            }
        }

    }

    /**
     * Shows the first project's contract HTML in its own dialog, over the join dialog.
     */
    public void openContract(){

        final AlertDialog builder = new AlertDialog.Builder(ResultActivityNew.this).create();
        View dialodView = getLayoutInflater().inflate(R.layout.terms_modal, null);
        builder.setView(dialodView);

        TextView title = dialodView.findViewById(R.id.dialog_title);
        title.setText("Contract de voluntariat");

        TextView termstxt = dialodView.findViewById(R.id.terms);
        termstxt.setTypeface(font);


        title.setTypeface(font);

        ImageView close_icon = dialodView.findViewById(R.id.close_icon);

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        MKLoader progress_modal = dialodView.findViewById(R.id.progress_modal);

        progress_modal.setVisibility(View.GONE);

        // The flag-taking overload of Html.fromHtml exists from API 24. FROM_HTML_MODE_LEGACY
        // keeps the same rendering as the older one-argument call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termstxt.setText(Html.fromHtml(projects.get(0).contract,Html.FROM_HTML_MODE_LEGACY));
        } else {
            termstxt.setText(Html.fromHtml(projects.get(0).contract));
        }

        builder.show();
    }


    /**
     * An unchecked contract box shows an animated error and keeps the dialog open. A checked box
     * closes the dialog before implicSimple, which reports through the activity's loader and
     * snackbars.
     */
    public void verifyformNew(LinearLayout form_layout, TextView errormsg, MKLoader progress_modal, AlertDialog alertDialog){

        boolean isError = false;

        CheckBox cb = form_layout.findViewById(R.id.acceptcontract);
        String isChecked = "0" ;

        isChecked = cb.isChecked() ? "1" : "0";

        isError = isChecked.equals("0")? true : false;


        if(isError){
            errormsg.setText("Trebuie sa accepti prezentul contract de voluntariat.");
            errormsg.setVisibility(View.VISIBLE);
            errormsg.startAnimation(animbtn);
        }

        if(!isError){
            alertDialog.dismiss();
            implicSimple();

        }

    }

    /**
     * Only the user is in the path; the project ID and reader travel as POST parameters in
     * implicSimple.
     */
    public String createImplicSimpleURL(){
        return getResources().getString(R.string.app_url)+
                getResources().getString(R.string.app_key)+"/"+
                getResources().getString(R.string.app_project_implic_qr)+ "/"+user;
    }

    /**
     * Sends user, project and reader as a multipart POST. A response body of exactly "1" counts as
     * success and leads to a green snackbar and the confirmation dialog. Any other body is shown
     * word for word in a red snackbar.
     */
    public void implicSimple(){

        String req_url = createImplicSimpleURL();
        RequestQueue requestQueue;
        requestQueue = VolleyController.getInstance(context).getRequestQueue();

        progress.setVisibility(View.VISIBLE);

        VolleySimpleMultiPartRequest volleyMultipartRequest = new VolleySimpleMultiPartRequest(req_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        progress.setVisibility(View.GONE);


                        if(response.equals("1")){


                            showSuccessInfo("Ai fost implicat cu succes in acest proiect");


                            showImplicModal();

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


        volleyMultipartRequest.addParam("user",user);
        volleyMultipartRequest.addParam("project",projects.get(0).ID);
        volleyMultipartRequest.addParam("reader",reader);

        volleyMultipartRequest.setTag("POST");
        requestQueue.add(volleyMultipartRequest);
    }

    /**
     * Collects one "id<id>value" entry per field. An unchecked contract box sets the error but the
     * loop still runs, so every empty field is also caught in the same pass. With an empty forms
     * list nothing is checked, not even the contract box, and an empty result is posted.
     */
    public void verifyform(LinearLayout form_layout,TextView errormsg, final MKLoader progress_modal, AlertDialog alertDialog){

        boolean isError = false;
        ArrayList<String> resultForm = new ArrayList<>();
        resultForm.clear();

        if(forms.size() > 0){

            CheckBox cb = form_layout.findViewById(R.id.acceptcontract);
            String isChecked = "0" ;

            isChecked = cb.isChecked() ? "1" : "0";

            isError = isChecked.equals("0")? true : false;
            for(int k = 0 ; k < forms.size(); k++){

                if(forms.get(k).type.equals("text")){

                    // Each field's view is found in form_layout from the field's id, so this
                    // lookup must match the id given to the view in populateForm.
                    EditText editText = form_layout.findViewById(ResultActivityNew.this.getResources().getIdentifier(forms.get(k).id, "id", context.getPackageName()));

                    String text = editText.getText().toString();

                    if(text.length() == 0){
                        isError = true;
                    }

                    if(text.length() > 0){


                        resultForm.add(forms.get(k).id + "<id>"+ text);
                    }



                }

                if(forms.get(k).type.equals("select")){

                    Spinner spinner = form_layout.findViewById(ResultActivityNew.this.getResources().getIdentifier(forms.get(k).id, "id", context.getPackageName()));

                    String text = spinner.getSelectedItem().toString();

                    if(text.length() == 0){
                        isError = true;
                    }

                    // Item 0 of each spinner is the field's label, added by populateForm as a
                    // placeholder, so leaving the spinner on it counts as unanswered.
                    if(text.length() > 0 && !text.equals(forms.get(k).label)){


                        resultForm.add(forms.get(k).id + "<id>"+ text);
                    }else{
                        isError = true;
                    }


                }

            }


        }

        if(isError){
            errormsg.setText("Completeaza toate campurile");
            errormsg.setVisibility(View.VISIBLE);
            errormsg.startAnimation(animbtn);
        }

        if(!isError){

            String result = "";

            // Joins the entries with "<res>". For example, "5<id>Ana" and "7<id>Da" become
            // "5<id>Ana<res>7<id>Da<res>".
            if(resultForm.size() > 0){

                for(int j = 0; j < resultForm.size(); j ++){

                    result += resultForm.get(j) + "<res>";
                }
            }

            if(result.length() > 0){

                // Removes the final "<res>", whose length is exactly 5, giving
                // "5<id>Ana<res>7<id>Da". This only runs when something was added.
                result = result.substring(0, result.length() - 5);
            }

            errormsg.setText(""); errormsg.setVisibility(View.GONE);


            // Clears the old error before posting, so a later failure shows only its own message.
            saveAdvancedForm(result,errormsg,progress_modal,alertDialog);

        }

    }

    /**
     * Adds the fields to form_layout in list order, after the views already in the layout. A
     * "text" field becomes an EditText with its label as the hint. A "select" field becomes a
     * Spinner. Either one gets a description TextView below it when the description is non-empty.
     * Integer.valueOf throws NumberFormatException for a non-numeric id, so field ids must be
     * numeric strings.
     */
    public void populateForm(LinearLayout form_layout){
        if(forms.size() > 0){


            for(int i = 0 ;  i  < forms.size(); i++){

                if(forms.get(i).type.equals("text")){

                    EditText edittxt = new EditText(context);
                    edittxt.setId(Integer.valueOf(forms.get(i).id));
                    edittxt.setHint(forms.get(i).label);
                    edittxt.setInputType(InputType.TYPE_CLASS_TEXT);
                    edittxt.requestFocus();
                    edittxt.setBackgroundResource(R.drawable.input_text_modal);

                    LinearLayout.LayoutParams edittxtparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so the 40 px top gap looks different on screens
                    // with different densities.
                    edittxtparams.setMargins(0, 40, 0, 0);


                    edittxt.setLayoutParams(edittxtparams);

                    form_layout.addView(edittxt);

                    if(!forms.get(i).description.equals("")){

                        TextView text = new TextView(context);
                        text.setText(forms.get(i).description);
                        text.setTypeface(font);
                        text.setTextSize(15);

                        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textparams.setMargins(40, 0, 40, 0);


                        text.setLayoutParams(textparams);

                        form_layout.addView(text);
                    }


                }

                if(forms.get(i).type.equals("select")){


                    List<String> spinnerArray =  new ArrayList<String>();

                    // For example, options "A,B" with label "Size" give the items
                    // ["Size","A","B"]. An empty options string splits to a single empty item, and
                    // choosing it fails validation because its length is 0.
                    String[] options = forms.get(i).options.split(",");

                    spinnerArray.add(forms.get(i).label);

                    if(options.length > 0){
                        for(int j = 0; j < options.length; j ++){
                            spinnerArray.add(options[j]);
                        }
                    }




                    // The Spinner is built with the activity rather than the base context, which
                    // its dropdown needs in order to open over the activity window.
                    Spinner spinner = new Spinner(ResultActivityNew.this);
                    spinner.setPrompt(forms.get(i).label);
                    spinner.setId(Integer.valueOf(forms.get(i).id));
                    spinner.setBackgroundResource(R.drawable.input_spinner_modal);
                    LinearLayout.LayoutParams spinnerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    spinnerparams.setMargins(0, 40, 0, 0);


                    spinner.setLayoutParams(spinnerparams);




                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ResultActivityNew.this,
                            android.R.layout.simple_spinner_dropdown_item, spinnerArray);

                    spinner.setAdapter(adapter);

                    form_layout.addView(spinner);

                    if(!forms.get(i).description.equals("")){

                        TextView text = new TextView(context);
                        text.setText(forms.get(i).description);
                        text.setTypeface(font);
                        text.setTextSize(15);
                        text.setId(Integer.valueOf(forms.get(i).id));

                        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textparams.setMargins(40, 0, 40, 0);


                        text.setLayoutParams(textparams);

                        form_layout.addView(text);
                    }

                }

            }
        }

    }

    /**
     * Path for the form-based join; like the simple one, it carries only the user, and the rest
     * goes in POST parameters.
     */
    public String createImplicAdvURL(){
        return getResources().getString(R.string.app_url)+
                getResources().getString(R.string.app_key)+"/"+
                getResources().getString(R.string.app_project_implic_avqr)+ "/"+user;
    }

    /**
     * Posts the joined answers together with user, reader and project. A body of exactly "1" shows
     * the snackbar and the confirmation dialog, then closes the form dialog. Any other body, and
     * any network error, appears in the dialog's own error text, so the dialog stays open and the
     * user can correct the answers.
     */
    public void saveAdvancedForm(String result,final TextView errormsg,final MKLoader progress_modal,final AlertDialog alertDialog){


        String req_url = createImplicAdvURL();
        RequestQueue requestQueue;
        requestQueue = VolleyController.getInstance(context).getRequestQueue();

        progress_modal.setVisibility(View.VISIBLE);

        VolleySimpleMultiPartRequest volleyMultipartRequest = new VolleySimpleMultiPartRequest(req_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        progress_modal.setVisibility(View.GONE);


                        if(response.equals("1")){

                            errormsg.setVisibility(View.GONE);


                            showSuccessInfo("Ai fost implicat cu succes in acest proiect");


                            showImplicModal();

                            alertDialog.dismiss();
                        }

                        if(!response.equals("1")){
                            errormsg.setText(response);
                            errormsg.setVisibility(View.VISIBLE);
                        }


                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {



                        progress_modal.setVisibility(View.GONE);
                        errormsg.setText(context.getString(R.string.network_error)); errormsg.setVisibility(View.VISIBLE);

                    }
                });


        volleyMultipartRequest.addParam("result",result);

        volleyMultipartRequest.addParam("user",user);
        volleyMultipartRequest.addParam("reader",reader);
        volleyMultipartRequest.addParam("project",projects.get(0).ID);

        volleyMultipartRequest.setTag("POST");
        requestQueue.add(volleyMultipartRequest);

    }

    /**
     * Re-runs getProjectScan first, so the result panel refreshes about two seconds later behind
     * the confirmation. The dialog text depends on action_implicat "0" or "1"; any other value
     * keeps the layout's default text.
     */
    public void showImplicModal(){

        getProjectScan();



        final AlertDialog builder = new AlertDialog.Builder(ResultActivityNew.this).create();
        View dialodView = getLayoutInflater().inflate(R.layout.modal_success, null);
        builder.setView(dialodView);

        TextView title = dialodView.findViewById(R.id.dialog_title);
        title.setText("Succes");
        title.setTypeface(font);

        ImageView close_icon = dialodView.findViewById(R.id.close_icon);

        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        TextView dialog_text = dialodView.findViewById(R.id.dialog_text);

        if(projects.get(0).action_implicat.equals("0")){
            dialog_text.setText("Confirmare implicare în proiectul "+projects.get(0).Name+ ". Pentru acest proiect va trebui să te prezinți la locul acțiunii, iar acolo vei primi instrucțiuni suplimentare. Îți mulțumim pentru sprijinul tău!");
        }


        if(projects.get(0).action_implicat.equals("1")){
            dialog_text.setText("Confirmare implicare în proiectul "+projects.get(0).Name+ ". În următoarea etapă vei primi pe mail, notificare sau SMS instrucțiuni suplimentare referitoare la acțiunea / acțiunile tale. Îți mulțumim pentru sprijinul tău!");
        }


        dialog_text.setTypeface(font);

        builder.show();
    }

    /**
     * Reveals the result panel with the shared animation and shows a green check glyph from the
     * icon font. The parameters hide the fields of the same names, hence this.title and
     * this.subtitle.
     */
    public void showScanSuccess(String title, String subtitle){

        result_layout.setVisibility(View.VISIBLE);
        result_layout.startAnimation(animbtn);

        progress.setVisibility(View.GONE);

        icon.setTextColor(GeneralUtils.getColor(context,R.color.colorGreen));
        icon.setText(context.getResources().getString(R.string.icon_checkok));
        this.title.setText(title);
        this.subtitle.setText(subtitle);

    }

    /**
     * Same as showScanSuccess, but with the red colour and the close glyph.
     */
    public void showScanError(String title, String subtitle){


        result_layout.setVisibility(View.VISIBLE);
        result_layout.startAnimation(animbtn);
        progress.setVisibility(View.GONE);
        icon.setTextColor(GeneralUtils.getColor(context,R.color.colorDanger));
        icon.setText(context.getResources().getString(R.string.icon_closeok));
        this.title.setText(title);
        this.subtitle.setText(subtitle);

    }



    /**
     * A NetworkUtil status of 3 opens NoInternet over a cleared stack. The activity's simple class
     * name goes as "startfrom", and this activity is finished.
     */
    public void isOnline()
    {

        int conn = NetworkUtil.getStatus(ResultActivityNew.this);



        if(conn == 3){
            Intent i = new Intent(getApplicationContext(),NoInternet.class);
            i.putExtra("startfrom",getClass().getSimpleName());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }


    }


    /**
     * Returns false for null or empty input; otherwise the whole string must match the platform's
     * EMAIL_ADDRESS pattern.
     */
    private static boolean isValidEmail(String email)
    {
        if (!TextUtils.isEmpty(email))
        {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } else
            {
            return false;
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The greedy ".*" runs up to the last slash that is followed by characters other than '/' and
     * '?'. For example, "a/b/c?d=1" becomes "c". Input with no such slash does not match, and
     * replaceFirst returns it unchanged.
     */
    public static String getLastBitFromUrl(final String url){
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Handles the Up arrow enabled in setToolbar by closing the activity.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Anchors a long snackbar to basecoordinator, with white text on green. showErrorInfo and
     * showWarningInfo differ from this only in their background colour.
     */
    public void showSuccessInfo(String message){

        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator),message, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();

        TextView tv = snackBarView.findViewById(R.id.snackbar_text);

        tv.setTextColor(Color.WHITE);

        snackBarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorGreen));

        snackbar.show();

    }

    public void showErrorInfo(String message){

        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator),message, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();

        TextView tv = snackBarView.findViewById(R.id.snackbar_text);

        tv.setTextColor(Color.WHITE);

        // Red background for errors.
        snackBarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorDanger));

        snackbar.show();

    }

    public void showWarningInfo(String message){

        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator),message, Snackbar.LENGTH_LONG);

        View snackBarView = snackbar.getView();

        TextView tv = snackBarView.findViewById(R.id.snackbar_text);

        tv.setTextColor(Color.WHITE);

        // Orange background for warnings.
        snackBarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(),R.color.colorOrange));

        snackbar.show();

    }

}
