/*
 * Reads and writes chat groups in the greenDAO group table. The list queries keep only groups the
 * user has joined (Joined = 1) and that are not truncated (Truncated = 0), with findByName also
 * ordering newest first; findById and findByIds look rows up by key without those filters.
 * getInstance hands back one instance, recreated whenever the preferences user id changes.
 */
package com.sollenex.android.v2.base.api;

import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.IMGroupDao;
import com.sollenex.android.v2.base.db.DaoSessionManager;

import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.WhereCondition;

public class IMGroupStore {

    private static IMGroupStore instance;

    private long userId;

    private IMGroupStore(long userId) {
        this.userId = userId;
    }

    public synchronized static IMGroupStore getInstance() {
        long userId = UserInfoPreferences.getUserId();
        if (instance == null || instance.userId != userId) {
            instance = new IMGroupStore(userId);
        }
        return instance;
    }

    public IMGroup findById(long id) {
        // Filters on Id alone, so joined, left and truncated groups are all found; null when none
        // matches.
        return DaoSessionManager.getInstance().getSession().getIMGroupDao().queryBuilder()
                .where(IMGroupDao.Properties.Id.eq(id)).unique();
    }

    public List<IMGroup> findByName(String name) {
        // Exact name match among joined, non-truncated groups, newest CreatedAt first, since
        // several groups can share a name.
        return DaoSessionManager.getInstance().getSession().getIMGroupDao().queryBuilder()
                .where(IMGroupDao.Properties.Name.eq(name), new WhereCondition[]{IMGroupDao.Properties.Joined.eq(1),IMGroupDao.Properties.Truncated.eq(0)}).orderDesc(IMGroupDao.Properties.CreatedAt).list();
    }

    public List<IMGroup> getJoinedGroups() {
        return DaoSessionManager.getInstance().getSession().getIMGroupDao().queryBuilder()
                .where(IMGroupDao.Properties.Joined.eq(1), new WhereCondition[]{IMGroupDao.Properties.Truncated.eq(0)}).list();
    }

    /**
     * The EmptyName condition is given isEmpty, the argument. It sits alongside
     * the same Joined and Truncated conditions as getJoinedGroups.
     */
    public List<IMGroup> findJoinedByEmptyName(boolean isEmpty) {
        return DaoSessionManager.getInstance().getSession().getIMGroupDao().queryBuilder()
                .where(IMGroupDao.Properties.Joined.eq(1), new WhereCondition[]{IMGroupDao.Properties.Truncated.eq(0),IMGroupDao.Properties.EmptyName.eq(isEmpty)}).list();
    }

    public boolean saveGroup(IMGroup group) {
        long id = DaoSessionManager.getInstance().getSession().getIMGroupDao().insertOrReplace(group);
        // greenDAO returns the row id; a positive id counts as saved.
        return id > 0;
    }

    public void saveGroups(List<IMGroup> groups) {
        // Writes the whole list in one transaction, replacing rows whose keys already exist.
        DaoSessionManager.getInstance().getSession().getIMGroupDao().insertOrReplaceInTx(groups);
    }

    public List<IMGroup> findByIds(Set<Long> ids) {
        // An IN query on Id; ids with no stored group are simply absent from the result.
        return DaoSessionManager.getInstance().getSession().getIMGroupDao().queryBuilder()
                .where(IMGroupDao.Properties.Id.in(ids)).list();
    }

}
