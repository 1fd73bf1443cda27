/*
 * Tests that a configuration file change broadcast uploads the group only when it differs from the
 * group last saved: two broadcasts with north give one upload, and a switch to south gives a
 * second.
 */
package com.eldara.elemez.groups;

import static org.junit.Assert.assertEquals;

import com.eldara.elemez.ElemezTest;

import org.junit.Test;

public class CheckForChangedGroupServiceTest extends ElemezTest {

    private static final String FILE_CHANGED = "elemez.intent.action.ConfigurationFileChanged";

    @Test
    public void submitsTheGroupWhenItDiffersFromTheSavedOne() throws Exception {
        register();
        properties("batch-upload-allowed=false", "group=north");
        broadcast(FILE_CHANGED);
        broadcast(FILE_CHANGED);
        properties("batch-upload-allowed=false", "group=south");
        broadcast(FILE_CHANGED);

        assertEquals(2, received("citizen/group/changed").size());
        assertEquals("north", received("citizen/group/changed").get(0).get("group").getAsString());
        assertEquals("south", received("citizen/group/changed").get(1).get("group").getAsString());
    }
}
