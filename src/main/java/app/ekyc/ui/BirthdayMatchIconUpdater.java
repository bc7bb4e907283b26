package app.ekyc.ui;

import app.ekyc.res.ResourceDrawables;

/**
 * Runnable that sets the birthday check icon. It is meant to run on the UI thread.
 */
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
            fragment.birthDayProbImage.setImageResource(ResourceDrawables.ic_correct);
        } else {
            fragment.birthDayProbImage.setImageResource(ResourceDrawables.ic_not_correct);
        }
    }
}
