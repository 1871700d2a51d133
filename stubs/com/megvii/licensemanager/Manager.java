// Stand-in for Megvii's licence manager. The licence server can't be had here: this one always
// refuses, so no licence is ever cached.
package com.megvii.licensemanager;

import android.content.Context;
import android.util.Log;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

public class Manager {

    public Manager(Context context) {
    }

    public void registerLicenseManager(IDCardQualityLicenseManager licenseManager) {
    }

    public void takeLicenseFromNetwork(String content) {
        Log.e("LicenseManager", "licence refused: " + content);
    }
}
