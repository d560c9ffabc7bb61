/*
 * Drives the printer setup screen in Robolectric with native graphics, across its connection and
 * layout fragments. Saving writes a row to the printer table, but only after the receipt add-on
 * check passes or a disabled printer is confirmed. Test prints go over the LAN to a helper Java
 * process that writes what it receives into a temporary folder. The tests also cover field
 * validation, the network check, and USB attach and detach broadcasts. Each test starts with an
 * "admin" user, and any printer process it spawned is destroyed afterwards.
 */
package com.dormevo.ixvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.dormevo.ixvovex.fragment.UsbPrinterFragment;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import helper.OrderHelper;
import service.PrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingPrinterActivityTest {

    /**
     * Set by startPrinter and null in tests that never start it. stopPrinter destroys it after
     * each test.
     */
    private Process printer;

    @Before
    public void logIn() {
        User user = new User();
        user.setAccount("admin");
        POSApp.getInstance().setCurrentUser(user);
    }

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.destroy();
        }
    }

    private static SettingPrinterActivity start(int printType, int id) {
        // The tests pass printerType and printerId pairs of (1, 1) and (4, 21).
        Intent intent = new Intent().putExtra("printerType", printType).putExtra("printerId", id);
        return Robolectric.buildActivity(SettingPrinterActivity.class, intent).setup().get();
    }

    private static View connection(SettingPrinterActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.connectionFragment).requireView();
    }

    private static View layout(SettingPrinterActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutFragment).requireView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The printer saved in a slot, or null when none is. */
    private static POSPrinterSetting stored(int id) {
        // Checks that the row exists first, so an empty slot gives null rather than whatever
        // getPrinter builds for it.
        try (Cursor c = POSApp.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT id FROM printer WHERE id = ?", new String[] {String.valueOf(id)})) {
            return c.moveToFirst() ? new PrinterService(POSApp.getInstance()).getPrinter(id, 0) : null;
        }
    }

    /** Starts the LAN printer stand-in on a free port of this machine; returns the port. */
    private int startPrinter(File folder) throws Exception {
        // Runs the single source file with the test JVM's own java launcher. Port argument "0"
        // lets the system choose, and the folder is where the received print is written. Error
        // output is merged so the first line read is the listening line.
        printer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LanPrinter.java", "0",
                folder.getPath()).redirectErrorStream(true).start();
        // readLine blocks until the process prints. A line such as "listening 40123" gives port
        // 40123.
        String line = new BufferedReader(new InputStreamReader(printer.getInputStream())).readLine();
        return Integer.parseInt(line.replace("listening ", ""));
    }

    @Test
    public void lanReceiptPrinterIsSavedWithItsAddOnAndTestPrintsTheCurrentOrder() throws Exception {
        File folder = Files.createTempDirectory("printer").toFile();
        int port = startPrinter(folder);
        SettingPrinterActivity activity = start(1, 1);
        View view = connection(activity);
        type(view, R.id.printName, "Front");
        type(view, R.id.etIp, "127.0.0.1");
        type(view, R.id.etPort, String.valueOf(port));
        ((CompoundButton) view.findViewById(R.id.cbEnable)).setChecked(true);

        // Without the add-on installed, Save opens its store page and nothing is stored.
        view.findViewById(R.id.btnSave).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dormevo.ixvovex.feature.receipt", store.getDataString());
        assertNull(stored(1));

        PackageInfo addOn = new PackageInfo();
        addOn.packageName = "com.dormevo.ixvovex.feature.receipt";
        shadowOf(activity.getPackageManager()).installPackage(addOn);
        view.findViewById(R.id.btnSave).performClick();
        POSPrinterSetting saved = stored(1);
        assertEquals("127.0.0.1", saved.getIp());
        assertEquals(port, saved.getPort());
        assertTrue(saved.isEnable());
        // Saving the LAN printer also raises the NumOfWifi count to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("NumOfWifi", 0));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A test print needs an active connected network, so a connected Wi-Fi network is
        // reported.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        view.findViewById(R.id.btnTestConnect).performClick();
        File png = new File(folder, "print-1.png");
        // Polls for up to 200 × 50 ms = 10 s until the helper has written the image.
        for (int i = 0; i < 200 && !png.exists(); i++) {
            Thread.sleep(50);
        }
        BufferedImage print = ImageIO.read(png);
        // The printed image must match a fresh render of the current order with the saved setting
        // in height.
        assertEquals(576, print.getWidth());
        assertEquals(PrinterService.render(activity, saved, OrderHelper.getCurrentOrder(activity),
                OrderHelper.getCurrentOrder(activity).getOrderItems()).getHeight(), print.getHeight());
        // Counts pure-black pixels. More than 1000 shows that something was drawn rather than a
        // blank page.
        int black = 0;
        for (int y = 0; y < print.getHeight(); y++) {
            for (int x = 0; x < print.getWidth(); x++) {
                black += (print.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
            }
        }
        assertTrue(black > 1000);
        // Checks the first two bytes the helper received.
        byte[] sent = Files.readAllBytes(new File(folder, "print-1.bin").toPath());
        assertEquals(0x1b, sent[0]);
        assertEquals(0x40, sent[1]);
        // The send runs off the main thread. The sleep lets it post its result, and idling then
        // shows the toast.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.msgPrintSent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testPrintNeedsTheLanAndReportsAnUnreachablePrinter() throws Exception {
        SettingPrinterActivity activity = start(1, 1);
        View view = connection(activity);
        type(view, R.id.printName, "Front");
        type(view, R.id.etIp, "127.0.0.1");
        type(view, R.id.etPort, "1");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the test print only toasts the checking message.
        shadowOf(cm).setActiveNetworkInfo(null);
        view.findViewById(R.id.btnTestConnect).performClick();
        assertEquals(activity.getString(R.string.lanMsgChecking), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // Ethernet also counts as connected. An address that won't parse puts an error on the IP
        // field, and a valid one clears it.
        type(view, R.id.etIp, "no address");
        view.findViewById(R.id.btnTestConnect).performClick();
        assertNotNull(((EditText) view.findViewById(R.id.etIp)).getError());
        type(view, R.id.etIp, "127.0.0.1");
        view.findViewById(R.id.btnTestConnect).performClick();
        assertNull(((EditText) view.findViewById(R.id.etIp)).getError());
        // Nothing listens on port 1, so the send fails. Polls up to 100 × 50 ms for the failure
        // toast, idling each time so it can appear.
        for (int i = 0; i < 100 && !activity.getString(R.string.msgPrintFailed).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.msgPrintFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disabledPrinterIsSavedOnlyAfterConfirming() {
        SettingPrinterActivity activity = start(4, 21);
        View view = connection(activity);
        type(view, R.id.etIp, "127.0.0.1");
        // Paper width 20 is rejected with a field error, and 72 is accepted.
        type(view, R.id.printPaperWidth, "20");
        view.findViewById(R.id.btnSave).performClick();
        assertNotNull(((EditText) view.findViewById(R.id.printPaperWidth)).getError());
        type(view, R.id.printPaperWidth, "72");
        view.findViewById(R.id.btnSave).performClick();
        // Enable is left unchecked, so Save first asks for confirmation and stores nothing until
        // OK. The slot's default name is then saved because none was typed.
        assertNull(stored(21));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Kitchen printer 1", stored(21).getPrinterName());
        assertFalse(stored(21).isEnable());
    }

    @Test
    public void layoutSaveStoresNoSwitchThatTheAddOnCheckRefused() {
        SettingPrinterActivity activity = start(1, 1);
        ((CompoundButton) connection(activity).findViewById(R.id.cbEnable)).setChecked(true);
        // Enable was checked, but with no add-on installed the layout save stores the printer
        // disabled. It still finishes with RESULT_OK.
        layout(activity).findViewById(R.id.btnSave).performClick();
        assertFalse(stored(1).isEnable());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void usbPrinterPortFollowsAttachAndDetach() {
        SettingPrinterActivity activity = start(1, 1);
        ((Spinner) connection(activity).findViewById(R.id.spConnectionType)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.connectionFragment)
                instanceof UsbPrinterFragment);
        View view = connection(activity);
        EditText port = view.findViewById(R.id.usbPrinter);
        assertEquals("", port.getText().toString());
        type(view, R.id.printName, "Counter");
        // Saving with no USB device chosen shows an error dialog instead of storing.
        view.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.errorUsbPrinter),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The device is built by reflection through its hidden constructor, whose parameter list
        // must match the platform level Robolectric runs. Its serial reader always returns "1".
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 7), ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 2), ClassParameter.from(String.class, "maker"),
                ClassParameter.from(String.class, "printer"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        // The attach broadcast fills the port field with the default printer label.
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.lbSubPrinterDefault), port.getText().toString());
        // Save asks for confirmation, and after OK the device path is stored as the USB name with
        // printer type 11.
        view.findViewById(R.id.btnSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("/dev/bus/usb/001/002", stored(1).getUsbName());
        assertEquals(11, stored(1).getPrinterType());

        // The detach broadcast for the same device clears the port field again.
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertEquals("", port.getText().toString());
    }
}
