/*
 * Runs a login screen that looks up the typed email on a backend and then either asks for a
 * six-character code or walks a new user through registration. The LoginViewModel validates the
 * form, and its login result calls Existe, whose Conectarse task sends the user to Registro (a
 * multi-step dialog) or Codigo (the code dialog). Registro resolves the address with a Places
 * autocomplete call and a geocoding request run by DataLongOperationAsynchTask, lets the user move
 * the map marker, and then PostRegistrar posts everything and opens the code dialog. A correct
 * code returns a token that JsonTask stores in the "MyDigitalShop" preferences before MainActivity
 * starts, and a stored token on startup skips the whole flow. Listeners and AsyncTasks talk
 * through shared fields (email, progressDialog, con, lat/lng and the registration strings), so
 * each step reads what an earlier step wrote.
 */
package ar.com.dalnodex.j32.mydigitalshop.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import ar.com.dalnodex.j32.mydigitalshop.Clases.BodyJWT;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.JWTUtils;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Respuesta;
import ar.com.dalnodex.j32.mydigitalshop.Clases.RespuestaEstado;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonRespuestaEstadoParser;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonRespuestaParser;
import ar.com.dalnodex.j32.mydigitalshop.MainActivity;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Log tag for the Places autocomplete and map steps.
     */
    private static final String TAG = "API GOOGLE MAPS";

    private LoginViewModel loginViewModel;
    /**
     * One connection field shared by JsonTask, Conectarse and PostRegistrar; each doInBackground
     * assigns it and disconnects it in its finally block.
     */
    HttpURLConnection con;
    /**
     * Claims decoded from the stored token at startup or from the token returned after a correct
     * code.
     */
    BodyJWT bodyJWT;
    /**
     * Recreated before each backend request and dismissed by that request's onPostExecute, so it
     * always refers to the latest spinner.
     */
    ProgressDialog progressDialog;
    /**
     * usuario holds the typed username passed to Existe; codigo holds the accepted six-character
     * entry sent by JsonTask.
     */
    String usuario,id_cliente,codigo;
    /**
     * Code dialog view and dialog; both are inflated once in onCreate and reused by every Codigo
     * call.
     */
    View dialogView=null;
    /**
     * Registration dialog view and dialog; inflated once in onCreate and reused by every Registro
     * call.
     */
    View dialogViewRegistro=null;
    Dialog dialog=null;
    Dialog dialogRegistro=null;
    /**
     * Set first from the geocoding response, then overwritten by each map tap; PostRegistrar sends
     * whatever values are current.
     */
    double lat,lng;
    GoogleMap mMap;
    /**
     * Looked up in Registro and used by DataLongOperationAsynchTask.getMapAsync, so Registro must
     * run before any geocoding result arrives.
     */
    SupportMapFragment map;
    /**
     * Registration views kept as fields because the geocoding task's map callback changes their
     * visibility and scroll position after Registro returns.
     */
    ScrollView cuerpo;
    LinearLayout botoneraDomicilio,botonera;
    CardView cardViewNombreYApellido,cardViewDatosNegocio,cardViewDatosDireccion;
    /**
     * One-element final array so the anonymous listeners can change the current registration step;
     * the values are 0 to 3, as listed in Registro.
     */
    final Integer[] pantallaAMostrar = {0};
    /**
     * Full text of the first autocomplete prediction; it becomes the geocoding address query.
     */
    private StringBuilder mResult;
    /**
     * Split from the chosen prediction: primary text plus floor and apartment, and secondary text;
     * sent as domicilio and ciudad_provincia_pais.
     */
    private String ciudad_provincia_pais,calle_y_numero;
    /**
     * Set by Existe and again by the address confirm button; Conectarse and PostRegistrar pass it
     * on to Registro, Codigo and the POST body.
     */
    String email;
    /**
     * Filled by the address confirm button just before PostRegistrar runs, which reads them in its
     * background thread.
     */
    private String nombreyapellido,celularCliente,nombreLocal,telefono_fijo,whatsapp,instagram,facebook,moneda,ofrece_salon,ofrece_takeaway,ofrece_delivery,precio_delivery,id_idioma;
    private PlacesClient placesClient;

    /**
     * Builds both dialogs, sets up Places, wires the form to the view model, and skips to
     * MainActivity when a token is already stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        final Button loginButton = findViewById(R.id.login);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        // Non-cancelable, so the code dialog closes only through its own buttons and the reveal
        // animation.
        dialogView = View.inflate(this, R.layout.alertdialog_codigo, null);
        dialog = new Dialog(this,R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        // Same setup for the registration dialog; its steps are wired later in Registro.
        dialogViewRegistro = View.inflate(this, R.layout.alertdialog_registro, null);
        dialogRegistro = new Dialog(this,R.style.Theme_Dialog_Translucent);
        dialogRegistro.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRegistro.setContentView(dialogViewRegistro);
        dialogRegistro.setCancelable(false);

        //DIRECCION API
        if(!Places.isInitialized()){
            Places.initialize(getApplicationContext(),DatosAPP.API_KEY);
            Log.d(TAG, "Inicializao PLACE");
        }

        // Used by the address step of the registration dialog to request autocomplete predictions.
        placesClient=Places.createClient(this);


        // Enables the login button from the form state; only the username error is shown on a
        // field here.
        loginViewModel.getLoginFormState().observe(this, new Observer<LoginFormState>() {
            @Override
            public void onChanged(@Nullable LoginFormState loginFormState) {
                if (loginFormState == null) {
                    return;
                }
                loginButton.setEnabled(loginFormState.isDataValid());
                if (loginFormState.getUsernameError() != null) {
                    usernameEditText.setError(getString(loginFormState.getUsernameError()));
                }
            }
        });



        // Fires on every non-null result, including one that carries an error: after the toast it
        // still opens a spinner and calls Existe with the typed username.
        loginViewModel.getLoginResult().observe(this, new Observer<LoginResult>() {
            @Override
            public void onChanged(@Nullable LoginResult loginResult) {
                if (loginResult == null) {
                    return;
                }
                if (loginResult.getError() != null) {
                    showLoginFailed(loginResult.getError());
                }
                if (loginResult.getSuccess() != null) {
                    updateUiWithUser(loginResult.getSuccess());
                }

                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // This spinner can be cancelled by the user, unlike the spinners opened for code
                // checks and registration.
                progressDialog.setCancelable(true);
                usuario = usernameEditText.getText().toString();
                Existe(usuario);
            }

        });

        // Revalidates both fields after every edit, so the button state follows the latest text in
        // either field.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done action starts the same login as the button; returning false
                // leaves the event unconsumed so the default IME handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginViewModel.login(usernameEditText.getText().toString(),
                            passwordEditText.getText().toString());
                }
                return false;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                loginViewModel.login(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        });

        // The same "MyDigitalShop" file is written by Codigo (key "email") and by JsonTask (key
        // "token").
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);

        // A non-empty token means an earlier login; if decoding throws before finish(), the
        // exception is caught and the login screen stays open.
        if (!sp.getString("token","").equals("")) {
            try {
                JWTUtils jwtUtils = new JWTUtils(sp.getString("token", ""));
                jwtUtils.decoded();
                bodyJWT = jwtUtils.getBodyJWT();
                Log.d("bodyJWT",bodyJWT.getEmail_usuario()+" "+bodyJWT.getId_usuario());
                finish();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivityForResult(intent, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUiWithUser(LoggedInUserView model) {
        model.getDisplayName();
    }

    /**
     * Takes a string resource id, not text, and shows it as a short toast.
     */
    private void showLoginFailed(@StringRes Integer errorString) {
        Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the email in the field so Conectarse.onPostExecute can pass it to Registro or Codigo,
     * then starts the lookup only when a network is connected.
     */
    private void Existe(String email){
        this.email=email;
        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // No active connection means no request: only a toast is shown.
            if (networkInfo != null && networkInfo.isConnected()) {// fetch data
                // The email is appended as-is to the lookup path; a bad URL surfaces as an
                // IOException caught below.
                URL url=new URL(DatosAPP.USUARIOS_LOGIN+email);
                new Conectarse().execute(url);
                Log.e("Luz Azul", DatosAPP.USUARIOS_LOGIN+email);
            } else { // display error
                // With no active network no request is made and only this toast is shown.
                Toast.makeText(getApplicationContext(),"Ha ocurrido un error de conexi\u00f3n",Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-step registration: step 0 checks email confirmation and name, 1 the business name, 2
     * the address (resolved through Places), 3 the map confirmation; btnAceptar moves forward
     * after validating, btnCancelar moves back or closes at step 0, and every call attaches new
     * listeners.
     */
    void Registro(String email) {
        TextView titulo = dialogRegistro.findViewById(R.id.titulo);
        TextView subtitulo=dialogRegistro.findViewById(R.id.textView);
        EditText etConfirmarEmail = dialogRegistro.findViewById(R.id.etConfirmarEmail);
        //Inicia Name
        EditText etNombreYApellido = dialogRegistro.findViewById(R.id.etNombreYApellido);
        EditText etPrefijoUsuario = dialogRegistro.findViewById(R.id.etPrefijoUsuario);
        EditText etWhatsappUsuario = dialogRegistro.findViewById(R.id.etWhatsappUsuario);
        //Fin de Name
        //Iniciar Datos del Negocio
        EditText etNombreComercio = dialogRegistro.findViewById(R.id.etNombreComercio);
        EditText etPrefijoComercio = dialogRegistro.findViewById(R.id.etPrefijoComercio);
        EditText etWhatsappComercio = dialogRegistro.findViewById(R.id.etWhatsappComercio);
        EditText etInstagram = dialogRegistro.findViewById(R.id.etInstagram);
        EditText etFacebook = dialogRegistro.findViewById(R.id.etFacebook);
        EditText etPrecioDelivery = dialogRegistro.findViewById(R.id.etPrecioDelivery);
        //Fin Datos del Negocio
        //Iniciar Datos de Direccion
        EditText etEmail = dialogRegistro.findViewById(R.id.etEmail);
        EditText etDomicilio = dialogRegistro.findViewById(R.id.etDomicilio);
        EditText etPiso = dialogRegistro.findViewById(R.id.etPiso);
        EditText etDpto = dialogRegistro.findViewById(R.id.etDpto);
        EditText etCodigoPostal = dialogRegistro.findViewById(R.id.etCodigoPostal);
        EditText etCiudad = dialogRegistro.findViewById(R.id.etCiudad);
        EditText etProvincia = dialogRegistro.findViewById(R.id.etProvincia);
        EditText etTelefonoFijo = dialogRegistro.findViewById(R.id.etTelefonoFijo);
        EditText etPais = dialogRegistro.findViewById(R.id.etPais);
        EditText etDireccionEstimada =  dialogRegistro.findViewById(R.id.etDireccionEstimada);
        EditText etMoneda = dialogRegistro.findViewById(R.id.etMoneda);
        CardView cardViewMaps = dialogRegistro.findViewById(R.id.cardViewMaps);
        // Stored in fields because DataLongOperationAsynchTask changes these views later.
        cuerpo = dialogRegistro.findViewById(R.id.cuerpo);
        // The map fragment is found through the activity's fragment manager, not through the
        // dialog.
        map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        botoneraDomicilio = dialogRegistro.findViewById(R.id.botoneraDomicilio);
        botonera = dialogRegistro.findViewById(R.id.botonera);
        //Fin Datos de Direccion
        //Sectores
        cardViewDatosNegocio = dialogRegistro.findViewById(R.id.cardViewDatosNegocio);
        cardViewNombreYApellido = dialogRegistro.findViewById(R.id.cardViewNombreYApellido);
        cardViewDatosDireccion = dialogRegistro.findViewById(R.id.cardViewDatosDireccion);
        //Fin Sectores
        //Toggle Button
        ToggleButton button_salon = dialogRegistro.findViewById(R.id.button_salon);
        ToggleButton button_take_away = dialogRegistro.findViewById(R.id.button_take_away);
        ToggleButton button_delivery = dialogRegistro.findViewById(R.id.button_delivery);
        //Fin Toggle
        Button btnCancelar = dialogRegistro.findViewById(R.id.btnCancelar);
        Button btnAceptar = dialogRegistro.findViewById(R.id.btnAceptar);
        Button btnCorregirDomicilio = dialogRegistro.findViewById(R.id.btnCorregirDomicilio);
        Button btnConfirmarDomicilio = dialogRegistro.findViewById(R.id.btnConfirmarDomicilio);

        // Each time the dialog opens it starts at step 0; the email is prefilled, but the user
        // must retype it in etConfirmarEmail.
        pantallaAMostrar[0] = 0;
        etEmail.setText(email);

        /*
        * 0=Confirmar E-mail y Nombre
        * 1=Datos del Negocio
        * 2=Datos de Ubicacion
        * 3=Correjir/Confirmar
        * */

        //Onclicks

        btnCorregirDomicilio.setOnClickListener(new View.OnClickListener() {
            // Goes from step 3 back to the address form at step 2, hides the map and the
            // address-confirm buttons, and shows the normal button bar again.
            @Override
            public void onClick(View view) {
                botoneraDomicilio.setVisibility(View.GONE);
                cardViewMaps.setVisibility(View.GONE);
                cardViewDatosNegocio.setVisibility(View.GONE);
                cardViewNombreYApellido.setVisibility(View.GONE);
                cardViewDatosDireccion.setVisibility(View.VISIBLE);
                botonera.setVisibility(View.VISIBLE);
                btnCancelar.setText("Atras");
                btnAceptar.setText("Siguiente");
                pantallaAMostrar[0] = 2;
            }
        });

        // Copies every form value into the activity fields that PostRegistrar reads, then starts
        // the POST.
        btnConfirmarDomicilio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.email=etEmail.getText().toString();
                nombreyapellido=etNombreYApellido.getText().toString();
                // The personal mobile number keeps a dash, the business number does not: prefix
                // "11" and number "5555" give celularCliente "11-5555" but whatsapp "115555".
                celularCliente=etPrefijoUsuario.getText().toString()+"-"+etWhatsappUsuario.getText().toString();
                nombreLocal=etNombreComercio.getText().toString();
                telefono_fijo=etTelefonoFijo.getText().toString();
                whatsapp=etPrefijoComercio.getText().toString()+etWhatsappComercio.getText().toString();
                instagram=etInstagram.getText().toString();
                facebook=etFacebook.getText().toString();
                moneda=etMoneda.getText().toString();
                // Each service toggle becomes the string "1" when checked and "0" when not.
                if (button_salon.isChecked()){
                    ofrece_salon="1";
                }else {
                    ofrece_salon="0";
                }
                if (button_take_away.isChecked()){
                    ofrece_takeaway="1";
                }else {
                    ofrece_takeaway="0";
                }
                if (button_delivery.isChecked()){
                    ofrece_delivery="1";
                }else {
                    ofrece_delivery="0";
                }
                precio_delivery=etPrecioDelivery.getText().toString();
                // Maps the device language to a numeric id: es→1, pt→2, fr→4, it→5, zh→6; any
                // other language, German for example, falls to 3.
                if (Locale.getDefault().getLanguage().equals("es")){ //Espanol
                    id_idioma="1";
                }else if (Locale.getDefault().getLanguage().equals("pt")){ //Portugues
                    id_idioma="2";
                }else if (Locale.getDefault().getLanguage().equals("fr")){ //Frances
                    id_idioma="4";
                }else if (Locale.getDefault().getLanguage().equals("it")){ //Italiano
                    id_idioma="5";
                }else if (Locale.getDefault().getLanguage().equals("zh")){ //Chino
                    id_idioma="6";
                }else{ //Ingles
                    id_idioma="3";
                }
                // Non-cancelable spinner; PostRegistrar.onPostExecute dismisses it in every
                // outcome.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.show();
                progressDialog.setContentView(R.layout.custom_progress_dialog);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                progressDialog.setCancelable(false);
                try {
                    // The registration dialog closes before the POST; if the POST fails, only a
                    // toast appears.
                    dialogRegistro.dismiss();
                    new PostRegistrar().execute(new URL(DatosAPP.USUARIOS));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });

        // Back navigation: step 0 closes the dialog with the shrinking reveal, 1 returns to 0, and
        // 2 returns to 1; step 3 has no branch because its button bar is hidden then.
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pantallaAMostrar[0] == 0){
                    revealShow(dialogViewRegistro, false, dialogRegistro);
                }else if(pantallaAMostrar[0] == 1){
                    btnCancelar.setText("Cancelar");
                    btnAceptar.setText("Siguiente");
                    cardViewMaps.setVisibility(View.GONE);
                    cardViewDatosNegocio.setVisibility(View.GONE);
                    cardViewNombreYApellido.setVisibility(View.VISIBLE);
                    cardViewDatosDireccion.setVisibility(View.GONE);

                    pantallaAMostrar[0] =0;
                }else if (pantallaAMostrar[0] == 2){
                    btnCancelar.setText("Atras");
                    btnAceptar.setText("Siguiente");
                    cardViewMaps.setVisibility(View.GONE);
                    cardViewDatosNegocio.setVisibility(View.VISIBLE);
                    cardViewNombreYApellido.setVisibility(View.GONE);
                    cardViewDatosDireccion.setVisibility(View.GONE);

                    pantallaAMostrar[0] =1;
                }
            }
        });

        // Forward navigation, with each step validating only its own fields before the step
        // counter changes.
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             if (pantallaAMostrar[0] == 0){
                 if (etEmail.getText().toString().equals(etConfirmarEmail.getText().toString())){//VALIDO E-MAIL
                     if (etNombreYApellido.getText().length() != 0 && etPrefijoUsuario.getText().length() != 0 && etWhatsappUsuario.getText().length() != 0){
                         btnCancelar.setText("Atr\u00e1s");
                         btnAceptar.setText("Siguiente");
                         cardViewMaps.setVisibility(View.GONE);
                         cardViewDatosNegocio.setVisibility(View.VISIBLE);
                         cardViewNombreYApellido.setVisibility(View.GONE);
                         cardViewDatosDireccion.setVisibility(View.GONE);
                         pantallaAMostrar[0] =1;
                     }else{
                         Toast.makeText(dialogViewRegistro.getContext(), "Complete todos los datos", Toast.LENGTH_SHORT).show();
                     }
                 }else{
                     Toast.makeText(dialogViewRegistro.getContext(), "Su E-mail de confirmaci\u00f3n no coincide con el ingresado previamente", Toast.LENGTH_SHORT).show();
                 }
             }else if(pantallaAMostrar[0] == 1){
                 // Step 1 requires only the business name; the social, phone and delivery fields
                 // may stay empty.
                 if (etNombreComercio.getText().length() != 0){
                     btnCancelar.setText("Atr\u00e1s");
                     btnAceptar.setText("Confirmar");
                     cardViewMaps.setVisibility(View.GONE);
                     cardViewDatosNegocio.setVisibility(View.GONE);
                     cardViewNombreYApellido.setVisibility(View.GONE);
                     cardViewDatosDireccion.setVisibility(View.VISIBLE);
                     pantallaAMostrar[0] =2;
                 }else{
                     Toast.makeText(dialogViewRegistro.getContext(), "Complete el nombre del Negocio", Toast.LENGTH_SHORT).show();
                 }
             }else if (pantallaAMostrar[0] == 2 ){
                 // Street, city, province and country are required; the postal code is optional.
                 if (etDomicilio.getText().length() != 0 && etCiudad.getText().length() != 0 && etProvincia.getText().length() != 0 && etPais.getText().length() != 0){
                     //FIND PLACE
                     AutocompleteSessionToken token =AutocompleteSessionToken.newInstance();
                   // Fields are joined with spaces, so an empty postal code leaves a double space,
                   // e.g. "Calle 123 Ciudad  Provincia Pais".
                   String buscar=etDomicilio.getText().toString()+" "+etCiudad.getText().toString()+" "+etCodigoPostal.getText().toString()+" "+etProvincia.getText().toString()+" "+etPais.getText().toString();
                     Log.i(TAG,buscar);
                     FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                             .setTypeFilter(TypeFilter.ADDRESS)
                             .setSessionToken(token)
                             .setQuery(buscar)
                             .build();
                     // The Tasks API runs these listeners on the main thread by default, so they
                     // can change views directly.
                     placesClient.findAutocompletePredictions(request)
                             .addOnSuccessListener(response -> {
                                 mResult = new StringBuilder();
                                 String direccion="";

                                 // Only the first prediction is used; with none, direccion stays
                                 // "" and the else branch below sends the user back to the address
                                 // form.
                                 if (!response.getAutocompletePredictions().isEmpty()){
                                     AutocompletePrediction prediction= response.getAutocompletePredictions().get(0);
                                     mResult.append(" ").append(prediction.getFullText(null) + "\n");
                                     // The text shown to the user puts floor and apartment between
                                     // the street part and the city part of the prediction.
                                     direccion=prediction.getPrimaryText(null)+" "+etPiso.getText().toString()+" "+etDpto.getText().toString()+" "+prediction.getSecondaryText(null).toString();

                                     Log.i(TAG,prediction.getPlaceId());
                                     Log.i(TAG,prediction.getPrimaryText(null).toString());
                                     Log.i(TAG,prediction.getSecondaryText(null).toString());
                                     Log.i(TAG,prediction.getFullText(null).toString());

                                     // Floor and apartment are kept with the street so they reach
                                     // the backend inside domicilio.
                                     calle_y_numero=prediction.getPrimaryText(null).toString()+" "+etPiso.getText().toString()+" "+etDpto.getText().toString();
                                     ciudad_provincia_pais=prediction.getSecondaryText(null).toString();

                                     Toast.makeText(LoginActivity.this,prediction.getPrimaryText(null)+"-"+prediction.getSecondaryText(null),Toast.LENGTH_SHORT).show();
                                 }
                                 // The map card is shown at once, before the geocoding request
                                 // returns its coordinates.
                                 etDireccionEstimada.setText(direccion);
                                 cardViewMaps.setVisibility(View.VISIBLE);
                                 cardViewDatosNegocio.setVisibility(View.GONE);
                                 cardViewNombreYApellido.setVisibility(View.GONE);
                                 cardViewDatosDireccion.setVisibility(View.GONE);

                                 // Geocodes mResult, the full prediction text with a leading space
                                 // and a trailing newline, by adding it encoded after the key and
                                 // "&address=".
                                 if (!direccion.equals("")){
                                     try {
                                         Log.d("response","https://maps.googleapis.com/maps/api/geocode/json?address="+mResult);
                                         DataLongOperationAsynchTask task = new DataLongOperationAsynchTask();
                                         String  query=DatosAPP.GEOCODING+"?key="+DatosAPP.API_KEY_GEOCODING+"&address=";
                                         String direccionCodificada = Uri.encode(mResult.toString(),"UTF-8");
                                         query+= direccionCodificada;
                                         Log.d("response",direccionCodificada);
                                         task.execute((new URL(query)));
                                     } catch (Exception e) {
                                         Log.d("errorDataLonger",e.toString());
                                         e.printStackTrace();
                                         cardViewMaps.setVisibility(View.GONE);
                                         cardViewDatosNegocio.setVisibility(View.GONE);
                                         cardViewNombreYApellido.setVisibility(View.GONE);
                                         cardViewDatosDireccion.setVisibility(View.VISIBLE);
                                         Toast.makeText(LoginActivity.this, "Ingrese una direcci\u00f3n v\u00e1lida",Toast.LENGTH_SHORT).show();
                                     }
                                 }else{
                                     cardViewMaps.setVisibility(View.GONE);
                                     cardViewDatosNegocio.setVisibility(View.GONE);
                                     cardViewNombreYApellido.setVisibility(View.GONE);
                                     cardViewDatosDireccion.setVisibility(View.VISIBLE);
                                     Toast.makeText(LoginActivity.this, "Ingrese una direcci\u00f3n v\u00e1lida",Toast.LENGTH_SHORT).show();
                                 }
                             })
                             .addOnFailureListener(e -> {
                                 // An ApiException from Places also returns the user to the
                                 // address form; its status code is logged.
                                 if (e instanceof ApiException){
                                     ApiException apiException=(ApiException) e;
                                     Log.e(TAG,"Place not found: "+apiException.getStatusCode());
                                     cardViewMaps.setVisibility(View.GONE);
                                     cardViewDatosNegocio.setVisibility(View.GONE);
                                     cardViewNombreYApellido.setVisibility(View.GONE);
                                     cardViewDatosDireccion.setVisibility(View.VISIBLE);
                                     Toast.makeText(LoginActivity.this, "Ingrese una direcci\u00f3n v\u00e1lida",Toast.LENGTH_SHORT).show();
                                 }
                             });
                     //FIN FIND PLACE
                 }else{
                     Toast.makeText(dialogViewRegistro.getContext(), "Complete todos los datos", Toast.LENGTH_SHORT).show();
                 }
             }
            }
        });

        // The reveal animation needs the laid-out size of the view, so it starts when the dialog
        // is shown rather than before.
        dialogRegistro.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                revealShow(dialogViewRegistro, true, null);
            }
        });
        // A transparent window background lets the circular reveal shape show instead of a
        // rectangle.
        dialogRegistro.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogRegistro.show();
    }


    private boolean isEmailValid(String email) {
        if(email==null){ return false;}
        if(!email.contains("@") || !email.contains(".")){ return false;}
        return !email.trim().isEmpty();
    }

    /**
     * Shows the code dialog for email_codigo and stores that email in preferences; only the existe
     * branch offers the no-code button and trims the input, and both callers in this class pass
     * true.
     */
    void Codigo(Boolean existe, final String email_codigo) {

        if(existe){
            String titulo=getString(R.string.ingreso);
            String subtitulo =  getString(R.string.validar_uno)+"\n"+ email_codigo +"\n"+getString(R.string.validar_dos)+"\n"+getString(R.string.validar_tres);

            SharedPreferences sp = getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            // commit() writes synchronously, so the email is on disk before the dialog appears.
            ed.putString("email", email_codigo);
            ed.commit();

            TextView tvTitulo = dialog.findViewById(R.id.tvTitulo);
            TextView tvTexto = dialog.findViewById(R.id.tvTexto);
            final EditText etCodigo = dialog.findViewById(R.id.etCodigo);
            Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
            Button btnNoLlegaCodigo = dialog.findViewById(R.id.btnNoLlegaCodigo);
            Button btnAceptar = dialog.findViewById(R.id.btnAceptar);

            // Closes with the shrinking reveal; the dialog is dismissed only when the animation
            // ends.
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    revealShow(dialogView, false, dialog);
                }
            });

            btnNoLlegaCodigo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String mensaje = getString(R.string.necesito_codigo)+" "+email_codigo;
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        String url = "whatsapp://send?phone=5490000000000&text="+mensaje;
                        sendIntent.setData(Uri.parse(url));
                        startActivity(sendIntent);

                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this,getString(R.string.whatsapp_no_instalado),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trimmed text must be exactly 6 characters: " 123456 " passes and is sent
                    // as "123456".
                    if (etCodigo.getText().toString().trim().length()==6){ // codigo valido
                        codigo=etCodigo.getText().toString().trim();
                        progressDialog = new ProgressDialog(LoginActivity.this);
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.custom_progress_dialog);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        progressDialog.setCancelable(false);
                        try {
                            // The code and the email are joined with "|" in the path; JsonTask
                            // handles the answer and the spinner.
                            new JsonTask().execute(new URL(DatosAPP.USUARIOS_LOGINCODIGO+codigo+"|"+email_codigo));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }else{ // codido invalido
                        Toast.makeText(dialogView.getContext(), R.string.codigo_seis_digitos,Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Replaces any show listener set by an earlier call, so only one reveal runs per show.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    revealShow(dialogView, true, null);
                }
            });
            tvTitulo.setText(titulo);
            tvTexto.setText(subtitulo);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }else{
            String titulo=getString(R.string.ingreso);
            String subtitulo =  getString(R.string.validar_uno)+"\n"+ email_codigo +"\n"+getString(R.string.validar_dos)+"\n"+getString(R.string.validar_tres);

            SharedPreferences sp = getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("email", email_codigo);
            ed.commit();

            TextView tvTitulo = dialog.findViewById(R.id.tvTitulo);
            TextView tvTexto = dialog.findViewById(R.id.tvTexto);
            final EditText etCodigo = dialog.findViewById(R.id.etCodigo);
            Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
            Button btnAceptar = dialog.findViewById(R.id.btnAceptar);

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    revealShow(dialogView, false, dialog);
                }
            });

            btnAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Here the text is not trimmed, so " 123456" (7 characters) is rejected.
                    if (etCodigo.getText().toString().length()==6){ // CODIGO VALIDO
                        codigo=etCodigo.getText().toString();
                        progressDialog = new ProgressDialog(LoginActivity.this);
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.custom_progress_dialog);
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        progressDialog.setCancelable(false);
                        try {
                            new JsonTask().execute(new URL(DatosAPP.USUARIOS_LOGINCODIGO+codigo+"|"+email_codigo));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(dialogView.getContext(), R.string.codigo_seis_digitos,Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    revealShow(dialogView, true, null);
                }
            });
            tvTitulo.setText(titulo);
            tvTexto.setText(subtitulo);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }

    }

    /**
     * Checks the code with a GET that carries the Authorization header; it returns the parsed
     * Respuesta list on HTTP 200 and null otherwise or on any exception, and null leads to the
     * connection-error toast.
     */
    public class JsonTask extends AsyncTask<URL, Void, List<Respuesta>> {
        @Override
        protected List<Respuesta> doInBackground(URL... params) {
            BufferedReader reader = null;
            List<Respuesta> result = null;
            try {
                try {
                    // Create connection
                    con = (HttpURLConnection) params[0].openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(10000);
                    con.setRequestProperty ("Authorization", DatosAPP.AUTORIZATION);
                    con.connect();
                    // HttpURLConnection throws from getInputStream on 4xx/5xx responses, so those
                    // go to the catch and leave result null.
                    InputStream stream = con.getInputStream();
                    InputStreamReader isw = new InputStreamReader(stream);
                    reader = new BufferedReader(isw);
                    int statusCode = con.getResponseCode();
                    Log.e("statusCode",""+statusCode);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream bi = new BufferedInputStream(con.getInputStream());
                        GsonRespuestaParser gsonRespuestaParser = new GsonRespuestaParser();
                        result = gsonRespuestaParser.leerFlujoJson(bi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Disconnects in every path, including after a caught exception.
                con.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Respuesta> result) {
            // A non-blank token in the first element means the code was accepted; the token is
            // saved even if decoding fails, because commit() runs after the try.
            if (result !=null) {
                if(result.get(0).getToken().trim().length()!=0) { // login correcto
                    SharedPreferences sp = getApplicationContext().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("token", result.get(0).getToken());
                    try {
                        JWTUtils jwtUtils = new JWTUtils(result.get(0).getToken());
                        jwtUtils.decoded();
                        bodyJWT = jwtUtils.getBodyJWT();
                        Toast.makeText(getApplicationContext(),"Bienvendio: "+bodyJWT.getNombre_usuario(),Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();

                    }
                    ed.commit();
                    progressDialog.dismiss();
                    // Finishes the login activity so that back navigation from MainActivity does
                    // not return here.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivityForResult(intent, 0);
                }else{ // codigo incorrecto
                    // A blank token means a wrong code: the server's message is shown and the code
                    // dialog stays open for another try.
                    Toast.makeText(getApplicationContext(),result.get(0).getRespuesta(),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();

                }
            }else{
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this,"Ha ocurrido un error de conexi\u00f3n",Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            // URLEncoder turns spaces into "+" and reserved characters such as "@" into percent
            // escapes.
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Email lookup: same GET shape as JsonTask, parsed as RespuestaEstado; "REGISTRO" opens
     * Registro, "EXISTE" opens Codigo, and any other answer or a null result shows the
     * connection-error toast.
     */
    class Conectarse extends AsyncTask<URL, Void, List<RespuestaEstado>> {


            private Exception exception;
            @Override
            protected List<RespuestaEstado> doInBackground(URL... params) {
                BufferedReader reader = null;
                List<RespuestaEstado> result = null;
                try {
                    try {

                        // Create connection
                        con = (HttpURLConnection) params[0].openConnection();
                        // Connect timeout 15 s, read timeout 10 s, as in JsonTask.
                        con.setConnectTimeout(15000);
                        con.setReadTimeout(10000);
                        con.setRequestProperty ("Authorization", DatosAPP.AUTORIZATION);
                        con.connect();
                        InputStream stream = con.getInputStream();
                        InputStreamReader isw = new InputStreamReader(stream);
                        reader = new BufferedReader(isw);
                        int statusCode = con.getResponseCode();
                        Log.e("statusCode",""+statusCode);

                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            BufferedInputStream bi = new BufferedInputStream(con.getInputStream());
                            GsonRespuestaEstadoParser gsonRespuestaEstadoParser = new GsonRespuestaEstadoParser();
                            result = gsonRespuestaEstadoParser.leerFlujoJson(bi);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Log.e("statusCode",e.toString());
                    }
                } finally {
                    // Disconnects in every path.
                    con.disconnect();
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<RespuestaEstado> result) {
                if (result !=null) {
                    String respuesta=result.get(0).getRespuesta();
                    // The spinner is dismissed before the registration dialog opens; for EXISTE it
                    // is dismissed after the code dialog is shown.
                    if (respuesta.equals("REGISTRO")) { // NO EXISTE USUARIO, SE PIDE EL REGISTRO
                        progressDialog.dismiss();
                        Registro(email);
                    } else if (respuesta.equals("EXISTE")) { // EXISTE LA CUENTA SE PIDE EL CODIGO
                        Codigo(true, email);
                        progressDialog.dismiss();
                    } else { // ERROR
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),R.string.error_de_conexion,Toast.LENGTH_SHORT).show();

                }

            }
        }

    //Reveal Button

    private void revealShow(View dialogView, boolean b, final Dialog dialog) {

        // Circular reveal on reveal_view from its centre, with a radius of half the diagonal
        // computed in integer math: w=600, h=800 gives sqrt(90000+160000)=500; expanding takes 700
        // ms, shrinking dismisses the dialog at the end, and the callers pass null only when
        // expanding.
        final View view = dialogView.findViewById(R.id.reveal_view);
        int w = view.getWidth();
        int h = view.getHeight();
        float maxRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (b) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);
            revealAnimator.setDuration(700);
            view.setVisibility(View.VISIBLE);
            revealAnimator.start();
        } else {
            Animator anim = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius,0);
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

    /*API DIRECCION*/
    public String getLatLongByURL(String requestURL) {
        // Blocking GET that reads the whole body into one string without line breaks; it returns
        // "" for a non-200 code or an exception, so it must run off the main thread, as
        // DataLongOperationAsynchTask does.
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
     * Geocodes the chosen address: shows a wait dialog, fetches the JSON in the background, reads
     * results[0].geometry.location into lat/lng, and then moves the registration dialog to step 3
     * with a marker on the map.
     */
    private class DataLongOperationAsynchTask extends AsyncTask<URL, Void, String[]> {

        /**
         * Its own wait dialog, separate from the activity's progressDialog field, created when the
         * task is constructed.
         */
        ProgressDialog dialog = new ProgressDialog(LoginActivity.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("response","aca ");

            dialog.setMessage("Aguarde...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String[] doInBackground(URL... params) {
            String[] response;
            try {
                String resp=getLatLongByURL(params[0].toString());
                Log.d("response","aca "+resp);
                Log.d("response",""+resp);
                // The body goes into a one-element array because onPostExecute takes String
                // varargs.
                response = new String[1];
                response[0] = resp;
            } catch (Exception e) {
                Log.d("response",e.getMessage());
                response = new String[1];
                // "error" is not JSON, so if this path is taken, onPostExecute logs a
                // JSONException and only dismisses the wait dialog.
                response[0] = "error";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String... response) {
            try {
                Log.d("response",response[0]);
                JSONObject geo;
                // An empty body or an empty results array also throws JSONException here, which
                // skips the map update.
                geo = new JSONObject(response[0]);
                lng = ((JSONArray)geo.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lng");

                lat = ((JSONArray)geo.get("results")).getJSONObject(0)
                        .getJSONObject("geometry").getJSONObject("location")
                        .getDouble("lat");

                Log.d("latitude", "" + lat);
                Log.d("longitude", "" + lng);

                //Scroll para mostrar los botones de ir atras y aceptar
                map.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        botoneraDomicilio.setVisibility(View.VISIBLE);
                        botonera.setVisibility(View.GONE);
                        cardViewNombreYApellido.setVisibility(View.GONE);
                        cardViewDatosDireccion.setVisibility(View.GONE);
                        pantallaAMostrar[0] = 3;
                        // Distance to the bottom: last child's bottom plus bottom padding minus
                        // (scrollY + height); a bottom of 2000, padding 20, scrollY 300 and height
                        // 1200 gives 520 px.
                        int maxScrollField = cuerpo.getChildAt(cuerpo.getChildCount() - 1).getBottom() +cuerpo.getPaddingBottom() - (cuerpo.getScrollY() + cuerpo.getHeight());
                        cuerpo.smoothScrollBy( 0, maxScrollField);

                        LatLng home = new LatLng(lat, lng);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(home);
                        markerOptions.title(home.latitude + " : " + home.longitude);
                        googleMap.clear();
                        // Zoom 16 centres on the geocoded point; the map is cleared first so only
                        // one marker remains.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(home,16));
                        googleMap.addMarker(markerOptions);

                        // Each tap moves the single marker and overwrites lat/lng, which
                        // PostRegistrar sends later.
                        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng home) {
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(home);
                                markerOptions.title(home.latitude + " : " + home.longitude);
                                lat = home.latitude;
                                lng = home.longitude;
                                googleMap.clear();
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(home,16));
                                googleMap.addMarker(markerOptions);
                            }
                        });
                    }
                });
                //FIN
            } catch (JSONException e) {

                Log.d("response",e.getMessage());
                e.printStackTrace();
            }
            // Runs after both the success path and the JSONException path, so the wait dialog
            // closes either way.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }
    /* API DIRECCION*/

    /*Insertar Usuario*/
    public class PostRegistrar extends AsyncTask<URL, Void, List<RespuestaEstado>> {

        /**
         * Builds the registration body from the activity fields set by the confirm button and by
         * the geocoding and map steps, POSTs it form-urlencoded, and parses a RespuestaEstado list
         * on HTTP 200; any exception or other status gives null.
         */
        @Override
        protected List<RespuestaEstado> doInBackground(URL... params) {
            List<RespuestaEstado> result = null;
            try {
                try {
                    JSONObject params1 = new JSONObject();
                    params1.put("email",email);
                    params1.put("nombreyapellido",nombreyapellido);
                    params1.put("celular",celularCliente);
                    params1.put("nombre",nombreLocal);
                    params1.put("telefono_fijo",telefono_fijo);
                    params1.put("whatsapp",whatsapp);
                    params1.put("instagram",instagram);
                    params1.put("facebook",facebook);
                    params1.put("id_idioma",id_idioma);
                    params1.put("moneda",moneda);
                    params1.put("ofrece_salon",ofrece_salon);
                    params1.put("ofrece_delivery",ofrece_delivery);
                    params1.put("ofrece_takeaway",ofrece_takeaway);
                    params1.put("precio_delivery",precio_delivery);
                    params1.put("domicilio",calle_y_numero);
                    params1.put("ciudad_provincia_pais",ciudad_provincia_pais);
                    // Latitude and longitude go in as numbers and stay 0.0 if no geocoding result
                    // or map tap ever set them.
                    params1.put("latitud",lat);
                    params1.put("longitud",lng);
                    Log.e("params",params1.toString());
                    con = (HttpURLConnection) params[0].openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(10000);
                    con.setRequestProperty ("Authorization", DatosAPP.AUTORIZATION);
                    // POST with doOutput set, so getOutputStream opens the request body.
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
                    // The body is written as UTF-8 and the writer is closed before the response
                    // code is read.
                    writer.write(getPostDataString(params1));
                    writer.flush();
                    writer.close();
                    os.close();
                    // Reading the response code completes the request after the body has been
                    // sent.
                    int statusCode = con.getResponseCode();

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream bi = new BufferedInputStream(con.getInputStream());
                        GsonRespuestaEstadoParser gsonRespuestaEstadoParser = new GsonRespuestaEstadoParser();
                        result = gsonRespuestaEstadoParser.leerFlujoJson(bi);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Disconnects in every path.
                con.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<RespuestaEstado> result) {
            if (result !=null) {
                // "CREADO" means the account exists now, so the code dialog opens at once for the
                // same email; any other answer shows the server's dato text.
                if (result.get(0).getRespuesta().equals("CREADO")) { //CREADO SE REGISTRO CORRECTAMENTE
                    Codigo(true,email);
                    progressDialog.dismiss();
                } else { // ERROR
                    Toast.makeText(getApplicationContext(),result.get(0).getDato(),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }else{
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this,"Ha ocurrido un error de conexi\u00f3n",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /*Fin Insertar Usuario*/
}
