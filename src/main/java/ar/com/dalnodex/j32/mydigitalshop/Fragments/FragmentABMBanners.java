/*
 * Lists one shop's banners and lets the user replace a banner's image, toggle its activo flag or
 * delete it. onCreateView reads id_cliente from the arguments and the saved token, hands
 * mListaBanners to the adapter and loads the list with a GET through EnviarBanner. Each adapter
 * click first stores bannerElegido. Toggling and deleting go through EnviarBanner, while a new
 * image goes out as a multipart upload from the edit dialog. A successful change calls
 * DescargarBanners again, so the list is refilled from the server rather than patched locally.
 */
package ar.com.dalnodex.j32.mydigitalshop.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Adaptadores.AdaptadorABMBanner;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Banners;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosComercio;
import ar.com.dalnodex.j32.mydigitalshop.Clases.RespuestaEstado;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonDatosComercioParser;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonRespuestaEstadoParser;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.bumptech.glide.Glide;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Banner management opened from Home with the argument id_cliente: lists the shop's banners, and
 * changes a banner's image, shows or hides it, or deletes it. Every change reloads the list.
 */
public class FragmentABMBanners extends Fragment implements AdaptadorABMBanner.OnItemClickListener {

    /**
     * Handed to the adapter at creation; afterwards it is only cleared and refilled in place,
     * followed by notifyDataSetChanged.
     */
    ArrayList<Banners> mListaBanners = new ArrayList<>();
    AdaptadorABMBanner adaptador;
    /**
     * nombreImagen and mpathFoto1 are set by the gallery pick. mpathFoto1 is reset to null
     * whenever the edit dialog opens, and null means no image has been picked yet.
     */
    String id_cliente, token, nombreImagen, mpathFoto1;
    /**
     * The banner the last click targeted. The delete dialog and the upload read it later, so it
     * must be set before either runs.
     */
    Banners bannerElegido;
    Dialog dialog;
    ImageView foto1;
    ProgressBar progressBar;

    /** The gallery pick for the banner being edited: shows the image and names the file to upload. */
    ActivityResultLauncher<Intent> selectPhoto = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // A cancelled pick, or one without data, changes nothing, so the dialog keeps its previous
        // image and mpathFoto1.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // The stream is closed by try-with-resources; a failure to open it is printed and
            // leaves nombreImagen and mpathFoto1 as they were.
            try (InputStream in = getContext().getContentResolver().openInputStream(result.getData().getData())) {
                foto1.setImageBitmap(BitmapFactory.decodeStream(in));
                // The file name is the client id, an underscore, the local time to the second and
                // .jpg. For id_cliente 42 that is 42_ followed by 14 digits and .jpg, so two picks
                // in the same second get the same name.
                nombreImagen = id_cliente + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
                mpathFoto1 = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), nombreImagen).getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abm_banners, container, false);
        id_cliente = getArguments() != null ? getArguments().getString("id_cliente") : null;
        // The saved token, or an empty string if none is stored, goes out as the TokenJWT header
        // of every EnviarBanner request.
        token = getActivity().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE).getString("token", "");
        progressBar = view.findViewById(R.id.progressBar);

        RecyclerView recyclerBanners = view.findViewById(R.id.recyclerBanners);
        recyclerBanners.setLayoutManager(new LinearLayoutManager(getContext()));
        adaptador = new AdaptadorABMBanner(getContext(), mListaBanners);
        adaptador.setOnItemClickListener(this);
        recyclerBanners.setAdapter(adaptador);

        DescargarBanners();
        return view;
    }

    public void DescargarBanners() {
        // The progress bar is hidden again in onPostExecute, whatever the result, as long as the
        // fragment is still attached.
        progressBar.setVisibility(View.VISIBLE);
        new EnviarBanner().execute("GET", DatosAPP.DATOS_COMERCIO + id_cliente, null);
    }

    @Override
    public void OnActivoClick(int position) {
        bannerElegido = mListaBanners.get(position);
        // Only "1" turns into "0"; any other value, such as "0", becomes "1".
        String activo = bannerElegido.getActivo().equals("1") ? "0" : "1";
        // The toggle posts a form body with _id and the new activo to the same endpoint the image
        // upload uses, but with no file.
        new EnviarBanner().execute("POST", DatosAPP.UPLOAD_IMAGEN_BANNER, "_id=" + bannerElegido.get_id() + "&activo=" + activo);
    }

    @Override
    public void OnEliminarClick(int position) {
        bannerElegido = mListaBanners.get(position);
        final CharSequence[] option = {getString(R.string.eliminar_banner), getString(R.string.showoption_cancelar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.showoption_elije_opcion);
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (i == 0) {
                    new EnviarBanner().execute("DELETE", DatosAPP.DELETE_BANNER + bannerElegido.get_id(), null);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /** The edit dialog: a tap on the image picks a new one from the gallery, Send uploads it with the banner's _id. */
    @Override
    public void OnEditClick(int position) {
        bannerElegido = mListaBanners.get(position);
        // Cleared so that Send does nothing until an image is picked in this dialog, even if an
        // earlier dialog picked one.
        mpathFoto1 = null;
        View dialogView = View.inflate(getContext(), R.layout.alertdialog_banner_edit, null);
        dialog = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        foto1 = dialog.findViewById(R.id.foto1);
        TextView tvTitulo = dialog.findViewById(R.id.tvTitulo);
        ImageButton btnCancelar = dialog.findViewById(R.id.btnCancelar);
        ImageButton btnEnviar = dialog.findViewById(R.id.btnEnviar);

        tvTitulo.setText(R.string.editar_imagen_destacada);
        Glide.with(getContext()).load(DatosAPP.IMAGENES_BANNERS + bannerElegido.getImagen()).fitCenter().into(foto1);

        // The result comes back through selectPhoto, which fills foto1 and sets the upload name
        // and path.
        foto1.setOnClickListener(v -> selectPhoto.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")));
        btnCancelar.setOnClickListener(v -> dialog.dismiss());
        btnEnviar.setOnClickListener(v -> {
            // Without a picked image there is nothing to upload.
            if (mpathFoto1 == null) {
                return;
            }
            // The bitmap shown in foto1 is written as JPEG at quality 90 to mpathFoto1, so the
            // uploaded file is the picked image, re-encoded.
            try (OutputStream out = new FileOutputStream(mpathFoto1)) {
                ((BitmapDrawable) foto1.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                progressBar.setVisibility(View.VISIBLE);
                // The image goes in the field file, with the banner _id, the generated imagen name
                // and id_cliente as form parameters.
                MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_BANNER)
                        .addFileToUpload(mpathFoto1, "file")
                        .addParameter("_id", bannerElegido.get_id())
                        .addParameter("imagen", nombreImagen)
                        .addParameter("id_cliente", id_cliente)
                        .setMethod("POST")
                        .addHeader("Authorization", DatosAPP.AUTORIZATION);
                // Subscribes with this fragment as the lifecycle owner before starting, so the
                // observer is in place for the first event.
                request.subscribe(getContext(), FragmentABMBanners.this, new RequestObserverDelegate() {
                    @Override
                    public void onProgress(Context context, UploadInfo uploadInfo) {
                    }

                    @Override
                    public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    }

                    @Override
                    public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                        Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted(Context context, UploadInfo uploadInfo) {
                        // Runs after success or error, so the dialog closes and the list reloads
                        // either way; the reload's result hides the progress bar.
                        dialog.dismiss();
                        DescargarBanners();
                    }

                    @Override
                    public void onCompletedWhileNotObserving() {
                    }
                });
                request.startUpload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Sends one request: method, URL and an optional form body. GET reads the shop data and shows
     * its banners; the others read the server's answer and reload the list on OK.
     */
    public class EnviarBanner extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {
            // params holds the HTTP method, the URL and a form body or null. The result is a
            // banner list for GET, a RespuestaEstado for other methods, or null on any failure.
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(params[1]).openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                con.setRequestMethod(params[0]);
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                con.setRequestProperty("TokenJWT", token);
                if (params[2] != null) {
                    // Output must be enabled before getOutputStream; the body is written as UTF-8
                    // only when one was given.
                    con.setDoOutput(true);
                    try (OutputStream os = con.getOutputStream()) {
                        os.write(params[2].getBytes("UTF-8"));
                    }
                }
                // Any status other than 200 falls through to return null, which onPostExecute
                // shows as a connection error.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream flujo = new BufferedInputStream(con.getInputStream());
                    if (params[0].equals("GET")) {
                        List<DatosComercio> datos = new GsonDatosComercioParser().leerFlujoJson(flujo);
                        // Only the first element of the array is read. An empty array makes get(0)
                        // throw, which is caught and also ends as null.
                        return datos.get(0).getBanners();
                    }
                    return new GsonRespuestaEstadoParser().leerFlujoJson(flujo).get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) con.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object resultado) {
            // The fragment may be detached by the time the request ends; in that case the UI is
            // left untouched.
            if (getContext() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // The result type tells the cases apart: a list from GET replaces the shared list in
            // place, an OK answer triggers a reload, any other answer shows its dato, and null
            // shows a connection error.
            if (resultado instanceof ArrayList) {
                mListaBanners.clear();
                mListaBanners.addAll((ArrayList<Banners>) resultado);
                adaptador.notifyDataSetChanged();
            } else if (resultado instanceof RespuestaEstado && ((RespuestaEstado) resultado).getRespuesta().equals("OK")) {
                DescargarBanners();
            } else if (resultado instanceof RespuestaEstado) {
                Toast.makeText(getContext(), ((RespuestaEstado) resultado).getDato(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
