/*
 * Builds the expandable-list detail screen for one agenda session and handles taps on it. The
 * constructor loads the session's agenda row using the data source's detail id. It also records
 * whether the session's location has a map image, and looks up the session's "xpub" and "ext/html"
 * media items. Group headers, child taps and long presses are all dispatched on the region that
 * the data source reports for each group. Handout buttons are dispatched on their name string. For
 * ads, createAdView picks one ad index and keeps it, so a later tap in onChildClick opens the same
 * ad. AdDataUpdate pre-downloads ad images and runs only once, controlled by the adUpdated flag.
 */
package com.norbera.common.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norbera.common.AdData;
import com.norbera.common.AdXml;
import com.norbera.common.AgendaTable;
import com.norbera.common.ApplicationData;
import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Data.UserData;
import com.norbera.common.DataSources.SessionDetailDataSource;
import com.norbera.common.DownloadLibrary;
import com.norbera.common.DownloadLibraryItem;
import com.norbera.common.EPLocal;
import com.norbera.common.EPUtility;
import com.norbera.common.NorbeRaActivity;
import com.norbera.common.NorbeRaElement;
import com.norbera.common.NorbeRaLaunchFactory;
import com.norbera.common.NorbeRaViewFactory;
import com.norbera.common.MediaTable;
import com.norbera.common.SessionDetailActivity;
import com.norbera.common.UserProfile;
import com.norbera.common.UserProfileHelper;
import com.norbera.common.View.EPItemViews;

import java.util.ArrayList;
import java.util.Random;

public class SessionDetailAdapter extends EPBaseDetailAdapter {
	private static final String TAG = "SessionDetailAdapter";
	
	/**
	 * True when the maps table returns a non-empty img for this session's location;
	 * OnLocationButtonPress opens the map only when this is set.
	 */
	private boolean foundMapLocation = false;
	/**
	 * Created on the first ad-region tap and passed to AdData.GetAdXml from both onChildClick and
	 * AdDataUpdate.
	 */
	private AdData adData = null;
	/**
	 * Once set, either by AdDataUpdate or by createAdView finding the image stored locally,
	 * AdDataUpdate does nothing more.
	 */
	private boolean adUpdated = false;
	/**
	 * -1 means no ad chosen yet; createAdView picks an index once and onChildClick reads the same
	 * value, so the tapped ad matches the one shown.
	 */
	private int adIndex = -1;
	/**
	 * Filled in the constructor; supplies the date, start, stop, location, media ids and parent id
	 * used throughout the adapter.
	 */
	private AgendaData mAgendaData = new AgendaData();
	/**
	 * Opened by the "slides" handout button; filled with the session's "xpub" media item.
	 */
	private MediaData xpubMediaData;
	/**
	 * Opened by the "mic" handout button; filled with the session's "ext/html" media item.
	 */
	private MediaData buyMediaData;
	
	public SessionDetailAdapter(Activity activity, SessionDetailDataSource dataSource) {
		super(activity, dataSource);
		
		// The agenda row is read by the data source's detail id, so every later use of mAgendaData
		// refers to the session being shown.
		AgendaTable agendaTable = (AgendaTable) ApplicationData.GetTable(mContext, "agenda");
		agendaTable.GetTableData(dataSource.getDetailId(), mAgendaData);
		// A non-empty img attribute for the session's location means a map can be opened for it.
		foundMapLocation = !ApplicationData.FindAttribute(mContext, "maps", "location", mAgendaData.GetLocation(), "img").equals("");

		// The MediaData objects are created before the lookup, so the handout buttons get a
		// non-null object even when nothing matches or large-data mode skips the lookup.
		xpubMediaData = new MediaData();
		if (MediaIdForSession("xpub", xpubMediaData)) {
		}
		
		buyMediaData = new MediaData();
		if (MediaIdForSession("ext/html", buyMediaData)) {
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;

		// Regions that have children get a banner only for the subsession and comment regions;
		// every other region gets a blank FrameLayout.
		if (mDataSource.getChildrenCount(groupPosition) == 0) { // It's possible to have regions with no items - for these return an empty GroupView
			view = new FrameLayout(mContext);
		} else {
			switch (((SessionDetailDataSource)mDataSource).getRegion(groupPosition)) {
				case SubsessionRegion:
					String bannerMsg = null;
					// An empty parent id marks a top-level session, whose children are
					// subsessions. With captions enabled the subsession title is pluralised by
					// appending "s", so a title of "Talk" becomes "Talks". A child session is
					// labelled instead with the main-session caption.
					if (mAgendaData != null && mAgendaData.GetParentId().equals("")) {
						if(ApplicationData.GetDefine(this.mContext, "EP_ENABLE_CAPTIONS").equals("true")) 
						{
							bannerMsg = ApplicationData.Get(this.mContext).EP_SUBSESSION_TITLE + "s";
						}
						else
						{
							bannerMsg = "Subsessions";
						}
					} else {
						bannerMsg = EPUtility.CaptionOverride(mContext, "EP_MAIN_SESSION_TITLE", EPLocal.GetString(208));
					}
					view = NorbeRaViewFactory.CreateIconBannerCellView(mContext, "nav_clock", bannerMsg);
					break;
				case CommentRegion:
					// The comment count returned by FetchComments is shown as the banner's badge
					// text.
					int numComments = ((SessionDetailDataSource)mDataSource).FetchComments();
					view = NorbeRaViewFactory.CreateIconBannerCellView(mContext, "tab_comments_sta_w", EPLocal.GetString(469), String.valueOf(numComments));
					break;
				default:
					view = new FrameLayout(mContext);
					break;
			}
		}

		return view;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The result stays false unless a launch call reports that it handled the click.
		boolean result = false;
		SessionDetailDataSource dataSource = (SessionDetailDataSource)mDataSource;
		TableData tableData = dataSource.getTableData(groupPosition, childPosition);
		String tid = tableData.GetId();

		switch (dataSource.getRegion(groupPosition)) {
			case SubsessionRegion:
				result = NorbeRaLaunchFactory.LaunchSessionViewActivity(mActivity, tid, null);
				break;
			case CommentRegion:
				// Opens commenting for the whole session (mTid), not for the tapped row.
				result = NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, ApplicationData.GetUserProfile(mContext).GetMyId(), "agenda", this.mTid);
				break;
			case AdRegion:
				if (adData == null) {
					adData = new AdData(mContext, this);
				}
				AdXml adXml = AdData.GetAdXml(mContext, adData);
				if (adXml != null) {
					// Uses the adIndex that createAdView chose, so the ad that opens is the one on
					// screen.
					NorbeRaElement elem = adXml.GetElement(0, adIndex);
					NorbeRaElement urlElem = elem.GetSubElement("URL");
					if (urlElem != null) {
						String url = elem.GetSubElement("URL").GetAttribute("s");
						String adId = elem.GetAttribute("id");
						UserProfile up = ApplicationData.GetUserProfile(mContext);
						// The click is counted before the URL scheme is checked. A URL that is
						// neither HTTP nor a URN is counted but opens nothing, and the result
						// stays false.
						UserProfileHelper.IncrementClicked(mContext, up, "privt", "ad", adId);
						if (EPUtility.IsHTTP(url)) {
							result = NorbeRaLaunchFactory.LaunchExternalWebActivity(mActivity, mContext, url);
						} else if (EPUtility.IsURN(url)) {
							result = NorbeRaLaunchFactory.LaunchURN(mActivity, url);
						}
					}
				}
				break;
			case MediaRegion:
				// The CURRENTID hash code is set only for the duration of the media launch, so the
				// launched item can see which session it came from; it is cleared straight after.
				NorbeRaLaunchFactory.SetLaunchHashCodes("CURRENTID", this.mTid);
				result = NorbeRaLaunchFactory.LaunchMediaItem(mActivity, (MediaData) tableData);
				NorbeRaLaunchFactory.ClearLaunchHashCodes();
				break;
			case SpeakerRegion:
				result = NorbeRaLaunchFactory.LaunchSpeakerViewActivity(mActivity, tid, "speakers", null);
				break;
			case ExhibitorRegion:
				result = NorbeRaLaunchFactory.LaunchExhibitorViewActivity(mActivity, tid, null);
				break;
			case TimeLocRegion:
				// Time and location rows do not consume the click.
				result = false;
				break;
			default:
				break;
		}

		return result;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		boolean result = false;
		// The id is a packed expandable-list position, so it is decoded into group and child
		// before the row data is looked up.
		int children = ExpandableListView.getPackedPositionChild(id);			 
		int parentPos = ExpandableListView.getPackedPositionGroup(id);
		
		SessionDetailDataSource dataSource = (SessionDetailDataSource)mDataSource;
		TableData tableData = dataSource.getTableData(parentPos, children);
		String tid = tableData.GetId();

		// Each handled region toggles a state: schedule for subsessions, a "like" for media and
		// for speakers. The adapter then calls notifyDataSetChanged so the row indicators redraw,
		// and returns true to consume the long press.
		switch (dataSource.getRegion(parentPos)) {
			case SubsessionRegion:
				if (SessionDetailActivity.ScheduleSessionExists(mContext, tid)) {
					SessionDetailActivity.ScheduleSessionRemove(mContext, tid);
				} else {
					SessionDetailActivity.ScheduleSessionAdd(mContext, tid);
				}
				
				notifyDataSetChanged();
				result = true;
				break;
			case MediaRegion:
				if (ApplicationData.GetUserProfile(mContext).ItemExists(mContext, "media", "like", tid)) {
					ApplicationData.GetUserProfile(mContext).Remove(mContext, "media", "like", tid);
				} else {
					ApplicationData.GetUserProfile(mContext).Add(mContext, "media", "like", tid, "0", "store", tid);
				}
				
				notifyDataSetChanged();
				result = true;
				break;
			case SpeakerRegion:
				if (ApplicationData.GetUserProfile(mContext).ItemExists(mContext, "speakers", "like", tid)) {
					ApplicationData.GetUserProfile(mContext).Remove(mContext, "speakers", "like", tid);
				} else {
					ApplicationData.GetUserProfile(mContext).Add(mContext, "speakers", "like", tid, "0", "store", tid);
				}
				
				notifyDataSetChanged();
				result = true;
				break;
			default:
				break;
		}
		
		return result;
	}

	@Override
	public EPItemViews.TYPE getChildEnum(int groupPosition, int childPosition) {
		return ((SessionDetailDataSource)mDataSource).getChildEnum(groupPosition, childPosition);
	}
	
	@Override
	public int OnHandoutButtonClick(Context context, String name, int index, int itemIndex) {
		// Results from the schedule, credit, like and comment helpers are returned as they are;
		// every other button returns 0.
		if (name.equals("notes")) {
			String[] favoritesTitle = new String[1];
			// The tip appears only when a favourites title is available. Its text is string 30
			// followed by string 500 formatted with that title.
			if (ApplicationData.GetFavoritesTitle(mContext, favoritesTitle)) {
				String msgStr1 = String.format(EPLocal.GetString(500), favoritesTitle[0]);
				String msgStr2 = String.format("%s %s", EPLocal.GetString(30), msgStr1);
				NorbeRaActivity.DidYouKnow(mContext, "LaunchNote", msgStr2);
			}
			NorbeRaLaunchFactory.LaunchNotesActivity(mActivity, mContext, "agenda", "note", mTid);
		} else if (name.equals("slides")) {
			NorbeRaLaunchFactory.LaunchMediaItem(mActivity, xpubMediaData);
		} else if (name.equals("mic")) {
			NorbeRaLaunchFactory.LaunchMediaItem(mActivity, buyMediaData);
		} else if (name.equals("share")) {
			// For tid "42" the URN is "urn:norbera:all:share:session:42".
			String urn = "urn:norbera:all:";
			urn += "share:session:";
			urn += this.mTid;
			
			NorbeRaLaunchFactory.LaunchURN(mActivity, urn, null);
			
			
		} else if (name.equals("schedule")) {
			return OnHandoutButtonClickSchedule(context, index, itemIndex);
		} else if (name.equals("credit")) {
			return OnHandoutButtonClickCredit(index, itemIndex);
		} else if (name.equals("like")) {
			return OnHandoutButtonClickLike(index, itemIndex);
		} else if (name.equals("map")) {
			if ( ApplicationData.EP_DEBUG )
				Log.i(TAG, "LaunchMapActivity: " + mAgendaData.GetLocation());
			
			// For location "Hall A" the URN is "urn:norbera:all:mapview:agenda_location:Hall A".
			// Unlike OnLocationButtonPress, this path does not check foundMapLocation or test for
			// an empty location.
			String urn = "urn:norbera:all:";
			urn += "mapview:agenda_location:";
			urn += this.mAgendaData.GetLocation();
			
			NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, urn);
			
		} else if (name.equals("nearme")) {
			NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(mActivity, mContext, mAgendaData.GetDate(), mAgendaData.GetStart(), mAgendaData.GetStop(), mAgendaData.GetLocation());
		} else if (name.equals("comment")) {
			return OnHandoutButtonClickComment();
		} else {
			if ( ApplicationData.EP_DEBUG )
				Log.i(TAG, "No handout button found");
		}
		
		return 0;
	}
	
	/**
	 * Returns the new like state: 1 after adding the like (index 0), 0 after removing it. When
	 * profiles are enabled, login is launched first, and the like is still changed regardless. The
	 * follow-up like or unlike operation runs only when the add or remove returns true.
	 */
	public int OnHandoutButtonClickLike(int index, int itemIndex) {
		int result = 0;
		
		if (ApplicationData.GetDefine(mContext, "EP_USERPROFILE_ENABLED").equals("true")) {
			NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity);
		}

		if (index == 0) {
			if (SessionDetailActivity.LikeAdd(mContext, mTid)) NorbeRaLaunchFactory.LaunchLikeOperation(mActivity, mContext, mTid);
			result = 1;
		} else {
			if (SessionDetailActivity.LikeRemove(mContext, mTid)) NorbeRaLaunchFactory.LaunchUnLikeOperation(mActivity, mContext, mTid);
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Shows a confirmation dialog whose title and message come from the credit-tracking defines.
	 * Only the positive button (string 82) adds the credit; the negative button (string 13) just
	 * closes the dialog.
	 */
	public void ConfirmCreditAddDialog() {
	    String title = ApplicationData.GetDefine(mContext, "EP_CREDIT_TRACKING_CAPTION");
	    String msg = ApplicationData.GetDefine(mContext, "EP_CREDIT_TRACKING_DLG_DESC");
		
	    // The dialog's context is wrapped in the translucent no-title theme.
	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_Translucent_NoTitleBar));
	    builder.setMessage(msg)
	           .setCancelable(true)
	           .setTitle(title)
	           .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Order is store the credit, sync the profile, then open the credit URN.
	            	   // For tid "123" the URN is "urn:norbera:all:agenda:credit:123".
	            	   SessionDetailActivity.CreditSessionAdd(mActivity, mTid);
	        		   ApplicationData.GetUserProfile(mActivity).Sync(mActivity, "normal");

	            	   String urn = "urn:norbera:all:";
					   urn += "agenda:credit:";
					   urn += SessionDetailAdapter.this.mTid;
							
					   NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
	               }
	           })
	           .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // do nothing
	               }
	           });
		
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Mirrors ConfirmCreditAddDialog: on confirm it removes the credit, syncs the profile and
	 * opens the same "agenda:credit:" URN for this session.
	 */
	public void ConfirmCreditRemoveDialog() {
	    String title = ApplicationData.GetDefine(mContext, "EP_CREDIT_REMOVE_TRACKING_CAPTION");
	    String msg = ApplicationData.GetDefine(mContext, "EP_CREDIT_REMOVE_TRACKING_DLG_DESC");
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mActivity, android.R.style.Theme_Translucent_NoTitleBar));
	    builder.setMessage(msg)
	           .setCancelable(true)
	           .setTitle(title)
	           .setPositiveButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   SessionDetailActivity.CreditSessionRemove(mActivity, mTid);
	        		   ApplicationData.GetUserProfile(mActivity).Sync(mActivity, "normal");

	            	   String urn = "urn:norbera:all:";
					   urn += "agenda:credit:";
					   urn += SessionDetailAdapter.this.mTid;
							
					   NorbeRaLaunchFactory.LaunchURN(mActivity, urn);
	               }
	           })
	           .setNegativeButton(EPLocal.GetString(13), new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // do nothing
	               }
	           });
		
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Always returns 0, because the credit change happens later in the dialog callback. Only
	 * logged-in users get the dialog; everyone else gets a toast and, when profiles are enabled,
	 * the login screen.
	 */
	private int OnHandoutButtonClickCredit(int index, int itemIndex) {
		int result = 0;

		UserProfile up = ApplicationData.GetUserProfile(mContext);
		if (up.IsLoggedIn(mContext)) {
			if ( index == 0 ) {
				ConfirmCreditAddDialog();
			} else {
				ConfirmCreditRemoveDialog();
			}

		} else {
			Toast.makeText(mContext, "You must login to claim CME credits. See the Settings tab.", Toast.LENGTH_LONG).show();
			
			if (ApplicationData.GetDefine(mContext, "EP_USERPROFILE_ENABLED").equals("true")) {
				NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity);
			}
		}
		
		return result;
	}
	
	/**
	 * Index 0 schedules the session; any other index unschedules it. The result is the schedule
	 * state afterwards: 1 when the session ends up scheduled, 0 otherwise. A failed add therefore
	 * gives 0, and a failed removal gives 1.
	 */
	private int OnHandoutButtonClickSchedule(Context context, int index, int itemIndex) {
		int result = 0;
		
		if (index == 0) {
			if (!SessionDetailActivity.ScheduleSessionAdd(context, mTid)) {
				if ( ApplicationData.EP_DEBUG )
					Log.i(TAG, "Unable to schedule session: " + mTid);
				result = 0;
			} else {
				result = 1;
			}
		} else {
			if (!SessionDetailActivity.ScheduleSessionRemove(context, mTid)) {
				if ( ApplicationData.EP_DEBUG )
					Log.i(TAG, "Unable to un-schedule session: " + mTid);
				result = 1;
			} else {
				result = 0;
			}
		}
		
		((SessionDetailDataSource)mDataSource).RunICS();
		// RunICS and the login launch both happen after either branch, whether or not the schedule
		// change succeeded.
		if (ApplicationData.GetDefine(mContext, "EP_USERPROFILE_ENABLED").equals("true")) {
			NorbeRaLaunchFactory.LaunchUserProfileLogin(mActivity);
		}
		
		return result;
	}
	
	
	/**
	 * Always returns 0. If the user's profile record is found with a null or empty name, an alert
	 * is shown and commenting does not open. If the record is not found, the method goes on to the
	 * login checks.
	 */
	private int OnHandoutButtonClickComment() {

		UserProfile up = ApplicationData.GetUserProfile(mContext);
		UserData userData = new UserData();
		if (up.GetUserDataFromId(up.GetMyId() /** User ID*/, userData)) {
			String myName = userData.GetName();
			if (myName != null && myName.equals("") == false) {
				// do nothing - the user already has a name
			} else {
				// The user has no name yet: show an alert instead of opening comments
				AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
				alertDialog.setTitle(EPLocal.GetString(41));
				alertDialog.setMessage(EPLocal.GetString(283));
				alertDialog.setButton(EPLocal.GetString(82), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {} });
				alertDialog.show();
				return 0;
			}	
			
		}

		// Login is checked twice, so the commenting screen opens only when the user is logged in
		// at the time of the second check.
		if (ApplicationData.GetUserProfile(mContext).IsLoggedIn(mContext) == false) {
			NorbeRaLaunchFactory.LaunchEPWebActivity(mActivity, "urn:norbera:all:webview:link:login_login.html", "error_logintoaccess");
		} 

		if (ApplicationData.GetUserProfile(mContext).IsLoggedIn(mContext) == true) {
			NorbeRaLaunchFactory.LaunchEPCommentingActivity(mActivity, ApplicationData.GetUserProfile(mContext).GetMyId(), "agenda", this.mTid);
		}

		return 0;
	}
	
	/**
	 * Returns true when at least one media item of the given type is linked to the session.
	 * Large-data mode skips the lookup and returns false, leaving mediaData as it was.
	 */
	private boolean MediaIdForSession(String type, MediaData mediaData) {
		if(ApplicationData.GetDefine(this.mContext,"EP_LARGE_DATA_MODE").equals("true")) {
			return false;
		}
		
		boolean found = false;
		ArrayList<TableData> tmpMediaDataList = new ArrayList<TableData>();
		// The caller's object is the first entry of the list given to GetListFromIds.
		tmpMediaDataList.add(mediaData);
		
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(mContext, "media");
		mediaTable.AddSelector("mediatype", type);
		if (mediaTable.GetListFromIds(mAgendaData.GetMedia(), tmpMediaDataList, true) > 0) {
			found = true;
		}
		
		// The media-type selector is cleared after the query, so the filter does not stay on the
		// media table for later queries.
		mediaTable.ClearSelector("mediatype");
		
		return found;
	}

	@Override
	public void OnDefinesImageViewUpdate(String url) {
		// DO nothing
		
	}

	@Override
	public void OnTimeButtonPress() {
		// Opens the time-block view for this session's own start-to-stop span on its date.
		String date = mAgendaData.GetDate();
		String start = mAgendaData.GetStart();
		String stop = mAgendaData.GetStop();
		
		NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(mActivity, date, null, start, stop);
	}

	@Override
	public void OnDateButtonPress() {
		String date = mAgendaData.GetDate();
		// Opens the same view spanning the whole day, from "00:00:00" to "23:59:59".
		String start = "00:00:00";
		String stop = "23:59:59";
		
		NorbeRaLaunchFactory.LaunchAgendaTimeBlockActivity(mActivity, date, null, start, stop);
	}

	@Override
	public void OnLocationButtonPress() {
		// Opens the map only when the session has a non-empty location and the constructor found a
		// map image for it.
		if (mAgendaData.GetLocation().equals("") == false && foundMapLocation) {
			String urn = "urn:norbera:all:";
			urn += "mapview:agenda_location:";
			urn += this.mAgendaData.GetLocation();
			
			NorbeRaLaunchFactory.LaunchMapEPWebIntent(mActivity, urn);
		}
	}

	@Override
	public void AdDataUpdate(Context context) {
		// Runs once per adapter. It walks every ad element and, for each image not already in the
		// image library, adds it and downloads it only if AddItem succeeds.
		if (!adUpdated) {
			adUpdated = true;
			AdXml adXml = AdData.GetAdXml(context, adData);
			if (adXml != null) {
				int size = adXml.GetNumSubItems(0);
				for (int idx = 0; idx < size; ++idx) {
					String img = adXml.GetElement(0, idx).GetSubElement("Img").GetAttribute("s");
					DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context); 
					DownloadLibraryItem item = imageLibrary.GetItem(img);
					if (item == null) {
						if (imageLibrary.AddItem(img)) {
							imageLibrary.GetItem(img).Download(context);
						}
					}
				}
			}
		}
	}
	
	@Override
	public View createAdView(Context context, AdXml adXml) {
		// A null adXml, or one with no ad items, produces a blank View.
		if (adXml != null) {
			int size = adXml.GetNumSubItems(0);
			Random r = new Random();
				if (size > 0) {
					// The index is chosen only on the first call. With a single ad it is 0; with
					// size 3, nextInt returns 0, 1 or 2, and that choice is kept for later calls.
					if (adIndex == -1) {
						if (size > 1) {
							adIndex = r.nextInt(size);
						} else {
							adIndex = 0;
						}
					}
					
					NorbeRaElement elem = adXml.GetElement(0, adIndex);
					if (elem != null) {
						// Missing URL, id or Img parts fall back to empty strings.
						String url = "";
						if(elem.GetSubElement("URL") != null)
						{
							url = elem.GetSubElement("URL").GetAttribute("s");
						}
						
						String id = "";
						if(elem.GetAttribute("id") != null)
						{
							id = elem.GetAttribute("id");
						}
						
						String img = "";
						String color = "";
						String width = "";
						String height = "";
						if(elem.GetSubElement("Img") != null)
						{
							img = elem.GetSubElement("Img").GetAttribute("s");
							color = elem.GetSubElement("Img").GetAttribute("c");
							width = elem.GetSubElement("Img").GetAttribute("w");
							height = elem.GetSubElement("Img").GetAttribute("h");
						}
						// The background defaults to white. Only a colour starting with "#" is
						// parsed, and a value that Color.parseColor rejects also falls back to
						// white.
						int colorVal = Color.WHITE;

						if (ApplicationData.EP_DEBUG) Log.i("SessionViewActivity", "Color: " + color + "    Ad: " + elem.GetSubElement("Img").GetAttribute("s"));

						if (color != null && color.equals("") == false) {
							if (color.startsWith("#")) { // hex colors must start with a pound sign
								try {
									colorVal = Color.parseColor(color);
								} catch (IllegalArgumentException exc) {
									if (ApplicationData.EP_DEBUG) Log.e("ApplicationData", "IllegalArgumentException: " + exc.getLocalizedMessage());
									colorVal = Color.WHITE;
								}	
							}
						}						
						
						Display display = mActivity.getWindowManager().getDefaultDisplay(); 
						// Width defaults to the display width and height to 80, unless the ad
						// gives both w and h. For example, w "320" and h "50" give 320 by 50. The
						// height and the value 20 pass through EPUtility.DP before use.
						int w = display.getWidth();
						int h = 80;
						if ((width != null && !width.equals("")) && (height != null && !height.equals(""))) {
							w = Integer.parseInt(width);
							h = Integer.parseInt(height);
						}
						// An ad image already stored locally needs no further update
						DownloadLibrary imageLibrary = ApplicationData.Get(context).GetImageLibrary(context); 
						DownloadLibraryItem item = imageLibrary.GetItem(img);
						// An image already stored locally sets adUpdated, so AdDataUpdate will not
						// queue downloads.
						if(item != null && item.GetLocal() == true)
						{
							adUpdated = true;
						}
						
						UserProfile up = ApplicationData.GetUserProfile(mContext);
						// Each creation of the ad view counts as one view of this ad id.
						UserProfileHelper.IncrementViewed(mContext, up, "privt", "ad", id);
						return NorbeRaViewFactory.CreateAdCell(mActivity, img, url, colorVal, w, EPUtility.DP(h), EPUtility.DP(20), true, this);
					}
				}
		}
		
		return new View(context);
	}
	
}
