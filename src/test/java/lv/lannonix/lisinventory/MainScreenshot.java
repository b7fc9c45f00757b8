package lv.lannonix.lisinventory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not part of the test suite: the README's start command runs it to start the app in Robolectric
 * as the launcher would and save the main screen as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenshot extends AppTestCase {

    @Test
    public void saveMainScreen() throws Exception {
        View decor = startMain().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png);
    }
}
