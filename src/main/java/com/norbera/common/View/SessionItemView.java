/*
 * Builds one list row for an agenda session and binds a session's data to it. getImageLayout
 * supplies the left image strip, a subsession banner followed by a category banner. getTextLayout
 * supplies the text column, a title above a row holding time/date and location, with each child
 * tagged by a fixed id. The nested ViewHolder looks those children up by id once, and fill then
 * sets the texts, the marker icons from the user profile, the banner widths and the category
 * image. CreateView reuses a passed row only when its tag already holds a ViewHolder, so fill must
 * run on every reuse to overwrite the previous session's values.
 */
package com.norbera.common.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbera.common.ApplicationData;
import com.norbera.common.CategoriesXml;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.UserProfileItem;
import com.norbera.common.EPUtility;
import com.norbera.common.NorbeRaElement;

public class SessionItemView extends EPBaseItemView{
	private static final String TAG = "SessionItemView";
	/**
	 * These sizes are in dp units and each is passed through EPUtility.DP before being used as a
	 * layout size.
	 */
	protected static int IMG_WIDTH = 23;
	@Override
	protected int getImageWidth() { return IMG_WIDTH; }
	/**
	 * Besides being reported through getRowHeight, ROW_HEIGHT sets the height of both banners, so
	 * they span the whole row.
	 */
	protected static int ROW_HEIGHT =  70;
	@Override
	protected int getRowHeight() { return ROW_HEIGHT; }
	/**
	 * fill derives the strip width from this: 15 + 10 = 25 for a plain session, and 15 * 2 + 10 =
	 * 40 when the subsession banner is shown.
	 */
	protected static int BANNER_WIDTH  = 15;

	/**
	 * The base-class ids looked up in ViewHolder (NOTE_IV_ID, STAR_IV_ID and others) must differ
	 * from these, or findViewById could return the wrong child.
	 */
	public static int ICON_IV_ID		= 11002;
	public static int SUBSESSION_IV_ID  = 11003;
	public static int TITLE_TV_ID		= 11004;
	public static int TIME_DATE_TV_ID	= 11005;
	public static int LOCATION_TV_ID	= 11006;
	
	/**
	 * Only bCarrot varies per caller; the other base-constructor flags are fixed for session rows.
	 */
	public SessionItemView(Context context, EPListItemHandler handler, boolean bCarrot) {
		super(context , handler, true, true, true, true, false, false, bCarrot);
	}
	
	@Override
	protected RelativeLayout getImageLayout(Context context){
		RelativeLayout relLayout = new RelativeLayout(context);		
			
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setGravity(Gravity.LEFT);
		linLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																  LinearLayout.LayoutParams.WRAP_CONTENT));
		relLayout.addView(linLayout);
		
		// subsession icon placeholder
		{
			ImageView ivSub = new ImageView(context);
			
			int h = EPUtility.DP(ROW_HEIGHT);
			int w = EPUtility.DP(BANNER_WIDTH);
			// tempW is used only to compute the horizontal scale of the asset bitmap below.
			int tempW = EPUtility.DP(IMG_WIDTH);
			ivSub.setLayoutParams(new LinearLayout.LayoutParams(w, h, 1.0f));
			ivSub.setId(SUBSESSION_IV_ID);
			ivSub.setScaleType(ImageView.ScaleType.MATRIX);
			ivSub.setBackgroundColor(Color.TRANSPARENT);

			String imgSub = "event_images/cat_bg_subsession" + "@2x.png";
			String imgPathSub = ApplicationData.Get(context).GetEventImagePath(context, imgSub);
			Resources res = context.getResources();
			// With no event image path, the bitmap is loaded from assets under the same relative
			// name. The MATRIX scale stretches each axis by target over intrinsic size, so a
			// bitmap twice as wide as tempW is halved horizontally.
			if(imgPathSub == null || imgPathSub.equals("")){
				BitmapDrawable drawable = new BitmapDrawable(res, EPUtility.CreateBitampFromAssets(context, imgSub));
				ivSub.setMinimumHeight(h);
				ivSub.setMaxHeight(h);
				ivSub.setMinimumWidth(w);
				ivSub.setMaxWidth(w);
				ivSub.setImageDrawable(drawable);

				Matrix mat = new Matrix();
				mat.setScale((float)tempW / (float)drawable.getIntrinsicWidth(), 
							 (float)h / (float)drawable.getIntrinsicHeight());
				ivSub.setImageMatrix(mat);
				
			}else{
				// This branch sets only minimum sizes and applies no scaling matrix of its own.
				BitmapDrawable drawable = new BitmapDrawable(imgPathSub);
				ivSub.setMinimumHeight(h);
				ivSub.setMinimumWidth(w);

				ivSub.setImageDrawable(drawable);

			}
			linLayout.addView(ivSub);
		}
		
		// track icon
		ImageView iv = new ImageView(context);
		
		int h = EPUtility.DP(ROW_HEIGHT);
		int w = EPUtility.DP(BANNER_WIDTH);

		iv.setLayoutParams(new LinearLayout.LayoutParams(w, h, 1.0f));
		
		iv.setId(ICON_IV_ID);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		linLayout.addView(iv);
		
		return relLayout;
	}
	
	@Override
	protected LinearLayout getTextLayout(Context context){
		int dp50 = EPUtility.DP(50);
		
		LinearLayout verLayout = new LinearLayout(context);
		verLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																LinearLayout.LayoutParams.FILL_PARENT));
		verLayout.setOrientation(LinearLayout.VERTICAL);

		{
			TextView titleTv = new TextView(context);
			// The title has weight 1 with FILL_PARENT height, so it takes whatever height remains
			// after the wrap-content time/location row.
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			titleTv.setTypeface(Typeface.DEFAULT_BOLD);
			titleTv.setTextColor(Color.BLACK);
			titleTv.setId(TITLE_TV_ID);
			
			// set title to a maximum of 2 rows
			titleTv.setLines(2);
			titleTv.setEllipsize(TextUtils.TruncateAt.END);
			
			// centered between top and bottom of text layout
			titleTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	
			// Add more padding on right side of text, so it doesn't
			// run into the icons (which are aligned to parent).
			titleTv.setPadding(0, 0, dp50, 0);
			titleTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																  LinearLayout.LayoutParams.FILL_PARENT,
																  1.0f));
			verLayout.addView(titleTv);
		}		

		// Row for time/date and location
		// height set to wrap content
		LinearLayout linLayout = new LinearLayout(context);
		linLayout.setOrientation(LinearLayout.HORIZONTAL); 
		linLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																LinearLayout.LayoutParams.WRAP_CONTENT));
		verLayout.addView(linLayout);
		{						
			// time/date
			// left aligned, padding on right side is set
			{
				TextView timeDateTv = new TextView(context);
				timeDateTv.setId(TIME_DATE_TV_ID);
				timeDateTv.setTextColor(Color.GRAY);
				timeDateTv.setGravity(Gravity.LEFT);
				timeDateTv.setPadding(0, 0, EPUtility.DP(10), 0);
				timeDateTv.setSingleLine();
				timeDateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				// Both texts in this row use FILL_PARENT width with weight 1, so the row width is
				// split evenly between time/date and location.
				timeDateTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																		 LinearLayout.LayoutParams.FILL_PARENT,
																		 1.0f));
				linLayout.addView(timeDateTv);
			}
			
			// location
			// right aligned
			{
				TextView locTv = new TextView(context);			
				locTv.setId(LOCATION_TV_ID);
				locTv.setTextColor(Color.GRAY);
				locTv.setGravity(Gravity.RIGHT);
				locTv.setSingleLine();
				locTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				locTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																	LinearLayout.LayoutParams.WRAP_CONTENT,
																	1.0f));
				linLayout.addView(locTv);
			}
		}
		
		return verLayout;
	}

	@Override
	protected int getLeftIconPad(){
		return 0;
	}

	@Override
	protected int getTopBottomIconPad(){
		return 0;
	}


	
	/**
	 * Caches the row's child views so that binding a session does not repeat findViewById calls.
	 */
	public static class ViewHolder extends EPBaseItemView.ViewHolder{
		ImageView iconIv;
		ImageView subIv;
		TextView titleTv;
		TextView timeTv;
		TextView locTv;

		ImageView noteIv;
		ImageView starIv;
		ImageView creditIv;
		ImageView schedIv;
		RelativeLayout imagesLv;

		RelativeLayout backLv;
		
		/**
		 * A fresh row, with a null handler and bCarrot true, is built when v is null, untagged, or
		 * tagged with some other holder type. Otherwise v is cast directly, so callers must pass
		 * only rows made here.
		 */
		public static SessionItemView CreateView(Context context, View v){
			SessionItemView view;
			if(v == null || v.getTag() == null || !(v.getTag() instanceof ViewHolder)){
				view = new SessionItemView(context , null, true);
				ViewHolder vh = new ViewHolder(view);
				
				view.setTag(vh);
			}else{
				view = (SessionItemView)v;
			}			
			return view;
		}
		
		/**
		 * The cast to RelativeLayout assumes the root row view is one; backLv is later used to set
		 * the row background colour.
		 */
		public ViewHolder(View v){
			super(v,EPItemViews.TYPE.SESSION);
			backLv = (RelativeLayout) v;
			imagesLv = (RelativeLayout) v.findViewById(EPBaseItemView.IMAGE_LAYOUT_ID);
			iconIv = (ImageView) v.findViewById(ICON_IV_ID);
			subIv = (ImageView) v.findViewById(SUBSESSION_IV_ID);
			titleTv = (TextView) v.findViewById(TITLE_TV_ID);
			timeTv = (TextView) v.findViewById(TIME_DATE_TV_ID);
			locTv = (TextView) v.findViewById(LOCATION_TV_ID);
			noteIv = (ImageView) v.findViewById(EPBaseItemView.NOTE_IV_ID);
			starIv = (ImageView) v.findViewById(EPBaseItemView.STAR_IV_ID);
			creditIv = (ImageView) v.findViewById(EPBaseItemView.CREDIT_IV_ID);
			schedIv = (ImageView) v.findViewById(EPBaseItemView.SCHEDULE_IV_ID);			
		}
		
		// fills the view with the given session's data on a light background
		public void fill(Context context, AgendaData agendaData){
			fill(context, agendaData, false);
		}
		// this method is to centralize where different instances of the view holder fill UI with data
		public void fill(Context context, AgendaData agendaData, boolean bDarkBg){
			// timeTv ends up as "start-end", two spaces, then the short date, each formatted by
			// EPUtility for the context's locale.
			titleTv.setText(agendaData.GetTitle());
			
			String timeStart = EPUtility.GetLocalizedTime2(context, agendaData.GetStart());
			String timeEnd = EPUtility.GetLocalizedTime2(context, agendaData.GetStop());
			String date = EPUtility.GetLocalizedShortDate2(context, agendaData.GetDate());
			timeTv.setText(timeStart+"-"+timeEnd+"  "+date);
			
			locTv.setText(agendaData.GetLocation());

			// The note icon shows only when a profile note item exists with a non-empty value; a
			// missing item or an empty value hides it. INVISIBLE rather than GONE keeps the icon
			// slots from shifting.
			boolean bNote = false;
			UserProfileItem item = ApplicationData.GetUserProfile(context).GetItem("agenda", 
					 				 									  		   "note",
					 				 									  		   agendaData.GetId());
			if(item != null){
				if(! item.GetVal().equals(""))
					bNote = true;
				else
					bNote = false;
			}		
			if(bNote)
				noteIv.setVisibility(View.VISIBLE);
			else
				noteIv.setVisibility(View.INVISIBLE);
			
			// Like, credit and schedule markers depend only on whether a profile item exists, not
			// on its value.
			boolean bLike = ApplicationData.GetUserProfile(context).ItemExists(context, 
																			   "agenda", 
																			   "like", 
																			   agendaData.GetId());
			if(bLike)
				starIv.setVisibility(View.VISIBLE);
			else
				starIv.setVisibility(View.INVISIBLE);
			
			boolean bCredit = ApplicationData.GetUserProfile(context).ItemExists(context, 
																				 "agenda", 
																				 "credit", 
																				 agendaData.GetId());
			if(bCredit)
				creditIv.setVisibility(View.VISIBLE);
			else
				creditIv.setVisibility(View.INVISIBLE);
				
			boolean bSchedule = ApplicationData.GetUserProfile(context).ItemExists(context, 
																				   "agenda", 
																				   "schedule", 
																				   agendaData.GetId());
			if(bSchedule)
				schedIv.setVisibility(View.VISIBLE);
			else
				schedIv.setVisibility(View.INVISIBLE);
			
			// A non-null, non-empty parent id marks a subsession and widens the strip to make room
			// for subIv. Both branches reset the visibility and size of subIv, because a recycled
			// row may still hold the previous session's state. GONE removes its space entirely.
			int bannerWidth = BANNER_WIDTH + 10;
			if(agendaData.GetParentId() != null && !agendaData.GetParentId().equals("")){
				bannerWidth = BANNER_WIDTH * 2 + 10;
				subIv.setVisibility(View.VISIBLE);
				subIv.setLayoutParams(new LinearLayout.LayoutParams(EPUtility.DP(BANNER_WIDTH), EPUtility.DP(ROW_HEIGHT)));
			}else{
				subIv.setVisibility(View.GONE);
			}
			imagesLv.setLayoutParams(new RelativeLayout.LayoutParams(EPUtility.DP(bannerWidth), EPUtility.DP(ROW_HEIGHT)));
			setTrackImage(context, iconIv, agendaData);
			// Chooses light grey (248, 248, 248) for the dark-background variant and white
			// otherwise; the two-argument overload always passes false.
			if(bDarkBg){
				backLv.setBackgroundColor(Color.argb(255, 248, 248, 248));
			}else{
				backLv.setBackgroundColor(Color.WHITE);
			}
		}
		
		/**
		 * The text is set only when the base holder found an age view; otherwise the call does
		 * nothing.
		 */
		public void setTimeTv(String timeAgo){
			if(mAgeTv != null){
				mAgeTv.setText(timeAgo);
			}
		}		
	}
	private static void setTrackImage(Context context, ImageView imageView, AgendaData agendaData){
		String img = "event_images/";	
		String imgPath = "";
		String type = agendaData.GetCategory();
		
		CategoriesXml catXml = ApplicationData.GetCategoriesXml(context);
		if(catXml != null) {
			int num = catXml.GetNumSubItems(0);
			for(int  idx = 0; idx < num; idx++){
				NorbeRaElement elem = catXml.GetElement(idx);
				if(type != null && type.equals(elem.GetAttribute("s"))){
					img += "cat_bg_" + elem.GetAttribute("id") + "@2x.png";
					imgPath = ApplicationData.Get(context).GetEventImagePath(context, img);
				}	
			}
		}
			
		int h = EPUtility.DP(ROW_HEIGHT);
		int w = EPUtility.DP(IMG_WIDTH);
		
		// Replaces the BANNER_WIDTH params set in getImageLayout with an IMG_WIDTH by ROW_HEIGHT
		// size with no weight, and does so on every fill.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
		if(imgPath == null || imgPath.equals("")){
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), EPUtility.CreateBitampFromAssets(context, img));
			imageView.setImageDrawable(drawable);
		}else{
			BitmapDrawable drawable = new BitmapDrawable(imgPath);
			imageView.setImageDrawable(drawable);
		}
	}


}
