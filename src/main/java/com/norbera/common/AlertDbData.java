/*
 * Keeps a bundled or downloaded alert database open in one static handle and turns its currently
 * active rows into HTML fragments for the app's pages. Setup and downloaded updates both go
 * through ReOpenDatabase, which validates the candidate file, closes the old handle, copies the
 * file into the app's database directory, opens it and rebuilds the table wrapper. The rendering
 * methods all follow the same sequence: search by the current date and time, load each row into an
 * AlertData, recheck its start and stop window against today's date and minute of day, then emit
 * markup or update view counts. A version number kept in the user profile decides whether
 * observers are told that alert content changed.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import com.norbera.common.Data.AlertData;
import com.norbera.common.Data.UserProfileItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives downloaded archives through the UrlFileStoreHandler callbacks and reports new content
 * by calling NotifyObservers.
 */
public class AlertDbData extends XmlData implements UrlFileStoreHandler {

	private static final String 		TAG 				   = "AlertDbData";
	
	/**
	 * Static, so every instance shares one open database; CloseDatabase and OpenDatabase are the
	 * only methods that reassign it.
	 */
	public 	static NorbeRaDatabase 	alertDatabase 		   = null;
	/**
	 * Created lazily and bound to whatever alertDatabase held at creation time; after a reopen it
	 * is kept and re-initialised with the new database.
	 */
	private	AlertTable 					alertTable 			   = null;
			
			/**
			 * Ensures that the first successful open in this instance notifies observers even when
			 * the stored version already matches.
			 */
			private boolean          bFirstLoad = true;

	/**
	 * Most callers go through here instead of the field, so the table exists before they search or
	 * read rows.
	 */
	public AlertTable GetAlertTable() {
		
		if (alertTable == null) {
			alertTable = new AlertTable(alertDatabase, "alert");
		}
		return alertTable;
	}
	
	/**
	 * Returns whether the database could be opened; a failed asset copy is only logged, and the
	 * open is still attempted, in case a copy from an earlier run exists.
	 */
	boolean Setup(Context context) {
	
		// Copy the bundled database into the local directory if it isn't there yet
		File f = new File(ApplicationData.GetLocalPath(context, "alert.jet"));
		
		if (!f.exists()) {
			if (!EPUtility.CopyAssetToFile(context, "data/alert.jet", ApplicationData.GetLocalPath(context, "alert.jet"))) {
				if(ApplicationData.EP_DEBUG)
					Log.e(TAG, "Alert JET CopyResourceToLocal failed");
			}
		}
		
		// Open the database from the local directory
		boolean bOpen = ReOpenDatabase(context, ApplicationData.GetLocalPath(context, ""), "/alert.jet");

		return bOpen;
	}

	/**
	 * Sets the handle to null even when it was already null, so OpenDatabase will create a new one
	 * on its next call.
	 */
	void CloseDatabase() {
		if (alertDatabase != null) {
			alertDatabase.close();
		}
		alertDatabase = null;
	}

	/**
	 * Precondition: the static handle must be null, as ReOpenDatabase makes it by closing first;
	 * if a handle is already held, the method logs, drops the reference and returns null. On an
	 * open failure it also returns null, and ReOpenDatabase treats null as failure.
	 */
	NorbeRaDatabase OpenDatabase(Context context, String DB_PATH) {

		if(alertDatabase == null) {

			// create the alert database
			alertDatabase = new NorbeRaDatabase(null, "alert.jet", false);
			
			// open it
			if (alertDatabase.OpenFile(context, DB_PATH)) {
				// Binds the table wrapper to the newly opened database before any search runs
				// against it.
				GetAlertTable();
				if(alertTable != null)
					alertTable.Init(alertDatabase);
			} else {
				if(ApplicationData.EP_DEBUG)
					Log.e(TAG, "NorbeRaDatabase::OpenFile failed");
				alertDatabase = null;
			}
		} else {
			if(ApplicationData.EP_DEBUG)
				Log.e(TAG, "AlertDatabase file does not exist at " + DB_PATH);
			alertDatabase = null;
		}
		return alertDatabase;
	}
	
	/**
	 * Requires alertTable to have been created, for example by a successful Setup; there is no
	 * null check here.
	 */
	public int GetNumItems() {
		return alertTable.GetNumItems();
	}
	
	/**
	 * Counts a view in the user profile for each "ad" alert whose window includes the current
	 * moment; no markup is produced.
	 */
	public void IncrementAlertBannersViewed(Context context) {
		int 			cur_min = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
		String 			cur_date = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		
		if(alertDatabase != null) {
			ArrayList<String>			table_id_array = new ArrayList<String>();
			
			// Search for alerts currently being displayed
			String time =  EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);		
			// The search result is only a candidate list; the loop below rechecks each row's
			// window by date and minute of day before counting it.
			GetAlertTable().SearchTimeAndType(time, "ad",  table_id_array);
			
			// loop through all the alerts found
			for(int i=0; i<table_id_array.size(); ++i) {
				AlertData alert_data = new AlertData();
				if(GetAlertTable().GetTableData(table_id_array.get(i), alert_data)) {
					String start_time = alert_data.GetStart();
					String stop_time = alert_data.GetStop();
					// Rows without both timestamps are skipped, because the window check below
					// needs both ends.
					if (!start_time.equals("") && !stop_time.equals("")) {
					
						int alert_start_min = EPUtility.GetTimeInMinutesFromDateTime(start_time);
						int alert_stop_min = EPUtility.GetTimeInMinutesFromDateTime(stop_time);
						String alert_start_date = EPUtility.GetDateFromDateTime(start_time);				
						String alert_stop_date = EPUtility.GetDateFromDateTime(stop_time);
						
						int compare_start_date = EPUtility.CompareDate2(cur_date, alert_start_date);
						int compare_stop_date  = EPUtility.CompareDate2(cur_date, alert_stop_date);
						
						// The date comparisons must put today between the start and stop dates,
						// and only on a boundary day is the minute of day checked; an alert
						// starting at minute 570 is skipped at minute 540 on its start day but
						// shown at minute 540 on the next day.
						if ( (compare_start_date >= 0)	// not ready yet

							 && (compare_stop_date <= 0) // alert window completely passed
							 
							 && !( compare_start_date == 0 && (cur_min <  alert_start_min))	// too early in the day
						     
							 && !( compare_stop_date == 0  && (cur_min > alert_stop_min))  // too late in the day
						) {
					
							String type = alert_data.GetType();
							
							if (type.equals("ad")){
								
								// Increment the viewed value
								UserProfile 	up = ApplicationData.GetUserProfile(context);
								// The view is recorded under the "privt" and "alert" keys with the
								// alert's id, so every call counts it again.
								UserProfileHelper.IncrementViewed(context, up, "privt", "alert", alert_data.GetId());
								
							}
						}
					}  else if(ApplicationData.EP_DEBUG) {
						Log.d(TAG, "Alert " + i +	" missing start/stop time");					
					}
				}
			}
			
		}
	}

	/**
	 * Builds a single "banners" container holding one block per active alert; "ad" rows become
	 * image banners, and pdf, youtube, int/html, xpub and html rows become icon, title and
	 * description rows. It returns an empty string when the database is closed or nothing
	 * qualifies. conf_img_lib may be null, in which case the application's image library is used.
	 */
	public String GetAlertBannersAsHtmlFragment(Context context, DownloadLibrary conf_img_lib) {
		String result = "";
		int banner_count = 0;
		int 			cur_min = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
		String 			cur_date = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		
		if(alertDatabase != null) {
			ArrayList<String>			table_id_array = new ArrayList<String>();
			
			// Search for alerts currently being displayed
			String time =  EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);		
			// A null type asks for every type; the branches below keep only the types they know
			// how to render.
			GetAlertTable().SearchTimeAndType(time, null, table_id_array);
			
			// loop through all the alerts found
			for(int i=0; i<table_id_array.size(); ++i) {
				AlertData alert_data = new AlertData();
				if(GetAlertTable().GetTableData(table_id_array.get(i), alert_data)) {
					String start_time = alert_data.GetStart();
					String stop_time = alert_data.GetStop();
					if (!start_time.equals("") && !stop_time.equals("")) {
					
						int alert_start_min = EPUtility.GetTimeInMinutesFromDateTime(start_time);
						int alert_stop_min = EPUtility.GetTimeInMinutesFromDateTime(stop_time);
						String alert_start_date = EPUtility.GetDateFromDateTime(start_time);				
						String alert_stop_date = EPUtility.GetDateFromDateTime(stop_time);
						
						int compare_start_date = EPUtility.CompareDate2(cur_date, alert_start_date);
						int compare_stop_date  = EPUtility.CompareDate2(cur_date, alert_stop_date);
						
						if ( (compare_start_date >= 0)	// not ready yet

							 && (compare_stop_date <= 0) // alert window completely passed
							 
							 && !( compare_start_date == 0 && (cur_min <  alert_start_min))	// too early in the day
						     
							 && !( compare_stop_date == 0  && (cur_min > alert_stop_min))  // too late in the day
						) {
						
							String title = alert_data.GetName();
							String desc = alert_data.GetDesc();
							String color = alert_data.GetColor();
							String urn = alert_data.GetURL();
							String icon = EPUtility.StringByReplacingResourceImgPathHashCode(alert_data.GetIcon());
							String img = alert_data.GetImg();
							String type = alert_data.GetType();
							
							if (type.equals("ad")) {
								// The wrapper opens on the first counted row and closes after the
								// loop only if banner_count is above zero, which keeps the tags
								// balanced.
								if (0 == banner_count) {
									result = result + "<div class=\"banners\">";
								}
								// A resource URN that parses to exactly one value is mapped to a
								// bundled image, so a value r becomes images/r.png; otherwise img
								// keeps its original text.
								if(EPUtility.IsURN(img)) {
									
									// Parse the URN to get the path to the local file
									ArrayList<String> results = new ArrayList<String>();
									if(EPUtility.ParseURN(img, "file", "res", results)) {
										if(results.size() == 1) {
											img = "images/" + results.get(0) + ".png";
										}
									}
	
								}else if (EPUtility.IsHTTP(img)) {
						        	if (img.contains("localhost:8888")) {
						        		img = img.replace("localhost:8888", "10.0.2.2:8888");
						        	}
									// Check to see if its already downloaded
									DownloadLibraryItem img_item;
									DownloadLibrary img_lib;
									// An image that is already downloaded is replaced by its local
									// file path; an image that is not yet downloaded is queued in
									// the library.
									if (null == conf_img_lib) {
										img_lib = ApplicationData.Get(context).GetImageLibrary(context);
									} else {
										img_lib = conf_img_lib;
									}
									img_item = img_lib.GetItem(img);
									if(img_item != null){
										img = img_item.GetFilePath();
									} else {
										// Add new event image to be downloaded
										if(!img_lib.AddItem(img)) {
											if(ApplicationData.EP_DEBUG)
												Log.e(TAG, "Unable to download event image " + img);
										}
										// Clearing img suppresses this banner until the download
										// completes, but banner_count still increases below, so
										// the wrapper is still opened and closed.
										img = "";
									}
								}
								if (img.length() > 0) {
									result = result + "<div class=\"banner\" data-id=\"";
									result += alert_data.GetId();
									result = result + "\" ";
									result = result + " style=\"background-color:#";
									result += color;
									result = result + "\">";
									// The link points to an alert-id URN instead of the stored
									// URL, so the handler of that URN decides what to open; an
									// empty URL gives a banner that cannot be clicked.
									if (0 < urn.length()) {
										result = result + "<a href=\"";
										result += "urn:norbera:all:alert:id:";
										result += alert_data.GetId();
										result = result + "\">";
									}
									result = result + "<img class=\"banner_img\" src=\"";
									result += img;
									result = result + "\">";
									if (0 < urn.length()) {
										result = result + "</a>";
									}
									result = result + "</div>";
								}
								banner_count++;
							} else if (type.equals("pdf") || type.equals("youtube") || type.equals("int/html") || type.equals("xpub") || type.equals("html")) {
								if (0 == banner_count) {
									result = result + "<div class=\"banners\">";
								}
								String default_icon = "";
								// The default icon is appended after the row's own icon as a
								// second CSS background layer; int/html gets no default.
								if (type.equals("pdf")) {
									default_icon = ",url(file:///android_asset/images/icon_pdf@2x.png)";
								} else if (type.equals("youtube")) {
									default_icon = ",url(file:///android_asset/images/tab_youtube_sta_b@3x.png)";
								} else if (type.equals("int/html")) {
									default_icon = "";
								} else if (type.equals("xpub")) {
									default_icon = ",url(file:///android_asset/images/tab_video_sta_b@3x.png)";
								} else if (type.equals("html")) {
									default_icon = ",url(file:///android_asset/images/tab_url_sta_b@3x.png)";
								}
								result = result + "<div class=\"";
								result = result + type;
								result = result + "\" data-id=\"";
								result += alert_data.GetId();
								result = result + "\" ";
								String extra_styles = "";
								// Rows with a URL get an arrow image and an onclick that navigates
								// to the alert-id URN; rows without one are rendered as plain,
								// non-clickable blocks.
								if (0 < urn.length()) {
									extra_styles = "background-image: url(file:///android_asset/images/arrow.png);background-repeat: no-repeat;background-position: 98% center;background-size:10px;cursor:pointer;";
									result = result + " onclick=\"window.location.href='";
									result += "urn:norbera:all:alert:id:";
									result += alert_data.GetId();
									result = result + "'\"";
								}
								result = result + " style=\"background-color:#";
								result += color;
								result = result + ";";
								result += extra_styles;
								result = result + "\">";

								result = result + "<div class=\"icon_img\" style=\"background-image:url(";
								result += icon;
								result = result + ")";
								result += default_icon;
								result = result + "\">";
								result = result + "</div>";
								result = result + "<span class=\"title\">";
								result += title;
								result = result + "</span>";
								result = result + "<span class=\"desc\">";
								result += desc;
								result = result + "</span>";
	
								result = result + "</div>";
								banner_count++;
							}
						}
					}  else if(ApplicationData.EP_DEBUG) {
						Log.d(TAG, "Alert " + i +	" missing start/stop time");					
					}
				}
			}
			
			// Closes the wrapper opened at banner_count zero; with no counted rows, result stays
			// empty.
			if (0 < banner_count) {
				result = result + "</div>";
			}
		}
		return(result);
	}

	/**
	 * Unlike the banner builder, this always emits the "alerts" container once the database is
	 * open, even when it is empty, and it records a view for each alert it renders.
	 */
	public String GetAlertItemsAsHtmlFragment(Context context) {
		String result = "";
		int 			cur_min = EPTime.GetMinuteOfDay(context, EPTime.LOC_CONF);
		String 			cur_date = EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD);
		
		if(alertDatabase != null) {
			ArrayList<String>			table_id_array = new ArrayList<String>();
			
			// Search for alerts currently being displayed
			String time =  EPTime.GetDateTime(context, EPTime.LOC_CONF, EPTime.FORMAT_YYYY_MM_DD_HH_MM_SS);		
			// Only rows of type "alert" are requested here; the type is still rechecked before
			// rendering.
			GetAlertTable().SearchTimeAndType(time, "alert",  table_id_array);
			
			// loop through all the alerts found
			result = result + "<div class=\"alerts\">";
			for(int i=0; i<table_id_array.size(); ++i) {
				AlertData alert_data = new AlertData();
				if(GetAlertTable().GetTableData(table_id_array.get(i), alert_data)) {
					String start_time = alert_data.GetStart();
					String stop_time = alert_data.GetStop();
					if (!start_time.equals("") && !stop_time.equals("")) {
					
						int alert_start_min = EPUtility.GetTimeInMinutesFromDateTime(start_time);
						int alert_stop_min = EPUtility.GetTimeInMinutesFromDateTime(stop_time);
						String alert_start_date = EPUtility.GetDateFromDateTime(start_time);				
						String alert_stop_date = EPUtility.GetDateFromDateTime(stop_time);
						
						int compare_start_date = EPUtility.CompareDate2(cur_date, alert_start_date);
						int compare_stop_date  = EPUtility.CompareDate2(cur_date, alert_stop_date);
						
						// Only the date part of the window is checked here; the minute-of-day
						// check runs later, after the location filter.
						if ( (compare_start_date >= 0)	// not ready yet

							 && (compare_stop_date <= 0) // alert window completely passed
						) {
						
							boolean bShow = true;
							String alert_location = alert_data.GetIcon();
							
							// For location alerts, the icon field holds a location URN instead of
							// an image, and that URN is used to build the boundary.
							boolean bLocationAlert = alert_location.startsWith("urn:norbera:all:location:");
							EPBoundary alert_boundary = null;
							if (true == bLocationAlert) {
								alert_boundary = new EPBoundary(alert_location, alert_data.GetId());
							}
							// A location alert is hidden when its boundary is not active for this
							// context.
							if (bLocationAlert 
								&& 
								(null == alert_boundary 
								 || 
								 !alert_boundary.IsActive(context)
								)
							) {
								// LocationAlert doesn't apply to this user
								bShow = false;
							}
							// The same boundary-day minute rule as in the banner methods; it is
							// skipped when the location filter has already hidden the alert.
							if (true == bShow) {
								bShow = (!( compare_start_date == 0 && (cur_min <  alert_start_min))	// too early in the day
								     
									 && !( compare_stop_date == 0  && (cur_min > alert_stop_min))  // too late in the day
								);
							}
							if (true == bShow) {
						
								String type = alert_data.GetType();
								if (type.equals("alert")){
									
									String title = alert_data.GetName();
									String desc = alert_data.GetDesc();
	
									result = result + "<div class=\"alert\" data-id=\"";
									result += alert_data.GetId();
									result = result + "\"";
									
									result = result + " onclick=\"window.location.href='";
									result += "urn:norbera:all:alert:id:";
									result += alert_data.GetId();
									result = result + "'\"";
									
									result = result + ">";

									result = result + "<div class=\"alert_title\">";
									result += title;
									result = result + "</div>";
									result = result + "<div class=\"alert_desc\">";
									result += desc;
									result = result + "</div>";
									result = result + "</div>";
										
									// Increment the viewed value
									UserProfile 	up = ApplicationData.GetUserProfile(context);
									// Rendering and counting happen together, so each call that
									// builds this fragment counts each shown alert again.
									UserProfileHelper.IncrementViewed(context, up, "privt", "alert", alert_data.GetId());
								}
								
							}
						}
					}  else if(ApplicationData.EP_DEBUG) {
						Log.d(TAG, "Alert " + i +	" missing start/stop time");					
					}
				}
			}
			
			// Closes the container opened before the loop; a closed database returns an empty
			// string instead.
			result = result + "</div>";

		}
		return(result);
	}
	
	// Reopen the database 
	public boolean ReOpenDatabase(Context context, String app_path, String file_name) {
		// Returns true only when the file validates, the copy succeeds and the open succeeds; the
		// version comparison does not affect the result.
		boolean result = false;
		
		// db path
		String DB_PATH = context.getDatabasePath("alert.jet").getAbsolutePath();
		
		// The candidate file is validated before anything is closed or deleted, so a file that
		// fails validation leaves the current database in use.
		String app_file_name = app_path + file_name;
		
		// check that the database file validates
		if (!NorbeRaDatabase.checkDatabaseWithPath(app_file_name)) {
			if(ApplicationData.EP_DEBUG)
				Log.e(TAG, "Downloaded alert database, does not validate: " + app_path);
			
		} else {
			
			// Close the current database
			CloseDatabase();

			// Now delete it using deleteDatabase.
			context.deleteDatabase("alert.jet");

			// copy the database to a good location
			if(!EPUtility.CopyFileToFile(context, app_file_name, DB_PATH)) {
				if(ApplicationData.EP_DEBUG)
					Log.e(TAG, "Unable to copy alert DB file to databases directory");
			} else {
				if(ApplicationData.EP_DEBUG)
					Log.i(TAG, "Copying alert.jet from " + app_file_name + " to " + DB_PATH);
				
				// Open the new database
				NorbeRaDatabase alertDatabase = OpenDatabase(context, DB_PATH);
				// The local alertDatabase shadows the static field but refers to the same handle
				// that OpenDatabase just stored.
				if (null != alertDatabase) {
					
					UserProfile up = ApplicationData.GetUserProfile(context);

					GetAlertTable();
					if(alertTable != null)
						alertTable.Init(alertDatabase);
							
					// Compare the version stored in the user profile with the database version
					// If the stored version is older, notify observers
					int last_alert_version = 0;
					// A one-element array lets GetVersion return the version through its
					// parameter; it stays 0 if the read fails.
					int[] current_alert_version = new int[1];
					if (alertTable.GetVersion(current_alert_version)) {
						UserProfileItem upld = up.GetItem("alert", "version", "");
						if (null != upld) {
							try {
								// If the profile has no stored version, last_alert_version stays
								// 0, so any positive database version counts as newer; a stored
								// "3" against database version 4 triggers a notification and
								// stores "4".
								last_alert_version = Integer.parseInt(upld.GetVal());
							} catch (Exception e) {
								// An unparsable stored value is treated as equal to the current
								// version, so only bFirstLoad can trigger a notification in that
								// case.
								last_alert_version = current_alert_version[0];  // same version because exception when getting last alert version.
								if(ApplicationData.EP_DEBUG)
									Log.e(TAG, "Exception converting UserProfile alert version to integer");
							}
						} else {
							if(ApplicationData.EP_DEBUG)
								Log.e(TAG, "Unable to fetch alert table version from UserProfile");
						}
					} else {
						if(ApplicationData.EP_DEBUG)
							Log.e(TAG, "Unable to fetch alert table version from alertTable");
					}
					// bFirstLoad or if the current alert version is newer
					if (bFirstLoad
						||
						(last_alert_version < current_alert_version[0])) {
						if(ApplicationData.EP_DEBUG)
							Log.i(TAG, "New alert DB available version: " + current_alert_version[0]);
						
						// The flag is cleared once the profile has been updated, so later reopens
						// notify only when the version increases.
						bFirstLoad = false;	
						// Update user profile with new version
						up.AddWithSystem(context, "alert", "version", "", String.valueOf(current_alert_version[0]));
				        // Notify the UI of the new alert content
						//   Typically just causes the home page to redisplay
                        NotifyObservers();
						if(ApplicationData.EP_DEBUG)
							Log.i(TAG, "Notifying observers");
					}
					
					result = true;
				} else {
					if(ApplicationData.EP_DEBUG)
						Log.e(TAG, "Unable to open alert database");
				}
			}
		}
		
				
		return result;

	}

	// Process the update data
	@Override
	public void UrlFileUpdate(Context context, String url, String path, String file_name) {
	
		// The archive is expected as alert.zip inside path and must unpack alert.jet there, which
		// is the file that ReOpenDatabase validates and copies.
		if(!EPUtility.Unzip(path, "/alert.zip")) {
			if(ApplicationData.EP_DEBUG)
				Log.e(TAG, "Unable to unzip alert DB file to databases directory");
		} else {
			ReOpenDatabase(context, path, "/alert.jet");
		}
	}

	/**
	 * A failed download only logs the error; the database that is already open stays in use.
	 */
	@Override
	public void UrlFileUpdateFailed(Context context, String url, int error) {
		if(ApplicationData.EP_DEBUG)
			Log.e(TAG, "UrlFileUpdateFailed(" + url + ") = " + error);
		
	}

    // Notify UI components some data has changed
    public void NotifyObservers()
    {
        // The changed state is set before notifying, and the next call notifies the registered
        // observers; ReOpenDatabase calls this method when the alert version has increased.
        setChanged();
        notifyObservers();
    }  

}
