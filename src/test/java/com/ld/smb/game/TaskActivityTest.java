/*
 * Checks contest 1's task screen: beacon scans unlocking tasks, a locked task's hint, a level's
 * remark, the help score, and the completion dialog once every task is either replied or out of
 * tries. Each test starts from a cleared database and a fresh play(1), and stores records of
 * contest 3 to show that they do not affect contest 1.
 */
package com.ld.smb.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.whxb.PlayActivity;
import com.ld.smb.activity.whxb.TaskActivity;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.LevelBean;
import com.ld.smb.bean.TaskBean;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskActivityTest extends GameTest {

	@Test
	public void scanningForBeaconsUnlocksTheirTasks() throws Exception {
		forgetGames();
		login("13800000000", "123456");
		TaskActivity tasks = play(1);
		// Bluetooth LE is declared and the adapter enabled so the scan button really starts a
		// scan; the single registered callback is the one the test drives.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);

		tasks.findViewById(R.id.btn_scanning_around_up).performClick();
		Dialog scanning = ShadowDialog.getLatestDialog();
		assertTrue(scanning.isShowing() && scanning.findViewById(R.id.radar_view) != null);
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();

		// another game's task at the same beacon, unlocked before, leaves this game's to unlock
		TaskBean other = new TaskBean().resolve(new JSONObject().put("id", 1).put("mac", "B4:99:4C:70:C5:31"));
		other.setGame(contest(3));
		other.setUnlocked(true);
		db().saveOrUpdate(other);

		int toasts = ShadowToast.shownToastCount();
		scan.onLeScan(adapter.getRemoteDevice("B4:99:4C:70:C5:99"), -70, new byte[0]);
		// The looper is idled after each callback so that its main-thread work runs before the
		// check; an unknown beacon shows no toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		scan.onLeScan(adapter.getRemoteDevice("B4:99:4C:70:C5:31"), -70, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1个任务被解锁了！", toast());
		assertTrue(task(102).isUnlocked());
		assertFalse(task(103).isUnlocked());
		// the same beacon again unlocks nothing more
		scan.onLeScan(adapter.getRemoteDevice("B4:99:4C:70:C5:31"), -70, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		// In total one toast was added, from the first match only.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		// the unlocked task now opens
		cell(tasks, 0, 1).performClick();
		Intent play = started(tasks);
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(102, ((TaskBean) play.getParcelableExtra("task")).getId());
		assertEquals(11, ((LevelBean) play.getParcelableExtra("level")).getId());

		scanning.findViewById(R.id.btn_scanning_around_down).performClick();
		assertFalse(scanning.isShowing());
		// Closing the dialog stops the scan and leaves no callbacks registered.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		forgetGames();
	}

	@Test
	public void aLockedTaskGivesItsHintALevelItsRemarkAndHelpTheScore() throws Exception {
		forgetGames();
		login("13800000000", "123456");
		TaskActivity tasks = play(1);

		cell(tasks, 0, 2).performClick();
		// The third cell of the first grid is task 103, still locked; its toast carries the task's
		// hint and no activity starts.
		assertEquals("这个任务还没有解锁！ 提示：找到聆听讲解附近的信标", toast());
		assertEquals(null, started(tasks));

		ExpandableListView list = tasks.findViewById(R.id.lst_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.txv_title);
			if (title != null && "第二关".equals(title.getText().toString())) {
				list.getChildAt(i).performClick();
			}
		}
		assertEquals("在二楼西厅完成书法问答。", text(ShadowDialog.getLatestDialog(), R.id.txv_message));

		// Only the isReply column is written, so the rest of the stored task is left as it was.
		db().update(answered(104), WhereBuilder.b("id", "=", 104), "isReply");
		tasks.findViewById(R.id.btn_help).performClick();
		// Help sums the scores of replied tasks, and with only task 104 replied the total is 4.
		assertEquals("总得分 4", text(ShadowDialog.getLatestDialog(), R.id.txv_number));
		forgetGames();
	}

	private static TaskBean answered(int id) throws Exception {
		TaskBean task = task(id);
		task.setReply(true);
		return task;
	}

	@Test
	public void theGameEndsWhenEveryTaskIsAnsweredOrOutOfTries() throws Exception {
		forgetGames();
		login("13800000000", "123456");
		TaskActivity tasks = play(1);
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txv_score) != null);

		// Tasks 101, 103 and 104 marked replied, with task 102 left with no tries, cover every
		// task of contest 1.
		for (int id : new int[] {101, 103, 104}) {
			db().update(answered(id), WhereBuilder.b("id", "=", id), "isReply");
		}
		TaskBean failed = task(102);
		failed.setRest(0);
		db().update(failed, WhereBuilder.b("id", "=", 102), "rest");
		// another game's open task on this device does not hold this game open
		TaskBean other = new TaskBean().resolve(new JSONObject().put("id", 301).put("answerType", 1).put("score", 2));
		other.setGame(contest(3));
		db().saveOrUpdate(other);

		// back on the task screen: the type-1 answers count (2 + 4), the voice answer waits for review
		TaskActivity back = start(tasks.getIntent());
		Dialog complete = ShadowDialog.getLatestDialog();
		assertEquals("总得分 6 分", text(complete, R.id.txv_score));
		assertFalse(db().findById(GameBean.class, 1).isPalying());
		complete.findViewById(R.id.btn_game_back_big).performClick();
		assertTrue(back.isFinishing());
		forgetGames();
	}
}
