// Stand-in for Megvii's ID card scan screen: the camera, a device, can't be had here.
package com.megvii.demo.activity;

import android.app.Activity;

public class IDCardDetectActivity extends Activity {
}
