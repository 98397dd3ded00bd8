/*
 * An activity with no members of its own; all behaviour comes from AppCompatActivity.
 */
package quarovo.cri.qrcriapp;

import android.support.v7.app.AppCompatActivity;

public class MyAccountData extends AppCompatActivity {
}
