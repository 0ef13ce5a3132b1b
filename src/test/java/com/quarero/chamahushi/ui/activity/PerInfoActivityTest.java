/*
 * Robolectric tests cover the personal-info screen and the screens it opens: editing name and
 * address, choosing the business scope, changing the registered mobile with an SMS code, uploading
 * an avatar from the gallery or the camera, and showing a QR code. Each test logs a user in, opens
 * the info screen, follows the intent it starts into the next screen, and hands that screen's
 * result back with receiveResult. Changes are checked on the screen and also in the stored profile
 * and the saved login info. A small content provider stands in for the media store so that camera
 * output has a file path.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PerInfoActivityTest {

    private PerInfoActivity open() {
        // Built with an empty intent, so the screen shows whichever user is logged in at that
        // point.
        return Robolectric.buildActivity(PerInfoActivity.class).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String masked(String mobile) {
        // Keeps the first 3 characters and everything from index 7, putting four stars over
        // indexes 3 to 6. For example, "abcdefghijk" becomes "abc****hijk". Shorter input throws.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    @Test
    public void personalInfoShowsTheUserAndTheMerchantNumber() {
        UserBean founder = Company.founder("郑九");
        PerInfoActivity screen = open();
        assertEquals("郑九", text(screen, R.id.tv_name));
        assertEquals(masked(founder.getMobile()), text(screen, R.id.tv_account));
        assertEquals(founder.getCp_name(), text(screen, R.id.tv_cpname));
        assertEquals("成都市", text(screen, R.id.tv_address));
        // The merchant number is loaded separately, so the test waits until the field is filled.
        TestApp.waitUntil(() -> !text(screen, R.id.mer_id).isEmpty());
        assertEquals(Company.myInfo().mer_id, text(screen, R.id.mer_id));

        TestApp.login("个人用户");
        // For a user without a company, the company section is hidden.
        assertEquals(View.GONE, open().findViewById(R.id.ll_cp).getVisibility());
    }

    @Test
    public void theNameIsEditedAndAnEmptyAddressIsRefused() {
        TestApp.login("王一");
        PerInfoActivity screen = open();
        click(screen, R.id.ll_name);
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        UpdataInfoActivity name = Robolectric.buildActivity(UpdataInfoActivity.class, edit.intent).setup().get();
        assertEquals("修改姓名", text(name, R.id.tv_title));
        assertEquals("王一", text(name, R.id.et_data));
        type(name, R.id.et_data, "王一一");
        click(name, R.id.rl_save);
        TestApp.waitUntil(name::isFinishing);
        // The edit screen returns no data, so the info screen has to refresh the name by itself
        // after the result.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(name).getResultCode(), null);
        assertEquals("王一一", text(screen, R.id.tv_name));
        assertEquals("王一一", Company.myInfo().getName());
        // The new name must also reach the saved login info, or a later start would show the old
        // one.
        assertEquals("王一一", new Gson().fromJson(SharedPreferencesHelper.getLoginInfo(), UserBean.class).getName());

        click(screen, R.id.ll_address);
        UpdataInfoActivity address = Robolectric.buildActivity(UpdataInfoActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        type(address, R.id.et_data, "");
        assertEquals("请填写联系地址", toastAfter(() -> click(address, R.id.rl_save)));
    }

    /** Picks labels 0 and 1, then removes label 0 again: the saved scope is what stays picked. */
    @Test
    public void theBusinessScopeIsChosenAndChangedFromThePersonalInfo() {
        TestApp.login("冯二");
        PerInfoActivity screen = open();
        String[] names = new String[2];
        for (int round = 0; round < 2; round++) {
            click(screen, R.id.ll_class);
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            RegBusinessActivity business = Robolectric.buildActivity(RegBusinessActivity.class, pick.intent).setup().get();
            LabelsView labels = business.findViewById(R.id.lv_business);
            TestApp.waitUntil(() -> labels.getChildCount() > 1);
            names[0] = ((TextView) labels.getChildAt(0)).getText().toString();
            names[1] = ((TextView) labels.getChildAt(1)).getText().toString();
            // In round 0 neither label is picked yet. In round 1 both are still picked from the
            // earlier save.
            assertEquals(round == 1, labels.getChildAt(0).isSelected() && labels.getChildAt(1).isSelected());
            // Round 0 picks labels 0 and 1, and round 1 clicks label 0 again, which unpicks it and
            // leaves only label 1.
            labels.getChildAt(0).performClick();
            if (round == 0) labels.getChildAt(1).performClick();
            click(business, R.id.btn_confirm);
            TestApp.waitUntil(business::isFinishing);
            shadowOf(screen).receiveResult(pick.intent, shadowOf(business).getResultCode(), shadowOf(business).getResultIntent());
            // The scope field joins the picked names with a space.
            assertEquals(round == 0 ? names[0] + " " + names[1] : names[1], text(screen, R.id.tv_class));
        }
        assertEquals(1, Company.myInfo().getTags().size());
        assertEquals(names[1], Company.myInfo().getTags().get(0).getName());
    }

    @Test
    public void theRegisteredMobileIsChangedWithAnSmsCode() {
        UserBean user = TestApp.login("陈三");
        PerInfoActivity screen = open();
        click(screen, R.id.register_phone);
        ResetMobileActivity reset = Robolectric.buildActivity(ResetMobileActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("当前注册手机号码：" + user.getMobile(), text(reset, R.id.tv_hint));
        assertEquals("请输入验证码", toastAfter(() -> click(reset, R.id.btn_confim)));

        String taken = TestApp.newMobile();
        TestApp.backend().addUser(taken, "pw", "", 1);
        // A number that is already registered is refused, and the screen stays open for another
        // try.
        assertEquals("该手机号已注册", toastAfter(() -> sendCode(reset, taken)));
        String mobile = TestApp.newMobile();
        assertEquals("修改成功", toastAfter(() -> sendCode(reset, mobile)));
        assertTrue(reset.isFinishing());
        assertEquals(masked(mobile), text(screen, R.id.tv_account));
        assertEquals(mobile, new Gson().fromJson(SharedPreferencesHelper.getLoginInfo(), UserBean.class).getMobile());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        // Logging in with the new mobile leads to the main screen, which shows the change reached
        // the server.
        assertEquals(MainActivity.class.getName(), TestApp.waitForStarted(login).getComponent().getClassName());
    }

    private static void sendCode(ResetMobileActivity reset, String mobile) {
        type(reset, R.id.et_phone, mobile);
        click(reset, R.id.tv_getCode);
        // The code is sent asynchronously, so the test waits until the backend has recorded one
        // for this mobile before typing it in.
        TestApp.waitUntil(() -> TestApp.backend().smsCode(mobile, "1") != null);
        type(reset, R.id.et_code, TestApp.backend().smsCode(mobile, "1"));
        click(reset, R.id.btn_confim);
    }

    @Test
    public void theAvatarIsUploadedFromTheGalleryOrTheCamera() throws Exception {
        // The provider is registered under the media store's authority so that the camera path has
        // somewhere to insert its output row.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestApp.login("褚四");
        PerInfoActivity screen = open();
        for (int id : new int[]{R.id.phone, R.id.camera}) {
            click(screen, R.id.riv_head);
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            // The gallery returns the picked file's uri as data, while the camera returns no data
            // and leaves the picture at its output location.
            Intent data = null;
            if (id == R.id.phone) {
                assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
                data = new Intent().setData(Uri.fromFile(Company.picture(new File(screen.getCacheDir(), "picked.jpg"))));
            } else {
                // The camera writes its picture to the media row it was given.
                Uri output = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (Cursor row = screen.getContentResolver().query(output, null, null, null, null)) {
                    row.moveToFirst();
                    Company.picture(new File(row.getString(0)));
                }
            }
            Object before = screen.findViewById(R.id.riv_head).getTag();
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, data);
            // The tag is compared by reference, so the wait ends as soon as the upload sets a new
            // tag object, even one with the same text.
            TestApp.waitUntil(() -> screen.findViewById(R.id.riv_head).getTag() != before);
            String url = (String) screen.findViewById(R.id.riv_head).getTag();
            ImageView head = screen.findViewById(R.id.riv_head);
            // The loaded head image is 60 pixels wide.
            assertEquals(60, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
            assertEquals(url, Company.myInfo().getAvatar());
            // The uploaded address must be fetchable and non-empty, and it is the same address
            // stored as the user's avatar.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(in.readAllBytes().length > 0);
            }
        }
    }

    /** The device's media store: each inserted row names a picture file in the cache. */
    public static class Media extends ContentProvider {
        /**
         * The number of rows inserted so far, used to give each insert its own uri.
         */
        private int rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new count to the uri, so the first insert returns .../1 and the second
            // .../2.
            return Uri.withAppendedPath(uri, String.valueOf(++rows));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query returns one DATA row, whatever the projection or selection. The row holds
            // the cache file named after the uri's last segment, for example media-1.jpg for
            // .../1.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment() + ".jpg").getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void myQrCodeDecodesToMyId() throws Exception {
        UserBean user = TestApp.login("卫五");
        PerInfoActivity info = open();
        click(info, R.id.ll_qr);
        ActivityController<QRCodeActivity> c = Robolectric.buildActivity(QRCodeActivity.class,
                shadowOf(info).getNextStartedActivity()).setup();
        QRCodeActivity screen = c.get();
        assertEquals("卫五", text(screen, R.id.tv_name));
        ImageView qr = screen.findViewById(R.id.iv_qr);
        // The code is drawn asynchronously, so the test waits for the drawable before reading its
        // pixels.
        TestApp.waitUntil(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The bitmap's ARGB pixels are fed to the ZXing QR reader, and the decoded text must equal
        // the logged-in user's id.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals(String.valueOf(user.getId()), decoded);
    }
}
