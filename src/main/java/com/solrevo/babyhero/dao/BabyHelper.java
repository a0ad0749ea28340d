/*
 * Reads and creates the local baby row through the shared DatabaseHelper. The first row returned
 * counts as the current baby.
 */
package com.solrevo.babyhero.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrevo.babyhero.bean.Baby;
import com.solrevo.babyhero.db.DatabaseHelper;
import com.solrevo.babyhero.utils.UserInfoUtils.LoginSPKey;

import java.util.List;

/**
 * 本地保存的宝宝 (只有一个).
 */
public class BabyHelper {

    /** 没有保存过宝宝时为 null */
    public static Baby getCurrentBaby(Context context) {
        List<Baby> babies = DatabaseHelper.getHelper(context).getBabyDao().queryForAll();
        // With several rows, the first one that queryForAll returns wins; no order is requested.
        return babies.isEmpty() ? null : babies.get(0);
    }

    /** 用登录时填的名字, 性别 ("M" 为男孩) 和生日建一个宝宝并保存 */
    public static Baby createDefaultBaby(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LoginSPKey.LOGIN_SP, Context.MODE_PRIVATE);
        // Missing preferences give an empty name, an empty birth date and gender 0, because only
        // the exact text "M" maps to 1.
        Baby baby = new Baby(sp.getString(LoginSPKey.BABY_NAME, ""), "M".equals(sp.getString(LoginSPKey.BABY_GENDER, "")) ? 1 : 0,
                sp.getString(LoginSPKey.BABY_BIRTHDAY, ""));
        // create stores the row and fills in its generated local id. _id stays null.
        DatabaseHelper.getHelper(context).getBabyDao().create(baby);
        return baby;
    }
}
