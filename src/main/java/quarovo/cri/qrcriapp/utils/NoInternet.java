package quarovo.cri.qrcriapp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import quarovo.cri.qrcriapp.R;

/**
 * This screen is shown when there is no connection. The button reopens the activity named by the
 * "startfrom" extra: a full class name (screens in sub-packages send it), or a simple name looked
 * up as a class in the app's own package.
 */
public class NoInternet extends AppCompatActivity implements View.OnClickListener {
    public TextView nointernet_icon;
    public TextView nointernet_text;
    public TextView nointernet_button;
    public Context context;
    public Typeface iconfont;
    public Typeface fontl;
    public String activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nointernet);
        context = getBaseContext();
        Intent intent = getIntent();
        activity = intent.getStringExtra("startfrom");

         //Set fonts for the activity
         iconfont = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/icomoon.ttf");
         fontl = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");

        //Find the views and keep them in fields
        nointernet_icon = findViewById(R.id.nointernet_icon);
        nointernet_button =  findViewById(R.id.nointernet_button);
        nointernet_button.setOnClickListener(this);
        nointernet_text =  findViewById(R.id.nointernet_text);

        //Set fonts style
        nointernet_text.setTypeface(fontl);
        nointernet_button.setTypeface(fontl);
        nointernet_icon.setTypeface(iconfont);
    }

    @Override
    public void onClick(View v) {
        String mPackageName = getApplicationContext().getPackageName();
        // For example, a "startfrom" of "MainActivity" gives the package name followed by
        // ".MainActivity"; a name with a dot is already full.
        String mClassName = activity.contains(".") ? activity : mPackageName + "." + activity;
        Class<?> cls = null;
        if( mClassName != null ) {
            try {
                cls = Class.forName(mClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // This screen is finished so that going back does not return to it.
        finish();
        Intent intent = new Intent(getApplicationContext(),cls);
        // If the target is already in the task, the activities above it are closed rather than a
        // new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
