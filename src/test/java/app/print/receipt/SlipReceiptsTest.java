/*
 * Renders the single-record slips and pins their heights: the clock slip as an absolute value, the
 * others against a baseline. The expense test writes a PNG into the app's files directory, so the
 * slip can load it by the logo name set on the printer. The inventory test drives four different
 * creators through the Slip interface, first with one item and then with the same item twice.
 */
package app.print.receipt;

import static app.print.receipt.ReceiptImages.LINE;
import static app.print.receipt.ReceiptImages.PAGE_WIDTH;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.pos.bean.Expense;
import com.dormevo.pos.bean.GiftCard;
import com.dormevo.pos.bean.GiftCardLog;
import com.dormevo.pos.bean.InventoryAdjust;
import com.dormevo.pos.bean.InventoryAnalysis;
import com.dormevo.pos.bean.InventoryCheck;
import com.dormevo.pos.bean.InventoryOperationItem;
import com.dormevo.pos.bean.InventoryPurchase;
import com.dormevo.pos.bean.InventoryReturn;
import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.WorkTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The slips of one record: expense, gift-card transaction, clock record and inventory operations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlipReceiptsTest {

    /**
     * Both the context and the setting are new for each test; the tests change the setting's
     * header and logo name.
     */
    private final Context context = POSApp.getInstance();
    private final POSPrinterSetting setting = new POSPrinterSetting();

    @Test
    public void clockSlipIsHeaderTitleNameAndTime() {
        setting.setHeader("Diner");
        WorkTime time = new WorkTime();
        time.setUserName("ann");
        time.setPunchIn("2024-05-03 08:00:00");
        Bitmap slip = StaffClockReceipt.create(context, setting, time);
        assertEquals(PAGE_WIDTH, slip.getWidth());
        // header line; rule, title and half a line; rule, name and time; half a line below
        assertEquals(7 * LINE, slip.getHeight());
    }

    @Test
    public void expenseSlipTakesItsLogoFromTheFilesDir() throws Exception {
        Expense expense = new Expense();
        expense.setAmount(12.5);
        expense.setTime("2024-05-03 09:00:00");
        int plain = ExpenseReceipt.create(context, setting, expense, "ann").getHeight();
        // An empty staff name drops that line: 36 px less.
        assertEquals(plain - LINE, ExpenseReceipt.create(context, setting, expense, "").getHeight());

        // A solid black 100 × 50 image is saved as a lossless PNG under the name that the setting
        // then points to.
        Bitmap logo = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "logo.png"))) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        setting.setLogoName("logo.png");
        // The logo is scaled to page width while keeping its aspect ratio: 50 × 576 / 100 = 288
        // px. The float cast keeps the ratio from being cut to an integer.
        int logoHeight = (int) (50 * ((float) PAGE_WIDTH / 100));
        // Besides its own 288 px, the logo adds one line above it and one below.
        assertEquals(plain + LINE + logoHeight + LINE, ExpenseReceipt.create(context, setting, expense, "ann").getHeight());
    }

    @Test
    public void giftCardSlipPrintsANoteOnlyWhenThereIsOne() {
        GiftCard card = new GiftCard();
        card.setCardNumber("6001");
        GiftCardLog log = new GiftCardLog();
        // The transaction type 5, amount and balance are only passed through; the assertion
        // compares heights alone.
        log.setTransactionType(5);
        log.setAmount(20);
        log.setBalance(30);
        int plain = GiftCardLogReceipt.create(context, setting, card, log, "ann").getHeight();
        log.setNote("birthday");
        // Setting a note adds exactly one line, and without a note no line is printed for it.
        assertEquals(plain + LINE, GiftCardLogReceipt.create(context, setting, card, log, "ann").getHeight());
    }

    /**
     * Lets the four creators be called alike with just the items. They take different record
     * types, and one of them is named render.
     */
    private interface Slip {
        Bitmap create(List<InventoryOperationItem> items);
    }

    @Test
    public void inventorySlipsGiveEachItemFiveLines() {
        InventoryOperationItem flour = new InventoryOperationItem();
        flour.setItemName("Flour");
        InventoryAnalysis stock = new InventoryAnalysis();
        stock.setQty(10);
        flour.setAnalysis(stock);
        // The item carries a stock analysis and a quantity, so every slip has values to print on
        // its item lines.
        flour.setQuantity(2.5);
        InventoryAdjust adjust = new InventoryAdjust();
        InventoryCheck check = new InventoryCheck();
        InventoryPurchase purchase = new InventoryPurchase();
        InventoryReturn back = new InventoryReturn();
        List<Slip> slips = Arrays.asList(
                items -> InventoryAdjustReceipt.create(context, setting, adjust, items),
                items -> InventoryCheckReceipt.create(context, setting, check, items),
                items -> InventoryPurchaseReceipt.create(context, setting, purchase, items),
                items -> InventoryReturnReceipt.render(context, setting, back, items));
        for (Slip slip : slips) {
            Bitmap one = slip.create(Collections.singletonList(flour));
            assertEquals(PAGE_WIDTH, one.getWidth());
            // On every slip type, a second copy of the item adds 5 × 36 = 180 px.
            assertEquals(one.getHeight() + 5 * LINE, slip.create(Arrays.asList(flour, flour)).getHeight());
        }
    }
}
