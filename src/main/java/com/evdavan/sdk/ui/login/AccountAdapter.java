/*
 * Adapts a list of Account objects to rows inflated from lib_item_select_account; setAccounts
 * swaps the list and redraws. A delete click is only passed to the listener the owner set. The
 * adapter never removes an account itself, so the owner must change the list and call setAccounts.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceUtil;

import java.util.List;

/**
 * Rows of the saved-account list: the display name and a delete button. The trailing "create new"
 * entry shows its label and no delete button.
 */
public final class AccountAdapter extends BaseAdapter {

    public interface AccountActionListener {
        void onDeleteClick(Account account);
    }

    private final Context context;
    /**
     * May be null; getCount then reports 0, so getItem and getView are not asked for rows.
     */
    private List<Account> accounts;
    private AccountActionListener actionListener;

    public AccountAdapter(Context context, List<Account> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setAccountActionListener(AccountActionListener listener) {
        this.actionListener = listener;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        // Without this call the list view keeps drawing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout; inflating happens only when none is
        // given.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtil.getResourceId(context, "lib_item_select_account", "layout"), null);
        }
        TextView nameView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "lib_account_name", "id"));
        View deleteView = convertView.findViewById(ResourceUtil.getResourceId(context, "lib_account_delete", "id"));
        final Account account = accounts.get(position);
        // Both branches set the delete button's visibility because a recycled row may come from
        // the other kind. Otherwise a "create new" row could inherit a visible delete button.
        if (account.isCreateNew()) {
            nameView.setText(ResourceUtil.getString(context, "lib_use_other_account"));
            deleteView.setVisibility(View.GONE);
        } else {
            nameView.setText(ResourceUtil.getDisplayName(account));
            deleteView.setVisibility(View.VISIBLE);
            // A new listener is set at each bind and captures this position's account, so a
            // recycled view never deletes the account of its earlier position.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, delete clicks are ignored.
                    if (actionListener != null) {
                        actionListener.onDeleteClick(account);
                    }
                }
            });
        }
        return convertView;
    }
}
