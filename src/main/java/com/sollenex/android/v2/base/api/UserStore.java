/*
 * Stores and queries user profiles in the greenDAO user table. Lookups go through the UserId
 * property, and follow state is read from the Following and FollowMe flags, which isMutual
 * combines. getCurrentUser takes its id from UserSession, while getInstance keys the store itself
 * on the id in UserInfoPreferences and rebuilds it when that id changes.
 */
package com.sollenex.android.v2.base.api;

import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserDao;
import com.sollenex.android.v2.base.db.DaoSessionManager;

import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.WhereCondition;

public class UserStore {

    private static UserStore instance;

    private long userId;

    private UserStore(long userId) {
        this.userId = userId;
    }

    public synchronized static UserStore getInstance() {
        long userId = UserInfoPreferences.getUserId();
        if (instance == null || instance.userId != userId) {
            instance = new UserStore(userId);
        }
        return instance;
    }


    public boolean saveUser(User user) {
        long id = DaoSessionManager.getInstance().getSession().getUserDao().insertOrReplace(user);
        // A positive row id from insertOrReplace counts as saved.
        return id > 0;
    }

    public void saveUsers(List<User> users) {
        // Saves all users in one transaction, replacing existing rows.
        DaoSessionManager.getInstance().getSession().getUserDao().insertOrReplaceInTx(users);
    }


    public User findById(long id) {
        // Matches the UserId column; unique() gives null for an unknown id.
        return DaoSessionManager.getInstance().getSession().getUserDao().queryBuilder()
                .where(UserDao.Properties.UserId.eq(id)).unique();
    }

    public User getCurrentUser() {
        // Null when the signed-in user's profile has not been stored yet.
        return findById(UserSession.getInstance().getUserId());
    }

    /**
     * The query carries only the Following condition.
     */
    public List<User> getFollowing() {
        return DaoSessionManager.getInstance().getSession().getUserDao().queryBuilder()
                .where(UserDao.Properties.Following.eq(true)).list();
    }

    public List<User> search(String query) {
        // like() gets the query text as given, so a match needs the caller to include SQL
        // wildcards (e.g. "%ann%"); a user matches if any of screen name, description or remark
        // fits.
        return DaoSessionManager.getInstance().getSession().getUserDao().queryBuilder()
                .whereOr(UserDao.Properties.ScreenName.like(query),
                        UserDao.Properties.Description.like(query),
                        new WhereCondition[]{UserDao.Properties.Remark.like(query)}).list();
    }

    public List<User> findByIds(Set<Long> userIds) {
        // IN query; unknown ids are skipped silently.
        return DaoSessionManager.getInstance().getSession().getUserDao().queryBuilder()
                .where(UserDao.Properties.UserId.in(userIds)).list();
    }

    public boolean isMutual(long userId) {
        // Counts rows where the user exists with both Following and FollowMe set; any count above
        // zero means mutual.
        long count = DaoSessionManager.getInstance().getSession().getUserDao().queryBuilder()
                .where(UserDao.Properties.UserId.eq(userId),
                        new WhereCondition[]{UserDao.Properties.Following.eq(true), UserDao.Properties.FollowMe.eq(true)}).count();
        return count > 0;
    }
}
