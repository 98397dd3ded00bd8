/*
 * Splash activity that decides where the app starts. After the connectivity check it applies the
 * same stored user_id rule as Start: a logged-in user gets the repeating AlarmReceiver broadcast
 * scheduled and goes straight to Dashboard. Anyone else sees the logo, and after TIME_OUT a
 * Handler opens Start. onDestroy clears that Handler, so leaving the splash early cancels the
 * pending jump.
 */
package quarovo.cri.qrcriapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import quarovo.cri.qrcriapp.utils.NetworkUtil;
import quarovo.cri.qrcriapp.utils.NoInternet;
import quarovo.cri.qrcriapp.utils.Session;

public class StartScreen extends AppCompatActivity {

    public Context context;
    public Typeface font;
    public Session session;
    /**
     * Splash duration in milliseconds before Start is opened: 4000 ms, four seconds.
     */
    private static int TIME_OUT = 4000;
    /**
     * Runs the delayed start of Start; leaving the splash before then cancels it.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Offline, NoInternet takes over and neither Dashboard nor Start opens.
        isOnline();
        // isOnline calls finish() when it hands off to NoInternet, so isFinishing() is the signal
        // that stops the rest of onCreate.
        if (isFinishing()) return;
        session = new Session(this);
        context = getBaseContext();
        if(verifyLogin()){
            // Same request code and flag as in Start, so each launch of a logged-in user
            // reschedules the single repeating alarm, starting from now.
            Intent intentAlarm = new Intent(this, AlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            int interval = context.getResources().getInteger(R.integer.notify_service_time);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
            Intent intent = new Intent(this, Dashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        if(!verifyLogin()) {
            setContentView(R.layout.start_screen);
            setScreenView();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Start opens and the splash finishes, so pressing back from Start does not
                    // return to the splash.
                    Intent intent = new Intent(StartScreen.this, Start.class);
                    startActivity(intent);
                    finish();
                }
            }, TIME_OUT);
        }
    }

    public ImageView logo;
    /**
     * Requires the start_screen layout to be set first; loads the bundled logo with fitCenter and
     * a cross-fade.
     */
    public void setScreenView(){
        logo = findViewById(R.id.logo);
        RequestOptions options = new RequestOptions()
                .fitCenter();

        Glide.with(context)
                .load(R.mipmap.logo)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(logo);
    }

    /**
     * Same rule as Start.verifyLogin: true only for a stored user_id other than "0".
     */
    public boolean verifyLogin(){

        String user_id = session.getSesion("user_id");
        boolean result = false;
        if(user_id != null){
            if(!user_id.equals("0")){
                result = true;
            }
        }
        return result;
    }

    public void isOnline(){
        int conn = NetworkUtil.getStatus(this);
        if(conn == 3){
            Intent intent = new Intent(getApplicationContext(), NoInternet.class);
            intent.putExtra("startfrom",this.getClass().getSimpleName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this Handler, which cancels
        // the delayed jump to Start.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
    }
}
