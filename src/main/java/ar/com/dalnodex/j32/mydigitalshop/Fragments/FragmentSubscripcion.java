/*
 * Shows a customer's subscription details and payment history, and offers contact and payment
 * shortcuts. onCreateView finds the views and reads the customer id from the arguments. It wires
 * two buttons that open a WhatsApp chat and one that opens the subscription page in a browser,
 * then calls descargar_datos. descargar_datos shows a non-cancelable progress dialog and, when a
 * network is connected, starts JsonTask with the subscription URL for that id. The task fetches
 * and parses the JSON off the main thread, and onPostExecute fills the text views and payment list
 * from the first result before closing the shared dialog.
 */
package ar.com.dalnodex.j32.mydigitalshop.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Adaptadores.AdaptadorPagos;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Pagos;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Subscripcion;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonSubscripcionParser;
import ar.com.dalnodex.j32.mydigitalshop.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FragmentSubscripcion extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    View view;
    /**
     * Kept in a field so the finally block in doInBackground can disconnect it whether parsing
     * succeeds or throws.
     */
    HttpURLConnection con;
    /**
     * Assigned in onCreateView and written in onPostExecute, so the view must be created before
     * the task finishes.
     */
    TextView tvFechaRegistro,tvVencimiento,tvNombre,tvCiudadProvinciaPais,tvDomicilio,tvCelular;
    Context context;
    AdaptadorPagos adaptador;
    ArrayList<Pagos> mPagos;
    /**
     * id_cliente is appended to the download URL and embedded in both WhatsApp messages.
     */
    String id_cliente, nombreUsuario,token;


    /**
     * Shared between descargar_datos and JsonTask; whichever path ends the load calls dismiss on
     * it.
     */
    ProgressDialog progressDialog;

    RecyclerView my_recycler_view;

    public FragmentSubscripcion() {

    }


    public static FragmentSubscripcion newInstance(String param1, String param2) {
        FragmentSubscripcion fragment = new FragmentSubscripcion();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the no-argument constructor rather
        // than newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscripcion, container, false);
        // The same asset typeface is applied to both title views below.
        Typeface oswaldTtf = Typeface.createFromAsset(getContext().getAssets(),
                "core_sans_ds55.OTF");
        final SharedPreferences sp = getActivity().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);

        if (view != null) {

            CardView btnNuevoPago= view.findViewById(R.id.btnNuevoPago);
            TextView tvTitulo =view.findViewById(R.id.tvTitulo7);
            my_recycler_view = view.findViewById(R.id.my_recycler_view);
            tvFechaRegistro= view.findViewById(R.id.tvFechaRegistro);
            tvVencimiento= view.findViewById(R.id.tvVencimiento);
            tvNombre = view.findViewById(R.id.tvNombre);
            tvCiudadProvinciaPais = view.findViewById(R.id.tvCiudadProvinciaPais);
            tvDomicilio= view.findViewById(R.id.tvDomicilio);
            tvCelular = view.findViewById(R.id.tvCelular);
            TextView tvTituloPant = view.findViewById(R.id.tvTituloPant);

            tvTituloPant.setTypeface(oswaldTtf);
            final TextView tvComunicarme = view.findViewById(R.id.tvComunicarme);
            token = sp.getString("token","");
            // The id is read from the key "id_cliente", not from the param keys newInstance
            // stores. Bundle.getString returns null for a missing key, so newInstance("a", "b")
            // leaves the id null here. The "0" default applies only when there is no Bundle at
            // all.
            if (getArguments() != null) {
                id_cliente=getArguments().getString("id_cliente");
            }else
            {
                id_cliente="0";
            }

            tvTitulo.setTypeface(oswaldTtf);

            tvComunicarme.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The message is the greeting, the id and the help text joined by spaces.
                        // Any exception from startActivity, such as no app handling the whatsapp
                        // scheme, is shown as a toast instead.
                        String mensaje = getString(R.string.hola_usuario_desactivado_1)+" "+id_cliente+" "+getString(R.string.necesito_ayuda);
                        Intent wapp = new Intent(Intent.ACTION_VIEW);
                        wapp.setData(Uri.parse("whatsapp://send?phone=" + "5490000000000" + "&text=" + mensaje));
                        startActivity(wapp);
                    }catch (Exception e)
                    {
                        Toast.makeText(getContext(),R.string.whatsapp_no_instalado,Toast.LENGTH_SHORT).show();
                    }
                }
            });

            final CardView btnQuieroQueArmen = view.findViewById(R.id.btnQuieroQueArmen);
            btnQuieroQueArmen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Same chat intent as above, but the message closes with the request to
                        // have the shop designed.
                        String mensaje = getString(R.string.hola_usuario_desactivado_1)+" "+id_cliente+" "+getString(R.string.quiero_que_dise_en_mi_shop);
                        Intent wapp = new Intent(Intent.ACTION_VIEW);
                        wapp.setData(Uri.parse("whatsapp://send?phone=" + "5490000000000" + "&text=" + mensaje));
                        startActivity(wapp);
                    }catch (Exception e)
                    {
                        Toast.makeText(getContext(),getString(R.string.whatsapp_no_instalado),Toast.LENGTH_SHORT).show();
                    }
                }
            });

            btnNuevoPago.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the fixed subscription page in whichever app handles ACTION_VIEW for
                    // that address.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/subscripciones/"));
                    startActivity(browserIntent);
                }
            });





            // Runs on every view creation, after all views have been looked up, because
            // onPostExecute writes into them.
            descargar_datos();

            
        }
        return view;
    }

    public void descargar_datos(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because the dialog cannot be canceled, it stays until one of the dismiss calls below or
        // in onPostExecute runs.
        progressDialog.setCancelable(false);

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // With no active or no connected network, no task starts: the user gets a toast and
            // the dialog closes at once.
            if (networkInfo != null && networkInfo.isConnected()) {

                // The URL is the DatosAPP.SUBSCRIPCION prefix with the id appended; for id "42"
                // the request goes to SUBSCRIPCION + "42".
                new JsonTask().execute(new URL(DatosAPP.SUBSCRIPCION+id_cliente));
            }else{
                Toast.makeText(getContext(),R.string.error_de_conexion,Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed subscription list, or null when the request or parsing fails.
     */
    public class JsonTask extends AsyncTask<URL, Void, List<Subscripcion>> {

        @Override
        protected List<Subscripcion> doInBackground(URL... params) {

            try {

                con = (HttpURLConnection) params[0].openConnection();
                // Waits up to 15 s to connect and 10 s for each read. A timeout throws, is caught
                // below, and ends in a null result.
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                // Every request carries the DatosAPP.AUTORIZATION value as its Authorization
                // header.
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);

                int responseCode = con.getResponseCode();
                // Only a 200 response is parsed. Any other status falls through to return null,
                // which onPostExecute handles like an error.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream stream = new BufferedInputStream(con.getInputStream());
                    GsonSubscripcionParser parser = new GsonSubscripcionParser();
                    return parser.leerFlujoJson(stream);
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                con.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Subscripcion> lista) {
            // Only the first subscription is displayed; an empty list takes the failure path.
            if (lista  != null && lista.size() != 0) {

                // The adapter and mPagos both take the payment list of the first subscription.
                adaptador = new AdaptadorPagos(getContext(),lista.get(0).getPagos());
                mPagos= lista.get(0).getPagos();
                my_recycler_view.setHasFixedSize(true);
                my_recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
                my_recycler_view.setAdapter(adaptador);
                // Each line is a localized label, a space, then the subscription value.
                tvFechaRegistro.setText(getString(R.string.fecha_registro)+" "+lista.get(0).getFecha_creacion());
                tvVencimiento.setText(getString(R.string.vencimiento)+" "+lista.get(0).getVencimiento());
                tvNombre.setText(getString(R.string.nombre_registro)+" "+lista.get(0).getNombreyapellido());
                tvCiudadProvinciaPais.setText(getString(R.string.localidad)+" "+lista.get(0).getCiudad_provincia_pais());
                tvDomicilio.setText(getString(R.string.domicilio)+" "+lista.get(0).getDomicilio());
                tvCelular.setText(getString(R.string.celular_registro)+" "+lista.get(0).getCelular());
                // The Handler is created in onPostExecute, which runs on the main thread, so the
                // delayed dismiss also runs there.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // keep the loading dialog visible for 2 seconds
                        progressDialog.dismiss();
                    }
                }, 2000);



            } else {
                // Reached for a null result (exception or non-200 status) and for an empty list.
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }
    }


}
