package ar.com.dalnodex.j32.mydigitalshop.Adaptadores;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ar.com.dalnodex.j32.mydigitalshop.Clases.Banners;
import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import ar.com.dalnodex.j32.mydigitalshop.R;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

/**
 * Pages of the home banner slider: one banner image per page, loaded from the banner base path.
 * A tap on a page is reported to the listener by position.
 */
public class AdaptadorSliderImages extends SliderViewAdapter<AdaptadorSliderImages.SliderAdapterVH>
{
    private Context mContext;
    private ArrayList<Banners> mBanners = new ArrayList<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener
    {
        void OnItemBannerClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener _listener)
    {
        mListener = _listener;
    }

    public AdaptadorSliderImages(Context _context)
    {
        mContext = _context;
    }

    /**
     * Replaces the banners shown. The list is copied, so later changes to the caller's list do
     * not show until the next call; null clears the slider.
     */
    public void renewItems(ArrayList<Banners> banners)
    {
        mBanners = banners == null ? new ArrayList<Banners>() : new ArrayList<>(banners);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.image_slider_layout_item, parent, false);
        return new SliderAdapterVH(v);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH holder, final int position)
    {
        Banners currentItem = mBanners.get(position);

        // The URL is the banner base path followed by the stored file name, e.g. base + "b1.jpg".
        Glide.with(mContext)
                .load(DatosAPP.IMAGENES_BANNERS + currentItem.getImagen())
                .into(holder.ivImagen);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                {
                    mListener.OnItemBannerClick(position);
                }
            }
        });
    }

    @Override
    public int getCount()
    {
        return mBanners.size();
    }

    public class SliderAdapterVH extends SliderViewAdapter.ViewHolder
    {
        public ImageView ivImagen;

        public SliderAdapterVH(View itemView)
        {
            super(itemView);
            ivImagen = itemView.findViewById(R.id.iv_auto_image_slider);
        }
    }
}
