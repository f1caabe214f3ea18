/*
 * Lists a user's payments as RecyclerView cards, one label per field, each built from a localized
 * prefix string, a space and the value. The payment type code is turned into a localized name
 * before display; the other fields are shown as received. No click handling is wired: the listener
 * interface declares no methods and the holder attaches no listeners.
 */
package ar.com.dalnodex.j32.mydigitalshop.Adaptadores;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Clases.Pagos;
import ar.com.dalnodex.j32.mydigitalshop.R;

import java.util.ArrayList;

public class AdaptadorPagos extends RecyclerView.Adapter<AdaptadorPagos.PagosViewHolder> {

    /**
     * Highest position animated so far; -1 lets position 0 animate.
     */
    int lastPosition = -1;
    private AdaptadorPagos.OnItemClickListener mListener;
    private Context mContext;
    private ArrayList<Pagos> mPagos;

    public AdaptadorPagos(Context context,ArrayList<Pagos> pagosArrayList){
        mContext=context;
        mPagos=pagosArrayList;
    }
    public interface OnItemClickListener{

    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener= listener;
    }

    @NonNull
    @Override
    public PagosViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.cardview_pagos,viewGroup,false);
        return new PagosViewHolder(v);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull final PagosViewHolder myViewHolder, final int i) {

        final Pagos currentItem = mPagos.get(i);
        final String fecha_pago=currentItem.getFecha_pago();
        final String tipo=currentItem.getTipo();
        final String precio =currentItem.getPrecio();
        final String dias =currentItem.getDias();
        final String metodo_pago =currentItem.getMetodo_pago();
        final String codigo_pago=currentItem.getCodigo_pago();

        // Values are concatenated as received, so a null field shows as the text "null".
        myViewHolder.tvFechaPago.setText(mContext.getString(R.string.fecha_pago)+" "+fecha_pago);
        String tipo_t="";
        // Type "1" maps to pago_mensual, "2" to pago_anual, "3" to pago_bonificado, "4" to
        // pago_promo; any other code falls back to pago_prueba. tipo_t starts empty and gets
        // exactly one string appended. A null tipo throws at equals.
        if(tipo.equals("1")){
            tipo_t+=mContext.getString(R.string.pago_mensual);
        }else if(tipo.equals("2")){
            tipo_t+=mContext.getString(R.string.pago_anual);
        }else if(tipo.equals("3")){
            tipo_t+=mContext.getString(R.string.pago_bonificado);
        }else if(tipo.equals("4")){
            tipo_t+=mContext.getString(R.string.pago_promo);
        }else{
            tipo_t+=mContext.getString(R.string.pago_prueba);
        }
        myViewHolder.tvTipo.setText(mContext.getString(R.string.tipo_pago)+" "+tipo_t);
        myViewHolder.tvPrecio.setText(mContext.getString(R.string.pago_precio)+" "+precio);
        myViewHolder.tvDias.setText(mContext.getString(R.string.días_pago)+" "+dias);
        myViewHolder.tvMetodoPago.setText(mContext.getString(R.string.metodo_pago)+" "+metodo_pago);
        myViewHolder.tvCodigoPago.setText(mContext.getString(R.string.codigo_pago)+" "+codigo_pago);

        //animacion
        if(i>lastPosition){
            // Only positions beyond every earlier bound one animate, so scrolling back up shows no
            // animation.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            myViewHolder.itemView.startAnimation(animation);
            lastPosition=i;
        }




    }
    @Override
    public int getItemCount() {
        return mPagos.size();
    }
    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps each recycled holder tied to a single row.
        return position;
    }

    /**
     * Holds the six labels that onBindViewHolder fills in full on each bind.
     */
    public class PagosViewHolder extends RecyclerView.ViewHolder{
        public TextView tvFechaPago,tvTipo,tvPrecio,tvDias,tvMetodoPago,tvCodigoPago;


        public PagosViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFechaPago=itemView.findViewById(R.id.tvFechaPago);
            tvTipo=itemView.findViewById(R.id.tvTipo);
            tvPrecio=itemView.findViewById(R.id.tvPrecio);
            tvDias=itemView.findViewById(R.id.tvDias);
            tvMetodoPago=itemView.findViewById(R.id.tvMetodoPago);
            tvCodigoPago=itemView.findViewById(R.id.tvCodigoPago);
        }
    }
}
