package com.ld.smb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ld.smb.AppTest;
import com.ld.smb.bean.LocationBean;
import com.ld.smb.bean.TaskBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class DBUtilsTest extends AppTest {

	private static LocationBean beacon(String mac, int type, String area) {
		LocationBean bean = new LocationBean();
		bean.setMuseum_id("MU9001");
		bean.setMac(mac);
		bean.setType(type);
		bean.setArea(area);
		bean.setArts("A1ЛA2");
		return bean;
	}

	@Test
	public void locationsAreSavedFoundByConditionAndDeleted() throws Exception {
		DbUtils db = DBUtils.getInstance(RuntimeEnvironment.getApplication());
		db.saveAll(Arrays.asList(beacon("AA:00:00:00:00:01", 1, "东厅"), beacon("AA:00:00:00:00:02", 3, "东厅"),
				beacon("AA:00:00:00:00:03", 1, "西厅")));

		List<LocationBean> spots = db.findAll(Selector.from(LocationBean.class)
				.where(WhereBuilder.b("museum_id", "=", "MU9001").and("type", "=", 1)).orderBy("mac", false));
		assertEquals(2, spots.size());
		assertEquals("AA:00:00:00:00:01", spots.get(0).getMac());
		assertEquals("A1ЛA2", spots.get(0).getArts());

		// mac is the primary key: saving the same mac again replaces the row
		db.saveOrUpdate(beacon("AA:00:00:00:00:03", 1, "北厅"));
		assertEquals("北厅", db.<LocationBean>findFirst(Selector.from(LocationBean.class).where("mac", "=", "AA:00:00:00:00:03")).getArea());

		List<LocationBean> all = db.findAll(Selector.from(LocationBean.class).where(WhereBuilder.b("museum_id", "=", "MU9001")));
		assertEquals(3, all.size());
		db.deleteAll(all);
		assertNull(db.findFirst(Selector.from(LocationBean.class).where("museum_id", "=", "MU9001")));
	}

	@Test
	public void aTaskIsUnlockedByItsMac() throws Exception {
		DbUtils db = DBUtils.getInstance(RuntimeEnvironment.getApplication());
		TaskBean task = new TaskBean();
		task.setId(9001);
		task.setMac("AA:00:00:00:00:09");
		db.saveOrUpdate(task);

		task.setLock(true);
		db.update(task, WhereBuilder.b("mac", "=", "AA:00:00:00:00:09"), "isLock");
		assertTrue(db.<TaskBean>findFirst(Selector.from(TaskBean.class).where(WhereBuilder.b("mac", "=", "AA:00:00:00:00:09"))).isLock());
	}
}
