package com.norbera.common;

import android.app.Activity;
import android.content.Context;

/** The session screen; its statics keep the user's schedule, likes and credits as profile items. */
public class SessionDetailActivity extends NorbeRaActivity {
    private static boolean Add(Context context, String type, String tid) {
        ApplicationData.GetUserProfile(context).Add(context, "agenda", type, tid, "0", "store", tid);
        return true;
    }

    /** False when the item was not there. */
    private static boolean Remove(Context context, String type, String tid) {
        UserProfile up = ApplicationData.GetUserProfile(context);
        if (!up.ItemExists(context, "agenda", type, tid))
            return false;
        up.Remove(context, "agenda", type, tid);
        return true;
    }

    public static boolean ScheduleSessionExists(Context context, String tid) {
        return ApplicationData.GetUserProfile(context).ItemExists(context, "agenda", "schedule", tid);
    }

    public static boolean ScheduleSessionAdd(Context context, String tid) {
        return Add(context, "schedule", tid);
    }

    public static boolean ScheduleSessionRemove(Context context, String tid) {
        return Remove(context, "schedule", tid);
    }

    public static boolean LikeAdd(Context context, String tid) {
        return Add(context, "like", tid);
    }

    public static boolean LikeRemove(Context context, String tid) {
        return Remove(context, "like", tid);
    }

    public static boolean CreditSessionAdd(Activity activity, String tid) {
        return Add(activity, "credit", tid);
    }

    public static boolean CreditSessionRemove(Activity activity, String tid) {
        return Remove(activity, "credit", tid);
    }
}
