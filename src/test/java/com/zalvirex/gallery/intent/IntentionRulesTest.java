/*
 * Robolectric tests that fix which links and install tokens IntentionFactory turns into a
 * RedeemIntention, and when RedeemState allows an anonymous redeem after parsing an intent.
 */
package com.zalvirex.gallery.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zalvirex.gallery.activity.RedeemState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies working Intent and Uri classes, which plain JVM tests lack.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentionRulesTest {

    /** Share tokens on any link; group tokens ("G...") only on a mobile link; an install token wins, URL-decoded. */
    @Test
    public void linksAndTokens() {
        RedeemIntention share = IntentionFactory.from(null, link("/gallery/share.jsp?shareToken=T5x"));
        assertFalse(share.isGroup());
        assertEquals("T5x", share.getToken());
        assertTrue(IntentionFactory.from(null, link("/gallery/mobile/appLaunch.jsp?shareToken=G12%3Akey")).isGroup());
        // The same group token on a link outside /gallery/mobile/ gives null, as does a mobile
        // link with no shareToken.
        assertNull(IntentionFactory.from(null, link("/gallery/appLaunch.jsp?shareToken=G12%3Akey")));
        assertNull(IntentionFactory.from(null, link("/gallery/mobile/appLaunch.jsp")));
        // The first argument overrides the link, and its %3A comes back as a colon.
        RedeemIntention installed = IntentionFactory.from("G12%3Akey", link("/gallery/share.jsp?shareToken=T5x"));
        assertTrue(installed.isGroup());
        assertEquals("G12:key", installed.getToken());
    }

    /** Only allowAnon=true (any case) lets an anonymous user redeem. */
    @Test
    public void redeemState() {
        RedeemState state = new RedeemState(IntentionFactory.from("G12:key"));
        state.parseForAnonAccess(new Intent());
        assertTrue(state.allowAnonRedeem());
        state.parseForAnonAccess(link("/m?shareToken=T1&allowAnon=TRUE"));
        assertTrue(state.allowAnonRedeem());
        // Each parse replaces the last result: the bare Intent and allowAnon=TRUE allow, while
        // this link without allowAnon refuses.
        state.parseForAnonAccess(link("/m?shareToken=T1"));
        assertFalse(state.allowAnonRedeem());
    }

    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photosite.example" + path));
    }
}
