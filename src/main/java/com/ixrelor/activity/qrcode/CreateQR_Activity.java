/*
 * An empty public class with no fields, methods or supertype.
 */
package com.ixrelor.activity.qrcode;

public class CreateQR_Activity {
}
