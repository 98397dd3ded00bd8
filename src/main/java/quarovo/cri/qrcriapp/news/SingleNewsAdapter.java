/*
 * Lists the body of a news item in a RecyclerView. Each row shows the content text with its date
 * and author, using the same typefaces, entry animation and click wiring as the news list.
 * onBindViewHolder reads content, createdDate and author from the SingleNewsModel at the row's
 * position and writes them into a SingleNewsHolder. Every row reports view type 0 and uses the
 * single layout given to the constructor.
 */
package quarovo.cri.qrcriapp.news;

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

public class SingleNewsAdapter extends RecyclerView.Adapter<SingleNewsAdapter.SingleNewsHolder> {

    //View declaration
    List<SingleNewsModel> list = Collections.emptyList();

    //defaults
    private int lastPosition = -1;

    //others
    Context context;
    /**
     * Loaded once per adapter from assets. fonticon draws the date and author icon glyphs.
     */
    public Typeface font,fontl,fonticon;

    //layout
    int layout;

    //listener
    private SingleNewsListener listener;

    /**
     * The listener is called from the click handlers without a check, so it must not be null.
     */
    public SingleNewsAdapter(List<SingleNewsModel> list, Context context, int layout, SingleNewsListener listener) {

        this.list = list;
        this.context = context;
        this.layout = layout;
        this.listener = listener;

        //Typefaces
        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        this.fontl = Typeface.createFromAsset(context.getAssets(), "fonts/manrope-thin.otf");
        this.fonticon = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");

    }


    @Override
    public SingleNewsAdapter.SingleNewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //define item view type
        SingleNewsAdapter.SingleNewsHolder holder;
        // getItemViewType always returns 0, so the else branch runs. Both branches inflate the
        // same layout.
        if (viewType != 0) {

            //views
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new SingleNewsAdapter.SingleNewsHolder(view, viewType);
        } else {

            //views
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new SingleNewsAdapter.SingleNewsHolder(layoutView, viewType);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(SingleNewsAdapter.SingleNewsHolder holder, int position) {


        // Only content is shown here, not the title or excerpt that the news list uses.
        holder.description.setText(list.get(position).content);
        holder.description.setTypeface(font);

        //Set icons
        holder.news_date.setTypeface(font);
        holder.date_icon.setTypeface(fonticon);

        holder.news_author.setTypeface(font);
        holder.news_icon.setTypeface(fonticon);


        //Set date and author
        holder.news_date.setText(list.get(position).createdDate);
        holder.news_author.setText(list.get(position).author);

        //other functions
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim);
        // Only rows above the highest position bound so far animate. After rows 0 and 1, binding
        // row 1 again skips the animation and row 2 plays it.
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }

        //set item actions
        applyClickEvents(holder, position);

    }


    @Override
    public void onViewDetachedFromWindow(final SingleNewsHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any animation still set on the root view when the row leaves the window.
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


    public interface SingleNewsListener {
        //pentru a detecta click'ul  intr-un activitate sau fragment care implementeaza acest listener
        void onRowClicked(int position);

        void onRowLongClicked(int position);
    }

    /**
     * This runs on every bind and replaces the previous listeners. The position is fixed at bind
     * time.
     */
    private void applyClickEvents(SingleNewsAdapter.SingleNewsHolder holder, final int position) {
        //setup click on row item
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRowClicked(position);
            }
        });
        //handle long click on row item
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRowLongClicked(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class SingleNewsHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        //View declaration
        public LinearLayout container;
        public ImageView image, logo;
        public TextView title, subtitle, description, category,icon,date,date_icon,news_date,news_author,news_icon;


        /**
         * Looks up subtitle, the date and author views, container and description. The bind step
         * writes to all of these except subtitle.
         */
        public SingleNewsHolder(View itemView, int viewType) {
            super(itemView);

            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.date_icon = itemView.findViewById(R.id.date_icon);
            this.news_icon = itemView.findViewById(R.id.news_icon);
            this.news_date = itemView.findViewById(R.id.news_date);
            this.news_author = itemView.findViewById(R.id.news_author);
            this.container =  itemView.findViewById(R.id.container);
            this.description =  itemView.findViewById(R.id.description);
            // Long presses on the root view report the live adapter position through onLongClick
            // below.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {

            //Call interface method
            listener.onRowLongClicked(getAdapterPosition());

            // The haptic feedback runs after the listener returns, on the view that was pressed.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }
}
