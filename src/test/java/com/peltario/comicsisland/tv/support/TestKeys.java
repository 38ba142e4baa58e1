/*
 * Prepares each test. It reads the AES key from stubs/server.properties and writes it into
 * KeyManager's static fields by reflection, and it clears the token. It also nulls the singletons
 * and the user that the app keeps across Robolectric's per-test applications, so no earlier test's
 * instances carry over.
 */
package com.peltario.comicsisland.tv.support;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.rsa.KeyManager;
import com.peltario.comicsisland.tv.utils.Constant;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/** Puts the stand-in server's AES key into KeyManager, behind the key exchange that the hidden key blocks. */
public final class TestKeys {

    public static String aesKey() throws Exception {
        Properties p = new Properties();
        // The path is relative to the working directory; getProperty gives null when aes.key is
        // absent.
        try (FileInputStream in = new FileInputStream("stubs/server.properties")) {
            p.load(in);
        }
        return p.getProperty("aes.key");
    }

    /**
     * Also starts each test afresh where the app keeps state in singletons across Robolectric's
     * per-test applications: the DatabaseOperator (the previous test's database), the EventBus
     * (screens of earlier tests are never destroyed and would still get its events), the image
     * caches, and the logged-in user.
     */
    public static void install() throws Exception {
        set("AESKey", aesKey());
        set("token", null);
        clear(DatabaseOperator.class, "instance");
        // With defaultInstance null, EventBus.getDefault builds a new bus, so subscribers of
        // earlier tests are dropped.
        clear(EventBus.class, "defaultInstance");
        // Only an initialized ImageLoader has caches to clear.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
        Constant.user.cleanUser();
    }

    /**
     * Writes null into a static field, which is why the target object passed to set is null.
     */
    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Writes a static String field of KeyManager by name; a wrong name throws
     * NoSuchFieldException.
     */
    public static void set(String name, String value) throws Exception {
        Field f = KeyManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
