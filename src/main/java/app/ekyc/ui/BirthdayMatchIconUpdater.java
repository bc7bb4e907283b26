/*
 * Sets the birth-date icon on the QR result fragment to the correct or not-correct image, as
 * chosen by the flag passed to the constructor.
 */
package app.ekyc.ui;

import app.ekyc.res.MipmapIds;

public class BirthdayMatchIconUpdater implements Runnable {
    public final QrResultFragment fragment;
    public final boolean correct;

    public BirthdayMatchIconUpdater(QrResultFragment fragment, boolean correct) {
        this.fragment = fragment;
        this.correct = correct;
    }

    @Override
    public void run() {
        if (correct) {
            fragment.birthDayProbImage.setImageResource(MipmapIds.ic_correct);
        } else {
            fragment.birthDayProbImage.setImageResource(MipmapIds.ic_not_correct);
        }
    }
}
