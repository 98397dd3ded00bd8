/*
 * Builds a navigation drawer list in a RecyclerView. Position 0 is a header that shows the user's
 * name, points, avatar and badge images, and every later position is a menu entry with a title and
 * an icon glyph. getItemViewType gives position 0 type 0, onCreateViewHolder inflates the header
 * layout for that type and the item layout for any other, and MenuDrawerHolder looks up the views
 * that match the type. onBindViewHolder fills the header from the strings given to the constructor
 * and highlights the row whose position equals activemenu. RecyclerTouchListener turns taps and
 * long presses on rows into ClickListener calls that carry the adapter position.
 */
package quarovo.cri.qrcriapp.drawer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

import quarovo.cri.qrcriapp.R;
import quarovo.cri.qrcriapp.utils.GeneralUtils;

public class MenuDrawerAdapter extends RecyclerView.Adapter<MenuDrawerHolder>{

    //View declaration
    List<MenuDrawerModel> list = Collections.emptyList();

    //defaults
    private int lastPosition = -1;

    //others
    Context context;
    /**
     * Both typefaces are loaded once from app assets in the constructor: font for text and
     * iconfont for icons drawn as characters.
     */
    Typeface font,iconfont;
    /**
     * These are the user values shown in the header. points and badges are compared as text, so
     * "0" means there is nothing to show.
     */
    String avatar,username,user_type,points,badges;

    //layout
    int layout,layoutheader,activemenu,viewType;

    /**
     * The list needs an entry at index 0 even though the header never reads it, because
     * getItemCount counts that entry as the header row. Menu entries start at index 1, and
     * activemenu is compared against these same list positions.
     */
    public MenuDrawerAdapter(List<MenuDrawerModel> list, Context context, int layout, int layoutheader, int activemenu, String avatar, String username, String user_type, String points, String badges) {


        //Menu items and user data
        this.list = list;
        this.context = context;
        this.avatar = avatar;
        this.points = points;
        this.avatar = avatar;
        this.badges = badges;
        this.username = username;

        //layout
        this.layout = layout;
        this.layoutheader = layoutheader;

        //Typefaces
        this.iconfont = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
        this.font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");

        //common
        this.activemenu= activemenu;
        this.user_type = user_type;


    }


    @Override
    public MenuDrawerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //define item view type
        MenuDrawerHolder holder;
        // Type 0 comes only from position 0 (see getItemViewType), so every other row gets the
        // menu item layout.
        if (viewType != 0) {

            //views
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // The view type is passed on so the holder looks up the ids of the item layout rather
            // than those of the header.
            holder = new MenuDrawerHolder(view, viewType);
        } else {

            //views
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(layoutheader, parent, false);
            holder = new MenuDrawerHolder(layoutView, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final MenuDrawerHolder holder, int position) {


        // The header row is filled only from the constructor's strings, never from the list.
        if (position == 0){

            //set username
            holder.header_title.setText(username);
            holder.header_title.setTypeface(font);

            //Set points
            holder.pointsnr.setTypeface(font);
            // A points value of "0" hides the label. Any other value, for example "15", shows "15
            // puncte".
            if(points.equals("0")){
                holder.pointsnr.setVisibility(View.GONE);
            }
            if (!points.equals("0")){
                holder.pointsnr.setText(points +" puncte");
                holder.pointsnr.setVisibility(View.VISIBLE);
            }

            //Set icon for user avatar
            holder.header_btn.setTypeface(iconfont);
            holder.header_icon.setTypeface(iconfont);
            // An empty avatar string shows the icon-font placeholder in place of the image.
            if(avatar.length()==0){
                holder.header_icon.setVisibility(View.VISIBLE);
                holder.avatar_image.setVisibility(View.GONE);
            }
            if(avatar.length()>0){
                holder.header_icon.setVisibility(View.GONE);
                holder.avatar_image.setVisibility(View.VISIBLE);
                // The avatar is loaded only when avatar has text. Glide crops it to a circle and
                // fades it in.
                RequestOptions options = RequestOptions.circleCropTransform();

                Glide.with(context)
                        .load(avatar)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.avatar_image);
            }


            /** Set Badges **/
            // A header bound again starts from an empty row of badges.
            holder.badges_container.removeAllViews();
            if(badges.length()>0){
                if (!badges.equals("0")) {

                    // Badges arrive as one string of image sources joined by the <bg> marker, so
                    // "a.png<bg>b.png" gives two images. An empty string or "0" skips this block,
                    // so no badges are shown.
                    String[] separated = badges.split("<bg>");

                    for(String x:separated){

                        if(separated.length > 0) {

                                ImageView image = new ImageView(context);

                                // Each badge gets a fixed width from item_mini_bagde, wraps its
                                // height, and takes small_space margins on all four sides.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.item_mini_bagde), LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(context.getResources().getDimensionPixelSize(R.dimen.small_space),
                                        context.getResources().getDimensionPixelSize(R.dimen.small_space),
                                        context.getResources().getDimensionPixelSize(R.dimen.small_space),
                                        context.getResources().getDimensionPixelSize(R.dimen.small_space));

                                image.setLayoutParams(params);

                                // Each view is added before its image loads, so badges appear in
                                // the same order as in the split string.
                                holder.badges_container.addView(image);

                                RequestOptions  options = new RequestOptions().fitCenter();

                                Glide.with(context)
                                        .load(x)
                                        .apply(options)
                                        .transition(DrawableTransitionOptions.withCrossFade())
                                        .into(image);

                        }
                    }
                }
            }


        }

        // Menu rows read their title and icon text from the list at the same position.
        if (position > 0) {

            //parse from model
            holder.title.setText(list.get(position).title);
            holder.title.setTypeface(font);

            holder.icon.setText(list.get(position).icon);
            holder.icon.setTypeface(iconfont);


            //Set active menu style
            if (position == activemenu) {

                // The active row gets a black title, an accent-colored icon and the active
                // background.
                holder.title.setTextColor(GeneralUtils.getColor(context, R.color.text_black));
                holder.icon.setTextColor(GeneralUtils.getColor(context, R.color.colorAccent));
                holder.drawer_container.setBackground(context.getDrawable(R.drawable.active_drawer));
            }

            // Both styles are set on every bind because a recycled holder keeps the colors and
            // background of the row it showed before.
            if (position != activemenu) {

                holder.title.setTextColor(GeneralUtils.getColor(context, R.color.text_xgrey));
                holder.icon.setTextColor(GeneralUtils.getColor(context, R.color.text_xgrey));
                holder.drawer_container.setBackground(context.getDrawable(R.drawable.normal_drawer));
            }

        }

    }


    @Override
    public int getItemCount() {

        // The count includes the header, because the header takes list position 0.
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The screen that hosts the drawer implements this. RecyclerTouchListener calls it with the
     * touched child view and that view's adapter position.
     */
    public interface ClickListener{

        void onClick(View view,int position);

        void onLongClick(View view,int position);

    }

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{

        private GestureDetector gestureDetector;

        private MenuDrawerAdapter.ClickListener clicklistener;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView, final MenuDrawerAdapter.ClickListener clicklistener){

            this.clicklistener=clicklistener;
            // The detector reports a finished single tap through the return value of
            // onSingleTapUp, which onInterceptTouchEvent checks. Long presses call back directly
            // from onLongPress.
            gestureDetector=new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e){
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e){
                    // This finds the row under the press point. A press on empty space gives null
                    // and is ignored.
                    View child=recycleView.findChildViewUnder(e.getX(),e.getY());
                    if(child!=null && clicklistener!=null){
                        clicklistener.onLongClick(child,recycleView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e){

            View child=rv.findChildViewUnder(e.getX(),e.getY());
            // Because of short-circuit evaluation, the detector only receives events that land on
            // a child while a listener is set. It returns true on the up event that completes a
            // single tap, and that fires onClick.
            if(child!=null && clicklistener!=null && gestureDetector.onTouchEvent(e)){
                clicklistener.onClick(child,rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // the rows keep their own touch handling.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e){

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept){

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row uses the header type.
        return (position == 0) ? 0 : 1;
    }

}
