/*
 * Stand-in for LitePal's Connector (LitePal is served by no registry here): opens the database
 * that assets/litepal.xml names (dbname, version, mapping classes) on Android's own SQLite, with
 * one table a model class.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

public class Connector {

	private static SQLiteOpenHelper sHelper;
	private static Context sHelperContext;

	public static synchronized SQLiteDatabase getDatabase() {
		Context context = LitePalApplication.getContext();
		if (sHelper == null || sHelperContext != context) {
			if (sHelper != null) {
				sHelper.close();
			}
			sHelper = openHelper(context);
			sHelperContext = context;
		}
		return sHelper.getWritableDatabase();
	}

	private static SQLiteOpenHelper openHelper(Context context) {
		String name = null;
		int version = 1;
		final List<Class<?>> models = new ArrayList<Class<?>>();
		try (InputStream in = context.getAssets().open("litepal.xml")) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("dbname".equals(parser.getName())) {
					name = parser.getAttributeValue(null, "value");
				} else if ("version".equals(parser.getName())) {
					version = Integer.parseInt(parser.getAttributeValue(null, "value"));
				} else if ("mapping".equals(parser.getName())) {
					models.add(Class.forName(parser.getAttributeValue(null, "class")));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("litepal.xml cannot be read", e);
		}
		return new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (Class<?> model : models) {
					db.execSQL(DataSupport.createTableSql(model));
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// On a version change this stub drops and recreates every mapped table, so stored
				// rows are lost, unlike LitePal, whose upgrade keeps the tables' data.
				for (Class<?> model : models) {
					db.execSQL("DROP TABLE IF EXISTS " + DataSupport.tableName(model));
				}
				onCreate(db);
			}
		};
	}
}
