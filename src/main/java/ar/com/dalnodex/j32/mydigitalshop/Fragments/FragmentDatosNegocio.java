/*
 * Shows one business record fetched from a REST service, lets the user edit it in two dialogs, and
 * saves it back. onCreateView binds the views and calls descargar_datos, which runs JsonTask to
 * GET the record; JsonTask's onPostExecute fills the screen and copies every value into the
 * fragment's String fields. The edit dialog overwrites the text and flag Strings. The address
 * dialog overwrites domicilio, ciudad_provincia_pais, latitud and longitud, using a Places
 * autocomplete, a geocoding request and map taps. SendDatos posts all those Strings as one form,
 * and on an "OK" reply closes the open dialog and downloads the record again so screen and fields
 * match the server.
 */
package ar.com.dalnodex.j32.mydigitalshop.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosNegocio;
import ar.com.dalnodex.j32.mydigitalshop.Clases.RespuestaEstado;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonDatosNegocioParser;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonRespuestaEstadoParser;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below hold three kinds of state: views bound in onCreateView or in a dialog, the
 * parsed record in mClientes, and String copies of each record value. SendDatos serializes only
 * those String copies, so any edit has to land in them to reach the server.
 */
public class FragmentDatosNegocio extends Fragment {
//parametros
    CardView cardViewDatosDireccion;
    /**
     * These are views of the address dialog, reassigned each time EditarMiDomicilio runs. The
     * geocoding task's map callback reads them to switch the dialog from its typing stage to its
     * map stage.
     */
    LinearLayout botonera, botoneraDomicilio;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * newInstance writes these keys and onCreate reads them back; the business id is read from a
     * different argument key, "id_cliente".
     */
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    //Variables referentes a los elemento gráficos del cuadro de diálogo
    View dialogView;
    /**
     * Holds whichever dialog was opened last, edit or address. SendDatos dismisses this reference
     * on success, so it closes the dialog that started the save.
     */
    Dialog dialog;
    View view;
    /**
     * Appended to the download URL and sent as _id in every save. It is "0" when the fragment has
     * no arguments Bundle at all.
     */
    String id_cliente;
    /**
     * Each new request replaces this reference, and every completion path dismisses whatever
     * instance is current when it runs.
     */
    ProgressDialog progressDialog;
    /**
     * Scrollable body of the address dialog; the geocoding callback scrolls it down so the map
     * stage is in view.
     */
    ScrollView cuerpo;

    //Datos de la configuración que nos llega del parser
    ArrayList<DatosNegocio> mClientes;
    //Creamos una variable para alamcenar la sesión de conexión al servicio Rest server
    HttpURLConnection con;
    //Variable para almacenar el dato del idioma para mandar al servicio
    String id_idioma;
    /**
     * Map inside the fragment's own layout, showing the saved business location after each
     * download.
     */
    SupportMapFragment map;
    /**
     * Map inside the address dialog, used to show the geocoded point and to accept taps that move
     * it.
     */
    SupportMapFragment mapAlertDialog;
    Context context;
    //Tipo de letra
    Typeface Oswald;
    //Declaración de las variables de la configuración del negocio
    TextView tvNombreNegocio,tvTelefonoFijo,tvWhatsapp,tvInstagram,tvFacebook,tvMoneda,tvCiudadProvinciaPais,
            tvDomicilio,tvPrecioDelivery,tvAclaracion;
    /**
     * The location box is inverted: checked means the location is hidden, sent as
     * mostrar_ubicacion "0". For chkNoColapsado, checked maps straight to colapsado "1".
     */
    CheckBox chkNoMostrarUbicacion,chkNoColapsado;
    ToggleButton button_salon, button_take_away, button_delivery;
    ImageView imgBannerNegocio;
    Button btnEditarDomicilio;
    /**
     * String copies of every record value. JsonTask loads them, the dialogs overwrite them, and
     * SendDatos sends them; the flag fields use "1" for on and "0" for off.
     */
    String nombre,telefonoFijo,whatsapp,instagram,facebook,moneda,sobre_nosotros,precio_delivery,mostrar_ubicacion,ofrece_salon,
            ofrece_delivery,ofrece_takeaway,latitud,longitud,ciudad_provincia_pais,domicilio,mostrar_colapsadas,aclaracion;

//para autocompletado de direcciones


    PlacesClient placesClient;
    /**
     * Floor and unit typed in the address dialog. Confirmar copies them here, although domicilio
     * already contains them from the Aceptar step.
     */
    String piso,dpto;

    /**
     * Full text of the first autocomplete prediction, built as a leading space plus the text plus
     * a newline. It is used as the address sent to the geocoding service.
     */
    private StringBuilder mResult;
    private GoogleMap mMap;

    /**
     * Coordinates from the geocoding reply, replaced by any later tap on the dialog map. Each
     * change is mirrored as text into latitud and longitud.
     */
    double lat, lng;



    public FragmentDatosNegocio() {
        // Required empty public constructor
    }


    /**
     * Packs the two strings into the arguments Bundle so they survive fragment re-creation. It
     * does not set "id_cliente", which onCreateView reads from the same Bundle.
     */
    public static FragmentDatosNegocio newInstance(String param1, String param2) {
        FragmentDatosNegocio fragment = new FragmentDatosNegocio();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_datos_negocio, container, false);

        // Cached here for the font asset lookup below; the other calls ask getContext() again.
        context = getContext();

        if(view != null) {

            tvNombreNegocio = view.findViewById(R.id.tvNombreNegocio);
            tvTelefonoFijo = view.findViewById(R.id.tvTelefonoFijo);
            tvWhatsapp = view.findViewById(R.id.tvWhatsapp);
            tvInstagram = view.findViewById(R.id.tvInstagram);
            tvFacebook = view.findViewById(R.id.tvFacebook);
            tvMoneda = view.findViewById(R.id.tvMoneda);
            tvAclaracion = view.findViewById(R.id.tvAclaracion);
            chkNoMostrarUbicacion = view.findViewById(R.id.chkNoMostrarUbicacion);
            chkNoColapsado = view.findViewById(R.id.chkNoColapsado);
            tvPrecioDelivery = view.findViewById(R.id.tvPrecioDelivery);
            tvDomicilio = view.findViewById(R.id.tvDomicilio);
            tvCiudadProvinciaPais = view.findViewById(R.id.tvCiudadProvinciaPais);
            button_salon = view.findViewById(R.id.button_salon);
            button_take_away = view.findViewById(R.id.button_take_away);
            button_delivery = view.findViewById(R.id.button_delivery);
            // The map is a child fragment declared in the layout, so it is found through the child
            // fragment manager rather than with findViewById.
            map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            btnEditarDomicilio = view.findViewById(R.id.btnEditarDomicilio);

            chkNoMostrarUbicacion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chkNoMostrarUbicacion.isChecked()) {
                        chkNoMostrarUbicacion.setChecked(false);
                    }else {
                        chkNoMostrarUbicacion.setChecked(true);
                    }
                }
            });

            chkNoColapsado.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chkNoColapsado.isChecked()) {
                        chkNoColapsado.setChecked(false);
                    }else {
                        chkNoColapsado.setChecked(true);
                    }
                }
            });

            //inicializo para obtener autocompleto de direcciones
            if (!Places.isInitialized()) {
                // The guard means the SDK is initialized with DatosAPP.API_KEY only once, by
                // either this method or EditarMiDomicilio; a new client is still created on every
                // call.
                Places.initialize(getContext().getApplicationContext(), DatosAPP.API_KEY);
                Log.d("PLACE", "Inicializao PLACE");
            }
            // Cree una nueva instancia de PlacesClient.
            placesClient = Places.createClient(getContext());

            // The id comes from the "id_cliente" argument, not from the keys newInstance writes.
            // Only with no arguments Bundle does it fall back to "0", which then becomes the URL
            // suffix.
            if (getArguments() != null) {
                id_cliente = getArguments().getString("id_cliente");
            }else {
                id_cliente = "0";
            }

            final FloatingActionButton floatEditar = (FloatingActionButton) view.findViewById(R.id.floatEditar);
            floatEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is filled from mClientes, so it opens once JsonTask has filled it.
                    if (mClientes != null) MostrarAlartDialogEditNew();
                }
            });

            final FloatingActionButton floatLogout = (FloatingActionButton) view.findViewById(R.id.floatLogout);
            floatLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wipes every key in the "MyDigitalShop" preferences with a synchronous
                    // commit, so the write completes before the hosting activity is finished.
                    SharedPreferences preferences = getContext().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.commit();

                    getActivity().finish();
                }
            });

            //Carga el tipo de letra
            Oswald = Typeface.createFromAsset(context.getAssets(), "core_sans_ds55.OTF");

            btnEditarDomicilio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Waits for mClientes to be filled by JsonTask; record 0 is the business.
                    if (mClientes == null) return;
                    String ciudad_provincia_pais = mClientes.get(0).getCiudad_provincia_pais();
                    EditarMiDomicilio(ciudad_provincia_pais);
                }
            });

            // Started last, after every view and listener exists, because JsonTask's onPostExecute
            // writes straight into these views.
            descargar_datos();
        }
            return view;
    }

    /**
     * Shows a cancelable spinner and starts JsonTask on DATOS_CLIENTE followed by the id; for
     * example, id "12" appends "12" to that base. JsonTask.onPostExecute dismisses the spinner, or
     * this method does when no network is active. SendDatos also calls it after each successful
     * save to refresh the screen.
     */
    public void descargar_datos(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        // Set after show() because the dialog installs its own content when first shown, which
        // would replace a layout set earlier; the custom layout then takes the place of the
        // default spinner.
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(true);
        try {
            // A null NetworkInfo means no active network, and it takes the same toast-and-dismiss
            // path as a disconnected one.
            ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

            // Without an active connection a toast is shown and the progress dialog closes.
            if (netInfo != null && netInfo.isConnected()) {
                URL url = new URL(DatosAPP.DATOS_CLIENTE + id_cliente);
                new FragmentDatosNegocio.JsonTask().execute(url);
                Log.d("conec",DatosAPP.DATOS_CLIENTE + id_cliente);
            } else {
                Toast.makeText(getContext(), R.string.error_de_conexion, Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        } catch (
                MalformedURLException e) {
            e.printStackTrace();
        }

    }


    //Animación circular que muestra u oculta el contenido del cuadro de diálogo
    private void revealShow(View dialogView, boolean b, final Dialog dialog) {

        // Circular reveal centred on reveal_view. With b true the circle grows from 0 to maxRadius
        // over 700 ms. With b false it shrinks, then dismisses dialog and hides the view. Both
        // callers pass true with a null dialog, so only the growing branch runs.
        final View view = dialogView.findViewById(R.id.reveal_view);

        int w = view.getWidth();
        int h = view.getHeight();

        // Half the view's diagonal, so the circle just covers the corners. Example: w 1080 and h
        // 1920 give 291600 + 921600 = 1213200, whose root is about 1101.5. The integer divisions
        // truncate odd products slightly.
        float maxRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (b) {

            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            revealAnimator.setDuration(700);

            view.setVisibility(View.VISIBLE);


            revealAnimator.start();

        } else {

            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);

            // Dismissing in onAnimationEnd lets the shrinking circle play out before the window
            // disappears.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);

                }
            });


            anim.start();
        }

    }

    /**
     * Builds a full-screen translucent dialog pre-filled from record 0 of mClientes. Enviar copies
     * the inputs into the String fields and posts them with SendDatos. Street, city and
     * coordinates are not edited here and go out as left by the last download or address edit.
     */
    private void MostrarAlartDialogEditNew(){
        dialogView = View.inflate(getContext(), R.layout.alertdialog_editar_datos_negocio, null);
        dialog = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
        //deshabilitar título del Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        //Variables referentes a los elemento gráficos del cuadro de diálogo
        TextView tvTitulo = dialog.findViewById(R.id.tvTitulo);
        final ImageButton btnCancelar = dialog.findViewById(R.id.btnCancelar);
        final ImageButton btnEnviar = dialog.findViewById(R.id.btnEnviar);
        final EditText etNombreNegocio = dialog.findViewById(R.id.etNombreNegocio);
        final EditText etTelefonoFijo = dialog.findViewById(R.id.etTelefonoFijo);
        final EditText etWhatsapp = dialog.findViewById(R.id.etWhatsapp);
        final EditText etInstagram = dialog.findViewById(R.id.etInstagram);
        final EditText etFacebook = dialog.findViewById(R.id.etFacebook);
        final EditText etMoneda = dialog.findViewById(R.id.etMoneda);
        final EditText etPrecioDelivery = dialog.findViewById(R.id.etPrecioDelivery);
        final EditText etSobreNosotros = dialog.findViewById(R.id.etSobreNosotros);
        final EditText etAclaracion = dialog.findViewById(R.id.etAclaracion);

        // These local toggles and checkboxes shadow the fragment's fields of the same name. The
        // dialog reads and writes its own copies and leaves the screen's controls alone until the
        // reload after a save.
        final ToggleButton button_salon = dialog.findViewById(R.id.button_salon);
        final ToggleButton button_take_away = dialog.findViewById(R.id.button_take_away);
        final ToggleButton button_delivery = dialog.findViewById(R.id.button_delivery);

        final CheckBox chkNoMostrarUbicacion = dialog.findViewById(R.id.chkNoMostrarUbicacion);
        final CheckBox chkNoColapsado = dialog.findViewById(R.id.chkNoColapsado);

        //Cargamos en los campos correspondientes los datos traidos por el parser desde el servicio
        tvTitulo.setText(R.string.editar_datos_negocio);
        etNombreNegocio.setText(mClientes.get(0).getNombre());
        etTelefonoFijo.setText(mClientes.get(0).getTelefono_fijo());
        etWhatsapp.setText(mClientes.get(0).getWhatsapp());
        etInstagram.setText(mClientes.get(0).getInstagram());
        etFacebook.setText(mClientes.get(0).getFacebook());
        etPrecioDelivery.setText(mClientes.get(0).getPrecio_delivery());
        etSobreNosotros.setText(mClientes.get(0).getSobre_nosotros());
        etAclaracion.setText(mClientes.get(0).getAclaracion());
        etMoneda.setText(mClientes.get(0).getMoneda());
        // An empty flag leaves the box at its layout default. "1" means show the location, so the
        // "no mostrar" box is cleared; any other non-empty value checks it.
        if(mClientes.get(0).getMostrar_ubicacion().length()!=0){
            if(mClientes.get(0).getMostrar_ubicacion().equals("1")){
                chkNoMostrarUbicacion.setChecked(false);
            }else {
                chkNoMostrarUbicacion.setChecked(true);
            }
        }

        // Unlike the location flag, colapsado is not inverted: "1" checks the box.
        if(mClientes.get(0).getColapsado().length()!=0){
            if(mClientes.get(0).getColapsado().equals("1")){
                chkNoColapsado.setChecked(true);
            }else {
                chkNoColapsado.setChecked(false);
            }
        }

        // The three service flags map directly: "1" checks the toggle, any other non-empty value
        // clears it, and an empty value keeps the layout default.
        if(mClientes.get(0).getOfrece_salon().length()!=0){
            if(mClientes.get(0).getOfrece_salon().equals("1")){
                button_salon.setChecked(true);
            }else {
                button_salon.setChecked(false);
            }
        }

        if(mClientes.get(0).getOfrece_delivery().length()!=0){
            if(mClientes.get(0).getOfrece_delivery().equals("1")){
                button_delivery.setChecked(true);
            }else {
                button_delivery.setChecked(false);
            }
        }

        if(mClientes.get(0).getOfrece_takeaway().length()!=0){
            if(mClientes.get(0).getOfrece_takeaway().equals("1")){
                button_take_away.setChecked(true);
            }else {
                button_take_away.setChecked(false);
            }
        }

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read only when Enviar is pressed, so closing the dialog with Cancelar
                // leaves the String fields as they were.
                nombre = etNombreNegocio.getText().toString();
                telefonoFijo = etTelefonoFijo.getText().toString();
                whatsapp = etWhatsapp.getText().toString();
                instagram = etInstagram.getText().toString();
                facebook = etFacebook.getText().toString();
                moneda = etMoneda.getText().toString();
                sobre_nosotros = etSobreNosotros.getText().toString();
                precio_delivery = etPrecioDelivery.getText().toString();
                aclaracion = etAclaracion.getText().toString();
                // Inverse of the loading rule above, so an untouched box sends back the value it
                // was loaded from.
                if(chkNoMostrarUbicacion.isChecked()){
                    mostrar_ubicacion = "0";
                }else{
                    mostrar_ubicacion = "1";
                }
                if(chkNoColapsado.isChecked()){
                    mostrar_colapsadas = "1";
                }else{
                    mostrar_colapsadas = "0";
                }
                if(button_salon.isChecked()){
                    ofrece_salon = "1";
                }else{
                    ofrece_salon = "0";
                }
                if(button_take_away.isChecked()){
                    ofrece_takeaway = "1";
                }else{
                    ofrece_takeaway = "0";
                }
                if(button_delivery.isChecked()){
                    ofrece_delivery = "1";
                }else{
                    ofrece_delivery = "0";
                }
                // The language id is chosen from the device locale at send time, not taken from
                // the record.
                if (Locale.getDefault().getLanguage().equals("es")){
                    id_idioma = "1";  //Español --> 1
                }else if (Locale.getDefault().getLanguage().equals("pt")){
                    id_idioma = "2";  //Portugués --> 2
                }else if (Locale.getDefault().getLanguage().equals("fr")){
                    id_idioma = "4";  //Francés --> 4
                }else if (Locale.getDefault().getLanguage().equals("it")){
                    id_idioma = "5";  //Italiano --> 5
                }else if (Locale.getDefault().getLanguage().equals("zh")){
                    id_idioma = "6";  //Chino --> 6
                }else {
                    id_idioma = "3";  //Tercera opción
                }

                // Not cancelable, unlike the download spinner, so Back does not hide it while the
                // save runs; SendDatos.onPostExecute dismisses it.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                try {
                    // The save posts to the same base URL as the download but without the id
                    // appended; the id travels in the form as _id.
                    URL url = new URL(DatosAPP.DATOS_CLIENTE);
                    new SendDatos().execute(url);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });

        // The reveal starts once the dialog window is shown, from the layout's reveal_view.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView, true, null);
            }
        });

        //Tomamos las medidas ancho y altura de la pantalla del dispositivo
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int ancho = displayMetrics.widthPixels;
        int altura = displayMetrics.heightPixels;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and height with a transparent background, so only the layout's own card area
        // is visible over the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    //Creamos la clase enviar datos para ejecutarlo en segundo plano
    public class SendDatos extends AsyncTask<URL,Void,List<RespuestaEstado>> {

        /**
         * Copies the fragment's String fields into a JSONObject and sends it form-encoded as the
         * POST body with the Authorization header. The reply is parsed with
         * GsonRespuestaEstadoParser only on HTTP 200. Any other status, or any exception, returns
         * null.
         */
        @Override
        protected List<RespuestaEstado> doInBackground(URL... urls) {
            List<RespuestaEstado> respuesta = null;
            try {

                URL url = urls[0];

                JSONObject params = new JSONObject();

                // JSONObject.put with a null value removes the key, so a field that was never
                // loaded is left out of the form rather than sent empty.
                params.put("_id",id_cliente);
                params.put("nombre",nombre);
                params.put("telefono_fijo",telefonoFijo);
                params.put("whatsapp",whatsapp);
                params.put("instagram",instagram);
                params.put("facebook",facebook);
                params.put("moneda",moneda);
                params.put("ciudad_provincia_pais",ciudad_provincia_pais);
                params.put("domicilio",domicilio);
                params.put("latitud",latitud);
                params.put("longitud",longitud);
                params.put("id_idioma",id_idioma);
                params.put("ofrece_salon",ofrece_salon);
                params.put("sobre_nosotros",sobre_nosotros);
                params.put("ofrece_delivery",ofrece_delivery);
                params.put("ofrece_takeaway",ofrece_takeaway);
                params.put("precio_delivery",precio_delivery);
                params.put("mostrar_ubicacion",mostrar_ubicacion);
                params.put("aclaracion",aclaracion);
                params.put("colapsado",mostrar_colapsadas);

                // Logs the whole outgoing form, including contact fields and the client id.
                Log.e("params",params.toString());

                //Abro la conexión con la URL
                con = (HttpURLConnection) url.openConnection();

                //Fijo el tiempo de espera para la conexión en 15 segundos
                con.setConnectTimeout(15 * 1000);

                //Fijo el tiempo de espera para leer el flujo en 10 segundos
                con.setReadTimeout(10 * 1000);

                //Se envía la autorización en la cabecera
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);

                //Establecer método de envío de datos
                con.setRequestMethod("POST");

                //Activar entrada y salida de datos
                con.setDoInput(true);
                con.setDoOutput(true);

                //Obtén el flujo de salida y establece un buffer de salida
                OutputStream osr = con.getOutputStream();
                // The body is application/x-www-form-urlencoded text, not JSON. getPostDataString
                // turns the object into key=value pairs joined by &, and the writer encodes them
                // as UTF-8.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(osr, "UTF-8"));

                //Codificar el JSON como entrada UTF-8 en el buffer
                writer.write(getPostDataString(params));

                writer.flush();
                writer.close();
                osr.close();

                //El servidor regresó una respuesta ?
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //Establezca el flujo en el buffer de entrada
                    InputStream flujo = new BufferedInputStream(con.getInputStream());


                    // The parser reads the stream into RespuestaEstado objects; onPostExecute
                    // inspects only the first one.
                    GsonRespuestaEstadoParser gsonRespuestaEstadoParser = new GsonRespuestaEstadoParser();

                    //leer la respuesta del servidor con el parser Gson
                    respuesta = gsonRespuestaEstadoParser.leerFlujoJson(flujo);

                }

            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                //Cerrar la conexión
                con.disconnect();
            }

            return respuesta;
        }

        //Si la tarea ya concluyó entonces realiza esto
        protected void onPostExecute(List<RespuestaEstado> respuesta) {
            //si la operación fue exitosa vuelve a descargar los datos
            if (respuesta != null) {
                // Only the first reply element is checked. "OK" closes the spinner and the stored
                // dialog, then descargar_datos reloads. Any other answer shows its dato text and
                // leaves the dialog open for correction.
                if (respuesta.get(0).getRespuesta().equals("OK")) {
                    progressDialog.dismiss();
                    dialog.dismiss();
                    descargar_datos();
                }else {
                    Toast.makeText(getContext(), respuesta.get(0).getDato(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            } else {
                // Null covers both a non-200 status and an exception in doInBackground; both are
                // reported as a connection error.
                progressDialog.dismiss();
                Toast.makeText(getContext(), R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Tarea que descarga los datos del negocio
    public class JsonTask extends AsyncTask<URL, Void, List<DatosNegocio>> {


        /**
         * GETs the record with the Authorization header and parses it only on HTTP 200. Other
         * statuses and exceptions return null, which onPostExecute reports as a connection error.
         */
        @Override
        protected List<DatosNegocio> doInBackground(URL... urls) {
            List<DatosNegocio> datos = null;

            try {
                URL url = urls[0];
                // Uses the shared con field. No request method is set, so HttpURLConnection sends
                // its default GET.
                con = (HttpURLConnection) url.openConnection();
                //Establecer tiempo de desconexión de 15 segundos
                con.setConnectTimeout(15*1000);
                //Establecer tiempo de lectura del flujo en 10 segundos
                con.setReadTimeout(10*1000);
                //Se envía la autorización en la cabecera
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);


                //establecer en la conexión la respuesta del servidor
                if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    //Establecer el flujo en el buffer de entrada
                    InputStream flujo = new BufferedInputStream(con.getInputStream());

                    GsonDatosNegocioParser gsonDatosNegocioParser = new GsonDatosNegocioParser();
                    //leer el flujo de entrada con el parser Gson
                    datos = gsonDatosNegocioParser.leerFlujoJson(flujo);

                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                //cerrar la conexión
                con.disconnect();
            }
            return datos;
        }

        //Si la tarea ya concluyó entonces realiza esto
        protected void onPostExecute(List<DatosNegocio> datos) {
            //si la descarga fue exitosa muestra los datos
            if (datos != null) {
                // The cast requires the parser to return an ArrayList. Index 0 is treated as the
                // business everywhere in this fragment.
                mClientes = (ArrayList<DatosNegocio>) datos;

                // An empty value skips setText, so the view keeps its layout text or the text from
                // an earlier load.
                if(mClientes.get(0).getNombre().length()!=0){
                    tvNombreNegocio.setText(mClientes.get(0).getNombre());
                }

                if(mClientes.get(0).getTelefono_fijo().length()!=0){
                    tvTelefonoFijo.setText(mClientes.get(0).getTelefono_fijo());
                }

                if(mClientes.get(0).getWhatsapp().length()!=0){
                    tvWhatsapp.setText(mClientes.get(0).getWhatsapp());
                }

                if(mClientes.get(0).getInstagram().length()!=0){
                    tvInstagram.setText(mClientes.get(0).getInstagram());
                }

                if(mClientes.get(0).getFacebook().length()!=0){
                    tvFacebook.setText(mClientes.get(0).getFacebook());
                }

                if(mClientes.get(0).getMoneda().length()!=0){
                    tvMoneda.setText(mClientes.get(0).getMoneda());
                }

                if(mClientes.get(0).getAclaracion().length()!=0){
                    tvAclaracion.setText(mClientes.get(0).getAclaracion());
                }

                if(mClientes.get(0).getMoneda().length()!=0){
                    tvMoneda.setText(mClientes.get(0).getMoneda());
                }

                if(mClientes.get(0).getCiudad_provincia_pais().length()!=0){
                    tvCiudadProvinciaPais.setText(mClientes.get(0).getCiudad_provincia_pais());
                }

                if(mClientes.get(0).getDomicilio().length()!=0){
                    tvDomicilio.setText(mClientes.get(0).getDomicilio());
                }

                if(mClientes.get(0).getPrecio_delivery().length()!=0){
                    tvPrecioDelivery.setText(mClientes.get(0).getPrecio_delivery());
                }

                // Setting mostrar_ubicacion and the other flags here keeps the String fields in
                // step with the controls. An empty flag keeps whatever the field held before.
                if(mClientes.get(0).getMostrar_ubicacion().length()!=0){
                    if(mClientes.get(0).getMostrar_ubicacion().equals("1")){
                        chkNoMostrarUbicacion.setChecked(false);
                        mostrar_ubicacion = "1";
                    }else {
                        chkNoMostrarUbicacion.setChecked(true);
                        mostrar_ubicacion = "0";
                    }
                }

                if(mClientes.get(0).getColapsado().length()!=0){
                    if(mClientes.get(0).getColapsado().equals("1")){
                        chkNoColapsado.setChecked(true);
                        mostrar_colapsadas = "1";
                    }else {
                        chkNoColapsado.setChecked(false);
                        mostrar_colapsadas = "0";
                    }
                }

                if(mClientes.get(0).getOfrece_salon().length()!=0){
                    if(mClientes.get(0).getOfrece_salon().equals("1")){
                        button_salon.setChecked(true);
                        ofrece_salon = "1";
                    }else {
                        button_salon.setChecked(false);
                        ofrece_salon = "0";
                    }
                }

                if(mClientes.get(0).getOfrece_delivery().length()!=0){
                    if(mClientes.get(0).getOfrece_delivery().equals("1")){
                        button_delivery.setChecked(true);
                        ofrece_delivery = "1";
                    }else {
                        button_delivery.setChecked(false);
                        ofrece_delivery = "0";
                    }
                }

                if(mClientes.get(0).getOfrece_takeaway().length()!=0){
                    if(mClientes.get(0).getOfrece_takeaway().equals("1")){
                        button_take_away.setChecked(true);
                        ofrece_takeaway = "1";
                    }else {
                        button_take_away.setChecked(false);
                        ofrece_takeaway = "0";
                    }
                }

                //Cargo las variables para cuando deba guardar
                latitud = mClientes.get(0).getLatitud();
                // These copies mean a save from either dialog sends every value, including ones
                // that dialog does not edit. For example, an address-only save still sends the
                // loaded nombre and whatsapp.
                longitud = mClientes.get(0).getLongitud();
                domicilio = mClientes.get(0).getDomicilio();
                ciudad_provincia_pais = mClientes.get(0).getCiudad_provincia_pais();
                nombre = mClientes.get(0).getNombre();
                telefonoFijo = mClientes.get(0).getTelefono_fijo();
                whatsapp = mClientes.get(0).getWhatsapp();
                instagram = mClientes.get(0).getInstagram();
                facebook = mClientes.get(0).getFacebook();
                moneda = mClientes.get(0).getMoneda();
                sobre_nosotros = mClientes.get(0).getSobre_nosotros();
                precio_delivery = mClientes.get(0).getPrecio_delivery();
                aclaracion = mClientes.get(0).getAclaracion();

                //Mostrar datos en el mapa si la latitud y longitud no están vacías
                if(!(latitud.length() == 0) && !(longitud.length() == 0)) {
                    //Declaro la librería para mostrar el mapa
                    map.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // latitud and longitud are parsed when the map becomes ready, reading
                            // the fields as they are then; a non-numeric string makes parseDouble
                            // throw a NumberFormatException.
                            LatLng posicion = new LatLng(Double.parseDouble(latitud),Double.parseDouble(longitud));

                            MarkerOptions opciones = new MarkerOptions();
                            opciones.position(posicion);
                            opciones.title(mClientes.get(0).getNombre());
                            opciones.icon(BitmapDescriptorFactory.fromResource(R.drawable.home_location_marker));

                            //Agrego formato al mapa
                            googleMap.clear();
                            // clear() above removes the marker of any earlier load before the
                            // camera zooms to level 15 on the saved point.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posicion,15));
                            //Agrego la marca en el mapa
                            googleMap.addMarker(opciones);
                        }
                    });
                }
            }else {
                // Null here means the download failed, and mClientes keeps its previous value, or
                // stays null on a first load.
                Toast.makeText(getContext(), R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
            }
            // Runs on both branches and closes the spinner that descargar_datos opened.
            progressDialog.dismiss();
        }
    }


    /**
     * Builds form text: each key and the toString of its value are URL-encoded in UTF-8 and joined
     * with &, in the order keys() returns them. Example: {_id: "7", nombre: "Mi Tienda"} gives
     * "_id=7&nombre=Mi+Tienda". An empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // The first flag puts & only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // URLEncoder turns spaces into + and escapes & and =, so a value containing them
            // cannot split or merge pairs on the server side.
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }


    /**
     * Two-stage address editor. The user types street, floor, unit and city; Aceptar resolves them
     * with Places autocomplete and geocoding and shows the point on a map, where taps can move it.
     * Confirmar then posts the record with the new domicilio, city and coordinates, and Corregir
     * goes back to typing. The argument pre-fills the city field with the saved value.
     */
    private void EditarMiDomicilio(final String ciudad_provincia_pais){
        dialogView = View.inflate(getContext(), R.layout.alertdialog_editar_direccion, null);
        dialog = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
        //deshabilitar título del Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        //Variables referentes a los elemento gráficos del cuadro de diálogo

        final EditText etCalleyNumero = dialog.findViewById(R.id.etCalleynumero);
        final EditText etPiso = dialog.findViewById(R.id.etPiso);
        final EditText etDpto = dialog.findViewById(R.id.etDpto);
        final EditText etCiudadProvinciaPais = dialog.findViewById(R.id.etCiudadProvinciaPais);
        final EditText etDireccionEstimada = dialog.findViewById(R.id.etDireccionEstimada);
        final CardView cardViewMaps = dialog.findViewById(R.id.cardViewMaps);

        etCiudadProvinciaPais.setText(ciudad_provincia_pais);

        //cuerpo desplazable que se lleva al final cuando se muestra el mapa
        cuerpo = dialog.findViewById(R.id.cuerpo);

        // The dialog layout's map fragment is looked up through the parent fragment manager; the
        // dismiss listener below removes it from that same manager.
        mapAlertDialog = (SupportMapFragment)
                getParentFragmentManager().findFragmentById(R.id.mapAlertDialog);

        // These containers are swapped between the typing stage and the map stage by Corregir and
        // by the geocoding callback.
        botoneraDomicilio = dialog.findViewById(R.id.botoneraDomicilio);
        botonera = dialog.findViewById(R.id.botonera);
        cardViewDatosDireccion = dialog.findViewById(R.id.cardViewDatosDireccion);

        // Inicialice la API SDK de Places
        if (!Places.isInitialized()) {
            // Same once-only guard as in onCreateView, here with the fragment's context instead of
            // the application context.
            Places.initialize(getContext(), DatosAPP.API_KEY);
            Log.d("PLACES", "Inicializao PLACE");
        }
        // Cree una nueva instancia de PlacesClient.
        placesClient = Places.createClient(getContext());

        Button btnCorregirDomicilio = dialog.findViewById(R.id.btnCorregirDomicilio);

        btnCorregirDomicilio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the typing stage: the map and its confirm buttons are hidden, and the
                // address fields and their buttons are shown again.
                botoneraDomicilio.setVisibility(View.GONE);
                cardViewMaps.setVisibility(View.GONE);
                cardViewDatosDireccion.setVisibility(View.VISIBLE);
                botonera.setVisibility(View.VISIBLE);
            }
        });

        Button btnConfirmarDomicilio = dialog.findViewById(R.id.btnConfirmarDomicilio);

        btnConfirmarDomicilio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Street and city must both be non-empty; floor and unit are optional.
                if(etCalleyNumero.getText().length() != 0 && etCiudadProvinciaPais.getText().length() != 0) {

                    // piso and dpto are stored, but the domicilio that is saved was built in the
                    // Aceptar step, where these inputs were already appended.
                    piso = etPiso.getText().toString();
                    dpto = etDpto.getText().toString();

                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.custom_progress_dialog);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setCancelable(false);
                    try {
                        URL url = new URL(DatosAPP.DATOS_CLIENTE);
                        // SendDatos sends domicilio, ciudad_provincia_pais, latitud and longitud
                        // as last set by the autocomplete, the geocode or a map tap, together with
                        // the unchanged loaded fields.
                        new SendDatos().execute(url);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(dialog.getContext(), "Complete todos los datos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnCancelar = dialog.findViewById(R.id.btnCancelar);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Removing the map fragment whenever the dialog closes (Cancelar, Confirmar or Back) means
        // that reopening the dialog does not find a fragment with this id still registered.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mapAlertDialog != null)
                    getParentFragmentManager().beginTransaction().remove(mapAlertDialog).commit();
            }
        });

        Button btnAceptar = dialog.findViewById(R.id.btnAceptar);

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same requirement as Confirmar: street and city must be filled before any lookup
                // starts.
                if(etCalleyNumero.getText().length() != 0 && etCiudadProvinciaPais.getText().length() != 0) {

                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.custom_progress_dialog);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.setCancelable(false);

                    // A fresh session token for each lookup, so one press of Aceptar is one
                    // autocomplete session.
                    AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

                    // Street and city joined with two spaces form the free-text query, and the
                    // filter limits predictions to addresses.
                    String dato = etCalleyNumero.getText().toString() + "  " + etCiudadProvinciaPais.getText().toString();

                    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                            .setTypeFilter(TypeFilter.ADDRESS)
                            .setSessionToken(token)
                            .setQuery(dato)
                            .build();

                    placesClient.findAutocompletePredictions(request)
                            .addOnSuccessListener((response) -> {
                                // Reset on every reply so the geocoding address never carries text
                                // from a previous lookup.
                                mResult = new StringBuilder();
                                String direccion = "";

                                // With no prediction, direccion stays empty, and the branch
                                // further down treats that as an invalid address.
                                if(response.getAutocompletePredictions().isEmpty()){
                                }else{
                                    // Only the first prediction is used; the others are ignored.
                                    AutocompletePrediction resultado = response.getAutocompletePredictions().get(0);

                                    mResult.append(" ").append(resultado.getFullText(null) + "\n");

                                    // Shown to the user with floor and unit between street and
                                    // locality. Example: primary "San Martin 100", piso "3", dpto
                                    // "B", secondary "Cordoba, Argentina" gives "San Martin 100 3
                                    // B Cordoba, Argentina".
                                    direccion = resultado.getPrimaryText(null) + " " + etPiso.getText().toString()+ " " + etDpto.getText().toString() + " " + resultado.getSecondaryText(null);

                                    Log.i("PLACES", resultado.getPlaceId());
                                    Log.i("PLACES", resultado.getPrimaryText(null).toString());
                                    Log.i("PLACES", resultado.getSecondaryText(null).toString());
                                    Log.i("PLACES", resultado.getFullText(null).toString());


                                    // Stored without the locality part. With the example above it
                                    // is "San Martin 100 3 B"; an empty piso leaves a double
                                    // space.
                                    domicilio = resultado.getPrimaryText(null).toString() + " " + etPiso.getText().toString()+ " " + etDpto.getText().toString();
                                    // Qualified with FragmentDatosNegocio.this because the method
                                    // parameter has the same name and would otherwise shadow the
                                    // field.
                                    FragmentDatosNegocio.this.ciudad_provincia_pais = resultado.getSecondaryText(null).toString();

                                    Toast.makeText(getContext(), resultado.getPrimaryText(null) + "-" + resultado.getSecondaryText(null), Toast.LENGTH_SHORT).show();

                                }

                                // The card is made visible first and hidden again on the error
                                // paths below.
                                etDireccionEstimada.setText(direccion);
                                cardViewMaps.setVisibility(View.VISIBLE);

                                if(!direccion.equals("")){
                                    try {

                                        Log.d("response", "https://maps.googleapis.com/maps/api/geocode/json?address=" + mResult);
                                        // The address parameter is the prediction's full text from
                                        // mResult, passed through Uri.encode. The request runs in
                                        // DataLongOperationAsynchTask, whose onPostExecute
                                        // dismisses the spinner.
                                        String url = DatosAPP.GEOCODING + "?key=" + DatosAPP.API_KEY_GEOCODING + "&address=";
                                        String direccionfinal = url + Uri.encode(mResult.toString(), "UTF-8");
                                        Log.d("response", "" + Uri.encode(mResult.toString(), "UTF-8"));

                                        //Creamos la tarea de geocodificación y la ejecutamos
                                        DataLongOperationAsynchTask serviceGeocode = new DataLongOperationAsynchTask();
                                        URL urlgeocode = new URL(direccionfinal);
                                        serviceGeocode.execute(urlgeocode);
                                    } catch (Exception e) {
                                        Log.d("errorDataLonger", e.toString());
                                        e.printStackTrace();
                                        cardViewMaps.setVisibility(View.GONE);
                                        Toast.makeText(getContext(), "Ingrese una dirección válida", Toast.LENGTH_SHORT).show();
                                    }
                                    //hasta aquí es la autocompletado de dirección
                                }else{
                                    // An empty direccion means no prediction was found: the
                                    // spinner closes, the map card hides and the user is asked for
                                    // a valid address.
                                    progressDialog.dismiss();
                                    cardViewMaps.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), "Ingrese una dirección válida", Toast.LENGTH_SHORT).show();
                                }
                            }).addOnFailureListener((exception) -> {
                        // For an ApiException from the Places call, the spinner closes and the
                        // status code is logged.
                        if (exception instanceof ApiException) {
                            progressDialog.dismiss();
                            ApiException apiException = (ApiException) exception;
                            Log.e("PLACES", "Place not found: " + apiException.getStatusCode());
                            cardViewMaps.setVisibility(View.GONE);
                            Toast.makeText(getContext(), "Ingrese una dirección válida", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else{
                    Toast.makeText(dialogView.getContext(), "Complete todos los datos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same reveal as the edit dialog, started once the window is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView, true, null);
            }
        });


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width but wrap-content height, unlike the full-screen edit dialog.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }


    /**
     * Synchronous GET that returns the whole body as one String, with line breaks dropped. It
     * returns "" for a non-200 status or any exception. It blocks, and in this fragment it is
     * called only from a background task.
     */
    public String getLatLongByURL(String requestURL) {
        URL url;
        String response = "";
        try {
            url = new URL(requestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            int responseCode=conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line=br.readLine()) != null) {
                    // Lines are joined without separators, which the JSON parser in onPostExecute
                    // accepts because JSON does not depend on line breaks.
                    response+=line;
                }
                br.close();
            }
            else {
                response="";
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }


    /**
     * Runs the geocoding request off the main thread. On the main thread it then reads
     * results[0].geometry.location, switches the address dialog to its map stage and lets taps on
     * the map adjust the point.
     */
    private class DataLongOperationAsynchTask extends AsyncTask<URL, Void, String[]> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Returns a one-element array holding the body; "error" appears only if an exception
         * escapes getLatLongByURL, which catches its own.
         */
        @Override
        protected String[] doInBackground(URL... urls) {
            //Resultado de la consulta
            String resultado ="";
            String[] result = null;
            try {
                String direccion = urls[0].toString();
                resultado  = getLatLongByURL(direccion);
                Log.d("response","" + resultado);

                result = new String[]{resultado};

                return result;
            }catch (Exception e){
                return new String[]{"error"};
            }
        }

        @Override
        protected void onPostExecute(String... response) {
            try {
                // An empty body, "error", or an empty results array all throw JSONException here,
                // which skips the map stage and only closes the spinner. Example: location {lat:
                // -31.4, lng: -64.18} sets lat to -31.4 and lng to -64.18.
                JSONObject respJSON = new JSONObject(response[0]);
                lng = ((JSONArray) respJSON.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                lat = ((JSONArray) respJSON.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                Log.d("latitude",""+lat);
                Log.d("longitude",""+lng);

                mapAlertDialog.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Switches to the map stage: confirm buttons shown, address fields and
                        // their buttons hidden.
                        botoneraDomicilio.setVisibility(View.VISIBLE);
                        botonera.setVisibility(View.GONE);
                        cardViewDatosDireccion.setVisibility(View.GONE);
                        // Scrolls so the last child's bottom meets the viewport bottom. Example:
                        // bottom 2400, scrollY 300 and height 1500 give delta 600, scrolling down
                        // 600 px; a negative delta scrolls up.
                        int bottom = cuerpo.getChildAt(cuerpo.getChildCount() - 1).getBottom() + cuerpo.getPaddingBottom();
                        int sy = cuerpo.getScrollY();
                        int sh = cuerpo.getHeight();
                        int delta = bottom - (sy + sh);

                        cuerpo.smoothScrollBy(0, delta);

                        LatLng posicion = new LatLng(lat, lng);


                        // These String forms, for example "-31.4", are what SendDatos posts as
                        // latitud and longitud if the user confirms.
                        latitud = "" + posicion.latitude;
                        longitud = "" + posicion.longitude;


                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(posicion);
                        markerOptions.title(posicion.latitude + " : " + posicion.longitude);

                        googleMap.clear();
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(posicion, 16));
                        googleMap.addMarker(markerOptions);
                        // A tap moves the marker to the touched point, replacing the geocoded one.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {

                                MarkerOptions markerOptions = new MarkerOptions();

                                markerOptions.position(latLng);
                                markerOptions.title(latLng.latitude + " : " + latLng.longitude);

                                //Agrego la latitud y longitud de donde se ha tocado la pantalla
                                lat = latLng.latitude;
                                lng = latLng.longitude;

                                // Both the doubles and the Strings are updated, so Confirmar sends
                                // the tapped point rather than the geocoded one.
                                latitud = "" + latLng.latitude;
                                longitud = "" + latLng.longitude;

                                // Limpio los marcadores anteriores
                                googleMap.clear();
                                // clear() before this keeps a single marker on the map.
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                                // Agrego el marcador en el mapa
                                googleMap.addMarker(markerOptions);
                            }
                        });
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Checked outside the try so the spinner closes whether or not the reply parsed.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


}
