/*
 * Runs a shop's main screen: it reads the user id from a stored JWT, downloads the shop's data
 * once in JsonTask, and swaps fragments in the R.id.contenedor container from a bar of buttons.
 * Most state lives in fields shared by the click listeners and the background tasks; activo and
 * the banner, category, product, order and notification lists stay null or empty until
 * JsonTask.onPostExecute fills them, so several buttons do nothing or show defaults before then.
 * The cart and bell icons are redrawn from those lists, and FragmentMisPedidos pushes order
 * changes back through onMovimientoEnPedidos. A Firebase instance token is saved and posted to the
 * server, and a floating button shows a QR code of the shop link that can be saved as a JPEG and
 * opened through a FileProvider once storage or camera permission is granted.
 */
package ar.com.dalnodex.j32.mydigitalshop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ar.com.dalnodex.j32.mydigitalshop.Clases.Banners;
import ar.com.dalnodex.j32.mydigitalshop.Clases.BodyJWT;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Categorias;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosComercio;
import ar.com.dalnodex.j32.mydigitalshop.Clases.JWTUtils;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Notificaciones;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Pedidos;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Productos;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentDatosNegocio;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentHome;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentMisPedidos;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentNotificaciones;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentSubscripcion;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentUsuarioDesactivado;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonDatosComercioParser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements the orders callback so FragmentMisPedidos can hand its updated order list back to
 * this activity.
 */
public class MainActivity extends AppCompatActivity implements FragmentMisPedidos.MoviminetoEnPedidos {

    private FragmentManager mFragmentManager;
    Fragment fragmentHome;
    ImageButton btnSubscripciones,btnNegocio, btnPedidos, btnNotificaciones;
    /**
     * Connection of the running JsonTask, kept in a field so the finally block in doInBackground
     * can disconnect it.
     */
    HttpURLConnection con;
    String email;
    String nombreyapellido;
    String nombreNegocio;
    /**
     * Account state from the downloaded data; null until JsonTask.onPostExecute runs, and only "1"
     * counts as active in the listeners and in onPostExecute.
     */
    String activo;
    /**
     * Session JWT read from preferences in onCreate and sent by JsonTask as the TokenJWT header;
     * empty when none is stored.
     */
    String token;
    BodyJWT bodyJWT;
    /**
     * User id from the JWT body; it goes into the data URL, the fragment arguments, the QR link
     * and the token POST, and stays null if no token is stored or decoding fails.
     */
    String id_usuario;
    Context mContext;
    ArrayList<Banners> mListaBanners = new ArrayList<Banners>();
    ArrayList<Categorias> mListaCategorias = new ArrayList<Categorias>();
    ArrayList<Productos> mListaProductos = new ArrayList<Productos>();
    /**
     * Orders of the shop, replaced as a whole by JsonTask and by onMovimientoEnPedidos; its size
     * drives the cart icon.
     */
    ArrayList<Pedidos> mListaPedido = new ArrayList<Pedidos>();
    ProgressDialog progressDialog;
    /**
     * Notifications from the download; element 0 is the one compared with the stored "ultimaNotif"
     * and shown in the pop-up.
     */
    ArrayList<Notificaciones> mListaNotificaciones = new ArrayList<Notificaciones>();
    ArrayList<Notificaciones> mNotificaciones = new ArrayList<Notificaciones>();
    Typeface Oswald;
    /**
     * Firebase instance token, set in the completion listener before EnviarNuevoToken runs,
     * because that task reads this field rather than taking an argument.
     */
    String tokenGlob;

    private AdView mAdView;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS = 100;
    /**
     * Sub-folder of the app's external documents directory that holds the saved QR image.
     */
    private static final String MEDIA_DIRECTORY ="QR";
    /**
     * Shared by MostrarImagen and MostarQR; each call replaces both references, so a dismiss
     * listener acts on whichever dialog was built most recently.
     */
    Dialog dialog;
    View dialogView;
    /**
     * Full path of the QR JPEG; both hold the same path, and convertBitmapToFile writes to
     * mpathFoto1.
     */
    String mPathGen,mpathFoto1;
    Boolean permisosActivados = false;
    /**
     * QR bitmap made in MostarQR and read back from its ImageView on save; it is a field because
     * the save may continue later, in onRequestPermissionsResult.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, and both the platform
        // call and the AppCompat call are made.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Font loaded once from assets and passed to both dialogs.
        Oswald = Typeface.createFromAsset(getAssets(), "core_sans_ds55.OTF");

        mContext = this;

        fragmentHome = new FragmentHome();
        mFragmentManager = getSupportFragmentManager();
        // Encontramos el contenedor de los fragmentos
        getSupportFragmentManager().findFragmentById(R.id.contenedor);

        final CircleImageView btnHome = (CircleImageView) findViewById(R.id.btnHome);
        btnSubscripciones =(ImageButton) findViewById(R.id.btnSubscripciones);
        btnNegocio=(ImageButton) findViewById(R.id.btnNegocio);
        btnNotificaciones=(ImageButton) findViewById(R.id.btnNotificaciones);
        btnPedidos=(ImageButton) findViewById(R.id.btnPedidos);

        // The JWT and the Firebase token both live in the private "MyDigitalShop" preferences
        // file.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);
        token = prefs.getString("token", "");
        // Only a stored token is decoded; if JWTUtils throws, the exception is printed and bodyJWT
        // and id_usuario stay null.
        if(!token.equals("")){
            try {
                JWTUtils jwtUtils = new JWTUtils(prefs.getString("token", ""));
                jwtUtils.decoded();
                bodyJWT = jwtUtils.getBodyJWT();
                id_usuario = bodyJWT.getId_usuario();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        //-----------------ADMOBS Publicidad------------------------

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdViewBanner = new AdView(this);
        mAdViewBanner.setAdSize(AdSize.BANNER);
        mAdViewBanner.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The layout's ad view; JsonTask.onPostExecute loads a request into it when abono is "0"
        // and hides it otherwise.
        mAdView =(AdView) findViewById(R.id.adView);

        //------------FIREBASE TOKEN------------------------------------

        FirebaseApp.initializeApp(this);
        // Asks Firebase for the instance token asynchronously; the listener runs on completion,
        // after onCreate has already started the data download.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the token is only logged; nothing is saved or sent.
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String newToken = task.getResult().getToken();
                        // The field must be set first, because EnviarNuevoToken reads tokenGlob
                        // and id_usuario from the activity when its background step runs.
                        tokenGlob = newToken;
                        SharedPreferences prefs = getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("tokenGlobal", tokenGlob);
                        // commit writes synchronously, so the token is on disk before the upload
                        // starts.
                        editor.commit();
                        new EnviarNuevoToken().execute();

                    }
                });

        // Home: for an active account it resets the bar icons, redraws the cart and bell from the
        // cached lists and pops the back stack down to the home fragment; for any other account
        // state it shows the deactivated-user screen.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activo is assigned only in JsonTask.onPostExecute, and "1" is the only value
                // treated as an active account. Until the download has finished the tap does
                // nothing.
                if(activo == null) return;
                if(activo.equals("1")) {
                    // All four icons go back to their unpressed look first, and the badge calls
                    // below may then replace the cart and bell images.
                    btnNegocio.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mi_shop, null));
                    btnSubscripciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_subscripcion, null));
                    btnNotificaciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_notificaciones, null));
                    btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_0, null));

                    if (mListaPedido != null && mListaPedido.size() != 0) {
                        ActualizarImagenCarrito(mListaPedido.size());

                    } else {
                        ActualizarImagenCarrito(0);
                    }
                    if (mListaNotificaciones != null && mListaNotificaciones.size() != 0) {
                        // The value passed is the _id of the first notification parsed as an int.
                        // ActualizarImagenNotificaciones compares it with the stored "ultimaNotif".
                        ActualizarImagenNotificaciones(Integer.parseInt(mListaNotificaciones.get(0).get_id()));

                    } else {
                        // A null or empty notification list resets the bell to its plain icon.
                        ActualizarImagenNotificaciones(0);
                    }

                    // FragmentHome is committed without addToBackStack, so every back-stack entry
                    // is a screen opened from the bar on top of it, and popping them all brings
                    // home back.
                    Integer cantidadEntradas = getSupportFragmentManager().getBackStackEntryCount();

                    // The loop queues one pop more than there are entries, for example i runs 0,
                    // 1, 2 for two entries; a pop on an empty back stack does nothing.
                    for (int i = 0; i <= cantidadEntradas; i++) {
                        //Borrar el stack de la activity, cuando se utiliza replace
                        getSupportFragmentManager().popBackStack();
                    }
                }
                else{
                    // Inactive accounts get FragmentUsuarioDesactivado with the user id, and it is
                    // not put on the back stack.
                    Bundle datosAEnviar = new Bundle();// Bundle es para enviar datos entre fragmentos
                    datosAEnviar.putString("id_cliente",id_usuario);
                    Fragment fragmento = getSupportFragmentManager().findFragmentById(R.id.contenedor);
                    FragmentUsuarioDesactivado FragUsuarioDesactivado = new FragmentUsuarioDesactivado();
                    FragUsuarioDesactivado.setArguments(datosAEnviar);
                    // A null container fragment means nothing is shown yet, so the new fragment is
                    // always placed then.
                    if(fragmento==null){
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        //----------------------------- ANIMADOR VECTORIAL ----------------------
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                        ft.replace(R.id.contenedor, FragUsuarioDesactivado).commit();
                    }else if(!fragmento.getClass().getName().equalsIgnoreCase(FragUsuarioDesactivado.getClass().getName())) {
                        // Reached only when a fragment of another class is showing; comparing
                        // class names keeps repeated taps from stacking a duplicate of the current
                        // screen.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                        ft.replace(R.id.contenedor, FragUsuarioDesactivado).commit();
                        }
                    }
                }
        });
        // Business data screen, for active accounts only; it receives id_cliente and goes on the
        // back stack under its own name, so Home can pop it.
        btnNegocio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activo == null) return;
                if(activo.equals("1")) {
                    // The pressed icon marks the Negocio tab; the other three are reset.
                    btnNegocio.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mi_shop_press, null));
                    btnSubscripciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_subscripcion, null));
                    btnNotificaciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_notificaciones, null));
                    btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_0, null));

                    Bundle datosAEnviar = new Bundle();// Bundle es para enviar datos entre fragmentos
                    datosAEnviar.putString("id_cliente", id_usuario);
                    Fragment fragmento = getSupportFragmentManager().findFragmentById(R.id.contenedor);
                    FragmentDatosNegocio FragDatosNegocio = new FragmentDatosNegocio();
                    FragDatosNegocio.setArguments(datosAEnviar);
                    if (fragmento == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        //----------------------------- ANIMADOR VECTORIAL ----------------------
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);

                        ft.replace(R.id.contenedor, FragDatosNegocio);
                        ft.addToBackStack("FragmentDatosNegocio").commit();
                    } else if (!fragmento.getClass().getName().equalsIgnoreCase(FragDatosNegocio.getClass().getName())) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                        ft.replace(R.id.contenedor, FragDatosNegocio);
                        ft.addToBackStack("FragmentDatosNegocio").commit();
                    }
                }
                else{
                    // A tap before the download returns earlier, so this toast only follows a
                    // downloaded activo other than "1".
                    Toast.makeText(MainActivity.this,"Su usuario ha sido desactivado. Por favor ponganse en contacto con el administrador",Toast.LENGTH_LONG).show();
                    }
            }
        });
        // Notifications screen; unlike Home, Negocio and Pedidos it does not check activo, so it
        // opens even before the download, with whatever list is held at that moment.
        btnNotificaciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNegocio.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_mi_shop,null));
                btnSubscripciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_subscripcion,null));
                btnNotificaciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_notificaciones_press,null));
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_carrito_0,null));

                Bundle datosAEnviar = new Bundle();// Bundle es para enviar datos entre fragmentos
                // The list goes in as a Serializable; before JsonTask finishes it is the empty
                // list created with the field.
                datosAEnviar.putSerializable("Notificaciones",mListaNotificaciones);
                Fragment fragmento = getSupportFragmentManager().findFragmentById(R.id.contenedor);
                FragmentNotificaciones FragNotificaciones = new FragmentNotificaciones();
                FragNotificaciones.setArguments(datosAEnviar);
                if(fragmento==null){
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    //----------------------------- ANIMADOR VECTORIAL ----------------------
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);

                    ft.replace(R.id.contenedor, FragNotificaciones);
                    ft.addToBackStack("FragmentNotificaciones").commit();
                }else if(!fragmento.getClass().getName().equalsIgnoreCase(FragNotificaciones.getClass().getName())) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                    ft.replace(R.id.contenedor, FragNotificaciones);
                    ft.addToBackStack("FragmentNotificaciones").commit();
                }
            }
        });
        // Subscription screen; it opens whatever the account state and receives only the user id.
        btnSubscripciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNegocio.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_mi_shop,null));
                btnSubscripciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_subscripcion_press,null));
                btnNotificaciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_notificaciones,null));
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_carrito_0,null));

                Bundle datosAEnviar = new Bundle();// Bundle es para enviar datos entre fragmentos
                datosAEnviar.putString("id_cliente", id_usuario);
                Fragment fragmento = getSupportFragmentManager().findFragmentById(R.id.contenedor);
                FragmentSubscripcion FragSubscripcion = new FragmentSubscripcion();
                FragSubscripcion.setArguments(datosAEnviar);
                if (fragmento == null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    //----------------------------- ANIMADOR VECTORIAL ----------------------
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);

                    ft.replace(R.id.contenedor, FragSubscripcion);
                    ft.addToBackStack("FragmentSubscripcion").commit();
                } else if (!fragmento.getClass().getName().equalsIgnoreCase(FragSubscripcion.getClass().getName())) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                    ft.replace(R.id.contenedor, FragSubscripcion);
                    ft.addToBackStack("FragmentSubscripcion").commit();
                }
            }

        });
        // Orders screen for active accounts; its Bundle carries no arguments, and the fragment
        // reports order changes through the listener set in onAttachFragment.
        btnPedidos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activo == null) return;
                if(activo.equals("1")) {
                    btnNegocio.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_mi_shop, null));
                    btnSubscripciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_subscripcion, null));
                    btnNotificaciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_notificaciones, null));
                    btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_0_press, null));

                    Bundle datosAEnviar = new Bundle();// Bundle es para enviar datos entre fragmentos
                    Fragment fragmento = getSupportFragmentManager().findFragmentById(R.id.contenedor);
                    FragmentMisPedidos FragMisPedidos = new FragmentMisPedidos();
                    FragMisPedidos.setArguments(datosAEnviar);
                    if (fragmento == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        //----------------------------- ANIMADOR VECTORIAL ----------------------
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);

                        ft.replace(R.id.contenedor, FragMisPedidos);
                        ft.addToBackStack("FragmentMisPedidos").commit();
                    } else if (!fragmento.getClass().getName().equalsIgnoreCase(FragMisPedidos.getClass().getName())) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                        ft.replace(R.id.contenedor, FragMisPedidos);
                        ft.addToBackStack("FragmentMisPedidos").commit();
                    }
                }
                else{
                    Toast.makeText(MainActivity.this,"Su usuario ha sido desactivado. Por favor ponganse en contacto con el administrador",Toast.LENGTH_LONG).show();
                }
            }
        });
        // The share button opens the QR dialog, passing the font loaded above.
        FloatingActionButton fabCompartir = (FloatingActionButton) findViewById(R.id.floating_compartir);
        fabCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               MostarQR(Oswald);
            }
        });
        // The channel is created before the download; DescargarDatos then shows the progress
        // dialog and starts JsonTask.
        createNotificationChannel();
        DescargarDatos();

    }

    /**
     * Chooses the bell icon by comparing the newest notification id with the id stored under
     * "ultimaNotif" (default "0"). For example 12 against a stored 10 gives dif 2, so the alert
     * icon is shown and the first notification opens in a dialog; a stored 12 or higher gives dif
     * 0 or less and the plain icon. Zero means there are no notifications.
     */
    public void ActualizarImagenNotificaciones(Integer idUltimaNotificacion) {
        if(idUltimaNotificacion!=0){
            try {
                SharedPreferences prefs = getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);
                // A stored value that is not a number makes parseInt throw; the catch only logs
                // it, and the icon is left as it was.
                Integer dif = idUltimaNotificacion - Integer.parseInt(prefs.getString("ultimaNotif", "0"));
                if (dif <= 0) {
                    btnNotificaciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_notificaciones, null));

                } else {
                    btnNotificaciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_notificaciones_alert, null));
                    Log.e("Exeption", mListaNotificaciones.get(0).getTitulo());
                    // The dialog is built from element 0, the same entry whose id was just
                    // compared, so callers pass an id only when mListaNotificaciones is non-empty.
                    MostrarImagen(mListaNotificaciones.get(0),Oswald);
                }
            }
            catch (Exception e) {
                Log.e("Exeption", e.getMessage());
                }
        }
        else{
            btnNotificaciones.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_notificaciones, null));
        }

    }

    /**
     * Called by FragmentMisPedidos when its orders change; the list replaces the cached one, so
     * the next Home tap draws the cart badge from it.
     */
    @Override
    public void onMovimientoEnPedidos(ArrayList<Pedidos> mListaPedido) {
        this.mListaPedido = mListaPedido;
    }

    /**
     * Registers this activity as the order-change listener on every FragmentMisPedidos that
     * attaches, including each one the Pedidos button creates.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if(fragment instanceof FragmentMisPedidos)
            ((FragmentMisPedidos)fragment).setOnMoviminetoEnPedidos(this);
    }

    /**
     * Shows a progress dialog and, when a network is connected, starts JsonTask on the data URL
     * for id_usuario; JsonTask.onPostExecute dismisses the dialog on both of its paths.
     */
    public void DescargarDatos() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // The custom layout is set after show, and the transparent window background leaves only
        // that layout visible.
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so a user can close it while the download runs; the no-network path
        // closes it itself.
        progressDialog.setCancelable(true);
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, so both null and
            // disconnected lead to the error toast and the dialog is closed.
            if (networkInfo != null && networkInfo.isConnected()) {
                // The URL is the base DATOS_COMERCIO with id_usuario appended.
                new MainActivity.JsonTask().execute(new URL(DatosAPP.DATOS_COMERCIO + id_usuario));
                Log.d("Datos",DatosAPP.DATOS_COMERCIO + id_usuario);
            }
            else {
                Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            }
    }
    /**
     * Downloads the shop data off the main thread and applies it on the main thread;
     * doInBackground returns null on any non-200 reply or exception, which onPostExecute treats
     * like an empty result.
     */
    public class JsonTask extends AsyncTask<URL, Void, List<DatosComercio>> {
            @Override
        protected List<DatosComercio> doInBackground(URL... params) {
            List<DatosComercio> datos = null;
            try {
                    // The connection goes into the shared con field so the finally block can close
                    // it.
                    con = (HttpURLConnection) params[0].openConnection();
                    // 15 s to connect and 10 s between reads; a timeout throws, ends in the catch,
                    // and leaves datos null.
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(10000);
                    // Two headers: the app-wide Authorization value and the user's JWT.
                    con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                    con.setRequestProperty("TokenJWT", token);
                    int respuestaServer = con.getResponseCode();
                        Log.e("Coordinacion", "Cod conec: " + respuestaServer);
                        if (respuestaServer == HttpURLConnection.HTTP_OK){
                        Log.e("Coordinacion", "Cod conec: " + respuestaServer);
                        InputStream flujo = new BufferedInputStream(con.getInputStream());
                        GsonDatosComercioParser gsonDatosComercioParser = new GsonDatosComercioParser();
                        // The parser reads the whole JSON stream into a list; onPostExecute uses
                        // only its first element.
                        datos = gsonDatosComercioParser.leerFlujoJson(flujo);
                            }
                    else if(respuestaServer == HttpURLConnection.HTTP_UNAUTHORIZED){
                            // A 401 is only logged here; preferences are not touched in this
                            // method, and null is returned.
                            Log.e("DatosComercio","El Token no es correcto, elimino los datos del sharedpreferences y deslogueo al usuario");
                    }
                        else {
                            Log.e("DatosComercio","Cod conec: " + respuestaServer);
                        }
                    }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Coordinacion", e.toString());
                    }
                finally {
                    // Runs after both the success and the failure paths.
                    con.disconnect();
                        }
            return datos;
        }
        @Override
        protected void onPostExecute(List<DatosComercio> datosComercios) {
            // Element 0 is the only record used; its fields overwrite the activity's state.
            if(datosComercios!=null && datosComercios.size()!=0){
                email= datosComercios.get(0).getEmail();
                nombreyapellido= datosComercios.get(0).getNombreyapellido();
                nombreNegocio= datosComercios.get(0).getNombre();
                activo= datosComercios.get(0).getActivo();
                String abono=datosComercios.get(0).getAbono();
                mListaBanners=datosComercios.get(0).getBanners();
                mListaCategorias=datosComercios.get(0).getCategorias();
                mListaProductos=datosComercios.get(0).getProductos();
                mListaNotificaciones=datosComercios.get(0).getNotificaciones();
                mListaPedido =datosComercios.get(0).getPedidos();

                // The bell is updated only when there are notifications; with none it keeps its
                // current icon.
                if(mListaNotificaciones!=null && mListaNotificaciones.size()!=0){
                    ActualizarImagenNotificaciones(Integer.parseInt(mListaNotificaciones.get(0).get_id()));
                    }
                // Cart badge from the order count, with 0 for a null or empty list.
                if(mListaPedido !=null && mListaPedido.size()!=0){
                    ActualizarImagenCarrito(mListaPedido.size());
                    }
                else{
                    ActualizarImagenCarrito(0);
                }

                if(mListaPedido !=null && mListaPedido.size()!=0){
                    ActualizarImagenCarrito(mListaPedido.size());
                    }
                else{
                    ActualizarImagenCarrito(0);
                }

                // abono "0" loads a banner ad into the layout's view; any other value hides that
                // view.
                if(abono.equals("0")) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
                else{
                    mAdView.setVisibility(View.GONE);
                }

                // Active accounts get FragmentHome with the banners, categories, products and shop
                // name; it is committed without the back stack, so Home taps can pop back to it.
                if(activo.equals("1")) {
                    Bundle datosAEnviar = new Bundle();// Bundle es para enviar datos entre fragmentos
                    datosAEnviar.putSerializable("Banners", mListaBanners);
                    datosAEnviar.putSerializable("Categorias", mListaCategorias);
                    datosAEnviar.putSerializable("Productos", mListaProductos);
                    datosAEnviar.putString("nombreNegocio", nombreNegocio);

                    Fragment fragmento = getSupportFragmentManager().findFragmentById(R.id.contenedor);
                    FragmentHome FragHome = new FragmentHome();
                    FragHome.setArguments(datosAEnviar);
                    if (fragmento == null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        //----------------------------- ANIMADOR VECTORIAL ----------------------
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);

                        ft.replace(R.id.contenedor, FragHome).commit();
                    } else if (!fragmento.getClass().getName().equalsIgnoreCase(FragHome.getClass().getName())) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                        ft.replace(R.id.contenedor, FragHome).commit();
                    }
                }
                else{
                    // Any other activo value shows FragmentUsuarioDesactivado with the shop name
                    // and the user id.
                    Bundle datosAEnviar = new Bundle();// Bundle es para enviar datos entre fragmentos
                    datosAEnviar.putString("nombreNegocio",nombreNegocio);
                    datosAEnviar.putString("id_cliente",id_usuario);
                    Fragment fragmento = getSupportFragmentManager().findFragmentById(R.id.contenedor);
                    FragmentUsuarioDesactivado FragUsuarioDesactivado = new FragmentUsuarioDesactivado();
                    FragUsuarioDesactivado.setArguments(datosAEnviar);
                    if(fragmento==null){
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        //----------------------------- ANIMADOR VECTORIAL ----------------------
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);

                        ft.replace(R.id.contenedor, FragUsuarioDesactivado).commit();
                    }else if(!fragmento.getClass().getName().equalsIgnoreCase(FragUsuarioDesactivado.getClass().getName())) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                        ft.replace(R.id.contenedor, FragUsuarioDesactivado).commit();
                    }
                }
                // The progress dialog closes only after the fragment transaction has been
                // committed.
                progressDialog.dismiss();
            }
            else{
                // A null or empty result, which includes every failed download, ends here with a
                // toast.
                Toast.makeText(MainActivity.this, "NO SE HA ENCONTRADO NINGÚN REGISTRO", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Maps a count to a cart icon: 0 is the empty cart, 1 to 9 each have their own image, and
     * anything else, such as 12, uses the nine-plus image.
     */
    public void ActualizarImagenCarrito(Integer cantidad){
        if(cantidad!=0) {
            if (cantidad == 1) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_1, null));
            } else if (cantidad == 2) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_2, null));
            } else if (cantidad == 3) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_3, null));
            } else if (cantidad == 4) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_4, null));
            } else if (cantidad == 5) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_5, null));
            } else if (cantidad == 6) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_6, null));
            } else if (cantidad == 7) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_7, null));
            } else if (cantidad == 8) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_8, null));
            } else if (cantidad == 9) {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_9, null));
            } else {
                btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_carrito_9_mas, null));
            }

        }
        else{
            btnPedidos.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.icon_carrito_0,null));
        }
    }

    /**
     * Builds and shows a pop-up for one notification: its text when it has any, otherwise its
     * image, plus an action button that opens its link.
     */
    private void MostrarImagen( final Notificaciones notificacion, Typeface fuente){

        dialogView = View.inflate(this, R.layout.alertdialog_notificacion, null);
        dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        // Glide options: fit the image to the view, show the logo while loading and on failure,
        // and keep both original and resized data in the disk cache.
        RequestOptions opcion= new RequestOptions();
        opcion.fitCenter();
        opcion.placeholder(R.drawable.logo);
        opcion.error(R.drawable.logo);
        opcion.diskCacheStrategy(DiskCacheStrategy.ALL);

        final PhotoView imagenDialog = (PhotoView) dialog.findViewById(R.id.photoView);
        ImageView btnVolver = (ImageView) dialog.findViewById(R.id.ivVolverDialog);
        Button BtnAccion= (Button) dialog.findViewById(R.id.btnAccion);
        TextView TextoDialog= (TextView) dialog.findViewById(R.id.tvTexto);
        TextView TituloDialog= (TextView) dialog.findViewById(R.id.tvTitulo);

        TextoDialog.setTypeface(fuente);
        TituloDialog.setTypeface(fuente);
        TextoDialog.setText(notificacion.getTexto());
        TituloDialog.setText(notificacion.getTitulo());

        // The action button is made visible only when the link is non-empty.
        if(notificacion.getLink().length()!=0) {
            BtnAccion.setVisibility(View.VISIBLE);
        }
        // The label is set in either case; visibility decides whether it is seen.
        BtnAccion.setText(notificacion.getButton_text());

        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        BtnAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is parsed as given and handed to any app that can view it.
                Uri uriUrl = Uri.parse(notificacion.getLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(intent);
            }
        });


        //APARICION DE IMAGEN O DE TEXTO
        if(notificacion.getTexto().length()!=0) {
            // Non-empty text wins over the image; inter-word justification needs API 26 (O).
            TextoDialog.setVisibility(View.VISIBLE);
            imagenDialog.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TextoDialog.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
        }
        else{
            TextoDialog.setVisibility(View.GONE);
            imagenDialog.setVisibility(View.VISIBLE);
        }

        // The image is requested even when text is shown and the PhotoView is hidden.
        Glide.with(MainActivity.this).load(DatosAPP.IMAGENES_NOTIFICACIONES+notificacion.getImagen()).apply(opcion).into(imagenDialog);

        // The reveal runs in onShow, once the window is up, so the reveal view has been laid out
        // and has a size to measure.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView,true,null);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full screen width, height wrapped to the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Shows the shop link as text and as a 1080 by 1080 QR code, with one button to save and open
     * the QR image and one to share the link as text.
     */
    private void MostarQR(Typeface Oswald) {
        dialogView = View.inflate(this, R.layout.alertdialog_compartir_link_qr, null);
        dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);


        // Both paths point to micodigoqr.jpg in the QR folder under the external documents
        // directory, so each save overwrites the same file.
        mPathGen=getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+ File.separator+MEDIA_DIRECTORY+ File.separator+ "micodigoqr.jpg";
        mpathFoto1 = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+ File.separator+ MEDIA_DIRECTORY+ File.separator+ "micodigoqr.jpg";

        ImageView imgCodigoQR = (ImageView) dialog.findViewById(R.id.imgCodigoQR);
        ImageButton imgCompartirLink = (ImageButton) dialog.findViewById(R.id.btnCompartirLink);
        Button btnCompartir = (Button) dialog.findViewById(R.id.btnCompartir);
        ImageView btnVolver = (ImageView) dialog.findViewById(R.id.ivVolverDialog);

        TextView tvLink = (TextView) dialog.findViewById(R.id.tvLink);
        TextView tvTitulo = (TextView) dialog.findViewById(R.id.tvTitulo);


        tvLink.setTypeface(Oswald);
        tvTitulo.setTypeface(Oswald);
        // The shared link ends with id_usuario.
        final String link ="https://shop.example/QR/"+ id_usuario;

        tvLink.setText(link);

        // QR bitmap of the link, 1080 by 1080 pixels.
        bitmap = QRCode.from(link).withSize(1080,1080).bitmap();
        imgCodigoQR.setImageBitmap(bitmap);

        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is read back from the ImageView into the field, since the save may
                // continue later in onRequestPermissionsResult.
                bitmap = ((BitmapDrawable) imgCodigoQR.getDrawable()).getBitmap();
                mayRequestStoragePrmission();
            }
        });
        imgCompartirLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text share of the link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.compartir_link)));
            }
        });



        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView,true,null);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

    }
    /**
     * Circular reveal of R.id.reveal_view inside dialogView, centred on the view. The radius is
     * half the diagonal so the circle reaches the corners: for 800 by 600, 800*800/4 + 600*600/4 =
     * 250000 and the radius is 500. With b true it grows from 0 over 700 ms; with b false it
     * shrinks to 0, then dismisses the given dialog and hides the view.
     */
    private void revealShow(View dialogView, boolean b, final Dialog dialog) {
        final View view = dialogView.findViewById(R.id.reveal_view);
        int w = view.getWidth();
        int h = view.getHeight();

        // w*w/4 and h*h/4 are int expressions, so each is truncated before the square root.
        float radius = (float)Math.sqrt(w*w/4  + h*h/4);
        if (b){
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w/2,h/2, 0, radius);
            revealAnimator.setDuration(700);
            // Made visible just before starting, so the reveal begins from an empty circle.
            view.setVisibility(View.VISIBLE);
            revealAnimator.start();
        }
        else {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w/2,h/2, radius, 0);
            revealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);
                }
            });
            revealAnimator.start();
        }
    }
    /**
     * Writes the bitmap as a JPEG at quality 100 to mpathFoto1 and, if the file is then present,
     * opens it in an image viewer through a FileProvider content URI.
     */
    private void convertBitmapToFile(Bitmap bitmap, Boolean permisosActivados) {

        // An empty builder produces a VM policy with no checks, and setVmPolicy replaces whatever
        // policy was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File fileImage = new File(mpathFoto1);
        Log.d("FilePovider-",fileImage.getAbsolutePath());

        OutputStream out;


        try {

            // FileOutputStream needs the QR folder to exist; each caller creates it before calling
            // this method.
            out = new FileOutputStream(fileImage);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();


        } catch (Exception e) {

        }
        // Any write error is swallowed above, so only the file's presence decides between the
        // viewer and the toast.
        if(fileImage.exists()){

            Context context= getApplicationContext();
            Log.d("FilePovider",mpathFoto1+"-");
            Log.d("FilePovider",fileImage.getAbsolutePath());

            // The same path is rebuilt from the folder and the file name for FileProvider.
            File carpetaQR = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+File.separator , MEDIA_DIRECTORY);
            File newfile = new File(carpetaQR, "micodigoqr.jpg");
            Log.d("FilePovider", newfile.getAbsolutePath());

            // getUriForFile needs a provider with this authority whose configured paths cover the
            // file; otherwise it throws IllegalArgumentException.
            Uri imagenURI = FileProvider.getUriForFile(context, "ar.com.dalnodex.j32.mydigitalshop", newfile);
            Log.d("FilePovider", ""+imagenURI.toString());
            // ACTION_VIEW with the JPEG MIME type; the grant flags let the receiving app read the
            // content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(imagenURI, "image/jpeg");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(intent);


        }
        else
            Toast.makeText(this, R.string.no_existe_archivo, Toast.LENGTH_SHORT).show();
    }
    /**
     * Saving goes ahead when either storage or camera permission is granted. Below API 23 the
     * first block writes without asking, and the check that follows is skipped.
     */
    private void mayRequestStoragePrmission() {

        // Below API 23 permissions are granted at install time, so the folder is created and the
        // file written right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permisosActivados=true;
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), MEDIA_DIRECTORY);
            boolean isDirectoryCreated = file.exists();

            if(!isDirectoryCreated)
                isDirectoryCreated = file.mkdirs();

            convertBitmapToFile(bitmap,permisosActivados);
        }
        else if ((ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            // Either permission already granted lets the save go ahead.
            permisosActivados=true;
            // mkdirs is called only when the folder is missing.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), MEDIA_DIRECTORY);
            boolean isDirectoryCreated = file.exists();

            if(!isDirectoryCreated)
                isDirectoryCreated = file.mkdirs();

            convertBitmapToFile(bitmap,permisosActivados);

        }
        else {
            // Asks for both permissions at once; the answer arrives in onRequestPermissionsResult
            // with MY_PERMISSIONS.
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE,CAMERA}, MY_PERMISSIONS);
        }
    }
    /**
     * Re-checks the current grant state instead of reading grantResults; if either permission is
     * now granted, the QR bitmap held in the field is written and opened, and if both are denied
     * nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == MY_PERMISSIONS){
            if(ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, R.string.permisos_aceptados,Toast.LENGTH_SHORT).show();
                permisosActivados=true;
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), MEDIA_DIRECTORY);
                boolean isDirectoryCreated = file.exists();

                if(!isDirectoryCreated)
                    isDirectoryCreated = file.mkdirs();

                convertBitmapToFile(bitmap,permisosActivados);

            }
        }
    }
    /**
     * Registers one default-importance channel whose id, name and description are the same string;
     * on later launches the existing channel with that id stays in place.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("1000", "1000", importance);
            channel.setDescription("1000");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * Posts the Firebase token together with the user id to the server as a form-encoded body.
     */
    public class EnviarNuevoToken extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... args) {

            try {

                URL url = new URL(DatosAPP.FIREBASE_INSERT_TOKEN);

                JSONObject parametrosJSON = new JSONObject();
                // JSONObject.put with a null value removes the key, so without a decoded
                // id_usuario the body carries only the token.
                parametrosJSON.put("id_cliente", id_usuario);
                parametrosJSON.put("token",tokenGlob);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15 s for both the connect and the read timeout.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The JSON object serves only as a key-value holder; getPostDataString turns it
                // into form text such as id_cliente=...&token=....
                String mensaje = getPostDataString(parametrosJSON);
                writer.write(mensaje);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();


                // HttpsURLConnection.HTTP_OK is the 200 inherited from HttpURLConnection, so this
                // also matches plain HTTP replies.
                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String linea = "";



                    // Solo se lee la primera linea de la respuesta
                    while ((linea = in.readLine()) != null) {

                        sb.append(linea);

                        break;

                    }
                    in.close();
                    return sb.toString();

                } else {

                    // Non-200 replies return a text with the status code and exceptions return
                    // their message, so nothing is thrown out of the task.
                    return "false : " + responseCode;

                }

            }
            catch (Exception e) {

                return "Exception: " + e.getMessage();

            }
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }
    /**
     * Builds application/x-www-form-urlencoded text: each key and value URL-encoded in UTF-8,
     * pairs joined by "&". For {id_cliente: 42, token: "a b"} it gives id_cliente=42&token=a+b, in
     * the order params.keys() yields; an empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception{
        StringBuilder sb = new StringBuilder();
        Iterator<String> itr = params.keys();

        boolean primero = true;

        while(itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);

            // primero keeps the separator off the first pair.
            if(primero) primero = false;
            else sb.append("&");

            sb.append(URLEncoder.encode(key,"UTF-8"));
            sb.append("=");
            // value.toString() lets numbers and other non-string values be encoded as well.
            sb.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return sb.toString();
    }

}
