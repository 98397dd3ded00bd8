/*
 * Shows and edits the signed-in user's profile. It fills a form from values stored in Session,
 * lets the user pick a new avatar, checks the form, posts it to the server, then fetches the user
 * record again and writes it back into Session. onCreate checks the connection and the login,
 * builds the toolbar and calls setMyAccountView, which wires the clicks that lead to
 * startVerification, openPhotoPicker and openTerms. A picked image path is stored in the imageurl
 * field by onActivityResult, and that field decides whether the save goes out with a file part.
 * The options menu also asks the server for a download link, requests storage permission when
 * needed and passes the file to DownloadManager.
 */
package quarovo.cri.qrcriapp.account;

import android.Manifest;
import android.app.Activity;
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
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.alhazmy13.mediapicker.Image.ImagePicker;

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
 * Most view references are public fields filled in setMyAccountView. They are read later from
 * click handlers and Volley callbacks, so any method using them must run after setMyAccountView.
 */
public class MyAccount extends AppCompatActivity {

    public CheckBox acceptnewsletter, acceptnotify;
    public Toolbar toolbar;
    public TextView toolbar_title, avatar_icon, name_icon, phone_icon, password_icon, privacy;
    public Typeface font, iconfont;
    /**
     * Holds the base context taken in onCreate. Glide, Volley and the resource lookups below use
     * it instead of the activity.
     */
    public Context context;
    public RelativeLayout avatarimg_layout, register_layout, button_layout;
    public ImageView avatar_image;
    public EditText phone_name, login_name, login_password;
    public MKLoader progress;
    /**
     * imageurl stays null until the picker returns a path, and startVerification uses that null
     * check to choose the endpoint. file_url holds the link returned by makeDownloadCV so that
     * startDownload can still read it after a permission round trip.
     */
    public String imageurl, file_url="";
    public TextView btn_data, btn_info, header_btn, register_button;
    public Session session;
    public FrameLayout frame_layout;
    /**
     * Collects the entries parsed by parseTermsJSON. It lives for the whole activity and is never
     * cleared.
     */
    public List<TermsModel> terms = new ArrayList<>();

    /**
     * isOnline and verifyLogin may call finish(), but finish() does not end onCreate, so the rest
     * of the setup still runs. setContentView must come before setToolbar, the progress lookup and
     * setMyAccountView, because each of them finds views by id in this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOnline();
        session = new Session(MyAccount.this);
        context = getBaseContext();
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        setContentView(R.layout.myaccount);
        verifyLogin();
        setToolbar();
        progress = findViewById(R.id.progress);
        setMyAccountView();
    }

    /**
     * A stored user_id of "0" counts as logged out. In that case the user is sent to Start and
     * this activity is closed.
     */
    public void verifyLogin(){
        String user_id=session.getSesion("user_id");
        if(user_id.equals("0")){
            Intent intent = new Intent(MyAccount.this, Start.class);
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * Clears the action bar and toolbar titles so that only the custom toolbar_title TextView, in
     * the app font, shows a heading. Enabling home-as-up makes the back arrow arrive as
     * android.R.id.home in onOptionsItemSelected.
     */
    public void setToolbar(){
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface(font);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar_title.setText("Contul meu");
    }

    /**
     * Only a status of 3 from NetworkUtil.getStatus leads to the NoInternet screen. The class name
     * goes in the "startfrom" extra so that screen knows which activity to reopen, and this
     * activity finishes.
     */
    public void isOnline(){
        int conn = NetworkUtil.getStatus(this);
        if(conn == 3){
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom", MyAccount.this.getClass().getName() );
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Looks up every form view, applies the two fonts, starts the entry animations, and fills the
     * inputs and checkboxes from Session. It also attaches the click handlers for the data screen,
     * the privacy dialog, the avatar picker and the save button.
     */
    public void setMyAccountView(){
        Animation startRegister= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim);
        Animation animbtn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        avatarimg_layout=findViewById(R.id.avatarimg_layout);
        frame_layout = findViewById(R.id.frame_layout);
        register_layout=findViewById(R.id.register_layout);
        button_layout = findViewById(R.id.button_layout);
        register_button = findViewById(R.id.register_button);

        btn_data = findViewById(R.id.btn_data);
        btn_info = findViewById(R.id.btn_info);

        btn_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MyAccountData. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the
                // task instead of stacking a second copy.
                Intent intent = new Intent(context, MyAccountData.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_info.setTypeface(font);
        btn_data.setTypeface(font);
        register_layout.setVisibility(View.VISIBLE);
        register_layout.startAnimation(startRegister);

        // The button row appears 500 ms after the form starts animating, so the two animations
        // play one after the other instead of together.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                button_layout.setVisibility(View.VISIBLE);
                button_layout.startAnimation(animbtn);
            }
        }, 500);

        acceptnewsletter = findViewById(R.id.acceptnewsletter);
        acceptnotify = findViewById(R.id.acceptnotify);
        header_btn = findViewById(R.id.header_btn);
        avatar_image = findViewById(R.id.avatar_image);
        password_icon = findViewById(R.id.password_icon);
        name_icon = findViewById(R.id.name_icon);
        phone_icon = findViewById(R.id.phone_icon);
        avatar_icon = findViewById(R.id.avatar_icon);
        phone_name = findViewById(R.id.phone_name);
        login_name = findViewById(R.id.login_name);
        login_password = findViewById(R.id.login_password);

        // The icon TextViews and the save and header buttons use the icon font, so their text
        // shows as glyphs. The inputs use the regular font.
        name_icon.setTypeface(iconfont);
        phone_icon.setTypeface(iconfont);
        avatar_icon.setTypeface(iconfont);
        register_button.setTypeface(iconfont);
        password_icon.setTypeface(iconfont);
        header_btn.setTypeface(iconfont);
        login_password.setTypeface(font);
        phone_name.setTypeface(font);
        login_name.setTypeface(font);

        privacy = findViewById(R.id.privacy);
        privacy.setTypeface(font);

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTerms();
            }
        });

        // These values come from the last login or the last recreateSession.
        String phone = session.getSesion("phone");
        String name = session.getSesion("name");
        String avatar = session.getSesion("avatar");
        String newsletter = session.getSesion("newsletter");
        String notify = session.getSesion("notify");

        // A box is checked only when its stored value is exactly "1". Any other value leaves the
        // checked state set by the layout.
        if(newsletter.equals("1")){
            acceptnewsletter.setChecked(true);
        }

        if(notify.equals("1")){
            acceptnotify.setChecked(true);
        }

        // With a stored avatar URL, the framed image is shown with a circle crop and the
        // placeholder icon is hidden. An empty string shows the icon instead, and the next block
        // handles that case.
        if(!avatar.equals("")){
            frame_layout.setVisibility(View.VISIBLE);
            avatar_icon.setVisibility(View.GONE);

            Glide.with(context)
                    .load(avatar)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(avatar_image);
        }

        if(avatar.equals("")){
            frame_layout.setVisibility(View.GONE);
            avatar_icon.setVisibility(View.VISIBLE);
        }

        if(!phone.equals("")){
            phone_name.setText(phone);
        }

        if(!name.equals("")){
            login_name.setText(name);
        }

        avatarimg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoPicker();
            }
        });

        register_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVerification();
            }
        });
    }

    /**
     * Checks name, phone and password together, marking each failing field's background. Each
     * failure overwrites error_msg, so only the last failing check is reported. For example, an
     * empty name and an empty phone show only the phone message, while both fields turn red.
     */
    public void startVerification(){
        int error_status = 0;
        String error_msg = "";
        // The checkbox states are sent as the strings "1" and "0", the same form that
        // setMyAccountView reads back from Session.
        String newsletter = "0", notify = "0";
        String name = login_name.getText().toString();
        String phone = phone_name.getText().toString();
        String password = login_password.getText().toString();
        RelativeLayout name_layout = findViewById(R.id.name_layout);
        RelativeLayout pass_layout = findViewById(R.id.pass_layout);
        RelativeLayout phone_layout = findViewById(R.id.phone_layout);

        if(acceptnewsletter.isChecked()){
            newsletter = "1";
        }

        if(acceptnotify.isChecked()){
            notify = "1";
        }

        if(name.length() < 1){
            name_layout.setBackgroundResource(R.drawable.input_text_light_error);
            error_status = 1;
            error_msg = "Nu ai completat numele si prenumele";
        }else{
            name_layout.setBackgroundResource(R.drawable.input_text_light);
        }

        if(phone.length() < 1){
            phone_layout.setBackgroundResource(R.drawable.input_text_light_error);
            error_status = 1;
            error_msg = "Nu ai completat numarul de telefon";
        }else{
            phone_layout.setBackgroundResource(R.drawable.input_text_light);
        }

        // The 6-character minimum applies once a password was typed, so an empty password skips it.
        if(password.length() > 0){
            if(password.length() < 6) {
                pass_layout.setBackgroundResource(R.drawable.input_text_light_error);
                error_status = 1;
                error_msg = "Parola trebuie sa fie de minim 6 caractere";
            }else{
                pass_layout.setBackgroundResource(R.drawable.input_text_light);
            }
        }else{
            pass_layout.setBackgroundResource(R.drawable.input_text_light);
        }

        if(error_status == 1){
            showErrorInfo(error_msg);
        }
        if(error_status == 0) {
            // A picked photo sends the save to the photo endpoint with a file part. Without one,
            // the plain endpoint is used. The two checks exclude each other, so exactly one
            // request is sent.
            if (imageurl != null) {
                saveAccountWithPhoto(name, phone, password, imageurl, newsletter, notify);
            }

            if (imageurl == null) {
                saveAccount(name, phone, password, newsletter, notify);
            }
        }
    }

    /**
     * Opens the picker for camera or gallery, for a single image scaled to 900x900 with light
     * compression. The chosen path comes back through onActivityResult under
     * ImagePicker.IMAGE_PICKER_REQUEST_CODE.
     */
    public void openPhotoPicker(){
        new ImagePicker.Builder(MyAccount.this)
                .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                .compressLevel(ImagePicker.ComperesLevel.SOFT)
                .directory(ImagePicker.Directory.DEFAULT)
                .scale(900, 900)
                .allowMultipleImages(false)
                .enableDebuggingMode(false)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)

    {
        if(requestCode== ImagePicker.IMAGE_PICKER_REQUEST_CODE){
            if (requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE ) {
                if (resultCode == Activity.RESULT_OK){
                    // The picker returns its paths as a serializable list under
                    // "EXTRA_IMAGE_PATH".
                    List<String> mPaths = (List<String>)data.getSerializableExtra("EXTRA_IMAGE_PATH");
                    if(mPaths.size()>0){
                        // Each path overwrites imageurl, so the last one wins. The image only
                        // previews in avatar_image here; it is uploaded when the form is saved.
                        for(int i=0;i<mPaths.size();i++){
                            imageurl = mPaths.get(i);
                            Glide.with(context)
                                    .load(imageurl)
                                    .apply(RequestOptions.circleCropTransform())
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(avatar_image);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a multipart POST to the photo endpoint with the image under "file" and the form values
     * as fields. A reply body of exactly "1" means success and triggers recreateSession. Any other
     * body is shown to the user as the error text, and a transport failure shows the generic
     * network error.
     */
    public void saveAccountWithPhoto(String name, String phone, String password, String imageurl, String newsletter, String notify){

        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        progress.setVisibility(View.VISIBLE);
        String url = createSavePhotoURL();

        VolleySimpleMultiPartRequest dataRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.INVISIBLE);
                        if(response.equals("1")){
                            showSuccessInfo(context.getResources().getString(R.string.succes_alert));
                            recreateSession();
                        }

                        if(!response.equals("1")){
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

        // The field names here ("file", "name", "phone", "pass", "newsletter", "notify") are what
        // the server reads. An empty password is sent as an empty "pass" field.
        dataRequest.addFile("file", imageurl);
        dataRequest.addParam("name", name);
        dataRequest.addParam("phone", phone);
        dataRequest.addParam("pass", password);
        dataRequest.addParam("newsletter", newsletter);
        dataRequest.addParam("notify", notify);

        dataRequest.setTag("POST");
        requestQueue.add(dataRequest);
    }

    /**
     * Same as saveAccountWithPhoto but without a file part, sent to the plain save endpoint.
     * recreateSession runs before the snackbar here, but it is asynchronous, so the order makes no
     * visible difference.
     */
    public void saveAccount(String name, String phone, String password, String newsletter, String notify){

        String url = createSaveURL();
        progress.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        VolleySimpleMultiPartRequest dataRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.INVISIBLE);
                        if(response.equals("1")){
                            recreateSession();
                            showSuccessInfo(context.getResources().getString(R.string.succes_alert));
                        }

                        if(!response.equals("1")){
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

        dataRequest.addParam("newsletter", newsletter);
        dataRequest.addParam("notify", notify);
        dataRequest.addParam("name", name);
        dataRequest.addParam("phone", phone);
        dataRequest.addParam("pass", password);

        dataRequest.setTag("POST");
        requestQueue.add(dataRequest);
    }

    /**
     * Builds the URL as app_url + app_key + "/" + endpoint + "/" + user_id. No separator is added
     * between app_url and app_key, so those resources must already join correctly. The other
     * create...URL methods use the same pattern.
     */
    public String createSaveURL(){
        String user_id = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_saveaccount) + "/" + user_id;
    }

    public String createSavePhotoURL(){
        String user_id = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_saveaccountph) + "/" + user_id;
    }

    public String createUserURL(){
        String user_id = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_user)+"/"+user_id;
    }

    /**
     * After a successful save, fetches the current user record from the server so that parseJSON
     * can overwrite the Session values. Screens that read Session afterwards then see the saved
     * data. The retry and timeout policy comes from GeneralUtils.setVolleyPolicy.
     */
    public void recreateSession(){
        progress.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();
        String url = createUserURL();

        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response) {
                progress.setVisibility(View.INVISIBLE);
                parseJSON(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.INVISIBLE);
                showErrorInfo(context.getString(R.string.network_error));
            }
        });

        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        requestQueue.add(request);
    }

    /**
     * Maps the first LoginModel in the reply onto Session keys; any further entries are ignored.
     * Some keys differ from the model fields: judetId is stored as "judet" and locationId as
     * "localitate". An empty array is reported as a network error, and a null array does nothing.
     */
    private void parseJSON(JSONArray array){
        if(array!=null){
            if(array.length() > 0){
                Gson gson = new Gson();
                Type type = new TypeToken<List<LoginModel>>() {}.getType();
                List<LoginModel> model = gson.fromJson(array.toString(), type);
                if(model.size() > 0){
                    session.setSession("user_id", model.get(0).id);
                    session.setSession("judet", model.get(0).judetId);
                    session.setSession("localitate", model.get(0).locationId);
                    session.setSession("email", model.get(0).email);
                    session.setSession("avatar", model.get(0).avatar);
                    session.setSession("name", model.get(0).name);
                    session.setSession("phone", model.get(0).phone);
                    session.setSession("points", model.get(0).points);
                    session.setSession("qr", model.get(0).qr);
                    session.setSession("qrcode", model.get(0).qrcode);
                    session.setSession("badges", model.get(0).badges);
                    session.setSession("notify", model.get(0).notify);
                    session.setSession("newsletter", model.get(0).newsletter);
                }
            }

            if(array.length() == 0){
                showErrorInfo(context.getString(R.string.network_error));
            }
        }
    }

    /**
     * Returns false for null or empty input before testing the platform email pattern.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Posts the user id to the download endpoint. The whole reply body is taken as the file's URL,
     * stored in file_url, and passed on to downloadFile. The "downloading" snackbar appears as
     * soon as the reply arrives, even if a permission prompt follows.
     */
    public void makeDownloadCV(){
        RequestQueue requestQueue = VolleyController.getInstance(context).getRequestQueue();
        String url = createDownloadURL();
        VolleySimpleMultiPartRequest dataRequest = new VolleySimpleMultiPartRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        file_url = response;
                        downloadFile();
                        showSuccessInfo("Se descarca...");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorInfo(context.getString(R.string.network_error));
             }
        });

        dataRequest.addParam("user", session.getSesion("user_id"));
        requestQueue.add(dataRequest);
    }

    public String createDownloadURL(){
        String user_id = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_cv) + "/" + user_id;
    }

    /**
     * Links the storage permission request in downloadFile to its result in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_PDF = 555;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_ASK_PERMISSIONS_PDF:
                // Only WRITE_EXTERNAL_STORAGE is requested under this code, so the first grant
                // result is the one that counts. When granted, the download resumes with the
                // file_url saved earlier.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    startDownload();
                }else{
                    Toast.makeText(MyAccount.this,"Write storage denied",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * On API 23 and above, write access is a runtime permission. Without it, the request is made
     * and startDownload runs later from onRequestPermissionsResult. Below API 23, the install-time
     * grant is assumed and the download starts at once.
     */
    public void downloadFile(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MyAccount.this,
                        new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        REQUEST_CODE_ASK_PERMISSIONS_PDF);
            } else {
                startDownload();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Creates the target folder under the external storage root if it does not exist. It then
     * queues file_url with DownloadManager into the public folder of the same name, using the last
     * path segment as the file name. The file is made visible to the media scanner, and a
     * notification stays after the download completes.
     */
    public void startDownload(){
        File direct = new File(Environment.getExternalStorageDirectory(), "QuaroVo");
        if (!direct.exists()) {
            direct.mkdirs();
        }

        Toast.makeText(context, "Se descarca...", Toast.LENGTH_LONG).show();
        String file_name = getLastBitFromUrl(file_url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
        request.setDestinationInExternalPublicDir("QuaroVo", file_name);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    /**
     * The greedy .* runs to the last slash, the group captures the following characters up to a
     * "?", and the rest is dropped. For example, "a/b/cv.pdf?x=1" becomes "cv.pdf". A string with
     * no slash does not match, so it is returned unchanged.
     */
    public static String getLastBitFromUrl(final String url){
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true to consume the event, and anything else falls through to
        // super. action_account reopens this same activity through CLEAR_TOP, home closes only
        // this screen, and action_exit uses finishAffinity to close this and the activities below
        // it with the same affinity.
        switch(item.getItemId()){
            case R.id.action_download:
                makeDownloadCV();
                return true;
            case R.id.action_history:
                Intent intent = new Intent(context, PointsHistory.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.action_badge:
                Intent intent2 = new Intent(context, BadgeHistory.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                return true;
            case R.id.action_account:
                Intent intent3 = new Intent(context, MyAccount.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                return true;
            case R.id.action_contact:
                Intent intent4 = new Intent(context, Contact.class);
                intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent4);
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_exit:
                finishAffinity();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a long Snackbar on the basecoordinator view with white text on a green background.
     * showErrorInfo differs only in its red background.
     */
    public void showSuccessInfo(String message){
        CoordinatorLayout coordinator = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar
                .make(coordinator, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView txtv = view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(Color.WHITE);
        view.setBackgroundColor(GeneralUtils.getColor(this.getBaseContext(), R.color.colorGreen));
        snackbar.show();
    }

    public void showErrorInfo(String message){
        CoordinatorLayout coordinator = findViewById(R.id.basecoordinator);
        Snackbar snackbar = Snackbar
                .make(coordinator, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        TextView txtv = view.findViewById(R.id.snackbar_text);
        txtv.setTextColor(Color.WHITE);
        view.setBackgroundColor(GeneralUtils.getColor(this.getBaseContext(), R.color.colorDanger));
        snackbar.show();
    }

    /**
     * Builds the privacy dialog from terms_modal and starts loading the text before the dialog is
     * shown. The dialog opens with its own loader visible, and the close icon dismisses it.
     */
    public void openTerms(){
        final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(MyAccount.this).create();
        View dialogView = MyAccount.this.getLayoutInflater().inflate(R.layout.terms_modal, null);
        alertDialog.setView(dialogView);

        TextView dialog_title = dialogView.findViewById(R.id.dialog_title);
        dialog_title.setText("Politica de prelucrare a datelor");

        final TextView termsView = dialogView.findViewById(R.id.terms);
        termsView.setTypeface(font);
        dialog_title.setTypeface(font);

        ImageView close_icon = dialogView.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        final MKLoader prograss_modal = dialogView.findViewById(R.id.progress_modal);
        populateTerms(termsView, prograss_modal);
        alertDialog.show();
    }

    /**
     * Fetches the privacy text with a GET request. The modal loader is hidden on both success and
     * failure, and a failure also shows the network error snackbar on the activity.
     */
    public void populateTerms(final TextView termsView, final MKLoader prograss_modal){
        RequestQueue requestQueue = VolleyController.getInstance(getApplicationContext()).getRequestQueue();

        prograss_modal.setVisibility(View.VISIBLE);

        String url = createTermsURL();
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response) {
                parseTermsJSON(response, termsView);
                prograss_modal.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                prograss_modal.setVisibility(View.GONE);
                showErrorInfo(context.getString(R.string.network_error));
            }
        });

        request.setTag("GET");
        GeneralUtils.setVolleyPolicy(request);
        requestQueue.add(request);

    }

    /**
     * Unlike the other endpoints, this URL has no user id segment.
     */
    public String createTermsURL(){
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/"+getResources().getString(R.string.app_privacy);
    }

    /**
     * Appends the parsed entries to the terms field and shows the Name of terms.get(0), which is
     * the earliest entry ever added, as HTML. On API 24 and above the flag form of Html.fromHtml
     * is used, because the one-argument form is deprecated there. An empty array leaves the view
     * unchanged.
     */
    private void parseTermsJSON(JSONArray array, TextView termsView){
        if(array.length() > 0){
            Gson gson = new Gson();
            Type type = new TypeToken<List<TermsModel>>() {}.getType();
            List<TermsModel> model = gson.fromJson(array.toString(), type);
            terms.addAll(model);
            if(terms.size() > 0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    termsView.setText(Html.fromHtml(terms.get(0).Name, Html.FROM_HTML_MODE_LEGACY));
                }else{
                    termsView.setText(Html.fromHtml(terms.get(0).Name));
                }
            }
        }
    }

}
