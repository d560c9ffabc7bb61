/*
 * Subclasses implement drawHeader and drawBody, may override drawTitle and drawFooter, and call
 * build to get the finished image. The constructor turns the printer setting into pixel geometry
 * and prepares the paints, formatters and services that all receipts share. build runs the draw
 * steps in a fixed order on a recorded canvas and crops the result to the height y reached.
 * toDisplayItems and measureColumnWidths turn order lines into display rows and size the item
 * table's columns for the subclasses' layouts.
 */
package app.print.receipt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Picture;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.dormevo.ixvovex.POSApp;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.Company;
import com.dormevo.pos.bean.OrderItem;
import com.dormevo.pos.bean.OrderItemDisplay;
import com.dormevo.pos.bean.OrderModifier;
import com.dormevo.pos.bean.OrderModifierDisplay;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.ArrayList;
import java.util.List;

import app.settings.AmountCalculator;
import app.settings.SettingsStore;
import common.PriceFormatter;
import service.MemberTypeService;
import util.NumberFormatter;

/**
 * Base of the receipt images. A receipt draws its header, title, body and footer from the top
 * down, moving {@link #y} to the baseline of each line it draws; {@link #build()} gives the white
 * image cut at the height reached. The page follows the printer setting: a thermal printer prints 8
 * dots per millimetre (203 dpi), so the page is the paper width times 8 pixels wide; the font size
 * and the margins are in pixels.
 */
public abstract class ReceiptBase {

    /** The kinds of printout. */
    public enum PrintType {
        RECEIPT
    }

    /** Dots per millimetre of a 203 dpi printer. */
    private static final int DOTS_PER_MM = 8;
    /** The most a receipt may be drawn on: 12.5 m of paper. */
    private static final int MAX_HEIGHT = 100000;
    /** The least space between an address and the payment printed beside it. */
    protected static final int PAYMENT_GAP = 20;

    protected final Context context;
    protected final Resources resources;
    protected final POSPrinterSetting setting;
    protected final SettingsStore posSettings;
    protected final Company company;
    protected final MemberTypeService dataService;
    protected PrintType printType;

    /** Amounts with the company's currency. */
    protected final PriceFormatter moneyFormatter;
    /** The user's date and time formats. */
    protected final String dateFormat;
    protected final String timeFormat;

    /**
     * Set by build, so it is null until the first build; the draw methods should use it only from
     * within build.
     */
    protected Canvas canvas;
    /** The baseline of the line last drawn. */
    protected int y;

    protected final int pageWidth;
    /** The left margin, where lines start. */
    protected final int left;
    protected final int rightMargin;
    /** Where right-aligned text ends. */
    protected final int rightX;
    protected final int centerX;
    /** The printable width between the margins. */
    protected final int contentWidth;
    /** Space above the first line (the top margin), after the title, and below the last line. */
    protected final int headerSpace;
    protected final int titleSpace;
    protected final int footerSpace;
    protected final int textSize;
    /** The step from one printed line to the next. */
    protected final int lineHeight;
    /** The height of a line within a wrapped text. */
    protected final int lineGap;
    /** Space between columns. */
    protected final int gap;

    /** Left-aligned, right-aligned and centred text; the paint for wrapped text; lines. */
    protected final Paint textPaint;
    protected final Paint rightPaint;
    protected final Paint titlePaint;
    protected final TextPaint namePaint;
    protected final Paint measurePaint;
    protected final Paint linePaint;
    /** Images print in grey levels; the normal filter leaves colours as they are. */
    protected final ColorFilter imageFilter;
    protected final ColorFilter normalFilter;

    protected ReceiptBase(Context context, POSPrinterSetting setting) {
        this.context = context;
        this.setting = setting;
        resources = context.getResources();
        posSettings = new SettingsStore(context);
        company = POSApp.getInstance().getCompany();
        dataService = new MemberTypeService(context);
        moneyFormatter = new PriceFormatter(company.getCurrencySign(), company.getCurrencyPosition(),
                company.getDecimalPlace());
        dateFormat = posSettings.getDateFormat();
        timeFormat = posSettings.getShortTimeFormat();

        // An 80 mm paper gives 640 pixels; with margins of 10 on each side, rightX is 630,
        // contentWidth is 620 and centerX is 10 + 310 = 320.
        pageWidth = setting.getPaperWidth() * DOTS_PER_MM;
        left = setting.getMarginLeft();
        rightMargin = setting.getMarginRight();
        rightX = pageWidth - rightMargin;
        contentWidth = rightX - left;
        centerX = left + contentWidth / 2;
        textSize = setting.getFontSize();
        // The metrics use integer division: a font size of 24 gives lineHeight 36, lineGap 30, gap
        // 12 and titleSpace 18, while a size of 25 gives 37, 31, 12 and 18.
        lineHeight = textSize * 3 / 2;
        lineGap = textSize * 5 / 4;
        gap = textSize / 2;
        headerSpace = setting.getMarginTop();
        titleSpace = lineHeight / 2;
        // The setting's bottom margin is added to half a line, so even with a margin of 0 the last
        // line has space below it.
        footerSpace = lineHeight / 2 + setting.getMarginBottom();

        // The paints are made after textSize is set, because newPaint reads it; moving these lines
        // above would give paints of size 0.
        textPaint = newPaint(Paint.Align.LEFT);
        rightPaint = newPaint(Paint.Align.RIGHT);
        titlePaint = newPaint(Paint.Align.CENTER);
        // measurePaint is kept apart from the drawing paints because measureColumnWidths changes
        // the text size of the paint it is given.
        measurePaint = newPaint(Paint.Align.LEFT);
        namePaint = new TextPaint(newPaint(Paint.Align.LEFT));
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
        // setSaturation(0) builds a matrix that drops all colour, while a new, untouched
        // ColorMatrix is the identity.
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        imageFilter = new ColorMatrixColorFilter(grey);
        normalFilter = new ColorMatrixColorFilter(new ColorMatrix());
    }

    private Paint newPaint(Paint.Align align) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(align);
        return paint;
    }

    /**
     * Draws the header, title, body and footer and gives them on a white image of the page width,
     * as high as the drawing went. The drawing is recorded first, so the image needs no height
     * guessed in advance.
     */
    protected Bitmap build() {
        Picture picture = new Picture();
        // Recording on a canvas 100000 pixels high lets the draw steps run without knowing the
        // final height; anything drawn below y is cut off when the bitmap is made.
        canvas = picture.beginRecording(pageWidth, MAX_HEIGHT);
        // Resetting y lets build run more than once on the same receipt.
        y = 0;
        drawHeader();
        drawTitle();
        drawBody();
        drawFooter();
        picture.endRecording();
        // Bitmap.createBitmap rejects a height of 0, so a receipt that drew nothing still gets an
        // image one pixel high.
        Bitmap bitmap = Bitmap.createBitmap(pageWidth, Math.max(y, 1), Bitmap.Config.ARGB_8888);
        Canvas page = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, so it is painted white before the recorded
        // drawing is replayed onto it.
        page.drawColor(Color.WHITE);
        page.drawPicture(picture);
        return bitmap;
    }

    protected abstract void drawHeader();

    protected void drawTitle() {
    }

    protected abstract void drawBody();

    /** Leaves the space below the last line. */
    protected void drawFooter() {
        // With a footerSpace of 18, a y of 500 after the body gives an image 518 pixels high.
        y = y + footerSpace;
    }

    /** The text wrapped to the printable width, drawn from its top. */
    protected StaticLayout createLayout(String text) {
        // The layout is contentWidth wide with no extra spacing or padding and draws at the canvas
        // origin, so placing it at the margin means translating the canvas to left and to the
        // text's top first.
        return new StaticLayout(text, namePaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * The receipt's item table: for each line its name, quantity, unit price (only when the
     * setting prints it), amount less its discount, remark, modifiers and discount. A void line
     * shows its reason and "-" for amounts; lines of price 0 are left out unless the setting shows
     * them.
     */
    protected List<OrderItemDisplay> toDisplayItems(List<OrderItem> items) {
        List<OrderItemDisplay> rows = new ArrayList<>();
        for (OrderItem item : items) {
            // Only the line's own price is checked, so a line of price 0 is left out together with
            // its modifiers, whatever they cost.
            if (item.getPrice() == 0 && !setting.isDisplayItemZeroPrice()) {
                continue;
            }
            boolean isVoid = item.getStatus() == 1;
            OrderItemDisplay row = new OrderItemDisplay();
            row.setVoid(isVoid);
            // A void line with a reason gets a two-line name, such as "Soup\nWrong table".
            row.setName(isVoid && !TextUtils.isEmpty(item.getCancelReason())
                    ? item.getItemName() + "\n" + item.getCancelReason() : item.getItemName());
            row.setNum(NumberFormatter.formatQty(item.getQty()));
            row.setPrice(setting.isDisplaySinglePrice() ? moneyFormatter.format(item.getPrice()) : "");
            // A line of price 4.50 and quantity 2 with a discount of 1.00 shows 9.00 less 1.00,
            // which is 8.00; a void line shows "-" whatever its price.
            row.setAmount(isVoid ? "-" : moneyFormatter.format(
                    AmountCalculator.subtract(item.getPrice() * item.getQty(), item.getDiscountAmt())));
            row.setRemark(item.getRemark());
            for (OrderModifier modifier : item.getOrderModifiers()) {
                OrderModifierDisplay modifierRow = new OrderModifierDisplay();
                modifierRow.setName("--> " + modifier.getModifierName());
                // A type-2 modifier priced 1.50 with quantity 1 shows a leading minus, as "-1.50";
                // a free type-2 modifier keeps its plain zero amount without a minus.
                String amount = moneyFormatter.format(modifier.getPrice() * modifier.getQty());
                if (isVoid) {
                    amount = "-";
                } else if (modifier.getType() == 2 && modifier.getPrice() != 0) {
                    amount = "-" + amount;
                }
                modifierRow.setAmount(amount);
                row.getModifierList().add(modifierRow);
            }
            // The discount row appears only for a non-void line with a nonzero discount: one named
            // Happy hour of 2.00 reads like "Happy hour(-2.00)", and an unnamed one uses the
            // lbDiscount text.
            if (item.getDiscountAmt() != 0 && !isVoid) {
                String name = TextUtils.isEmpty(item.getDiscountName())
                        ? context.getString(R.string.lbDiscount) : item.getDiscountName();
                row.setDiscount(name + "(-" + moneyFormatter.format(item.getDiscountAmt()) + ")");
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The widths of the item table's columns at the given text size, each at least the width
     * given: [0] the amounts (modifier amounts too), [1] the unit prices, [2] the quantities.
     */
    protected int[] measureColumnWidths(List<OrderItemDisplay> rows, Paint paint, int textSize,
                                        int amountWidth, int priceWidth, int qtyWidth) {
        // The given paint keeps this text size after the call, so a paint used for drawing would
        // need its size set back.
        paint.setTextSize(textSize);
        // With no rows, the given minimums come back unchanged; the widths only ever grow from
        // them.
        int[] widths = {amountWidth, priceWidth, qtyWidth};
        for (OrderItemDisplay row : rows) {
            // measureText returns a float that the cast truncates, so 57.6 pixels counts as 57.
            widths[0] = Math.max(widths[0], (int) paint.measureText(row.getAmount()));
            for (OrderModifierDisplay modifier : row.getModifierList()) {
                widths[0] = Math.max(widths[0], (int) paint.measureText(modifier.getAmount()));
            }
            // When the setting hides unit prices, every price is "", which measures 0, so the
            // price column keeps the given minimum.
            widths[1] = Math.max(widths[1], (int) paint.measureText(row.getPrice()));
            widths[2] = Math.max(widths[2], (int) paint.measureText(row.getNum()));
        }
        return widths;
    }
}
