// Stand-in for Omniture SiteCatalyst's AppMeasurement: it keeps each tracked call's variables in
// memory and sends nothing.
package com.omniture;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class AppMeasurement {
    public boolean debugTracking;
    public String account;
    public String trackingServer;
    public final List<Hashtable> tracked = Collections.synchronizedList(new ArrayList<Hashtable>());

    public AppMeasurement(Application application) {
    }

    public long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Unlike the library, nothing is sent. The table is kept by reference, so later changes to it
     * by the caller show up in tracked.
     */
    public void track(Hashtable variables) {
        tracked.add(variables);
    }
}
