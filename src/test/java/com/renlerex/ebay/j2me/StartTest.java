/*
 * Checks three things at start-up: the main menu's size and end entries, how a properties stream
 * is parsed line by line, and that a cleared environment refresh keeps the MIDlet's title.
 */
package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import unnamed.MidletEnvironment;
import unnamed.PropertyTable;

public class StartTest extends PhoneTest {
    @Test
    public void startShowsTheMainMenuWithItsSevenEntries() {
        assertEquals(7, app.mainMenu.size());
        assertEquals("Photos", app.mainMenu.getString(0));
        assertEquals("Settings", app.mainMenu.getString(6));
    }

    @Test
    public void propertiesAreReadWithCrLfSpacedKeysAndContinuations() throws Exception {
        PropertyTable read = new PropertyTable();
        read.load(new ByteArrayInputStream(
                "a.key = first\r\nb.key=one \\\r\ntwo\r\nc.key=x\\\r\n\r\nd.key=y\r\n".getBytes("ISO-8859-1")));
        assertEquals("first|one two|x|y", read.getValue("a.key") + "|" + read.getValue("b.key") + "|"
                + read.getValue("c.key") + "|" + read.getValue("d.key"));
    }

    @Test
    public void refreshingTheEnvironmentClearedKeepsTheMidletsOwnValues() {
        String title = MidletEnvironment.getAppTitle();  // loaded from the MIDlet at start
        MidletEnvironment.refreshProperties(app, true);
        assertEquals(title, MidletEnvironment.getAppTitle());
    }
}
