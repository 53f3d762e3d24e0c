/*
 * Shows the about screen and wires five controls to outside actions. Each click first sends an
 * analytics event with category "Button", action "About" and a label naming the control, then
 * starts an Intent: a plain-text share through a chooser, a store developer page, an email compose
 * chooser, or one of two web pages. The shared tracker fetched in onCreate serves those events,
 * while onStart and onStop report the screen's visible period to the same tracker instance.
 */
package com.drarero.tiktool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AboutActivity extends Activity {

    protected RelativeLayout btnShare;
    protected ImageView btnemail;
    protected ImageView btnfacebook;
    protected ImageView btntwitter;
    protected Button btnOurApps;
    private EasyTracker easyTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Get the shared instance of the easyTracker
        easyTracker = EasyTracker.getInstance(this);
        // Each cast must match the view type in activity_about or the activity fails with
        // ClassCastException at launch; a missing id leaves null and fails at the
        // setOnClickListener calls below.
        btnemail = (ImageView) findViewById(R.id.imgmail);
        btnfacebook = (ImageView) findViewById(R.id.imgfacebook);
        btntwitter = (ImageView) findViewById(R.id.imgtwitter);
        btnOurApps = (Button) findViewById(R.id.btnApps);
        btnShare = (RelativeLayout) findViewById(R.id.rlShare);
        // The whole share row layout is clickable, not only an icon inside it.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event value of 1 counts one click; the label is what tells the five controls
                // apart in the analytics reports.
                easyTracker.send(MapBuilder
                        .createEvent("Button",     // Event category (required)
                                "About",  // Event action (required)
                                "Share this App",   // Event label
                                new Long(1))        // Event value
                        .build());

                // ACTION_SEND with text/plain lets any text-accepting app take the share, and
                // createChooser shows the picker even when the user has set a default app.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.drarero.tiktool");
                share.putExtra(Intent.EXTRA_SUBJECT, "Check this app !");
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
        btnOurApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                easyTracker.send(MapBuilder
                        .createEvent("Button",     // Event category (required)
                                "About",  // Event action (required)
                                "Our Apps",   // Event label
                                new Long(1))        // Event value
                        .build());
                String url = "https://play.google.com/store/apps/developer?id=Sample+Studio";
                // ACTION_VIEW with an https Uri opens in whichever app handles that link, usually
                // a browser or the store app.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        btnemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                easyTracker.send(MapBuilder
                        .createEvent("Button",     // Event category (required)
                                "About",  // Event action (required)
                                "email",   // Event label
                                new Long(1))        // Event value
                        .build());
                Intent i = new Intent(Intent.ACTION_SEND);
                // message/rfc822 narrows the chooser to apps that handle email messages.
                i.setType("message/rfc822");
                // EXTRA_EMAIL must be a String array, even for a single recipient.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@sampleapp.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
                i.putExtra(Intent.EXTRA_TEXT, "body of email");
                // When no app matches, the exception is swallowed and the click ends silently,
                // although its analytics event has already been sent.
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {

                }
            }
        });
        btnfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                easyTracker.send(MapBuilder
                        .createEvent("Button",     // Event category (required)
                                "About",  // Event action (required)
                                "Facebook",   // Event label
                                new Long(1))        // Event value
                        .build());
                // Same pattern as the other link buttons: an event, then ACTION_VIEW on a fixed
                // web address.
                String url = "https://facebook.example/sampleapp";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        btntwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                easyTracker.send(MapBuilder
                        .createEvent("Button",     // Event category (required)
                                "About",  // Event action (required)
                                "Twitter",   // Event label
                                new Long(1))        // Event value
                        .build());
                String url = "https://twitter.example/sampleapp";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // activityStart here and activityStop in onStop mark the screen as viewed; keeping them in
        // this pair of callbacks gives each start a matching stop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
