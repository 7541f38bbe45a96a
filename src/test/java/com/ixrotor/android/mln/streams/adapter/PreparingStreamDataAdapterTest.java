/*
 * Drives PreparingStreamDataAdapter with the Slow items of TestStreams, whose presenters finish
 * preparing either during setData or when the test calls the stored listener. An unprepared cell
 * is left out of the count and later joins through one insert notice at its place in the data. A
 * cell dropped by setData has its preparation cancelled, and a completion arriving afterwards is
 * ignored.
 */
package com.ixrotor.android.mln.streams.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.android.mln.streams.adapter.TestStreams.Item;
import com.ixrotor.android.mln.streams.adapter.TestStreams.Slow;
import com.ixrotor.android.mln.streams.adapter.TestStreams.SlowPresenter;
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter;
import com.ixrotor.android.mln.streams.util.CustomSpanSizeLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreparingStreamDataAdapterTest {

    @Test
    public void preparedCellsJoinWithInsertAndSpansFollow() {
        PreparingStreamDataAdapter adapter = new PreparingStreamDataAdapter(TestStreams.extensions());
        // Span count 2: wide cells span both columns and narrow ones span one, as the span
        // assertions show.
        CustomSpanSizeLookup spans = new CustomSpanSizeLookup(2, adapter);
        List<Integer> inserted = new ArrayList<>();
        // Records only the start position of each insert; full changes and other notices are not
        // recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        Slow late = new Slow("late", false);
        Slow atOnce = new Slow("now", true);
        Item narrow = new Item("n", false);
        adapter.setData(Arrays.asList(late, atOnce, narrow));
        // A full change notice is not an insert, so the recorded list stays empty.
        adapter.notifyDataSetChanged();

        // completing inside setData needs no insert; the waiting cell is hidden
        assertTrue(inserted.isEmpty());
        // late is hidden, so the visible positions shift: atOnce is at 0 and narrow is at 1.
        assertEquals(2, adapter.getItemCount());
        assertSame(atOnce, adapter.getCell(0).getData());
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));

        // syncedCells includes the cell still preparing, so index 0 holds late's presenter even
        // though visible cell 0 is atOnce.
        SlowPresenter presenter = (SlowPresenter) adapter.syncedCells().get(0).getPresenter();
        presenter.listener.onPrepComplete();
        // The second completion adds no second insert, so a repeated callback is ignored.
        presenter.listener.onPrepComplete();
        // late comes before atOnce in the data, so it is inserted at 0 and narrow moves to 2.
        assertEquals(Collections.singletonList(0), inserted);
        assertEquals(3, adapter.getItemCount());
        assertSame(late, adapter.getCell(0).getData());
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(2));
    }

    @Test
    public void droppedCellsCancelAndLateCompletionIsIgnored() {
        PreparingStreamDataAdapter adapter = new PreparingStreamDataAdapter(TestStreams.extensions());
        Slow late = new Slow("late", false);
        adapter.setData(Collections.singletonList(late));
        SlowPresenter presenter = (SlowPresenter) adapter.syncedCells().get(0).getPresenter();

        // Replacing the data drops late and cancels its preparation. Completing it afterwards must
        // not bring it back, so the count stays 1.
        adapter.setData(Collections.singletonList(new Item("n", false)));
        assertTrue(presenter.cancelled);
        presenter.listener.onPrepComplete();
        assertEquals(1, adapter.getItemCount());
    }
}
