/*
 * Wraps an Intent that carries one or more image URIs and a Pc stored under the "eva" key, either
 * to open UploadActivity or to start UploadService. The constructors build the activity intent
 * from a single URI, stored as a string extra, or from a share intent, which supplies one URI or a
 * parcelable list. The Intent-only constructor wraps one that already exists. The readers check
 * the string extra first, then the intent data, then the list, so the same accessors work for
 * activity intents and for service intents built by createUploadIntent.
 */
package com.zalvirex.gallery.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.zalvirex.gallery.activity.UploadActivity;
import com.zalvirex.gallery.domain.Repo;
import com.zalvirex.gallery.service.UploadService;
import com.zalvirex.gallery.ui.Pc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadIntention extends BaseIntention<Pc, UploadActivity> {
    public static final String IMAGE_URI = "com.zalvirex.ImageUri";
    public static final String IMAGE_URIS = "com.zalvirex.ImageUris";


    public UploadIntention(Intent i) {
        super(i);
    }

    public UploadIntention(Activity starter, Pc eva, Uri imageUri) {
        super(starter, UploadActivity.class, eva);
        intent.putExtra(IMAGE_URI, imageUri.toString());
        intent.addFlags(0);
    }

    public UploadIntention(Activity starter, Pc eva, Intent send) {
        super(starter, UploadActivity.class, eva);
        // SEND_MULTIPLE intents carry the list under EXTRA_STREAM; any other action is read as one
        // stream URI, and without that extra imageUri is null and toString throws.
        if (Intent.ACTION_SEND_MULTIPLE.equals(send.getAction())) {
            ArrayList<Parcelable> list = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            intent.putParcelableArrayListExtra(IMAGE_URIS, list);
        } else {
            Uri imageUri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            intent.putExtra(IMAGE_URI, imageUri.toString());
        }
        intent.addFlags(0);
    }

    /**
     * True only when the extras hold EXTRA_STREAM and the action is exactly SEND or SEND_MULTIPLE;
     * a missing bundle or any other action gives false.
     */
    public static boolean isSend(Intent i) {
        Bundle b = i.getExtras();
        String action = i.getAction();
        if (b != null && b.containsKey(Intent.EXTRA_STREAM)) {
            if (Intent.ACTION_SEND_MULTIPLE.equals(i.getAction())) {
                System.out.println(getImageUris(i));
                return true;
            } else if (Intent.ACTION_SEND.equals(action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The single URI goes in as intent data, not as the IMAGE_URI extra, so getImageUri reaches it
     * through its getData fallback.
     */
    public static Intent createUploadIntent(Activity context, Pc eva, Uri imageUri) {
        Intent i = new Intent(context, UploadService.class);
        i.setData(imageUri);
        Repo.putExtra(i, "eva", eva);
        return i;
    }

    public static Intent createUploadIntent(Activity context, Pc eva, List<Uri> imageUris) {
        Intent i = new Intent(context, UploadService.class);
        // The cast requires an ArrayList; any other List implementation throws ClassCastException
        // here.
        i.putParcelableArrayListExtra(IMAGE_URIS, (ArrayList<Uri>) imageUris);
        Repo.putExtra(i, "eva", eva);
        return i;
    }

    @SuppressWarnings("unchecked")
    private static List<Uri> getImageUris(Intent i) {
        return i.getParcelableArrayListExtra(IMAGE_URIS);
    }

    @SuppressWarnings("unchecked")
    public List<Uri> getImageUris() {
        // A single URI takes precedence: if the string extra or the data is set, any IMAGE_URIS
        // list is ignored and a one-element list is returned.
        if (isSingle()) {
            return Arrays.asList(getImageUri());
        } else {
            return getImageUris(intent);
        }
    }

    public boolean isSingle() {
        return getImageUri() != null;
    }

    /** The constructors put the URI as a string; createUploadIntent puts it as the data. */
    public Uri getImageUri() {
        String uri = intent.getStringExtra(IMAGE_URI);
        return uri != null ? Uri.parse(uri) : intent.getData();
    }

    /**
     * Reads back the value that createUploadIntent stores under "eva" with Repo.putExtra.
     */
    public Pc getEva() {
        return Repo.getExtra(intent, "eva");
    }

    private String get(String s) {
        Bundle extras = intent.getExtras();
        String value = null;
        if (extras != null && extras.containsKey(s)) {
            value = extras.getString(s);
        }
        return value;
    }

}
