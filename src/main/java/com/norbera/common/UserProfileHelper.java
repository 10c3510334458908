/*
 * Counts views and clicks by reading a profile item's value as a number and writing back that
 * number plus one.
 */
package com.norbera.common;

import android.content.Context;

import com.norbera.common.Data.UserProfileItem;

/** Counts views and clicks as profile items (scope, kind + ":viewed" or ":clicked", id). */
public class UserProfileHelper {
    private static void Increment(Context context, UserProfile up, String scope, String type, String id) {
        UserProfileItem item = up.GetItem(scope, type, id);
        // A missing item counts from 0, so the first call stores "1". The stored value has to
        // parse as an int.
        int count = item == null ? 0 : Integer.parseInt(item.GetVal());
        // The store mode is "store" and the id is also used as the second id.
        up.Add(context, scope, type, id, String.valueOf(count + 1), "store", id);
    }

    public static void IncrementViewed(Context context, UserProfile up, String scope, String kind, String id) {
        Increment(context, up, scope, kind + ":viewed", id);
    }

    public static void IncrementClicked(Context context, UserProfile up, String scope, String kind, String id) {
        Increment(context, up, scope, kind + ":clicked", id);
    }
}
