/*
 * Launches LoginActivity through Robolectric with native graphics on a fixed 360x640dp xhdpi
 * screen, so the window is laid out at a real size and can be drawn. The single test first dumps
 * the window's texts and writes the PNG. Only then does it assert the initial login form, so the
 * capture is saved even when a later assertion fails.
 */
package ar.com.dalnodex.j32.mydigitalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ar.com.dalnodex.j32.mydigitalshop.ui.login.LoginActivity;

/**
 * The start example: the stub server, then LoginActivity as the launcher intent starts it. Prints the texts on
 * screen and saves a PNG of the window (target/inicio.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Inicio extends PruebaApp {

    @Test
    public void laAppArrancaEnElLogin() throws Exception {
        // setup() runs create, start and resume, and visible() attaches the window. The decor view
        // is then measured and laid out, so its width and height below are not zero.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, lanzador()).setup().visible().get();
        esperar(() -> true);
        View ventana = login.getWindow().getDecorView();
        System.out.println(textos(ventana));

        // createBitmap throws on a zero width or height, so this step depends on visible() above.
        Bitmap imagen = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
        ventana.draw(new Canvas(imagen));
        // The relative path resolves against the test's working directory, and FileOutputStream
        // fails if the target directory does not exist.
        File png = new File("target/inicio.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Captura: " + png.getAbsolutePath());

        assertTrue(login.findViewById(R.id.username) instanceof EditText);
        Button ingresar = login.findViewById(R.id.login);
        assertEquals(View.VISIBLE, ingresar.getVisibility());
        // The login button is shown but starts disabled before anything is typed.
        assertFalse(ingresar.isEnabled());
    }
}
