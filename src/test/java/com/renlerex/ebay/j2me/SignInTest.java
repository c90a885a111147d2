package com.renlerex.ebay.j2me;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.LoginForm;
import unnamed.ProfileListForm;
import unnamed.ProfileStore;
import unnamed.UserInfo;
import unnamed.UserRecordStore;

public class SignInTest extends PhoneTest {
    @Test
    public void signInStoresTheCredentialsAndFetchesATokenThatSignedCallsUse() throws Exception {
        menu(5);
        LoginForm form = shown(LoginForm.class);
        // Masking the constraints keeps only the PASSWORD modifier bit, so this holds whatever
        // base constraint the field uses.
        assertEquals(TextField.PASSWORD, form.passwordField.getConstraints() & TextField.PASSWORD);   // typed masked
        press("Back");

        signIn("alice", "wrong");
        UserInfo user = UserRecordStore.loadUser();
        assertEquals("alice", user.userId);
        assertEquals(32, user.token.key.length());

        menu(4);
        press("Download Profiles");   // a signed call: the server refuses the wrong password
        assertEquals("Authentication failed: check your eBay user ID and password.", dismissAlert());
        assertEquals(0, ProfileStore.listProfileNames().size());
        shown(ProfileListForm.class);
        press("Back");

        signIn("alice", "secret1");   // the stored token is kept, the password replaced
        assertEquals(user.token.key, UserRecordStore.loadUser().token.key);
        menu(4);
        press("Download Profiles");
        settle();
        assertEquals(2, ProfileStore.listProfileNames().size());
    }
}
