package com.torvolor.linux.arm;

/**
 * Tells whether the framework that the provider starts is present.
 */
public class FrameworkAccess
{
    private static final FrameworkAccess instance = new FrameworkAccess();

    public static FrameworkAccess getInstance()
    {
        return instance;
    }

    /**
     * True when the framework class can be loaded.
     */
    public boolean isAvailable()
    {
        try {
            // forName also initializes the class, so an error in its static initializer propagates
            // from here instead of answering false.
            Class.forName(AbstractServiceProvider.FRAMEWORK_CLASS_NAME);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
