package com.zenrevio.hotel.adapters

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Attaches itself to recyclerView. Swiping a row to the left leaves it open, with the buttons
 * that instantiateUnderlayButton adds for it drawn in the space it uncovers. Tapping one of them
 * calls its listener with the row's adapter position, then closes the row.
 */
abstract class SwipeHelper(context: Context, private val recyclerView: RecyclerView) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val metrics = context.resources.displayMetrics
    private val buttonWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, metrics)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, metrics)
        textAlign = Paint.Align.CENTER
    }
    // Buttons of each row being swiped or left open, made once per swipe
    private val buttonsBuffer = HashMap<RecyclerView.ViewHolder, MutableList<UnderlayButton>>()
    private var swipedHolder: RecyclerView.ViewHolder? = null
    private var pressedButton: UnderlayButton? = null

    init {
        // Added before the ItemTouchHelper, so a press on a shown button is taken here and is not
        // seen as the start of another swipe.
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.actionMasked == MotionEvent.ACTION_DOWN) pressedButton = findButton(e.x, e.y)
                return pressedButton != null
            }

            // A tap is a press and a release on the same button.
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                val button = pressedButton ?: return
                val holder = swipedHolder
                val up = e.actionMasked == MotionEvent.ACTION_UP
                if (up && holder != null && button == findButton(e.x, e.y)) {
                    button.clickListener.onClick(holder.adapterPosition)
                    closeRow(holder)
                }
                if (up || e.actionMasked == MotionEvent.ACTION_CANCEL) pressedButton = null
            }
        })
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    abstract fun instantiateUnderlayButton(
        viewHolder: RecyclerView.ViewHolder,
        underlayButtons: MutableList<UnderlayButton>
    )

    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only one row stays open: the one opened before closes.
        swipedHolder?.let { if (it != viewHolder) closeRow(it) }
        swipedHolder = viewHolder
        buttonsFor(viewHolder)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        buttonsBuffer.remove(viewHolder)
        if (viewHolder == swipedHolder) swipedHolder = null
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        var translationX = dX
        val buttons = if (dX < 0) buttonsFor(viewHolder) else null
        if (!buttons.isNullOrEmpty()) {
            // A full swipe moves the row only by the buttons' total width.
            translationX = dX * buttons.size * buttonWidth / recyclerView.width
            for (i in buttons.indices) {
                val rect = buttonRect(viewHolder.itemView, i, buttons.size, translationX)
                paint.color = buttons[i].color
                c.drawRect(rect, paint)
                paint.color = Color.WHITE
                val baseline = rect.centerY() - (paint.descent() + paint.ascent()) / 2
                c.drawText(buttons[i].text, rect.centerX(), baseline, paint)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }

    private fun buttonsFor(viewHolder: RecyclerView.ViewHolder): MutableList<UnderlayButton>? {
        buttonsBuffer[viewHolder]?.let { return it }
        if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return null
        val buttons = ArrayList<UnderlayButton>()
        instantiateUnderlayButton(viewHolder, buttons)
        buttonsBuffer[viewHolder] = buttons
        return buttons
    }

    // The first button is at the row's right edge, the others to its left.
    private fun buttonRect(itemView: View, index: Int, count: Int, translationX: Float): RectF {
        val width = -translationX / count
        val right = itemView.right - index * width
        return RectF(right - width, itemView.top.toFloat(), right, itemView.bottom.toFloat())
    }

    // The button of the open row under (x, y), where onChildDraw draws it once the row is open
    private fun findButton(x: Float, y: Float): UnderlayButton? {
        val holder = swipedHolder ?: return null
        val buttons = buttonsBuffer[holder] ?: return null
        for (i in buttons.indices) {
            if (buttonRect(holder.itemView, i, buttons.size, -buttons.size * buttonWidth).contains(x, y)) {
                return buttons[i]
            }
        }
        return null
    }

    // Rebinding the row puts it back in place and ends its swipe, which calls clearView.
    private fun closeRow(holder: RecyclerView.ViewHolder) {
        if (holder == swipedHolder) swipedHolder = null
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) recyclerView.adapter?.notifyItemChanged(position)
    }

    // imageResId is kept with the button but not drawn: a button shows its colour and text.
    class UnderlayButton(
        val text: String,
        val imageResId: Int,
        val color: Int,
        val clickListener: UnderlayButtonClickListener
    )

    interface UnderlayButtonClickListener {
        fun onClick(pos: Int)
    }
}
