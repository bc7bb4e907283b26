package app.face.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telviren.innovation.sample.common.StringUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OCR checks read the reply's warning codes; the sample's StringUtils gives the same answers. */
@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void ocrChecksFollowTheWarningCodes() {
        String clean = "{\"message\":\"IDG-00000000\",\"object\":{\"id\":\"1\",\"warning\":[]}}";
        String dobMismatch = "{\"message\":\"IDG-00000000\",\"object\":{\"warning\":[\"id_not_match_dob\"]}}";
        String photo = "{\"message\":\"IDG-00010003\",\"errors\":[\"document_photo\"]}";

        assertTrue(ViewUtils.isSkipCheck(clean));
        assertFalse(ViewUtils.isSkipCheck(dobMismatch));
        assertTrue(ViewUtils.isDobMismatch(dobMismatch));
        assertFalse(ViewUtils.isGenderMismatch(dobMismatch));
        assertTrue(ViewUtils.checkWarning(photo));
        assertEquals(ViewUtils.isDobMismatch(dobMismatch), StringUtils.isDobMismatch(dobMismatch));
        assertEquals(ViewUtils.checkWarning(photo), StringUtils.checkWarning(photo));
    }

    @Test
    public void scoresParseIntoAMutableListCheckedAgainstTheThreshold() {
        ArrayList<Float> scores = ViewUtils.parseFloatList("[0.99, 0.97]");
        scores.add(0.95f);
        assertEquals(3, scores.size());
        assertTrue(ViewUtils.areScoresValid(scores));
        scores.add(0.5f);
        assertFalse(ViewUtils.areScoresValid(scores));
    }
}
