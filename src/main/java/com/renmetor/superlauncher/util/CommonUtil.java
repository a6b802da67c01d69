package com.renmetor.superlauncher.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copies a Serializable object with all that it holds; null when it can't be copied.
 */
public class CommonUtil {

    public static Object deepCopy(Object src) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(src);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            LetvLog.e("CommonUtil", "deepCopy", e);
            return null;
        }
    }
}
