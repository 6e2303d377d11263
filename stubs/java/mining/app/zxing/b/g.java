/*
 * Stand-in for mining.app.zxing.b.g, the capture mode of the mining.app.zxing camera-and-decode
 * wrapper (a ZXing scanner copy shipped as a library, under shortened names), which no public
 * registry serves. BAR_CODE scans barcodes from the preview; COVER and PAGE show the preview for a
 * photo; COMPLETE means a capture is being handled, so no more barcodes are delivered.
 */
package mining.app.zxing.b;

public enum g {
	BAR_CODE, COVER, PAGE, COMPLETE
}
