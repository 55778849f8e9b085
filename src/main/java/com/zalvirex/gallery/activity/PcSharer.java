/*
 * Single-method contract taking a Context and an Invitation, allowed to fail with ApiException.
 */
package com.zalvirex.gallery.activity;

import android.content.Context;

import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.intent.Invitation;

public interface PcSharer{

    public void share(Context context, Invitation invitation)throws ApiException;
}
