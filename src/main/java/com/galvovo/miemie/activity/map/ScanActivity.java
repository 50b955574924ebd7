package com.galvovo.miemie.activity.map;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫描车身二维码的界面，由IntentIntegrator启动
 */
public class ScanActivity extends CaptureActivity {
}
