/*
 * Shows a shop's products as RecyclerView cards with image, code, name, stock, price and
 * description, plus buttons to edit, delete and toggle visibility. Each tap resolves the card's
 * current adapter position to the Productos object in the backing list at click time and hands
 * that object, not the position, to OnItemClickListener. Images load through Glide from a fixed
 * base path plus the product's image name, with disk caching.
 */
package ar.com.dalnodex.j32.mydigitalshop.Adaptadores;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Productos;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AdaptadorProductos extends RecyclerView.Adapter<AdaptadorProductos.ProductosViewHolder> {

    /**
     * Reassigned from assets on each bind and then applied to the five text views.
     */
    Typeface LuzAzul;
    ProgressDialog progressDialog;
    HttpURLConnection con;
    /**
     * Base path for product images; each product's imagen value is appended to it.
     */
    private static final String RUTA = DatosAPP.IMAGENES_PRODUCTOS;
    /**
     * Highest position animated so far; -1 lets position 0 animate.
     */
    int lastPosition = -1;
    String idUsuario;
    private OnItemClickListener mListener;
    private Context mContext;
    /**
     * Same list object the caller passed; rows and click lookups both index into it, so changes to
     * it need a notify call to keep positions in step.
     */
    private ArrayList<Productos> mProductoList;


    /**
     * Each callback receives the product itself, read from the list when the tap happens.
     */
    public interface OnItemClickListener {
        void OnItemClick(Productos producto);
        void OnProductoVisibleClick(Productos producto);
        void OnproductoEditClick(Productos producto);
        void OnProductoEliminarClick(Productos producto);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    //constructor
    public AdaptadorProductos(Context context, ArrayList<Productos> productosArrayList,String idUsuario) {
        mContext = context;
        mProductoList = productosArrayList;
        this.idUsuario=idUsuario;
    }

    @NonNull
    @Override
    public ProductosViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.cardview_producto_lista, viewGroup, false);
        return new ProductosViewHolder(v);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull final ProductosViewHolder myViewHolder, final int i) {


        LuzAzul = Typeface.createFromAsset(mContext.getAssets(), DatosAPP.FUENTE_MEDIUM);
        final Productos currentProducto = mProductoList.get(i);

        final String nombre = currentProducto.getNombre();
        // Descriptions use "<br>" for line breaks, turned into newlines before display; a null
        // description throws here.
        final String descripcion = currentProducto.getDescripcion().replaceAll("<br>", "\n");
        final String codigo = currentProducto.getCodigo();
        final String precio = currentProducto.getPrecio();
        final String imagen = currentProducto.getImagen();
        final String stock = currentProducto.getStock();
        final String activo = currentProducto.getActivo();

        // The code, stock and price prefixes are fixed literals, not string resources.
        myViewHolder.tvCodigo.setText("Codigo: "+codigo);
        myViewHolder.tvDescripcion.setText(descripcion);
        myViewHolder.tvPreci.setText("$ "+precio);
        myViewHolder.tvStock.setText("Stock: "+stock);
        myViewHolder.tvNombre.setText(nombre);

        myViewHolder.tvNombre.setTypeface(LuzAzul);
        myViewHolder.tvStock.setTypeface(LuzAzul);
        myViewHolder.tvCodigo.setTypeface(LuzAzul);
        myViewHolder.tvDescripcion.setTypeface(LuzAzul);
        myViewHolder.tvPreci.setTypeface(LuzAzul);

        // activo "1" means shown: the button offers cat_ocultar in blanco; any other value offers
        // cat_mostar in rojo. Both branches set text and colour, since holders are reused across
        // rows.
        if(activo.equals("1")){
            myViewHolder.btnVisible.setText(R.string.cat_ocultar);
            myViewHolder.btnVisible.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.blanco, null));
        }else{
            myViewHolder.btnVisible.setText(R.string.cat_mostar);
            myViewHolder.btnVisible.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.rojo, null));
        }

        //Mostrar imagen del producto
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter();
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so
        // revisiting the list avoids fetching again.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

        // Glide's into on a reused ImageView replaces any pending load for the previous row, so an
        // image does not land on the wrong card.
        Glide.with(mContext).load(RUTA + imagen).apply(requestOptions).into(myViewHolder.imagen);


        //animacion
        if (i > lastPosition) {
            // Rows animate only when their position exceeds every earlier bound one, so scrolling
            // back up shows no animation.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            myViewHolder.itemView.startAnimation(animation);
            lastPosition = i;
        }
    }

    @Override
    public int getItemCount() {
        return mProductoList.size();
    }


    /**
     * getItemViewType is not overridden here, so a holder is recycled across positions and every
     * view it shows must be set again in onBindViewHolder.
     */
    public class ProductosViewHolder extends RecyclerView.ViewHolder {
        public ImageView imagen;
        public TextView tvCodigo,tvNombre,tvStock, tvDescripcion, tvPreci;
        public Button btnVisible;
        public ImageButton btnProdEdit,btnEliminar;



        public ProductosViewHolder(@NonNull View itemView) {
            super(itemView);
            imagen = itemView.findViewById(R.id.ivProducto);
            tvCodigo = itemView.findViewById(R.id.tvCodigo);
            tvDescripcion = itemView.findViewById(R.id.tvProdDesc);
            tvPreci = itemView.findViewById(R.id.tvProdPrecio);
            btnProdEdit = itemView.findViewById(R.id.btnProdEdit);
            tvNombre = itemView.findViewById(R.id.tvNombre);
            tvStock= itemView.findViewById(R.id.tvStock);
            btnVisible= itemView.findViewById(R.id.btnVisible);
            btnEliminar= itemView.findViewById(R.id.btnEliminar);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // All four handlers share this guard: with no listener, or with NO_POSITION
                    // while a row is removed or data reset, the tap is dropped; otherwise the
                    // product is read from mProductoList at that moment.
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.OnItemClick(mProductoList.get(position));
                        }
                    }
                }
            });
            btnProdEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.OnproductoEditClick(mProductoList.get(position));
                        }
                    }
                }
            });
            btnVisible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.OnProductoVisibleClick(mProductoList.get(position));
                        }
                    }
                }
            });
            btnEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.OnProductoEliminarClick(mProductoList.get(position));
                        }
                    }
                }
            });
        }
    }


}
