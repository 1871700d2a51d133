// Stand-in for Megvii's ID card quality licence: no licence is ever cached, since the licence
// server's stand-in always refuses.
package com.megvii.idcardquality;

import android.content.Context;

public class IDCardQualityLicenseManager {

    public IDCardQualityLicenseManager(Context context) {
    }

    /** The expiry time of the cached licence, 0 where none is cached. */
    public long checkCachedLicense() {
        return 0;
    }

    /** The licence request for this device. */
    public String getContext(String uuid) {
        return "{\"uuid\":\"" + uuid + "\"}";
    }
}
