/*
 * Shows the signed-in user's extra profile fields as a form built at run time from a server list,
 * and posts the filled values back. onCreate checks connectivity and login, binds the toolbar and
 * views, then getForms fetches the field list. parseFormsJSON stores that list in forms, and
 * populateForm adds an EditText or Spinner for each text or select entry to form_layout_new. The
 * register button runs startVerification, which reads those views back in the order of forms,
 * checks required entries and joins the values into one string that saveAdvancedForm posts. The
 * options menu can also start a server-named file download through makeDownloadCV, downloadFile
 * and startDownload, with a storage permission request in between on newer Android versions.
 */
package quarovo.cri.qrcriapp.account;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tuyenmonkey.mkloader.MKLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.Contact;
import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.Start;
import quarovo.cri.qrcriapp.login.LoginModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

/**
 * Screen state lives in public fields that the Volley callbacks read later, so each view field
 * must be bound by setToolbar or setMyAccountView before any request that touches it is queued.
 */
public class MyAccountData extends AppCompatActivity {
    public FrameLayout frame_layout;
    public TextView header_btn, privacy;
    public EditText login_name, login_password, phone_name;
    public RelativeLayout button_layout, register_layout, avatarimg_layout;
    public LinearLayout form_layout_new;
    public Typeface font, iconfont;
    public TextView btn_info, btn_data, errormsg, register_button, avatar_icon, password_icon;
    public TextView name_icon, phone_icon, toolbar_title;
    public Context context;
    public ImageView avatar_image;
    public CheckBox acceptnewsletter, acceptnotify;
    public MKLoader progress;
    public Toolbar toolbar;
    /**
     * Reused by startVerification to animate errormsg each time a required field is found empty.
     */
    public Animation animbtn;
    public Session session;
    /**
     * Holds the session's user_id read in onCreate; getRequestsURL and createSaveAdvURL append
     * this field, while the other URL builders read the session again on each call.
     */
    public String user, imageurl;
    /**
     * Set from the server reply in makeDownloadCV and read by startDownload, which may run only
     * after a permission dialog, so this field carries the URL across that asynchronous gap.
     */
    public String file_url = "";
    /**
     * Field definitions from the last fetch; populateForm and startVerification both walk it by
     * index, so its order sets both the on-screen order and the order of entries in the saved
     * string.
     */
    public List<AccountFormModel> forms;
    public List<TermsModel> terms;

    /**
     * Passed to requestPermissions in downloadFile and matched in onRequestPermissionsResult so
     * the download resumes once write access is granted.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_PDF = 555;

    /**
     * Both lists are created up front so forms and terms are non-null even if a callback or click
     * comes before any data arrives.
     */
    public MyAccountData() {
        forms = new ArrayList<>();
        terms = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isOnline and verifyLogin may call finish, which only schedules closing, so the remaining
        // steps below still run in that case.
        super.onCreate(savedInstanceState);
        isOnline();
        session = new Session(this);
        // Fonts are loaded before setToolbar and setMyAccountView because both apply font to their
        // views.
        context = this.getBaseContext();
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        // The layout must be set before setToolbar and setMyAccountView call findViewById, or
        // those lookups return null.
        setContentView(R.layout.myaccount_data);
        verifyLogin();
        setToolbar();
        // user must be set before getRequestsURL builds the fetch URL two lines below.
        user = session.getSesion("user_id");
        animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        progress = findViewById(R.id.progress);
        // Views must be bound before getForms, because its success callback uses form_layout_new,
        // register_layout and button_layout.
        setMyAccountView();
        String url = getRequestsURL();
        getForms(url, form_layout_new, progress);
    }

    /**
     * Joins app_url, app_key, the forms endpoint and the user id, with a slash after each of the
     * middle parts; for example app_key "k", endpoint "f" and user "42" give app_url followed by
     * "k/f/42".
     */
    public String getRequestsURL() {
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_project_forms_all) + "/" +
                user;
    }

    /**
     * Shows the loader and queues a GET on the shared Volley queue; on success the loader is
     * hidden and the array is turned into form views inside layout, and on any Volley error the
     * loader is hidden and the network error text is shown in a red Snackbar.
     */
    public void getForms(String url, final LinearLayout layout, final MKLoader progress_modal) {

        progress_modal.setVisibility(View.VISIBLE);
        RequestQueue queue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();

        JsonArrayRequest request = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progress_modal.setVisibility(View.GONE);
                        parseFormsJSON(response, layout);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress_modal.setVisibility(View.GONE);
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                });
        // The "GET" tag is shared by every GET in this screen, so cancelling by that tag would
        // stop all of them together.
        request.setTag("GET");
        // The shared request policy from GeneralUtils is applied before queueing, as the other
        // GETs here also do.
        GeneralUtils.setVolleyPolicy(request);
        queue.add(request);
    }

    /**
     * A null or empty array shows the warning Snackbar and hides register_layout; otherwise Gson
     * maps each element to an AccountFormModel and the list replaces forms.
     */
    private void parseFormsJSON(JSONArray response, LinearLayout layout) {

        if ((response != null) && (response.length() > 0)) {
            List<AccountFormModel> item_list = new Gson().fromJson(
                    response.toString(),
                    new TypeToken<List<AccountFormModel>>() {
                    }.getType());

            // Clearing first keeps forms equal to the latest response, so startVerification reads
            // exactly the fields this response defines.
            forms.clear();
            forms.addAll(item_list);

            // The form is built and slides in first, and 500 ms later button_layout is revealed
            // with its own animation, so the button appears after the fields.
            if (forms.size() > 0) {
                Animation animUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
                // A fresh Animation instance is used for the delayed step rather than the field of
                // the same name.
                Animation animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
                populateForm(layout);
                register_layout.setVisibility(View.VISIBLE);
                register_layout.startAnimation(animUp);

                // Handler() binds to the current thread's looper, which here is the main thread
                // because Volley delivers responses there, so the delayed view changes run on the
                // UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        button_layout.setVisibility(View.VISIBLE);
                        button_layout.startAnimation(animbtn);

                    }
                }, 500);
            }

            if (forms.size() == 0) {
                showWarningInfo("Nu ai date speciale salvate.");
                register_layout.setVisibility(View.GONE);
            }
        } else {
            showWarningInfo("Nu ai date speciale salvate.");
            register_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds views in forms order: a "text" entry gives an EditText followed by its description,
     * and a "select" entry gives its description followed by a Spinner. Any other type adds no
     * view, and startVerification skips it as well.
     */
    public void populateForm(LinearLayout layout) {

        if (forms.size() > 0) {

            for (int i = 0; i < forms.size(); i++) {


                // Mount edittext field
                if (forms.get(i).type.equals("text")) {

                    // Each view id is the form id parsed as an int, so a non-numeric id throws
                    // NumberFormatException here.
                    EditText xett = new EditText(context);
                    xett.setId(Integer.valueOf(forms.get(i).id));
                    xett.setHint(forms.get(i).label);
                    xett.setInputType(InputType.TYPE_CLASS_TEXT);
                    xett.requestFocus();
                    xett.setBackgroundResource(R.drawable.input_text_modal);
                    LinearLayout.LayoutParams etParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are raw pixels, not dp, so the 40 px gap above each field looks
                    // smaller on denser screens.
                    etParam.setMargins(0, 40, 0, 0);
                    xett.setLayoutParams(etParam);
                    // The field starts with the value saved on the server, so saving without edits
                    // posts the same value back.
                    xett.setText(forms.get(i).value);
                    layout.addView(xett);

                    // The description is added only when it is not the empty string, and it must
                    // be non-null, because equals is called on it.
                    if (!forms.get(i).description.equals("")) {
                        TextView txt = new TextView(context);
                        txt.setText(forms.get(i).description);
                        txt.setTypeface(font);
                        txt.setTextSize(15);
                        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        txtParam.setMargins(40, 0, 40, 0);
                        txt.setLayoutParams(txtParam);
                        layout.addView(txt);

                    }


                }

                // Mount spinner field
                if (forms.get(i).type.equals("select")) {


                    // For select fields the description sits above the spinner with a 40 px top
                    // gap, while for text fields it sits below the input with no top gap.
                    if (!forms.get(i).description.equals("")) {
                        TextView txt = new TextView(context);
                        txt.setText(forms.get(i).description);
                        txt.setTypeface(font);
                        txt.setTextSize(15);
                        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        txtParam.setMargins(40, 40, 40, 0);
                        txt.setLayoutParams(txtParam);
                        layout.addView(txt);
                    }


                    // Entry 0 is the label, serving as a placeholder, followed by the options
                    // split on commas without trimming; label "Size" with options "S, M" gives
                    // ["Size", "S", " M"]. An empty options string still splits into one blank
                    // entry, so the list then holds the label and an empty string.
                    ArrayList<String> spinnerArray = new ArrayList<>();
                    String[] arrOfOptions = forms.get(i).options.split(",");
                    spinnerArray.add(forms.get(i).label);
                    if (arrOfOptions.length > 0) {
                        for (int o = 0; o < arrOfOptions.length; o++) {
                            spinnerArray.add(arrOfOptions[o]);
                        }
                    }

                    Spinner xspinner = new Spinner(this);
                    xspinner.setPrompt(forms.get(i).label);
                    xspinner.setId(Integer.valueOf(forms.get(i).id));
                    xspinner.setBackgroundResource(R.drawable.input_spinner_modal);
                    LinearLayout.LayoutParams mlParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    mlParam.setMargins(0, 10, 0, 0);
                    xspinner.setLayoutParams(mlParam);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>
                            (this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                    xspinner.setAdapter(adapter);
                    // A saved value is restored only when it is longer than one character, and it
                    // is looked up by exact text among the entries; otherwise the label
                    // placeholder stays selected.
                    if (forms.get(i).value.length() > 1) {
                        xspinner.setSelection(spinnerArray.indexOf(forms.get(i).value));
                    }
                    layout.addView(xspinner);
                }

            }
        }


    }

    /**
     * A session user_id of "0" marks a logged-out user, who is sent to Start while this screen
     * finishes; getSesion must return a non-null string here.
     */
    public void verifyLogin() {
        if (session.getSesion("user_id").equals("0")) {
            Intent gotostartlogin = new Intent(MyAccountData.this, Start.class);
            startActivity(gotostartlogin);
            finish();
        }
    }

    /**
     * Hides the default action bar title in favour of the custom toolbar_title text and turns on
     * the Up arrow, which onOptionsItemSelected handles under android.R.id.home.
     */
    public void setToolbar() {
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");

        toolbar_title.setText("Date speciale");
    }

    /**
     * When offline, opens NoInternet with this activity's class name under the "startfrom" extra,
     * clears activities above it and closes this screen.
     */
    public void isOnline() {
        // 3 is the "not connected" status
        if (NetworkUtil.getStatus(this) == 3) {
            final Intent offlineIntent = new Intent(getApplicationContext(), NoInternet.class);
            offlineIntent.putExtra("startfrom", this.getClass().getName());
            offlineIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(offlineIntent);
            finish();
        }
    }

    /**
     * Binds the views the callbacks need. The info button opens MyAccount with
     * FLAG_ACTIVITY_CLEAR_TOP, which reuses an existing instance in the task and removes the
     * activities above it. The register button starts validation.
     */
    public void setMyAccountView() {

        errormsg = findViewById(R.id.errormsg);
        errormsg.setTypeface(font);

        form_layout_new = findViewById(R.id.form_layout_new);
        frame_layout = findViewById(R.id.frame_layout);
        register_layout = findViewById(R.id.register_layout);
        button_layout = findViewById(R.id.button_layout);
        register_button = findViewById(R.id.register_button);
        btn_data = findViewById(R.id.btn_data);
        btn_info = findViewById(R.id.btn_info);

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent gotoMyaccount = new Intent(context, MyAccount.class);
                gotoMyaccount.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gotoMyaccount);

            }
        });

        btn_info.setTypeface(font);
        btn_data.setTypeface(font);

        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVerification();
            }
        });
    }

    /**
     * Checks every form entry and collects the non-empty values as "id<id>value" strings. A
     * missing required field sets the error flag, and since each failure overwrites errormsg, the
     * label shown is the last failing field's. Values are still gathered after a failure, but
     * nothing is sent unless error stays 0.
     */
    public void startVerification() {

        int error = 0;
        ArrayList<String> arrFields = new ArrayList<String>();
        arrFields.clear();

        if (forms.size() > 0) {

            for (int i = 0; i < forms.size(); i++) {

                if (forms.get(i).type.equals("text")) {
                    // The view is found by resolving the form id as a resource name of type "id"
                    // in the app package and searching form_layout_new for the result.
                    EditText field = form_layout_new.findViewById(getResources().getIdentifier(forms.get(i).id, "id", context.getPackageName()));
                    String fieldvalue = field.getText().toString();
                    // Required is the string "1"; empty optional text is left out of the result,
                    // and any non-empty text is added whether or not an earlier field failed.
                    if ((fieldvalue.length() == 0) && (forms.get(i).required.equals("1"))) {
                        errormsg.setText("Nu ai completat " + forms.get(i).label);
                        errormsg.setVisibility(View.VISIBLE);
                        errormsg.startAnimation(animbtn);
                        error = 1;
                    }
                    if (fieldvalue.length() > 0) {
                        arrFields.add(forms.get(i).id + "<id>" + fieldvalue);
                    }
                }

                if (forms.get(i).type.equals("select")) {
                    Spinner spinnerfield = form_layout_new.findViewById(getResources().getIdentifier(forms.get(i).id, "id", context.getPackageName()));
                    // spinnerArray always starts with the label, so getSelectedItem is non-null; a
                    // selection equal to the label or to an empty string counts as nothing chosen.
                    if (spinnerfield.getSelectedItem().toString().length() == 0 || spinnerfield.getSelectedItem().toString().equals(forms.get(i).label)) {
                        if ((forms.get(i).required.equals("1"))) {
                            errormsg.setText("Nu ai completat " + forms.get(i).label);
                            errormsg.setVisibility(View.VISIBLE);
                            errormsg.startAnimation(animbtn);
                            error = 1;
                        }

                    } else {
                        arrFields.add(forms.get(i).id + "<id>" + spinnerfield.getSelectedItem().toString());
                    }
                }
            }
        }

        // The save is sent only when no required field was found empty.
        if (error == 0) {

            // Joins the entries with "<res>" and then cuts the 5-character trailing separator;
            // ["3<id>red", "7<id>12"] becomes "3<id>red<res>7<id>12<res>" and then
            // "3<id>red<res>7<id>12". With no entries the cut is skipped and an empty string is
            // posted.
            String result = "";
            if (arrFields.size() > 0) {
                for (int x = 0; x < arrFields.size(); x++) {
                    result = result + arrFields.get(x) + "<res>";
                }
            }

            if (result.length() > 0) {
                result = result.substring(0, result.length() - 5);
            }

            // An earlier error message is cleared before sending so a stale message does not stay
            // next to the new result.
            errormsg.setText("");
            errormsg.setVisibility(View.GONE);
            saveAdvancedForm(result, errormsg, progress);
        }

    }

    public String createSaveAdvURL() {
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_save_all_forms) + "/" +
                user;
    }

    /**
     * Posts the joined string as "result" together with "user" in a multipart request. A reply of
     * exactly "1" counts as success and shows a green Snackbar; any other reply text is shown
     * as-is in errormsg, and a network failure puts the network error text there.
     */
    public void saveAdvancedForm(final String result, final TextView errormsg, final MKLoader progress_modal) {
        String url = createSaveAdvURL();
        RequestQueue queue = VolleyController.getInstance(context).getRequestQueue();
        progress_modal.setVisibility(View.VISIBLE);
        VolleySimpleMultiPartRequest request = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progress_modal.setVisibility(View.GONE);
                        if (response.equals("1")) {
                            errormsg.setVisibility(View.GONE);
                            showSuccessInfo("Informatiile au fost salvate");
                        }

                        if (!response.equals("1")) {
                            errormsg.setText(response);
                            errormsg.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_modal.setVisibility(View.GONE);
                errormsg.setText(context.getString(R.string.network_error));
                errormsg.setVisibility(View.VISIBLE);
            }
        });

        request.addParam("result", result);
        request.addParam("user", user);
        request.setTag("POST");
        queue.add(request);
    }

    /**
     * Multipart POST carrying the photo at photoPath as the "file" part plus the profile fields.
     * Reply "1" shows success and then refreshes the stored profile through recreateSession; any
     * other reply is shown in a red Snackbar.
     */
    public void saveAccountWithPhoto(String xName, String xPhone, String xPassword, String photoPath, String xNewsletter, String xNotify) {
        RequestQueue queue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);
        String url = createSavePhotoURL();
        VolleySimpleMultiPartRequest request = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.INVISIBLE);
                        if (response.equals("1")) {
                            showSuccessInfo(context.getResources().getString(R.string.succes_alert));
                            recreateSession();
                        }

                        if (!response.equals("1")) {
                            showErrorInfo(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                showErrorInfo(context.getString(R.string.network_error));
            }
        });

        request.addFile("file", photoPath);
        request.addParam("name", xName);
        request.addParam("phone", xPhone);
        request.addParam("pass", xPassword);
        request.addParam("newsletter", xNewsletter);
        request.addParam("notify", xNotify);
        request.setTag("POST");
        queue.add(request);
    }

    /**
     * Same flow as saveAccountWithPhoto without the file part: reply "1" refreshes the session and
     * shows success, and any other reply text is shown as an error.
     */
    public void saveAccount(String xName, String xPhone, String xPassword, String xNewsletter, String xNotify) {
        String url = createSaveURL();
        progress.setVisibility(View.VISIBLE);
        RequestQueue queue = VolleyController.getInstance(context).getRequestQueue();

        VolleySimpleMultiPartRequest request = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.INVISIBLE);
                        if (response.equals("1")) {
                            recreateSession();
                            showSuccessInfo(context.getResources().getString(R.string.succes_alert));
                        }

                        if (!response.equals("1")) {
                            showErrorInfo(response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                showErrorInfo(context.getString(R.string.network_error));
            }
        });
        request.addParam("newsletter", xNewsletter);
        request.addParam("notify", xNotify);
        request.addParam("name", xName);
        request.addParam("phone", xPhone);
        request.addParam("pass", xPassword);
        request.setTag("POST");
        queue.add(request);
    }

    /**
     * Unlike getRequestsURL, this reads user_id from the session at call time, so it reflects any
     * id written by parseJSON since onCreate.
     */
    public String createSaveURL() {
        String user = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_saveaccount) + "/" +
                user;
    }

    public String createSavePhotoURL() {
        String user = session.getSesion("user_id");

        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_saveaccountph) + "/" +
                user;
    }

    public String createUserURL() {
        String user = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_user) + "/" +
                user;
    }

    /**
     * Fetches the user record with a GET and hands it to parseJSON, which copies it into the
     * session; a network failure only hides the loader and shows a red Snackbar.
     */
    public void recreateSession() {
        progress.setVisibility(View.VISIBLE);
        RequestQueue queue = VolleyController.getInstance(this.getApplicationContext()).getRequestQueue();
        String request_url = createUserURL();
        JsonArrayRequest request = new JsonArrayRequest
                (Request.Method.GET, request_url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        progress.setVisibility(View.INVISIBLE);
                        parseJSON(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.INVISIBLE);
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                });
        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        queue.add(request);
    }

    /**
     * Copies the first element's fields into the session under fixed keys. An empty array shows
     * the network error Snackbar, and a null response changes nothing.
     */
    private void parseJSON(JSONArray response) {
        if (response != null) {
            if (response.length() > 0) {
                List<LoginModel> item_list = new Gson().fromJson(
                        response.toString(),
                        new TypeToken<List<LoginModel>>() {
                        }.getType());
                if (item_list.size() > 0) {
                    // user_id is rewritten as well, so builders that read the session use the
                    // server's id from now on, while the user field keeps the value read in
                    // onCreate.
                    session.setSession("user_id", item_list.get(0).id);
                    session.setSession("judet", item_list.get(0).judetId);
                    session.setSession("localitate", item_list.get(0).locationId);
                    session.setSession("email", item_list.get(0).email);
                    session.setSession("avatar", item_list.get(0).avatar);
                    session.setSession("name", item_list.get(0).name);
                    session.setSession("phone", item_list.get(0).phone);
                    session.setSession("points", item_list.get(0).points);
                    session.setSession("qr", item_list.get(0).qr);
                    session.setSession("qrcode", item_list.get(0).qrcode);
                    session.setSession("badges", item_list.get(0).badges);
                    session.setSession("notify", item_list.get(0).notify);
                    session.setSession("newsletter", item_list.get(0).newsletter);
                }

            } else {
                // not login
                showErrorInfo(context.getString(R.string.network_error));
            }
        }
    }

    /**
     * False for null or empty input; otherwise the whole string must match Android's EMAIL_ADDRESS
     * pattern.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only delegates to the superclass, so the form views are handled like any other on a
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posts the user id to the app_cv endpoint and treats the whole reply body as the download
     * URL. downloadFile then starts the download or asks for permission, and the "Se descarca..."
     * Snackbar shows in either case.
     */
    public void makeDownloadCV() {
        RequestQueue queue = VolleyController.getInstance(context).getRequestQueue();
        String url = createDownloadURL();
        VolleySimpleMultiPartRequest request = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {

                        file_url = result;
                        downloadFile();
                        showSuccessInfo("Se descarca...");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorInfo(context.getString(R.string.network_error));
            }
        });
        request.addParam("user", session.getSesion("user_id"));
        queue.add(request);
    }

    public String createDownloadURL() {
        String user = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_cv) + "/" +
                user;
    }

    /**
     * Only grantResults[0] is checked because exactly one permission is requested; an empty array,
     * as after an interrupted request, is treated as denied and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_PDF:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startDownload();
                else Toast.makeText(this, "Write storage denied", Toast.LENGTH_SHORT).show();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * From API 23 write access is a runtime permission, so without it the method asks and returns,
     * and the download resumes in onRequestPermissionsResult; older versions rely on the
     * install-time grant and start at once.
     */
    public void downloadFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS_PDF);
                return;
            } else {
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Saves into the public "QuaroVo" folder on external storage. The folder is created
     * first if missing. The file name is the last path segment of file_url. The system shows a
     * notification while downloading and after it finishes.
     */
    public void startDownload() {
        File folder = new File(Environment.getExternalStorageDirectory(), "QuaroVo");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        Toast.makeText(context, "Se descarca...", Toast.LENGTH_LONG).show();
        // The saved file takes its name from the last path segment of file_url, read when this
        // runs rather than when the request was made.
        final String filename = getLastBitFromUrl(file_url);
        // DownloadManager.Request accepts only HTTP or HTTPS URIs and throws
        // IllegalArgumentException for anything else, so the server reply must be such a URL.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
        request.setDestinationInExternalPublicDir("QuaroVo", filename);
        // Lets the media scanner index the finished file so other apps can find it.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    public static String getLastBitFromUrl(final String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }


    /**
     * Uses the shared start menu; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start, menu);
        return true;
    }

    /**
     * Each navigation item opens its screen with FLAG_ACTIVITY_CLEAR_TOP; action_account opens
     * this same class again, action_download starts the download chain, action_exit closes every
     * activity of this task beneath this one too, and Up simply finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_history:
                Intent gohistory = new Intent(context, PointsHistory.class);
                gohistory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gohistory);
                return true;

            case R.id.action_badge:
                Intent gobadges = new Intent(context, BadgeHistory.class);
                gobadges.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gobadges);
                return true;

            case R.id.action_contact:
                Intent gocontact = new Intent(context, Contact.class);
                gocontact.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gocontact);
                return true;

            case R.id.action_download:
                makeDownloadCV();
                return true;

            case R.id.action_account:
                Intent goaccount = new Intent(context, MyAccountData.class);
                goaccount.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goaccount);
                return true;

            case R.id.action_exit:
                finishAffinity();
                return true;

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The three Snackbar helpers differ only in background colour (orange for warnings, green for
     * success, red for errors); each needs a basecoordinator view in the layout and forces the
     * text to white.
     */
    public void showWarningInfo(String msg) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
        snackbar.show();
    }

    public void showSuccessInfo(String msg) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorGreen));
        snackbar.show();
    }

    public void showErrorInfo(String msg) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), msg, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

    /**
     * Builds the terms dialog from terms_modal with a close icon that dismisses it; the text
     * request is queued before show, so the content arrives while the dialog is already visible.
     */
    public void openTerms() {

        final AlertDialog modal = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.terms_modal, null);
        modal.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.dialog_title);
        title.setText("Politica de prelucrare a datelor");
        TextView xterms = dialogView.findViewById(R.id.terms);
        xterms.setTypeface(font);
        title.setTypeface(font);
        ImageView close_icon = dialogView.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modal.dismiss();
            }
        });
        MKLoader prograss_modal = dialogView.findViewById(R.id.progress_modal);

        populateTerms(xterms, prograss_modal);
        modal.show();
    }

    /**
     * Shows the dialog's loader and fetches the privacy text; the loader is hidden after parsing
     * on success, and on failure it is hidden and a red Snackbar appears on the activity.
     */
    public void populateTerms(final TextView xterms, final MKLoader prograss_modal) {
        RequestQueue queue = VolleyController.getInstance(this.getApplicationContext()).getRequestQueue();
        prograss_modal.setVisibility(View.VISIBLE);
        String request_url = createTermsURL();
        JsonArrayRequest request = new JsonArrayRequest
                (Request.Method.GET, request_url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        parseTermsJSON(response, xterms);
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
        queue.add(request);
    }

    /**
     * No user id is appended, because the privacy text is the same for every user.
     */
    public String createTermsURL() {
        return getResources().getString(R.string.app_url) +
                getResources().getString(R.string.app_key) + "/" +
                getResources().getString(R.string.app_privacy);
    }

    /**
     * response must be non-null, because length is called on it directly; the parsed entries are
     * added to terms and the Name of entry 0 is rendered as HTML, using FROM_HTML_MODE_LEGACY on
     * API 24 and above and the one-argument form below that.
     */
    private void parseTermsJSON(JSONArray response, TextView textHTML) {
        if (response.length() > 0) {
            List<TermsModel> item_list = new Gson().fromJson(
                    response.toString(),
                    new TypeToken<List<TermsModel>>() {
                    }.getType());
            terms.addAll(item_list);

            if (terms.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textHTML.setText(Html.fromHtml(terms.get(0).Name, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textHTML.setText(Html.fromHtml(terms.get(0).Name));
                }
            }
        }
    }
}
