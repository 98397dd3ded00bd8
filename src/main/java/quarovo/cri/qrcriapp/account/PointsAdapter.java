/*
 * Shows a list of PointsModel rows in a RecyclerView. Each row shows the action as its title, the
 * date as its description and the points figure. The row layout id and a PointsListener come in
 * through the constructor. The two fonts are loaded once per adapter and reused on every bind. A
 * row slides in the first time its position is shown, tracked by lastPosition, and the animation
 * is cleared when the view leaves the window. Taps on the row and on its diploma button, and long
 * presses, go to the listener as row positions.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import quarovo.cri.qrcriapp.R;

public class PointsAdapter  extends RecyclerView.Adapter<PointsAdapter.PointsHolder> {

    /**
     * Starts empty but is always replaced by the list passed to the constructor.
     */
    List<PointsModel> list = Collections.emptyList();
    Context context;
    int layout;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on the first bind.
     */
    private int lastPosition = -1;
    private PointsListener listener;
    public Typeface font,fonticon;

    /**
     * The host's callbacks. Each one gets the row position the tap came from.
     */
    public interface PointsListener{
        void onRowClicked(int position);
        void onRowLongClicked(int position);
        void onDiplomaClicked(int position);
    }

    public PointsAdapter(List<PointsModel> list, Context context,int layout,PointsListener listener){
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.listener = listener;

        font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");

        fonticon = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
    }

    @Override
    public PointsHolder onCreateViewHolder(final ViewGroup parent, int viewtype) {
        //Inflate the layout, initialize the View Holder
        View view;
        PointsHolder holder;

        // getItemViewType returns 0 for every row, so only the first branch runs. Both branches
        // inflate the same layout passed to the constructor.
        if(viewtype == 0){
            //full information
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new PointsHolder(view,viewtype);
        }
        else{
            //full information
            view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            holder = new PointsHolder(view,viewtype);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final PointsHolder holder,  int position) {

        // Bind the data efficiently with the holder
        holder.title.setText(list.get(position).action);
        holder.title.setTypeface(font);


        holder.description.setText(list.get(position).date);
        holder.description.setTypeface(font);

        holder.senddiploma.setTypeface(font);

        holder.pointsnr.setText(list.get(position).points);
        holder.pointsnr.setTypeface(font);


        // Loaded on every bind, but it starts only when the check below passes.
        Animation animation = AnimationUtils.loadAnimation( context,R.anim.anim );
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            holder.container.startAnimation(animation);
            lastPosition = position;
        }

        // Listeners are set again on every bind, so a recycled view always carries the position it
        // was last bound to.
        applyClickEvents(holder, position);

    }

    @Override
    public void onViewDetachedFromWindow(PointsHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any running entry animation, which runs on the container, so a recycled view does
        // not come back mid-animation.
        holder.container.clearAnimation();
    }

    @Override
    public int getItemCount() {
        //returns the number of elements the RecyclerView will display
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



// Provide a reference to the views for each data item
// Complex data items may need more than one view per item, and
// you provide access to all the views for a data item in a view holder

 public class PointsHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {


     public TextView title, description,senddiploma,pointsnr;
     public LinearLayout container;
     /**
      * viewtype is not used; every holder looks up the same five views.
      */
     public PointsHolder(View itemView,int viewtype) {
        super(itemView);
        //full information

        container = itemView.findViewById(R.id.container);
        pointsnr = itemView.findViewById(R.id.pointsnr);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        senddiploma = itemView.findViewById(R.id.senddiploma);

        itemView.setOnLongClickListener(this);
    }

     @Override
     public boolean onLongClick(View v) {
         // Reads the position when the press happens instead of using a value saved at bind time.
         listener.onRowLongClicked(getAdapterPosition());
         v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
         // Returning true consumes the long press, so no click is delivered after it.
         return true;
     }


}

    /**
     * Each listener keeps the position from this bind and reports it to the matching
     * PointsListener callback.
     */
    private void applyClickEvents(PointsHolder holder, final int position) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRowClicked(position);
            }
        });

        holder.senddiploma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDiplomaClicked(position);

            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Sends the row position from bind time and gives the same long-press haptic
                // feedback as the holder's own handler.
                listener.onRowLongClicked(position);
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });

    }

}
