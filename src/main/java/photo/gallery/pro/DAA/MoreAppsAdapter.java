/*
 * Binds a list of BeanMoreApp entries into RecyclerView rows that show a marquee-scrolling title
 * and a square, bouncing icon. onCreateViewHolder inflates the row, and the holder sizes the icon
 * and wires up clicks. onBindViewHolder then fills in the title and loads the icon with Glide,
 * preferring the logo URL over the image URL. Clicks on a row, its title or its icon all pass
 * through the holder to the optional listener set with setClickListener, along with the adapter
 * position.
 */
package photo.gallery.pro.DAA;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import photo.gallery.pro.CommonUtils.BeanMoreApp;
import photo.gallery.pro.R;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MyViewHolder> {
    private MoreAppItemClickListener clickListener;
    /**
     * The listener is read only at click time, so it can be set or replaced before or after rows
     * exist; null means clicks do nothing.
     */
    public void setClickListener(MoreAppItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
    private List<BeanMoreApp> moreAppList;
    private Context mContext;
    private int mWidth1;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle, count;
        public ImageView imgMoreapps;
        LinearLayout ll_header;
        private final int mWidth;


        public MyViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvTitle.setSingleLine(true);
            tvTitle.setMarqueeRepeatLimit(1);
            tvTitle.setSelected(true);
            imgMoreapps = (ImageView) view.findViewById(R.id.imgMoreapps);
            ll_header = (LinearLayout) view.findViewById(R.id.ll_header);

            // Square icon sized to a quarter of the screen width minus padding
            mWidth = (itemView.getResources().getDisplayMetrics().widthPixels - (itemView.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4)) / 4;

            // For example, a 1080 px wide screen with 12 px padding gives (1080 - 48) / 4 = 258 px
            // for both width and height.
            ViewGroup.LayoutParams layoutParams = imgMoreapps.getLayoutParams();
            layoutParams.height = mWidth;
            layoutParams.width = mWidth;
            imgMoreapps.setLayoutParams(layoutParams);

            // This uses the enclosing adapter's context, which the constructor has already set
            // before any holder is created.
            Animation startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
            imgMoreapps.setAnimation(startAnimation);

            view.setTag(view);
            // The row, the title and the icon all share one handler, so the listener's view
            // argument tells which of the three was tapped.
            view.setOnClickListener(this);
            tvTitle.setOnClickListener(this);
            imgMoreapps.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position comes from getAdapterPosition, which can be RecyclerView.NO_POSITION
            // (-1) if the item was removed before layout caught up.
            if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
        }

    }




    public MoreAppsAdapter(Context mContext, List<BeanMoreApp> moreAppList) {
        this.mContext = mContext;
        this.moreAppList = moreAppList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.imm, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The adapter reads the caller's list directly on each bind, so the list must not be null
        // and must hold at least position + 1 items.
        BeanMoreApp moreApp = moreAppList.get(position);
        holder.tvTitle.setText(moreApp.getName());
        holder.tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.tvTitle.setSingleLine(true);
        holder.tvTitle.setMarqueeRepeatLimit(1);
        // Selection is what makes a marquee actually scroll, so it is reapplied on every bind
        // along with the other marquee settings.
        holder.tvTitle.setSelected(true);

        String logoUrl = moreApp.getLogoUrl();

        try {
            // An empty logo URL falls back to the image URL; a null one throws here and the catch
            // below falls back the same way.
            if (logoUrl.equals("")) {
                Glide.with(mContext).

                        load(moreApp.getIMG_URL()).
                        into(holder.imgMoreapps);
            } else {

                Glide.with(mContext)
                        .load(moreApp.getLogoUrl())

                        .into(holder.imgMoreapps);


            }
        } catch (Exception e) {
            // A failure is only printed; the icon then falls back to the image URL.
            System.out.println("" + e.toString());
            Glide.with(mContext)
                    .load(moreApp.getIMG_URL())
                    .into(holder.imgMoreapps);
        }

        // The bounce is reattached on each bind, so a recycled icon animates again when it shows
        // new data.
        Animation startAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        holder.imgMoreapps.setAnimation(startAnimation);



    }

    @Override
    public int getItemCount() {
        return moreAppList.size();
    }

    public interface MoreAppItemClickListener {
        void onItemClick(View view, int position);
    }
}
