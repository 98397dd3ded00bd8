/*
 * Reads one QR code with the camera and passes its text to ResultActivity, together with the
 * clicked_id and type_id that arrived in this screen's own intent. onCreate checks the camera
 * permission and either builds the reader view at once or asks for the permission. A grant
 * recreates the activity, so onCreate runs again and now finds the permission. The camera runs
 * between onResume and onPause. A successful read turns decoding off until the next resume.
 */
package quarovo.cri.qrcriapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import quarovo.cri.qrcriapp.utils.PointsOverlayView;

public class Scan extends AppCompatActivity
        implements QRCodeReaderView.OnQRCodeReadListener {

    private TextView resultTextView;
    private QRCodeReaderView qrCodeReaderView;
    private PointsOverlayView pointsOverlayView;
    public FrameLayout main_layout;

    public String clicked_id;
    public String type_id;

    public Context context;

    /**
     * Request code sent with the camera prompt; onRequestPermissionsResult only acts on a result
     * carrying this same code.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //assign view
        setContentView(R.layout.scan);

        //context & activity
        context = getBaseContext();

        // Looked up before the permission check because every permission snackbar anchors to this
        // layout.
        main_layout = findViewById(R.id.main_layout);

        // iau parametrii
        Intent i = this.getIntent();
        if (i == null) finish();
        if (i != null) {
            // ResultActivity receives both values unchanged; its setScanView sends the project
            // request when type_id is "0" and the action request when it is "1".
            clicked_id = i.getStringExtra("clicked_id");
            type_id = i.getStringExtra("type_id");
            if (clicked_id.equals("")) {
                finish();
            }
        }

        //auth camera

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // Only this path creates the reader view; otherwise qrCodeReaderView and
            // pointsOverlayView stay null until a grant and recreate.
            initQRCodeReaderView();
        } else {
            requestCameraPermission();
        }
    }




    @Override
    protected void onResume() {
        super.onResume();

        // This is null while the camera permission is missing. Decoding, stopped by a read, starts
        // again.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.setQRDecodingEnabled(true);
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CAMERA:
                // A denial fails the check, and so does an empty result array, as on a cancelled
                // prompt.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(main_layout, "Ai dat acces la camera.", Snackbar.LENGTH_SHORT).show();
                    // Rebuilding the activity reruns onCreate, which now passes the permission
                    // check and calls initQRCodeReaderView; without it the reader view would stay
                    // null and onResume would skip the camera.
                    recreate();
                } else {
                    Snackbar.make(main_layout, "Aplicatia nu are acces la camera.", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // This callback is registered only in initQRCodeReaderView, which also sets
        // pointsOverlayView, so the overlay exists whenever a read arrives.
        pointsOverlayView.setPoints(points);
        // One read is enough: decoding stops until the screen resumes, or a code that stays in view
        // would open the result screen again on every decoded frame.
        qrCodeReaderView.setQRDecodingEnabled(false);
        //ma duc la alt activitate

        Intent scan = new Intent(context, ResultActivity.class);
        scan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ResultActivity appends reader as the last path segment of its request URL, after
        // clicked_id and the session user.
        scan.putExtra("reader", text);
        scan.putExtra("clicked_id", clicked_id);
        scan.putExtra("type_id", type_id);
        startActivity(scan);

    }


    private void requestCameraPermission() {
        // This is true when the user has already refused once; the request then waits until OK is
        // tapped on a snackbar that stays up. On a first ask, the request goes out at once with a
        // short note.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {


            Snackbar.make(main_layout, "Este nevoie de acces la camera.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(Scan.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
                }
            }).show();

        } else {
            Snackbar.make(main_layout, "Este nevoie de acces la camera", Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }

    private void initQRCodeReaderView() {
        qrCodeReaderView = findViewById(R.id.qrdecoderview);
        pointsOverlayView = findViewById(R.id.points_overlay_view);

        // The reader refocuses every 2000 ms, and the back camera is selected before startCamera
        // opens it.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.startCamera();
    }
}
