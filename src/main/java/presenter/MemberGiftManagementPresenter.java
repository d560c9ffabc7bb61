/*
 * Passes the gift screen's actions to the gift service and pushes the list back to the screen. The
 * first load fills both the list and the gifts the screen holds. Each save or delete reads from
 * the service again and updates the list and the detail panel.
 */
package presenter;

import com.dormevo.ixvovex.MemberGiftManagementActivity;
import com.dormevo.pos.bean.MemberGift;

import java.util.List;

import app.service.MemberGiftService;

/** The member gifts of the gift screen: loaded, saved and deleted, then shown afresh. */
public class MemberGiftManagementPresenter {

    private final MemberGiftManagementActivity view;
    private final MemberGiftService giftService;

    public MemberGiftManagementPresenter(MemberGiftManagementActivity view) {
        this.view = view;
        this.giftService = new MemberGiftService(view);
    }

    public void loadGifts() {
        List<MemberGift> gifts = giftService.getGifts();
        view.setGiftList(gifts);
        view.setGifts(gifts);
    }

    public void saveGift(MemberGift gift) {
        giftService.save(gift);
        showChanges();
    }

    public void deleteGift(MemberGift gift) {
        giftService.delete(gift);
        showChanges();
    }

    /**
     * The gifts are read again after each change instead of editing the list already shown, so the
     * screen gets the list as stored after the change.
     */
    private void showChanges() {
        List<MemberGift> gifts = giftService.getGifts();
        view.updateGifts(gifts);
        view.refreshGiftDetail(gifts);
    }
}
