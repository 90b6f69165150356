/*
 * Holds a LogFormatter and throws NullPointerException at construction if it is null.
 */
package app.core;

import java.util.Objects;

public class Wrapper {

    public final LogFormatter value;

    public Wrapper(LogFormatter value) {
        Objects.requireNonNull(value);
        this.value = value;
    }
}
