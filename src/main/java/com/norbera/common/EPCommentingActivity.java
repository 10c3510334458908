/*
 * Shows a record's comments from the user profile and lets the user post new ones. The record is
 * named by the intent's "table" and "tid" extras, and the author by "author". Posting stores the
 * comment in the profile and then rebuilds the list from the profile, rather than adding the new
 * row on screen.
 */
package com.norbera.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Lists the comments of a record (extras "table", "tid") and adds the user's (extra "author"). */
public class EPCommentingActivity extends NorbeRaActivity {
    private LinearLayout comments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        comments = new LinearLayout(this);
        comments.setOrientation(LinearLayout.VERTICAL);
        layout.addView(comments);
        final EditText editText = new EditText(this);
        layout.addView(editText);
        Button post = new Button(this);
        post.setText("Post");
        post.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                // Blank or whitespace-only input is ignored, so no empty comment is stored.
                if (!text.equals("")) {
                    ApplicationData.GetUserProfile(EPCommentingActivity.this).AddComment(Extra("table"), Extra("tid"), Extra("author"), text);
                    editText.setText("");
                    ShowComments();
                }
            }
        });
        layout.addView(post);
        setContentView(layout);
        ShowComments();
    }

    private String Extra(String name) {
        return getIntent().getStringExtra(name);
    }

    private void ShowComments() {
        // Existing rows are removed first, so calling this again does not duplicate comments.
        comments.removeAllViews();
        for (String comment : ApplicationData.GetUserProfile(this).GetComments(Extra("table"), Extra("tid"))) {
            TextView view = new TextView(this);
            view.setText(comment);
            comments.addView(view);
        }
    }
}
