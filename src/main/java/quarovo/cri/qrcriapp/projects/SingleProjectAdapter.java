/*
 * A RecyclerView adapter that draws a list of SingleProjectModel rows in six layouts, chosen by
 * each row's Type string. getItemViewType maps Type "1" to "5" onto view types 1 to 5 and any
 * other value onto 0. onCreateViewHolder inflates the layout id given to the constructor for that
 * type, and the holder looks up only the views that type's binding uses. onBindViewHolder fills
 * those views for the row's Type, runs the enter animation and then wires clicks to the
 * SingleProjectListener. Three typefaces loaded once from assets are shared by all rows, and
 * lastPosition, kept across binds, limits the animation to rows further down than any bound so
 * far.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

import quarovo.cri.qrcriapp.R;

public class SingleProjectAdapter
		extends RecyclerView.Adapter<SingleProjectAdapter.SingleProjectHolder> {

	/**
	 * Replaced by the constructor with the caller's own list object, so the caller's later changes
	 * appear after a notify call.
	 */
	List<SingleProjectModel> list = Collections.emptyList();
	Context context;

	public Typeface font, fontl, fonticon;

	/**
	 * Layout resource ids per view type: layout serves types 0 and 5, layoutproject 1,
	 * layoutaction 2, layoutnews 3 and layouttitle 4.
	 */
	int layout, layouttitle, layoutaction, layoutproject, layoutnews;

	private SingleProjectListener listener;
	/**
	 * Starts at -1 so that position 0 counts as new and animates on its first bind.
	 */
	private int lastPosition = -1;

	/**
	 * The layout arguments come in the order default, project, action, news, title, which differs
	 * from the field declaration order, so callers must follow this parameter list.
	 */
	public SingleProjectAdapter(List<SingleProjectModel> list, Context context, int layout,
	                            int layoutproject, int layoutaction, int layoutnews, int layouttitle,
	                            SingleProjectListener listener) {
		this.list = list;
		this.context = context;
		this.layout = layout;
		this.layouttitle = layouttitle;
		this.layoutaction = layoutaction;
		this.layoutproject = layoutproject;
		this.layoutnews = layoutnews;
		this.listener = listener;
		this.font = Typeface.createFromAsset(context.getAssets(), "fonts/gsd.ttf");
		this.fontl = Typeface.createFromAsset(context.getAssets(), "fonts/manrope-thin.otf");
		this.fonticon = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");
	}

	@Override
	public SingleProjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The default label shares case 0's branch, so an unexpected view type gets the default
		// layout; type 5 also inflates that same layout.
		switch (viewType) {
			default:
			case 0:
				View view_default = LayoutInflater.from(parent.getContext())
						.inflate(layout, parent, false);
				return new SingleProjectHolder(view_default, viewType);
			case 1:
				View view_desc = LayoutInflater.from(parent.getContext())
						.inflate(layoutproject, parent, false);
				return new SingleProjectHolder(view_desc, viewType);
			case 2:
				View view_action = LayoutInflater.from(parent.getContext())
						.inflate(layoutaction, parent, false);
				return new SingleProjectHolder(view_action, viewType);
			case 3:
				View view_news = LayoutInflater.from(parent.getContext())
						.inflate(layoutnews, parent, false);
				return new SingleProjectHolder(view_news, viewType);
			case 4:
				View view_title = LayoutInflater.from(parent.getContext())
						.inflate(layouttitle, parent, false);
				return new SingleProjectHolder(view_title, viewType);
			case 5:
				View view_title2 = LayoutInflater.from(parent.getContext())
						.inflate(layout, parent, false);
				return new SingleProjectHolder(view_title2, viewType);
		}
	}

	@Override
	public void onBindViewHolder(SingleProjectHolder holder, int position) {

		// Type is read with equals, so every row needs a non-null Type. Each block below touches
		// only the views the holder looked up for that type; the rest are null.
		if (list.get(position).Type.equals("0")) {
			holder.title.setText(list.get(position).Name);
			holder.title.setTypeface(font);
		}

		if (list.get(position).Type.equals("5")) {
			holder.title.setText(list.get(position).Name);
			holder.title.setTypeface(font);
		}

		// Project-detail row: pointsnr shows the Author field, and Description is rendered as
		// HTML.
		if (list.get(position).Type.equals("1")) {
			holder.points_title.setTypeface(font);
			holder.donez.setTypeface(font);
			holder.pointsnr.setText(list.get(position).Author);
			holder.pointsnr.setTypeface(font);
			holder.description.setTypeface(font);

			//noinspection deprecation
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.description.setText(Html.fromHtml(list.get(position).Description, Html.FROM_HTML_MODE_LEGACY));
			} else {
				holder.description.setText(Html.fromHtml(list.get(position).Description));
			}

			holder.category.setText(list.get(position).Category);
			holder.category.setTypeface(font);

			// Subtitle must be non-null; an empty Subtitle hides the volunteer section, and the
			// else branch also hides it on a reused holder.
			if(!list.get(position).Subtitle.equals("")) {
				holder.vol_title.setTypeface(font);
				holder.vol_desc.setTypeface(font);
				holder.vol_icon.setTypeface(fonticon);
				holder.vol_desc.setText(list.get(position).Subtitle);
				holder.vol_layout_title.setVisibility(View.VISIBLE);
			} else {
				holder.vol_layout_title.setVisibility(View.GONE);
			}

			// The Description test only decides whether this section is shown; the text placed in
			// desc_desc is CreatedDate.
			if(!list.get(position).Description.equals("")) {
				holder.desc_title.setTypeface(font);
				holder.desc_desc.setTypeface(font);
				holder.desc_icon.setTypeface(fonticon);
				holder.desc_desc.setText(list.get(position).CreatedDate);
				holder.desc_layout_title.setVisibility(View.VISIBLE);
			}
		}

		// Action (2) and news (3) rows share title, description, category and subtitle binding;
		// the type-specific blocks below add to it.
		if (list.get(position).Type.equals("2") || list.get(position).Type.equals("3")) {
			holder.title.setText(list.get(position).Name);
			holder.title.setTypeface(font);
			holder.description.setText(list.get(position).Description);
			holder.description.setTypeface(font);
			holder.category.setVisibility(View.VISIBLE);
			holder.category.setText(list.get(position).Category);
			holder.category.setTypeface(font);
			holder.subtitle.setText(list.get(position).Subtitle);
			holder.subtitle.setTypeface(font);
		}

		if (list.get(position).Type.equals("3")) {
			// Center-crops the image and then rounds its corners with a 20 px radius before the
			// cross-fade into the view.
			RequestOptions options = new RequestOptions()
					.transforms(new CenterCrop(), new RoundedCorners(20));
			holder.image.setVisibility(View.VISIBLE);
			Glide.with(context)
					.load(list.get(position).Image)
					.apply(options)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(holder.image);
		}

		if (list.get(position).Type.equals("2")) {
			// Action rows hide the description that the shared block above has just filled.
			holder.description.setVisibility(View.GONE);
			holder.year_date.setText(list.get(position).Author);
			holder.year_date.setTypeface(font);

			holder.date.setText(list.get(position).CreatedDate);
			holder.date.setTypeface(font);

			// Joins the two counts as "appointment (requests)"; for example hasAppointment "2" and
			// hasVolunteerRequests "5" give "2 (5)".
			holder.location.setText(list.get(position).hasAppointment + " (" + list.get(position).hasVolunteerRequests + ")");
			holder.location.setTypeface(font);
			holder.location_icon.setTypeface(fonticon);

			// action_implicat must be non-null; "1" shows the implicat section, any other value
			// hides it again on a reused holder.
			if(list.get(position).action_implicat.equals("1")) {
				holder.implicat.setVisibility(View.VISIBLE);
				holder.implicat_title.setTypeface(font);
				holder.implicat_icon.setTypeface(fonticon);
			} else {
				holder.implicat.setVisibility(View.GONE);
			}
		}

		if (list.get(position).Type.equals("3")) {
			holder.news_date.setTypeface(font);
			holder.date_icon.setTypeface(fonticon);
			holder.news_author.setTypeface(font);
			holder.news_icon.setTypeface(fonticon);

			holder.news_date.setText(list.get(position).CreatedDate);
			holder.news_author.setText(list.get(position).Author);
		}

		// Title row: Description holds the name of a string resource, whose text is shown in the
		// icon font.
		if (list.get(position).Type.equals("4")) {
			holder.title.setText(list.get(position).Name);
			holder.title.setTypeface(font);

			// getIdentifier returns 0 when no string resource has that name, and getString(0) then
			// throws Resources.NotFoundException.
			int resID = context.getResources().getIdentifier(list.get(position).Description, "string", context.getPackageName());
			holder.icon.setText(context.getResources().getString(resID));
			holder.icon.setTypeface(fonticon);
		}

		// Only rows past the furthest position bound so far animate. For example, after rows 0 to
		// 7 are bound lastPosition is 7, so scrolling back to row 3 plays nothing and reaching row
		// 8 does.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim);
		if (position > lastPosition) {
			holder.container.startAnimation(animation);
			lastPosition = position;
		}

		// Runs after binding, because the click listeners capture this bind's position.
		applyClickEvents(holder, position);

	}

	@Override
	public int getItemViewType(int i) {

		// Type values other than "1" to "5" leave 0, the default layout; a Type equals at most one
		// literal, so at most one if below changes val.
		int val = 0;

		if (list.get(i).Type.equals("1")) {
			val = 1;
		}

		if (list.get(i).Type.equals("2")) {
			val = 2;
		}

		if (list.get(i).Type.equals("3")) {
			val = 3;
		}

		if (list.get(i).Type.equals("4")) {
			val = 4;
		}

		if (list.get(i).Type.equals("5")) {
			val = 5;
		}

		return val;
	}

	@Override
	public void onViewDetachedFromWindow(SingleProjectHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Stops an enter animation still running when the row scrolls off, so a reused view does
		// not continue it.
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
	 * Holds the views of one row; each field is set only for the view types that use it and stays
	 * null otherwise.
	 */
	public class SingleProjectHolder
			extends RecyclerView.ViewHolder
			implements View.OnLongClickListener {

		public TextView title, subtitle, points_title, pointsnr, description, category, donez,
				date, year_date, location, location_icon, implicat_title, implicat_icon;
		public TextView date_icon, news_icon, news_author, news_date, vol_title, vol_desc, vol_icon,
				desc_title, desc_desc, desc_icon, icon;
		public ImageView logo, image;
		public LinearLayout container, donez_btn;
		public RelativeLayout implicat, vol_layout_title, desc_layout_title;

		public SingleProjectHolder(View itemView, int viewType) {
			super(itemView);

			// Looked up for every view type because binding animates and wires clicks on container
			// for all rows, so each layout needs an R.id.container view.
			container = itemView.findViewById(R.id.container);


			if (viewType == 0) {
				title = itemView.findViewById(R.id.title);
			}

			if (viewType == 5) {
				title = itemView.findViewById(R.id.title);
			}

			if (viewType == 1) {
				points_title = itemView.findViewById(R.id.points_title);
				pointsnr = itemView.findViewById(R.id.pointsnr);
				subtitle = itemView.findViewById(R.id.subtitle);
				description = itemView.findViewById(R.id.description);
				logo = itemView.findViewById(R.id.logo);
				category = itemView.findViewById(R.id.category);
				donez_btn = itemView.findViewById(R.id.donez_btn);
				donez = itemView.findViewById(R.id.donez);
				vol_title = itemView.findViewById(R.id.vol_title);
				vol_desc = itemView.findViewById(R.id.vol_desc);
				vol_icon = itemView.findViewById(R.id.vol_icon);
				vol_layout_title = itemView.findViewById(R.id.vol_layout_title);
				desc_title = itemView.findViewById(R.id.desc_title);
				desc_desc = itemView.findViewById(R.id.desc_desc);
				desc_icon = itemView.findViewById(R.id.desc_icon);
				desc_layout_title = itemView.findViewById(R.id.desc_layout_title);
			}

			if (viewType == 2) {
				subtitle = itemView.findViewById(R.id.subtitle);
				title = itemView.findViewById(R.id.title);
				description = itemView.findViewById(R.id.description);
				image = itemView.findViewById(R.id.image);
				category = itemView.findViewById(R.id.category);
				date = itemView.findViewById(R.id.date);
				year_date = itemView.findViewById(R.id.year_date);
				implicat = itemView.findViewById(R.id.implicat);
				implicat_title = itemView.findViewById(R.id.implicat_title);
				implicat_icon = itemView.findViewById(R.id.implicat_icon);
				location = itemView.findViewById(R.id.location);
				location_icon = itemView.findViewById(R.id.location_icon);
			}

			if (viewType == 3) {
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

			if(viewType == 4) {
				title = itemView.findViewById(R.id.title);
				icon = itemView.findViewById(R.id.icon);
			}


			// Covers long presses on the item view outside container; applyClickEvents sets a
			// separate long-click listener on container itself.
			itemView.setOnLongClickListener(this);
		}

		@Override
		public boolean onLongClick(View v) {
			// getAdapterPosition gives the current position, which is RecyclerView.NO_POSITION
			// (-1) while the row has no position in the adapter.
			listener.onRowLongClicked(getAdapterPosition());
			v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			return true;
		}
	}

	/**
	 * Called on every bind, so the listeners replace those from the holder's previous row. The
	 * positions they report are fixed at bind time.
	 */
	private void applyClickEvents(SingleProjectHolder holder, final int position) {
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRowClicked(position);
			}
		});

		// Only type-1 holders have these three views, so they are wired only for that type.
		if(list.get(position).Type.equals("1")) {
			holder.donez_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDonezClicked(position);
				}
			});

			holder.vol_layout_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onVolClicked(position);
				}
			});

			holder.desc_layout_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDescClicked(position);
				}
			});
		}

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
	 * Implemented by the screen that hosts this adapter; every callback receives the row's
	 * position in the list.
	 */
	public interface SingleProjectListener {
		void onRowClicked(int position);

		void onRowLongClicked(int position);

		void onDonezClicked(int position);
		void onVolClicked(int position);
		void onDescClicked(int position);
	}
}
