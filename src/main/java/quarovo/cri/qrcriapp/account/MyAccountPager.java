/*
 * An empty activity; all its behavior comes from AppCompatActivity.
 */
package quarovo.cri.qrcriapp.account;

import android.support.v7.app.AppCompatActivity;

public class MyAccountPager extends AppCompatActivity {

}
