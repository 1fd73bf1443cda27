/*
 * Holds the SQLiteOpenHelper it is given; both template services pass in a Store.
 */
package com.eldara.elemez.template;

import android.database.sqlite.SQLiteOpenHelper;

public class TemplateStore {
	private SQLiteOpenHelper openHelper;

	public TemplateStore(SQLiteOpenHelper openHelper) {
		this.openHelper = openHelper;
	}
}
