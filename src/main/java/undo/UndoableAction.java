/*
 * Records one undoable change as either a before/after element pair or a before/after pair of
 * element lists, tagged with a layer and an int type. Each constructor fills one form and sets the
 * other to null, and UndoRedoManager relies on this when it walks both forms to rename element
 * ids.
 */
package undo;

import app.svg.SvgElement;

import java.util.List;

public class UndoableAction {
    public Layer layer;
    public int type;

    public SvgElement oldSvgElement;
    public SvgElement newSvgElement;

    /**
     * Raw lists; UndoRedoManager casts each entry to SvgElement.
     */
    public List oldSvgElementList;
    public List newSvgElementList;


    public UndoableAction(Layer layer, int type, SvgElement oldSvgElement, SvgElement newSvgElement) {
        this.layer = layer;
        this.type = type;

        this.oldSvgElement = oldSvgElement;
        this.newSvgElement = newSvgElement;


        oldSvgElementList = null;
        newSvgElementList = null;
    }

    public UndoableAction(Layer layer, int type, List oldSvgElementList, List newSvgElementList) {
        this.layer = layer;
        this.type = type;
        this.oldSvgElementList = oldSvgElementList;
        this.newSvgElementList = newSvgElementList;

        oldSvgElement = null;
        newSvgElement = null;
    }

    @Override
    public String toString() {
        return "UndoableAction{" +
                "mLayer=" + layer +
                ", mType=" + type +
                ", mOldSvgElement=" + oldSvgElement +
                ", mNewSvgElement=" + newSvgElement +
                ", mOldSvgElementList=" + oldSvgElementList +
                ", mNewSvgElementList=" + newSvgElementList +
                '}';
    }


}
