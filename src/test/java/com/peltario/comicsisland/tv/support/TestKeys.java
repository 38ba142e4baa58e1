package com.peltario.comicsisland.tv.support;

import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.rsa.KeyManager;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/** Puts the stand-in server's AES key into KeyManager, behind the key exchange that the hidden key blocks. */
public final class TestKeys {

    public static String aesKey() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server.properties")) {
            p.load(in);
        }
        return p.getProperty("aes.key");
    }

    /**
     * Also drops the DatabaseOperator singleton, which would otherwise keep the previous test's
     * database (each Robolectric test has its own application).
     */
    public static void install() throws Exception {
        set("AESKey", aesKey());
        set("token", null);
        Field db = DatabaseOperator.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    public static void set(String name, String value) throws Exception {
        Field f = KeyManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
