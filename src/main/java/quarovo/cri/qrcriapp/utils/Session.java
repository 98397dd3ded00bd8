/*
 * Thin wrapper over the app's default shared preferences for storing string values by key.
 */
package quarovo.cri.qrcriapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Session {
    SharedPreferences prefs;
    Context context;
    Activity activity;

    public Session(Activity  activity){
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.context = activity.getBaseContext();

    }

    public String getSesion(String key){
        // Returns "0" when the key has never been set or has been removed.
        return this.prefs.getString(key,"0");

    }

    public void setSession(String key,String value){
        // commit writes synchronously, while removeSession uses apply, which writes in the
        // background.
        this.prefs.edit().putString(key,value).commit();
    }

    public void removeSession(String key){
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.remove(key);
        prefEditor.apply();
    }

}
