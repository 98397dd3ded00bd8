package quarovo.cri.qrcriapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: opens the launcher StartScreen, follows each activity it
 * starts, then prints the screen it lands on and saves it as target/screen.png.
 * Run with: mvn test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        Activity screen = open(StartScreen.class, null);
        Intent next;
        while ((next = nextStart(screen)) != null) screen = follow(next);
        // Lets the screen's requests and image loads come back and its animations end.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            waitUntil(() -> true);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName() + " | title: " + screen.getTitle());
        for (String text : texts(screen)) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // A device draws frame after frame: here the view animations are taken as ended, and the
        // first frame starts the image fade-ins, which the later one shows ended.
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        for (int i = 0; i < 5; i++) waitUntil(() -> true);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The next activity the screen starts within a few seconds of its timers, or null. */
    private static Intent nextStart(Activity screen) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        return null;
    }
}
