/*
 * Appends validation messages to the card-number label of the validation fragment, one line per
 * flagged problem, and turns the label red whenever a line is added. Each message is added only
 * when the label does not already contain it, so running the task again with the same flags adds
 * no duplicate lines. The id-edit and id-not-valid messages are not independent: they are added
 * only after one of the three mismatch flags has cleared the local valid flag.
 */
package app.ekyc.ui;

import android.annotation.SuppressLint;

import app.ekyc.res.ColorIds;
import app.ekyc.res.StringIds;

public class ErrorMessageUpdater implements Runnable {

    public final EkycValidationFragment fragment;
    /**
     * The first four flags each select one message. The last two are considered only after a
     * mismatch.
     */
    public final boolean idDobMismatch;
    public final boolean genderMismatch;
    public final boolean postCodeMismatch;
    public final boolean invalidDob;
    public final boolean idEdit;
    public final boolean idNotValid;

    public ErrorMessageUpdater(EkycValidationFragment fragment, boolean idDobMismatch, boolean genderMismatch, boolean postCodeMismatch,
                               boolean invalidDob, boolean idEdit, boolean idNotValid) {
        this.fragment = fragment;
        this.idDobMismatch = idDobMismatch;
        this.genderMismatch = genderMismatch;
        this.postCodeMismatch = postCodeMismatch;
        this.invalidDob = invalidDob;
        this.idEdit = idEdit;
        this.idNotValid = idNotValid;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {

        // This flag goes false only for the id/birth-date, gender and post-code mismatches. An
        // invalid birth date alone leaves it true.
        boolean valid = true;

        if (idDobMismatch) {
            String currentText = fragment.validCardNumberText.getText().toString();
            // The substring check makes each step repeatable without duplication. Example: label
            // "A" with only genderMismatch becomes "A", a newline, then the gender message; a
            // second run finds that message and changes nothing. An empty label still gets the
            // leading newline.
            if (!currentText.contains(fragment.getString(StringIds.id_not_match_dob))) {
                String newText = currentText + "\n" + fragment.getString(StringIds.id_not_match_dob);
                fragment.validCardNumberText.setText(newText);
                fragment.validCardNumberText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
            }
            valid = false;
        }

        if (genderMismatch) {
            String currentText = fragment.validCardNumberText.getText().toString();
            if (!currentText.contains(fragment.getString(StringIds.id_not_match_gender))) {
                String newText = currentText + "\n" + fragment.getString(StringIds.id_not_match_gender);
                fragment.validCardNumberText.setText(newText);
                fragment.validCardNumberText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
            }
            valid = false;
        }

        if (postCodeMismatch) {
            String currentText = fragment.validCardNumberText.getText().toString();
            if (!currentText.contains(fragment.getString(StringIds.id_not_match_post_code))) {
                String newText = currentText + "\n" + fragment.getString(StringIds.id_not_match_post_code);
                fragment.validCardNumberText.setText(newText);
                fragment.validCardNumberText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
            }
            valid = false;
        }

        // Unlike the three checks above, this one does not clear valid, so on its own it cannot
        // bring in the two messages below.
        if (invalidDob) {
            String currentText = fragment.validCardNumberText.getText().toString();
            if (!currentText.contains(fragment.getString(StringIds.invalid_dob))) {
                String newText = currentText + "\n" + fragment.getString(StringIds.invalid_dob);
                fragment.validCardNumberText.setText(newText);
                fragment.validCardNumberText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
            }
        }

        // Example: invalidDob and idEdit true with no mismatch adds only the invalid-birth-date
        // line. Add genderMismatch and the gender line and the id-edit line follow as well.
        if (!valid) {
            if (idEdit) {
                String currentText = fragment.validCardNumberText.getText().toString();
                if (!currentText.contains(fragment.getString(StringIds.id_edit))) {
                    String newText = currentText + "\n" + fragment.getString(StringIds.id_edit);
                    fragment.validCardNumberText.setText(newText);
                    fragment.validCardNumberText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
                }
            }

            if (idNotValid) {
                String currentText = fragment.validCardNumberText.getText().toString();
                if (!currentText.contains(fragment.getString(StringIds.id_not_valid))) {
                    String newText = currentText + "\n" + fragment.getString(StringIds.id_not_valid);
                    fragment.validCardNumberText.setText(newText);
                    fragment.validCardNumberText.setTextColor(fragment.getResources().getColor(ColorIds.md_red_600));
                }
            }
        }
    }
}
