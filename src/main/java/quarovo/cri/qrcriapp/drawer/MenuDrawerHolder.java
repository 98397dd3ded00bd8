/*
 * Holds the view references for one drawer row. When the type is 0 the constructor looks up the
 * header views, and when it is 1 it looks up the menu item views, leaving the other set null. Code
 * that binds a holder must therefore touch only the fields for that holder's type.
 */
package quarovo.cri.qrcriapp.drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quarovo.cri.qrcriapp.R;

public class MenuDrawerHolder extends RecyclerView.ViewHolder {

    public TextView icon, title,pointsnr;
    public TextView header_icon,header_btn,header_title;
    public LinearLayout container,drawer_container,header_container,badges_container;
    public RelativeLayout subdrawer_container;
    public ImageView avatar_image;

    public MenuDrawerHolder(View itemView, int isitem) {
        super(itemView);

        // Type 0 is the header layout, which carries the points, title, avatar, icon and badges
        // container ids.
        if (isitem == 0) {

            pointsnr = itemView.findViewById(R.id.pointsnr);
            header_title =  itemView.findViewById(R.id.header_title);
            avatar_image =  itemView.findViewById(R.id.avatar_image);
            header_container =  itemView.findViewById(R.id.header_container);
            header_btn = itemView.findViewById(R.id.header_btn);
            header_icon = itemView.findViewById(R.id.header_icon);
            badges_container = itemView.findViewById(R.id.badges);
        }

        // Type 1 is the menu item layout. Any other type value leaves every field null.
        if (isitem == 1) {
            icon =  itemView.findViewById(R.id.drawer_icon);
            drawer_container =  itemView.findViewById(R.id.drawer_container);
            title =  itemView.findViewById(R.id.drawer_title);
            // container and drawer_container are looked up with the same id, so both refer to one
            // view.
            container =  itemView.findViewById(R.id.drawer_container);
            subdrawer_container =  itemView.findViewById(R.id.subdrawer_container);
        }

    }

}
