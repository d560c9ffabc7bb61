/*
 * Lists and saves payment gateway rows, keeping at most one marked as the default. save clears the
 * default flag on every row before writing the gateway, inside one transaction, so the clearing
 * and the write succeed or fail together.
 */
package service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.PaymentGateway;

import java.util.ArrayList;
import java.util.List;

/** The payment terminals: stored in the table payment_gateway; one of them may be the default. */
public class PaymentGatewayService {

    private final SQLiteDatabase db;

    public PaymentGatewayService(Context context) {
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    public List<PaymentGateway> getPaymentGateways() {
        List<PaymentGateway> gateways = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, name, type, register_id, enable, is_default FROM payment_gateway ORDER BY id", null)) {
            while (c.moveToNext()) {
                PaymentGateway g = new PaymentGateway();
                g.setId(c.getInt(0));
                g.setName(c.getString(1));
                g.setType(c.getInt(2));
                g.setRegisterId(c.getString(3));
                g.setEnable(c.getInt(4) != 0);
                // Both flags are stored as 0 or 1, and any nonzero value reads as true.
                g.setDefaultGateway(c.getInt(5) != 0);
                gateways.add(g);
            }
        }
        return gateways;
    }

    /** Adds a new gateway (id 0) or updates one; a default gateway takes the default from the others. */
    public void save(PaymentGateway g) {
        ContentValues v = new ContentValues();
        v.put("name", g.getName());
        v.put("type", g.getType());
        v.put("register_id", g.getRegisterId());
        v.put("enable", g.isEnable() ? 1 : 0);
        v.put("is_default", g.isDefaultGateway() ? 1 : 0);
        db.beginTransaction();
        try {
            // Only a default save touches the other rows. If gateway 1 is the default and gateway
            // 2 is saved as default, 1 is set to 0 and 2 to 1; saving 2 as not default leaves 1 as
            // the default.
            if (g.isDefaultGateway()) {
                ContentValues notDefault = new ContentValues();
                notDefault.put("is_default", 0);
                db.update("payment_gateway", notDefault, null, null);
            }
            if (g.getId() == 0) {
                // An id of 0 means a new gateway. The long row id from insert is cast to int and
                // written back into the bean.
                g.setId((int) db.insert("payment_gateway", null, v));
            } else {
                db.update("payment_gateway", v, "id = ?", new String[] {String.valueOf(g.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
