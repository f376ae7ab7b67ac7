/*
 * Checks under Robolectric that each ResourceIds constant resolves to the resource entry of the
 * same name, so a renamed or renumbered id fails this test.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void eachConstantNamesItsViewInTheResourceTable() {
        // The application's resources hold the generated id table that the constants must match.
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("messageEditText", resources.getResourceEntryName(ResourceIds.messageEditTextId));
        assertEquals("answerEditText", resources.getResourceEntryName(ResourceIds.answerEditTextId));
        assertEquals("sendButton", resources.getResourceEntryName(ResourceIds.sendButtonId));
    }
}
