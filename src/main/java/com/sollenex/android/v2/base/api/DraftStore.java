/*
 * Stores, lists and counts message drafts in the draft table of the shared greenDAO session.
 * Callers obtain the store from getInstance, which is rebuilt when the preferences user id
 * changes. saveDraft gives an id of 0 a fresh random id before the insert-or-replace, so the first
 * save of a new draft creates a row and later saves overwrite it.
 */
package com.sollenex.android.v2.base.api;

import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.DraftDao;
import com.sollenex.android.v2.base.db.DaoSessionManager;

import java.util.List;
import java.util.UUID;

public class DraftStore {

    private static DraftStore instance;

    private long userId;

    private DraftStore(long userId) {
        this.userId = userId;
    }

    public synchronized static DraftStore getInstance() {
        long userId = UserInfoPreferences.getUserId();
        if (instance == null || instance.userId != userId) {
            instance = new DraftStore(userId);
        }
        return instance;
    }

    public boolean saveDraft(Draft draft) {
        if (draft == null) {
            return false;
        }
        //如果没有id，那么生成一个新的id
        if(draft.getId() == 0){
            // Taking the low 64 bits of a random UUID and masking with Long.MAX_VALUE clears the
            // sign bit, so the new id lies between 0 and Long.MAX_VALUE.
            long uuid = UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE;
            draft.setId(uuid);
        }
        long id = DaoSessionManager.getInstance().getSession().getDraftDao().insertOrReplace(draft);
        // True when greenDAO's insertOrReplace reports a positive row id.
        return id > 0;
    }

    public void deleteDraft(long id) {
        DaoSessionManager.getInstance().getSession().getDraftDao().deleteByKey(id);
    }

    public List<Draft> getDrafts() {
        // Newest drafts first, by Timestamp.
        return DaoSessionManager.getInstance().getSession().getDraftDao().queryBuilder().orderDesc(DraftDao.Properties.Timestamp).list();
    }

    public synchronized long countDrafts() {
        // Synchronized on this store instance; the count covers every row in the draft table.
        return DaoSessionManager.getInstance().getSession().getDraftDao().queryBuilder().count();
    }

}
