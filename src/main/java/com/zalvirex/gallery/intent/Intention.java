/*
 * Common interface for wrappers that expose the Intent they build or receive.
 */
package com.zalvirex.gallery.intent;

import android.content.Intent;

public interface Intention {
	Intent getIntent();
}
