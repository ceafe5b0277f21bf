/*
 * A small stand-in for the BGAQRCode library's ZBarView, written from its callers (not the library's
 * code): it decodes frames with zxing core instead of ZBar.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads a QR code from the luminance plane of a YUV frame (NV21 or any planar YUV with Y first).
     * isRetry also tries harder and with a global threshold.
     */
    @Override
    public String processData(byte[] data, int width, int height, boolean isRetry) {
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        String text = decode(new HybridBinarizer(source), hints);
        if (text == null && isRetry) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            text = decode(new HybridBinarizer(source), hints);
            if (text == null) {
                text = decode(new GlobalHistogramBinarizer(source), hints);
            }
        }
        return text;
    }

    private static String decode(Binarizer binarizer, Map<DecodeHintType, Object> hints) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(binarizer), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
