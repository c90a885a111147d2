package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends PhoneTest {
    @Test
    public void startShowsTheMainMenuWithItsSevenEntries() {
        assertEquals(7, app.mainMenu.size());
        assertEquals("Photos", app.mainMenu.getString(0));
        assertEquals("Settings", app.mainMenu.getString(6));
    }
}
