/*
 * Collects every name declared under src/main/res, then checks five holder classes, each against
 * its resource type. Each static field whose name was collected is compared with the id
 * Robolectric resolves in the sample package. Fields not named in res, or resolved to 0, are
 * skipped, so the final assertion keeps the test from passing without checking anything.
 */
package app.ekyc.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource that src/main/res defines and a holder class names has the holder's number at run time. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    /**
     * Captures the name inside name="…" attributes and after @+id/; \w+ stops at the closing quote
     * or any other non-word character.
     */
    private static final Pattern DEFINED = Pattern.compile("(?:name=\"|@\\+id/)(\\w+)");

    @Test
    public void holdersAgreeWithTheBuiltResources() throws Exception {
        Set<String> defined = definedNames(new File("src/main/res"));
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = check(resources, defined, ResourceIds.class, "id")
                + check(resources, defined, StringIds.class, "string")
                + check(resources, defined, DimenIds.class, "dimen")
                + check(resources, defined, MipmapIds.class, "mipmap")
                + check(resources, defined, ResourceRaws.class, "raw");
        assertTrue(checked > 0);
    }

    private static int check(Resources resources, Set<String> defined, Class<?> holder, String type)
            throws IllegalAccessException {
        int checked = 0;
        for (Field field : holder.getDeclaredFields()) {
            // Instance fields are skipped because field.getInt(null) below works only on statics.
            if (!Modifier.isStatic(field.getModifiers()) || !defined.contains(field.getName())) {
                continue;
            }
            int id = resources.getIdentifier(field.getName(), type, "com.telviren.innovation.sample");
            // getIdentifier returns 0 when no resource of this type has the name, for example a
            // name defined only as a dimen but looked up as a string. Such fields are neither
            // asserted nor counted.
            if (id != 0) {
                assertEquals(type + "/" + field.getName(), field.getInt(null), id);
                checked++;
            }
        }
        return checked;
    }

    private static Set<String> definedNames(File dir) throws Exception {
        Set<String> names = new HashSet<>();
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                names.addAll(definedNames(file));
            } else {
                // File names count as defined too, cut at the first dot, so ic_face.9.png gives
                // ic_face.
                names.add(file.getName().replaceFirst("\\..*", ""));
                Matcher m = DEFINED.matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                while (m.find()) {
                    names.add(m.group(1));
                }
            }
        }
        return names;
    }
}
