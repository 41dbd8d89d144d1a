/*
 * Value key combining an id with a boolean flag. equals needs both fields to match, and hashCode
 * mixes the same two fields. Example: id 1 with flag true hashes to 1231 + 31 × 1 = 1262.
 */
package com.sollenex.android.v2.base.db;

public class FlagIdKey {

    public long id;

    public boolean flag;

    public FlagIdKey(long id, boolean flag) {
        this.flag = flag;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof FlagIdKey) {

            return (this.flag == ((FlagIdKey) o).flag) && (this.id == ((FlagIdKey) o).id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = Boolean.valueOf(flag).hashCode();
        result = result + 31 * Long.valueOf(id).hashCode();
        return result;
    }
}
