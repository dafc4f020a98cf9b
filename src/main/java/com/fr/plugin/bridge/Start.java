/*
 * Loads a plugin engine class-loader factory whose class bytes ship as an AES-encrypted resource.
 * Each create call reads the resource, decrypts it, defines the class in this loader and
 * instantiates it. The result's own create() supplies the ClassLoader returned to the caller.
 */
package com.fr.plugin.bridge;

import com.fr.general.GeneralContext;
import com.fr.plugin.basic.PluginBaseUtils;
import com.fr.plugin.manage.EngineClassLoaderFactory;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.Unsafe;

public class Start extends ClassLoader implements EngineClassLoaderFactory {
    private static final String NAME = "com.fr.plugin.bridge._03e7b9a8_4fed_46ba_90c0_1c8893a8796a";
    private static final String CLASS_PATH = "com/fr/plugin/bridge/_03e7b9a8_4fed_46ba_90c0_1c8893a8796a.classx";

    public Start() {
        // Parent is GeneralContext's loader, so the defined class resolves engine types and the
        // resource lookup delegates there first.
        super(GeneralContext.class.getClassLoader());
    }

    @Override
    public ClassLoader create() throws Exception {
        return decryptFactory().create();
    }


    private EngineClassLoaderFactory decryptFactory() throws Exception {
        byte[] factoryClassBytes = PluginBaseUtils.inputStream2Bytes(super.getResourceAsStream(CLASS_PATH));
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Unsafe unsafe = (Unsafe) field.get(null);
            // The whole resource is decrypted in one doFinal call before any class is defined.
            byte[] bytes = createDecryptCipher().doFinal(factoryClassBytes);
            Class<?> clazz = defineClass(NAME, bytes, 0, bytes.length);
            // The decrypted class needs an accessible no-argument constructor and must implement
            // EngineClassLoaderFactory.
            return (EngineClassLoaderFactory) clazz.newInstance();
        } catch (Throwable e) {
            // Any failure in reading, decrypting, defining or instantiating ends up as a
            // ClassNotFoundException.
            throw new ClassNotFoundException("");
        }
    }

    private Cipher createDecryptCipher() throws Exception {
        // The bare "AES" transformation uses the provider's default mode and padding, so the
        // resource must be encrypted with those same defaults.
        Cipher cipher = Cipher.getInstance("AES");
        // 占位密钥, 需替换为实际的16字节AES密钥
        byte[] bytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        SecretKeySpec key = new SecretKeySpec(bytes, "AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher;
    }
}
