/*
 * Shows a list of SingleActionModel rows in a RecyclerView, in the same way as ActionsAdapter but
 * with a smaller set of bound views and no conditional block. The rows share one caller-supplied
 * layout and three typefaces loaded from assets in the constructor. onCreateViewHolder builds a
 * SingleActionHolder that finds its views once, and onBindViewHolder writes description, date,
 * location, year, partner and project into them. Each bind may also run an entry animation and
 * attaches listeners that report positions to the SingleActionListener.
 */
package quarovo.cri.qrcriapp.actions;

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

import java.util.Collections;
import java.util.List;

import quarovo.cri.qrcriapp.R;

public class SingleActionAdapter extends RecyclerView.Adapter<SingleActionAdapter.SingleActionHolder> {

    Context context;
    /**
     * After construction this is the caller's own list, so getItemCount reflects later edits, and
     * a null list makes it throw.
     */
    List<SingleActionModel> list = Collections.emptyList();
    /**
     * Only ever increases, which limits the entry animation to the first time a position further
     * down is reached.
     */
    private int lastPosition = -1;
    public Typeface font;
    public Typeface fontl;
    public Typeface fonticon;

    private SingleActionListener listener;
    int layout;

    /**
     * The font files are loaded once per adapter rather than once per row, and construction fails
     * if one is missing from assets.
     */
    public SingleActionAdapter(List<SingleActionModel> list, Context context, int layout, SingleActionListener listener) {
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.listener = listener;

        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        this.fontl = Typeface.createFromAsset(context.getAssets(), "fonts/manrope-thin.otf");
        this.fonticon = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
    }

    @Override
    public SingleActionAdapter.SingleActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview;
        SingleActionAdapter.SingleActionHolder holder;
        switch (viewType) {

            default:
                // There is only the default branch because getItemViewType always returns 0, and
                // every row uses the same layout.
                itemview = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                holder = new SingleActionHolder(itemview, viewType);
                return holder;
        }

    }

    @Override
    public void onBindViewHolder(final SingleActionHolder holder, final int position) {
        // Every used field is set on each bind so that a reused holder shows nothing from its
        // previous row.
        holder.description.setText(list.get(position).description);
        holder.description.setTypeface(font);
        holder.date.setText(list.get(position).date);
        holder.date.setTypeface(font);
        // Produces "city (county)", e.g. "Arad" and "AR" give "Arad (AR)". Null parts are printed
        // as "null".
        holder.location.setText(list.get(position).city+" ("+list.get(position).county+")");
        holder.location.setTypeface(font);
        holder.location_icon.setTypeface(fonticon);
        holder.year_date.setText(list.get(position).year);
        holder.year_date.setTypeface(font);
        holder.subtitle.setText(list.get(position).partner);
        holder.subtitle.setTypeface(font);
        holder.category.setText(list.get(position).project);
        holder.category.setTypeface(font);

        // Animate only rows further down than any shown so far
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim);
        // Example: after positions 0 to 4 have been bound, lastPosition is 4, so rebinding
        // position 3 shows it without animation.
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }
        // Called after the texts are set, and replaces the container's listeners left over from
        // the previous binding.
        applyClickEvents(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(final SingleActionHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears the animation on the root view when the row leaves the window.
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

    @Override
    public int getItemViewType(int position) {
        // A single view type means every holder can be reused for any position.
        return 0;
    }

    /**
     * Views are looked up once per inflated row. Any of them not found in the layout stays null,
     * and binding that field then throws.
     */
    public class SingleActionHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public LinearLayout container;
        public ImageView image;
        public ImageView logo;
        public TextView subtitle;
        public TextView title;
        public TextView description;
        public TextView category;
        public TextView date;
        public TextView year_date;
        public TextView location;
        public TextView location_icon;
        public TextView news_date;
        public TextView news_author;
        public TextView icon;
        public TextView news_icon;
        public TextView date_icon;

        public SingleActionHolder(View itemView, int ViewType) {
            super(itemView);

            this.container = itemView.findViewById(R.id.container);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.title = itemView.findViewById(R.id.title);
            this.description = itemView.findViewById(R.id.description);
            this.category = itemView.findViewById(R.id.category);
            this.date = itemView.findViewById(R.id.date);
            this.year_date = itemView.findViewById(R.id.year_date);
            this.description = itemView.findViewById(R.id.description);
            this.location = itemView.findViewById(R.id.location);
            this.location_icon = itemView.findViewById(R.id.location_icon);

            // The root long-press listener reads the live adapter position, which may be
            // RecyclerView.NO_POSITION (-1) during removal.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // true consumes the long press, so no click is also sent for the same gesture.
            return true;
        }

    }

    /**
     * The position is captured at bind time, so callbacks carry the index the row had when last
     * bound until it is bound again.
     */
    private void applyClickEvents(SingleActionHolder holder, final int position) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Implemented by the screen that owns the list; both callbacks get an index into the adapter's
     * list.
     */
    public interface SingleActionListener {
        public void onRowClicked(int position);

        public void onRowLongClicked(int position);
    }
}
