/*
 * Holds a page's vector annotations as a view layer, keeping elements parsed from SVG tags or
 * handed in ready-made in a container without the display transform. Each draw or hit test applies
 * the scale and translation last received in onMatrixChanged to a copy of an element. onDraw
 * caches those screen-space copies by unique id, and toggleZoom, findElementsInRect and
 * onDetachedFromWindow read them. Additions, removals and hide or show changes are reported to the
 * model callback and, depending on the undo manager's enabled flag, recorded as undoable actions.
 * Tapping an audio bubble whose file exists starts or stops the shared audio player.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import app.annotation.BubbleTagData;
import app.annotation.DrawStyle;
import app.annotation.TextTagData;
import app.annotation.ToolType;
import app.board.CompletionListener;
import app.callback.SelectCallback;
import app.callback.ShapeCreationCallback;
import app.svg.AudioBubble;
import app.svg.AudioElement;
import app.svg.Shape;
import app.svg.SvgContainer;
import app.svg.SvgElement;
import app.svg.SvgGroup;
import app.svg.SvgImage;
import app.svg.SvgPath;
import app.svg.TextArea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.view.View;

import bluetooth.AudioPlayer;

import com.belrazo.binder.ui.page.PageControl;

import svg.SvgParser;

import com.belrazo.util.Log;

import undo.Layer;
import undo.UndoRedoManager;
import undo.UndoableAction;

import util.ValueUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SvgLayer extends View implements TouchLayer,
        TouchLayer.MatrixListener,
        Layer {

    /**
     * Used to reach the AudioPlayer singleton, which takes a context on every call.
     */
    private Context context;

    /**
     * Receives element updates and deletions, and is passed to each element before it loads its
     * resources; it must be set before elements are added, updated or removed non-silently.
     */
    private ShapeCreationCallback modelCallback;
    private SensorManager sensorManager;
    /**
     * Scale and translation are copied from the display matrix in onMatrixChanged; the inverse
     * values undo that transform in resetElementMatrix.
     */
    private float scale;
    private float inverseScale;
    private float translateY;
    private float translateX;
    private float inverseTranslateY;
    private float inverseTranslateX;
    /**
     * Hold the page width and height passed to setPageSize.
     */
    private float offsetX;
    private float offsetY;
    private Matrix displayMatrix;
    /**
     * Source of truth for the layer's elements, in the order they were added; later children are
     * treated as on top by findElementAt.
     */
    private SvgContainer elementStore = new SvgContainer();
    /**
     * Screen-space copies made in onDraw, in first-drawn order; a copy-on-write list lets hit
     * tests iterate while onDraw appends.
     */
    private List drawnElements = new CopyOnWriteArrayList();
    /**
     * Same copies as drawnElements, keyed by unique id, so onDraw can refresh an element's copy
     * instead of making a new one each frame.
     */
    private Map drawnElementMap = new HashMap();
    private SelectCallback selectCallback;
    /**
     * Maps a tag body to the id it was stored under by putElement, so that addSvgElement can spot
     * the same tag arriving under a new id.
     */
    private Map svgTagToUniqueId = new HashMap();
    public SvgLayer(Context context) {
        super(context);
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private float[] getMatrixValues(Matrix matrix) {
        float[] matrixVals = new float[9];
        matrix.getValues(matrixVals);
        return matrixVals;
    }

    /**
     * Linear search returning the first element with the given id; a null or empty id returns null
     * without scanning.
     */
    private SvgElement findElementInList(List svgElementList, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Iterator iterator = svgElementList.iterator();

        SvgElement svgElement;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            svgElement = (SvgElement)iterator.next();
        } while(!id.equals(svgElement.getUniqueId()));

        return svgElement;
    }

    /**
     * refreshSelection is called only when the DrawStyle permission mode is 1, 2 or 4.
     */
    private void handleSelectionUpdate() {
        if (DrawStyle.getInstance().getPermissionMode() == 1 ||
                DrawStyle.getInstance().getPermissionMode() == 2 ||
                DrawStyle.getInstance().getPermissionMode() == 4) {
            selectCallback.refreshSelection();
        }
    }

    /**
     * Checks only the drawn copies, so an audio bubble that has never been drawn is not counted.
     */
    private boolean hasAudioBubble() {
        boolean hasAudioBubble = false;
        Iterator iterator = drawnElements.iterator();

        while(iterator.hasNext()) {
            SvgElement shape = (SvgElement)iterator.next();
            if (shape.getKind() == ToolType.AudioBubble) {
                hasAudioBubble = true;
                break;
            }
        }

        return hasAudioBubble;
    }

    /**
     * Scale gestures are always declined here.
     */
    @Override
    public boolean handleScale(float scaleFactor, float pivotX, float pivotY, float deltaSF) {
        return false;
    }

    @Override
    public boolean handleScroll(float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean toggleZoom(float x, float y) {
        // Scans drawn copies in first-drawn order, so with overlapping matches the earliest drawn
        // wins, unlike findElementAt, which prefers the topmost.
        Iterator iterator = this.drawnElements.iterator();

        while(iterator.hasNext()) {
            SvgElement svgElement = (SvgElement)iterator.next();
            // Only images and audio bubbles are selected from here
            if (svgElement.contains(x, y) && (svgElement.getKind() == ToolType.Image || svgElement.getKind() == ToolType.AudioBubble)) {
                this.selectCallback.onSelected(svgElement);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean handleKey(int code) {
        return false;
    }

    @Override
    public boolean canTouchAt(float x, float y) {
        // Hit-tests with the AudioBubble tool, so only elements of that kind can match.
        AudioBubble audioBubble = (AudioBubble)this.findElementAt(x, y, ToolType.AudioBubble);
        if (audioBubble != null) {
            RectF bounds = audioBubble.getBounds();
            AudioElement audioElement = (AudioElement)audioBubble.findChild(AudioElement.class);
            // A bubble with a file on disk acts as a play toggle: if the player is idle it starts
            // playback, otherwise it releases the player, and either way the touch is consumed.
            if (audioElement != null && audioElement.getFilePath() != null && (new File(audioElement.getFilePath())).exists()) {
                if (!AudioPlayer.getInstance(this.context).isPlaying()) {
                    try {
                        // The listener ignores every playback event; it is set before play so that
                        // the player has one.
                        AudioPlayer.getInstance(this.context).setListener(new AudioPlayer.PlaybackListener() {
                            @Override
                            public void onProgress(final float progress, final float max) {
                            }

                            @Override
                            public void onStopped() {
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                        AudioPlayer.getInstance(this.context).play(audioElement.getFilePath());
                    } catch (IllegalStateException e) {
                        Log.e("SvgLayer", "onSingleTapConfirmed", e);
                    }
                } else {
                    AudioPlayer.getInstance(this.context).release();

                }

                return true;
            } else {
                // Without a playable file, a bubble with a text area whose config marks it as a
                // bubble or voice leaves the touch unhandled.
                TextArea textArea = (TextArea)audioBubble.findChild(TextArea.class);
                if (textArea != null) {
                    BubbleTagData config = audioBubble.getConfig();
                    if (config.isBubble || config.isVoice) {
                        return false;
                    }

                    String prevText = textArea.getText();
                    float centerX = bounds.centerX();
                    float centerY = bounds.centerY();
                    float fontSize = textArea.getFontSize();
                    float width = textArea.getBoxWidth();
                    float height = textArea.getBoxHeight();
                    int color = textArea.getFill();
                    Typeface typeface = ((TextTagData)config).createTypeface();

                }
            }
        }

        return false;
    }

    @Override
    public void deactivate() {
        // Sets the container's selected flag: true when the layer is deactivated and false when it
        // is reactivated.
        this.elementStore.setSelected(true);
    }

    @Override
    public void activate() {
        this.elementStore.setSelected(false);
    }

    @Override
    public void setPageSize(float width, float height) {
        // Despite the field names, these keep the page size rather than any offset.
        this.offsetX = width;
        this.offsetY = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Non-renderable elements are skipped, so they get no drawn copy and cannot be found by
        // toggleZoom or findElementsInRect until they become renderable.
        Iterator iterator = this.elementStore.getChildren().iterator();

        while(true) {
            while(iterator.hasNext()) {
                SvgElement svgElement = (SvgElement)iterator.next();
                if (!svgElement.isRenderable()) {
                    continue;
                }
                // The first draw of an id makes a copy and caches it in both the map and the list;
                // later draws copy the stored element's state into the cached copy before scaling
                // and translating it, so that the current matrix is applied to the stored values.
                if (!this.drawnElementMap.containsKey(svgElement.getUniqueId())) {
                    SvgElement drawnElement = svgElement.copy();
                    drawnElement.applyScale(this.scale);
                    drawnElement.translateBy(this.translateX, this.translateY, false);
                    drawnElement.draw(canvas);
                    this.drawnElementMap.put(svgElement.getUniqueId(), drawnElement);
                    this.drawnElements.add(drawnElement);
                } else {
                    SvgElement drawnElement = (SvgElement)this.drawnElementMap.get(svgElement.getUniqueId());
                    drawnElement.copyFrom(svgElement);
                    drawnElement.applyScale(this.scale);
                    drawnElement.translateBy(this.translateX, this.translateY, false);
                    drawnElement.draw(canvas);
                }
            }

            return;
        }
    }

    /**
     * Only elements already in the store are handled: indexOf finds an equal stored element, which
     * is replaced in place; any other element in the list is ignored.
     */
    public void addSvgElements(List svgElements) {
        Log.d("SvgLayer", "addSvg() called with: svgElements = [" + svgElements + "]");
        List ids = new ArrayList();
        List addedSvgElements = new ArrayList();
        Iterator iterator = svgElements.iterator();

        while(iterator.hasNext()) {
            SvgElement e = (SvgElement)iterator.next();
            int index = this.elementStore.getChildren().indexOf(e);
            if (index != -1) {
                this.elementStore.getChildren().set(index, e);
                ids.add(e.getUniqueId());
                addedSvgElements.add(e);
            }
        }

        iterator = addedSvgElements.iterator();

        while(iterator.hasNext()) {
            SvgElement element = (SvgElement)iterator.next();
            // Editable elements also report the item ids and positions that selectWithin fills in;
            // others report null for both.
            if (element.isEditable()) {
                ArrayList<String> itemIds = new ArrayList<>();
                ArrayList<String> positions = new ArrayList<>();
                element.selectWithin(itemIds, positions);
                this.modelCallback.updateElement(element.getUniqueId(), element.getTagBody(), element.getLayer(), itemIds, positions, null);
            } else {
                this.modelCallback.updateElement(element.getUniqueId(), element.getTagBody(), element.getLayer(), null, null, null);
            }
        }

        // Replaced elements are then shown again, which can also push one undo action covering all
        // of them.
        this.setElementsHidden(ids, false);
    }

    public boolean addSvgElement(String uniqueId, int kind, String tag) {
        Log.d("SvgLayer", "addSvg() called with: uniqueId = [" + uniqueId + "], elementType = [" + kind + "], svgTag = [" + tag + "]");
        boolean replaced = false;
        // When the same tag was stored earlier by putElement under another id, that element is
        // removed without telling the model, the undo history is moved to the new id, and the
        // mapping is dropped, so the parsed copy takes its place.
        if (this.svgTagToUniqueId.containsKey(tag)) {
            String oldId = (String)this.svgTagToUniqueId.get(tag);
            Log.d("SvgLayer", "Detect svg uniqueId changed from " + oldId + " to " + uniqueId);
            this.removeSvgElementSilently(oldId, uniqueId);
            UndoRedoManager.getInstance().replaceElementId(oldId, uniqueId);
            this.svgTagToUniqueId.remove(tag);
            replaced = true;
        }

        try {
            // Every top-level child of the parsed tag is stored under the same uniqueId.
            SvgContainer svgObj = SvgParser.parseSvgString(tag);
            Iterator iterator = svgObj.getChildren().iterator();

            while(iterator.hasNext()) {
                SvgElement svgElement = (SvgElement)iterator.next();
                // Groups tagged as audio bubbles, audio tags or text tags are converted
                if (svgElement instanceof SvgGroup && !TextUtils.isEmpty(svgElement.getElementId()) && (svgElement.getElementId().startsWith("audioBubble") || svgElement.getElementId().startsWith("audioTag") || svgElement.getElementId().startsWith("textTag"))) {
                    svgElement = ((SvgGroup)svgElement).copyAsAudioBubble();
                }

                // Each kind code selects one conversion; for codes 30, 60, 70 and 100 the child
                // must be an SvgImage, for 10 an SvgPath, and for 80 and 90 a TextArea, or the
                // cast throws a ClassCastException that is not caught here.
                if (kind == 30) {
                    svgElement = ((SvgImage)svgElement).toSignature();
                }

                if (kind == 10) {
                    svgElement = ((SvgPath)svgElement).snapshot();
                }

                if (kind == 60) {
                    svgElement = ((SvgImage)svgElement).toSign();
                }

                if (kind == 70) {
                    svgElement = ((SvgImage)svgElement).toTextBlock();
                }

                if (kind == 100) {
                    svgElement = ((SvgImage)svgElement).toSignCheckbox();
                }

                if (kind == 80) {
                    svgElement = ((TextArea)svgElement).toTextLabel();
                }

                if (kind == 90) {
                    svgElement = ((TextArea)svgElement).toPlainText();
                }

                svgElement.setUniqueId(uniqueId);
                this.elementStore.addChild(svgElement);
                svgElement.setModelCallback(this.modelCallback);
                // Redraws once the element's resources are ready; load errors are ignored.
                svgElement.loadResources(new CompletionListener<Void>() {
                    @Override
                    public void onCompleted(Void param) {
                        SvgLayer.this.invalidate();
                    }

                    @Override
                    public void onStatus(int errorCode, String message) {
                    }
                });
            }
        } catch (XmlPullParserException e) {
            // Parse failures are only logged, and the return value still reports whether an
            // earlier element was replaced.
            Log.e("SvgLayer", "addSvg", e);
        } catch (IOException e) {
            Log.e("SvgLayer", "addSvg", e);
        }

        return replaced;
    }

    /**
     * Stores an element drawn in this view, already in page coordinates: it replaces the stored
     * element with its id, or is added. Its tag is recorded against its id, so that the model's
     * copy of the same tag, arriving under the model's id, replaces it.
     */
    public void putElement(SvgElement svgElement) {
        SvgElement stored = this.findElementInList(this.elementStore.getChildren(), svgElement.getUniqueId());
        if (stored != null) {
            this.elementStore.getChildren().set(this.elementStore.getChildren().indexOf(stored), svgElement);
        } else {
            this.elementStore.addChild(svgElement);
        }
        // The selected flag also serves as the hidden state in setElementHidden, so clearing it
        // leaves the stored element visible.
        svgElement.setSelected(false);
        // Keyed by tag body, so two elements with identical tags share one entry and the later id
        // wins.
        this.svgTagToUniqueId.put(svgElement.getTagBody(), svgElement.getUniqueId());
        this.invalidate();
    }

    public void removeSvg(String uniqueId) {
        Log.d("SvgLayer", "removeSvg() called with: id = [" + uniqueId + "]");
        this.removeSvgElement(uniqueId, false);
    }

    /**
     * With silent true, the element is dropped locally without a model delete or undo entry;
     * addSvgElement uses this when the model supplies a replacement.
     */
    public void removeSvgElement(String uniqueId, boolean silent) {
        Log.d("SvgLayer", "removeSvg() called with: id = [" + uniqueId + "], isFromModel = [" + silent + "]");
        if (this.elementStore != null) {
            final SvgElement element = this.findElementInList(this.elementStore.getChildren(), uniqueId);
            if (element != null) {
                // The index is taken before removal so that a failed delete can put the element
                // back in the same place.
                final int index = this.elementStore.getChildren().indexOf(element);
                this.elementStore.getChildren().remove(element);
                if (!silent) {
                    this.modelCallback.deleteElement(uniqueId, element.getLayer(), new CompletionListener<Void>() {
                        @Override
                        public void onCompleted(Void param) {
                            SvgLayer.this.handleSelectionUpdate();

                        }

                        @Override
                        public void onStatus(int errorCode, String message) {
                            SvgLayer.this.handleSelectionUpdate();
                            // Put the element back unless the server no longer has it
                            if (index != -1 && errorCode != 404) {
                                try {
                                    SvgLayer.this.elementStore.getChildren().add(index, element);
                                    SvgLayer.this.setElementHidden(element.getUniqueId(), false);
                                    SvgLayer.this.invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                // The undo entry (action code 1) holds the removed element as both its before and
                // after value.
                if (!UndoRedoManager.getInstance().enabled && !silent) {
                    UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 1, element, element));
                }
            }
        }

        // The cached drawn copy is dropped even when the id was not in the store, so onDraw starts
        // afresh if the id reappears.
        SvgElement drawnElement = this.findElementInList(this.drawnElements, uniqueId);
        if (drawnElement != null) {
            this.drawnElements.remove(drawnElement);
        }

        this.drawnElementMap.remove(uniqueId);
        this.invalidate();
    }

    /**
     * The hidden state is kept in the element's selected flag; only the first stored element with
     * the id is changed, and every stored element must have a non-null id.
     */
    public void setElementHidden(String uniqueId, boolean hide) {
        Log.d("SvgLayer", "hideSvg() called with: id = [" + uniqueId + "], hidden = [" + hide + "]");
        Iterator iterator = this.elementStore.getChildren().iterator();

        while(true) {
            while(iterator.hasNext()) {
                SvgElement svgElement = (SvgElement)iterator.next();
                if (svgElement.getUniqueId().equals(uniqueId)) {
                    svgElement.setSelected(hide);
                    if (!UndoRedoManager.getInstance().enabled) {
                        // The undo action code is 3 for hiding and 4 for showing.
                        UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, !hide ? 4 : 3, svgElement, svgElement));
                    }
                    break;
                }
            }

            // Redraws once, whether or not an element matched.
            this.invalidate();
            break;

        }
    }

    public void setElementsHidden(List uniqueIds, boolean hide) {
       Log.d("SvgLayer", "hideSvg() called with: ids = [" + uniqueIds + "], hidden = [" + hide + "]");
        List svgElements = new ArrayList(uniqueIds.size());
        Iterator iterator = this.elementStore.getChildren().iterator();

        while(iterator.hasNext()) {
            SvgElement svgElement = (SvgElement)iterator.next();
            // All matches are changed, and one undo action lists them, even when the list is
            // empty.
            if (uniqueIds.contains(svgElement.getUniqueId())) {
                svgElements.add(svgElement);
                svgElement.setSelected(hide);
            }
        }

        if (!UndoRedoManager.getInstance().enabled) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, !hide ? 4 : 3, svgElements, svgElements));
        }

        this.invalidate();
    }

    public SvgElement findElementAt(float x, float y, ToolType selectedTool) {
        // Walks from the last child to the first, so the most recently added element under the
        // point wins. Each candidate is a fresh copy moved to screen space, and that copy, not the
        // stored element, is returned.
        for(int i = this.elementStore.getChildren().size() - 1; i >= 0; --i) {
            SvgElement e = ((SvgElement)this.elementStore.getChildren().get(i)).copy();
            e.applyScale(this.scale);
            e.translateBy(this.translateX, this.translateY, false);
            e.updatePath();
            // A match needs the point inside the copy, plus these checks in turn: with the
            // AudioBubble tool, the kind must be AudioBubble; with the Sign tool, the layer must
            // be a sign-field layer and, in permission mode 2, an owner must be set and equal the
            // user found for the element's id; finally the tool must be Select or Eraser, or equal
            // the element's kind, or the permission mode must be 1.
            if (e.contains(x, y) && (selectedTool != ToolType.AudioBubble || selectedTool == e.getKind()) && (selectedTool != ToolType.Sign || ValueUtils.isSignFieldLayer(e.getLayer())) && (selectedTool != ToolType.Sign || !ValueUtils.isSignFieldLayer(e.getLayer()) || DrawStyle.getInstance().getPermissionMode() != 2 || DrawStyle.getInstance().getOwner() != null && DrawStyle.getInstance().getUserById(e.getUniqueId()).equals(DrawStyle.getInstance().getOwner())) && (selectedTool == ToolType.Select || selectedTool == ToolType.Eraser || selectedTool == e.getKind() || DrawStyle.getInstance().getPermissionMode() == 1)) {
                return e;
            }
        }

        return null;
    }

    public List findElementsInRect(RectF rect, ToolType selectedTool) {
        // Tools other than Select get null rather than an empty list.
        if (selectedTool != ToolType.Select) {
            return null;
        } else {
            List list = new ArrayList();
            Iterator iterator = this.drawnElements.iterator();

            while(iterator.hasNext()) {
                SvgElement e = (SvgElement)iterator.next();
                e.updatePath();
                // RectF.intersect returns true when the two rectangles overlap and, in that case,
                // shrinks the bounds rectangle to the overlap.
                if (e.getBounds().intersect(rect)) {
                    // Returns copies of the screen-space elements, so callers cannot alter the
                    // cached ones.
                    list.add(e.copy());
                }
            }

            return list;
        }
    }

    /**
     * Takes an element from screen space back to stored space. With scale 2 and translation (100,
     * 50), the inverse is scale 0.5 and translation (-50, -25): a screen x of 300 becomes 150 and
     * then 100, and 100 times 2 plus 100 gives back 300.
     */
    public void resetElementMatrix(SvgElement svgElement) {
        Log.d("SvgLayer", "unapplyMatrix() called with: svgElement = [" + svgElement + "]");
        svgElement.applyScale(this.inverseScale);
        svgElement.translateBy(this.inverseTranslateX, this.inverseTranslateY, false);
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setPageControl(PageControl pageControl) {
    }

    public void setModelCallback(ShapeCreationCallback callback) {
        this.modelCallback = callback;
    }

    /**
     * The new id is not used here; the element is removed only under its old id.
     */
    public void removeSvgElementSilently(String uniqueId, String newId) {
        this.removeSvgElement(uniqueId, true);
    }

    /**
     * Returns a screen-space copy of the first stored element with the id, or null; the id must be
     * non-null because equals is called on it.
     */
    public SvgElement getElementById(String uniqueId) {
        Iterator iterator = this.elementStore.getChildren().iterator();

        while(iterator.hasNext()) {
            SvgElement svgElement = (SvgElement)iterator.next();
            if (!uniqueId.equals(svgElement.getUniqueId())) {
                continue;
            }

            SvgElement drawnElement = svgElement.copy();
            // The path is updated on the stored-space copy before the display transform is
            // applied.
            drawnElement.updatePath();

            Log.i("jdoe", "getElementById: original svg tag = " + drawnElement.getTagBody());
            Log.i("jdoe", "getElementById: scale = {}, tx = {}, ty = {}", this.scale, this.translateX, this.translateY);
            drawnElement.applyScale(this.scale);
            drawnElement.translateBy(this.translateX, this.translateY, false);
            return drawnElement;
        }

        return null;
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        Log.d("SvgLayer", "onDisplayMatrixChanged() called with: displayMatrix = [" + matrix + "]");
        this.displayMatrix = matrix;
        float[] matrixVals = this.getMatrixValues(matrix);
        // Only the X scale (index 0) and the X and Y translations (indices 2 and 5) are read, so
        // any Y scale, skew or rotation in the matrix is ignored.
        this.scale = matrixVals[0];
        // The shared style also receives the new scale.
        DrawStyle.getInstance().setScale(this.scale);
        this.translateX = matrixVals[2];
        this.translateY = matrixVals[5];
        Matrix inverseMatrix = new Matrix();
        if (this.displayMatrix != null) {
            // The inverse matrix is read at the same indices, giving the values resetElementMatrix
            // uses.
            this.displayMatrix.invert(inverseMatrix);
            float[] inverseMatrixVals = this.getMatrixValues(inverseMatrix);
            this.inverseScale = inverseMatrixVals[0];
            this.inverseTranslateX = inverseMatrixVals[2];
            this.inverseTranslateY = inverseMatrixVals[5];
        }

        this.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is released only when a drawn copy is an audio bubble.
        if (this.hasAudioBubble()) {
            AudioPlayer.getInstance(this.context).release();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Loads the resources of the last stored element with the id; if none matches, the callback is
     * never invoked.
     */
    public void prepareElement(String id, final CompletionListener callback) {
        SvgElement svgImage = null;
        Iterator i = this.elementStore.getChildren().iterator();

        while(i.hasNext()) {
            SvgElement svgElement = (SvgElement)i.next();
            if (id.equals(svgElement.getUniqueId())) {
                svgImage = svgElement;
            }
        }

        if (svgImage != null) {
            svgImage.setModelCallback(this.modelCallback);
            final SvgElement foundElement = svgImage;
            svgImage.loadResources(new CompletionListener<Void>() {
                @Override
                public void onCompleted(Void param) {
                    SvgLayer.this.invalidate();

                    if (callback != null) {
                        // On success, the callback gets the image's file path for an SvgImage and
                        // null for any other element.
                        if (foundElement instanceof SvgImage) {
                            callback.onCompleted(((SvgImage)foundElement).getFilePath());
                        } else {
                            callback.onCompleted(null);
                        }
                    }
                }

                @Override
                public void onStatus(int errorCode, String message) {
                    Log.e("SvgLayer", "onError() called with: errorCode = {}, message = {}", errorCode, message);
                    // Load errors are logged and passed to the callback unchanged.
                    if (callback != null) {
                        callback.onStatus(errorCode, message);
                    }

                }
            });
        }

    }
}
