/*
 * Backs a RecyclerView list of simulated accounts for the chooser dialog and marks the selected
 * account with a check. onBindViewHolder compares each account's aid with the selected account's
 * aid. Each holder's click forwards its bound account to the listener registered through
 * setOnAccountSelectListener. The list and the selection are set only in the constructor.
 */
package com.sollenex.android.trade.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.view.SimulationAccountChooseDialog;

import java.util.List;

public class SimulationAccountChooseItemAdapter extends RecyclerView.Adapter<SimulationAccountChooseItemAdapter.ViewHolder> {

    private List<SimulateAccount> accounts;
    private SimulateAccount selectedAccount;
    private SimulationAccountChooseDialog.OnAccountChooseListener selectListener;

    public SimulationAccountChooseItemAdapter(List<SimulateAccount> accounts, SimulateAccount selectedAccount) {
        this.accounts = accounts;
        this.selectedAccount = selectedAccount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int index) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.simulation_account_choose_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position past the end of the list leaves the holder's earlier content in place.
        if (position < accounts.size()) {
            // The selection is matched by aid, not by object identity, so every account's aid must
            // be non-null. A null selected account leaves every row unchecked.
            boolean isCurrent = selectedAccount != null && accounts.get(position).getAid().equals(selectedAccount.getAid());
            holder.bind(accounts.get(position), isCurrent);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return accounts == null ? 0 : accounts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.simulation_account_choose_item_name)
        TextView uiName;
        @BindView(R.id.simulation_account_choose_item_check)
        ImageView uiCheck;

        /**
         * Holds the account from the latest bind, so the click reports the row's current account
         * after the holder is recycled.
         */
        private SimulateAccount account;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(SimulateAccount account, boolean isCurrent) {
            this.account = account;
            uiName.setText(account.getName());
            // INVISIBLE rather than GONE keeps the check's space in the row.
            uiCheck.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener registered after binding
                    // still receives clicks.
                    if (selectListener != null) {
                        selectListener.onAccountChosen(ViewHolder.this.account);
                    }
                }
            });
        }
    }

    /**
     * May be set or replaced at any time; null stops click reporting.
     */
    public void setOnAccountSelectListener(SimulationAccountChooseDialog.OnAccountChooseListener listener) {
        this.selectListener = listener;
    }
}
