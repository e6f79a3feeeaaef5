package GarnoRio;

/**
 * Resolves classes by name.
 */
class ClassResolver implements ClassFinder {
    /**
     * Returns the shared resolver instance.
     *
     * @return The ClassResolver instance.
     */
    public static ClassFinder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClassResolver();
        }

        return INSTANCE;
    }

    /**
     * Returns the class by the given name.
     *
     * @param name
     *            The name of the class to retrieve.
     * @return The class associated to the given name.
     * @throws FunctionException
     *             Processing error.
     */
    public Class findClass(String name) throws FunctionException {
        synchronized (INSTANCE) {
            // Check the registered classes first
            if (ConfigRegistry.registeredClasses.containsKey(name)) {
                return ConfigRegistry.registeredClasses.get(name);
            }

            // Fall back to the formatter registry
            return FormatterRegistry2.getFormatter(name);
        }
    }

    private static ClassFinder INSTANCE = null;
}
