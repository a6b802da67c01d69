/*
 * Replacement for the support library's MultiDexApplication, which no registry serves as a jar.
 * The host here loads every class from one class path, so there are no extra dex files to
 * install and the class is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
