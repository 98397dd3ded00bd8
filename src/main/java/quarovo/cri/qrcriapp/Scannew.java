/*
 * Reads one QR code with the camera and opens ResultActivityNew with the decoded text as its only
 * extra, the "reader" extra. It takes no input from its own intent. The camera permission decides
 * the start: if granted, onCreate builds the reader view at once. Otherwise it asks, and a grant
 * recreates the activity, so onCreate runs again with the permission in place. The camera runs
 * between onResume and onPause. Each read turns decoding off until the next resume.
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

public class Scannew extends AppCompatActivity
        implements QRCodeReaderView.OnQRCodeReadListener {

    private TextView resultTextView;
    private QRCodeReaderView qrCodeReaderView;
    private PointsOverlayView pointsOverlayView;
    public FrameLayout main_layout;

    public String clicked_id;
    public String type_id;

    public Context context;

    /**
     * Request code for the camera prompt; onRequestPermissionsResult reacts only to results
     * carrying this code.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //assign view
        setContentView(R.layout.scan);

        //context & activity
        context = getBaseContext();

        // Fetched before the permission check since the permission snackbars need it as their
        // anchor view.
        main_layout = findViewById(R.id.main_layout);

        //auth camera

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // The only place the reader view is wired up; without the permission both reader
            // fields remain null.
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
                // Both a refusal and an empty result array, as on a cancelled prompt, take the
                // else branch.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(main_layout, "Ai dat acces la camera.", Snackbar.LENGTH_SHORT).show();
                    // The recreated activity reruns onCreate, now with the permission, so
                    // initQRCodeReaderView runs and onResume can start the camera.
                    recreate();
                } else {
                    Snackbar.make(main_layout, "Aplicatia nu are acces la camera.", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The overlay is set together with this listener in initQRCodeReaderView, so it is
        // non-null when a read arrives.
        pointsOverlayView.setPoints(points);
        // One read is enough: decoding stops until the screen resumes, or a code that stays in view
        // would open the result screen again on every decoded frame.
        qrCodeReaderView.setQRDecodingEnabled(false);
        //ma duc la alt activitate

        Intent scan = new Intent(context, ResultActivityNew.class);
        scan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike Scan, no clicked_id or type_id is forwarded; the decoded text is all the next
        // screen receives.
        scan.putExtra("reader", text);
        startActivity(scan);

    }


    private void requestCameraPermission() {
        // True after an earlier refusal; the request then waits for OK on a snackbar that stays
        // shown. Otherwise it is sent right away with a short notice.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {


            Snackbar.make(main_layout, "Este nevoie de acces la camera.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(Scannew.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_REQUEST_CAMERA);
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

        // Autofocus repeats every 2000 ms, and the rear camera is chosen before startCamera opens
        // it.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.startCamera();
    }
}
