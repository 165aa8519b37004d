/*
 * Keeps a process-wide undo history of UndoableAction records and can rename an element id across
 * every recorded action. pushUndo adds actions to the head of the undo deque and clear empties
 * both deques. replaceElementId walks both deques and rewrites matching unique ids in place on the
 * SvgElement objects the actions reference.
 */
package undo;

import app.svg.SvgElement;

import com.belrazo.util.Log;

import com.belrazo.binder.ui.page.PageControl;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class UndoRedoManager {
    private static UndoRedoManager instance = new UndoRedoManager();
    public boolean enabled = false;

    public static UndoRedoManager getInstance() {
        return instance;
    }


    /**
     * Used as stacks: push adds at the head, so iteration runs newest first.
     */
    private Deque undoStack = new ArrayDeque<>();
    private Deque redoStack = new ArrayDeque<>();

    private UndoRedoManager() { }

    public void setUndoListener(PageControl pageControl) {
    }

    private void onStackChanged() {

    }

    public void pushUndo(UndoableAction undoableAction) {
        Log.d("UndoRedoManager", "pushUndo() called with: undoableAction = [" + undoableAction + "]");
        undoStack.push(undoableAction);
        onStackChanged();
    }


    public void clear() {
        undoStack.clear();
        redoStack.clear();
        onStackChanged();
    }

    // replaces the unique id oldId with newId in the elements of all recorded actions
    public void replaceElementId(String oldId, String newId) {
        // replace element's new reference to newId
        renameInActions(undoStack.iterator(), oldId, newId);
        renameInActions(redoStack.iterator(), oldId, newId);
    }

    /**
     * Checks both single-element fields and both lists of each action; the form not in use is null
     * and is skipped. With oldId "a" and newId "b", an element whose id is "a" becomes "b" and the
     * others are untouched; an element shared by several actions is renamed once and then no
     * longer matches.
     */
    private void renameInActions(Iterator iterator, String oldId, String newId) {
        while (iterator.hasNext()) {
            UndoableAction undoableAction = (UndoableAction) iterator.next();
            renameElement(undoableAction.oldSvgElement, oldId, newId);
            renameElement(undoableAction.newSvgElement, oldId, newId);
            // List-form actions keep their elements in the lists instead.
            for (Object element : listOrEmpty(undoableAction.oldSvgElementList)) {
                renameElement((SvgElement) element, oldId, newId);
            }
            for (Object element : listOrEmpty(undoableAction.newSvgElementList)) {
                renameElement((SvgElement) element, oldId, newId);
            }
        }
    }

    /**
     * Lets list-form and single-form actions go through the same loops.
     */
    private static List listOrEmpty(List list) {
        return list == null ? Collections.emptyList() : list;
    }

    private void renameElement(SvgElement svgElement, String from, String to) {
        // Null ids and null elements are skipped; the match uses equals on the element's current
        // unique id.
        if (from == null || svgElement == null) {
            return;
        }
        if (from.equals(svgElement.getUniqueId())) {
            svgElement.setUniqueId(to);
        }

    }
}
