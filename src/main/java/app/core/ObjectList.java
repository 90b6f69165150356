/*
 * Holds a mutable list of any objects, which starts empty.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class ObjectList {

    public final List<Object> items;

    public ObjectList() {
        items = new ArrayList<>();
    }
}
