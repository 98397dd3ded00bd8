/*
 * Renders a mixed dashboard list in a RecyclerView, choosing one of seven row layouts from each
 * DashboardModel's Type string. getItemViewType turns Type "0" to "6" into view types 0 to 6, and
 * onCreateViewHolder inflates the layout id supplied for that type. DashboardHolder then looks up
 * only the views that layout's binding uses. onBindViewHolder fills those views from the model,
 * loads remote images with Glide, starts an entry animation for rows not seen before, and wires
 * taps and long presses to the DashboardListener. The list, three typefaces and the highest
 * animated position are shared across all bindings.
 */
package quarovo.cri.qrcriapp.dashboard;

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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

import quarovo.cri.qrcriapp.R;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardHolder>
{
    /**
     * Replaced by the constructor's list; getItemCount and every binding read it by position, so
     * any change to its contents has to be followed by the matching RecyclerView notify call.
     */
    List<DashboardModel> list = Collections.emptyList();
    Context context;
    /**
     * Layout resource ids, one per view type: layout is 0 and the fallback, layoutproject 1,
     * layoutaction 2, layoutnews 3, layoutpoints 4, qrlayout 5 and bagdelayout 6.
     */
    int layout,qrlayout,layoutpoints,layoutaction,layoutproject,layoutnews,bagdelayout;
    private DashboardAdapter.DashboardListener listener;
    public Typeface font;
    /**
     * Highest position animated so far; starting at -1 means position 0 animates on its first
     * bind.
     */
    private int lastPosition = -1;
    public Typeface fontl,fonticon;


    /**
     * The layout ids arrive in a different order from their view types, so callers must match the
     * parameter names, not the numbering. The three typefaces are loaded from assets once here and
     * reused by every bind; createFromAsset throws if a file is missing.
     */
    public DashboardAdapter(List<DashboardModel> list, Context context,int qrlayout, int layout,int layoutproject,int layoutaction,int layoutnews,int layoutpoints,int bagdelayout, DashboardListener listener)
    {
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.qrlayout = qrlayout;
        this.layoutpoints = layoutpoints;
        this.layoutaction = layoutaction;
        this.layoutproject = layoutproject;
        this.layoutnews = layoutnews;
        this.bagdelayout = bagdelayout;
        this.listener = listener;

        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        fontl = Typeface.createFromAsset(context.getAssets(), "fonts/manrope-thin.otf");
        fonticon = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
    }

    /**
     * The viewType comes from getItemViewType and is passed on to the holder so it finds only the
     * views of the inflated layout; the default case is not reached through getItemViewType, which
     * returns only 0 to 6.
     */
    @Override
    public DashboardHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        switch (viewType)
        {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new DashboardHolder(view,viewType);

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(layoutproject, parent, false);
                return new DashboardHolder(view,viewType);

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(layoutaction, parent, false);
                return new DashboardHolder(view,viewType);

            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(layoutnews, parent, false);
                return new DashboardHolder(view,viewType);

            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(layoutpoints, parent, false);
                return new DashboardHolder(view,viewType);

            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(qrlayout, parent, false);
                return new DashboardHolder(view,viewType);

            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(bagdelayout, parent, false);
                return new DashboardHolder(view,viewType);

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new DashboardHolder(view,viewType);
        }
    }

    /**
     * Each Type check is an independent if rather than else-if, so a "1", "2" or "3" row runs the
     * shared block first and then its own block. A null Type throws NullPointerException at the
     * first equals. An unknown Type gets view type 0 but matches no branch, so only the animation
     * and click handlers are applied and the row keeps whatever text a recycled holder had.
     */
    @Override
    public void onBindViewHolder(DashboardHolder holder, int position)
    {

        if (list.get(position).Type.equals("5"))
        {
            holder.title.setText(list.get(position).Name);
            holder.title.setTypeface(font);
            RequestOptions options = new RequestOptions();
            options = options.fitCenter();
            Glide.with(context).load(list.get(position).Logo).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(holder.logo);
        }

        if (list.get(position).Type.equals("0"))
        {
            holder.title.setText(list.get(position).Name);
            holder.title.setTypeface(font);

            // Description holds the name of a string resource with the icon glyph
            int resId = context.getResources().getIdentifier(list.get(position).Description, "string", context.getPackageName());
            // getIdentifier returns 0 when no string resource has that name, and getString(0) then
            // throws Resources.NotFoundException, so every type "0" Description must name an
            // existing string.
            holder.icon.setText(context.getResources().getString(resId));
            holder.icon.setTypeface(fonticon);

        }

        if (list.get(position).Type.equals("1") || list.get(position).Type.equals("2") || list.get(position).Type.equals("3"))
        {
                // Inside the outer check this holds only for Type "3", so news rows get the Glide
                // image cropped to the view and rounded with a 20-pixel radius; the holders for
                // types 1 and 2 never look up image.
                if (!list.get(position).Type.equals("1") && !list.get(position).Type.equals("2")) {
                    RequestOptions options = new RequestOptions();
                    options = options.transforms(new CenterCrop(), new RoundedCorners(20));

                    holder.image.setVisibility(View.VISIBLE);
                    Glide.with(context).load(list.get(position).Image).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(holder.image);
                }
                holder.title.setText(list.get(position).Name);
                holder.title.setTypeface(font);
                holder.description.setText(list.get(position).Description);
                holder.description.setTypeface(font);
                holder.category.setText(list.get(position).Category);
                holder.category.setTypeface(font);
                holder.subtitle.setText(list.get(position).Subtitle);
                holder.subtitle.setTypeface(font);

                if (list.get(position).Type.equals("1"))
                {
                    RequestOptions options = new RequestOptions();
                    options = options.fitCenter();
                    Glide.with(context).load(list.get(position).Logo).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(holder.logo);
                    holder.subtitle.setText(list.get(position).Subtitle);
                    holder.subtitle.setTypeface(font);
                    holder.points_title.setTypeface(font);

                    // Only "1" and "0" change the badge; any other value leaves whatever
                    // visibility a recycled row last had.
                    if (list.get(position).project_implicat.equals("1"))
                    {
                        holder.implicat.setVisibility(View.VISIBLE);
                        holder.implicat_title.setTypeface(font);
                        holder.implicat_icon.setTypeface(fonticon);
                    }
                    if (list.get(position).project_implicat.equals("0"))
                    {
                        holder.implicat.setVisibility(View.GONE);
                    }

                        // Replaces the plain Description set above with its HTML-parsed form; the
                        // two-argument fromHtml exists only from API 24, so older devices use the
                        // single-argument call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            holder.description.setText(Html.fromHtml(list.get(position).Description, Html.FROM_HTML_MODE_LEGACY));
                        else
                            holder.description.setText(Html.fromHtml(list.get(position).Description));
                }
        }

        if (list.get(position).Type.equals("2"))
        {
            holder.date.setText(list.get(position).CreatedDate);
            holder.date.setTypeface(font);
            // year_date shows the Author field, not a date.
            holder.year_date.setText(list.get(position).Author);
            holder.year_date.setTypeface(font);
            // Shows the two counters as hasappointment followed by hasrequest in parentheses, for
            // example "3 (5)".
            holder.location.setText(list.get(position).hasappointment + " (" + list.get(position).hasrequest + ")");
            holder.location.setTypeface(font);
            holder.location_icon.setTypeface(fonticon);

            // Same two-value rule as the project badge: other values leave the recycled visibility
            // in place.
            if (list.get(position).action_implicat.equals("1"))
            {
                holder.implicat.setVisibility(View.VISIBLE);
                holder.implicat_title.setTypeface(font);
                holder.implicat_icon.setTypeface(fonticon);
            }
            if (list.get(position).action_implicat.equals("0"))
            {
                holder.implicat.setVisibility(View.GONE);
            }
        }

        if (list.get(position).Type.equals("3"))
        {
            holder.news_date.setTypeface(font);
            holder.date_icon.setTypeface(fonticon);
            holder.news_author.setTypeface(font);
            holder.news_icon.setTypeface(fonticon);
            holder.news_date.setText(list.get(position).CreatedDate);
            holder.news_author.setText(list.get(position).Author);
        }

        if (list.get(position).Type.equals("4"))
        {
            holder.title.setText(list.get(position).Name);
            // Points rows take the thin typeface for the title; all their other text uses font.
            holder.title.setTypeface(fontl);
            holder.description.setText(list.get(position).Description);
            holder.description.setTypeface(font);
            holder.category.setText(list.get(position).Category);
            holder.category.setTypeface(font);
            RequestOptions options = new RequestOptions();
            options = options.fitCenter();
            Glide.with(context).load(list.get(position).Logo).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(holder.logo);
        }

        if (list.get(position).Type.equals("6"))
        {
            // Type "6" rows show CreatedDate in the subtitle view.
            holder.subtitle.setText(list.get(position).CreatedDate);
            holder.subtitle.setTypeface(font);
            holder.title.setText(list.get(position).Name);
            holder.title.setTypeface(font);
            RequestOptions options = new RequestOptions();
            options = options.fitCenter();
            Glide.with(context).load(list.get(position).Logo).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(holder.logo);
        }

        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.anim : R.anim.anim);

        // animate only rows that appear for the first time while scrolling down
        if (position > lastPosition)
        {
            holder.container.startAnimation(animation);
            // After positions 0 to 10 were shown, scrolling back binds 4 without animation. The
            // value is only ever raised, so rows later inserted at or below it do not animate.
            lastPosition = position;
        }

        // Listeners are re-created on every bind because they capture this bind's position.
        applyClickEvents(holder, position);

    }


    // maps the item's Type string to a view type; unknown types use 0
    @Override
    public int getItemViewType(int position)
    {
        // Type holds one string, so at most one check matches: "4" gives 4, while "7" or "" stays
        // 0.
        int viewType = 0;
        if (list.get(position).Type.equals("1")) viewType = 1;
        if (list.get(position).Type.equals("2")) viewType = 2;
        if (list.get(position).Type.equals("3")) viewType = 3;
        if (list.get(position).Type.equals("4")) viewType = 4;
        if (list.get(position).Type.equals("5")) viewType = 5;
        if (list.get(position).Type.equals("6")) viewType = 6;
        return viewType;
    }


    @Override
    public void onViewDetachedFromWindow(DashboardHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Clears an animation still running on the row's root view when it scrolls off, so a
        // recycled view does not carry it over.
        holder.itemView.clearAnimation();
    }


    /**
     * Fields not looked up for the holder's view type stay null, so a bind branch may touch only
     * views its matching type block finds here; adding a view to a branch needs a matching lookup
     * below.
     */
    public class DashboardHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener
    {
        public TextView title,category,description,date,year_date,subtitle,location,icon,points_title,implicat_icon,implicat_title,location_icon,date_icon,news_date,news_author,news_icon;
        public ImageView logo,image;
        public LinearLayout container;
        public RelativeLayout implicat;


        public DashboardHolder(View itemView, int viewType)
        {
            super(itemView);
             // Every layout needs a view with id container, since binding animates it and attaches
             // the click listeners to it.
             container = itemView.findViewById(R.id.container);

            if (viewType == 0)
            {
                title = itemView.findViewById(R.id.title);
                icon = itemView.findViewById(R.id.icon);
            }

             if (viewType == 1)
             {
                 subtitle = itemView.findViewById(R.id.subtitle);
                 title = itemView.findViewById(R.id.title);
                 description = itemView.findViewById(R.id.description);
                 logo = itemView.findViewById(R.id.logo);
                 category = itemView.findViewById(R.id.category);
                 points_title = itemView.findViewById(R.id.points_title);
                 implicat = itemView.findViewById(R.id.implicat);
                 implicat_title = itemView.findViewById(R.id.implicat_title);
                 implicat_icon = itemView.findViewById(R.id.implicat_icon);
             }

            if (viewType == 2)
            {
                subtitle = itemView.findViewById(R.id.subtitle);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                category = itemView.findViewById(R.id.category);
                date = itemView.findViewById(R.id.date);
                implicat = itemView.findViewById(R.id.implicat);
                implicat_title = itemView.findViewById(R.id.implicat_title);
                implicat_icon = itemView.findViewById(R.id.implicat_icon);
                year_date = itemView.findViewById(R.id.year_date);
                location = itemView.findViewById(R.id.location);
                location_icon = itemView.findViewById(R.id.location_icon);
            }

            if (viewType == 3)
            {
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                image = itemView.findViewById(R.id.image);
                category = itemView.findViewById(R.id.category);
                subtitle = itemView.findViewById(R.id.subtitle);
                date_icon = itemView.findViewById(R.id.date_icon);
                news_icon = itemView.findViewById(R.id.news_icon);
                news_date = itemView.findViewById(R.id.news_date);
                news_author = itemView.findViewById(R.id.news_author);
            }

            if (viewType == 4)
            {
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                category = itemView.findViewById(R.id.category);
                logo = itemView.findViewById(R.id.logo);
            }

            if (viewType == 5)
            {
                title = itemView.findViewById(R.id.title);
                logo = itemView.findViewById(R.id.logo);
            }

            if (viewType == 6)
            {
                title = itemView.findViewById(R.id.title);
                logo = itemView.findViewById(R.id.logo);
                subtitle = itemView.findViewById(R.id.subtitle);
            }

            // Long presses on the row root report getAdapterPosition, which is current at the time
            // of the press and may be RecyclerView.NO_POSITION during a layout change, while the
            // container's listeners report the position captured at bind time.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v)
        {
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }

    }


    /**
     * Receives row taps and long presses as positions into the adapter's list.
     */
    public interface DashboardListener
    {
        void onRowClicked(int position);
        void onRowLongClicked(int position);
    }


    @Override
    public int getItemCount()
    {
        return list.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Attaches both listeners to container; position is final because the anonymous classes
     * capture it, and it stays the bind-time value until the row is bound again.
     */
    private void applyClickEvents(DashboardHolder holder, final int position)
    {
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onRowClicked(position);
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                listener.onRowLongClicked(position);
                // Returning true consumes the press so no tap follows it; the haptic feedback
                // plays after the listener call returns.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

}
