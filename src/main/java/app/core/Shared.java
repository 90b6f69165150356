/*
 * Exposes one process-wide ObjectList through a static, mutable field.
 */
package app.core;

public final class Shared {

    public static ObjectList shared = new ObjectList();
}
