/* Stand-in for Google Play services (no registry serves it): only the members the app calls. */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T> {
    private final List<T> items;
    public DataBuffer(List<T> items) { this.items = new ArrayList<T>(items); }
    public int getCount() { return items.size(); }
    public T get(int i) { return items.get(i); }
    /**
     * close does nothing in this stub, unlike Play services, which releases the buffer.
     */
    public void close() {}
}
