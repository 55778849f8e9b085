/*
 * Declares what a host implements for the user dialogs and fragments: creating a group album,
 * showing the sign-in and register dialogs, fetching, and reacting to sign-in, fragment start and
 * cancelled speed bumps.
 */
package com.zalvirex.gallery.activity;

import android.view.View;

import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.Pc;

import java.util.Date;

public interface UserDialogAware {
    void createFragments(boolean paused);
    Pc doNewGroup(String name, PcType pcType, Date deadline, String description);
    void facebookConnect(View view);
    void fetch();
    PcType getNewPcType();
    void showRegisterDialog(View view);
    void showSigninDialog(View view);
    void whenFragmentStarted();
    void whenSignInDone(User signedInUser);
    void whenSpeedbumpActionCancelled();
}
