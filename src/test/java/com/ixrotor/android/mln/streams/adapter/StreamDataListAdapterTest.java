/*
 * Tests StreamDataListAdapter against the TestStreams extensions. The extension that accepts an
 * item decides its view type, holder kind and presenter, and hooks run when a holder is created. A
 * presenter attaches on bind and detaches on recycle, and a cell follows its data object across
 * setData calls. The adapter also works on the caller's own list, so edits made through either
 * side show in the other.
 */
package com.ixrotor.android.mln.streams.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.ixrotor.android.mln.streams.adapter.TestStreams.Holder;
import com.ixrotor.android.mln.streams.adapter.TestStreams.Item;
import com.ixrotor.android.mln.streams.adapter.TestStreams.Presenter;
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamDataListAdapterTest {
    /**
     * Parent for onCreateViewHolder; the holder factory uses only its context.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * Works the way RecyclerView does: create a holder for the position's view type, then bind it.
     */
    private Holder createAndBind(StreamAdapter adapter, int position) {
        Holder holder = (Holder) adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void firstAcceptingExtensionPicksViewTypeHolderAndPresenter() {
        StreamDataListAdapter adapter = new StreamDataListAdapter(TestStreams.extensions());
        // The value itself does not matter; the test checks that it reaches setTint unchanged.
        adapter.addHook(new StreamTintHook(0xFF00FF00));
        Item wide = new Item("w", true);
        Item narrow = new Item("n", false);
        adapter.setData(new ArrayList<>(Arrays.asList(narrow, wide)));

        // presenters exist right after setData, before any bind
        assertSame(narrow, ((Presenter) adapter.getCell(0).getPresenter()).data);
        // The view type is the index of the first extension that accepts the item: narrow matches
        // the second (1) and wide matches the first (0).
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));

        Holder holder = createAndBind(adapter, 1);
        assertEquals("wide", holder.kind);
        assertEquals(Integer.valueOf(0xFF00FF00), holder.tint);
        // tinted at creation, before the presenter attaches
        assertTrue(!holder.attachedWhenTinted);
        assertSame(holder, ((Presenter) adapter.getCell(1).getPresenter()).view);

        // Recycling detaches the presenter, which clears its view.
        adapter.onViewRecycled(holder);
        assertNull(((Presenter) adapter.getCell(1).getPresenter()).view);
    }

    @Test
    public void cellBoundToNewHolderLeavesOldOneAndSurvivesSetData() {
        StreamDataListAdapter adapter = new StreamDataListAdapter(TestStreams.extensions());
        Item a = new Item("a", true);
        adapter.setData(new ArrayList<>(Collections.singletonList(a)));
        Presenter presenter = (Presenter) adapter.getCell(0).getPresenter();
        // The item id is read now so it can be compared after the data moves.
        long itemId = adapter.getItemId(0);
        Holder first = createAndBind(adapter, 0);

        // same data object comes back at another position: same cell, presenter and item id
        adapter.setData(new ArrayList<>(Arrays.asList(new Item("b", false), a)));
        assertSame(presenter, adapter.getCell(1).getPresenter());
        assertEquals(itemId, adapter.getItemId(1));

        // Binding the same cell to a second holder detaches it from the first, so recycling the
        // first holder later must leave the presenter on the second.
        Holder second = createAndBind(adapter, 1);
        assertNull(first.getPresenter());
        adapter.onViewRecycled(first);
        assertSame(second, presenter.view);
    }

    @Test
    public void mutationsFollowTheCallersListAndUnknownDataThrows() {
        StreamDataListAdapter adapter = new StreamDataListAdapter(TestStreams.extensions());
        assertEquals(0, adapter.getItemCount());
        List<Item> list = new ArrayList<>(Arrays.asList(new Item("a", true), new Item("b", true)));
        adapter.setData(list);
        Item ad = new Item("ad", false);
        // addData inserts into the very list passed to setData, so list.get(1) is the new item.
        adapter.addData(1, ad);
        assertSame(ad, list.get(1));
        assertSame(ad, adapter.removeData(1));
        // edits the caller makes to its own list show through
        list.remove(0);
        assertEquals(1, adapter.getItemCount());
        assertEquals("b", adapter.getCell(0).getData().getId());

        // Every extension is registered for Item or Slow, so this lambda matches none of them and
        // setData rejects it.
        StreamData unknown = () -> "x";
        assertThrows(IllegalArgumentException.class,
            () -> adapter.setData(Collections.singletonList(unknown)));
    }
}
