/*
 * Drives profile editing under Robolectric from the settings screen: the nickname through a dialog
 * the server can refuse, sex, the birthday through SettingTime, and the avatar through the picture
 * chooser, the camera or the album, and the cropper. Each started screen is built by hand from its
 * recorded intent and run until it finishes. Its result is then handed back with answer, so a
 * chain of screens is answered in the reverse of the order it was started. A small content
 * provider stands in for MediaStore so the album has rows to list. The end of the first test reads
 * the saved user back from the server store.
 */
package com.cyrotec.profile;

import static com.cyrotec.profile.Profiles.answer;
import static com.cyrotec.profile.Profiles.openSettings;
import static com.cyrotec.profile.Profiles.signedInNewUser;
import static com.cyrotec.profile.Profiles.started;
import static com.cyrotec.profile.Profiles.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.AppServer;
import com.cyrotec.R;
import com.cyrotec.activity.XuanZeTuPianActivity;
import com.cyrotec.my.SettingUserInfoActivity;
import com.cyrotec.view.PermissionsActivity;
import com.cyrotec.view.SettingTime;
import com.cyrotec.xiangceutil.ClipImageActivity;
import com.cyrotec.xiangceutil.XiangCeActivity1;
import com.cyrotec.xiangceutil.XiangCe_DanXuanActivity;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing the profile (nickname, sex, birthday, avatar) and picking a picture from the album or the camera, cropped. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Runs once before the tests only for the side effect of getting the shared server; the
	 * returned instance is not kept.
	 */
	@BeforeClass
	public static void server() {
		AppServer.get();
	}

	/** The phone's pictures as MediaStore lists them: rows inserted through the content resolver. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so every instance of the provider shares these rows and they outlive a single
		 * test; the album test clears them before registering the provider.
		 */
		static final List<ContentValues> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (ContentValues row : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ids start at 1 and follow insertion order, so the third insert gets _ID 3 and its
			// uri ends in /3. The caller's values object itself is stored, with the id added to
			// it.
			values.put(MediaStore.Images.Media._ID, rows.size() + 1);
			rows.add(values);
			return Uri.withAppendedPath(uri, "" + rows.size());
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a PNG image.
			return "image/png";
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			// Nothing is deleted, and zero rows are reported.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			// Nothing is updated, and zero rows are reported.
			return 0;
		}
	}

	/**
	 * Writes a black 400×300 RGB PNG, because a fresh BufferedImage is all zeros. Parent folders
	 * are made first so the file can be opened.
	 */
	static File png(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Crops the picture ClipImageActivity was started with and answers the screen that started it. */
	static void crop(Activity caller) {
		// Takes the cropper intent the caller started, asserting that it targets
		// ClipImageActivity.
		Intent intent = started(caller, ClipImageActivity.class);
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
		// Tapping xuanze is expected to finish the cropper with its result, since answer asserts
		// that it is finishing.
		clip.findViewById(R.id.xuanze).performClick();
		answer(caller, intent, clip);
	}

	@Test
	public void editsNicknameSexBirthdayAndCameraAvatar() throws Exception {
		JsonObject user = signedInNewUser();
		// The nanoTime suffix gives a nickname no other user holds, unlike 小雨妈妈, which the server
		// refuses below.
		String name = "改名" + System.nanoTime();
		SettingUserInfoActivity settings = openSettings(user);
		// The signed-in user's birthday 2015-03-20T00:00:00.000Z is shown as 2015年03月20日.
		assertEquals("2015年03月20日", ((TextView) settings.findViewById(R.id.tv_born)).getText().toString());

		settings.findViewById(R.id.rl_name).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_name)).setText("小雨妈妈");
		// The first attempt uses a taken name and must end in the refusal toast; the dialog is
		// then opened again for a free name.
		dialog.findViewById(R.id.tv_ok).performClick();
		assertTrue(AppServer.idleUntil(() -> "这个名字已经被人用了".equals(ShadowToast.getTextOfLatestToast())));
		settings.findViewById(R.id.rl_name).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_name)).setText(name);
		dialog.findViewById(R.id.tv_ok).performClick();
		TextView nameText = settings.findViewById(R.id.tv_name);
		assertTrue(AppServer.idleUntil(() -> name.equals(nameText.getText().toString())));

		settings.findViewById(R.id.rl_sex).performClick();
		// The tv_m choice shows 男 at once and is saved as "m".
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_m).performClick();
		assertEquals("男", ((TextView) settings.findViewById(R.id.tv_sex)).getText().toString());

		settings.findViewById(R.id.rl_born).performClick();
		Intent timeIntent = started(settings, SettingTime.class);
		// The date screen receives the current birthday as year-month-day.
		assertEquals("2015-03-20", timeIntent.getStringExtra("time"));
		SettingTime time = Robolectric.buildActivity(SettingTime.class, timeIntent).setup().get();
		((DatePicker) time.findViewById(R.id.dp_setting_time)).updateDate(2016, 4, 1);
		time.findViewById(R.id.tv_right_title).performClick();
		answer(settings, timeIntent, time);
		assertEquals("2016年05月01日", ((TextView) settings.findViewById(R.id.tv_born)).getText().toString());

		// With storage permission denied, the avatar tap starts PermissionsActivity instead of the
		// chooser; after the grant, the same tap starts XuanZeTuPianActivity.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		settings.findViewById(R.id.iv_sign_up_head).performClick();
		started(settings, PermissionsActivity.class);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		settings.findViewById(R.id.iv_sign_up_head).performClick();
		Intent pickIntent = started(settings, XuanZeTuPianActivity.class);
		ActivityController<XuanZeTuPianActivity> picker = Robolectric.buildActivity(XuanZeTuPianActivity.class, pickIntent).setup();
		// The camera option is tapped while external storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		picker.get().findViewById(R.id.tv_xiangji).performClick();
		// The camera intent carries the output uri in EXTRA_OUTPUT, and the test writes a picture
		// there itself, as the camera app would.
		Intent camera = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The system may recreate the screen while the camera is shown.
		XuanZeTuPianActivity pick = picker.recreate().get();
		// RESULT_OK with no data, so the chooser must go by the output file it asked the camera to
		// write.
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		crop(pick);
		// The chooser has finished with the cropped picture, and answering hands it to the
		// settings screen before saving.
		answer(settings, pickIntent, pick);

		settings.findViewById(R.id.bu_sign_up_ok).performClick();
		// Saving finishes the settings screen only after the server has answered.
		assertTrue(AppServer.idleUntil(settings::isFinishing));
		// The user is copied inside AppServer.read, so the checks below read a snapshot.
		JsonObject saved = AppServer.read(() -> store().find("users", user.get("id").getAsString()).deepCopy());
		assertEquals(name, saved.get("nickname").getAsString());
		assertEquals("m", saved.get("sex").getAsString());
		assertEquals("2016-05-01T00:00:00.000Z", saved.get("birthday").getAsString());
		// icon names a file the store holds, so the cropped avatar was uploaded.
		assertNotNull(store().file(saved.get("icon").getAsString()));
	}

	@Test
	public void userWithoutBirthdayPicksOneStartingToday() {
		JsonObject user = signedInNewUser();
		user.remove("birthday");
		SettingUserInfoActivity settings = openSettings(user);
		assertEquals("", ((TextView) settings.findViewById(R.id.tv_born)).getText().toString());
		settings.findViewById(R.id.rl_born).performClick();
		// Without a birthday no time extra is sent, so the date screen starts from its own default
		// date.
		assertFalse(started(settings, SettingTime.class).hasExtra("time"));
	}

	@Test
	public void albumListsFoldersAndReturnsTheCroppedPicture() throws Exception {
		// Clears rows left by earlier tests, because the list is static.
		Media.rows.clear();
		// Registers the fake provider under the MediaStore authority, so queries the app sends
		// through the resolver reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// Three pictures in two folders: Camera holds two and WeiXin holds one.
		for (String picture : new String[] {"Camera/a.png", "Camera/b.png", "WeiXin/c.png"}) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, png(new File(dir, picture)).getPath());
			// The text after the slash is the display name and the text before it is the folder:
			// "Camera/b.png" gives "b.png" and "Camera".
			row.put(MediaStore.Images.Media.DISPLAY_NAME, picture.substring(picture.indexOf('/') + 1));
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, picture.substring(0, picture.indexOf('/')));
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		SettingUserInfoActivity settings = openSettings(signedInNewUser());
		settings.findViewById(R.id.iv_sign_up_head).performClick();
		Intent pickIntent = started(settings, XuanZeTuPianActivity.class);
		XuanZeTuPianActivity pick = Robolectric.buildActivity(XuanZeTuPianActivity.class, pickIntent).setup().get();
		pick.findViewById(R.id.tv_xiangce).performClick();

		Intent albumIntent = started(pick, XiangCeActivity1.class);
		XiangCeActivity1 album = Robolectric.buildActivity(XiangCeActivity1.class, albumIntent).setup().get();
		GridView folders = album.findViewById(R.id.gridview);
		// One entry per folder; the count of the first entry shows (2), so it is Camera.
		assertEquals(2, folders.getAdapter().getCount());
		TextView count = folders.getAdapter().getView(0, null, folders).findViewById(R.id.tv_album_count);
		assertEquals("(2)", count.getText().toString());
		folders.performItemClick(null, 0, 0);

		Intent imagesIntent = started(album, XiangCe_DanXuanActivity.class);
		XiangCe_DanXuanActivity images = Robolectric.buildActivity(XiangCe_DanXuanActivity.class, imagesIntent).setup().get();
		GridView grid = images.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Item 1 of the Camera grid is b.png, and its path reaches the cropper as the "bitmap"
		// extra. peek leaves the intent in place for crop to take.
		grid.performItemClick(null, 1, 0);
		assertTrue(shadowOf(images).peekNextStartedActivityForResult().intent.getStringExtra("bitmap").endsWith("Camera/b.png"));
		crop(images);
		// The screens are answered in the reverse of the order they were started: the grid to the
		// album, then the album to the chooser.
		answer(album, imagesIntent, images);
		answer(pick, albumIntent, album);
		// The chooser finishes with result code 10 and the cropped picture as bytes under
		// "bitmap".
		assertEquals(10, shadowOf(pick).getResultCode());
		assertTrue(shadowOf(pick).getResultIntent().getByteArrayExtra("bitmap").length > 0);
		ImageView head = settings.findViewById(R.id.iv_sign_up_head);
		Drawable before = head.getDrawable();
		answer(settings, pickIntent, pick);
		// Once the settings screen receives the result, the avatar shows a new drawable.
		assertNotSame(before, head.getDrawable());
	}
}
