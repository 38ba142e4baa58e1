/*
 * Checks EncryptionReqManager and KeyManager directly with the keys TestKeys installs. A body
 * sealed with the AES key and IV comes back intact through parseResponse, and a reply with an
 * error code parses to null. A token stored sealed reads back in plain form, and still does after
 * TestKeys.set clears its token entry; a too-short token reads as null.
 */
package com.peltario.comicsisland.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.peltario.comicsisland.tv.encryptreq.EncryptionReqManager;
import com.peltario.comicsisland.tv.rsa.KeyManager;

import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.peltario.comicsisland.tv.support.TestKeys;

@RunWith(RobolectricTestRunner.class)
public class EncryptionProtocolTest {

    private Context context;
    private String key;
    private String iv;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestKeys.install();
        // The first 16 characters of the AES key string serve as the key and the rest as the IV.
        key = TestKeys.aesKey().substring(0, 16);
        iv = TestKeys.aesKey().substring(16);
    }

    private String sealed(String plain) throws Exception {
        // The sealed output is URL-encoded, so it is decoded before being stored or wrapped.
        return URLDecoder.decode(EncryptionReqManager.encrpytPostData2Sever(key, iv, plain), "UTF-8");
    }

    @Test
    public void encryptedBodyOpensThroughParseResponse() throws Exception {
        String body = "{\"userid\":\"42\",\"name\":\"漫画\"}";
        // toJson turns the sealed text into the reply that parseResponse opens.
        String reply = EncryptionReqManager.toJson(sealed(body));
        assertEquals(body, EncryptionReqManager.parseResponse(reply, context));
    }

    @Test
    public void parseResponseIgnoresErrorCodes() {
        // A reply with code 901 yields null instead of a body.
        assertNull(EncryptionReqManager.parseResponse("{\"code\":\"901\",\"info\":\"x\"}", context));
    }

    @Test
    public void tokenIsStoredSealedAndReadBackOpen() throws Exception {
        KeyManager.setToken(context, sealed("token-abc"));
        assertEquals("token-abc", KeyManager.getToken(context));
        TestKeys.set("token", null);
        assertEquals("token-abc", KeyManager.getToken(context));
    }

    @Test
    public void shortTokenYieldsNull() throws Exception {
        // A stored token too short to open reads back as null.
        KeyManager.setToken(context, "c2hvcnQ=");
        assertNull(KeyManager.getToken(context));
    }
}
