/*
 * Shows notifications as RecyclerView cards, each with a title and either its text or, when the
 * text is empty, an image loaded with Glide from a fixed base URL plus the notification's image
 * name. A tap anywhere on a card reports its adapter position through OnItemClickListener.
 */
package ar.com.dalnodex.j32.mydigitalshop.Adaptadores;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Notificaciones;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AdaptadorNotificaciones extends RecyclerView.Adapter<AdaptadorNotificaciones.NotifiacionesViewHolder> {

    private OnItemClickListener mListener;
    private Context mContext;
    private ArrayList<Notificaciones> mNotificaciones;
    /**
     * Highest position animated so far; -1 lets the first row animate.
     */
    int lastPosition = -1;

    public AdaptadorNotificaciones(Context context, ArrayList<Notificaciones> notificacionesArrayList){
        mContext=context;
        mNotificaciones=notificacionesArrayList;
    }

    public interface OnItemClickListener{
        void OnItemClick(int position);
    }

    public void setOnItemClickListener(AdaptadorNotificaciones.OnItemClickListener listener){
        mListener= listener;
    }

    @NonNull
    @Override
    public NotifiacionesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.cardview_notificaciones,viewGroup,false);
        return new AdaptadorNotificaciones.NotifiacionesViewHolder(v);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull AdaptadorNotificaciones.NotifiacionesViewHolder myViewHolder, final int i) {
        // This font comes from a fixed asset name rather than a DatosAPP constant and is reloaded
        // on every bind.
        Typeface LuzAzul = Typeface.createFromAsset(mContext.getAssets(), "core_sans_ds55.OTF");

        final Notificaciones currentItem = mNotificaciones.get(i);
        final String tituloNot =currentItem.getTitulo();
        final String textoNot =currentItem.getTexto();
        final String imagenNot =currentItem.getImagen();

        myViewHolder.tvTitulo.setText(tituloNot);
        myViewHolder.tvTexto.setText(textoNot);

        // Non-empty text shows the text and hides the image, empty text does the reverse; a null
        // texto throws here. Both branches set both views because a holder returns with different
        // data.
        if(textoNot.length()!=0) {
            myViewHolder.tvTexto.setVisibility(View.VISIBLE);
            myViewHolder.ivImagen.setVisibility(View.GONE);
        }else {
            myViewHolder.tvTexto.setVisibility(View.GONE);
            myViewHolder.ivImagen.setVisibility(View.VISIBLE);
        }

        //Mostrar imagen de la notificación
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter();

        // The image is requested on every bind, also when the text branch has hidden the view; the
        // URL is the base constant with imagen appended.
        Glide.with(mContext).load(DatosAPP.IMAGENES_NOTIFICACIONES+imagenNot).apply(requestOptions).into(myViewHolder.ivImagen);

        myViewHolder.tvTitulo.setTypeface(LuzAzul);
        myViewHolder.tvTexto.setTypeface(LuzAzul);

        //animacion
        if(i>lastPosition){
            // Rows animate only when their position exceeds every earlier bound one, that is, on
            // the first downward scroll.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            myViewHolder.itemView.startAnimation(animation);
            lastPosition=i;
        }

    }
    @Override
    public int getItemCount() {
        return mNotificaciones.size();
        // Conteo de elementos
    }
    @Override
    public int getItemViewType(int position) {
        // With the position as view type, every row has its own recycled-view pool, so a holder
        // never moves to another position.
        return position;
    }

    public class NotifiacionesViewHolder extends RecyclerView.ViewHolder{
        public TextView tvTitulo,tvTexto;
        public ImageView ivImagen;


        public NotifiacionesViewHolder(@NonNull final View itemView) {
            super(itemView);
            tvTitulo =itemView.findViewById(R.id.tvTitulo);
            tvTexto =itemView.findViewById(R.id.tvTexto);
            ivImagen=itemView.findViewById(R.id.ivImagen);

            // The whole card is the click target; taps with NO_POSITION, during removal or after a
            // data reset, are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mListener!= null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            mListener.OnItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
