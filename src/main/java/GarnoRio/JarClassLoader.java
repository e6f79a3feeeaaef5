/*
 * Loads classes from one jar file ahead of the parent loader. The constructor records the name of
 * every non-directory entry in the jar. loadClass checks that set: a class whose .class path is
 * listed is defined by this loader from the jar, and any other name goes through URLClassLoader's
 * normal parent-first delegation. The entry set is filled once, during construction.
 */
package GarnoRio;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class JarClassLoader extends URLClassLoader
{
    /**
     * Entry paths such as a/b/C.class, filled by indexEntries before any class can be requested.
     */
    private Set entryNames;

    public JarClassLoader(String jarName, ClassLoader clsLoader) throws IOException
    {
        super(new URL[] {new File(jarName).toURL()}, clsLoader);

        indexEntries(jarName);
    }

    private void indexEntries(String jarName) throws IOException
    {
        // Wrapped as a synchronized set, so concurrent loadClass calls read it under the set's
        // lock.
        entryNames = Collections.synchronizedSet(new HashSet());

        JarFile file = new JarFile(jarName);
        // The JarFile handle opened here only lists entries and is closed in the finally block
        // even when enumeration throws.
        try
        {
            Enumeration entries = file.entries();
            while(entries.hasMoreElements())
            {
                JarEntry entry = (JarEntry)entries.nextElement();
                // Directory entries are skipped because they can never equal a class resource
                // path.
                if(!entry.isDirectory())
                {
                    entryNames.add(entry.getName());
                }
            }
        }
        finally
        {
            file.close();
        }
    }

    private String toResourcePath(String className)
    {
        // Maps a binary name to its entry path, e.g. com.x.Foo becomes com/x/Foo.class and
        // com.x.Foo$Bar becomes com/x/Foo$Bar.class.
        return className.replace('.', '/') + ".class";
    }

    // Classes contained in the jar are loaded here first, others are delegated
    @Override
    public Class loadClass(String className, boolean resolve) throws ClassNotFoundException
    {
        // Names that are not in the jar fall back to parent-first loading.
        if(!entryNames.contains(toResourcePath(className)))
        {
            return super.loadClass(className, resolve);
        }

        // Reuses a class this loader has already defined, since defining the same name a second
        // time through findClass would fail.
        Class klass = findLoadedClass(className);
        if(klass == null)
        {
            klass = findClass(className);
        }
        if(klass != null && resolve)
        {
            resolveClass(klass);
        }

        return klass;
    }
}
