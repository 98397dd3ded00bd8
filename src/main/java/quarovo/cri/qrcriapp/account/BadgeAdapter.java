/*
 * Binds a list of BadgeModel entries to RecyclerView rows. onCreateViewHolder inflates the layout
 * resource given to the constructor, BadgeHolder looks up the row's views once, and
 * onBindViewHolder fills them with the entry's name, notes and registration date and loads its
 * icon through Glide. Clicks and long clicks are reported to the BadgeListener as a position, so
 * the listener must index the same list the adapter holds. The adapter keeps the list reference it
 * is given, so changes to that list show after a notify call. lastPosition persists across binds
 * so the entry animation runs once per new position.
 */
package quarovo.cri.qrcriapp.account;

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

public class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.BadgeHolder> {

    /**
     * Replaced by the constructor argument; the adapter reads that list directly and does not copy
     * it.
     */
    List<BadgeModel> list = Collections.emptyList();
    Context context;
    int layout;

    /**
     * Loaded from the app assets once per adapter; font is applied to every text view on each
     * bind.
     */
    public Typeface font;
    public Typeface fonticon;

    /**
     * Highest position animated so far; -1 means none, so row 0 animates on its first bind.
     * Example: after binding rows 0 to 5 it is 5, and scrolling back to row 3 binds without
     * animation.
     */
    private int lastPosition = -1;

    private BadgeListener listener;

    public BadgeAdapter(List<BadgeModel> list, Context context, int layout, BadgeListener listener) {
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.listener = listener;
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        fonticon = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
    }


    public class BadgeHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        public TextView title, description, date;
        public ImageView logo;
        public LinearLayout container;


        /**
         * The child view ids must exist in the inflated layout, or findViewById returns null and
         * the first bind fails on that view.
         */
        public BadgeHolder(View itemView, int type) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            logo = itemView.findViewById(R.id.logo);

            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition reads the row's position at the moment of the press and can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed; returning true
            // consumes the event so no plain click follows.
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public BadgeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both branches inflate the same layout; attachToRoot is false because RecyclerView
        // attaches the row itself.
        if (viewType != 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new BadgeHolder(view, viewType);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new BadgeHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BadgeHolder holder, int position) {
        holder.title.setText(list.get(position).getName());
        holder.title.setTypeface(font);
        holder.description.setText(list.get(position).getNotes());
        holder.description.setTypeface(font);

        holder.date.setText(list.get(position).getRegDate());
        holder.date.setTypeface(font);

        // fitCenter scales the icon to fit inside the logo view while keeping its aspect ratio,
        // and the cross-fade runs when the image arrives.
        RequestOptions options = new RequestOptions()
                .fitCenter();

        Glide.with(context).load(list.get(position).getBadgeIcon())
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.logo);

        // Animate only rows appearing for the first time while scrolling down
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim);
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }

        // Listeners are set again on every bind because they capture position as a constant, so a
        // recycled holder would otherwise report the row it showed before.
        applyClickEvents(holder, position);

    }

    @Override
    public void onViewDetachedFromWindow(BadgeHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any animation set on the row's root view once the row leaves the window.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * These listeners sit on container and use the position captured at bind time, whereas
     * BadgeHolder's own long-click listener sits on itemView and reads getAdapterPosition.
     */
    private void applyClickEvents(BadgeHolder holder, final int position) {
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


    /**
     * Implemented by the hosting screen; both methods receive a position into the adapter's list.
     */
    public interface BadgeListener {
        void onRowClicked(int position);

        void onRowLongClicked(int position);
    }

}
