/*
 * Offers three ways to pass on one fixed cook-partner invitation: a Facebook SDK share dialog, the
 * system share chooser, or a copy to the clipboard. onCreate sets up the window and views. Each
 * tap is then routed by view id to the matching share method, and all three read msg2Share.
 */
package com.welberio.roader.kitchenService;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welberio.roader.R;

/**
 * Refer2CookPartner Activity
 */
public class Refer2CookPartnerActivity extends Activity implements View.OnClickListener {
    private TextView tvReferral, tvFb, tvMessage, tvMore;
    /**
     * Built once in initViews and read by all three share methods, so it must be set before any of
     * them runs.
     */
    private String msg2Share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView; calling it after content is set throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_refer2_cook_partner);

        initViews();
        setListeners();
    }

    /**
     * Initialize views
     */
    public void initViews() {
        tvReferral = (TextView) findViewById(R.id.tvReferralCode);

        tvFb = (TextView) findViewById(R.id.tvFb);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMore = (TextView) findViewById(R.id.tvMore);

        msg2Share = " WANT TO BECOME A COOK PARTNER?\nLove to cook and you'd like to sell your food? Sign up now for free as a Cook Partner. \nFor more details go to: http://www.foodshare.example/cookpartner/";
    }

    /**
     * Set On Click Listeners
     */
    public void setListeners() {
        tvFb.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        tvMore.setOnClickListener(this);
    }


    /**
     * On click Listener
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFb:
                onFacebookClicked();
                break;
            case R.id.tvMessage:
                onMessageClicked();
                break;
            case R.id.tvMore:
                onMoreClicked();
                break;
        }
    }

    /**
     * On Facebook Clicked
     * 1- customize facebook popup window to share links with your friend
     */
    public void onFacebookClicked() {
        // The link share carries the invitation as its description, plus a fixed image and page
        // link. ShareDialog.show opens the SDK dialog over this activity.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription(msg2Share)
                .setImageUrl(Uri.parse("http://foodshare.example/cookpartner/img/refer_bg.png"))
                .setContentUrl(Uri.parse("http://foodshare.example/"))
                .build();
        ShareDialog.show(this, content);
    }

    /**
     * On Message Clicked
     * 1- share the cook partner message through a chooser
     */
    public void onMessageClicked() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // A text/plain ACTION_SEND lets any app that accepts plain text take the message, and the
        // chooser asks the user to pick one each time.
        sharingIntent.setType("text/plain");
        String shareBody = "Subject Here";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg2Share);
        startActivity(Intent.createChooser(sharingIntent, "Hello"));
    }

    /**
     * On More Clicked
     * 1- copy the cook partner message to the clipboard
     * 2- show toast for action
     */
    public void onMoreClicked() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip holds the same invitation text and replaces whatever was on the clipboard.
        ClipData clip = ClipData.newPlainText("Subject Here", msg2Share);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(), "Copied to clipboard", Toast.LENGTH_LONG).show();
    }

}
