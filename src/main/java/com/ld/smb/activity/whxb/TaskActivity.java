/*
 * Shows the levels and tasks of one game as an expandable list read from the local database. It
 * lets the player scan for nearby Bluetooth devices to unlock tasks, and it opens PlayActivity for
 * a task that is unlocked, unanswered and still has attempts. onCreate reads the game from the
 * "item" extra and wires the title and scan buttons. Each onResume rebuilds the list through
 * init() and then calls gameComplete(), which relies on calculationScore() refreshing the
 * isComplete field. When the Bluetooth callback matches a device address to a locked task of this
 * game, it stores the unlock and rebuilds the list.
 */
package com.ld.smb.activity.whxb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.adapter.LevelAdapter;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.LevelBean;
import com.ld.smb.bean.TaskBean;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.bluetooth.temp.BluetoothManager;
import com.ld.smb.common.utils.AnimUtils;
import com.ld.smb.common.utils.CheckUtils;
import com.ld.smb.common.utils.T;
import com.ld.smb.common.utils.dialog.DialogUtils;
import com.ld.smb.db.DBUtils;
import com.ld.smb.imp.GameListener;
import com.ld.smb.imp.MyOnClickListener;
import com.ld.smb.imp.OnClickDialogItemListener;
import com.ld.smb.view.RadarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TaskActivity extends BaseActivity {

    /**
     * Created in onCreate as a BluetoothCallBack. The scan dialog's radar listener starts and
     * stops it, and its findings arrive in onResult.
     */
    private BluetoothManager bluetoothManager = null;

    @ViewInject(R.id.btn_back)
    private Button btnBack = null;
    @ViewInject(R.id.btn_help)
    private Button btnHelp = null;
    @ViewInject(R.id.lst_view)
    private ExpandableListView lstView = null;
    /**
     * Replaced with a new instance on every init() call, so each refresh swaps the whole adapter
     * rather than updating the old one.
     */
    private LevelAdapter levelAdapter = null;
    @ViewInject(R.id.btn_scanning_around_up)
    private Button btnScanningAroundUp = null;
    @ViewInject(R.id.txv_prompt_left)
    private TextView txvPromptLeft = null;
    @ViewInject(R.id.txv_prompt_right)
    private TextView txvPromptRight = null;

    private GameBean game = null;
    /**
     * Written by calculationScore, which resets it to true and clears it when any task still has
     * attempts and no reply; gameComplete reads it right after that call.
     */
    private boolean isComplete = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        ViewUtils.inject(this);
        bluetoothManager = new BluetoothCallBack(this);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The screen expects the caller to pass the game under "item"; init,
                // calculationScore and onResult all read game.getId() without checking for null.
                game = (GameBean) bundle.getParcelable("item");
            }
        }
        initTitle();
        // The task click listener is not wired here but in init via initListener, because the
        // adapter it attaches to is created there.
        initScanning();
    }

    /**
     * Loads the levels of this game, then runs one query per level for its tasks, so three levels
     * cost four queries. It attaches the tasks to each level, installs a fresh adapter and expands
     * every group.
     */
    private void init() {
        levelAdapter = new LevelAdapter(this);
        lstView.setGroupIndicator(null);
        // 立即加载
        try {
            // The false flag to orderBy gives ascending order, so the level with the lowest
            // sequence is the first group.
            List<LevelBean> levels = DBUtils.getInstance(this).findAll(Selector.from(LevelBean.class).where(WhereBuilder.b("GameID", "=", this.game.getId())).orderBy("sequence", false));
            // With no levels, the new adapter is built but never attached, so the view keeps
            // whatever adapter it had before.
            if (!(levels == null || levels.size() == 0)) {
                for (int i = 0; i < levels.size(); i++) {
                    List<TaskBean> tasks = DBUtils.getInstance(this).findAll(Selector.from(TaskBean.class).where(WhereBuilder.b("LevelID", "=", levels.get(i).getId())));
                    levels.get(i).setTasks(tasks);
                }
                levelAdapter.setLevels(levels);
                lstView.setAdapter(levelAdapter);
                // 默认展开所有分组
                for (int i = 0; i < levelAdapter.getGroupCount(); i++) {
                    lstView.expandGroup(i);
                }
            }
        } catch (DbException e) {
            // A failed query only prints the trace, and the list stays as it was.
            e.printStackTrace();
        }
        // Runs even after an empty result or a failed query, so every adapter created above gets
        // the click listener.
        initListener();
    }

    private void initScanning() {
        btnScanningAroundUp.setOnClickListener(new MyOnClickListener() {
            @Override
            public void doClick(View v) {
                DialogUtils.getInstance(TaskActivity.this, R.style.dialogCommon).dialogScanning(new RadarView.OnRadarListener() {
                    @Override
                    public void onStart() {
                        // The RSSI scope is set before onStart so the scan that starts uses it.
                        bluetoothManager.setRssiScope(-100);
                        bluetoothManager.onStart();
                    }

                    @Override
                    public void onStop() {
                        bluetoothManager.onStop();
                    }
                });
            }
        });
    }

    private void initListener() {
        levelAdapter.setGameListener(new GameListener() {
            @Override
            public void game(int groupPosition, int position) {
                LevelBean level = TaskActivity.this.levelAdapter.getGroup(groupPosition);
                // position indexes into the task list attached to this level in init.
                TaskBean task = level.getTasks().get(position);
                // onResult unlocks the task when its device is found.
                if (!task.isUnlocked()) {
                    if (CheckUtils.isNotEmpty(task.getKeyword())) {
                        T.toast(TaskActivity.this, "这个任务还没有解锁！ 提示：" + task.getKeyword());
                    } else {
                        T.toast(TaskActivity.this, "这个任务还没有解锁！");
                    }
                    AnimUtils.getInstance(TaskActivity.this).startScanningAroundUp(btnScanningAroundUp, R.anim.shake);
                    AnimUtils.getInstance(TaskActivity.this).startScanningAroundUp(txvPromptLeft, R.anim.shake);
                    AnimUtils.getInstance(TaskActivity.this).startScanningAroundUp(txvPromptRight, R.anim.shake);
                } else {
                    if (task.getRest() == 0) {
                        T.toast(TaskActivity.this, "3次回答机会你已经用完了！");
                    } else {
                        if (task.isReply()) {
                            T.toast(TaskActivity.this, "这个任务已完成啦");
                        } else {
                            Intent intent = new Intent(TaskActivity.this, PlayActivity.class);
                            intent.putExtra("game", TaskActivity.this.game);
                            intent.putExtra("level", level);
                            intent.putExtra("task", task);
                            ActivityManage.intentMigration(TaskActivity.this, intent, false);
                        }
                    }
                }
            }

            @Override
            public void onItemClickTitle(LevelBean level) {
                // A tap on a group title shows that level's remark in a dialog.
                DialogUtils.getInstance(TaskActivity.this, R.style.dialogCommon).dialogLevelMessage(level.getRemark());
            }
        });
    }

    /**
     * Computes the score first so that isComplete is current. When every task is finished, it
     * shows the completion dialog with the score; the dialog's button closes the screen through
     * the back-key path. It then writes isPalying=false to this game's row, updating only that
     * column. This runs on every onResume, so a finished game shows the dialog each time the
     * screen resumes.
     */
    private void gameComplete() {
        final int score = calculationScore();
        try {
            if (isComplete) {
                DialogUtils.getInstance(this, R.style.dialogCommon).dialogGameComplete(score, new OnClickDialogItemListener() {
                    @Override
                    public void onClick(int flag) {
                        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                });
                game.setPalying(false);
                DBUtils.getInstance(this).update(this.game, WhereBuilder.b("id", "=", this.game.getId()), "isPalying");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds getNumber of each replied task whose answer type is 1; other answer types add nothing.
     * A task counts as finished when it has no attempts left or has been replied. Example: a
     * replied type-1 task worth 10, a replied type-2 task worth 5, and an unreplied type-1 task
     * with 2 attempts left give a score of 10 and isComplete false. If the query throws, the
     * method returns 0 and isComplete stays true.
     */
    private int calculationScore() {
        int score = 0;
        // Reset before counting so the result reflects only the tasks read in this call.
        isComplete = true;
        try {
            // Reads this game's tasks only; the table also holds other games' tasks.
            List<TaskBean> tasks = DBUtils.getInstance(this).findAll(Selector.from(TaskBean.class).where(WhereBuilder.b("gameID", "=", this.game.getId())));
            for (int i = 0; i < tasks.size(); i++) {
                TaskBean task = tasks.get(i);
                switch (task.getAnswerType()) {
                    case 1:
                        if (task.isReply()) {
                            score += task.getNumber();
                        }
                        break;
                    default:
                        break;
                }
                if (task.getRest() != 0 && !task.isReply()) {
                    isComplete = false;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return score;
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        // Routes through onKeyDown so that closing the screen happens in one place.
        btnBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void doClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        btnHelp.setOnClickListener(new MyOnClickListener() {
            @Override
            public void doClick(View v) {
                // Recomputes the score on each tap, which also refreshes isComplete; the dialog's
                // click handler does nothing.
                DialogUtils.getInstance(TaskActivity.this, R.style.dialogCommon).dialogTaskHelp("总得分 " + calculationScore(), new OnClickDialogItemListener() {
                    @Override
                    public void onClick(int flag) {
                    }
                });
            }
        });
    }

    /**
     * 初始化内容视图
     */
    private void initContentView() {
        super.initContentView(R.layout.activity_task).titleVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // The list is reloaded and completion rechecked before super.onResume, so returning from
        // PlayActivity shows the new reply and attempt counts.
        init();
        gameComplete();
        super.onResume();
        // Paired with the MobclickAgent.onPause call below so Umeng analytics can track time on
        // this page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                // finish() is called and the event still goes to super, so other keys keep their
                // default handling.
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An inner class so the callback can read game and call init() on the activity.
     */
    private class BluetoothCallBack extends BluetoothManager {
        public BluetoothCallBack(Context context) {
            super(context);
        }

        @Override
        public void onResult(int result, String address, int rssi) {
            super.onResult(result, address, rssi);
            try {
                // Matches the reported address against the mac column of this game's tasks; only
                // the first matching task is used.
                TaskBean task = DBUtils.getInstance(TaskActivity.this).findFirst(Selector.from(TaskBean.class).where(WhereBuilder.b("mac", "=", address).and("gameID", "=", game.getId())));
                // An already unlocked match does nothing, so seeing the same device again neither
                // repeats the message nor reloads the list.
                if (task != null && !task.isUnlocked()) {
                    T.toast(TaskActivity.this, "1个任务被解锁了！");
                    task.setUnlocked(true);
                    DBUtils.getInstance(TaskActivity.this).update(task, WhereBuilder.b("mac", "=", address), "isLock");
                    // Rebuilds the list so the newly unlocked task shows its new state at once.
                    init();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            T.toast(TaskActivity.this, message);
        }
    }
}
