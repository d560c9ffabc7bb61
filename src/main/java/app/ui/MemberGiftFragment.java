/*
 * Shows the member gifts held by giftService as a list, lets the user choose which catalogue items
 * are gifts, and can delete all gifts. The hosting MgrMemberGiftManagementActivity supplies the
 * service and receives each chosen gift through showGift. In two-pane mode the fragment also keeps
 * selectedPosition highlighted. A gift list arrives through setGifts or refreshGifts, and each
 * call rebuilds the adapter. The item picker is started with the current item ids, and its result
 * is compared with the current gifts to build the added and removed lists passed to updateGifts.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dialog.ConfirmDialog;
import app.service.MemberGiftService;
import app.settings.IdListSerializer;
import util.NumberFormatter;

import com.dormevo.pos.bean.Item;
import com.dormevo.pos.bean.MemberGift;
import com.dormevo.ixvovex.MgrItemPickerActivity;
import com.dormevo.ixvovex.MgrMemberGiftManagementActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;
import com.dormevo.ixvovex.server.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment callbacks run in the order onAttach, onCreate, onCreateView, onActivityCreated, so
 * activity is set before it is read and the views exist before loadGifts is called.
 */
public class MemberGiftFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private MgrMemberGiftManagementActivity activity;
    private MemberGiftService giftService;

    private ListView listView;
    private TextView emptyView;
    private MemberGiftAdapter adapter;
    /**
     * Index of the highlighted row, or -1 when there is none; the adapter compares it with each
     * row's position, and selectGift clamps it into the list's range.
     */
    private int selectedPosition = -1;

    private List<MemberGift> gifts;
    /**
     * Both maps are rebuilt by indexItems on each picker result: memberGiftsById keys the current
     * gifts by item id, and itemsById keys the picked items by id.
     */
    private LongSparseArray<MemberGift> memberGiftsById;
    private LongSparseArray<Item> itemsById;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // inflater and giftService both need the activity stored in onAttach, which runs before
        // this callback.
        inflater = LayoutInflater.from(activity);
        giftService = activity.getGiftService();
        // loadGifts is called once per activity creation; the list appears only when a gift list
        // is passed to setGifts or refreshGifts.
        giftService.loadGifts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the code passed to startActivityForResult for the item picker; a
        // cancelled result changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            Bundle bundle = data.getExtras();
            // The code treats this list as the complete chosen set, so a current gift whose item
            // is absent from it is removed.
            List<Item> addedItems = bundle.getParcelableArrayList("bundleItemPicker");
            // Indexing must come before both loops, because they look up memberGiftsById and
            // itemsById.
            indexItems(gifts, addedItems);
            List<MemberGift> addedGifts = new ArrayList<>();
            for (Item item : addedItems) {
                MemberGift gift = new MemberGift();
                // Only items with no current gift become new gifts, named after the item, disabled
                // and with zero reward points. Example: current gifts for items 1 and 2 and picked
                // items 2 and 3 give one new gift, for item 3.
                if (memberGiftsById.get(item.getId()) == null) {
                    gift.setName(item.getName());
                    gift.setRewardPoint(0);
                    gift.setEnable(false);
                    gift.setItemId(item.getId());
                    addedGifts.add(gift);
                }
            }
            List<MemberGift> removedGifts = new ArrayList<>();
            for (MemberGift gift : gifts) {
                // Continuing the example, the gift for item 1 is removed and the gift for item 2
                // is kept unchanged.
                if (itemsById.get(gift.getItemId()) == null) {
                    removedGifts.add(gift);
                }
            }
            // Resetting to -1 means that when the list is next refreshed in two-pane mode,
            // selectGift falls back to row 0 instead of reusing an index from the old list.
            selectedPosition = -1;
            saveGiftChanges(addedGifts, removedGifts);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MgrMemberGiftManagementActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.member_gift, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_list, container, false);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.emptyView);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only two-pane mode keeps a highlighted row; in both modes the tapped gift is passed to
        // the activity.
        if (activity.isTwoPane()) {
            selectedPosition = position;
            adapter.notifyDataSetChanged();
        }
        activity.showGift(gifts.get(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_modify_gift) {
            Intent intent = new Intent();
            // The current item ids go to the picker in serialized form, under the same key the
            // result is read from.
            intent.putExtra("bundleItemPicker", IdListSerializer.serialize(getItemIds(gifts)));
            intent.setClass(activity, MgrItemPickerActivity.class);
            startActivityForResult(intent, 3);
            return true;
        } else if (item.getItemId() == R.id.menu_delete_all) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setMessage(R.string.msgconfirmDeleteAll);
            // Deletion runs only after the user confirms, and the shown list is not changed here.
            confirmDialog.setCallback(new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    giftService.deleteAllGifts();
                }
            });
            confirmDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The given list is kept as is, then the adapter is rebuilt; listView and emptyView from
     * onCreateView must already exist.
     */
    public void setGifts(List<MemberGift> gifts) {
        this.gifts = gifts;
        refreshView();
    }

    /**
     * Performs the same steps as setGifts.
     */
    public void refreshGifts(List<MemberGift> gifts) {
        this.gifts = gifts;
        refreshView();
    }

    private void saveGiftChanges(List<MemberGift> addedGifts, List<MemberGift> removedGifts) {
        giftService.updateGifts(addedGifts, removedGifts);
    }

    private class MemberGiftAdapter extends BaseAdapter {

        /**
         * Captures the fragment's list when the adapter is built; refreshView builds a new adapter
         * for each new list, so this reference matches the shown gifts.
         */
        private List<MemberGift> gifts = MemberGiftFragment.this.gifts;

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, not a gift id or an item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is passed in, and the
            // ViewHolder stored in its tag avoids repeated findViewById calls.
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_op_member_gift, parent, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.etName);
                holder.rewardView = view.findViewById(R.id.etReward);
                holder.layout = view.findViewById(R.id.layoutMemberGift);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The background is set in both branches because a recycled row may still carry the
            // highlight from another position.
            if (selectedPosition == position) {
                holder.layout.setBackgroundResource(R.color.item_selected);
            } else {
                holder.layout.setBackgroundResource(android.R.color.transparent);
            }
            MemberGift gift = (MemberGift) getItem(position);
            holder.nameView.setText(gift.getName());
            // Reward points are formatted by NumberFormatter with 2 as its second argument.
            holder.rewardView.setText(NumberFormatter.format(gift.getRewardPoint(), 2));
            return view;
        }


        private class ViewHolder {
            RelativeLayout layout;
            TextView nameView;
            TextView rewardView;
        }
    }

    /**
     * Called only from refreshView when the list is non-empty, so gifts.get(0) has an element.
     * Example: with 3 gifts, position -1 selects row 0 and position 5 is clamped to row 2.
     */
    private void selectGift(int position) {
        MemberGift gift;
        if (position == -1) {
            position = 0;
            gift = gifts.get(0);
        } else {
            if (gifts.size() <= position) {
                position = gifts.size() - 1;
            }
            gift = gifts.get(position);
        }
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        activity.showGift(gift);
    }

    private List<Long> getItemIds(List<MemberGift> gifts) {
        List<Long> result = new ArrayList<>();
        for (MemberGift gift : gifts) {
            result.add(gift.getItemId());
        }
        return result;
    }

    /**
     * If two gifts share an item id, the later one wins in memberGiftsById; items with equal ids
     * behave the same way in itemsById.
     */
    private void indexItems(List<MemberGift> currentGifts, List<Item> newItems) {
        memberGiftsById = new LongSparseArray<>();
        for (MemberGift gift : currentGifts) {
            memberGiftsById.put(gift.getItemId(), gift);
        }
        itemsById = new LongSparseArray<>();
        for (Item item : newItems) {
            itemsById.put(item.getId(), item);
        }
    }

    private void refreshView() {
        // gifts must be non-null here. An empty list shows emptyView and, in two-pane mode, clears
        // the detail pane through showGift(null).
        if (gifts.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new MemberGiftAdapter();
            listView.setAdapter(adapter);
            if (activity.isTwoPane())
                selectGift(selectedPosition);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (activity.isTwoPane())
                activity.showGift(null);
        }
    }

}
