/** Stand-in for BGAQRCode's ZBar scanning view, which is not served here: see QRCodeView, there is no camera or decoder. */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {
    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
