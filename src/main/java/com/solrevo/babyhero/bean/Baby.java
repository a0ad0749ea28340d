/*
 * ORMLite entity for the locally kept baby. It is filled from the login preferences or from a
 * server registration answer.
 */
package com.solrevo.babyhero.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 宝宝: id 为本地行号, _id 为服务器给的 id (注册前为空), gender 1 为男孩.
 */
@DatabaseTable(tableName = "baby")
public class Baby {
    /**
     * Local row key. The database assigns it on create, and it stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String _id;
    @DatabaseField
    String name;
    @DatabaseField
    int gender;
    @DatabaseField
    String birthDate;

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads back.
     */
    public Baby() {
    }

    public Baby(String name, int gender, String birthDate) {
        this.name = name;
        this.gender = gender;
        this.birthDate = birthDate;
    }

    public String get_id() {
        return _id;
    }

    /**
     * Set once the server has registered the baby. Until then _id is null.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthDate() {
        return birthDate;
    }
}
