/*
 * Checks the table mapping of BaseSqliteOpenHelper against the SleepData model, whose id is
 * autoincremented, and the User model, whose key is text. Each test gets a new instance of the
 * class and so a fresh helper, which creates both tables on first use. Each test writes rows and
 * reads them back through Condition objects for inserts, queries, replaces and deletes, and the
 * helper is closed after every test.
 */
package com.midaza.abc.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.midaza.ring.data.model.SleepData;
import com.midaza.ring.data.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The table mapping with the app's own models: SleepData (autoincrement id), User (text key). */
@RunWith(RobolectricTestRunner.class)
public class BaseSqliteOpenHelperTest {

	/**
	 * With a null name, SQLiteOpenHelper opens an in-memory database, so no rows survive from one
	 * test to the next. onCreate builds each table from the statement that getCreateTableSql
	 * derives from the model class.
	 */
	final BaseSqliteOpenHelper db = new BaseSqliteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(getCreateTableSql(SleepData.class));
			db.execSQL(getCreateTableSql(User.class));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	};

	/**
	 * Closing the helper after each test drops its in-memory database along with it.
	 */
	@After
	public void close() {
		db.close();
	}

	SleepData sleep(int minutes, int mode) {
		SleepData data = new SleepData();
		data.setMinutes(minutes);
		data.setMode(mode);
		return data;
	}

	@Test
	public void insertsNeverWriteTheIdAndConditionsCompareNumbers() {
		SleepData data = sleep(100, 1);
		assertTrue(db.insert(data));
		data.setMinutes(20);
		// The object still carries whatever id the first insert may have left in it, yet a third
		// row is written. So insert leaves the id to the autoincrement column and never writes it
		// from the object.
		assertTrue(db.insert(data)); // the same object again: a new id
		data.setMinutes(3);
		assertTrue(db.insert(data));

		List<SleepData> list = db.queryList(SleepData.class, new Condition().orderBy("minutes"));
		assertEquals(3, list.get(0).getMinutes());
		assertEquals(20, list.get(1).getMinutes());
		assertEquals(100, list.get(2).getMinutes());
		// The orderBy text is taken as it stands, so a limit clause can ride along: sorted
		// descending and limited to one row, the query gives 100.
		assertEquals(100, db.query(SleepData.class, new Condition().orderBy("minutes desc limit 0,1")).getMinutes());
		// Only 3 and 20 are below 25. If the values were compared as text, "100" would also sort
		// before "25" and the count would be 3.
		assertEquals(2, db.queryList(SleepData.class, new Condition().less("minutes", 25)).size());
		// Both bounds are inclusive: 20 and 100 qualify, and 3 does not.
		assertEquals(2, db.queryList(SleepData.class,
				new Condition().thanAndEqual("minutes", 20).and().lessAndEqual("minutes", 100)).size());
		assertNull(db.query(SleepData.class, new Condition().equal("minutes", 4)));
	}

	@Test
	public void replaceByKeyOrByCondition() {
		User user = new User();
		user.setId("a");
		user.setTargetStep(1000);
		// With a null condition, replace goes by the text key "a": the second call overwrites that
		// row, and the count stays at one.
		assertTrue(db.replace(user, null));
		user.setTargetStep(3000);
		user.setStature(172.5f);
		assertTrue(db.replace(user, null));
		List<User> users = db.queryList(User.class, null);
		assertEquals(1, users.size());
		assertEquals(3000, users.get(0).getTargetStep());
		assertEquals(172.5f, users.get(0).getStature(), 0);

		db.insert(sleep(5, 1));
		// With a condition, the matching row is overwritten, so its mode goes from 1 to 2. At 86
		// no row matches minutes 6, so that replace adds a second row.
		assertTrue(db.replace(sleep(5, 2), new Condition().equal("minutes", 5)));
		assertEquals(2, db.query(SleepData.class, null).getMode());
		assertTrue(db.replace(sleep(6, 3), new Condition().equal("minutes", 6)));
		assertEquals(2, db.queryList(SleepData.class, null).size());
	}

	@Test
	public void deleteCountsTheRowsItRemoves() {
		for (int minutes : new int[]{1, 2, 3, 4}) {
			db.insert(sleep(minutes, minutes % 2));
		}
		// Modes run 1, 0, 1, 0 for minutes 1 to 4, so two rows match. The repeat finds none, and
		// the null condition removes the remaining two.
		assertEquals(2, db.delete(SleepData.class, new Condition().equal("mode", 1)));
		assertEquals(0, db.delete(SleepData.class, new Condition().equal("mode", 1)));
		assertEquals(2, db.delete(SleepData.class, null));
		assertTrue(db.queryList(SleepData.class, null).isEmpty());
	}
}
