/*
 * Marker type passed to a page controller when it attaches.
 */
package com.belrazo.binder.ui.page;

public interface PageHost {}
