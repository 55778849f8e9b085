package com.zalvirex.gallery.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvirex.gallery.intent.IntentionFactory;
import com.zalvirex.gallery.intent.RedeemIntention;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    /** Share tokens kept for an anonymous user come back as intentions of their kind until deleted. */
    @Test
    public void shareTokens() {
        Context c = RuntimeEnvironment.getApplication();
        ShareTokenDbAdapter.save(c, "T5x");
        ShareTokenDbAdapter.save(c, "G12:key");
        List<RedeemIntention> all = IntentionFactory.loadAll(c);
        assertEquals(2, all.size());
        assertEquals("T5x", all.get(0).getToken());
        assertFalse(all.get(0).isGroup());
        assertTrue(all.get(1).isGroup());
        ShareTokenDbAdapter db = new ShareTokenDbAdapter(c).open();
        assertTrue(db.deleteAll());
        assertFalse(db.deleteAll());
        db.close();
        assertEquals(0, IntentionFactory.loadAll(c).size());
    }
}
