/*
 * Shows a list of notifications passed in through the fragment arguments; tapping a row opens a
 * translucent dialog with the notification's title, its text or its image, and an optional link
 * button. onCreateView builds the adapter from the argument list and saves the first item's id
 * under "ultimaNotif" in SharedPreferences. Row taps go through OnItemClick to MostrarImagen,
 * which fills a new dialog, loads the image with Glide and starts a circular reveal once the
 * dialog is shown.
 */
package ar.com.dalnodex.j32.mydigitalshop.Fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Adaptadores.AdaptadorNotificaciones;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Notificaciones;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Implements the adapter's listener so that row taps come back here with the row position.
 */
public class FragmentNotificaciones extends Fragment implements AdaptadorNotificaciones.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RecyclerView my_recycler_view;
    /**
     * The same list instance is handed to the adapter, and OnItemClick indexes it by position.
     */
    ArrayList<Notificaciones> mNotificaciones;
    ProgressDialog progressDialog;
    HttpURLConnection con;
    AdaptadorNotificaciones adaptador;
    View view;
    Context context;
    Typeface Oswald;
    Dialog dialog;
    View dialogView;
    private Menu menu;

    public static FragmentNotificaciones newInstance(String param1, String param2) {
        FragmentNotificaciones fragment = new FragmentNotificaciones();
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notificaciones, container, false);
        context = getContext();

        if(view != null){

            // Without a list under the key "Notificaciones" (no arguments, newInstance, or no
            // download yet) an empty list is used.
            mNotificaciones = getArguments() != null && getArguments().getSerializable("Notificaciones") != null ? (ArrayList<Notificaciones>) getArguments().getSerializable("Notificaciones") : new ArrayList<Notificaciones>();

            my_recycler_view = (RecyclerView) view.findViewById(R.id.my_recycler_view);

            Oswald = Typeface.createFromAsset(context.getAssets(), "core_sans_ds55.OTF");
            TextView tvTituloPant = (TextView) view.findViewById(R.id.tvTituloPant);
            tvTituloPant.setTypeface(Oswald);

            adaptador = new AdaptadorNotificaciones(getContext(), mNotificaciones);
            my_recycler_view.setHasFixedSize(true);
            my_recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
            my_recycler_view.setAdapter(adaptador);
            adaptador.setOnItemClickListener(FragmentNotificaciones.this);

            // Guarda la notificacion mas reciente como ultima vista
            if (!mNotificaciones.isEmpty()) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE);
                Notificaciones notificaciones = mNotificaciones.get(0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ultimaNotif", notificaciones.get_id());
                // commit writes the value synchronously, so it is stored before the view is
                // returned.
                editor.commit();
            }
        }

        return view;
    }

    @Override
    public void OnItemClick(int position) {
        // Passes the typeface loaded in onCreateView, so the dialog uses the same font as the
        // screen title.
        MostrarImagen(mNotificaciones.get(position), Oswald);
    }

    /**
     * Builds a new Dialog on each call and replaces the dialog and dialogView fields; the close
     * icon dismisses whichever dialog the field holds.
     */
    private void MostrarImagen(final Notificaciones notificacion, final Typeface Oswald){

        dialogView = View.inflate(getContext(), R.layout.alertdialog_notificacion, null);
        dialog = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // Fits the image to the view, shows the logo while loading and on error, and caches both
        // the original and the transformed image on disk.
        final RequestOptions options = new RequestOptions();
        options.fitCenter();
        options.placeholder(R.drawable.logo);
        options.error(R.drawable.logo);
        options.diskCacheStrategy(DiskCacheStrategy.ALL);

        final PhotoView photoView = (PhotoView) dialog.findViewById(R.id.photoView);
        ImageView ivVolver = (ImageView) dialog.findViewById(R.id.ivVolverDialog);
        Button btnAccion = (Button) dialog.findViewById(R.id.btnAccion);
        final TextView tvTexto = (TextView) dialog.findViewById(R.id.tvTexto);
        TextView tvTitulo = (TextView) dialog.findViewById(R.id.tvTitulo);

        tvTexto.setTypeface(Oswald);
        tvTitulo.setTypeface(Oswald);

        tvTexto.setText(notificacion.getTexto());
        tvTitulo.setText(notificacion.getTitulo());
        // The action button is made visible only for a non-empty link; otherwise it keeps the
        // visibility set in the layout. Its text is set in both cases.
        if(notificacion.getLink().length() != 0) btnAccion.setVisibility(View.VISIBLE);
        btnAccion.setText(notificacion.getButton_text());

        ivVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnAccion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the link as a Uri and opens it with an ACTION_VIEW intent.
                Uri uri = Uri.parse(notificacion.getLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Text and image are shown one at a time: non-empty text hides the PhotoView, and empty
        // text shows the image. Justification is applied only on API 26 and later, where
        // setJustificationMode exists.
        if(notificacion.getTexto().length() != 0) {
            tvTexto.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tvTexto.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        } else {
            tvTexto.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
        }

        // The image is requested even when the PhotoView is hidden; its URL is the image base URL
        // followed by the notification's image name.
        Glide.with(this)
                .load(DatosAPP.IMAGENES_NOTIFICACIONES + notificacion.getImagen())
                .apply(options)
                .into(photoView);

        // The opening reveal starts once the dialog is shown. It passes null for the dialog
        // because the opening branch never dismisses it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                revealShow(dialogView, true, null);
            }
        });

        // Gives the window a transparent background, full width and content height, so that only
        // the layout's own shape is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Metodo para animar el objeto
     * @param b boolean para apertura/cierre
     * @param dialogView Objeto a animar
     */
    private void revealShow(View dialogView, boolean b, final Dialog dialog) {

        final View view = dialogView.findViewById(R.id.reveal_view);
        int w = view.getWidth();
        int h = view.getHeight();

        // Computes the half-diagonal, the radius that covers the whole view from its centre. Each
        // term uses integer division before the sum; for example, w=400 and h=300 give
        // sqrt(40000+22500)=250.
        float maxRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (b) {
            // Grows the reveal from radius 0 at the centre over 700 ms; the view is made visible
            // before the animation starts.
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            revealAnimator.setDuration(700);

            view.setVisibility(View.VISIBLE);
            revealAnimator.start();
        } else {
            // The closing branch shrinks the reveal to 0, then dismisses the given dialog and
            // hides the view. This branch needs a non-null dialog.
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);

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
}
