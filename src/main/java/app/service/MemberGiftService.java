/*
 * Reads and writes the member_gift table. getGifts, save and delete work with any Context; the
 * methods that refresh a screen call back into the gift manager host, so they need the constructor
 * that takes it. Every refreshing change reads the whole list again, sorted by name.
 */
package app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormevo.ixvovex.MgrMemberGiftManagementActivity;
import com.dormevo.ixvovex.db.PosDatabase;
import com.dormevo.pos.bean.MemberGift;

import java.util.ArrayList;
import java.util.List;

/**
 * The member gifts in the database. Made for the gift manager screen, every change ends with the
 * new list shown on it.
 */
public class MemberGiftService {

    private final SQLiteDatabase db;
    /**
     * Stays null when built from a plain Context, so the host constructor is needed before
     * loadGifts or any refreshing method is called.
     */
    private MgrMemberGiftManagementActivity host;

    public MemberGiftService(Context context) {
        db = PosDatabase.getInstance(context).getWritableDatabase();
    }

    public MemberGiftService(MgrMemberGiftManagementActivity host) {
        this((Context) host);
        this.host = host;
    }

    public List<MemberGift> getGifts() {
        List<MemberGift> list = new ArrayList<>();
        // The column order fixes the indexes read below: id 0, name 1, reward_point 2, enable 3,
        // item_id 4; enable is stored as 0 or 1.
        try (Cursor c = db.rawQuery("SELECT id, name, reward_point, enable, item_id FROM member_gift ORDER BY name", null)) {
            while (c.moveToNext()) {
                MemberGift gift = new MemberGift();
                gift.setId(c.getLong(0));
                gift.setName(c.getString(1));
                gift.setRewardPoint(c.getDouble(2));
                gift.setEnable(c.getInt(3) != 0);
                gift.setItemId(c.getLong(4));
                list.add(gift);
            }
        }
        return list;
    }

    public void save(MemberGift gift) {
        ContentValues v = new ContentValues();
        v.put("name", gift.getName());
        v.put("reward_point", gift.getRewardPoint());
        v.put("enable", gift.isEnable() ? 1 : 0);
        v.put("item_id", gift.getItemId());
        // An id of 0 marks a gift not yet stored; after the insert the gift carries its new row
        // id, so saving it again updates instead of inserting.
        if (gift.getId() == 0) {
            gift.setId(db.insert("member_gift", null, v));
        } else {
            db.update("member_gift", v, "id = ?", new String[] {String.valueOf(gift.getId())});
        }
    }

    public void delete(MemberGift gift) {
        db.delete("member_gift", "id = ?", new String[] {String.valueOf(gift.getId())});
    }

    public void loadGifts() {
        host.setGifts(getGifts());
    }

    public void saveGift(MemberGift gift) {
        save(gift);
        host.refreshGifts(getGifts());
    }

    public void deleteGift(MemberGift gift) {
        delete(gift);
        host.refreshGifts(getGifts());
    }

    public void deleteAllGifts() {
        db.delete("member_gift", null, null);
        host.refreshGifts(getGifts());
    }

    /**
     * Saves all added gifts before deleting the removed ones and refreshes once at the end; a gift
     * in both lists ends up deleted.
     */
    public void updateGifts(List<MemberGift> added, List<MemberGift> removed) {
        for (MemberGift gift : added) {
            save(gift);
        }
        for (MemberGift gift : removed) {
            delete(gift);
        }
        host.refreshGifts(getGifts());
    }
}
