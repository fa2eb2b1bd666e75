/*
 * Backs an account-picking spinner with the accounts given at construction, and can reload them
 * from the account manager to find one that was just added. Each row is inflated fresh from one of
 * four layouts, chosen by whether the account's info reports a business user and by whether the
 * closed spinner or the drop-down asks. Only a view with id title gets the display name.
 */
package com.evernote.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter over the logged-in accounts, showing each account's display name. Business
 * accounts and personal accounts use their own item layouts, for the closed spinner and for the
 * drop-down.
 */
public class AccountSpinnerAdapter extends ArrayAdapter<BaseAccount> {

    private final LayoutInflater mInflater;
    private final int mPersonalLayout;
    private final int mPersonalDropDownLayout;
    private final int mBusinessLayout;
    private final int mBusinessDropDownLayout;

    public AccountSpinnerAdapter(Context context, Iterable<BaseAccount> accounts, int personalLayout,
                                 int personalDropDownLayout, int businessLayout, int businessDropDownLayout) {
        // The personal layout goes to the superclass only as its default resource; getView and
        // getDropDownView below pick their own layouts.
        super(context, personalLayout, toList(accounts));
        mInflater = LayoutInflater.from(context);
        mPersonalLayout = personalLayout;
        mPersonalDropDownLayout = personalDropDownLayout;
        mBusinessLayout = businessLayout;
        mBusinessDropDownLayout = businessDropDownLayout;
    }

    private static List<BaseAccount> toList(Iterable<BaseAccount> accounts) {
        List<BaseAccount> list = new ArrayList<>();
        // A null iterable gives an empty adapter instead of failing.
        if (accounts != null) {
            for (BaseAccount account : accounts) {
                list.add(account);
            }
        }
        return list;
    }

    /**
     * Reloads the accounts after an account was added and returns the position of the first one
     * that was not listed before, or -1.
     */
    public int getNewAccountPosition() {
        // Snapshot of the current items, taken before clear() wipes them, so that new accounts can
        // be found by comparison.
        List<BaseAccount> before = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            before.add(getItem(i));
        }
        List<BaseAccount> now = toList(AppComponents.accountManager().getAccounts(false));
        // With auto-notify off, clear() and addAll() do not each fire a change; the single
        // notifyDataSetChanged() afterwards reports both and turns auto-notify back on.
        setNotifyOnChange(false);
        clear();
        addAll(now);
        notifyDataSetChanged();
        // Items are compared with equals; with [A, B] before and [A, C, B] now this returns 1, the
        // position of C.
        for (int i = 0; i < now.size(); i++) {
            if (!before.contains(now.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private boolean isBusiness(BaseAccount account) {
        // An account without info counts as personal.
        return account != null && account.getInfo() != null && account.getInfo().isBusinessUser();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BaseAccount account = getItem(position);
        return bind(account, isBusiness(account) ? mBusinessLayout : mPersonalLayout, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        BaseAccount account = getItem(position);
        return bind(account, isBusiness(account) ? mBusinessDropDownLayout : mPersonalDropDownLayout, parent);
    }

    private View bind(BaseAccount account, int layout, ViewGroup parent) {
        View view = mInflater.inflate(layout, parent, false);
        View title = view.findViewById(R.id.title);
        // A layout without a TextView with id title, or an account without info, leaves the view
        // as inflated.
        if (title instanceof TextView && account != null && account.getInfo() != null) {
            ((TextView) title).setText(account.getInfo().getDisplayName());
        }
        return view;
    }
}
