/*
 * Shows on the owner's QR result label whether the OCR data matched the QR code: green with the
 * match text when isMatched is true, red with the mismatch text otherwise. It touches views, so it
 * must run on the main thread.
 */
package app.ekyc.ui;

import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;

public class OcrQrResultRunnable implements Runnable {
    public final ResultFragment owner;
    public final boolean isMatched;

    public OcrQrResultRunnable(ResultFragment owner, boolean isMatched) {
        this.owner = owner;
        this.isMatched = isMatched;
    }

    @Override
    public void run() {
        if (isMatched) {
            owner.resultQrText.setTextColor(owner.getResources().getColor(ColorIds.md_green_600));
            owner.resultQrText.setText(StringIds.result_ocr_qrcode);
        } else {
            owner.resultQrText.setTextColor(owner.getResources().getColor(ColorIds.md_red_600));
            owner.resultQrText.setText(StringIds.ocr_not_match_qr_code);
        }
    }
}
