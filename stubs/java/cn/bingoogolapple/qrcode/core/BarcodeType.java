/*
 * Stand-in for BGAQRCode (cn.bingoogolapple.qrcode), which no registry serves: only the members
 * the app calls. Which codes the scanner decodes.
 */
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /**
     * Only the QR value is here; BGAQRCode's enum also has kinds such as ALL and ONE_DIMENSION.
     */
    ONLY_QR_CODE,
}
