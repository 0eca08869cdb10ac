package com.ixrelor.activity.qrcode;

// The same scanner, held in landscape by the manifest
public class ScanQR_Landscape_Activity extends ScanQR_Portrait_Activity {
}
