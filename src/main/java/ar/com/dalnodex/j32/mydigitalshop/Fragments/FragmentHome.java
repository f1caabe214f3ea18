/*
 * Shows a shop owner's home screen: a banner slider plus a category list that carries its
 * products. The same screen lets the owner create, edit, hide and delete banners, categories and
 * products. onCreateView reads the user id from the saved token, wires the views and calls
 * DescargarDatos, whose JsonTask fetches the shop data and rebuilds the adapters; each successful
 * change ends by calling DescargarDatos again. The edit dialogs share fragment fields (selected
 * item, image paths, pickFoto2, dialog, progressDialog), so each opener resets them before showing
 * its form. Picked or captured images are scaled, written as JPEG under the app's documents
 * folder, then sent as multipart uploads, while changes without images go as url-encoded POSTs
 * from AsyncTasks.
 */
package ar.com.dalnodex.j32.mydigitalshop.Fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Adaptadores.AdaptadorCategorias;
import ar.com.dalnodex.j32.mydigitalshop.Adaptadores.AdaptadorSliderImages;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Banners;
import ar.com.dalnodex.j32.mydigitalshop.Clases.BodyJWT;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Categorias;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosComercio;
import ar.com.dalnodex.j32.mydigitalshop.Clases.JWTUtils;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Productos;
import ar.com.dalnodex.j32.mydigitalshop.Clases.RespuestaEstado;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonDatosComercioParser;
import ar.com.dalnodex.j32.mydigitalshop.GsonParser.GsonRespuestaEstadoParser;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

import org.json.JSONObject;

/**
 * Serves as the click listener for both adapters. The slider adapter reports banner taps, and the
 * category adapter reports category and product actions (edit, delete, toggle visibility, new
 * product). Each handler stores the chosen item in a field before it opens a dialog or starts a
 * task, because the dialogs and tasks read that field instead of taking a parameter.
 */
public class FragmentHome extends Fragment implements AdaptadorSliderImages.OnItemClickListener, AdaptadorCategorias.OnItemClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The data behind the slider and the category list. They start from the arguments bundle and
     * are replaced by the lists from each successful JsonTask. Position-based callbacks such as
     * OnItemEditCategoriaClick index straight into mListaCategorias, and the product form counts
     * mListaProductos for its default order.
     */
    ArrayList<Banners> mListaBanners;
    ArrayList<Categorias> mListaCategorias;
    ArrayList<Productos> mListaProductos;
    AdaptadorSliderImages adapter;
    SliderView imageSlider;
    Button btnAyuda, btnVerShop;
    RecyclerView recyclerViewCategorias;
    AdaptadorCategorias adaptadorCategorias;
    View view, dialogView;
    /**
     * The token is kept for the TokenJWT header of the data request. id_usuario comes from the
     * decoded token body and is used in request URLs, image file names and the id_cliente
     * parameters; it stays null when there is no token or decoding throws.
     */
    String token, id_usuario;
    BodyJWT bodyJWT;
    Categorias categoriaElegida;
    /**
     * Connection field shared by JsonTask and the four Send tasks that post form bodies. Each of
     * them opens a fresh connection into it and disconnects it in its finally block; the two
     * delete tasks use a local connection instead.
     */
    HttpURLConnection con;
    /**
     * The form dialog currently open. Each dialog-building method replaces it, and the success
     * callbacks of uploads, SendProducto and SendCategoria dismiss whichever dialog is stored here
     * at that moment.
     */
    Dialog dialog;
    ImageView foto1, foto2;
    /**
     * File names reserved for image slot 1 and slot 2. Each is id_usuario, an underscore, a
     * 14-digit yyyyMMddHHmmss stamp and .jpg. They name the local files under the image folder and
     * are sent to the server as imagen and imagen_2.
     */
    String nombreImagen, nombreImagen2;
    Banners bannerElegido;
    /**
     * activo holds the toggled visibility value, "0" or "1", that SendActivoProductos and
     * SendActivoCategoria post. The Cat fields carry the category form text into SendCategoria,
     * which reads them in doInBackground instead of touching the form's views from the background
     * thread.
     */
    String activo, activoCat, nombreCat, descripcionCat, aclaracionCat, ordenCat;
    /**
     * Shared spinner. Every operation assigns a new one here, and the callback that ends the
     * operation dismisses whichever dialog the field holds when it runs.
     */
    ProgressDialog progressDialog;
    SearchView searchView;
    /**
     * The last search text. JsonTask reapplies it after each reload so the list keeps the user's
     * filter.
     */
    String busqueda;
    Context context;

    // Variables agregadas
    String codigoProd, precioProd, stockProd;
    /**
     * Product form values are copied out of the EditTexts before SendProducto runs, for the same
     * reason as the category fields. idCategoriaProd is the product's category: it comes from the
     * product when editing, or from the tapped category when creating.
     */
    String idCategoriaProd;
    Productos productoElegido;
    String descripcionProd, nombreProd, activoProd;
    String ordenProd;

    private String mParam1;
    private String mParam2;
    /**
     * mPathGen is the file the camera writes to, and the file the capture and gallery handlers
     * reload after rescaling. mpathFoto1 and mpathFoto2 mark a new image per slot. Null means keep
     * the server's image; a path means submit writes the shown bitmap there and uploads it.
     */
    String mPathGen;
    String mpathFoto1, mpathFoto2;

    // Permisos
    Boolean permisosActivados;
    /**
     * Request code for the storage and camera permission request; onRequestPermissionsResult
     * matches on it. permisosActivados gates every image tap in the three forms: while it is
     * false, a tap only asks for permission again.
     */
    private final int MY_PERMISSIONS = 100;

    // Camera
    private final int PHOTO_CODE = 200;
    /**
     * Request codes. SELECT_PICTURE is passed to startActivityForResult for gallery picks and
     * matched in onActivityResult. codigoElegido records which of the two was started last.
     */
    private final int SELECT_PICTURE = 300;
    int codigoElegido = 0;
    /**
     * MEDIA_DIRECTORY is the subfolder, under the app's external documents directory, where every
     * image meant for upload is written.
     */
    private static final String APP_DIRECTORY = "MyDigitalShop/";
    private static final String MEDIA_DIRECTORY = "IMAGENES";

    // booleano para ver q fot seleccionó
    Boolean pickFoto1, pickFoto2;
    /**
     * pickFoto2 chooses the slot for the next camera or gallery result: true sends it to foto2 and
     * mpathFoto2, false to foto1 and mpathFoto1. Each image tap and each rotate button sets it
     * before the result arrives.
     */
    Boolean foto1Elegida = false, foto2Elegida = false;

    /**
     * Image picking stays disabled until a permission check in mayRequestStoragePrmission or
     * onRequestPermissionsResult succeeds.
     */
    public FragmentHome() {
        permisosActivados = false;
    }

    /**
     * Puts only the two strings in the arguments bundle. onCreateView also reads nombreNegocio,
     * Banners, Categorias and Productos from that same bundle, so a caller supplies those keys
     * separately.
     */
    public static FragmentHome newInstance(String param1, String param2) {
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two factory strings are read only when an arguments bundle exists.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // The context is kept for the AlertDialog builders that the option menus create later.
        context = getContext();

        // The token is read from the private MyDigitalShop preferences file.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);

        if (view != null) {

            btnAyuda = view.findViewById(R.id.btnAyuda);
            btnVerShop = view.findViewById(R.id.btnVerShop);
            imageSlider = view.findViewById(R.id.imageSlider);
            recyclerViewCategorias = view.findViewById(R.id.recyclerViewCategorias);
            TextView tvNombreNegocio = view.findViewById(R.id.tvNombreNegocio);
            busqueda = "";

            // An empty token skips decoding. An exception while decoding is printed and leaves
            // bodyJWT and id_usuario unset, so later URLs and names are built with a null id.
            token = sharedPreferences.getString("token", "");
            if (!token.equals("")) {
                try {
                    JWTUtils jwtUtils = new JWTUtils(sharedPreferences.getString("token", ""));
                    jwtUtils.decoded();
                    bodyJWT = jwtUtils.getBodyJWT();
                    id_usuario = bodyJWT.getId_usuario();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each value comes from the arguments when a bundle exists. When the bundle exists but
            // a key is missing, getSerializable returns null. A list starts out empty only when
            // there is no bundle at all.
            String nombreNegocio = "";
            if (getArguments() != null) {
                nombreNegocio = getArguments().getString("nombreNegocio");
            }

            if (getArguments() != null) {
                mListaBanners = (ArrayList<Banners>) getArguments().getSerializable("Banners");
            } else {
                mListaBanners = new ArrayList<>();
            }

            if (getArguments() != null) {
                mListaCategorias = (ArrayList<Categorias>) getArguments().getSerializable("Categorias");
            } else {
                mListaCategorias = new ArrayList<>();
            }

            if (getArguments() != null) {
                mListaProductos = (ArrayList<Productos>) getArguments().getSerializable("Productos");
            } else {
                mListaProductos = new ArrayList<>();
            }

            // The slider cycles rightward every 6 seconds, with a white selected indicator and
            // black unselected ones. Cycling starts before renewItems supplies the banners, and
            // every later renewItems call swaps in the new list.
            adapter = new AdaptadorSliderImages(getContext());
            imageSlider.setSliderAdapter(adapter);
            imageSlider.setIndicatorAnimation(IndicatorAnimations.SCALE_DOWN);
            imageSlider.setSliderTransformAnimation(SliderAnimations.ZOOMOUTTRANSFORMATION);
            imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_RIGHT);
            imageSlider.setIndicatorSelectedColor(Color.WHITE);
            imageSlider.setIndicatorUnselectedColor(Color.BLACK);
            imageSlider.setScrollTimeInSec(6);
            imageSlider.startAutoCycle();

            adapter.renewItems(mListaBanners);
            adapter.setOnItemClickListener(FragmentHome.this);

            tvNombreNegocio.setText(nombreNegocio);

            // recyclerViewCategorias
            adaptadorCategorias = new AdaptadorCategorias(getContext(), mListaCategorias, mListaProductos, id_usuario);
            // The category adapter gets both lists and the user id. This fragment registers as its
            // listener, so row actions land in the OnItem callbacks below. JsonTask repeats these
            // steps with a new adapter after every reload.
            recyclerViewCategorias.setHasFixedSize(true);
            recyclerViewCategorias.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerViewCategorias.setAdapter(adaptadorCategorias);
            adaptadorCategorias.setOnItemClickListener(FragmentHome.this);

            // On click botón Ayuda
            btnAyuda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the help fragment in R.id.contenedor with the user id as id_cliente.
                    // When the container already holds that fragment's class (names compared
                    // ignoring case), nothing happens, so repeated taps do not stack copies on the
                    // back stack. An empty container and a different fragment run the same
                    // transaction.
                    Bundle parametrosEnviados = new Bundle();
                    parametrosEnviados.putString("id_cliente", id_usuario);
                    // obtenemos el número de referencia del fragmento Actual
                    Fragment fragmentoActual = getActivity().getSupportFragmentManager().findFragmentById(R.id.contenedor);
                    Fragment fragmentInformacionUtil = new FragmentInformacionUtil();
                    fragmentInformacionUtil.setArguments(parametrosEnviados);

                    if (fragmentoActual == null) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                        transaction.replace(R.id.contenedor, fragmentInformacionUtil);
                        transaction.addToBackStack("FragmentInformacionUtil").commit();
                    } else if (!fragmentoActual.getClass().getName().equalsIgnoreCase(fragmentInformacionUtil.getClass().getName())) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                        transaction.replace(R.id.contenedor, fragmentInformacionUtil);
                        transaction.addToBackStack("FragmentInformacionUtil").commit();
                    }
                }
            });

            // On click botón Ver Shop
            btnVerShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the public shop page for this user to whatever app handles
                    // ACTION_VIEW. The path ends with id_usuario.
                    String url = "https://shop.example/QR/" + id_usuario;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });

            ImageButton btnEditarBanners = view.findViewById(R.id.btnEditarBanners);
            btnEditarBanners.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the container with the banner management fragment and adds it to
                    // the back stack. commit only schedules the transaction, so setArguments,
                    // called right after it on the main thread, still runs before the fragment is
                    // attached. The fragmentoActual marker goes to the MyDigitalMenu preferences
                    // file, which is a different file from the one the token is read from.
                    Bundle parametrosEnviados = new Bundle();
                    parametrosEnviados.putString("id_cliente", id_usuario);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.rigth_out, R.anim.rigth_in);
                    Fragment destination = new FragmentABMBanners();
                    transaction.replace(R.id.contenedor, destination);
                    transaction.addToBackStack("FragmentABMBanners").commit();
                    destination.setArguments(parametrosEnviados);
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyDigitalMenu", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("fragmentoActual", "FragmentBannersABM");
                    editor.commit();
                }
            });

            // Botón Nuevo Banner
            ImageButton btnNuevoBanner = view.findViewById(R.id.btnNuevoBanner);
            btnNuevoBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing bannerElegido puts the dialog's submit in create mode. Clearing the
                    // paths drops any image left over from an earlier form. Permission is
                    // requested first, but the dialog opens either way; picking an image still
                    // needs permisosActivados.
                    bannerElegido = null;
                    mPathGen = null;
                    mpathFoto1 = null;
                    mayRequestStoragePrmission();
                    MostrarAlartDialogEditNew(false);
                }
            });

            // Botón nueva Categoría
            Button btnNuevaCategoria = view.findViewById(R.id.btnNuevaCategoria);
            btnNuevaCategoria.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same reset for a new category: with no selected category, submit takes the
                    // create branches.
                    categoriaElegida = null;
                    mPathGen = null;
                    mpathFoto1 = null;
                    MostrarAlartDialogCatEditNew(false);
                }
            });

            searchView = view.findViewById(R.id.searchView);

            // Both callbacks filter the category adapter by the current text and save it for
            // reloads; only submit also hides the keyboard. Returning false lets the SearchView do
            // its default handling as well.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String busquedaTexto) {
                    adaptadorCategorias.filtrar(busquedaTexto);
                    busqueda = busquedaTexto;
                    ocultar();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String busquedaTexto) {
                    adaptadorCategorias.filtrar(busquedaTexto);
                    busqueda = busquedaTexto;
                    return false;
                }
            });

            // DescargarDatos info del Comercio de la API
            DescargarDatos();

        }

        return view;
    }

    /**
     * Hides the soft keyboard using the window token of the activity's focused view. When no view
     * has focus, nothing is done.
     */
    public void ocultar() {
        View vista = getActivity().getCurrentFocus();
        if (vista != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
        }
    }

    // Editar Categoria
    @Override
    public void OnItemEditCategoriaClick(int position) {
        // Stores the category at this list position and clears any leftover image path, so the
        // edit form shows the server image and submit sends no new file unless the user picks one.
        categoriaElegida = mListaCategorias.get(position);
        mPathGen = null;
        mpathFoto1 = null;
        MostrarAlartDialogCatEditNew(true);
    }

    @Override
    public void OnItemCategoriaEliminarClick(int position) {
        // The category is stored first because SendDeleteCategoriaRequest builds its URL from
        // categoriaElegida when it runs.
        categoriaElegida = mListaCategorias.get(position);
        showOptionsDeleteCategoria();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grant arrays are not read. Both permissions are checked again, and if either one is
        // granted, image picking is enabled and the IMAGENES folder is created; mkdirs also
        // creates any missing parent folders.
        if (requestCode == MY_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), R.string.permisos_aceptados, Toast.LENGTH_SHORT).show();
                permisosActivados = true;
                File photo = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), MEDIA_DIRECTORY);
                boolean isDirectoryCreated = photo.exists();
                if (!isDirectoryCreated) {
                    isDirectoryCreated = photo.mkdirs();
                }
            }
        }
    }

    @Override
    public void OnItemBannerClick(int position) {

    }

    @Override
    public void OnItemCategoriaClick(int position) {

    }

    @Override
    public void OnItemProductoClick(Productos producto) {
        // Tapping a product and tapping its edit button both open the edit form. mpathFoto2 is
        // reset here because the dialog method clears only mpathFoto1 and mPathGen.
        productoElegido = producto;
        mPathGen = null;
        mpathFoto1 = null;
        mpathFoto2 = null;
        idCategoriaProd = producto.getId_categoria();
        MostrarAlartDialogProductoEditNew(true);
    }

    @Override
    public void OnItemProductoEditClick(Productos producto) {
        // Same state setup as a product tap, so the form opens with both server images and no new
        // paths.
        productoElegido = producto;
        mPathGen = null;
        mpathFoto1 = null;
        mpathFoto2 = null;
        idCategoriaProd = producto.getId_categoria();
        MostrarAlartDialogProductoEditNew(true);
    }

    @Override
    public void OnItemProductoEliminarClick(Productos producto) {
        // The product is stored for SendDeleteProductoRequest, which builds its URL from this
        // product's id.
        productoElegido = producto;
        showOptionsDeleteProducto();
    }

    @Override
    public void OnItemProductoVisibleClick(Productos producto) {
        // Shows a non-cancelable spinner, then flips visibility: "1" becomes "0" and any other
        // value becomes "1". The new value reaches SendActivoProductos through the activo field
        // and is posted together with the product's other stored fields. The task's callback
        // dismisses the spinner.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);

        productoElegido = producto;
        if (productoElegido.getActivo().equals("1")) {
            activo = "0";
        } else {
            activo = "1";
        }

        try {
            new SendActivoProductos().execute(new URL(DatosAPP.PRODUCTOS_PANEL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemNewProduct(int position) {
        // New product: the tapped category supplies idCategoriaProd, and clearing productoElegido
        // sends submit down the create branches. All three image state fields are reset so no
        // stale file gets uploaded.
        Categorias categoria = mListaCategorias.get(position);
        idCategoriaProd = categoria.get_id();
        productoElegido = null;
        mPathGen = null;
        mpathFoto1 = null;
        mpathFoto2 = null;
        MostrarAlartDialogProductoEditNew(false);
    }

    @Override
    public void OnItemActiveCategoria(int position) {
        // Same toggle for a category. SendActivoCategoria posts the selected category with the
        // flipped value to the category endpoint and reloads on OK.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);

        Categorias categoria = mListaCategorias.get(position);
        categoriaElegida = categoria;
        if (categoria.getActivo().equals("1")) {
            activo = "0";
        } else {
            activo = "1";
        }

        try {
            new SendActivoCategoria().execute(new URL(DatosAPP.UPLOAD_IMAGEN_CATEGORIAS));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////// JSONTASK /////////////////////////////////////////////////////////
    // JsonTask
    public class JsonTask extends AsyncTask<URL, Void, List<DatosComercio>> {
        /**
         * Runs on a background thread. It sends a GET with the app Authorization header and the
         * user's token in a TokenJWT header, and parses the body only on a 200. A 401, any other
         * code or an exception all lead to a null result; the 401 case only logs.
         */
        @Override
        protected List<DatosComercio> doInBackground(URL... params) {
            List<DatosComercio> lista = null;
            try {
                con = (HttpURLConnection) params[0].openConnection();
                // Allows 15 s to connect and 10 s to read before the request fails into the catch.
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                con.setRequestProperty("TokenJWT", token);
                int statusCode = con.getResponseCode();
                Log.e("Coordinacion", "Cod conec: " + statusCode);
                switch (statusCode) {
                    case (HttpURLConnection.HTTP_OK):
                        Log.e("Coordinacion", "Cod conec: " + statusCode);
                        InputStream inputStream = new BufferedInputStream(con.getInputStream());
                        GsonDatosComercioParser parser = new GsonDatosComercioParser();
                        lista = parser.leerFlujoJson(inputStream);
                        break;
                    case (HttpURLConnection.HTTP_UNAUTHORIZED):
                        Log.e("DatosComercio", "El Token no es correcto, elimino los datos del sharedpreferences y deslogueo al usuario");
                        break;
                    default:
                        Log.e("DatosComercio", "Cod conec: " + statusCode);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Coordinacion", e.toString());
            } finally {
                con.disconnect();
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<DatosComercio> lista) {
            // Back on the main thread. The first parsed element holds the banners, categories and
            // products. The slider is renewed, and a new category adapter is built, rewired to
            // this fragment and filtered again with the saved search text. An empty or null result
            // shows a toast. Both paths dismiss the spinner that DescargarDatos stored.
            if (lista != null && lista.size() != 0) {
                mListaBanners = lista.get(0).getBanners();
                mListaCategorias = lista.get(0).getCategorias();
                mListaProductos = lista.get(0).getProductos();
                adapter.renewItems(mListaBanners);

                adaptadorCategorias = new AdaptadorCategorias(getContext(), mListaCategorias, mListaProductos, id_usuario);
                recyclerViewCategorias.setHasFixedSize(true);
                recyclerViewCategorias.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerViewCategorias.setAdapter(adaptadorCategorias);
                adaptadorCategorias.setOnItemClickListener(FragmentHome.this);
                adaptadorCategorias.filtrar(busqueda);

                progressDialog.dismiss();
            } else {
                Toast.makeText(getContext(), "NO SE HA ENCONTRADO NINGÚN REGISTRO", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }
    }

    // DescargarDatos DATOS IMPORTANTES
    public void DescargarDatos() {
        // Cargando dialog
        progressDialog = new ProgressDialog(getContext());
        // ProgressDialog installs its own layout the first time it is shown, so the custom layout
        // has to be set after show(), not before. This one is cancelable, so the user can close it
        // with back. When there is no active network the task is not started, a toast appears
        // and the dialog closes.
        progressDialog.show();
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(true);

        // Verificando conectividad
        try {
            // The active network is checked before the task starts. A malformed URL is only
            // printed, which leaves the cancelable spinner on screen for the user to close.
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                // DESCARGA DE DATOS
                new JsonTask().execute(new URL(DatosAPP.DATOS_COMERCIO + id_usuario));

                // The request URL is DATOS_COMERCIO followed directly by id_usuario.
                Log.d("Datos", DatosAPP.DATOS_COMERCIO + id_usuario);
            } else {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    /////////////////////////////////////// NUEVO BANNER /////////////////////////////////////////////
    private void mayRequestStoragePrmission() {
        // Below API 23, permissions are granted at install, so the flag is set and the folder is
        // created straight away. The runtime check that follows requests both permissions only
        // when neither is held; the answer arrives in onRequestPermissionsResult. Holding either
        // permission already counts as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permisosActivados = true;
            File photo = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), MEDIA_DIRECTORY);
            boolean isDirectoryCreated = photo.exists();
            if (!isDirectoryCreated) {
                isDirectoryCreated = photo.mkdirs();
            }
        }
        if ((ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MY_PERMISSIONS);
        } else {
            permisosActivados = true;

            File photo = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), MEDIA_DIRECTORY);
            boolean isDirectoryCreated = photo.exists();
            if (!isDirectoryCreated) {
                isDirectoryCreated = photo.mkdirs();
            }
        }
    }

    /**
     * Banner form. editando only changes the title and preloads the stored image. Whether submit
     * edits or creates is decided by bannerElegido, and nothing is sent until slot 1 has a new
     * path.
     */
    private void MostrarAlartDialogEditNew(final Boolean editando) {
        dialogView = View.inflate(getContext(), R.layout.alertdialog_banner_edit, null);
        dialog = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        foto1 = dialog.findViewById(R.id.foto1);
        TextView tvTitulo = dialog.findViewById(R.id.tvTitulo);
        ImageButton btnCancelar = dialog.findViewById(R.id.btnCancelar);
        ImageButton btnBorrarImagen = dialog.findViewById(R.id.btnBorrarImagen);
        ImageButton btnRotar = dialog.findViewById(R.id.btnRotar);
        ImageButton btnEnviar = dialog.findViewById(R.id.btnEnviar);

        // The stored image is loaded only when its name is non-empty, fitted inside the view.
        if (editando) {
            tvTitulo.setText(R.string.editar_imagen_destacada);
            String bannerImagen = bannerElegido.getImagen();
            if (bannerImagen.length() != 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.fitCenter();
                Glide.with(getContext()).load(DatosAPP.IMAGENES_BANNERS + bannerImagen).apply(requestOptions).into(foto1);
            }
        }

        // Each tap reserves a fresh timestamped name and path for slot 1, so a new pick never
        // reuses the file from an earlier tap. Without permission, the tap only asks for it.
        foto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permisosActivados) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    nombreImagen = id_usuario + "_" + timeStamp + ".jpg";
                    mpathFoto1 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                    pickFoto2 = false;
                    showOptions();
                } else {
                    mayRequestStoragePrmission();
                }
            }
        });

        //// BOTON BORRAR IMAGEN
        btnBorrarImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the path makes submit skip the upload. The placeholder drawable is only
                // a visual reset.
                mpathFoto1 = null;
                mPathGen = null;
                foto1.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.photo, null));
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Rotates the shown bitmap 90° clockwise, which swaps its sides: 800×600 becomes 600×800.
        // If the drawable is not a BitmapDrawable, the cast throws and the empty catch leaves the
        // image as it was. When no path exists yet, one is reserved, so rotating only the server
        // image still counts as a new image on submit.
        btnRotar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Bitmap foto = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), matrix, true);
                    foto1.setImageBitmap(rotatedBitmap);
                    pickFoto2 = false;

                    if (mpathFoto1 == null) {
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                        nombreImagen = id_usuario + "_" + timeStamp + ".jpg";
                        mpathFoto1 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                    }
                } catch (Exception e) {
                }
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /////// EDITANDO UN BANNER EXISTENTE //////////////
                if (bannerElegido != null) {    // Editando
                    // Por si no se eligió una foto1, no cargará nada
                    if (mpathFoto1 != null) {
                        // The shown bitmap, whether rotated or freshly picked, is written as a
                        // JPEG at quality 100 before the upload reads the file.
                        // convertBitmapToFile writes to mpathFoto1 unless mpathFoto2 is set and
                        // pickFoto2 is true.
                        Bitmap fotoConvertida = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                        convertBitmapToFile(fotoConvertida, true);

                        try {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.custom_progress_dialog);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.setCancelable(true);

                            // Multipart POST to UPLOAD_IMAGEN_BANNER. The file goes under the
                            // field name file, with _id, the new imagen name and id_cliente.
                            // setMaxRetries lets the library retry a failed upload up to 2 times
                            // before onError.
                            String uploadId = UUID.randomUUID().toString();

                            // Creating a multi part request
                            MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_BANNER)
                                    .addFileToUpload(mpathFoto1, "file") //Adding file
                                    .addParameter("_id", bannerElegido.get_id())
                                    .addParameter("imagen", nombreImagen)
                                    .addParameter("id_cliente", id_usuario)
                                    .setMaxRetries(2)
                                    .setMethod("POST")
                                    .addHeader("Authorization", DatosAPP.AUTORIZATION);
                            // Subscribing with this fragment as lifecycle owner ties the callbacks
                            // to it. If the fragment is gone when the upload ends, the library
                            // calls onCompletedWhileNotObserving instead. onSuccess and onError each
                            // close the progress dialog before anything else; only a success
                            // closes the form and reloads the data.
                            request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                @Override
                                public void onProgress(Context context, UploadInfo uploadInfo) {
                                }

                                @Override
                                public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                    progressDialog.dismiss();
                                    dialog.dismiss();
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.fragmentbaner_nueva, Toast.LENGTH_SHORT).show();
                                    DescargarDatos();
                                }

                                @Override
                                public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCompleted(Context context, UploadInfo uploadInfo) {
                                }

                                @Override
                                public void onCompletedWhileNotObserving() {
                                }
                            });

                            request.startUpload();
                        } catch (Exception e) {
                            // A failure while building or starting the request closes the spinner
                            // and leaves the form open for another try.
                            System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                            progressDialog.dismiss();
                        }
                    }
                }
            /////// NUEVO BANNER //////////////
                else {
                    // Por si no se eligió una foto1, no cargará nada
                    if (mpathFoto1 != null) {

                        // Create mode takes the same steps as editing, but the request carries no
                        // _id.
                        Bitmap fotoConvertida = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                        convertBitmapToFile(fotoConvertida, true);

                        try {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.custom_progress_dialog);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.setCancelable(true);

                            String uploadId = UUID.randomUUID().toString();

                            // Creating a multi part request
                            MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_BANNER)
                                    .addFileToUpload(mpathFoto1, "file") //Adding file
                                    .addParameter("imagen", nombreImagen)
                                    .addParameter("id_cliente", id_usuario)
                                    .setMaxRetries(2)
                                    .setMethod("POST")
                                    .addHeader("Authorization", DatosAPP.AUTORIZATION);
                            request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                @Override
                                public void onProgress(Context context, UploadInfo uploadInfo) {
                                }

                                @Override
                                public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                    progressDialog.dismiss();
                                    dialog.dismiss();
                                    Toast.makeText(getActivity().getApplicationContext(), R.string.fragmentbaner_nueva, Toast.LENGTH_SHORT).show();
                                    DescargarDatos();
                                }

                                @Override
                                public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                    progressDialog.dismiss();
                                    Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCompleted(Context context, UploadInfo uploadInfo) {
                                }

                                @Override
                                public void onCompletedWhileNotObserving() {
                                }
                            });

                            request.startUpload();
                        } catch (Exception e) {
                            System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        });

        // The reveal starts once the dialog window is shown, when the reveal view has its measured
        // size.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView, true, null);
            }
        });


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int anchoPantalla = metrics.widthPixels;
        int altoPantalla = metrics.heightPixels;
        //Fijamos Fondo transparente
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // le damos una dimensión X=100% de pantalla
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        // Showing the dialog fires the show listener and with it the reveal animation.
        dialog.show();
    }


    //FUNCION PARA ENVIAR DATOS POR HTTTPREQUEST A LA API
    public String getPostDataString(JSONObject params) throws Exception {
        // Builds a url-encoded form body from the JSON object's keys. Each key and value is
        // URL-encoded as UTF-8, pairs are joined with &, and an empty object gives an empty
        // string. For example, {"_id":"5","nombre":"Té verde"} becomes _id=5&nombre=T%C3%A9+verde.
        // JSONObject drops a key when its value is put as null, so an unset field is left out of
        // the body.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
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


    /////////////////////////////////////////////////// PRODUCTOS ////////////////////////////////////////////////

    private void showOptionsDeleteProducto() {
        // Delete confirmation. Choosing the delete entry starts SendDeleteProductoRequest for
        // productoElegido; any other choice closes the list.
        final CharSequence[] option = {getString(R.string.eliminar_producto), getString(R.string.showoption_cancelar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.showoption_elije_opcion);
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                if (option[i] == getString(R.string.eliminar_producto)) {

                    new SendDeleteProductoRequest().execute();

                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Product form with two image slots. editando fills the fields and loads both stored images.
     * On submit, productoElegido decides between edit and create, and the set of slots with a new
     * path decides which request is sent.
     */
    private void MostrarAlartDialogProductoEditNew(final Boolean editando) {

        // Reset a las variables globales
        mpathFoto1 = null;
        mPathGen = null;

        dialogView = View.inflate(getContext(), R.layout.alertdialog_productos_edit, null);
        dialog = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        foto1 = dialog.findViewById(R.id.foto1);
        foto2 = dialog.findViewById(R.id.foto2);
        TextView tvTitulo = dialog.findViewById(R.id.tvTitulo);
        ImageButton btnCancelar = dialog.findViewById(R.id.btnCancelar);
        ImageButton btnEnviar = dialog.findViewById(R.id.btnEnviar);
        ImageButton btnEditar = dialog.findViewById(R.id.btnEditar);
        ImageButton btnBorrarImagen1 = dialog.findViewById(R.id.btnBorrarImagen);
        ImageButton btnRotar1 = dialog.findViewById(R.id.btnRotar);
        ImageButton btnEditar2 = dialog.findViewById(R.id.btnEditar2);
        ImageButton btnBorrarImagen2 = dialog.findViewById(R.id.btnBorrarImagen2);
        ImageButton btnRotar2 = dialog.findViewById(R.id.btnRotar2);
        EditText etNombre = dialog.findViewById(R.id.etNombre);
        EditText etDescripcion = dialog.findViewById(R.id.etDescripcion);
        EditText etPrecio = dialog.findViewById(R.id.etPrecio);
        EditText etCodigo = dialog.findViewById(R.id.etCodigo);
        EditText etStock = dialog.findViewById(R.id.etStock);
        EditText etOrden = dialog.findViewById(R.id.etOrdenProducto);

        // The default order is one more than the number of loaded products: 7 products give 8.
        // Editing replaces it with the stored order.
        etOrden.setText("" + (mListaProductos.size() + 1));

        if (editando) {
            tvTitulo.setText(R.string.editar_producto);
            etNombre.setText(productoElegido.getNombre());
            // Descriptions are stored with <br> as the line break and turned back into newlines
            // for editing.
            etDescripcion.setText(productoElegido.getDescripcion().replaceAll("<br>", "\n"));
            etCodigo.setText(productoElegido.getCodigo());
            etPrecio.setText(productoElegido.getPrecio());
            etStock.setText(productoElegido.getStock());

            String imagen1 = productoElegido.getImagen();
            String imagen2 = productoElegido.getImagen_2();
            etOrden.setText(productoElegido.getOrden());

            if (imagen1.length() != 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.fitCenter();
                Glide.with(getContext()).load(DatosAPP.IMAGENES_PRODUCTOS + imagen1).apply(requestOptions).into(foto1);
            }

            if (imagen2.length() != 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.fitCenter();
                Glide.with(getContext()).load(DatosAPP.IMAGENES_PRODUCTOS + imagen2).apply(requestOptions).into(foto2);
            }
        }

        // Al hacer click en la Foto 1
        foto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permisosActivados) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    nombreImagen = id_usuario + "_" + timeStamp + ".jpg";
                    mpathFoto1 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                    pickFoto2 = false;
                    showOptions();
                } else {
                    mayRequestStoragePrmission();
                }
            }
        });

        // al hacer click en la Foto 2
        foto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 2 mirrors slot 1, using nombreImagen2 and mpathFoto2, and sets pickFoto2 so
                // the camera or gallery result lands in foto2.
                if (permisosActivados) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    nombreImagen2 = id_usuario + "_" + timeStamp + ".jpg";
                    mpathFoto2 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen2;
                    pickFoto2 = true;
                    showOptions();
                } else {
                    mayRequestStoragePrmission();
                }
            }
        });

        // The two edit buttons repeat the image taps for their own slots.
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permisosActivados) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    nombreImagen = id_usuario + "_" + timeStamp + ".jpg";
                    mpathFoto1 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                    pickFoto2 = false;
                    showOptions();
                } else {
                    mayRequestStoragePrmission();
                }
            }
        });

        btnEditar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permisosActivados) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    nombreImagen2 = id_usuario + "_" + timeStamp + ".jpg";
                    mpathFoto2 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen2;
                    pickFoto2 = true;
                    showOptions();
                } else {
                    mayRequestStoragePrmission();
                }
            }
        });

        //// BOTON BORRAR IMAGEN
        btnBorrarImagen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpathFoto1 = null;
                mPathGen = null;
                foto1.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.photo, null));
            }
        });

        //// BOTON BORRAR IMAGEN 2
        btnBorrarImagen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears slot 2 only; slot 1 keeps any new image it has.
                mpathFoto2 = null;
                mPathGen = null;
                foto2.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.photo, null));
            }
        });

        btnRotar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Bitmap foto = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), matrix, true);
                    foto1.setImageBitmap(rotatedBitmap);
                    pickFoto2 = false;

                    if (mpathFoto1 == null) {
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                        nombreImagen = id_usuario + "_" + timeStamp + ".jpg";
                        mpathFoto1 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                    }
                } catch (Exception e) {
                }
            }
        });

        btnRotar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same rotation for slot 2. pickFoto2 is set to true so later file writes for this
                // image target mpathFoto2.
                try {
                    Bitmap foto = ((BitmapDrawable) foto2.getDrawable()).getBitmap();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), matrix, true);
                    foto2.setImageBitmap(rotatedBitmap);
                    pickFoto2 = true;

                    if (mpathFoto2 == null) {
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                        nombreImagen2 = id_usuario + "_" + timeStamp + ".jpg";
                        mpathFoto2 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen2;
                    }
                } catch (Exception e) {
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Enviar los datos del nuevo producto a la api url, luego cargar la lista de nuevo y mandar la imagen
                if (etNombre.getText().toString().length() != 0) {
                    if (productoElegido != null) {   // //////////////// EDITANDO UN PRODUCTO/////////////////////////
                        // An edit with at least one new image goes multipart; an edit without a
                        // new image goes through SendProducto. In both cases the form values are
                        // copied into the shared fields first.
                        if (mpathFoto1 != null || mpathFoto2 != null) {
                            // This spinner is built but not shown here. It first appears when the
                            // upload reports progress.
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setContentView(R.layout.custom_progress_dialog);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.setCancelable(false);

                            nombreProd = etNombre.getText().toString();
                            // Runs of line breaks collapse into a single <br>: "a\n\nb" becomes
                            // "a<br>b", and "\r\n" also yields one <br>.
                            descripcionProd = etDescripcion.getText().toString().replaceAll("(\r|\n|\r\n)+", "<br>");
                            codigoProd = etCodigo.getText().toString();
                            precioProd = etPrecio.getText().toString();
                            stockProd = etStock.getText().toString();
                            ordenProd = etOrden.getText().toString();

                            if (mpathFoto1 != null && mpathFoto2 != null) {

                                // Both bitmaps are written to their own files before the request
                                // lists them as file and file2.
                                Bitmap fotoConvertida = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                                Bitmap fotoConvertida2 = ((BitmapDrawable) foto2.getDrawable()).getBitmap();
                                convertBitmapToFileDoble(fotoConvertida, fotoConvertida2, true);

                                try {
                                    String uploadId = UUID.randomUUID().toString();

                                    // The request carries both new names, the product id, the form
                                    // fields and the unchanged activo value. idCategoriaProd keeps
                                    // the product in its category.
                                    MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_PRODUCTOS)
                                            .addFileToUpload(mpathFoto1, "file") //Adding file
                                            .addFileToUpload(mpathFoto2, "file2") //Adding file 2
                                            .addParameter("imagen", nombreImagen)
                                            .addParameter("imagen_2", nombreImagen2)
                                            .addParameter("_id", productoElegido.get_id())
                                            .addParameter("nombre", etNombre.getText().toString())
                                            .addParameter("descripcion", descripcionProd)
                                            .addParameter("codigo", etCodigo.getText().toString())
                                            .addParameter("precio", etPrecio.getText().toString())
                                            .addParameter("id_categoria", idCategoriaProd)
                                            .addParameter("stock", stockProd)
                                            .addParameter("orden", etOrden.getText().toString())
                                            .addParameter("activo", productoElegido.getActivo())
                                            .setMaxRetries(2)
                                            .setMethod("POST")
                                            .addHeader("Authorization", DatosAPP.AUTORIZATION);
                                    request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {
                                            // Each progress report calls show on the same spinner,
                                            // so it is on screen while the upload runs.
                                            progressDialog.show();
                                        }

                                        @Override
                                        public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                            // On success, the spinner and the form close and the
                                            // data reloads. On error, only the spinner closes, and
                                            // the form keeps what the user typed.
                                            progressDialog.dismiss();
                                            dialog.dismiss();
                                            Toast.makeText(getActivity().getApplicationContext(), "Ha añadido un nuevo Producto a su base de datos", Toast.LENGTH_SHORT).show();
                                            DescargarDatos();
                                        }

                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                            progressDialog.dismiss();
                                            Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo) {
                                        }

                                        @Override
                                        public void onCompletedWhileNotObserving() {
                                        }
                                    });

                                    request.startUpload();
                                } catch (Exception e) {
                                    System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                                    Log.d("Error", e.getMessage() + " " + e.getLocalizedMessage());
                                    progressDialog.dismiss();
                                } // Subir las Fotos
                            } else {
                                // Only slot 1 is new. Its file goes as file, and the stored
                                // imagen_2 name is sent back so the second image is kept.
                                if (mpathFoto1 != null) {
                                    Bitmap fotoConvertida = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                                    convertBitmapToFile(fotoConvertida, true);

                                    // subir foto 1
                                    try {
                                        String uploadId = UUID.randomUUID().toString();

                                        MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_PRODUCTOS)
                                                .addFileToUpload(mpathFoto1, "file") //Adding file
                                                .addParameter("imagen", nombreImagen)
                                                .addParameter("imagen_2", productoElegido.getImagen_2())
                                                .addParameter("_id", productoElegido.get_id())
                                                .addParameter("nombre", etNombre.getText().toString())
                                                .addParameter("descripcion", descripcionProd)
                                                .addParameter("codigo", etCodigo.getText().toString())
                                                .addParameter("precio", etPrecio.getText().toString())
                                                .addParameter("id_categoria", idCategoriaProd)
                                                .addParameter("stock", stockProd)
                                                .addParameter("orden", etOrden.getText().toString())
                                                .addParameter("activo", productoElegido.getActivo())
                                                .setMaxRetries(2)
                                                .setMethod("POST")
                                                .addHeader("Authorization", DatosAPP.AUTORIZATION);
                                        request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                            @Override
                                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                                progressDialog.show();
                                            }

                                            @Override
                                            public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                                progressDialog.dismiss();
                                                dialog.dismiss();
                                                Toast.makeText(getActivity().getApplicationContext(), "Ha añadido un nuevo Producto a su base de datos", Toast.LENGTH_SHORT).show();
                                                DescargarDatos();
                                            }

                                            @Override
                                            public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                                progressDialog.dismiss();
                                                Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCompleted(Context context, UploadInfo uploadInfo) {
                                            }

                                            @Override
                                            public void onCompletedWhileNotObserving() {
                                            }
                                        });

                                        request.startUpload();
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                                        Log.d("Error", e.getMessage() + " " + e.getLocalizedMessage());
                                        progressDialog.dismiss();
                                    } // Subir las Fotos
                                } else {
                                    // Only foto2 is new: the stored imagen name is sent back, so
                                    // the first image is kept. pickFoto2 makes convertBitmapToFile
                                    // write to mpathFoto2, whichever image was touched last.
                                    Bitmap fotoConvertida = ((BitmapDrawable) foto2.getDrawable()).getBitmap();
                                    pickFoto2 = true;
                                    convertBitmapToFile(fotoConvertida, true);

                                    // subir foto 2
                                    try {
                                        String uploadId = UUID.randomUUID().toString();

                                        MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_PRODUCTOS)
                                                .addFileToUpload(mpathFoto2, "file2") //Adding file 2
                                                .addParameter("imagen", productoElegido.getImagen())
                                                .addParameter("imagen_2", nombreImagen2)
                                                .addParameter("_id", productoElegido.get_id())
                                                .addParameter("nombre", etNombre.getText().toString())
                                                .addParameter("descripcion", descripcionProd)
                                                .addParameter("codigo", etCodigo.getText().toString())
                                                .addParameter("precio", etPrecio.getText().toString())
                                                .addParameter("id_categoria", idCategoriaProd)
                                                .addParameter("stock", stockProd)
                                                .addParameter("orden", etOrden.getText().toString())
                                                .addParameter("activo", productoElegido.getActivo())
                                                .setMaxRetries(2)
                                                .setMethod("POST")
                                                .addHeader("Authorization", DatosAPP.AUTORIZATION);
                                        request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                            @Override
                                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                                progressDialog.show();
                                            }

                                            @Override
                                            public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                                progressDialog.dismiss();
                                                dialog.dismiss();
                                                Toast.makeText(getActivity().getApplicationContext(), "Ha añadido un nuevo Producto a su base de datos", Toast.LENGTH_SHORT).show();
                                                DescargarDatos();
                                            }

                                            @Override
                                            public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                                progressDialog.dismiss();
                                                Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCompleted(Context context, UploadInfo uploadInfo) {
                                            }

                                            @Override
                                            public void onCompletedWhileNotObserving() {
                                            }
                                        });

                                        request.startUpload();
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                                        Log.d("Error", e.getMessage() + " " + e.getLocalizedMessage());
                                        progressDialog.dismiss();
                                    } // Subir las Fotos
                                }
                            }
                        } else {
                            // No new image: the form fields go through SendProducto as a
                            // url-encoded POST to PRODUCTOS_PANEL. This branch turns each newline
                            // into its own <br>, so "a\n\nb" becomes "a<br><br>b", unlike the
                            // collapsing pattern used in the upload branches.
                            nombreProd = etNombre.getText().toString();
                            descripcionProd = etDescripcion.getText().toString().replaceAll("(\n)", "<br>");
                            codigoProd = etCodigo.getText().toString();
                            precioProd = etPrecio.getText().toString();
                            stockProd = etStock.getText().toString();
                            ordenProd = etOrden.getText().toString();

                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.custom_progress_dialog);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.setCancelable(false);

                            try {
                                new SendProducto().execute(new URL(DatosAPP.PRODUCTOS_PANEL));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {   /////////////////////////// CREANDO UN NUEVO PRODUCTO
                        // Si el usuario no aplico ninguna imagen (1 de 2 opsiones)
                        if (mpathFoto1 == null && mpathFoto2 == null) {

                            // Create without images takes the same SendProducto path. Because
                            // productoElegido is null, no _id or activo is sent.
                            nombreProd = etNombre.getText().toString();
                            descripcionProd = etDescripcion.getText().toString().replaceAll("(\r|\n|\r\n)+", "<br>");
                            codigoProd = etCodigo.getText().toString();
                            precioProd = etPrecio.getText().toString();
                            stockProd = etStock.getText().toString();
                            ordenProd = etOrden.getText().toString();

                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.custom_progress_dialog);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.setCancelable(false);

                            try {
                                new SendProducto().execute(new URL(DatosAPP.PRODUCTOS_PANEL));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                        } else {

                            nombreProd = etNombre.getText().toString();
                            descripcionProd = etDescripcion.getText().toString().replaceAll("(\r|\n|\r\n)+", "<br>");
                            codigoProd = etCodigo.getText().toString();
                            precioProd = etPrecio.getText().toString();
                            stockProd = etStock.getText().toString();
                            ordenProd = etOrden.getText().toString();

                            if (mpathFoto1 != null && mpathFoto2 != null) {
                                Bitmap fotoConvertida = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                                Bitmap fotoConvertida2 = ((BitmapDrawable) foto2.getDrawable()).getBitmap();
                                convertBitmapToFileDoble(fotoConvertida, fotoConvertida2, true);
                                try {
                                    String uploadId = UUID.randomUUID().toString();

                                    // Create with both images builds the same request as the edit
                                    // case, without _id and activo.
                                    MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_PRODUCTOS)
                                            .addFileToUpload(mpathFoto1, "file") //Adding file
                                            .addFileToUpload(mpathFoto2, "file2") //Adding file 2
                                            .addParameter("imagen", nombreImagen)
                                            .addParameter("imagen_2", nombreImagen2)
                                            .addParameter("nombre", etNombre.getText().toString())
                                            .addParameter("descripcion", descripcionProd)
                                            .addParameter("codigo", etCodigo.getText().toString())
                                            .addParameter("precio", etPrecio.getText().toString())
                                            .addParameter("id_categoria", idCategoriaProd)
                                            .addParameter("stock", stockProd)
                                            .addParameter("orden", etOrden.getText().toString())
                                            .setMaxRetries(2)
                                            .setMethod("POST")
                                            .addHeader("Authorization", DatosAPP.AUTORIZATION);
                                    request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                        @Override
                                        public void onProgress(Context context, UploadInfo uploadInfo) {
                                            progressDialog.show();
                                        }

                                        @Override
                                        public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                            progressDialog.dismiss();
                                            dialog.dismiss();
                                            Toast.makeText(getActivity().getApplicationContext(), "Ha añadido un nuevo Producto a su base de datos", Toast.LENGTH_SHORT).show();
                                            DescargarDatos();
                                        }

                                        @Override
                                        public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                            progressDialog.dismiss();
                                            Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onCompleted(Context context, UploadInfo uploadInfo) {
                                        }

                                        @Override
                                        public void onCompletedWhileNotObserving() {
                                        }
                                    });

                                    request.startUpload();
                                } catch (Exception e) {
                                    System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                                    Log.d("Error", e.getMessage() + " " + e.getLocalizedMessage());
                                    progressDialog.dismiss();
                                } // Subir las Fotos
                            } else {
                                if (mpathFoto1 != null) {
                                    Bitmap fotoConvertida = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                                    convertBitmapToFile(fotoConvertida, true);
                                    // subir foto 1
                                    try {
                                        String uploadId = UUID.randomUUID().toString();

                                        // Only slot 1 is new, so imagen_2 is sent as an empty
                                        // string.
                                        MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_PRODUCTOS)
                                                .addFileToUpload(mpathFoto1, "file") //Adding file
                                                .addParameter("imagen", nombreImagen)
                                                .addParameter("imagen_2", "")
                                                .addParameter("nombre", etNombre.getText().toString())
                                                .addParameter("descripcion", descripcionProd)
                                                .addParameter("codigo", etCodigo.getText().toString())
                                                .addParameter("precio", etPrecio.getText().toString())
                                                .addParameter("id_categoria", idCategoriaProd)
                                                .addParameter("stock", stockProd)
                                                .addParameter("orden", etOrden.getText().toString())
                                                .setMaxRetries(2)
                                                .setMethod("POST")
                                                .addHeader("Authorization", DatosAPP.AUTORIZATION);
                                        request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                            @Override
                                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                                progressDialog.show();
                                            }

                                            @Override
                                            public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                                progressDialog.dismiss();
                                                dialog.dismiss();
                                                Toast.makeText(getActivity().getApplicationContext(), "Ha añadido un nuevo Producto a su base de datos", Toast.LENGTH_SHORT).show();
                                                DescargarDatos();
                                            }

                                            @Override
                                            public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                                progressDialog.dismiss();
                                                Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCompleted(Context context, UploadInfo uploadInfo) {
                                            }

                                            @Override
                                            public void onCompletedWhileNotObserving() {
                                            }
                                        });

                                        request.startUpload();
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                                        Log.d("Error", e.getMessage() + " " + e.getLocalizedMessage());
                                        progressDialog.dismiss();
                                    } // Subir las Fotos
                                } else {
                                    Bitmap fotoConvertida = ((BitmapDrawable) foto2.getDrawable()).getBitmap();
                                    // Forcing slot 2 makes convertBitmapToFile write this bitmap
                                    // to mpathFoto2 even when slot 1 was the last one touched.
                                    pickFoto2 = true;
                                    convertBitmapToFile(fotoConvertida, true);
                                    // subir foto 2
                                    try {
                                        String uploadId = UUID.randomUUID().toString();

                                        // Only slot 2 is new: its file goes as file2, and imagen
                                        // is sent as an empty string.
                                        MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_PRODUCTOS)
                                                .addFileToUpload(mpathFoto2, "file2") //Adding file 2
                                                .addParameter("imagen", "")
                                                .addParameter("imagen_2", nombreImagen2)
                                                .addParameter("nombre", etNombre.getText().toString())
                                                .addParameter("descripcion", descripcionProd)
                                                .addParameter("codigo", etCodigo.getText().toString())
                                                .addParameter("precio", etPrecio.getText().toString())
                                                .addParameter("id_categoria", idCategoriaProd)
                                                .addParameter("stock", stockProd)
                                                .addParameter("orden", etOrden.getText().toString())
                                                .setMaxRetries(2)
                                                .setMethod("POST")
                                                .addHeader("Authorization", DatosAPP.AUTORIZATION);
                                        request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                            @Override
                                            public void onProgress(Context context, UploadInfo uploadInfo) {
                                                progressDialog.show();
                                            }

                                            @Override
                                            public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                                progressDialog.dismiss();
                                                dialog.dismiss();
                                                Toast.makeText(getActivity().getApplicationContext(), "Ha añadido un nuevo Producto a su base de datos", Toast.LENGTH_SHORT).show();
                                                DescargarDatos();
                                            }

                                            @Override
                                            public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                                progressDialog.dismiss();
                                                Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCompleted(Context context, UploadInfo uploadInfo) {
                                            }

                                            @Override
                                            public void onCompletedWhileNotObserving() {
                                            }
                                        });

                                        request.startUpload();
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                                        Log.d("Error", e.getMessage() + " " + e.getLocalizedMessage());
                                        progressDialog.dismiss();
                                    } // Subir las Fotos
                                }
                            }
                        }
                    }
                } else {
                    // With an empty name, no branch runs; only this toast appears.
                    Toast.makeText(getContext(), R.string.no_puede_dejar_nombre_vacio, Toast.LENGTH_SHORT).show();
                }
            }
        });


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView, true, null);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView, true, null);
            }
        });


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int anchoPantalla = metrics.widthPixels;
        int altoPantalla = metrics.heightPixels;
        //Fijamos Fondo transparente
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // le damos una dimensión X=100% de pantalla
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        dialog.show();
    }


    ////////////////////////// EDITAR CATEGORÍA ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void showOptionsDeleteCategoria() {
        // Category delete confirmation, built the same way as the product one, starting
        // SendDeleteCategoriaRequest.
        final CharSequence[] option = {getString(R.string.eliminar_categoria), getString(R.string.showoption_cancelar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.showoption_elije_opcion);
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                if (option[i] == getString(R.string.eliminar_categoria)) {

                    new SendDeleteCategoriaRequest().execute();

                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Category create/edit dialog. Submit chooses edit or create from categoriaElegida. A new
     * image goes multipart to UPLOAD_IMAGEN_CATEGORIAS; otherwise SendCategoria posts the fields
     * to the same URL.
     */
    private void MostrarAlartDialogCatEditNew(final Boolean editando) {
        dialogView = View.inflate(getContext(), R.layout.alertdialog_categoria_edit, null);
        dialog = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        foto1 = dialog.findViewById(R.id.foto1);
        TextView tvTitulo = dialog.findViewById(R.id.tvTitulo);
        ImageButton btnCancelar = dialog.findViewById(R.id.btnCancelar);
        ImageButton btnEditar = dialog.findViewById(R.id.btnEditar);
        ImageButton btnBorrarImagen = dialog.findViewById(R.id.btnBorrarImagen);
        ImageButton btnRotar = dialog.findViewById(R.id.btnRotar);
        ImageButton btnEnviar = dialog.findViewById(R.id.btnEnviar);
        EditText etNombre = dialog.findViewById(R.id.etNombre);
        EditText etDescripcion = dialog.findViewById(R.id.etDescripcion);
        EditText etAclaracion = dialog.findViewById(R.id.etAclaracion);
        EditText etOrden = dialog.findViewById(R.id.etOrden);

        // The default order is one more than the number of loaded categories: 4 categories give 5.
        etOrden.setText("" + (mListaCategorias.size() + 1));

        if (editando) {
            tvTitulo.setText("EDITAR CATEGORÍA");
            etNombre.setText(categoriaElegida.getNombre());
            etDescripcion.setText(categoriaElegida.getDescripcion());
            etAclaracion.setText(categoriaElegida.getAclaracion());
            etOrden.setText(categoriaElegida.getOrden());
            String categoriaImagen = categoriaElegida.getImagen();
            // The stored image is cropped to fill the view here, while the banner and product
            // forms use fitCenter.
            if (categoriaImagen.length() != 0) {
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.centerCrop();
                Glide.with(getContext()).load(DatosAPP.IMAGENES_CATEGORIAS + categoriaImagen).apply(requestOptions).into(foto1);
            }
        }

        //// ABRIR MENU DE OPCIONES PARA AÑADIR UNA SOLA IMAGEN
        foto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permisosActivados) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    nombreImagen = id_usuario + "_" + timeStamp + ".jpg";
                    mpathFoto1 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                    pickFoto2 = false;
                    showOptions();
                } else {
                    mayRequestStoragePrmission();
                }
            }
        });

        //// BOTON EDITAR IMAGEN
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permisosActivados) {
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                    nombreImagen = id_usuario + "_" + timeStamp + ".jpg";
                    mpathFoto1 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                    pickFoto2 = false;
                    showOptions();
                } else {
                    mayRequestStoragePrmission();
                }
            }
        });

        //// BOTON BORRAR IMAGEN
        btnBorrarImagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mpathFoto1 = null;
                mPathGen = null;
                foto1.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.photo, null));
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnRotar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Bitmap foto = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), matrix, true);
                    foto1.setImageBitmap(rotatedBitmap);
                    pickFoto2 = false;

                    if (mpathFoto1 == null) {
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                        nombreImagen = id_usuario + "_" + timeStamp + ".jpg";
                        mpathFoto1 = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                    }
                } catch (Exception e) {
                }
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Enviar los datos de la categoría a la api url, luego cargar la lista de nuevo y mandar la imagen
                if (etNombre.getText().toString().length() != 0) {
                    if (categoriaElegida != null) {
                        // Edit with a new image: multipart with _id, the new imagen name, the form
                        // text, the unchanged activo and id_cliente. The spinner appears on the
                        // first progress report.
                        if (mpathFoto1 != null) {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setContentView(R.layout.custom_progress_dialog);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.setCancelable(true);

                            Bitmap fotoConvertida = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                            convertBitmapToFile(fotoConvertida, true);

                            try {
                                String uploadId = UUID.randomUUID().toString();

                                // Same endpoint that SendCategoria posts to. This request adds the
                                // file under the field name file.
                                MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_CATEGORIAS)
                                        .addFileToUpload(mpathFoto1, "file") //Adding file
                                        .addParameter("_id", categoriaElegida.get_id())
                                        .addParameter("imagen", nombreImagen)
                                        .addParameter("nombre", etNombre.getText().toString())
                                        .addParameter("descripcion", etDescripcion.getText().toString())
                                        .addParameter("aclaracion", etAclaracion.getText().toString())
                                        .addParameter("orden", etOrden.getText().toString())
                                        .addParameter("activo", categoriaElegida.getActivo())
                                        .addParameter("id_cliente", id_usuario)
                                        .setMaxRetries(2)
                                        .setMethod("POST")
                                        .addHeader("Authorization", DatosAPP.AUTORIZATION);
                                request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                    @Override
                                    public void onProgress(Context context, UploadInfo uploadInfo) {
                                        progressDialog.show();
                                    }

                                    @Override
                                    public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                        progressDialog.dismiss();
                                        dialog.dismiss();
                                        Toast.makeText(getActivity().getApplicationContext(), "Ha añadido una nueva Categoría a su base de datos", Toast.LENGTH_SHORT).show();
                                        DescargarDatos();
                                    }

                                    @Override
                                    public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                        progressDialog.dismiss();
                                        Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCompleted(Context context, UploadInfo uploadInfo) {
                                    }

                                    @Override
                                    public void onCompletedWhileNotObserving() {
                                    }
                                });

                                request.startUpload();
                            } catch (Exception e) {
                                System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                                progressDialog.dismiss();
                            }
                        } else {
                            // No new image: SendCategoria sends the existing image name back, so
                            // the stored image is kept.
                            nombreCat = etNombre.getText().toString();
                            descripcionCat = etDescripcion.getText().toString();
                            aclaracionCat = etAclaracion.getText().toString();
                            ordenCat = etOrden.getText().toString();

                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.custom_progress_dialog);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.setCancelable(false);

                            try {
                                new SendCategoria().execute(new URL(DatosAPP.UPLOAD_IMAGEN_CATEGORIAS));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Create with an image sends the same request, without _id and activo.
                        if (mpathFoto1 != null) {
                            Bitmap fotoConvertida = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                            convertBitmapToFile(fotoConvertida, true);

                            try {
                                progressDialog = new ProgressDialog(getContext());
                                progressDialog.setContentView(R.layout.custom_progress_dialog);
                                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                progressDialog.setCancelable(true);

                                String uploadId = UUID.randomUUID().toString();

                                MultipartUploadRequest request = new MultipartUploadRequest(getContext(), DatosAPP.UPLOAD_IMAGEN_CATEGORIAS)
                                        .addFileToUpload(mpathFoto1, "file") //Adding file
                                        .addParameter("imagen", nombreImagen)
                                        .addParameter("nombre", etNombre.getText().toString())
                                        .addParameter("descripcion", etDescripcion.getText().toString())
                                        .addParameter("aclaracion", etAclaracion.getText().toString())
                                        .addParameter("orden", etOrden.getText().toString())
                                        .addParameter("id_cliente", id_usuario)
                                        .setMaxRetries(2)
                                        .setMethod("POST")
                                        .addHeader("Authorization", DatosAPP.AUTORIZATION);
                                request.subscribe(getContext(), FragmentHome.this, new RequestObserverDelegate() {
                                    @Override
                                    public void onProgress(Context context, UploadInfo uploadInfo) {
                                        progressDialog.show();
                                    }

                                    @Override
                                    public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                        progressDialog.dismiss();
                                        dialog.dismiss();
                                        Toast.makeText(getActivity().getApplicationContext(), "Ha añadido una nueva Categoría a su base de datos", Toast.LENGTH_SHORT).show();
                                        DescargarDatos();
                                    }

                                    @Override
                                    public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                                        progressDialog.dismiss();
                                        Toast.makeText(context, R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCompleted(Context context, UploadInfo uploadInfo) {
                                    }

                                    @Override
                                    public void onCompletedWhileNotObserving() {
                                    }
                                });

                                request.startUpload();
                            } catch (Exception e) {
                                System.out.println(e.getMessage() + " " + e.getLocalizedMessage());
                                progressDialog.dismiss();
                            } // Subir las Fotos
                        } else {
                            // Create without an image: SendCategoria posts the form text and
                            // id_cliente, and because categoriaElegida is null it omits _id,
                            // imagen and activo.
                            nombreCat = etNombre.getText().toString();
                            descripcionCat = etDescripcion.getText().toString();
                            aclaracionCat = etAclaracion.getText().toString();
                            ordenCat = etOrden.getText().toString();

                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.custom_progress_dialog);
                            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.setCancelable(false);

                            try {
                                new SendCategoria().execute(new URL(DatosAPP.UPLOAD_IMAGEN_CATEGORIAS));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Toast.makeText(getContext(), R.string.no_puede_dejar_nombre_vacio, Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView, true, null);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                revealShow(dialogView, true, null);
            }
        });


        // SETEAMOS EL TAMAÑO MAGICO
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int anchoPantalla = metrics.widthPixels;
        int altoPantalla = metrics.heightPixels;
        //Fijamos Fondo transparente
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // le damos una dimensión X=100% de pantalla
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        dialog.show();
    }

    /////////////////////////////////////// ABM PRODUCTOS /////////////////////////////////////////////
    // SendActivoProductos
    public class SendActivoProductos extends AsyncTask<URL, Void, List<RespuestaEstado>> {

        /**
         * Background POST of the product's stored fields with the toggled activo; the image names
         * are not part of this body. Only a 200 response is parsed; any other code or an exception
         * returns null.
         */
        @Override
        protected List<RespuestaEstado> doInBackground(URL... urls) {
            List<RespuestaEstado> lista = null;
            try {
                JSONObject jsonParam;
                jsonParam = new JSONObject();
                // With no selected product the body is empty and the POST carries no fields.
                if (productoElegido != null) {
                    jsonParam.put("_id", productoElegido.get_id());
                    jsonParam.put("activo", activo);
                    jsonParam.put("codigo", productoElegido.getCodigo());
                    jsonParam.put("nombre", productoElegido.getNombre());
                    jsonParam.put("descripcion", productoElegido.getDescripcion());
                    jsonParam.put("id_categoria", productoElegido.getId_categoria());
                    jsonParam.put("orden", productoElegido.getOrden());
                    jsonParam.put("precio", productoElegido.getPrecio());
                    jsonParam.put("stock", productoElegido.getStock());
                }

                Log.e("params", jsonParam.toString());
                con = (HttpURLConnection) urls[0].openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                con.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and receive
                con.setDoInput(true);
                con.setDoOutput(true);

                // Send the post body
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(con.getInputStream());
                    GsonRespuestaEstadoParser parser = new GsonRespuestaEstadoParser();
                    lista = parser.leerFlujoJson(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                con.disconnect();
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<RespuestaEstado> lista) {
            // The first parsed entry decides the outcome. A respuesta of OK reloads the data; any
            // other value shows that entry's dato text. A null list means the request or the parse
            // failed.
            if (lista != null) {
                if (lista.get(0).getRespuesta().equals("OK")) {
                    progressDialog.dismiss();
                    DescargarDatos();
                } else {
                    Toast.makeText(getContext(), lista.get(0).getDato(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            } else {
                progressDialog.dismiss();
                Toast.makeText(getContext(), R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // SendProducto
    public class SendProducto extends AsyncTask<URL, Void, List<RespuestaEstado>> {

        /**
         * Creates or updates a product from the copied form fields. _id and the stored activo are
         * added only when productoElegido is set, so a new product is sent without them.
         */
        @Override
        protected List<RespuestaEstado> doInBackground(URL... urls) {
            List<RespuestaEstado> lista = null;
            try {
                JSONObject jsonParam;
                jsonParam = new JSONObject();
                if (productoElegido != null) {
                    jsonParam.put("_id", productoElegido.get_id());
                    jsonParam.put("activo", productoElegido.getActivo());
                }
                jsonParam.put("id_categoria", idCategoriaProd);
                jsonParam.put("nombre", nombreProd);
                jsonParam.put("descripcion", descripcionProd);
                jsonParam.put("codigo", codigoProd);
                jsonParam.put("orden", ordenProd);
                jsonParam.put("precio", precioProd);
                jsonParam.put("stock", stockProd);

                Log.e("params", jsonParam.toString());
                con = (HttpURLConnection) urls[0].openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                con.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and receive
                con.setDoInput(true);
                con.setDoOutput(true);

                // Send the post body
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(con.getInputStream());
                    GsonRespuestaEstadoParser parser = new GsonRespuestaEstadoParser();
                    lista = parser.leerFlujoJson(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                con.disconnect();
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<RespuestaEstado> lista) {
            // On OK, the form dialog also closes, since this task is started from the product
            // form.
            if (lista != null) {
                if (lista.get(0).getRespuesta().equals("OK")) {
                    progressDialog.dismiss();
                    dialog.dismiss();
                    DescargarDatos();
                } else {
                    Toast.makeText(getContext(), lista.get(0).getDato(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            } else {
                progressDialog.dismiss();
                Toast.makeText(getContext(), R.string.error_de_conexion, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /////////////////////////////////////// CATEGORÍAS /////////////////////////////////////////////
    // SendCategoria
    public class SendCategoria extends AsyncTask<URL, Void, List<RespuestaEstado>> {

        /**
         * When editing, _id, imagen and activo come from the selected category. The form text
         * comes from the Cat fields and id_cliente from the user id, all posted as a url-encoded
         * body.
         */
        @Override
        protected List<RespuestaEstado> doInBackground(URL... urls) {
            List<RespuestaEstado> lista = null;
            try {
                JSONObject jsonParam;
                jsonParam = new JSONObject();
                if (categoriaElegida != null) {
                    jsonParam.put("_id", categoriaElegida.get_id());
                    jsonParam.put("imagen", categoriaElegida.getImagen());
                    jsonParam.put("activo", categoriaElegida.getActivo());
                }
                jsonParam.put("nombre", nombreCat);
                jsonParam.put("descripcion", descripcionCat);
                jsonParam.put("aclaracion", aclaracionCat);
                jsonParam.put("orden", ordenCat);
                jsonParam.put("id_cliente", id_usuario);

                Log.e("params", jsonParam.toString());
                con = (HttpURLConnection) urls[0].openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                con.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and receive
                con.setDoInput(true);
                con.setDoOutput(true);

                // Send the post body
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(con.getInputStream());
                    GsonRespuestaEstadoParser parser = new GsonRespuestaEstadoParser();
                    lista = parser.leerFlujoJson(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                con.disconnect();
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<RespuestaEstado> lista) {
            if (lista != null) {
                if (lista.get(0).getRespuesta().equals("OK")) {
                    progressDialog.dismiss();
                    dialog.dismiss();
                    DescargarDatos();
                } else {
                    Toast.makeText(getContext(), lista.get(0).getDato(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            } else {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Ha ocurrido un error de conexión", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // SendActivoCategoria
    public class SendActivoCategoria extends AsyncTask<URL, Void, List<RespuestaEstado>> {

        /**
         * Posts every stored field of the selected category along with the toggled activo. Here
         * id_cliente is taken from the category itself, not from id_usuario.
         */
        @Override
        protected List<RespuestaEstado> doInBackground(URL... urls) {
            List<RespuestaEstado> lista = null;
            try {
                JSONObject jsonParam;
                jsonParam = new JSONObject();
                if (categoriaElegida != null) {
                    jsonParam.put("_id", categoriaElegida.get_id());
                    jsonParam.put("imagen", categoriaElegida.getImagen());
                    jsonParam.put("activo", activo);
                    jsonParam.put("nombre", categoriaElegida.getNombre());
                    jsonParam.put("descripcion", categoriaElegida.getDescripcion());
                    jsonParam.put("aclaracion", categoriaElegida.getAclaracion());
                    jsonParam.put("orden", categoriaElegida.getOrden());
                    jsonParam.put("id_cliente", categoriaElegida.getId_cliente());

                }

                Log.e("params", jsonParam.toString());
                con = (HttpURLConnection) urls[0].openConnection();
                con.setConnectTimeout(15000);
                con.setReadTimeout(10000);
                con.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                con.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and receive
                con.setDoInput(true);
                con.setDoOutput(true);

                // Send the post body
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int statusCode = con.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = new BufferedInputStream(con.getInputStream());
                    GsonRespuestaEstadoParser parser = new GsonRespuestaEstadoParser();
                    lista = parser.leerFlujoJson(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                con.disconnect();
            }
            return lista;
        }

        @Override
        protected void onPostExecute(List<RespuestaEstado> lista) {
            if (lista != null) {
                if (lista.get(0).getRespuesta().equals("OK")) {
                    progressDialog.dismiss();
                    DescargarDatos();
                } else {
                    Toast.makeText(getContext(), lista.get(0).getDato(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            } else {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "Ha ocurrido un error de conexión", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // SendDeleteCategoriaRequest
    public class SendDeleteCategoriaRequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Sends a DELETE to DELETE_CATEGORIAS followed by the category id, writing an empty body.
         * The result is text: the first line of a 200 body, or "false : " plus the code otherwise
         * (for example "false : 404"), or "Exception: " plus the message.
         */
        @Override
        protected String doInBackground(String... arg0) {

            try {
                URL url = new URL(DatosAPP.DELETE_CATEGORIAS + categoriaElegida.get_id());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("DELETE");
                conn.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send the post body
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write("");
                writer.flush();
                writer.close();
                os.close();

                int statusCode = conn.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer response = new StringBuffer("");
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        response.append(line);
                    }
                    bufferedReader.close();
                    return response.toString();
                } else {
                    return "false : " + statusCode;
                }
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * Reloads the data and shows the result text as a long toast, whatever it says.
         */
        @Override
        protected void onPostExecute(String result) {
            DescargarDatos();
            Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
        }
    }


    // SendDeleteProductoRequest
    public class SendDeleteProductoRequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // Same steps as the category delete, with DELETE_PRODUCTOS and productoElegido's
                // id.
                URL url = new URL(DatosAPP.DELETE_PRODUCTOS + productoElegido.get_id());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("DELETE");
                conn.setRequestProperty("Authorization", DatosAPP.AUTORIZATION);
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Send the post body
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write("");
                writer.flush();
                writer.close();
                os.close();

                int statusCode = conn.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer response = new StringBuffer("");
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        response.append(line);
                    }
                    bufferedReader.close();
                    return response.toString();
                } else {
                    return "false : " + statusCode;
                }
            } catch (Exception e) {
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Reload and toast as in the category delete.
            DescargarDatos();
            Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
        }
    }

    ////////////////////////////////////// (END) ABM PRODUCTOS //////////////////////////////

    // Animación circular al mostrar el diálogo
    private void revealShow(View dialogView, boolean b, final Dialog dialog) {
        // Circular reveal on R.id.reveal_view, centred on the view. endRadius is half the
        // diagonal, with integer division before the square root: w 1080 and h 800 give
        // sqrt(291600 + 160000) ≈ 672. With b true, the view becomes visible and expands over 700
        // ms. With b false, it shrinks to 0, then dismisses the given dialog and hides the view.
        // Every call in this class passes true.
        final View view = dialogView.findViewById(R.id.reveal_view);

        int w = view.getWidth();
        int h = view.getHeight();

        float endRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (b) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, endRadius);

            revealAnimator.setDuration(700);

            view.setVisibility(View.VISIBLE);

            revealAnimator.start();
        } else {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, endRadius, 0);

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


    // CAMARA

    private void openCamera() {
        // Makes sure the image folder exists. If it cannot be created, a toast is shown and the
        // camera is not opened.
        File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), MEDIA_DIRECTORY);
        boolean isDirectoryCreated = file.exists();
        if (!isDirectoryCreated) {
            isDirectoryCreated = file.mkdirs();
        }
        if (isDirectoryCreated) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // The camera writes the full-size photo to the slot's reserved file, and mPathGen
            // keeps that path for the result callback.
            if (pickFoto2) {
                mPathGen = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen2;
            } else {
                mPathGen = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
            }
            File imageFile = new File(mPathGen);
            Log.d("CAMERA_SHOW", "PICK - " + mPathGen);
            codigoElegido = PHOTO_CODE;

            // With EXTRA_OUTPUT set, the camera saves straight to that file and the result carries
            // no image data, so the callback decodes the file.
            Intent camaraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            camaraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            camaraOpen.launch(camaraIntent);
        } else {
            Toast.makeText(getContext(), R.string.fragmentnotificacion_no_podemos, Toast.LENGTH_SHORT).show();
        }
    }

    private void showOptions() {
        // Up to API 29, the menu offers camera, gallery and cancel; newer versions offer only
        // gallery and cancel. Gallery picks go through startActivityForResult with SELECT_PICTURE
        // and come back in onActivityResult; the camera goes through the camaraOpen launcher.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            final CharSequence[] option = {getString(R.string.showoption_tomar_foto), getString(R.string.showoption_elegir_de_galeria), getString(R.string.showoption_cancelar)};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.showoption_elije_opcion);
            builder.setItems(option, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                    if (option[i] == getString(R.string.showoption_tomar_foto)) {
                        openCamera();
                    } else {
                        if (option[i] == getString(R.string.showoption_elegir_de_galeria)) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            Intent.createChooser(intent, getString(R.string.showoption_selecciona_aplicacion));
                            codigoElegido = SELECT_PICTURE;
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.showoption_selecciona_aplicacion)), SELECT_PICTURE);

                        } else {
                            dialog.dismiss();
                        }
                    }
                }
            });
            builder.show();
        } else {
            final CharSequence[] option = {getString(R.string.showoption_elegir_de_galeria), getString(R.string.showoption_cancelar)};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.showoption_elije_opcion);
            builder.setItems(option, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                    if (option[i] == getString(R.string.showoption_tomar_foto)) {
                        openCamera();
                    } else {
                        if (option[i] == getString(R.string.showoption_elegir_de_galeria)) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            Intent.createChooser(intent, getString(R.string.showoption_selecciona_aplicacion));
                            codigoElegido = SELECT_PICTURE;
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.showoption_selecciona_aplicacion)), SELECT_PICTURE);

                        } else {
                            dialog.dismiss();
                        }
                    }
                }
            });
            builder.show();
        }
    }

    //ActivityForResult
    ActivityResultLauncher<Intent> camaraOpen = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The launchers are field initializers because registerForActivityResult must be
            // called before the fragment is created.
            if (result.getResultCode() == Activity.RESULT_OK) {
                // The scan only registers the new file with the media store and logs the outcome.
                // The image handling below does not wait for it.
                MediaScannerConnection.scanFile(getContext(), new String[]{mPathGen}, null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned" + path + ":");
                        Log.i("ExternalStorage", "-> = " + uri);
                        Log.i("ViendoQueOnda", "Uri Dentro -> = " + uri);
                        Log.d("CAMERA_SHOW", "PATH - " + path);
                    }
                });

                Log.d("CAMERA_SHOW", "PATH2 - " + mPathGen);
                // No sabemos el tamaño dela foto tomada, lo mejor sería achicar la imagen y guardarla con el mismo nombre.
                Bitmap bitmap = BitmapFactory.decodeFile(mPathGen);
                // The photo is scaled so its longer side is at most about 600 px, keeping the
                // aspect ratio. The coefficient is a whole percentage, truncated: height 4000 and
                // width 3000 give 15, so 600×450; height 700 and width 500 give 85, so 595×425.
                // Images already within 600 keep their size, and a square image takes the width
                // branch.
                int width, height;
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                if (height > width) {
                    if (height > 600) {
                        Float coeficienteEscalado = (float) (600 * 100 / height);
                        Float nuevaAltura = (coeficienteEscalado * height) / 100;
                        Float nuevoAncho = (coeficienteEscalado * width) / 100;
                        height = (int) Math.ceil(nuevaAltura);
                        width = (int) Math.ceil(nuevoAncho);
                    }
                } else {
                    if (width > 600) {
                        Float coeficienteEscalado = (float) (600 * 100 / width);
                        Float nuevaAltura = (coeficienteEscalado * height) / 100;
                        Float nuevoAncho = (coeficienteEscalado * width) / 100;
                        height = (int) Math.ceil(nuevaAltura);
                        width = (int) Math.ceil(nuevoAncho);
                    }

                }
                // The smaller bitmap is written back over the same file through the current slot's
                // path, so the upload later reads the reduced image.
                Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, false);
                convertBitmapToFile(bitmap2, true);
                File imageFile = new File(mPathGen);

                // Glide sin caché
                RequestOptions requestOptions = new RequestOptions();
                // Caching is turned off because the file name stays the same while its content
                // changes; a cached copy would show the old picture.
                requestOptions.dontTransform();
                // Remover capa de disco
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                // remover capa de memoria
                requestOptions.skipMemoryCache(true);

                if (pickFoto2) {
                    Glide.with(FragmentHome.this).load(Uri.fromFile(imageFile)).apply(requestOptions).into(foto2);
                } else {
                    Glide.with(FragmentHome.this).load(Uri.fromFile(imageFile)).apply(requestOptions).into(foto1);
                }
            } else {
                Log.d("Error", "" + result.getResultCode());
            }
        }
    });

    //ActivityForResult
    ActivityResultLauncher<Intent> selectPhoto = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A gallery result shows the URI in the current slot, then convertphoto rescales it
            // and writes it to the slot's file.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Uri path = result.getData().getData();
                Log.d("URI", path.toString());
                if (pickFoto2) {
                    foto2.setImageURI(path);
                } else {
                    foto1.setImageURI(path);
                }
                convertphoto(path);
            }
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri path;
        // Handles results started with request codes. SELECT_PICTURE processes gallery picks the
        // same way as selectPhoto, and the PHOTO_CODE branch repeats the camera handling of
        // camaraOpen. Non-OK results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE:
                    path = data.getData();
                    Log.d("URI", path.toString());
                    if (pickFoto2) {
                        foto2.setImageURI(path);
                    } else {
                        foto1.setImageURI(path);
                    }
                    convertphoto(path);
                    break;
                case PHOTO_CODE:
                    MediaScannerConnection.scanFile(getContext(), new String[]{mPathGen}, null, new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned" + path + ":");
                            Log.i("ExternalStorage", "-> = " + uri);
                            Log.i("ViendoQueOnda", "Uri Dentro -> = " + uri);
                            Log.d("CAMERA_SHOW", "PATH - " + path);
                        }
                    });
                    Log.d("CAMERA_SHOW", "PATH2 - " + mPathGen);
                    // No sabemos el tamaño dela foto tomada, lo mejor sería achicar la imagen y guardarla con el mismo nombre.
                    Bitmap bitmap = BitmapFactory.decodeFile(mPathGen);
                    int width, height;
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();

                    if (height > width) {
                        if (height > 600) {
                            Float coeficienteEscalado = (float) (600 * 100 / height);
                            Float nuevaAltura = (coeficienteEscalado * height) / 100;
                            Float nuevoAncho = (coeficienteEscalado * width) / 100;
                            height = (int) Math.ceil(nuevaAltura);
                            width = (int) Math.ceil(nuevoAncho);
                        }
                    } else {
                        if (width > 600) {
                            Float coeficienteEscalado = (float) (600 * 100 / width);
                            Float nuevaAltura = (coeficienteEscalado * height) / 100;
                            Float nuevoAncho = (coeficienteEscalado * width) / 100;
                            height = (int) Math.ceil(nuevaAltura);
                            width = (int) Math.ceil(nuevoAncho);
                        }

                    }
                    Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, width, height, false);
                    convertBitmapToFile(bitmap2, true);
                    File imageFile = new File(mPathGen);

                    // Glide sin caché
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.dontTransform();
                    // Remover capa de disco
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                    // remover capa de memoria
                    requestOptions.skipMemoryCache(true);

                    if (pickFoto2) {
                        Glide.with(FragmentHome.this).load(Uri.fromFile(imageFile)).apply(requestOptions).into(foto2);
                    } else {
                        Glide.with(FragmentHome.this).load(Uri.fromFile(imageFile)).apply(requestOptions).into(foto1);
                    }
                    break;
            }
        }
    }

    /**
     * Writes both slot bitmaps as JPEG at quality 100, to mpathFoto1 and mpathFoto2; both paths
     * must be set. A write error is swallowed, and that file keeps whatever it held before.
     */
    private void convertBitmapToFileDoble(Bitmap imageBitmap, Bitmap imageBitmap2, Boolean convertido) {
        // FOTO 1
        File imageFile = new File(mpathFoto1);

        OutputStream fOut;
        try {
            fOut = new FileOutputStream(imageFile);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
        }

        // FOTO 2
        File imageFile2 = new File(mpathFoto2);

        OutputStream fOut2;
        try {
            fOut2 = new FileOutputStream(imageFile2);
            imageBitmap2.compress(Bitmap.CompressFormat.JPEG, 100, fOut2);
            fOut2.flush();
            fOut2.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes one bitmap as JPEG at quality 100. The target is mpathFoto2 when it is set and
     * pickFoto2 is true, otherwise mpathFoto1 when that is set; with neither, nothing is written.
     * For example, pickFoto2 true with mpathFoto2 null falls back to mpathFoto1. Write errors are
     * swallowed.
     */
    private void convertBitmapToFile(Bitmap imageBitmap, Boolean convertido) {
        File imageFile;
        if (mpathFoto2 != null && pickFoto2) {
            imageFile = new File(mpathFoto2);
        } else if (mpathFoto1 != null) {
            imageFile = new File(mpathFoto1);
        } else {
            return;
        }
        OutputStream fOut;
        try {
            fOut = new FileOutputStream(imageFile);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
        }
    }

    /**
     * Turns a gallery URI into the slot's upload file. It decodes the URI through the
     * ContentResolver, shows the result, scales it like camera photos to about 600 px on the
     * longer side, writes it with convertBitmapToFile and reloads it from that file without
     * caching. A decode failure or a null bitmap leaves the slot's file unwritten.
     */
    private void convertphoto(Uri path) {
        // Now that we got an URI for our image
        // We should transform it to a Bitmap
        // We are going to use ContentResolver
        Bitmap bitmap = null;
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream entrada = getContext().getContentResolver().openInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(entrada);
        } catch (IOException e) {
            System.out.println(e.getMessage().toString());
            Log.e("Error", "Tratand de convertir imagen en Bitmap");
        }
        if (bitmap != null) {
            // Now we have a bitmap
            if (pickFoto2) {
                foto2.setImageBitmap(bitmap);
            } else {
                foto1.setImageBitmap(bitmap);
            }
            Log.e("PoniendoLaImagen", "PongoLaImagen");
            Log.w("Image Setted in", "Done Loading Image");

            try {
                Bitmap bitmap2;
                if (pickFoto2) {
                    // The bitmap is read back from the view just set, so scaling starts from what
                    // the user sees.
                    bitmap2 = ((BitmapDrawable) foto2.getDrawable()).getBitmap();
                } else {
                    bitmap2 = ((BitmapDrawable) foto1.getDrawable()).getBitmap();
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Now I will create used temporal image to upload it

                int width, height;
                width = bitmap2.getWidth();
                height = bitmap2.getHeight();

                if (height > width) {
                    if (height > 600) {
                        Float coeficienteEscalado = (float) (600 * 100 / height);
                        Float nuevaAltura = (coeficienteEscalado * height) / 100;
                        Float nuevoAncho = (coeficienteEscalado * width) / 100;
                        height = (int) Math.ceil(nuevaAltura);
                        width = (int) Math.ceil(nuevoAncho);
                    }
                } else {
                    if (width > 600) {
                        Float coeficienteEscalado = (float) (600 * 100 / width);
                        Float nuevaAltura = (coeficienteEscalado * height) / 100;
                        Float nuevoAncho = (coeficienteEscalado * width) / 100;
                        height = (int) Math.ceil(nuevaAltura);
                        width = (int) Math.ceil(nuevoAncho);
                    }

                }
                Bitmap bitmap3 = Bitmap.createScaledBitmap(bitmap2, width, height, false);

                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // mPathGen is pointed at the slot's file name, so the reload below reads what
                // convertBitmapToFile just wrote.
                if (pickFoto2) {
                    mPathGen = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen2;
                } else {
                    mPathGen = getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + MEDIA_DIRECTORY + File.separator + nombreImagen;
                }
                convertBitmapToFile(bitmap3, true);
                File imageFile = new File(mPathGen);

                // Glide sin caché
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.dontTransform();
                // remover capa de disco
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                // remover capa de memoria
                requestOptions.skipMemoryCache(true);

                if (pickFoto2) {
                    Glide.with(FragmentHome.this).load(Uri.fromFile(imageFile)).apply(requestOptions).into(foto2);
                } else {
                    Glide.with(FragmentHome.this).load(Uri.fromFile(imageFile)).apply(requestOptions).into(foto1);
                }
            } catch (Exception e) {
                Log.w("OOooooooooo", e.getMessage());
            }

        } else {
            Log.d("NULL", "NULL");
        }
    }

}
