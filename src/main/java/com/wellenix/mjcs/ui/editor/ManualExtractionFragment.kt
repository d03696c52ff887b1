/*
 * The fragment holds the document bitmap and the listener, and the private BoundsEditorView holds
 * the crop bounds in image pixels and the turn in degrees. The bitmap can arrive through
 * setMemoryBitmap before or after the view is built, and either way it reaches the editor, which
 * resets the bounds. On submit, extract combines the editor's bounds and turn with the fragment
 * arguments. It yields null before a bitmap is set or after the view is destroyed.
 */
package com.wellenix.mjcs.ui.editor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.wellenix.mjcs.MJCS
import com.wellenix.mjcs.databinding.FragmentBoundsEditorBinding
import kotlin.math.hypot
import kotlin.math.roundToInt

/**
 * The manual crop editor: shows the document image with its crop bounds, whose corners the user
 * drags; a tap on the image turns it by 90 degrees. Submit hands the cropped, turned image to the
 * [BoundsEditorFragmentListener]; retry goes back.
 */
class ManualExtractionFragment : Fragment() {

    /**
     * image is null when extract had no bitmap or no editor; rotation is the editor's turn,
     * already normalised to 0..359.
     */
    interface BoundsEditorFragmentListener {
        fun onFeatureExtracted(fragment: ManualExtractionFragment, image: Bitmap?, rotation: Int)
    }

    companion object {
        fun createInstance(arguments: Bundle) = ManualExtractionFragment().apply { this.arguments = arguments }
    }

    private var bitmap: Bitmap? = null
    private var listener: BoundsEditorFragmentListener? = null
    private var editor: BoundsEditorView? = null

    /**
     * Can be called before onCreateView, which then passes the bitmap on; on a live editor it
     * resets any dragged bounds to the default margin.
     */
    fun setMemoryBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        editor?.setImage(bitmap)
    }

    fun setBoundsEditorFragmentListener(listener: BoundsEditorFragmentListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentBoundsEditorBinding.inflate(inflater, container, false)
        val editor = BoundsEditorView(inflater.context).also { this.editor = it }
        // A missing argument gives 0, and the turn setter normalises any value, so -90 becomes
        // (-90 % 360 + 360) % 360 = 270.
        editor.turn = arguments?.getInt(ManualExtractionArguments.EXTRA_ROTATION) ?: 0
        bitmap?.let { editor.setImage(it) }
        binding.previewFrame.addView(editor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        binding.logoImage.isVisible = MJCS.getConfiguration().mjcsLogoShow
        binding.btnRetry.setOnClickListener { requireActivity().onBackPressed() }
        binding.btnSubmit.setOnClickListener { listener?.onFeatureExtracted(this, extract(), editor.turn) }
        return binding.root
    }

    override fun onDestroyView() {
        // Without an editor, extract returns null, so a late submit yields no image.
        editor = null
        super.onDestroyView()
    }

    /** The image cropped to the bounds (when asked to), turned and scaled to the longest edge allowed. */
    private fun extract(): Bitmap? {
        val image = bitmap ?: return null
        val editor = editor ?: return null
        val args = arguments ?: Bundle()
        // Cropping is on by default; editor.bounds is already in image pixels, the same space as
        // the full-image rectangle.
        val bounds = if (args.getBoolean(ManualExtractionArguments.EXTRA_IS_CROPPED, true)) editor.bounds else RectF(0f, 0f, image.width.toFloat(), image.height.toFloat())
        // The clamps keep the crop inside the image and at least 1 px wide and high, as
        // createBitmap requires. For example, on a 1000 px wide image, a left of 950.4 with a
        // width of 100 gives left 950 and width coerceIn(1, 50) = 50.
        val left = bounds.left.roundToInt().coerceIn(0, image.width - 1)
        val top = bounds.top.roundToInt().coerceIn(0, image.height - 1)
        val width = bounds.width().roundToInt().coerceIn(1, image.width - left)
        val height = bounds.height().roundToInt().coerceIn(1, image.height - top)
        val maxEdge = args.getInt(ManualExtractionArguments.EXTRA_MAX_IMAGE_LONGEST_EDGE_LENGHT, 0)
        // Only shrinks the image. With a max edge of 1200, a 2400x1600 crop gets 0.5, while an
        // 800x600 crop keeps 1. A max edge of 0 or no argument means no scaling.
        val scale = if (maxEdge > 0) minOf(1f, maxEdge.toFloat() / maxOf(width, height)) else 1f
        // createBitmap sizes its result to the transformed rectangle, so a 90 or 270 degree turn
        // swaps width and height.
        val matrix = Matrix().apply { postScale(scale, scale); postRotate(editor.turn.toFloat()) }
        return Bitmap.createBitmap(image, left, top, width, height, matrix, true)
    }

    /** Draws the image fitted into the view with its crop bounds; drags move the nearest corner, taps turn it. */
    private class BoundsEditorView(context: Context) : View(context) {
        private var image: Bitmap? = null
        /**
         * Image-pixel coordinates; onDraw maps them to the view, and touches are mapped back
         * through toImage.
         */
        var bounds = RectF()
        var turn = 0
            set(value) { field = (value % 360 + 360) % 360; invalidate() }
        /**
         * Both matrices are rebuilt on every onDraw; a touch before the first draw sees the
         * identity mapping.
         */
        private val toView = Matrix()
        private val toImage = Matrix()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3 * resources.displayMetrics.density; color = 0xFF2196F3.toInt() }
        private val touchRadius = 32 * resources.displayMetrics.density
        /**
         * Index into the four corners in the order top-left, top-right, bottom-right, bottom-left;
         * -1 means no corner is grabbed.
         */
        private var corner = -1
        /**
         * Tells a drag from a tap, so that only a tap turns the image.
         */
        private var moved = false

        fun setImage(bitmap: Bitmap) {
            image = bitmap
            // The margin is 5% of the shorter side: a 1000x800 image gets 40 px, so the bounds are
            // (40, 40, 960, 760).
            val margin = minOf(bitmap.width, bitmap.height) * 0.05f
            bounds = RectF(margin, margin, bitmap.width - margin, bitmap.height - margin)
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val image = image ?: return
            toView.reset()
            // The image is rotated about its centre, the turned box is shifted to the origin and
            // scaled to fit. A 1000x800 image at 90 degrees becomes 800x1000; in a 400x800 view
            // the scale is min(0.5, 0.8) = 0.5, placed at the top-left.
            toView.postRotate(turn.toFloat(), image.width / 2f, image.height / 2f)
            val turned = RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()).also { toView.mapRect(it) }
            val scale = minOf(width / turned.width(), height / turned.height())
            toView.postTranslate(-turned.left, -turned.top)
            toView.postScale(scale, scale)
            // The inverse maps touch points back into image pixels for onTouchEvent.
            toView.invert(toImage)
            canvas.drawBitmap(image, toView, null)
            canvas.drawRect(RectF(bounds).also { toView.mapRect(it) }, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (image == null) return false
            val point = floatArrayOf(event.x, event.y).also { toImage.mapPoints(it) }
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    moved = false
                    val corners = listOf(bounds.left to bounds.top, bounds.right to bounds.top, bounds.right to bounds.bottom, bounds.left to bounds.bottom)
                    val distances = corners.map { hypot(it.first - point[0], it.second - point[1]) }
                    // corners always has four entries, so minByOrNull never returns null here.
                    val nearest = distances.indices.minByOrNull { distances[it] }!!
                    // mapRadius(1f) gives view pixels per image pixel. At scale 0.5, a corner 50
                    // image px away is 25 view px away and is grabbed if that is within the 32 dp
                    // radius.
                    corner = if (distances[nearest] * (toView.mapRadius(1f)) <= touchRadius) nearest else -1
                }
                MotionEvent.ACTION_MOVE -> if (corner >= 0) {
                    moved = true
                    val x = point[0].coerceIn(0f, image!!.width.toFloat())
                    val y = point[1].coerceIn(0f, image!!.height.toFloat())
                    // Corners 0 and 3 own the left edge and 0 and 1 own the top edge; the min/max
                    // keep opposite edges at least 1 image pixel apart.
                    if (corner == 0 || corner == 3) bounds.left = minOf(x, bounds.right - 1) else bounds.right = maxOf(x, bounds.left + 1)
                    if (corner < 2) bounds.top = minOf(y, bounds.bottom - 1) else bounds.bottom = maxOf(y, bounds.top + 1)
                    invalidate()
                }
                // Any release without a move turns the image, even one that began on a corner.
                MotionEvent.ACTION_UP -> if (!moved) {
                    turn += 90
                    performClick()
                }
            }
            // Claiming every event keeps the MOVE and UP events of the gesture coming to this
            // view.
            return true
        }

        override fun performClick(): Boolean = super.performClick()
    }
}
