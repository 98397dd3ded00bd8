/*
 * Renders a partner detail screen as a mixed RecyclerView list whose row kind comes from each
 * model's type string. "0" is a section title with an icon glyph, "1" is a partner card with a
 * logo or fallback icon, and "2" is a project card with an HTML description and an optional
 * involvement badge. getItemViewType turns the string into a view type. onCreateViewHolder
 * inflates the matching layout, and the holder looks up only that layout's views. onBindViewHolder
 * then branches on the same string to fill them. Rows animate in once as scrolling first reaches
 * them, and clicks go to a SinglePartnerListener with the row index.
 */
package quarovo.cri.qrcriapp.partners;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

import quarovo.cri.qrcriapp.R;

public class SinglePartnerAdapter extends RecyclerView.Adapter<SinglePartnerAdapter.SinglePartnerHolder>{

    Context context;
    List<SinglePartnerModel> list = Collections.emptyList();
    /**
     * Layout for type "1" partner rows.
     */
    int layout;
    /**
     * Layout for type "0" section titles, and also the fallback in onCreateViewHolder.
     */
    int layouttitle;
    /**
     * Layout for type "2" project rows.
     */
    int layoutproject;
    private int lastPosition = -1;
    private SinglePartnerListener listener;
    public Typeface font,fontl,fonticon;

    @Override
    public  SinglePartnerAdapter.SinglePartnerHolder onCreateViewHolder( ViewGroup parent, int viewType){
        // getItemViewType returns only 0, 1 or 2, so the default branch is not reached through
        // this adapter.
        switch(viewType) {
            case 0:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(layouttitle, parent, false);
                return new SinglePartnerHolder(v1,viewType);
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new SinglePartnerHolder(v,viewType);
            case 2:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(layoutproject, parent, false);
                return new SinglePartnerHolder(v2,viewType);
            default:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(layouttitle, parent, false);
                return new SinglePartnerHolder(v3,viewType);
        }
    }

    @Override
    public void onBindViewHolder(final SinglePartnerAdapter.SinglePartnerHolder holder, final int position) {

        // Branches on the type string rather than the holder's view type. This matches only
        // because getItemViewType is derived from the same string. A value other than "0", "1" or
        // "2" gets the title layout, but none of the three branches fill it. type must be
        // non-null.
        if(list.get(position).type.equals("1")){

            RequestOptions option = new RequestOptions().fitCenter();

            // Same empty-logo rule as the partner list. Both visibilities are set because recycled
            // holders keep their previous state.
            if (list.get(position).logo.equals("") ){
                holder.icon.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }
            if (!list.get(position).logo.equals("") ){
                holder.icon.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);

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
            holder.category.setText(list.get(position).category);
            holder.subtitle.setText(list.get(position).county);
            holder.subtitle.setTypeface(font);
            holder.description.setText(list.get(position).description);
            holder.description.setTypeface(font);
        }
        if(list.get(position).type.equals("2")) {
            RequestOptions option = new RequestOptions().fitCenter();
            // Loads into the logo view, which the holder looks up only for view type 2.
            Glide.with(context)
                    .load(list.get(position).logo)
                    .apply(option)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.logo);
            holder.title.setText(list.get(position).name);
            holder.title.setTypeface(font);
            holder.description.setTypeface(font);
            // Html.FROM_HTML_MODE_LEGACY exists from API 24 (N). Older devices use the
            // single-argument fromHtml, which parses in the same legacy way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.description.setText(Html.fromHtml(list.get(position).description, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.description.setText(Html.fromHtml(list.get(position).description));
            }
            holder.category.setText(list.get(position).category);
            holder.category.setTypeface(font);
            holder.subtitle.setText(list.get(position).county);
            holder.subtitle.setTypeface(font);
            holder.points_title.setTypeface(font);
            // "1" shows the involvement badge and "0" hides it. Any other value leaves the badge
            // as the layout or the previous recycled row left it.
            if(list.get(position).project_implicat.equals("1")) {
                holder.implicat.setVisibility(View.VISIBLE);
                holder.implicat_title.setTypeface(font);
                holder.implicat_icon.setTypeface(fonticon);
            }
            if(list.get(position).project_implicat.equals("0")) {
                holder.implicat.setVisibility(View.GONE);
            }
        }
        if(list.get(position).type.equals("0")) {
            holder.title.setText(list.get(position).name);
            holder.title.setTypeface(font);
            // For section titles the description holds the name of a string resource with the icon glyph
            int identifier = context.getResources().getIdentifier(list.get(position).description, "string", context.getPackageName());
            // getIdentifier returns 0 when no string resource has that name, and getString(0) then
            // throws Resources.NotFoundException. The description of a title row must name an
            // existing string resource.
            holder.icon.setText(context.getResources().getString(identifier));
            holder.icon.setTypeface(fonticon);
        }
        // Shared across all three row kinds. The container is animated only for positions beyond
        // lastPosition, so each row animates once as scrolling moves down.
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.anim);
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }
        applyClickEvents(holder, position);
    }



    @Override
    public int getItemViewType(int position) {
        // Example: type "1" gives 1 and "2" gives 2. "0" and any other string stay at 0, the title
        // layout.
        int type_checker = 0;
        if(list.get(position).type.equals("1")){
            type_checker = 1;
        }
        if(list.get(position).type.equals("2")){
            type_checker = 2;
        }
        return type_checker;
    }

    @Override
    public void onViewDetachedFromWindow(SinglePartnerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels any entrance animation still running when a row leaves the window, so the reused
        // holder starts clean.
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
     * Rebound on every bind so the captured position matches the row the recycled holder now
     * shows.
     */
    private void applyClickEvents(SinglePartnerHolder holder, final int position) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRowClicked(position);
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no click follows it.
                listener.onRowLongClicked(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    /**
     * The parameter order (layout, layoutproject, layouttitle) differs from the field order. All
     * three are ints, so swapped layout ids compile and only show up as wrong row layouts.
     */
    public SinglePartnerAdapter(List<SinglePartnerModel> list, Context context, int layout, int layoutproject,  int layouttitle, SinglePartnerListener listener) {
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.layouttitle = layouttitle;
        this.layoutproject = layoutproject;
        this.listener = listener;
        font =  Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        fontl =  Typeface.createFromAsset(context.getAssets(), "fonts/manrope-thin.otf");
        fonticon =  Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
    }

    /**
     * Only the views belonging to the row's layout are looked up. The rest stay null, so the bind
     * code for each type must touch only its own views. container is looked up for every view type
     * because animation and clicks use it on every row, so all three layouts must contain
     * R.id.container.
     */
    public class SinglePartnerHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener  {
        public TextView date_icon,news_icon, news_date,news_author;
        public TextView date,year_date;
        public LinearLayout container;
        public TextView subtitle,icon,points_title;
        public TextView title,category,description,implicat_title,implicat_icon;
        public RelativeLayout implicat;
        public ImageView image,logo;
        public SinglePartnerHolder(View itemView,int viewType) {
            super(itemView);

            container = itemView.findViewById(R.id.container);

            if(viewType == 0){
                title = itemView.findViewById(R.id.title);
                icon = itemView.findViewById(R.id.icon);
            }
            if(viewType == 1){

                icon = itemView.findViewById(R.id.icon);
                subtitle = itemView.findViewById(R.id.subtitle);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                image  = itemView.findViewById(R.id.image);
                category = itemView.findViewById(R.id.category);
                date = itemView.findViewById(R.id.date);
                year_date =  itemView.findViewById(R.id.year_date);
            }
            if(viewType == 2){
                subtitle = itemView.findViewById(R.id.subtitle);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                logo  = itemView.findViewById(R.id.logo);
                category = itemView.findViewById(R.id.category);
                points_title = itemView.findViewById(R.id.points_title);
                implicat = itemView.findViewById(R.id.implicat);
                implicat_title = itemView.findViewById(R.id.implicat_title);
                implicat_icon = itemView.findViewById(R.id.implicat_icon);

            }
            itemView.setOnLongClickListener(this);

        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition reflects the holder's current position at press time. It is
            // RecyclerView.NO_POSITION (-1) when the holder has none.
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }
    /**
     * Implemented by the screen hosting the detail list. Positions index into the adapter's list,
     * which includes the title rows.
     */
    public interface SinglePartnerListener {
        void onRowClicked(int position);
        void onRowLongClicked(int position);
    }
}
