/*
 * Shows a customer's orders as RecyclerView cards, each with its code, date, observation, state
 * label and an itemised list ending in a computed total. The constructor keeps the caller's list
 * as the displayed rows and copies its contents into a second list, and filtrar rebuilds the
 * displayed rows from that copy by order code. Cancel and confirm taps leave through
 * OnItemClickListener as adapter positions, which index the displayed, possibly filtered, list.
 * The expand arrow shows or hides each card's detail section in place.
 */
package ar.com.dalnodex.j32.mydigitalshop.Adaptadores;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Pedidos;
import ar.com.dalnodex.j32.mydigitalshop.Clases.PedidosItems;
import ar.com.dalnodex.j32.mydigitalshop.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AdaptadorMisPedidos extends RecyclerView.Adapter<AdaptadorMisPedidos.PedidoViewHolder> {

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    int lastPosition = -1;
    private OnItemClickListener mListener;
    private Context mContext;
    /**
     * The caller's own list object, not a copy: filtrar clears and refills it, so the caller sees
     * the filtered rows too.
     */
    private ArrayList<Pedidos> mPedidos;
    /**
     * Snapshot of the orders present at construction; filtrar always rebuilds from it, so orders
     * added to the caller's list later are never found by a search.
     */
    private ArrayList<Pedidos> mPedidosCopia = new ArrayList<>();

    public AdaptadorMisPedidos(Context context, ArrayList<Pedidos> pedidosArrayList){
        mContext=context;
        mPedidos=pedidosArrayList;
        mPedidosCopia.addAll(pedidosArrayList);
    }
    /**
     * Receives taps on a card's buttons as positions in the currently displayed list, not in the
     * snapshot.
     */
    public interface OnItemClickListener{
        void OnConfirmarClick(int position);
        void OnCancelarClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener= listener;
    }

    //Filtra elementos por código del pedido
    public void filtrar(String filtro) {
        // Rebuilding from the snapshot rather than narrowing the current rows lets a shorter or
        // different filter bring back orders an earlier one hid. A null filtro throws at length().
        mPedidos.clear();
        if (filtro.length() == 0) {
            mPedidos.addAll(mPedidosCopia);
        } else {
            // Case-insensitive substring test on the order code: filtro "ab1" keeps code "XAB12"
            // but not "AB-1".
            for (Pedidos pedido : mPedidosCopia) {
                //Si coincide agrega pedido
                if (pedido.getCodigo_pedido().toUpperCase().contains(filtro.toUpperCase())) {
                    mPedidos.add(pedido);
                }
            }
        }
        //Notifica cambios
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PedidoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.cardview_pedidos,viewGroup,false);
        return new PedidoViewHolder(v);
    }


    //redondeo de floats
    private static float round(float d, int decimal) {
        // Rounding starts from the digits the float prints as, so 2.345f is read as "2.345" and
        // scale 2 with half-up gives 2.35.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        // The result is a float again, so it holds only the nearest float to the rounded decimal.
        return bd.floatValue();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull final PedidoViewHolder myViewHolder, final int i) {

        // The font is loaded from assets on every bind and applied to four text views further
        // down.
        Typeface LuzAzul = Typeface.createFromAsset(mContext.getAssets(), DatosAPP.FUENTE_MEDIUM);

        final Pedidos currentItem = mPedidos.get(i);
        final String obsPedido=currentItem.getObservacion();
        final String fechaPedido =currentItem.getFecha();
        final String estadoPedido =currentItem.getEstado();
        // The item list is iterated without a null check, so every order must carry a list,
        // possibly empty.
        final ArrayList<PedidosItems> itemsArrayList = currentItem.getPedidosItems();

        String pEstado="";

        // Codes "0", "2" and "3" each set the label text, background drawable and both buttons'
        // visibility: "0" shows the confirm and cancel buttons, "2" and "3" hide them. A null
        // estado throws at equals.
        if(estadoPedido.equals("0")){
            pEstado="PENDIENTE";
            myViewHolder.tvEstado.setText(pEstado);
            myViewHolder.tvEstado.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.background_pedido_pendiente, null));
            myViewHolder.btnCancelar.setVisibility(View.VISIBLE);
            myViewHolder.btnConfirmar.setVisibility(View.VISIBLE);
        }else if(estadoPedido.equals("1")){


        }else if(estadoPedido.equals("2")){
            pEstado="CONFIRMADO";
            myViewHolder.tvEstado.setText(pEstado);
            myViewHolder.tvEstado.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.background_pedido_confirmado, null));
            myViewHolder.btnCancelar.setVisibility(View.GONE);
            myViewHolder.btnConfirmar.setVisibility(View.GONE);
        }else if(estadoPedido.equals("3")){
            pEstado="CANCELADO";
            myViewHolder.tvEstado.setText(pEstado);
            myViewHolder.tvEstado.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.background_pedido_cancelado, null));
            myViewHolder.btnCancelar.setVisibility(View.GONE);
            myViewHolder.btnConfirmar.setVisibility(View.GONE);
        }


        Float precioT =0.0f;
        String pedido="";

        // Each item adds a line "cantidad - nombre - $precio" and cantidad times precio to the
        // total; both strings must parse as floats or Float.valueOf throws. Example: items (2,
        // "1.50") and (1, "3") give 3.0 + 3.0 = 6.0.
        for (PedidosItems p : itemsArrayList){
            pedido+=p.getCantidad()+" - "+p.getNombre()+" - $"+p.getPrecio()+"\n";
            precioT += (Float.valueOf(p.getCantidad())*Float.valueOf(p.getPrecio()));
        }

        // The total is rounded to two places but concatenated as a Float, so 6.0 shows as "6.0"
        // and 12.5 as "12.5", not with two fixed decimals.
        Float precioTotal = round(precioT,2);
        pedido+= "\n"+ mContext.getString(R.string.pedidos_precio)+precioTotal;

        myViewHolder.tvCodigo.setText(mContext.getString(R.string.pedido_codigo)+currentItem.getCodigo_pedido());
        myViewHolder.tvPedido.setText(pedido);
        myViewHolder.tvSucursal.setText(obsPedido);
        myViewHolder.tvFecha.setText(fechaPedido);

        myViewHolder.tvSucursal.setTypeface(LuzAzul);
        myViewHolder.tvFecha.setTypeface(LuzAzul);
        myViewHolder.tvPedido.setTypeface(LuzAzul);
        myViewHolder.tvCodigo.setTypeface(LuzAzul);

        //animacion
        if(i>lastPosition){
            // Only positions beyond lastPosition animate, so rows slide in as the list first
            // scrolls down and not when scrolling back up; filtrar does not reset lastPosition.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            myViewHolder.itemView.startAnimation(animation);
            lastPosition=i;
        }

    }
    @Override
    public int getItemCount() {
        return mPedidos.size();
        // Conteo de elementos
    }
    /**
     * The argument is the adapter position, so each row gets its own view type. RecyclerView then
     * reuses a holder only for the same position; a search can put another order there, so the
     * pending branch above shows the buttons again.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the card's views once per holder and wires the three buttons; the click handlers
     * read the holder's position at tap time.
     */
    public class PedidoViewHolder extends RecyclerView.ViewHolder{
        public TextView tvSucursal,tvFecha, tvPedido,tvCodigo,tvEstado;
        public Button btnCancelar,btnConfirmar;
        /**
         * Detail section toggled by btnExpandir; whether it is open lives only in the view, so a
         * reused holder keeps the state it was left in.
         */
        LinearLayout LinearDatos;
        ImageView btnExpandir;


        public PedidoViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSucursal=itemView.findViewById(R.id.tvSucursal);
            tvFecha=itemView.findViewById(R.id.tvFecha);
            tvPedido=itemView.findViewById(R.id.tvPedido);
            tvCodigo=itemView.findViewById(R.id.tvCodigo);
            btnCancelar=itemView.findViewById(R.id.btnCancelar);
            btnConfirmar=itemView.findViewById(R.id.btnConfirmar);
            LinearDatos=itemView.findViewById(R.id.LinearDatos);
            btnExpandir=itemView.findViewById(R.id.btnExpandir);
            tvEstado=itemView.findViewById(R.id.tvEstado);


            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or
                    // right after a data reset, so taps in that window are dropped.
                    if(mListener!= null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            mListener.OnCancelarClick(position);
                        }
                    }
                }
            });
            btnConfirmar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!= null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            mListener.OnConfirmarClick(position);
                        }
                    }
                }
            });
            btnExpandir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle sits inside the listener check, so expanding works only after
                    // setOnItemClickListener has been called.
                    if(mListener!= null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            if (LinearDatos.getVisibility() == View.GONE){
                                // beginDelayedTransition has to come before the visibility change
                                // so AutoTransition animates the resize; the icon is then swapped
                                // to match the new state.
                                TransitionManager.beginDelayedTransition(LinearDatos, new AutoTransition());
                                LinearDatos.setVisibility(View.VISIBLE);
                                btnExpandir.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.contraer, null));
                            }else{
                                TransitionManager.beginDelayedTransition(LinearDatos, new AutoTransition());
                                LinearDatos.setVisibility(View.GONE);
                                btnExpandir.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.expandir, null));
                            }
                        }
                    }
                }
            });


        }
    }
}
