/*
 * Edits one member gift, its name, reward points and enable flag. Save and delete go to whichever
 * host runs the fragment: MemberGiftManagementActivity's presenter or
 * MgrMemberGiftManagementActivity's gift service. The gift comes from the "bundleGift" argument,
 * or from the saved state after recreation, and bind copies it into the inputs. refreshGifts binds
 * again from the list the host reports. The field gift is the single object that save writes into
 * and delete sends, so it must be bound before either button is pressed.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.MemberGiftManagementActivity;
import com.dormevo.ixvovex.MgrMemberGiftManagementActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.MemberGift;

import java.util.List;

import util.NumberFormatter;
import util.NumberParser;

/** One member gift's name, reward points and enable flag, saved or deleted through the screen that shows it. */
public class MemberGiftListFragment extends Fragment {

    private MemberGift gift;
    private EditText nameInput;
    private EditText rewardInput;
    private CheckBox enableBox;
    private View deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_gift_detail, container, false);
        nameInput = view.findViewById(R.id.etName);
        rewardInput = view.findViewById(R.id.etReward);
        enableBox = view.findViewById(R.id.cbEnable);
        deleteButton = view.findViewById(R.id.btnDelete);
        view.findViewById(R.id.btnSave).setOnClickListener(v -> save());
        deleteButton.setOnClickListener(v -> {
            // Any host that is not MemberGiftManagementActivity is cast to
            // MgrMemberGiftManagementActivity, so another host type throws ClassCastException.
            if (requireActivity() instanceof MemberGiftManagementActivity) {
                ((MemberGiftManagementActivity) requireActivity()).getPresenter().deleteGift(gift);
            } else {
                ((MgrMemberGiftManagementActivity) requireActivity()).getGiftService().deleteGift(gift);
            }
        });
        MemberGift given = getArguments() == null ? null : getArguments().getParcelable("bundleGift");
        // The saved state takes precedence over the arguments, which still hold the gift as first
        // opened.
        if (savedInstanceState != null) {
            // the gift as the form last held it, a new one saved since included
            given = savedInstanceState.getParcelable("gift");
        }
        bind(given);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the bound gift object with what save last wrote into it, not the current input
        // texts.
        outState.putParcelable("gift", gift);
    }

    private void bind(MemberGift given) {
        if (given == null) {
            // A new gift starts enabled; its inputs are cleared.
            gift = new MemberGift();
            gift.setEnable(true);
            nameInput.setText("");
            rewardInput.setText("");
        } else {
            gift = given;
            nameInput.setText(gift.getName());
            rewardInput.setText(NumberFormatter.format(gift.getRewardPoint(), 2));
        }
        enableBox.setChecked(gift.isEnable());
        // Id 0 counts as not yet stored, so there is nothing to delete.
        deleteButton.setVisibility(gift.getId() == 0 ? View.GONE : View.VISIBLE);
    }

    private void save() {
        String name = nameInput.getText().toString().trim();
        // Only the name is required; a blank or space-only name stops the save and shows an error
        // on the input.
        if (name.isEmpty()) {
            nameInput.setError(getString(R.string.errorEmpty));
            return;
        }
        // The gift is changed in place before the host saves it, so it keeps the new values
        // whatever the save then does.
        gift.setName(name);
        gift.setRewardPoint(NumberParser.parseDouble(rewardInput.getText().toString()));
        gift.setEnable(enableBox.isChecked());
        if (requireActivity() instanceof MemberGiftManagementActivity) {
            ((MemberGiftManagementActivity) requireActivity()).getPresenter().saveGift(gift);
        } else {
            ((MgrMemberGiftManagementActivity) requireActivity()).getGiftService().saveGift(gift);
        }
    }

    /** After a change: the shown gift as now stored, or an empty form once it is gone. */
    public void refreshGifts(List<MemberGift> gifts) {
        // Matches by id, and the last match wins. For example, showing id 5 against stored ids 3,
        // 5 and 8 rebinds to the stored 5. If nothing matches, as after a delete, bind(null) turns
        // the form into a new gift.
        MemberGift stored = null;
        for (MemberGift g : gifts) {
            if (g.getId() == gift.getId()) {
                stored = g;
            }
        }
        bind(stored);
    }
}
