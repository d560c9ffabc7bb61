/*
 * Renders a staff clock record as a receipt bitmap: an optional logo and header text, a title row,
 * then the staff name and a single punch time. create builds an instance from a WorkTime and the
 * printer settings and returns the bitmap from the inherited build(). The hooks draw onto the
 * shared canvas, and each advances the shared cursor y before it draws. The constructor decodes
 * the logo once, and drawHeader reuses it.
 */
package app.print.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.dormevo.pos.bean.POSPrinterSetting;
import com.dormevo.pos.bean.WorkTime;
import com.dormevo.ixvovex.server.R;

import java.util.Scanner;

import dates.DateFormatter;
import files.FileUtils;

public class StaffClockReceipt extends ReceiptBase {

    private final WorkTime time;
    private final String header;
    /**
     * Set in drawHeader each time the logo is drawn, to the factor that maps the logo's width onto
     * contentWidth.
     */
    private float logoScale;
    /**
     * Remains null when no logo name is set, the file is missing, or decoding fails; drawHeader
     * then draws no logo.
     */
    private Bitmap logo;


    private StaffClockReceipt(Context context, POSPrinterSetting settings, WorkTime time) {
        super(context, settings);
        this.time = time;
        this.header = settings.getHeader();
        if (!TextUtils.isEmpty(settings.getLogoName())) {
            final String filePath = context.getFilesDir() + "/" + settings.getLogoName();
            if (FileUtils.exists(filePath)) {
                logo = BitmapFactory.decodeFile(filePath);
            }
        }
    }

    public static Bitmap create(Context context, POSPrinterSetting settings, WorkTime time) {
        final StaffClockReceipt staffClockReceipt = new StaffClockReceipt(context, settings, time);
        return staffClockReceipt.build();
    }

    @Override
    protected void drawBody() {

        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);

        final String staffName = resources.getString(R.string.lbStaffM) + " " + time.getUserName();
        y = y + lineHeight;
        canvas.drawText(staffName, left, y, textPaint);

        final String clockTime;
        // When no punch-out is recorded (null or empty), the punch-in time is printed. Once a
        // punch-out exists, only the punch-out time is printed and the punch-in time is left off.
        if (TextUtils.isEmpty(time.getPunchOut())) {
            clockTime = resources.getString(R.string.lbPunchInM) + " " + DateFormatter.format(time.getPunchIn(), dateFormat, timeFormat);
        } else {
            clockTime = resources.getString(R.string.lbPunchOutM) + " " + DateFormatter.format(time.getPunchOut(), dateFormat, timeFormat);
        }
        y = y + lineHeight;
        canvas.drawText(clockTime, left, y, textPaint);

    }


    @Override
    protected void drawTitle() {
        y = y + lineHeight;
        canvas.drawLine(left, y - lineHeight / 2 + 2, rightX, y - lineHeight / 2 + 2, linePaint);
        final String title = resources.getString(R.string.lbClockRecord);
        y = y + lineHeight;
        canvas.drawText(title, centerX, y, titlePaint);

        // titleSpace keeps the title apart from the separator that drawBody draws next.
        y = y + titleSpace;
    }

    @Override
    protected void drawHeader() {
        y = y + headerSpace;
        if (logo != null) {
            y = y + lineHeight;
            // scale the logo image to fit the printer paper
            final Matrix matrix = new Matrix();
            // For example, a logo 144 pixels wide on 576 pixels of content gives a scale of 4.0,
            // and a height of 50 then moves y down by 200.
            logoScale = (float) contentWidth / logo.getWidth();
            matrix.postScale(logoScale, logoScale);
            matrix.postTranslate(left, y);
            canvas.drawBitmap(logo, matrix, textPaint);
            y = (int) (y + logo.getHeight() * logoScale);
            y = y + lineHeight;
        }
        if (header != null) {
            titlePaint.setTextSize(textSize);
            final Scanner scanner = new Scanner(header);
            // Each header line is centred in its own lineHeight row; an empty header string
            // produces no rows.
            while (scanner.hasNextLine()) {
                y = y + lineHeight;
                canvas.drawText(scanner.nextLine(), centerX, y, titlePaint);
            }
            scanner.close();
        }
    }

}
