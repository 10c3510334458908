/*
 * Shows one editable text box holding a user-profile note, loaded in onCreate and written back on
 * every pause. The three intent extras key the item in both directions, and the tid extra is also
 * stored as the item's second id.
 */
package com.norbera.common;

import android.os.Bundle;
import android.widget.EditText;

import com.norbera.common.Data.UserProfileItem;

/** Edits the note item (extras "table", "type", "tid") of the user profile; an empty note is removed. */
public class NotesActivity extends NorbeRaActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText = new EditText(this);
        UserProfileItem item = ApplicationData.GetUserProfile(this).GetItem(Extra("table"), Extra("type"), Extra("tid"));
        if (item != null)
            editText.setText(item.GetVal());
        setContentView(editText);
    }

    private String Extra(String name) {
        return getIntent().getStringExtra(name);
    }

    @Override
    protected void onPause() {
        // Saving in onPause keeps the note whether the screen is left by back, by another activity
        // or by another app.
        super.onPause();
        UserProfile up = ApplicationData.GetUserProfile(this);
        String text = editText.getText().toString();
        if (text.equals(""))
            up.Remove(this, Extra("table"), Extra("type"), Extra("tid"));
        else
            up.Add(this, Extra("table"), Extra("type"), Extra("tid"), text, "store", Extra("tid"));
    }
}
