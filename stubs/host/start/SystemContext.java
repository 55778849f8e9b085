// The parts of Android's ContextImpl that Robolectric plays otherwise: an app targeting SDK 20 or
// lower (this one) may start a service with an implicit intent, as CameraButtonReceiver does; and
// a bind starts no service, though Robolectric lists the bound intent as started (Host skips it).
package start;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

@Implements(className = "android.app.ContextImpl")
public class SystemContext extends ShadowContextImpl {
    /**
     * Kept by identity, so Host skips only the very Intent object passed to a bind; an equal
     * intent started separately still reaches the service.
     */
    static final Set<Intent> bound = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

    @Override
    protected void validateServiceIntent(Intent intent) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        bound.add(intent);
        return super.bindService(intent, connection, flags);
    }
}
