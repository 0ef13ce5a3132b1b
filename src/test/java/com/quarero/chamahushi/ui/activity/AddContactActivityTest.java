/*
 * Drives the add-contact screen under Robolectric with native graphics, so bitmaps carry real
 * pixels. One user's QR screen is rendered and saved as a PNG. A second user then opens the
 * scanner from the add-contact screen and gets that file back as the gallery pick, so the scanner
 * decodes a real bitmap. A blank picture checks the toast for an image with no code, and the
 * invite row checks a chooser that wraps a send intent. The class-level hooks save and restore the
 * backend server system property around the whole class.
 */
package com.quarero.chamahushi.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.zxing.activity.CaptureActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.Backend;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a contact by scanning the QR code another user shows; invite by sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddContactActivityTest {

    /**
     * Value of the backend server property before this class ran; null means it was unset.
     */
    private static String server;

    /** Native graphics run in a sandbox of their own, whose TestApp starts a second backend: the other tests keep theirs. */
    @BeforeClass
    public static void keepServer() {
        // Read once before any test of the class, before this sandbox's TestApp can change the
        // property.
        server = System.getProperty(Backend.SERVER_PROPERTY);
    }

    @AfterClass
    public static void restoreServer() {
        // A null saved value must be cleared rather than set back, because System.setProperty
        // throws on a null value.
        if (server == null) {
            System.clearProperty(Backend.SERVER_PROPERTY);
        } else {
            System.setProperty(Backend.SERVER_PROPERTY, server);
        }
    }

    /** Saves what the user's QR screen shows as a picture. */
    private Uri qrPictureOf(UserBean user) throws IOException {
        // The QR screen is built only after TestApp.as switches to the given user, so the code it
        // draws belongs to that user.
        TestApp.as(user);
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        ImageView image = qr.findViewById(R.id.iv_qr);
        // The QR image arrives asynchronously; waiting for a drawable keeps the BitmapDrawable
        // cast below from meeting null.
        TestApp.waitUntil(() -> image.getDrawable() != null);
        // PNG is lossless (the quality argument 100 does not apply to it), so the saved file keeps
        // the exact pixels the decoder needs.
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) image.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Follows the real navigation: the QR row starts the capture screen, whose intent is replayed
     * to build it, and its picture button must start ACTION_PICK. Returns the capture screen so
     * callers can check what it started and whether it is finishing.
     */
    private CaptureActivity scan(Uri picture) {
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        click(add, R.id.ll_qr);
        Intent intent = shadowOf(add).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        click(capture, R.id.btn_picture);
        Intent pick = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the pick result with the file Uri as data, which is what makes the capture
        // screen decode the picture.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        return capture;
    }

    @Test
    public void scanningAnotherUsersQrCodeOpensThatUserToAdd() throws IOException {
        // The other user's code is captured first and the scanning user logs in afterwards, so the
        // decoded code names someone other than the scanner.
        UserBean other = TestApp.login("周八");
        Uri picture = qrPictureOf(other);
        TestApp.login("吴九");
        CaptureActivity capture = scan(picture);
        // Decoding and the lookup run asynchronously, so the test waits for the next started
        // activity instead of reading it at once.
        Intent next = TestApp.waitForStarted(capture);
        assertEquals(AddAddressBookActivity.class.getName(), next.getComponent().getClassName());
        // The user handed to the next screen is compared by id only.
        assertEquals(other.getId(), ((UserBean) next.getSerializableExtra("userBean")).getId());
        assertTrue(capture.isFinishing());
    }

    @Test
    public void aPictureWithoutAQrCodeIsReported() throws IOException {
        TestApp.login("郑十");
        // A bitmap fresh from createBitmap is fully transparent, so it holds no code and the
        // scanner must report its not-found toast.
        File file = File.createTempFile("blank", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("未识别到二维码", toastAfter(() -> scan(Uri.fromFile(file))));
    }

    @Test
    public void invitingSharesTheAppTextThroughAChooser() {
        TestApp.login("钱一");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // The share row starts a chooser directly, with the title extra and a wrapped ACTION_SEND
        // whose text is the shareContent string resource.
        click(add, R.id.ll_share);
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("茶马互市", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(add.getString(R.string.shareContent), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
