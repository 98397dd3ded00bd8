/*
 * Binds a list of partner records to RecyclerView rows. Every row is inflated from the single
 * layout passed in. The partner's name, type name and county are shown in a custom font. The logo
 * is loaded through Glide, or an icon-font glyph is shown when the logo string is empty. Clicks
 * and long clicks on a row's container go to a PartnersListener with the row's index. The item
 * view itself also reports long clicks, using the holder's current adapter position. A shared
 * lastPosition counter makes each row's entrance animation play only the first time scrolling
 * reaches it.
 */
package quarovo.cri.qrcriapp.partners;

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

import quarovo.cri.qrcriapp.R;

public class PartnersAdapter extends RecyclerView.Adapter<PartnersAdapter.PartnersHolder>{

    Context context;
    /**
     * The constructor replaces this with the caller's list by assignment, so later changes the
     * caller makes to that list show up here once the adapter is notified.
     */
    List<PartnersModel> list = Collections.emptyList();
    int layout;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    private PartnersListener listener;
    public Typeface font,fontl,fonticon;

    @Override
    public  PartnersAdapter.PartnersHolder onCreateViewHolder( ViewGroup parent, int viewType){
        // Both branches inflate the same layout. Passing false for attachToRoot is required
        // because RecyclerView attaches the returned view itself.
        switch(viewType) {
            case 0:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new PartnersHolder(v1,viewType);
            default:
                View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new PartnersHolder(v,viewType);
        }
    }

    @Override
    public void onBindViewHolder(final PartnersAdapter.PartnersHolder holder, final int position) {
        // fitCenter scales the logo down to fit inside the ImageView while keeping its aspect
        // ratio.
        RequestOptions option = new RequestOptions().fitCenter();

        // Without a logo the icon font glyph is shown instead of the image
        if (list.get(position).logo.equals("") ){
            // The logo must be non-null, because equals is called on it. An empty string is the
            // only value treated as "no logo".
            holder.icon.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
        }
        // Both visibility states are set explicitly because holders are recycled. A row without a
        // logo could otherwise inherit a visible image from the row it last showed.
        if (!list.get(position).logo.equals("") ){
            holder.icon.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);

            // Glide loads asynchronously into the recycled ImageView and fades the new image in
            // over whatever was there before.
            Glide.with(context)
                    .load(list.get(position).logo)
                    .apply(option)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.image);
        }

        holder.icon.setTypeface(fonticon);
        holder.title.setText(list.get(position).name);
        holder.title.setTypeface(font);
        holder.category.setTypeface(font);
        holder.category.setText(list.get(position).typeName);
        holder.subtitle.setText(list.get(position).county);
        holder.subtitle.setTypeface(font);
        // Example: binding positions 0, 1, 2 animates each and leaves lastPosition at 2. Scrolling
        // back and rebinding position 1 does not animate, since 1 is not greater than 2.
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.anim);
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }
        // Listeners are reattached on every bind so that a recycled holder reports the position it
        // now shows, not the one it showed before.
        applyClickEvents(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(PartnersHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an entrance animation still running on a view leaving the screen, so it does not
        // continue when the holder is reused.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type only, so every holder is built from the same layout.
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void applyClickEvents(PartnersHolder holder, final int position) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound, not the holder's live
                // adapter position.
                listener.onRowClicked(position);
            }
        });
        // Returning true consumes the long press, so no ordinary click follows it, and the haptic
        // pulse confirms the press.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRowLongClicked(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    /**
     * Three typefaces are read from the app's assets for each adapter instance. Fonts are created
     * here once rather than on every bind.
     */
    public PartnersAdapter(List<PartnersModel> list, Context context, int layout, PartnersListener listener) {
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.listener = listener;
        font =  Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        fontl =  Typeface.createFromAsset(context.getAssets(), "fonts/manrope-thin.otf");
        fonticon =  Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
    }

    /**
     * Looks up the row views by id, so the inflated layout must contain all six ids. Long clicks
     * on the whole item view are handled here, separately from the container's listeners.
     */
    public class PartnersHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener  {
        public LinearLayout container;
        public TextView subtitle,icon;
        public TextView category;
        public TextView title;
        public ImageView image;
        public PartnersHolder(View itemView,int viewType) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            subtitle = itemView.findViewById(R.id.subtitle);
            icon = itemView.findViewById(R.id.icon);
            category = itemView.findViewById(R.id.category);
            title = itemView.findViewById(R.id.title);
            image  = itemView.findViewById(R.id.image);

            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition gives the current position at press time. It is
            // RecyclerView.NO_POSITION (-1) while the holder has no position, and that value is
            // passed to the listener as is.
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }
    /**
     * Implemented by whoever hosts the list. Both callbacks receive a position in the adapter's
     * list.
     */
    public interface PartnersListener {
        void onRowClicked(int position);
        void onRowLongClicked(int position);
    }
}
