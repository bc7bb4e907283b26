/*
 * Runnable that sets the owning QrResultFragment's nameProbImage to the correct or not-correct
 * mipmap, chosen by the flag fixed at construction; because it changes a view it has to run on the
 * UI thread.
 */
package app.ekyc.ui;

import android.widget.ImageView;

import app.ekyc.res.MipmapIds;

public class NameMatchIconUpdater implements Runnable {
    public final QrResultFragment owner;
    public final boolean correct;

    public NameMatchIconUpdater(QrResultFragment owner, boolean correct) {
        this.owner = owner;
        this.correct = correct;
    }

    @Override
    public void run() {
        if (correct) {
            owner.nameProbImage.setImageResource(MipmapIds.ic_correct);
        } else {
            owner.nameProbImage.setImageResource(MipmapIds.ic_not_correct);
        }
    }
}
