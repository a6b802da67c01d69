/*
 * Replacement for the db4o object database, which no registry serves: the calls DBHelperNew
 * makes. Objects are kept by identity in memory and written to the file with Java
 * serialization on each commit; a query by example matches objects of the same class whose
 * fields equal every field the example sets (not null, zero or false).
 */
package com.db4o;

import com.db4o.ext.Db4oIOException;
import com.db4o.ext.ObjectNotStorableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ObjectContainer {

    private final File mFile;
    private final List<Object> mObjects = new ArrayList<Object>();

    @SuppressWarnings("unchecked")
    ObjectContainer(String path) {
        mFile = new File(path);
        if (mFile.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(mFile))) {
                mObjects.addAll((List<Object>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                throw new Db4oIOException(e);
            }
        }
    }

    /** Adds the object, or keeps it as it is now if it is already stored. */
    public synchronized void store(Object object) {
        if (!(object instanceof Serializable)) {
            throw new ObjectNotStorableException(new IllegalArgumentException(String.valueOf(object)));
        }
        for (Object stored : mObjects) {
            if (stored == object) {
                return;
            }
        }
        mObjects.add(object);
    }

    public synchronized void delete(Object object) {
        for (int i = 0; i < mObjects.size(); i++) {
            if (mObjects.get(i) == object) {
                mObjects.remove(i);
                return;
            }
        }
    }

    public synchronized void commit() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile))) {
            out.writeObject(new ArrayList<Object>(mObjects));
        } catch (IOException e) {
            throw new Db4oIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> ObjectSet<T> queryByExample(Object example) {
        List<T> found = new ArrayList<T>();
        for (Object stored : mObjects) {
            if (stored.getClass() == example.getClass() && matches(example, stored)) {
                found.add((T) stored);
            }
        }
        return new ObjectSet<T>(found);
    }

    private static boolean matches(Object example, Object stored) {
        try {
            for (Class<?> c = example.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object value = f.get(example);
                    boolean unset = value == null || Boolean.FALSE.equals(value)
                            || (value instanceof Number && ((Number) value).doubleValue() == 0);
                    if (!unset && !value.equals(f.get(stored))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
