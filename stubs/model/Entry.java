// Stand-in for an unidentified library's entry: its value.
package model;

public final class Entry {
    public final Object value;

    public Entry(Object value) {
        this.value = value;
    }
}
