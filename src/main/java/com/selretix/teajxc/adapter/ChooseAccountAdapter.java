/*
 * Binds each AccountAvailable to a row of itme_choose_account showing the account name and phone.
 * The login button is registered as a child click, so the host screen learns which account row was
 * picked.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.AccountAvailable;

import java.util.List;

public class ChooseAccountAdapter extends BaseQuickAdapter<AccountAvailable, BaseViewHolder> {

    List<AccountAvailable> accountAvailables;

    public ChooseAccountAdapter(List<AccountAvailable> accountAvailables) {
        super(R.layout.itme_choose_account, accountAvailables);
        this.accountAvailables = accountAvailables;
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountAvailable item) {
        helper.setText(R.id.tv_account_name,"账户名称："+item.getAccount_name());
        helper.setText(R.id.tv_account_phone,"账户手机号码："+item.getAccount_phone());

        helper.addOnClickListener(R.id.button_choose_account_login);
    }
}
