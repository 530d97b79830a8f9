/*
 * Turns the support library's swipe gestures on the converter list into calls on a listener, and
 * moves only each row's foreground view so the background under it shows. Swipe directions come
 * from the constructor. A holder other than ConvertorAdapter.ItemViewHolder gets none, which keeps
 * the casts in the drawing methods from meeting other holders.
 */
package co.drabelia.upricelight.AdapterThings.logic;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import co.drabelia.upricelight.AdapterThings.ConvertorAdapter;

/**
 * Swipes currency rows (not the date row) and reports each swipe with its adapter position; the
 * row's foreground slides over its background meanwhile. Rows are not dragged.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private final RecyclerItemTouchHelperListener listener;

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every move, so no row is reordered even if drag directions were
        // given.
        return false;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof ConvertorAdapter.ItemViewHolder ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read at swipe time and can be RecyclerView.NO_POSITION if the adapter
        // changed since the last layout.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDraw(c, recyclerView, ((ConvertorAdapter.ItemViewHolder) viewHolder).viewForeground, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Resets the foreground's offset when the gesture ends or is cancelled, so a recycled
        // holder doesn't keep it.
        getDefaultUIUtil().clearView(((ConvertorAdapter.ItemViewHolder) viewHolder).viewForeground);
    }
}
