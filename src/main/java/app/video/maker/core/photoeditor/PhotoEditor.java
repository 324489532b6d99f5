/*
 * Builder takes the context, the target PhotoEditorView and whether text overlays may scale by
 * pinch (true unless turned off), and build hands these to a new editor. addText, addEmoji and
 * addSticker all go through addOverlay, which inflates the overlay, wires its close button and
 * touch listener, adds it to the parent and reports the new count. One MultiTouchListener per
 * overlay writes that overlay's translation, scale and rotation directly and reports touch start,
 * stop and text taps through the same listener. setOnPhotoEditorListener has to be called before
 * any overlay is added, closed or touched, since each of those paths calls the listener.
 */
package app.video.maker.core.photoeditor;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import vide.video.maker.editor.ImageUpdate.PhotoEditorView;
import vide.video.maker.editor.R;

/**
 * Places text, emoji and sticker overlays on a PhotoEditorView. Each overlay is a FrameLayout child
 * (view_photo_editor_overlay) that starts centred, moves by drag, scales and rotates by pinch
 * through its own translation, scale and rotation, and is removed by its close button.
 */
public class PhotoEditor {

    private final Context context;
    private final PhotoEditorView parentView;
    private final boolean pinchTextScalable;
    private PhotoEditorListener listener;
    /**
     * Number of overlays on the parent, raised in addOverlay and lowered by a close button, and
     * passed to the listener after each change: two adds and one close report 1, 2, then 1.
     */
    private int addedViews;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        // Only read for two-finger moves on TEXT overlays; emoji and stickers always scale by
        // pinch, and rotation is never affected.
        pinchTextScalable = builder.pinchTextScalable;
    }

    public void setOnPhotoEditorListener(PhotoEditorListener listener) {
        this.listener = listener;
    }

    public void addText(String text, TextStyleBuilder styleBuilder) {
        TextView textView = addOverlay(ViewItem.TEXT).findViewById(R.id.tv_photo_editor_text);
        textView.setText(text);
        styleBuilder.applyStyle(textView);
    }

    /** Changes the text and colour of the text overlay rootView in place. */
    public void editText(View rootView, String text, TextStyleBuilder styleBuilder) {
        TextView textView = rootView.findViewById(R.id.tv_photo_editor_text);
        textView.setText(text);
        styleBuilder.applyStyle(textView);
    }

    public void addEmoji(String emoji) {
        TextView textView = addOverlay(ViewItem.EMOJI).findViewById(R.id.tv_photo_editor_text);
        textView.setText(emoji);
        // COMPLEX_UNIT_PX takes getDimension's value, already in pixels, as it is, so it is not
        // scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.photo_editor_emoji_size));
    }

    public void addSticker(String url) {
        ImageView imageView = addOverlay(ViewItem.IMAGE).findViewById(R.id.iv_photo_editor_image);
        // Glide fills the image view asynchronously, after the overlay has already been added and
        // reported.
        Glide.with(context).load(url).into(imageView);
    }

    /** Adds a centred overlay showing the text or the image view its kind needs. */
    private View addOverlay(ViewItem viewItem) {
        View overlay = LayoutInflater.from(context).inflate(R.layout.view_photo_editor_overlay, parentView, false);
        // Only the view this kind uses is made visible; the other keeps the visibility it has in
        // the layout.
        int content = viewItem == ViewItem.IMAGE ? R.id.iv_photo_editor_image : R.id.tv_photo_editor_text;
        overlay.findViewById(content).setVisibility(View.VISIBLE);
        // The closure holds this overlay and its kind, so each close button removes and reports
        // only its own overlay.
        overlay.findViewById(R.id.iv_close).setOnClickListener(v -> {
            parentView.removeView(overlay);
            addedViews--;
            listener.onRemoveViewListener(viewItem, addedViews);
        });
        // A separate listener per overlay keeps each overlay's gesture state apart.
        overlay.setOnTouchListener(new MultiTouchListener(viewItem));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Overlays start centred, so translation moves them relative to the centre of the parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.addView(overlay, params);
        addedViews++;
        listener.onAddViewListener(viewItem, addedViews);
        return overlay;
    }

    /**
     * One finger drags; two fingers scale by their spread and rotate by their angle. Points are
     * taken in the parent's frame so the overlay's own transform does not skew them. A touch that
     * never moves past the touch slop is a tap, which opens a text overlay for editing.
     */
    private class MultiTouchListener implements View.OnTouchListener {

        private final ViewItem viewItem;
        /**
         * lastX and lastY are the last applied drag point; the start values are captured when a
         * second finger lands and stay fixed for the rest of the pinch.
         */
        private float lastX, lastY, startSpan, startAngle, startScale, startRotation;
        private boolean moved;

        MultiTouchListener(ViewItem viewItem) {
            this.viewItem = viewItem;
        }

        @Override
        public boolean onTouch(View view, MotionEvent viewEvent) {
            // The event is copied because transform changes it in place; the view's matrix
            // includes its translation, rotation and scale, so the points stay steady while those
            // change, and only their differences and angles are used.
            MotionEvent event = MotionEvent.obtain(viewEvent);
            event.transform(view.getMatrix());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    lastX = event.getX();
                    lastY = event.getY();
                    listener.onStartViewChangeListener(viewItem);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger means this gesture is never treated as a tap on ACTION_UP.
                    moved = true;
                    startSpan = span(event);
                    startAngle = angle(event);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger that stays leads the drag from where it is now.
                    int stay = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(stay);
                    lastY = event.getY(stay);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        if (viewItem != ViewItem.TEXT || pinchTextScalable) {
                            // The scale is the start scale times the ratio of spreads: from scale
                            // 1, a spread going from 200 to 300 pixels gives 1.5, and Y copies X
                            // so the overlay keeps its shape.
                            view.setScaleX(startScale * span(event) / startSpan);
                            view.setScaleY(view.getScaleX());
                        }
                        // Rotation adds the change in finger angle to the start rotation: from 10
                        // degrees, an angle going from 30 to 75 gives 55.
                        view.setRotation(startRotation + angle(event) - startAngle);
                    } else {
                        float dx = event.getX() - lastX, dy = event.getY() - lastY;
                        // moved latches once the finger is farther than the touch slop from the
                        // down point; with a slop of 24 pixels, a drift of 10 does nothing, and at
                        // 30 the whole 30 is applied at once.
                        moved |= Math.hypot(dx, dy) > ViewConfiguration.get(context).getScaledTouchSlop();
                        if (moved) {
                            view.setTranslationX(view.getTranslationX() + dx);
                            view.setTranslationY(view.getTranslationY() + dy);
                            // lastX and lastY advance only once a move is applied, so small drifts
                            // add up until they pass the slop.
                            lastX = event.getX();
                            lastY = event.getY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved && viewItem == ViewItem.TEXT) {
                        TextView textView = view.findViewById(R.id.tv_photo_editor_text);
                        // A text overlay touched without moving opens for editing with its current
                        // text and colour.
                        listener.onEditTextChangeListener(view, textView.getText().toString(), textView.getCurrentTextColor());
                    }
                    listener.onStopViewChangeListener(viewItem);
                    break;
            }
            // Recycles the copy made by obtain; the original event is left to the framework.
            event.recycle();
            // Consuming every event keeps the rest of the gesture coming to this overlay.
            return true;
        }

        private float span(MotionEvent event) {
            return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        }

        private float angle(MotionEvent event) {
            // The angle from the first pointer to the second is in degrees, the same unit
            // setRotation takes.
            return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        }
    }

    /** Collects the editor's settings. */
    public static class Builder {

        private final Context context;
        private final PhotoEditorView parentView;
        private boolean pinchTextScalable = true;

        public Builder(Context context, PhotoEditorView parentView) {
            this.context = context;
            this.parentView = parentView;
        }

        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
