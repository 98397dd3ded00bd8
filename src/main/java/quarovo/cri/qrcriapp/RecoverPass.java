/*
 * Empty activity; all behaviour comes from AppCompatActivity, with nothing overridden.
 */
package quarovo.cri.qrcriapp;

import android.support.v7.app.AppCompatActivity;

public class RecoverPass extends AppCompatActivity
{
}
