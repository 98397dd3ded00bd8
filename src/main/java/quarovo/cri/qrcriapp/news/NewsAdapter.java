/*
 * Shows a list of news items in a RecyclerView. Each row has a rounded cover image, title,
 * subtitle, excerpt, project label, date and author. The constructor loads the typefaces and keeps
 * the listener. onBindViewHolder fills a NewsHolder from the NewsModel at the same position, plays
 * an entry animation the first time a row appears, and wires click and long click on the row
 * container to NewsListener. Every position reports view type 0 and uses the one layout passed in.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

import quarovo.cri.qrcriapp.R;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    //View declaration
    List<NewsModel> list = Collections.emptyList();

    //defaults
    private int lastPosition = -1;

    //others
    Context context;
    /**
     * These are loaded once per adapter from assets. fonticon draws the icon glyphs next to the
     * date and author.
     */
    public Typeface font,fontl,fonticon;

    //layout
    int layout;

    //listener
    private NewsListener listener;

    /**
     * The listener is called from the click handlers without a null check, so it must be set.
     */
    public NewsAdapter(List<NewsModel> list, Context context, int layout, NewsListener listener) {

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
    public NewsAdapter.NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //define item view type
        NewsAdapter.NewsHolder holder;
        // getItemViewType always returns 0, so the else branch runs. Both branches inflate the
        // same layout.
        if (viewType != 0) {

            //views
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new NewsAdapter.NewsHolder(view, viewType);
        } else {

            //views
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new NewsAdapter.NewsHolder(layoutView, viewType);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(NewsAdapter.NewsHolder holder, int position) {

        // The image is made visible on every bind, whatever state a recycled holder was left in.
        holder.image.setVisibility(View.VISIBLE);

        // The crop runs before the 20-pixel corner rounding, so the corners are cut on the cropped
        // shape.
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(),new RoundedCorners(20));

        Glide.with(context)
                .load(list.get(position).mainImage)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.image);

        holder.title.setText(list.get(position).title);
        holder.title.setTypeface(font);


        holder.subtitle.setText(list.get(position).subTitle);
        holder.subtitle.setTypeface(font);

        holder.description.setText(list.get(position).excerpt);
        holder.description.setTypeface(font);

        holder.category.setText(list.get(position).project);
        holder.category.setTypeface(font);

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
        // lastPosition holds the highest position bound so far, so only rows appearing for the
        // first time animate. For example, after rows 0 to 5 are shown, scrolling back to row 3
        // skips the animation while row 6 plays it.
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }

        //set item actions
        applyClickEvents(holder, position);

    }


    @Override
    public void onViewDetachedFromWindow(final NewsHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any animation still set on the row's root view when it leaves the window.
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
     * A screen that hosts the list implements this to receive clicks by adapter position.
     */
    public interface NewsListener {
        //pentru a detecta click'ul  intr-un activitate sau fragment care implementeaza acest listener
        void onRowClicked(int position);

        void onRowLongClicked(int position);
    }

    /**
     * Listeners are set again on each bind, replacing the old ones. Each captures the position
     * from that bind, so the reported position is the one from the last bind of the holder.
     */
    private void applyClickEvents(NewsAdapter.NewsHolder holder, final int position) {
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
                // Returning true consumes the long press, so no ordinary click follows it.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holds the views of one news row. It also acts as the long-click listener for the row's root
     * view.
     */
    public class NewsHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        //View declaration
        public LinearLayout container;
        public ImageView image, logo;
        public TextView title, subtitle, description, category,date_icon,news_date,news_author,news_icon;


        /**
         * viewType does not change which views are looked up.
         */
        public NewsHolder(View itemView, int viewType) {
            super(itemView);

            this.container =  itemView.findViewById(R.id.container);
            this.title =  itemView.findViewById(R.id.title);
            this.description =  itemView.findViewById(R.id.description);
            this.image =  itemView.findViewById(R.id.image);
            this.category = itemView.findViewById(R.id.category);
            this.subtitle = itemView.findViewById(R.id.subtitle);
            this.date_icon = itemView.findViewById(R.id.date_icon);
            this.news_icon = itemView.findViewById(R.id.news_icon);
            this.news_date = itemView.findViewById(R.id.news_date);
            this.news_author = itemView.findViewById(R.id.news_author);



            // A long press on the root view reaches onLongClick below. The container gets its own
            // long-click handler from applyClickEvents.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {

            //Call interface method
            listener.onRowLongClicked(getAdapterPosition());

            // getAdapterPosition is read at the moment of the press, unlike the position captured
            // in applyClickEvents.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }
}
