/*
 * Base activity for the app's screens: a subclass calls setView with its layout, which sets the
 * toolbar and fills a navigation drawer from three parallel string arrays plus a header row. A tap
 * on a drawer row opens the activity whose simple name is that row's alias, and onResume rebuilds
 * the whole drawer from the session each time. The action bar menu opens fixed screens or starts
 * the CV download. That download runs in steps: a Volley request returns the file URL, a storage
 * permission check follows, and DownloadManager does the transfer. Coloured Snackbar helpers
 * report results.
 */
package quarovo.cri.qrcriapp.base;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quarovo.cri.qrcriapp.Contact;
import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.Scannew;
import quarovo.cri.qrcriapp.account.BadgeHistory;
import quarovo.cri.qrcriapp.account.MyAccount;
import quarovo.cri.qrcriapp.account.PointsHistory;
import quarovo.cri.qrcriapp.drawer.MenuDrawerAdapter;
import quarovo.cri.qrcriapp.drawer.MenuDrawerModel;
import quarovo.cri.qrcriapp.utils.GeneralUtils;
import quarovo.cri.qrcriapp.utils.Session;
import quarovo.cri.qrcriapp.utils.VolleyController;
import quarovo.cri.qrcriapp.utils.VolleySimpleMultiPartRequest;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set from getBaseContext in setView, so it is null until setView has run.
     */
    public Context context;
    public DrawerLayout drawer;
    public Session session;
    public TextView toolbar_title;
    public Toolbar toolbar;
    public Typeface font_bold;
    public Typeface font;
    public Typeface iconfont;
    public String[] menuitems;
    public String[] menuicons;
    public String[] menualias;
    /**
     * Shared by populateMenu, the adapter and the click listener; index 0 is an empty placeholder
     * for the drawer header.
     */
    public List<MenuDrawerModel> menu_items = new ArrayList<>();
    public MenuDrawerAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ActionBarDrawerToggle toggle;
    public RecyclerView recylcerMenu;
    private RecyclerView.OnItemTouchListener menuTouch;
    /**
     * Drawer position to highlight, read from the "activemenu" intent extra.
     */
    public int activemenu = 0;
    public String user_avatar;
    public String user_name;
    public String user_type;
    public String points;
    public String badges;
    /**
     * Filled by the server response in makeDownloadCV and read later by startDownload, possibly
     * after the permission dialog returns.
     */
    public String file_url = "";
    private final int REQUEST_CODE_ASK_PERMISSIONS_PDF = 445;

    /**
     * context and session must exist before setToolbar loads fonts and initBaseItems reads the
     * session, and setContentView must come before any findViewById.
     */
    public void setView(int id){
        context = getBaseContext();
        session = new Session(this);
        font_bold = Typeface.createFromAsset(context.getAssets(), "fonts/rb.ttf");

        setContentView(id);
        setToolbar();
        initBaseItems();
    }

    public void setToolbar(){
        iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setTypeface( font );
        setSupportActionBar( toolbar );
        // The built-in title is blanked so only the custom toolbar_title view shows text.
        getSupportActionBar().setTitle(null);
        toolbar. setTitle("");
    }

    /**
     * Called from setView and again on every onResume, so the header picks up fresh name, avatar,
     * points and badges from the session.
     */
    public void initBaseItems(){
        user_name = session.getSesion("name");
        user_avatar = session.getSesion("avatar");
        points = session.getSesion("points");
        badges = session.getSesion("badges");
        // Without clearing, every resume would append another full copy of the menu.
        menu_items.clear();
        recylcerMenu = findViewById(R.id.menudrawer);
        // populateMenu replaces this adapter with one built after activemenu is read from the
        // intent.
        adapter = new MenuDrawerAdapter(menu_items, getApplication(), R.layout.row_drawer, R.layout.drawer_header, activemenu, user_avatar, user_name, user_type, points, badges);
        layoutManager = new LinearLayoutManager(this);
        recylcerMenu.setLayoutManager(layoutManager);
        recylcerMenu.setAdapter(adapter);
        populateMenu();
        setDrawer();
    }

    public void setDrawer() {
        drawer = findViewById(R.id.drawer_layout);
        // onResume runs this again, so the previous toggle is unregistered before the new one.
        if (toggle != null) drawer.removeDrawerListener(toggle);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();
    }

    /**
     * The three arrays are read by the same index, so menuicons and menualias need at least as
     * many entries as menuitems or the loop throws. With 5 items the list holds 6 entries, and
     * real items sit at positions 1 to 5.
     */
    public void populateMenu(){
        menuitems = getResources().getStringArray(R.array.menuitems);
        menuicons = getResources().getStringArray(R.array.menuicons);
        menualias = getResources().getStringArray(R.array.menualias);
        menu_items.add(new MenuDrawerModel("", "", ""));

        for (int i = 0; i < menuitems.length; i++) {
            menu_items.add(new MenuDrawerModel(menuitems[i], menuicons[i], menualias[i]));
        }

        setDrawerRecyclerAdapter();
    }

    /**
     * A missing extra gives 0, which is the header row, so it is moved to 1 and the first real
     * item is highlighted.
     */
    private void setDrawerRecyclerAdapter() {
        activemenu = getIntent().getIntExtra("activemenu", 0);
        if ( activemenu == 0){
            activemenu = 1;
        }

        adapter = new MenuDrawerAdapter(menu_items, getApplication(), R.layout.row_drawer, R.layout.drawer_header, activemenu, user_avatar, user_name, user_type, points, badges);
        recylcerMenu.setAdapter(adapter);

        // This runs again on every onResume: the listener added before is taken off first, or one
        // tap would open its screen once per listener.
        if (menuTouch != null) recylcerMenu.removeOnItemTouchListener(menuTouch);
        recylcerMenu.addOnItemTouchListener( menuTouch = new MenuDrawerAdapter.RecyclerTouchListener(context, recylcerMenu, new MenuDrawerAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                recylcerMenu.scrollToPosition(position);
                // Position 0 is the header row and opens the account screen.
                if (position == 0 ){
                    Intent k = new Intent(context, MyAccount.class);
                    // CLEAR_TOP finishes any activities above an existing instance of the target
                    // in this task, so repeated menu use doesn't stack copies.
                    k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(k);
                }
                if ( position > 0 ) {
                    // The menu alias is the simple name of the activity class to open
                    String child_name = getApplicationContext().getPackageName() + "." + menu_items.get(position).alias;
                    Class<?> child_class = null;

                    if (child_name != null) {
                        try {
                            child_class = Class.forName(child_name);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();


                        }
                    }

                    Intent intent = new Intent(getApplicationContext(), child_class);
                    // The tapped position travels as "activemenu" so the opened screen highlights
                    // the same row when it builds its own drawer.
                    intent.putExtra("activemenu", position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Back first closes an open drawer and only leaves the screen when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        drawer = findViewById(R.id.drawer_layout);
        // Unlocks the drawer on every resume, so it can be swiped open here even if another state
        // had locked it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        initBaseItems();
    }

    public void recreateActivity(){
        super.recreate();
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start, menu);
        return true;
    }

    /**
     * Sends the user id as a multipart parameter to createDownloadURL. The response body is taken
     * as the file's URL and handed to downloadFile, while an error only shows the network error
     * Snackbar.
     */
    public void makeDownloadCV(){
        RequestQueue queue = VolleyController.getInstance(context).getRequestQueue();
        String url = createDownloadURL();

        VolleySimpleMultiPartRequest volleyData = new VolleySimpleMultiPartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                file_url = response;
                downloadFile();
                // Shown as soon as downloadFile returns, which can be before the permission dialog
                // is answered.
                showSuccessInfo("Se descarca...");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorInfo(context.getString(R.string.network_error));
            }
        });

        volleyData.addParam("user", session.getSesion("user_id"));
        queue.add(volleyData);
    }

    /**
     * The resource strings are joined with no separator between app_url and app_key. With app_url
     * "A", app_key "K", app_cv "C" and user id 7, the result is "AK/C/7".
     */
    public String createDownloadURL(){
        String user_id = session.getSesion("user_id");
        return getResources().getString(R.string.app_url) + getResources().getString(R.string.app_key) + "/" + getResources().getString(R.string.app_cv) + "/" + user_id;
    }

    /**
     * Only code 445 is handled here. An empty grantResults, as when the dialog is dismissed,
     * counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_PDF:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    Toast.makeText(this, "Write storage denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * On API 23 and above, write storage must be granted at run time. If it isn't, the request is
     * made and the method returns, and the download then starts from onRequestPermissionsResult.
     * Older versions grant it at install, so the download starts at once.
     */
    public void downloadFile(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED ) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS_PDF);
                return;
            }

            startDownload();
        } else {
            startDownload();
        }
    }

    /**
     * Reads file_url, so makeDownloadCV's response must already have set it.
     */
    public void startDownload(){
        File cv_file = new File(Environment.getExternalStorageDirectory(), "QuaroVo");
        if (!cv_file.exists()){
            cv_file.mkdirs();
        }
        Toast.makeText(context, "Se descarca...", Toast.LENGTH_LONG).show();

        String url = file_url;
        String filename = getLastBitFromUrl(url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Saves into the QuaroVo folder in external storage, under the last path segment of
        // the URL.
        request.setDestinationInExternalPublicDir("QuaroVo", filename);
        request.allowScanningByMediaScanner();
        // The system notification stays up both while running and after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    public static String getLastBitFromUrl(final String url){
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    /**
     * Each handled item returns true so the framework does no further handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent k;
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_account:
                k = new Intent(context, MyAccount.class);
                k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(k);
                return true;
            case R.id.action_badge:
                k = new Intent(context, BadgeHistory.class);
                k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(k);
                return true;
            case R.id.action_scan:
                k = new Intent(context, Scannew.class);
                k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(k);
                return true;
            case R.id.action_history:
                k = new Intent(context, PointsHistory.class);
                k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(k);
                return true;
            case R.id.action_download:
                makeDownloadCV();
                return true;
            case R.id.action_contact:
                k = new Intent(context, Contact.class);
                k.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(k);
                return true;
            case R.id.action_exit:
                // Finishes this activity and the ones below it in the task that share its
                // affinity.
                finishAffinity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The view only supplies the window token used to dismiss the keyboard.
     */
    public void hideSoftKeyboard(View view) {
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * All three Snackbar helpers need a view with id basecoordinator in the current layout and
     * differ only in background colour.
     */
    public void showSuccessInfo(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), message ,Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor( GeneralUtils.getColor(getBaseContext(), R.color.colorGreen) );
        snackbar.show();
    }

    public void showWarningInfo(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor( GeneralUtils.getColor(getBaseContext(), R.color.colorOrange) );
        snackbar.show();
    }

    public void showErrorInfo(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.basecoordinator), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor( GeneralUtils.getColor(getBaseContext(), R.color.colorDanger) );
        snackbar.show();
    }
}
