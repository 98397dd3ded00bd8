/*
 * Shows a list of ActionsModel rows in a RecyclerView. Every row is inflated from one layout
 * passed in by the caller, and its text views are filled with the row's fields using typefaces
 * loaded once in the constructor. onCreateViewHolder builds an ActionsHolder that looks up the
 * child views once, and onBindViewHolder fills them for each position. onBindViewHolder also plays
 * an entry animation and calls applyClickEvents, which sends taps and long presses to the
 * ActionsListener as list positions. lastPosition is the only state that carries over from one
 * bind to the next.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import quarovo.cri.qrcriapp.R;

public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionsHolder> {

    Context context;
    /**
     * Holds the caller's list reference, not a copy, so getItemCount and every bind see later
     * changes to it. Passing null to the constructor makes getItemCount throw.
     */
    List<ActionsModel> list = Collections.emptyList();
    /**
     * Highest position that has played the entry animation so far. Starting at -1 lets position 0
     * animate on its first bind, and since the value only grows, rows scrolled back into view
     * appear without animation.
     */
    private int lastPosition = -1;
    public Typeface font;
    public Typeface fontl;
    public Typeface fonticon;

    private ActionsListener listener;
    int layout;

    /**
     * All three typefaces are read from the app's assets each time an adapter is built, so a
     * missing font file makes construction fail.
     */
    public ActionsAdapter(List<ActionsModel> list, Context context, int layout, ActionsListener listener) {
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.listener = listener;

        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        this.fontl = Typeface.createFromAsset(context.getAssets(), "fonts/manrope-thin.otf");
        this.fonticon = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
    }

    @Override
    public ActionsAdapter.ActionsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview;
        ActionsAdapter.ActionsHolder holder;
        switch (viewType) {

            default:
                itemview = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                holder = new ActionsHolder(itemview, viewType);
                return holder;
        }

    }

    @Override
    public void onBindViewHolder(final ActionsHolder holder, final int position) {
        // Only the exact string "1" shows the implicat block; any other value hides it again on a
        // reused holder. equals is called on the field, so implicat must not be null.
        if(list.get(position).implicat.equals("1")){
            holder.implicat.setVisibility(View.VISIBLE);

            holder.implicat_title.setTypeface(font);
            holder.implicat_icon.setTypeface(fonticon);
        } else {
            holder.implicat.setVisibility(View.GONE);
        }
        // Every field is rebound on each call because holders are reused, and a value from an
        // earlier row would otherwise stay visible.
        holder.year_date.setText(list.get(position).year);
        holder.year_date.setTypeface(font);
        holder.date.setText(list.get(position).date);
        holder.date.setTypeface(font);
        holder.title.setText(list.get(position).name);
        holder.title.setTypeface(font);
        holder.description.setText(list.get(position).description);
        holder.description.setTypeface(font);
        holder.category.setText(list.get(position).project);
        holder.category.setTypeface(font);
        holder.subtitle.setText(list.get(position).partner);
        holder.subtitle.setTypeface(font);
        // Builds "city (county)" by string concatenation, e.g. city "Arad" and county "AR" give
        // "Arad (AR)". A null field appears as the text "null".
        holder.location.setText(list.get(position).city+" ("+list.get(position).county+")");
        holder.location.setTypeface(font);
        holder.location_icon.setTypeface(fonticon);

        // Animate only rows further down than any shown so far
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim);
        // Example: binding positions 0, 1, 2 animates each and leaves lastPosition at 2; scrolling
        // back so that 1 is rebound skips the animation because 1 is not greater than 2.
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }

        // Listeners are attached after the texts are set, and they replace any listeners left from
        // the holder's earlier binding.
        applyClickEvents(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(final ActionsHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears the animation on the row's root view once the framework's own detach handling has
        // run.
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
        // Always 0, so onCreateViewHolder never gets another view type.
        return 0;
    }

    /**
     * Looks up the child views once per inflated row. A field stays null when the layout has no
     * view with that id, and onBindViewHolder then throws for any such field it uses.
     */
    public class ActionsHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public LinearLayout container;
        public ImageView image;
        public TextView subtitle;
        public TextView title;
        public TextView description;
        public TextView location;
        public TextView location_icon;
        public TextView date;
        public TextView year_date;
        public TextView category;
        public RelativeLayout implicat;
        public TextView implicat_title;
        public TextView implicat_icon;

        public ActionsHolder(View itemView, int ViewType) {
            super(itemView);

            this.container = itemView.findViewById(R.id.container);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.title = itemView.findViewById(R.id.title);
            this.description = itemView.findViewById(R.id.description);
            this.image = itemView.findViewById(R.id.image);
            this.date = itemView.findViewById(R.id.date);
            this.year_date = itemView.findViewById(R.id.year_date);
            this.category = itemView.findViewById(R.id.category);
            this.implicat = itemView.findViewById(R.id.implicat);
            this.implicat_title = itemView.findViewById(R.id.implicat_title);
            this.implicat_icon = itemView.findViewById(R.id.implicat_icon);
            this.location = itemView.findViewById(R.id.location);
            this.location_icon = itemView.findViewById(R.id.location_icon);

            // Both this root listener and the container listener from applyClickEvents call
            // onRowLongClicked. This one reads the position when the press happens; the other uses
            // the position captured at bind time.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition gives the holder's current place in the adapter and returns
            // RecyclerView.NO_POSITION (-1) while the row has no valid position.
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Returning true consumes the long press, so no ordinary click is also delivered for
            // it.
            return true;
        }


    }

    /**
     * The position is fixed when the row is bound, so it only matches the row until the list
     * changes and the row is bound again. A new pair of listener objects is created on every bind.
     */
    private void applyClickEvents(ActionsHolder holder, final int position) {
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
     * Positions passed to these callbacks index into the list given to the constructor.
     */
    public interface ActionsListener {
        public void onRowClicked(int position);

        public void onRowLongClicked(int position);
    }
}
