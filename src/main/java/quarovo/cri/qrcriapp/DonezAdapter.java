/*
 * Shows a list of DonezPayModel rows in one row layout, each with its name in a font loaded from
 * assets and its logo loaded by Glide. A row slides in with R.anim.anim the first time a position
 * further down than any before is bound. Taps and long presses on a row are forwarded to the
 * DonezListener with the row's index.
 */
package quarovo.cri.qrcriapp;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

public class DonezAdapter extends RecyclerView.Adapter<DonezAdapter.DonezHolder> {
    /**
     * Empty placeholder until the constructor assigns the caller's list; the adapter reads that
     * list directly, so changes to it show after a notify call.
     */
    List<DonezPayModel> list = Collections.emptyList();
    Context context;
    int layout;
    private DonezListener listener;
    public Typeface font,fonticon;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;

    public DonezAdapter(List<DonezPayModel> list, Context context, int layout, DonezListener listener)
    {
        this.list = list;
        this.context=context;
        this.layout=layout;
        this.listener=listener;
        // Both typefaces are loaded from assets once per adapter rather than once per row, and
        // every row's name uses font.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        fonticon=Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
    }

    /**
     * Every view type inflates the same layout passed to the constructor.
     */
    @Override
    public DonezHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        switch(viewType)
        {
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
                return new DonezHolder(v,viewType);
        }
    }

    @Override
    public void onBindViewHolder(DonezHolder holder, int i) {
        switch (holder.getItemViewType()) {
            default:
                holder.name.setText(list.get(i).name);
                holder.name.setTypeface(font);

                // fitCenter scales the logo to fit inside the ImageView while keeping its aspect
                // ratio, and the cross-fade blends it in over any previous drawable.
                RequestOptions options = new RequestOptions().fitCenter();
                Glide.with(context)
                        .load(list.get(i).logo)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.logo);

                // Only positions beyond lastPosition animate: binding 0 to 5 animates each,
                // scrolling back to 3 does not, and 6 animates next.
                Animation animations = AnimationUtils.loadAnimation(context, R.anim.anim);
                if(i > lastPosition) { //Load new item
                    holder.container.startAnimation(animations);
                    lastPosition = i;
                }
                applyClickEvents(holder,i);
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(DonezHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();   //stop animation when view is not visible.
    }

    @Override
    public int getItemCount() { return list.size(); }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) { super.onAttachedToRecyclerView(recyclerView);}

    /**
     * The switch has only a default branch, so every position is type 0.
     */
    @Override
    public int getItemViewType(int position) {

        int itemType;
        switch(position)
        {
            default: itemType=0;
        }
        return itemType;
    }

    public interface DonezListener {
        void onRowClicked(int position);
        void onRowLongClicked(int position);
    }

    /**
     * The listeners capture the position at bind time, so a row reports the index it had when it
     * was last bound. Returning true from the long press stops it from also counting as a click.
     */
    private void applyClickEvents(DonezHolder holder, final int position) {

        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onRowClicked(position);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRowLongClicked(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    public class DonezHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener
    {
        public TextView name;
        public ImageView logo;
        public LinearLayout container;
        public DonezHolder(View v,int viewType) {
            super(v);
            switch(viewType)
            {
                default:
                    container = v.findViewById(R.id.container);
                    name = v.findViewById(R.id.name);
                    logo = v.findViewById(R.id.logo);
                    // The root view also gets a long-click handler, which reports
                    // getAdapterPosition() instead of the bind-time index.
                    v.setOnLongClickListener(this);
                    break;
            }

        }

        /**
         * getAdapterPosition() gives the row's current index in the adapter, or
         * RecyclerView.NO_POSITION (-1) when none is known.
         */
        @Override
        public boolean onLongClick(View view) {
            listener.onRowLongClicked(getAdapterPosition());
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }

}
