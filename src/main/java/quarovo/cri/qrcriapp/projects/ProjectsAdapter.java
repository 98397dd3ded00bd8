/*
 * Binds a list of ProjectsModel rows into one caller-given row layout. Each row loads its logo
 * through Glide, renders its description as HTML and shows or hides an extra block from the
 * project_implicat flag. The three typefaces are read from assets once, in the constructor, and
 * reused on every bind. Taps and long presses go to the ProjectsListener as row positions. Rows
 * slide in the first time a position beyond the highest one animated so far is bound, and
 * lastPosition is the only state kept between binds.
 */
package quarovo.cri.qrcriapp.projects;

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

public class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.ProjectHolder> {

    /**
     * Starts as the shared empty list, so getItemCount is 0 until the constructor replaces it with
     * the caller's list. That list is read directly, so callers must notify the adapter after
     * changing it.
     */
    List<ProjectsModel> list = Collections.emptyList();
    public Typeface font;
    public Typeface fontl;
    public Typeface fonticon;

    Context context;
    /**
     * Layout resource inflated for every row, whatever the view type.
     */
    int layout;

    ProjectsListener listener;
    /**
     * Both methods receive the adapter position of the pressed row, which indexes the same list
     * the caller passed in.
     */
    public interface ProjectsListener {
        void onRowClicked(int position);
        void onRowLongClicked(int position);

    }

    public ProjectsAdapter(List<ProjectsModel> list, Context context,int layout,ProjectsListener listener) {
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.listener = listener;
        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
        fontl = Typeface.createFromAsset(context.getAssets(), "fonts/manrope-thin.otf");
        fonticon =Typeface.createFromAsset(context.getAssets(),"fonts/icomoon.ttf");
    }

    @Override
    public ProjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns 0, so only the first branch runs. Both branches inflate
        // the same layout with attachToRoot false, because RecyclerView attaches the view itself.
        switch (viewType) {
            case 0:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new ProjectHolder(v, viewType);
            }
            default:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new ProjectHolder(v, viewType);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;
    @Override
    public void onBindViewHolder(final ProjectHolder holder, int position) {

        // fitCenter scales the logo to fit inside the ImageView and keeps its aspect ratio; the
        // cross-fade blends the loaded image in.
        RequestOptions options = new RequestOptions()
                .fitCenter();
        Glide.with(context).load(list.get(position).logo)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.logo);

        holder.title.setText(list.get(position).name);
        holder.title.setTypeface(font);
        holder.description.setTypeface(font);
        // API 24 and above use the flags overload; older versions only have the single-argument
        // fromHtml, which behaves like FROM_HTML_MODE_LEGACY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.description.setText(Html.fromHtml(list.get(position).description,Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.description.setText(Html.fromHtml(list.get(position).description));
        }
        holder.category.setText(list.get(position).category);
        holder.category.setTypeface(font);
        // The subtitle shows the points count. It is a String, so setText shows it as text rather
        // than looking it up as a resource id.
        holder.subtitle.setText(list.get(position).pointsNo);
        holder.subtitle.setTypeface(font);
        holder.points_title.setTypeface(font);

        // project_implicat must not be null here, or equals throws. A value of "1" shows the block
        // and sets its label and icon fonts, and "0" hides it. Any other value leaves the
        // visibility the recycled view already had.
        if(list.get(position).project_implicat.equals("1"))
        {
            holder.implicat.setVisibility(View.VISIBLE);
            holder.implicat_title.setTypeface(font);
            holder.implicat_icon.setTypeface(fonticon);
        }

        if(list.get(position).project_implicat.equals("0")){
            holder.implicat.setVisibility(View.GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim);
        // Only positions beyond lastPosition animate, so scrolling back does not replay it. For
        // example, binding 0 to 5 animates each row, and a later rebind of 3 does not.
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }

        // Listeners are set again on every bind because the holder is reused for other positions.
        applyClickEvents(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(ProjectHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running slide-in so a recycled view does not come back mid-animation.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    public class ProjectHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        public TextView title;
        public TextView subtitle;
        public ImageView image;
        public TextView description;
        public LinearLayout container;
        public ImageView logo;
        public TextView category;
        public TextView points_title;
        public RelativeLayout implicat;
        public TextView implicat_title;
        public TextView implicat_icon;

        public ProjectHolder(View itemView,int viewType) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            subtitle = itemView.findViewById(R.id.subtitle);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            logo = itemView.findViewById(R.id.logo);
            category = itemView.findViewById(R.id.category);
            points_title = itemView.findViewById(R.id.points_title);
            implicat = itemView.findViewById(R.id.implicat);
            implicat_title = itemView.findViewById(R.id.implicat_title);
            implicat_icon = itemView.findViewById(R.id.implicat_icon);
            // This long-click listener covers the whole row view; the one set on container in
            // applyClickEvents handles presses that land on the container.
            itemView.setOnLongClickListener(this);

        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition reads the row's position at the moment of the press.
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Returning true consumes the long press, so no tap follows it.
            return true;
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * position is captured as it was at bind time; each bind replaces both listeners with ones
     * holding the new position.
     */
    private void applyClickEvents(ProjectHolder holder, final int position) {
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
                // The haptic feedback comes from the pressed view, after the listener has run.
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });

    }



}
