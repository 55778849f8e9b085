// The host's part of the app's start, standing in for Android's launcher: it starts the local photo
// site, launches the manifest's MAIN/LAUNCHER activity under Robolectric, runs the main looper until
// the first screen has loaded, prints the texts on that screen and writes a PNG of it.
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import site.PhotoSite;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        PhotoSite.start();
        Activity activity = Host.launch(null);

        // Loaded: the texts on screen have stayed the same for two seconds (a minute at most).
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root, new ArrayList<String>());
        long deadline = System.currentTimeMillis() + 60000, stable = System.currentTimeMillis();
        // Wall-clock bound: each pass idles the main looper and sleeps 50 ms, so texts that change
        // at 59 s still end the wait at the 60 s deadline without two stable seconds.
        while (System.currentTimeMillis() - stable < 2000 && System.currentTimeMillis() < deadline) {
            Host.idle();
            Thread.sleep(50);
            List<String> now = texts(root, new ArrayList<String>());
            if (!now.equals(texts)) {
                texts = now;
                stable = System.currentTimeMillis();
            }
        }
        for (String text : texts) {
            System.out.println(text);
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
