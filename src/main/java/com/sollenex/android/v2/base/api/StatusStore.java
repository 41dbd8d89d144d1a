/*
 * Caches feed statuses in the greenDAO status table, partitioned by a groupType value.
 * saveStatuses replaces a partition: it deletes every stored row of that groupType, tags each
 * incoming status with the groupType, drops the kinds that are not cached, and inserts the rest in
 * one transaction. getStatuses reads one partition back newest first by StatusId. Both save and
 * read log their elapsed time. getInstance supplies one instance per preferences user id.
 */
package com.sollenex.android.v2.base.api;

import android.util.Log;

import com.sollenex.android.base.preferences.UserInfoPreferences;
import com.sollenex.android.community.model.DaoSession;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusDao;
import com.sollenex.android.v2.base.db.DaoSessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatusStore {

    private static StatusStore instance;

    private long userId;

    private StatusStore(long userId) {
        this.userId = userId;
    }

    public synchronized static StatusStore getInstance() {
        long userId = UserInfoPreferences.getUserId();
        if (instance == null || instance.userId != userId) {
            instance = new StatusStore(userId);
        }
        return instance;
    }


    public void saveStatuses(List<Status> statusList, int groupType) {
        long startTime = System.currentTimeMillis();
        DaoSession daoSession = DaoSessionManager.getInstance().getSession();
        // Clears the whole partition before inserting, so statuses absent from the new list do not
        // survive; the delete leaves entities already held in greenDAO's identity scope attached.
        daoSession.getStatusDao().queryBuilder().where(StatusDao.Properties.GroupType.eq(groupType)).buildDelete().executeDeleteWithoutDetachingEntities();
        Iterator<Status> iterator = statusList.iterator();
        while (iterator.hasNext()) {
            Status status = iterator.next();
            // Every status is tagged, including ones removed just after.
            status.setGroupType(groupType);
            //mark 为 2 或 3 的以及推荐话题不写入数据库
            if (status.getMark() == 3 || status.getMark() == 2 || "RECOMMEND_TOPIC".equals(status.getType())) {
                // Removing through the iterator avoids ConcurrentModificationException, and it
                // shrinks the caller's own list, so after the call the caller holds only the
                // statuses that were stored.
                iterator.remove();
            }
        }
        // One transaction for the remaining statuses; an empty list inserts nothing, leaving the
        // partition empty.
        daoSession.getStatusDao().insertOrReplaceInTx(statusList);
        long endTime = System.currentTimeMillis();
        Log.e("StatusDaoClient", "insertStatusList time =" + (endTime - startTime));
    }

    public List<Status> getStatuses(int groupType) {
        // Starts as an empty list so a failing query returns empty rather than null.
        List<Status> statusList = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        try {
            statusList = DaoSessionManager.getInstance().getSession().getStatusDao().queryBuilder()
                    .where(StatusDao.Properties.GroupType.eq(groupType)).orderDesc(StatusDao.Properties.StatusId).list();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            long endTime = System.currentTimeMillis();
            // Runs in finally so the timing is logged whether or not the query threw.
            Log.e("StatusDaoClient", "queryStatusList time =" + (endTime - startTime));
        }
        return statusList;
    }

    public void deleteAll() {
        // Clears every partition, not just one groupType.
        DaoSessionManager.getInstance().getSession().getStatusDao().deleteAll();
    }

    public void deleteStatus(long id) {
        DaoSessionManager.getInstance().getSession().getStatusDao().deleteByKey(id);
    }

}
