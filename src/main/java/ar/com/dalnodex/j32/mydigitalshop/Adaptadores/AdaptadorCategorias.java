/*
 * Shows categories as cards, each with an image, a name, a visibility button, edit, new-product
 * and delete buttons, and a nested list of that category's products. The nested list is rebuilt on
 * every bind with AdaptadorProductos. This adapter listens to each nested adapter and relays
 * product clicks, together with its own category clicks, to the single listener set through
 * setOnItemClickListener. filtrar narrows the category and product lists in place, using the
 * copies taken at construction. A category is kept when its name or any of its products' name,
 * description or code contains the text, ignoring case.
 */
package ar.com.dalnodex.j32.mydigitalshop.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Clases.Categorias;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.Clases.Productos;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AdaptadorCategorias extends RecyclerView.Adapter<AdaptadorCategorias.CategoriaViewHolder> implements AdaptadorProductos.OnItemClickListener
{
    private ArrayList<Categorias> mCategorias;

    /**
     * These copies are taken in the constructor (renewItems replaces the category one), and
     * filtrar rebuilds the displayed lists from them.
     */
    private ArrayList<Categorias> mCategoriasCopia = new ArrayList<Categorias>();

    /**
     * The caller's product list, cleared and refilled in place by filtrar. Every category card
     * draws its products from it.
     */
    ArrayList<Productos> mProductos;

    ArrayList<Productos> mProductosCopia = new ArrayList<Productos>();

    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Passed unchanged to each nested AdaptadorProductos.
     */
    String idUsuario;

    int lastPosition = -1;
    String filtro;

    /**
     * A listener must be set before any product row is clicked, because these four relays call it
     * without a null check.
     */
    @Override
    public void OnItemClick(Productos producto)
    {
        mListener.OnItemProductoClick(producto);
    }

    @Override
    public void OnproductoEditClick(Productos producto)
    {
        mListener.OnItemProductoEditClick(producto);
    }

    @Override
    public void OnProductoEliminarClick(Productos producto)
    {
        mListener.OnItemProductoEliminarClick(producto);
    }

    @Override
    public void OnProductoVisibleClick(Productos producto)
    {
        mListener.OnItemProductoVisibleClick(producto);
    }

    public interface OnItemClickListener
    {
        void OnItemCategoriaClick(int position);
        void OnItemEditCategoriaClick(int position);
        void OnItemNewProduct(int position);
        void OnItemActiveCategoria(int position);
        void OnItemCategoriaEliminarClick(int position);

        void OnItemProductoClick(Productos producto);
        void OnItemProductoEditClick(Productos producto);
        void OnItemProductoEliminarClick(Productos producto);
        void OnItemProductoVisibleClick(Productos producto);
    }

    /**
     * Only categories are replaced here; the product lists and their copy stay as they were.
     */
    public void renewItems(ArrayList<Categorias> categorias)
    {
        // The copy is replaced too, so a later filtrar searches and restores the new set.
        mCategorias = categorias;
        mCategoriasCopia = new ArrayList<Categorias>(categorias);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener _listener)
    {
        mListener = _listener;
    }

    public class CategoriaViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView ivCategoria;
        public RecyclerView my_recycler_view;
        public TextView tvNombreCategoria;
        public ImageButton btnCategoriaEdit;
        public Button btnNuevoProducto;
        public Button btnVisible;
        public ImageButton btnEliminar;

        public CategoriaViewHolder(View itemView) {
            super(itemView);
            ivCategoria = itemView.findViewById(R.id.ivCategoria);
            my_recycler_view = itemView.findViewById(R.id.recycler_view_servicios);
            tvNombreCategoria = itemView.findViewById(R.id.tvNombreCategoria);
            btnCategoriaEdit = itemView.findViewById(R.id.btnCategoriaEdit);
            btnNuevoProducto = itemView.findViewById(R.id.btnNuevoProducto);
            btnVisible = itemView.findViewById(R.id.btnVisible);

            btnEliminar = itemView.findViewById(R.id.btnEliminar);

            ivCategoria.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mListener != null)
                    {
                        // Clicks that arrive while the card has no valid position, as during
                        // removal, are dropped.
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            mListener.OnItemCategoriaClick(position);
                        }
                    }
                }
            });

            btnCategoriaEdit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mListener != null)
                    {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            mListener.OnItemEditCategoriaClick(position);
                        }
                    }
                }
            });

            btnNuevoProducto.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mListener != null)
                    {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            mListener.OnItemNewProduct(position);
                        }
                    }
                }
            });

            btnVisible.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mListener != null)
                    {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            mListener.OnItemActiveCategoria(position);
                        }
                    }
                }
            });

            btnEliminar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mListener != null)
                    {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            mListener.OnItemCategoriaEliminarClick(position);
                        }
                    }
                }
            });
        }
    }
    public AdaptadorCategorias(Context context, ArrayList<Categorias> categorias, ArrayList<Productos> productos, String id_usuario)
    {
        mContext = context;
        mCategorias = categorias;
        // addAll copies the element references into a separate list, so filtrar can clear
        // mCategorias, which is the caller's list, and still rebuild from this copy.
        mCategoriasCopia.addAll(categorias);

        mProductos = productos;
        mProductosCopia.addAll(productos);
        idUsuario = id_usuario;
    }

    @Override
    public CategoriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.cardview_categorias_detalle, parent, false);
        CategoriaViewHolder evh = new CategoriaViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(CategoriaViewHolder holder, int position)
    {
        ArrayList<Productos> productosTemp = new ArrayList<>();

        Categorias currentItem = mCategorias.get(position);

        String imagen = currentItem.getImagen();
        String idcat = currentItem.get_id();
        String nombre = currentItem.getNombre();
        String activo = currentItem.getActivo();

        AdaptadorProductos adapter;

        productosTemp.clear();
        // Each bind scans every product. For example, a category with id "3" receives exactly
        // those products whose id_categoria equals "3".
        for(Productos item : mProductos)
        {
            if(item.getId_categoria().equals(idcat))
            {
                productosTemp.add(item);
            }
        }

        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.placeholder(R.drawable.logo);
        options.error(R.drawable.logo);

        Glide.with(mContext)
                .load(DatosAPP.IMAGENES_CATEGORIAS + imagen)
                .apply(options)
                .error(R.drawable.logo)
                .into(holder.ivCategoria);

        holder.tvNombreCategoria.setText(nombre);

        // A fresh nested adapter is made for each bind, and this adapter registers as its listener
        // so product clicks come back through the relay methods above.
        adapter = new AdaptadorProductos(mContext, productosTemp, idUsuario);

        // An active category ("1") offers the hide label in white; any other value offers the show
        // label in red.
        if(activo.equals("1"))
        {
            holder.btnVisible.setText(R.string.cat_ocultar);
            holder.btnVisible.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.blanco, null));
        }
        else
        {
            holder.btnVisible.setText(R.string.cat_mostar);
            holder.btnVisible.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.rojo, null));
        }

        holder.my_recycler_view.setHasFixedSize(true);
        holder.my_recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
        holder.my_recycler_view.setAdapter( adapter);

        adapter.setOnItemClickListener(this);

        // Same one-time entrance animation as in the banner list: only positions beyond the
        // highest one animated so far play it.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.aparecer);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * The search changes the two shared lists in place. With empty text, both lists are restored
     * in full from the copies.
     */
    public void filtrar(String texto)
    {
        String id_cat;
        mCategorias.clear();
        mProductos.clear();

        if (texto.length() == 0)
        {
            mCategorias.addAll(mCategoriasCopia);
            mProductos.addAll(mProductosCopia);
        }
        else
        {
            //filtro categorias por el texto recibido
            for (Categorias item : mCategoriasCopia)
            {
                // Both sides are upper-cased, so "cam" matches a category named "Cámaras" only if
                // the upper-case forms match, which they do for plain letters.
                if (item.getNombre().toUpperCase().contains(texto.toUpperCase()))
                {
                    mCategorias.add(item);
                }
            }

            //agrego los productos que estan relacionados con la o las categorias encontradas
            for (Categorias itemCat : mCategorias)
            {
                // Every product of a matching category is added, so a match on a category name
                // shows all its products.
                id_cat = itemCat.get_id();
                for(Productos itemProd: mProductosCopia)
                {
                    if(itemProd.getId_categoria().equals(id_cat))
                    {
                        mProductos.add(itemProd);
                    }
                }
            }

            //agrego los productos encontrados por el texto recibido y los agrego a la lista
            for(Productos item : mProductosCopia)
            {
                // Products are also matched directly on name, description or code, so a product
                // can appear even though its category's name does not match.
                if(item.getNombre().toUpperCase().contains(texto.toUpperCase()) ||
                        item.getDescripcion().toUpperCase().contains(texto.toUpperCase()) ||
                        item.getCodigo().toUpperCase().contains(texto.toUpperCase()) )
                    {
                        mProductos.add(item);
                    }
            }

            //borro las posibles repeticiones de la lista prod
            Set<Productos> productos = new HashSet<Productos>(mProductos);
            // Duplicates, such as a product matched both through its category and by its own text,
            // are dropped through a HashSet. This loses the earlier order, and what counts as a
            // duplicate rests on how Productos defines equals and hashCode.
            mProductos.clear();
            mProductos.addAll(productos);

            //rearmo la lista cat con las categorias de los productos encontrados
            mCategorias.clear();
            // Categories are rebuilt only from the products found. A category whose name matched
            // but which has no products therefore does not appear, and a category with no name
            // match appears if one of its products matched.
            for(Productos itemProd : mProductos)
            {
                id_cat = itemProd.getId_categoria();
                for(Categorias itemCat : mCategoriasCopia)
                {
                    if(itemCat.get_id().equals(id_cat)){
                        mCategorias.add(itemCat);
                    }
                }
            }

            //borro las posibles repeticiones de la lista cat
            Set<Categorias> categorias = new HashSet<Categorias>(mCategorias);
            // A category is added once for each of its matching products, so duplicates are
            // removed the same way; the final order follows the HashSet, not the original list.
            mCategorias.clear();
            mCategorias.addAll(categorias);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return mCategorias.size();
    }

    @Override
    public int getItemViewType(int position){

        // As in the banner list, each position is its own view type, so holders are never reused
        // across positions.
        return position;
    }
}
