/*
 * Holds an integer key, a string ID and a display value, all fixed at construction.
 */
package lv.lannonix.common;

public class KeyValueItem {

    private int mKey;
    private String mID;
    private String mValue;

    public KeyValueItem(int key, String ID, String value) {
        mKey = key;
        mID = ID;
        mValue = value;
    }

    public int getKey() {
        return mKey;
    }

    public String getID() {
        return mID;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Returns the value, so an adapter that labels items through toString shows it.
     */
    @Override
    public String toString() {
        return mValue;
    }

}
