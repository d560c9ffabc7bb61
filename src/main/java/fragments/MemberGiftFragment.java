/*
 * Lists member gifts with their name and reward points, and passes a tapped gift, or null for Add,
 * to the host MemberGiftManagementActivity to show in detail. The data arrives after creation:
 * onActivityCreated asks the host's presenter to load the gifts, and setGifts or updateGifts then
 * fills the list. Until one of them runs, gifts is null and the list has no adapter.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dormevo.ixvovex.MemberGiftManagementActivity;
import com.dormevo.ixvovex.server.R;
import com.dormevo.pos.bean.MemberGift;

import java.util.List;

import util.NumberFormatter;

/** The member gifts with their reward points; a tap opens one, Add opens an empty form. */
public class MemberGiftFragment extends Fragment {

    private ListView listView;
    private View emptyView;
    /**
     * The list the adapter was built on; the item click indexes into it.
     */
    private List<MemberGift> gifts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_list, container, false);
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.emptyView);
        // host() casts requireActivity() on every call, which throws once the fragment is
        // detached.
        listView.setOnItemClickListener((parent, row, position, id) -> host().showGiftDetail(gifts.get(position)));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the host activity exists, because host() needs it.
        host().getPresenter().loadGifts();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            host().showGiftDetail(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private MemberGiftManagementActivity host() {
        return (MemberGiftManagementActivity) requireActivity();
    }

    public void setGifts(List<MemberGift> gifts) {
        this.gifts = gifts;
        // Needs onCreateView to have run, since emptyView and listView are used without a check;
        // the empty view is toggled by hand because it is never attached to the list.
        emptyView.setVisibility(gifts.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new ArrayAdapter<MemberGift>(listView.getContext(), R.layout.adapter_op_member_gift, gifts) {
            @NonNull
            @Override
            public View getView(int position, View row, @NonNull ViewGroup parent) {
                // Inflates only when no recycled row is given; a recycled row just gets new text,
                // with the reward formatted by NumberFormatter to 2 decimals.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.adapter_op_member_gift, parent, false);
                }
                ((TextView) row.findViewById(R.id.etName)).setText(getItem(position).getName());
                ((TextView) row.findViewById(R.id.etReward)).setText(NumberFormatter.format(getItem(position).getRewardPoint(), 2));
                return row;
            }
        });
    }

    public void updateGifts(List<MemberGift> gifts) {
        // Rebuilds the whole adapter, exactly as setGifts does.
        setGifts(gifts);
    }
}
