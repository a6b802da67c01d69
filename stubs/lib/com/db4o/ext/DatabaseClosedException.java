/*
 * Replacement for the db4o object database, which no registry serves: the calls DBHelperNew
 * makes. Objects are kept by identity in memory and written to the file with Java
 * serialization on each commit; a query by example matches objects of the same class whose
 * fields equal every field the example sets (not null, zero or false).
 */
package com.db4o.ext;

public class DatabaseClosedException extends RuntimeException {

    public DatabaseClosedException(Throwable cause) {
        super(cause);
    }
}
