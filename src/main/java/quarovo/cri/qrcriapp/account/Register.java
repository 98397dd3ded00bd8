/*
 * Runs the account sign-up screen. On creation it checks connectivity, loads the fonts and views,
 * then fetches the county list as JSON. Only when that list arrives is the form bound and animated
 * in. Picking a county stores its id and fetches that county's cities, and picking a city stores
 * the city id. These two ids, not the typed text, are what validation checks and what is posted.
 * Submitting validates every field, posts a multipart form, and on a reply of "1" stores the email
 * in the session and moves to Code.
 */
package quarovo.cri.qrcriapp.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;
import com.tuyenmonkey.mkloader.MKLoader;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

/**
 * Implements the spinner date picker's listener so the builder in setRegisterView can pass this
 * activity as its callback and receive the picked date in onDateSet.
 */
public class Register extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    public CheckBox acceptterms;
    public CheckBox acceptyear;
    /**
     * Shared by onDateSet; the pattern gives a four-digit year, two-digit month and two-digit day,
     * and the default locale decides the digits used.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public AutoCompleteTextView jud_spinner;
    public AutoCompleteTextView loc_spinner;
    public TextView termeniurl;
    public MKLoader progress;
    /**
     * Parsed server models. counties_array and cities_array hold the same entries' names in the
     * same order and feed the dropdown adapters. A picked name is mapped back to its model's ID by
     * the getArrayPosId methods.
     */
    public List<CountiesModel> counties = new ArrayList<>();
    public List<CitiesModel> cities = new ArrayList<>();
    public ArrayList<String> counties_array = new ArrayList<>();
    public ArrayList<String> cities_array = new ArrayList<>();
    /**
     * An empty string means nothing is chosen; startVerification treats a length below 1 as a
     * missing county or city.
     */
    public String choosen_jud = "";
    public String choosen_loc = "";

    /**
     * Parsed terms entries are appended on every load, and only element 0 is ever displayed.
     */
    public List<TermsModel> terms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView; when offline it starts NoInternet and finishes this
        // activity.
        isOnline();
        session = new Session(this);
        context = getBaseContext();
        // Both typefaces must be loaded before setToolbar and setRegisterView run, because those
        // methods apply them.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        setContentView(R.layout.register);
        // Needs the layout set first, since it looks up the toolbar views.
        setToolbar();
        progress = findViewById(R.id.progress);
        jud_spinner = findViewById(R.id.jud_spinner);
        loc_spinner = findViewById(R.id.loc_spinner);
        termeniurl = findViewById(R.id.termeniurl);
        acceptterms = findViewById(R.id.acceptterms);
        acceptterms.setTypeface(font);
        termeniurl.setTypeface(font);


        // Needs progress and jud_spinner bound above. The rest of the form is bound only from this
        // request's success callback.
        populateCounty();

        termeniurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTerms();
            }
        });
    }

    /**
     * Builds a fresh dialog on each tap and shows it at once. The terms text fills in later, when
     * populateTerms' request returns.
     */
    public void openTerms() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View convertView = getLayoutInflater().inflate(R.layout.terms_modal, null);
        alertDialog.setView(convertView);
        TextView dialog_title = convertView.findViewById(R.id.dialog_title);
        dialog_title.setText("Termenii si Conditiile de utilizare.");
        TextView terms = convertView.findViewById(R.id.terms);
        terms.setTypeface(font);
        dialog_title.setTypeface(font);
        ImageView close_icon = convertView.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alertDialog is captured by this listener, so the close icon dismisses the dialog
                // instance built in this call.
                alertDialog.dismiss();
            }
        });
        MKLoader progress = convertView.findViewById(R.id.progress_modal);
        populateTerms(terms, progress);
        alertDialog.show();
    }

    /**
     * Shows the dialog's own loader while the GET runs. Success parses the array into termsText
     * and then hides the loader. Failure hides it and shows the network error snackbar on the
     * activity's coordinator, not inside the dialog.
     */
    public void populateTerms(final TextView termsText, final MKLoader progress) {
        RequestQueue queue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        progress.setVisibility(View.VISIBLE);
        String api_url = createTermsURL();
        JsonArrayRequest request = new JsonArrayRequest(api_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseTermsJSON(response, termsText);
                        progress.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.GONE);
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                });

        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        queue.add(request);
    }

    /**
     * Joins app_url and app_key with no separator between them, then adds a slash and the terms
     * path. For example, "A/" + "K" + "/" + "T" gives "A/K/T".
     */
    public String createTermsURL() {
        String url_app = getResources().getString(R.string.app_url);
        String url_key = getResources().getString(R.string.app_key);
        String url_terms = getResources().getString(R.string.app_terms);
        return url_app + url_key + "/" + url_terms;
    }

    /**
     * An empty array leaves the text view unchanged. Gson fills TermsModel by field name, and the
     * first entry's Name is rendered as HTML. API 24 and above use the flag-taking overload; older
     * versions use the single-argument form.
     */
    private void parseTermsJSON(JSONArray response, TextView text) {
        if (response.length() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<TermsModel>>() {
            }.getType();
            List<TermsModel> myModelList = gson.fromJson(response.toString(), type);
            terms.addAll(myModelList);
            if (terms.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text.setText(Html.fromHtml(terms.get(0).Name, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    text.setText(Html.fromHtml(terms.get(0).Name));
                }
            }
        }
    }

    /**
     * The success path parses the counties, hides the loader, then calls setRegisterView. Until
     * that call succeeds, register_button, data_name and the other form fields stay unbound
     * (null). The error path only hides the loader and shows the snackbar.
     */
    public void populateCounty() {
        RequestQueue queue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        progress.setVisibility(View.VISIBLE);
        String api_url = createCountyURL();
        JsonArrayRequest request = new JsonArrayRequest(api_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        parseCountyGetJSON(response);
                        // INVISIBLE keeps the loader's layout space, unlike the GONE used in
                        // populateTerms.
                        progress.setVisibility(View.INVISIBLE);
                        setRegisterView();
                    }
                },
                new Response.ErrorListener() {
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

    public String createCountyURL() {
        String url_app = getResources().getString(R.string.app_url);
        String url_key = getResources().getString(R.string.app_key);
        String url_judete = getResources().getString(R.string.app_counties);
        return url_app + url_key + "/" + url_judete;
    }

    /**
     * Appends the parsed counties and rebuilds the name list from the whole list. It then installs
     * the adapter, the pick listener and the text watcher on jud_spinner. An empty response
     * installs none of them.
     */
    private void parseCountyGetJSON(JSONArray response) {
        if (response.length() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CountiesModel>>() {
            }.getType();
            List<CountiesModel> myModelList = gson.fromJson(response.toString(), type);
            counties.addAll(myModelList);
            if (counties.size() > 0) {
                counties_array.clear();
                for (int i = 0; i < counties.size(); i++) {
                    counties_array.add(counties.get(i).Name);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.select_item, counties_array);
                // With a threshold of 1, suggestions appear after the first typed character.
                jud_spinner.setThreshold(1);
                jud_spinner.setAdapter(adapter);
                jud_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                        // Maps the shown text back to an id; the lookup returns "" when no county
                        // name matches exactly.
                        choosen_jud = getArrayPosId(jud_spinner.getText().toString(), counties);
                        // The text watcher below has already dropped the chosen city.
                        loc_spinner.setText("");
                        // Emptied before fetching, so parseCityGetJSON's addAll holds only the
                        // newly chosen county's cities.
                        cities.clear();
                        populateCity();
                    }
                });
                // All three callbacks clear the city field, so any edit to the county text, typed
                // or picked, empties it. The edit also drops the chosen county and city ids: a
                // pick sets the county again in onItemClick, which runs after the text changed.
                jud_spinner.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        choosen_jud = "";
                        choosen_loc = "";
                        loc_spinner.setText("");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                        loc_spinner.setText("");
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        loc_spinner.setText("");
                    }
                });

            }
        }
    }

    /**
     * Linear scan for the first model whose Name equals name exactly, including case. Returns ""
     * for an empty list or no match. For example, with one entry {ID "5", Name "X"}, looking up
     * "x" gives "".
     */
    public String getArrayPosIdCity(String name, List<CitiesModel> myModelList) {
        String id = "";
        if (myModelList.size() > 0) {
            for (int i = 0; i < myModelList.size(); i++) {
                CitiesModel model = myModelList.get(i);
                if (model.Name.equals(name)) {
                    id = model.ID;
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Same lookup over counties. If two counties share a name, the first one's ID wins.
     */
    public String getArrayPosId(String name, List<CountiesModel> myModelList) {
        String id = "";
        if (myModelList.size() > 0) {
            for (int i = 0; i < myModelList.size(); i++) {
                CountiesModel model = myModelList.get(i);
                if (model.Name.equals(name)) {
                    id = model.ID;
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Relies on choosen_jud already holding the picked county's id, because createCityURL appends
     * it. The county pick listener sets that id before calling this method.
     */
    public void populateCity() {
        progress.setVisibility(View.VISIBLE);
        RequestQueue queue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        // The city field is made unfocusable and shows a loading text while the request runs. Both
        // the success and the error path restore focus and clear the text.
        loc_spinner.setFocusable(false);
        loc_spinner.setText("Se incarca localitatile...");
        String api_url = createCityURL();
        JsonArrayRequest request = new JsonArrayRequest(api_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progress.setVisibility(View.INVISIBLE);
                        // Parsing runs before the text is cleared and focus is given back, so the
                        // new adapter is in place when the user can type again.
                        parseCityGetJSON(response);
                        loc_spinner.setFocusable(true);
                        loc_spinner.setFocusableInTouchMode(true);
                        loc_spinner.setText("");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.INVISIBLE);
                        loc_spinner.setFocusable(true);
                        loc_spinner.setFocusableInTouchMode(true);
                        loc_spinner.setText("");
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                });

        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        queue.add(request);
    }

    /**
     * Appends the county id as the last path segment. For example, choosen_jud "12" gives app_url
     * + app_key + "/" + app_cities + "/12". An empty id leaves a trailing slash.
     */
    public String createCityURL() {
        String url_app = getResources().getString(R.string.app_url);
        String url_key = getResources().getString(R.string.app_key);
        String url_cities = getResources().getString(R.string.app_cities);
        return url_app + url_key + "/" + url_cities + "/" + choosen_jud;
    }

    /**
     * Each non-empty response replaces the city adapter and the pick listener. An empty response
     * leaves the previous adapter and listener in place.
     */
    private void parseCityGetJSON(JSONArray response) {
        if (response.length() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<CitiesModel>>() {
            }.getType();
            List<CitiesModel> myModelList = gson.fromJson(response.toString(), type);
            cities.addAll(myModelList);
            if (cities.size() > 0) {
                cities_array.clear();
                for (int i = 0; i < cities.size(); i++) {
                    cities_array.add(cities.get(i).Name);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.select_item, cities_array);
                loc_spinner.setThreshold(1);
                loc_spinner.setAdapter(adapter);
                loc_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                        // Looks the id up in cities, which holds only the current county's entries
                        // after the clear in the county pick listener.
                        choosen_loc = getArrayPosIdCity(loc_spinner.getText().toString(), cities);
                    }
                });
            }
        }
    }

    /**
     * Form views bound in setRegisterView. They are null until the county list has loaded.
     */
    public TextView register_button;
    public RelativeLayout button_layout;
    public RelativeLayout register_layout;
    public TextView address_icon;
    public TextView jud_icon;
    public TextView loc_icon;
    public TextView repassword_icon;
    public TextView name_icon;
    public TextView phone_icon;
    public TextView username_icon;
    public TextView data_icon;
    public TextView password_icon;
    public EditText login_name;
    public EditText phone_name;
    public EditText login_username;
    public EditText login_password;
    public EditText relogin_password;
    public EditText login_address;

    /**
     * Base context taken in onCreate; it is used for string lookups and for the save request's
     * queue.
     */
    public Context context;
    public Session session;
    public Toolbar toolbar;
    public TextView toolbar_title;
    public TextView data_name;
    public Typeface font;
    public Typeface iconfont;

    /**
     * Clears the action bar title and enables the up arrow, which onOptionsItemSelected handles by
     * finishing. The title text is then set on the toolbar itself.
     */
    public void setToolbar() {
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Creare cont");
    }

    public void isOnline() {
        // status 3 means no connection
        if (NetworkUtil.getStatus(this) == 3) {
            Intent main = new Intent(getApplicationContext(), NoInternet.class);
            // The extra carries this class's full name, "quarovo.cri.qrcriapp.account.Register".
            main.putExtra("startfrom", getClass().getName());
            // CLEAR_TOP is set before starting NoInternet, and this activity then finishes.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
            finish();
        }
    }


    /**
     * Called from the county response on the main thread. The Handler created here posts to that
     * thread's looper. The form animates in at once, and the button layout appears 500 ms later
     * with its own animation.
     */
    public void setRegisterView() {
        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        final Animation animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        register_layout = findViewById(R.id.register_layout);
        button_layout = findViewById(R.id.button_layout);
        register_layout.setVisibility(View.VISIBLE);
        register_layout.startAnimation(anim);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                button_layout.setVisibility(View.VISIBLE);
                button_layout.startAnimation(animbtn);
            }
        }, 500);

        register_button = findViewById(R.id.register_button);
        name_icon = findViewById(R.id.name_icon);
        phone_icon = findViewById(R.id.phone_icon);
        username_icon = findViewById(R.id.username_icon);
        data_icon = findViewById(R.id.data_icon);
        password_icon = findViewById(R.id.password_icon);
        jud_icon = findViewById(R.id.jud_icon);
        loc_icon = findViewById(R.id.loc_icon);
        address_icon = findViewById(R.id.address_icon);
        repassword_icon = findViewById(R.id.repassword_icon);
        data_name = findViewById(R.id.data_name);
        login_name = findViewById(R.id.login_name);
        phone_name = findViewById(R.id.phone_name);
        login_username = findViewById(R.id.login_username);
        login_password = findViewById(R.id.login_password);
        login_address = findViewById(R.id.login_address);
        relogin_password = findViewById(R.id.relogin_password);


        // Icon views get the icon typeface, whose glyphs are the icons; text inputs and the button
        // get the text typeface.
        data_icon.setTypeface(iconfont);
        register_button.setTypeface(font);
        name_icon.setTypeface(iconfont);
        phone_icon.setTypeface(iconfont);
        username_icon.setTypeface(iconfont);
        password_icon.setTypeface(iconfont);
        repassword_icon.setTypeface(iconfont);
        jud_icon.setTypeface(iconfont);
        loc_icon.setTypeface(iconfont);
        address_icon.setTypeface(iconfont);
        login_name.setTypeface(font);
        phone_name.setTypeface(font);
        login_username.setTypeface(font);
        login_password.setTypeface(font);
        relogin_password.setTypeface(font);
        login_address.setTypeface(font);
        jud_spinner.setTypeface(font);
        loc_spinner.setTypeface(font);

        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVerification();
            }
        });


        // Each tap builds a new spinner picker with this activity as its callback. The default
        // date is 1 January 1990; the month argument is zero-based, as with Calendar.
        data_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                        .context(Register.this)
                        .callback(Register.this)
                        .spinnerTheme(R.style.NumberPickerStyle)
                        .showTitle(true)
                        .showDaySpinner(true)
                        .defaultDate(1990, 0, 1);
                builder.build().show();
            }
        });
    }


    /**
     * Every check runs, so each field's layout gets an error or normal background and all bad
     * fields are marked at once. errMsg is overwritten by each failing check, so only the last
     * failure's text is shown. For example, with every field empty the shown message is the
     * email-format one, the last check.
     */
    public void startVerification() {
        String _date = data_name.getText().toString();
        String _name = login_name.getText().toString();
        String _phone = phone_name.getText().toString();
        String _login_email = login_username.getText().toString();
        String _login_password = login_password.getText().toString();
        String _login_address = login_address.getText().toString();
        String _relogin_password = relogin_password.getText().toString();
        RelativeLayout loc_layout = findViewById(R.id.loc_layout);
        RelativeLayout jud_layout = findViewById(R.id.jud_layout);
        RelativeLayout name_layout = findViewById(R.id.name_layout);
        RelativeLayout phone_layout = findViewById(R.id.phone_layout);
        RelativeLayout username_layout = findViewById(R.id.username_layout);
        RelativeLayout pass_layout = findViewById(R.id.pass_layout);
        String errMsg = "";
        RelativeLayout repass_layout = findViewById(R.id.repass_layout);
        RelativeLayout address_layout = findViewById(R.id.address_layout);
        RelativeLayout data_layout = findViewById(R.id.data_layout);
        boolean err = false;
        if (_name.length() < 1) {
            err = true;
            errMsg = "Nu ai completat numele si prenumele";
            name_layout.setBackgroundResource(R.drawable.input_text_light_error);
        } else {
            name_layout.setBackgroundResource(R.drawable.input_text_light);
        }
        if (_phone.length() < 1) {
            err = true;
            errMsg = "Nu ai completat numarul de telefon";
            phone_layout.setBackgroundResource(R.drawable.input_text_light_error);
        } else {
            phone_layout.setBackgroundResource(R.drawable.input_text_light);
        }
        if (_login_email.length() < 1) {
            err = true;
            errMsg = "Nu ai completat adresa de email";
            username_layout.setBackgroundResource(R.drawable.input_text_light_error);
        } else {
            username_layout.setBackgroundResource(R.drawable.input_text_light);
        }
        // A password shorter than 6 characters fails here. If the retyped password matches it, the
        // retype field still shows as valid.
        if (_login_password.length() < 6) {
            err = true;
            errMsg = "Parola trebuie sa fie de minim 6 caractere";
            pass_layout.setBackgroundResource(R.drawable.input_text_light_error);
        } else {
            pass_layout.setBackgroundResource(R.drawable.input_text_light);
        }
        // Fails on a mismatch and also on an empty password, so an empty pair marks both password
        // layouts.
        if (!_login_password.equals(_relogin_password) || _login_password.length() < 1) {
            err = true;
            errMsg = "Rescrie parola este gresita";
            repass_layout.setBackgroundResource(R.drawable.input_text_light_error);
        } else {
            repass_layout.setBackgroundResource(R.drawable.input_text_light);
        }
        // Checks the stored id, not the text. A county typed by hand and never picked from the
        // list leaves the id "", because the text watcher clears it on each edit.
        if (choosen_jud.length() < 1) {
            err = true;
            errMsg = "Nu ai completat judetul";
            jud_layout.setBackgroundResource(R.drawable.input_text_light_error);
        } else {
            jud_layout.setBackgroundResource(R.drawable.input_text_light);
        }
        if (choosen_loc.length() < 1) {
            err = true;
            errMsg = "Nu ai completat localitatea";
            loc_layout.setBackgroundResource(R.drawable.input_text_light_error);
        } else {
            loc_layout.setBackgroundResource(R.drawable.input_text_light);
        }
        // The date counts as missing only while the field still holds this exact placeholder text;
        // any other text passes without a format check.
        if (_date.equals("Data nasterii")) {
            err = true;
            errMsg = "Nu ai completat data nasterii";
            data_layout.setBackgroundResource(R.drawable.input_text_light_error);
        } else {
            data_layout.setBackgroundResource(R.drawable.input_text_light);
        }

        // An unchecked box becomes "0" and sets the error with its message; no layout is marked
        // for it.
        int checked = acceptterms.isChecked() ? 1 : 0;
        String val_terms = String.valueOf(checked);

        if (val_terms.equals("0")) {
            errMsg = "Trebuie sa fi de acord cu Termenii si Conditiile aplicatiei.";
            err = true;
        }

        // Runs even when the empty-email check already failed, so an empty email ends with this
        // message.
        if (!isValidEmail(_login_email)) {
            err = true;
            errMsg = "Adresa de email este gresita";
        }

        // Exactly one of the two branches runs: the snackbar when any check failed, otherwise the
        // save request.
        if (err) {
            showErrorInfo(errMsg);
        }

        if (!err) {
            saveRegister(_name, _phone, _login_email, _login_password, _login_address, choosen_jud, choosen_loc, _date);
        }
    }

    /**
     * Posts the eight values as multipart params; county and city are the stored ids. A body of
     * exactly "1" stores the email under "temp_user" in the session, opens Code with CLEAR_TOP and
     * finishes this activity. Any other body is shown in the error snackbar and logged.
     */
    public void saveRegister(final String name, final String phone, final String email, final String pass, final String address, final String county, final String city, final String data) {
        String url = createSaveURL();
        progress.setVisibility(View.VISIBLE);
        RequestQueue mRequestQueue = VolleyController.getInstance(context).getRequestQueue();
        VolleySimpleMultiPartRequest multipartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.INVISIBLE);
                        if (response.equals("1")) {
                            session.setSession("temp_user", email);
                            Intent main = new Intent(context, Code.class);
                            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(main);
                            finish();
                        }
                        if (!response.equals("1")) {
                            showErrorInfo(response);
                            Log.e("response_register", response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.setVisibility(View.INVISIBLE);
                        showErrorInfo(context.getString(R.string.network_error));
                    }
                }
        );
        multipartRequest.addParam("phone", phone);
        multipartRequest.addParam("email", email);
        multipartRequest.addParam("name", name);
        multipartRequest.addParam("pass", pass);
        multipartRequest.addParam("county", county);
        multipartRequest.addParam("city", city);
        multipartRequest.addParam("address", address);
        multipartRequest.addParam("data", data);
        multipartRequest.setTag("POST");
        mRequestQueue.add(multipartRequest);
    }

    /**
     * Same join as the other URL builders, with app_register as the last segment.
     */
    public String createSaveURL() {
        String url_app = getResources().getString(R.string.app_url);
        String url_key = getResources().getString(R.string.app_key);
        String url_login = getResources().getString(R.string.app_register);
        return url_app + url_key + "/" + url_login;
    }

    /**
     * TextUtils.isEmpty is true for null or "", so those values fail before the
     * Patterns.EMAIL_ADDRESS match is attempted.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Handles the up arrow enabled in setToolbar by closing the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a long Snackbar on the basecoordinator view with white text and a green background
     * taken through GeneralUtils.getColor.
     */
    public void showSuccessInfo(String response) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), response, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorGreen));
        snackbar.show();
    }

    /**
     * Same layout as showSuccessInfo with the danger color; every failure path in this activity
     * reports through it.
     */
    public void showErrorInfo(String response) {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.basecoordinator), response, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(Calendar.DAY_OF_MONTH, selectedDay);
        newDate.set(Calendar.MONTH, selectedMonth);
        newDate.set(Calendar.YEAR, selectedYear);
        // dateFormatter writes the picked date as yyyy-MM-dd.
        String formattedDateTime = this.dateFormatter.format(newDate.getTime());
        data_name.setText(formattedDateTime);
    }


    /**
     * Platform date dialog that opens on today's date and writes the formatted pick into the
     * host's data_name. The host activity must be a Register, or the cast throws. setRegisterView
     * must already have run, or data_name is null.
     */
    public static class ForceDatePickerFragment extends DialogFragment implements
            android.app.DatePickerDialog.OnDateSetListener {

        /**
         * Kept separate from the activity's formatter, with the same pattern and locale.
         */
        private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            final android.app.DatePickerDialog myDateSelectDialog = new android.app.DatePickerDialog(
                    getActivity(), this, year, month, day);
            myDateSelectDialog.setTitle("Alege data nasterii");
            return myDateSelectDialog;
        }

        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {

            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.DAY_OF_MONTH, day);
            newDate.set(Calendar.MONTH, month);
            newDate.set(Calendar.YEAR, year);
            String formattedDateTime = this.dateFormatter.format(newDate.getTime());
            // getActivity returns the host the fragment is attached to, and that host is cast to
            // Register to reach its data_name field.
            Register reg = (Register) this.getActivity();
            reg.data_name.setText(formattedDateTime);
        }
    }
}
