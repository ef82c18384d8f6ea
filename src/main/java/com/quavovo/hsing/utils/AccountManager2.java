/*
 * Clears a user's stored password and saves accounts through the singleton account database
 * helper. An account is inserted when no row with its id is found, and updated otherwise. Every
 * path logs a warning with the uid, the account text, the new row value or the affected count.
 */
package com.quavovo.hsing.utils;

import android.content.Context;

import com.quavovo.hsing.db.AccountDbHelper;
import com.quavovo.hsing.model.GTAccount;

public class AccountManager2 {
    private static final String TAG = "AccountManager";
    private Context context;

    public AccountManager2(Context context){
        this.context = context;
    }

    /**
     * Returns the row count the helper reports as cleared, or 0 when no helper instance is
     * available. Only a positive count logs success.
     */
    public int clearPassword(int uid){
        LogUtil.logWarn(TAG, "try to clear password uid " + uid);
        AccountDbHelper helper = AccountDbHelper.getInstance(context);
        if(helper != null){
            int count = helper.clearPassword(uid);
            if(count > 0){
                LogUtil.logWarn(TAG, "clear password succeed uid " + uid);
            }
            return count;
        }
        return 0;
    }

    public void saveAccount(GTAccount account){
        if(account == null) return;
        LogUtil.logWarn(TAG, "to db account " + account.toString());
        if(AccountDbHelper.getInstance(context).getAccount(account.id) == null){
            long newline = AccountDbHelper.getInstance(context).insertAccount(account);
            LogUtil.logWarn(TAG, "insert account. newline " + newline);
        }else{
            int count = AccountDbHelper.getInstance(context).updateAccount(account);
            LogUtil.logWarn(TAG, "update account. count " + count);
        }
    }
}
