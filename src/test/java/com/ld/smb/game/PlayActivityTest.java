/*
 * Plays single tasks of contest 1 on PlayActivity and checks each answer type: a typed answer that
 * is right, typed answers that are wrong until the tries run out, a photo from the camera, and a
 * voice answer to an audio problem. Each test clears the stored games, logs in and starts contest
 * 1 through play(), then reaches the task through its cell or, for a beacon-locked task, through
 * open(). What the server received is read from server.answers and server.uploads.
 */
package com.ld.smb.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.activity.common.web.WebActivity;
import com.ld.smb.activity.whxb.PlayActivity;
import com.ld.smb.activity.whxb.TaskActivity;
import com.ld.smb.bean.GameBean;
import com.ld.smb.bean.LevelBean;
import com.ld.smb.common.player.Player;
import com.ld.smb.common.utils.AnimUtils;
import com.ld.smb.common.utils.ProjectUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public class PlayActivityTest extends GameTest {

	/** The task screen's way into a task (its extras), for a task whose beacon the test does not play. */
	private static PlayActivity open(TaskActivity tasks, int level, int task) throws Exception {
		// The level and task are read back from the database, so they carry whatever starting the
		// contest stored, and the beacon unlock that tasks 102 and 103 need is skipped.
		return start(new Intent(app(), PlayActivity.class).putExtra("game", (GameBean) tasks.getIntent().getParcelableExtra("item"))
				.putExtra("level", db().findById(LevelBean.class, level)).putExtra("task", task(task)));
	}

	/** Types an answer in the answer dialog. */
	private static void answer(PlayActivity play, String text) {
		// The confirm button in the dialog copies the typed text onto btn_character, which is what
		// a later submit sends.
		play.findViewById(R.id.btn_character).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edu_character)).setText(text);
		dialog.findViewById(R.id.btn_answer).performClick();
	}

	private static BooleanSupplier replied(int id) {
		return () -> {
			// BooleanSupplier cannot throw checked exceptions, so a database error is rethrown
			// unchecked.
			try {
				return task(id).isReply();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
	}

	private JSONObject lastAnswer() {
		return server.answers.get(server.answers.size() - 1);
	}

	@Test
	public void aRightTextAnswerIsSentAndShown() throws Exception {
		forgetGames();
		login("13800000000", "123456");
		TaskActivity tasks = play(1);
		// Cell 0 of the first grid is task 101, which is open from the start.
		cell(tasks, 0, 0).performClick();
		PlayActivity play = next(tasks);
		assertTrue(texts(play).contains("韩天衡先生最擅长的艺术门类是什么？（两个字）"));
		play.findViewById(R.id.btn_help).performClick();
		assertEquals("分值 2", text(ShadowDialog.getLatestDialog(), R.id.txv_number));
		ShadowDialog.getLatestDialog().dismiss();

		answer(play, "篆刻");
		assertEquals("篆刻", ((TextView) play.findViewById(R.id.btn_character)).getText().toString());
		play.findViewById(R.id.btn_suer_answer).performClick();
		// The stored reply flag is polled because the submission completes asynchronously.
		waitFor(replied(101));
		JSONObject sent = lastAnswer();
		assertEquals(22282, sent.getInt("user"));
		assertEquals(101, sent.getInt("task"));
		assertEquals("篆刻", sent.getString("answer"));
		assertTrue(sent.getBoolean("right"));
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.answer_right, shadowOf(((ImageView) result.findViewById(R.id.img_answer_result)).getDrawable()).getCreatedFromResId());
		// the points roll (a frame animation whose frames are the scores) and the radiance turns
		assertEquals(11, ((AnimationDrawable) ((ImageView) result.findViewById(R.id.img_answer_point)).getDrawable()).getNumberOfFrames());
		assertTrue(result.findViewById(R.id.img_radiance).getAnimation() != null);
		// a wrong result within a second of a right one stays on the first frame
		ImageView point = result.findViewById(R.id.img_answer_point);
		AnimUtils.getInstance(play).start(point, false, task(101), true);
		AnimUtils.getInstance(play).start(point, false, task(101), false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(point.getDrawable().getCurrent() == ((AnimationDrawable) point.getDrawable()).getFrame(0));
		// the result closes the task after a moment
		waitFor(play::isFinishing);
		forgetGames();
	}

	@Test
	public void wrongTextAnswersUseUpTheTriesAndOnlyTheLastIsSent() throws Exception {
		forgetGames();
		login("13800000000", "123456");
		TaskActivity tasks = play(1);
		// The second grid's first cell is task 104.
		cell(tasks, 1, 0).performClick();
		PlayActivity play = next(tasks);

		// the HTML problem opens in the web screen
		play.findViewById(R.id.btn_html).performClick();
		Intent web = started(play);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("书法问答", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").contains("书法的“书”指什么？"));

		// An empty answer and an answer of only whitespace are both refused before anything is
		// sent.
		play.findViewById(R.id.btn_suer_answer).performClick();
		assertEquals("请输入你的答案", toast());
		answer(play, " ");
		assertEquals("请输入你的答案", toast());

		// The count shows that wrong tries stay on the device: rest falls from 3 to 2 to 1 without
		// a send, and only the third try, which reaches 0, is sent with right set to false.
		int sent = server.answers.size();
		answer(play, "书法");
		play.findViewById(R.id.btn_suer_answer).performClick();
		assertEquals(2, task(104).getRest());
		assertEquals("你还有2次机会", text(ShadowDialog.getLatestDialog(), R.id.txv_surplus));
		play.findViewById(R.id.btn_suer_answer).performClick();
		assertEquals(1, task(104).getRest());
		assertEquals(sent, server.answers.size());

		play.findViewById(R.id.btn_suer_answer).performClick();
		waitFor(() -> server.answers.size() == sent + 1);
		waitFor(() -> "你还有0次机会".equals(text(ShadowDialog.getLatestDialog(), R.id.txv_surplus)));
		assertFalse(lastAnswer().getBoolean("right"));
		assertEquals(0, task(104).getRest());
		assertFalse(task(104).isReply());
		waitFor(play::isFinishing);

		// Reopened with the same extras, the stored rest of 0 is checked on submit, which toasts
		// and finishes the screen.
		PlayActivity again = start(play.getIntent());
		again.findViewById(R.id.btn_suer_answer).performClick();
		assertEquals("3次回答机会你已经用完了！", toast());
		assertTrue(again.isFinishing());
		forgetGames();
	}

	@Test
	public void aPhotoAnswerIsTakenAndUploaded() throws Exception {
		// The test's Media provider is registered under the media store authority, so the camera's
		// output uri maps to a file the test can write.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		forgetGames();
		login("13800000000", "123456");
		PlayActivity play = open(play(1), 11, 102);

		// the picture problem shows large
		play.findViewById(R.id.btn_picture).performClick();
		ImageView large = ShadowDialog.getLatestDialog().findViewById(R.id.img_hd_picture);
		assertTrue(large.getDrawable() != null);
		ShadowDialog.getLatestDialog().dismiss();

		play.findViewById(R.id.btn_suer_answer).performClick();
		assertEquals("请和任务目标地点合影拍照！", toast());

		play.findViewById(R.id.btn_game_photograph).performClick();
		IntentForResult camera = shadowOf(play).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// receiveResult below is passed this same intent, which is how Robolectric matches the
		// result to this request.
		assertEquals(128, camera.requestCode);
		// the camera writes its photo where it was asked to (the media store's item for the app's file)
		String output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
		// No camera runs, so a 32 by 24 JPEG is written where the camera was told to save; on
		// RESULT_OK the screen stores a path under DOWNLOAD_PATH as the task's answer.
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", Media.FILES.get(output));
		shadowOf(play).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		String photo = task(102).getUserAnswer();
		assertTrue(photo.startsWith(ProjectUtils.DOWNLOAD_PATH) && new File(photo).length() > 0);
		play.findViewById(R.id.img_answer_picture).performClick();
		assertTrue(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_hd_picture)).getDrawable() != null);
		ShadowDialog.getLatestDialog().dismiss();

		play.findViewById(R.id.btn_suer_answer).performClick();
		waitFor(replied(102));
		assertEquals("上传成功，比赛结束后等待工作人员审核", toast());
		// The upload is keyed by user and task id and must hold exactly the bytes of the saved
		// photo.
		assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), server.uploads.get("/media/answer/22282_102.jpg"));
		// A photo answer goes to staff review rather than being marked right or wrong.
		assertEquals("pending", lastAnswer().getString("review"));
		waitFor(play::isFinishing);
		forgetGames();
	}

	@Test
	public void anAudioProblemIsDownloadedAndPlayedAndAVoiceAnswerRecorded() throws Exception {
		forgetGames();
		login("13800000000", "123456");
		PlayActivity play = open(play(1), 11, 103);
		File audio = new File(ProjectUtils.DOWNLOAD_PATH + "103.mp3");
		// The file is deleted first so that the click has to download it again.
		audio.delete();
		// The shadow player is given a 61000 ms length for this path, which the screen shows as
		// 01:01.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(61000, 0));

		CheckBox player = play.findViewById(R.id.chk_player);
		player.setPressed(true);
		player.performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		// The wait for playback also covers the download, whose dialog is then checked at 100 and
		// closed.
		waitFor(() -> Player.getInstance().getMediaPlayer().isPlaying());
		assertTrue(audio.length() > 0);
		assertEquals(100, ((SeekBar) download.findViewById(R.id.sbr_progress)).getProgress());
		assertFalse(download.isShowing());
		assertEquals("01:01", ((TextView) play.findViewById(R.id.txv_totalTime)).getText().toString());

		play.findViewById(R.id.btn_suer_answer).performClick();
		assertEquals("请将你的答案用语音回答", toast());
		// press and hold to record, release to stop
		play.findViewById(R.id.btn_game_recording).performClick();
		Dialog recording = ShadowDialog.getLatestDialog();
		View hold = recording.findViewById(R.id.btn_recording);
		// A down and, 100 ms later, an up on the hold button start and stop the recording; the
		// dialog then closes and the recording's path becomes the task's answer.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(recording.isShowing());
		String voice = task(103).getUserAnswer();
		assertTrue(voice.startsWith(ProjectUtils.DOWNLOAD_PATH));
		assertEquals(View.VISIBLE, play.findViewById(R.id.lay_answer_player_small).getVisibility());
		// what the microphone recorded into the file (the shadow recorder writes none)
		byte[] recorded = "#!AMR\n voice".getBytes("UTF-8");
		// Fixed bytes are written into the recording's path so that the upload can be compared
		// byte for byte.
		Files.write(new File(voice).toPath(), recorded);

		play.findViewById(R.id.btn_suer_answer).performClick();
		waitFor(replied(103));
		assertEquals("上传成功，比赛结束后等待工作人员审核", toast());
		assertArrayEquals(recorded, server.uploads.get("/media/answer/22282_103.amr"));
		forgetGames();
	}
}
