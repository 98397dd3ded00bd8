/*
 * Drives the certificate-photo dialog of SinglePoject. The photo FAB opens the dialog, and tapping
 * its photo area starts the picker's ImageActivity. The test answers the picker with a result
 * whose extra names a temp PNG, then presses save. It checks the outcome on screen (the snackbar,
 * the error text, whether the dialog stays open) and in the server's record of the user.
 */
package quarovo.cri.qrcriapp.project;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import net.alhazmy13.mediapicker.Image.ImageActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.SinglePoject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: sending the certificate photo of project 5, picked through the image picker. */
public class PhotoTest extends ProjectScreen {

    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /**
     * The click must come first, since dialog() returns the latest dialog Robolectric has
     * recorded.
     */
    private static AlertDialog photoDialog(SinglePoject screen) {
        screen.fab_photo.performClick();
        waitUntil(() -> true);
        return dialog();
    }

    /** Taps the photo area and answers the picker it starts. */
    private static void pick(SinglePoject screen, AlertDialog dialog, int result, Intent data) {
        dialog.findViewById(R.id.photo_content).performClick();
        // Takes the picker request that the tap started, so receiveResult can answer it as the
        // picker would.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImageActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(screen).receiveResult(picker, result, data);
    }

    /**
     * Builds the picker's reply: the path of a temp file holding PNG, as a one-item list under
     * EXTRA_IMAGE_PATH.
     */
    private static Intent picked() throws IOException {
        File file = File.createTempFile("adeverinta", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return new Intent().putStringArrayListExtra("EXTRA_IMAGE_PATH", new ArrayList<>(Collections.singletonList(file.getPath())));
    }

    @Test
    public void sendsThePickedPhotoAsTheFilePart() throws IOException {
        // The user joins project 5 on the server first, because the photo is accepted only for a
        // joined project that asks for a certificate.
        server("ion@example.com").projects.add("5");
        SinglePoject screen = openProject("1", "5");
        assertTrue(visible(screen, R.id.fab_photo));
        final AlertDialog dialog = photoDialog(screen);
        pick(screen, dialog, Activity.RESULT_OK, picked());
        dialog.findViewById(R.id.savebtn).performClick();
        waitForSnackbar(screen, "Adeverinta a fost trimisa cu succes.");
        assertFalse(dialog.isShowing());
        Map<String, String> photo = server("ion@example.com").photos.get(0);
        assertEquals("5", photo.get("project"));
        // The photo record holds the key of the stored file, so comparing those bytes with PNG
        // shows that the picked file itself was uploaded.
        assertArrayEquals(PNG, stubserver.Server.get().data().files.get(photo.get("file")));
    }

    @Test
    public void noPhotoAfterACancelledPickShowsTheFormsErrorAndTheServersRefusalStaysInTheForm() throws IOException {
        server("ion@example.com").projects.add("5");
        SinglePoject screen = openProject("1", "5");
        final AlertDialog dialog = photoDialog(screen);
        // A cancelled pick returns no data, so saving has no photo and stops with the form's own
        // message.
        pick(screen, dialog, Activity.RESULT_CANCELED, null);
        dialog.findViewById(R.id.savebtn).performClick();
        assertEquals("Nu ai ales poza", text(dialog, R.id.errormsg).getText().toString());
        server("ion@example.com").projects.remove("5"); // left meanwhile elsewhere
        pick(screen, dialog, Activity.RESULT_OK, picked());
        dialog.findViewById(R.id.savebtn).performClick();
        // Without project 5, the server finds no joined project that asks for a certificate and
        // refuses. The dialog stays open and no photo is recorded.
        waitUntil(() -> text(dialog, R.id.errormsg).getText().toString().equals("Nu esti implicat intr-un proiect care cere adeverinta"));
        assertTrue(dialog.isShowing());
        assertTrue(server("ion@example.com").photos.isEmpty());
    }
}
