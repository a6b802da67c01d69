/*
 * Replacement for the db4o object database, which no registry serves: the calls DBHelperNew
 * makes. Objects are kept by identity in memory and written to the file with Java
 * serialization on each commit; a query by example matches objects of the same class whose
 * fields equal every field the example sets (not null, zero or false).
 */
package com.db4o;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectSet<T> {

    private final Iterator<T> mIterator;

    ObjectSet(List<T> objects) {
        mIterator = new ArrayList<T>(objects).iterator();
    }

    public boolean hasNext() {
        return mIterator.hasNext();
    }

    public T next() {
        return mIterator.next();
    }
}
