/*
 * Shows a list of banners for editing, one card per banner, built from the caller's list. Each
 * card shows the banner image, loaded with Glide from DatosAPP.IMAGENES_BANNERS plus the banner's
 * file name, and a button whose label and colour follow the banner's active flag. The card also
 * has edit and delete buttons. Each of the three buttons resolves its card's current adapter
 * position and passes it to the one listener given to setOnItemClickListener; while no listener is
 * set, clicks do nothing. Cards slide in the first time a position beyond any already shown is
 * bound.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.dalnodex.j32.mydigitalshop.Clases.Banners;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AdaptadorABMBanner extends RecyclerView.Adapter<AdaptadorABMBanner.BannerViewHolder>
{
    private ArrayList<Banners> mBanners;
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Highest position animated so far. It starts at -1 so that position 0 animates, and it only
     * grows, so cards scrolled back into view do not replay the animation.
     */
    int lastPosition = -1;

    /**
     * Each callback receives the adapter position at click time, which the owner maps back to its
     * own banner list.
     */
    public interface OnItemClickListener
    {
        void OnActivoClick(int position);
        void OnEliminarClick(int position);
        void OnEditClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener _listener)
    {
        mListener = _listener;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView ivImagen;
        public ImageButton btnEliminar;
        public ImageButton btnEditar;
        public Button btnActivo;

        public BannerViewHolder(View itemView)
        {
            super(itemView);
            ivImagen = itemView.findViewById(R.id.ivImagen);
            btnEliminar = itemView.findViewById(R.id.btnEliminar);
            btnEditar = itemView.findViewById(R.id.btnEditar);
            btnActivo = itemView.findViewById(R.id.btnActivo);

            btnActivo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        // getAdapterPosition returns NO_POSITION while the item is being removed
                        // or a layout is pending, so the click is dropped rather than sent with an
                        // invalid index.
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            mListener.OnActivoClick(position);
                        }
                    }
                }
            });

            btnEliminar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            mListener.OnEliminarClick(position);
                        }
                    }
                }
            });

            btnEditar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION)
                        {
                            mListener.OnEditClick(position);
                        }
                    }
                }
            });
        }
    }

    public AdaptadorABMBanner(Context _context, ArrayList<Banners> bannersArrayList)
    {
        mContext = _context;
        // The list is kept by reference, not copied, so any change the owner makes to it must be
        // followed by a notify call for the cards to match.
        mBanners = bannersArrayList;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.cardview_banners_edit, parent, false);
        BannerViewHolder evh = new BannerViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position)
    {

        Banners currentItem = mBanners.get(position);
        String imagen = currentItem.getImagen();

        // Only the exact string "1" counts as active; any other value, such as "0", shows
        // INVISIBLE in red.
        if(currentItem.getActivo().equals("1"))
        {
            holder.btnActivo.setText("VISIBLE");
            holder.btnActivo.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.blanco, null));
        }
        else
        {
            holder.btnActivo.setText("INVISIBLE");
            holder.btnActivo.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.rojo, null));
        }

        RequestOptions options = new RequestOptions();
        options.fitCenter();

        Glide.with(mContext)
                .load(DatosAPP.IMAGENES_BANNERS + imagen)
                .apply(options)
                .into(holder.ivImagen);

        // For example, binding positions 0, 1 and 2 animates each one and leaves lastPosition at
        // 2; scrolling back to position 1 then binds without animating, since 1 is not greater
        // than 2.
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.up_from_bottom);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount()
    {
        return mBanners.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returning the position makes every row its own view type, so RecyclerView only reuses a
        // holder for the same position; onCreateViewHolder ignores viewType and always inflates
        // the same layout.
        return position;
    }
}
