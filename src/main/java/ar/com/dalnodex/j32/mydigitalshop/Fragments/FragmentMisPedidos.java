/*
 * Lists the signed-in user's orders from the server, with buttons that switch between the pending
 * list and the full list, a search box that filters the current adapter, and per-order cancel and
 * confirm actions. onCreateView reads the token from SharedPreferences, decodes the user id from
 * it, wires the controls and starts the first load through DescargarMisPedidos. That method runs
 * JsonTask, whose onPostExecute builds a new adapter, registers this fragment as its click
 * listener and hands the orders in state "0" to the host callback. A cancel or confirm click
 * stores the chosen order and runs SendModifPedido, which posts its ids and reloads the list when
 * the reply is "OK". Both tasks share the progressDialog and con fields, so each request replaces
 * the dialog and connection that the previous one used.
 */
package ar.com.dalnodex.j32.mydigitalshop.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Adaptadores.AdaptadorMisPedidos;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.JWTUtils;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Pedidos;
import ar.com.dalnodex.j32.mydigitalshop.Clases.RespuestaEstado;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonPedidosParser;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonRespuestaEstadoParser;
import ar.com.dalnodex.j32.mydigitalshop.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's click listener so that the adapter's cancel and confirm buttons reach
 * OnCancelarClick and OnConfirmarClick with a row position.
 */
public class FragmentMisPedidos extends Fragment implements AdaptadorMisPedidos.OnItemClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    RecyclerView recycler_view_pedidos;
    /**
     * Holds the list from the last successful download, which is also the list the adapter was
     * built from; the click handlers index into it by position.
     */
    ArrayList<Pedidos> mPedidos;
    /**
     * A single shared slot: each download or change request replaces it, and the tasks dismiss
     * whichever dialog the field holds when they finish.
     */
    ProgressDialog progressDialog;
    /**
     * Used by both task classes; each doInBackground assigns it and disconnects it in its finally
     * block.
     */
    HttpURLConnection con;
    AdaptadorMisPedidos adaptador;
    /**
     * Set by the cancel and confirm handlers just before SendModifPedido starts, which then reads
     * it on its background thread to build the POST body.
     */
    Pedidos pedidoSeleccionado;
    View view;
    Context context;
    Typeface Oswald;
    TextView tvTituloPant;
    String token, id_usuario;
    Dialog dialog;
    View dialogView;
    /**
     * Chooses the list URL in DescargarMisPedidos: true uses the pending-orders endpoint, false
     * the full list. It starts true, so the first load in onCreateView fetches the pending orders.
     */
    Boolean pedidosIngresados = true;

    /**
     * Receives the state-"0" orders after every successful download. It is called without a null
     * check, so it must be set through setOnMoviminetoEnPedidos before a download completes.
     */
    MoviminetoEnPedidos callback;

    /**
     * Puts both strings into the argument bundle, so that onCreate can restore them into mParam1
     * and mParam2 when the fragment is recreated.
     */
    public static FragmentMisPedidos newInstance(String param1, String param2) {
       FragmentMisPedidos fragment = new FragmentMisPedidos();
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_mis_pedidos, container, false);

        context = getContext();
        final SharedPreferences sharedPref = getActivity().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);

        if(view != null){
            Oswald = Typeface.createFromAsset(context.getAssets(), "core_sans_ds55.OTF");
            tvTituloPant = (TextView) view.findViewById(R.id.tvTituloPant);
            tvTituloPant.setTypeface(Oswald);

            recycler_view_pedidos = (RecyclerView) view.findViewById(R.id.recycler_view_pedidos);

            // A missing token gives an empty string, not null, and that string is what JWTUtils
            // receives.
            token = sharedPref.getString("token", "");

            // id_usuario is taken from the token body and appended to the list URLs. If decoding
            // fails, the error is shown and no list is requested.
            try {
                JWTUtils jwtUtils = new JWTUtils(token);
                jwtUtils.decoded();
                id_usuario = jwtUtils.getBodyJWT().getId_usuario();
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                return view;
            }

            SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
            // Filtering works on the adapter built by the last successful download; before one
            // there is nothing to filter. Returning false leaves SearchView's default handling in
            // place.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    if (adaptador != null) adaptador.filtrar(s);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    if (adaptador != null) adaptador.filtrar(s);
                    return false;
                }
            });

            Button btnPedidosIngresados = (Button) view.findViewById(R.id.btnPedidosIngresados);
            final Button btnPedidosTodos = (Button) view.findViewById(R.id.btnPedidosTodos);

            // The two buttons work as a toggle: each sets the mode flag and the title, highlights
            // itself with the linear background, greys out the other, and then reloads the list
            // for that mode.
            btnPedidosIngresados.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pedidosIngresados = true;
                    tvTituloPant.setText(R.string.titulo_pedidos);
                    btnPedidosIngresados.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.background_button_linear, null));
                    btnPedidosTodos.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.background_button_gris, null));
                    DescargarMisPedidos();
                }
            });

            btnPedidosTodos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pedidosIngresados = false;
                    tvTituloPant.setText(R.string.titulo_pedidos_todos);
                    btnPedidosIngresados.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.background_button_gris, null));
                    btnPedidosTodos.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.background_button_linear, null));
                    DescargarMisPedidos();
                }
            });

            DescargarMisPedidos();
        }

        return view;
    }

    /**
     * Lets the host receive the orders whose estado is "0" each time a list is downloaded.
     */
    public interface MoviminetoEnPedidos {
        public void onMovimientoEnPedidos(ArrayList<Pedidos> mPedidos);
    }

    public void setOnMoviminetoEnPedidos(MoviminetoEnPedidos callback)
    {
        this.callback = callback;
    }

    /**
     * Shows a spinner that cannot be cancelled, stores the order at the clicked position and posts
     * it to the cancel endpoint. The spinner stays up until SendModifPedido.onPostExecute
     * dismisses it.
     */
    @Override
    public void OnCancelarClick(int position) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);

        pedidoSeleccionado = mPedidos.get(position);

        try {
            new SendModifPedido().execute(new URL(DatosAPP.CANCELAR_PEDIDO));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as OnCancelarClick, but against the confirm endpoint.
     */
    @Override
    public void OnConfirmarClick(int position) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(false);

        pedidoSeleccionado = mPedidos.get(position);

        try {
            new SendModifPedido().execute(new URL(DatosAPP.CONFIRMAR_PEDIDO));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the selected order's ids as a form body and parses a status list from the reply. The
     * result is null after a non-200 status or after any exception.
     */
    public class SendModifPedido extends AsyncTask<URL, Void, List<RespuestaEstado>> {

        @Override
        protected List<RespuestaEstado> doInBackground(URL... urls) {
            List<RespuestaEstado> aEstados = null;

            try {
                JSONObject params = new JSONObject();

                // With no selected order the body is empty, and the request is still sent.
                if(pedidoSeleccionado != null){
                    params.put("id_pedido", pedidoSeleccionado.get_id());
                    params.put("id_shop", pedidoSeleccionado.getId_shop());
                }

                Log.e("params",params.toString());

                con = (HttpURLConnection) urls[0].openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);

                //Escritura de los datos de salida
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Writes a body such as id_pedido=12&id_shop=3; the order of the pairs follows the
                // JSONObject's key iteration.
                writer.write(getPostDataString(params));

                //Vaciado de buffer
                writer.flush();
                //Cierre del escritor de buffer
                writer.close();
                //Cierre del flujo
                os.close();

                //Lectura de la respuesta
                if(con.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                    InputStream flujo = new BufferedInputStream(con.getInputStream());
                    GsonRespuestaEstadoParser gsonParser = new GsonRespuestaEstadoParser();
                    aEstados = gsonParser.leerFlujoJson(flujo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                con.disconnect();
            }
            return aEstados;
        }

        @Override
        protected void onPostExecute(List<RespuestaEstado> respuestaEstados) {

            // Only the first status entry is read. A respuesta of "OK" shows its dato and reloads
            // the list so that the change appears; any other value only shows the dato.
            if(respuestaEstados != null){

                if(respuestaEstados.get(0).getRespuesta().equals("OK")) {
                    Toast.makeText(getContext(), respuestaEstados.get(0).getDato(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    DescargarMisPedidos();
                } else {
                    Toast.makeText(getContext(), respuestaEstados.get(0).getDato(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
                Toast.makeText(getContext(), R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a cancelable spinner and then checks the active network before requesting anything.
     * The URL is the mode's base URL with id_usuario appended directly, so an id of 57 gives the
     * base URL followed by 57. If the URL is malformed, the error is only logged and the spinner
     * stays until the user cancels it.
     */
    public void DescargarMisPedidos(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressDialog.setCancelable(true);

        try {
            ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if(networkInfo != null && networkInfo.isConnected()){
                if(pedidosIngresados){
                    new JsonTask().execute(new URL(DatosAPP.MIS_PEDIDOS_INGRESADOS + id_usuario));
                } else {
                    new JsonTask().execute(new URL(DatosAPP.MIS_PEDIDOS_TODOS + id_usuario));
                }
            } else {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    //Proceso asincronico de conexión al servidor
    public class JsonTask extends AsyncTask<URL, Void, List<Pedidos>> {

        /**
         * Sends a GET request, the HttpURLConnection default, with the Authorization header;
         * getResponseCode sends the request. Only a 200 body is parsed into orders. Any other
         * status, or any exception, returns null.
         */
        @Override
        protected List<Pedidos> doInBackground(URL... urls) {
            List<Pedidos> aPedidos = null;

            try {
                con = (HttpURLConnection) urls[0].openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                int responseCode = con.getResponseCode();
                Log.e("Coordinacion", "Cod conec: " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.e("Coordinacion", "Cod conec: " + responseCode);
                    InputStream flujo = new BufferedInputStream(con.getInputStream());
                    GsonPedidosParser gsonParser = new GsonPedidosParser();
                    aPedidos = gsonParser.leerFlujoJson(flujo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Coordinacion", e.toString());
            } finally {
                con.disconnect();
            }

            return aPedidos;
        }

        @Override
        protected void onPostExecute(List<Pedidos> pedidos) {

            // A failed request (null) keeps mPedidos and the current adapter; an empty list empties
            // them and reports 0 pending orders. Both show a toast.
            if (pedidos != null) {
                // The cast requires the parser to return an ArrayList. mPedidos then becomes the
                // list the adapter shows and the list the click handlers index.
                mPedidos = (ArrayList<Pedidos>) pedidos;
                ArrayList<Pedidos> mPedidosInicial = new ArrayList<>();
                // The adapter is replaced on every successful download. The search listener reads
                // this field, so it always filters the latest adapter.
                adaptador = new AdaptadorMisPedidos(getContext(), mPedidos);
                recycler_view_pedidos.setHasFixedSize(true);
                recycler_view_pedidos.setLayoutManager(new LinearLayoutManager(getContext()));
                recycler_view_pedidos.setAdapter(adaptador);
                adaptador.setOnItemClickListener(FragmentMisPedidos.this);
                // Collects the orders whose estado equals the string "0"; for example, states
                // ["0","2","0"] pass two orders to the callback.
                for (Pedidos p : mPedidos) {
                    if(p.getEstado().equals("0")) mPedidosInicial.add(p);
                }
                callback.onMovimientoEnPedidos(mPedidosInicial);
                progressDialog.dismiss();
            }
            if (pedidos == null || pedidos.size() == 0) {
                Toast.makeText(getContext(), "NO SE HA ENCONTRADO NINGÚN REGISTRO", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Builds a form-encoded body: each key and each value's toString() is URL-encoded in UTF-8,
     * and the pairs are joined with "&". The first flag skips the separator once, so the body has
     * no leading "&". For example, {"id_pedido":"a b"} gives id_pedido=a+b, and an empty object
     * gives an empty string.
     */
    public String getPostDataString(JSONObject params)  throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()){
            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }

        return result.toString();
    }

}
