package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.UserInfo;
import unnamed.UserRecordStore;

public class SignInTest extends PhoneTest {
    @Test
    public void signInStoresTheCredentialsAndFetchesAToken() throws Exception {
        signIn("alice", "secret1");
        UserInfo user = UserRecordStore.loadUser();
        assertEquals("alice", user.userId);
        assertEquals(32, user.settings.key.length());
    }
}
