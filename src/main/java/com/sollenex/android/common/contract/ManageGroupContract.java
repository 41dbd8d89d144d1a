package com.sollenex.android.common.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.common.model.BaseGroupInfo;

import java.util.List;

public interface ManageGroupContract {
    /**
     * The group management screen. The presenter reports each change to one group, or the whole
     * list after a load.
     */
    interface GroupManageView {
        void renderGroupList(List<BaseGroupInfo> groups);

        void updateGroup(BaseGroupInfo group);

        void deleteGroup(BaseGroupInfo group);

        void addGroup(BaseGroupInfo group);

        void finishActivity();
    }

    interface GroupManageContractPresenter extends BasePresenter {
    }
}
