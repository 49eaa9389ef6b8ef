package com.melrorio.galvivan.storage;

import android.content.Context;

import com.galvivan.bean.UserInfo2;
import com.galvivan.db.AccountDao;

/**
 * Keeps the logged-in account of the older screens in the program's account store.
 */
public class DataSyncer {

	private AccountDao accountDao;

	public DataSyncer(Context context) {
		accountDao = AccountDao.getInstance(context);
	}

	/** Stores the user as the last logged-in account. */
	public void save(Object user) {
		accountDao.save((UserInfo2) user);
	}

	/** The last saved account, or an empty user (userId 0) when none was saved. */
	public UserInfo2 getLoginUser() {
		return accountDao.load();
	}
}
