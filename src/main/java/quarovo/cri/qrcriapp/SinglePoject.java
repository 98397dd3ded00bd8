/*
 * Shows one project loaded from the server as a JSON array. Entry 0 of the shared projects list is
 * the project itself, and the same list feeds the RecyclerView through SingleProjectAdapter, which
 * gets this activity as its listener. After each load, setAdapter reads flags on entry 0 to choose
 * which floating and bottom buttons appear. Those buttons open dialogs for implic (with or without
 * server-defined fields), dezimplic, programare and a photo upload; each posts a multipart form
 * whose response body "1" means success, and all but the upload then reload. Entry 0 must be
 * loaded before these dialogs read it.
 */
package quarovo.cri.qrcriapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.alhazmy13.mediapicker.Image.ImagePicker;

import org.json.JSONArray;

import quarovo.cri.qrcriapp.account.BadgeHistory;
import quarovo.cri.qrcriapp.account.MyAccount;
import quarovo.cri.qrcriapp.account.PointsHistory;
import quarovo.cri.qrcriapp.account.TermsModel;
import quarovo.cri.qrcriapp.base.BaseActivity;
import quarovo.cri.qrcriapp.projects.DonezModel;
import quarovo.cri.qrcriapp.projects.ProjectFormModel;
import quarovo.cri.qrcriapp.projects.ReferralModel;
import quarovo.cri.qrcriapp.projects.SingleProjectActions;
import quarovo.cri.qrcriapp.projects.SingleProjectAdapter;
import quarovo.cri.qrcriapp.projects.SingleProjectModel;
import quarovo.cri.qrcriapp.projects.SingleProjectNews;
import quarovo.cri.qrcriapp.utils.CentreModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

/**
 * The on...Clicked overrides near the end implement SingleProjectAdapter.SingleProjectListener.
 * Fields are public, and the static picker fragments reach time and date through the hosting
 * activity.
 */
public class SinglePoject extends BaseActivity implements SingleProjectAdapter.SingleProjectListener {

    public Context context;
    /**
     * Filled only by parseProjectsJSON, which replaces its contents. Entry 0 is the project read
     * by the buttons and dialogs, and each entry's Type decides where onRowClicked goes. The
     * adapters share this same list object, so they see changes after notifyDataSetChanged.
     */
    public List<SingleProjectModel> projects = new ArrayList<>();
    /**
     * Replaced by parseReferralJSON; entry 0's Code is the one shown and shared.
     */
    public List<ReferralModel> referral = new ArrayList<>();
    /**
     * Taken from the launching intent. Used in createReqURL and createReferralURL and passed on to
     * the project subpages, while the write requests send projects.get(0).ID instead.
     */
    public String idproject;
    public String project_name;
    /**
     * Local path of the picked photo. It is reset to "" whenever the photo dialog opens, set by
     * onActivityResult, and checked by verifyPhoto before any upload.
     */
    public String imageurl;
    public String project_photo;
    public String hasmaimplic;
    public String hasrequest;
    public String iscontinue;
    /**
     * Session user_id, read once in onCreate; appended to most request URLs and sent as the "user"
     * parameter.
     */
    public String user;
    public String project_type;
    public String sunt_implicat;
    /**
     * The page loader, assigned in setDefaultView. Shown by getProjects for type 0 and by
     * implicSimple and dezimplicSimple, while the dialogs use loaders of their own.
     */
    public MKLoader progress;
    private final int REQUEST_CODE_ASK_PERMISSIONS_PDF = 555;
    public List<CentreModel> centre = new ArrayList<CentreModel>();
    /**
     * Server-defined form fields, replaced by parseFormsJSON. populateForm builds views from this
     * list and verifyform walks it in the same order, so both must see the same contents.
     */
    public List<ProjectFormModel> forms = new ArrayList<>();
    /**
     * Appended to by parseDonezJSON; entry 0's Name is the text shown.
     */
    public List<DonezModel> donez = new ArrayList<>();
    /**
     * Appended to by parseTermsJSON each time openTerms fetches; entry 0's Name is the text shown.
     */
    public List<TermsModel> terms = new ArrayList<>();
    /**
     * Replaced by a fresh SingleProjectAdapter on every setAdapter call; parseProjectsJSON
     * notifies whichever instance is current.
     */
    public SingleProjectAdapter adapter;
    public Session session;
    public FloatingActionButton fab;
    public FloatingActionButton fab_photo;
    /**
     * The fab_open animation, loaded once in setDefaultView and replayed on the logo row and on
     * each validation error message.
     */
    public Animation animbtn;
    public RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public TextView programare;
    public TextView implic;
    public TextView dezimplic;
    public TextView request;
    public LinearLayout implic_btn;
    public LinearLayout logo_layout;
    public LinearLayout dezimplic_btn;
    public LinearLayout programare_btn;
    public ImageView implic_icon;
    public ImageView dezimplic_icon;
    public ImageView programare_icon;
    public ImageView logo;
    /**
     * Set by makeProgramare to the open dialog's time and date views. The picker fragments write
     * their formatted result here, so they fill in the most recently opened programare dialog.
     */
    public TextView time;
    public TextView date;
    public ImageView toolbar_photo;
    /**
     * Preview view of the most recently opened photo dialog; onActivityResult loads the picked
     * image into it.
     */
    public ImageView addedphoto;
    public SwipeRefreshLayout swipe;


    /**
     * Wiring order matters. setView must inflate the layout before any findViewById, session must
     * exist before verifyLogin and the user read, and the three bottom buttons are found before
     * setDefaultView attaches their listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.single_project);
        session = new Session(this);
        context = getBaseContext();
        // verifyLogin and isOnline may start another screen and call finish. finish does not
        // return early, so the rest of onCreate still runs.
        verifyLogin();
        isOnline();
        Intent i = getIntent();
        // Extras are read as strings; any that the intent lacks leaves its field null.
        idproject = i.getStringExtra("idproject");
        project_name = i.getStringExtra("project_name");
        project_photo = i.getStringExtra("project_photo");
        hasmaimplic = i.getStringExtra("project_maimplic");
        hasrequest = i.getStringExtra("project_programare");
        iscontinue = i.getStringExtra("project_iscontinue");
        project_type = i.getStringExtra("project_type");
        sunt_implicat = i.getStringExtra("project_implicat");
        user = session.getSesion("user_id");
        toolbar_photo = findViewById(R.id.toolbar_photo);
        // The title comes from the intent extra, so it shows before the project loads.
        toolbar_title.setText(project_name);
        logo_layout = findViewById(R.id.logo_layout);
        logo = findViewById(R.id.logo);
        fab_photo = findViewById(R.id.fab_photo);
        // setAdapter is the only method that shows fab_photo, and it does so only for one project
        // ID.
        fab_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startAddPhoto();
            }
        });
        fab = findViewById(R.id.fab);
        // startScan reads projects.get(0), so this button relies on setAdapter having shown it
        // after a non-empty load.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });
        dezimplic_btn = findViewById(R.id.dezimplic_btn);
        implic_btn = findViewById(R.id.implic_btn);
        programare_btn = findViewById(R.id.programare_btn);
        swipe = findViewById(R.id.swipe);
        // Pull-to-refresh loads with type 1. That keeps the swipe spinner running and rebinds two
        // seconds after the response.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getProjects(createReqURL(),1);
            }
        });
        swipe.setColorSchemeResources(R.color.colorPrimary,R.color.colorDanger,R.color.colorOrange,R.color.colorPrimaryDark);
        // Must follow the findViewById calls above, because it sets listeners on dezimplic_btn,
        // implic_btn and programare_btn.
        setDefaultView();
    }





    /**
     * Reloads on every resume, including right after onCreate and after returning from the
     * scanner, the picker or any subpage, so the buttons follow the server's latest flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        getProjects(createReqURL(),0);
    }

    /**
     * Launches the ImagePicker chooser for one image from camera or gallery, scaled to 900 by 900
     * with soft compression. The chosen path returns through onActivityResult under
     * IMAGE_PICKER_REQUEST_CODE.
     */
    public void openPhotoPicker(){
        new ImagePicker.Builder(SinglePoject.this)
                .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                .compressLevel(ImagePicker.ComperesLevel.SOFT)
                .directory(ImagePicker.Directory.DEFAULT)
                .scale(900, 900)
                .allowMultipleImages(false)
                .enableDebuggingMode(false)
                .build();
    }

    /**
     * Handles only the picker's result; other request codes and cancelled results are ignored. The
     * path list arrives in the EXTRA_IMAGE_PATH extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE) {
            if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
                List<String> mPaths = (List<String>) data.getSerializableExtra("EXTRA_IMAGE_PATH");

                // With multiple images disabled the list holds one path. If it held several,
                // imageurl would end as the last one, and each would be loaded into the same
                // preview in turn. An empty list leaves imageurl as "", so verifyPhoto reports
                // that no photo was chosen.
                if (mPaths.size() > 0) {
                    for (int i = 0; i < mPaths.size(); i++) {
                        imageurl = mPaths.get(i);

                        // Glide crops the picked file to fill the preview and fades it in.
                        RequestOptions requestOptions = RequestOptions.centerCropTransform();
                        Glide
                                .with(context)
                                .load(imageurl)
                                .apply(requestOptions)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(addedphoto);
                    }
                }
            }
        }
    }
    /**
     * Builds the photo upload dialog. addedphoto is pointed at this dialog's preview so
     * onActivityResult can fill it, and imageurl is cleared so a path from an earlier dialog is
     * not sent again.
     */
    public void startAddPhoto(){
        final android.support.v7.app.AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.sendphoto_modal, null);
        dialog.setView(dialogLayout);
        TextView dialog_title =dialogLayout.findViewById(R.id.dialog_title);
        TextView addphoto_title =dialogLayout.findViewById(R.id.addphoto_title);

        dialog_title.setTypeface(font);
        addphoto_title.setTypeface(font);

        // Dialog-local loader and error label. They are passed down to verifyPhoto and
        // saveWithPhoto in place of the page loader.
        final MKLoader progress_modal = dialogLayout.findViewById(R.id.progress);
        final TextView errormsg = dialogLayout.findViewById(R.id.errormsg);
        addedphoto = dialogLayout.findViewById(R.id.addedphoto);
        LinearLayout savebtn = dialogLayout.findViewById(R.id.savebtn);
        imageurl = "";
        RelativeLayout photo_content = dialogLayout.findViewById(R.id.photo_content);
        // Tapping the photo area opens the picker while the dialog stays open.
        photo_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoPicker();
            }
        });
        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Saving goes through verifyPhoto, which uploads only when a path has been picked.
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                verifyPhoto(dialog,progress_modal,errormsg);
            }
        });
        dialog.show();
    }

    /**
     * The two checks are complementary, so exactly one runs. A non-empty imageurl starts the
     * upload, while null or "" shows a message in the dialog. imgDecodableString is just a copy of
     * imageurl.
     */
    public void verifyPhoto(AlertDialog dialog,MKLoader progress,TextView errormsg){
        String imgDecodableString = "";
        if(imageurl != null && !imageurl.equals("")){
            imgDecodableString = imageurl;
            saveWithPhoto(dialog,progress,errormsg,imgDecodableString);
            // The upload is asynchronous, so the label is hidden here before any response arrives;
            // the response may show it again.
            errormsg.setVisibility(View.GONE);
        }

        if(imageurl == null || imageurl.equals("")){
            errormsg.setText("Nu ai ales poza");
            errormsg.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Posts the photo as a multipart file part to createSavePhotoURL. A body of "1" shows a
     * success snackbar and closes the dialog. Any other body is shown as it is in the dialog's
     * label, leaving the dialog open for another try. A network error hides the label and shows a
     * snackbar. The progress parameter is the dialog's loader and hides the page field of the same
     * name.
     */
    public void saveWithPhoto(AlertDialog dialog,MKLoader progress,TextView errormsg,String imgDecodableString){
        errormsg.setVisibility(View.GONE);
        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);

        String url = createSavePhotoURL();
        VolleySimpleMultiPartRequest multipartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.INVISIBLE);
                        // Only the exact body "1" counts as success; the second check covers every
                        // other body, including an empty one.
                        if (response.equals("1")){
                            showSuccessInfo("Adeverinta a fost trimisa cu succes.");
                            dialog.dismiss();
                        }

                        if (!response.equals("1")){
                            errormsg.setText(response);
                            errormsg.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                errormsg.setVisibility(View.GONE);
                progress.setVisibility(View.INVISIBLE);
                showErrorInfo(context.getString((R.string.network_error)));
            }
        });

        // The request sends the part name "file" with the path passed in, not a fresh read of
        // imageurl.
        multipartRequest.addFile("file", imgDecodableString);
        multipartRequest.setTag("POST");
        requestQueue.add(multipartRequest);
    }
    /**
     * Builds app_url + app_key + "/" + app_savephotoph + "/" + user_id; for example, user_id "7"
     * ends the URL with "/7". Unlike the other builders here, it reads the session again rather
     * than the user field.
     */
    public String createSavePhotoURL() {
        String userid = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_savephotoph) + "/" + userid;
    }





    /**
     * Opens Scan with the loaded project's ID as clicked_id and type_id "0".
     * FLAG_ACTIVITY_CLEAR_TOP reuses a Scan already in the task by closing the activities above
     * it. projects must not be empty here, or get(0) throws.
     */
    public void startScan(){
        Intent i = new Intent(context, Scan.class);
        i.putExtra("clicked_id",projects.get(0).ID);
        i.putExtra("type_id","0");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Confirmation dialog shown after a successful implic post. The message depends on the
     * project's action_implicat: "0" and "1" each pick one fixed text naming the project, and any
     * other value leaves the layout's own text. It runs before the reload returns, so it reads the
     * flags of the previous load.
     */
    public void showImplicModal(){
        final android.support.v7.app.AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.modal_success, null);
        dialog.setView(dialogLayout);
        TextView text = dialogLayout.findViewById(R.id.dialog_title);
        text.setText("Succes");
        text.setTypeface(font);
        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView dialog_text =dialogLayout.findViewById(R.id.dialog_text);
        if(projects.get(0).action_implicat.equals("0")){
            dialog_text.setText("Confirmare implicare \u00een proiectul " + projects.get(0).Name + ". Pentru acest proiect va trebui s\u0103 te prezin\u021bi la locul ac\u021biunii, iar acolo vei primi instruc\u021biuni suplimentare. \u00ce\u021bi mul\u021bumim pentru sprijinul t\u0103u!");
        }
        if(projects.get(0).action_implicat.equals("1")){
            dialog_text.setText("Confirmare implicare \u00een proiectul " + projects.get(0).Name + ". \u00cen urm\u0103toarea etap\u0103 vei primi pe mail, notificare sau SMS instruc\u021biuni suplimentare referitoare la ac\u021biunea / ac\u021biunile tale. \u00ce\u021bi mul\u021bumim pentru sprijinul t\u0103u!");
        }
        dialog_text.setTypeface(font);
        dialog.show();
    }

    /**
     * One-time view setup called from onCreate: fonts, bottom button listeners, an adapter over
     * the still-empty projects list, the page loader, the header photo and the toolbar tint
     * switch. Nothing here reads projects, so it can run before the first load.
     */
    public void setDefaultView(){


        animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        implic = findViewById(R.id.implic);
        implic.setTypeface(font);
        dezimplic = findViewById(R.id.dezimplic);
        dezimplic.setTypeface(font);
        programare = findViewById(R.id.programare);
        programare.setTypeface(font);

        // dezimplic asks for confirmation first. implic goes straight to setImplicat, which picks
        // a dialog from the project flags.
        dezimplic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConfirm();
            }
        });
        implic_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setImplicat();
            }
        });
        programare_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeProgramare();
            }
        });


        dezimplic_icon = findViewById(R.id.dezimplic_icon);
        implic_icon = findViewById(R.id.implic_icon);
        programare_icon = findViewById(R.id.programare_icon);

        // The adapter gets the shared projects list and five row layouts; until the first load it
        // shows no rows.
        adapter = new SingleProjectAdapter(projects,context,R.layout.row_more_info,R.layout.row_single_project,R.layout.row_dashboard_action,R.layout.row_dashboard_news,R.layout.row_single_title,this);
        recyclerView = findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        // Assigned here rather than in onCreate. onResume's getProjects needs it, and that holds
        // because onCreate finishes first.
        progress = findViewById(R.id.progress);

        // The header photo comes from the intent extra, not from the loaded project.
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        Glide
                .with(context)
                .load(project_photo)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(toolbar_photo);
        AppBarLayout appbar = findViewById(R.id.appbar);
        // AppBarLayout reports 0 when fully expanded and minus the total scroll range when fully
        // collapsed. Only the fully collapsed state switches to the dark toolbar tint; every other
        // offset restores white. For example, with a range of 300, an offset of -300 gives 300 and
        // the dark tint, while -150 or 0 gives white.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int seekPos= Math.abs(verticalOffset);
                if (seekPos == appBarLayout.getTotalScrollRange()) {
                    setLightToolbar();
                } else if (verticalOffset == 0) {
                    clearLightToolbar();
                } else {
                    clearLightToolbar();
                }
            }
        });
    }

    /**
     * Tints the title, the navigation icon and the overflow icon black with SRC_ATOP, so the icons
     * keep their shape and take the new colour. Both icons must exist, or the calls on them throw.
     */
    private void setLightToolbar() {
        toolbar_title.setTextColor(GeneralUtils.getColor(context, R.color.text_black));
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(context, R.color.text_black), PorterDuff.Mode.SRC_ATOP);
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(context, R.color.text_black), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Same as setLightToolbar but white, used while the header photo is at least partly visible.
     */
    private void clearLightToolbar() {
        toolbar_title.setTextColor(GeneralUtils.getColor(context, R.color.text_white));
        Drawable navIcon = toolbar.getNavigationIcon();
        Drawable overflowIcon = toolbar.getOverflowIcon();
        navIcon.setColorFilter(ContextCompat.getColor(context, R.color.text_white), PorterDuff.Mode.SRC_ATOP);
        overflowIcon.setColorFilter(ContextCompat.getColor(context, R.color.text_white), PorterDuff.Mode.SRC_ATOP);
    }
    /**
     * Builds app_url + app_key + "/" + app_single_project + "/" + idproject + "/" + user. This is
     * the read used by onResume, by pull-to-refresh and after every successful write.
     */
    public String createReqURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_single_project) + "/" + idproject + "/" + user;
    }

    /**
     * Fetches the project as a JSON array and passes it to parseProjectsJSON with the same type.
     * Type 0 shows the page loader and rebinds at once; type 1 comes from pull-to-refresh, where
     * the swipe spinner serves as the indicator. On a network error both loaders stop, a snackbar
     * appears, and projects keeps its previous contents.
     */
    public void getProjects(String url,final int type) {
        if(type == 0){
            progress.setVisibility(View.VISIBLE);
        }

        final RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The page loader is hidden even for type 1, where it was never shown. The swipe
                // spinner stops later, in the type 1 path or in the error handler.
                progress.setVisibility(View.GONE);
                parseProjectsJSON(response,type);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                showErrorInfo(context.getString((R.string.network_error)));
                swipe.setRefreshing(false);
            }
        });
        // Requests here are tagged "GET" or "POST", so Volley can cancel queued requests by that
        // tag.
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Turns the response into SingleProjectModel entries with Gson and updates the shared list. A
     * non-empty array replaces the list and rebinds, either now (type 0) or after 2000 ms (type
     * 1).
     */
    private void parseProjectsJSON(JSONArray response,int type) {
        if (response != null) {
            if (response.length() > 0) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List type, so Gson builds
                // SingleProjectModel objects rather than maps.
                List<SingleProjectModel> items = gson.fromJson(response.toString(), new TypeToken<List<SingleProjectModel>>() {
                }.getType());
                // The list is replaced wholesale. Index 0 is read everywhere else as the project
                // itself: ID, Name, flags, contract, Logo. The shown adapter reads this list, so
                // it is told at once, not only at the rebind after the refresh delay.
                projects.clear();
                projects.addAll(items);
                adapter.notifyDataSetChanged();
                if(projects.size() > 0){
                    // Type 0 rebinds the buttons and the adapter immediately.
                    if(type == 0){
                        setAdapter();
                    }
                    if(type == 1){
                        // The Handler is created on the main thread, where Volley delivers
                        // responses, so the delayed task also runs there and can touch views.
                        // During the 2000 ms the rows already show the new data while the spinner
                        // keeps turning.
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
                if (projects.size() == 0) {
                    projects.clear();
                    showWarningInfo(context.getString((R.string.no_info)));
                }


            } else {
                // An empty or null response clears projects and the rows, and stops the refresh
                // spinner. Code that reads projects.get(0) must check the size until a later load
                // succeeds.
                projects.clear();
                adapter.notifyDataSetChanged();
                swipe.setRefreshing(false);
                showWarningInfo(context.getString((R.string.no_info)));
            }


        } else {
            projects.clear();
            adapter.notifyDataSetChanged();
            swipe.setRefreshing(false);
            showWarningInfo(context.getString((R.string.no_info)));
        }


    }



    /**
     * Sets visibility from the flags of entry 0, then rebuilds the adapter. Both floating buttons
     * are hidden first and shown again only when action_implicat is "0" and project_implicat is
     * "1": fab for any project, plus fab_photo when the ID is "5". For example, action_implicat
     * "0", project_implicat "1" and ID "8" show fab only, while action_implicat "1" hides both.
     * projects must not be empty, which parseProjectsJSON checks before calling.
     */
    private void setAdapter() {
        fab.hide();
        fab_photo.hide();
        if(projects.get(0).action_implicat.equals("0")){
            if(projects.get(0).project_implicat.equals("1")){
                fab.show();
                fab_photo.hide();
                if(projects.get(0).ID.equals("5")){
                    fab_photo.show();
                }
            }

            if(projects.get(0).project_implicat.equals("0")){
                fab.hide();
                fab_photo.hide();
            }
        }

        if(projects.get(0).action_implicat.equals("1")){
            fab.hide();
            fab_photo.hide();
        }
        // A non-empty Logo is fitted into the logo view, and the logo row fades in with animbtn on
        // every rebind. An empty Logo leaves the row as it was.
        if(!projects.get(0).Logo.equals("")){
            RequestOptions requestOptions = new RequestOptions().fitCenter();
            Glide
                    .with(context)
                    .load(projects.get(0).Logo)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(logo);
            logo_layout.setVisibility(View.VISIBLE);
            logo_layout.startAnimation(animbtn);
        }

        // project_implicat "0" shows only implic_btn. "1" swaps it for dezimplic_btn and shows
        // programare_btn when hasAppointment is "1".
        if(projects.get(0).project_implicat.equals("0")){
                programare_btn.setVisibility(View.GONE);
                dezimplic_btn.setVisibility(View.GONE);
                implic_btn.setVisibility(View.VISIBLE);

        }

        if(projects.get(0).project_implicat.equals("1")){

            implic_btn.setVisibility(View.GONE);
            dezimplic_btn.setVisibility(View.VISIBLE);
            if(projects.get(0).hasAppointment.equals("1")){
                programare_btn.setVisibility(View.VISIBLE);
            }
            if(projects.get(0).hasAppointment.equals("0")){
            }

        }


        // A new adapter is attached on each rebind, so its rows are rebuilt from the current list.
        adapter = new SingleProjectAdapter(projects,context,R.layout.row_more_info,R.layout.row_single_project,R.layout.row_dashboard_action,R.layout.row_dashboard_news,R.layout.row_single_title,this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called from openConfirm's confirm button once the user agrees.
     */
    public void setDezImplicat(){

        dezimplicSimple();


    }

    /**
     * Does nothing before the first successful load. With project_implicat "0",
     * hasVolunteerRequests "0" opens the dialog with only the two consent checkboxes, and "1"
     * opens the dialog that also fetches server-defined fields. With project_implicat "1" a
     * message is shown instead, and any other flag value does nothing.
     */
    public void setImplicat(){
        if(projects.size() > 0){
            if(projects.get(0).project_implicat.equals("0")){
                if(projects.get(0).hasVolunteerRequests.equals("0")){
                    implicSimpleAdvanced();
                }
                if(projects.get(0).hasVolunteerRequests.equals("1")){
                    implicAdvanced();
                }
            }


            if(projects.get(0).project_implicat.equals("1")){
                showSuccessInfo("Esti deja implicat in proiect!");
            }
        }

    }

    /**
     * app_url + app_key + "/" + app_project_implic + "/" + user; the project travels as a post
     * parameter, not in the path.
     */
    public String createImplicSimpleURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_project_implic) + "/" + user;
    }

    /**
     * Posts referral, user and project ID as multipart fields to createImplicSimpleURL, using the
     * page loader because its dialog has already closed. "1" and "2" both count as success, and
     * "2" adds a note about the referral code. Both show the confirmation modal and reload with
     * type 0. Any other body is shown as an error snackbar. The referral may be "", and it is sent
     * as typed.
     */
    public void implicSimple(final String referral) {
        String url = createImplicSimpleURL();

        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);
        VolleySimpleMultiPartRequest multipartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);
                        // Both success bodies reload with type 0, so the page loader shows again
                        // until setAdapter swaps implic_btn for dezimplic_btn.
                        if (response.equals("1")){
                            showSuccessInfo("Ai fost implicat cu succes in acest proiect");
                            showImplicModal();
                            getProjects(createReqURL(),0);
                        }
                        if(response.equals("2")){
                            showSuccessInfo("Ai fost implicat cu succes in acest proiect.AI folosit un cod referal valid.");
                            showImplicModal();
                            getProjects(createReqURL(),0);
                        }
                        if(!response.equals("1") && !response.equals("2")){
                            showErrorInfo(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                showErrorInfo(context.getString((R.string.network_error)));
            }
        });

        // Parameters travel as multipart form fields, although the URL also carries the user.
        multipartRequest.addParam("referral",referral);
        multipartRequest.addParam("user",user);
        multipartRequest.addParam("project",projects.get(0).ID);
        multipartRequest.setTag("POST");
        requestQueue.add(multipartRequest);
    }




    /**
     * app_url + app_key + "/" + app_project_dezimplic + "/" + user.
     */
    public String createdezImplicSimpleURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_project_dezimplic) + "/" + user;
    }

    /**
     * Posts user and project ID. A body of "1" reports success and reloads, so setAdapter swaps
     * the buttons back. Any other body appears as an error snackbar, and a network failure shows
     * the network_error string.
     */
    public void dezimplicSimple() {
       String url = createdezImplicSimpleURL();

        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);
        VolleySimpleMultiPartRequest multipartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);
                        if (response.equals("1")){
                            showSuccessInfo("Ai fost dezimplicat cu succes din acest proiect");
                            getProjects(createReqURL(),0);
                        }

                        if(!response.equals("1")){
                            showErrorInfo(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                showErrorInfo(context.getString((R.string.network_error)));
            }
        });

        multipartRequest.addParam("user",user);
        multipartRequest.addParam("project",projects.get(0).ID);
        multipartRequest.setTag("POST");
        requestQueue.add(multipartRequest);
    }


    /**
     * Asks before dezimplic. The confirm button closes the dialog before posting, so the result is
     * reported through snackbars; close and cancel only dismiss it.
     */
    public void openConfirm(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.confirm_modal, null);
        dialog.setView(dialogLayout);

        TextView title = dialogLayout.findViewById(R.id.dialog_title);
        LinearLayout savebtn = dialogLayout.findViewById(R.id.savebtn);
        ImageView close_btn = dialogLayout.findViewById(R.id.close_icon);
        LinearLayout cancelbtn = dialogLayout.findViewById(R.id.cancelbtn);
        // The title names the project from entry 0, so the project must be loaded.
        title.setText("E\u0219ti sigur c\u0103 vrei sa renun\u021bi la implicarea \u00een proiectul " + projects.get(0).Name + "?");


        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Dismissing first means the confirm button cannot fire twice for the same dialog.
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setDezImplicat();
            }
        });

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Dialog for projects with hasVolunteerRequests "0". It uses the same forms_modal layout as
     * implicAdvanced but loads no extra fields, and saving goes through verifyformNew, which
     * checks only the two consent checkboxes before posting with the referral text.
     */
    public void implicSimpleAdvanced(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.forms_modal, null);
        dialog.setView(dialogLayout);
        TextView title_dialog = dialogLayout.findViewById(R.id.dialog_title);
        title_dialog.setText("Te vei \u00eenscrie \u00een proiectul " + projects.get(0).Name);
        title_dialog.setTypeface(font);
        final MKLoader progress_modal = dialogLayout.findViewById(R.id.progress_modal);
        final LinearLayout form_layout = dialogLayout.findViewById(R.id.form_layout);
        final LinearLayout form_layout_new = dialogLayout.findViewById(R.id.form_layout_new);
        final TextView btnsave = dialogLayout.findViewById(R.id.savebtn);
        btnsave.setTypeface(font);
        final TextView errormsg = dialogLayout.findViewById(R.id.errormsg);
        errormsg.setTypeface(font);
        final EditText referral_code = dialogLayout.findViewById(R.id.referral_code);
        referral_code.setTypeface(font);
        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Shown at once here. In implicAdvanced the button waits for parseFormsJSON to find at
        // least one field.
        btnsave.setVisibility(View.VISIBLE);

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyformNew(form_layout,form_layout_new,errormsg,progress_modal,dialog,referral_code);
            }
        });

        // The contract and privacy links sit inside form_layout. They open the contract text held
        // by the project and the privacy text fetched from the server.
        TextView contract_btn = form_layout.findViewById(R.id.contracturl);
        contract_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContract();
            }
        });

        TextView terms_btn = form_layout.findViewById(R.id.privacyurl);
        terms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTerms();
            }
        });
        dialog.show();
        // let the keyboard open for the inputs inside the dialog
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }

    /**
     * Dialog for projects with hasVolunteerRequests "1". It starts getForms straight away with the
     * modal loader visible, and the response later fills form_layout_new on the main thread.
     * Saving hides the keyboard, then verifyform checks consent and every required field.
     */
    public void implicAdvanced(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.forms_modal, null);
        dialog.setView(dialogLayout);
        TextView title_dialog = dialogLayout.findViewById(R.id.dialog_title);
        title_dialog.setText("Te vei \u00eenscrie \u00een proiectul " + projects.get(0).Name);
        title_dialog.setTypeface(font);
        final MKLoader progress_modal = dialogLayout.findViewById(R.id.progress_modal);
        final LinearLayout form_layout = dialogLayout.findViewById(R.id.form_layout);
        final LinearLayout form_layout_new = dialogLayout.findViewById(R.id.form_layout_new);
        progress_modal.setVisibility(View.VISIBLE);
        final TextView btnsave = dialogLayout.findViewById(R.id.savebtn);
        btnsave.setTypeface(font);
        final TextView errormsg = dialogLayout.findViewById(R.id.errormsg);
        errormsg.setTypeface(font);
        final EditText referral_code = dialogLayout.findViewById(R.id.referral_code);
        referral_code.setTypeface(font);
        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The listeners below are attached after the request is queued. Volley delivers responses
        // on the main thread, so none can arrive before this method returns.
        String url = getRequestsURL();
        getForms(url,form_layout,form_layout_new,progress_modal,btnsave);

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(v);
                verifyform(form_layout,form_layout_new,errormsg,progress_modal,dialog,referral_code);
            }
        });

        TextView contract_btn = form_layout.findViewById(R.id.contracturl);
        contract_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContract();
            }
        });

        TextView terms_btn = form_layout.findViewById(R.id.privacyurl);
        terms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTerms();
            }
        });
        dialog.show();
        // let the keyboard open for the inputs inside the dialog
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }

    /**
     * app_url + app_key + "/" + app_project_forms + "/" + user + "/" + the project ID from entry
     * 0, so projects must be loaded.
     */
    public String getRequestsURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_project_forms) + "/" + user + "/" + projects.get(0).ID;
    }

    /**
     * Loads the form fields for the open dialog. A network error hides the modal loader, shows a
     * snackbar and also stops the page's swipe spinner.
     */
    public void getForms(String url,final LinearLayout form_layout,final LinearLayout form_layout_new,final MKLoader progress_modal,final TextView btnsave) {
        progress_modal.setVisibility(View.VISIBLE);
        final RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progress_modal.setVisibility(View.GONE);
                parseFormsJSON(response,form_layout,form_layout_new, btnsave);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_modal.setVisibility(View.GONE);
                showErrorInfo(context.getString((R.string.network_error)));
                swipe.setRefreshing(false);
            }
        });
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * A non-empty array replaces forms, shows the save button and builds the field views. An empty
     * array or null adds nothing and leaves forms and the button unchanged.
     */
    private void parseFormsJSON(JSONArray response,LinearLayout form_layout,LinearLayout form_layout_new, TextView btnsave) {
        if (response != null) {
            if (response.length() > 0) {
                Gson gson = new Gson();
                // The TypeToken keeps the List<ProjectFormModel> type so Gson builds model
                // objects.
                List<ProjectFormModel> items = gson.fromJson(response.toString(), new TypeToken<List<ProjectFormModel>>() {}.getType());
                forms.clear();
                forms.addAll(items);


                if (forms.size() > 0) {
                   btnsave.setVisibility(View.VISIBLE);
                   populateForm(form_layout, form_layout_new);

                }


            }

        }
    }
    /**
     * Shows contract_info from entry 0 as HTML. No request is made, so the loader is hidden at
     * once. API 24 and up use FROM_HTML_MODE_LEGACY, and older versions call the one-argument
     * Html.fromHtml.
     */
    public void openContract(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.terms_modal, null);
        dialog.setView(dialogLayout);

        TextView contract_dialog_title = dialogLayout.findViewById(R.id.dialog_title);
        contract_dialog_title.setText("Contract de voluntariat");

        TextView text = dialogLayout.findViewById(R.id.terms);
        text.setTypeface(font);
        contract_dialog_title.setTypeface(font);
        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        MKLoader progress_modal = dialogLayout.findViewById(R.id.progress_modal);
        progress_modal.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.setText(Html.fromHtml(projects.get(0).contract_info, Html.FROM_HTML_MODE_LEGACY));
        } else {
            text.setText(Html.fromHtml(projects.get(0).contract_info));
        }

        dialog.show();
    }

    /**
     * Both consent checkboxes must be ticked. Each failure writes its own message, so with both
     * unticked the privacy message is the one left visible, and animbtn replays each time. On
     * success the dialog closes first, then implicSimple posts the referral text.
     */
    public void verifyformNew(LinearLayout form_layout,LinearLayout form_layout_new,TextView errormsg,MKLoader progress_modal,AlertDialog dialog,EditText referral_code){

        String referral = referral_code.getText().toString();

        boolean isoke = true;
        CheckBox acceptcontract = form_layout.findViewById(R.id.acceptcontract);
        String acceptcontract_txt = "0";

        if(acceptcontract.isChecked()){
            acceptcontract_txt = "1";
        }
        if(acceptcontract_txt.equals("0")) {
            isoke = false;
            errormsg.setText("Trebuie sa accepti prezentul contract de voluntariat.");
            errormsg.setVisibility(View.VISIBLE);
            errormsg.startAnimation(animbtn);
        }


        CheckBox acceptprivacy = form_layout.findViewById(R.id.acceptprivacy);
        String acceptprivacy_txt = "0";

        if(acceptprivacy.isChecked()){
            acceptprivacy_txt = "1";
        }
        if(acceptprivacy_txt.equals("0")){
            isoke = false;
            errormsg.setText("Trebuie sa fi de acord cu politica de prelucrare a datelor.");
            errormsg.setVisibility(View.VISIBLE);
            errormsg.startAnimation(animbtn);
        }


        if(isoke){
            dialog.dismiss();
            implicSimple(referral);

        }

    }
    /**
     * Builds the answer string and posts it through saveAdvancedForm. When forms is non-empty it
     * checks both consent boxes and then each field in order. Each failure overwrites errormsg, so
     * the message left is the last failing item's, while isoke stays false. With forms empty
     * nothing is checked and an empty answer string is sent.
     */
    public void verifyform(LinearLayout form_layout,LinearLayout form_layout_new,TextView errormsg,MKLoader progress_modal,AlertDialog dialog, EditText referral_code){
        List<String> result = new ArrayList<String>();
        String referral = referral_code.getText().toString();

        boolean isoke = true;
        result.clear();
        if(forms.size() > 0){
            CheckBox acceptcontract = form_layout.findViewById(R.id.acceptcontract);
            String acceptcontract_txt = "0";

            if(acceptcontract.isChecked()){
                acceptcontract_txt = "1";
            }
            if(acceptcontract_txt.equals("0")) {
                isoke = false;
                errormsg.setText("Trebuie sa accepti prezentul contract de voluntariat.");
                errormsg.setVisibility(View.VISIBLE);
                errormsg.startAnimation(animbtn);
            }


            CheckBox acceptprivacy = form_layout.findViewById(R.id.acceptprivacy);
            String acceptprivacy_txt = "0";

            if(acceptprivacy.isChecked()){
                acceptprivacy_txt = "1";
            }
            if(acceptprivacy_txt.equals("0")){
                isoke = false;
                errormsg.setText("Trebuie sa fi de acord cu politica de prelucrare a datelor.");
                errormsg.setVisibility(View.VISIBLE);
                errormsg.startAnimation(animbtn);
            }

            // Fields of types other than "text" and "select" are skipped. A text answer is kept
            // only when non-empty, as id + "<id>" + value; an empty answer fails only when
            // required is "1".
            for (int j = 0; j < forms.size(); j++) {
                if(forms.get(j).type.equals("text")) {
                    EditText text = form_layout_new.findViewById(getResources().getIdentifier(forms.get(j).id, "id", context.getPackageName()));
                    String text_txt = text.getText().toString();

                    if(text_txt.length() == 0 && forms.get(j).required.equals("1")){
                        isoke = false;
                        errormsg.setText("Nu ai completat " + forms.get(j).label);
                        errormsg.setVisibility(View.VISIBLE);
                        errormsg.startAnimation(animbtn);
                    }
                    if(text_txt.length() > 0){
                        result.add( forms.get(j).id + "<id>" + text_txt);
                    }
                }


                // Entry 0 of each spinner is the field's label, added by populateForm, so a
                // selection equal to the label counts as no answer. For example, with label
                // "Group" and options "A,B", leaving "Group" selected fails when required and adds
                // nothing, while choosing "B" adds id + "<id>B".
                if(forms.get(j).type.equals("select")) {
                    Spinner select = form_layout_new.findViewById(getResources().getIdentifier(forms.get(j).id, "id", context.getPackageName()));
                    String select_txt = select.getSelectedItem().toString();
                    if(select_txt.length() == 0 || select_txt.equals(forms.get(j).label)){
                        if(forms.get(j).required.equals("1")) {
                            isoke = false;
                            errormsg.setText("Nu ai completat " + forms.get(j).label);
                            errormsg.setVisibility(View.VISIBLE);
                            errormsg.startAnimation(animbtn);
                        }
                    }
                    if(select_txt.length() > 0 && !select_txt.equals(forms.get(j).label)){
                        result.add( forms.get(j).id + "<id>" + select_txt);
                    }
                }
            }
        }

        // Each answer is followed by "<res>", and then the trailing five characters, the length of
        // "<res>", are cut. For example, answers 12 = "red" and 14 = "B" give
        // "12<id>red<res>14<id>B<res>", trimmed to "12<id>red<res>14<id>B".
        if(isoke){
            String finalmessage = "";
            if (result.size() > 0) {

                for (int j = 0; j < result.size(); j++) {
                    finalmessage += result.get(j) + "<res>";
                }
            }
            if(finalmessage.length() > 0 ){
                finalmessage = finalmessage.substring(0, finalmessage.length() - 5);
            }
            errormsg.setText("");
            errormsg.setVisibility(View.GONE);
            saveAdvancedForm(finalmessage,errormsg,progress_modal,dialog,referral);

        }
    }
    /**
     * Adds one group of views per entry in forms to form_layout_new, in list order. Form ids
     * become view ids through Integer.valueOf, so each id must be a decimal integer in int range,
     * or a NumberFormatException is thrown. Text fields get an EditText with the label as hint and
     * an optional description, and selects get a Spinner whose first item is the label. When the
     * project ID is "5", each select is hidden behind a checkbox.
     */
    public void populateForm(LinearLayout form_layout,final LinearLayout form_layout_new){
        if(forms.size() > 0){
            for(int j = 0; j < forms.size(); j++) {
                if(forms.get(j).type.equals("text")) {
                    EditText text = new EditText(context);
                    // The numeric form id becomes the view id, so ids must be unique among the
                    // views in form_layout_new for lookups to find the right field.
                    text.setId(Integer.valueOf((forms.get(j).id)));
                    text.setHint(forms.get(j).label);
                    text.setInputType(InputType.TYPE_CLASS_TEXT);
                    text.requestFocus();
                    text.setBackgroundResource(R.drawable.input_text_modal);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 40, 0, 0);
                    text.setLayoutParams(layoutParams);
                    form_layout_new.addView(text);
                    // The description is added only when non-empty, and it sits below its input.
                    if(!forms.get(j).description.equals("")){
                        TextView description = new TextView(context);
                        description.setText(forms.get(j).description);
                        description.setTypeface(font);
                        description.setTextSize(15);
                        LinearLayout.LayoutParams inptLayoutParams1 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        inptLayoutParams1.setMargins(40, 0, 40, 0);
                        description.setLayoutParams(inptLayoutParams1);
                        form_layout_new.addView(description);
                    }

                }

                //////Spinner/////////////
                if(projects.get(0).ID.equals("5") && forms.get(j).type.equals("select")){

                    // Only for project ID "5": a checkbox comes first, then a hidden description
                    // and a hidden spinner, and the checkbox listener reveals both.
                    final CheckBox ckgrupa = new CheckBox(this);
                    ckgrupa.setText("Avem nevoie de grupa ta sanguina pentru a te alerta in cazul unei urgente");
                    ckgrupa.setTypeface(font);
                    ckgrupa.setTextSize(15);
                    // The checkbox id is the form id with "999999" appended, read as a long and
                    // kept to its low 32 bits. For example, id "12" gives 12999999; id "3000",
                    // giving 3000999999, wraps to a negative int instead of overflowing.
                    ckgrupa.setId((int) Long.parseLong(forms.get(j).id + "999999"));
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMargins(20, 0, 20, 0);
                    ckgrupa.setLayoutParams(layoutParams1);
                    // The listener runs later, after j has moved on, so it captures this copy of
                    // the index.
                    final int finalJ = j;
                    ckgrupa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ticking the box shows both the spinner and its description, when it
                            // has one, and unticking hides them again. The select therefore stays
                            // out of sight until the box is ticked.
                            if (ckgrupa.isChecked()) {
                                Spinner select = form_layout_new.findViewById(getResources().getIdentifier(forms.get(finalJ).id, "id", context.getPackageName()));
                                TextView description = form_layout_new.findViewById((int) Long.parseLong(forms.get(finalJ).id + "888888"));
                                select.setVisibility(View.VISIBLE);
                                if (description != null) description.setVisibility(View.VISIBLE);
                            }
                            if (!ckgrupa.isChecked()) {
                                Spinner select = form_layout_new.findViewById(getResources().getIdentifier(forms.get(finalJ).id, "id", context.getPackageName()));
                                TextView description = form_layout_new.findViewById((int) Long.parseLong(forms.get(finalJ).id + "888888"));
                                select.setVisibility(View.GONE);
                                if (description != null) description.setVisibility(View.GONE);
                            }
                        }
                    });


                    form_layout_new.addView(ckgrupa);
                    if(!forms.get(j).description.equals("")){
                        TextView description = new TextView(context);
                        description.setText(forms.get(j).description);
                        description.setTypeface(font);
                        description.setTextSize(15);
                        // The description id is the form id with "888888" appended, kept to 32 bits
                        // as above; id "12" gives 12888888. The checkbox listener above looks the
                        // description up by this same suffix, so the two must stay in step.
                        description.setId((int) Long.parseLong(forms.get(j).id + "888888"));
                        LinearLayout.LayoutParams inptLayoutParams1 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        inptLayoutParams1.setMargins(40, 20, 40, 0);
                        description.setLayoutParams(inptLayoutParams1);
                        description.setVisibility(View.GONE);
                        form_layout_new.addView(description);
                    }




                    // The label is added first as a placeholder, then the comma-separated options
                    // in order. An empty options string splits into one empty entry, so the list
                    // becomes the label followed by "".
                    ArrayList<String> list_options = new ArrayList<String>();
                    String[] options = (forms.get(j).options).split(",");
                    list_options.add(forms.get(j).label);
                    if(options.length > 0) {
                        for (int l = 0; l < options.length; l++) {
                            list_options.add(options[l]);
                        }
                    }
                    // The spinner matches the one built for other projects, except for a 10-pixel
                    // top margin and staying hidden until the checkbox is ticked.
                    Spinner select = new Spinner(this);
                    select.setPrompt(forms.get(j).label);
                    select.setId(Integer.valueOf((forms.get(j).id)));
                    select.setBackgroundResource(R.drawable.input_spinner_modal);
                    LinearLayout.LayoutParams inptLayoutParams2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    inptLayoutParams2.setMargins(0, 10, 0, 0);
                    select.setLayoutParams(inptLayoutParams2);
                    ArrayAdapter<String> adapter_options = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_options);
                    select.setAdapter(adapter_options);
                    select.setVisibility(View.GONE);
                    form_layout_new.addView(select);
                }

                // For every other project the description comes before the spinner, and the
                // spinner is visible from the start with a 40-pixel top margin.
                if(!projects.get(0).ID.equals("5") && forms.get(j).type.equals("select")){
                    if(!forms.get(j).description.equals("")){
                        TextView description = new TextView(context);
                        description.setText(forms.get(j).description);
                        description.setTypeface(font);
                        description.setTextSize(15);
                        LinearLayout.LayoutParams inptLayoutParams1 = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        inptLayoutParams1.setMargins(40, 0, 40, 0);
                        description.setLayoutParams(inptLayoutParams1);
                        form_layout_new.addView(description);
                    }
                    ArrayList<String> list_options = new ArrayList<String>();
                    String[] options = (forms.get(j).options).split(",");
                    list_options.add(forms.get(j).label);
                    if(options.length > 0) {
                        for (int l = 0; l < options.length; l++) {
                            list_options.add(options[l]);
                        }
                    }
                    Spinner select = new Spinner(this);
                    select.setPrompt(forms.get(j).label);
                    select.setId(Integer.valueOf((forms.get(j).id)));
                    select.setBackgroundResource(R.drawable.input_spinner_modal);
                    LinearLayout.LayoutParams inptLayoutParams2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    inptLayoutParams2.setMargins(0, 40, 0, 0);
                    select.setLayoutParams(inptLayoutParams2);
                    ArrayAdapter<String> adapter_options = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_options);
                    select.setAdapter(adapter_options);

                    form_layout_new.addView(select);
                }

            }
        }

    }



    /**
     * app_url + app_key + "/" + app_project_implic_av + "/" + user.
     */
    public String createImplicAdvURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_project_implic_av) + "/" + user;
    }

    /**
     * Posts the joined answers as "result", together with the referral, user and project ID. "1"
     * and "2" both close the dialog, show the confirmation modal and reload, and "2" also mentions
     * the referral code. Any other body, and any network error, is shown in the dialog's own label
     * so the user can correct the answers and try again. progress here is the dialog's loader.
     */
    public void saveAdvancedForm(String finalmessage,final TextView errormsg,final MKLoader progress,final AlertDialog dialog,final String referral){
        String url = createImplicAdvURL();

        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);
        VolleySimpleMultiPartRequest multipartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);
                        if (response.equals("1")){
                            errormsg.setVisibility(View.GONE);
                            showSuccessInfo("Ai fost implicat cu succes in acest proiect");
                            showImplicModal();
                            getProjects(createReqURL(),0);
                            dialog.dismiss();
                        }
                        if(response.equals("2")){
                            errormsg.setVisibility(View.GONE);
                            showSuccessInfo("Ai fost implicat cu succes in acest proiect.Ai folosit un cod referinta valid.");
                            showImplicModal();
                            getProjects(createReqURL(),0);
                            dialog.dismiss();
                        }
                        if(!response.equals("1") && !response.equals("2")){
                            errormsg.setText(response);
                            errormsg.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                errormsg.setText(context.getString((R.string.network_error)));
                errormsg.setVisibility(View.VISIBLE);
            }
        });


        multipartRequest.addParam("result",finalmessage);
        multipartRequest.addParam("referral",referral);
        multipartRequest.addParam("user",user);
        multipartRequest.addParam("project",projects.get(0).ID);
        multipartRequest.setTag("POST");
        requestQueue.add(multipartRequest);

    }

    /**
     * Builds the programare dialog. For project ID "5" it may add a centre spinner and a link. The
     * time and date fields open the picker fragments, which write into the activity's time and
     * date fields. The chosen centre id is held in a one-element array, so the spinner listener
     * can change it and the save listener reads it at click time.
     */
    public void makeProgramare(){


        final android.support.v7.app.AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.programare_modal, null);
        dialog.setView(dialogLayout);
        TextView dialog_title = dialogLayout.findViewById(R.id.dialog_title);
        dialog_title.setText("Programare");
        dialog_title.setTypeface(font);
        final MKLoader progress_modal = dialogLayout.findViewById(R.id.progress_modal);

        final LinearLayout form_layout = dialogLayout.findViewById(R.id.form_layout);
        final TextView btnsave = dialogLayout.findViewById(R.id.savebtn);
        btnsave.setTypeface(font);
        final TextView errormsg = dialogLayout.findViewById(R.id.errormsg);
        errormsg.setTypeface(font);
        // A one-element array serves as a mutable holder, since anonymous listeners can capture
        // only effectively final locals. "" means no centre has been chosen.
        final String[] centru_txt = {""};
        Spinner centru_spinner = dialogLayout.findViewById(R.id.centru);


        // For this project, contract holds a JSON list of centres. Values of length 2 or less,
        // such as "[]", skip parsing. The centre spinner is shown only when there is more than one
        // centre; a single centre is chosen as it is.
        if(projects.get(0).ID.equals("5") && projects.get(0).contract.length() > 2){
                // This local list hides the centre field; Gson parses contract as CentreModel
                // entries.
                final List<CentreModel> centre = new Gson().fromJson(projects.get(0).contract.toString(), new TypeToken<List<CentreModel>>() {}.getType());
                // A single centre is chosen without showing the spinner.
                if(centre.size() == 1) {
                    centru_txt[0] = centre.get(0).id;
                }
                if(centre.size() > 1) {
                    centru_spinner.setVisibility(View.VISIBLE);
                    ArrayList<String> list_txt = new ArrayList<String>();
                    ;


                    // Names are added in list order, so a spinner position is also the index into
                    // centre.
                    for (int j = 0; j < centre.size(); j++) {
                        list_txt.add(centre.get(j).name);
                    }


                    ArrayAdapter<String> adapter_centre = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_txt);
                    centru_spinner.setAdapter(adapter_centre);
                    centru_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            centru_txt[0] = centre.get(position).id;

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });

                }
        }
        // For this project the grup link opens the programare_url string resource in a browser
        // through ACTION_VIEW.
        if(projects.get(0).ID.equals("5")){

            TextView grup = dialogLayout.findViewById(R.id.grup);
            grup.setTypeface(font);
            grup.setVisibility(View.VISIBLE);
            grup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = context.getResources().getString(R.string.programare_url);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }
        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Kept in fields so the static picker fragments can reach them through the activity.
        time = dialogLayout.findViewById(R.id.time);
        date = dialogLayout.findViewById(R.id.date);
        final EditText note = dialogLayout.findViewById(R.id.note);


        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is shown through the support fragment manager under the
                // "timePicker" tag, and its result lands in the time field.
                DialogFragment timePicker = new ForceTimePickerFragment();
                timePicker.show(getSupportFragmentManager(),"timePicker");
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment datePicker = new ForceDatePickerFragment();
                datePicker.show(getSupportFragmentManager(),"datePicker");
            }
        });
        // The keyboard is hidden from the note field, and the centre id is read from the holder at
        // the moment of the click.
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(note);
                verifyProgramareform(form_layout,errormsg,progress_modal,dialog,centru_txt[0]);
            }
        });

        dialog.show();


    }

    /**
     * Reads note, time and date from views inside form_layout. Validation fails when the project
     * is "5" with a centre list and no centre set ("" or "0"), or when time or date still shows
     * the literal placeholder "Alege ora" or "Alege data". The pickers replace these with
     * formatted values. Any failure shows one shared message; otherwise sendProgramare posts.
     */
    public void verifyProgramareform(LinearLayout form_layout,TextView errormsg,MKLoader progress_modal,AlertDialog dialog,String centru_txt){
        EditText note = form_layout.findViewById(R.id.note);
        TextView time = form_layout.findViewById(R.id.time);
        TextView date = form_layout.findViewById(R.id.date);
        String time_txt = time.getText().toString();
        String date_txt = date.getText().toString();
        String note_txt = note.getText().toString();
        boolean isoke = true;
        if(projects.get(0).ID.equals("5") && projects.get(0).contract.length() > 2 && (centru_txt.equals("0") || centru_txt.equals(""))){
            isoke =false;
        }
        if(time_txt.equals("Alege ora")){
            isoke =false;
        }

        if(date_txt.equals("Alege data")){
            isoke =false;
        }

        if(!isoke){
            errormsg.setText("Completeaza toate campurile");
            errormsg.setVisibility(View.VISIBLE);
            errormsg.startAnimation(animbtn);
        }

        if(isoke){
            errormsg.setText("");
            errormsg.setVisibility(View.GONE);
            sendProgramare(date_txt,time_txt,note_txt,errormsg,progress_modal,dialog,centru_txt);

        }


    }

    /**
     * Static, as Android requires of fragments it may recreate. It reaches the time view through
     * getActivity, so it must be hosted by SinglePoject. The picker opens at the current time.
     */
    public static class ForceTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * "HH:mm" zero-pads both parts, so 9 hours and 5 minutes format as "09:05".
         */
        private SimpleDateFormat newDate = new SimpleDateFormat("HH:mm", Locale.getDefault());
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // true selects the 24-hour layout.
            TimePickerDialog timePicker = new TimePickerDialog(getActivity(), this, hour, minute, true);
            timePicker.setTitle("Alege ora programare");
            return timePicker;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int min) {
            // Only hour and minute are changed on the current calendar, and only they are
            // formatted.
            final Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.HOUR_OF_DAY, hour);
            calendar1.set(Calendar.MINUTE, min);
            String finalDate = newDate.format(calendar1.getTime());
            SinglePoject activity = (SinglePoject) getActivity();
            activity.time.setText(finalDate);
        }
    }

    /**
     * Also static and hosted by SinglePoject. The picker opens on today and blocks earlier days.
     */
    public static class ForceDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private SimpleDateFormat newDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // calendarex starts at the current moment and keeps its time of day, so the minimum is
            // now and today stays selectable.
            Calendar calendarex = Calendar.getInstance();
            calendarex.set(Calendar.DAY_OF_MONTH, day);
            calendarex.set(Calendar.MONTH, month);
            calendarex.set(Calendar.YEAR, year);
            // setMinDate takes milliseconds since the epoch.
            datePickerDialog.getDatePicker().setMinDate(calendarex.getTimeInMillis());
            datePickerDialog.setTitle("Alege data programare");
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, as is Calendar.MONTH, so month 0 formats as "01".
            // Calendar resolves the three set calls together at getTime, so their order does not
            // matter for a valid date.
            final Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.DAY_OF_MONTH, day);
            calendar1.set(Calendar.MONTH, month);
            calendar1.set(Calendar.YEAR, year);
            String finalDate = newDate.format(calendar1.getTime());
            SinglePoject activity = (SinglePoject) getActivity();
            activity.date.setText(finalDate);
        }

    }
    /**
     * app_url + app_key + "/" + app_project_programare + "/" + user.
     */
    public String createSaveProgURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_project_programare) + "/" + user;
    }

   /**
    * Posts date, time, note, user, project ID and centru; centru is "" for projects without a
    * centre list. A body of "1" reports success, reloads and closes the dialog. Any other body, or
    * a network error, stays in the dialog's label. progress here is the dialog's loader.
    */
   public void sendProgramare(String date,String time,String note,final TextView errormsg,final MKLoader progress,final AlertDialog dialog,String centru_txt){
        String url = createSaveProgURL();

        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);
        VolleySimpleMultiPartRequest multipartRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);
                        if (response.equals("1")){
                            errormsg.setVisibility(View.GONE);

                            showSuccessInfo("Programarea a fost facuta cu succes.");
                            getProjects(createReqURL(),0);
                            dialog.dismiss();
                        }

                        if(!response.equals("1")){
                            errormsg.setText(response);
                            errormsg.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                errormsg.setText(context.getString((R.string.network_error)));
                errormsg.setVisibility(View.VISIBLE);
            }
        });

        multipartRequest.addParam("date",date);
        multipartRequest.addParam("time",time);
        multipartRequest.addParam("note",note);
        multipartRequest.addParam("user",user);
        multipartRequest.addParam("project",projects.get(0).ID);
        multipartRequest.addParam("centru",centru_txt);
        multipartRequest.setTag("POST");
        requestQueue.add(multipartRequest);

    }

    /**
     * When NetworkUtil reports status 3, NoInternet replaces this screen with startfrom set to
     * "SinglePoject", and this activity finishes.
     */
    public void isOnline(){
        if(NetworkUtil.getStatus(SinglePoject.this) == 3){
            Intent i = new Intent(getApplicationContext(), NoInternet.class);
            i.putExtra("startfrom",getClass().getSimpleName());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }
    /**
     * A session user_id of "0" sends the user to Start and finishes this screen.
     */
    public void verifyLogin(){
        if(session.getSesion("user_id").equals("0")){
            startActivity(new Intent(SinglePoject.this,Start.class));
            finish();
        }
    }

    /**
     * The position is not used; DonezPage gets this page's project id and name.
     */
    @Override
    public void onDonezClicked(int position) {
        openDonez(position);
    }
    /**
     * Toggles the description text of the tapped row. findViewHolderForAdapterPosition returns
     * null when the row is not laid out, and then nothing happens. Hiding sets the down chevron,
     * showing sets the up chevron, and both play R.anim.anim.
     */
    @Override
    public void onDescClicked(int position) {
        // get the row holding the text views
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            View layout = holder.itemView;
            // get text views
            TextView text = layout.findViewById(R.id.desc_desc);
            TextView bulina = layout.findViewById(R.id.desc_icon);
            if(text.getVisibility() == View.VISIBLE){
                Animation anim_rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
                text.setAnimation(anim_rotate);
                text.setVisibility(View.GONE);
                bulina.setText(context.getResources().getString(R.string.icon_chevron_downok));

            }else{
                text.setVisibility(View.VISIBLE);
                Animation anim_rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
                text.setAnimation(anim_rotate);
                bulina.setText(context.getResources().getString(R.string.icon_chevron_upok));
            }
        }
    }
    /**
     * Same toggle as onDescClicked, for the vol_desc and vol_icon views of the row.
     */
    @Override
    public void onVolClicked(int position) {
        // get the row holding the text views
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            View layout = holder.itemView;
            // get text views
            TextView text = layout.findViewById(R.id.vol_desc);
            TextView bulina = layout.findViewById(R.id.vol_icon);
            if(text.getVisibility() == View.VISIBLE){
                Animation anim_rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
                text.setAnimation(anim_rotate);
                text.setVisibility(View.GONE);
                bulina.setText(context.getResources().getString(R.string.icon_chevron_downok));

            }else{
                text.setVisibility(View.VISIBLE);
                Animation anim_rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
                text.setAnimation(anim_rotate);
                bulina.setText(context.getResources().getString(R.string.icon_chevron_upok));
            }
        }
    }

    /**
     * Routes a tapped row by its Type. "2" opens SingleAction and "3" opens SingleNews with the
     * row's own ID, name and image. "0" and "5" open SingleProjectActions and SingleProjectNews
     * for this page's project. Other types do nothing.
     */
    @Override
    public void onRowClicked(int position) {
       if(projects.get(position).Type.equals("2")){
           Intent intent = new Intent(getApplicationContext(), SingleAction.class);
           intent.putExtra("activemenu", 3);
           intent.putExtra("idaction", projects.get(position).ID);
           intent.putExtra("action_name", projects.get(position).Name);
           intent.putExtra("action_photo", projects.get(position).Image);
           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           startActivity(intent);
       }
        if(projects.get(position).Type.equals("3")){
            Intent intent = new Intent(getApplicationContext(), SingleNews.class);
            intent.putExtra("activemenu", 5);
            intent.putExtra("idnews", projects.get(position).ID);
            intent.putExtra("news_name", projects.get(position).Name);
            intent.putExtra("news_photo", projects.get(position).Image);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(projects.get(position).Type.equals("0")){
            Intent intent = new Intent(getApplicationContext(), SingleProjectActions.class);
            intent.putExtra("activemenu", 3);
            intent.putExtra("idproject", idproject);
            intent.putExtra("project_name", project_name);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if(projects.get(position).Type.equals("5")){
            Intent intent = new Intent(getApplicationContext(), SingleProjectNews.class);
            intent.putExtra("activemenu", 5);
            intent.putExtra("idproject", idproject);
            intent.putExtra("project_name", project_name);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    @Override
    public void onRowLongClicked(int position) {

    }

    /**
     * Opens DonezPage for this page's project with activemenu 5.
     */
    public void openDonez(int position) {
        Intent intent = new Intent(getApplicationContext(), DonezPage.class);
        intent.putExtra("activemenu", 5);
        intent.putExtra("idproject", idproject);
        intent.putExtra("project_name", project_name);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /**
     * Loads the donez text from createDonezURL into xterms, showing prograss_modal until the
     * response or an error arrives.
     */
    public void populateDonez(final TextView xterms,final MKLoader prograss_modal) {

        final RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        prograss_modal.setVisibility(View.VISIBLE);
        String url = createDonezURL();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseDonezJSON(response,xterms);
                prograss_modal.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                prograss_modal.setVisibility(View.GONE);
                showErrorInfo(context.getString((R.string.network_error)));
            }
        });
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * app_url + app_key + "/" + app_donez; the path carries no user or project.
     */
    public String createDonezURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_donez);
    }

    /**
     * Appends the parsed items to donez and shows entry 0's Name as HTML. Because items are
     * appended, entry 0 stays the text from the first non-empty load. An empty array changes
     * nothing.
     */
    private void parseDonezJSON(JSONArray response,TextView xterms) {
        if (response.length() > 0) {
            Gson gson = new Gson();
            List<DonezModel> items = gson.fromJson(response.toString(), new TypeToken<List<DonezModel>>() {
            }.getType());

            donez.addAll(items);


            if(donez.size() > 0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    xterms.setText(Html.fromHtml(donez.get(0).Name, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    xterms.setText(Html.fromHtml(donez.get(0).Name));
                }
            }

        }

    }

    /**
     * Warning snackbar anchored to basecoordinator: long duration, white text on colorOrange.
     */
    @Override
    public void showWarningInfo(String text) {
        CoordinatorLayout cLayout = findViewById(R.id.basecoordinator);

        Snackbar snackbar = Snackbar.make(cLayout, text, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView text1 = view.findViewById(R.id.snackbar_text);
        text1.setTextColor(Color.WHITE);
        view.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorOrange));
        snackbar.show();
    }

    /**
     * Error snackbar, as in showWarningInfo but on colorDanger.
     */
    @Override
    public void showErrorInfo(String text) {
        CoordinatorLayout cLayout = findViewById(R.id.basecoordinator);

        Snackbar snackbar = Snackbar.make(cLayout, text, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView text1 = view.findViewById(R.id.snackbar_text);
        text1.setTextColor(Color.WHITE);
        view.setBackgroundColor(GeneralUtils.getColor(getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

    /**
     * Items from project_menu are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.project_menu, menu);
        return true;
    }

    /**
     * The dialog is shown before the request, and getReferral fills its text, code and share
     * button when the response arrives.
     */
    public void showReferralDialog() {

        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.modal_referral, null);
        dialog.setView(dialogLayout);


        TextView dialog_title_txt = dialogLayout.findViewById(R.id.dialog_title);
        dialog_title_txt.setText("Recomanda");
        dialog_title_txt.setTypeface(font);

        final MKLoader progress_modal = dialogLayout.findViewById(R.id.progress_modal);
        final TextView dialog_text = dialogLayout.findViewById(R.id.dialog_text);
        final TextView dialog_btn = dialogLayout.findViewById(R.id.dialog_btn);
        final TextView dialog_code = dialogLayout.findViewById(R.id.dialog_code);


        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog_text.setTypeface(font);
        dialog_btn.setTypeface(font);
        dialog_code.setTypeface(font);
        dialog.show();
        String url = createReferralURL();
        getReferral(url,progress_modal,dialog_text,dialog_code, dialog_btn);
    }

    /**
     * app_url + app_key + "/" + app_referral_code + "/" + user + "/" + idproject; it uses the
     * intent's project id rather than entry 0.
     */
    public String createReferralURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_referral_code) + "/" + user + "/" + idproject;
    }

    /**
     * Loads the referral code into the open dialog. An error hides the loader and shows a
     * snackbar, leaving the dialog as it is.
     */
    public void getReferral(String url, final MKLoader progress, final TextView dialog_text, final TextView dialog_code, final TextView dialog_btn) {
        progress.setVisibility(View.VISIBLE);
        final RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progress.setVisibility(View.GONE);
                parseReferralJSON(response,dialog_text,dialog_code,dialog_btn);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                showErrorInfo(context.getString((R.string.network_error)));

            }
        });
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * A non-empty array replaces referral, reveals the text, code and button, and shows entry 0's
     * Code. The share listener reads projects and referral when clicked, so it sends the values
     * current at that moment. An empty or null response clears referral and shows a warning.
     */
    private void parseReferralJSON(JSONArray response, TextView dialog_text,final TextView dialog_code, final TextView dialog_btn) {
        if (response != null) {
            if (response.length() > 0) {
                Gson gson = new Gson();
                List<ReferralModel> items = gson.fromJson(response.toString(), new TypeToken<List<ReferralModel>>() {
                }.getType());
                referral.clear();
                referral.addAll(items);
                if (referral.size() > 0) {
                    dialog_btn.setVisibility(View.VISIBLE);
                    dialog_code.setVisibility(View.VISIBLE);
                    dialog_text.setVisibility(View.VISIBLE);
                    dialog_text.setText("Trimite codul de mai jos unui prieten si primesti puncte de implicare sociala.");

                    // Only entry 0's Code is shown, even when several entries arrive.
                    dialog_code.setText(referral.get(0).Code);
                    dialog_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Implicare in proiectul: " + projects.get(0).Name);
                            share.putExtra(Intent.EXTRA_TEXT, "Codul tau de implicare in proiectul " + projects.get(0).Name + " este " + referral.get(0).Code);
                            startActivity(Intent.createChooser(share, "Trimite unui prieten"));

                        }
                    });



                }
                if (referral.size() == 0) {
                    dialog_btn.setVisibility(View.GONE);
                    dialog_code.setVisibility(View.GONE);
                    dialog_text.setVisibility(View.GONE);
                    referral.clear();
                    showWarningInfo(context.getString((R.string.no_info)));
                }


            } else {
                referral.clear();
                showWarningInfo(context.getString((R.string.no_info)));
            }


        } else {
            referral.clear();
            showWarningInfo(context.getString((R.string.no_info)));
        }

    }

    /**
     * The referral dialog opens only once the project is loaded and project_implicat is "1";
     * otherwise a toast is shown.
     */
    public void startReferral(){
        if(projects.size() > 0){
            if(projects.get(0).project_implicat.equals("1")){
                showReferralDialog();

            }else{
                Toast.makeText(context,"Nu esti implicat in proiect",Toast.LENGTH_LONG).show();
            }
        }else{
            // Shown before the first successful load, or after a load that emptied projects.
            Toast.makeText(context,"Loading...",Toast.LENGTH_LONG).show();
        }
    }
    public void startShare(){
        // Before the project loads, or after an empty reload, a toast shows instead.
        if(projects.size() == 0){
            Toast.makeText(context,"Loading...",Toast.LENGTH_LONG).show();
            return;
        }
        // Plain-text share of the project name and link through the system chooser.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, projects.get(0).Name);
        // The shared link is app_url + "proiecte/" + project ID, without app_key.
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_url) + "proiecte/" + projects.get(0).ID);

        startActivity(Intent.createChooser(share, "Share"));
    }
    /**
     * Maps menu items to screens and actions. Account, badge and points history open with
     * FLAG_ACTIVITY_CLEAR_TOP. action_exit calls finishAffinity, which closes this activity and
     * those below it in the task that share its affinity. Referral and share need the loaded
     * project. Unknown items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case R.id.action_account:
                Intent i = new Intent(context, MyAccount.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            case R.id.action_badge:
                Intent i1 = new Intent(context, BadgeHistory.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i1);
                return true;
            case R.id.action_download:
                makeDownloadCV();
                return true;
            case R.id.action_exit:
                finishAffinity();
                return true;
            case R.id.action_history:
                Intent i2 = new Intent(context, PointsHistory.class);
                i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i2);
                return true;
            case R.id.action_referral:
                startReferral();
                return true;
            case R.id.action_share:
                startShare();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Opens the privacy dialog and fetches its text through populateTerms every time; the loader
     * shows until the response arrives.
     */
    public void openTerms(){
        final android.support.v7.app.AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.terms_modal, null);
        dialog.setView(dialogLayout);

        TextView dialog_title = dialogLayout.findViewById(R.id.dialog_title);
        dialog_title.setText("Politica de prelucrare a datelor");
        ImageView close_icon = dialogLayout.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView text = dialogLayout.findViewById(R.id.terms);
        text.setTypeface(font);
        dialog_title.setTypeface(font);

        MKLoader progress_modal = dialogLayout.findViewById(R.id.progress_modal);

        populateTerms(text,progress_modal);
        dialog.show();
    }
    /**
     * Same request pattern as populateDonez, against createTermsURL; the response fills xterms.
     */
    public void populateTerms(final TextView xterms,final MKLoader prograss_modal) {

        final RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        prograss_modal.setVisibility(View.VISIBLE);
        String url = createTermsURL();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                parseTermsJSON(response,xterms);
                prograss_modal.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                prograss_modal.setVisibility(View.GONE);
                showErrorInfo(context.getString((R.string.network_error)));
            }
        });
        jsonArrayRequest.setTag("GET");
        GeneralUtils.setVolleyPolicy(jsonArrayRequest);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * app_url + app_key + "/" + app_privacy.
     */
    public String createTermsURL() {
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_privacy);
    }

    /**
     * Appends the parsed items to terms and shows entry 0's Name as HTML, so every later open
     * shows the text from the first non-empty load. An empty array leaves the text unchanged.
     */
    private void parseTermsJSON(JSONArray response,TextView xterms) {
        if (response.length() > 0) {
            Gson gson = new Gson();
            List<TermsModel> items = gson.fromJson(response.toString(), new TypeToken<List<TermsModel>>() {
            }.getType());

            terms.addAll(items);


            if(terms.size() > 0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    xterms.setText(Html.fromHtml(terms.get(0).Name, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    xterms.setText(Html.fromHtml(terms.get(0).Name));
                }
            }

        }

    }

}
