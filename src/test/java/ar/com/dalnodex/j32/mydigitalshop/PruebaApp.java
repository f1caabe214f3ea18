package ar.com.dalnodex.j32.mydigitalshop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import ar.com.dalnodex.j32.mydigitalshop.ui.login.LoginActivity;
import servidor.Servidor;

/** Test support: the stub server on the test port, the app started as the launcher starts it, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {
    public static final String DUENIO = "duenio@tienda.test";
    public static final String BAJA = "baja@tienda.test";
    protected Servidor servidor;

    /**
     * The first test of the run takes a free port and points the app's settings at it (before DatosAPP reads
     * them); every later test starts a fresh server on that port.
     */
    @Before
    public void arrancarServidor() throws Exception {
        if (System.getProperty("puerto") == null) {
            int libre;
            try (ServerSocket s = new ServerSocket(0)) {
                libre = s.getLocalPort();
            }
            System.setProperty("puerto", String.valueOf(libre));
            System.setProperty("servidor", "http://localhost:" + libre + "/");
            System.setProperty("geocoding", "http://localhost:" + libre + "/geocode/json");
        }
        servidor = Servidor.iniciar(Integer.getInteger("puerto"));
    }

    /** Lets the requests still running end, and their results reach the screen, before the server stops. */
    @After
    public void detenerServidor() {
        esperar(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        servidor.detener();
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) fail("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static Intent lanzador() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
    }

    /** Stores a session token signed by the server, as a finished login leaves it. */
    protected void guardarSesion(String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE)
                .edit().putString("token", servidor.tokenPara(email)).commit();
    }

    /** The app's start with a stored session: LoginActivity hands on to MainActivity, which downloads the shop. */
    protected MainActivity abrirMain(String email, boolean pagado) {
        if (pagado) {
            servidor.comercio(email).activo = "1";
            servidor.comercio(email).abono = "1";
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, alMain(email)).setup().get();
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.contenedor) != null);
        return main;
    }

    /** Starts the app with a stored session and returns the intent with which LoginActivity hands on to MainActivity. */
    protected Intent alMain(String email) {
        guardarSesion(email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, lanzador()).setup().get();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Takes the device off the network as this context's ConnectivityManager reports it. */
    public static void sinRed(Context c) {
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static Fragment actual(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    /** All texts shown under a view, one per line. */
    public static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
